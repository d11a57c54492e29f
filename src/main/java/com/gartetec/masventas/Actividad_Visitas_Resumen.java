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

import com.gartetec.masventas.adapters.BaseAdapter_Visitas_Resumen;
import com.gartetec.masventas.clases.Visita;
import com.gartetec.masventas.config.Constantes;
import com.gartetec.masventas.dialogos.Dialogo;
import com.gartetec.masventas.excepciones.Excepcion;
import com.gartetec.masventas.varios.Varios;

import java.util.Calendar;
import java.util.Date;

public class Actividad_Visitas_Resumen extends Activity implements View.OnClickListener {
	private final int DATE_DIALOG_ID = 0;
	
	private Context context;
	private BaseAdapter_Visitas_Resumen adapter;
	private TextView tvMensaje;
	private Button btnNuevo;
	private SharedPreferences preferences;
	private boolean realizando_operacion;
	private String fecha;
	
	/**
	 * Variable booleana que indica si se ha realizado una nueva visita
	 */
	private boolean nueva_visita;
	
	/**
	 * Código para eliminar la visita desde el menú
	 */
	private final int ELIMINAR_VISITA = 1;
			
	/**
	 * Código para la nueva visita a nivel de código
	 */
	private final int NUEVA_VISITA = 2;
	
	/**
	 * Código para la modificar visita a nivel de código
	 */
	private final int MODIFICAR_VISITA = 3;
	
	/**
	 * Código para seleccionar el cliente
	 */
	private final int SELECCIONAR_CLIENTE = 4;
	
	/**
	 * Listener que escucha cuando se establece una nueva fecha
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() 
            {
                public void onDateSet(DatePicker view, int year, 
                                      int monthOfYear, int dayOfMonth) 
                {
                	// Queremos que la fecha máxima sea la de hoy
                	Date date = new Date(year - 1900, monthOfYear, dayOfMonth);

                	if (date.after(new Date()))
                	{
                		Dialogo.dialogoSimple(context, "No se puede establecer una fecha mayor a la de hoy. La fecha no cambiará");
                	}
                	else
                	{
                		establecerFecha(dayOfMonth, monthOfYear, year);
                		
                    	String fecha = dayOfMonth + "-" +(monthOfYear+1) + "-" + year;

                    	consultarVisitas(fecha);
                	}
                }
            };	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actividad_visitas_resumen);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		context = this;		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		adapter = new BaseAdapter_Visitas_Resumen(this);		
		
		realizando_operacion = false;
		nueva_visita = false;
		ListView lvVisitas = (ListView)findViewById(R.id.lvVisitas);
		
		// Menú contextual
		registerForContextMenu(lvVisitas);
		
		lvVisitas.setAdapter(adapter);
		lvVisitas.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) 
			{
				Intent intent = new Intent(context, Actividad_Contactar.class);
				startActivity(intent);
			}
		});
		
		btnNuevo = (Button)findViewById(R.id.btnNuevo);
		btnNuevo.setOnClickListener(this);
		
		Button btnAtras = (Button)findViewById(R.id.btnAtras);
		btnAtras.setOnClickListener(this);
		
		RelativeLayout rlFecha = (RelativeLayout)findViewById(R.id.rlFecha);
		rlFecha.setOnClickListener(this);
		
		tvMensaje = (TextView)findViewById(R.id.tvMensaje);
		// Cuando se pulse para generar la primera visita del día
		tvMensaje.setOnClickListener(this);
		
		// Establecer la fecha actual por defecto y cargar las visitas cuando nos
		// encontramos en HOY
		Date fecha = new Date();
		
		establecerFecha(fecha.getDate(), fecha.getMonth(), fecha.getYear() + 1900);
		
		consultarVisitas(this.fecha);		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Añadir nueva visita al adaptador
		if ((resultCode == RESULT_OK) && (requestCode == NUEVA_VISITA))
		{
			// Obtener el intent
			Visita visita = (Visita)data.getExtras().getSerializable("visita");
			nueva_visita = true;
			
			// Comprobar que la fecha coincide con la fecha de hoy
			// Obtener la fecha de hoy
			Calendar c = Calendar.getInstance();
			String fecha_aux = c.get(Calendar.DAY_OF_MONTH) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR);

			// Si la fecha de hoy coincide con la fecha del calendario
			if (this.fecha.compareTo(fecha_aux) == 0)
			{
				// Ocultar el mensaje
				tvMensaje.setVisibility(View.INVISIBLE);
				
				// Guardar visita
				adapter.add(visita);
				adapter.notifyDataSetChanged();
			}
		}
		
		// Actualizar item del listview
		if ((resultCode == RESULT_OK) && (requestCode == MODIFICAR_VISITA))
		{
			// Obtener el intent
			Visita visita = (Visita)data.getExtras().getSerializable("visita");
			
			// Recorrer todas las visitas de la lista
			for (int i = 0; i < adapter.getCount(); i++)
			{
				if (((Visita)adapter.getItem(i)).getId() == visita.getId())
				{
					adapter.setItem(visita);
					adapter.notifyDataSetChanged();
				}
			}
		}
		
		if ((resultCode == RESULT_OK) && (requestCode == SELECCIONAR_CLIENTE))
		{
			try
			{
				// Obtener el cod_cliente y orden a partir de la búsqueda realizada
				int cod_cliente = data.getExtras().getInt("cod_cliente");
				int orden = data.getExtras().getInt("orden");
				
				// Establecer que el nuevo cliente esté seleccionado
				Actividad_Cliente_Inicio.establecerClienteSeleccionado(cod_cliente, orden);
				
				// Comenzar la nueva visita
				nuevaVisita();
			}
			catch(Excepcion e)
			{
				e.lanzarExcepcion(context);
			}
			catch(Exception e)
			{
				Dialogo.dialogoSimple(context, "No se pudo completar la operación");
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		realizando_operacion = false;
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.btnAtras:
				if (!realizando_operacion)
				{
					realizando_operacion = true;
					onBackPressed();
				}
				break;
			case R.id.tvMensaje:
				// Comprobar que no se está realizando ninguna operación
				if (!realizando_operacion)
				{
					// Indicar que estamos realizando una operación
					realizando_operacion = true;
					
					// Deshabilitar el botón
					btnNuevo.setEnabled(false);
					
					nuevaVisita();
					
					// Habilitar botón
					btnNuevo.setEnabled(true);
				}
				break;
			case R.id.rlFecha:
				if (!realizando_operacion)
				{
					realizando_operacion = true;
					showDialog(DATE_DIALOG_ID);
					realizando_operacion = false;
				}
				break;
			case R.id.btnNuevo:
				if (!realizando_operacion)
				{
					realizando_operacion = true;
					
					// Deshabilitar el botón
					btnNuevo.setEnabled(false);
					
					nuevaVisita();
					
					// Habilitar botón
					btnNuevo.setEnabled(true);
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo)
	{
        if (v.getId() == R.id.lvVisitas)
        {
        	// Comprobar si se puede mostrar opciones antes de cargar el menu
            if (mostrarOpciones())
            {
            	menu.setHeaderTitle("Opciones");
                menu.add(0, ELIMINAR_VISITA, 0, "Eliminar");
            }
        }
	}
	
	@Override
	public boolean  onContextItemSelected(MenuItem item)
	{
        // El id del item seleccionado
        if (item.getItemId()==ELIMINAR_VISITA)
        {
        	Intent intent = new Intent(context, Actividad_Contactar.class);
        	startActivity(intent);
        }
        
        return super.onContextItemSelected(item);
	}
   
	/**
	 * Crear diálogo para seleccionar la fecha
	 */
	@Override
    protected Dialog onCreateDialog(int id) 
	{
        switch (id) 
        {
        case DATE_DIALOG_ID:
	        Calendar c = Calendar.getInstance();
	       
	        return new DatePickerDialog(this, 
	                                    mDateSetListener,
	                                    c.get(Calendar.YEAR), 
	                                    c.get(Calendar.MONTH),
	                                    c.get(Calendar.DAY_OF_MONTH));
        }
        
        return null;
    }
	
	/**
	 * Redefinimos el evento que captura la acción de atrás. Si se hace alguna visita notifica
	 * que se ha creado un nuevo registro.
	 */
	public void onBackPressed() 
	{
		if (nueva_visita)
			setResult(RESULT_OK);
		
		super.onBackPressed();
	}
	
	/**
	 * Consultar las visitas de la fecha indicada
	 * @param fecha
	 */
	private void consultarVisitas(final String fecha)
	{
		final ProgressDialog progressDialog = ProgressDialog.show(context, "", "Cargando...");
		
		// Esperamos un tiempo para mostrar el progressDialog
		(new Handler()).postDelayed(new Runnable() 
		{
			@Override
			public void run() 
			{
				try 
				{
					Visita[] visitas = Visita.consultaVisita(fecha, context);

					adapter.removeAll();
					adapter.notifyDataSetChanged();
					
					// Si hay visitas la muestro y si no hay no las muestro
					if (visitas.length > 0)
					{
						// Ocultar texto 
						tvMensaje.setVisibility(View.INVISIBLE);
						
						for (int i = 0; i < visitas.length; i++)
						{
							adapter.add(visitas[i]);
						}

						adapter.notifyDataSetChanged();
							
						progressDialog.dismiss();
					}
					else
					{
						// Mostrar texto indicando que no hay visitas anteriores
						tvMensaje.setVisibility(View.VISIBLE);
						
						// Cerrar el dialogo
						progressDialog.dismiss();
					}
				}
				catch(Excepcion e)
				{
					e.lanzarExcepcion(context);
					progressDialog.dismiss();
				}
				catch(Exception e)
				{
					Dialogo.dialogoSimple(context, "No se pudo obtener las visitas");
					progressDialog.dismiss();
				}
			}
		}, Constantes.RETARDO_BOTON);
	}
	
	/**
	 * Comenzar una nueva visita comprobando si hay algún cliente en el expediente
	 */
	public void nuevaVisita()
	{
		if (preferences.getInt("cod_cliente", -1) > -1)
		{
			Intent intent = new Intent(context, Actividad_Cliente_Visita.class);
			intent.putExtra("Actividad", Constantes.ACTIVIDAD_VISITAS_RESUMEN);
			intent.putExtra("visita", new Visita());
			startActivityForResult(intent, NUEVA_VISITA);
		}
		else
		{
    		final ProgressDialog progressDialog = ProgressDialog.show(context, null, "Cargando...");
    		
			// Esperamos un tiempo para mostrar el progressDialog
			(new Handler()).postDelayed(new Runnable() 
			{
				@Override
				public void run() 
				{
					Intent intent = new Intent(context, Actividad_Cliente_Busqueda.class);
					
					((Activity)context).startActivityForResult(intent, SELECCIONAR_CLIENTE);
					
					progressDialog.dismiss();
				}
				
			}, Constantes.RETARDO_BOTON);
		}
	}
	
	/**
	 * Establecer la fecha en el textview
	 */
	private void establecerFecha(int dia, int mes, int anyo)
	{
    	Calendar calendar = Calendar.getInstance();
    	calendar.set(anyo, mes, dia);
    	
    	fecha = dia + "-" + (mes + 1) + "-" + anyo;
    	
    	TextView tvFecha = (TextView)findViewById(R.id.tvFecha);
    	tvFecha.setText(Varios.nombreDiaSemana(calendar.get(Calendar.DAY_OF_WEEK)) + ", " + dia + " de " +
				  		Varios.nombreMes(mes) + " de " +
				  		anyo);
    }
	
	/**
	 * Comprobar si se puede mostrar las opciones, es decir, que la fecha seleccionada sea
	 * la fecha actual
	 * @return
	 */
	private boolean mostrarOpciones()
	{
		Date date = new Date();
		
		// Comprobar si el día seleccionado es el de hoy
		if (date.getDate() == Integer.parseInt(fecha.split("-")[0])
				&& (date.getMonth() + 1)  == Integer.parseInt(fecha.split("-")[1])
				&& (date.getYear() + 1900) == Integer.parseInt(fecha.split("-")[2]))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
