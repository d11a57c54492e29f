/*
 * Runs the two pages of a client search screen: page 0 lists results and page 1 holds filters for
 * postal code, province, route, zone, client type and seller, filled from the local database. When
 * page 1 is inflated, each spinner is filled and a static map from each shown label to its code is
 * rebuilt. The static busqueda reads the filter widgets, turns each selected label into a code
 * through those maps, queries clients, appends them to the shared list adapter and returns to page
 * 0. Tapping a result finishes the host activity with the client code and, when the route matches,
 * its visit order. Because view, the maps and the adapter are static, busqueda depends on view
 * holding the filter page.
 */
package com.gartetec.masventas;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.gartetec.masventas.adapters.BaseAdapter_Seleccion_DetalleRuta;
import com.gartetec.masventas.cad.BaseDatos;
import com.gartetec.masventas.clases.Cliente;
import com.gartetec.masventas.clases.ClienteConsulta;
import com.gartetec.masventas.config.Constantes;
import com.gartetec.masventas.dialogos.Dialogo;
import com.gartetec.masventas.excepciones.Excepcion;

import java.util.HashMap;
import java.util.Map;

public class Actividad_Cliente_Busqueda_PageAdapter extends PagerAdapter {
	/**
	 * Page count returned by getCount: page 0 shows the results and page 1 the filters.
	 */
	private int NUM_COLUMNS = 2;
	private static Context context;
	static BaseAdapter_Seleccion_DetalleRuta adaptador;
	static ListView lv;
	private BaseDatos bd;
	/**
	 * Holds the layout of whichever page was inflated last; busqueda, validarCP and the filter
	 * helpers all look up their widgets in it.
	 */
	private static View view;
	private static Map <String, Integer> mapRutas;
	private static Map <String, String> mapProvincias;
	private static Map <String, Integer> mapZonas;
	private static Map <String, Integer> mapTipos;
	private static Map <String, Integer> mapVendedores;
	private static Handler miHandler;
	private static SharedPreferences preferences;
	/**
	 * Route code used by the last search; an item click compares it with the stored "cod_ruta" to
	 * decide whether to return the client's order.
	 */
	private static int ruta_filtrado;
	private static String nombre;
	static boolean cargando;

	public Actividad_Cliente_Busqueda_PageAdapter(Context context) {
		this.context = context;
		miHandler = new Handler();
		adaptador = new BaseAdapter_Seleccion_DetalleRuta(context);
		bd = new BaseDatos(context);
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Starts at -1, the same code that the "Todas" route entry maps to.
		ruta_filtrado = -1;
		
	}
	
	
	
	@Override
	public Object instantiateItem(View collection, int position) {
		
		
		if(position==0){
			view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.actividad_cliente_busqueda1, null);
			lv = (ListView) view.findViewById(R.id.lvBusqueda);
			lv.setAdapter(adaptador);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                public void onItemClick(AdapterView<?> parent, View v, final int position, long id)
                {
                	// The shared realizando_operacion flag drops repeated taps until the delayed
                	// runnable clears it.
                	if(!Actividad_Cliente_Busqueda.realizando_operacion){
                		Actividad_Cliente_Busqueda.realizando_operacion = true;
                		final ProgressDialog progressdialog = ProgressDialog.show(context, "", "Cargando ...");
                		// The work runs after Constantes.RETARDO_BOTON so that the progress dialog
                		// can appear first.
                		miHandler.postDelayed(new Runnable() {
                			@Override
                			public void run() {
                				// Here position is the tapped row in adaptador, captured as final
                				// by the click callback.
                				int cod_cliente = ((ClienteConsulta) adaptador.getItem(position)).getCodigo();
                				int orden = -1;
                				if(Actividad_Cliente_Inicio_PageAdapter.siguiendo_ruta_visita){
                					//Solo referenciar el orden del cliente si coincide la ruta del cliente con la ruta que se esta realizando
                					int cod_ruta = preferences.getInt("cod_ruta", -1);
                					// Example: if the route being followed is 7 and the last
                					// search filtered by route 7, the client's order is returned;
                					// after a search with "Todas" (-1), orden stays -1.
                					if(cod_ruta == ruta_filtrado){
	                					orden = ((ClienteConsulta) adaptador.getItem(position)).getOrden();
									}
                   				}
                   				
                				// The caller receives both extras with RESULT_OK, and the host
                				// activity then closes.
                				Intent intent = new Intent();
                				intent.putExtra("orden", orden);
                				intent.putExtra("cod_cliente", cod_cliente);
                				
                				((Activity) context).setResult(Activity.RESULT_OK, intent);
                				((Activity) context).finish();
                				
                		        Actividad_Cliente_Busqueda.realizando_operacion = false;
                		        progressdialog.dismiss();
                			}
                		}, Constantes.RETARDO_BOTON);
                	}
                	
                }
            });
			
			((Activity) context).registerForContextMenu(lv);
		}
		if(position==1){
			
			view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.actividad_cliente_busqueda2, null);
			
			Button btnLimpiarFiltros = (Button) view.findViewById(R.id.btnLimpiarFiltros);
			btnLimpiarFiltros.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					reiniciarFiltrosBusqueda();
				}
			});
			
			// These calls must run before any search, because busqueda looks up the selected
			// labels in the maps they build.
			configurarFiltroProvincias();
			configurarFiltroRutas();
			configurarFiltroZonas();
			configurarFiltroTipoClientes();
			configurarFiltroVendedores();
			
			final Spinner spProvincia = (Spinner) view.findViewById(R.id.spProvincia);
			final EditText etCP = (EditText) view.findViewById(R.id.etCP);
			// When the field loses focus the value is checked. When it gains focus while a
			// province is chosen and there is no full code, the field is filled with the two-digit
			// province code. Example: with code "28", the field shows "28" and the cursor sits
			// after it.
			etCP.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				public void onFocusChange(View v, boolean hasFocus) {
					if(!hasFocus)
						validarCP();
					else if(spProvincia.getSelectedItem().toString().compareTo("Todas")!=0 && etCP.getText().toString().length() != 5){
						etCP.setText(mapProvincias.get(spProvincia.getSelectedItem().toString()));
						etCP.setSelection(2);
					}
				}
			});
			spProvincia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		        @Override
		        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		        	
		        	// A full five-digit code whose first two digits differ from the new province's
		        	// code is cleared.
		        	if(etCP.getText().toString().length() == 5){
		        		String codProv = etCP.getText().toString().substring(0, 2);
		        		if(mapProvincias.get(spProvincia.getSelectedItem().toString()).compareTo(codProv) != 0)
		        			etCP.setText("");
		        	}
		        	
		        	// "Todas" maps to "''", so its hint becomes "XXXXX"; a province coded "28"
		        	// gives "28XXX".
		        	String codProv = mapProvincias.get(spProvincia.getSelectedItem().toString()).compareTo("''")==0 ? "XX" : mapProvincias.get(spProvincia.getSelectedItem().toString());
		        	etCP.setHint(codProv+"XXX");
		        }

		        @Override
		        public void onNothingSelected(AdapterView<?> parent) {
		        }
		    });
		}
		((ViewPager) collection).addView(view,0);
		return view;
		
	}

	@Override
	public int getCount() {
		return NUM_COLUMNS;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Both page layouts have a RelativeLayout root, so the page object is the view itself.
		return view == ((RelativeLayout) object);
	}
	
	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((RelativeLayout) view);
	}
	
	/**
	 * Static so that the host activity can call it with the text typed in its search box. It reads
	 * the filter page's widgets, so page 1 must already have been inflated.
	 */
	static void busqueda(String nombre) {
		try{
			EditText etCP = (EditText) view.findViewById(R.id.etCP);
			Spinner spProvincia = (Spinner) view.findViewById(R.id.spProvincia);
			Spinner spVendedor = (Spinner) view.findViewById(R.id.spVendedor);
			Spinner spRuta = (Spinner) view.findViewById(R.id.spRuta);
			Spinner spTipo = (Spinner) view.findViewById(R.id.spTipo);
			Spinner spZona = (Spinner) view.findViewById(R.id.spZona);
			
			String cp, prov;
			int codVend, codRuta, codTipo, codZona;
			// An empty name becomes "''", the same placeholder used for an empty postal code and
			// for the "Todas" province.
			Actividad_Cliente_Busqueda_PageAdapter.nombre = nombre.compareTo("")==0 ? "''" : nombre;
			cp = etCP.getText().toString().compareTo("")==0 ? "''" : etCP.getText().toString();
			// Each lookup uses the spinner's visible label as the key, so the labels must match
			// the keys put in during configuration.
			prov = mapProvincias.get(spProvincia.getSelectedItem().toString());
			codVend = mapVendedores.get(spVendedor.getSelectedItem().toString());
			codRuta = mapRutas.get(spRuta.getSelectedItem().toString());
			codTipo = mapTipos.get(spTipo.getSelectedItem().toString());
			codZona = mapZonas.get(spZona.getSelectedItem().toString());
			// Set before the query so that a later item click compares against the route of this
			// search.
			ruta_filtrado = codRuta;
			
			ClienteConsulta clientes[] = Cliente.consultaCliente(Actividad_Cliente_Busqueda_PageAdapter.nombre, prov, cp, codZona, codTipo, codRuta, codVend, context);
			
			// The keyboard is hidden only when something was found, so with no results the user
			// can keep typing.
			if(clientes.length>0){
				InputMethodManager imm = ((InputMethodManager) ((Activity) context).getSystemService(
						Context.INPUT_METHOD_SERVICE));
				imm.hideSoftInputFromWindow(Actividad_Cliente_Busqueda.etBusqueda.getWindowToken(), 0);
			  }
			
			
			// Results are appended to whatever adaptador already holds; this method does not empty
			// it.
			for (int i = 0; i < clientes.length; i++) {
				adaptador.add(clientes[i]);
			}
		}
		catch (Excepcion e) {
			e.lanzarExcepcion(context);
		}
		catch (Exception e) {
			Dialogo.dialogoSimple(context, "La operaci\u00f3n no ha podido completarse");
		}
		// Refreshing the list and returning to page 0 happen even after an error was reported.
		adaptador.notifyDataSetChanged();
		Actividad_Cliente_Busqueda.pager.setCurrentItem(0);
	}
	
	/**
	 * A code shorter than five characters, or one whose first two digits exceed 52, is cleared.
	 * Otherwise that numeric prefix is used as the spinner position, so "28001" selects position
	 * 28.
	 */
	private void validarCP(){
		EditText etCP = (EditText) view.findViewById(R.id.etCP);
		Spinner spProvincia = (Spinner) view.findViewById(R.id.spProvincia);
		int pos;
		String cp = etCP.getText().toString();
		if(cp.length()<5)
			etCP.setText("");
		else if((pos = Integer.parseInt(cp.substring(0, 2)))>52)
			etCP.setText("");
		else
			spProvincia.setSelection(pos);
	}
	
	/**
	 * Rows from PROVINCIA are added in cursor order after "Todas", mapping column 1 (name) to
	 * column 0 (code).
	 */
	private void configurarFiltroProvincias(){
		//////Configurar filtro de provincias
		SQLiteDatabase data = bd.getWritableDatabase();
		Cursor cursor = data.rawQuery("SELECT COD_PROVINCIA, NOM_PROVINCIA FROM PROVINCIA",null);
		Spinner spProvincia = (Spinner) view.findViewById(R.id.spProvincia);
		spProvincia.setPrompt("Provincias");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.list_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mapProvincias = new HashMap<String, String>();
		adapter.add("Todas");
		// "Todas" maps to the "''" placeholder rather than to a code.
		mapProvincias.put("Todas", "''");	///Para imitar ruta todas
		while(cursor.moveToNext()){
			adapter.add(cursor.getString(1));
			mapProvincias.put(cursor.getString(1), cursor.getString(0));
		}
		cursor.close();
		data.close();
		spProvincia.setAdapter(adapter);
		
	}
	
	/**
	 * Column 0 of the route cursor is the label shown and column 1 is the route code.
	 */
	private void configurarFiltroRutas(){
		Cursor cursorRuta = bd.obtenerRutas();
		Spinner spRuta = (Spinner) view.findViewById(R.id.spRuta);
		spRuta.setPrompt("Rutas");
		mapRutas = new HashMap<String, Integer>();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.list_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter.add("Todas");
		mapRutas.put("Todas", -1);
		while(cursorRuta.moveToNext()){
			adapter.add(cursorRuta.getString(0));
			mapRutas.put(cursorRuta.getString(0), cursorRuta.getInt(1));
		}
		cursorRuta.close();
		spRuta.setAdapter(adapter);
	}
	
	private void configurarFiltroZonas(){
		Cursor cursorZona = bd.obtenerZonas();
		Spinner spZona = (Spinner) view.findViewById(R.id.spZona);
		spZona.setPrompt("Zonas");
		mapZonas = new HashMap<String, Integer>();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.list_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter.add("Todas");
		mapZonas.put("Todas", -1);
		while(cursorZona.moveToNext()){
			adapter.add(cursorZona.getString(0));
			mapZonas.put(cursorZona.getString(0), cursorZona.getInt(1));
		}
		cursorZona.close();
		spZona.setAdapter(adapter);
	}
	
	private void configurarFiltroTipoClientes(){
		Cursor cursorTipoCliente = bd.obtenerTipoClientes();
		Spinner spTipo = (Spinner) view.findViewById(R.id.spTipo);
		spTipo.setPrompt("Tipos de cliente");
		mapTipos = new HashMap<String, Integer>();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.list_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter.add("Todos");
		mapTipos.put("Todos", -1);
		while(cursorTipoCliente.moveToNext()){
			adapter.add(cursorTipoCliente.getString(0));
			mapTipos.put(cursorTipoCliente.getString(0), cursorTipoCliente.getInt(1));
		}
		cursorTipoCliente.close();
		spTipo.setAdapter(adapter);
	}
	
	private void configurarFiltroVendedores(){
		Cursor cursorVendedores = bd.obtenerVendedores();
		Spinner spVendedor = (Spinner) view.findViewById(R.id.spVendedor);
		spVendedor.setPrompt("Vendedores");
		mapVendedores = new HashMap<String, Integer>();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.list_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter.add("Todos");
		mapVendedores.put("Todos", -1);
		while(cursorVendedores.moveToNext()){
			adapter.add(cursorVendedores.getString(0));
			mapVendedores.put(cursorVendedores.getString(0), cursorVendedores.getInt(1));
		}
		cursorVendedores.close();
		// The helper is closed here, after the last of the five spinners has been filled.
		bd.close();
		spVendedor.setAdapter(adapter);
	}
	
	private void reiniciarFiltrosBusqueda(){
		EditText etCP = (EditText) view.findViewById(R.id.etCP);
		Spinner spProvincia = (Spinner) view.findViewById(R.id.spProvincia);
		Spinner spVendedor = (Spinner) view.findViewById(R.id.spVendedor);
		Spinner spRuta = (Spinner) view.findViewById(R.id.spRuta);
		Spinner spTipo = (Spinner) view.findViewById(R.id.spTipo);
		Spinner spZona = (Spinner) view.findViewById(R.id.spZona);
		
		etCP.setText("");
		spProvincia.setSelection(0);
		spTipo.setSelection(0);
		spZona.setSelection(0);
		spRuta.setSelection(0);
		spVendedor.setSelection(0);

	}
}
