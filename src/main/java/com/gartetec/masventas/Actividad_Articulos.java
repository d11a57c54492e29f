package com.gartetec.masventas;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.gartetec.masventas.adapters.BaseAdapter_Articulos;
import com.gartetec.masventas.adapters.BaseAdapter_Articulos_Prepedido;
import com.gartetec.masventas.cad.BaseDatos;
import com.gartetec.masventas.clases.Articulo;
import com.gartetec.masventas.clases.Linea;
import com.gartetec.masventas.clases.SolicitudCarga;
import com.gartetec.masventas.config.Constantes;
import com.gartetec.masventas.dialogos.Dialogo;
import com.gartetec.masventas.excepciones.Excepcion;
import com.gartetec.masventas.varios.Varios;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Esta clase es la lógica de artículos la cual permite buscar artículos y hacer 
 * los filtros básicos sobre ellos.
 *
 */
public class Actividad_Articulos extends Activity implements OnClickListener{

	private static Context context;
	public static BaseAdapter_Articulos adapterArticulos;
	public static BaseAdapter_Articulos_Prepedido adapterPrepedido;
	private ListView lvBusquedaArticulos, lvBusquedaPrepedido;
	private static int ventana;
	private static InputMethodManager imm;
	private Handler miHandler;
	private Cursor cur_configuracion, cur_clasificacion, cur_marca;
	/**
	 * Text of the last search, after the empty-text substitution made in busqueda.
	 */
	public static String busqueda;
	public static int pagina_articulos, pagina_prepedido;
	private static SharedPreferences pref;
	public static boolean inicializar_seleccionados;
	private static EditText etBusqueda;
	private BaseDatos bd;
	public static int num_rows, num_colums;
	private static int gamas_cargadas, modelos_cargados, familia_modelos_cargados, cod_instalacion;
	private static Spinner spFamilia, spSubfamilia, spModelo, spMarcaFabricante;
	private static Map<String, String> mapSecciones, mapGama, mapModelo;
	private static Map<String, Integer> mapMarca;
	private static ArrayAdapter<String> adapterSecciones, adapterGama, adapterModelo, adapterMarcas;
	private RelativeLayout rlBusquedaPresentacionImagenes, rlBusqueda, rlFiltros;
	private boolean presentacion_imagenes, inicial_historico, recalcular_historico;
	private ImageView ivMenuOculto, ivBorrar;
	private TextView tvTitulo;
	private static ViewPager viewPager, viewPagerPrepedido; 
	private static PagerAdapter pageAdapter, pagerAdapterPrepedido;
	public static double num_imagenes_presentacion;
	public static boolean realizando_operacion;
	/**
	 * These are keyed by producto followed by articulo. The value is how many times the product
	 * has been marked, and 0 means unmarked.
	 */
	public static Map<String, Integer> articulos_seleccionados;
	public static Map<String, Integer> articulos_prepedido_seleccionados;
	/**
	 * Context menu item ids. The item used tells which adapter the long-pressed position belongs
	 * to.
	 */
	private final int VER_PRESENTACION_ARTICULO = 0, VER_PRESENTACION_ARTICULO_PREPEDIDO = 1,
			VER_CONDICIONES_ARTICULO = 2, VER_CONDICIONES_ARTICULO_PREPEDIDO = 3;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.actividad_articulos);
        //Establecemos la orientación de la pantalla tipo retrato de forma predefinida
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        context = this;
        
        miHandler = new Handler();
        bd = new BaseDatos(context);
        //Obtenemos las preferencias de usuario
  		pref = PreferenceManager.getDefaultSharedPreferences(this);
  		//Obtenemos el gestor de entrada de datos (teclado virtual)
  		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
  		
  		/**
  		 * Booleana que contiene la información de si es la primera búsquda del histórico
  		 * sobre un cliente determinado
  		 */
  		inicial_historico = true;
  		/**
  		 * Booleana que contiene información sobre inicializar ciertos valores
  		 * sobre los artículos seleccionados tanto en el pre-pedido como en el histórico
  		 */
  		inicializar_seleccionados = true;
  		/**
  		 * Booleana que nos indica que se ha cambiado de cliente en el pre-pedido y que
  		 * es necesario recalcular el histórico
  		 */
  		recalcular_historico = false;
  		//Booleana de realización de operación en marcha
  		realizando_operacion = false;
  		//Cargamos el mapa con los artículos seleccionados
  		articulos_seleccionados = new HashMap<String, Integer>();
  		//Cargamos el mapa con los artículos seleccionados del histórico
  		articulos_prepedido_seleccionados = new HashMap<String, Integer>();
  		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPagerPrepedido = (ViewPager) findViewById(R.id.viewPagerPrepedido);
		
		//Obtenemos la ventana desde la cual se llama a la actividad 
		ventana = ((Activity)context).getIntent().getExtras().getInt("ventana");
		
		//Instanciamos los adapter para los artículos y para el pre-pedido
		adapterArticulos = new BaseAdapter_Articulos(context);
		adapterPrepedido = new BaseAdapter_Articulos_Prepedido(context);
		
		//Obtenemos los parámetros relacionados con los botones de búsqueda e imágenes
        rlBusquedaPresentacionImagenes = (RelativeLayout) findViewById(R.id.rlBusquedaPresentacionImagenes);
        rlBusqueda = (RelativeLayout) findViewById(R.id.rlBusqueda);
        rlFiltros = (RelativeLayout) findViewById(R.id.rlFiltros);
        
        ivMenuOculto = (ImageView) findViewById(R.id.ivMenuOculto);
        ivMenuOculto.setOnClickListener(this);
        ImageView ivBusqueda = (ImageView) findViewById(R.id.ivBusqueda);
        ivBusqueda.setOnClickListener(this);
        Button btnAtras = (Button) findViewById(R.id.btnAtras);
        btnAtras.setOnClickListener(this);
        
        //Instanciamos el título de cara a modificar su forma
    	tvTitulo = (TextView) findViewById(R.id.tvTitulo);
    	
    	ivBorrar = (ImageView) findViewById(R.id.ivBorrar);
        ivBorrar.setOnClickListener(this);
    	
        etBusqueda = (EditText) findViewById(R.id.etBusqueda);
        etBusqueda.addTextChangedListener(twBusqueda);
        etBusqueda.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_UP triggers the search, so one Enter press runs it once. Returning
				// false still lets the EditText handle the key.
				if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP){		
					buscar();
				}				
				return false;
			}
		});
        
        SQLiteDatabase db = bd.getWritableDatabase();
    	//Obtenemos el cursor con los datos de configuración de los niveles a mostrar
    	cur_configuracion = db.rawQuery("SELECT NIVEL_CLASIFICACION, MARCA, NIVEL_1, NIVEL_2, NIVEL_3 FROM CONFIGURACION_EMPRESA", null);
    	//Obtenemos el cursor con los datos de las clasificaciones que hay en las diferentes clasificaciones
    	cur_clasificacion = bd.obtenerClasificaciones();
    	//Obtenemos las marcas que hay definidas
    	cur_marca = bd.obtenerMarcas();
    	
    	// Each cursor is moved to its first row before it is read. cur_configuracion is then read
    	// as a single row by configurarFiltros and the check below.
    	cur_configuracion.moveToNext();
    	cur_clasificacion.moveToNext();
    	cur_marca.moveToNext();
    		    	
    	db.close();
    	bd.close();
    	
    	// -1 marks a missing installation code. onResume compares the incoming intent against this
    	// stored value to detect a customer change.
    	cod_instalacion = ((Activity)context).getIntent().getExtras().getInt("cod_instalacion", -1);
        
        // The filter menu icon is hidden only when there are no classification levels and no brand
        // filter, because the filter panel would be empty.
        if(cur_configuracion.getInt(0) <= 0 && cur_configuracion.getInt(1) <= 0)
        	ivMenuOculto.setVisibility(View.INVISIBLE);
        else ivMenuOculto.setVisibility(View.VISIBLE);
        
        //Recogemos el list view y le asignamos el adapter
		lvBusquedaArticulos = (ListView) findViewById(R.id.lvBusquedaArticulos);
		lvBusquedaArticulos.setAdapter(adapterArticulos);
		lvBusquedaArticulos.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(
				AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {				
				clickAdpater(Actividad_Articulos.adapterArticulos.getItem(arg2));
			}
		});
		//Recogemos el list view y le asignamos el adapter del pre-pedido
		lvBusquedaPrepedido = (ListView) findViewById(R.id.lvBusquedaPrepedido);
		lvBusquedaPrepedido.setAdapter(adapterPrepedido);
		lvBusquedaPrepedido.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(
				AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {		
				clickAdpater(((Articulo) Actividad_Articulos.adapterPrepedido.getItem(arg2)));
			}
		});
		
		((Activity)context).registerForContextMenu(lvBusquedaArticulos);
		((Activity)context).registerForContextMenu(lvBusquedaPrepedido);
		
		configurarFiltros();
		cur_configuracion.close();
		cur_clasificacion.close();
		cur_marca.close();
		configurarPantalla();
		
		// Only windows 2 and 8 can switch between articles and history. The title becomes the
		// toggle, and the first call switches modes from the current Varios.pre_pedido value.
		if(getIntent().getExtras().getInt("ventana") == 2 || 
				getIntent().getExtras().getInt("ventana") == 8) {
			tvTitulo.setBackgroundResource(R.drawable.btn_barra_titulo);
			tvTitulo.setOnClickListener(this);
			btnAtras.setText("Terminar");
			if(inicial_historico)
				cambiarArticuloPrepedido();
		}
    }
    
    @Override 
    protected void onNewIntent(Intent intent) { 
        // The intent is replaced only when it carries extras, since almost every method here calls
        // getIntent().getExtras().getInt without a null check.
        super.onNewIntent(intent); 
        if (intent.getExtras()!=null) 
            setIntent(intent); 
    } 
    
    @Override 
    protected void onResume() {
    	super.onResume();
    	    	
    	//Establecemos el valor de realizando_operacion a false
    	realizando_operacion = false;
    	
    	if(getIntent().getExtras() != null) {
			// A different installation code means a different customer. In article mode, the list
			// is emptied and the history search is deferred until the user switches to history. In
			// history mode, the history search reruns at once.
			if(cod_instalacion != getIntent().getExtras().getInt("cod_instalacion", -1)) {
				cod_instalacion = getIntent().getExtras().getInt("cod_instalacion", -1);
				if(!Varios.pre_pedido) {
					if(adapterArticulos.getCount() > 0) {
						lvBusquedaArticulos.setSelection(0);
			        	adapterArticulos.removeAll();
			        	adapterArticulos.getSeleccionados().clear();
					}
					recalcular_historico = true;
				} else comenzarBusquedaHistorico();				
			}
			// Runs once per activity instance. It marks every product already on the current load
			// (ventana 5) or document (ventana 2) so those rows show as selected.
			if(((Activity)context).getIntent().getExtras().getInt("ventana") == 5 && inicializar_seleccionados) {
				inicializar_seleccionados = false;
				//Obtenemos las líneas de la carga actual
				ArrayList<SolicitudCarga> lineas = Actividad_Carga_Presentacion.adapter.getAll();
				//Recorremos las líneas de la carga actual
				for(int i = 0; i < lineas.size(); i++) {
					//Marcamos el producto
					marcarProducto(lineas.get(i).getProducto() + lineas.get(i).getArticulo());
				}
			}
			if(((Activity)context).getIntent().getExtras().getInt("ventana") == 2 && inicializar_seleccionados) {
				inicializar_seleccionados = false;
				//Obtenemos las líneas del documento actual
				ArrayList<Linea> lineas = Actividad_Documento.adapter.getAll();
				//Recorremos las líneas del documento actual
				for(int i = 0; i < lineas.size(); i++) {
					//Marcamos el producto
					marcarProducto(lineas.get(i).getProducto() + lineas.get(i).getArticulo());
				}
			}
			// Selections are reapplied on every resume, because counts may have changed in the
			// screen this activity was started for.
			marcarSeleccionados();
		}
    }
    
    /**
     * Procedimiento de carga de los filtros de la ventana en función de los
     * parámetros seleccionados desde el administrador
     */
    private void configurarFiltros() {
    	//Obtenemos los spinner implicados
    	spMarcaFabricante = (Spinner) findViewById(R.id.spMarcaFabricante);
    	spFamilia = (Spinner) findViewById(R.id.spFamilia);
    	spSubfamilia = (Spinner) findViewById(R.id.spSubfamilia);
    	spModelo = (Spinner) findViewById(R.id.spModelo);
    	
    	//Obtenemos los textview donde vamos a poner los nombres de las clasificaciones
    	TextView tvNivel1 = (TextView)findViewById(R.id.tvNivel1);
    	TextView tvNivel2 = (TextView)findViewById(R.id.tvNivel2);
    	TextView tvNivel3 = (TextView)findViewById(R.id.tvNivel3);
    	
    	//Obtenemos cada una de las relative layout implicadas en la carga de los parámetros
    	RelativeLayout rlFamilia = (RelativeLayout) findViewById(R.id.rlFamilia);
    	RelativeLayout rlSubFamilia = (RelativeLayout) findViewById(R.id.rlSubFamilia);
    	RelativeLayout rlModelo = (RelativeLayout) findViewById(R.id.rlModelo);
    	RelativeLayout rlMarca = (RelativeLayout) findViewById(R.id.rlMarca);
    	
    	Button btnLimpiarFiltros = (Button) findViewById(R.id.btnLimpiarFiltros);
    	btnLimpiarFiltros.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				spFamilia.setSelection(0);
				spSubfamilia.setSelection(0);
				spModelo.setSelection(0);
				spMarcaFabricante.setSelection(0);
			}
		});
    	
    	//Manejo de los filtros relacionados con las clasificaciones
    	
    	//Retrieve data from cur_configuracion
    	if(cur_configuracion.getInt(0) >= 1) {
        	if(cur_configuracion.getString(2).compareTo("null") != 0 && 
        		cur_configuracion.getString(2).compareTo("") != 0) {
        		//Se carga el texto con el aprámetros correspondiente
        		tvNivel1.setText(cur_configuracion.getString(2));
        		//Se cargan los datos para el primer nivel
        		filtroSeccion();
        	}
        } else rlFamilia.removeAllViews();
    	
        if(cur_configuracion.getInt(0) >= 2) {
        	if(cur_configuracion.getString(3).compareTo("null") != 0 && 
        		cur_configuracion.getString(3).compareTo("") != 0) {
        		tvNivel2.setText(cur_configuracion.getString(3));
        		filtroGama();
        	}
        } else rlSubFamilia.removeAllViews();
    	
        if(cur_configuracion.getInt(0) == 3) {
        	if(cur_configuracion.getString(4).compareTo("null") != 0 && 
        		cur_configuracion.getString(4).compareTo("") != 0) {
        		tvNivel3.setText(cur_configuracion.getString(4));
        		filtroModelo();
        	}
        } else rlModelo.removeAllViews();
    	//Fin del manejo de los filtros 
        	
    	//Manejo de las marcas
        if(cur_configuracion.getInt(1) > 0)
        	filtroMarcas();
    	else rlMarca.removeAllViews();
    	//Fin de manejo de marcas
    }
    
    /**
     * Procedimiento encargado de cambiar el título y la forma de interactuar con los 
     * listView dependiendo de que estemos en el artículo o en el pre-pedido
     */
    private void cambiarArticuloPrepedido() {
    	RelativeLayout rlBarraTitulo = (RelativeLayout) findViewById(R.id.rlBarraTitulo);
		if(Varios.pre_pedido){
			Varios.pre_pedido = false;
			tvTitulo.setText("Artículos");
			tvTitulo.setTextSize(16);
			// The title height is given in dp and converted to pixels for this screen. For
			// example, 30 dp at a density of 2.0 gives 60 px.
			tvTitulo.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics());

			rlBarraTitulo.setBackgroundResource(R.drawable.fondo_barra_titulo);
			// num_imagenes_presentacion set to 0 means list mode. Any other value means the image
			// pager is in use, so those views are swapped instead.
			if(num_imagenes_presentacion == 0) {
				lvBusquedaArticulos.setVisibility(View.VISIBLE);
				lvBusquedaPrepedido.setVisibility(View.INVISIBLE);
			} else {
				viewPager.setVisibility(View.VISIBLE);
				viewPagerPrepedido.setVisibility(View.INVISIBLE);
			}
		} else {
			Varios.pre_pedido = true;
			tvTitulo.setText("Histórico");
			tvTitulo.setTextSize(22);
			tvTitulo.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
			rlBarraTitulo.setBackgroundResource(R.drawable.fondo_barra_titulo_historico);
			
			if(num_imagenes_presentacion == 0) {
				lvBusquedaArticulos.setVisibility(View.INVISIBLE);
				lvBusquedaPrepedido.setVisibility(View.VISIBLE);
			} else {
				viewPager.setVisibility(View.INVISIBLE);
				viewPagerPrepedido.setVisibility(View.VISIBLE);
			}
			
			// The first switch into history runs a full search. Later switches only search again
			// if onResume saw a customer change.
			if(inicial_historico) {
				inicial_historico = false;
				buscar();
			} else if(recalcular_historico) {
				recalcular_historico = false;
				comenzarBusquedaHistorico();
			}
		}
    }
    
    /**
     * Procedimiento de configuración de la pantalla en función de los parámetros
     * relacionados con la presentación de determinadas partes de las pantallas
     */
    private void configurarPantalla () {
    	//Obtenemos el número de imágenes a mostrar
		BaseDatos bd = new BaseDatos(context);
		int numero_imagenes = bd.obtenerNumImagenesConsultaArticulos();
		//Si el número de imágenes es igual a 0 se obtiene un listview
		if(numero_imagenes == 0) {
			num_imagenes_presentacion = 0;
			//No estamos en presentación de imágenes
			presentacion_imagenes = false;
			//Y se presenta el listView correspondiente
			this.rlBusqueda.setVisibility(View.VISIBLE);
			this.rlBusquedaPresentacionImagenes.setVisibility(View.INVISIBLE);
			//En el caso de que estemos en la llamada desde el documento y nos encontremos
			//en el histórico debemos mostrar el listView del histórico
			if((((Activity)context).getIntent().getExtras().getInt("ventana") == 2 || 
				((Activity)context).getIntent().getExtras().getInt("ventana") == 8) && Varios.pre_pedido) {
				this.lvBusquedaPrepedido.setVisibility(View.VISIBLE);
				this.lvBusquedaArticulos.setVisibility(View.INVISIBLE);
			} else {
				this.lvBusquedaPrepedido.setVisibility(View.INVISIBLE);
				this.lvBusquedaArticulos.setVisibility(View.VISIBLE);
			}
		} else {
			//Se trata de una presentación de imágenes
			presentacion_imagenes = true;
			//Se oculta la búsqueda normal
			this.rlBusqueda.setVisibility(View.INVISIBLE);
			//Y se pone visible la de búsqueda con presentación de imágenes
			this.rlBusquedaPresentacionImagenes.setVisibility(View.VISIBLE);
			//En el caso de estar ante una llamada desde documento en el pre pedido se instancia un viewPager
			//adecuado a la misma
			if((((Activity)context).getIntent().getExtras().getInt("ventana") == 2 || 
					((Activity)context).getIntent().getExtras().getInt("ventana") == 8) && Varios.pre_pedido) {
				pagerAdapterPrepedido = new Actividad_Articulos_PageAdapterPrepedido(context);
				viewPagerPrepedido.removeAllViews();
				viewPagerPrepedido.setAdapter(pagerAdapterPrepedido);
				viewPagerPrepedido.setVisibility(View.VISIBLE);
				viewPager.setVisibility(View.INVISIBLE);
			} else {
				pageAdapter = new Actividad_Articulos_PageAdapter(context);
				viewPager.removeAllViews();
				viewPager.setAdapter(pageAdapter);
				viewPager.setVisibility(View.VISIBLE);
				viewPagerPrepedido.setVisibility(View.INVISIBLE);
			}
			//Se llama a configScreen para cargar diferentes valores en función del tipo de pantalla
			configScreen(numero_imagenes);
		}
		bd.close();
    }
    
    /**
     * Procedimiento de configuración de la pantalla de cara a la presentación de
     * imágenes
     * 
     * @param numero_imagenes
     */
    private void configScreen (int numero_imagenes) {
		Resources res = ((Activity)context).getResources();
		
		// This maps the configured image count to a grid for each orientation. Landscape puts the
		// longer side horizontal: 6 is 2 columns by 3 rows in portrait and 3 by 2 in landscape.
		// Counts other than 1, 2, 3, 4 and 6 leave all three fields as they were.
		if(res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			switch(numero_imagenes){
				case 1:
					num_colums = 1;
					num_rows = 1;
					num_imagenes_presentacion = 1;
					break;
				case 2:
					num_colums = 1;
					num_rows = 2;
					num_imagenes_presentacion = 2;
					break;
				case 3:
					num_colums = 1;
					num_rows = 3;
					num_imagenes_presentacion = 3;
					break;
				case 4:
					num_colums = 2;
					num_rows = 2;
					num_imagenes_presentacion = 4;
					break;
				case 6:
					num_colums = 2;
					num_rows = 3;
					num_imagenes_presentacion = 6;
					break;
			}
		} else {
			switch(numero_imagenes){
			case 1:
				num_colums = 1;
				num_rows = 1;
				num_imagenes_presentacion = 1;
				break;
				case 2:
					num_colums = 2;
					num_rows = 1;
					num_imagenes_presentacion = 2;
					break;
				case 3:
					num_colums = 3;
					num_rows = 1;
					num_imagenes_presentacion = 3;
					break;
				case 4:
					num_colums = 2;
					num_rows = 2;
					num_imagenes_presentacion = 4;
					break;
				case 6:
					num_colums = 3;
					num_rows = 2;
					num_imagenes_presentacion = 6;
					break;
			}
		}	
	}

	@Override
	public void onClick(View arg0) {
		// While realizando_operacion is true, every click here is ignored. Most cases reset it
		// themselves. For the search icon it is reset only inside the delayed search runnable, and
		// the clear icon never sets it.
		if(!realizando_operacion) {
		switch(arg0.getId()) {
			case R.id.btnAtras:
				//Establecemos la booleana a true para que no se pueda pasar por el listView
				//y no se permita hacer nada más
				realizando_operacion = true;
				onBackPressed();
				//Establecemos la booleana a false para que se pueda seguir pulsando en
				//el listView
				realizando_operacion = false;
				break;
			case R.id.ivMenuOculto:
				//Establecemos la booleana a true para que no se pueda pasar por el listView
				//y no se permita hacer nada más
				realizando_operacion = true;
				if(this.rlBusqueda.getVisibility() == View.VISIBLE || this.rlBusquedaPresentacionImagenes.getVisibility() == View.VISIBLE) {
					this.rlFiltros.setVisibility(View.VISIBLE);
					this.rlBusqueda.setVisibility(View.INVISIBLE);
					this.rlBusquedaPresentacionImagenes.setVisibility(View.INVISIBLE);
				} else {
					this.rlFiltros.setVisibility(View.INVISIBLE);
					if(presentacion_imagenes) {
						this.rlBusquedaPresentacionImagenes.setVisibility(View.VISIBLE);
						this.rlBusqueda.setVisibility(View.INVISIBLE);
					} else {
						this.rlBusquedaPresentacionImagenes.setVisibility(View.INVISIBLE);
						this.rlBusqueda.setVisibility(View.VISIBLE);
					}
				}
				//Establecemos la booleana a false para que se pueda seguir pulsando en
				//el listView
				realizando_operacion = false;
				break;
			case R.id.tvTitulo:
				//Establecemos la booleana a true para que no se pueda pasar por el listView
				//y no se permita hacer nada más
				realizando_operacion = true;
				cambiarArticuloPrepedido ();
				//Establecemos la booleana a false para que se pueda seguir pulsando en
				//el listView
				realizando_operacion = false;
				break;
			// Clearing the text fires twBusqueda, which hides the clear icon if no filter is
			// active.
			case R.id.ivBorrar:
				etBusqueda.setText("");
				break;
			case R.id.ivBusqueda:
				//Establecemos la booleana a true para que no se pueda pasar por el listView
				//y no se permita hacer nada más
				realizando_operacion = true;
				buscar();
				break;
			}
		}
	}
	
	@Override  
    public void onBackPressed() {
		// Back closes the filter panel first and returns to whichever search view matches the
		// presentation mode.
		if(rlFiltros.getVisibility() == View.VISIBLE) {
			rlFiltros.setVisibility(View.INVISIBLE);
			if(presentacion_imagenes) {
				rlBusquedaPresentacionImagenes.setVisibility(View.VISIBLE);
				rlBusqueda.setVisibility(View.INVISIBLE);
			} else {
				rlBusquedaPresentacionImagenes.setVisibility(View.INVISIBLE);
				rlBusqueda.setVisibility(View.VISIBLE);
			}
		} else {
			if(getIntent().getExtras().getInt("ventana") == 0) {
				// The exception is swallowed so that finish() still runs, for example when no view
				// has focus.
				try {
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE); 
					inputManager.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
				} catch (Exception e) {}
				
				finish();
			} else {
				// The shared article and product are cleared before the caller is brought back.
				// This way returning by Back delivers no article, unlike a row click, which sets
				// them.
				Varios.articulo = -1;
				Varios.producto = "";
				
				switch (getIntent().getExtras().getInt("ventana")) {
					case 5:
						Intent intent = new Intent(context, Actividad_Carga_Presentacion.class);
						// REORDER_TO_FRONT brings the existing screen forward instead of creating
						// a new one. Ventana 8 and others just finish.
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
						break;
					case 2:
						intent = new Intent(context, Actividad_Documento.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
						break;
					default:
						finish();
						break;
				}
			}
		}
	}  

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
    	// The context menu is offered only when this screen was opened from another window. The
    	// "Ver condiciones" entry appears only when the item reports conditions.
    	if(getIntent().getExtras().getInt("ventana") != 0 && v.getId() == R.id.lvBusquedaArticulos) {
	    	menu.setHeaderTitle("Opciones");
	        menu.add(0, VER_PRESENTACION_ARTICULO, 0, "Ver artículo");
	        if(adapterArticulos.getItem(info.position).getHayCondiciones() > 0)
	        	menu.add(0, VER_CONDICIONES_ARTICULO, 0, "Ver condiciones");
    	}
    	if(getIntent().getExtras().getInt("ventana") != 0 && v.getId() == R.id.lvBusquedaPrepedido) {
	    	menu.setHeaderTitle("Opciones");
	        menu.add(0, VER_PRESENTACION_ARTICULO_PREPEDIDO, 0, "Ver artículo");
	        if(((Articulo)adapterPrepedido.getItem(info.position)).getHayCondiciones() > 0)
	        	menu.add(0, VER_CONDICIONES_ARTICULO_PREPEDIDO, 0, "Ver condiciones");
    	}
    }
    
    @SuppressWarnings("deprecation")
	@Override  
	public boolean onContextItemSelected(MenuItem item) {
    	// Each menu id also says which adapter the position belongs to, because the two lists
    	// share the same position numbers.
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
    	switch (item.getItemId()) {
											//Al hacer un click sobre un item del menu contextual hacemos un intent a la clase
											//de presentacion del artículo y pasamos como parametro el articulo y el producto
			case VER_PRESENTACION_ARTICULO:
				final Articulo articulo = adapterArticulos.getItem(info.position);
				//Cargando...
				final ProgressDialog progressDialog = ProgressDialog.show(context, "", "Cargando ...");
				// The 100 ms delay lets the progress dialog draw before the next activity starts.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						Intent intent = new Intent(context, Actividad_Articulo_Presentacion.class);
						intent.putExtra("articulo", articulo.getArticulo());
						intent.putExtra("producto", articulo.getProducto());
						startActivity(intent);
						progressDialog.dismiss();
					}
				}, Constantes.RETARDO_BOTON);
				break;
			case VER_PRESENTACION_ARTICULO_PREPEDIDO:
				final Articulo articulo1 = (Articulo) adapterPrepedido.getItem(info.position);
				//Cargando...
				final ProgressDialog progressDialog1 = ProgressDialog.show(context, "", "Cargando ...");
				new Handler().postDelayed(new Runnable() {
					public void run() {
						Intent intent = new Intent(context, Actividad_Articulo_Presentacion.class);
						intent.putExtra("articulo", articulo1.getArticulo());
						intent.putExtra("producto", articulo1.getProducto());
						startActivity(intent);
						progressDialog1.dismiss();
					}
				}, Constantes.RETARDO_BOTON);
				break;
			case VER_CONDICIONES_ARTICULO:
				final Articulo articulo2 = adapterArticulos.getItem(info.position);
				//Cargando...
				final ProgressDialog progressDialog2 = ProgressDialog.show(context, "", "Cargando ...");
				new Handler().postDelayed(new Runnable() {
					public void run() {
						Intent intent = new Intent(context, Actividad_Articulo_Ofertas.class);
						intent.putExtra("articulo", articulo2.getArticulo());
						intent.putExtra("producto", articulo2.getProducto());
						intent.putExtra("Actividad", ventana);
						((Activity)context).startActivity(intent);
						progressDialog2.dismiss();
					}
				}, Constantes.RETARDO_BOTON);
				break;
			case VER_CONDICIONES_ARTICULO_PREPEDIDO:
				final Articulo articulo3 = (Articulo) adapterPrepedido.getItem(info.position);
				//Cargando...
				final ProgressDialog progressDialog3 = ProgressDialog.show(context, "", "Cargando ...");
				new Handler().postDelayed(new Runnable() {
					public void run() {
						Intent intent = new Intent(context, Actividad_Articulo_Ofertas.class);
						intent.putExtra("articulo", articulo3.getArticulo());
						intent.putExtra("producto", articulo3.getProducto());
						intent.putExtra("Actividad", ventana);
						((Activity)context).startActivity(intent);
						progressDialog3.dismiss();
					}
				}, Constantes.RETARDO_BOTON);
				break;
		}
    	return super.onContextItemSelected(item);
    }
    /**
     * Procedimiento de búsqueda en el histórico del contenido incluido en el EditText
     * de búsqueda
     */
    private void comenzarBusquedaHistorico() {
    	//Comenzamos posicionándonos en la posición 0 del listView
		lvBusquedaPrepedido.setSelection(0);
		//Borramos todos los elementos del adapter del histórico
        adapterPrepedido.removeAll();
    	// Selections are stored as row indices, so they are cleared together with the rows they
    	// point to.
    	adapterPrepedido.getSeleccionados().clear();
        //Mostramos la ventana mensaje mientras buscamos
    	final ProgressDialog progressDialog = ProgressDialog.show(context, "", "Cargando ...");
		//Insertamos un pequeño retraso para que se pueda visualizar el mensaje
		miHandler.postDelayed(new Runnable() {
			public void run() {
	        	//Hacemos la búsqueda a la página 1
	        	busqueda(getTextEtBusqueda(), 1);
	        	//Establecemos la booleana a false para que se pueda seguir pulsando en
				//el listView
	        	realizando_operacion = false;
	        	//Eliminamos el mensaje
	        	progressDialog.dismiss();
			}
		}, Constantes.RETARDO_BOTON);
	}
    
    /**
     * Procedimiento encargado de buscar artículos
     */
    private void comenzarBusquedaArticulos() {
		//Comenzamos posicionándonos en la posición 0 del listView
		lvBusquedaArticulos.setSelection(0);
		//Borramos todos los elementos del adapter
        adapterArticulos.removeAll();
    	adapterArticulos.getSeleccionados().clear();
        //Mostramos la ventana mensaje mientras buscamos
    	final ProgressDialog progressDialog = ProgressDialog.show(context, "", "Cargando ...");
		//Insertamos un pequeño retraso para que se pueda visualizar el mensaje
		miHandler.postDelayed(new Runnable() {
			public void run() {
	        	//Hacemos la búsqueda a la página 1
	        	busqueda(getTextEtBusqueda(), 1);
	        	//Establecemos la booleana a false para que se pueda seguir pulsando en
				//el listView
	        	realizando_operacion = false;
	        	//Eliminamos el mensaje
	        	progressDialog.dismiss();
			}
		}, Constantes.RETARDO_BOTON);
    }
    
    /**
     * Procedimiento encargado de conmutar para la búsqueda entra artículos
     * y la búsqueda en el histórico
     */
    private void buscar() {
    	// The screen is reconfigured first, so the pager or list that will receive the rows
    	// matches the current mode.
    	configurarPantalla();
    	
    	//En el caso de que la interfaz esté en uso de los filtros la volvemos al modo de búsqueda
		if(this.rlFiltros.getVisibility() == View.VISIBLE) {
    		this.rlFiltros.setVisibility(View.INVISIBLE);
    		if(presentacion_imagenes) {
    			this.rlBusquedaPresentacionImagenes.setVisibility(View.VISIBLE);
    			this.rlBusqueda.setVisibility(View.INVISIBLE);
    		} else {
    			this.rlBusquedaPresentacionImagenes.setVisibility(View.INVISIBLE);
    			this.rlBusqueda.setVisibility(View.VISIBLE);
    		}
    	}
    	//Obtenemos la ventana desde la cual se ha llamado a la actividad y en el caso de 
		//estar en un documento y en el pre-pedido mostramos el histórico
    	if((getIntent().getExtras().getInt("ventana") == 2 || getIntent().getExtras().getInt("ventana") == 8)
    			&& Varios.pre_pedido) {
    		comenzarBusquedaHistorico();
    	} else comenzarBusquedaArticulos();
    }
    
    /**
     * Procedimiento que se usa para mantener marcados los artículos seleccionados
     * previamente los cuales se guardan en dos mapas de artículos, uno para el histórico
     * y otro para los artículos.
     */
    private static void marcarSeleccionados() {
    	//Obtenemos la ventana desde la cual se ha llamado a la actividad
		if(((Activity)context).getIntent().getExtras().getInt("ventana") != 0) {
			//Si tenemos elementos cargados en el adapter de artículos
			if(adapterArticulos.getCount() > 0 && articulos_seleccionados.size() > 0) {
				//Recorremos el adapter de artículos
				for(int i = 0; i < adapterArticulos.getCount(); i++) {
					//Iteramos sobre los elementos dados de alta en el mapa de artículos
					for(Map.Entry<String, Integer> entry : articulos_seleccionados.entrySet()) {
					    // A key is producto followed by articulo with no separator, the same form
					    // marcarProducto receives from onResume. A count above 0 selects row i and
					    // a count of 0 unselects it. The first matching key ends the inner loop.
					    // The cost is rows times map entries.
					    String key = entry.getKey();
					    //Si el producto seleccionado coincide con el producto propio
					    if(key.equals(adapterArticulos.getItem(i).getProducto() +
					    		adapterArticulos.getItem(i).getArticulo())) {
					    	//Si el Integer es mayor que 0 y no está en los elementos seleccionados
					    	//se procede a su incorporación
					    	if(entry.getValue() > 0) {
					    		if(!adapterArticulos.getSeleccionados().contains(i))
					    			adapterArticulos.getSeleccionados().add(i);
					    	}
					    	//Si el Integer es igual a 0
							else adapterArticulos.getSeleccionados().remove(Integer.valueOf(i));
					    	break;
					    }
					}
				}
			}
			//Si tenemos elementos cargados en el adapter del histórico
			if(adapterPrepedido.getCount() > 0 && articulos_prepedido_seleccionados.size() > 0) {
				//Recorremos el adapter de histórico
				for(int i = 0; i < adapterPrepedido.getCount(); i++) {
					//Iteramos sobre los elementos dados de alta en el mapa del histórico
					for(Map.Entry<String, Integer> entry : articulos_prepedido_seleccionados.entrySet()) {
					    // Same rule as the articles loop, applied to the history adapter and its
					    // own map. Row indices are only valid for the rows loaded now, so this
					    // runs again after every page load.
					    String key = entry.getKey();
					    //Si el producto seleccionado coincide con el producto propio
					    if(key.equals(((Articulo)adapterPrepedido.getItem(i)).getProducto() +
					    		((Articulo)adapterPrepedido.getItem(i)).getArticulo())) {
					    	//Si el Integer es mayor que 0 y no está en los elementos seleccionados
					    	//se procede a su incorporación
					    	if(entry.getValue() > 0) {
					    		if(!adapterPrepedido.getSeleccionados().contains(i))
					    			adapterPrepedido.getSeleccionados().add(i);
					    	}
					    	//Si el Integer es igual a 0
							else adapterPrepedido.getSeleccionados().remove(Integer.valueOf(i));
					    	break;
					    }
					}
				}
			}
			adapterArticulos.notifyDataSetChanged();
			adapterPrepedido.notifyDataSetChanged();
		}
	}
    
    /**
     * Acciones a realizar en caso de hacer click en el adapter
     * @param articulo Artículo seleccionado
     */
    public void clickAdpater(final Articulo articulo) {
		//Si no se está realizando ninguna otra operación
    	if(!realizando_operacion) {
    		//Establecemos la booleana a true para que no se pueda pasar por el listView
			//y no se permita hacer nada más hasta terminar la operación
			realizando_operacion = true;
			//Mostramos un mensaje de cargando mientras se realiza la operación
			final ProgressDialog progressDialog = ProgressDialog.show(context, "", "Cargando ...");
			//Insertamos un pequeño retraso para que se pueda visualizar el mensaje
            new Handler().postDelayed(new Runnable() {
                public void run() {
                	Bundle bundle = ((Activity)context).getIntent().getExtras();
                	if(bundle.getInt("ventana") == 0) {
                		Intent intent = new Intent(context, Actividad_Articulo_Presentacion.class);
						intent.putExtra("articulo", articulo.getArticulo());
						intent.putExtra("producto", articulo.getProducto());
						((Activity)context).startActivity(intent);
                	} else { 
                			//Si viene es la solicitud de carga
	                	if(bundle.getInt("ventana") == 5) {
							//Si es medida no se puede seleccionar en solicitudes de carga
							if(!articulo.isMedida()) {
								Intent intent = new Intent(context, Actividad_Carga_Presentacion.class);
								
								Varios.articulo = articulo.getArticulo();
								Varios.producto = articulo.getProducto();
								intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								((Activity)context).startActivity(intent);
							}
							else {
								//TODO Esto se tendria que hacer bien en todos los accesos a actividades
								Dialogo.dialogoSimple(context, "No se puede seleccionar articulos tipo medida en la solicitud de carga");
							}
						//Si viene es el documento
	                	} else {
							Intent intent = null;
							if(bundle.getInt("ventana") == 2)
								intent = new Intent(context, Actividad_Documento.class);
							//En el caso de entrar al histórico
							if(Varios.pre_pedido) {
								//Introducimos los valores Uv a las variables que los contengan
								Varios.candidad_uv = articulo.getCandidadUv();
								Varios.descuento_uv = articulo.getDescuentoUv();
								Varios.precio_real_uv = articulo.getPrecioRealUv();
								Varios.precio_uv = articulo.getPrecioUv();
							}
							
							Varios.articulo = articulo.getArticulo();
							Varios.producto = articulo.getProducto();
							//Solo el documento (ventana 2) tiene pantalla a la que volver
							if(intent != null) {
								intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								((Activity)context).startActivity(intent);
							}
	                	}
                	}
                	progressDialog.dismiss();
                	//Establecemos la booleana a false para que se pueda seguir pulsando en
    				//el listView
    				realizando_operacion = false;
                }
            }, Constantes.RETARDO_BOTON);
    	}
	}

	/**
	 * Procedimiento encargado de hacer la búsqueda sobre articulos 
	 * @param texto Cadena correspondiente al texto a buscar
	 * @param pagina Número de página en la cual se empiezan a cargar los artículos
	 */
	public static void busqueda(String texto, int pagina){
		try{
			//OBtenemos el código de almacén sobre el cual se va a realizar la búsqueda
			int cod_almacen = pref.getInt("cod_almacen", -1);
			//Si no se está buscando nada
			if(texto.compareTo("") == 0)
				//Se realiza una búsqueda sobre todos a través de un apóstrofe vacío
				texto = "''";
			//Almacenamos en busqueda el texto correspondiente a la búsqueda actual
			busqueda = texto;
			
			//Implementación de los filtros de búsqueda
			//Cadena relacionada con la familia, la cual pasa a vacío en caso de no especificarse ninguna
			String familia = "''";
			//Cadena relacionada con la subfamilia, la cual pasa a vacío en caso de no especificarse ninguna
			String subfamilia = "''";
			//Cadena relacionada con el modelo, la cual pasa a vacío en caso de no especificarse ninguno
			String modelo = "''";
			//Código de la marca, -1 en caso de no especificarse ninguna
			int marcaFabricante = -1;
			
			//Recogida de los datos seleccionados en los spinners
			if(spFamilia != null  && mapSecciones != null) familia = mapSecciones.get(spFamilia.getSelectedItem().toString());
			if(spSubfamilia != null && mapGama != null) subfamilia = mapGama.get(spSubfamilia.getSelectedItem().toString());
			if(spModelo != null && mapModelo != null) modelo = mapModelo.get(spModelo.getSelectedItem().toString());
			if(spMarcaFabricante != null && mapMarca != null) marcaFabricante = mapMarca.get(spMarcaFabricante.getSelectedItem().toString());
			
			//Array de artículos involucrado en la búsqueda
			Articulo[] articulos;
			
	    	//Obtenemos la ventana desde la cual se ha llamado a la actividad
			if(ventana != 0 && ventana != 5){
				// Ventana 6 takes the warehouse code from the launching intent instead of the
				// "cod_almacen" preference. Ventana 0 and 5 always use the plain article query,
				// whatever pre_pedido says.
				if(ventana == 6) {
					//Se obtiene el código de almacén desde la actividad
					cod_almacen = ((Activity)context).getIntent().getExtras().getInt("cod_almacen");
					//Se cargan los artículos implicados en el almacén correspondiente
					articulos = Articulo.consultaArticulos(cod_almacen, texto.replaceAll(" ", "%20"), familia, subfamilia, modelo, marcaFabricante, context);
				} else {
					//En el caso de no estar en modo histórico se cargan todos los artículos
					if(!Varios.pre_pedido) articulos = Articulo.consultaArticulos(cod_almacen, texto.replaceAll(" ", "%20"), familia, subfamilia, modelo, marcaFabricante, context);
					//En el caso de estar en modo histórico se cargan los artículos modificados para el pre-pedido
					else articulos = Articulo.consultaArticulosPrepedido(cod_almacen, texto.replaceAll(" ", "%20"), familia, subfamilia, modelo, marcaFabricante, context);
				}
			}
    		else {
				//Búsqueda general de artículos
				articulos = Articulo.consultaArticulos(cod_almacen, texto.replaceAll(" ", "%20"), familia, subfamilia, modelo, marcaFabricante, context);
    		}
			
			//En el caso de que la página se la primera y se hayan recibido artículos se cierra el teclado
			//TODO Cuando tengamos una búsqueda que no afecte al adapter se podrá cerrar con 0
			if(pagina == 1 && articulos.length > 0){
				int hiddenFlags = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN; 
				((Activity)context).getWindow().setSoftInputMode(hiddenFlags);
				imm.hideSoftInputFromWindow(etBusqueda.getWindowToken(), 0);
			}
			//Insertamos los artículos en el adapter de artículos
			for(int i = 0; i < articulos.length; i++){
				//Debemos controlar si estamos en la ventana de histórico para en función de ello
				//añadir un artículo u otro
				if(((Activity)context).getIntent().getExtras().getInt("ventana") != 2 &&
						((Activity)context).getIntent().getExtras().getInt("ventana") != 8 ||
						!Varios.pre_pedido)
					adapterArticulos.add(articulos[i]);
				else adapterPrepedido.add(articulos[i]);
			}
		} catch(Excepcion e){
			e.lanzarExcepcion(context);
		} catch(Exception e){
			Dialogo.dialogoSimple(context, "La operación no ha podido completarse");
		}
		//Obtenemos la ventana desde la cual se ha llamado a la actividad y en caso
		//de estar en la clase histórico añadimos valor a la página correspondiente
		if(((Activity)context).getIntent().getExtras().getInt("ventana") != 2 &&
				((Activity)context).getIntent().getExtras().getInt("ventana") != 8 ||
				!Varios.pre_pedido)
			pagina_articulos = pagina;
		else pagina_prepedido = pagina;
		//Procedimiento de marcaje de los productos seleccionados
		marcarSeleccionados();
		
		//Actualizamos ambos adapter
		adapterArticulos.notifyDataSetChanged();
		adapterPrepedido.notifyDataSetChanged();
		//Con imágenes, el paginador en uso vuelve a crear sus páginas con los artículos cargados
		if(num_imagenes_presentacion > 0) {
			if((ventana == 2 || ventana == 8) && Varios.pre_pedido) viewPagerPrepedido.setAdapter(pagerAdapterPrepedido);
			else viewPager.setAdapter(pageAdapter);
		}
	}
	
	/**
	 * Procedimiento para la importación de las marcas de los artículos al filtro de la ventana
	 */
	private void filtroMarcas(){
		Cursor cursorMarca = bd.obtenerMarcas();
    				
		spMarcaFabricante.setPrompt("Marcas");
		mapMarca = new HashMap<String, Integer>();
		adapterMarcas = new ArrayAdapter<String>(context, R.layout.list_item);
		adapterMarcas.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Position 0 always means no brand filter, with code -1. The clear-filters button relies
		// on this when it sets every spinner to 0.
		adapterMarcas.add("(Sin predefinir)");
		mapMarca.put("(Sin predefinir)", -1);
		
		// Column 1 is the display name and column 0 the brand code. A repeated name appears twice
		// in the spinner, but the map keeps only the last code.
		while(cursorMarca.moveToNext()) {
			adapterMarcas.add(cursorMarca.getString(1));
			mapMarca.put(cursorMarca.getString(1), cursorMarca.getInt(0));
		}
		
		cursorMarca.close();
		bd.close();
		
		spMarcaFabricante.setAdapter(adapterMarcas);   	
	}
	
	/**
	 * Procedimiento de inserción de las familias definidas en los atributos de los artículos
	 */
	private void filtroSeccion() {
		SQLiteDatabase db = bd.getWritableDatabase();
		Cursor cursorSeccion = db.rawQuery("SELECT NOMBRE, SECCION FROM FILTRO_CLASIFICACION WHERE TIPO = '1'", null);
    				
		spFamilia.setPrompt("Familia");
		mapSecciones = new HashMap<String, String>();
		adapterSecciones = new ArrayAdapter<String>(context, R.layout.list_item);
		adapterSecciones.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapterSecciones.add("(Sin predefinir)");
		mapSecciones.put("(Sin predefinir)", "''");
		
		// Column 0 is the display name and column 1 the section code sent to the search.
		while(cursorSeccion.moveToNext()) {
			adapterSecciones.add(cursorSeccion.getString(0));
			mapSecciones.put(cursorSeccion.getString(0), cursorSeccion.getString(1));
		}
		
		cursorSeccion.close();
		db.close();
		bd.close();
		
		spFamilia.setAdapter(adapterSecciones);    	
    	
		spFamilia.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Choosing a family resets subfamily and model to "(Sin predefinir)", because
				// their lists belong to the previous family. Going back to position 0 also makes
				// both lower spinners unclickable.
				if(spFamilia.getSelectedItemPosition() > 0) {
					spSubfamilia.setClickable(true);
					spSubfamilia.setSelection(0);
					spModelo.setSelection(0);
				} else {
					spSubfamilia.setClickable(false);
					spSubfamilia.setSelection(0);
					spModelo.setClickable(false);
					spModelo.setSelection(0);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) { }
		});
	}
	
	/**
	 * Procedimiento de inserción de las subfamilias relacionadas con la familia seleccionada
	 */
	private void filtroGama (){
		spSubfamilia.setPrompt("Subfamilia");
		gamas_cargadas = -1;
		adapterGama = new ArrayAdapter<String>(context, R.layout.list_item);
		adapterGama.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mapGama = new HashMap<String, String>();
		adapterGama.add("(Sin predefinir)");
		mapGama.put("(Sin predefinir)", "''");
		spSubfamilia.setAdapter(adapterGama); 
		
		spSubfamilia.setOnTouchListener(new OnTouchListener() {		
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Subfamilies load lazily on the first touch after the family changes.
				// gamas_cargadas holds the family position last loaded, and -1 forces the first
				// load. Returning false lets the spinner still handle the touch and open its list.
				if(gamas_cargadas != spFamilia.getSelectedItemPosition() &&
						spFamilia.getSelectedItemPosition() > 0){
					cargarGamas();
					gamas_cargadas = spFamilia.getSelectedItemPosition();
				}
				return false;
			}
		});
		
		spSubfamilia.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// A new subfamily resets the model to position 0. With no subfamily chosen, the
				// model spinner is not clickable.
				if(spSubfamilia.getSelectedItemPosition() > 0) {
					spModelo.setClickable(true);
					spModelo.setSelection(0);
				} else {
					spModelo.setClickable(false);
					spModelo.setSelection(0);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) { }
		});
	}
	/**
	 * Proceso de carga de las subfamilias correspondientes a la familia seleccionada previamente
	 */
	private void cargarGamas(){
		SQLiteDatabase db = bd.getWritableDatabase();
		// The family code is looked up by the selected display name, so two families with the same
		// NOMBRE resolve to whichever was put into mapSecciones last.
		Cursor cursorGama = db.rawQuery("SELECT NOMBRE, GAMA FROM FILTRO_CLASIFICACION WHERE TIPO = '2' AND SECCION = ?",
				new String[] { String.valueOf(mapSecciones.get(spFamilia.getSelectedItem().toString())) });
    				
		// The adapter and the map are cleared and rebuilt together, so every visible name has a
		// code. "(Sin predefinir)" always stays at position 0.
		adapterGama.clear();
		mapGama.clear();
		adapterGama.add("(Sin predefinir)");
		mapGama.put("(Sin predefinir)", "''");
		
		while(cursorGama.moveToNext()) {
			adapterGama.add(cursorGama.getString(0));
			mapGama.put(cursorGama.getString(0), cursorGama.getString(1));
		}
		
		adapterGama.notifyDataSetChanged();
		
		cursorGama.close();
		db.close();
		bd.close();
	}
	/**
	 * Proceso de carga de los modelos para la subfamilia seleccionada previamente
	 */
	private void filtroModelo () {
		spModelo.setPrompt("Modelo");
		modelos_cargados = -1;
		familia_modelos_cargados = -1;
		adapterModelo = new ArrayAdapter<String>(context, R.layout.list_item);
		adapterModelo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mapModelo = new HashMap<String, String>();
		adapterModelo.add("(Sin predefinir)");
		mapModelo.put("(Sin predefinir)", "''");
		spModelo.setAdapter(adapterModelo); 
		
		spModelo.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The model list depends on both levels. The same subfamily position under a
				// different family is a different subfamily, so either position changing triggers
				// a reload. Nothing loads while subfamily is at position 0.
				if((modelos_cargados != spSubfamilia.getSelectedItemPosition() ||
						familia_modelos_cargados != spFamilia.getSelectedItemPosition()) &&
						spSubfamilia.getSelectedItemPosition() > 0){
					cargarModelos();
					modelos_cargados = spSubfamilia.getSelectedItemPosition();
					familia_modelos_cargados = spFamilia.getSelectedItemPosition();
				}
				return false;
			}
		});
	}
	/**
	 * Procedimiento de carga de los modelos para la subfamilia y la familia seleccionados previamente
	 */
	private void cargarModelos(){
		SQLiteDatabase db = bd.getWritableDatabase();
		// Models are filtered by both the family code and the subfamily code, each resolved
		// through its map by display name.
		Cursor cursorModelo = db.rawQuery("SELECT NOMBRE, MODELO FROM FILTRO_CLASIFICACION WHERE TIPO = '3' AND SECCION = ? AND GAMA = ?",
				new String[] { String.valueOf(mapSecciones.get(spFamilia.getSelectedItem().toString())),
						String.valueOf(mapGama.get(spSubfamilia.getSelectedItem().toString())) });
    				
		adapterModelo.clear();
		mapModelo.clear();
		adapterModelo.add("(Sin predefinir)");
		mapModelo.put("(Sin predefinir)", "''");
		
		while(cursorModelo.moveToNext()) {
			adapterModelo.add(cursorModelo.getString(0));
			mapModelo.put(cursorModelo.getString(0), cursorModelo.getString(1));
		}
		
		adapterModelo.notifyDataSetChanged();
		
		cursorModelo.close();
		db.close();
		bd.close();
	}
	
	/**
	 * Incremento del marcaje correspondiente a los mapa existentes tanto de histórico
	 * como de artículos para indicar el número de veces que un artículo ha sido 
	 * seleccionado
	 * 
	 * @param producto Producto marcado
	 */
	public static void marcarProducto(String producto) {
		// Both maps are incremented on every call, so a product has the same count in the articles
		// and history views. A new product starts at 1.
		Integer num_repeticiones = articulos_seleccionados.get(producto);
		Integer num_repeticiones_prepedido = articulos_prepedido_seleccionados.get(producto);
		
		//Si no hay cargado un valor se completa el mapa con una nueva entrada
		if(num_repeticiones == null) articulos_seleccionados.put(producto, 1);
		//Si hay valor se completa en el mapa y se suma uno más para el producto existente
		else articulos_seleccionados.put(producto, num_repeticiones+1);
		
		//Si no hay cargado un valor se completa el mapa con una nueva entrada
		if(num_repeticiones_prepedido == null) articulos_prepedido_seleccionados.put(producto, 1);
		//Si hay valor se completa en el mapa y se suma uno más para el producto existente
		else articulos_prepedido_seleccionados.put(producto, num_repeticiones_prepedido + 1);
	}
	
	/**
	 * Eliminación de un marcaje que previamente ha sido incluido
	 * @param producto Artículo al cual se le quiere eliminar una marca
	 */
	public static void eliminarMarcaProducto(String producto) {
		//Se obtiene el valor de repeticiones dentro de los mapas de artículos y de histórico
		try {
			//Almacenamos el número de repeticiones del producto para le mapa de artículos
			Integer num_repeticiones = articulos_seleccionados.get(producto);
			//Almacenamos el número de repeticiones del producto para le mapa de histórico
			Integer num_repeticiones_prepedido = articulos_prepedido_seleccionados.get(producto);
			
			//Si el número de repeticiones es mayor que 0 insertamos el análogo con un variación
			if(num_repeticiones != null) {
				// A count never goes below 0, and the entry is kept at 0 rather than removed.
				// marcarSeleccionados treats 0 as unselected.
				if(num_repeticiones > 0) {
					num_repeticiones--;
					articulos_seleccionados.put(producto, num_repeticiones);
				}
			}
			
			//Si el número de repeticiones es mayor que 0 insertamos el análogo con un variación
			if(num_repeticiones_prepedido != null) {
				if(num_repeticiones_prepedido > 0) {
					num_repeticiones_prepedido--;
					articulos_prepedido_seleccionados.put(producto, num_repeticiones_prepedido);
				}
			}
			// Both adapters are refreshed because both maps may have changed.
			adapterArticulos.notifyDataSetChanged();
			adapterPrepedido.notifyDataSetChanged();
		} catch (Exception e) {
			/*NOOP*/
		}
	}
	
	/**
	 * Textwatcher para el cuadro de texto de búsqueda de artículos
	 */
	private TextWatcher twBusqueda = new TextWatcher() {
        public void  onTextChanged (CharSequence s, int start, int before, int count) {
        	// Runs on every keystroke and resizes the clear icon to 40 pixels when there is search
        	// text or any filter past position 0, and to 0 otherwise. The width is in raw
        	// pixels, not dp. Changing a spinner alone does not run this, so the icon only updates
        	// on the next text change.
        	RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)ivBorrar.getLayoutParams();
        	rlp.addRule(RelativeLayout.LEFT_OF, R.id.ivBusqueda);
        	rlp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        	if(etBusqueda.getText().toString().length() != 0 || spFamilia.getSelectedItemPosition() > 0
        			|| spSubfamilia.getSelectedItemPosition() > 0
        			|| spModelo.getSelectedItemPosition() > 0
        			|| spMarcaFabricante.getSelectedItemPosition() > 0)
        		rlp.width = 40;
        	else rlp.width = 0;
        	ivBorrar.setLayoutParams(rlp);
        }
        
        public void  beforeTextChanged (CharSequence s, int start, int count, int after) {}
        
        public void  afterTextChanged (Editable s) {}
    };
    
    /**
     * Este procedimiento se usa para finalizar la actividad desde
     * cualquichier sitio
     */
    public static void finalizar() {
    	((Activity) context).finish();
    }
    
    //Eliminamos las comas para evitar problemas con la visualización de números
    private String getTextEtBusqueda() {
		// Commas are removed from the search text before any query.
		return (etBusqueda.getText().toString()).replaceAll(",","");
	}
}
