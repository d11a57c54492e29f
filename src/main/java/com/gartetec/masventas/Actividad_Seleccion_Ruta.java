/*
 * Lists the routes read from the local database. When one is tapped, its code and name are saved
 * to the default shared preferences under "cod_ruta" and "nom_ruta", and the screen finishes with
 * RESULT_OK. onBackPressed leaves only when the caller set the "back_pressed" extra, or when the
 * database holds no routes, so picking a route is required whenever routes exist.
 */
package com.gartetec.masventas;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.gartetec.masventas.adapters.BaseAdapter_Seleccion_Ruta;
import com.gartetec.masventas.cad.BaseDatos;
import com.gartetec.masventas.clases.Ruta;
import com.gartetec.masventas.config.Constantes;
import com.gartetec.masventas.dialogos.Dialogo;

/**
 * Clase que muestra las rutas
 */

public class Actividad_Seleccion_Ruta extends Activity {
	
	private BaseDatos bd;
	private Context context;
	private BaseAdapter_Seleccion_Ruta adapter;
	private Cursor cursorRuta;
	private SharedPreferences preferences;
	private SharedPreferences.Editor edit;
	private boolean realizando_operacion;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actividad_seleccion_ruta);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		context = this;
		adapter = new BaseAdapter_Seleccion_Ruta(context);
		bd = new BaseDatos(context);
		realizando_operacion = false;
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		edit = preferences.edit();
		Button btnAtras = (Button) findViewById(R.id.btnAtras);
		btnAtras.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!realizando_operacion) {
					realizando_operacion = true;
					onBackPressed();
					// The flag is reset immediately, because onBackPressed may keep the activity
					// open when routes exist.
					realizando_operacion = false;
				}
			}
		});
		obtenerRutas();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		realizando_operacion = false;
	}
	
	
	@Override
	public void onBackPressed() {
		// The caller must supply extras; without "back_pressed" set to true, back is allowed only
		// when the route table is empty.
		if (getIntent().getExtras().getBoolean("back_pressed"))
			super.onBackPressed();
		else {
			// The cursor is opened only to count rows, then closed together with the database.
			cursorRuta = bd.obtenerRutas();
			int num_rutas = cursorRuta.getCount();
			cursorRuta.close();
			bd.close();
			if (num_rutas == 0)
				super.onBackPressed();
		}
	}

	
	//--------------------------------------------------------------------------------
	// Obtener y cargar rutas
	//--------------------------------------------------------------------------------
	
	/**
	 * Obtiene las rutas de la base de datos y las coloca en el adaptador.
	 */
	private void obtenerRutas() {
		try {
			ListView lvRutas = (ListView) findViewById(R.id.listView1);
			// The listener reads from the adapter at tap time, so it can be attached before the
			// adapter is filled below.
			lvRutas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					if (!realizando_operacion) {
						realizando_operacion = true;
						final ProgressDialog progressDialog = ProgressDialog.show(context, null, "Cargando...");
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// Obtiene los datos de la ruta seleccionada
								edit.putInt("cod_ruta", ((Ruta)adapter.getItem(position)).getCodigo());
								edit.putString("nom_ruta", ((Ruta)adapter.getItem(position)).getNombre());
								// commit writes the preferences synchronously before finish, so
								// the caller sees the new route when it resumes.
								edit.commit();
								setResult(RESULT_OK);
								finish();
								realizando_operacion = false;
								progressDialog.dismiss();
							}
						}, Constantes.RETARDO_BOTON);
					}
				}
			});
			cursorRuta = bd.obtenerRutas();
			while (cursorRuta.moveToNext()) {
				// Obtiene los datos de la ruta de la tabla rutas
				Ruta r = new Ruta(cursorRuta.getString(0), cursorRuta.getInt(1));
				adapter.add(r);
			}
			lvRutas.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			cursorRuta.close();
			bd.close();
		} catch (Exception e) {
			// On failure, the activity stays open and shows an error dialog; the list may be empty
			// or partly filled.
			Dialogo.dialogoSimple(context, "No se pudo cargar las rutas");
		}
	}


}
