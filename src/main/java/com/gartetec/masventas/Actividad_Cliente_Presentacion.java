/*
 * Shows one client's record, loaded by Cliente.obtenerCliente, and lets the user call, email or
 * browse to it, open its contacts and edit its payment method. The zone, client-type and
 * payment-method spinners first show only the client's current value, and each loads its full list
 * from BaseDatos the first time it is touched. The loaded client is kept in the static field
 * cliente, and its payment fields are copied into the static field clienteModificar. When the
 * payment screen returns OK, the bank label is refreshed from clienteModificar. The
 * realizando_operacion flag blocks repeat taps on guarded actions until onResume clears it.
 */
package com.gartetec.masventas;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.gartetec.masventas.cad.BaseDatos;
import com.gartetec.masventas.clases.Cliente;
import com.gartetec.masventas.clases.FormaPago;
import com.gartetec.masventas.config.Constantes;
import com.gartetec.masventas.dialogos.Dialogo;
import com.gartetec.masventas.excepciones.Excepcion;
import com.gartetec.masventas.varios.Varios;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Actividad_Cliente_Presentacion extends Activity implements View.OnClickListener
{
	/*********************Atributos*******************************/
	private Context context;
	/**
	 * Set to true when a guarded click starts an action, so further taps on those actions are
	 * ignored until onResume sets it back to false.
	 */
	private boolean realizando_operacion;
	/**
	 * The three loaded flags switch to true after the first touch appends database rows, so a
	 * later touch does not add the same entries again.
	 */
	private boolean zonas_cargadas;
	private boolean tipos_cargados;
	private boolean formapagos_cargados;
	/**
	 * True until the payment spinner's first onItemSelected call, which fires after the adapter is
	 * set, so that call does not open the payment screen.
	 */
	private boolean primera_vez;
	/**
	 * A value of 0 closes the activity in onCreate.
	 */
	private int cod_cliente;
	private SharedPreferences preferences;
	private Handler miHandler; 
	private ImageView ivEditar;
	private ArrayAdapter<String> adapterZonas;
	private ArrayAdapter<String> adapterTipos;
	private ArrayAdapter<String> adapterFormaPago;
	private Spinner spZona;
	private Spinner spCliente;
	private Spinner spFormaPago;
	private EditText etTelefono;
	private EditText etMail;
	private EditText etWeb;
	private EditText etObservaciones;
	private CheckBox cbRecargo;
	private ImageView ivContactos;
	private ImageView ivInstalaciones;
	/**
	 * Maps each shown zone name to its id, with -1 for the placeholder. Two zones with the same
	 * name would share one key.
	 */
	private Map<String,Integer> mapZonas;
	private Map<String,Integer> mapTipos;
	/**
	 * Despite the name, this is a list that runs parallel to adapterFormaPago. The selected
	 * spinner position is used as its index, so every add must go to both in the same order.
	 */
	private ArrayList<FormaPago> mapFormaPago;
	/**
	 * Static, so both Cliente objects are held at class level rather than per instance.
	 */
	static Cliente cliente;
	static Cliente clienteModificar;
	/**
	 * Request code for Actividad_FormaPago, matched in onActivityResult.
	 */
	private final int FORMA_PAGO=0;
	/*************************************************************/
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actividad_cliente_presentacion);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		preferences=PreferenceManager.getDefaultSharedPreferences(this);
		context=this;
		miHandler=new Handler(); 
		realizando_operacion=false;
		Button btnAtras;
				
		
		// Reads the "cod_cliente" intent extra, falls back to the stored preference of the same
		// key, and uses -1 if neither is set.
		cod_cliente=getIntent().getExtras().getInt("cod_cliente",preferences.getInt("cod_cliente", -1));
		
		
		btnAtras=(Button)findViewById(R.id.btnAtras);
		btnAtras.setOnClickListener(this);
		
		// Only 0 closes the screen; -1 and any other code go on to obtenerCliente.
		if (cod_cliente==0)
			finish();
		else
		{
			try
			{
				// cliente must be loaded before inicializarClienteModificar and mostrarDatos,
				// because both read it. The spinners and image views must be found before
				// mostrarDatos, because mostrarZonas and configurarInstalaciones use them.
				cliente=Cliente.obtenerCliente(cod_cliente, context);
				inicializarClienteModificar();
				etTelefono=(EditText)findViewById(R.id.etTelefono1);
				etMail=(EditText)findViewById(R.id.etEmail);
				etWeb=(EditText)findViewById(R.id.etWeb);
				etObservaciones=(EditText)findViewById(R.id.etObservaciones);
				cbRecargo=(CheckBox)findViewById(R.id.cbRecargo);
				spZona=(Spinner)findViewById(R.id.spZona);
				// Each loaded flag is reset before mostrarDatos installs the touch listeners that
				// read it.
				zonas_cargadas=false;
				spCliente=(Spinner)findViewById(R.id.spCliente);
				tipos_cargados=false;
				spFormaPago=(Spinner)findViewById(R.id.spFormaPago);
				formapagos_cargados=false;
				primera_vez=true;
				ivContactos=(ImageView)findViewById(R.id.ivContactos);
				ivContactos.setOnClickListener(this);
				ivInstalaciones=(ImageView)findViewById(R.id.ivInstalaciones);
				ivInstalaciones.setOnClickListener(this);
				ivEditar=(ImageView)findViewById(R.id.ivEditar);
				ivEditar.setOnClickListener(this);
				ImageView ivLlamar=(ImageView)findViewById(R.id.ivLlamar);
				ivLlamar.setOnClickListener(this);
				ImageView ivEmail=(ImageView)findViewById(R.id.ivEmail);
				ivEmail.setOnClickListener(this);
				ImageView ivWeb=(ImageView)findViewById(R.id.ivWeb);
				ivWeb.setOnClickListener(this);
				RelativeLayout rlDomiciliacion=(RelativeLayout)findViewById(R.id.rlDomiciliacion);
				rlDomiciliacion.setOnClickListener(this);
				mostrarDatos();
			}
			catch (Excepcion e)
			{
				e.lanzarExcepcion(context);
				((Activity)context).finish();
			}
			catch (Exception e)
			{
				Dialogo.dialogoSimple(context, "No se pudo obtener los datos del cliente");
				((Activity)context).finish();
			}
		}
	}
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		TextView tvDomiciliacion;
		
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the payment screen updates the bank label. The label is read from
		// clienteModificar, not from cliente.
		if (requestCode==FORMA_PAGO)
			if (resultCode==RESULT_OK)
			{
				tvDomiciliacion=(TextView)findViewById(R.id.tvDomiciliacion);
				tvDomiciliacion.setText(clienteModificar.getBancoNombre());
			}
	}



	@Override
	protected void onResume() 
	{
		super.onResume();
		// Re-enables the guarded actions once the user returns from a launched screen.
		realizando_operacion=false;
	}



	@Override
	public void onClick(View v) 
	{
		Intent intent;
		String direccion;
		
		// Each case except ivEditar and ivInstalaciones checks and sets realizando_operacion
		// first.
		switch (v.getId())
		{
			case R.id.btnAtras:
				if (!realizando_operacion)
				{
					realizando_operacion=true;
					onBackPressed();
				}
				break;
			case R.id.ivLlamar:
				if (!realizando_operacion)
				{
					realizando_operacion=true;
					// An empty phone field opens the dialer with no number. Otherwise ACTION_CALL
					// places the call directly, which needs the CALL_PHONE permission.
					if (!etTelefono.getText().toString().equals(""))
					{
						intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+etTelefono.getText().toString()));
						startActivity(intent); 
					}
					else
					{
						intent=new Intent(Intent.ACTION_DIAL);
						startActivity(intent);
					}
				}
				break;
			case R.id.ivEditar:
				intent=new Intent(context,Actividad_Contactar.class);
				startActivity(intent);
				break;
			case R.id.ivContactos:
				if (!realizando_operacion)
				{
					realizando_operacion=true;
					// A progress dialog shows, and the contact list is launched after
					// Constantes.RETARDO_BOTON on the main-thread handler. The dialog is dismissed
					// after startActivity.
					final ProgressDialog progressdialog=ProgressDialog.show(context, "","Cargando...");
					miHandler.postDelayed(new Runnable()
					{
						public void run()
						{
							Intent intent=new Intent(context,Actividad_Seleccion_Contacto.class);
							intent.putExtra("act_anterior", "cliente");
							intent.putExtra("cod_cliente", cod_cliente);
							startActivity(intent);
							progressdialog.dismiss();
						}
					}, Constantes.RETARDO_BOTON);					
				}
				break;
			case R.id.ivInstalaciones:
				intent=new Intent(context,Actividad_Contactar.class);
				startActivity(intent);
				break;
			case R.id.ivEmail:
				if (!realizando_operacion)
				{
					realizando_operacion=true;
					// Sends the single address in etMail as EXTRA_EMAIL, with the MIME type
					// "plain/text".
					intent = new Intent(Intent.ACTION_SEND);
					String[] aEmailList = { etMail.getText().toString() };
					intent.putExtra(android.content.Intent.EXTRA_EMAIL,aEmailList);
					intent.setType("plain/text");
					startActivity(intent);
				}
				break;
			case R.id.ivWeb:
				if (!realizando_operacion)
				{
					realizando_operacion=true;
					direccion=etWeb.getText().toString();
					if (!direccion.startsWith("http://") && !direccion.startsWith("https://"))
						direccion="http://" + direccion;
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(direccion));
					startActivity(intent);
				}
				break;
			case R.id.rlDomiciliacion:
				if (!realizando_operacion)
				{
					realizando_operacion=true;
					final ProgressDialog progressdialog=ProgressDialog.show(context, "","Cargando...");
					miHandler.postDelayed(new Runnable()
					{
						public void run()
						{
							// Started for result with FORMA_PAGO, so that onActivityResult
							// refreshes the bank label on return.
							Intent intent=new Intent(context,Actividad_FormaPago.class);
							intent.putExtra("act_anterior", "cliente");
							startActivityForResult(intent,FORMA_PAGO);
							progressdialog.dismiss();
						}
					}, Constantes.RETARDO_BOTON);										
				}
				break;
		}
	}

	
	
	private void mostrarDatos() throws Exception
	{
		TextView tvAlias;
		TextView tvNombre;
		TextView tvNif;
		TextView tvDireccion;
		TextView tvPoblacion;
		TextView tvCp;
		TextView tvProvincia;
		RelativeLayout rlMedianero;
		RelativeLayout rlRecargo;
		LinearLayout llDescuento;
		TextView tvTarifa;
		TextView tvDescuento;
		TextView tvFactura;
		TextView tvCreditoConcedido;
		TextView tvCreditoActual;
		TextView tvCreditoConsumido;
		
		rlMedianero=(RelativeLayout)findViewById(R.id.rlMedianero);
		rlRecargo=(RelativeLayout)findViewById(R.id.relativeLayout7);
		llDescuento=(LinearLayout)findViewById(R.id.llDescuento);
		tvAlias=(TextView)findViewById(R.id.tvAlias);
		tvNombre=(TextView)findViewById(R.id.tvNombre);
		tvNif=(TextView)findViewById(R.id.tvNif);
		tvDireccion=(TextView)findViewById(R.id.tvDireccion);
		tvPoblacion=(TextView)findViewById(R.id.tvPoblacion);
		tvCp=(TextView)findViewById(R.id.tvCP);
		tvProvincia=(TextView)findViewById(R.id.tvProvincia);
		tvTarifa=(TextView)findViewById(R.id.tvTarifa);
		tvDescuento=(TextView)findViewById(R.id.tvDescuento);
		tvFactura=(TextView)findViewById(R.id.tvFactura);
		tvCreditoConcedido=(TextView)findViewById(R.id.tvCreditoConcedido);
		tvCreditoActual=(TextView)findViewById(R.id.tvCreditoActual);
		tvCreditoConsumido=(TextView)findViewById(R.id.tvCreditoConsumido);
		
		// These are the same views onCreate already assigned. Looking them up again keeps the
		// fields set if this method runs on its own.
		etTelefono=(EditText)findViewById(R.id.etTelefono1);
		etMail=(EditText)findViewById(R.id.etEmail);
		etWeb=(EditText)findViewById(R.id.etWeb);
		etObservaciones=(EditText)findViewById(R.id.etObservaciones);
		cbRecargo=(CheckBox)findViewById(R.id.cbRecargo);
		
		// Each spinner first shows only its current value. Its touch listener loads the rest once.
		// Returning false lets the spinner still handle the touch and open its list.
		mostrarZonas();
		spZona.setOnTouchListener(new View.OnTouchListener() 
		{
	        @Override
	        public boolean onTouch(View view, MotionEvent motionevent) 
	        {
	        	if (!zonas_cargadas)
	        	{
	        		cargarZonas();
	        		zonas_cargadas=true;
	        	}
	        	spZona.requestFocusFromTouch();
	        	return false;
	        }
	    });
		mostrarTipoCliente();
		spCliente.setOnTouchListener(new View.OnTouchListener() 
		{
		    @Override
		    public boolean onTouch(View view, MotionEvent motionevent) 
		    {
		    	if (!tipos_cargados)
		    	{
		    		cargarTipoCliente();
		    		tipos_cargados=true;
		    	}
		    	spCliente.requestFocusFromTouch();
		    	return false;
		    }
		});
		mostrarFormaPago();
		spFormaPago.setOnTouchListener(new View.OnTouchListener() 
		{
	        @Override
	        public boolean onTouch(View view, MotionEvent motionevent) 
	        {
	        	if (!formapagos_cargados)
	        	{
	        		cargarFormaPago();
	        		formapagos_cargados=true;
	        	}
	        	spFormaPago.requestFocusFromTouch();
	        	return false;
	        }
	    });	
		
		// The recargo row stays only when the NIF starts with a digit, and it is checked when
		// getRecargo is "S". An empty NIF makes substring throw, which onCreate catches.
		if (Varios.isInteger(cliente.getNif().substring(0,1)))
		{
			if (cliente.getRecargo().compareTo("S")==0)
				cbRecargo.setChecked(true);
		}
		else
			rlRecargo.removeAllViews();
		configurarDomiciliacion(cliente.getFormaPagoTipo());
		configurarInstalaciones();
		// A medianero value of 0 or less removes the row's children. Otherwise the row shows the
		// medianero's name.
		if (cliente.getMedianero()<=0)
			rlMedianero.removeAllViews();
		else
			tvFactura.setText(cliente.getMedianeroNombre());
		// A riesgo of -1 shows "Sin límite" for the granted credit. For a real limit, the
		// available credit is riesgo minus consumed: for example, 1000 and 250.5 give 749.5, shown
		// with two decimals. A cancelled risk shows "Cancelado" in red in either case.
		if (cliente.getRiesgo()==-1)
		{
			tvCreditoConcedido.setText("Sin límite");
			tvCreditoConsumido.setText(Varios.formatearConDosDecimales(cliente.getRiesgoConsumido()));
			if (!cliente.isRiesgoCancelado())
				tvCreditoActual.setText("Sin límite");
			else
			{
				tvCreditoActual.setText("Cancelado");
				tvCreditoActual.setTextColor(Color.RED);
			}
		}
		else
		{
			tvCreditoConcedido.setText(Varios.formatearConDosDecimales(cliente.getRiesgo()));
			tvCreditoConsumido.setText(Varios.formatearConDosDecimales(cliente.getRiesgoConsumido()));
			if (!cliente.isRiesgoCancelado())
				tvCreditoActual.setText(Varios.formatearConDosDecimales(cliente.getRiesgo()-cliente.getRiesgoConsumido()));
			else
			{
				tvCreditoActual.setText("Cancelado");			
				tvCreditoActual.setTextColor(Color.RED);
			}			
		}
		tvAlias.setText(cliente.getNombreComercial());
		// The legal name is shown only when it differs from the commercial name. Otherwise its
		// height is set to 0 to collapse it.
		if (cliente.getNombreComercial().compareTo(cliente.getRazonSocial())!=0)
		{
			tvNombre.setText(cliente.getRazonSocial());
			tvNombre.setHeight(50);
		}
		else
		{
			tvNombre.setText("");
			tvNombre.setHeight(0);
		}
		// The discount row is removed for "" or "0". A value such as "5" is shown as "5 %".
		if (cliente.getDescuentoLinea().compareTo("")==0 || cliente.getDescuentoLinea().compareTo("0")==0)
			llDescuento.removeAllViews();
		else
			tvDescuento.setText(cliente.getDescuentoLinea()+" %");
		tvNif.setText(cliente.getNif());
		tvDireccion.setText(Varios.formatearDomicilioParaPresentacion(cliente.getDomicilio(),context));
		tvPoblacion.setText(cliente.getPoblacion());
		tvCp.setText(cliente.getCP());
		tvProvincia.setText(cliente.getProvincia());
		tvTarifa.setText("Tarifa: "+cliente.getTarifa());
		// Collapses the town line when it matches the province, ignoring case.
		if (cliente.getPoblacion().equalsIgnoreCase(cliente.getProvincia()))
			tvPoblacion.setHeight(0);
		// The literal string "null" in these four fields is shown as empty text.
		if (cliente.getTelefono().compareTo("null")==0)
			etTelefono.setText("");
		else
			etTelefono.setText(cliente.getTelefono());
		if (cliente.getMail().compareTo("null")==0)
			etMail.setText("");
		else
			etMail.setText(cliente.getMail());
		if (cliente.getWeb().compareTo("null")==0)
			etWeb.setText("");
		else
			etWeb.setText(cliente.getWeb());
		if (cliente.getObservaciones().compareTo("null")==0)
			etObservaciones.setText("");
		else
			etObservaciones.setText(cliente.getObservaciones());		
		// A client code of 0 hides the contact and installation icons and disables all three
		// spinners.
		if (cliente.getCodigo()==0)
		{
			ivContactos.setVisibility(View.INVISIBLE);
			ivInstalaciones.setVisibility(View.INVISIBLE);
			spCliente.setEnabled(false);
			spFormaPago.setEnabled(false);
			spZona.setEnabled(false);
		}
	}
	
	
	
	/**
	 * Position 0 is always the placeholder, mapped to -1. If the client has a zone, its name goes
	 * at position 1 and is selected.
	 */
	private void mostrarZonas()
	{
		spZona.setPrompt("Zona");
		adapterZonas= new ArrayAdapter<String>(context,R.layout.list_item);
		adapterZonas.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mapZonas=new HashMap<String, Integer>();
		if (cliente.getZona()!=-1)
		{
			adapterZonas.add("(Sin zona predefinida)");
			mapZonas.put("(Sin zona predefinida)", -1);			
			adapterZonas.add(cliente.getZonaNombre());
			mapZonas.put(cliente.getZonaNombre(), cliente.getZona());
		}
		else
		{
			adapterZonas.add("(Sin zona predefinida)");
			mapZonas.put("(Sin zona predefinida)", -1);
		}
		spZona.setAdapter(adapterZonas);
		if (cliente.getZona()!=-1)
			spZona.setSelection(1);
	}
	
	
	
	/**
	 * Appends every database zone except the client's own, which is already at position 1. Column
	 * 0 is the name and column 1 is the id. The cursor and database are closed afterwards.
	 */
	private void cargarZonas()
	{
		BaseDatos bd;
		Cursor cursorZona;
		
        bd=new BaseDatos(context);
		cursorZona=bd.obtenerZonas();
		while (cursorZona.moveToNext())
			if (cliente.getZona()!=cursorZona.getInt(1))
			{
				adapterZonas.add(cursorZona.getString(0));
				mapZonas.put(cursorZona.getString(0), cursorZona.getInt(1));
			}
		adapterZonas.notifyDataSetChanged();	    
		cursorZona.close();
		bd.close();
	}
	
	
	
	/**
	 * Same layout as mostrarZonas: the placeholder at position 0, and the client's type at
	 * position 1 and selected when it is not -1.
	 */
	private void mostrarTipoCliente()
	{
		spCliente.setPrompt("Tipo de cliente");
		adapterTipos= new ArrayAdapter<String>(context, R.layout.list_item);
		adapterTipos.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mapTipos=new HashMap<String, Integer>();
		if (cliente.getTipo()!=-1)
		{
			adapterTipos.add("(Sin tipo predefinido)");
			mapTipos.put("(Sin tipo predefinido)", -1);			
			adapterTipos.add(cliente.getTipoNombre());
			mapTipos.put(cliente.getTipoNombre(), cliente.getTipo());
		}
		else
		{
			adapterTipos.add("(Sin tipo predefinido)");	
			mapTipos.put("(Sin tipo predefinido)", -1);
		}
		spCliente.setAdapter(adapterTipos);
		if (cliente.getTipo()!=-1)
			spCliente.setSelection(1);
	}
	
	
	
	/**
	 * Adds every client type except the current one, reading the name from column 0 and the id
	 * from column 1.
	 */
	private void cargarTipoCliente()
	{
		Cursor cursorTipoCliente;
		BaseDatos bd;
		
        bd=new BaseDatos(context);
        cursorTipoCliente=bd.obtenerTipoClientes();
	    while (cursorTipoCliente.moveToNext())
	    	if (cliente.getTipo()!=cursorTipoCliente.getInt(1))
	    	{
		    	adapterTipos.add(cursorTipoCliente.getString(0));
		    	mapTipos.put(cursorTipoCliente.getString(0), cursorTipoCliente.getInt(1));
	    	}
		adapterTipos.notifyDataSetChanged();	    
		cursorTipoCliente.close();
		bd.close();
	}
	
	
	
	/**
	 * Unlike the other spinners, there is no placeholder. If the client's payment method is -1,
	 * the spinner starts empty.
	 */
	private void mostrarFormaPago()
	{   
		spFormaPago.setPrompt("Forma de pago");
		adapterFormaPago= new ArrayAdapter<String>(context, R.layout.list_item);
		adapterFormaPago.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mapFormaPago=new ArrayList<FormaPago>();
		if (cliente.getFormaPago()!=-1)
		{
			adapterFormaPago.add(cliente.getFormaPagoNombre());
			mapFormaPago.add(new FormaPago(cliente.getFormaPago(), cliente.getFormaPagoNombre(), cliente.getFormaPagoTipo()));
		}
		spFormaPago.setAdapter(adapterFormaPago);	
		spFormaPago.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3)
			{
				Intent intent;
				
				// The selected position indexes mapFormaPago, which holds the entries in the same
				// order as the adapter.
				FormaPago fp=mapFormaPago.get(spFormaPago.getSelectedItemPosition());
				// A type of -1 leaves the domiciliation row as it is. Any other type reconfigures
				// it.
				if (fp.getTipo()!=-1)
				{
					configurarDomiciliacion(fp.getTipo());
					// After the first callback, choosing one of the seven bank-related types opens
					// the payment screen for result.
					if (!primera_vez)
						if (fp.getTipo()==Constantes.TIPOFORMAPAGO_TALON || fp.getTipo()==Constantes.TIPOFORMAPAGO_DOMICILIADO_ACEPTADO || fp.getTipo()==Constantes.TIPOFORMAPAGO_DOMICILIADO
								|| fp.getTipo()==Constantes.TIPOFORMAPAGO_LETRADOMICILIADA_ACEPTADA || fp.getTipo()==Constantes.TIPOFORMAPAGO_LETRADOMICILIADA
								|| fp.getTipo()==Constantes.TIPOFORMAPAGO_PAGARE || fp.getTipo()==Constantes.TIPOFORMAPAGO_TRANSFERENCIA)
						{
							intent=new Intent(context,Actividad_FormaPago.class);
							intent.putExtra("act_anterior", "cliente");
							startActivityForResult(intent,FORMA_PAGO);
						}
				}
				// Always false after the first callback, whatever was selected.
				primera_vez=(primera_vez)?false:primera_vez;
			} 
			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{}
		});
		
	}
	
	
	
	/**
	 * Appends every payment method except the current one. Column 2 holds its type, which drives
	 * configurarDomiciliacion.
	 */
	private void cargarFormaPago()
	{
		Cursor cursorFormasPago;
		BaseDatos bd;
		
        bd=new BaseDatos(context);
		cursorFormasPago=bd.obtenerFormasPago();
		while (cursorFormasPago.moveToNext())
			if (cliente.getFormaPago()!=cursorFormasPago.getInt(1))
			{
				adapterFormaPago.add(cursorFormasPago.getString(0));
				mapFormaPago.add(new FormaPago(cursorFormasPago.getInt(1), cursorFormasPago.getString(0), cursorFormasPago.getInt(2)));
			}
		adapterFormaPago.notifyDataSetChanged();	    
		cursorFormasPago.close();
		bd.close();		
	}
	

	
	/**
	 * For the seven bank-related types, the row is shown at height 50 and made clickable. It shows
	 * the bank name unless that name is "" or "null", in which case it shows a prompt. Every other
	 * type collapses the row to height 0 and disables its click.
	 */
	private void configurarDomiciliacion(int tipo_pago)
	{
		TextView tvTDomiciliacion;
		TextView tvDomiciliaion;
		RelativeLayout rlDomiciliacion;
		ImageView ivDomiciliacion;
		
		tvTDomiciliacion=(TextView)findViewById(R.id.tvTDomiciliacion);
		tvDomiciliaion=(TextView)findViewById(R.id.tvDomiciliacion);
		rlDomiciliacion=(RelativeLayout)findViewById(R.id.rlDomiciliacion);
		ivDomiciliacion=(ImageView)findViewById(R.id.imageView2);
		
		if (tipo_pago==Constantes.TIPOFORMAPAGO_TALON || tipo_pago==Constantes.TIPOFORMAPAGO_DOMICILIADO_ACEPTADO || tipo_pago==Constantes.TIPOFORMAPAGO_DOMICILIADO
				|| tipo_pago==Constantes.TIPOFORMAPAGO_LETRADOMICILIADA_ACEPTADA || tipo_pago==Constantes.TIPOFORMAPAGO_LETRADOMICILIADA
				|| tipo_pago==Constantes.TIPOFORMAPAGO_PAGARE || tipo_pago==Constantes.TIPOFORMAPAGO_TRANSFERENCIA)
		{	
			ivDomiciliacion.setVisibility(View.VISIBLE);
			tvDomiciliaion.setHeight(50);
			tvTDomiciliacion.setHeight(50);
			rlDomiciliacion.setEnabled(true);
			if (cliente.getBancoNombre().compareTo("")!=0 && cliente.getBancoNombre().compareTo("null")!=0)
				tvDomiciliaion.setText(cliente.getBancoNombre());
			else
				tvDomiciliaion.setText("(Debe indicar una cuenta de domiciliación)");
		}
		else
		{
			tvDomiciliaion.setHeight(0);
			tvTDomiciliacion.setHeight(0);
			ivDomiciliacion.setVisibility(View.INVISIBLE);
			rlDomiciliacion.setEnabled(false);
		}
	}
	
	
	
	/**
	 * A value of 0 or less sets the installations icon's width to 0, removing it from view while
	 * keeping it in the layout.
	 */
	private void configurarInstalaciones()
	{
		if (cliente.getTieneInstalaciones()<=0)
		{
			ViewGroup.LayoutParams params = ivInstalaciones.getLayoutParams();
			params.width =0;
			ivInstalaciones.setLayoutParams(params);
		}
	}
	
	
	
	/**
	 * Copies the payment method, the three payment days, the month without payment and the account
	 * number into a new Cliente. onActivityResult later reads that object's bank name.
	 */
	private void inicializarClienteModificar()
	{		
		clienteModificar=new Cliente();
		clienteModificar.setFormaPago(cliente.getFormaPago());
		clienteModificar.setDiaPago1(cliente.getDiaPago1());
		clienteModificar.setDiaPago2(cliente.getDiaPago2());
		clienteModificar.setDiaPago3(cliente.getDiaPago3());
		clienteModificar.setMesNoPago(cliente.getMesNoPago());
		clienteModificar.setCCC(cliente.getCCC());
	}
}
