package com.gartetec.masventas;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.gartetec.masventas.adapters.BaseAdapter_Seleccion_Documentos;
import com.gartetec.masventas.cad.BaseDatos;
import com.gartetec.masventas.clases.DocumentoConsulta;
import com.gartetec.masventas.config.Constantes;
import com.gartetec.masventas.dialogos.Dialogo;
import com.gartetec.masventas.excepciones.Excepcion;
import com.gartetec.masventas.varios.Varios;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/** Clase encargada de gestionar el paginador de vistas de las ventanas de búsqueda. */
public class Actividad_Documentos_PageAdapter extends PagerAdapter implements View.OnClickListener{

	/** Número de páginas del paginador. */
	private int NUM_COLUMNS=2;
	/** Elementos de la interfaz de usuario. */
	private static View view;
	static ListView lv;
	/** Adaptador encargado de proveer los datos de la lista de documentos. */
	static BaseAdapter_Seleccion_Documentos adaptador;
	/** Flag que indica que se está cargando información en la lista de documentos. */
	static boolean cargando;
	/** Flag que indica si ya no hay más documentos que cargar en la lista. */
	static boolean fin;
	/** 
	 * Lista de fechas que se aplicarán en el filtro de búsqueda de documentos. 
	 * Se hace necesaria porque las fechas se muestran amigables al usuario. 
	 * Aquí en cambio están disponibles en formato dd-MM-yyyy.
	 */
	private static Map<Integer, String> mapFechas;
	/** 
	 * Lista de vendedores que se aplicarán en el filtro de búsqueda de documentos. 
	 * Se hace necesaria porque los vendedores se muestran por nombre al usuario. 
	 * Aquí en cambio están disponibles los códigos correspondientes.
	 */
	private static Map<String,Integer> mapVendedores;
	/** 
	 * Lista de series que se aplicarán en el filtro de búsqueda de documentos. 
	 * Se hace necesaria porque las series se muestran por nombre al usuario. 
	 * Aquí en cambio están disponibles los códigos correspondientes.
	 */
	private static Map<String,Integer> mapSeries;
	/** Spinner del filtro de fechas en la búsqueda de documentos. */
	static Spinner spFecha;
	/** Spinner del filtro de series en la búsqueda de documentos. */
	private static Spinner spSerie;
	/** Spinner del filtro de vendedores en la búsqueda de documentos. */
	private static Spinner spVendedor;

	/** Controlador de la base de datos. */
	private BaseDatos bd; 
	/** Posición de la serie actual en el desplegable. */
	private int posSerie;
	/** Posición del vendedor actual en el desplegable. */
	private int posVendedor;
	/** Contexto de ejecución. */
	private static Context context;
	/** Preferencias de la aplicación. */
	private static SharedPreferences preferences;
	private static Handler miHandler;
	private static String nombre;

	/**
	 * The spinners, maps, list and context are static and are replaced by each new adapter, so the
	 * static busqueda always works on the latest instance's views.
	 */
	public Actividad_Documentos_PageAdapter(Context context) {
		Actividad_Documentos_PageAdapter.context=context;
		miHandler = new Handler();
		preferences=PreferenceManager.getDefaultSharedPreferences(context);
		adaptador = new BaseAdapter_Seleccion_Documentos(context);
		bd = new BaseDatos(context);
		posSerie=-1;
		posVendedor=-1;
	}

	@Override
	public Object instantiateItem(View collection, int position) { 
		//Ventana de búsqueda de documentos
		if (position==0)
		{
			view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.actividad_documentos1, null);
			//Lista con el resultado de la búsqueda
			lv = (ListView)view.findViewById(R.id.lvBusqueda);
			lv.setAdapter(adaptador);
			lv.setOnItemClickListener(
					new AdapterView.OnItemClickListener(){
						@Override
						public void onItemClick(AdapterView<?> a, View v, final int index, long id) 
						{
							if (!Actividad_Documentos.realizando_operacion)	{
								Actividad_Documentos.realizando_operacion=true;
								final ProgressDialog progressDialog = ProgressDialog.show(context, "", "Cargando ...");
								// As with the searches, the flag blocks repeated taps until the
								// document activity has been started.
								new Handler().postDelayed(new Runnable() {
									//Cuadro de progreso que se muestra momentaneamente en lo que se crea la actividad de mostrar documento
									@Override
									public void run() {
										//Se prepara la actividad que va a mostrar la información del documento
										Intent intent = new Intent(context, Actividad_Documento.class);
										//Se carga la información básica necesaria para elaborar todos los datos del documento
										DocumentoConsulta documento = (DocumentoConsulta)adaptador.getItem(index);
										// putExtra accepts the document only because
										// DocumentoConsulta is Serializable or Parcelable.
										intent.putExtra("documento", documento);
										//La siguiente ventana en que se ha de ir cuando se pulse el boton atrás
										intent.putExtra("ventana",3);
										//Indicador de la actividad
										intent.putExtra("actividad",3);
										//Ir a la actividad del documento
										((Activity)context).startActivity(intent);
										progressDialog.dismiss();
										Actividad_Documentos.realizando_operacion=false;
									}
								}, Constantes.RETARDO_BOTON);
							}
						}
					}
			);
		}

		//Ventana de filtros de búsqueda de documentos
		if (position==1)
		{
			view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.actividad_documentos2, null);
			//Boton para restaurar los filtros de búsqueda a sus valores por defecto
			Button btnLimpiarFiltros  = (Button) view.findViewById(R.id.btnLimpiarFiltros);
			btnLimpiarFiltros.setOnClickListener(
					new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							reiniciarFiltrosBusqueda();
						}
					}
			);

			//Series de tiendas
			spSerie = (Spinner) view.findViewById(R.id.spSerie);
			//Fecha del documento
			spFecha = (Spinner) view.findViewById(R.id.spFecha); 
			//Vendedor del documento
			spVendedor = (Spinner) view.findViewById(R.id.spVendedor);			

			//Carga las fechas en las que da sentido realizar una búsqueda en el desplegable de selección
			configurarFiltroFechas();
			//Carga las series disponibles en el desplegable de selección
			configurarFiltroSerie();
			//Carga los vendedores disponibles para consultar documentos
			configurarFiltroVendedores();

			//Limpiar resultados anteriores
			adaptador.removeAll();
			// Building the filter page clears the list and runs an initial search with empty text.
			// busqueda then switches the pager back to page 0.
			fin=false;
			//Se ejecuta la búsqueda inicial de documentos utilizando un cuadro de progreso
			if (!Actividad_Documentos.realizando_operacion){
				Actividad_Documentos.realizando_operacion=true;
				final ProgressDialog progressDialog = ProgressDialog.show(context, "", "Cargando ...");
				miHandler.postDelayed(new Runnable() {
					//Se llama al método que realizará la búsqueda de documentos. Se crea un pequeño retraso para mostrar 
					//el cuadro de progreso
					@Override
					public void run() {
						Actividad_Documentos_PageAdapter.cargando=true;
						busqueda("");
						progressDialog.dismiss();
						Actividad_Documentos.realizando_operacion=false;
						Actividad_Documentos_PageAdapter.cargando=false;
					}
				}, Constantes.RETARDO_BOTON);
			}
		}

		((ViewPager) collection).addView(view,0);
		return view;
	}

	@Override
	public int getCount() {
		// There are two pages: 0 is the document list and 1 the filters. Actividad_Documentos
		// relies on these indices.
		return NUM_COLUMNS;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Every page is inflated as a RelativeLayout, so this cast holds for both pages.
		RelativeLayout pagina = (RelativeLayout) object;
		return (view == pagina);
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((RelativeLayout) view);
	}

	/** {@inheritDoc} */
	@Override
	public void onClick(View v) {
	}

	/** 
	 * Método que realiza la consulta de los documentos según los filtros seleccionados.
	 * @param nombre El texto de búsqueda que se ha de utilizar.
	 */
	public static void busqueda(String nombre)
	{
		try {
			String serieActual="", vendedorActual="";

			//Caso en que el nombre es vacío como cuando realiza una consulta por primera vez
			if (nombre.compareTo("")==0) {
				// Empty search text is sent as two single quotes, and the value passed on is also
				// kept in the static nombre.
				nombre="''";
			}
			Actividad_Documentos_PageAdapter.nombre=nombre;

			//Revisar la selección del usuario sobre la serie que desea consultar
			serieActual=spSerie.getSelectedItem().toString();
			// busqueda needs spSerie, spVendedor, spFecha and the three maps, which are built with
			// page 1. A missing spinner or a name absent from a map throws, and the generic catch
			// below shows the failure dialog. ViewPager also builds the page next to the current
			// one, so with two pages both exist after the first layout.
			int serie = mapSeries.get(serieActual).intValue();

			//Revisar la selección del usuario sobre el vendedor que desea consultar
			vendedorActual=spVendedor.getSelectedItem().toString();
			int recurso = mapVendedores.get(vendedorActual).intValue();

			//Revisar la selección del usuario sobre la fecha que desea consultar
			String fecha = mapFechas.get(spFecha.getSelectedItemPosition());
			// mapFechas holds d-M-yyyy (some filters leave day or month unpadded), and the parts
			// are reversed and padded into yyyy-MM-dd, the form of DOCUMENTOS.FECHA, so 7-12-2026
			// becomes 2026-12-07 and the text comparison holds. A value with fewer than three parts
			// throws and is caught below.
			DecimalFormat dos_cifras = new DecimalFormat("00");
			String fecha_aux = fecha.split("-")[2]+"-"+dos_cifras.format(Integer.parseInt(fecha.split("-")[1]))+"-"+dos_cifras.format(Integer.parseInt(fecha.split("-")[0]));

			//Realizar la consulta de los documentos
			DocumentoConsulta [] documentos= DocumentoConsulta.consultaDocumentos(serie,Actividad_Documentos_PageAdapter.nombre,fecha_aux,recurso,context);

			// The keyboard is hidden only when the query returned at least one document.
			if (documentos.length>0){
				//Se esconde el teclado si hubo algún resultado
				InputMethodManager imm = (InputMethodManager)((Activity)context).getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(Actividad_Documentos.etBusqueda.getWindowToken(), 0);		
			}

			// Results are appended and existing items are kept, so every caller clears adaptador
			// first.
			for (int i=0;i<documentos.length;i++) {adaptador.add(documentos[i]);}

		}
		catch (Excepcion e){e.lanzarExcepcion(context);}
		catch (Exception e){Dialogo.dialogoSimple(context, "No se pudo completar la operación");}

		//Actualizar la ListView
		adaptador.notifyDataSetChanged();
		//Pasar a la página 0 del ViewPager
		Actividad_Documentos.pager.setCurrentItem(0);
	}

	/** Metodo que carga las fechas que dan sentido a la búsqueda en el desplegable de selección. */
	private void configurarFiltroFechas(){

		//Array adapter asociado al spiner de fecha
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.list_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);    
		//Mapear las fechas para poder cargar en las consultas del usuario el día que desea consultar
		mapFechas = new HashMap<Integer, String>();
		//Insertar todos
		adapter.add("Todos");
		// Keys are spinner positions, so each put must use the index of the label added just
		// before it. busqueda looks up the date by getSelectedItemPosition.
		mapFechas.put(0,"01-01-1900");
		//Insertar hoy
		adapter.add("Hoy");
		// The Varios dates are turned into the dash form that busqueda splits on.
		mapFechas.put(1,Varios.getFecha().replaceAll("/", "-"));
		//Insertar ayer
		adapter.add("Ayer");
		mapFechas.put(2,Varios.getFechaAyer().replaceAll("/", "-"));
		//Insertar principio de la semana actual
		adapter.add("Semana actual");
		mapFechas.put(3,Varios.getPrimerDiaSemanaActual().replaceAll("/", "-"));
		//Insertar principio de la semana anterior
		adapter.add("Semana anterior");
		mapFechas.put(4,Varios.getPrimerDiaSemanaAnterior().replaceAll("/", "-"));
		//Insertar principio del mes actual
		adapter.add("Mes actual");
		mapFechas.put(5,Varios.getPrimerDiaMesActual().replaceAll("/", "-"));
		//Insertar principio del mes anterior
		adapter.add("Mes anterior");
		mapFechas.put(6,Varios.getPrimerDiaMesAnterior().replaceAll("/", "-"));
		//Insertar principio del año
		adapter.add("Principio de año");
		mapFechas.put(7,Varios.getPrimerDiaAnio().replaceAll("/", "-"));
		spFecha.setPrompt("Fecha del documento");
		spFecha.setAdapter(adapter);
		//Selección por defecto: hoy
		spFecha.setSelection(1);

		//Cuando se cambia la selección
		spFecha.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, final int position, long id) {
				//Se actualiza el título con la nueva fecha
				Actividad_Documentos.tvTitulo.setText(adapter.getItem(position));
				// Only a selection made after a tap on the title starts a search. The default
				// selection and filter resets only update the title, because cambiar_dia_busqueda
				// is false then.
				if (Actividad_Documentos.cambiar_dia_busqueda && !Actividad_Documentos.realizando_operacion){
					//Se cancela el flag que indica la intención del usuario de cambiar el día de la búsqueda
					Actividad_Documentos.cambiar_dia_busqueda=false;
					Actividad_Documentos.realizando_operacion=true;
					//Limpiar cualquier búsqueda anterior
					lv.setSelection(0);
					adaptador.removeAll();
					fin=false;
					final ProgressDialog progressDialog = ProgressDialog.show(context, "", "Cargando ...");
					miHandler.postDelayed(new Runnable() {
						//Se llama al método busqueda después de una pequeña pausa para poder mostrar el cuadro de progreso
						@Override
						public void run() {
							cargando=true;
							busqueda(Actividad_Documentos.etBusqueda.getText().toString());
							progressDialog.dismiss();
							cargando=false;
							Actividad_Documentos.realizando_operacion=false;
						}
					}, Constantes.RETARDO_BOTON);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
	}

	/** Carga las series disponibles en el desplegable de selección. */
	private void configurarFiltroSerie(){
		//Obtener las diferentes series existentes
		Cursor cursorSerie = bd.obtenerSeries();

		//Cargar las series posibles
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.list_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		//Mapear las series para poder cargar en las consultas del usuario el número de la serie seleccionada
		mapSeries = new HashMap<String, Integer>();
		//Insertar todas
		adapter.add("Todas");
		// The map is keyed by display name, so a later series with the same name, or one named
		// "Todas", replaces the earlier code.
		mapSeries.put("Todas", -1);
		//Insertar resto de opciones
		int i=0;
		while (cursorSerie.moveToNext())
		{
			//Insertar opción
			adapter.add(cursorSerie.getString(0));
			//Cargar el número que corresponde con la opción mostrada al usuario para luego poder localizar la serie si es necesario
			mapSeries.put(cursorSerie.getString(0), cursorSerie.getInt(1));
			//Selección por defecto
			if (preferences.getInt("cod_serie", -1)==cursorSerie.getInt(1)){
				// The position is offset by one because index 0 is "Todas". If several rows match
				// cod_serie, the last one wins.
				posSerie=i+1;
			}
			i++;
		}
		//Liberar recursos
		cursorSerie.close();

		spSerie.setPrompt("Series");
		spSerie.setAdapter(adapter);
		if (posSerie>-1){
			spSerie.setSelection(posSerie);
		}else{
			spSerie.setSelection(0);
		}
		// The database is closed once the cursor has been read and closed.
		bd.close();
	}

	/** Carga los vendedores disponibles para consultar documentos. */
	private void configurarFiltroVendedores(){
		//Obtener los diferentes vendedores existentes
		Cursor cursorVendedor = bd.obtenerVendedores();

		//Cargar los vendedores posibles
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.list_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		//Mapear los vendedores para poder cargar en las consultas del usuario el código del vendedor seleccionado
		mapVendedores = new HashMap<String, Integer>();
		//Insertar todos
		adapter.add("Todos");
		mapVendedores.put("Todos", -1);
		//Insertar resto de opciones
		int i=0;
		while (cursorVendedor.moveToNext())
		{
			//Insertar opción
			adapter.add(cursorVendedor.getString(0));
			//Cargar el código que corresponde con la opción mostrada al usuario para luego poder localizar el vendedor si es necesario
			mapVendedores.put(cursorVendedor.getString(0), cursorVendedor.getInt(1));
			//Selección por defecto: vendedor actual
			if (preferences.getInt("recurso", -1)==cursorVendedor.getInt(1)){
				posVendedor=i+1;
			}
			i++;
		}
		//Liberar recursos
		cursorVendedor.close();

		spVendedor.setAdapter(adapter);
		spVendedor.setPrompt("Vendedores");
		if (posVendedor>-1){
			spVendedor.setSelection(posVendedor);
		}else{
			spVendedor.setSelection(0);
		}
		bd.close();
	}

	/** Método que reinicia los filtros a sus valores de búsqueda iniciales. */
	private void reiniciarFiltrosBusqueda(){
		//Por defecto: día actual
		spFecha.setSelection(1);
		//Por defecto: la serie actual o todas
		if (posSerie>-1){
			// Restores the defaults found when the filters were loaded. No search runs, since this
			// date selection is not preceded by a title tap.
			spSerie.setSelection(posSerie);
		}else{
			spSerie.setSelection(0);
		}
		//Por defecto: el vendedor actual o todos
		if (posVendedor>-1){
			spVendedor.setSelection(posVendedor);
		}else{
			spVendedor.setSelection(0);
		}		
	}
}
