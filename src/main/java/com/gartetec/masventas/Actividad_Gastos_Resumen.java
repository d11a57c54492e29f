/*
 * Lists one day's expenses for the resource id saved in preferences and shows their summed amount.
 * On start it shows today's date and loads that day through `consultarGastos`; a date picker can
 * switch to any day not after today. The New button, or tapping the empty-list message, opens
 * `Actividad_Gastos_Nuevo` for a result. `onActivityResult` then adds the returned `Gasto` to the
 * list and the total when it belongs to the shown day. The `fecha` field, an unpadded
 * "day-month-year" string, is shared by `establecerFecha`, `consultarGastos`, `onActivityResult`
 * and `mostrarOpciones`.
 */
package com.gartetec.masventas;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartetec.masventas.adapters.BaseAdapter_Gastos_Resumen;
import com.gartetec.masventas.clases.Gasto;
import com.gartetec.masventas.config.Constantes;
import com.gartetec.masventas.dialogos.Dialogo;
import com.gartetec.masventas.excepciones.Excepcion;
import com.gartetec.masventas.varios.Varios;

import java.util.Calendar;
import java.util.Date;

public class Actividad_Gastos_Resumen extends Activity implements View.OnClickListener
{
	//Para el calendario
	private final int DATE_DIALOG_ID = 0;
	
	/**
	 * Request codes matched in `onActivityResult`. `ELIMINAR_GASTO` is also the id of the
	 * context-menu item.
	 */
	private final int NUEVO_GASTO = 1;
	private final int MODIFICAR_GASTO = 2;
	private final int ELIMINAR_GASTO = 3;

	private BaseAdapter_Gastos_Resumen adapter;

	private Button btnNuevo;

	private SharedPreferences preferences;

	private Context context;

	private TextView tvImporte;
	private TextView tvMensaje;

	/**
	 * Shown day as "d-M-yyyy" with a 1-based month and no padding, e.g. day 7 of month index 2
	 * gives "7-3-" then the year. Written only by `establecerFecha`.
	 */
	private String fecha;

	/**
	 * Sum of the listed amounts. It is reset by `consultarGastos`, increased for a new expense and
	 * recomputed after a modification.
	 */
	private double total;
	
	/**
	 * Guards against starting two actions at once; cleared in `onResume`.
	 */
	private boolean realizando_operacion;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.actividad_gastos_resumen);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		context = this;
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		adapter = new BaseAdapter_Gastos_Resumen(this);
		
		realizando_operacion = false;

		ListView lvGastos = (ListView) findViewById(R.id.lvGastos);
		//Asignamos un MenuContextual
		this.registerForContextMenu(lvGastos);

		lvGastos.setAdapter(adapter);
		lvGastos.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(final AdapterView<?> arg0, final View arg1, final int arg2, final long arg3)
			{
				// Tapping a row starts `Actividad_Contactar`.
				Intent intent = new Intent(context, Actividad_Contactar.class);
				startActivity(intent);
			}
		});

		btnNuevo = (Button) findViewById(R.id.btnNuevo);
		btnNuevo.setOnClickListener(this);

		Button btnAtras = (Button) findViewById(R.id.btnAtras);
		btnAtras.setOnClickListener(this);

		RelativeLayout rlFecha = (RelativeLayout) findViewById(R.id.rlFecha);
		rlFecha.setOnClickListener(this);

		tvImporte = (TextView) findViewById(R.id.tvImporte);
		tvMensaje = (TextView) findViewById(R.id.tvMensaje);
		tvMensaje.setOnClickListener(this);

		Date fecha = new Date ();
		// Must run before `consultarGastos`, because it sets `this.fecha`, which the query uses.
		establecerFecha(fecha.getDate(), fecha.getMonth(), fecha.getYear() + 1900);
		consultarGastos(this.fecha);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		//Si se ha creado el gasto correctamente
		if (requestCode == NUEVO_GASTO && resultCode == RESULT_OK)
		{
			Gasto gasto = (Gasto) data.getExtras().getSerializable("gasto");

			// Compares only the date part before the space, e.g. "5-3-Y 9:7:2" gives "5-3-Y".
			// Expenses from another day leave the list and total unchanged.
			if(this.fecha.compareTo(gasto.getFecha().split(" ")[0]) == 0)
			{
				total += gasto.getImporte();
				tvImporte.setText(Varios.formatearConDosDecimales(total));

				adapter.add(gasto);
				adapter.notifyDataSetChanged();

				// Hides the empty-list message now that a row exists.
				tvMensaje.setVisibility(View.INVISIBLE);
			}
		}

		if (requestCode == MODIFICAR_GASTO && resultCode == RESULT_OK)
		{
			Gasto gasto = (Gasto) data.getExtras().getSerializable("gasto");
			adapter.setItem(gasto);
			adapter.notifyDataSetChanged();

			// Rebuilt from every row, because the changed amount is not known separately.
			total = 0;
			for(int indice = 0; indice < adapter.getCount(); indice++)
			{
				total += ((Gasto)adapter.getItem(indice)).getImporte();
			}

			tvImporte.setText(Varios.formatearConDosDecimales(total));
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		realizando_operacion = false;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnNuevo:

			if(!realizando_operacion)
			{
				//Indicamos qeu se ha iniciado una operación
				realizando_operacion = true;
				
				// `startActivityForResult` returns at once, so the button is re-enabled
				// immediately. The guard stays set until `onResume` follows the return.
				btnNuevo.setEnabled(false);

				Intent intent = new Intent(context, Actividad_Gastos_Nuevo.class);
				intent.putExtra("gasto", new Gasto());
				intent.putExtra("Actividad", Constantes.ACTIVIDAD_GASTOS_RESUMEN);
				startActivityForResult(intent, NUEVO_GASTO);

				btnNuevo.setEnabled(true);
			}

			break;

		case R.id.rlFecha:
			
			if(!realizando_operacion)
			{
				//Indicamos qeu se ha iniciado una operación
				realizando_operacion = true;
				
				// `showDialog` returns immediately, so the guard is cleared straight away.
				showDialog(DATE_DIALOG_ID);
				
				//Indicamos el final de la operación
				realizando_operacion = false;
			}

			break;

		case R.id.btnAtras:

			if(!realizando_operacion)
			{
				//Indicamos qeu se ha iniciado una operación
				realizando_operacion = true;
				
				onBackPressed();
			}

			break;

		case R.id.tvMensaje:

			// Same flow as New, giving the empty-list message a shortcut to add an expense.
			if(!realizando_operacion)
			{
				//Indicamos qeu se ha iniciado una operación
				realizando_operacion = true;
				
				btnNuevo.setEnabled(false);

				Intent intent = new Intent(context, Actividad_Gastos_Nuevo.class);
				intent.putExtra("gasto", new Gasto());
				intent.putExtra("Actividad", Constantes.ACTIVIDAD_GASTOS_RESUMEN);
				startActivityForResult(intent, NUEVO_GASTO);

				btnNuevo.setEnabled(true);
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		// The menu appears only when the shown day is today, as checked by `mostrarOpciones`.
		if (v.getId() == R.id.lvGastos && mostrarOpciones())
		{
			menu.setHeaderTitle("Opciones");
			menu.add(0, ELIMINAR_GASTO, 0, "Eliminar");
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case ELIMINAR_GASTO:

			Intent intent = new Intent(context, Actividad_Contactar.class);
			startActivity(intent);

			break;
		}

		return super.onContextItemSelected(item);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Built by the managed-dialog mechanism behind `showDialog`, starting at the current date.
		DatePickerDialog picker = null;

		switch (id)
		{
		case DATE_DIALOG_ID:

			final Calendar c = Calendar.getInstance();
			picker = new DatePickerDialog(this, mDateSetListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));

			break;
		}

		return picker;
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			// The old `Date` constructor takes year - 1900 and a zero-based month and gives
			// midnight. So `after(now)` is true only for days later than today.
			Date date = new Date(year - 1900, monthOfYear, dayOfMonth);

			if(date.after(new Date()))
			{
				Dialogo.dialogoSimple(context, "No se puede establecer una fecha mayor a la de hoy. La fecha no cambiará");
			}
			else
			{
				// Updates `fecha` and the label first, so the query below reads the new day.
				establecerFecha(dayOfMonth, monthOfYear, year);

				consultarGastos(fecha);
			}
		}
	};

	private void consultarGastos(final String fecha)
	{
		// Same preference key the new-expense screen stores with each `Gasto`; -1 if absent.
		final int recurso = preferences.getInt("recurso", -1);
		// Reset before the delayed load, which adds each loaded amount to it.
		total = 0;

		//Mostramos diálogo de espera
		final ProgressDialog progressDialog = ProgressDialog.show(context, "", "Cargando...");

		Handler handler = new Handler();
		// Runs on the main thread after `Constantes.RETARDO_BOTON` ms, so the loading dialog can
		// appear first.
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				try
				{
					Gasto gastos[] = Gasto.obtenerGastos(recurso, fecha, context);

					// Rows are cleared only after the query returns, so the new day's rows replace
					// the old ones.
					adapter.removeAll();
					adapter.notifyDataSetChanged();

					if (gastos.length > 0)
					{
						tvMensaje.setVisibility(View.INVISIBLE);

						for (int indice = 0; indice < gastos.length; indice++)
						{
							adapter.add(gastos[indice]);
							total += gastos[indice].getImporte();
						}

						adapter.notifyDataSetChanged();

						tvImporte.setText(Varios.formatearConDosDecimales(total));
					}
					else
					{
						// An empty day shows the message that also acts as a shortcut to add an
						// expense.
						tvMensaje.setVisibility(View.VISIBLE);

						tvImporte.setText(Varios.formatearConDosDecimales(total));
					}
				}
				catch (Excepcion e)
				{
					// `Excepcion` shows itself; any other error gets a generic dialog. The loading
					// dialog is closed either way.
					e.lanzarExcepcion(context);
				}
				catch (Exception e)
				{
					Dialogo.dialogoSimple(context, "No se pudo obtener los gastos");
				}

				//Cerramos dialogo de espera
				progressDialog.dismiss();
			}
		}, Constantes.RETARDO_BOTON);
	}

	private void establecerFecha(int day, int month, int year)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day);

		// The month is stored 1-based, e.g. month index 2 becomes 3, matching the format of the
		// new-expense screen.
		this.fecha = day + "-" + (month + 1) + "-" + year;

		TextView tvFecha = (TextView) findViewById(R.id.tvFecha);
		tvFecha.setText(Varios.nombreDiaSemana(calendar.get(Calendar.DAY_OF_WEEK)) + ", " + day + " de " + Varios.nombreMes(month) + " de " + year);
	}

	private boolean mostrarOpciones()
	{
		Date date = new Date ();

		// Splits `fecha` into day, month and year and requires all three to equal today, e.g.
		// "7-3-Y" matches only on day 7 of month 3 in year Y.
		return (date.getDate() == Integer.parseInt(fecha.split("-")[0]) && date.getMonth() + 1 == Integer.parseInt(fecha.split("-")[1]) && date.getYear() + 1900 == Integer.parseInt(fecha.split("-")[2]));
	}
}
