/*
 * Exercises the catalog and article screens over seeded data. Most tests start a demo session
 * through the validation screen and main menu, then build each screen from the intent the previous
 * one started, so extras flow as they do in the app. Shared helpers read texts, the top-left pixel
 * of images and cells of the image pages. empresa edits CONFIGURACION_EMPRESA before a screen is
 * built, letting tests check how NIVEL_CLASIFICACION, MARCA, IVA_INCLUIDO and TARIFA_UNICA change
 * what is shown. Results between activities are passed back by hand with receiveResult.
 */
package com.gartetec.masventas;

import static com.gartetec.masventas.InicioTest.esperar;
import static com.gartetec.masventas.InicioTest.siguiente;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.gartetec.masventas.cad.BaseDatos;
import com.gartetec.masventas.varios.Varios;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Catálogo: consulta de artículos desde el submenú, modo de visualización y ficha del artículo
 * con precios, existencias, imágenes y ofertas.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogoTest {

	/**
	 * ARGB values compared against the top-left pixel of an article image: AZUL is the water
	 * image, NARANJA the orange juice image.
	 */
	private static final int AZUL = 0xFF005AC8, NARANJA = 0xFFFF8C00;

	/** Sesión de demostración y menú principal, con la petición de ruta ya atendida. */
	private static Actividad_Cliente_Inicio menu() {
		Actividad_Inicial_Validacion v = Robolectric.buildActivity(Actividad_Inicial_Validacion.class).setup().get();
		v.findViewById(R.id.btnContinuar).performClick();
		esperar();
		Actividad_Cliente_Inicio inicio = Robolectric.buildActivity(Actividad_Cliente_Inicio.class, siguiente(v)).setup().get();
		esperar();
		// The first intent the menu starts is taken and dropped here, so a caller's next
		// siguiente(inicio) returns the screen its own click opens.
		siguiente(inicio);
		return inicio;
	}

	private static <T extends Activity> T abrir(Class<T> clase, Intent intent) {
		// Failing on the class name first gives a clear error when a click opens a different
		// screen than expected.
		assertEquals(clase.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(clase, intent).setup().get();
	}

	/** "Artículos" del submenú del menú principal. */
	private static Actividad_Articulos catalogo() {
		Actividad_Cliente_Inicio inicio = menu();
		inicio.findViewById(R.id.rlArticulos).performClick();
		esperar();
		return abrir(Actividad_Articulos.class, siguiente(inicio));
	}

	private static void buscar(Actividad_Articulos a, String texto) {
		((EditText) a.findViewById(R.id.etBusqueda)).setText(texto);
		a.findViewById(R.id.ivBusqueda).performClick();
		esperar();
	}

	private static String texto(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int color(View v, int id) {
		// Reads the pixel at (0, 0) of the image's bitmap; an image that is not a BitmapDrawable
		// fails the cast, which is why the no-image case is checked by its resource id instead.
		return ((BitmapDrawable) ((ImageView) v.findViewById(id)).getDrawable()).getBitmap().getPixel(0, 0);
	}

	/** Celda de la consulta con imágenes que muestra el artículo. */
	private static View celda(ViewGroup paginas, String nombre) {
		ArrayList<View> vistas = new ArrayList<View>();
		// Looks for the name in every page the pager has created; requiring exactly one match
		// fails both when the article is missing and when it appears twice.
		paginas.findViewsWithText(vistas, nombre, View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, vistas.size());
		// The name's parent is the whole cell, which holds the image, stock and price as well.
		return (View) vistas.get(0).getParent();
	}

	/** Cada celda de las páginas se ve entera: su fila le da toda su altura, con imagen, nombre y precio. */
	private static void celdasEnteras(ViewGroup paginas) {
		// Walks pages, then rows of each page's table, then cells of each row; image, name and
		// price must have a positive height and end within the row, so none is clipped.
		for (int p = 0; p < paginas.getChildCount(); p++) {
			ViewGroup tabla = (ViewGroup) paginas.getChildAt(p).findViewById(R.id.tlBusquedaArticulos);
			for (int f = 0; f < tabla.getChildCount(); f++) {
				ViewGroup fila = (ViewGroup) tabla.getChildAt(f);
				for (int c = 0; c < fila.getChildCount(); c++) {
					for (int id : new int[] { R.id.ivImagen, R.id.tvArticulo, R.id.tvPVP }) {
						View v = fila.getChildAt(c).findViewById(id);
						assertTrue(v.getHeight() > 0 && v.getBottom() <= fila.getHeight());
					}
				}
			}
		}
	}

	/** Pulsación larga: el dedo se mantiene hasta que salta y después se levanta. */
	private static void pulsarLargo(View v) {
		// Touch down, then idle the main looper for twice the long-press timeout so the long-press
		// callback fires before the finger is lifted.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * ViewConfiguration.getLongPressTimeout()));
		v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		esperar();
	}

	private static void elegir(Activity a, int spinner, String nombre) {
		Spinner sp = (Spinner) a.findViewById(spinner);
		// El usuario toca el desplegable (así se cargan subfamilias y modelos) y elige
		sp.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
		// The spinners hold strings, so the adapter can find the position of the given name; the
		// name must be one of its entries.
		@SuppressWarnings("unchecked") ArrayAdapter<String> adapter = (ArrayAdapter<String>) sp.getAdapter();
		sp.setSelection(adapter.getPosition(nombre));
		// Runs the selection callbacks that set up the next level's spinner before the test
		// chooses in it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void empresa(String cambios) {
		// The changes are appended as raw SQL to an UPDATE with no WHERE, so they apply to every
		// row of CONFIGURACION_EMPRESA.
		new BaseDatos(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL("UPDATE CONFIGURACION_EMPRESA SET " + cambios);
	}

	/** La ficha se abre como la abre el catálogo: artículo y producto en el intent. */
	private static ActivityController<Actividad_Articulo_Presentacion> ficha(String producto, int articulo) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Actividad_Articulo_Presentacion.class);
		// Returns the controller rather than the activity so a test can pause and resume the ficha
		// after leaving it.
		return Robolectric.buildActivity(Actividad_Articulo_Presentacion.class, i.putExtra("articulo", articulo).putExtra("producto", producto)).setup();
	}

	@Test
	public void catalogoEnListadoBuscaPorTextoYAbreLaFicha() {
		Actividad_Articulos a = catalogo();
		// Searching with no text lists the whole catalog, eight articles.
		a.findViewById(R.id.ivBusqueda).performClick();
		esperar();
		ListView lv = (ListView) a.findViewById(R.id.lvBusquedaArticulos);
		assertEquals(View.VISIBLE, a.findViewById(R.id.rlBusqueda).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.rlBusquedaPresentacionImagenes).getVisibility());
		assertEquals(8, lv.getAdapter().getCount());
		View fila = lv.getAdapter().getView(1, null, lv);
		assertEquals("Agua mineral 1,5 L pack 6", texto(fila, R.id.tvArticulo));
		assertEquals("BEB", texto(fila, R.id.tvID));
		// Existencias del almacén de la sesión, aunque el artículo tenga dos imágenes
		assertEquals("240", texto(fila, R.id.tvStock));
		assertEquals(Varios.formatearConDosDecimales(2.4), texto(fila, R.id.tvPVP));
		assertEquals(View.VISIBLE, fila.findViewById(R.id.ivCualidades).getVisibility());
		// Row 1 is the water, so its image is the blue one.
		assertEquals(AZUL, color(fila, R.id.ivImagen));

		// Lower-case "agua mineral" still finds the article, so the search ignores case.
		buscar(a, "agua mineral");
		assertEquals(1, lv.getAdapter().getCount());
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		esperar();
		Intent ficha = siguiente(a);
		assertEquals(Actividad_Articulo_Presentacion.class.getName(), ficha.getComponent().getClassName());
		assertEquals("BEB", ficha.getStringExtra("producto"));
		// Clicking the result passes its product and article number to the ficha.
		assertEquals(1, ficha.getIntExtra("articulo", 0));
	}

	@Test
	public void filtrosPorClasificacionYMarca() {
		Actividad_Articulos a = catalogo();
		// The hidden-menu icon swaps the results panel for the filters panel.
		a.findViewById(R.id.ivMenuOculto).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.rlFiltros).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.rlBusqueda).getVisibility());
		assertEquals("Familia", texto(a.getWindow().getDecorView(), R.id.tvNivel1));
		assertEquals("Subfamilia", texto(a.getWindow().getDecorView(), R.id.tvNivel2));
		assertEquals("Formato", texto(a.getWindow().getDecorView(), R.id.tvNivel3));
		// Chosen in order family, subfamily, model, since each touch loads the next level's
		// options.
		elegir(a, R.id.spFamilia, "Bebidas");
		elegir(a, R.id.spSubfamilia, "Refrescos");
		elegir(a, R.id.spModelo, "Lata");
		a.findViewById(R.id.ivBusqueda).performClick();
		esperar();
		// Searching closes the filters panel again.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.rlFiltros).getVisibility());
		ListView lv = (ListView) a.findViewById(R.id.lvBusquedaArticulos);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("Refresco de cola lata 33 cl pack 24", texto(lv.getAdapter().getView(0, null, lv), R.id.tvArticulo));

		a.findViewById(R.id.ivMenuOculto).performClick();
		// Clearing the filters before choosing the brand means the search filters by brand only.
		a.findViewById(R.id.btnLimpiarFiltros).performClick();
		elegir(a, R.id.spMarcaFabricante, "Limpiatot");
		a.findViewById(R.id.ivBusqueda).performClick();
		esperar();
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("Detergente líquido 3 L", texto(lv.getAdapter().getView(0, null, lv), R.id.tvArticulo));
		assertEquals("Lejía 2 L", texto(lv.getAdapter().getView(1, null, lv), R.id.tvArticulo));
		// Atrás cierra primero el panel de filtros y después el catálogo
		a.findViewById(R.id.ivMenuOculto).performClick();
		a.findViewById(R.id.btnAtras).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.rlBusqueda).getVisibility());
		assertTrue(!a.isFinishing());
		a.findViewById(R.id.btnAtras).performClick();
		assertTrue(a.isFinishing());
	}

	/** Los filtros que se ofrecen siguen NIVEL_CLASIFICACION y MARCA de la empresa. */
	@Test
	public void filtrosSegunLaConfiguracionDeLaEmpresa() {
		menu();
		// Level 1 keeps only the family filter; MARCA 0 leaves the brand container empty.
		empresa("NIVEL_CLASIFICACION = 1, MARCA = 0");
		Actividad_Articulos a = catalogo();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ivMenuOculto).getVisibility());
		assertTrue(((ViewGroup) a.findViewById(R.id.rlFamilia)).getChildCount() > 0);
		assertEquals(0, ((ViewGroup) a.findViewById(R.id.rlSubFamilia)).getChildCount());
		assertEquals(0, ((ViewGroup) a.findViewById(R.id.rlModelo)).getChildCount());
		assertEquals(0, ((ViewGroup) a.findViewById(R.id.rlMarca)).getChildCount());

		// MARCA is still 0 here, so with no classification level either there is no filter to
		// offer and the icon is hidden.
		empresa("NIVEL_CLASIFICACION = 0");
		a = catalogo();
		assertEquals(View.INVISIBLE, a.findViewById(R.id.ivMenuOculto).getVisibility());
	}

	@Test
	public void modoDeVisualizacionSeGuardaYLoUsaElCatalogo() {
		Actividad_Cliente_Inicio inicio = menu();
		inicio.findViewById(R.id.rlSincronizacion).performClick();
		Actividad_Sincronizacion s = abrir(Actividad_Sincronizacion.class, siguiente(inicio));
		// The default mode is the list.
		assertEquals("Listado", texto(s.getWindow().getDecorView(), R.id.tvModoTrabajo));
		s.findViewById(R.id.rlNumImagenes).performClick();
		Intent pedir = siguiente(s);
		Actividad_Articulos_Configuracion c = abrir(Actividad_Articulos_Configuracion.class, pedir);
		assertTrue(((RadioButton) c.findViewById(R.id.rP)).isChecked());
		// Choosing 4 images closes the settings screen with RESULT_OK; its result is then passed
		// back to the sync screen.
		c.findViewById(R.id.r4).performClick();
		assertTrue(c.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		shadowOf(s).receiveResult(pedir, Activity.RESULT_OK, shadowOf(c).getResultIntent());
		assertEquals("4 imágenes", texto(s.getWindow().getDecorView(), R.id.tvModoTrabajo));
		// The choice is stored in CONFIGURACION, which the catalog reads when it is next built.
		Cursor cur = new BaseDatos(s).getReadableDatabase().rawQuery("SELECT NUM_IMAGENES_CONSULTA FROM CONFIGURACION", null);
		cur.moveToFirst();
		assertEquals(4, cur.getInt(0));
		cur.close();

		Actividad_Articulos a = catalogo();
		a.findViewById(R.id.ivBusqueda).performClick();
		esperar();
		assertEquals(View.VISIBLE, a.findViewById(R.id.rlBusquedaPresentacionImagenes).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.rlBusqueda).getVisibility());
		ViewPager vp = (ViewPager) a.findViewById(R.id.viewPager);
		// 8 artículos de 4 en 4: dos páginas de 2 x 2 en vertical
		assertEquals(2, vp.getAdapter().getCount());
		// Two children shows that both pages have been created, so cells on either page can be
		// looked up.
		assertEquals(2, vp.getChildCount());
		View celda = celda(vp, "Agua mineral 1,5 L pack 6");
		assertEquals("240", texto(celda, R.id.tvStock));
		assertEquals(AZUL, color(celda, R.id.ivImagen));
		assertEquals(View.VISIBLE, celda(vp, "Zumo de naranja 1 L").getVisibility());
		celdasEnteras(vp);

		// Otra búsqueda rehace las páginas: una sola celda visible
		buscar(a, "naranja");
		assertEquals(1, vp.getAdapter().getCount());
		assertEquals(1, vp.getChildCount());
		celda = celda(vp, "Zumo de naranja 1 L");
		assertEquals(NARANJA, color(celda, R.id.ivImagen));
		ArrayList<View> vistas = new ArrayList<View>();
		vp.findViewsWithText(vistas, "Agua mineral 1,5 L pack 6", View.FIND_VIEWS_WITH_TEXT);
		// The water cell is gone, so the pager was rebuilt rather than extended.
		assertEquals(0, vistas.size());
		celda.performClick();
		esperar();
		assertEquals(Actividad_Articulo_Presentacion.class.getName(), siguiente(a).getComponent().getClassName());
	}

	/** El documento abre el catálogo en el histórico: lo que el cliente ya compró, con su última venta. */
	@Test
	public void historicoDelClienteDesdeElDocumento() {
		Activity v = Robolectric.buildActivity(Actividad_Inicial_Validacion.class).setup().get();
		// Customer 1 is set in the default preferences before the document is built, which the
		// list below depends on.
		PreferenceManager.getDefaultSharedPreferences(v).edit().putInt("cod_cliente", 1).commit();
		Actividad_Documento d = Robolectric.buildActivity(Actividad_Documento.class, new Intent(v, Actividad_Documento.class).putExtra("tipo_documento", 30)).setup().get();
		esperar();
		Intent i;
		while (!(i = siguiente(d)).getComponent().getClassName().equals(Actividad_Articulos.class.getName()));
		Actividad_Articulos a = abrir(Actividad_Articulos.class, i);
		esperar();
		assertEquals("Histórico", texto(a.getWindow().getDecorView(), R.id.tvTitulo));
		ListView lv = (ListView) a.findViewById(R.id.lvBusquedaPrepedido);
		assertEquals(View.VISIBLE, lv.getVisibility());
		// Solo los artículos de los documentos del cliente 1
		assertEquals(4, lv.getAdapter().getCount());
		View fila = lv.getAdapter().getView(2, null, lv);
		assertEquals("Refresco de cola lata 33 cl pack 24", texto(fila, R.id.tvArticulo));
		// Date, units and price of this customer's last sale of the cola.
		assertEquals("2026-11-24 10:15:00", texto(fila, R.id.tvFechaUV));
		assertEquals("5", texto(fila, R.id.tvUndsUV));
		assertEquals(Varios.formatearConDosDecimales(9.6), texto(fila, R.id.tvPrecioUV));
		assertEquals("60", texto(fila, R.id.tvStock));
		fila = lv.getAdapter().getView(1, null, lv);
		assertEquals("240", texto(fila, R.id.tvStock));
		assertEquals(AZUL, color(fila, R.id.ivImagen));
		// Tapping the title switches from the history to the full article list.
		a.findViewById(R.id.tvTitulo).performClick();
		assertEquals("Artículos", texto(a.getWindow().getDecorView(), R.id.tvTitulo));
		assertEquals(View.VISIBLE, a.findViewById(R.id.lvBusquedaArticulos).getVisibility());
		assertEquals(View.INVISIBLE, lv.getVisibility());

		// Con 4 imágenes por página, el histórico muestra cada celda entera
		new BaseDatos(a).getWritableDatabase().execSQL("UPDATE CONFIGURACION SET NUM_IMAGENES_CONSULTA = 4");
		// Rebuilt from the same intent so it reads the new image count.
		a = abrir(Actividad_Articulos.class, i);
		esperar();
		ViewPager vp = (ViewPager) a.findViewById(R.id.viewPagerPrepedido);
		assertEquals(View.VISIBLE, vp.getVisibility());
		// Four history articles fit one page of four.
		assertEquals(1, vp.getAdapter().getCount());
		celdasEnteras(vp);
		// El aviso del cliente que abrió el documento
		assertEquals("Cerrado los lunes", siguiente(a).getStringExtra("mensaje"));
		// La pulsación larga sobre una celda abre las opciones y no vuelve además al documento
		pulsarLargo((View) celda(vp, "Refresco de cola lata 33 cl pack 24").getParent());
		// Nothing further is started: the long press only opens the options dialog.
		assertEquals(null, siguiente(a));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		// Lo mismo en las páginas de artículos
		a.findViewById(R.id.tvTitulo).performClick();
		a.findViewById(R.id.ivBusqueda).performClick();
		esperar();
		vp = (ViewPager) a.findViewById(R.id.viewPager);
		assertEquals(View.VISIBLE, vp.getVisibility());
		// The catalog pages take the long press on the cell itself.
		pulsarLargo(celda(vp, "Lejía 2 L"));
		assertEquals(null, siguiente(a));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void fichaConPrecioExistenciasImagenesYOfertas() {
		menu();
		ActivityController<Actividad_Articulo_Presentacion> ctl = ficha("BEB", 1);
		Actividad_Articulo_Presentacion p = ctl.get();
		View v = p.getWindow().getDecorView();
		assertEquals("Agua mineral 1,5 L pack 6", texto(v, R.id.tvNombre));
		assertEquals("8412345000011", texto(v, R.id.tvEAN));
		assertEquals(Varios.formatearConDosDecimales(2.4), texto(v, R.id.tvTarifa));
		// With a single tariff the icon to show more prices is hidden.
		assertEquals(View.INVISIBLE, p.findViewById(R.id.ivMas).getVisibility());
		assertEquals("Bebidas", texto(v, R.id.tvClasificacion1));
		assertEquals("Aguas", texto(v, R.id.tvClasificacion2));
		assertEquals("Fuentevera", texto(v, R.id.tvMarca));
		// The session's warehouse is the central one, code 1.
		assertEquals("1 - Almacén central", texto(v, R.id.tvAlmacen));
		assertEquals("240", texto(v, R.id.tvExistencias));
		// The icon toggles the list of other warehouses: first click fills it, second empties it.
		p.findViewById(R.id.ivMasExistencias).performClick();
		ViewGroup otros = (ViewGroup) p.findViewById(R.id.llExistencias);
		assertEquals(1, otros.getChildCount());
		assertEquals("2 - Furgoneta 1", texto(otros.getChildAt(0), R.id.tv1));
		assertEquals("24", texto(otros.getChildAt(0), R.id.tv2));
		p.findViewById(R.id.ivMasExistencias).performClick();
		assertEquals(0, otros.getChildCount());
		// Oferta con regalo de otro artículo: se muestra el nombre del regalo
		ViewGroup ofertas = (ViewGroup) p.findViewById(R.id.llOfertas);
		assertEquals(1, ofertas.getChildCount());
		assertEquals("20-200", texto(ofertas.getChildAt(0), R.id.tvUnidades));
		assertEquals("Zumo de naranja 1 L", texto(ofertas.getChildAt(0), R.id.tvRegalo));
		assertEquals("Cada 20 uds, 1 sin cargo ", texto(ofertas.getChildAt(0), R.id.tvRegalo1));
		assertEquals(AZUL, color(v, R.id.ivImagen));

		p.findViewById(R.id.ivImagen).performClick();
		Intent imagen = siguiente(p);
		// Image ids are passed in order, and the viewer gets both.
		assertEquals(Arrays.asList(1, 7), imagen.getIntegerArrayListExtra("ids_imagenes"));
		Actividad_Articulo_Imagen ai = abrir(Actividad_Articulo_Imagen.class, imagen);
		AdapterView<?> galeria = (AdapterView<?>) ai.findViewById(R.id.galeria);
		assertEquals(2, galeria.getAdapter().getCount());
		assertEquals(AZUL, ((BitmapDrawable) ((ImageView) galeria.getAdapter().getView(0, null, galeria)).getDrawable()).getBitmap().getPixel(0, 0));

		// Pausing and resuming stands in for returning from the image viewer before the gallery
		// button is used.
		ctl.pause().resume();
		p.findViewById(R.id.btnGaleria).performClick();
		Actividad_Galeria g = abrir(Actividad_Galeria.class, siguiente(p));
		AdapterView<?> grid = (AdapterView<?>) g.findViewById(R.id.gridview);
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		esperar();
		Intent segunda = siguiente(g);
		assertEquals(Actividad_Articulo_Imagen.class.getName(), segunda.getComponent().getClassName());
		// Clicking the second thumbnail opens the viewer at position 1.
		assertEquals(1, segunda.getIntExtra("position", -1));
	}

	/** IVA incluido, tarifas, existencias por lotes, artículo sin ofertas y sin imagen. */
	@Test
	public void fichaSegunLaConfiguracionDeLaEmpresa() {
		menu();
		empresa("IVA_INCLUIDO = 1, TARIFA_UNICA = 0");
		Actividad_Articulo_Presentacion p = ficha("ALI", 1).get();
		View v = p.getWindow().getDecorView();
		// Tipo de IVA 3 (4 %): 27,90 + 4 %
		assertEquals(Varios.formatearConDosDecimales(29.02), texto(v, R.id.tvTarifa));
		// Dos lotes en el almacén de la sesión (20 + 15) y uno en la furgoneta
		assertEquals("35", texto(v, R.id.tvExistencias));
		p.findViewById(R.id.ivMasExistencias).performClick();
		// Furgoneta 1 holds 4 units.
		assertEquals("4", texto(((ViewGroup) p.findViewById(R.id.llExistencias)).getChildAt(0), R.id.tv2));
		// TARIFA_UNICA 0 shows the icon for the other tariffs; the list then has nine rows.
		assertEquals(View.VISIBLE, p.findViewById(R.id.ivMas).getVisibility());
		p.findViewById(R.id.ivMas).performClick();
		ViewGroup tarifas = (ViewGroup) p.findViewById(R.id.llTarifas);
		assertEquals(9, tarifas.getChildCount());
		assertEquals("Tarifa 1", texto(tarifas.getChildAt(0), R.id.tv1));
		// An article with no offers leaves the offers container empty.
		assertEquals(0, ((ViewGroup) p.findViewById(R.id.rlOfertas)).getChildCount());

		p = ficha("LIM", 2).get();
		// With no image the placeholder resource is shown, and tapping it opens
		// Actividad_Contactar instead of the image viewer.
		assertEquals(R.drawable.img, shadowOf(((ImageView) p.findViewById(R.id.ivImagen)).getDrawable()).getCreatedFromResId());
		p.findViewById(R.id.ivImagen).performClick();
		assertEquals(Actividad_Contactar.class.getName(), siguiente(p).getComponent().getClassName());
	}

	@Test
	public void pantallaDeOfertasYDescuentos() {
		menu();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Actividad_Articulo_Ofertas.class);
		// The Actividad extra is 2 in both calls.
		Actividad_Articulo_Ofertas o = abrir(Actividad_Articulo_Ofertas.class, new Intent(i).putExtra("articulo", 1).putExtra("producto", "BEB").putExtra("Actividad", 2));
		ViewGroup ofertas = (ViewGroup) o.findViewById(R.id.llOfertas);
		assertEquals(1, ofertas.getChildCount());
		assertEquals("31/12/2026", texto(ofertas.getChildAt(0), R.id.tvFecha));
		assertEquals("Zumo de naranja 1 L", texto(ofertas.getChildAt(0), R.id.tvRegalo));
		// BEB 1 has an offer but no discount, so the discount container is empty.
		assertEquals(0, ((ViewGroup) o.findViewById(R.id.rlDescuento)).getChildCount());

		o = abrir(Actividad_Articulo_Ofertas.class, new Intent(i).putExtra("articulo", 1).putExtra("producto", "LIM").putExtra("Actividad", 2));
		assertEquals(0, ((ViewGroup) o.findViewById(R.id.rlOfertas)).getChildCount());
		ViewGroup descuentos = (ViewGroup) o.findViewById(R.id.llDescuento);
		assertEquals(1, descuentos.getChildCount());
		// For LIM 1 it is the reverse: no offers and one discount, for 5 to 999 units.
		assertEquals("5-999", texto(descuentos.getChildAt(0), R.id.tvUnidades));
	}
}
