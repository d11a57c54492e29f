/*
 * Robolectric tests that build sales documents through their screens and check the totals, the
 * draft tables and the saved rows. Each document is opened with abrir, which also takes it off the
 * front, because it starts the catalogue as soon as it opens. A chosen article sends the test back
 * to the document, which then opens the line screen. Each result goes back through receiveResult
 * with the request Intent kept in pedida or pedidaLotes, after a Parcel copy. The fields dc,
 * catalogo, pedida, pedidaLotes and tapado are shared by all helpers, so calls must follow the
 * screen order: abrir, then elegir or modificar, then aceptar and, when lots open, lotes and
 * aceptarLotes. Results are read from Actividad_Documento.adapter and from SQL against BaseDatos.
 */
package com.gartetec.masventas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetec.masventas.cad.BaseDatos;
import com.gartetec.masventas.clases.Articulo;
import com.gartetec.masventas.clases.Cliente;
import com.gartetec.masventas.clases.Linea;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Pedidos y ventas: documento con líneas del catálogo, borradores locales, guardado y reglas
 * (totales, IVA y recargo, descuentos, regalos, existencias y lotes, riesgo, límite sin NIF,
 * numeración por serie).
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentoTest {

	/**
	 * Controller of the document being tested; abrir replaces it, so every helper acts on the
	 * document opened last.
	 */
	private ActivityController<Actividad_Documento> dc;
	/**
	 * Cached catalogue; abrir clears it so the next catalogo() call builds it from the Intent
	 * started by the new document.
	 */
	private Actividad_Articulos catalogo;
	/**
	 * Request Intents of the open line screen and lot screen; results must be delivered with the
	 * same Intent that started each screen.
	 */
	private Intent pedida, pedidaLotes;
	/**
	 * True while dc has been paused and stopped; it keeps tapar and traer from repeating a
	 * lifecycle step.
	 */
	private boolean tapado;

	/** Sesión de demostración con la ruta 1: el tablero muestra su primer cliente (1). */
	private ActivityController<Actividad_Cliente_Inicio> tablero() {
		Activity v = Robolectric.buildActivity(Actividad_Inicial_Validacion.class).setup().get();
		// The route is stored after the validation screen has set up the session and before the
		// tablero is built, so the tablero reads route 1.
		PreferenceManager.getDefaultSharedPreferences(v).edit().putInt("cod_ruta", 1).commit();
		ActivityController<Actividad_Cliente_Inicio> ic = Robolectric.buildActivity(Actividad_Cliente_Inicio.class).setup();
		InicioTest.esperar();
		return ic;
	}

	/** Pulsa una baldosa del tablero y abre el documento que lanza. */
	private Actividad_Documento desdeTablero(Activity inicio, int baldosa) {
		inicio.findViewById(baldosa).performClick();
		InicioTest.esperar();
		return abrir(siguiente(inicio, Actividad_Documento.class));
	}

	/** Documento nuevo para un cliente, con el Intent que construye el tablero. */
	private Actividad_Documento documento(int cliente, int tipo) {
		Activity v = Robolectric.buildActivity(Actividad_Inicial_Validacion.class).setup().get();
		// The client goes in preferences and the type in the Intent; type 30 is the one the tests
		// later find saved as OPERACION 30.
		PreferenceManager.getDefaultSharedPreferences(v).edit().putInt("cod_cliente", cliente).commit();
		return abrir(new Intent(v, Actividad_Documento.class).putExtra("tipo_documento", tipo));
	}

	private Actividad_Documento abrir(Intent intent) {
		catalogo = null;
		dc = Robolectric.buildActivity(Actividad_Documento.class, intent).setup();
		// Reset before tapar, otherwise a true left by an earlier document would skip pausing the
		// new one.
		tapado = false;
		tapar(); // abre el catálogo al empezar
		return dc.get();
	}

	/** Otra pantalla abierta por el documento lo tapa. */
	private void tapar() {
		// Pause comes before stop, as on a device, and both run only when the document is in
		// front.
		if (!tapado)
			dc.pause().stop();
		tapado = true;
	}

	/** El documento vuelve a estar delante. */
	private void traer() {
		// Calling tapar first makes sure restart always follows a stop, even when the document was
		// already in front.
		tapar();
		dc.restart().start().resume();
		tapado = false;
	}

	/** Entrega al documento el resultado de la línea; si vuelve a abrir el catálogo, queda detrás. */
	private void entregar(Activity dl) {
		// The result code and Intent are whatever the line screen set; the copy makes extras
		// arrive deserialized, as between real screens.
		shadowOf(dc.get()).receiveResult(pedida, shadowOf(dl).getResultCode(), copia(shadowOf(dl).getResultIntent()));
		traer();
		// siguiente drops every other started Intent on its way, so this check also empties the
		// document's queue.
		if (siguiente(dc.get(), Actividad_Articulos.class) != null)
			tapar();
	}

	/** Siguiente pantalla de esa clase que ha abierto a (null si no hay). */
	private static Intent siguiente(Activity a, Class<?> clase) {
		Intent i;
		// getNextStartedActivity removes each Intent it returns, so Intents of other classes
		// skipped here are gone for later calls.
		while ((i = shadowOf(a).getNextStartedActivity()) != null)
			if (i.getComponent().getClassName().equals(clase.getName()))
				return i;
		return null;
	}

	/** Copia del Intent pasada por un Parcel, como entre pantallas de Android (extras serializados). */
	private static Intent copia(Intent i) {
		Parcel p = Parcel.obtain();
		i.writeToParcel(p, 0);
		// The Parcel must be rewound to position 0 after writing, or createFromParcel would read
		// from the end.
		p.setDataPosition(0);
		Intent c = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return c;
	}

	/** Mensajes de los diálogos simples abiertos (y saca de la cola todo lo abierto). */
	private static List<String> mensajes(Activity a) {
		List<String> m = new ArrayList<String>();
		Intent i;
		// Because siguiente drains the queue, after this loop nothing opened by the screen is left
		// to check.
		while ((i = siguiente(a, Actividad_Dialogo.class)) != null)
			m.add(i.getStringExtra("mensaje"));
		return m;
	}

	/** Catálogo (ventana 2) que abre el documento, pasado de Histórico a Artículos con todos. */
	private Actividad_Articulos catalogo() {
		if (catalogo == null) {
			Intent art = siguiente(dc.get(), Actividad_Articulos.class);
			// The catalogue must be opened as ventana 2, the mode the document asks for.
			assertEquals(2, art.getIntExtra("ventana", -1));
			catalogo = Robolectric.buildActivity(Actividad_Articulos.class, art).setup().get();
			InicioTest.esperar();
			catalogo.findViewById(R.id.tvTitulo).performClick();
			catalogo.findViewById(R.id.ivBusqueda).performClick();
			InicioTest.esperar();
		}
		return catalogo;
	}

	/** Elige un artículo en el catálogo y abre la línea que el documento lanza al volver. */
	private Actividad_Documento_DetalleLinea elegir(String producto, int articulo) {
		Actividad_Documento d = dc.get();
		ListView lv = (ListView) catalogo().findViewById(R.id.lvBusquedaArticulos);
		// Every item whose product and article both match is clicked; when none match, the
		// assertion below fails because the catalogue never returned to the document.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Articulo a = (Articulo) lv.getAdapter().getItem(i);
			if (a.getProducto().equals(producto) && a.getArticulo() == articulo)
				lv.performItemClick(null, i, i);
		}
		InicioTest.esperar();
		assertTrue(siguiente(catalogo, Actividad_Documento.class) != null);
		// The document must come back to the front to handle the catalogue's return and start the
		// line screen, which then covers it again.
		traer();
		pedida = siguiente(d, Actividad_Documento_DetalleLinea.class);
		tapar();
		return Robolectric.buildActivity(Actividad_Documento_DetalleLinea.class, copia(pedida)).setup().get();
	}

	/** Escribe cantidad (y descuento), acepta y entrega al documento las líneas devueltas. */
	private Activity aceptar(Actividad_Documento_DetalleLinea dl, String cantidad, String descuento) {
		((EditText) dl.findViewById(R.id.etCantidad)).setText(cantidad);
		// With null the discount field keeps what the line screen filled in, such as the client's
		// 5 in ivaRecargoYDescuentoSegunElCliente.
		if (descuento != null)
			((EditText) dl.findViewById(R.id.etDescuento)).setText(descuento);
		dl.findViewById(R.id.btnAceptar).performClick();
		InicioTest.esperar();
		// A line screen that stays open has rejected the input or opened lots; it is returned so
		// callers can read its messages or lots.
		if (dl.isFinishing())
			entregar(dl);
		return dl;
	}

	/** Elección de lotes que ha abierto la línea. */
	private Activity lotes(Activity dl) {
		pedidaLotes = siguiente(dl, Actividad_Documento_ConfiguracionLote.class);
		return Robolectric.buildActivity(Actividad_Documento_ConfiguracionLote.class, copia(pedidaLotes)).setup().get();
	}

	/** Acepta los lotes; si se cierran, sus líneas vuelven por la línea al documento. */
	private void aceptarLotes(Activity cl, Activity dl) {
		cl.findViewById(R.id.btnAceptar).performClick();
		InicioTest.esperar();
		// Lots go back first to the line screen, and its own result then goes on to the document,
		// the same nesting in which the screens opened.
		if (cl.isFinishing()) {
			shadowOf(dl).receiveResult(pedidaLotes, shadowOf(cl).getResultCode(), copia(shadowOf(cl).getResultIntent()));
			entregar(dl);
		}
	}

	/** "Terminar" en el catálogo (si está delante): el documento vuelve al frente. */
	private void volver() {
		// When the document is already in front there is no catalogue to close.
		if (!tapado)
			return;
		catalogo().findViewById(R.id.btnAtras).performClick();
		assertTrue(siguiente(catalogo, Actividad_Documento.class) != null);
		traer();
	}

	/** Vuelve del catálogo y pulsa guardar. */
	private void guardar() {
		volver();
		dc.get().findViewById(R.id.ivGuardar).performClick();
		InicioTest.esperar();
	}

	/** Toca una línea del documento para modificarla. */
	private Actividad_Documento_DetalleLinea modificar(int posicion) {
		// The document must be in front before its list is tapped, and after that the line screen
		// it opens covers it again.
		volver();
		((ListView) dc.get().findViewById(R.id.lvDetalleDocumento)).performItemClick(null, posicion, posicion);
		InicioTest.esperar();
		pedida = siguiente(dc.get(), Actividad_Documento_DetalleLinea.class);
		tapar();
		return Robolectric.buildActivity(Actividad_Documento_DetalleLinea.class, copia(pedida)).setup().get();
	}

	/** "Eliminar" en el menú contextual de una línea. */
	private void eliminar(final int posicion) {
		// The menu item is passed straight in; getMenuInfo gives posicion as both position and id,
		// as a long press on that row would.
		dc.get().onContextItemSelected(new RoboMenuItem(4) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterContextMenuInfo(null, posicion, posicion);
			}
		});
	}

	private static String texto(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static List<Linea> lineas() {
		// Read from the static adapter, so it reflects the lines on screen without a reference to
		// the activity.
		return Actividad_Documento.adapter.getAll();
	}

	/** Códigos distintos entre las líneas del documento. */
	private static int codigos() {
		// Duplicated line codes collapse in the set; for example 7 lines with different codes give
		// 7.
		Set<Integer> codigos = new HashSet<Integer>();
		for (Linea l : lineas())
			codigos.add(l.getCodigo());
		return codigos.size();
	}

	/** Pulsa en el último diálogo el botón con ese texto y devuelve su mensaje. */
	private static String responder(String boton) {
		Dialog dialogo = ShadowDialog.getLatestDialog();
		// The search is by exact button text; if no such button is found the test fails.
		assertTrue(pulsar(dialogo.getWindow().getDecorView(), boton));
		InicioTest.esperar();
		return ((TextView) dialogo.findViewById(R.id.tvMensaje)).getText().toString();
	}

	private static boolean pulsar(View v, String boton) {
		// Depth-first search: the first matching button is clicked and its performClick result
		// ends the search.
		if (v instanceof Button && ((Button) v).getText().toString().equals(boton))
			return v.performClick();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (pulsar(((ViewGroup) v).getChildAt(i), boton))
					return true;
		return false;
	}

	private static SQLiteDatabase bd() {
		return new BaseDatos(RuntimeEnvironment.getApplication()).getWritableDatabase();
	}

	/**
	 * Columns are joined by spaces and each row ends in ';'; no rows give "", and one pedido row
	 * gives "30 0 2 1 44.10 44.10;".
	 */
	private static String consulta(String sql) {
		Cursor c = bd().rawQuery(sql, null);
		StringBuilder s = new StringBuilder();
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++)
				s.append(i > 0 ? " " : "").append(c.getString(i));
			s.append(";");
		}
		c.close();
		return s.toString();
	}

	@Test
	public void pedidoDesdeElTableroConLineasTotalesYGuardado() {
		Activity inicio = tablero().get();
		Actividad_Documento d = desdeTablero(inicio, R.id.rlPedidos);
		assertEquals("Pedido", texto(d, R.id.tvTitulo));
		aceptar(elegir("ALI", 3), "10", null);
		aceptar(elegir("LIM", 1), "4", null);
		assertEquals(2, lineas().size());
		// Gross of 10 ALI and 4 LIM; after changing LIM to 6 at 10 and deleting ALI it becomes
		// 36.45, which is 6 × 6.0750, and with 7.65 of IVA the total is 44.10.
		assertEquals("37.05", texto(d, R.id.tvBruto));
		aceptar(modificar(1), "6", "10");
		eliminar(0);
		assertEquals(1, lineas().size());
		assertEquals("36.45", texto(d, R.id.tvBruto));
		assertEquals("7.65", texto(d, R.id.tvIva));
		assertEquals("44.10", texto(d, R.id.tvTotal));

		guardar();
		// Saved as a pedido of serie 0 with code 2 for client 1, with pendiente equal to the
		// total.
		assertEquals("30 0 2 1 44.10 44.10;", consulta("SELECT OPERACION, SERIE, CODIGO, CLIENTE, printf('%.2f', PENDIENTE), printf('%.2f', TOTAL) FROM DOCUMENTOS WHERE CODIGO = 2 AND OPERACION = 30"));
		assertEquals("LIM 1 6.00 6.0750 10 36.45;", consulta("SELECT L.PRODUCTO, L.ARTICULO, printf('%.2f', L.CANTIDAD), printf('%.4f', L.PRECIO), L.DTO, printf('%.2f', L.IMPORTE) FROM DOCUMENTOS_LINEAS L JOIN DOCUMENTOS D ON D.ID = L.IDDOCUMENTO WHERE D.OPERACION = 30 AND D.CODIGO = 2"));
		// Saving leaves no draft behind.
		assertEquals("", consulta("SELECT * FROM CABECERA_DOCUMENTO"));
		assertEquals(" - 00000002", texto(d, R.id.tvDocumento));
		// Once saved, the task bar is hidden and the list no longer reacts to taps.
		assertEquals(View.INVISIBLE, d.findViewById(R.id.rlBarraTareas).getVisibility());
		assertEquals(null, ((ListView) d.findViewById(R.id.lvDetalleDocumento)).getOnItemClickListener());
	}

	@Test
	public void borradorSeContinuaDesdeElTablero() {
		ActivityController<Actividad_Cliente_Inicio> ic = tablero();
		Actividad_Cliente_Inicio inicio = ic.get();
		Actividad_Documento d = desdeTablero(inicio, R.id.rlPedidos);
		aceptar(elegir("ALI", 3), "10", null);
		volver();
		d.onBackPressed();
		// Leaving with "Continuar más tarde" keeps the draft, and the tablero cycle below makes it
		// show the pending icon.
		responder("Continuar más tarde");
		assertTrue(d.isFinishing());
		ic.pause().stop().restart().start().resume();
		assertEquals(View.VISIBLE, inicio.findViewById(R.id.ivPedidoPendiente).getVisibility());

		inicio.findViewById(R.id.rlPedidos).performClick();
		InicioTest.esperar();
		responder("Continuar documento");
		d = abrir(siguiente(inicio, Actividad_Documento.class));
		assertEquals(1, lineas().size());
		assertEquals("ALI", lineas().get(0).getProducto());
		assertEquals("11.86", texto(d, R.id.tvTotal));

		volver();
		d.onBackPressed();
		responder("Descartar el documento");
		// Discarding removes both the draft header and its lines.
		assertEquals("", consulta("SELECT * FROM CABECERA_DOCUMENTO"));
		assertEquals("", consulta("SELECT * FROM DETALLE_DOCUMENTO"));
	}

	@Test
	public void ivaRecargoYDescuentoSegunElCliente() {
		Actividad_Documento d = documento(3, 30); // recargo de equivalencia, sin descuento
		aceptar(elegir("LIM", 1), "4", null);
		aceptar(elegir("BEB", 1), "5", null);
		// With recargo and no discount: 39.00 + 6.87 IVA + 1.57 recargo = 47.44.
		assertEquals("39.00", texto(d, R.id.tvBruto));
		assertEquals("6.87", texto(d, R.id.tvIva));
		assertEquals("1.57", texto(d, R.id.tvRecargo));
		assertEquals("47.44", texto(d, R.id.tvTotal));

		d = documento(1, 30); // sin recargo, descuento de línea 5
		aceptar(elegir("LIM", 1), "4", null);
		aceptar(elegir("BEB", 1), "5", null);
		assertEquals("5", lineas().get(0).getDescuento());
		// The client's 5% line discount turns 39.00 into 37.05, and 37.05 + 6.53 IVA = 43.58 with
		// no recargo.
		assertEquals("37.05", texto(d, R.id.tvBruto));
		assertEquals("6.53", texto(d, R.id.tvIva));
		assertEquals("0.00", texto(d, R.id.tvRecargo));
		assertEquals("43.58", texto(d, R.id.tvTotal));
	}

	@Test
	public void pedidoConRegaloDeOfertaYReservaSinExistencias() {
		documento(1, 30);
		// 25 units with a 10 + 1 offer give two whole tens, so a gift line of 2 units, printable
		// type 7 and no amount.
		aceptar(elegir("BEB", 2), "25", null); // oferta 10 + 1, indivisible
		assertEquals(2, lineas().size());
		Linea regalo = lineas().get(1);
		assertEquals(2.0, regalo.getCantidad(), 0);
		assertEquals(7, regalo.getImprimible());
		assertEquals(0.0, regalo.getImporteLinea(), 0);

		// 100 asked with 80 in stock splits into a line of 80 and a reserve line of 20.
		aceptar(elegir("LIM", 2), "100", null); // 80 en el almacén
		assertEquals(4, lineas().size());
		assertEquals(80.0, lineas().get(2).getCantidad(), 0);
		assertEquals(20.0, lineas().get(3).getReservas(), 0);
		assertEquals(1, lineas().get(3).getReserva());

		aceptar(elegir("BEB", 2), "31", null); // quedan 33 tras los 27 del pedido: 31 + 2 de regalo
		assertEquals(7, lineas().size());
		assertEquals(31.0, lineas().get(4).getCantidad(), 0);
		assertEquals(1.0, lineas().get(5).getReservas(), 0); // el resto del regalo, reservado
		assertEquals(2.0, lineas().get(6).getCantidad(), 0);
		assertEquals(lineas().get(6).getCodigo(), lineas().get(4).getLineaRelacionada());
		// Seven lines, seven distinct codes: the gift line is linked to its sale line by code.
		assertEquals(7, codigos());

		Actividad_Documento_DetalleLinea dl = elegir("BEB", 2);
		((EditText) dl.findViewById(R.id.etCantidad)).setText("20"); // con regalo...
		// The quantity typed last is what counts; at 5 there is no offer.
		aceptar(dl, "5", null); // ...pero se queda en 5, sin oferta: todo reservado y sin regalo
		assertEquals(8, lineas().size());
		assertEquals(5.0, lineas().get(7).getReservas(), 0);
		aceptar(elegir("LIM", 1), "1", null);
		assertEquals(9, codigos());

		// 40 asked with 35 in stock adds a reserve line of 5.
		aceptar(modificar(8), "40", null); // 35 en el almacén: el resto, reservado
		assertEquals(10, lineas().size());
		assertEquals(5.0, lineas().get(9).getReservas(), 0);
		aceptar(elegir("ALI", 3), "1", null);
		aceptar(elegir("ALI", 3), "1", null);
		// Two separate additions of the same article still get distinct codes.
		assertEquals(12, codigos());
	}

	@Test
	public void ventaConExistenciasLotesYNumeracionPorSerie() {
		// A venta of serie 1 with code 9 is inserted so the check at the end shows it does not
		// move serie 0 numbering.
		bd().execSQL("INSERT INTO DOCUMENTOS (OPERACION, ID, SERIE, CODIGO, CLIENTE) VALUES (70, 1, 1, 9, 2)");
		Actividad_Documento d = desdeTablero(tablero().get(), R.id.rlVentas);
		assertEquals("Venta", texto(d, R.id.tvTitulo));
		Activity dl = aceptar(elegir("LIM", 2), "100", null); // 80 en el almacén
		assertFalse(dl.isFinishing());
		// Not enough stock keeps the line screen open with a message.
		assertTrue(mensajes(dl).contains("No dispone de stock suficiente"));

		dl = aceptar(elegir("BEB", 3), "50", null); // lotes de 48 y 36
		Activity cl = lotes(dl);
		EditText segundo = (EditText) ((LinearLayout) cl.findViewById(R.id.llLotes)).getChildAt(1).findViewById(R.id.etCantidad);
		// The second lot is offered the 2 left over from 50 after the first lot's 48.
		assertEquals("2", segundo.getText().toString());
		EditText primero = (EditText) ((LinearLayout) cl.findViewById(R.id.llLotes)).getChildAt(0).findViewById(R.id.etCantidad);
		primero.setText("48.5"); // más de lo que tiene el lote
		// 48.5 is cut to the 48 the first lot holds.
		assertEquals("48", primero.getText().toString());
		segundo.setText("1");
		aceptarLotes(cl, dl);
		// 48 + 1 is not the 50 asked, so the lots are rejected.
		assertTrue(mensajes(cl).contains("La cantidad seleccionada no es correcta"));
		segundo.setText("2");
		aceptarLotes(cl, dl);
		assertEquals("Z2610A", lineas().get(0).getLote());
		assertEquals("Z2610A 1024;Z2611B 1024;", consulta("SELECT LOTE, TIPO_PRODUCTO FROM DETALLE_DOCUMENTO WHERE LOTE <> ''"));

		guardar();
		assertEquals("¿Que operación desea realizar?", responder("Factura"));
		// Serie 0 for client 1 now holds codes 1 and 3: the new invoice took 3, not the 10 that
		// would follow serie 1's code 9.
		assertEquals("1 1;3 1;", consulta("SELECT CODIGO, CLIENTE FROM DOCUMENTOS WHERE OPERACION = 70 AND SERIE = 0 AND CLIENTE = 1"));
		assertEquals("Z2610A 48.00 61.56;Z2611B 2.00 2.56;", consulta("SELECT L.LOTE, printf('%.2f', L.CANTIDAD), printf('%.2f', L.IMPORTE) FROM DOCUMENTOS_LINEAS L JOIN DOCUMENTOS D ON D.ID = L.IDDOCUMENTO WHERE D.OPERACION = 70 AND D.CODIGO = 3 AND L.LOTE <> ''"));
		assertEquals(" - 00000003", texto(d, R.id.tvDocumento));
		assertEquals("Factura", texto(d, R.id.tvTitulo));
	}

	@Test
	public void devolucionModificadaEnLotesEscritosAMano() {
		Actividad_Documento d = desdeTablero(tablero().get(), R.id.rlVentas);
		Activity dl = aceptar(elegir("BEB", 3), "-4", null);
		Activity cl = lotes(dl);
		((EditText) ((LinearLayout) cl.findViewById(R.id.llLotes)).getChildAt(0).findViewById(R.id.etCantidad)).setText("-4");
		// A return of -4 from one lot gives a gross of -5.13.
		aceptarLotes(cl, dl);
		assertEquals("-5.13", texto(d, R.id.tvBruto));

		dl = aceptar(modificar(0), "-6", null);
		cl = lotes(dl);
		((EditText) ((LinearLayout) cl.findViewById(R.id.llLotes)).getChildAt(0).findViewById(R.id.etCantidad)).setText("-2");
		LinearLayout otros = (LinearLayout) cl.findViewById(R.id.llOtrosLotes);
		// After -2 in the existing lot, the first new row is offered the -4 still missing; setting
		// -2 there leaves -2 for the second row.
		cl.findViewById(R.id.btnAnadir).performClick(); // propone los -4 que faltan
		((EditText) otros.getChildAt(0).findViewById(R.id.etLote)).setText("X1");
		((EditText) otros.getChildAt(0).findViewById(R.id.etCantidad)).setText("-2");
		cl.findViewById(R.id.btnAnadir).performClick();
		((EditText) otros.getChildAt(1).findViewById(R.id.etLote)).setText("X2");
		aceptarLotes(cl, dl);
		List<String> lotes = new ArrayList<String>();
		for (Linea l : lineas())
			if (!l.getLote().equals(""))
				lotes.add(l.getLote() + " " + l.getCantidad());
		assertEquals("[Z2610A -2.0, X1 -2.0, X2 -2.0]", lotes.toString());
		assertEquals("-7.68", texto(d, R.id.tvBruto)); // tres líneas de -2.56
	}

	@Test
	public void riesgoDeCreditoDelCliente() {
		documento(6, 30); // crédito cancelado
		// A client with cancelled credit closes the document right after opening.
		assertTrue(dc.get().isFinishing());
		assertTrue(mensajes(dc.get()).contains("El cliente actual no tiene suficiente crédito"));

		Actividad_Documento d = documento(2, 30); // riesgo 1500, aviso 1200, consumido 78
		aceptar(elegir("ALI", 1), "45", null);
		aceptar(elegir("LIM", 1), "20", null);
		guardar();
		assertTrue(mensajes(d).contains("El total del documento sobrepasa el riesgo concedido"));
		// Over the risk limit nothing is saved.
		assertEquals("0;", consulta("SELECT COUNT(*) FROM DOCUMENTOS WHERE CLIENTE = 2 AND OPERACION = 30"));

		eliminar(lineas().size() - 1);
		guardar();
		// Without the last line the total stays under the risk but over the 1200 warning, and
		// answering Si saves it as code 2.
		assertEquals("El riesgo ha superado los 1200.0. ¿Desea continuar?", responder("Si"));
		assertEquals("2 2;", consulta("SELECT CODIGO, CLIENTE FROM DOCUMENTOS WHERE OPERACION = 30 AND CODIGO = 2"));
	}

	@Test
	public void limiteDeVentaSinNif() throws Exception {
		Activity v = Robolectric.buildActivity(Actividad_Inicial_Validacion.class).setup().get();
		Cliente varios = Cliente.obtenerCliente(0, v);
		// The generic client 0 comes as a Cliente extra with ventana 7 instead of a preference.
		Actividad_Documento d = abrir(new Intent(v, Actividad_Documento.class).putExtra("tipo_documento", 0)
				.putExtra("ventana", 7).putExtra("cliente", varios));
		aceptar(elegir("LIM", 1), "35", null);
		aceptar(elegir("ALI", 3), "150", null);
		guardar();
		responder("Factura");
		// Over the limit for a client without NIF, the invoice opens the contact screen and
		// nothing is saved.
		assertTrue(siguiente(d, Actividad_Contactar.class) != null);
		assertEquals("0;", consulta("SELECT COUNT(*) FROM DOCUMENTOS WHERE CLIENTE = 0"));

		eliminar(2); // el arroz, tras la línea del detergente y la de su descripción
		guardar();
		responder("Factura");
		// With the rice line removed the invoice is saved for client 0 with code 3.
		assertEquals("0 3;", consulta("SELECT CLIENTE, CODIGO FROM DOCUMENTOS WHERE OPERACION = 70 AND CODIGO = 3"));
	}
}
