/*
 * Robolectric tests that drive the visit and expense screens through their real activities, then
 * check both what the views show and the rows left in the VISITAS and GASTOS tables. The static
 * helpers build a demo session and main menu, follow the Intent that each click starts with
 * siguiente, and hand a finished child's result back to its parent with volver. The sql and filas
 * helpers each open and close their own BaseDatos on the application context, so tests can seed
 * rows before a screen opens and read them after it closes.
 */
package com.gartetec.masventas;

import static com.gartetec.masventas.InicioTest.esperar;
import static com.gartetec.masventas.InicioTest.siguiente;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.gartetec.masventas.cad.BaseDatos;
import com.gartetec.masventas.clases.Gasto;
import com.gartetec.masventas.clases.Visita;
import com.gartetec.masventas.varios.Varios;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/**
 * Visitas y gastos: registrar la visita del cliente actual, el resumen de visitas del día, un
 * gasto nuevo y el resumen de gastos del día.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitasGastosTest {

	/** Sesión de demostración y menú principal; con ruta, el tablero muestra su primer cliente. */
	static Actividad_Cliente_Inicio abrirMenu(boolean conRuta) {
		// Clicking btnContinuar on the validation screen starts the menu, and the Intent that
		// siguiente reads from v is the one the menu is then built with.
		Actividad_Inicial_Validacion v = Robolectric.buildActivity(Actividad_Inicial_Validacion.class).setup().get();
		v.findViewById(R.id.btnContinuar).performClick();
		esperar();
		Actividad_Cliente_Inicio menu = Robolectric.buildActivity(Actividad_Cliente_Inicio.class, siguiente(v)).setup().get();
		esperar();
		// ruta is the Intent the menu started during setup. With conRuta it builds the route
		// selection screen, and the result goes back to the menu against that same Intent.
		Intent ruta = siguiente(menu);
		if (conRuta) {
			Actividad_Seleccion_Ruta sel = Robolectric.buildActivity(Actividad_Seleccion_Ruta.class, ruta).setup().get();
			((ListView) sel.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
			esperar();
			// Row 0 picks the first route. Only the result code is passed back, with no data,
			// which is enough for the dashboard to show that route's first client.
			shadowOf(menu).receiveResult(ruta, shadowOf(sel).getResultCode(), null);
		}
		return menu;
	}

	/** Pulsa una opción del menú y devuelve la actividad que abre. */
	static Intent abrirOpcion(Activity menu, int opcion) {
		menu.findViewById(opcion).performClick();
		esperar();
		return siguiente(menu);
	}

	/** Ejecuta una sentencia SQL en la base de datos de la aplicación. */
	static void sql(String sentencia, Object... valores) {
		// Each call opens and closes its own helper, so no database connection is left open for
		// the activities under test.
		BaseDatos b = new BaseDatos(RuntimeEnvironment.getApplication());
		b.getWritableDatabase().execSQL(sentencia, valores);
		b.close();
	}

	/** Filas de una consulta: columnas separadas por "|" y cada fila terminada en ";". */
	static String filas(String consulta) {
		BaseDatos b = new BaseDatos(RuntimeEnvironment.getApplication());
		Cursor c = b.getReadableDatabase().rawQuery(consulta, null);
		StringBuilder s = new StringBuilder();
		while (c.moveToNext())
			for (int i = 0; i < c.getColumnCount(); i++)
				s.append(c.getString(i)).append(i < c.getColumnCount() - 1 ? "|" : ";");
		c.close();
		b.close();
		return s.toString();
	}

	/** Devuelve el resultado de la actividad hija a la que la abrió, que vuelve a primer plano. */
	static void volver(ActivityController<? extends Activity> padre, Intent abierta, Activity hija) {
		// The parent is paused before receiveResult and resumed after it, so onActivityResult runs
		// before onResume, in the platform's order.
		padre.pause();
		shadowOf(padre.get()).receiveResult(abierta, shadowOf(hija).getResultCode(), shadowOf(hija).getResultIntent());
		padre.resume();
	}

	static String texto(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void escribir(Activity a, int id, String texto) {
		((EditText) a.findViewById(id)).setText(texto);
	}

	/** Mensaje de Dialogo.dialogoSimple, que se muestra abriendo Actividad_Dialogo. */
	static String mensaje(Activity a) {
		// Messages are shown by starting Actividad_Dialogo, so the text is read from the "mensaje"
		// extra of the next started Intent. The assert fails if any other activity was started.
		Intent i = siguiente(a);
		assertEquals(Actividad_Dialogo.class.getName(), i.getComponent().getClassName());
		return i.getStringExtra("mensaje");
	}

	/** Fecha de hoy más dias en el formato de VISITAS y GASTOS (d-M-yyyy). */
	private static String fecha(int dias) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, dias);
		// Calendar.MONTH is zero-based, hence the +1, and nothing is zero-padded. Day 5 of the
		// third month gives "5-3-" followed by the year.
		return c.get(Calendar.DAY_OF_MONTH) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR);
	}

	/** Elige en el calendario de rlFecha la fecha de hoy más dias. */
	private static void elegirFecha(Activity a, int dias) {
		a.findViewById(R.id.rlFecha).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, dias);
		// updateDate takes the zero-based month straight from Calendar, unlike fecha. The positive
		// button then confirms the choice.
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		esperar();
	}

	/** Registra en Actividad_Cliente_Visita una visita del tipo en la posición dada. */
	private static Actividad_Cliente_Visita registrarVisita(Intent intent, int tipo, String observaciones) {
		Actividad_Cliente_Visita v = Robolectric.buildActivity(Actividad_Cliente_Visita.class, intent).setup().get();
		((Spinner) v.findViewById(R.id.spVisita)).setSelection(tipo);
		escribir(v, R.id.etObservaciones, observaciones);
		// Ninguna vista tiene el foco (Robolectric no se lo da a las observaciones): Aceptar guarda igual.
		v.findViewById(R.id.btnAceptar).performClick();
		esperar();
		// A finishing screen shows that Aceptar saved the visit and closed the screen.
		assertTrue(v.isFinishing());
		return v;
	}

	@Test
	public void visitaDelClienteDelTableroSeGuardaEnVisitas() {
		Actividad_Cliente_Inicio menu = abrirMenu(true);
		menu.findViewById(R.id.rlVisita).performClick();
		// Spinner position 3 is stored as TIPO 4, and client 1 is the route's first client, whose
		// alias the screen shows.
		Actividad_Cliente_Visita v = registrarVisita(siguiente(menu), 3, "Pedido para el lunes");
		assertEquals("Bar La Plaza", texto(v, R.id.tvAlias));
		assertEquals(fecha(0) + "|1|4|Pedido para el lunes;", filas("SELECT FECHA, CLIENTE, TIPO, OBSERVACIONES FROM VISITAS"));
	}

	@Test
	public void resumenDeVisitasAnadeUnaParaElClienteBuscado() {
		// One visit is seeded for today, so the summary starts with a single row.
		sql("INSERT INTO VISITAS (FECHA, CLIENTE, TIPO) VALUES (?, 1, 1)", fecha(0));
		// Without a route the dashboard has no client, which is why Nuevo goes through the client
		// search first.
		Actividad_Cliente_Inicio menu = abrirMenu(false);
		ActivityController<Actividad_Visitas_Resumen> cr = Robolectric.buildActivity(Actividad_Visitas_Resumen.class, abrirOpcion(menu, R.id.rlResumenVisita)).setup();
		Actividad_Visitas_Resumen r = cr.get();
		esperar();
		ListView lv = (ListView) r.findViewById(R.id.lvVisitas);
		assertEquals(1, lv.getAdapter().getCount());

		// Sin cliente en el expediente, Nuevo busca uno y con él abre la visita.
		Intent busqueda = abrirOpcion(r, R.id.btnNuevo);
		assertEquals(Actividad_Cliente_Busqueda.class.getName(), busqueda.getComponent().getClassName());
		// This stands for the search returning client 3 at position 0.
		shadowOf(r).receiveResult(busqueda, Activity.RESULT_OK, new Intent().putExtra("cod_cliente", 3).putExtra("orden", 0));
		Intent intent = siguiente(r);
		assertEquals(14, intent.getIntExtra("Actividad", -1));
		// Position 4 is stored as TIPO 5, and empty observations are accepted. The query on ID 2
		// expects the new visit to follow the seeded one.
		Actividad_Cliente_Visita v = registrarVisita(intent, 4, "");
		// After the result comes back, the list grows from 1 to 2 and the new visit is the second
		// item.
		volver(cr, intent, v);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("Frutería María", ((Visita) lv.getAdapter().getItem(1)).getAlias());
		assertEquals("3|5;", filas("SELECT CLIENTE, TIPO FROM VISITAS WHERE ID = 2"));

		// Abrir una visita lleva a contactar con el comercial.
		lv.performItemClick(null, 0, 0);
		assertEquals(Actividad_Contactar.class.getName(), siguiente(r).getComponent().getClassName());
	}

	@Test
	public void resumenesConsultanOtraFechaPeroNoUnaFutura() {
		// The visit is dated today and the expense yesterday, so each summary shows a different
		// day.
		sql("INSERT INTO VISITAS (FECHA, CLIENTE, TIPO) VALUES (?, 2, 1)", fecha(0));
		sql("INSERT INTO GASTOS (FECHA, RECURSO, TIPO, CONCEPTO, IMPORTE) VALUES (?, 1, 2, 'Peaje', 7.5)", fecha(-1));
		Actividad_Visitas_Resumen r = Robolectric.buildActivity(Actividad_Visitas_Resumen.class).setup().get();
		esperar();
		String hoy = texto(r, R.id.tvFecha);
		// Tomorrow is refused with a message, and the date label and list stay on today.
		elegirFecha(r, 1);
		assertEquals("No se puede establecer una fecha mayor a la de hoy. La fecha no cambiará", mensaje(r));
		assertEquals(hoy, texto(r, R.id.tvFecha));
		assertEquals(1, ((ListView) r.findViewById(R.id.lvVisitas)).getAdapter().getCount());
		// Yesterday has no visits, so the list is empty and tvMensaje becomes visible.
		elegirFecha(r, -1);
		assertEquals(0, ((ListView) r.findViewById(R.id.lvVisitas)).getAdapter().getCount());
		assertEquals(View.VISIBLE, r.findViewById(R.id.tvMensaje).getVisibility());

		// The expense summary opens on today, which has no expenses, so yesterday's row appears
		// only after the date changes.
		Actividad_Gastos_Resumen g = Robolectric.buildActivity(Actividad_Gastos_Resumen.class).setup().get();
		esperar();
		assertEquals(0, ((ListView) g.findViewById(R.id.lvGastos)).getAdapter().getCount());
		elegirFecha(g, -1);
		assertEquals(1, ((ListView) g.findViewById(R.id.lvGastos)).getAdapter().getCount());
		// The expected total goes through the same formatter the screen uses, so the check does
		// not depend on how decimals are printed.
		assertEquals(Varios.formatearConDosDecimales(7.5), texto(g, R.id.tvImporte));
	}

	@Test
	public void gastoNuevoSeGuardaEnGastos() {
		Actividad_Cliente_Inicio menu = abrirMenu(false);
		// abrirOpcion returns the Intent the menu option started, and the new expense screen is
		// built from it.
		Actividad_Gastos_Nuevo g = Robolectric.buildActivity(Actividad_Gastos_Nuevo.class, abrirOpcion(menu, R.id.rlGastoNuevo)).setup().get();
		((Spinner) g.findViewById(R.id.spGasto)).setSelection(1);
		escribir(g, R.id.etConcepto, "Gasóleo");
		escribir(g, R.id.etImporte, "45.5");
		g.findViewById(R.id.btnAceptar).performClick();
		esperar();
		assertTrue(g.isFinishing());
		// Spinner position 1 is stored as TIPO 2, and the text "45.5" is stored as the amount
		// 45.5.
		assertEquals(fecha(0) + "|1|2|Gasóleo|45.5;", filas("SELECT FECHA, RECURSO, TIPO, CONCEPTO, IMPORTE FROM GASTOS"));
	}

	@Test
	public void gastoConUnCampoVacioSeRechaza() {
		// Desde el menú (Actividad 0) y desde el resumen de gastos (Actividad 10): un solo mensaje.
		for (int actividad : new int[] { 0, 10 }) {
			// The screen is built straight from an Intent holding an empty Gasto, once for each
			// Actividad value.
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), Actividad_Gastos_Nuevo.class)
					.putExtra("gasto", new Gasto()).putExtra("Actividad", actividad);
			Actividad_Gastos_Nuevo g = Robolectric.buildActivity(Actividad_Gastos_Nuevo.class, intent).setup().get();
			// First only the amount is filled and then only the concept. Each attempt must give
			// the same message and keep the screen open.
			escribir(g, R.id.etImporte, "10");
			g.findViewById(R.id.btnAceptar).performClick();
			esperar();
			assertEquals("Debe rellenar todos los campos", mensaje(g));
			escribir(g, R.id.etImporte, "");
			escribir(g, R.id.etConcepto, "Taxi");
			g.findViewById(R.id.btnAceptar).performClick();
			esperar();
			assertEquals("Debe rellenar todos los campos", mensaje(g));
			// mensaje already took the dialog Intent, so a null here means each click started
			// exactly one activity.
			assertEquals(null, siguiente(g));
			assertFalse(g.isFinishing());
		}
		// Neither rejected attempt saved a row, in either loop pass.
		assertEquals("", filas("SELECT * FROM GASTOS"));
	}

	@Test
	public void resumenDeGastosDelDiaConSuTotal() {
		// Today's seeded 12 plus the 3.2 added below give the expected total of 15.2.
		sql("INSERT INTO GASTOS (FECHA, RECURSO, TIPO, CONCEPTO, IMPORTE) VALUES (?, 1, 1, 'Menú del día', 12)", fecha(0));
		Actividad_Cliente_Inicio menu = abrirMenu(false);
		ActivityController<Actividad_Gastos_Resumen> cr = Robolectric.buildActivity(Actividad_Gastos_Resumen.class, abrirOpcion(menu, R.id.rlDetalleGastos)).setup();
		Actividad_Gastos_Resumen r = cr.get();
		esperar();
		ListView lv = (ListView) r.findViewById(R.id.lvGastos);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals(Varios.formatearConDosDecimales(12), texto(r, R.id.tvImporte));

		// The expense screen opened from the summary's Nuevo is built from the Intent that Nuevo
		// started.
		Intent nuevo = abrirOpcion(r, R.id.btnNuevo);
		Actividad_Gastos_Nuevo g = Robolectric.buildActivity(Actividad_Gastos_Nuevo.class, nuevo).setup().get();
		escribir(g, R.id.etConcepto, "Aparcamiento");
		escribir(g, R.id.etImporte, "3.2");
		g.findViewById(R.id.btnAceptar).performClick();
		esperar();
		// The list and total are read only after volver, which delivers the expense screen's
		// result to the summary.
		volver(cr, nuevo, g);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals(Varios.formatearConDosDecimales(15.2), texto(r, R.id.tvImporte));
		// The second row's view is built from the adapter to read its labels. The spinner was left
		// on its first entry, which the row shows as Dieta.
		View fila = lv.getAdapter().getView(1, null, lv);
		assertEquals("Aparcamiento", ((TextView) fila.findViewById(R.id.tvConcepto)).getText().toString());
		assertEquals("Dieta", ((TextView) fila.findViewById(R.id.tvTipo)).getText().toString());

		// Abrir un gasto lleva a contactar con el comercial.
		lv.performItemClick(null, 0, 0);
		assertEquals(Actividad_Contactar.class.getName(), siguiente(r).getComponent().getClassName());
	}
}
