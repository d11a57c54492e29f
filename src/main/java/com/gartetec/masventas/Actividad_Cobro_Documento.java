package com.gartetec.masventas;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartetec.masventas.clases.CobroPendiente;
import com.gartetec.masventas.clases.DocumentoCobrar;
import com.gartetec.masventas.clases.FormaCobro;
import com.gartetec.masventas.config.Constantes;
import com.gartetec.masventas.dialogos.Dialogo;
import com.gartetec.masventas.excepciones.Excepcion;
import com.gartetec.masventas.varios.FormatearCajaTextoDosDecimales;
import com.gartetec.masventas.varios.Varios;

/**
 * Collects payment for one document. The amount must have the same sign as the pending amount and
 * be no larger in magnitude. The saved charge holds exactly one document and one payment method.
 */
public class Actividad_Cobro_Documento extends Activity implements View.OnClickListener
{
	private Button btnCobrar;
	private CobroPendiente cobro;
	private Context context;
	private double importe_total;
	private double pendiente;
	private EditText etImporte;
	private DocumentoCobrar documento;
	private boolean realizando_operacion;
	private FormaCobro forma_cobro;
	private RelativeLayout rlFormaCobro;
	private TextView tvFormaCobro, tvImporte, tvPendiente;
	private FormatearCajaTextoDosDecimales formatearCajaImporte;
	private final int FORMA_COBRO = 0;
	private String nombre_cobro;

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		setContentView (R.layout.actividad_cobro_documento);
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //se establece como orientación forzosa portrait

		context = this; //se obtiene el contexto de esta clase
		//se recuperan los datos de la actividad anterior
		importe_total = ((DocumentoCobrar) getIntent().getExtras().getSerializable ("documento")).getTotalDocumento();
		// Defaults to 0.0 when the "pendiente" extra is absent.
		pendiente = getIntent().getExtras().getDouble ("pendiente");
		// pendiente and nombre_cobro must be set before iniciarFormaCobro, which copies them into
		// the default payment method.
		nombre_cobro = "Efectivo";
		documento = (DocumentoCobrar) getIntent().getExtras().getSerializable ("documento");
		realizando_operacion = false;
		cobro = new CobroPendiente();
		forma_cobro = new FormaCobro();
		iniciarFormaCobro();
		//se asignan los controles de la interfaz gráfica
		btnCobrar = (Button) findViewById (R.id.btnCobrar);
		btnCobrar.setOnClickListener (this);
		rlFormaCobro = (RelativeLayout) findViewById (R.id.rlFormaCobro);
		// Needs rlFormaCobro assigned first.
		comportamientoRlFormaCobro();
		tvFormaCobro = (TextView) findViewById (R.id.tvFormaCobro);
		tvFormaCobro.setText (nombre_cobro);
		tvImporte = (TextView) findViewById (R.id.tvImporte);
		tvImporte.setText (Varios.formatearConDosDecimales (importe_total));
		tvPendiente = (TextView) findViewById (R.id.tvPendiente);
		tvPendiente.setText (Varios.formatearConDosDecimales (pendiente));
		etImporte = (EditText) findViewById (R.id.etImporte);
		formatearCajaImporte = new FormatearCajaTextoDosDecimales (etImporte); //se asigna a la caja de texto el formateo de dos decimales
		// The amount box starts with the full pending amount, so the default is to charge the
		// whole balance.
		etImporte.setText ("" + pendiente); //se coge el valor pendiente
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult (requestCode, resultCode, data); //se llama al método de la clase padre
		// FORMA_COBRO matches the request code used when the payment-method screen is started. A
		// returned method replaces the current one and its amount.
		if (requestCode == FORMA_COBRO && resultCode == Activity.RESULT_OK)
		{ //si se ha seleccionado una forma de cobro corroborada por el usuario se actualizan los datos de la forma de cobro
			forma_cobro = (FormaCobro) data.getSerializableExtra ("cobro");
			tvFormaCobro.setText (forma_cobro.getNombreFormaCobro());
			etImporte.setText ("" + forma_cobro.getImporte()); //se actualizan los datos obtenidos desde la actividad "Cobro_FormaCobro"
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Clears the guard when this screen comes back into view, so the payment-method row can be
		// tapped again after returning from it.
		realizando_operacion = false;
	}
	
	@Override
	public void onClick (View v)
	{
		switch (v.getId()) //el parámetro llega con el identificador del control pulsado
		{
		case R.id.rlFormaCobro:
			if (!realizando_operacion)
			{
				realizando_operacion = true;
				Intent intent = new Intent (context, Actividad_Cobro_FormaCobro.class);
				intent.putExtra ("operacion", "modificar");
				intent.putExtra ("Actividad", Constantes.ACTIVIDAD_DOCUMENTO);
				intent.putExtra ("ccc", forma_cobro.getCcc());
				intent.putExtra ("vencimiento", forma_cobro.getVencimiento());
				intent.putExtra ("numero_serie", forma_cobro.getNumSerie());
				intent.putExtra ("tipo_forma_cobro", forma_cobro.getTipoFormaCobro());
				// With pending 100.00 and 30.00 typed, this passes 70.00 as importe_seleccionado
				// and 30.00 as importe. If the box does not parse, it passes the full pending
				// amount and 0.
				if (Varios.isDouble (formatearCajaImporte.getCadena()) || Varios.isInteger (formatearCajaImporte.getCadena()))
				{
					intent.putExtra ("importe_seleccionado", pendiente - formatearCajaImporte.getDoubleValue()); //se pasa el importe pendiente de seleccionar
					intent.putExtra ("importe", formatearCajaImporte.getDoubleValue()); //se pasa el importe seleccionado
				}
				else
				{
					intent.putExtra ("importe_seleccionado", pendiente); //se pasa el importe pendiente de seleccionar
					intent.putExtra ("importe", 0.0); //se pasa el importe seleccionado
				}
				startActivityForResult (intent, FORMA_COBRO); //se llama a la actividad con el código de llamada FORMA_COBRO
			}
			break;
		case R.id.btnCobrar:
			if (!realizando_operacion)
			{
				realizando_operacion = true;
				final ProgressDialog progressDialog = ProgressDialog.show (context, null, "Cobrando ...");
				//es necesario el uso de un handler con retardo para poder mostrar todos los cambios en la interfaz gráfica
				new Handler().postDelayed (new Runnable()
				{
					@Override
					public void run()
					{
						cobrar(); //se procede al cobro
						realizando_operacion = false;
						progressDialog.dismiss();
					}
				}, Constantes.RETARDO_BOTON);
			}
			break;
		}
	}
	
	private void comportamientoRlFormaCobro()
	{
		// Documents with series 500 or above keep the default payment method: the row is not
		// clickable and its icon is hidden.
		if (documento.getSerie() < 500)
		{ //si la serie del documento es menor que 500, se asigna el listener
			rlFormaCobro.setOnClickListener (this);
		}
		else
		{ //si no, no se permite cambiar la forma de cobro
			((ImageView) findViewById (R.id.ivFormaCobro)).setVisibility (View.INVISIBLE);
			rlFormaCobro.setOnClickListener (null); //se quita el listener
		}
	}
	
	private void cobrar()
	{
		try
		{ //controla el importe introducido y en caso de que todo sea correcto procede a realizar el cobro
			// Pending 100 accepts 0 to 100. Pending -50 accepts -50 to 0 but rejects -60 and 10.
			// Pending 0 accepts only 0, because any non-zero amount exceeds it in magnitude.
			if (!etImporte.getText().toString().equals (""))
			{
				if (!Varios.isDouble (formatearCajaImporte.getCadena()) && !Varios.isInteger (formatearCajaImporte.getCadena()))
				{
					Dialogo.dialogoSimple (context, "Debe introducir un importe válido");
					etImporte.requestFocus();
				}
				else if (pendiente > 0 && formatearCajaImporte.getDoubleValue() < 0)
				{
					Dialogo.dialogoSimple (context, "El importe seleccionado no puede ser negativo");
					etImporte.requestFocus();
				}
				else if (pendiente < 0 && formatearCajaImporte.getDoubleValue() > 0)
				{
					Dialogo.dialogoSimple (context, "El importe seleccionado debe ser negativo");
					etImporte.requestFocus();
				}
				else if (Math.abs (pendiente) < Math.abs (formatearCajaImporte.getDoubleValue()))
				{
					Dialogo.dialogoSimple (context, "El importe seleccionado debe ser menor que el importe pendiente");
					etImporte.requestFocus();
				}
				else
				{
					InputMethodManager inputManager = (InputMethodManager) getSystemService (Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow (etImporte.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //se cierra el teclado en pantalla
					final ProgressDialog progressDialog = ProgressDialog.show (context, null, "Guardando...");
					new Handler().postDelayed (new Runnable()
					{
						@Override
						public void run()
						{
							realizarCobro();
							progressDialog.dismiss();
						}
					}, Constantes.RETARDO_BOTON);
				}
			}
			else
			{
				Dialogo.dialogoSimple (context, "El importe a cobrar no puede ser vacío");
				etImporte.requestFocus();
			}
		}
		catch (Exception e)
		{
			Dialogo.dialogoSimple (context, "No pudo completarse la operación");
		}
	}
	
	private void realizarCobro()
	{
		try
		{
			// The same amount is written to the document and to the payment method so both agree.
			documento.setImporteCobrar (formatearCajaImporte.getDoubleValue());
			forma_cobro.setImporte (formatearCajaImporte.getDoubleValue());
			// Clearing first keeps exactly one document and one method in the charge, even when a
			// failed attempt is retried.
			cobro.getDocumentosCobrar().clear(); //se limpian los documentos a cobrar
			cobro.getFormasCobro().clear(); //se limpian las posibles formas de cobro
			//se añade el documento a la colección de documentos del objeto cobro, igual que la forma de cobro
			cobro.getDocumentosCobrar().add (documento);
			cobro.getFormasCobro().add (forma_cobro);
			boolean resultado = cobro.guardarCobro (context); //se procede a guardar el cobro
			if (resultado)
			{ //si ha podido hacerse el cobro con éxito se finaliza todo el proceso
				finalizarCobro();
			}
			else
			{
				Dialogo.dialogoSimple (context, "No se pudo realizar la gestión del cobro");
			}
		}
		catch (Excepcion e)
		{
			e.lanzarExcepcion (context);
		}
		catch (Exception e)
		{
			Dialogo.dialogoSimple (context, "No pudo completarse la operación");
		}
	}
	
	private void iniciarFormaCobro()
	{ //se inicializa la forma de cobro por defecto
		forma_cobro.setCcc ("");
		// By default the payment method covers the full pending amount, with type 1.
		forma_cobro.setImporte (pendiente);
		forma_cobro.setNombreFormaCobro (nombre_cobro);
		forma_cobro.setNumSerie ("");
		forma_cobro.setTipoFormaCobro (Constantes.TIPOFORMAPAGO_EFECTIVO);
		forma_cobro.setVencimiento ("");
	}
	
	private void finalizarCobro()
	{ //finaliza la gestión de cobro devolviendo el importe pendiente a cobrar actualizado
		try
		{
			Intent intent = new Intent();
			// Index 0 is the document added in realizarCobro. Pending 100 minus a 30 charge
			// returns 70 as the new "pendiente".
			intent.putExtra ("pendiente", pendiente - cobro.getDocumentosCobrar().get (0).getImporteCobrar());
			setResult (Activity.RESULT_OK, intent); //se devuelve el resultado a la actividad que se llamó
			finish();
		}
		catch (Exception e)
		{
		}
	}
	
}
