/*
 * Shows the clients of the current route, using the "cod_ruta" and "nom_ruta" preferences, and
 * lets the user filter them as not visited, visited or all. The chosen filter is saved under
 * "filtro_detalle_ruta" and applied again the next time the activity is created. Tapping a row
 * ends the activity with that client's route order. A long press offers to call the client or to
 * open their details.
 */
package com.gartetec.masventas;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetec.masventas.adapters.BaseAdapter_Seleccion_DetalleRuta;
import com.gartetec.masventas.clases.Cliente;
import com.gartetec.masventas.clases.ClienteConsulta;
import com.gartetec.masventas.config.Constantes;
import com.gartetec.masventas.dialogos.Dialogo;
import com.gartetec.masventas.excepciones.Excepcion;

import java.util.Collections;

public class Actividad_Cliente_DetalleRuta extends Activity implements View.OnClickListener {

	private Context context;
	private BaseAdapter_Seleccion_DetalleRuta adapter;
	private SharedPreferences preferences;
	private ClienteConsulta clientes[];
	private SharedPreferences.Editor edit;
	private ImageView ivNoVisitados;
	private ImageView ivVisitados;
	private ImageView ivTodos;
	
	/**
	 * The first two constants are context menu item ids. The last three are filter codes stored in
	 * preferences, and onCreate's switch depends on their values.
	 */
	private final int VER_DATOS_CLIENTE = 0;
	private final int LLAMAR_A_CLIENTE = 1;
	private final int NOVISITADOS = 0;
	private final int VISITADOS = 1;
	private final int TODOS = 2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actividad_cliente_detalleruta);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		context = this;
		adapter = new BaseAdapter_Seleccion_DetalleRuta(context);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		edit = preferences.edit();
		
		TextView tvTitulo = (TextView) findViewById(R.id.tvTitulo);
		tvTitulo.setText(preferences.getString("nom_ruta", ""));
		Button btnAtras = (Button) findViewById(R.id.btnAtras);
		btnAtras.setOnClickListener(this);
		ivNoVisitados = (ImageView) findViewById(R.id.ivNoVisitados);
		ivNoVisitados.setOnClickListener(this);
		ivVisitados = (ImageView) findViewById(R.id.ivVisitados);
		ivVisitados.setOnClickListener(this);
		ivTodos = (ImageView) findViewById(R.id.ivTodos);
		ivTodos.setOnClickListener(this);
		
		ListView lvRutas = (ListView) findViewById(R.id.listView1);
		registerForContextMenu(lvRutas);
		lvRutas.setAdapter(adapter);
		lvRutas.setOnItemClickListener(new AdapterView.OnItemClickListener()
	            {
	                public void onItemClick(AdapterView<?> parent, View v, final int position, long id)
	                {
	                	// The result is sent after Constantes.RETARDO_BOTON so that the progress
	                	// dialog can appear first.
	                	final ProgressDialog progressdialog = ProgressDialog.show(context, "", "Cargando...");
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent();
		                		// Only the tapped client's route order goes back to the caller.
		                		intent.putExtra("orden", ((ClienteConsulta) adapter.getItem(position)).getOrden());
		                		setResult(Activity.RESULT_OK, intent);
		                		finish();
		                		progressdialog.dismiss();
							}
						}, Constantes.RETARDO_BOTON);
	                }
	            });
		obtenerDetalleRuta();
		// clientes stays null when obtenerDetalleRuta caught an error and called finish, so no
		// filter runs then.
		if(clientes != null){
			// With nothing saved, the not-visited filter is used.
			switch (preferences.getInt("filtro_detalle_ruta", NOVISITADOS)) {
				case NOVISITADOS:
					filtrarNoVisitados();
					break;
				case VISITADOS:
					filtarVisitados();
					break;
				case TODOS:
					filtrarTodos();
					break;
	
				default:
					filtrarNoVisitados();
					break;
			}
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		menu.setHeaderTitle("Opciones");
		menu.add(0, LLAMAR_A_CLIENTE, 0, "Llamar");
		menu.add(0, VER_DATOS_CLIENTE, 0, "Ver datos personales");
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		// info.position is the row that was long-pressed in the list.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		
		case VER_DATOS_CLIENTE:
			final ProgressDialog progressdialog = ProgressDialog.show(context, "", "Cargando...");
			new Handler().postDelayed(new Runnable() {
				public void run() {
					Intent intent = null;
					ClienteConsulta cliente_consulta = (ClienteConsulta) adapter.getItem(info.position);
					
					// A client whose instalacion is zero or less opens the presentation screen
					// with its code. Otherwise Actividad_Contactar opens with no extras.
					if(cliente_consulta.getInstalacion()<=0){
						intent = new Intent (context, Actividad_Cliente_Presentacion.class);
						intent.putExtra("cod_cliente", cliente_consulta.getCodigo());
					}else {
						intent = new Intent(context, Actividad_Contactar.class);
						}
					if(intent!=null){
						
						startActivity(intent);
						}
					progressdialog.dismiss();
				}
			}, Constantes.RETARDO_BOTON);
			break;
			
		case LLAMAR_A_CLIENTE:
			String telefono = ((ClienteConsulta) adapter.getItem(info.position)).getTelefono();
			// An empty phone number shows a dialog instead of starting a direct call with
			// ACTION_CALL.
			if(!telefono.equals("")){
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+telefono));
				context.startActivity(intent);
			}
			else
				Dialogo.dialogoSimple(context, "No hay tel\u00e9fono disponible");
			break;
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAtras:
			onBackPressed();
			break;
		case R.id.ivNoVisitados:
			filtrarNoVisitados();
			break;
		case R.id.ivVisitados:
			filtarVisitados();
			break;
		case R.id.ivTodos:
			filtrarTodos();
			break;

		default:
			break;
		}

	}
	
	/**
	 * Only one icon is selected at a time. The choice is committed synchronously, then the list is
	 * rebuilt from clientes keeping rows whose actividad is 0.
	 */
	private void filtrarNoVisitados(){
		ivTodos.setSelected(false);
		ivVisitados.setSelected(false);
		ivNoVisitados.setSelected(true);
		edit.putInt("filtro_detalle_ruta", NOVISITADOS);
		edit.commit();
		adapter.removeAll();
		for (int i = 0; i < clientes.length; i++) {
			if(clientes[i].getActividad() == 0)
				adapter.add(clientes[i]);
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Same as filtrarNoVisitados, but it keeps rows whose actividad is greater than 0.
	 */
	private void filtarVisitados(){
		ivTodos.setSelected(false);
		ivVisitados.setSelected(true);
		ivNoVisitados.setSelected(false);
		edit.putInt("filtro_detalle_ruta", VISITADOS);
		edit.commit();
		adapter.removeAll();
		for (int i = 0; i < clientes.length; i++) {
			if(clientes[i].getActividad() > 0)
				adapter.add(clientes[i]);
		}
		adapter.notifyDataSetChanged();
	}
	
	private void filtrarTodos(){
		ivTodos.setSelected(true);
		ivVisitados.setSelected(false);
		ivNoVisitados.setSelected(false);
		edit.putInt("filtro_detalle_ruta", TODOS);
		edit.commit();
		adapter.removeAll();
		// All loaded clients are added straight into the list that getAll returns.
		Collections.addAll(adapter.getAll(), clientes);
		adapter.notifyDataSetChanged();
	}

	private void obtenerDetalleRuta(){
		try{
			// Uses -1 as the route when no "cod_ruta" is stored.
			clientes = Cliente.consultaDetalleRuta(preferences.getInt("cod_ruta", -1), context);
		}catch (Excepcion e) {
			e.lanzarExcepcion(context);
			finish();
		}catch(Exception e){
			Dialogo.dialogoSimple(context, "No se han podido recuperar los clientes");
			finish();
		}
	}
	
}
