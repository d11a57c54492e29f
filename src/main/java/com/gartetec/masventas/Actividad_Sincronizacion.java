/*
 * Shows the synchronisation options and the working mode of the article query. The mode is a
 * number of images kept in the database through BaseDatos. onCreate reads that number and shows it
 * as a label. The number-of-images row and its icon open Actividad_Articulos_Configuracion for a
 * result, and onActivityResult stores the returned count and refreshes the label. The sync-now
 * row, the cancel button and the image-sync checkbox each open Actividad_Contactar.
 */
package com.gartetec.masventas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartetec.masventas.cad.BaseDatos;
import com.gartetec.masventas.config.Constantes;

/**
 * Clase que muestra las opciones de sincronización y el modo de trabajo
 * de la consulta de artículos
 */

public class Actividad_Sincronizacion extends Activity implements View.OnClickListener {
	
	/**
	 * Static, and reassigned to the current instance on each onCreate. The listeners use it to
	 * start activities.
	 */
	private static Context context;
	private RelativeLayout rlOpcImagenes, rlNumImagenes, rlSyncAhora, rlSync;
	private TextView tvModoTrabajo;
	private SharedPreferences preferences;
	private BaseDatos bd;
	private ImageView ivSeleccionarFormaTrabajo;
	private CheckBox cbOpcImagenesSeleccionada;
	/**
	 * Set by the back button and never cleared in this class, so only the first back tap calls
	 * onBackPressed.
	 */
	private boolean realizando_operacion;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actividad_sincronizacion);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		bd = new BaseDatos(this);
		context = this;
		realizando_operacion = false;
		cbOpcImagenesSeleccionada = (CheckBox) findViewById(R.id.cbOpcImagenesSeleccionada);
		rlOpcImagenes = (RelativeLayout) findViewById(R.id.rlOpcImagenes);
		rlOpcImagenes.setOnClickListener(this);
		rlNumImagenes = (RelativeLayout) findViewById(R.id.rlNumImagenes);
		rlNumImagenes.setOnClickListener(this);
		rlSyncAhora = (RelativeLayout) findViewById(R.id.rlSyncAhora);
		rlSyncAhora.setOnClickListener(this);
		rlSync = (RelativeLayout) findViewById(R.id.rlSync);
		ivSeleccionarFormaTrabajo = (ImageView) findViewById(R.id.ivSeleccionarFormaTrabajo);
		ivSeleccionarFormaTrabajo.setOnClickListener(this);
		tvModoTrabajo = (TextView) findViewById(R.id.tvModoTrabajo);
		// The checkbox state is restored from "habilitar_sync_imagenes" before the listener is
		// attached, so restoring it starts no activity.
		if (preferences.getBoolean("habilitar_sync_imagenes", false)) {
			cbOpcImagenesSeleccionada.setChecked(true);
		} else {
			cbOpcImagenesSeleccionada.setChecked(false);
		}
		cbOpcImagenesSeleccionada.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Any change to the checkbox opens Actividad_Contactar, and the box is then forced
				// back to unchecked.
				Intent intent = new Intent(context, Actividad_Contactar.class);
				startActivity(intent);
				cbOpcImagenesSeleccionada.setChecked(false);
			}
		});
		Button btnCancelar = (Button) findViewById(R.id.btnCancelar);
		btnCancelar.setOnClickListener(this);
		Button btnAtras = (Button) findViewById(R.id.btnAtras);
		btnAtras.setOnClickListener(this);
		habilitarVentana();
		// The stored image count is read before the database is closed and is then rendered by
		// mostrarModoTrabajo.
		mostrarModoTrabajo(bd.obtenerNumImagenesConsultaArticulos());
		bd.close();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The chosen count is stored first, then displayed.
		if (resultCode == RESULT_OK && requestCode == Constantes.ACTIVIDAD_ARTICULOS_CONFIGURACION) {
			bd.actualizarNumImagenesConsultaArticulos(data.getExtras().getInt("numero_imagenes"));
			bd.close();
			// The label uses the value from the returned intent, which was just written to the
			// database.
			mostrarModoTrabajo(data.getExtras().getInt("numero_imagenes"));
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnAtras:
				if (!realizando_operacion) {
					realizando_operacion = true;
					onBackPressed();
				}
				break;
			case R.id.rlSyncAhora:
				Intent intent = new Intent(context, Actividad_Contactar.class);
				startActivity(intent);
				break;
			case R.id.btnCancelar:
				intent = new Intent(context, Actividad_Contactar.class);
				startActivity(intent);
				break;
			case R.id.rlOpcImagenes:
				// Tapping the row toggles the checkbox through performClick, which fires its
				// change listener.
				cbOpcImagenesSeleccionada.performClick();
				break;
			case R.id.rlNumImagenes:
				iniciarModoTrabajo();
				break;
			case R.id.ivSeleccionarFormaTrabajo:
				iniciarModoTrabajo();
				break;
		}
	}

	
	/**
	 * Inicia ventana para seleccionar modo de trabajo
	 */
	private void iniciarModoTrabajo() {
		// The stored count is passed under "numero_imagenes". The chosen value comes back in
		// onActivityResult under the same request code and extra key.
		int numero_imagenes = bd.obtenerNumImagenesConsultaArticulos();
		bd.close();
		Intent intent = new Intent(context, Actividad_Articulos_Configuracion.class);
		intent.putExtra("numero_imagenes", numero_imagenes);
		startActivityForResult(intent, Constantes.ACTIVIDAD_ARTICULOS_CONFIGURACION);
	}
	
	
	/**
	 * Muestra modo de trabajo seleccionado
	 * @param numero_imagenes Número de imágenes
	 */
	private void mostrarModoTrabajo(int numero_imagenes) {
		// Only 0, 1, 2, 3, 4 and 6 are mapped. For example, 6 shows "6 imágenes" and 0 shows
		// "Listado"; any other value leaves the previous text unchanged.
		switch (numero_imagenes) {
			case 0:
				tvModoTrabajo.setText("Listado");
				break;
			case 1:
				tvModoTrabajo.setText("1 imágen");
				break;
			case 2:
				tvModoTrabajo.setText("2 imágenes");
				break;
			case 3:
				tvModoTrabajo.setText("3 imágenes");
				break;
			case 4:
				tvModoTrabajo.setText("4 imágenes");
				break;
			case 6:
				tvModoTrabajo.setText("6 imágenes");
				break;
		}
	}
	

	//--------------------------------------------------------------------------------
	// Sincronizar
	//--------------------------------------------------------------------------------
	
	/**
	 * Habilita los layout que se mostrarán.
	 */
	private void habilitarVentana() {
		// The sync-now row is visible and the rlSync layout is hidden; INVISIBLE keeps its space
		// in the layout.
		rlSyncAhora.setVisibility(View.VISIBLE);
		rlSync.setVisibility(View.INVISIBLE);
	}
	
	
}
