/*
 * Lets the user settle a customer's pending documents in two steps: first pick documents and type
 * how much of each to collect, then build the list of payment methods that covers that amount and
 * save it. onCreate loads the customer and its pending documents. mostrarCobrosPendientes draws
 * one row per document, and each row has a TwCobros watcher that keeps importe_seleccionado in
 * step with the typed amounts. btnAceptar calls activarCobro, which opens the second tab with a
 * cash line for the whole amount; further lines come back from Actividad_Cobro_FormaCobro through
 * onActivityResult, and calcularImportePendiente tracks how much the lines already cover.
 * btnCobrar runs realizarCobro, which validates, composes and saves the collection, then refrescar
 * reloads the remaining documents.
 */
package com.gartetec.masventas;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartetec.masventas.clases.Cliente;
import com.gartetec.masventas.clases.CobroPendiente;
import com.gartetec.masventas.clases.DocumentoCobrar;
import com.gartetec.masventas.clases.FormaCobro;
import com.gartetec.masventas.config.Constantes;
import com.gartetec.masventas.dialogos.Dialogo;
import com.gartetec.masventas.excepciones.Excepcion;
import com.gartetec.masventas.varios.Varios;

import java.util.ArrayList;
import java.util.Calendar;

public class Actividad_Cobros_Inicial extends Activity implements View.OnClickListener
{
	/**
	 * The activity itself, used by the inner listeners to build intents and dialogs.
	 */
	private Context 		context;
	/**
	 * Holds the last confirmation built by Dialogo.preguntaDoble so its button listeners can
	 * cancel it.
	 */
	private Dialog			instance_dialog;
	private Button			btnCobrar;
	private Button			btnAceptar;
	private Button			btnAtras;
	private Button 			btnSalir;
	private TextView		tvNuevaFormaCobro;
	/**
	 * Shows the sum of the pending amounts of every listed document.
	 */
	private TextView		tvImportePendiente;
	/**
	 * The selected amount is shown on both tabs, so this label and tvImporteSeleccionado1 are
	 * always updated together.
	 */
	private TextView		tvImporteSeleccionado;
	private TextView 		tvImporteSeleccionado1;
	/**
	 * Shows importe_seleccionado minus cantidad_seleccionada_a_cobrar, the part of the selection
	 * not yet covered by payment lines.
	 */
	private TextView 		tvImportePendienteCobrar;
	/**
	 * rlTab1 holds the document list and rlTab2 the payment lines; activarCobro,
	 * activarModificacion and refrescar show one and hide the other.
	 */
	private RelativeLayout	rlTab1;
	private RelativeLayout 	rlTab2;
	/**
	 * One row per payment line; each row's view id is the line's idFormaCobro, which is how edits
	 * returned in onActivityResult find their row.
	 */
	private LinearLayout 	llPagos;
	/**
	 * Row i is built from cobros[i], so every loop that reads a checkbox by child index also reads
	 * cobros at that same index.
	 */
	private LinearLayout	llCobros;
	private Cliente			cliente;
	private CobroPendiente[]cobros;
	/**
	 * Sum of the pending amounts, rounded to cents while mostrarCobrosPendientes adds them;
	 * refrescar sets it back to zero before the rows are rebuilt.
	 */
	private double 			importe_total;
	private double 			importe_pendiente;
	/**
	 * Sum of the amounts typed in the checked document rows, changed only by TwCobros through the
	 * difference between the old and the new text.
	 */
	private double			importe_seleccionado;
	/**
	 * Sum of the payment line amounts, changed only by the deltas passed to
	 * calcularImportePendiente.
	 */
	private double			cantidad_seleccionada_a_cobrar;
	/**
	 * Next id for a new payment line; it increases only when anadirNuevaLineaFormaCobro adds a
	 * separate row, not when cash merges into an existing one.
	 */
	private int 			id_linea_formacobro;
	/**
	 * Payment lines sent with the collection, kept beside the rows of llPagos.
	 */
	private ArrayList<FormaCobro> formas_cobro;
	/**
	 * True while the payment tab is shown; it changes what back does and which buttons
	 * calcularImportePendiente toggles.
	 */
	private boolean 			cobrando;
	/**
	 * Stops a second tap from starting another operation; the flag stays set while a launched
	 * screen is open and onResume clears it on return.
	 */
	private boolean 			realizando_operacion;
	/**
	 * Set after a successful save so leaving the screen reports RESULT_OK.
	 */
	private boolean 			ha_realizado_cobro;
	private ImageView		ivImprimir;
	private CheckBox		cbCobrarImprimir;
	/**
	 * Series of the first checked document while collecting, -1 otherwise; at 500 or above,
	 * payment lines can be neither edited nor deleted.
	 */
	private int 			serie;

	/**
	 * Request codes that tell onActivityResult whether a payment line was created or edited.
	 */
	private final int	NUEVA_FORMA_COBRO	= 0;
	private final int	EDITAR_FORMA_COBRO	= 1;

	/**
	 * Static so the TwCobros listeners can hide the keyboard; it is set in onCreate before any row
	 * exists.
	 */
	private static InputMethodManager input_method_manager;

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		input_method_manager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

		context				= this;
		realizando_operacion= false;
		importe_total		= 0;
		importe_pendiente 	= 0;
		importe_seleccionado= 0;
		cantidad_seleccionada_a_cobrar = 0;
		id_linea_formacobro = 0;
		serie				= -1;
		cobrando			= false;
		ha_realizado_cobro	= false;
		formas_cobro		= new ArrayList<FormaCobro>();

		try
		{
			// The customer comes either from its code, when that is positive, or as a serialized
			// extra; a failure here, such as missing extras, ends in one of the catch blocks below
			// and closes the screen.
			int cod_cliente = getIntent( ).getExtras( ).getInt( "cod_cliente" );
			
			if( cod_cliente > 0 )
				cliente = Cliente.obtenerCliente(cod_cliente, context);
			else
				cliente = (Cliente) getIntent( ).getExtras( ).getSerializable( "cliente" );
			
			cobros = CobroPendiente.obtenerCobrosPendientes(cliente.getNif(), context );

			// With nothing to collect, the message is shown and the screen closes without ever
			// building its interface.
			if( cobros.length == 0 )
			{
				Dialogo.dialogoSimple(context, "No tiene documentos pendientes de cobrar");
				finish( );
			}
			else
				inicializarInterfaz( );
		}
		catch( Excepcion e )
		{
			// The app's own Excepcion shows its own message; any other exception falls through to
			// the generic message below.
			e.lanzarExcepcion( context );
			finish( );
		}
		catch( Exception e )
		{
			Dialogo.dialogoSimple( context, "No se pudo cargar todos los datos necesarios" );
			finish( );
		}
	}

	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );

		if( requestCode == NUEVA_FORMA_COBRO && resultCode == RESULT_OK )
		{
			// The returned line takes the current counter as its id before it is added, so the
			// row's view id and the list entry agree.
			FormaCobro cobro = (FormaCobro) data.getSerializableExtra( "cobro" );
			cobro.setIdFormaCobro( id_linea_formacobro );
			anadirNuevaLineaFormaCobro( cobro );
		}

		if( requestCode == EDITAR_FORMA_COBRO && resultCode == RESULT_OK )
		{
			// Looks for the row whose view id matches the returned id and updates only the first
			// match; if no row matches, nothing changes.
			for( int i = 0; i < llPagos.getChildCount( ); i++ )
			{
				if( llPagos.getChildAt( i ).getId( ) == data.getExtras( ).getInt( "id_linea_formacobro" ) )
				{
					FormaCobro cobro = (FormaCobro) data.getSerializableExtra( "cobro" );
					modificarLineaFormaCobro( cobro, llPagos.getChildAt( i ) );
					return;
				}
			}
		}
	}

	public void onBackPressed( )
	{
		// On the payment tab, back asks whether to cancel the collection and return to the
		// document list instead of leaving.
		if( cobrando )
		{
			activarModificacion();
			realizando_operacion = false;
		}
		else
			salir();
	}

	protected void onResume( )
	{
		super.onResume( );

		// Clearing the flag here releases the guard set before launching
		// Actividad_Cobro_FormaCobro, once that screen returns.
		realizando_operacion = false;
	}

	@Override
	public void onClick( View v )
	{
		switch( v.getId( ) )
		{
			case R.id.btnAtras:
				activarModificacion();
			break;

			case R.id.btnAceptar:
				activarCobro();
			break;
			
			case R.id.ivImprimir:
			{
				Intent intent = new Intent( context, Actividad_Contactar.class );
				startActivity( intent );

				break;
			}

			case R.id.btnCobrar:
				if( !realizando_operacion )
				{
					realizando_operacion = true;
					btnCobrar.setEnabled( false );
					// The save is posted to run after Constantes.RETARDO_BOTON on the main thread,
					// so the progress dialog can appear first; the button, dialog and flag are
					// restored when it finishes, whatever realizarCobro decided.
					final ProgressDialog progressdialog = ProgressDialog.show(context, "", "Guardando..." );
					Handler handler = new Handler( );
					handler.postDelayed(new Runnable( ) {
						@Override
						public void run( ) {
							realizarCobro();
							btnCobrar.setEnabled( true );
							progressdialog.dismiss( );
							realizando_operacion = false;
						}
					}, Constantes.RETARDO_BOTON);
				}
			break;
				
			case R.id.btnSalir:
				if( !realizando_operacion )
				{
					realizando_operacion = true;					
					// Exit from the button takes the same path as the hardware back key.
					onBackPressed();
					realizando_operacion = false;
				}
			break;

			case R.id.tvNuevaFormaCobro:
				if( !realizando_operacion )
				{
					realizando_operacion = true;
					tvNuevaFormaCobro.setEnabled( false );
					Intent intent = new Intent( context, Actividad_Cobro_FormaCobro.class );
					intent.putExtra( "Actividad", Constantes.ACTIVIDAD_COBROS_INICIAL ); //Indica desde que actividad ha sido llamada
					intent.putExtra( "operacion", "insertar" );
					intent.putExtra( "ccc", cliente.getCCC() );
					intent.putExtra( "cuentas_bancarias", cliente.getCuentasBancarias() );
					// The new line is offered the part still uncovered; for example, with 100
					// selected and lines worth 60, it receives 40.
					intent.putExtra("importe_seleccionado", importe_seleccionado - cantidad_seleccionada_a_cobrar);
					startActivityForResult( intent, NUEVA_FORMA_COBRO );
					// startActivityForResult returns at once, so the link is enabled again
					// immediately, while realizando_operacion keeps blocking other actions until
					// onResume.
					tvNuevaFormaCobro.setEnabled( true );
				}
			break;
		}
	}

	private void inicializarInterfaz( )
	{
		setContentView( R.layout.actividad_cobros_inicial );

		TextView tvCliente 		= (TextView) findViewById( R.id.tvCliente );
		TextView tvCliente1		= (TextView) findViewById( R.id.tvCliente1 );

		// Both tabs show the trade name, or the company name when the trade name is empty.
		if( !cliente.getNombreComercial( ).equals("") )
			tvCliente.setText( cliente.getNombreComercial( ) );
		else
			tvCliente.setText( cliente.getRazonSocial() );


		if( !cliente.getNombreComercial( ).equals("") )
			tvCliente1.setText( cliente.getNombreComercial( ) );
		else
			tvCliente1.setText( cliente.getRazonSocial() );

		tvNuevaFormaCobro = (TextView)findViewById( R.id.tvNuevaFormaCobro );
		tvNuevaFormaCobro.setOnClickListener( this );
		tvImportePendiente = (TextView) findViewById( R.id.tvTotalPendiente );
		tvImporteSeleccionado = (TextView) findViewById( R.id.tvImporteSeleccionado );
		tvImporteSeleccionado1 = (TextView) findViewById( R.id.tvImporteSeleccionado1 );
		tvImportePendienteCobrar = (TextView)findViewById( R.id.tvImportePendienteCobrar );
		llPagos = (LinearLayout)findViewById( R.id.llPagos );
		llCobros = (LinearLayout)findViewById( R.id.llCobros );
		rlTab1 = (RelativeLayout)findViewById( R.id.rlTab1 );
		rlTab2 = (RelativeLayout)findViewById( R.id.rlTab2 );
		btnSalir		= (Button) findViewById( R.id.btnSalir );
		btnSalir.setOnClickListener(this);
		btnAtras		= (Button) findViewById( R.id.btnAtras );
		btnAtras.setOnClickListener( this );
		btnCobrar		= (Button) findViewById( R.id.btnCobrar );
		btnCobrar.setOnClickListener(this);
		btnAceptar		= (Button) findViewById( R.id.btnAceptar );
		btnAceptar.setOnClickListener( this );
		ivImprimir		= (ImageView) findViewById( R.id.ivImprimir );
		ivImprimir.setOnClickListener( this );
		cbCobrarImprimir = (CheckBox)findViewById( R.id.cbCobrarImprimir );
		// The box never stays checked: any change opens Actividad_Contactar and the box is
		// unchecked again.
		cbCobrarImprimir.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				Intent intent = new Intent( context, Actividad_Contactar.class );
				startActivity( intent );
				cbCobrarImprimir.setChecked( false );
			}
		} );

		// With nothing selected yet and not collecting, this hides btnAceptar before the rows are
		// drawn.
		calcularImportePendiente(0, 0);
		mostrarCobrosPendientes( );
	}

	private void activarCobro( )
	{
		cobrando = true;
		//Dejamos vacia la lista por si hubiera alguna forma de cobro
		llPagos.removeAllViews( );
		formas_cobro.clear( );
		cantidad_seleccionada_a_cobrar = 0;

		try
		{
			InputMethodManager inputManager = (InputMethodManager) getSystemService( Activity.INPUT_METHOD_SERVICE );
			// getCurrentFocus can return null when nothing has focus; the resulting exception is
			// ignored, since hiding the keyboard is optional.
			inputManager.hideSoftInputFromWindow( getCurrentFocus().getWindowToken( ), InputMethodManager.HIDE_NOT_ALWAYS );
		}
		catch( Exception e )
		{
			//No hacemos nada
		}

		btnCobrar.setVisibility( View.VISIBLE );

		rlTab1.setVisibility( View.INVISIBLE );
		rlTab2.setVisibility( View.VISIBLE );

		FormaCobro cobro= new FormaCobro();
		// The first line is cash for the whole selection, so the uncovered amount drops to zero
		// and btnCobrar appears until the user changes the lines.
		cobro.setImporte( Varios.redondear( importe_seleccionado, 2 ) );
		cobro.setTipoFormaCobro( Constantes.TIPOFORMAPAGO_EFECTIVO );
		cobro.setNombreFormaCobro( "Efectivo" );
		cobro.setIdFormaCobro( id_linea_formacobro );

		// serie must be known before the line is added, because it decides whether the line can be
		// edited or deleted.
		obtenerSerieDocumento( );
		anadirNuevaLineaFormaCobro( cobro );
	}

	private void obtenerSerieDocumento( )
	{
		// Takes the series of the first checked row; if no row is checked, serie keeps its
		// previous value.
		for( int i = 0; i < llCobros.getChildCount( ); i++ )
		{
			CheckBox cbSeleccionada = (CheckBox) llCobros.getChildAt( i ).findViewById( R.id.cbSeleccionada );

			if( cbSeleccionada.isChecked( ) )
			{
				serie = cobros[i].getSerie( );
				break;
			}
		}
	}

	private void activarModificacion( )
	{
		
		View.OnClickListener click_1 = new View.OnClickListener() 
		{
			@Override
			public void onClick( View view ) 
			{
				// Confirming returns to the document list; the old payment lines stay in llPagos
				// until the next activarCobro clears them.
				cobrando = false;
				serie = -1;
				rlTab1.setVisibility( View.VISIBLE );
				rlTab2.setVisibility( View.INVISIBLE );
				btnAceptar.setVisibility( View.VISIBLE );
				btnCobrar.setVisibility( View.INVISIBLE );
				// With cobrando now false, this only shows or hides btnAceptar according to the
				// selection.
				calcularImportePendiente(0,0);
				
				instance_dialog.cancel();
			}
		};
		
		View.OnClickListener click_2 = new View.OnClickListener() 
		{
			@Override
			public void onClick( View view ) 
			{
				instance_dialog.cancel();
			}
		};
		
		instance_dialog = Dialogo.preguntaDoble( context, 
												 null, 
												 "¿Desea cancelar el cobro actual?", 
												 true, 
												 "Si", click_1,
												 "No", click_2 );
		instance_dialog.show();
	}

	private void salir( )
	{
		
		// Only a positive selection asks before leaving; zero or a negative (refund) selection
		// leaves at once.
		if( importe_seleccionado > 0 )
		{
			View.OnClickListener click_1 = new View.OnClickListener() 
			{
				@Override
				public void onClick( View view ) 
				{
					// RESULT_OK is reported only if a collection was saved during this visit.
					if( ha_realizado_cobro )
						setResult( RESULT_OK );

					try
					{
						InputMethodManager inputManager = (InputMethodManager) getSystemService( Activity.INPUT_METHOD_SERVICE );
						// Same optional keyboard hiding as in activarCobro; a null focus is
						// ignored.
						inputManager.hideSoftInputFromWindow( ((Activity)context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
					}
					catch( Exception e )
					{
						//No hacemos nada
					}

					finish( );
					
					instance_dialog.cancel();
				}
			};
			
			View.OnClickListener click_2 = new View.OnClickListener() 
			{
				@Override
				public void onClick( View view ) 
				{
					instance_dialog.cancel();
				}
			};
			
			instance_dialog = Dialogo.preguntaDoble( context, 
													 null, 
													 "¿Desea salir sin cobrar los documentos?", 
													 true, 
													 "Si", click_1,
													 "No", click_2 );
			instance_dialog.show();
		}
		else
		{
			if( ha_realizado_cobro )
				setResult( RESULT_OK );

			try
			{
				InputMethodManager inputManager = (InputMethodManager) getSystemService( Activity.INPUT_METHOD_SERVICE );
				inputManager.hideSoftInputFromWindow( this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
			}
			catch( Exception e )
			{
				//No hacemos nada
			}

			finish( );
		}
	}

	private void mostrarCobrosPendientes( )
	{
		LayoutInflater inflate = LayoutInflater.from( context );
		
		for( int i = 0; i < cobros.length; i++ )
		{
			RelativeLayout ll = (RelativeLayout) inflate.inflate( R.layout.inflate_cobros_pendientes, null );
			ll.setBackgroundResource( R.drawable.btn_generico );
			
			TextView tvDocumento= (TextView)ll.findViewById( R.id.tvDocumento );
			TextView tvFecha	= (TextView)ll.findViewById( R.id.tvFecha );
			TextView tvImporte	= (TextView)ll.findViewById( R.id.tvImporte );
			TextView tvPendiente= (TextView)ll.findViewById( R.id.tvPendiente );
			EditText etCobro	= (EditText)ll.findViewById( R.id.etCobrar );
			final CheckBox cbSeleccionada = (CheckBox)ll.findViewById( R.id.cbSeleccionada );

			// A negative pending amount marks a refund; those rows are drawn in red.
			double pendiente = cobros[i].getPendiente( );
			
			tvDocumento.setText( Varios.formatearSerieCodigoDocumentos( cobros[i].getSerie( ), cobros[i].getCodigo( ), cobros[i].getOperacion( ) ) );
			tvFecha.setText( cobros[i].getFecha( ) );
			tvImporte.setText( Varios.formatearConDosDecimales( cobros[i].getTotal( ) ) );
			tvPendiente.setText( Varios.formatearConDosDecimales( cobros[i].getPendiente( ) ) );

			tvDocumento.setTextColor( (pendiente < 0) ? Color.RED : Color.BLACK );
			tvFecha.setTextColor( (pendiente < 0) ? Color.RED : Color.BLACK );
			tvImporte.setTextColor( (pendiente < 0) ? Color.RED : Color.BLACK );
			tvPendiente.setTextColor( (pendiente < 0) ? Color.RED : Color.BLACK );

			// setImporteMaximo must come before setEtCobro, which reads the maximum to choose a
			// signed keyboard for refund rows.
			TwCobros twCobro = new TwCobros();
			twCobro.setImporteMaximo( cobros[i].getPendiente( ) );
			twCobro.setCbSeleccionado( cbSeleccionada );
			twCobro.setEtCobro( etCobro );
			
			etCobro.addTextChangedListener( twCobro );	
			
			llCobros.addView( ll );
			// Both totals start from the pending amounts, rounded to cents at each step; TwCobros
			// then moves importe_pendiente as amounts are typed.
			importe_total = Varios.redondear( importe_total + cobros[i].getPendiente( ),2 );
			importe_pendiente = Varios.redondear( importe_pendiente + cobros[i].getPendiente( ),2 );
			
			// Tapping anywhere on the row clicks the checkbox, so its checked listener runs
			// exactly as if the box itself were tapped.
			ll.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick( View v )
				{
					cbSeleccionada.performClick( );
				}
			});
		}
		
		tvImportePendiente.setText( Varios.formatearConDosDecimales( importe_pendiente ) );
		tvImporteSeleccionado.setText( Varios.formatearConDosDecimales( importe_seleccionado ) );
		tvImporteSeleccionado1.setText( Varios.formatearConDosDecimales( importe_seleccionado ) );
		tvImportePendienteCobrar.setText( Varios.formatearConDosDecimales( importe_seleccionado - cantidad_seleccionada_a_cobrar ) ); 
	}
	
	private void calcularImportePendiente( double importe_suma, double importe_resta )
	{
		// Arguments are deltas: a new line of 40 over lines worth 60 gives 100; deleting it passes
		// (0, 40) and gives 60 again; (0, 0) only refreshes the display.
		cantidad_seleccionada_a_cobrar =  Varios.redondear( cantidad_seleccionada_a_cobrar + ( importe_suma - importe_resta ),2 );
		double importe_pendiente_cobrar = Varios.redondear( importe_seleccionado - cantidad_seleccionada_a_cobrar,2 );
		
		if(!cobrando)
		{
			// On the document tab, btnAceptar shows for any nonzero selection, negative ones
			// included.
			if( importe_seleccionado == 0 )
				btnAceptar.setVisibility( View.INVISIBLE );
			else
				btnAceptar.setVisibility( View.VISIBLE );
		}
		else
		{
			// Both operands are rounded to cents, so an exact test for zero is enough; when the
			// lines cover everything, adding lines is hidden and btnCobrar shown, otherwise the
			// reverse.
			if( Varios.redondear(importe_pendiente_cobrar,2) == 0 )
			{
				tvNuevaFormaCobro.setVisibility( View.INVISIBLE );
				btnCobrar.setVisibility(View.VISIBLE);
			}
			else
			{
				tvNuevaFormaCobro.setVisibility( View.VISIBLE );
				btnCobrar.setVisibility( View.INVISIBLE );
			}
		}

		tvImportePendienteCobrar.setText( Varios.formatearConDosDecimales( importe_pendiente_cobrar ) );
	}

	private void anadirNuevaLineaFormaCobro( final FormaCobro cobro )
	{
		LayoutInflater inflate = LayoutInflater.from( context );
		final RelativeLayout rl = (RelativeLayout)inflate.inflate( R.layout.inflate_cobros_formacobro, null );
		rl.setId( cobro.getIdFormaCobro( ) );
		TextView tvFormaCobro	= (TextView)rl.findViewById( R.id.tvFormaCobro );
		TextView tvImporte		= (TextView)rl.findViewById( R.id.tvImporte );

		boolean insertado = false;
		// Cash is kept as one row: a new cash line is added to an existing row labelled Efectivo
		// instead of creating a second row.
		if( cobro.getTipoFormaCobro( ) == Constantes.TIPOFORMAPAGO_EFECTIVO ) //Modificamos la forma cobro ( solo efectivo ) 
		{
			for( int i = 0; i < llPagos.getChildCount( ); i++ )
			{
				final RelativeLayout rl_aux  = (RelativeLayout)llPagos.getChildAt( i );
				TextView tvFormaCobroAux   	 = (TextView)rl_aux.findViewById( R.id.tvFormaCobro );
				TextView tvImporte_Aux 		 = (TextView)rl_aux.findViewById( R.id.tvImporte );
				
				if( tvFormaCobroAux.getText( ).toString( ).equals( "Efectivo" ) )
				{
					// The row's current amount is read back from its displayed text, with any
					// comma turned into a dot; for example, a row showing 60,00 plus new cash of
					// 40 now shows 100.00.
					final double cobro_aux = Double.parseDouble( tvImporte_Aux.getText( ).toString( ).replaceAll( ",", "\\." ) );
					tvImporte_Aux.setText( Varios.formatearConDosDecimales( cobro.getImporte( ) + cobro_aux ) );
					LinearLayout llFormaPago = (LinearLayout)rl_aux.findViewById( R.id.llFormaPago );

					// Replaces the row's edit handler so it opens with the merged amount and the
					// row's existing id; rows of series 500 or above get no handler and stay
					// read-only.
					if( serie < 500 )
					{
						llFormaPago.setOnClickListener(new View.OnClickListener() 
						{
							@Override
							public void onClick( View v ) 
							{
								final ProgressDialog progressDialog = ProgressDialog.show(context, null, "Cargando ...");
								Handler handler = new Handler( );
								handler.postDelayed(new Runnable( ) {
									@Override
									public void run( ) {
										if( !realizando_operacion )
										{
											realizando_operacion = true;
											Intent intent = new Intent( context, Actividad_Cobro_FormaCobro.class );
											intent.putExtra( "operacion", "modificar" );
											intent.putExtra( "Actividad", Constantes.ACTIVIDAD_COBROS_INICIAL ); //Indica desde que actividad ha sido llamada
											intent.putExtra( "ccc", cobro.getCcc( ) );
											// The merged total is captured when this listener is
											// created, so it stays the sum at merge time.
											intent.putExtra( "importe", ( cobro.getImporte( ) + cobro_aux ) );
											intent.putExtra( "vencimiento", cobro.getVencimiento( ) );
											intent.putExtra( "numero_serie", cobro.getNumSerie( ) );
											intent.putExtra( "tipo_forma_cobro", cobro.getTipoFormaCobro( ) );
											intent.putExtra( "cuentas_bancarias", cliente.getCuentasBancarias( ) );
											intent.putExtra( "id_linea_formacobro", rl_aux.getId( ) );
											intent.putExtra("importe_seleccionado", importe_seleccionado - cantidad_seleccionada_a_cobrar);
											startActivityForResult( intent, EDITAR_FORMA_COBRO );
											progressDialog.dismiss( );
										}
									}
								}, Constantes.RETARDO_BOTON);
							}
						});
					}
					
					Button btnEliminar = (Button)rl_aux.findViewById( R.id.btnEliminar );
					btnEliminar.setOnClickListener( new View.OnClickListener() 
					{
						@Override
						public void onClick( View v ) 
						{
							llPagos.removeView( rl_aux );
							// The list holds the row's first cash entry, not this merged cobro.
							for( int j = 0; j < formas_cobro.size( ); j++ )
							{
								if( formas_cobro.get( j ).getIdFormaCobro( ) == rl_aux.getId( ) )
								{
									formas_cobro.remove( j );
									break;
								}
							}
							// Deleting the merged row subtracts the whole merged amount, not just
							// the new part.
							calcularImportePendiente(0, cobro.getImporte( ) + cobro_aux);
						}
					} );
					
					if( serie >= 500 )
						btnEliminar.setVisibility( View.INVISIBLE );
					
					// Only the newly added cash is added to the covered amount, since the old part
					// was counted when it first arrived.
					calcularImportePendiente(cobro.getImporte( ), 0);
					
					// The first cash entry in the list takes the merged amount; the merged cobro
					// itself is never added and the id counter is not advanced.
					for( int j = 0; j < formas_cobro.size( ); j++ )
					{
						if( formas_cobro.get( j ).getNombreFormaCobro( ).equals( "Efectivo" ) )
						{
							formas_cobro.get( j ).setImporte( cobro.getImporte( ) + cobro_aux );
							break;
						}
					}
					
					insertado = true;
					break;
				}
			}
		}
		
		if( !insertado )
		{
			LinearLayout llFormaPago = (LinearLayout)rl.findViewById( R.id.llFormaPago );
			
			// Only rows below series 500 get the button look and an edit handler; the others
			// cannot be tapped to edit.
			if( serie < 500 )
			{
				llFormaPago.setBackgroundResource( R.drawable.btn_generico );
				llFormaPago.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick( View v ) 
					{
						final ProgressDialog progressDialog = ProgressDialog.show(context, null, "Cargando ...");
						Handler handler = new Handler( );
						handler.postDelayed(new Runnable( ) {
							@Override
							public void run( ) {
								if( !realizando_operacion )
								{
									realizando_operacion = true;
									Intent intent = new Intent( context, Actividad_Cobro_FormaCobro.class );
									intent.putExtra( "operacion", "modificar" );
									intent.putExtra( "Actividad", Constantes.ACTIVIDAD_COBROS_INICIAL ); //Indica desde que actividad ha sido llamada
									intent.putExtra( "ccc", cobro.getCcc( ) );
									intent.putExtra( "importe", cobro.getImporte( ) );
									intent.putExtra( "vencimiento", cobro.getVencimiento( ) );
									intent.putExtra( "numero_serie", cobro.getNumSerie( ) );
									intent.putExtra( "tipo_forma_cobro", cobro.getTipoFormaCobro( ) );
									intent.putExtra( "cuentas_bancarias", cliente.getCuentasBancarias( ) );
									intent.putExtra( "id_linea_formacobro", cobro.getIdFormaCobro( ) );
									intent.putExtra("importe_seleccionado", importe_seleccionado - cantidad_seleccionada_a_cobrar);
									startActivityForResult( intent, EDITAR_FORMA_COBRO );
									progressDialog.dismiss( );
								}
							}
						}, Constantes.RETARDO_BOTON);
					}
				});	
			}
			
			tvFormaCobro.setText( cobro.getNombreFormaCobro( ) );
			tvImporte.setText( Varios.formatearConDosDecimales( cobro.getImporte( ) ) );
			
			Button btnEliminar = (Button)rl.findViewById( R.id.btnEliminar );
			btnEliminar.setOnClickListener( new View.OnClickListener( ) {
				@Override
				public void onClick( View v )
				{
					llPagos.removeView( rl );
					formas_cobro.remove( cobro );
					calcularImportePendiente(0, cobro.getImporte( ));
				}
			});
			
			if( serie >= 500 )
				btnEliminar.setVisibility( View.INVISIBLE );

			// The row, the list entry, the covered amount and the id counter are all updated
			// together, so the next line gets a fresh id.
			llPagos.addView( rl );
			formas_cobro.add( cobro );
			calcularImportePendiente(cobro.getImporte( ), 0);
			id_linea_formacobro++;
		}
	}

	private void modificarLineaFormaCobro( final FormaCobro cobro, View linearlayout )
	{
		final RelativeLayout ll  = (RelativeLayout)linearlayout;
		TextView tvFormaCobro    = (TextView)ll.findViewById( R.id.tvFormaCobro );
		TextView tvImporte 		 = (TextView)ll.findViewById( R.id.tvImporte );
		// The old amount comes from the displayed text, with commas turned into dots, so the total
		// can be moved by the difference.
		final double importe_anterior = Double.parseDouble( tvImporte.getText( ).toString( ).replaceAll( ",", "\\." ) );
		LinearLayout llFormaPago = (LinearLayout)ll.findViewById( R.id.llFormaPago );
		
		// The edit and delete handlers are replaced so they use the new cobro and its amount
		// instead of the values captured when the row was built.
		llFormaPago.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick( View v ) 
			{
				final ProgressDialog progressDialog = ProgressDialog.show(context, null, "Cargando ...");
				Handler handler = new Handler( );
				handler.postDelayed(new Runnable( ) {
					@Override
					public void run( ) {
						if( !realizando_operacion )
						{
							realizando_operacion = true;
							Intent intent = new Intent( context, Actividad_Cobro_FormaCobro.class );
							intent.putExtra( "operacion", "modificar" );
							intent.putExtra( "Actividad", Constantes.ACTIVIDAD_COBROS_INICIAL );
							intent.putExtra( "ccc", cobro.getCcc( ) );
							intent.putExtra( "importe", cobro.getImporte( ) );
							intent.putExtra( "vencimiento", cobro.getVencimiento( ) );
							intent.putExtra( "numero_serie", cobro.getNumSerie( ) );
							intent.putExtra( "tipo_forma_cobro", cobro.getTipoFormaCobro( ) );
							intent.putExtra( "cuentas_bancarias", cliente.getCuentasBancarias( ) );
							intent.putExtra( "id_linea_formacobro", cobro.getIdFormaCobro( ) );
							intent.putExtra("importe_seleccionado", importe_seleccionado - cantidad_seleccionada_a_cobrar);
							startActivityForResult( intent, EDITAR_FORMA_COBRO );
							progressDialog.dismiss( );
						}
					}
				}, Constantes.RETARDO_BOTON);
			}
		});
		
		//Modificamos el objeto formaCobro asociado
		for( int i = 0; i < formas_cobro.size( ); i++ )
		{
			// The list entry is matched by the id carried in the returned cobro and replaced in
			// place, keeping its position.
			if( formas_cobro.get( i ).getIdFormaCobro( ) == cobro.getIdFormaCobro( ) )
			{
				formas_cobro.set( i, cobro );
				break;
			}				
		}

		tvFormaCobro.setText( cobro.getNombreFormaCobro( ) );
		tvImporte.setText( Varios.formatearConDosDecimales( cobro.getImporte( ) ) );
		
		Button btnEliminar = (Button)ll.findViewById( R.id.btnEliminar );
		btnEliminar.setOnClickListener(new View.OnClickListener( ) {
			@Override
			public void onClick( View v )
			{
				llPagos.removeView( ll );
				formas_cobro.remove( cobro );
				calcularImportePendiente(0, cobro.getImporte( ));
			}
		});
		
		// Moves the covered amount by the difference; for example, a line changed from 40 to 25
		// lowers it by 15.
		calcularImportePendiente(cobro.getImporte( ), importe_anterior);
	}
	
	/**
	 * One watcher per document row: it keeps that row's amount inside its pending limit and
	 * applies each change to the shared totals as new value minus old value.
	 */
	private class TwCobros implements TextWatcher
	{
		/**
		 * Numeric value of the text just before the current edit, 0 when it was blank, a lone
		 * minus sign or not a number.
		 */
		private double before_importe;
		/**
		 * The document's pending amount: positive for a collection, negative for a refund.
		 */
		private double importe_maximo;
		private EditText etCobro;
		private CheckBox cbSeleccionado;

		@Override
		public void onTextChanged( CharSequence s, int start, int before, int count ){	}

		@Override
		public void afterTextChanged( Editable s )
		{
			//Si  lo que se ha metido no es un numero valido lo tratamos como campo vacio
			if( !s.toString( ).equals( "" ) && !s.toString( ).equals( "-" ) && Varios.isDouble( s.toString( ).replaceAll( ",", "\\." ) ) ) 
			{
				//Si el maximo es positivo, es que se trata de un cobro
				if( importe_maximo > 0 )
				{
					// Over the limit, the typed value is first counted in full and then setText
					// re-enters this watcher with the maximum, which takes it back out; with a
					// maximum of 50, an old value of 30 and 80 typed, the net change is +20.
					if( Double.parseDouble( s.toString( ).replaceAll( ",", "\\." ) ) > importe_maximo )
					{
						//Limitamos el importe al maximo pendiente
						importe_seleccionado += Double.parseDouble( s.toString( ).replaceAll( ",", "\\." ) ) - before_importe;
						etCobro.setText( importe_maximo + "" );
						
						// setText moves the cursor to the start, so it is put back at the end for
						// further typing.
						etCobro.setSelection( etCobro.getText( ).toString( ).length( ) );
					}
					else
					{
						importe_seleccionado = importe_seleccionado - before_importe + Double.parseDouble( s.toString( ).replaceAll( ",", "\\." ) );
						// importe_pendiente changes only on this in-range path; an over-limit
						// value is finished by the re-entered call.
						importe_pendiente = importe_total - importe_seleccionado;
					}
				}
				else //Si es negativo se trata de una devolucion
				{
					// A refund below its limit, that is more negative, is clamped to the limit
					// through the same re-entry as above.
					if( Double.parseDouble( s.toString( ).replaceAll( ",", "\\." ) ) < importe_maximo )
					{
						//Limitamos el importe al maximo pendiente
						importe_seleccionado += Double.parseDouble( s.toString( ).replaceAll( ",", "\\." ) ) - before_importe;
						etCobro.setText( importe_maximo+"" );
						
						etCobro.setSelection( etCobro.getText( ).toString( ).length( ) );
					}
					//Si introduce un importe positivo lo convertimos en negativo
					else if( Double.parseDouble( s.toString( ).replaceAll( ",", "\\." ) ) > 0 )
					{
						importe_seleccionado += Double.parseDouble( s.toString( ).replaceAll( ",", "\\." ) ) - before_importe;
						// A positive value on a refund row gets a minus sign; with a limit of -30,
						// an old value of 0 and 5 typed, the re-entered call leaves the selection
						// lowered by 5.
						etCobro.setText( "-" + s.toString( ).replaceAll( ",", "\\." ) );
						
						etCobro.setSelection( etCobro.getText( ).toString( ).length( ) );
					}
					//En el caso de que ponga 0 lo sustituimos por un -0.01 ya que al ser un numero negativo 0 no se puede poner.
					else if( Double.parseDouble( s.toString( ).replaceAll( ",", "\\." ) ) == 0 )
					{
						importe_seleccionado = importe_seleccionado  + ( Double.parseDouble( s.toString( ).replaceAll( ",", "\\." ) ) - before_importe );
						etCobro.setText( "-0.01" );
						
						etCobro.setSelection( etCobro.getText( ).toString( ).length( ) );
					}
					else
					{
						importe_seleccionado = importe_seleccionado - before_importe + Double.parseDouble( s.toString( ).replaceAll( ",", "\\." ) );
						// For refunds the pending total is importe_total plus the negative
						// selection.
						importe_pendiente = importe_total + importe_seleccionado;
					}	
				}

				importe_seleccionado = Varios.redondear( importe_seleccionado, 2 );
				importe_pendiente 	 = Varios.redondear( importe_pendiente, 2 );

				tvImporteSeleccionado.setText( Varios.formatearConDosDecimales( importe_seleccionado ) );
				tvImporteSeleccionado1.setText( Varios.formatearConDosDecimales( importe_seleccionado ) );
				calcularImportePendiente(0,0);
			}
			else
			{
				// Blank, a lone minus sign or an invalid value counts as zero, so the previous
				// value is only taken out of the selection.
				if( importe_maximo > 0 )
				{	
					importe_seleccionado = importe_seleccionado - before_importe;
					importe_pendiente = importe_total - importe_seleccionado; 
				}
				else // Devolucion de importes
				{	
					importe_seleccionado = importe_seleccionado - before_importe;
					importe_pendiente	 = importe_total + importe_seleccionado;		
				}
					
				importe_seleccionado = Varios.redondear( importe_seleccionado, 2 );
				importe_pendiente 	 = Varios.redondear( importe_pendiente, 2 );

				tvImporteSeleccionado.setText( Varios.formatearConDosDecimales( importe_seleccionado ) );
				tvImporteSeleccionado1.setText( Varios.formatearConDosDecimales( importe_seleccionado ) );
				calcularImportePendiente(0,0);
			}
		}

		@Override
		public void beforeTextChanged( CharSequence s, int start, int count, int after ) 
		{
			// Records the value before the change; afterTextChanged uses it to apply only the
			// difference.
			if( !s.toString( ).equals( "" ) && !s.toString( ).equals( "-" ) && Varios.isDouble( s.toString( ).replaceAll( ",", "\\." ) ) )
				before_importe = Double.parseDouble( s.toString( ).replaceAll( ",", "\\." ) );
			else
				before_importe = 0;
		}

		public void setImporteMaximo( double importe_maximo ) 
		{
			this.importe_maximo = importe_maximo;
		}

		public void setCbSeleccionado( CheckBox cbSeleccionada ) 
		{
			this.cbSeleccionado = cbSeleccionada;
			this.cbSeleccionado.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener( ) {
				@Override
				public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) 
				{
					// When checked, comprobarSiPuedeSeleccionarse already sees this box as
					// checked; if it is allowed, the full pending amount is typed in and the
					// watcher adds it, and if not the box is unchecked.
					if( isChecked )
					{
						if( comprobarSiPuedeSeleccionarse( ) )
						{
							etCobro.setText( "" + Varios.redondear( importe_maximo, 2 ) );
							input_method_manager.hideSoftInputFromWindow( etCobro.getWindowToken( ), 0 );
						}
						else
						{
							cbSeleccionado.setChecked( false );
							input_method_manager.hideSoftInputFromWindow( etCobro.getWindowToken(), 0 );
						}	
					}
					else
					{
						// Unchecking blanks the amount, which makes the watcher take the old value
						// out of the selection.
						etCobro.setText( "" );
						etCobro.clearFocus( );
						input_method_manager.hideSoftInputFromWindow( etCobro.getWindowToken( ),0 );
					}
				}
			});
		}

		public void setEtCobro( EditText etCbr ) 
		{
			this.etCobro = etCbr;
			this.etCobro.setOnFocusChangeListener(new View.OnFocusChangeListener( ) {
				@Override
				public void onFocusChange( View v, boolean hasFocus ) 
				{
					if( hasFocus )
					{
						// Giving focus to the amount of an unselected row checks it, which fills
						// in the full amount, and then selects all the text so typing replaces it.
						if( !cbSeleccionado.isChecked( ) )
						{
							cbSeleccionado.performClick( );
							etCobro.setSelection( 0, etCobro.getText( ).toString( ).length( ) );
						}
					}
				}
			});
			
			//Si el importe maximo es inferior a 0 significa que se trata de una devolucion entonces ponemos el teclado de numeros con signo.
			if( importe_maximo < 0 )
				etCobro.setInputType( InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED );
		}
	}

	/**
	 * Allows a selection only if every checked document falls on the same side of series 500 as
	 * the first checked one; for example, series 1 with 2 is allowed, while 1 with 500 shows a
	 * message and returns false.
	 */
	private boolean comprobarSiPuedeSeleccionarse( )
	{
		// A local variable that shadows the field, so checking here never changes the series used
		// for the payment lines.
		int serie = -1;
		
		for( int i = 0; i < cobros.length; i++ )
		{
			CheckBox cbSeleccionada = (CheckBox)llCobros.getChildAt( i ).findViewById( R.id.cbSeleccionada );
			
			if( cbSeleccionada.isChecked( ) )
			{	
				if( serie == -1 )
					serie = cobros[i].getSerie( );
				else if( ( serie < 500 && cobros[i].getSerie( ) >= 500 ) || ( serie >= 500 && cobros[i].getSerie( ) < 500 ) )
				{
					Dialogo.dialogoSimple(context, "No se pueden elegir documentos de distinta serie");
					return false;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Checks the payment lines against two rules: a negative total (a refund) may only be paid in
	 * cash, and any checked document of series 500 or above may only be collected in cash.
	 */
	private boolean comprobarSiFormaPagoCorrecta( )
	{
		boolean otro = false;
		int i;
		
		//Si el total a cobrar es inferior a 0 solo se admite la forma de cobro en efectivo.
		for( i = 0; i < llPagos.getChildCount( ); i++ )
		{
			// otro becomes true as soon as one payment row's label differs from Efectivo.
			if( !((TextView)llPagos.getChildAt( i ).findViewById( R.id.tvFormaCobro )).getText( ).equals( "Efectivo" ) )
			{	
				otro = true;
				break;
			}
		}
		
		if( importe_seleccionado < 0 && otro )
		{
			Dialogo.dialogoSimple(context, "Los pagos solo pueden realizarse en efectivo");
			return false;
		}
		
		//Tenemos que comprobar tambien que si es una serie no oficial se cobre unicamente en efectivo.
		for( i = 0; i < llCobros.getChildCount( ); i++ )
		{
			CheckBox cbSeleccionada = (CheckBox)llCobros.getChildAt( i ).findViewById( R.id.cbSeleccionada );
		
			if( cbSeleccionada.isChecked( ) )
			{
				if( cobros[i].getSerie( ) >= 500 && otro )
				{	
					Dialogo.dialogoSimple(context, "Los documentos con serie no oficial solo pueden ser cobrados en efectivo");
					return false;
				}
			}
		}
		
		return true;
	}

	/**
	 * Checks dates in three steps: it finds the earliest due date among the Pagare lines, rejects
	 * any checked document dated after it, and rejects any checked document dated after now.
	 */
	private boolean comprobarSiFechaCobroCorrectas( )
	{
		String fecha = "";
		
		int i;
		
		//Buscamos la fecha de vencimiento mas temprana de los pagares y comprobamos que no sea anterior a la de ningun documento seleccionado.
		for( i = 0; i < formas_cobro.size( ); i++ )
		{
			if( formas_cobro.get( i ).getNombreFormaCobro( ).equals( "Pagare" ) )
			{
				if( fecha.equals( "" ) )
				{
					fecha = formas_cobro.get( i ).getVencimiento( );
				}
				else
				{
					String fecha_aux = formas_cobro.get( i ).getVencimiento( );
					
					Calendar calendar = Calendar.getInstance( );
					// Due dates are written d/M/yyyy, so they are split on "/" as day, month and
					// year. Calendar months start at 0, hence the -1.
					calendar.set( Integer.parseInt( fecha_aux.split( "/" )[2] ), Integer.parseInt( fecha_aux.split( "/" )[1] )-1, Integer.parseInt( fecha_aux.split( "/" )[0] ) );
					
					Calendar calendar1 = Calendar.getInstance( );
					calendar1.set( Integer.parseInt( fecha.split( "/" )[2] ), Integer.parseInt( fecha.split( "/" )[1] )-1, Integer.parseInt( fecha.split( "/" )[0] ) );
					
					//Si fecha_aux < fecha.
					if( calendar.compareTo( calendar1 ) < 0 )
						fecha = fecha_aux;
				}
			}
		}
		
		if( !fecha.equals( "" ) )
		{
			for( i = 0; i < llCobros.getChildCount( ); i++ )
			{
				CheckBox cbSeleccionada = (CheckBox)llCobros.getChildAt( i ).findViewById( R.id.cbSeleccionada );
			
				if( cbSeleccionada.isChecked( ) )
				{
					// Document dates are read from the row's label: the part before the first
					// space, split on dashes into year, month and day.
					String fecha_aux = ((TextView)llCobros.getChildAt( i ).findViewById( R.id.tvFecha )).getText( ).toString( ).split( " " )[0];
					
					Calendar calendar = Calendar.getInstance( );
					calendar.set( Integer.parseInt( fecha_aux.split( "-" )[0] ), Integer.parseInt( fecha_aux.split( "-" )[1] )-1, Integer.parseInt( fecha_aux.split( "-" )[2] ) );
					
					Calendar calendar1 = Calendar.getInstance( );
					calendar1.set( Integer.parseInt( fecha.split( "/" )[2] ), Integer.parseInt( fecha.split( "/" )[1] )-1, Integer.parseInt( fecha.split( "/" )[0] ) );
					
					//Fecha aux > fecha
					if( calendar.compareTo( calendar1 ) > 0 )
					{
						Dialogo.dialogoSimple(context, "La fecha de pago del pagaré es menor que la de algún documento");				
						return false;
					}
				}
			}
		}
		
		//Comprobamos igual si la fecha alguno de los documentos a cobrar es mayor a la fecha de hoy ( no ha salido todavia y por lo tanto no tiene sentido que se pueda realizar el cobro )
		for( i = 0; i < llCobros.getChildCount( ); i++ )
		{
			CheckBox cbSeleccionada = (CheckBox)llCobros.getChildAt( i ).findViewById( R.id.cbSeleccionada );
			
			if( cbSeleccionada.isChecked( ) )
			{
				String fecha_aux = ((TextView)llCobros.getChildAt( i ).findViewById( R.id.tvFecha )).getText( ).toString( ).split( " " )[0];
				
				Calendar calendar1 = Calendar.getInstance( );			
				calendar1.set( Integer.parseInt( fecha_aux.split( "-" )[0] ), Integer.parseInt( fecha_aux.split( "-" )[1] )-1, Integer.parseInt( fecha_aux.split( "-" )[2] ) );
							
				Calendar calendar = Calendar.getInstance( );
				
				// calendar holds the current date and time, so a document dated in the future is
				// refused.
				if( calendar1.after( calendar ) )
				{
					Dialogo.dialogoSimple(context, "La fecha de algún documento es mayor a la fecha de hoy");
					return false;
				}
			}
		}
			
		
		return true;
	}
	
	/**
	 * Builds the collection to save from the checked rows that have a nonblank amount, reading
	 * document data from cobros at the same index and parsing the amount with commas turned into
	 * dots, then adds every payment line from formas_cobro.
	 */
	public CobroPendiente componerCobro( )
	{
		CobroPendiente cobro_pendiente = new CobroPendiente( );

		for( int i = 0; i < llCobros.getChildCount( ); i++ )
		{
			CheckBox cbSeleccionada = (CheckBox) llCobros.getChildAt( i ).findViewById( R.id.cbSeleccionada );

			if( cbSeleccionada.isChecked( ) )
			{
				EditText etCobro = (EditText) llCobros.getChildAt( i ).findViewById( R.id.etCobrar );
	
				//Metemos los documentos seleccionados por el usuario a cobrar
				if( !etCobro.getText( ).toString( ).equals( "" ) )
				{
					DocumentoCobrar documento = new DocumentoCobrar( );
					documento.setCodigo( cobros[i].getCodigo( ) );
					documento.setEjercicio( cobros[i].getEjercicio( ) );
					documento.setOperacion( cobros[i].getOperacion( ) );
					documento.setSerie( cobros[i].getSerie( ) );
					documento.setTotalDocumento( cobros[i].getTotal( ) );
	
					double importe_cobrar = Double.parseDouble( ((EditText) llCobros.getChildAt( i ).findViewById( R.id.etCobrar ) ).getText( ).toString( ).replaceAll( ",", "\\." ) );
					documento.setImporteCobrar( importe_cobrar );
					cobro_pendiente.getDocumentosCobrar( ).add( documento );
				}
			}
		}

		for( final FormaCobro forma_cobro : formas_cobro )
		{
			cobro_pendiente.getFormasCobro( ).add( forma_cobro );
		}

		return cobro_pendiente;
	}

	public void realizarCobro( )
	{
		if( importe_seleccionado != 0 )
		{
			// Both values are rounded to cents, so an exact comparison tells whether the payment
			// lines cover the selection exactly.
			if( importe_seleccionado == cantidad_seleccionada_a_cobrar )
			{
				// The payment method check runs first, and the date check runs only if it passes,
				// so at most one error message appears.
				if( comprobarSiFormaPagoCorrecta( ) && comprobarSiFechaCobroCorrectas( ) )
				{
					CobroPendiente cobro = componerCobro( );

					try
					{
						boolean resultado = cobro.guardarCobro( context );

						if( resultado )
						{
							ha_realizado_cobro = true;
							// After a successful save the screen reloads, because the pending
							// amounts have changed.
							refrescar( );
						}
						else
							Dialogo.dialogoSimple( context, "No se pudo realizar el cobro" );
					}
					catch( Excepcion e )
					{
						e.lanzarExcepcion( context );
					}
					catch( Exception e )
					{
						Dialogo.dialogoSimple( context, "No se pudo completar la operación" );
					}
				}
			}
			else
				Dialogo.dialogoSimple( context, "El importe a cobrar no es el correcto" );
		}
		else
			Dialogo.dialogoSimple( context, "Debe seleccionar algún documento antes de realizar el cobro" );
	}

	private void refrescar( )
	{
		// Resets every total and the line counter so mostrarCobrosPendientes and the next
		// activarCobro start from zero.
		importe_total			= 0;
		importe_pendiente 		= 0;
		importe_seleccionado 	= 0;
		cantidad_seleccionada_a_cobrar	= 0;
		id_linea_formacobro	= 0;
		cobrando 				= false;

		btnCobrar.setVisibility( View.INVISIBLE );
		llPagos.removeAllViews( );
		llCobros.removeAllViews( );

		try
		{
			cobros = CobroPendiente.obtenerCobrosPendientes( cliente.getNif( ), context );

			if( cobros.length == 0 )
			{
				Dialogo.dialogoSimple(context, "No hay más documentos pendientes de cobrar");
				// When the last document has been settled, the screen reports RESULT_OK and
				// closes.
				setResult( RESULT_OK );
				finish( );
			}
			else
			{
				rlTab1.setVisibility( View.VISIBLE );
				rlTab2.setVisibility( View.INVISIBLE );
				mostrarCobrosPendientes( );
				// With nothing selected and collecting off, this hides btnAceptar again.
				calcularImportePendiente(0, 0);
			}
		}
		catch( Excepcion e )
		{
			e.lanzarExcepcion( context );
			finish( );
		}
		catch( Exception e )
		{
			Dialogo.dialogoSimple( context, "No se pudo cargar los datos" );
			finish( );
		}
	}
}
