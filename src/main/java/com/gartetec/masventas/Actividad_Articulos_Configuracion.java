/*
 * Lets the user pick how many article images to show, from 0, 1, 2, 3, 4 or 6, and returns that
 * choice to the calling activity. onCreate attaches a listener to each radio button, then checks
 * the button that matches the "numero_imagenes" extra. The check event that this causes is
 * absorbed by finalizar through the inicializando flag. The next check, made by the user, sends
 * the value back with RESULT_OK and closes the screen. The back button closes it without setting a
 * result.
 */
package com.gartetec.masventas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;

public class Actividad_Articulos_Configuracion extends Activity implements View.OnClickListener{

	
    /**
     * Set when back is pressed, so that further taps on back before the activity goes away do not
     * call finish again.
     */
    private boolean realizando_operacion;
    /**
     * True from onCreate until the first check event, which is the programmatic check made by
     * seleccionarNumeroImagenesInicial; only check events after that one produce a result.
     */
    private boolean inicializando;
    
    private RadioButton rP;
    private RadioButton r1;
    private RadioButton r2;
    private RadioButton r3;
    private RadioButton r4;
    private RadioButton r6;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actividad_articulos_configuracion);
        rP =(RadioButton) findViewById(R.id.rP);
        // Only isChecked true is acted on; an unchecking event is ignored.
        rP.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					finalizar(0);
				}
			}
		});
        r1=(RadioButton) findViewById(R.id.r1);
        r1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					finalizar(1);
				}
			}
		});
        r2=(RadioButton) findViewById(R.id.r2);
        r2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					finalizar(2);
				}
			}
		});
        r3=(RadioButton) findViewById(R.id.r3);
        r3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					finalizar(3);
				}
			}
		});
        r4=(RadioButton) findViewById(R.id.r4);
        r4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					finalizar(4);
				}
			}
		});
        r6=(RadioButton) findViewById(R.id.r6);
        r6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					finalizar(6);
				}
			}
		});
        realizando_operacion=false;
        inicializando=true;
        Button btnAtras=(Button) findViewById(R.id.btnAtras);
        btnAtras.setOnClickListener(this);
        
        //Recogemos los extras
        seleccionarNumeroImagenesInicial(getIntent().getExtras().getInt("numero_imagenes"));
	}
	
	public void onClick(View v) {
		if(!realizando_operacion){
			switch(v.getId()){
				case R.id.btnAtras:
					realizando_operacion=true;
					finish();
					break;
			}
		}
	}
	
	/**
	 * The first call only clears inicializando; each later call puts the chosen count in the
	 * result intent and finishes.
	 */
	private void finalizar(int numero_imagenes){
		if(!inicializando){
			Intent intent=new Intent();
			intent.putExtra("numero_imagenes", numero_imagenes);
			setResult(RESULT_OK,intent);
			finish();
		}
		else{
			inicializando=false;
		}
	}
	
	/**
	 * There is no button for 5, so 5 or any other unmatched value (e.g. 8) falls through to rP,
	 * the same as 0.
	 */
	private void seleccionarNumeroImagenesInicial(int numero_imagenes){
		switch(numero_imagenes){
			case 0:
				rP.setChecked(true);
				break;
			case 1:
				r1.setChecked(true);
				break;
			case 2:
				r2.setChecked(true);
				break;
			case 3:
				r3.setChecked(true);
				break;
			case 4:
				r4.setChecked(true);
				break;
			case 6:
				r6.setChecked(true);
				break;
			default:
				rP.setChecked(true);
				break;	
		}
	}

}
