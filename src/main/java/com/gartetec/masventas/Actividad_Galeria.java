/*
 * Shows a grid of the images whose ids arrive in the "ids_imagenes" intent extra. Tapping one
 * opens Actividad_Articulo_Imagen with its position and the whole id list, after a short delay
 * covered by a progress dialog. The camera icon opens Actividad_Contactar, and the back button
 * uses a realizando_operacion guard that onResume clears.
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
import android.widget.GridView;
import android.widget.ImageView;

import com.gartetec.masventas.adapters.ImageAdapter;
import com.gartetec.masventas.config.Constantes;
import com.gartetec.masventas.dialogos.Dialogo;

import java.util.ArrayList;

public class Actividad_Galeria extends Activity implements View.OnClickListener {

	private Context context;
	private ImageView ivCamara;
	private Button btnAtras;
	private ImageAdapter adapter;
	private ArrayList<Integer> ids_imagenes;
    private boolean realizando_operacion;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.actividad_galeria);
		
		context = this;
		adapter = new ImageAdapter(this);
		
		ids_imagenes = getIntent().getExtras().getIntegerArrayList("ids_imagenes");
		
		ivCamara = (ImageView)findViewById(R.id.ivCamara);
		ivCamara.setOnClickListener(this);
		btnAtras = (Button)findViewById(R.id.btnAtras);
		btnAtras.setOnClickListener(this);
		realizando_operacion = false;
		
		inicializarGrid();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		realizando_operacion = false;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btnAtras:
				if(!realizando_operacion) {
					realizando_operacion = true;
					this.onBackPressed();
				}
				break;
			// This tap is not covered by realizando_operacion, so each tap starts another
			// Actividad_Contactar.
			case R.id.ivCamara:
				Intent intent2 = new Intent(context, Actividad_Contactar.class);
				startActivity(intent2);
				break;
		}
	}

    /**
     * Any exception while building the grid shows a message and closes the activity. Ids are added
     * in list order, so grid position n holds ids_imagenes.get(n); that is why the position alone
     * is enough for the next activity.
     */
    private void inicializarGrid() {
    	try {
			final GridView gridview = (GridView)findViewById(R.id.gridview);
	        gridview.setAdapter(adapter);
	        //Listener para el grid
	        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
	            	final ProgressDialog progressDialog = ProgressDialog.show(context, "", "Cargando ...");
	            	// The Handler is created inside a UI callback, so it binds to the main thread
	            	// and the delayed run happens on the UI thread. The dialog is dismissed right
	            	// after startActivity is called.
	            	Handler mHandler = new Handler();
	            	mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							Intent intent = new Intent(context, Actividad_Articulo_Imagen.class);
							intent.putExtra("position", position);
							intent.putExtra("ids_imagenes", ids_imagenes);
							startActivity(intent);
							progressDialog.dismiss();
						}
					}, Constantes.RETARDO_BOTON);
	            }
	        });
	        //Añade todas las imagenes al grid
            for(int i=0 ; i < ids_imagenes.size() ; i++)
            	adapter.add(ids_imagenes.get(i));

        	adapter.notifyDataSetChanged();
    	}
		catch(Exception e) {
			Dialogo.dialogoSimple(context, "No se pudo cargar los datos");
			finish();
		}
    }
}
