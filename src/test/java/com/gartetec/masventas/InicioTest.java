/*
 * Robolectric tests for the app's first screens. Each test builds an activity with setup, clicks
 * its views and checks the intent Robolectric recorded as the next started activity, along with
 * whether the screen finishes. The static helpers esperar, siguiente and teclear are shared with
 * the other test classes, which call them by class name or by static import. The demo-session test
 * also reads the default shared preferences that the validation screen writes. It then follows the
 * chain from validation to the main menu to route selection, building each next screen from the
 * intent the previous one started.
 */
package com.gartetec.masventas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Inicio de la aplicación: pantalla inicial, contacto, sesión de demostración y menú principal.
 */
@RunWith(RobolectricTestRunner.class)
public class InicioTest {

	/**
	 * Advances the main looper by one second of virtual time, so posted and delayed tasks run
	 * before the test reads the started intent or the screen state.
	 */
	static void esperar() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static Intent siguiente(Activity a) {
		// Takes the next recorded started intent off Robolectric's queue, or returns null when
		// nothing was started. Each call consumes one entry, so consecutive calls read consecutive
		// launches in order.
		return shadowOf(a).getNextStartedActivity();
	}

	/** Escribe las teclas una a una al final del campo, como el teclado. */
	static void teclear(EditText et, String teclas) {
		// Appending char by char makes any text watcher see one change per key rather than a
		// single whole replacement.
		for (char t : teclas.toCharArray()) et.getText().append(t);
	}

	/** Teléfono, correo y web de una pantalla de contacto llaman a las aplicaciones externas. */
	private static void comprobarContacto(Activity a) {
		// Every click is followed by a siguiente call, so the queue is drained in click order and
		// each assertion reads the intent of its own click.
		a.findViewById(R.id.llTelefono).performClick();
		assertEquals(Intent.ACTION_CALL, siguiente(a).getAction());
		a.findViewById(R.id.llCorreo).performClick();
		Intent correo = siguiente(a);
		assertEquals(Intent.ACTION_SEND, correo.getAction());
		assertArrayEquals(new String[] { "comercial@empresa.example" }, correo.getStringArrayExtra(Intent.EXTRA_EMAIL));
		a.findViewById(R.id.llWeb).performClick();
		Intent web = siguiente(a);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.empresa.example", web.getDataString());
	}

	@Test
	public void pantallaInicialAbreDemoYUrlYContacta() {
		// setup runs create, start and resume, so the views are laid out and accept clicks.
		Actividad_Inicial a = Robolectric.buildActivity(Actividad_Inicial.class).setup().get();
		a.findViewById(R.id.btnContinuar).performClick();
		assertEquals(Actividad_Url.class.getName(), siguiente(a).getComponent().getClassName());
		// Continue leaves the initial screen open, whereas Demo finishes it.
		assertTrue(!a.isFinishing());
		// Runs on the same screen after Continue, because the Continue intent was already taken
		// off the queue.
		comprobarContacto(a);
		a.findViewById(R.id.btnDemo).performClick();
		assertEquals(Actividad_Inicial_Validacion.class.getName(), siguiente(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void contactarLlamaCorreoWebYAceptarCierra() {
		// Marcar la sincronización de imágenes abre el contacto una sola vez y la deja sin marcar
		Actividad_Sincronizacion s = Robolectric.buildActivity(Actividad_Sincronizacion.class).setup().get();
		s.findViewById(R.id.rlOpcImagenes).performClick();
		Intent contactar = siguiente(s);
		assertEquals(Actividad_Contactar.class.getName(), contactar.getComponent().getClassName());
		// Null here proves the single click started exactly one screen.
		assertNull(siguiente(s));
		assertFalse(((CheckBox) s.findViewById(R.id.cbOpcImagenesSeleccionada)).isChecked());

		// Passing the captured intent gives the contact screen the same extras the synchronization
		// screen sent.
		Actividad_Contactar a = Robolectric.buildActivity(Actividad_Contactar.class, contactar).setup().get();
		comprobarContacto(a);
		a.findViewById(R.id.btnAceptar).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void sesionDemoAbreMenuPrincipalQuePideRuta() {
		Actividad_Inicial_Validacion v = Robolectric.buildActivity(Actividad_Inicial_Validacion.class).setup().get();
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(v);
		// The validation screen fills these preferences during setup, before any click.
		assertEquals(1, p.getInt("cod_almacen", 0));
		assertTrue(p.getBoolean("pedidos", false));
		String empresa = p.getString("nom_empresa", "");
		assertTrue(empresa.length() > 0);
		assertEquals(empresa, ((TextView) v.findViewById(R.id.tvEmpresa)).getText().toString());
		assertEquals("Demo", ((TextView) v.findViewById(R.id.tvVendedor)).getText().toString());
		assertEquals(p.getString("nom_almacen", "-"), ((TextView) v.findViewById(R.id.tvAlmacen)).getText().toString());

		v.findViewById(R.id.btnContinuar).performClick();
		// The menu launch comes from posted work, so the looper must idle before the intent is
		// read.
		esperar();
		Intent menu = siguiente(v);
		assertEquals(Actividad_Cliente_Inicio.class.getName(), menu.getComponent().getClassName());
		assertTrue(v.isFinishing());

		Actividad_Cliente_Inicio inicio = Robolectric.buildActivity(Actividad_Cliente_Inicio.class, menu).setup().get();
		esperar();
		ViewPager pager = (ViewPager) inicio.findViewById(R.id.viewPagerId);
		// The main menu has two pages, and on its first opening with no route chosen it
		// immediately starts route selection.
		assertEquals(2, pager.getAdapter().getCount());
		Intent ruta = siguiente(inicio);
		assertEquals(Actividad_Seleccion_Ruta.class.getName(), ruta.getComponent().getClassName());

		Actividad_Seleccion_Ruta sel = Robolectric.buildActivity(Actividad_Seleccion_Ruta.class, ruta).setup().get();
		ListView rutas = (ListView) sel.findViewById(R.id.listView1);
		// The demo data holds at least two routes.
		assertTrue(rutas.getAdapter().getCount() >= 2);
	}
}
