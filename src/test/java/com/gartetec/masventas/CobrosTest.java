package com.gartetec.masventas;

import static com.gartetec.masventas.InicioTest.esperar;
import static com.gartetec.masventas.InicioTest.teclear;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.gartetec.masventas.cad.BaseDatos;
import com.gartetec.masventas.clases.DocumentoConsulta;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/**
 * Cobros: documentos pendientes de un cliente (Actividad_Cobros_Inicial con sus formas de cobro)
 * y cobro de un documento guardado (Actividad_Cobro_Documento).
 */
@RunWith(RobolectricTestRunner.class)
public class CobrosTest {

	@Before
	public void sesion() {
		Robolectric.buildActivity(Actividad_Inicial_Validacion.class).setup();
	}

	/** Siguiente actividad abierta de la clase dada, saltando las demás. */
	private static Intent abierta(Activity a, Class<?> clase) {
		Intent i;
		while ((i = shadowOf(a).getNextStartedActivity()) != null)
			if (i.getComponent().getClassName().equals(clase.getName())) return i;
		throw new AssertionError("No se abrió " + clase.getSimpleName());
	}

	/** Mensaje del diálogo simple (Actividad_Dialogo) abierto por la pantalla. */
	private static String mensaje(Activity a) {
		return abierta(a, Actividad_Dialogo.class).getStringExtra("mensaje");
	}

	private static boolean marcado(LinearLayout docs, int fila) {
		return ((CheckBox) docs.getChildAt(fila).findViewById(R.id.cbSeleccionada)).isChecked();
	}

	private static double importe(View v) {
		return Double.parseDouble(((TextView) v).getText().toString().replace(',', '.'));
	}

	private static double pendiente(int operacion, int serie, int codigo) {
		SQLiteDatabase db = new BaseDatos(RuntimeEnvironment.getApplication()).getWritableDatabase();
		Cursor c = db.rawQuery("SELECT PENDIENTE FROM DOCUMENTOS WHERE OPERACION = ? AND SERIE = ? AND CODIGO = ?",
				new String[] { "" + operacion, "" + serie, "" + codigo });
		c.moveToFirst();
		double p = c.getDouble(0);
		c.close();
		return p;
	}

	private static ActivityController<Actividad_Cobros_Inicial> cobros(int cod_cliente) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Actividad_Cobros_Inicial.class);
		intent.putExtra("cod_cliente", cod_cliente);
		return Robolectric.buildActivity(Actividad_Cobros_Inicial.class, intent).setup();
	}

	/** Como en el dispositivo (targetSdk 22), el importe tiene el foco inicial; Robolectric no lo da. */
	private static <T extends Activity> ActivityController<T> conFoco(ActivityController<T> a) {
		shadowOf(a.get()).setCurrentFocus(a.get().findViewById(R.id.etImporte));
		return a;
	}

	private static Actividad_Cobro_FormaCobro formaCobro(Intent intent) {
		return conFoco(Robolectric.buildActivity(Actividad_Cobro_FormaCobro.class, intent).setup()).get();
	}

	/** Elige la forma de cobro (0 Efectivo, 1 Talón, 2 Pagare) y escribe importe y cuenta. */
	private static void rellenar(Activity f, int forma, String importe, String cuenta) {
		((Spinner) f.findViewById(R.id.spFormaPago)).setSelection(forma);
		esperar();
		if (importe != null) ((EditText) f.findViewById(R.id.etImporte)).setText(importe);
		if (cuenta != null) ((EditText) f.findViewById(R.id.etCuenta)).setText(cuenta);
	}

	/** Abre el calendario del vencimiento y acepta la fecha de hoy más los días dados. */
	private static void vencimiento(Activity f, int dias) {
		f.findViewById(R.id.etVencimiento).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		if (dias != 0) {
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DAY_OF_MONTH, dias);
			d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		}
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		esperar();
	}

	/** Acepta la forma de cobro y devuelve su resultado a la pantalla que la abrió, que vuelve a primer plano. */
	private static void aceptar(ActivityController<?> llamadora, Intent peticion, Activity f) {
		f.findViewById(R.id.btnAceptar).performClick();
		esperar();
		assertTrue(f.isFinishing());
		llamadora.pause();
		shadowOf(llamadora.get()).receiveResult(peticion, Activity.RESULT_OK, shadowOf(f).getResultIntent());
		llamadora.resume();
	}

	@Test
	public void cobrarDocumentosPendientesDesdeElMenu() {
		// Menú principal: se elige la Ruta Centro, cuyo primer cliente es el 1 (Bar La Plaza).
		Actividad_Cliente_Inicio menu = Robolectric.buildActivity(Actividad_Cliente_Inicio.class).setup().get();
		esperar();
		Intent ruta = abierta(menu, Actividad_Seleccion_Ruta.class);
		Actividad_Seleccion_Ruta sel = Robolectric.buildActivity(Actividad_Seleccion_Ruta.class, ruta).setup().get();
		ListView rutas = (ListView) sel.findViewById(R.id.listView1);
		rutas.performItemClick(rutas.getAdapter().getView(0, null, rutas), 0, 0);
		esperar();
		shadowOf(menu).receiveResult(ruta, Activity.RESULT_OK, null);
		esperar();
		menu.findViewById(R.id.rlCobros).performClick();
		esperar();
		ActivityController<Actividad_Cobros_Inicial> cc = Robolectric.buildActivity(Actividad_Cobros_Inicial.class,
				abierta(menu, Actividad_Cobros_Inicial.class)).setup();
		Actividad_Cobros_Inicial c = cc.get();

		// Albarán 1 (121,44 pendiente) y factura 1 (87,04 pendiente de 107,04).
		LinearLayout docs = (LinearLayout) c.findViewById(R.id.llCobros);
		assertEquals(2, docs.getChildCount());
		assertEquals(208.48, importe(c.findViewById(R.id.tvTotalPendiente)), 0.001);
		docs.getChildAt(0).performClick();
		docs.getChildAt(1).performClick();
		((EditText) docs.getChildAt(1).findViewById(R.id.etCobrar)).setText("50");
		assertEquals(171.44, importe(c.findViewById(R.id.tvImporteSeleccionado)), 0.001);

		// Se cobra con una línea en efectivo por todo lo elegido, que se cambia a un pagaré de 100.
		c.findViewById(R.id.btnAceptar).performClick();
		LinearLayout pagos = (LinearLayout) c.findViewById(R.id.llPagos);
		assertEquals(1, pagos.getChildCount());
		pagos.getChildAt(0).findViewById(R.id.llFormaPago).performClick();
		esperar();
		Intent editar = abierta(c, Actividad_Cobro_FormaCobro.class);
		Actividad_Cobro_FormaCobro f = formaCobro(editar);
		rellenar(f, 2, "100", "21000418450200051332");
		vencimiento(f, 30);
		aceptar(cc, editar, f);
		assertEquals("Pagare", ((TextView) pagos.getChildAt(0).findViewById(R.id.tvFormaCobro)).getText().toString());
		assertEquals(71.44, importe(c.findViewById(R.id.tvImportePendienteCobrar)), 0.001);

		// Se añade un talón por el resto, se quita y se añade el resto en efectivo.
		c.findViewById(R.id.tvNuevaFormaCobro).performClick();
		Intent nueva = abierta(c, Actividad_Cobro_FormaCobro.class);
		f = formaCobro(nueva);
		rellenar(f, 1, null, null);
		assertEquals("21000418450200051332", ((EditText) f.findViewById(R.id.etCuenta)).getText().toString());
		aceptar(cc, nueva, f);
		assertEquals(2, pagos.getChildCount());
		assertEquals(0, importe(c.findViewById(R.id.tvImportePendienteCobrar)), 0.001);
		pagos.getChildAt(1).findViewById(R.id.btnEliminar).performClick();
		assertEquals(1, pagos.getChildCount());
		c.findViewById(R.id.tvNuevaFormaCobro).performClick();
		nueva = abierta(c, Actividad_Cobro_FormaCobro.class);
		f = formaCobro(nueva);
		rellenar(f, 0, null, null);
		aceptar(cc, nueva, f);
		assertEquals("Efectivo", ((TextView) pagos.getChildAt(1).findViewById(R.id.tvFormaCobro)).getText().toString());

		// El efectivo se quita y se añade en dos partes, que se suman en su línea; quitada esa
		// línea y añadido otra vez el resto, el cobro lleva solo las dos líneas que se ven.
		for (String parte : new String[] { "eliminar", "40", null, "eliminar", null }) {
			if ("eliminar".equals(parte)) {
				pagos.getChildAt(1).findViewById(R.id.btnEliminar).performClick();
				continue;
			}
			c.findViewById(R.id.tvNuevaFormaCobro).performClick();
			nueva = abierta(c, Actividad_Cobro_FormaCobro.class);
			f = formaCobro(nueva);
			rellenar(f, 0, parte, null);
			aceptar(cc, nueva, f);
			assertEquals(2, pagos.getChildCount());
		}
		assertEquals(71.44, importe(pagos.getChildAt(1).findViewById(R.id.tvImporte)), 0.001);
		assertEquals(2, c.componerCobro().getFormasCobro().size());

		// Al cobrar baja lo pendiente: el albarán queda saldado y la factura con 37,04.
		c.findViewById(R.id.btnCobrar).performClick();
		esperar();
		assertEquals(0, pendiente(50, 0, 1), 0.001);
		assertEquals(37.04, pendiente(70, 0, 1), 0.001);
		assertEquals(1, docs.getChildCount());
		assertEquals(37.04, importe(docs.getChildAt(0).findViewById(R.id.tvPendiente)), 0.001);
		assertFalse(c.isFinishing());
	}

	@Test
	public void pagareModificadoConservaSuVencimiento() {
		ActivityController<Actividad_Cobros_Inicial> cc = cobros(1);
		Actividad_Cobros_Inicial c = cc.get();
		LinearLayout docs = (LinearLayout) c.findViewById(R.id.llCobros);
		docs.getChildAt(1).performClick();
		c.findViewById(R.id.btnAceptar).performClick();
		LinearLayout pagos = (LinearLayout) c.findViewById(R.id.llPagos);
		pagos.getChildAt(0).findViewById(R.id.llFormaPago).performClick();
		esperar();
		Intent editar = abierta(c, Actividad_Cobro_FormaCobro.class);
		Actividad_Cobro_FormaCobro f = formaCobro(editar);
		rellenar(f, 2, "50", "21000418450200051332");
		vencimiento(f, 40);
		String fecha = ((EditText) f.findViewById(R.id.etVencimiento)).getText().toString();
		aceptar(cc, editar, f);
		// Un segundo pagaré, a 60 días, por el resto.
		c.findViewById(R.id.tvNuevaFormaCobro).performClick();
		Intent nueva = abierta(c, Actividad_Cobro_FormaCobro.class);
		f = formaCobro(nueva);
		rellenar(f, 2, null, "21000418450200051332");
		vencimiento(f, 60);
		aceptar(cc, nueva, f);

		// Al volver a abrir el pagaré, el calendario muestra su fecha y aceptarla no la cambia.
		pagos.getChildAt(0).findViewById(R.id.llFormaPago).performClick();
		esperar();
		editar = abierta(c, Actividad_Cobro_FormaCobro.class);
		f = formaCobro(editar);
		assertEquals(fecha, ((EditText) f.findViewById(R.id.etVencimiento)).getText().toString());
		vencimiento(f, 0);
		assertEquals(fecha, ((EditText) f.findViewById(R.id.etVencimiento)).getText().toString());
		aceptar(cc, editar, f);

		c.findViewById(R.id.btnCobrar).performClick();
		esperar();
		assertEquals(0, pendiente(70, 0, 1), 0.001);
		assertEquals(1, docs.getChildCount());
	}

	@Test
	public void formaDeCobroRechazaEntradasErroneas() {
		Actividad_Cobros_Inicial c = cobros(1).get();
		((LinearLayout) c.findViewById(R.id.llCobros)).getChildAt(1).performClick();
		c.findViewById(R.id.btnAceptar).performClick();
		// Todo lo elegido ya tiene forma de cobro: se quita la línea para añadir otra.
		((LinearLayout) c.findViewById(R.id.llPagos)).getChildAt(0).findViewById(R.id.btnEliminar).performClick();
		c.findViewById(R.id.tvNuevaFormaCobro).performClick();
		Actividad_Cobro_FormaCobro f = formaCobro(abierta(c, Actividad_Cobro_FormaCobro.class));
		String[][] casos = {
				{ "0", "", null, "El importe no puede ser vacío" },
				{ "0", "0", null, "El importe no puede ser 0" },
				{ "0", "87.05", null, "El importe no puede ser mayor que el pendiente" },
				{ "2", "10", null, "Debe introducir una fecha de vencimiento" },
				{ "1", "10", "", "El número de cuenta bancaria no puede ser vacío" },
		};
		for (String[] caso : casos) {
			rellenar(f, Integer.parseInt(caso[0]), caso[1], caso[2]);
			f.findViewById(R.id.btnAceptar).performClick();
			assertEquals(caso[3], mensaje(f));
		}
		// Una cuenta errónea se señala en la propia pantalla.
		rellenar(f, 1, "10", "21000418450200051333");
		TextView error = (TextView) f.findViewById(R.id.tvError);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals("La cuenta bancaria no es correcta", error.getText().toString());
		rellenar(f, 2, "10", "21000418450200051332");
		for (int dias : new int[] { 0, -1 }) {
			vencimiento(f, dias);
			f.findViewById(R.id.btnAceptar).performClick();
			assertEquals("La fecha de vencimiento debe ser mayor a la de hoy", mensaje(f));
		}
		assertFalse(f.isFinishing());

		// Un separador de más al escribir el importe no se admite.
		rellenar(f, 0, "", null);
		EditText etImporte = (EditText) f.findViewById(R.id.etImporte);
		teclear(etImporte, "10,.,5");
		assertEquals("10,5", etImporte.getText().toString());
		f.findViewById(R.id.btnAceptar).performClick();
		esperar();
		assertTrue(f.isFinishing());
	}

	@Test
	public void noSeEligenDocumentosDeDistintaSerie() {
		// Cliente 2: factura de la serie 0 y albarán de la serie 500. En modo táctil, como en el
		// dispositivo, el foco inicial no marca ningún documento.
		android.app.ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
		Actividad_Cobros_Inicial c = cobros(2).get();
		LinearLayout docs = (LinearLayout) c.findViewById(R.id.llCobros);
		assertEquals(2, docs.getChildCount());
		assertFalse(marcado(docs, 0));
		// Tocar el importe de la factura la marca.
		docs.getChildAt(0).findViewById(R.id.etCobrar).requestFocus();
		docs.getChildAt(1).performClick();
		assertEquals("No se pueden elegir documentos de distinta serie", mensaje(c));
		assertFalse(marcado(docs, 1));
		assertEquals(importe(docs.getChildAt(0).findViewById(R.id.tvPendiente)), importe(c.findViewById(R.id.tvImporteSeleccionado)), 0.001);

		// Desmarcada la factura, el albarán se puede elegir.
		docs.getChildAt(0).performClick();
		assertFalse(marcado(docs, 0));
		docs.getChildAt(1).performClick();
		assertTrue(marcado(docs, 1));
	}

	private Activity documento;
	private Intent peticion;

	/** Abre la factura 1 guardada como lo hace la búsqueda de documentos, y pulsa cobrar. */
	private ActivityController<Actividad_Cobro_Documento> cobrarFactura() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("cod_cliente", 1).commit();
		DocumentoConsulta factura = null;
		for (DocumentoConsulta d : DocumentoConsulta.consultaDocumentos(-1, "", "", -1, app))
			if (d.getOperacion() == 70 && d.getSerie() == 0 && d.getCodigo() == 1) factura = d;
		Intent intent = new Intent(app, Actividad_Documento.class);
		intent.putExtra("documento", factura);
		intent.putExtra("ventana", 3);
		intent.putExtra("actividad", 3);
		documento = Robolectric.buildActivity(Actividad_Documento.class, intent).setup().get();
		documento.findViewById(R.id.ivCobros).performClick();
		esperar();
		peticion = abierta(documento, Actividad_Cobro_Documento.class);
		return conFoco(Robolectric.buildActivity(Actividad_Cobro_Documento.class, peticion).setup());
	}

	@Test
	public void cobrarUnDocumentoGuardado() throws Exception {
		ActivityController<Actividad_Cobro_Documento> cc = cobrarFactura();
		Actividad_Cobro_Documento c = cc.get();
		assertEquals(87.04, importe(c.findViewById(R.id.tvPendiente)), 0.001);

		// Se cambia la forma de cobro a un talón de 30.
		((EditText) c.findViewById(R.id.etImporte)).setText("");
		c.findViewById(R.id.rlFormaCobro).performClick();
		Intent forma = abierta(c, Actividad_Cobro_FormaCobro.class);
		Actividad_Cobro_FormaCobro f = formaCobro(forma);
		rellenar(f, 1, "30", null);
		assertEquals("21000418450200051332", ((EditText) f.findViewById(R.id.etCuenta)).getText().toString());
		aceptar(cc, forma, f);
		assertEquals("Talón", ((TextView) c.findViewById(R.id.tvFormaCobro)).getText().toString());

		c.findViewById(R.id.btnCobrar).performClick();
		esperar();
		assertTrue(c.isFinishing());
		assertEquals(57.04, pendiente(70, 0, 1), 0.001);
		shadowOf(documento).receiveResult(peticion, Activity.RESULT_OK, shadowOf(c).getResultIntent());
		assertEquals(57.04, importe(documento.findViewById(R.id.tvPendiente)), 0.001);
	}

	@Test
	public void cobroDeUnDocumentoRechazaImportesErroneos() throws Exception {
		Actividad_Cobro_Documento c = cobrarFactura().get();
		EditText etImporte = (EditText) c.findViewById(R.id.etImporte);
		String[][] casos = {
				{ "", "El importe a cobrar no puede ser vacío" },
				{ "-5", "El importe seleccionado no puede ser negativo" },
				{ "87.05", "El importe seleccionado debe ser menor que el importe pendiente" },
		};
		for (String[] caso : casos) {
			etImporte.setText(caso[0]);
			c.findViewById(R.id.btnCobrar).performClick();
			esperar();
			assertEquals(caso[1], mensaje(c));
		}
		assertFalse(c.isFinishing());
		assertEquals(87.04, pendiente(70, 0, 1), 0.001);
	}
}
