/*
 * Robolectric tests that drive the saved-document screens the way a user would. Each test builds
 * an activity, clicks or types on its views, then builds the next activity from the intent that
 * siguiente returns for the previous one, with esperar called between the steps. Some tests insert
 * rows straight into DOCUMENTOS through BaseDatos so that the date filters have a document from
 * today. The signing checks read the static bitmap_final and contacto fields of
 * Actividad_Documento after the signature screen closes.
 */
package com.gartetec.masventas;

import static com.gartetec.masventas.InicioTest.esperar;
import static com.gartetec.masventas.InicioTest.siguiente;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.gartetec.masventas.cad.BaseDatos;
import com.gartetec.masventas.clases.DocumentoConsulta;
import com.gartetec.masventas.clases.Linea;
import com.gartetec.masventas.varios.Varios;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/**
 * Documentos guardados: búsqueda por fecha, serie y vendedor, consulta de solo lectura, firma,
 * envío por correo e impresión.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentosTest {

	/**
	 * Runs before each test, so every screen below starts only after the initial validation
	 * activity has gone through its full setup.
	 */
	@Before
	public void sesion() {
		Robolectric.buildActivity(Actividad_Inicial_Validacion.class).setup();
	}

	/** Texto de una vista de la actividad. */
	private static String texto(Activity a, int id) {
		// The cast requires the id to belong to a TextView or a subclass such as an EditText, and
		// a missing id fails with a NullPointerException on getText.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Abre un documento guardado como lo abre la búsqueda de documentos. */
	private static Actividad_Documento abrirDocumento(int operacion, int serie, int codigo) {
		// Only operation, series and code are set on the DocumentoConsulta, and every other field
		// keeps its default.
		DocumentoConsulta d = new DocumentoConsulta();
		d.setOperacion(operacion);
		d.setSerie(serie);
		d.setCodigo(codigo);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Actividad_Documento.class);
		i.putExtra("documento", d);
		i.putExtra("ventana", 3);
		i.putExtra("actividad", 3);
		Actividad_Documento doc = Robolectric.buildActivity(Actividad_Documento.class, i).setup().get();
		// esperar is called after setup, as after every click in this class, before any view is
		// read.
		esperar();
		return doc;
	}

	/** Elige una fecha como el usuario: pulsa el título y escoge la opción del desplegable. */
	private static ListView buscarPorFecha(Actividad_Documentos d, int posicion) {
		d.findViewById(R.id.tvTitulo).performClick();
		((Spinner) d.findViewById(R.id.spFecha)).setSelection(posicion);
		esperar();
		return (ListView) d.findViewById(R.id.lvBusqueda);
	}

	/** Pulsa el icono de búsqueda con la serie y el vendedor elegidos. */
	private static ListView buscar(Actividad_Documentos d, int serie, int vendedor) {
		((Spinner) d.findViewById(R.id.spSerie)).setSelection(serie);
		((Spinner) d.findViewById(R.id.spVendedor)).setSelection(vendedor);
		// Both spinner selections are set before the icon click, so the search runs with the new
		// series and seller together.
		d.findViewById(R.id.ivBusqueda).performClick();
		esperar();
		return (ListView) d.findViewById(R.id.lvBusqueda);
	}

	/** Firma con el dedo en el lienzo de una pantalla de firma, con el foco en el nombre. */
	private static void dibujar(Activity firma) {
		shadowOf(firma).setCurrentFocus(firma.findViewById(R.id.etNombre));
		// The canvas is taken as the first child of flFirma, so the drawing view must sit at index
		// 0; firmaDeRepartoAbre checks that this frame has exactly one child.
		View lienzo = ((FrameLayout) firma.findViewById(R.id.flFirma)).getChildAt(0);
		// All three events share downTime t and step eventTime by 10 ms, forming one stroke from
		// (10, 10) to (60, 40): down, a single move, then up.
		long t = SystemClock.uptimeMillis();
		lienzo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lienzo.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
		lienzo.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 40, 0));
	}

	/** Pulsa la tecla atrás del sistema. */
	private static void atras(Activity a) {
		// A down and then an up event are sent, because a back press is normally handled on the
		// key up that follows its down.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Firma del albarán 1, abierta desde su botón. */
	private static Actividad_Documento_Firma firmaDelAlbaran() {
		// Operation 50, series 0, code 1 is the albarán whose signing button
		// firmarAlbaranConElResponsableDeMercancia finds visible.
		Actividad_Documento doc = abrirDocumento(50, 0, 1);
		doc.findViewById(R.id.ivFirma).performClick();
		esperar();
		// The signature screen is built from the intent the document produced on the click, so it
		// receives whatever extras the document put there.
		return Robolectric.buildActivity(Actividad_Documento_Firma.class, siguiente(doc)).setup().get();
	}

	/** Firma y, medio segundo después, escribe un DNI válido: el guardado automático corre una sola vez. */
	private static void firmarYEscribirDni(Activity firma) {
		// The number of dialogs shown so far is saved, so the check below expects exactly one new
		// dialog whatever earlier steps displayed.
		int dialogos = ShadowDialog.getShownDialogs().size();
		dibujar(firma);
		// Advancing the main looper 500 ms of fake time after the stroke lets messages posted with
		// delays up to that long run before the DNI is typed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		((TextView) firma.findViewById(R.id.etDNI)).setText("12345678Z");
		// Three waits follow the text change, as after every automatic-save step in this class,
		// before checking that the screen finishes and that one dialog appeared.
		esperar();
		esperar();
		esperar();
		assertTrue(firma.isFinishing());
		assertEquals(dialogos + 1, ShadowDialog.getShownDialogs().size());
	}

	/**
	 * A linear scan of the adapter items cast to DocumentoConsulta; a match needs all three keys,
	 * and an empty list gives false.
	 */
	private static boolean contiene(ListView lv, int operacion, int serie, int codigo) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			DocumentoConsulta d = (DocumentoConsulta) lv.getAdapter().getItem(i);
			if (d.getOperacion() == operacion && d.getSerie() == serie && d.getCodigo() == codigo) return true;
		}
		return false;
	}

	/**
	 * Inserts a document dated now, opens the document search from the client start screen, checks
	 * the date, series and seller filters, then opens one result read-only.
	 */
	@Test
	public void buscarPorFechaSerieYVendedorYAbrirSoloLectura() {
		// Una venta de hoy a clientes varios, cuyo alias es su nombre.
		String hoy = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		// The date is bound as a parameter in yyyy-MM-dd HH:mm:ss format, the same text the later
		// test uses for a row saved today.
		new BaseDatos(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
				"INSERT INTO DOCUMENTOS VALUES (70, 2, ?, 0, 98, 0, 10.0, 1.0, 11.0, 11.0, '', 1)", new Object[] { hoy });
		Actividad_Cliente_Inicio inicio = Robolectric.buildActivity(Actividad_Cliente_Inicio.class, new Intent()).setup().get();
		esperar();
		((ViewPager) inicio.findViewById(R.id.viewPagerId)).setCurrentItem(1);
		inicio.findViewById(R.id.rlBusquedaDocumentos).performClick();
		esperar();
		Intent intent = siguiente(inicio);
		while (!intent.getComponent().getClassName().equals(Actividad_Documentos.class.getName())) intent = siguiente(inicio);
		Actividad_Documentos d = Robolectric.buildActivity(Actividad_Documentos.class, intent).setup().get();
		esperar();

		// Todas las fechas, con la serie (0) y el vendedor (1) de la sesión.
		ListView lv = buscarPorFecha(d, 0);
		assertEquals("Todos", texto(d, R.id.tvTitulo));
		// Series 0 documents of operations 50, 70 and 30 appear while the series 1 document does
		// not, so the session series filters even with all dates.
		assertTrue(contiene(lv, 50, 0, 1) && contiene(lv, 70, 0, 2) && contiene(lv, 30, 0, 1));
		assertFalse(contiene(lv, 30, 1, 1));
		// Una fila de clientes varios, reciclada para otro documento, vuelve a mostrar su nombre.
		int varios = -1, otro = -1;
		// The loop keeps the last row with code 98 as varios and the last row with operation 50
		// and code 1 as otro; both must be found, because getView is then called with them.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			DocumentoConsulta dc = (DocumentoConsulta) lv.getAdapter().getItem(i);
			if (dc.getCodigo() == 98) varios = i;
			else if (dc.getCodigo() == 1 && dc.getOperacion() == 50) otro = i;
		}
		// Passing the view built for the varios row as convertView makes the adapter reuse it for
		// otro, so the name must be rewritten instead of kept from the previous row.
		View fila = lv.getAdapter().getView(otro, lv.getAdapter().getView(varios, null, lv), lv);
		// Measuring at an exact width of 480 with unspecified height shows whether the reused name
		// field stays collapsed at zero height.
		fila.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		assertEquals("Hostelería Plaza Mayor S.L.", ((TextView) fila.findViewById(R.id.tvNombre)).getText().toString());
		assertTrue(fila.findViewById(R.id.tvNombre).getMeasuredHeight() > 0);
		// Todas las series y vendedores, luego solo la vendedora 2 y luego ella en la serie 0.
		assertTrue(contiene(buscar(d, 0, 0), 30, 1, 1));
		// With every series and seller position 2, exactly one document remains; series position 1
		// with that seller gives none, and searching again restores the single result before it is
		// clicked.
		lv = buscar(d, 0, 2);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals(0, buscar(d, 1, 2).getAdapter().getCount());
		lv = buscar(d, 0, 2);

		// Row 0 opens that document; the asserts check its title, a number padded to eight digits,
		// its alias, three lines and totals 50.00 + 8.46 = 58.46 formatted by Varios.
		shadowOf(lv).performItemClick(0);
		esperar();
		Actividad_Documento doc = Robolectric.buildActivity(Actividad_Documento.class, siguiente(d)).setup().get();
		esperar();
		assertFalse(doc.isFinishing());
		assertEquals("Pedido", texto(doc, R.id.tvTitulo));
		assertEquals(" - 00000001", texto(doc, R.id.tvDocumento));
		assertEquals("Bar Madrid", texto(doc, R.id.tvAlias));
		ListView lineas = (ListView) doc.findViewById(R.id.lvDetalleDocumento);
		assertEquals(3, lineas.getAdapter().getCount());
		assertEquals("Detergente líquido 3 L", ((Linea) lineas.getAdapter().getItem(0)).getDescripcion());
		assertEquals("Arroz redondo 1 kg", ((Linea) lineas.getAdapter().getItem(2)).getDescripcion());
		assertEquals(Varios.formatearConDosDecimales(50.0), texto(doc, R.id.tvBruto));
		assertEquals(Varios.formatearConDosDecimales(8.46), texto(doc, R.id.tvIva));
		assertEquals(Varios.formatearConDosDecimales(58.46), texto(doc, R.id.tvTotal));
		assertEquals("Entregar por la mañana", texto(doc, R.id.etObservaciones));
		// Disabled notes and an invisible task bar show that the document opened read-only.
		assertFalse(doc.findViewById(R.id.etObservaciones).isEnabled());
		assertEquals(View.INVISIBLE, doc.findViewById(R.id.rlBarraTareas).getVisibility());

		// Quitar el adaptador del paginador destruye sus dos páginas.
		ViewPager pager = (ViewPager) d.findViewById(R.id.viewPagerId);
		// After the adapter is cleared the pager must have no children left, so its pages are
		// removed rather than left attached.
		pager.setAdapter(null);
		assertEquals(0, pager.getChildCount());
	}

	/**
	 * For client 6 and for no client, a new document must close at once, start no article screen,
	 * show no client-data error and leave CABECERA_DOCUMENTO empty.
	 */
	@Test
	public void ventaNuevaRechazadaNoDejaBorrador() {
		// Crédito cancelado (cliente 6) y ningún cliente elegido (0).
		for (int cliente : new int[] { 6, 0 }) {
			// commit writes synchronously, so the activity built next already reads this client.
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("cod_cliente", cliente).commit();
			Actividad_Documento doc = Robolectric.buildActivity(Actividad_Documento.class,
					new Intent(RuntimeEnvironment.getApplication(), Actividad_Documento.class).putExtra("tipo_documento", 30)).setup().get();
			esperar();
			assertTrue(doc.isFinishing());
			Intent i;
			// Every pending intent is taken until siguiente returns null, and none of them may
			// open Actividad_Articulos.
			while ((i = siguiente(doc)) != null) {
				assertFalse(i.getComponent().getClassName().equals(Actividad_Articulos.class.getName()));
				assertFalse("No se pudo obtener los datos del cliente".equals(i.getStringExtra("mensaje")));
			}
			// Zero header rows after each attempt means that no draft was written for either
			// client value.
			android.database.Cursor c = new BaseDatos(doc).getReadableDatabase().rawQuery("SELECT COUNT(*) FROM CABECERA_DOCUMENTO", null);
			c.moveToFirst();
			assertEquals(0, c.getInt(0));
			c.close();
		}
	}

	/**
	 * Inserts a document dated now and checks that the default list and every date filter from
	 * position 2 to 7 include it.
	 */
	@Test
	public void unDocumentoDeHoySeEncuentraConCadaFiltroDeFecha() {
		// Un albarán guardado hoy, con la fecha como la escribe DocumentoInserccion.
		String hoy = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		new BaseDatos(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
				"INSERT INTO DOCUMENTOS VALUES (50, 1, ?, 0, 99, 3, 10.0, 1.0, 11.0, 11.0, '', 1)", new Object[] { hoy });
		Actividad_Documentos d = Robolectric.buildActivity(Actividad_Documentos.class).setup().get();
		esperar();
		// Before any date is chosen, the list that setup shows must already hold this row.
		assertTrue(contiene((ListView) d.findViewById(R.id.lvBusqueda), 50, 0, 99));
		for (int posicion = 2; posicion <= 7; posicion++) {
			ListView lv = buscarPorFecha(d, posicion);
			// The title text is the assert message, so a failure names the filter that missed the
			// row.
			assertTrue(texto(d, R.id.tvTitulo), contiene(lv, 50, 0, 99));
		}
	}

	@Test
	public void firmarAlbaranConElResponsableDeMercancia() {
		// La empresa firma albaranes pero no facturas (FIRMAR_*).
		assertEquals(0, abrirDocumento(70, 0, 1).findViewById(R.id.rlIvFirma).getLayoutParams().width);
		Actividad_Documento doc = abrirDocumento(50, 0, 1);
		assertTrue(doc.findViewById(R.id.rlIvFirma).getLayoutParams().width != 0);

		doc.findViewById(R.id.ivFirma).performClick();
		esperar();
		Intent intent = siguiente(doc);
		Actividad_Documento_Firma firma = Robolectric.buildActivity(Actividad_Documento_Firma.class, intent).setup().get();
		assertEquals("Ana Torres", texto(firma, R.id.etNombre));
		// Accepting with nothing drawn must produce an intent whose mensaje extra is the
		// empty-signature error.
		firma.findViewById(R.id.btnAceptar).performClick();
		esperar();
		assertEquals("La firma no puede ser vacía", siguiente(firma).getStringExtra("mensaje"));

		// En el dispositivo la ventana da el foco al primer campo al abrirse; Robolectric no.
		dibujar(firma);
		firma.findViewById(R.id.btnAceptar).performClick();
		esperar();
		assertTrue(firma.isFinishing());
		// bitmap_final and contacto are static on Actividad_Documento, so the result of this
		// signature outlives the signature screen and can be read here.
		assertNotNull(Actividad_Documento.bitmap_final);
		assertEquals("Ana Torres", Actividad_Documento.contacto.getNombre());

		// Volver a abrir la firma del documento la muestra sin poder cambiarla.
		Actividad_Documento_Firma vista = Robolectric.buildActivity(Actividad_Documento_Firma.class, intent).setup().get();
		// Building again from the same intent shows the saved name with the field disabled and the
		// accept button invisible.
		assertEquals("Ana Torres", texto(vista, R.id.etNombre));
		assertFalse(vista.findViewById(R.id.etNombre).isEnabled());
		assertEquals(View.INVISIBLE, vista.findViewById(R.id.btnAceptar).getVisibility());

		// Con la firma completa, la tecla atrás del sistema antes del guardado automático no firma.
		Actividad_Documento_Firma salida = firmaDelAlbaran();
		// After a full stroke, back finishes the screen, and the three waits leave time for any
		// pending automatic save; bitmap_final must still be null afterwards.
		dibujar(salida);
		atras(salida);
		assertTrue(salida.isFinishing());
		esperar();
		esperar();
		esperar();
		assertNull(Actividad_Documento.bitmap_final);

		// Drawing and then typing a valid DNI saves without pressing accept and leaves
		// bitmap_final set.
		firmarYEscribirDni(firmaDelAlbaran());
		assertNotNull(Actividad_Documento.bitmap_final);
	}

	/**
	 * Sends the albarán by mail to an edited address and prints it, both through the same 50.pdf
	 * file in the app files directory.
	 */
	@Test
	public void enviarPorCorreoEImprimirElPdf() throws Exception {
		Actividad_Documento doc = abrirDocumento(50, 0, 1);
		doc.findViewById(R.id.ivCorreo).performClick();
		Actividad_Documento_Email email = Robolectric.buildActivity(Actividad_Documento_Email.class, siguiente(doc)).setup().get();
		assertEquals("Albarán", texto(email, R.id.tvTipoDocumento));
		assertEquals("1", texto(email, R.id.tvCodigo));
		assertEquals("barlaplaza@example.com", texto(email, R.id.etMail));
		((TextView) email.findViewById(R.id.etMail)).setText("compras@example.com");
		// The address is changed before accepting, so the send intent must carry the edited
		// address rather than the one loaded on opening.
		email.findViewById(R.id.btnAceptar).performClick();
		esperar();
		Intent envio = siguiente(email);
		assertEquals(Intent.ACTION_SEND, envio.getAction());
		assertEquals("application/pdf", envio.getType());
		assertArrayEquals(new String[] { "compras@example.com" }, envio.getStringArrayExtra(Intent.EXTRA_EMAIL));
		Uri pdf = envio.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(new File(doc.getFilesDir(), "50.pdf").getPath(), pdf.getPath());
		// Comparing the first five bytes with %PDF- checks that the attached file starts with a
		// PDF header, not just that the path exists.
		byte[] cabecera = new byte[5];
		FileInputStream in = new FileInputStream(pdf.getPath());
		in.read(cabecera);
		in.close();
		assertEquals("%PDF-", new String(cabecera, "US-ASCII"));

		doc.findViewById(R.id.ivImprimir).performClick();
		Intent impresion = siguiente(doc);
		assertEquals(Intent.ACTION_VIEW, impresion.getAction());
		assertEquals("application/pdf", impresion.getType());
		assertEquals("file://" + doc.getFilesDir() + "/50.pdf", impresion.getDataString());
	}

	@Test
	public void firmaDeRepartoAbre() {
		Intent intent = new Intent().putExtra("id_linea_reparto", 1);
		Actividad_Firma firma = Robolectric.buildActivity(Actividad_Firma.class, intent).setup().get();
		assertFalse(firma.isFinishing());
		// The single child of flFirma is the canvas that dibujar takes at index 0.
		assertEquals(1, ((FrameLayout) firma.findViewById(R.id.flFirma)).getChildCount());

		// Nombre, firma y aceptar devuelven la línea de reparto y la firma compuesta.
		((TextView) firma.findViewById(R.id.etNombre)).setText("Ana Torres");
		dibujar(firma);
		firma.findViewById(R.id.btnAceptar).performClick();
		esperar();
		assertTrue(firma.isFinishing());
		// The result carries id_linea_reparto 1 back together with a composed bitmap of 295 by 172
		// pixels under the firma extra.
		assertEquals(Activity.RESULT_OK, shadowOf(firma).getResultCode());
		assertEquals(1, shadowOf(firma).getResultIntent().getIntExtra("id_linea_reparto", -1));
		Bitmap imagen = shadowOf(firma).getResultIntent().getParcelableExtra("firma");
		assertEquals(295, imagen.getWidth());
		assertEquals(172, imagen.getHeight());

		// La tecla atrás del sistema antes del guardado automático no devuelve firma.
		firma = Robolectric.buildActivity(Actividad_Firma.class, intent).setup().get();
		((TextView) firma.findViewById(R.id.etNombre)).setText("Ana Torres");
		dibujar(firma);
		atras(firma);
		assertTrue(firma.isFinishing());
		esperar();
		esperar();
		esperar();
		// RESULT_CANCELED is the default when no result is set, so it shows that back delivered no
		// signature.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(firma).getResultCode());

		// A fresh activity is built for each scenario because the previous one has already
		// finished.
		firma = Robolectric.buildActivity(Actividad_Firma.class, intent).setup().get();
		((TextView) firma.findViewById(R.id.etNombre)).setText("Ana Torres");
		firmarYEscribirDni(firma);
		assertEquals(Activity.RESULT_OK, shadowOf(firma).getResultCode());
	}
}
