/*
 * Builds a sales document (pedido, albarán or factura) line by line and sends it to the server, or
 * shows a stored document read-only. onCreate picks the mode from the "ventana" extra. A new
 * document gets a series, a client, a local draft in BaseDatos and the article list, and each
 * chosen article returns through onResume and onActivityResult as Linea objects. Every line change
 * goes at once to the list adapter, the static DocumentoInserccion totals, the per-article stock
 * maps and the local draft. Saving runs credit checks, inserts remotely, deletes the draft and
 * turns the screen read-only.
 */
package com.gartetec.masventas;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;

import com.gartetec.masventas.adapters.BaseAdapter_Documento_DetalleLinea;
import com.gartetec.masventas.cad.BaseDatos;
import com.gartetec.masventas.clases.Articulo;
import com.gartetec.masventas.clases.Cliente;
import com.gartetec.masventas.clases.Contacto;
import com.gartetec.masventas.clases.DocumentoCobrar;
import com.gartetec.masventas.clases.DocumentoConsulta;
import com.gartetec.masventas.clases.DocumentoInserccion;
import com.gartetec.masventas.clases.Linea;
import com.gartetec.masventas.config.Constantes;
import com.gartetec.masventas.dialogos.Dialogo;
import com.gartetec.masventas.excepciones.Excepcion;
import com.gartetec.masventas.varios.Varios;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One onClick switch serves every view that registers this activity as its listener, so a new
 * clickable view needs both setOnClickListener(this) and a matching case in that switch.
 */
public class Actividad_Documento extends Activity implements OnClickListener{
	
    //Declaración de variables
    
    private Context context;
    /**
     * Local database helper shared by the methods below; they call bd.close() after their reads or
     * writes and then use the same object again on the next call. reiniciarDocumento opens a
     * separate instance of its own.
     */
    private BaseDatos bd;
    /**
     * Client code of the document. Code 0 is handled as the general client: albaranes and facturas
     * skip credit checks, the signature button is collapsed after saving and the client header
     * opens Actividad_Contactar instead of the client card.
     */
    static int cod_cliente;
    /**
     * Starts at -1 for a new document; insertarPedidoAux, insertarAlbaranAux and
     * insertarFacturaAux copy the server's "Codigo" and "Ejercicio" into this field and ejercicio,
     * and the cobro screen receives both through DocumentoCobrar.
     */
    static int cod_documento; //Después de guardar este documento, contiene el codigo del documento insertado.
    static int ejercicio; //Después de guardar este documento, contiene el ejercicio del documento insertado.
    /**
     * Overwritten after a save with the operation actually inserted, so a document started as a
     * generic sale ends up holding ALBARAN or FACTURA; the cobro rules and abrirDocumento branch
     * on this value.
     */
    static int operacion; //30 (pedido), 50 (albarán) o 70 (factura).
    /**
     * Taken in onCreate from the intent or the preferences and changed by the series spinner; each
     * change is copied into documento and into the local draft header.
     */
    static int serie;
    /**
     * condicion_venta and instalacion are only written here, after a save or when a stored
     * document is loaded, from that document's own values; being static, they stay readable after
     * this screen closes.
     */
    static int condicion_venta;
    static int instalacion;
    
    /**
     * Client e-mail, set from the client record for a new document or from the stored document in
     * view mode; this class only writes it.
     */
    static String mail;
    
    /**
     * Count of Linea objects appended to documento.getLineas() during this session, description
     * rows included. It is reset to 0 for each new document and eliminarLinea does not decrement
     * it.
     */
    static public int ultima_linea;

    /**
     * Net quantity of each article already placed in this document, keyed by producto and articulo
     * joined as one string. Lines with a lot are counted in control_stock_lote instead, keyed by
     * producto + articulo + lote. Both maps are created only in the new-document branch of
     * onCreate and are read through controlStock and controlStockLote.
     */
    static private Map<String, Double> control_stock; 
    static private Map<String, Double> control_stock_lote; 
    
    /**
     * Rows shown in lvDetalleDocumento, description-only rows included. It is kept in step with
     * documento.getLineas(), where eliminarLineaDocumento finds entries by line code. Being
     * static, it survives until the next onCreate replaces it.
     */
    static BaseAdapter_Documento_DetalleLinea adapter;
    /**
     * Document being built: header, lines and per-IVA totals. insertarImporteLinea,
     * modificarImporteLinea and eliminarImporteLinea keep its totals matched to the rows, and
     * setPendiente(getTotal()) follows every batch of changes because nothing can be collected
     * before saving.
     */
    static DocumentoInserccion documento;
    static Cliente cliente;
    static Contacto contacto;
    
    /**
     * Installation passed in the intent (-1 when absent). It is saved with the local draft, copied
     * into documento, and sent to Actividad_Articulos only when the sale condition is 1.
     */
    private int cod_instalacion; //Usado para definir el código de instalación a insertar/modificar
    /**
     * Value of the "proceso" extra; it is only saved with the local draft header.
     */
    private int proceso;
    
    static Bitmap bitmap_final;
    static Bitmap bitmap_dibujo;
	
	/**
	 * Each dialog shown overwrites this field, so a button listener always cancels the dialog
	 * shown most recently.
	 */
	private Dialog instance_dialog; //Usado para poder cerrar el dialog dentro del "onClick" del button.

    private long cod_documento_local;  //Usado para poder guardar los datos en la bd local

    /**
     * Becomes true once the server accepts the document. From then on onBackPressed sets RESULT_OK
     * and closes without asking and without deleting anything.
     */
    private boolean documento_finalizado; //Usado para saber si se ha hecho algún tipo de documento o no ha llegado a realizarse.
    /**
     * False when a stored document is viewed; passed to the signature screen as the "nuevo" extra.
     */
    private boolean nuevo;
    /**
     * True for new documents so the series spinner listener ignores its first onItemSelected call,
     * which Android makes after cargarSeries sets the adapter and the initial selection. Without
     * it, opening the screen would already rewrite the draft header.
     */
    private boolean initialDisplay;

	/**
	 * IVA regime of the document: IVADOCUMENTO_NORMAL, IVADOCUMENTO_B or IVADOCUMENTO_B_IVA. It is
	 * read from the intent, written onto each new line and into the draft, and changed through
	 * spinner positions 0, 1 and 2.
	 */
	private int tipo_iva_documento;
	
	/**
	 * Guard against repeated taps. It is set before delayed work is posted. Runnables that stay on
	 * this screen clear it themselves; those that open another activity leave it set until
	 * onResume clears it on return.
	 */
	private boolean realizando_operacion;

    //Layout
    
    private RelativeLayout tab1, tab2;
    private RelativeLayout rlDetalleArticulos, rlResumen, rlCliente, rlSerie;
    
    private TextView tvMensaje;
    private TextView tvTitulo;
    
    private EditText etObservaciones;
    
    private ImageView ivCorreo, ivImprimir, ivFirma, ivCobros;
    private ImageView ivGuardar;

    private SharedPreferences preferences;
    
    private Button btnAnadir, btnAtras;
    
    private ListView lvDetalleDocumento;
    
    /**
     * Assigned only in cargarSeries, which runs for new documents; a tap on rlSerie is forwarded
     * to it.
     */
    private Spinner spSeries;

    //Constantes

	private static final int DETALLE_LINEA = 2;
	/**
	 * DETALLE_LINEA is both the request code for inserted lines and the "Actividad" extra sent to
	 * the line screen; MODIFICAR_LINEA is the request code for edited lines.
	 */
	private static final int MODIFICAR_LINEA = 3;
	/**
	 * ELIMINAR_LINEA and VER_ARTICULO are item ids of the row context menu, compared again in
	 * onContextItemSelected.
	 */
	private static final int ELIMINAR_LINEA = 4;


    private static final int VER_ARTICULO = 6;
	private static final int VENTA_CLIENTE_VARIOS = 7; //Usado para cargar el cliente varios seleccionado por el usuario

	private static final int COBRAR_DOCUMENTO = 9; //Usado para cargar la interfaz de cobro del documento
    
    //Métodos
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actividad_documento); //Vincula la actividad a la interfaz
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(context); //Parámetros de configuración de la aplicación.
        bd = new BaseDatos(context); //Acceso a la BD.
		// Clears the pre-order flag so onResume builds ordinary lines unless another screen sets
		// it again before returning.
		Varios.pre_pedido = false;
		realizando_operacion = false;
        documento_finalizado = false; //Por defecto, el documento no se ha realizado.
        
        tvTitulo = (TextView) findViewById(R.id.tvTitulo);
        
        ivCorreo = (ImageView) findViewById(R.id.ivCorreo);
        ivCorreo.setOnClickListener(this);
        
        ivImprimir = (ImageView) findViewById(R.id.ivImprimir);
        ivImprimir.setOnClickListener(this);
        
        ivFirma = (ImageView) findViewById(R.id.ivFirma);
        ivFirma.setOnClickListener(this);
        
        ivCobros = (ImageView) findViewById(R.id.ivCobros);
        ivCobros.setOnClickListener(this);

        ivGuardar = (ImageView) findViewById(R.id.ivGuardar);
        ivGuardar.setOnClickListener(this);
        
        btnAtras = (Button) findViewById(R.id.btnAtras);
        btnAtras.setOnClickListener(this);

        rlCliente = (RelativeLayout) findViewById(R.id.rlCliente);
        rlCliente.setOnClickListener(this);
        
        rlDetalleArticulos = (RelativeLayout) findViewById(R.id.rlDetalleArticulos);
        rlDetalleArticulos.setOnClickListener(this);
        // The lines tab starts selected with tab1 visible, the same state mostrarListado sets
        // later.
        rlDetalleArticulos.setSelected(true);
        
        rlResumen = (RelativeLayout) findViewById(R.id.rlResumen);
        rlResumen.setOnClickListener(this);

        rlSerie = (RelativeLayout) findViewById(R.id.rlSerie);
        rlSerie.setOnClickListener(this);
        
        tab1 = (RelativeLayout) findViewById(R.id.tab1);
        tab1.setVisibility(View.VISIBLE);
        tab2 = (RelativeLayout) findViewById(R.id.tab2);

        tvMensaje = (TextView) findViewById(R.id.tvMensaje);
        tvMensaje.setOnClickListener(this);

        adapter = new BaseAdapter_Documento_DetalleLinea(context);
        
        etObservaciones = (EditText) findViewById(R.id.etObservaciones);
        
        contacto = null;
        
        //Imagenes usadas para el dibujo de la firma.
        bitmap_final = null;
        bitmap_dibujo = null;

        // getExtras() must be non-null, because both branches read extras. In view mode only
        // presentarDatos runs, so this instance never assigns lvDetalleDocumento, spSeries,
        // btnAnadir or the stock maps.
        if(getIntent().getExtras().getInt("ventana", -1) == 3){ //Si la ventana anterior no es 3, entonces se trata de un documento nuevo.
        	nuevo = false;
        	btnAtras.setText("Atrás");
        	presentarDatos();
        }else{ //Se trata de un documento nuevo

				// Any failure during setup closes the screen. An Excepcion shows its own message;
				// any other exception shows a generic client error.
				try {
					btnAtras.setText("Cancelar");
					documento = new DocumentoInserccion(); //Obtiene un nuevo documento
					nuevo = true;
					initialDisplay = true;
					cod_documento = -1; //Indica que todavía no se ha insertado el registro en el servidor.
					ejercicio = -1; //Indica que todavía no se ha insertado el registro en el servidor.
					// The maps are static, so they are recreated here to drop quantities left over
					// from an earlier document.
					control_stock = new HashMap<String, Double>();
					control_stock_lote = new HashMap<String, Double>();
					ultima_linea = 0;           
			        btnAnadir = (Button) findViewById(R.id.btnAnadir);
			        btnAnadir.setOnClickListener(this);
			        ImageView ivMas = (ImageView) findViewById(R.id.ivMas);
			        ivMas.setOnClickListener(this);
			        ImageView ivBorraInstalacion = (ImageView) findViewById(R.id.ivBorrar);
			        ivBorraInstalacion.setOnClickListener(this);
			        lvDetalleDocumento = (ListView) findViewById(R.id.lvDetalleDocumento);
			        lvDetalleDocumento.setAdapter(adapter);
					// Long-press options exist only while editing; mostrarVentanaFinal unregisters
					// them once the document is saved.
					registerForContextMenu(lvDetalleDocumento); // Con esto vinculo el context menu a la lista
					lvDetalleDocumento
							.setOnItemClickListener(new OnItemClickListener() { //El valor posición indica el número de línea seleccionado, teniendo los artículos y las descripciones
										// Tapping a row opens it for editing. Gift rows, and rows
										// whose getLineaMdificable() is not 1 such as description
										// rows, do nothing. realizando_operacion blocks a second
										// tap until onResume clears it on return, or until a catch
										// block clears it on failure.
										public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
											
											if(((Linea) adapter.getItem(position)).getImprimible() != Constantes.IMPRIMIBLE_REGALO){ //Si la línea es susceptible de modificar...
											
												if((((Linea) adapter.getItem(position)).getLineaMdificable() == 1)&&(! realizando_operacion)){
													realizando_operacion = true;
													final ProgressDialog progressDialog = ProgressDialog
												 			.show(context, null, "Cargando ...");
													// Posting with a Constantes.RETARDO_BOTON delay lets
													// the progress dialog appear before the article is
													// loaded on the main thread.
													new Handler().postDelayed(new Runnable() {
									
														@Override
														public void run() {
									
															try {
									
																Linea linea = (Linea) adapter.getItem(position);
									
																Articulo art = new Articulo();
																art.setProducto(linea.getProducto());
																art.setArticulo(linea.getArticulo());
																// Reloads the full article for the row's producto
																// and articulo, using the warehouse in the
																// "cod_almacen" preference (-1 when unset).
																art.obtenerArticulo(preferences.getInt("cod_almacen", -1), context);
																
																Intent intent = new Intent(context, Actividad_Documento_DetalleLinea.class);
																intent.putExtra("LineaPedido", linea);
																intent.putExtra("Articulo", art);
																intent.putExtra("DescuentoLinea", cliente.getDescuentoLinea());
																intent.putExtra("Accion", "Modificar");
																intent.putExtra("Actividad", DETALLE_LINEA);
																// The edited lines come back to onActivityResult
																// under MODIFICAR_LINEA; the progress dialog is
																// dismissed only after the launch call returns.
																startActivityForResult(intent, MODIFICAR_LINEA);
									
																progressDialog.dismiss();
															
															} catch (Excepcion e) {
																e.lanzarExcepcion(context);
																realizando_operacion = false;
																progressDialog.dismiss();
															} catch(Exception e) {
																Dialogo.dialogoSimple(context, "No se pudo cargar el artículo");
																realizando_operacion = false;
																progressDialog.dismiss();
															}
														}
													}, Constantes.RETARDO_BOTON);
												}
											
											}
										}
									});
							// Extras and their fallbacks: tipo_documento 0, cod_documento -1 (no
							// saved draft to resume), cod_instalacion -1, tipo_iva_documento 0 and
							// proceso -1.
							operacion = getIntent().getExtras().getInt(
							"tipo_documento", 0);
							cod_documento_local = getIntent().getExtras().getLong(
							"cod_documento", -1);
							cod_instalacion = getIntent().getExtras().getInt(
							"cod_instalacion", -1);
							tipo_iva_documento = getIntent().getExtras().getInt(
									"tipo_iva_documento", 0);
							proceso = getIntent().getExtras().getInt("proceso", -1);
							// An official series in 0-499 from "cod_serie" comes first, otherwise
							// a non-official one of 500 or more from "cod_serie_no". In both cases
							// a "cod_serie" extra overrides it. Example: cod_serie -1 and
							// cod_serie_no 501 with no extra give serie 501; cod_serie -1 and
							// cod_serie_no 300 end the screen.
							if((preferences.getInt("cod_serie", -1) >= 0)&&(preferences.getInt("cod_serie", -1) < 500)) {
								serie = getIntent().getExtras().getInt("cod_serie", preferences.getInt("cod_serie", -1)); 
							}else if(preferences.getInt("cod_serie_no", -1) >= 500){
								serie = getIntent().getExtras().getInt("cod_serie", preferences.getInt("cod_serie_no", -1));
							}else{
								Dialogo.dialogoSimple(context, "No tiene configurada una serie válida");
								// finish() only schedules the close, so onCreate goes on until the
								// isFinishing() check below.
								finish();
							}
											
							// The title follows the operation, or for other operations the
							// "facturas" and "albaranes" preferences, both defaulting to true.
							// "Venta" means the user picks albarán or factura later, in
							// guardarDocumento.
							if(operacion == Constantes.PEDIDO){
								tvTitulo.setText("Pedido");
							}else if((preferences.getBoolean("facturas", true))&&(preferences.getBoolean("albaranes", true))){ //Para permitir tanto albaranas como facturas...
								tvTitulo.setText("Venta");
							}else if(preferences.getBoolean("facturas", true)){ //Solo facturas...
								tvTitulo.setText("Factura");
							}else if(preferences.getBoolean("albaranes", true)){ //Solo albaranes...
								tvTitulo.setText("Albarán");
							}else{
								tvTitulo.setText("");
							}
														
					// A general-client sale brings its Cliente serialized in the intent. Otherwise
					// the client comes from the "cod_cliente" preference, where 0 sends the user
					// to Actividad_Contactar and closes this screen.
					if (getIntent().getExtras().getInt("ventana", -1) == VENTA_CLIENTE_VARIOS) {
					
						cliente = (Cliente) getIntent().getExtras().getSerializable("cliente");
						cod_cliente = cliente.getCodigo();
					} else {//Si no hay datos del cliente obtiene el número de cliente desde las preferencias del usuario.
							
						if(preferences.getInt("cod_cliente", -1) == 0){
							Intent intent = new Intent(context, Actividad_Contactar.class);
							startActivity(intent);
							finish();
						}else{
							obtenerCliente();
						}
					}
					
					// A missing series or client, or a refused client, has already called finish(),
					// so no local draft is stored and the article list is not opened.
					if(isFinishing()) return;
					
					// A cod_documento extra resumes a stored draft. The header is rebuilt from the
					// client before reiniciarDocumento replays the stored lines, whose amounts are
					// added onto documento's totals.
					if(cod_documento_local != -1){
						inicializarDocumento();
						presentarDatosCliente();
						reiniciarDocumento();
					}else{
						// A new draft is keyed by the current time in milliseconds; its lines are
						// stored and later queried under this same key.
						Date date = new Date();
						cod_documento_local = date.getTime(); //En milisegundos.
						inicializarDocumento();
						presentarDatosCliente();
						
						// Reset only for a fresh draft; when a draft is resumed the flag keeps its
						// previous value.
						Actividad_Articulos.inicializar_seleccionados = false;
						
						//Se almacena el documento en la BD local
						bd.almacenarDocumentoLocal(cod_documento_local, 
												   cod_instalacion, 
												   operacion, 
												   cod_cliente, 
												   serie, 
												   tipo_iva_documento, 
												   proceso);
						// The header saved just above records installation, operation, client,
						// series, IVA regime and proceso. It lets the draft be resumed later, and
						// eliminarDocumentoLocal removes it on discard or after a successful save.
						bd.close();
					}
					
					// cargarSeries runs after the header is built because its listener and its
					// initial selection work on documento and tipo_iva_documento.
					cargarSeries();
					mostrarArticulos(); //Muestra el listado de los artículos para que el operador cargue el documento.

				} catch (Excepcion e) {
					e.lanzarExcepcion(context);
					finish();
				} catch (Exception e) {
					Dialogo.dialogoSimple(context, "No se pudo obtener los datos del cliente");
					finish();
				}
        }

		// Runs in both modes, so the empty-list message and the save icon match whatever the
		// adapter holds at this point.
		mostrarOcultarMensaje();
		mostrarOcultarIvGuardar();
    }
    
   	/**
   	 * Handles the four screens started for a result. Inserted or edited lines are applied in one
   	 * pass to the adapter, documento, the stock maps and the local draft, then the totals are
   	 * redrawn. In the line and client branches an exception stops the pass and is ignored.
   	 */
   	@Override
   	protected void onActivityResult(int requestCode, int resultCode,
   			Intent data) {
   		super.onActivityResult(requestCode, resultCode, data);
   		
   		if((resultCode == RESULT_OK)&&(requestCode == DETALLE_LINEA)){ //Si se ha llegado a seleccionar/generar uno o varios líneas (Según sea el caso).
   			
   			try{
   				// The "Lineas" extra is an ArrayList of Linea; null entries are skipped.
   				ArrayList<Linea> array = (ArrayList<Linea>) data.getExtras().getSerializable("Lineas");
   				
   				for(int i = 0; i < array.size(); i++){
   					
   					Linea lp = array.get(i);
   					
   					if(lp != null){ //El objeto lp no debería de ser nulo nunca cuando se recibe un resultado satisfactorio.
   							
						// Marks the article in Actividad_Articulos under the same producto +
						// articulo key that the stock maps use.
						Actividad_Articulos.marcarProducto(lp.getProducto() + lp.getArticulo());
   							
   						// Pedido lines keep their observations inside the row. Albarán and factura
   						// lines move them into a separate description row added right after.
   						if(operacion == Constantes.PEDIDO){ //Documento nuevo tipo Pedido de venta...
   						
	   						adapter.add(lp); //Siempre se insertará el artículo en el Listview
	   						adapter.notifyDataSetChanged();
	   						lvDetalleDocumento.setSelection(adapter.getCount() - 1); //Apunta hacia la última línea insertada del ListView.
							mostrarOcultarMensaje();
							mostrarOcultarIvGuardar();
	   						// insertarImporteLinea adds the amount to the totals of the line's IVA
	   						// type. The same Linea object is then held by both the adapter and
	   						// documento.
	   						documento.insertarImporteLinea(lp.getIva(), lp.getImporteLinea(), context, preferences.getString("cod_empresa", "")); //Función necesaria para más adelante hacer un cálculo global de los precios totales del documento
	   						documento.getLineas().add(lp); //Se obtiene directamente la referencia de la línea.
	   						ultima_linea++;
   							// A new line counts fully against stock with an old quantity of 0, so
   							// a key holding 5 becomes 8 when 3 are added.
   							guardarControlStock(
								lp.getProducto() + lp.getArticulo(), 
								lp.getCantidad(), 
								0); //El último parámetro indica la cantidad "viejo" de la línea.
								
							bd.almacenarLineaPedidoLocal(cod_documento_local, lp);
							bd.close(); //Cierra la BD
							
   						}else{ //Documento nuevo tipo Factura o Albarán de venta...
   							
   							// The observations are read before the line is cleared so they can
   							// still go into the description row.
   							String observaciones = lp.getObservaciones();
							if(! lp.getObservaciones().equals("")){
								lp.setObservaciones(""); //Para que no se represente en la fila de la línea (queda como una descripción al no ser un artículo a insertar como tal).
							}
							
							adapter.add(lp); //Siempre se insertará el artículo en el Listview
	   						adapter.notifyDataSetChanged();
	   						lvDetalleDocumento.setSelection(adapter.getCount() - 1); //Apunta hacia la última línea insertada del ListView.
							mostrarOcultarMensaje();
							mostrarOcultarIvGuardar();
	   						documento.insertarImporteLinea(lp.getIva(), lp.getImporteLinea(), context, preferences.getString("cod_empresa", "")); //Función necesaria para más adelante hacer un cálculo global de los precios totales del documento
	   						documento.getLineas().add(lp); //Se obtiene directamente la referencia de la línea.
	   						ultima_linea++;
   							
	   						// A line with a lot is counted only in the lot map; a line without one
	   						// only in the product map.
	   						if(! lp.getLote().equals("")){
	   							guardarControlStockLote(
   									lp.getProducto() + lp.getArticulo(), 
   									lp.getLote(), 
   									lp.getCantidad(), 
   									0); //El último parámetro indica la cantidad "viejo" de la línea.
	   						}else{
	   							guardarControlStock(
   									lp.getProducto() + lp.getArticulo(), 
   									lp.getCantidad(), 
   									0); //El último parámetro indica la cantidad "viejo" de la línea.
	   						}
							
							bd.almacenarLineaPedidoLocal(cod_documento_local, lp);
							bd.close(); //Cierra la BD
							
							// The description row holds only the text, with lineaModificable 0 and
							// the description flag, so it can be deleted but not edited. No amount
							// is added to the totals for it.
							if(! observaciones.equals("")){
								Linea l = new Linea();
								l.setObservaciones(observaciones);
								l.setLineaModificable(0);
								l.setLineaDescripcion(true);

								adapter.add(l); //Siempre se insertará el artículo en el Listview
		   						adapter.notifyDataSetChanged();
		   						lvDetalleDocumento.setSelection(adapter.getCount() - 1); //Apunta hacia la última línea insertada del ListView.
								mostrarOcultarMensaje();
								mostrarOcultarIvGuardar();
								
								bd.almacenarLineaPedidoLocal(cod_documento_local, l);
								documento.getLineas().add(l);
								ultima_linea++;
							}
   						}
   					}
   				}
   				
   				// Pendiente is reset to the total after each batch, because no payment can exist
   				// before the document is saved.
   				documento.setPendiente(documento.getTotal());
   				mostrarDatosDocumento();
   				
   				// The article list reopens after each insertion so the user can keep adding lines.
   				mostrarArticulos(); //Vuelve a mostrar el listado de artículos para seguir añadiendo líneas.
   			}catch(Exception e){}
   		}
   		
        // Edited lines are matched to rows by getCodigo(). A returned line with no matching row is
        // added as a new one, with an old quantity of 0.
        if((resultCode == RESULT_OK)&&(requestCode == MODIFICAR_LINEA)){            
           
        	try{
        		
        		ArrayList<Linea> array = (ArrayList<Linea>) data.getExtras().getSerializable("Lineas");
				
				for(int i = 0; i < array.size(); i++){
					
					Linea linea = array.get(i);
					boolean modificada = false;
					
					if(linea != null){
						
						for(int j = 0; j < adapter.getCount(); j++){
							if(linea.getCodigo() == ((Linea) adapter.getItem(j)).getCodigo()){
								
								// For albaranes and facturas the observations are cleared on the
								// edited line; no description row is created for them here.
								if(operacion != Constantes.PEDIDO){										
									linea.setObservaciones(""); //Para que no se represente en la fila de la línea (queda como una descripción al no ser un artículo a insertar como tal).
								}
								
								//Se sustituye en adaptador...
								documento.modificarImporteLinea(
									linea.getIva(),
									linea.getImporteLinea(), 
									((Linea) adapter.getItem(j)).getImporteLinea(), //En el segundo, se debe indicar el valor anterior.
									context, 
									preferences.getString("cod_empresa", ""));
								// The totals were adjusted just above by the difference between
								// the new amount and the old one still held by the adapter row;
								// modificarLinea then swaps the whole line inside documento.
								documento.modificarLinea(linea); //Reemplaza toda la línea en el documento.
								
								if(linea.getLote().equals("")){
									guardarControlStock(
										linea.getProducto() + linea.getArticulo(), 
										linea.getCantidad(), 
										((Linea) adapter.getItem(j)).getCantidad()); //El último parámetro es el último valor obtenido; el valor viejo. 
								}else{
									guardarControlStockLote(
										linea.getProducto() + linea.getArticulo(), 
										linea.getLote(), 
										linea.getCantidad(), 
										((Linea) adapter.getItem(j)).getCantidad()); //El último parámetro es el último valor obtenido; el valor viejo.
								}
								
								// The row is replaced only after its old amount and quantity have
								// been read. Doing it earlier would make old equal new and leave
								// totals and stock unchanged. Example: a key at 8 with this line
								// going from 5 to 2 gives 8 - 5 + 2 = 5.
								adapter.setItem(j, linea);
								adapter.notifyDataSetChanged();
								mostrarOcultarMensaje();
								mostrarOcultarIvGuardar();
								
								bd.modificarLineaPedidoLocal(linea.getCodigo(), linea);
								bd.close(); //Cierra la BD.
								
								modificada = true;
								// Stops at the first row with the same code, so line codes are
								// expected to be unique within the list.
								break; //Salimos del bucle
							}
						}
						
						//Si la linea se ha modificado ya, no hace falta añadir a la lista.
						if(! modificada){
							
							//Si la línea no está insertada en el adaptador, se inserta.
							adapter.add(linea);
	   						adapter.notifyDataSetChanged();
	   						lvDetalleDocumento.setSelection(adapter.getCount() - 1); //Apunta hacia la última línea insertada del ListView.
	   						mostrarOcultarIvGuardar();
							mostrarOcultarMensaje();
							
							documento.insertarImporteLinea(linea.getIva(),
								linea.getImporteLinea(), 
								context, 
								preferences.getString("cod_empresa", "")); //Función necesaria para más adelante hacer un cálculo de los precios totales del documento
							documento.getLineas().add(linea); //Se añade la línea al documento.
														
							if(! linea.getLote().equals("")){
								guardarControlStockLote(
	   								linea.getProducto() + linea.getArticulo(), 
	   								linea.getLote(), 
	   								linea.getCantidad(), 
	   								0); //El último parámetro indica que es nuevo y por lo tanto el valor viejo es 0.
							}else{
								guardarControlStock(
	   								linea.getProducto() + linea.getArticulo(), 
	   								linea.getCantidad(), 
	   								0); //El último parámetro indica que es nuevo y por lo tanto el valor viejo es 0.
							}
							
							bd.almacenarLineaPedidoLocal(cod_documento_local, linea);
							bd.close(); //Cierra la BD.
						}
				    }
				}
				
				documento.setPendiente(documento.getTotal());
				mostrarDatosDocumento();
	            
            }catch(Exception e){}
        }

   	    // A new general client replaces the current one, and inicializarDocumento copies its data
   	    // into the header again.
   	    if((resultCode == RESULT_OK)&&(requestCode == VENTA_CLIENTE_VARIOS)){
   	    	
   	    	try{ //Carga del nuevo cliente...
   	    		
	    		cliente = (Cliente) data.getExtras().getSerializable("cliente");
	    		cod_cliente = cliente.getCodigo();
	    		inicializarDocumento();
	    		presentarDatosCliente();
	    		
   	    	}catch(Exception e){} //Si no se ha cargado el cliente, se dejará el anterior.
   	    }
   	    
   	    // Only RESULT_OK changes anything. The pending amount comes back from the cobro screen,
   	    // and at 0 the cobro button collapses to width 0 so nothing more can be collected.
   	    if(requestCode == COBRAR_DOCUMENTO){
            if(resultCode == RESULT_OK){
        		double pendiente = data.getExtras().getDouble("pendiente");
            	
            	documento.setPendiente(pendiente);
            	if(pendiente == 0){
            		
    				//Oculta el botón de cobros
    				RelativeLayout rlCobros = (RelativeLayout) findViewById(R.id.rlCobros);
    				LayoutParams p = (RelativeLayout.LayoutParams) rlCobros.getLayoutParams();
    				p.width = 0;
    				rlCobros.setLayoutParams(p);
    				
            	}
            	
	        	mostrarDatosDocumento();
            }
   	    }

   	}

   	/**
   	 * Leaving a stored document only closes the screen. For a new one: a saved document returns
   	 * RESULT_OK; an unsaved one with no rows has its draft deleted silently; an unsaved one with
   	 * rows asks first. Keeping the draft for later is offered only while a visit route is
   	 * followed; otherwise the user can only discard or stay.
   	 */
   	@Override
   	public void onBackPressed() {
   		if(getIntent().getExtras().getInt("ventana", -1) == 3){
   			finish();
   		}else{
   			// The route case offers three answers: keep the draft, discard it, or stay on the
   			// screen.
   			if(Actividad_Cliente_Inicio_PageAdapter.siguiendo_ruta_visita){ //Si se entra aquí, la aplicación está siguiendo la ruta de trabajo de un comercial.
   				
   				if(! documento_finalizado){
   	   				if(adapter.getCount() > 0){ //Pregunta lo que hay que hacer con el documento, ya que por lo menos se ha insertado una línea
   	   					
						// "Continuar más tarde" keeps the local draft, so the screen can later be
						// reopened on it through the cod_documento extra.
						OnClickListener click_guardar = new OnClickListener() {
							
							@Override
							public void onClick(View v) {
   	   							
   	   							try{
   	   								// Hides the keyboard. getCurrentFocus() can return null, and
   	   								// the catch absorbs that case.
   	   								InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
   	   								inputManager.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
   	   							}catch(Exception e){} 
   	   							
   	   							try{
			   						instance_dialog.cancel();
			   						
   	   								// Both finish() and Actividad_Articulos.finalizar() are
   	   								// called; an exception from either is ignored.
   	   								finish();
   	   								Actividad_Articulos.finalizar();
   	   							}catch(Exception e){}
							}
						};
						
						OnClickListener click_descartar = new OnClickListener() {
							
							@Override
							public void onClick(View v) {
	   							// Discarding removes the draft with eliminarDocumentoLocal before
	   							// the screen closes.
	   							bd.eliminarDocumentoLocal(cod_documento_local);
	   							bd.close();
	   							
	   							try{ 
	   								InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
	   								inputManager.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
	   							}catch(Exception e){} 
   	   							
   	   							try{
			   						instance_dialog.cancel();
			   						
   	   								finish();
   	   								Actividad_Articulos.finalizar();
   	   							}catch(Exception e){}
							}
						};
						
						OnClickListener click_cancelar = new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
		   						instance_dialog.cancel();
							}
						};

	   					// The map keys are the button captions. HashMap has no defined iteration
	   					// order, so the order of the three buttons depends on how
	   					// Dialogo.preguntaMultiple reads the map.
	   					Map<String, OnClickListener> map = new HashMap<String, OnClickListener>();
	   					map.put("Continuar más tarde", click_guardar);
	   					map.put("Descartar el documento", click_descartar);
	   					map.put("Cancelar", click_cancelar);

		   				Dialog dialog = Dialogo.preguntaMultiple(context, "Salir", null, true, map);
		   				instance_dialog = dialog;
	   					instance_dialog.show();
   	   								
   	   				}else{ //El documento se ha abierto pero ningún artículo se ha cargado. En este caso, el documento es eliminado.
   	   					
   						// With no rows there is nothing worth keeping, so the draft is deleted
   						// without asking.
   						bd.eliminarDocumentoLocal(cod_documento_local);
   						bd.close();
   						
   						try{
   							InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
   							inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
   						}catch(Exception e){} 
   						
   						try{
			   				finish();
   							Actividad_Articulos.finalizar();
   						}catch(Exception e){}

   	   				}
   				}else{
   					
   					// The caller receives RESULT_OK only for a document that reached the server.
   					setResult(RESULT_OK);

   					try{
   						InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
   						inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
   					}catch(Exception e){} 
   					
   					try{
   		   				finish();
   						Actividad_Articulos.finalizar();
   					}catch(Exception e){}
   				}
   			
   			}else{
   				if(! documento_finalizado){
	   				if(adapter.getCount() > 0){ //Pregunta lo que hay que hacer con el documento, ya que por lo menos se ha insertado una línea
	   					
	   					// Outside a route, "Si" discards the draft and closes; there is no option
	   					// to keep it for later.
	   					OnClickListener click_1 = new OnClickListener() {
	   						
	   						@Override
	   						public void onClick(View v) {
	   	   						bd.eliminarDocumentoLocal(cod_documento_local);
	   	   						bd.close();
	   	   						
	   	   						try{
	   	   							InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
	   	   							inputManager.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
	   	   						}catch(Exception e){} 
	   	   						
	   	   						try{
	   	   	   						finish();
	   	   							Actividad_Articulos.finalizar();
	   	   						}catch(Exception e){}
	   						}
	   					};
	   					
	   					OnClickListener click_2 = new OnClickListener() {
	   						
	   						@Override
	   						public void onClick(View v) {
	   							
	   	   						instance_dialog.cancel();
	   						}
	   					};
		   				
		   				Dialog dialog = Dialogo.preguntaDoble(
		   					context, 
		   					null, 
		   					"¿Seguro que desea salir?", 
		   					true, 
		   					"Si", 
		   					click_1, 
		   					"No", 
		   					click_2);
		   				instance_dialog = dialog;
	   					instance_dialog.show();
	   								
	   				}else{
	   					bd.eliminarDocumentoLocal(cod_documento_local);
	   					bd.close();
	   					
	   					try{ 
	   						InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
	   						inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
	   					}catch(Exception e){} 
	   					
	   					try{
	   		   				finish();
	   						Actividad_Articulos.finalizar();
	   					}catch(Exception e){}
	   	   				
	   				}
	   			}else{
	   				
	   				setResult(RESULT_OK);
	   				
	   				try{ 
	   					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
	   					inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
	   				}catch(Exception e){} 
	   				
	   				try{
	   	   				finish();
	   					Actividad_Articulos.finalizar();
	   				}catch(Exception e){}
	   			}
   			}
   		}
   	}
 
   	/**
   	 * An article chosen in Actividad_Articulos arrives through static Varios fields rather than a
   	 * result: articulo other than -1 with a non-empty producto means a selection is pending. A
   	 * Linea is built from the loaded article and the line screen opens under DETALLE_LINEA.
   	 * realizando_operacion is cleared first for any earlier tap that left it set.
   	 */
   	@Override
   	protected void onResume() {
 		super.onResume();
 		
 		realizando_operacion = false;
 		
 		if((Varios.articulo != -1)&&(! Varios.producto.equals(""))){
 			try{
  				
       			Articulo art = new Articulo();
       			art.setProducto(Varios.producto);
       			art.setArticulo(Varios.articulo);
       			// For a pre-order, the unit quantity, discount and prices chosen in the article
       			// list are copied into the article before it is loaded.
       			if(Varios.pre_pedido){
	       			art.setCandidadUv(Varios.candidad_uv);
	       			art.setDescuentoUv(Varios.descuento_uv);
	       			art.setPrecioRealUv(Varios.precio_real_uv);
	       			art.setPrecioUv(Varios.precio_uv);
       			}
       			art.obtenerArticulo(preferences.getInt("cod_almacen", -1), context); //Usa como código de almacén el configurado en las preferencias del usuario.
       			
				Linea lp = new Linea();
				lp.setArticulo(art.getArticulo());
				lp.setDescripcion(art.getNombre());
				lp.setAlmacen(preferences.getInt("cod_almacen", -1));
				lp.setIva(art.getTipoIva());
				lp.setTipoIvaDocumento(tipo_iva_documento);
				lp.setProducto(art.getProducto());
				lp.setNombre(art.getNombre());
				lp.setActividad(art.getActividad());
				lp.setTocaExistencias(art.getTocaExistencia());
				lp.setConversion(art.getConversion());
				lp.setCualidades(art.getCualidades());
				lp.setDocumento(operacion);
				lp.setTipoProducto(art.getTipoProducto());
				lp.setTipoArticulo(art.getTipoArticulo());
				
				// Only the first image id, if there is one, is kept on the line.
				if(art.getIdsImagenes().size() > 0){
					lp.setIdImagen(art.getIdsImagenes().get(0));
				}
				
				// Pre-order lines are flagged with setPrepedido(1) so the line screen receives
				// them marked.
				if(Varios.pre_pedido){
					lp.setPrepedido(1);
				}

	   			Intent intent = new Intent(context, Actividad_Documento_DetalleLinea.class);
				intent.putExtra("LineaPedido", lp);
				intent.putExtra("Articulo", art);
				intent.putExtra("DescuentoLinea", cliente.getDescuentoLinea());
				intent.putExtra("Accion", "Insertar");
				intent.putExtra("Actividad", DETALLE_LINEA);
	 			// The Varios fields are reset before the line screen starts, so the next onResume
	 			// does not open the same article again; both catch blocks reset them as well.
	 			Varios.articulo = -1;
	 			Varios.producto = "";
	 			Varios.candidad_uv = -1.0;
	 			Varios.descuento_uv = "";
	 			Varios.precio_real_uv = -1.0;
	 			Varios.precio_uv = -1.0;
    			// Stays true while the line screen is open and is cleared by the next onResume.
    			realizando_operacion = true;
				startActivityForResult(intent, DETALLE_LINEA);
	 			
			} catch(Excepcion e) {
	 			Varios.articulo = -1;
	 			Varios.producto = "";
	 			Varios.candidad_uv = -1.0;
	 			Varios.descuento_uv = "";
	 			Varios.precio_real_uv = -1.0;
	 			Varios.precio_uv = -1.0;
				realizando_operacion = false;
				e.lanzarExcepcion(context);
			} catch(Exception e) {
	 			Varios.articulo = -1;
	 			Varios.producto = "";
	 			Varios.candidad_uv = -1.0;
	 			Varios.descuento_uv = "";
	 			Varios.precio_real_uv = -1.0;
	 			Varios.precio_uv = -1.0;
				realizando_operacion = false;
				Dialogo.dialogoSimple(context, "No se pudo cargar el artículo");
			}
        }
   	}
   	
   	/**
   	 * Rows whose getLineaMdificable() is 1 get article detail and delete. Description rows get
   	 * delete only. Other rows get no items.
   	 */
   	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		
		AdapterView.AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
		
		if (((Linea) adapter.getItem(info.position)).getLineaMdificable() == 1) {
			menu.setHeaderTitle("Opciones");
			menu.add(0, VER_ARTICULO, 0, "Detalle artículo");
			menu.add(0, ELIMINAR_LINEA, 0, "Eliminar");

		} else if (((Linea) adapter.getItem(info.position)).isLineaDescripcion()) {
			
			menu.setHeaderTitle("Opciones");
			menu.add(0, ELIMINAR_LINEA, 0, "Eliminar");
		}
	}

   	/**
   	 * Returns the superclass result, so the selection is not reported as consumed. Delete runs at
   	 * once; article detail opens after the usual short delay behind a progress dialog.
   	 */
   	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo info = (AdapterContextMenuInfo) item
				.getMenuInfo();

		if (item.getItemId() == ELIMINAR_LINEA) {
			eliminarLinea(info.position);
		}

		if(item.getItemId() == VER_ARTICULO) {
			
			final Linea linea = (Linea) adapter.getItem(info.position);

			final Intent intent = new Intent(context, Actividad_Articulo_Presentacion.class);
			intent.putExtra("articulo", linea.getArticulo());
			intent.putExtra("producto", linea.getProducto());
			
			final ProgressDialog progressDialog = ProgressDialog.show(context, "", "Cargando ...");
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {

				startActivity(intent);
				progressDialog.dismiss();
				}
			}, Constantes.RETARDO_BOTON);
		}		
		
		return super.onContextItemSelected(item);
	}

    /**
     * Taps that load data or open a screen after a delay are wrapped in realizando_operacion, so
     * repeated taps are ignored while the first one is pending.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
	        case R.id.btnAtras:
	        	if(! realizando_operacion){ //Para evitar que el usuario pueda pulsar varias veces sin querer.
	        		realizando_operacion = true;
	        		onBackPressed();
					// Cleared right away, since onBackPressed only shows a dialog or finishes.
					realizando_operacion = false;
	        	}
	        	break;
	        // The plus and delete icons next to the installation both open Actividad_Contactar.
	        case R.id.ivMas:
	        	Intent intent = new Intent(context, Actividad_Contactar.class);
	        	startActivity(intent);
	        	break;
	        case R.id.ivBorrar:
	        	Intent intent1 = new Intent(context, Actividad_Contactar.class);
	        	startActivity(intent1);
	        	break;
	        case R.id.ivGuardar:
	        	// getCount() includes description rows, so one description row is enough to allow
	        	// saving.
	        	if(adapter.getCount() > 0){
		        	guardarDocumento();
	        	}else{
	        		Dialogo.dialogoSimple(context, "El documento no tiene líneas");
	        	}
	        	break;
        	case R.id.ivImprimir:
        		abrirDocumento();
        		break;
	        // tvMensaje shows only while the list is empty; tapping it reopens the article list.
	        case R.id.tvMensaje:
	        	if(! realizando_operacion){
	        		realizando_operacion = true;
		        	final ProgressDialog progressdialog = ProgressDialog.show(context, "", "Cargando ...");
		            new Handler().postDelayed(new Runnable() {
		            
		                @Override
		                public void run() {
		                	
		                	mostrarArticulos();
		  
		                    progressdialog.dismiss();
		                }
		            }, Constantes.RETARDO_BOTON);
	        	}
	        	break;
			case R.id.ivCobros:
				if((operacion == Constantes.PEDIDO)||(operacion == Constantes.ALBARAN)){//Pedidos y albaranes no permiten el cobro con cadena.
					// A getCadena() of -1 means no cadena is linked, the value quitarMedianero
					// also sets. Any other value blocks cobros for pedidos and albaranes.
					if(documento.getCadena() == -1){
						if(! realizando_operacion){
							realizando_operacion = true;
		        			final ProgressDialog progressdialog = ProgressDialog.show(context, null, "Cargando...");		
							new Handler().postDelayed(new Runnable() {
							
								@Override
								public void run() {

									// DocumentoCobrar carries the server code, ejercicio,
									// operation, series and total. The amount to collect starts at
									// 0, and the current pendiente travels as a separate extra.
									DocumentoCobrar documento_cobrar = new DocumentoCobrar();
									documento_cobrar.setCodigo(cod_documento);
									documento_cobrar.setEjercicio(ejercicio);
									documento_cobrar.setOperacion(operacion);
									documento_cobrar.setSerie(serie);
									documento_cobrar.setTotalDocumento(documento.getTotal());
									documento_cobrar.setImporteCobrar(0); //Por defecto el cobro es cero
									
									//En el método "onActivityResult" obtendrá el importe pendiente tras el cobro
				        			Intent intent = new Intent(context, Actividad_Cobro_Documento.class);
				        			intent.putExtra("documento", documento_cobrar);
				        			intent.putExtra("pendiente", documento.getPendiente());
				        			startActivityForResult(intent, COBRAR_DOCUMENTO);
		
									progressdialog.dismiss(); //Cierra el cuadro de dialogo "Cargando..." 
								}
							}, Constantes.RETARDO_BOTON);
						}
					} else{ //La cadena está relacionada, esto quiere decir que no se puede generar cobros de este tipo de documentos
						Dialogo.dialogoSimple(context, "No se puede realizar el cobro de este tipo de documentos con cadena");
					}
				} else{
					// Facturas can be collected whether or not a cadena is linked.
					if(! realizando_operacion){
						realizando_operacion = true;
	        			final ProgressDialog progressdialog = ProgressDialog.show(context, null, "Cargando...");		
						new Handler().postDelayed(new Runnable() {
						
							@Override
							public void run() {
								DocumentoCobrar documento_cobrar = new DocumentoCobrar();
								documento_cobrar.setCodigo(cod_documento);
								documento_cobrar.setEjercicio(ejercicio);
								documento_cobrar.setOperacion(operacion);
								documento_cobrar.setSerie(serie);
								documento_cobrar.setTotalDocumento(documento.getTotal());
								documento_cobrar.setImporteCobrar(0); //Por defecto el cobro es cero
								
								//En el método "onActivityResult" obtendrá el importe pendiente tras el cobro
	                			Intent intent = new Intent(context, Actividad_Cobro_Documento.class);
	                			intent.putExtra("documento", documento_cobrar);
	                			intent.putExtra("pendiente", documento.getPendiente());
	                			startActivityForResult(intent, COBRAR_DOCUMENTO);

								progressdialog.dismiss(); //Cierra el cuadro de dialogo "Cargando..." 
							}
						}, Constantes.RETARDO_BOTON);
					}
				}
				break;
			case R.id.rlMedianero:
				if(! realizando_operacion){
					// mostrarMedianero may open nothing, so the flag is cleared inside the
					// runnable instead of waiting for onResume.
					realizando_operacion = true;
		        	final ProgressDialog progressdialog = ProgressDialog.show(context, "", "Cargando...");
		            new Handler().postDelayed(new Runnable() {
		            
		                @Override
		                public void run() {
		                	
		                	mostrarMedianero();
		  
		                    progressdialog.dismiss();
		                    realizando_operacion = false;
		                }
		            }, Constantes.RETARDO_BOTON);
				}
	            break;
            case R.id.rlCliente:
            	// mostrarCliente always starts another screen, so the flag stays set until
            	// onResume.
            	if(! realizando_operacion){
	            	realizando_operacion = true;
		        	final ProgressDialog progressdialog = ProgressDialog.show(context, "", "Cargando...");
		            new Handler().postDelayed(new Runnable() {
		            
		                @Override
		                public void run() {
		                	
		                	mostrarCliente();
		  
		                    progressdialog.dismiss();
		                }
		            }, Constantes.RETARDO_BOTON);
            	}
            	break;
            case R.id.btnAnadir:
            	if(! realizando_operacion){
            		realizando_operacion = true;
	            	final ProgressDialog progressdialog = ProgressDialog.show(context, "", "Cargando ...");
	            	new Handler().postDelayed(new Runnable() {
	                
	                    @Override
	                    public void run() {
	                    	
	                    	mostrarArticulos();
	      
	                        progressdialog.dismiss();
	                    }
	                }, Constantes.RETARDO_BOTON);
            	}
            	break;
            case R.id.ivCorreo:
            	Intent intent2 = new Intent(context, Actividad_Documento_Email.class);
            	startActivity(intent2);
                break;
            case R.id.ivFirma:
            	if(! realizando_operacion){
            		// firmar(true) tells the signature screen it was opened from this icon; after
            		// a save it is opened with false. onResume clears the flag.
            		realizando_operacion = true;
            		firmar(true);
            	}
                break;
	        case R.id.rlSerie:
	        	// The row forwards its tap to the spinner. cargarSeries and mostrarVentanaFinal
	        	// remove this listener when no series choice is offered.
	        	spSeries.performClick();
	        	break;
	        case R.id.rlInstalacion:
	        	Intent intent3 = new Intent(context, Actividad_Contactar.class);
	        	startActivity(intent3);
	        	break;
	        case R.id.ivMasMedianero:
	        	anadirMedianero();
	        	break;
	        case R.id.ivBorrarMedianero:
	        	quitarMedianero();
	        	break;
	        case R.id.rlDetalleArticulos:
	        	// The two header rows switch between the lines tab and the totals tab.
	        	mostrarListado();
	        	break;
	        case R.id.rlResumen:
	        	mostrarResumen();
	        	break;    
        }
    }

    /**
     * Loads the client from the "cod_cliente" preference and rejects it when its credit is
     * exhausted. A riesgo of -1 means no limit; otherwise a cancelled risk, or a consumed risk at
     * or above the limit, shows a message and finishes. Example: riesgo 1000 with consumido 1000
     * is refused, while 999.99 passes. onCreate checks isFinishing() afterwards.
     */
    private void obtenerCliente() throws Excepcion, Exception{
		
		int codigo = preferences.getInt("cod_cliente", -1);

		cliente = Cliente.obtenerCliente(codigo, context);
		
		mail = cliente.getMail();
		cod_cliente = cliente.getCodigo();
		
		if(cliente.getRiesgo() != -1){
			
			if(cliente.isRiesgoCancelado() || cliente.getRiesgoConsumido() >= cliente.getRiesgo()){
				Dialogo.dialogoSimple(context, "El cliente actual no tiene suficiente crédito");
				
				try{
					finish();
					Actividad_Articulos.finalizar();
				}catch(Exception e){}
			}
		}
    	
    }

    /**
     * Fills the client header of a new document. The name row collapses and the razón social moves
     * to the alias slot unless the nombre comercial differs from it and is neither empty nor the
     * text "null".
     */
    private void presentarDatosCliente() throws Exception{
    	
        //Vinculación a los campos correspondientes
    	RelativeLayout rlMedianero = (RelativeLayout) findViewById(R.id.rlMedianero);
		rlMedianero.setOnClickListener(this);
    	RelativeLayout rlInstalacion = (RelativeLayout) findViewById(R.id.rlInstalacion);
		rlInstalacion.setOnClickListener(this);

    	TextView tvNombreCliente = (TextView) findViewById(R.id.tvNombre);
    	TextView tvAliasCliente = (TextView) findViewById(R.id.tvAlias);
    	TextView tvTelefono = (TextView) findViewById(R.id.tvTelefono);
    	TextView tvDireccion = (TextView) findViewById(R.id.tvDireccion);
    	TextView tvPoblacion = (TextView) findViewById(R.id.tvPoblacion);
    	TextView tvCP = (TextView) findViewById(R.id.tvCP);
    	TextView tvProvincia = (TextView) findViewById(R.id.tvProvincia);
    	TextView tvNif = (TextView) findViewById(R.id.tvNif);
    	TextView tvFecha = (TextView) findViewById(R.id.tvFecha);
		TextView tvMedianero = (TextView) findViewById(R.id.tvMedianero);

		TextView tvSerie = (TextView) findViewById(R.id.tvSerie);
		TextView tvDocumento = (TextView) findViewById(R.id.tvDocumento);
		
    	if((cliente.getNombreComercial().compareTo(cliente.getRazonSocial()) != 0)&&(cliente.getNombreComercial().compareTo("") != 0)&&(cliente.getNombreComercial().compareTo("null") != 0)){
    		tvNombreCliente.setText(cliente.getRazonSocial());
			tvAliasCliente.setText(cliente.getNombreComercial());
    	}else{
    		tvNombreCliente.setHeight(0);
    		tvAliasCliente.setText(cliente.getRazonSocial());
    	}
    	
    	// A negative medianero hides the row at height 0. Otherwise the medianero's name is shown
    	// and its add and remove icons start responding to taps.
    	if(cliente.getMedianero() < 0){
	   		ViewGroup.LayoutParams params_rlMedianero = rlMedianero.getLayoutParams();
	   		params_rlMedianero.height = 0;
	   		rlMedianero.setLayoutParams(params_rlMedianero);
    	}else{
	   		ViewGroup.LayoutParams params_rlMedianero = rlMedianero.getLayoutParams();
	   		params_rlMedianero.height = LayoutParams.WRAP_CONTENT;
	   		rlMedianero.setLayoutParams(params_rlMedianero);
	   		tvMedianero.setText(cliente.getMedianeroNombre());
	   		
			ImageView ivMasMedianero = (ImageView) findViewById(R.id.ivMasMedianero);
			ivMasMedianero.setOnClickListener(this);
			ImageView ivBorrarMedianero = (ImageView) findViewById(R.id.ivBorrarMedianero);
			ivBorrarMedianero.setOnClickListener(this);
    	}
    	
		tvDireccion.setText(Varios.formatearDomicilioParaPresentacion(cliente.getDomicilio(), context));
    	tvPoblacion.setText(cliente.getPoblacion());
    	tvCP.setText(cliente.getCP());
    	tvNif.setText(cliente.getNif());
    	tvFecha.setText(Varios.getFecha());
    	
    	// The province is hidden when it equals the town, ignoring case; otherwise it is shown in
    	// brackets after the town.
    	if(cliente.getPoblacion().equalsIgnoreCase(cliente.getProvincia())){
    		tvProvincia.setText("");
    	}else{
    		tvProvincia.setText("("+cliente.getProvincia()+")");
    	}
    	
    	//Telefono
    	if(cliente.getTelefono().equals("")){
    		tvTelefono.setHeight(0);
    	}else{
    		// setHeight works in pixels, so the phone row collapses with 0 and shows at 40 pixels.
    		tvTelefono.setHeight(40);
    		tvTelefono.setText(cliente.getTelefono());
    	}
    	
    	//Visualización de instalaciones
    	if(cliente.getTieneInstalaciones() < 0){
	   		// A negative getTieneInstalaciones() collapses the installation row to height 0;
	   		// otherwise it wraps its content.
	   		ViewGroup.LayoutParams params_rlInstalacion = rlInstalacion.getLayoutParams();
	   		params_rlInstalacion.height = 0;
	   		rlInstalacion.setLayoutParams(params_rlInstalacion);
	   		rlInstalacion.setLayoutParams(params_rlInstalacion);
    	}else{
	   		ViewGroup.LayoutParams params_rlInstalacion = rlInstalacion.getLayoutParams();
	   		params_rlInstalacion.height = LayoutParams.WRAP_CONTENT;
	   		rlInstalacion.setLayoutParams(params_rlInstalacion);
	   		rlInstalacion.setLayoutParams(params_rlInstalacion);
    	}
    	
    	//Serie y número del documento
    	NumberFormat formatSerie = new DecimalFormat("000");
    	// The series is shown with three digits: 5 becomes "005" and 501 stays "501".
    	String serieF = formatSerie.format(serie);
		tvSerie.setText(serieF + " ");
		
		// The document number is known only after the server insert, so "-Nuevo" stands in the
		// header until then.
		tvDocumento.setText("-Nuevo");
		
		// A non-empty client warning appears as a dialog each time the header is filled, including
		// after a change of general client.
		if(! cliente.getAviso().equals("")){
			Dialogo.dialogoSimple(context, cliente.getAviso());
		}
    }

    /**
     * Opens the article list, or with FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance
     * forward. The client code sent is the "cod_cliente" preference. The installation is sent only
     * when the sale condition is 1, otherwise -1. The chosen article returns through Varios and
     * onResume.
     */
    private void mostrarArticulos(){
   		Intent intent = new Intent(context, Actividad_Articulos.class);
   		intent.putExtra("ventana", 2);
   		intent.putExtra("cod_cliente", preferences.getInt("cod_cliente", -1));
   		
   		if(documento.getCondicionVenta() == 1){
   			intent.putExtra("cod_instalacion", cod_instalacion);
   		}else{
   			intent.putExtra("cod_instalacion", -1);
   		}
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }
    
    /**
     * tab1 and tab2 share the same space and are switched by visibility; the selected state of the
     * header rows marks the active tab.
     */
    private void mostrarListado(){
    	tab1.setVisibility(View.VISIBLE);
    	tab2.setVisibility(View.INVISIBLE);
    	rlDetalleArticulos.setSelected(true);
    	rlResumen.setSelected(false);
    }

    private void mostrarResumen(){
    	tab1.setVisibility(View.INVISIBLE);
    	tab2.setVisibility(View.VISIBLE);
    	rlDetalleArticulos.setSelected(false);
    	rlResumen.setSelected(true);
    }
    
    /**
     * The message and the save icon are complementary: exactly one of them shows, depending on
     * whether the adapter has rows. Both are called after every change to the rows.
     */
    private void mostrarOcultarMensaje(){
		if(adapter.getCount() == 0){
    		tvMensaje.setVisibility(View.VISIBLE);
    	}else{
    		tvMensaje.setVisibility(View.INVISIBLE);
    	}
    }
    
    private void mostrarOcultarIvGuardar(){
		if(adapter.getCount() > 0){
    		ivGuardar.setVisibility(View.VISIBLE);
    	}else{
    		ivGuardar.setVisibility(View.INVISIBLE);
    	}
    }
    
    /**
     * Links the client's medianero to the document as both subcliente and cadena, and swaps the
     * icons so only remove shows. For pedidos and albaranes a linked cadena blocks the cobro
     * button.
     */
    private void anadirMedianero(){
    	
        try{
        	
        	TextView tvMedianero = (TextView) findViewById(R.id.tvMedianero);
	    	ImageView ivMasMedianero = (ImageView) findViewById(R.id.ivMasMedianero);
	    	ImageView ivBorrarMedianero = (ImageView) findViewById(R.id.ivBorrarMedianero);
	    	
	    	tvMedianero.setText(cliente.getMedianeroNombre());
	    	documento.setSubCliente(cliente.getMedianero());
	    	documento.setCadena(cliente.getMedianero());
	    	ivMasMedianero.setVisibility(View.INVISIBLE);
	    	ivBorrarMedianero.setVisibility(View.VISIBLE);
	    	
        }catch(Exception e){}
    }
    
    /**
     * -1 in both subcliente and cadena is the unlinked state that the ivCobros case checks for.
     */
    private void quitarMedianero(){
    	
    	try{
	    	
	    	TextView tvMedianero = (TextView) findViewById(R.id.tvMedianero);
	    	ImageView ivMasMedianero = (ImageView) findViewById(R.id.ivMasMedianero);
	    	ImageView ivBorrarMedianero = (ImageView) findViewById(R.id.ivBorrarMedianero);
	    	
	    	tvMedianero.setText("(Medianero)");
	    	documento.setSubCliente(-1);
	    	documento.setCadena(-1);
	    	ivMasMedianero.setVisibility(View.VISIBLE);
	    	ivBorrarMedianero.setVisibility(View.INVISIBLE);
    	}catch(Exception e){}
    }

    /**
     * Copies client data and user preferences into the document header. It runs for a new draft,
     * for a resumed draft and after a general-client change, and touches neither lines nor totals.
     */
    private void inicializarDocumento() throws Exception{
	    
		Date date = new Date();
    	
    	documento.setCodCliente(cod_cliente);
    	
    	// The time is appended without zero padding, so 9:05:07 is written as "9:5:7"; fecha and
    	// fecha prevista get the same text.
    	documento.setFecha(Varios.getFecha() + " " + date.getHours() + ":" + date.getMinutes() + ":" + date.getSeconds());
    	documento.setFechaPrevista(Varios.getFecha() + " " + date.getHours() + ":" + date.getMinutes() + ":" + date.getSeconds());
    	documento.setFormaPago(cliente.getFormaPago());
    	documento.setTipoFormaPago(cliente.getFormaPagoTipo());
    	documento.setDepartamento(preferences.getInt("cod_departamento", -1));
    	documento.setInstalacion(cod_instalacion);
    	documento.setRecargo(cliente.getRecargo());
    	documento.setRecurso(preferences.getInt("recurso", -1));
    	documento.setSubCliente(cliente.getMedianero());
    	documento.setCadena(cliente.getMedianero());
    	documento.setSucursal(preferences.getInt("cod_sucursal", -1));
    	// vendedor and recurso both come from the "recurso" preference.
    	documento.setVendedor(preferences.getInt("recurso", -1));
    	
    	// With a single tariff the document uses tariff 0; otherwise it uses the client's tariff.
    	if(bd.isTarifaUnica()){
    		documento.setTarifa(0);
    	}else{
    		documento.setTarifa(cliente.getTarifa());
    	}
    	
    	documento.setSerie(serie);
    	documento.setNif(cliente.getNif());
    	documento.setNombre(cliente.getRazonSocial());
    	documento.setDomicilio(cliente.getDomicilio());
    	documento.setPoblacion(cliente.getPoblacion());
    	documento.setProvincia(cliente.getProvincia());
    	documento.setCP(cliente.getCP());
    	documento.setTelefono(cliente.getTelefono());
    	documento.setTipoIvaDocumento(tipo_iva_documento);
    	documento.setFax(cliente.getFax());

    	bd.close();
    }

    /**
     * Rebuilds a resumed draft from its DETALLE_DOCUMENTO rows. Each row is replayed as if just
     * inserted: adapter row, IVA amount, document line and stock count with old quantity 0.
     * Columns are read by position, 2 to 38 skipping 30, so that order must match the table layout
     * BaseDatos writes.
     */
    private void reiniciarDocumento() throws Exception{

    	// Uses a separate BaseDatos instance; cursor, database and helper are closed together at
    	// the end.
    	BaseDatos bd = new BaseDatos(context);
		SQLiteDatabase data = bd.getWritableDatabase(); //Base de datos abierta para leer y escribir información

    	//Buscar todas las líneas del documento local
    	String sql = "SELECT * FROM DETALLE_DOCUMENTO" +
    				 " WHERE COD_DOCUMENTO = '" + cod_documento_local + "'";
    	
    	Cursor cursor=data.rawQuery(sql, null);

    	while(cursor.moveToNext()){
			
    		Linea lp = new Linea(); //Cada línea del documento.
    		
    		lp.setActividad(cursor.getInt(2));
    		lp.setAlmacen(cursor.getInt(3));
    		lp.setAncho(cursor.getDouble(4));
    		lp.setArticulo(cursor.getInt(5));
    		lp.setCantidad(cursor.getDouble(6));
    		lp.setCantidadEnvase(cursor.getDouble(7));
    		lp.setCantidadMedida(cursor.getDouble(8));
    		lp.setCodigo(cursor.getInt(9));
    		lp.setConversion(cursor.getDouble(10));
    		lp.setDescripcion(cursor.getString(11));
    		lp.setDescuento(cursor.getString(12));
    		lp.setGrueso(cursor.getDouble(13));
    		lp.setIdUnidadEnvase(cursor.getInt(14));
    		lp.setImporteLinea(cursor.getDouble(15));
    		lp.setImprimible(cursor.getInt(16));
    		lp.setIva(cursor.getInt(17));
    		lp.setLargo(cursor.getDouble(18));
    		lp.setObservaciones(cursor.getString(19)); //Descripción/observación de la línea
    		lp.setPiezasEnvase(cursor.getDouble(20));
    		lp.setPrecio(cursor.getDouble(21));
    		lp.setPrecioReal(cursor.getDouble(22));
    		lp.setProducto(cursor.getString(23));
    		lp.setReservas(cursor.getDouble(24));
    		lp.setTocaExistencias(cursor.getInt(25));
    		lp.setPrecioInterfaz(cursor.getDouble(26));
    		lp.setImporteInterfaz(cursor.getDouble(27));
    		lp.setLineaRelacionada(cursor.getInt(28));
    		lp.setNombre(cursor.getString(29));
    		lp.setCualidades(cursor.getString(31));
    		lp.setReserva(cursor.getInt(32));
    		lp.setLote(cursor.getString(33));
    		lp.setLineaModificable(cursor.getInt(34));
    		lp.setCantidadEnvaseConValoracion(cursor.getDouble(35));
    		lp.setTipoProducto(cursor.getInt(36));
    		lp.setFormato(cursor.getInt(37) == 1);
    		lp.setIdImagen(cursor.getInt(38));
    		// Operation and IVA regime come from this screen's current values, not from the stored
    		// row.
    		lp.setDocumento(operacion);
    		lp.setTipoIvaDocumento(tipo_iva_documento);
    		
    		adapter.add(lp);
    		adapter.notifyDataSetChanged();
			mostrarOcultarMensaje();
			mostrarOcultarIvGuardar();
    		documento.insertarImporteLinea(lp.getIva(), lp.getImporteLinea(), context, preferences.getString("cod_empresa", ""));
    		documento.getLineas().add(lp); //Se obtiene directamente la referencia de la línea.
    		ultima_linea++;
    		
    		if(! lp.getLote().equals("")){
    			guardarControlStockLote(
	    			lp.getProducto() + lp.getArticulo(), 
	    			lp.getLote(), 
	    			lp.getCantidad(), 
	    			0); //El último parámetro indica que es nuevo y por lo tanto el valor viejo es 0.
    		}else{
    			guardarControlStock(
	    			lp.getProducto() + lp.getArticulo(), 
	    			lp.getCantidad(), 
	    			0); //El último parámetro indica que es nuevo y por lo tanto el valor viejo es 0.
    		}
    	}
    	
    	// Totals are redrawn once after all rows are replayed, with pendiente equal to the rebuilt
    	// total.
    	documento.setPendiente(documento.getTotal());
    	mostrarDatosDocumento();
    	
    	cursor.close();
        data.close();
        bd.close();
        
    }
    
    /**
     * The series spinner is offered only when a non-official series of 500 or more is configured.
     * Position 0 is the official series with IVADOCUMENTO_NORMAL, position 1 the non-official one
     * with IVADOCUMENTO_B, and position 2 the same non-official series marked "*" with
     * IVADOCUMENTO_B_IVA.
     */
    private void cargarSeries() throws Exception{
    	
    	final NumberFormat formatSerie = new DecimalFormat("000");
    	final TextView tvSerie = (TextView) findViewById(R.id.tvSerie);
    	
    	spSeries = (Spinner) findViewById(R.id.spSerie);
        spSeries.setOnItemSelectedListener(new OnItemSelectedListener(){

        	@Override
        	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        		
        		if(initialDisplay){
        			initialDisplay = false;
        		}else{
        			
		        	// Lines are recalculated only for these moves: to 0 only from B, to 1 from
		        	// NORMAL or B_IVA, to 2 only from B. A move between NORMAL and B_IVA changes
		        	// only the document's type.
		        	switch(position){
		        		case 0:
		        			tvSerie.setText(formatSerie.format(preferences.getInt("cod_serie", -1)));
		        			serie = preferences.getInt("cod_serie", -1);
		        			if(documento.getTipoIvaDocumento() == Constantes.IVADOCUMENTO_B){
		        				documento.setTipoIvaDocumento(Constantes.IVADOCUMENTO_NORMAL);
		        				// actualizarLineas runs before recalcularImportesLinea, so the
		        				// amounts are recomputed on lines already set to the new regime.
		        				documento.actualizarLineas(context, preferences.getString("cod_empresa", ""), bd.isIvaIncluido());
		        				documento.recalcularImportesLinea(context, preferences.getString("cod_empresa", ""));
		        				mostrarDatosDocumento();
		        			}else{
		        				documento.setTipoIvaDocumento(Constantes.IVADOCUMENTO_NORMAL);
		        			}
		        			tipo_iva_documento = Constantes.IVADOCUMENTO_NORMAL;
		        			break;
		        		case 1:
		        			tvSerie.setText(formatSerie.format(preferences.getInt("cod_serie_no", -1)));
		        			serie = preferences.getInt("cod_serie_no", -1);
		        			if((documento.getTipoIvaDocumento() == Constantes.IVADOCUMENTO_NORMAL)||(documento.getTipoIvaDocumento() == Constantes.IVADOCUMENTO_B_IVA)){
		        				documento.setTipoIvaDocumento(Constantes.IVADOCUMENTO_B);
		        				documento.actualizarLineas(context, preferences.getString("cod_empresa", ""), bd.isIvaIncluido());
		        				documento.recalcularImportesLinea(context, preferences.getString("cod_empresa", ""));
		        				mostrarDatosDocumento();
		        			}else{
		        				documento.setTipoIvaDocumento(Constantes.IVADOCUMENTO_B);
		        			}
		        			tipo_iva_documento = Constantes.IVADOCUMENTO_B;
		        			break;
		        		case 2:
		        			tvSerie.setText(formatSerie.format(preferences.getInt("cod_serie_no", -1)) + "*");
		        			serie = preferences.getInt("cod_serie_no", -1);
		        			if(documento.getTipoIvaDocumento() == Constantes.IVADOCUMENTO_B){
		        				documento.setTipoIvaDocumento(Constantes.IVADOCUMENTO_B_IVA);
		        				documento.actualizarLineas(context, preferences.getString("cod_empresa", ""), bd.isIvaIncluido());
		        				documento.recalcularImportesLinea(context, preferences.getString("cod_empresa", ""));
		        				mostrarDatosDocumento();
		        			}else{
		        				documento.setTipoIvaDocumento(Constantes.IVADOCUMENTO_B_IVA);
		        			}
		        			tipo_iva_documento = Constantes.IVADOCUMENTO_B_IVA;
		        			break;
		        	}
		        	
		        	// Every choice updates documento and the draft header, so a resumed draft
		        	// reopens with the same series and regime.
		        	documento.setSerie(serie);
		        	bd.modificarDocumentoLocal(cod_documento_local, cod_instalacion, serie, tipo_iva_documento);
		        	bd.close();
        		}
        	}

        	@Override
        	public void onNothingSelected(AdapterView<?> arg0) {}
        });
        
        if(preferences.getInt("cod_serie_no", -1) > 499){ //El código de serie empezará por 500 o superior cuando se quiera generar documentos NO oficiales.
            spSeries.setPrompt("Series");
            
            //Se añade las distintas series y se establece su valor...
	        ArrayAdapter<String> adapterSeries = new ArrayAdapter<String>(context, R.layout.list_item);
	        adapterSeries.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        	
            // Positions 1 and 2 show the same non-official code; only the "*" after the name tells
            // them apart.
            String serieOficial = formatSerie.format(preferences.getInt("cod_serie", -1));
            String serieNoOficial = formatSerie.format(preferences.getInt("cod_serie_no", -1));
        	String serieNoOficialEspecial = formatSerie.format(preferences.getInt("cod_serie_no", -1));
        	
        	adapterSeries.add(serieOficial + "\t" + preferences.getString("nom_serie", ""));
        	adapterSeries.add(serieNoOficial + "\t" + preferences.getString("nom_serie_no", ""));
        	adapterSeries.add(serieNoOficialEspecial + "\t" + preferences.getString("nom_serie_no", "") + "*");
        	
        	spSeries.setAdapter(adapterSeries);
        	
            // The initial selection follows tipo_iva_documento, and its callback is the one that
            // initialDisplay swallows.
            switch(tipo_iva_documento){
            	case Constantes.IVADOCUMENTO_NORMAL:
            		spSeries.setSelection(0);
            		break;
            	case Constantes.IVADOCUMENTO_B:
            		spSeries.setSelection(1);
            		break;
            	case Constantes.IVADOCUMENTO_B_IVA:
            		spSeries.setSelection(2);
            		break;
            }
            
        }else{
       		// Without a non-official series the spinner collapses to width 0 and the row stops
       		// forwarding taps.
       		ViewGroup.LayoutParams params = spSeries.getLayoutParams();
       		params.width = 0;
       		spSeries.setLayoutParams(params);
       		spSeries.setVisibility(View.INVISIBLE);
       		rlSerie.setOnClickListener(null);
        }
    }
    
    /**
     * Removes a row and undoes it everywhere: document line, local row, IVA totals and stock, with
     * new 0 and old equal to the line's quantity. Example: a key at 8 drops to 5 when a line of 3
     * is deleted. Any failure shows a generic message.
     */
    private void eliminarLinea(int position){
		
    	try{

    		Linea linea = (Linea) adapter.getItem(position);
    			
			//Se elimina del array y extrae de la base de datos local
			adapter.removeItem(position);
			eliminarLineaDocumento(linea.getCodigo());
			bd.eliminarLineaDetalleDocumento(linea.getCodigo());
			documento.eliminarImporteLinea(
				linea.getIva(), 
				linea.getImporteLinea(), 
				context, 
				preferences.getString("cod_empresa", ""));

    		if(linea.getLote().equals("")){
    			guardarControlStock(
	    			linea.getProducto() + linea.getArticulo(), 
	    			0, 
	    			linea.getCantidad()); //El último parámetro indica el valor viejo de la línea eliminada.
    		}else{
    			guardarControlStockLote(
	    			linea.getProducto() + linea.getArticulo(), 
	    			linea.getLote(), 
	    			0, 
	    			linea.getCantidad()); //El último parámetro indica el valor viejo de la línea eliminada.
    		}
			
    		//Si la línea tiene relacionadas otras, borrarla también
				if(linea.getLineaRelacionada() != -1){
					// The linked row is looked up by code after the first removal, so the shifted
					// positions in the adapter do not matter.
					for(int i = 0; i < adapter.getCount(); i++){
					
						Linea linea_aux = (Linea) adapter.getItem(i);
						int codigo_aux = linea_aux.getCodigo();
					
						if(codigo_aux == linea.getLineaRelacionada()){
							
							// A linked row is deleted with the same steps unless the deleted line
							// is a gift line; in that case the linked row stays and only its link
							// is cleared to -1.
							if(linea.getImprimible() != Constantes.IMPRIMIBLE_REGALO){
								
								adapter.removeItem(i);
								eliminarLineaDocumento(linea_aux.getCodigo());
								documento.eliminarImporteLinea(
									linea_aux.getIva(), 
									linea_aux.getImporteLinea(), 
									context,
									preferences.getString("cod_empresa", ""));
								bd.eliminarLineaDetalleDocumento(codigo_aux);
								
								if(linea_aux.getLote().equals("")){
									guardarControlStock(
										linea_aux.getProducto() + linea_aux.getArticulo(), 
										0, 
										linea_aux.getCantidad()); //El último parámetro indica el valor viejo de la línea eliminada.
								}else{
									guardarControlStockLote(
										linea_aux.getProducto() + linea_aux.getArticulo(), 
										linea_aux.getLote(), 
										0,
										linea_aux.getCantidad()); //El último parámetro indica el valor viejo de la línea eliminada.
								}
                                
								Actividad_Articulos.eliminarMarcaProducto(linea_aux.getProducto() + linea_aux.getArticulo());
							
							}else{
								linea_aux.setLineaRelacionada(-1);
							}
						}
					}
				}
				
			// The article's mark in the list is removed for the deleted line.
			Actividad_Articulos.eliminarMarcaProducto(linea.getProducto() + linea.getArticulo());

			documento.setPendiente(documento.getTotal());
			mostrarDatosDocumento();
			adapter.notifyDataSetChanged();
			mostrarOcultarMensaje();
			mostrarOcultarIvGuardar();

		bd.close();
    	}catch(Exception e){
    		Dialogo.dialogoSimple(context, "No se pudo completar la operación");
    	}
    }

    /**
     * Removes the first document line with the given code; nothing happens when none matches.
     */
    private void eliminarLineaDocumento(int codigo) throws Exception{
    
    	for(int i = 0; i < documento.getLineas().size(); i++){
    		if(codigo == documento.getLineas().get(i).getCodigo()){
    			documento.getLineas().remove(i);
    			break; //Sale del bucle
    		}
    	}
    }

	/**
	 * Keeps a running net quantity per key: the existing value minus the old quantity plus the new
	 * one. A key not yet present simply stores the new quantity. Trace: adding 3 gives 3, editing
	 * 3 to 5 gives 3 - 3 + 5 = 5, and deleting (new 0, old 5) gives 0.
	 */
	private void guardarControlStock(
			String producto, 
			double stock_actual, 
			double stock_viejo) {

		
		if(control_stock.get(producto) != null){
			control_stock.put(producto, control_stock.get(producto) - stock_viejo + stock_actual);
		}else{
			control_stock.put(producto, stock_actual);
		}
		
	}

    /**
     * Unknown keys report 0. The method is public and static, so other screens can read how much
     * this document already holds.
     */
    static public double controlStock(String producto){
    	return (control_stock.get(producto) != null) ? control_stock.get(producto) : 0;
    }

	/**
	 * Same arithmetic as guardarControlStock, with the lot appended to the key: producto "AB",
	 * articulo 12 and lote "L1" give the key "AB12L1".
	 */
	private void guardarControlStockLote(
			String producto, 
			String lote, 
			double stock_actual, 
			double stock_viejo) {

		
		if(control_stock_lote.get(producto + lote) != null){
			control_stock_lote.put(producto + lote, control_stock_lote.get(producto + lote) - stock_viejo + stock_actual);
		}else{
			control_stock_lote.put(producto + lote, stock_actual);
		}
	}
	
    static public double controlStockLote(String producto, String lote){
    	return (control_stock_lote.get(producto + lote) != null) ? control_stock_lote.get(producto + lote) : 0;
    }
    
    /**
     * Redraws the summary from documento's running totals with two decimals, and refreshes the
     * list so edited rows show their new values.
     */
    private void mostrarDatosDocumento() {

		//Cálculos de totales
		TextView tvTotalBruto = (TextView) findViewById(R.id.tvBruto);
		TextView tvTotal = (TextView) findViewById(R.id.tvTotal);
		TextView tvIva = (TextView) findViewById(R.id.tvIva);
		TextView tvRecargo = (TextView) findViewById(R.id.tvRecargo);
		TextView tvPendiente = (TextView) findViewById(R.id.tvPendiente);
		
		
		tvTotalBruto.setText(Varios.formatearConDosDecimales(documento.getTotalBruto()));
		tvTotal.setText(Varios.formatearConDosDecimales(documento.getTotal()));
		tvIva.setText(Varios.formatearConDosDecimales(documento.getTotalCuotasIva()));
		tvRecargo.setText(Varios.formatearConDosDecimales(documento.getTotalCuotasRecargo()));
		tvPendiente.setText(Varios.formatearConDosDecimales(documento.getPendiente()));
		
    	adapter.notifyDataSetChanged();
		
	}
    
    /**
     * Chooses what to save. A pedido saves as a pedido. When both albaranes and facturas are
     * allowed the user picks. With only facturas allowed it saves a factura, and any other setting
     * saves an albarán. Each insert runs after RETARDO_BOTON behind a "Guardando" dialog, with
     * realizando_operacion set until it returns.
     */
    private void guardarDocumento() {

    	if(operacion == Constantes.PEDIDO){
	        if(! realizando_operacion){
	            realizando_operacion = true;
	            final ProgressDialog progressdialog = ProgressDialog.show(context, "", "Guardando ...");
	            new Handler().postDelayed(new Runnable() {

	                @Override
	                public void run() {

	                	insertarPedido();

	                	progressdialog.dismiss(); //Cierra el cuadro de dialogo "Guardando..." 
	                	
	                	// The insert methods may only show a risk confirmation and return. The
	                	// flag is already cleared here by the time the user answers, so that
	                	// dialog's own guard passes.
	                	realizando_operacion = false;
	                }
	            }, Constantes.RETARDO_BOTON);
	        }
    	}else if((preferences.getBoolean("facturas", true))&&(preferences.getBoolean("albaranes", true))){ //Si es Venta (Albarán o factura)...
			
			OnClickListener click_1 = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The choice dialog closes before the guard check, so a tap that the guard
					// blocks still dismisses it.
					instance_dialog.cancel();
		    		
			        if(! realizando_operacion){
			            realizando_operacion = true;
				    	final ProgressDialog progressdialog = ProgressDialog.show(context, "", "Guardando ...");
				        new Handler().postDelayed(new Runnable() {
				        
				            @Override
				            public void run() {
				
				            	insertarAlbaran();
			
			                	progressdialog.dismiss(); //Cierra el cuadro de dialogo "Guardando..." 
			                	
			                	realizando_operacion = false;
				            }
				        }, Constantes.RETARDO_BOTON);
			        }
				}
			};
			
			OnClickListener click_2 = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					instance_dialog.cancel();

					if(! realizando_operacion){
						realizando_operacion = true;
						final ProgressDialog progressdialog = ProgressDialog.show(context, "", "Guardando ...");	
						new Handler().postDelayed(new Runnable() {
						
							@Override
							public void run() {
		
								insertarFactura();
								
								progressdialog.dismiss(); //Cierra el cuadro de dialogo "Guardando..." 
								
								realizando_operacion = false;
							}
						}, Constantes.RETARDO_BOTON);
					}
				}
			};
    		
		    Dialog dialog = Dialogo.preguntaDoble(
		    	context, 
		    	null, 
		    	"¿Que operación desea realizar?", 
		    	true, 
		    	"Albarán", 
		    	click_1, 
		    	"Factura", 
		    	click_2);
		    instance_dialog = dialog;
		    instance_dialog.show();
    		
    	}else if(preferences.getBoolean("facturas", true)){ //Si es Factura...
    		
	        if(! realizando_operacion){
	            realizando_operacion = true;
		    	final ProgressDialog progressdialog = ProgressDialog.show(context, "", "Guardando ...");	
		        new Handler().postDelayed(new Runnable() {
		        
		            @Override
		            public void run() {
		
				    	insertarFactura();
			    		
			    		progressdialog.dismiss(); //Cierra el cuadro de dialogo "Guardando..." 
			    		
			    		realizando_operacion = false;
		            }
		        }, Constantes.RETARDO_BOTON);
	        }
    		
    	}else{ //Si es Albarán...
    		
	        if(! realizando_operacion){
	            realizando_operacion = true;
		    	final ProgressDialog progressdialog = ProgressDialog.show(context, "", "Guardando ...");
		        new Handler().postDelayed(new Runnable() {
		        
		            @Override
		            public void run() {
		
		            	insertarAlbaran();
	
	                	progressdialog.dismiss(); //Cierra el cuadro de dialogo "Guardando..." 
	                	
	                	realizando_operacion = false;
		            }
		        }, Constantes.RETARDO_BOTON);
	        }
    		
    	}
    }

    /**
     * Checks credit before sending. A cancelled risk refuses. The total plus the consumed risk
     * must not exceed riesgo unless riesgo is -1. Reaching riesgoAviso (when not -1) asks for
     * confirmation. Example with riesgo 1000, consumido 700, aviso 900: a total of 150 saves
     * directly, 250 asks first, 350 is refused. Unlike albaranes and facturas, the general client
     * gets no bypass.
     */
    private void insertarPedido() {
	    
    	if(! cliente.isRiesgoCancelado()){
    		
    		if((documento.getTotal() + cliente.getRiesgoConsumido() <= cliente.getRiesgo())||(cliente.getRiesgo() == -1)){
    			
    			if((documento.getTotal() + cliente.getRiesgoConsumido() >= cliente.getRiesgoAviso())&&(cliente.getRiesgoAviso() != -1)){
    				
					OnClickListener click_1 = new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							instance_dialog.cancel();
							
					        if(! realizando_operacion){
					            realizando_operacion = true;
						    	final ProgressDialog progressdialog = ProgressDialog.show(context, "", "Guardando ...");	
						        new Handler().postDelayed(new Runnable() {
						        
						            @Override
						            public void run() {
						
						            	insertarPedidoAux();
					
					                	progressdialog.dismiss(); //Cierra el cuadro de dialogo "Guardando..." 
					                	
					                	realizando_operacion = false;
						            }
						        }, Constantes.RETARDO_BOTON);
					        }
						}
					};
					
					OnClickListener click_2 = new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
	    					instance_dialog.cancel();
						}
					};
	
	    			Dialog dialog = Dialogo.preguntaDoble(
	    				context, 
	    				null, 
	    				"El riesgo ha superado los "+cliente.getRiesgoAviso()+". ¿Desea continuar?",
	    				true, 
	    				"Si", 
	    				click_1, 
	    				"No", 
	    				click_2);
	    			instance_dialog = dialog;
	    			instance_dialog.show();
    				
    			}else{
    				
    				insertarPedidoAux();
    				
    			}
    			
    		}else{
    			
    			Dialogo.dialogoSimple(context, "El total del documento sobrepasa el riesgo concedido");
    			
    		}
    			
    	}else{
    		
        	Dialogo.dialogoSimple(context, "El cliente tiene actualmente el crédito cancelado");

    	}
	    		
	}
    
    /**
     * Sends the pedido through documento.insertarPedido; a "Codigo" above 0 means it was accepted.
     * Code and ejercicio are kept for cobros, the screen becomes read-only, the local draft is
     * deleted and, if BaseDatos says pedidos are signed, the signature screen opens. A code of 0
     * or less keeps the draft and shows a message.
     */
    private void insertarPedidoAux(){
    	
    	try{ //El servidor responderá con el número de pedido que le corresponde.
    		// The observations are taken from the text box at the moment of saving.
    		documento.setObservaciones(etObservaciones.getText().toString()); //Se añade la observación
			
    		JSONObject j_response = documento.insertarPedido(context);
			
			if(j_response.getInt("Codigo") > 0){
			    
		    	cod_documento = j_response.getInt("Codigo");
		    	operacion = Constantes.PEDIDO;
		    	ejercicio = j_response.getInt("Ejercicio");
		    	condicion_venta = documento.getCondicionVenta();
		    	instalacion = documento.getInstalacion();
		    	documento_finalizado = true;
		    	documento.setPendiente(documento.getTotal()); //Hasta el momento no se ha realizado ningún cobro.
		    	
		    	mostrarVentanaFinal(cod_documento);

    			bd.eliminarDocumentoLocal(cod_documento_local); //No necesito más mantenerlo.
    			
		    	if((bd.firmarPedidos())){
		    		//Se abre la actividad de la firma
		    		firmar(false);
		    	}
		    	
		    	bd.close();
		    	
			}else{
				Dialogo.dialogoSimple(context, "No se pudo realizar el pedido");
			}
			
		}catch(Excepcion e) {
			e.lanzarExcepcion(context);
		} catch(Exception e) {
        	Dialogo.dialogoSimple(context, "No se pudo completar la operación");
        }
    }

    /**
     * Same credit rules as insertarPedido, except that the general client (code 0) skips them all.
     */
    private void insertarAlbaran() {

    	if(cliente.getCodigo() == 0){ //Para clientes varios no hay que hacer comprobaciones...
    		insertarAlbaranAux();
    	}else{
	    	if(! cliente.isRiesgoCancelado()){
	    		
	    		if((documento.getTotal() + cliente.getRiesgoConsumido() <= cliente.getRiesgo())||(cliente.getRiesgo() == -1)){
	    			
	    			if((documento.getTotal() + cliente.getRiesgoConsumido() >= cliente.getRiesgoAviso())&&(cliente.getRiesgoAviso() != -1)){
	    				
						OnClickListener click_1 = new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
		    					instance_dialog.cancel();
		    					
						        if(! realizando_operacion){
						            realizando_operacion = true;
							    	final ProgressDialog progressdialog = ProgressDialog.show(context, "", "Guardando ...");	
							        new Handler().postDelayed(new Runnable() {
							        
							            @Override
							            public void run() {
							
							            	insertarAlbaranAux();
						
						                	progressdialog.dismiss(); //Cierra el cuadro de dialogo "Guardando..." 
						                	
						                	realizando_operacion = false;
							            }
							        }, Constantes.RETARDO_BOTON);
						        }
							}
						};
						
						OnClickListener click_2 = new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
	    						instance_dialog.cancel();
							}
						};

		    			Dialog dialog = Dialogo.preguntaDoble(
		    				context, 
		    				null, 
		    				"El riesgo ha superado los "+cliente.getRiesgoAviso()+". ¿Desea continuar?",
		    				true, 
		    				"Si", 
		    				click_1, 
		    				"No", 
		    				click_2);
		    			instance_dialog = dialog;
		    			instance_dialog.show();
	    				
	    			}else{
	    				
	    				insertarAlbaranAux();
	    				
	    			}
	    			
	    		}else{
	    			
	    			Dialogo.dialogoSimple(context, "El total del documento sobrepasa el riesgo concedido");
	    			
	    		}
	    			
	    	}else{
	    		
	        	Dialogo.dialogoSimple(context, "El cliente tiene actualmente el crédito cancelado");
	
	    	}
    	}
	    		
	}
    
    private void insertarAlbaranAux(){
		
		EditText etObservaciones = (EditText) findViewById(R.id.etObservaciones);
    	
    	try {
    	    
    		documento.setObservaciones(etObservaciones.getText().toString()); //Se añade la observación
    		JSONObject j_response = documento.insertarAlbaran(context);
			
			if(j_response.getInt("Codigo") > 0){
			    
		    	cod_documento = j_response.getInt("Codigo");
		    	operacion = Constantes.ALBARAN;
		    	ejercicio = j_response.getInt("Ejercicio");
		    	condicion_venta = documento.getCondicionVenta();
		    	instalacion = documento.getInstalacion();
		    	
		    	// The title is set explicitly because a generic sale may still read "Venta".
		    	tvTitulo.setText("Albarán");
		    	
		    	documento_finalizado = true;
		    	documento.setPendiente(documento.getTotal()); //Hasta el momento no se ha realizado ningún cobro.
		    	
		    	mostrarVentanaFinal(cod_documento);
		    	
		    	bd.eliminarDocumentoLocal(cod_documento_local); //No necesito más mantenerlo.
		    	
		    	// The signature screen opens only when albaranes are signed and the client is not
		    	// the general one.
		    	if((bd.firmarAlbaranes())&&(cod_cliente > 0)) //Si permitir firma y el cliente no es varios...
		    	{
		    		//Se abre la actividad de la firma
		    		firmar(false);
		   		}
		    	
		    	bd.close();
		    	
			}else{
				Dialogo.dialogoSimple(context, "No se pudo realizar el albarán");
			}
			
		}catch(Excepcion e) {
			e.lanzarExcepcion(context);
		} catch(Exception e) {
        	Dialogo.dialogoSimple(context, "No se pudo completar la operación");
        }
	    		
	}
    
    /**
     * The general client is not checked for credit. When the total exceeds BaseDatos' limit for
     * sales without NIF and the document has no NIF, the factura is not saved and
     * Actividad_Contactar opens instead. Example: with a limit of 400 and an empty NIF, a total of
     * 500 opens the contact screen and a total of 300 is saved.
     */
    private void insertarFactura() {
    
    	if(cliente.getCodigo() == 0){
    		if((bd.obtenerLimiteVentasSinNif() < documento.getTotal())&&(documento.getNif().equals(""))){
		    	Intent intent = new Intent(context, Actividad_Contactar.class);
		    	startActivity(intent);
    		}else{ //Para clientes varios no hay que hacer comprobaciones...
	    		insertarFacturaAux();
    		}
    	}else{
	    	if(! cliente.isRiesgoCancelado()){
	    		
	    		if((documento.getTotal() + cliente.getRiesgoConsumido() <= cliente.getRiesgo())||(cliente.getRiesgo() == -1)){
	    			
	    			if((documento.getTotal() + cliente.getRiesgoConsumido() >= cliente.getRiesgoAviso())&&(cliente.getRiesgoAviso() != -1)){
	    				
						OnClickListener click_1 = new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
		    					instance_dialog.cancel();
		    		    		
						        if(! realizando_operacion){
						            realizando_operacion = true;
							    	final ProgressDialog progressdialog = ProgressDialog.show(context, "", "Guardando ...");	
							        new Handler().postDelayed(new Runnable() {
							        
							            @Override
							            public void run() {
							
							            	insertarFacturaAux();
						
						                	progressdialog.dismiss(); //Cierra el cuadro de dialogo "Guardando..." 
						                	
						                	realizando_operacion = false;
							            }
							        }, Constantes.RETARDO_BOTON);
						        }
							}
						};
						
						OnClickListener click_2 = new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
		    					instance_dialog.cancel();
							}
						};

		    			Dialog dialog = Dialogo.preguntaDoble(
		    				context, 
		    				null, 
		    				"El riesgo ha superado los "+cliente.getRiesgoAviso()+". ¿Desea continuar?",
		    				true, 
		    				"Si", 
		    				click_1, 
		    				"No", 
		    				click_2);
		    			instance_dialog = dialog;
		    			instance_dialog.show();
	    				
	    			}else{
	    				
	    				insertarFacturaAux();
	    		    		
	    			}
	    			
	    		}else{
	    			
	    			Dialogo.dialogoSimple(context, "El total del documento sobrepasa el riesgo concedido");
	    			
	    		}
	    			
	    	}else{
	    		
	        	Dialogo.dialogoSimple(context, "El cliente tiene actualmente el crédito cancelado");
	
	    	}
    	}
	    		
	}
    
    private void insertarFacturaAux() {

		EditText etObservaciones = (EditText) findViewById(R.id.etObservaciones);

    	try {
    	    // The address fields are refreshed from the client just before sending; the rest
    	    // follows the same steps as insertarAlbaranAux.
    	    documento.setDomicilio(cliente.getDomicilio());
    	    documento.setPoblacion(cliente.getPoblacion());
    	    documento.setProvincia(cliente.getProvincia());
    	    documento.setCP(cliente.getCP());
    		
    		documento.setObservaciones(etObservaciones.getText().toString()); //Se añade la observación
    		JSONObject j_response = documento.insertarFactura(context);
			
			if(j_response.getInt("Codigo") > 0){
			    
		    	operacion = Constantes.FACTURA;
		    	cod_documento = j_response.getInt("Codigo");
		    	ejercicio = j_response.getInt("Ejercicio");
		    	condicion_venta = documento.getCondicionVenta();
		    	instalacion = documento.getInstalacion();
		    	
		    	tvTitulo.setText("Factura");
		    	
		    	documento_finalizado = true;
		    	documento.setPendiente(documento.getTotal()); //Hasta el momento no se ha realizado ningún cobro.
		    	
		    	mostrarVentanaFinal(cod_documento);
		    	
		    	bd.eliminarDocumentoLocal(cod_documento_local); //No necesito más mantenerlo.
		    	
		    	if((bd.firmarFacturas())&&(cod_cliente > 0)){ //Si permitir firma y el cliente no es varios...
		    		//Se abre la actividad de la firma
		    		firmar(false);
		    	}
			    
		    	bd.close();
		    	
			}else{
				Dialogo.dialogoSimple(context, "No se pudo realizar la factura");
			}
			
		}catch(Excepcion e) {
			e.lanzarExcepcion(context);
		} catch(Exception e) {
	       	Dialogo.dialogoSimple(context, "No se pudo completar la operación");
	    }
	    		
	}
    
    /**
     * Turns the editing screen into the saved-document view. Rows can no longer be tapped or
     * long-pressed, the task bar, observations and series spinner are disabled, the server number
     * is shown, and the cobro and signature buttons are kept or collapsed.
     */
    private void mostrarVentanaFinal(int cod_documento) throws Exception {

    	btnAtras.setText("Salir"); 
    	
        //Elementos relacionados con el listado de artículos
		lvDetalleDocumento.setAdapter(adapter);
    	// Unregistering the context menu and removing the item listener together leave the saved
    	// rows fully inert.
    	unregisterForContextMenu(lvDetalleDocumento);
    	lvDetalleDocumento.setOnItemClickListener(null); //Ahora cualquier línea no será seleccionable por su artículo ni descripción.

    	//Oculta la barra inferior
        RelativeLayout rlBarraTareas = (RelativeLayout) findViewById(R.id.rlBarraTareas);
        rlBarraTareas.setVisibility(View.INVISIBLE);

    	//Cuadros de texto
    	EditText etObservaciones = (EditText) findViewById(R.id.etObservaciones);
    	etObservaciones.setFocusable(false);
    	etObservaciones.setEnabled(false);
    	
    	
    	//Modo visual del spinner (Series)
       	Spinner spSeries = (Spinner) findViewById(R.id.spSerie);
 		spSeries.setVisibility(View.INVISIBLE);
   		spSeries.setEnabled(false);
    	rlSerie.setOnClickListener(null);
   		ViewGroup.LayoutParams params1 = spSeries.getLayoutParams();
   		params1.width = 0;
   		spSeries.setLayoutParams(params1);
    	
        //Número del documento
    	DecimalFormat format = new DecimalFormat("00000000");
        TextView tvDocumento = (TextView) findViewById(R.id.tvDocumento);
        // The number is padded to eight digits: 123 becomes " - 00000123".
        tvDocumento.setText(" - "+format.format(cod_documento));

        //Imagenes
        ImageView ivBorrar = (ImageView) findViewById(R.id.ivBorrar);
        // Each icon is checked for null before it is hidden and disabled.
        if(ivBorrar != null){
        	ivBorrar.setVisibility(View.INVISIBLE);
        	ivBorrar.setEnabled(false);
        }
        
        ImageView ivMas = (ImageView) findViewById(R.id.ivMas);
        if(ivMas != null){
	        ivMas.setVisibility(View.INVISIBLE);
	        ivMas.setEnabled(false);
        }
        
		ImageView ivMasMedianero = (ImageView) findViewById(R.id.ivMasMedianero);
		if(ivMasMedianero != null){
			ivMasMedianero.setVisibility(View.INVISIBLE);
			ivMasMedianero.setEnabled(false);
		}
		
		ImageView ivBorrarMedianero = (ImageView) findViewById(R.id.ivBorrarMedianero);
		if(ivBorrarMedianero != null){
			ivBorrarMedianero.setVisibility(View.INVISIBLE);
			ivBorrarMedianero.setEnabled(false);
		}

		//Layout
        RelativeLayout rlFinalizar = (RelativeLayout) findViewById(R.id.rlFinalizar);
        rlFinalizar.setVisibility(View.INVISIBLE);
        
        RelativeLayout rlResumenFinal = (RelativeLayout) findViewById(R.id.rlResumenFinal);
        rlResumenFinal.setVisibility(View.VISIBLE);



		//Oculta el botón de cobros
		RelativeLayout rlCobros = (RelativeLayout) findViewById(R.id.rlCobros);
		// The cobro button collapses to width 0 when the "cobros" preference is off.
		if(! preferences.getBoolean("cobros", true)){
			LayoutParams p = (RelativeLayout.LayoutParams) rlCobros.getLayoutParams();
			p.width = 0;
			rlCobros.setLayoutParams(p);
		}

		// For the general client the signature button collapses and the client header stops
		// responding to taps.
		if(cod_cliente == 0){ //Si es cliente varios, oculta la firma...
			RelativeLayout rlIvFirma = (RelativeLayout) findViewById(R.id.rlIvFirma);
			LayoutParams p = (RelativeLayout.LayoutParams) rlIvFirma.getLayoutParams();
			p.width = 0;
			rlIvFirma.setLayoutParams(p);
			
			rlCliente.setOnClickListener(null);
		}

		try{
			Actividad_Articulos.finalizar();
		}catch(Exception e){}
		
    }
    
    /**
     * Shows a stored document read-only. A DocumentoConsulta from the "documento" extra is
     * completed by obtenerDocumento and its client is loaded. A fresh static DocumentoInserccion
     * is then filled with the stored totals, so the summary and the cobro screen use them without
     * recalculating.
     */
    private void presentarDatos(){

        try {
        	
			// This local variable hides the static field, which is why the static one is written
			// as Actividad_Documento.documento.
			DocumentoConsulta documento = (DocumentoConsulta) ((Activity)context).getIntent().getExtras().getSerializable("documento");
			documento.obtenerDocumento(context);
										
			//Cargamos el cliente del documento
			cliente = Cliente.obtenerCliente(documento.getCodCliente(), context);
			
			Actividad_Documento.documento = new DocumentoInserccion(); //Obtiene un nuevo documento
			Actividad_Documento.documento.setAlias(documento.getAlias());
			Actividad_Documento.documento.setCadena(documento.getSubcliente());
			Actividad_Documento.documento.setCP(documento.getCp());
			Actividad_Documento.documento.setDomicilio(documento.getDomicilio());
			Actividad_Documento.documento.setNif(documento.getNifCliente());
			Actividad_Documento.documento.setNombre(documento.getNombreCliente());
			Actividad_Documento.documento.setPoblacion(documento.getPoblacion());
			Actividad_Documento.documento.setFecha(documento.getFecha());
			Actividad_Documento.documento.setBases(documento.getBases());
			Actividad_Documento.documento.setCuotasIva(documento.getCuotasIva());
			Actividad_Documento.documento.setCuotasRecargo(documento.getCuotasRecargo());
			Actividad_Documento.documento.setObservaciones(documento.getObservaciones());
			Actividad_Documento.documento.setTotalCuotasIva(documento.getTotalIva());
			Actividad_Documento.documento.setTotalCuotasRecargo(documento.getTotalRecargo());
			Actividad_Documento.documento.setSubCliente(documento.getSubcliente());
			Actividad_Documento.documento.setTotal(documento.getTotal());
			Actividad_Documento.documento.setPendiente(documento.getPendiente());
			Actividad_Documento.documento.setTotalBruto(documento.getTotalBruto());
			Actividad_Documento.documento.setSerie(documento.getSerie());

			// The static fields take the stored values so the cobro screen and the signature
			// screen work on this document.
			cod_documento = documento.getCodigo();
			serie = documento.getSerie();
			ejercicio = documento.getEjercicio();
			operacion = documento.getOperacion();
			mail = documento.getMail();
			cod_cliente = documento.getCodCliente();
			condicion_venta = documento.getCondicionVenta();
			instalacion = documento.getInstalacion();
			cod_instalacion = documento.getInstalacion();
        	
        	ListView lvDetalleDocumento = (ListView) findViewById(R.id.lvDetalleDocumento);
			lvDetalleDocumento.setAdapter(adapter);
			
	        //Oculta la barra de tareas
			RelativeLayout rlBarraTareas = (RelativeLayout) findViewById(R.id.rlBarraTareas);
			rlBarraTareas
					.setVisibility(View.INVISIBLE);

	    	//Se desactiva el cuadro de texto "Observaciones"
        	EditText etObservaciones = (EditText) findViewById(R.id.etObservaciones);
	    	etObservaciones.setFocusable(false);
	    	etObservaciones.setEnabled(false);

	  		//Se desactiva el spinner de series
	  		Spinner spSeries = (Spinner) findViewById(R.id.spSerie);
	  		spSeries.setVisibility(View.INVISIBLE);
	   		spSeries.setEnabled(false);
        	rlSerie.setOnClickListener(null);
        	tvMensaje.setOnClickListener(null);
        	tvMensaje.setVisibility(View.INVISIBLE);
        	tvMensaje.getLayoutParams().height = 0;
	   		ViewGroup.LayoutParams params1 = spSeries.getLayoutParams();
	   		params1.width = 0;
	   		spSeries.setLayoutParams(params1);
	    	
        	RelativeLayout rlResumenFinal = (RelativeLayout) findViewById(R.id.rlResumenFinal);
			rlResumenFinal.setVisibility(View.VISIBLE);
				
			boolean permitir_firma = false;
				
			// Signature permission depends on the operation; any other operation leaves it false.
			switch (documento.getOperacion()){ //Validación del permiso de firma según la operación.
				case Constantes.PEDIDO: //Pedido de venta
					if (bd.firmarPedidos()) {
						permitir_firma = true;
					} else{
						permitir_firma = false;
					}
					bd.close();
					break;
				case Constantes.ALBARAN: //Albarán de venta
					if (bd.firmarAlbaranes()) {
						permitir_firma = true;
					} else{
						permitir_firma = false;
					}
					bd.close();
					break;
				case Constantes.FACTURA: //Factura de venta
					if (bd.firmarFacturas()) {
						permitir_firma = true;
					} else{
						permitir_firma = false;
					}
					bd.close();
					break;
			} 
				
			// The signature button stays only when signing is allowed and no signature exists yet.
			// Even then, an "actividad" extra of 8 narrows it to width 0.
			if(permitir_firma && (documento.getHayFirma() == false)){
				
				if(getIntent().getExtras().getInt("actividad", -1) == 8){
					//Oculta la firma
					RelativeLayout rlIvFirma = (RelativeLayout) findViewById(R.id.rlIvFirma);
					rlIvFirma.getLayoutParams().width = 0;
				}
				
			}else{
				
				//Oculta la firma
				RelativeLayout rlIvFirma = (RelativeLayout) findViewById(R.id.rlIvFirma);
				LayoutParams p = (RelativeLayout.LayoutParams) rlIvFirma.getLayoutParams();
				p.width = 0;
				rlIvFirma.setLayoutParams(p);
			}
			
			//Oculta el botón de cobros
			RelativeLayout rlCobros = (RelativeLayout) findViewById(R.id.rlCobros);
			// The cobro button collapses when cobros are off, when nothing is pending, or for a
			// pedido or albarán that has a subcliente.
			if(! preferences.getBoolean("cobros", true)){
				LayoutParams p = (RelativeLayout.LayoutParams) rlCobros.getLayoutParams();
				p.width = 0;
				rlCobros.setLayoutParams(p);
			}else if(documento.getPendiente() == 0){ //Si el pendiente es cero (documento no cobrable), ocultará el pulsador...
				LayoutParams p = (RelativeLayout.LayoutParams) rlCobros.getLayoutParams();
				p.width = 0;
				rlCobros.setLayoutParams(p);
			}else if(((operacion == Constantes.PEDIDO)||(operacion == Constantes.ALBARAN))&&(documento.getSubcliente() > 0)){ //Si es un pedido o albarán medianero, no podrá efectuar cobro...
				LayoutParams p = (RelativeLayout.LayoutParams) rlCobros.getLayoutParams();
				p.width = 0;
				rlCobros.setLayoutParams(p);
			}
			
        	DecimalFormat formatCodigo = new DecimalFormat("00000000");
        	DecimalFormat formatSerie = new DecimalFormat("000");

	    	RelativeLayout rlMedianero = (RelativeLayout) findViewById(R.id.rlMedianero);
	    	RelativeLayout rlInstalacion = (RelativeLayout) findViewById(R.id.rlInstalacion);

        	TextView tvDocumento = (TextView) findViewById(R.id.tvDocumento);
			TextView tvSerie = (TextView) findViewById(R.id.tvSerie);
			TextView tvFecha = (TextView) findViewById(R.id.tvFecha);
			TextView tvAlias = (TextView) findViewById(R.id.tvAlias);
			TextView tvNombre = (TextView) findViewById(R.id.tvNombre);
			TextView tvTelefono = (TextView) findViewById(R.id.tvTelefono);
			TextView tvNif = (TextView) findViewById(R.id.tvNif);
			TextView tvDireccion = (TextView) findViewById(R.id.tvDireccion);
			TextView tvPoblacion = (TextView) findViewById(R.id.tvPoblacion);
			TextView tvCp = (TextView) findViewById(R.id.tvCP);
			TextView tvProvincia = (TextView) findViewById(R.id.tvProvincia);
			TextView tvInstalacion = (TextView) findViewById(R.id.tvInstalacion);
	    	TextView tvMedianero = (TextView) findViewById(R.id.tvMedianero);
	    	TextView tvBruto = (TextView) findViewById(R.id.tvBruto);
	    	TextView tvIva = (TextView) findViewById(R.id.tvIva);
	    	TextView tvRecargo = (TextView) findViewById(R.id.tvRecargo);
	    	TextView tvTotal = (TextView) findViewById(R.id.tvTotal);
	    	TextView tvPendiente = (TextView) findViewById(R.id.tvPendiente);

	    	if(documento.getOperacion() == Constantes.PEDIDO){
	    		tvTitulo.setText("Pedido");
	    	}else if(documento.getOperacion() == Constantes.ALBARAN){
	    		tvTitulo.setText("Albarán");
	    	}else{
	    		tvTitulo.setText("Factura");
	    	}
	    	
	    	tvDocumento.setText(" - "+formatCodigo.format(documento.getCodigo()));
			tvSerie.setText(formatSerie.format(documento.getSerie()));
			tvFecha.setText(documento.getFecha());
			tvAlias.setText(documento.getAlias());
			tvNombre.setText(documento.getNombreCliente());
			tvNif.setText(documento.getNifCliente());
			tvDireccion.setText(Varios.formatearDomicilioParaPresentacion(documento.getDomicilio(), context));
			tvPoblacion.setText(documento.getPoblacion());
			tvCp.setText(documento.getCp());

			if(documento.getPoblacion().equalsIgnoreCase(documento.getProvincia())){
		    	tvProvincia.setText("");
		    }else{
		    	tvProvincia.setText("(" + documento.getProvincia() + ")");
		    }

			//Se genera las vistas...
			if((documento.getAlias().compareTo(documento.getNombreCliente()) != 0)&&(documento.getAlias().compareTo("") != 0)&&(documento.getAlias().compareTo("null") != 0)){
	    		// Same naming rule as presentarDatosCliente, using the stored alias and customer
	    		// name.
	    		tvNombre.setText(documento.getNombreCliente());
				tvAlias.setText(documento.getAlias());
	    	}else{
	    		tvNombre.setHeight(0);
	    		tvAlias.setText(documento.getNombreCliente());
	    	}

			if(documento.getTelefono().equals("")){
				tvTelefono.setHeight(0);
			}else{
				tvTelefono.setText(documento.getTelefono());
			}
			
			// Without an installation (code 0 or less) the section's children are removed; with
			// one, its name shows and its edit icons are hidden.
			if(documento.getCodInstalacion() <= 0){
				rlInstalacion.removeAllViews(); //Si no tiene instalación ocultará todos los campos que hay dentro de "rlInstalacion"
			}else{
				rlInstalacion.setOnClickListener(this);
				tvInstalacion.setText(documento.getNombreInstalacion());
				
		        ImageView ivBorrar = (ImageView) findViewById(R.id.ivBorrar);
				ImageView ivMas = (ImageView) findViewById(R.id.ivMas);

				ivBorrar.setVisibility(View.INVISIBLE);
	        	ivBorrar.setEnabled(false);
	        	
		        ivMas.setVisibility(View.INVISIBLE);
		        ivMas.setEnabled(false);
			}

			// The medianero section follows the same rule, based on the stored subcliente.
			if(documento.getSubcliente() <= 0){
				rlMedianero.removeAllViews(); //Si no tiene medianero ocultará todos los campos que hay dentro de "rlMedianero"
			}else{
				rlMedianero.setOnClickListener(this);
				tvMedianero.setText(documento.getNombreSubcliente());
				ImageView ivMasMedianero = (ImageView) findViewById(R.id.ivMasMedianero);
				ImageView ivBorrarMedianero = (ImageView) findViewById(R.id.ivBorrarMedianero);

				ivMasMedianero.setVisibility(View.INVISIBLE);
				ivMasMedianero.setEnabled(false);
				
				ivBorrarMedianero.setVisibility(View.INVISIBLE);
				ivBorrarMedianero.setEnabled(false);
			}

			tvBruto.setText(Varios.formatearConDosDecimales(documento.getTotalBruto()));
			tvIva.setText(Varios.formatearConDosDecimales(documento.getTotalIva()));
			tvRecargo.setText(Varios.formatearConDosDecimales(documento.getTotalRecargo()));
			tvTotal.setText(Varios.formatearConDosDecimales(documento.getTotal()));
			tvPendiente.setText(Varios.formatearConDosDecimales(documento.getPendiente()));
			
			etObservaciones.setText(documento.getObservaciones());

	    	// Reserved lines (getReserva() not 0) are priced on getReservas(), the others on
	    	// getCantidad(), before they are added to the adapter.
	    	for(int i = 0; i < documento.getLineas().size(); i++){

		    	//Se asignan los importes de interfaz al visualizar un documento ya realizado
	            if(documento.getLineas().get(i).getReserva() == 0){
	            	actualizarPrecios(
	            		documento.getLineas().get(i).getCantidad(), 
	            		documento.getLineas().get(i).getPrecio(), 
	            		documento.getLineas().get(i), 
	            		documento.getLineas().get(i).getDescuento());
	            }else{
	            	actualizarPrecios(
	            		documento.getLineas().get(i).getReservas(), 
	            		documento.getLineas().get(i).getPrecio(), 
	            		documento.getLineas().get(i), 
	            		documento.getLineas().get(i).getDescuento());
	            }

	        	adapter.add(documento.getLineas().get(i));
			}
	    	
        	adapter.notifyDataSetChanged();
	        
		} catch(Excepcion e) {
			e.lanzarExcepcion(context);
			finish();
        } catch(Exception e) {
        	Dialogo.dialogoSimple(context, "No se pudo cargar el documento");
        	finish();
        }
        
    }
    
    /**
     * A client code above 0 opens the client card; the general client, and any code of 0 or less,
     * opens Actividad_Contactar.
     */
    private void mostrarCliente(){

    	if(cod_cliente > 0){ //Si se trata de un cliente normal, puede cargar la información del cliente. 
	    	Intent intent = new Intent(context, Actividad_Cliente_Presentacion.class);
	    	intent.putExtra("cod_cliente", cod_cliente);
	    	startActivity(intent);
    	}else{
        	Intent intent = new Intent(context, Actividad_Contactar.class);
        	startActivity(intent);
    	}
    }
    
    /**
     * Opens the subcliente's card, or the cadena's when no subcliente is set; does nothing when
     * both are 0 or less.
     */
    private void mostrarMedianero(){

    	if((documento.getSubCliente() > 0)||(documento.getCadena() > 0)){ 
			Intent intent = new Intent(context, Actividad_Cliente_Presentacion.class);
			intent.putExtra("cod_cliente", (documento.getSubCliente() > 0) ? documento.getSubCliente() : documento.getCadena());
			startActivity(intent);
    	}
    }

    /**
     * Opens Actividad_Documento_Firma after RETARDO_BOTON behind a progress dialog. "back_pressed"
     * tells it whether the user opened it from the icon (true) or it follows a save (false).
     * realizando_operacion is not touched here, so onResume clears it.
     */
    private void firmar(final boolean back_pressed) {
        
    	final ProgressDialog progressdialog = ProgressDialog.show(context, "", "Cargando...");		
		new Handler().postDelayed(new Runnable() {
		
			@Override
			public void run() {

				Intent intent = new Intent(context, Actividad_Documento_Firma.class);
				intent.putExtra("back_pressed", back_pressed); //Sirve para saber desde dónde se abre la ventana
				intent.putExtra("nuevo", nuevo); //Indica si el documento es nuevo o ya existente.
				((Activity) context).startActivity(intent);
    			
				progressdialog.dismiss(); //Cierra el cuadro de dialogo "Cargando..." 
			}
		}, Constantes.RETARDO_BOTON); 
    }
    
	/**
	 * Sets the prices shown for a stored line. When prices include IVA, the unit price is rounded
	 * to four decimals, gets the IVA of the line's type added and the discount taken off, is
	 * rounded again, and is then multiplied by the quantity and rounded to two decimals. Otherwise
	 * the stored price and amount are shown unchanged.
	 */
	private void actualizarPrecios(double cantidad, double precio_inicial, Linea linea, String descuento) {
		
		if(bd.isIvaIncluido()){
			
			double precio = precio_inicial;

		    precio = Varios.redondear(precio, 4);
		    precio = Varios.redondear(Varios.aplicarIVA(precio, bd.obtenerIva(linea.getIva()), 0), 4);
		    
		    // Example: a net unit of 12.34567 is rounded to 12.3457, and 3 units give 37.0371,
		    // shown as 37.04.
		    double importe = Varios.redondear(Varios.redondear(precio - Varios.calculoDescuento(precio, descuento), 4) * cantidad, 2);
		    
		    linea.setPrecioInterfaz(precio);
			linea.setImporteInterfaz(importe);
		}else{
			linea.setPrecioInterfaz(linea.getPrecio());
			linea.setImporteInterfaz(linea.getImporteLinea());
		}

		bd.close();

	}
	
	/**
	 * Opens a PDF kept in the assets, chosen only by operation, with any unknown operation using
	 * the pedido file; the file is not built from this document's data.
	 */
	private void abrirDocumento(){
		
		String documento;
		
		switch(operacion){
			case Constantes.PEDIDO:
				documento = "30.pdf";
				break;
			case Constantes.ALBARAN:
				documento = "50.pdf";
				break;
			case Constantes.FACTURA:
				documento = "70.pdf";
				break;
			default:
				documento = "30.pdf";
				break;
		}
		
		
		// The asset is copied into the app's files directory in 1024-byte chunks. A failed copy is
		// only printed, and the viewer is launched anyway.
		AssetManager assetManager = getAssets();
	    File file = new File(getFilesDir(), documento);
	    OutputStream out;
	    try {
            InputStream in = assetManager.open(documento);
            out = openFileOutput(file.getName(), Context.MODE_WORLD_READABLE);
            
            byte[] buffer = new byte[1024];
            int read;
            while((read = in.read(buffer)) != -1){
                out.write(buffer, 0, read);
            }
            in.close();
            out.flush();
            out.close();
          
        } catch (Exception  e) {
            e.printStackTrace();
        }
	    
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + getFilesDir() +"/"+ documento), "application/pdf");
        startActivity(intent);
		
	}
	
}
