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
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.gartetec.masventas.clases.Visita;
import com.gartetec.masventas.config.Constantes;
import com.gartetec.masventas.dialogos.Dialogo;
import com.gartetec.masventas.excepciones.Excepcion;

/**
 * Screen for registering a client visit or showing one already registered. The visit type is
 * stored as the spinner position plus one.
 */
public class Actividad_Cliente_Visita extends Activity implements View.OnClickListener
{
	private Context context;
	private ArrayAdapter<String> adapter;
	private SharedPreferences preferences;
	private boolean realizando_operacion;
	private int actividad;
	private EditText etObservaciones;
	private Spinner spVisita;
	private Visita visita;
	
	@Override
	public void onCreate (Bundle savedInstanceState)
	{ //método listener asociado a la creación de la actividad
		super.onCreate (savedInstanceState);
		setContentView (R.layout.actividad_cliente_visita);
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //se establece como orientación forzosa portrait

		context = this;
		preferences = PreferenceManager.getDefaultSharedPreferences (this); //se obtiene la información permanente
		realizando_operacion = false; //indica de si se está realizando alguna operación
		
		// The order of these entries fixes the stored type codes: "Improductiva" is 1, "Pedido" at
		// position 3 is 4, "Otro" is 8. Reordering or inserting entries changes which code is
		// saved.
		adapter = new ArrayAdapter<String>(this, R.layout.list_item);
		adapter.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
		adapter.add ("Improductiva");
		adapter.add ("Captación de cliente");
		adapter.add ("Venta");
		adapter.add ("Pedido");
		adapter.add ("Cobrar");
		adapter.add ("Entrega de mercancía");
		adapter.add ("Recogida de mercancía");
		adapter.add ("Otro");

		Button btnAceptar = (Button) findViewById (R.id.btnAceptar); 
		btnAceptar.setOnClickListener (this); //se asigna un listener al botón

		Button btnAtras = (Button) findViewById (R.id.btnAtras);
		btnAtras.setOnClickListener (this); //se asigna un listener al botón

		spVisita = (Spinner) findViewById (R.id.spVisita);
		spVisita.setPrompt ("Tipo de visita"); 
		spVisita.setAdapter (adapter);

		etObservaciones = (EditText) findViewById (R.id.etObservaciones); //se obtiene el campo de observaciones
		
		// getExtras() must not be null here. A missing "Actividad" extra gives -1, so the visit is
		// only sent back to a caller that passes 14.
		actividad = getIntent().getExtras().getInt ("Actividad", -1); //se obtiene el código de la actividad desde la que se viene llamando
		
		// When no "visita" extra is passed, a new Visita is used. Any id above -1 counts as an
		// existing visit; -1 or lower counts as new.
		visita = ((Visita) getIntent().getExtras().getSerializable ("visita") != null ? (Visita) getIntent().getExtras().getSerializable ("visita") : new Visita()); //se obtiene la visita
		if (visita.getId() > -1) //si el id la visita es distinto de -1 significa que no es una visita nueva
		{
			inicializarDatosVisita (); //se cargan los datos de la visita
		}
		else //es una visita nueva
		{
			mostrarDatosPersonales();
			etObservaciones.requestFocus (); //se pone el foco en el campo observaciones
			getWindow().setSoftInputMode (LayoutParams.SOFT_INPUT_STATE_VISIBLE); //se establece el comportamiento del teclado en pantalla
		}
	}

	@Override
	public void onClick (View v)
	{ //método listener para el evento click en los distintos botones de la actividad
		switch (v.getId()) //el parámetro llega con el identificador del botón pulsado
		{
		case R.id.btnAtras:
			if (!realizando_operacion)
			{ //si no se está realizando ninguna operación
				realizando_operacion = true;
				try
				{
					// Any failure closing the keyboard is ignored, for example when no view has
					// focus, so going back still happens.
					InputMethodManager inputManager = (InputMethodManager) getSystemService (Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow (getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //se cierra el teclado en pantalla             
				}
				catch (Exception e)
				{
				}
				onBackPressed(); //se llama al método onBackPressed
			}
			break;
		case R.id.btnAceptar:
			if (!realizando_operacion)
			{ //si no se está realizando ninguna operación
				realizando_operacion = true;
				InputMethodManager inputManager = (InputMethodManager) getSystemService (Context.INPUT_METHOD_SERVICE);
				if (getCurrentFocus() != null) //sin vista con el foco no hay teclado que cerrar
					inputManager.hideSoftInputFromWindow (getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //se cierra el teclado en pantalla
				final ProgressDialog progressDialog = ProgressDialog.show (context, "", "Guardando...");
				// The 100 ms delay lets the progress dialog draw before the registration runs on
				// the UI thread.
				new Handler().postDelayed (new Runnable()
				{
					@Override
					public void run()
					{
						if (registrarVisita()) //se intenta registrar la visita
						{
							if (actividad == Constantes.ACTIVIDAD_VISITAS_RESUMEN)
							{
								Intent intent = new Intent();
								intent.putExtra ("visita", visita); //se guarda el objeto visita
								setResult (Activity.RESULT_OK, intent); //se devuelve el resultado a la actividad que se llamó
							}
							else
							{
								setResult (Activity.RESULT_OK); //se devuelve el resultado a la actividad que se llamó
							}
							finish();
						}
						// The flag is cleared and the dialog dismissed even when registration
						// fails, so the user can press the button again.
						realizando_operacion = false;
						progressDialog.dismiss();
					}
				}, Constantes.RETARDO_BOTON);
			}
			break;
		}
	}

	private void mostrarDatosPersonales()
	{ //rellena los distintos campos con los datos del cliente
		try
		{
			TextView tvAlias = (TextView) findViewById (R.id.tvAlias);
			TextView tvInstalacion = (TextView) findViewById (R.id.tvInstalacion);
			// An empty trade name or the literal text "null" counts as missing, and the company
			// name is shown instead.
			if (Actividad_Cliente_Inicio.cliente_ruta_visita.getNombreComercial().compareTo ("") != 0 &&
				Actividad_Cliente_Inicio.cliente_ruta_visita.getNombreComercial().compareTo ("null") != 0)
			{
				tvAlias.setText (Actividad_Cliente_Inicio.cliente_ruta_visita.getNombreComercial()); //si es posible se coge el nombre comercial
			}
			else
			{
				tvAlias.setText (Actividad_Cliente_Inicio.cliente_ruta_visita.getRazonSocial()); //sino se coge la razón social
			}
			// The installation row is shown only when the client has the installation flag set to
			// 1 and a positive installation code. Otherwise the row is collapsed to zero height.
			if (Actividad_Cliente_Inicio.cliente_ruta_visita.getTieneInstalacion() == 1 && Actividad_Cliente_Inicio.cliente_ruta_visita.getInstalacion() > 0)
			{ //si tiene propiedades de instalación
				tvInstalacion.setText (Actividad_Cliente_Inicio.cliente_ruta_visita.getiNombre()); //se recupera el nombre
			}
			else
			{
				tvInstalacion.setHeight (0); //si no, no se pinta la información
			}
		}
		catch (Exception e)
		{
			Dialogo.dialogoSimple (context, "No se pudo cargar los datos del cliente");
			finish();
		}
	}

	private void inicializarDatosVisita()
	{ //rellena los distintos campos con los datos de la visita
		try
		{
			TextView tvAlias = (TextView) findViewById (R.id.tvAlias);
			TextView tvInstalacion = (TextView) findViewById (R.id.tvInstalacion);
			tvAlias.setText (visita.getNombreCliente()); //se rellena con el nombre del cliente
			if (visita.getInstalacion() > 0)
			{ //si tiene propiedades de instalación
				tvInstalacion.setText (visita.getNombreInstalacion()); //se recupera el nombre
			}
			else
			{
				tvInstalacion.setHeight (0); //si no, no se pinta la información
			}
			etObservaciones.setText (visita.getObservaciones());
			// Stored types start at 1 and spinner positions at 0, so type 4 selects position 3.
			spVisita.setSelection (visita.getTipo() - 1);
		}
		catch (Exception e)
		{
			Dialogo.dialogoSimple (context, "No se pudo cargar los datos del cliente");
			finish();
		}
	}
	
	public boolean registrarVisita()
	{ //controla el registro de la visita
		try
		{
			Spinner spVisita = (Spinner) findViewById (R.id.spVisita);
			EditText etObservaciones = (EditText) findViewById (R.id.etObservaciones);
			String observaciones = etObservaciones.getText().toString(); //se toman los datos introducidos
			
			int instalacion = Actividad_Cliente_Inicio.cliente_ruta_visita.getInstalacion(); //se obtiene la instalación de la visita
			// Falls back to -1 when no "recurso" is stored in preferences.
			int recurso = preferences.getInt ("recurso", -1); //se obtiene el código del comercial
			int tipo = spVisita.getSelectedItemPosition() + 1; //se obtiene el código del tipo de visita
			int id = -1;
			// Only a visit whose id is exactly -1 is sent for registration. For any other id, id
			// stays -1 and the method ends on the failure dialog and returns false.
			if (visita.getId() == -1)
			{ //si visita.getId() == -1 es porque es una visita nueva y debe guardarse una nueva visita
				id = Actividad_Cliente_Inicio.cliente_ruta_visita.registrarVisita (instalacion, observaciones, recurso, tipo, context); //se registra la visita
			}
			// Only a positive id counts as success. Zero or a negative id leaves the Visita object
			// untouched.
			if (id > 0)
			{ //sólo si se ha registrado la visita mostrará los datos, si no es así mostrará el error
				//se asignan los valores de la nueva visita
				visita.setInstalacion (instalacion);
				visita.setObservaciones (observaciones);
				visita.setRecurso (recurso);
				visita.setTipo (tipo);
				visita.setId (id);
				visita.setCodCliente (Actividad_Cliente_Inicio.cliente_ruta_visita.getCodigo()); //se coge el cliente
				visita.setNombreCliente (Actividad_Cliente_Inicio.cliente_ruta_visita.getRazonSocial());
				visita.setAlias (Actividad_Cliente_Inicio.cliente_ruta_visita.getNombreComercial());
				visita.setNombreInstalacion (Actividad_Cliente_Inicio.cliente_ruta_visita.getiNombre()); //se coge la instalación
				return true;
			}
			else
			{
				Dialogo.dialogoSimple (context, "No se ha podido registrar la visita");
			}
		}
		catch (Excepcion e)
		{
			e.lanzarExcepcion (context);
		}
		catch (Exception e)
		{
			Dialogo.dialogoSimple (context, "No se pudo completar la operación");
		}
		return false;
	}
	
}
