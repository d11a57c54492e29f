package com.gartetec.masventas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.gartetec.masventas.dialogos.Dialogo;

import java.util.Calendar;

/** Actividad que permite seleccionar la fecha y hora que se desean. */
public class Actividad_Fecha_Hora extends Activity implements View.OnClickListener {

	/** Contexto de la actividad. */
	private Context context;

	/** Elementos de la interfaz de usuario. */
	private DatePicker dp;
	private TimePicker tp;

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.actividad_fecha_hora);

		context=this;

		// - - -  Boton aceptar
		Button btnAceptar = (Button) findViewById(R.id.btnAceptar);
		btnAceptar.setOnClickListener(this);

		//Instancia de la fecha
		dp=(DatePicker) findViewById(R.id.datePicker1);

		//Instancia de la hora
		tp=(TimePicker)findViewById(R.id.timePicker1);
		// The time starts at the current hour and minute in 24-hour form, and the date picker
		// starts at today.
		tp.setIs24HourView(true);
		Calendar c = Calendar.getInstance();
		tp.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		tp.setCurrentMinute(c.get(Calendar.MINUTE));
	}

	//On click de la actividad
	/** {@inheritDoc} */
	@Override
	public void onClick(View v) {

		Intent intent;
		switch (v.getId()) {

			// Boton Aceptar
			case R.id.btnAceptar:
				int dia=dp.getDayOfMonth();
				int mes=dp.getMonth();
				int anyo=dp.getYear();
				int hora=tp.getCurrentHour();
				int minutos=tp.getCurrentMinute();

				//Comprobar que la fecha es del año actual y no anterior en más de un mes; si no, se muestra un diálogo con un mensaje de error
				Calendar c = Calendar.getInstance();
				// La fecha elegida más un mes, a la hora actual, no debe quedar antes de hoy
				Calendar fecha = Calendar.getInstance();
				fecha.set(anyo, mes, dia);
				fecha.add(Calendar.MONTH, 1);
				// Any year other than the current one is rejected.
				if (c.get(Calendar.YEAR)!=anyo){
					Dialogo.dialogoSimple(context, "La fecha no es válida, la diferencia debe ser de un mes máximo");
				}else if (fecha.before(c)){
					Dialogo.dialogoSimple(context, "La fecha no es válida, la diferencia debe ser de un mes máximo");
				}else{
					intent= new Intent();
					// Se carga en el intent los parametros que se desean devolver a la actividad anterior
					intent.putExtra("dia",dia);
					// DatePicker months count from 0, so 1 is added to return 1 to 12.
					intent.putExtra("mes",mes+1);
					intent.putExtra("anyo",anyo);
					intent.putExtra("hora",hora);
					intent.putExtra("minutos",minutos);

					setResult(RESULT_OK, intent);
					finish();
				}
				break;
		}
	}

}
