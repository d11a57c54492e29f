/*
 * Shows a message from the "mensaje" extra with a button that closes the screen; the layout is
 * chosen from the "tipo_dialogo" extra.
 */
package com.gartetec.masventas;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gartetec.masventas.config.Constantes;

public class Actividad_Dialogo extends Activity implements View.OnClickListener{

	int tipo_dialogo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tipo_dialogo = this.getIntent().getExtras().getInt("tipo_dialogo");
			// Must run before the findViewById calls below, because it sets the content view.
			elegirConfiguracionPantalla();
		TextView tvMensaje =(TextView) findViewById(R.id.tvMensaje);
		tvMensaje.setText(this.getIntent().getExtras().getString("mensaje"));
		Button btnSalir =(Button) findViewById(R.id.btnSalir);
		btnSalir.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSalir:
			this.finish();
			break;
		default:
			break;
		}
	}
	/**
	 * The simple-dialog layout is used for DIALOGO_SIMPLE and for every other type.
	 */
	private void elegirConfiguracionPantalla() {
		switch (tipo_dialogo) {
		case Constantes.DIALOGO_SIMPLE:
			setContentView(R.layout.actividad_dialogo_simple);
			break;
		default:
			setContentView(R.layout.actividad_dialogo_simple);
			break;
		}
	}
}
