/*
 * Shows a form for creating an expense (a `Gasto`) with today's date, an expense type, a concept
 * and an amount. The `Gasto` arrives as the intent extra "gasto", and an id of -1 marks it as new.
 * Accept shows a progress dialog and posts a delayed task. That task calls
 * `insertarModificarGasto`, which copies the fields into the `Gasto` and returns a result code as
 * a string. `onClick` then reads the code: if the caller is the summary screen (extra
 * "Actividad"), a successful save hands the `Gasto` back as the activity result. The
 * `realizando_operacion` flag blocks repeated taps while an operation is pending.
 */
package com.gartetec.masventas;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.gartetec.masventas.clases.Gasto;
import com.gartetec.masventas.config.Constantes;
import com.gartetec.masventas.dialogos.Dialogo;
import com.gartetec.masventas.excepciones.Excepcion;
import com.gartetec.masventas.varios.FormatearCajaTextoDosDecimales;
import com.gartetec.masventas.varios.Varios;

import java.util.Calendar;
import java.util.Date;

public class Actividad_Gastos_Nuevo extends Activity implements View.OnClickListener
{
	private EditText etConcepto;
	private EditText etImporte;
	private Spinner spGasto;
	private Gasto gasto;
	private SharedPreferences preferences;
	private Button btnAceptar;
	private Context context;
	/**
	 * Set when Accept or Back starts an operation and checked before starting another. It is
	 * cleared at the end of the save task and in `onResume`.
	 */
	private boolean realizando_operacion;

	/**
	 * Wraps `etImporte`; its `getDoubleValue` supplies the amount stored on save.
	 */
	private FormatearCajaTextoDosDecimales formatearCajaImporte;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.actividad_gastos_nuevo);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Assumes the launching intent carries extras. An id of -1 is a new expense; any other id
		// means the fields are filled from it by `inicializar`.
		gasto = (Gasto) getIntent().getExtras().getSerializable("gasto");

		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		context = this;
		realizando_operacion = false;

		Date fecha = new Date ();
		// `Date.getMonth` is zero-based and `getYear` counts from 1900, so adding 1900 gives the
		// full year that `establecerFecha` expects.
		establecerFecha(fecha.getDate(), fecha.getMonth(), fecha.getYear() + 1900);

		btnAceptar = (Button) findViewById(R.id.btnAceptar);
		btnAceptar.setOnClickListener(this);

		Button btnAtras = (Button) findViewById(R.id.btnAtras);
		btnAtras.setOnClickListener(this);

		// Item order matters: the stored type is spinner position + 1, so Dieta=1, Combustible=2,
		// Otros=3. `inicializar` applies the reverse mapping.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter.add("Dieta");
		adapter.add("Combustible");
		adapter.add("Otros");

		spGasto = (Spinner) findViewById(R.id.spGasto);
		spGasto.setAdapter(adapter);
		spGasto.setPrompt("Tipo de gasto");

		etConcepto = (EditText) findViewById(R.id.etConcepto);
		etImporte = (EditText) findViewById(R.id.etImporte);

		formatearCajaImporte = new FormatearCajaTextoDosDecimales(etImporte);

		if(gasto.getId() != -1)
		{
			inicializar();
		}
		else
		{
			// For a new expense the amount field gets focus and the keyboard is shown at once.
			etImporte.requestFocus();

			//Mostramos el teclado
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Clears the guard when the screen comes back, e.g. after Back left it set but the
		// activity stayed alive.
		realizando_operacion = false;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnAceptar:
			
			if(!realizando_operacion)
			{
				realizando_operacion = true;

				// Stays disabled until the posted task finishes and re-enables it.
				btnAceptar.setEnabled(false);

				//Mostramos diálogo de espera
				final ProgressDialog progressDialog = ProgressDialog.show(context, null, "Guardando ...");

				Handler handler = new Handler();
				// The save runs on the main thread after `Constantes.RETARDO_BOTON` ms. This gives
				// the progress dialog time to appear before the save blocks the UI.
				handler.postDelayed(new Runnable()
				{
					public void run()
					{
						// A numeric id string means the insert succeeded. "fallo" means a dialog
						// was already shown by `insertarModificarGasto`.
						String codigo = insertarModificarGasto();

						// When opened from the summary, the saved `Gasto` is returned with
						// `RESULT_OK`, so the list can add it without reloading.
						if (getIntent().getExtras().getInt("Actividad") == Constantes.ACTIVIDAD_GASTOS_RESUMEN)
						{
							// E.g. the code "57" sets id 57 on the `Gasto` before returning it;
							// "-1" counts as failure.
							if (codigo.compareTo("-1") != 0 && Varios.isInteger(codigo))
							{
								gasto.setId(Integer.parseInt(codigo));

								Intent intent = new Intent();
								intent.putExtra("gasto", gasto);
								setResult(RESULT_OK, intent);

								// Hides the keyboard before closing. `getCurrentFocus` may be
								// null, so any exception is swallowed and the close still happens.
								try { ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); }
								catch (Exception e) {}

								finish();
							} 
							else if (codigo.compareTo("true") == 0)
							{
								Intent intent = new Intent();
								intent.putExtra("gasto", gasto);
								setResult(RESULT_OK, intent);

								try { ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); }
								catch (Exception e) {}

								finish();
							} 
							else if(!codigo.equals("fallo")) Dialogo.dialogoSimple(context, "No se pudo completar la operación");
						}
						else
						{
							// For any other caller a success only closes the screen, without
							// setting a result.
							if (codigo.compareTo("-1") != 0 && Varios.isInteger(codigo))
							{
								try { ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); }
								catch (Exception e) {}

								finish();
							}
							else if(!codigo.equals("fallo"))
							{
								Dialogo.dialogoSimple(context, "No se pudo completar la operación");
							}
						}

						//Cerramos dialogo de espera
						progressDialog.dismiss();

						//Indicamos que ya no se está realizando ninguna operación
						realizando_operacion = false;

						//Indicamos que se podrá volver a pulsar el botón de aceptar
						btnAceptar.setEnabled(true);
					}
				}, Constantes.RETARDO_BOTON);
			}

			break;

		case R.id.btnAtras:

			// The guard stays set after going back; it is reset only if `onResume` runs again.
			if(!realizando_operacion)
			{
				//Indicamos qeu se ha iniciado una operación
				realizando_operacion = true;

				try { ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); }
				catch (Exception e) {}

				onBackPressed();				
			}

			break;

		default:
			break;
		}
	}

	private void inicializar()
	{
		// Stored type is 1-based while spinner positions are 0-based.
		spGasto.setSelection(gasto.getTipo() - 1);
		etConcepto.setText(gasto.getConcepto());
		// Uses Java's default double text, e.g. 12.5 becomes "12.5".
		etImporte.setText(gasto.getImporte() + "");
	}

	/**
	 * Builds "weekday, day de month de year", with `month` zero-based. The `Calendar` is needed
	 * only to work out the weekday.
	 */
	private void establecerFecha(int day, int month, int year)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day);

		TextView tvFecha = (TextView) findViewById(R.id.tvFecha);
		tvFecha.setText(Varios.nombreDiaSemana(calendar.get(Calendar.DAY_OF_WEEK)) + ", " + day + " de " + Varios.nombreMes(month) + " de " + year);
	}

	private String insertarModificarGasto()
	{
		Date now = new Date();

		// The resource id saved in preferences, or -1 if none is stored.
		int recurso = preferences.getInt("recurso", -1);

		// Both fields must be non-empty. Otherwise the amount is focused first if empty, else the
		// concept, and a dialog asks to fill everything.
		if (!etConcepto.getText().toString().equals("") && etImporte.getText().toString().compareTo("") != 0)
		{
			try
			{
				gasto.setConcepto(etConcepto.getText().toString());
				gasto.setImporte(formatearCajaImporte.getDoubleValue());
				gasto.setRecurso(recurso);
				gasto.setTipo(spGasto.getSelectedItemPosition() + 1);
				// Unpadded "day-month-year h:m:s", e.g. day 5 of month index 2 gives the prefix
				// "5-3-". The summary screen compares the part before the space with its own
				// unpadded date.
				gasto.setFecha(now.getDate() + "-" + (now.getMonth() + 1) + "-" + (now.getYear() + 1900) + " " + now.getHours() + ":" + now.getMinutes() + ":" + now.getSeconds());

				// New expenses are inserted, and `insertarGasto`'s returned string becomes the
				// result code.
				if(gasto.getId() == -1) return gasto.insertarGasto(context);
			}
			catch (Excepcion e)
			{
				// The app's own `Excepcion` shows itself via `lanzarExcepcion`; any other
				// exception gets a generic dialog. Both cases end by returning "fallo".
				e.lanzarExcepcion(context);
			}
			catch (Exception e)
			{
				Dialogo.dialogoSimple(context, "No se pudo completar la operación");
			}
		} 
		else
		{
			if(etImporte.getText().toString().equals("")) etImporte.requestFocus();
			else etConcepto.requestFocus();

			Dialogo.dialogoSimple(context, "Debe rellenar todos los campos");
		}

		// "fallo" tells `onClick` that the user has already been told what went wrong.
		return "fallo";
	}
}
