/*
 * Tests for screens that call local test servers: the update server behind the server-address
 * screen, and the geocoding server behind the customer map. Each test starts its server on port
 * 80, and @After stops whichever one was started. retener and soltar hold and release responses,
 * so a test can inspect the screen while its request is pending. Background requests run on real
 * threads, so esperarHasta alternates real sleeps with looper idles until the expected state
 * appears.
 */
package com.gartetec.masventas;

import static com.gartetec.masventas.InicioTest.esperar;
import static com.gartetec.masventas.InicioTest.siguiente;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;

import com.gartetec.masventas.cad.BaseDatos;
import com.gartetec.masventas.servidores.ServidorActualizaciones;
import com.gartetec.masventas.servidores.ServidorGeocodificacion;
import com.gartetec.masventas.varios.ItemizedOverlay;
import com.google.android.maps.MapView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Trabajos con servidor: dirección del servidor y autoactualización, cliente en el mapa.
 * Los servidores son los sustitutos de stubs/servidores, en 127.0.0.1:80 (stubs/hosts).
 */
@RunWith(RobolectricTestRunner.class)
public class ServidoresTest {

	/**
	 * Set only by the tests that use it and checked for null in parar. A test that stops it itself
	 * also sets it to null so it is not stopped twice.
	 */
	private ServidorActualizaciones actualizaciones;
	private ServidorGeocodificacion geocodificador;

	@After
	public void parar() {
		if (actualizaciones != null) actualizaciones.parar();
		if (geocodificador != null) geocodificador.parar();
	}

	/** Pantalla de dirección del servidor abierta con "Continuar" de la pantalla inicial */
	private static Actividad_Url abrirUrl() {
		// Continue on the initial screen starts the server-address screen, which is built from
		// that captured intent.
		Actividad_Inicial inicial = Robolectric.buildActivity(Actividad_Inicial.class).setup().get();
		inicial.findViewById(R.id.btnContinuar).performClick();
		return Robolectric.buildActivity(Actividad_Url.class, siguiente(inicial)).setup().get();
	}

	/** Espera, hasta 20 s, a que el trabajo en segundo plano de la pantalla acabe y se muestre */
	private static void esperarHasta(BooleanSupplier hecho) throws InterruptedException {
		// 400 rounds of 50 ms bound the wait at 20 s. Each round also idles the main looper so
		// results posted from the background thread reach the UI. The final assertion fails if the
		// condition never holds.
		for (int i = 0; i < 400 && !hecho.getAsBoolean(); i++) {
			Thread.sleep(50);
			esperar();
		}
		assertTrue(hecho.getAsBoolean());
	}

	/** Espera a que la pantalla de dirección quite su progreso */
	private static void esperarUrl() throws InterruptedException {
		// The dialog is captured before waiting, so this must be called after the request has
		// shown its progress dialog.
		Dialog progreso = ShadowDialog.getLatestDialog();
		esperarHasta(() -> !progreso.isShowing());
	}

	private static String mensaje(Activity a) {
		Intent dialogo = siguiente(a);
		// Messages are shown through Actividad_Dialogo, with the text in the extra "mensaje".
		assertEquals(Actividad_Dialogo.class.getName(), dialogo.getComponent().getClassName());
		return dialogo.getStringExtra("mensaje");
	}

	@Test
	public void direccionValidaDescargaLaUltimaVersionYLaInstala() throws Exception {
		actualizaciones = new ServidorActualizaciones("2.1", "2.0", "2.1").iniciar(80);
		Actividad_Url url = abrirUrl();
		((EditText) url.findViewById(R.id.etURL)).setText("127.0.0.1");
		// Holding responses before the click keeps the request pending, so the progress dialog can
		// be checked.
		actualizaciones.retener();
		url.findViewById(R.id.btnSiguiente).performClick();
		esperar();
		// Mientras el servidor no contesta, la pantalla no se bloquea y muestra el progreso
		Dialog progreso = ShadowDialog.getLatestDialog();
		assertTrue(progreso instanceof ProgressDialog && progreso.isShowing());
		actualizaciones.soltar();
		esperarUrl();

		Intent instalar = siguiente(url);
		assertEquals(Intent.ACTION_VIEW, instalar.getAction());
		assertEquals("application/vnd.android.package-archive", instalar.getType());
		// The download is saved under external storage and must match the server's package byte
		// for byte.
		File apk = new File(Environment.getExternalStorageDirectory(), "com.nivelsqlmovilidad/Actualizaciones/MasVentas-2.1.apk");
		assertEquals(Uri.fromFile(apk), instalar.getData());
		assertArrayEquals(actualizaciones.getPaquete("2.1"), Files.readAllBytes(apk.toPath()));
		assertTrue(url.isFinishing());
	}

	@Test
	public void direccionSinServicioOServidorApagadoLoDicen() throws Exception {
		actualizaciones = new ServidorActualizaciones("2.1", "2.1").iniciar(80);
		Actividad_Url url = abrirUrl();
		// Una web que no es el servicio, enviada con la tecla Intro
		EditText etUrl = (EditText) url.findViewById(R.id.etURL);
		etUrl.setText("localhost/web");
		// Enter is sent as a key down followed by a key up, as a keyboard does.
		etUrl.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		etUrl.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		esperarUrl();
		assertEquals("URL no válida", mensaje(url));

		actualizaciones.parar();
		// Nulled so @After does not stop the server again. The same click then finds no server.
		actualizaciones = null;
		url.findViewById(R.id.btnSiguiente).performClick();
		esperarUrl();
		assertEquals("No se ha podido conectar con el servidor", mensaje(url));
	}

	/** Tablero con el primer cliente de la ruta 1 y, tras pulsar el mapa, la pantalla del mapa */
	private static Activity abrirMapa() {
		Actividad_Inicial_Validacion v = Robolectric.buildActivity(Actividad_Inicial_Validacion.class).setup().get();
		// Written after validation setup, which resets the route, and with commit so the value is
		// stored before Continue. The menu then opens directly on route 1.
		PreferenceManager.getDefaultSharedPreferences(v).edit().putInt("cod_ruta", 1).commit();
		v.findViewById(R.id.btnContinuar).performClick();
		esperar();
		Actividad_Cliente_Inicio inicio = Robolectric.buildActivity(Actividad_Cliente_Inicio.class, siguiente(v)).setup().get();
		esperar();
		inicio.findViewById(R.id.ivMaps).performClick();
		esperar();
		Intent mapa = siguiente(inicio);
		assertEquals(Actividad_Maps.class.getName(), mapa.getComponent().getClassName());
		return Robolectric.buildActivity(Actividad_Maps.class, mapa).setup().get();
	}

	/** Espera a que la pantalla del mapa muestre el lugar o se cierre */
	private static void esperarMapa(Activity mapa) throws InterruptedException {
		MapView mv = (MapView) mapa.findViewById(R.id.mapview);
		// Ends when the screen finishes, which is the failure path, or when a marker overlay has
		// been added.
		esperarHasta(() -> mapa.isFinishing() || !mv.getOverlays().isEmpty());
	}

	@Test
	public void mapaCentradoEnElClienteConSuMarcador() throws Exception {
		geocodificador = new ServidorGeocodificacion().iniciar(80);
		geocodificador.retener();
		Activity mapa = abrirMapa();
		// Mientras el geocodificador no contesta, el mapa sigue abierto
		assertTrue(!mapa.isFinishing());
		geocodificador.soltar();
		esperarMapa(mapa);

		// The query combines street, number, postal code with town, and province.
		assertEquals("Plaza Mayor,5,47001 Valladolid,Valladolid", geocodificador.getUltimaConsulta());
		MapView mv = (MapView) mapa.findViewById(R.id.mapview);
		double[] valladolid = geocodificador.getLugar("Valladolid");
		// Coordinates are compared in E6 form, degrees times 1e6 truncated to int. For example,
		// 41.65 degrees gives 41650000.
		assertEquals((int) (valladolid[0] * 1e6), mv.getMapCenter().getLatitudeE6());
		assertEquals((int) (valladolid[1] * 1e6), mv.getMapCenter().getLongitudeE6());
		assertEquals(18, mv.getZoomLevel());
		ItemizedOverlay marcador = (ItemizedOverlay) mv.getOverlays().get(0);
		assertEquals(1, marcador.size());
		// Exactly one marker, placed at the map centre, with zoom level 18.
		assertEquals(mv.getMapCenter(), marcador.getItem(0).getPoint());
	}

	@Test
	public void lugarDesconocidoNoCargaElMapa() throws Exception {
		geocodificador = new ServidorGeocodificacion().iniciar(80);
		ContentValues poblacion = new ContentValues();
		poblacion.put("POBLACION", "Villanubla de Abajo");
		// A null where clause changes the town of every customer to one the geocoder does not
		// know, so the screen shows its message and closes.
		new BaseDatos(RuntimeEnvironment.getApplication()).getWritableDatabase().update("CLIENTES", poblacion, null, null);
		Activity mapa = abrirMapa();
		esperarMapa(mapa);

		assertEquals("Plaza Mayor,5,47001 Villanubla de Abajo,Valladolid", geocodificador.getUltimaConsulta());
		assertEquals("No se pudo cargar el mapa", mensaje(mapa));
		assertTrue(mapa.isFinishing());
	}
}
