/*
 * Robolectric tests for routes and customers, run on top of the demo session that @Before creates.
 * Navigation is simulated by hand: pulsar clicks and captures the next intent, abrir builds the
 * target screen from that intent, and volver replays Android's return path into the main menu.
 * menuConRutaCentro opens the menu, picks the first route and keeps the menu's controller in the
 * shared field menu, which volver later drives. Results are checked through the visible texts, the
 * list adapter contents via codigos, and the default session row in the database via
 * sesionGuardada.
 */
package com.gartetec.masventas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.gartetec.masventas.cad.BaseDatos;
import com.gartetec.masventas.clases.ClienteConsulta;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Rutas y clientes: elegir y seguir una ruta, detalle de la ruta, búsqueda de clientes, ficha del
 * cliente (contactos y forma de pago) e información de la sesión.
 */
@RunWith(RobolectricTestRunner.class)
public class RutasClientesTest {

	/**
	 * Assigned by menuConRutaCentro, or directly in the route test. volver uses it, so it must be
	 * set before any call to volver.
	 */
	private ActivityController<Actividad_Cliente_Inicio> menu;

	@Before
	public void sesion() {
		// Run only for its side effects: the demo preferences and database that every test here
		// reads.
		Robolectric.buildActivity(Actividad_Inicial_Validacion.class).setup();
	}

	// ---------------------------------- Ayudas ----------------------------------

	static <T extends Activity> T abrir(Class<T> clase, Intent intent) {
		// The idle after setup lets work posted during creation finish before the caller asserts.
		T a = Robolectric.buildActivity(clase, intent).setup().get();
		InicioTest.esperar();
		return a;
	}

	/**
	 * Returns null when the click started nothing.
	 */
	static Intent pulsar(Activity a, int id) {
		a.findViewById(id).performClick();
		InicioTest.esperar();
		return InicioTest.siguiente(a);
	}

	/** Pulsa un botón que el usuario ve. */
	static Intent pulsarVisible(Activity a, int id) {
		// Fails when the button is hidden, so the navigation steps also prove the user could see
		// it.
		assertTrue(visible(a, id));
		return pulsar(a, id);
	}

	static String texto(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static boolean visible(Activity a, int id) {
		// Both INVISIBLE and GONE count as not visible.
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static SharedPreferences prefs(Activity a) {
		return PreferenceManager.getDefaultSharedPreferences(a);
	}

	/** Pulsación larga sobre una fila y elección de una opción del menú contextual. */
	static Intent menuContextual(Activity a, ListView lista, int fila, String opcion) {
		// getChildAt takes the index among the rows currently laid out, so fila must be a row on
		// screen. The long click shows the context menu as an AlertDialog, which is read back as
		// the latest dialog.
		lista.getChildAt(fila).performLongClick();
		ListView opciones = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Clicks every option whose text equals opcion. When none matches, nothing is clicked and
		// the returned intent is whatever was queued, possibly null.
		for (int i = 0; i < opciones.getAdapter().getCount(); i++)
			if (opciones.getAdapter().getItem(i).toString().equals(opcion))
				opciones.performItemClick(null, i, i);
		InicioTest.esperar();
		return InicioTest.siguiente(a);
	}

	/** Vuelta de una pantalla hija al menú principal, como la hace Android. */
	private void volver(Intent pedido, Activity hija) {
		// The menu is paused and stopped before the result arrives, then restarted, started and
		// resumed. This mirrors Android delivering onActivityResult before onRestart, so the menu
		// refreshes with the result already applied.
		menu.pause().stop();
		// receiveResult matches the request by the intent the menu originally started for a
		// result, which is why volver needs that same intent.
		shadowOf(menu.get()).receiveResult(pedido, shadowOf(hija).getResultCode(), shadowOf(hija).getResultIntent());
		menu.restart().start().resume();
		InicioTest.esperar();
	}

	/** Abre el menú principal, que la primera vez pide la ruta, y elige la primera (Ruta Centro). */
	private Actividad_Cliente_Inicio menuConRutaCentro() {
		// An intent with no extras. Because the validation screen leaves no route stored, this
		// first opening starts route selection.
		menu = Robolectric.buildActivity(Actividad_Cliente_Inicio.class, new Intent()).setup();
		InicioTest.esperar();
		Intent pedido = InicioTest.siguiente(menu.get());
		assertEquals(Actividad_Seleccion_Ruta.class.getName(), pedido.getComponent().getClassName());
		Actividad_Seleccion_Ruta sel = abrir(Actividad_Seleccion_Ruta.class, pedido);
		((ListView) sel.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
		InicioTest.esperar();
		// Choosing a route finishes the selection screen, and its result is then handed to the
		// menu through volver.
		assertTrue(sel.isFinishing());
		volver(pedido, sel);
		return menu.get();
	}

	/** Fila de la sesión por defecto: ruta, cliente y orden guardados. */
	static int[] sesionGuardada(Activity a) {
		// Returns {route, customer, order} from the default session row. For example, {1, 3, 3}
		// means route 1, customer 3, third stop.
		Cursor c = new BaseDatos(a).getWritableDatabase().rawQuery(
				"SELECT COD_RUTA, COD_CLIENTE, ORD_CLIENTE FROM SESION WHERE DEFECTO = ?", new String[] { "1" });
		c.moveToFirst();
		int[] fila = { c.getInt(0), c.getInt(1), c.getInt(2) };
		c.close();
		return fila;
	}

	/** Códigos de los clientes de una lista, en su orden. */
	static String codigos(ListView lista) {
		// Joins the customer codes with spaces, and trim drops the trailing one. For example,
		// customers 8 and 1 give "8 1", and an empty list gives "".
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < lista.getAdapter().getCount(); i++)
			b.append(((ClienteConsulta) lista.getAdapter().getItem(i)).getCodigo()).append(' ');
		return b.toString().trim();
	}

	// ---------------------------------- Trabajos ----------------------------------

	@Test
	public void elegirRutaRecorrerlaYRecuperarlaAlVolverAEntrar() {
		// Route Centro starts at customer 1, and Previous is hidden on the first stop.
		Actividad_Cliente_Inicio inicio = menuConRutaCentro();
		assertEquals("Ruta Centro", prefs(inicio).getString("nom_ruta", ""));
		assertEquals("Bar La Plaza", texto(inicio, R.id.tvAlias));
		assertEquals("Hostelería Plaza Mayor S.L.", texto(inicio, R.id.tvNombre));
		assertEquals("Plaza Mayor, 5", texto(inicio, R.id.tvDireccion).trim());
		assertEquals("Dejar la mercancía antes de las 11:00", texto(inicio, R.id.tvNota));
		assertFalse(visible(inicio, R.id.btnAnterior));

		// Three presses of Next reach the fourth and last stop, where Next is hidden. The note row
		// collapses to height 0 because that customer has no note.
		for (int i = 0; i < 3; i++)
			pulsarVisible(inicio, R.id.btnSiguiente);
		assertEquals("Residencia San Pablo", texto(inicio, R.id.tvAlias));
		assertEquals("Residencia San Pablo - Cocina", texto(inicio, R.id.tvInstalacion));
		assertEquals("Calle Fray Luis de León, 2", texto(inicio, R.id.tvDireccion).trim());
		assertEquals(0, inicio.findViewById(R.id.rlNota).getLayoutParams().height);
		assertFalse(visible(inicio, R.id.btnSiguiente));
		assertTrue(visible(inicio, R.id.btnAnterior));

		// Two presses of Previous land on the second stop. Every move saves the session row, here
		// {1, 2, 2}.
		pulsarVisible(inicio, R.id.btnAnterior);
		pulsarVisible(inicio, R.id.btnAnterior);
		assertEquals("Ultramarinos Gómez", texto(inicio, R.id.tvAlias));
		assertArrayEquals(new int[] { 1, 2, 2 }, sesionGuardada(inicio));
		pulsarVisible(inicio, R.id.btnSiguiente);
		assertEquals("Frutería María", texto(inicio, R.id.tvAlias));
		assertTrue(visible(inicio, R.id.btnSiguiente));
		assertArrayEquals(new int[] { 1, 3, 3 }, sesionGuardada(inicio));

		// Siguiente entrada: la sesión de demostración borra la ruta de las preferencias.
		Actividad_Inicial_Validacion v = abrir(Actividad_Inicial_Validacion.class, new Intent());
		assertEquals(0, prefs(v).getInt("cod_ruta", -1));
		Actividad_Cliente_Inicio otra = abrir(Actividad_Cliente_Inicio.class, pulsar(v, R.id.btnContinuar));
		assertNull(InicioTest.siguiente(otra));
		assertEquals("Frutería María", texto(otra, R.id.tvAlias));
		assertEquals(1, prefs(otra).getInt("cod_ruta", 0));
		assertEquals(3, prefs(otra).getInt("cod_cliente", 0));
	}

	@Test
	public void documentoPendienteSeMarcaEnElCliente() {
		Actividad_Cliente_Inicio inicio = menuConRutaCentro();
		assertFalse(visible(inicio, R.id.ivPedidoPendiente));
		// Creating an order and returning marks the pending icon on the current customer only.
		// Moving to the next customer clears it, and the sale icon stays hidden throughout.
		Intent pedido = pulsar(inicio, R.id.rlPedidos);
		Actividad_Documento documento = abrir(Actividad_Documento.class, pedido);
		volver(pedido, documento);
		assertTrue(visible(inicio, R.id.ivPedidoPendiente));
		assertFalse(visible(inicio, R.id.ivVentaPendiente));
		pulsarVisible(inicio, R.id.btnSiguiente);
		assertFalse(visible(inicio, R.id.ivPedidoPendiente));
	}

	@Test
	public void detalleDeRutaFiltraVisitadosYEligeCliente() {
		Actividad_Cliente_Inicio inicio = menuConRutaCentro();
		Intent pedido = pulsar(inicio, R.id.rlVisita);
		Actividad_Cliente_Visita visita = abrir(Actividad_Cliente_Visita.class, pedido);
		// The visit screen is accepted with focus on its observations field. This records a visit
		// for customer 1.
		shadowOf(visita).setCurrentFocus(visita.findViewById(R.id.etObservaciones));
		pulsar(visita, R.id.btnAceptar);
		volver(pedido, visita);

		pedido = pulsar(inicio, R.id.btnDetalleRuta);
		Actividad_Cliente_DetalleRuta detalle = abrir(Actividad_Cliente_DetalleRuta.class, pedido);
		ListView lista = (ListView) detalle.findViewById(R.id.listView1);
		assertEquals("Ruta Centro", texto(detalle, R.id.tvTitulo));
		// The default filter lists only unvisited customers, so "2 3 4" once customer 1 is
		// visited. The visited filter gives "1" and the all filter gives all four. Choosing all
		// stores the filter preference as 2.
		assertEquals("2 3 4", codigos(lista));
		detalle.findViewById(R.id.ivVisitados).performClick();
		assertEquals("1", codigos(lista));
		detalle.findViewById(R.id.ivTodos).performClick();
		assertEquals("1 2 3 4", codigos(lista));
		assertEquals(2, prefs(detalle).getInt("filtro_detalle_ruta", -1));
		InicioTest.esperar();

		// Row 1 of the full list is customer 2. Both the call and the card act on that customer.
		Intent llamada = menuContextual(detalle, lista, 1, "Llamar");
		assertEquals(Intent.ACTION_CALL, llamada.getAction());
		assertEquals("tel:983111301", llamada.getDataString());
		Intent ficha = menuContextual(detalle, lista, 1, "Ver datos personales");
		assertEquals(Actividad_Cliente_Presentacion.class.getName(), ficha.getComponent().getClassName());
		assertEquals(2, ficha.getIntExtra("cod_cliente", -1));

		// Picking item 2, customer 3, returns to the menu, which jumps to that stop and saves {1,
		// 3, 3}.
		lista.performItemClick(null, 2, 2);
		InicioTest.esperar();
		volver(pedido, detalle);
		assertEquals("Frutería María", texto(inicio, R.id.tvAlias));
		assertArrayEquals(new int[] { 1, 3, 3 }, sesionGuardada(inicio));
	}

	@Test
	public void buscarClientePorNombreYFiltrosYElegirlo() {
		Actividad_Cliente_Inicio inicio = menuConRutaCentro();
		((ViewPager) inicio.findViewById(R.id.viewPagerId)).setCurrentItem(1);
		Intent pedido = pulsar(inicio, R.id.rlClienteBusqueda);
		Actividad_Cliente_Busqueda busqueda = abrir(Actividad_Cliente_Busqueda.class, pedido);
		ListView lista = (ListView) busqueda.findViewById(R.id.lvBusqueda);

		((EditText) busqueda.findViewById(R.id.etBusqueda)).setText("bar");
		pulsar(busqueda, R.id.ivBusqueda);
		// "bar" matches customers 8 and 1, in that order.
		assertEquals("8 1", codigos(lista));

		// Página de filtros: el código postal elige la provincia.
		busqueda.findViewById(R.id.ivMenuOculto).performClick();
		EditText cp = (EditText) busqueda.findViewById(R.id.etCP);
		// Moving focus away from the postal code field is what makes the screen pick the province,
		// so the order focus, text, refocus matters.
		cp.requestFocus();
		cp.setText("28009");
		busqueda.findViewById(R.id.spZona).requestFocus();
		assertEquals("Madrid", ((Spinner) busqueda.findViewById(R.id.spProvincia)).getSelectedItem());
		pulsar(busqueda, R.id.ivBusqueda);
		assertEquals("8", codigos(lista));

		busqueda.findViewById(R.id.btnLimpiarFiltros).performClick();
		((EditText) busqueda.findViewById(R.id.etBusqueda)).setText("");
		((Spinner) busqueda.findViewById(R.id.spRuta)).setSelection(1);
		pulsar(busqueda, R.id.ivBusqueda);
		// With the filters cleared, an empty text and route spinner index 1, the search lists
		// route Centro's four customers.
		assertEquals("1 2 3 4", codigos(lista));

		Intent llamada = menuContextual(busqueda, lista, 0, "Llamar");
		assertEquals("tel:983111201", llamada.getDataString());
		Intent ficha = menuContextual(busqueda, lista, 1, "Ver datos personales");
		assertEquals(Actividad_Cliente_Presentacion.class.getName(), ficha.getComponent().getClassName());
		assertEquals(2, ficha.getIntExtra("cod_cliente", -1));

		// Choosing customer 3 brings the pager back to page 0 and saves the session as {1, 3, 3}.
		lista.performItemClick(null, 2, 2);
		InicioTest.esperar();
		volver(pedido, busqueda);
		assertEquals(0, ((ViewPager) inicio.findViewById(R.id.viewPagerId)).getCurrentItem());
		assertEquals("Frutería María", texto(inicio, R.id.tvAlias));
		assertArrayEquals(new int[] { 1, 3, 3 }, sesionGuardada(inicio));
	}

	@Test
	public void fichaDelClienteConContactosYLlamadas() {
		Actividad_Cliente_Inicio inicio = menuConRutaCentro();
		// The controller is kept so the test can pause and resume the card between external
		// launches, as happens when another app opens and returns.
		ActivityController<Actividad_Cliente_Presentacion> c = Robolectric.buildActivity(
				Actividad_Cliente_Presentacion.class, pulsar(inicio, R.id.rlDatos)).setup();
		Actividad_Cliente_Presentacion ficha = c.get();
		assertEquals("Bar La Plaza", texto(ficha, R.id.tvAlias));
		assertEquals("Hostelería Plaza Mayor S.L.", texto(ficha, R.id.tvNombre));
		assertEquals("B47000011", texto(ficha, R.id.tvNif));
		assertEquals("Plaza Mayor, 5", texto(ficha, R.id.tvDireccion).trim());
		assertEquals("5 %", texto(ficha, R.id.tvDescuento));
		assertEquals("3000.00", texto(ficha, R.id.tvCreditoConcedido));
		assertEquals("208.48", texto(ficha, R.id.tvCreditoConsumido));
		// The current credit is granted minus consumed: 3000.00 - 208.48 = 2791.52.
		assertEquals("2791.52", texto(ficha, R.id.tvCreditoActual));
		assertEquals("CaixaBank", texto(ficha, R.id.tvDomiciliacion));

		Intent i = pulsar(ficha, R.id.ivLlamar);
		assertEquals(Intent.ACTION_CALL, i.getAction());
		assertEquals("tel:983111201", i.getDataString());
		c.pause().resume();
		i = pulsar(ficha, R.id.ivEmail);
		assertEquals(Intent.ACTION_SEND, i.getAction());
		assertArrayEquals(new String[] { "barlaplaza@example.com" }, i.getStringArrayExtra(Intent.EXTRA_EMAIL));
		c.pause().resume();
		assertEquals("http://www.barlaplaza.example.com", pulsar(ficha, R.id.ivWeb).getDataString());
		c.pause().resume();

		Intent aContactos = pulsar(ficha, R.id.ivContactos);
		// Customer 1 has two contacts, so the no-contacts message stays hidden.
		Actividad_Seleccion_Contacto contactos = abrir(Actividad_Seleccion_Contacto.class, aContactos);
		assertFalse(visible(contactos, R.id.tvMensaje));
		ListView lista = (ListView) contactos.findViewById(R.id.listView1);
		assertEquals(2, lista.getAdapter().getCount());
		assertEquals("tel:600111201", menuContextual(contactos, lista, 0, "Llamar").getDataString());
		Intent correo = menuContextual(contactos, lista, 1, "Enviar correo");
		assertEquals(Intent.ACTION_SEND, correo.getAction());
		assertArrayEquals(new String[] { "ana@example.com" }, correo.getStringArrayExtra(Intent.EXTRA_EMAIL));

		// Un cliente sin contactos lo dice
		contactos = abrir(Actividad_Seleccion_Contacto.class, new Intent(aContactos).putExtra("cod_cliente", 2));
		assertTrue(visible(contactos, R.id.tvMensaje));
		assertEquals("El cliente no tiene contactos", texto(contactos, R.id.tvMensaje));
	}

	@Test
	public void formaDePagoCambiaCuentaYDiasDelCliente() {
		Actividad_Cliente_Inicio inicio = menuConRutaCentro();
		ActivityController<Actividad_Cliente_Presentacion> c = Robolectric.buildActivity(
				Actividad_Cliente_Presentacion.class, pulsar(inicio, R.id.rlDatos)).setup();
		Actividad_Cliente_Presentacion ficha = c.get();
		Intent pedido = pulsar(ficha, R.id.rlDomiciliacion);
		Actividad_FormaPago pago = abrir(Actividad_FormaPago.class, pedido);
		// The screen loads the stored account, payment days 10 and 25 with the third empty, and
		// the no-payment month.
		assertEquals("21000418450200051332", texto(pago, R.id.etDomiciliacion));
		assertEquals("10", texto(pago, R.id.etDia1));
		assertEquals("25", texto(pago, R.id.etDia2));
		assertEquals("", texto(pago, R.id.etDia3));
		assertEquals("Agosto", ((Spinner) pago.findViewById(R.id.spMesNoPago)).getSelectedItem());

		// Se elige la cuenta entre las sugerencias (CCC y banco en dos líneas): queda solo el CCC
		((EditText) pago.findViewById(R.id.etDomiciliacion)).setText("00491500010512345678\nBanco Santander");
		((EditText) pago.findViewById(R.id.etDia3)).setText("28");
		((Spinner) pago.findViewById(R.id.spMesNoPago)).setSelection(0);
		pago.findViewById(R.id.btnAceptar).performClick();
		assertTrue(pago.isFinishing());
		// Only the result code is passed and the data is null. The card then refreshes on resume.
		shadowOf(ficha).receiveResult(pedido, shadowOf(pago).getResultCode(), null);
		c.resume();
		assertEquals("Banco Santander", texto(ficha, R.id.tvDomiciliacion));

		pedido = pulsar(ficha, R.id.rlDomiciliacion);
		pago = abrir(Actividad_FormaPago.class, pedido);
		assertEquals("00491500010512345678", texto(pago, R.id.etDomiciliacion));
		assertEquals("28", texto(pago, R.id.etDia3));
		assertEquals(0, ((Spinner) pago.findViewById(R.id.spMesNoPago)).getSelectedItemPosition());

		// Vaciar el tercer día de pago lo quita
		((EditText) pago.findViewById(R.id.etDia3)).setText("");
		pago.findViewById(R.id.btnAceptar).performClick();
		assertTrue(pago.isFinishing());
		shadowOf(ficha).receiveResult(pedido, shadowOf(pago).getResultCode(), null);
		c.resume();
		pago = abrir(Actividad_FormaPago.class, pulsar(ficha, R.id.rlDomiciliacion));
		assertEquals("25", texto(pago, R.id.etDia2));
		assertEquals("", texto(pago, R.id.etDia3));
	}

	@Test
	public void informacionDeLaSesionYDeLaEmpresa() {
		Actividad_Cliente_Inicio inicio = menuConRutaCentro();
		((ViewPager) inicio.findViewById(R.id.viewPagerId)).setCurrentItem(1);
		// The settings entry sits on pager page 1 and opens the session information screen.
		Actividad_Informacion_Sesion info = abrir(Actividad_Informacion_Sesion.class, pulsar(inicio, R.id.rlConfiguracion));
		SharedPreferences p = prefs(info);
		assertEquals(p.getString("nom_usuario", "-"), texto(info, R.id.tvLogin));
		assertEquals(p.getString("nom_vendedor", "-"), texto(info, R.id.tvNomRecurso));
		assertEquals(p.getString("nom_almacen", "-"), texto(info, R.id.tvNomAlmacen));
		assertEquals("Ruta Centro", texto(info, R.id.tvNomRuta));
		assertEquals("Distribuciones Demo S.L.", texto(info, R.id.tvNomEmpresa));
		assertEquals("Calle Santiago, 12  Piso: 2  Puerta: A", texto(info, R.id.tvDomicilioEmpresa).trim());
		assertEquals("983000111", texto(info, R.id.tvTlfEmpresa));
		assertEquals("1/12/2026 8:30:0", texto(info, R.id.tvFechaUltimaCarga));
		assertEquals("Si", texto(info, R.id.tvFirmarPedidos));
		assertEquals("No", texto(info, R.id.tvFirmarFacturas));
		info.findViewById(R.id.btnAtras).performClick();
		assertTrue(info.isFinishing());
	}

	// ---------------------------------- Reglas ----------------------------------

	@Test
	public void rutaObligatoriaAlEmpezarYOpcionalAlCambiarla() {
		// On the first opening, Back on route selection does not finish, because a route is
		// required.
		menu = Robolectric.buildActivity(Actividad_Cliente_Inicio.class, new Intent()).setup();
		InicioTest.esperar();
		Actividad_Seleccion_Ruta sel = abrir(Actividad_Seleccion_Ruta.class, InicioTest.siguiente(menu.get()));
		sel.findViewById(R.id.btnAtras).performClick();
		assertFalse(sel.isFinishing());

		// menuConRutaCentro replaces the menu field with a new controller.
		Actividad_Cliente_Inicio inicio = menuConRutaCentro();
		((ViewPager) inicio.findViewById(R.id.viewPagerId)).setCurrentItem(1);
		// When the route is changed later from page 1, Back does finish.
		Intent pedido = pulsar(inicio, R.id.rlSeleccionarRuta);
		sel = abrir(Actividad_Seleccion_Ruta.class, pedido);
		// La fila de la ruta actual, reciclada para otra ruta, ya no la marca.
		ListView rutas = (ListView) sel.findViewById(R.id.listView1);
		// The view built for position 0, the current route with its mark shown, is passed back as
		// the convertView for position 1. This checks that the recycled row hides the state label.
		View fila = rutas.getAdapter().getView(1, rutas.getAdapter().getView(0, null, rutas), rutas);
		assertFalse(fila.findViewById(R.id.tvEstado).getVisibility() == View.VISIBLE);
		sel.findViewById(R.id.btnAtras).performClick();
		assertTrue(sel.isFinishing());

		sel = abrir(Actividad_Seleccion_Ruta.class, pedido);
		((ListView) sel.findViewById(R.id.listView1)).performItemClick(null, 1, 1);
		InicioTest.esperar();
		volver(pedido, sel);
		assertEquals("Café Norte", texto(inicio, R.id.tvAlias));
		assertFalse(visible(inicio, R.id.btnAnterior));
		// The second route starts at customer 5, its first stop, so Previous is hidden and the
		// session is {2, 5, 1}.
		assertArrayEquals(new int[] { 2, 5, 1 }, sesionGuardada(inicio));
	}

	@Test
	public void formaDePagoRechazaCuentaYDiasErroneos() {
		// Opens the customer card directly for customer 1, without the menu.
		Intent ficha = new Intent().putExtra("cod_cliente", 1);
		Actividad_Cliente_Presentacion presentacion = abrir(Actividad_Cliente_Presentacion.class, ficha);
		Actividad_FormaPago pago = abrir(Actividad_FormaPago.class, pulsar(presentacion, R.id.rlDomiciliacion));
		((EditText) pago.findViewById(R.id.etDomiciliacion)).setText("21000418450200051333");
		assertTrue(visible(pago, R.id.tvError));
		assertEquals("La cuenta bancaria no es correcta", texto(pago, R.id.tvError));
		pago.findViewById(R.id.btnAceptar).performClick();
		assertFalse(pago.isFinishing());

		((EditText) pago.findViewById(R.id.etDomiciliacion)).setText("21000418450200051332");
		((EditText) pago.findViewById(R.id.etDia1)).setText("31");
		// 31 is outside the 1 to 30 range.
		assertEquals("El debe ser entre 1 y 30", texto(pago, R.id.tvError1));
		((EditText) pago.findViewById(R.id.etDia1)).setText("26");
		// With day 1 set to 26 and day 2 at 25, the error is on day 2, because each day must be
		// greater than the previous one.
		assertEquals("El día de pago debe ser mayor al anterior", texto(pago, R.id.tvError2));
		assertTrue(visible(pago, R.id.tvError2));
		pago.findViewById(R.id.btnAceptar).performClick();
		assertFalse(pago.isFinishing());
		// Accept with errors opens the message screen with "Existen errores" and leaves the form
		// open.
		assertEquals("Existen errores", InicioTest.siguiente(pago).getStringExtra("mensaje"));

		// Un día válido al que se siguen añadiendo cifras hasta no caber en un entero
		((EditText) pago.findViewById(R.id.etDia1)).setText("1");
		((EditText) pago.findViewById(R.id.etDia1)).setText("12345678901");
		pago.findViewById(R.id.btnAceptar).performClick();
		assertFalse(pago.isFinishing());
		assertEquals("Existen errores", InicioTest.siguiente(pago).getStringExtra("mensaje"));
	}

	@Test
	public void fichaDelClienteSegunSuCredito() {
		Actividad_Cliente_Presentacion ficha = abrir(Actividad_Cliente_Presentacion.class, new Intent().putExtra("cod_cliente", 6));
		// Customer 6's credit shows as cancelled, and customer 7 has no limit in both fields.
		assertEquals("Cancelado", texto(ficha, R.id.tvCreditoActual));
		ficha = abrir(Actividad_Cliente_Presentacion.class, new Intent().putExtra("cod_cliente", 7));
		assertEquals("Sin límite", texto(ficha, R.id.tvCreditoConcedido));
		assertEquals("Sin límite", texto(ficha, R.id.tvCreditoActual));
		// El cliente 0 (clientes varios) no tiene ficha.
		assertTrue(abrir(Actividad_Cliente_Presentacion.class, new Intent().putExtra("cod_cliente", 0)).isFinishing());
	}

	@Test
	public void clienteBuscadoFueraDeLaRutaSinTelefono() {
		Actividad_Cliente_Inicio inicio = menuConRutaCentro();
		// The search icon on the menu's first page opens the search.
		Intent pedido = pulsar(inicio, R.id.ivBusqueda);
		Actividad_Cliente_Busqueda busqueda = abrir(Actividad_Cliente_Busqueda.class, pedido);
		ListView lista = (ListView) busqueda.findViewById(R.id.lvBusqueda);
		((EditText) busqueda.findViewById(R.id.etBusqueda)).setText("varios");
		pulsar(busqueda, R.id.ivBusqueda);
		// "varios" finds customer 0, who has no phone, so Call opens the message screen instead of
		// dialling.
		assertEquals("0", codigos(lista));
		assertEquals("No hay un teléfono disponible",
				menuContextual(busqueda, lista, 0, "Llamar").getStringExtra("mensaje"));

		((EditText) busqueda.findViewById(R.id.etBusqueda)).setText("madrid");
		pulsar(busqueda, R.id.ivBusqueda);
		lista.performItemClick(null, 0, 0);
		InicioTest.esperar();
		// Customer 8 is not on the route, and the result carries orden -1.
		assertEquals(-1, shadowOf(busqueda).getResultIntent().getIntExtra("orden", 0));
		volver(pedido, busqueda);
		assertEquals("Bar Madrid", texto(inicio, R.id.tvAlias));
		assertEquals(8, prefs(inicio).getInt("cod_cliente", -1));
		// The menu shows and stores customer 8 in preferences, while the session row keeps the
		// route position {1, 1, 1}.
		assertArrayEquals(new int[] { 1, 1, 1 }, sesionGuardada(inicio));
	}
}
