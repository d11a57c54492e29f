/*
 * Drives the load-request screens end to end over seeded data. Each test opens
 * Actividad_Carga_SolicitudCarga from the main menu and then builds every further screen
 * (presentation, catalog, new line, warehouse, date and time) from the intent the previous one
 * started, so extras flow as they do in the app. Results between activities are passed back by
 * hand with receiveResult. Checks cover both what the screens show and what SOLICITUD_CARGA and
 * CONFIGURACION_EMPRESA hold afterwards. Rows read through filas are compared as strings in which
 * columns are joined by | and each row ends with ;, as the asserted values show.
 */
package com.gartetec.masventas;

import static com.gartetec.masventas.InicioTest.esperar;
import static com.gartetec.masventas.InicioTest.siguiente;
import static com.gartetec.masventas.InicioTest.teclear;
import static com.gartetec.masventas.VisitasGastosTest.abrirMenu;
import static com.gartetec.masventas.VisitasGastosTest.abrirOpcion;
import static com.gartetec.masventas.VisitasGastosTest.filas;
import static com.gartetec.masventas.VisitasGastosTest.sql;
import static com.gartetec.masventas.VisitasGastosTest.volver;
import static com.gartetec.masventas.VisitasGastosTest.escribir;
import static com.gartetec.masventas.VisitasGastosTest.mensaje;
import static com.gartetec.masventas.VisitasGastosTest.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.gartetec.masventas.varios.Varios;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/**
 * Solicitud de carga: artículos del catálogo con su cantidad, modificar y eliminar líneas, y
 * confirmar la carga desde un almacén guardando la fecha de la última carga.
 */
@RunWith(RobolectricTestRunner.class)
public class CargaTest {

	/** Abre la solicitud de carga desde el submenú del menú principal. */
	private static Actividad_Carga_SolicitudCarga abrirSolicitud() {
		// The solicitud is built from the very intent the menu option produced, so it gets the
		// same extras as a real launch.
		Intent intent = abrirOpcion(abrirMenu(false), R.id.rlSolicitudCarga);
		return Robolectric.buildActivity(Actividad_Carga_SolicitudCarga.class, intent).setup().get();
	}

	private static void solicitar(String producto, int articulo, double cantidad) {
		// Seeds a request line straight into the table, bypassing the screens; the three values
		// fill the columns in the table's own order.
		sql("INSERT INTO SOLICITUD_CARGA VALUES (?, ?, ?)", producto, articulo, cantidad);
	}

	private static String solicitudes() {
		// Ordering by PRODUCTO keeps the compared string stable when several products are
		// requested.
		return filas("SELECT PRODUCTO, ARTICULO, CANTIDAD FROM SOLICITUD_CARGA ORDER BY PRODUCTO");
	}

	private static String ultimaCarga() {
		return filas("SELECT FECHA_ULTIMA_CARGA FROM CONFIGURACION_EMPRESA");
	}

	private static String celda(ListView lv, int posicion, int id) {
		// Asks the adapter for a new row view rather than reading the ListView's children, so a
		// cell can be read whether or not the list has created child views.
		View fila = lv.getAdapter().getView(posicion, null, lv);
		return ((TextView) fila.findViewById(id)).getText().toString();
	}

	/** Cursores y bases de datos abiertos y no cerrados hasta ahora. */
	private static int abiertos() {
		// Counts close-guard reports whose stack passes through an android.database class; the
		// break counts each report once even when several frames match. Comparing the count before
		// and after an action shows whether that action left a cursor or database unclosed.
		int n = 0;
		for (Throwable t : ShadowCloseGuard.getErrors())
			for (StackTraceElement e : t.getStackTrace())
				if (e.getClassName().startsWith("android.database.")) {
					n++;
					break;
				}
		return n;
	}

	private static String hoy() {
		Calendar c = Calendar.getInstance();
		// Day, month and year with no zero padding, adding 1 because Calendar.MONTH counts from 0:
		// on 1 December 2026 this gives "1/12/2026", the form in which the stored
		// FECHA_ULTIMA_CARGA begins.
		return c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);
	}

	@Test
	public void solicitudConUnArticuloDelCatalogoSeGuardaConSuStock() {
		Actividad_Carga_SolicitudCarga sol = abrirSolicitud();
		// With no requested lines the confirm option is hidden; the third test shows it visible
		// once lines exist.
		assertEquals(View.INVISIBLE, sol.findViewById(R.id.rlConfirmarCarga).getVisibility());
		// The controller is kept so the presentation can be paused and resumed when the test comes
		// back from other screens.
		ActivityController<Actividad_Carga_Presentacion> cp = Robolectric.buildActivity(Actividad_Carga_Presentacion.class, abrirOpcion(sol, R.id.rlAnadir)).setup();
		Actividad_Carga_Presentacion pres = cp.get();
		esperar();
		Intent catalogo = siguiente(pres);
		// The presentation first sends the user to the catalog, with the ventana extra set to 5.
		assertEquals(5, catalogo.getIntExtra("ventana", -1));

		Actividad_Articulos art = Robolectric.buildActivity(Actividad_Articulos.class, catalogo).setup().get();
		escribir(art, R.id.etBusqueda, "Agua");
		art.findViewById(R.id.ivBusqueda).performClick();
		esperar();
		((ListView) art.findViewById(R.id.lvBusquedaArticulos)).performItemClick(null, 0, 0);
		esperar();
		// Choosing an article makes the catalog go back to the presentation.
		assertEquals(Actividad_Carga_Presentacion.class.getName(), siguiente(art).getComponent().getClassName());
		// Pausing and resuming the presentation stands in for returning to it from the catalog;
		// after this, siguiente(pres) gives the new-line intent for the chosen article.
		cp.pause().resume();

		Intent linea = siguiente(pres);
		Actividad_Carga_NuevaLinea nl = Robolectric.buildActivity(Actividad_Carga_NuevaLinea.class, linea).setup().get();
		// The new-line screen shows the name of the article picked in the catalog.
		assertEquals("Agua mineral 1,5 L pack 6", texto(nl, R.id.tvNombre));
		escribir(nl, R.id.etCantidad, "12");
		nl.findViewById(R.id.btnAceptar).performClick();
		volver(cp, linea, nl);
		// Snapshot of unclosed database resources; the equal count after saving shows the save
		// left none open.
		int abiertos = abiertos();
		pres.findViewById(R.id.ivGuardar).performClick();
		esperar();
		assertEquals(abiertos, abiertos());
		// One saved row: product BEB, article 1, quantity 12.
		assertEquals("BEB|1|12;", solicitudes());
		ListView lv = (ListView) pres.findViewById(R.id.lvSolicitudes);
		// 264 is the 240 units of the central warehouse plus the 24 of Furgoneta 1 that the
		// catalog tests show for this same article.
		assertEquals("264", celda(lv, 0, R.id.tvStockComun));
		assertEquals("12", celda(lv, 0, R.id.tvCantidad));
		// Once the lines are saved, the confirm icon appears.
		assertEquals(View.VISIBLE, pres.findViewById(R.id.ivConfirmar).getVisibility());
	}

	@Test
	public void lineasSeModificanYEliminanYLaCantidadVaciaSeRechaza() {
		solicitar("BEB", 1, 12);
		solicitar("LIM", 2, 5);
		Actividad_Carga_SolicitudCarga sol = abrirSolicitud();
		ActivityController<Actividad_Carga_Presentacion> cp = Robolectric.buildActivity(Actividad_Carga_Presentacion.class, abrirOpcion(sol, R.id.rlAnadir)).setup();
		Actividad_Carga_Presentacion pres = cp.get();
		esperar();
		ListView lv = (ListView) pres.findViewById(R.id.lvSolicitudes);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("80", celda(lv, 1, R.id.tvStockComun));

		// Tapping an existing row opens its line for editing instead of a new line.
		lv.performItemClick(null, 0, 0);
		Intent linea = siguiente(pres);
		Actividad_Carga_NuevaLinea nl = Robolectric.buildActivity(Actividad_Carga_NuevaLinea.class, linea).setup().get();
		escribir(nl, R.id.etCantidad, "");
		nl.findViewById(R.id.btnAceptar).performClick();
		// An empty quantity is refused with a message, and the screen stays open for correction.
		assertEquals("La cantidad no puede ser vacía", mensaje(nl));
		assertFalse(nl.isFinishing());
		// La cantidad admite un solo separador y cuatro decimales.
		EditText etCantidad = (EditText) nl.findViewById(R.id.etCantidad);
		// Trace of the filter: only one separator survives, shown as a comma, and the fifth
		// decimal 7 is dropped, leaving "12,3456".
		teclear(etCantidad, "12..,34567");
		assertEquals("12,3456", etCantidad.getText().toString());
		escribir(nl, R.id.etCantidad, "30");
		nl.findViewById(R.id.btnAceptar).performClick();
		volver(cp, linea, nl);
		assertEquals("30", celda(lv, 0, R.id.tvCantidad));
		// After an edit that is not yet saved the confirm icon is hidden, unlike the state after
		// saving in the first test.
		assertEquals(View.INVISIBLE, pres.findViewById(R.id.ivConfirmar).getVisibility());

		// Context item 3 on the row at position 1; the anonymous subclass supplies the
		// AdapterContextMenuInfo that a real long press would carry. The count falling from 2 to 1
		// shows this item removes the LIM line.
		pres.onContextItemSelected(new RoboMenuItem(3) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 1, 1);
			}
		});
		assertEquals(1, lv.getAdapter().getCount());

		// La lejía eliminada se vuelve a añadir desde el catálogo y se elimina otra vez: sigue eliminada al guardar.
		Actividad_Articulos art = Robolectric.buildActivity(Actividad_Articulos.class, abrirOpcion(pres, R.id.ivAnadir)).setup().get();
		escribir(art, R.id.etBusqueda, "Lejía");
		art.findViewById(R.id.ivBusqueda).performClick();
		esperar();
		((ListView) art.findViewById(R.id.lvBusquedaArticulos)).performItemClick(null, 0, 0);
		esperar();
		// Same return from the catalog as in the first test, now for the bleach just searched.
		cp.pause().resume();
		linea = siguiente(pres);
		nl = Robolectric.buildActivity(Actividad_Carga_NuevaLinea.class, linea).setup().get();
		escribir(nl, R.id.etCantidad, "5");
		nl.findViewById(R.id.btnAceptar).performClick();
		volver(cp, linea, nl);
		// The bleach is back as a second line, at position 1, so the same context item removes it
		// again.
		assertEquals(2, lv.getAdapter().getCount());
		pres.onContextItemSelected(new RoboMenuItem(3) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 1, 1);
			}
		});
		pres.findViewById(R.id.ivGuardar).performClick();
		esperar();
		// Only BEB 1 with the edited 30 is saved; the seeded LIM row is gone from the table as
		// well.
		assertEquals("BEB|1|30;", solicitudes());

		// Confirmar desde la solicitud: el almacén central (1) cubre los 30, la carga se realiza y se cierra.
		Intent almacen = abrirOpcion(pres, R.id.ivConfirmar);
		// Confirming from the presentation opens the warehouse selection.
		assertEquals(Actividad_Seleccion_Almacen.class.getName(), almacen.getComponent().getClassName());
		// Hands back the result the selection screen would send for warehouse 1, without building
		// that screen.
		shadowOf(pres).receiveResult(almacen, Activity.RESULT_OK, new Intent().putExtra("codigo", 1));
		esperar();
		assertEquals("La carga ha sido realizada correctamente", mensaje(pres));
		assertTrue(pres.isFinishing());
		// Every line was loaded, so the request table ends empty.
		assertEquals("", solicitudes());
	}

	@Test
	public void confirmarLaCargaDesdeUnAlmacenGuardaYMuestraSuFecha() {
		solicitar("BEB", 1, 12);
		// Two lines: 12 units of water and 500 of cola.
		solicitar("BEB", 2, 500);
		Actividad_Carga_SolicitudCarga sol = abrirSolicitud();
		// Date and time shown come from the seeded FECHA_ULTIMA_CARGA.
		assertEquals("Martes, 1 de Diciembre de 2026", texto(sol, R.id.tvFecha));
		assertEquals("08:30:00", texto(sol, R.id.tvHora));
		assertEquals(View.VISIBLE, sol.findViewById(R.id.rlConfirmarCarga).getVisibility());

		Intent intent = abrirOpcion(sol, R.id.rlConfirmarCarga);
		// Building the warehouse list must leave no database resource open.
		int abiertos = abiertos();
		Actividad_Seleccion_Almacen alm = Robolectric.buildActivity(Actividad_Seleccion_Almacen.class, intent).setup().get();
		esperar();
		assertEquals(abiertos, abiertos());
		ListView lv = (ListView) alm.findViewById(R.id.listView1);
		assertEquals(2, lv.getAdapter().getCount());
		// Position 1 picks the second of the two warehouses.
		lv.performItemClick(null, 1, 1);
		esperar();
		assertTrue(alm.isFinishing());
		// The selection's own result intent is forwarded to the solicitud.
		shadowOf(sol).receiveResult(intent, Activity.RESULT_OK, shadowOf(alm).getResultIntent());
		esperar();
		// La Furgoneta 1 tiene 24 de agua y 10 de refresco de cola: el refresco se queda en la solicitud.
		assertEquals("No se pudo completar la carga de algunos de los artículos seleccionados por falta de existencias. ¿Desea revisarlas?",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMensaje)).getText().toString());
		// Trace: 12 requested against 24 in stock is loaded and removed; 500 against 10 is not, so
		// only that line remains.
		assertEquals("BEB|2|500;", solicitudes());
		// The stored date is now today's, followed by a space and the time.
		assertTrue(ultimaCarga().startsWith(hoy() + " "));
		Calendar c = Calendar.getInstance();
		assertTrue(texto(sol, R.id.tvFecha).endsWith(c.get(Calendar.DAY_OF_MONTH) + " de " + Varios.nombreMes(c.get(Calendar.MONTH)) + " de " + c.get(Calendar.YEAR)));
		// The confirm option stays visible because one line is still pending.
		assertEquals(View.VISIBLE, sol.findViewById(R.id.rlConfirmarCarga).getVisibility());
	}

	@Test
	public void fechaYHoraDeCargaElegidasSeGuardanSiSonDeEsteAnyo() {
		// Sin última carga guardada se muestra la fecha de hoy, y la solicitud se abre igual.
		sql("UPDATE CONFIGURACION_EMPRESA SET FECHA_ULTIMA_CARGA = ''");
		// With an empty stored date the header falls back to today.
		Actividad_Carga_SolicitudCarga sol = abrirSolicitud();
		Calendar c = Calendar.getInstance();
		assertTrue(texto(sol, R.id.tvFecha).endsWith(c.get(Calendar.DAY_OF_MONTH) + " de " + Varios.nombreMes(c.get(Calendar.MONTH)) + " de " + c.get(Calendar.YEAR)));
		// The presentation must still open; its controller is not needed afterwards.
		Robolectric.buildActivity(Actividad_Carga_Presentacion.class, abrirOpcion(sol, R.id.rlAnadir)).setup();
		esperar();

		Intent intent = abrirOpcion(sol, R.id.rlFecha);
		Actividad_Fecha_Hora f = Robolectric.buildActivity(Actividad_Fecha_Hora.class, intent).setup().get();
		DatePicker dp = (DatePicker) f.findViewById(R.id.datePicker1);
		// One year back exceeds the allowed one-month gap, so the choice is refused and the screen
		// stays open.
		dp.updateDate(c.get(Calendar.YEAR) - 1, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		f.findViewById(R.id.btnAceptar).performClick();
		assertEquals("La fecha no es válida, la diferencia debe ser de un mes máximo", mensaje(f));
		assertFalse(f.isFinishing());

		// Today at 7:05 is within range and is accepted.
		dp.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		((TimePicker) f.findViewById(R.id.timePicker1)).setCurrentHour(7);
		((TimePicker) f.findViewById(R.id.timePicker1)).setCurrentMinute(5);
		f.findViewById(R.id.btnAceptar).performClick();
		shadowOf(sol).receiveResult(intent, Activity.RESULT_OK, shadowOf(f).getResultIntent());
		// The stored time keeps hour and minute unpadded ("7:5:00"), while the header pads them to
		// "07:05:00".
		assertEquals(hoy() + " 7:5:00;", ultimaCarga());
		assertEquals("07:05:00", texto(sol, R.id.tvHora));
	}
}
