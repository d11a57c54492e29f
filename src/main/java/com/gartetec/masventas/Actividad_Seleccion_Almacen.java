/*
 * Lists the warehouses and returns the one tapped to the activity that started it, as nombre and
 * codigo extras with RESULT_OK. The list is filled after a short delay on the main thread so that
 * a progress dialog can show first. Back and the back button close the screen without a result.
 * The starting intent must carry extras, since the title reads 'lugar' and Back reads 'Actividad'
 * from them.
 */
package com.gartetec.masventas;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetec.masventas.adapters.BaseAdapter_Seleccion_Almacen;
import com.gartetec.masventas.clases.Almacen;
import com.gartetec.masventas.config.Constantes;
import com.gartetec.masventas.dialogos.Dialogo;
import com.gartetec.masventas.excepciones.Excepcion;

import java.util.Collections;

public class Actividad_Seleccion_Almacen extends Activity
{
	private Context context;
	private boolean realizando_operacion;
	private BaseAdapter_Seleccion_Almacen adapter;
	private ListView lv;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actividad_seleccion_almacen);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				
		context = this;
		adapter = new BaseAdapter_Seleccion_Almacen(context);		
		realizando_operacion = false;
	            
		TextView tvTitulo = (TextView)findViewById(R.id.tvTitulo);
		// The place name is appended to the layout's own title text, separated by a space.
		tvTitulo.setText(tvTitulo.getText().toString() + " " + 
				getIntent().getExtras().getString("lugar"));
		
		lv = (ListView)findViewById(R.id.listView1);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {		

				// The flag is checked inside the delayed task, so only the first task that runs
				// returns a result and closes the screen.
				final ProgressDialog progressdialog = ProgressDialog.show(context, "", "Cargando...");
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if (!realizando_operacion)
						{
							realizando_operacion = true;
							Intent intent = new Intent();
			            	intent.putExtra("nombre", 
			            			((Almacen)adapter.getItem(position)).getNombre());
			            	intent.putExtra("codigo", 
			            			((Almacen)adapter.getItem(position)).getCodigo());
			            	((Activity)context).setResult(RESULT_OK, intent);
							((Activity)context).finish();
							progressdialog.dismiss();
			            }
		    		}
				}, Constantes.RETARDO_BOTON); // Para que se muestre el progress dialog
			
			}
		});
						
		// The list is loaded after the delay, on the main thread, so the dialog shows while
		// obtenerAlmacenes reads the data.
		final ProgressDialog progressdialog;
		progressdialog = ProgressDialog.show(context, "", "Cargando ...");
    	new Handler().postDelayed(new Runnable() {
			
			public void run() {
				obtenerAlmacenes();
				progressdialog.dismiss();				
			}
		}, Constantes.RETARDO_BOTON); // Para que se muestre el progress dialog
    	
    	Button btnAtras = (Button)findViewById(R.id.btnAtras);
		btnAtras.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				// Uses the same flag as the list, so Back cannot run while a selection is being
				// returned.
				if (!realizando_operacion)
				{
					realizando_operacion = true;
					onBackPressed();
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
        super.onResume();
		realizando_operacion = false;
	}
	
	@Override
	public void onBackPressed()
	{
		// Every case, including default, only finishes; because setResult is not called, the
		// caller receives RESULT_CANCELED.
		int actividad = getIntent().getExtras().getInt("Actividad");
		
		switch (actividad)
		{
			case Constantes.ACTIVIDAD_CARGA_PRESENTACION:			
			case Constantes.ACTIVIDAD_CARGA_TRASPASOS:
			case Constantes.ACTIVIDAD_CARGA_SOLICITUDCARGA:
			default:
				finish();
			break;
		}	
	}
		
	/**
	 * Obtiene los almacenes desde la base de datos.
	 */
	private void obtenerAlmacenes()
	{
		try
		{	
			// The adapter is attached before it is filled; notifyDataSetChanged then makes the
			// ListView show the added rows.
			lv.setAdapter(adapter);		
			
			Almacen[] almacenes = Almacen.obtenerAlmacenes(context);
			Collections.addAll(adapter.getAll(), almacenes);
						
	        adapter.notifyDataSetChanged();
		} 
		catch (Excepcion e) 
		{
			e.lanzarExcepcion(context);
			finish();
		} 
		catch (Exception e)
		{
			Dialogo.dialogoSimple(context, "No se pudo cargar los almacenes");
			finish();
		}
	}
}
