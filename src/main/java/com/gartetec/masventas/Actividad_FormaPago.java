/*
 * Collects a client's payment data: a direct-debit account code, up to three payment days and a
 * month without payment. When opened from the client screen for a client whose payment method is
 * not -1, it loads these values from the shared Actividad_Cliente_Presentacion.clienteModificar
 * object and saves them back into it. Text watchers check the account code and the days as the
 * user types, and keep the day results in three flags. The Accept button reads those flags
 * together with Varios.comprobarCC before finishing with RESULT_OK. The account field offers
 * completions built from the client's bank accounts.
 */
package com.gartetec.masventas;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.gartetec.masventas.clases.CuentaBancaria;
import com.gartetec.masventas.dialogos.Dialogo;
import com.gartetec.masventas.varios.Varios;

public class Actividad_FormaPago extends Activity implements View.OnClickListener {

	private Context context;
	private Button btnAtras, btnAceptar;
	private ImageView ivMostrarVencimiento;
	private RelativeLayout rlDatosVencimiento;
	private boolean is_visible_vencimiento;
	private Bundle bundle;
	private EditText etDiaPago1, etDiaPago2, etDiaPago3;
	private TextView tvError, tvError1, tvError2, tvError3;
	private Spinner spMes;
	/**
	 * Position in this array is the value stored as mesNoPago: position 0 means no month and
	 * positions 1 to 12 are January to December, so March is saved as 3.
	 */
	final String[] MESES = new String[]{"( No tiene )", "Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio", "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre"};
	private AutoCompleteTextView etDomiciliacion;
	private String cc_aux;
	/**
	 * Each flag is true when its day field is empty or passed its check. They start true because
	 * the fields start empty, and Accept needs all three.
	 */
	private boolean valido_dia1, valido_dia2, valido_dia3; 
	/**
	 * Set when a button action starts and cleared in onResume or when Accept fails a check, so
	 * quick repeated taps do not call onBackPressed or finish more than once.
	 */
	private boolean realizando_operacion;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actividad_formapago);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		context = this;
		// The extras must hold "act_anterior", because both onCreate and Accept compare it with
		// "cliente" to decide whether client data is loaded and saved.
		bundle = getIntent().getExtras(); //Cargo los valores pasados por la otra actividad
		cc_aux = "";
		valido_dia1 = true;
		valido_dia2 = true;
		valido_dia3 = true;
		
		is_visible_vencimiento = false;
		realizando_operacion = false;
		
		ivMostrarVencimiento = (ImageView)findViewById(R.id.ivMostrarVencimiento);
		ivMostrarVencimiento.setBackgroundResource(R.drawable.ico_desplegar);
		ivMostrarVencimiento.setOnClickListener(this);
				
		btnAceptar = (Button)findViewById(R.id.btnAceptar);
		btnAceptar.setOnClickListener(this);
		btnAtras = (Button)findViewById(R.id.btnAtras);
		btnAtras.setOnClickListener(this);
				
		rlDatosVencimiento = (RelativeLayout)findViewById(R.id.rlDatosVencimiento);
		
		ArrayAdapter<String> adapterM = new ArrayAdapter<String>(context, R.layout.list_item, MESES);
		adapterM.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spMes = (Spinner)findViewById(R.id.spMesNoPago);
		spMes.setPrompt("Mes");
		spMes.setAdapter(adapterM);
		
		tvError = (TextView)findViewById(R.id.tvError);
		tvError1 = (TextView)findViewById(R.id.tvError1);
		tvError2 = (TextView)findViewById(R.id.tvError2);
		tvError3 = (TextView)findViewById(R.id.tvError3);
		
		// The day watchers are attached before mostrarDatosCliente runs, so values loaded from the
		// client go through the same checks as typed ones.
		etDiaPago1 = (EditText)findViewById(R.id.etDia1);
		etDiaPago1.addTextChangedListener(twDia1);
		etDiaPago2 = (EditText)findViewById(R.id.etDia2);
		etDiaPago2.addTextChangedListener(twDia2);
		etDiaPago3 = (EditText)findViewById(R.id.etDia3);
		etDiaPago3.addTextChangedListener(twDia3);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item);
		// Each suggestion is an account code and its bank name on two lines, in the order returned
		// by getCuentasBancarias.
		for (int i=0 ; i<Actividad_Cliente_Presentacion.cliente.getCuentasBancarias().size() ; i++) {
			adapter.add(Actividad_Cliente_Presentacion.cliente.getCuentasBancarias().get(i).getCcc() + "\n" + Actividad_Cliente_Presentacion.cliente.getCuentasBancarias().get(i).getNombre());
		}
		etDomiciliacion = (AutoCompleteTextView)findViewById(R.id.etDomiciliacion);
		etDomiciliacion.addTextChangedListener(inputTextWatcher);
		etDomiciliacion.setAdapter(adapter);
	
		//Muestra los datos del cliente
		if(bundle.getString("act_anterior").compareTo("cliente") == 0 && Actividad_Cliente_Presentacion.clienteModificar.getFormaPago()!=-1)
			mostrarDatosCliente();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Clearing the guard here lets the buttons work again whenever this activity comes back to
		// the front.
		realizando_operacion = false; 
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btnAtras:
				if(!realizando_operacion) {
					realizando_operacion = true;
					this.onBackPressed();
				}
				break;
			case R.id.btnAceptar:
				if(!realizando_operacion) {
					realizando_operacion = true;
					// The account watcher only shows the error once the text has 20 characters, so
					// this call is what decides at any length.
					if(Varios.comprobarCC(etDomiciliacion.getText().toString()) == true){
						tvError.setVisibility(View.INVISIBLE);
						if(valido_dia1 && valido_dia2 && valido_dia3) {  //comprueba el día de pago si es erroneo no lo deja pasar
							//Guarda datos para el cliente
							if(bundle.getString("act_anterior").compareTo("cliente") == 0 && Actividad_Cliente_Presentacion.clienteModificar.getFormaPago()!=-1)
								guardarDatosCliente();
							// The back button leaves without setResult, so the caller sees
							// RESULT_OK only from this path, whether or not client data was
							// written.
							setResult(Activity.RESULT_OK);
							finish();
						}
						else {
							// The day error labels set by the watchers already point to the faulty
							// field; this dialog only blocks leaving.
							Dialogo.dialogoSimple(context, "Existen errores");
							realizando_operacion = false;
						}
					}
					else {
						tvError.setVisibility(View.VISIBLE);
						realizando_operacion = false;
					}
				}
				break;
			case R.id.ivMostrarVencimiento:
				mostrarOcultarVencimiento();
				break;
		}
	}
	
	/**
	 * Days stored as -1 become empty fields. Each setText fires that field's watcher, which reruns
	 * all three day checks so the flags match the loaded values. A mesNoPago below 1 selects
	 * position 0; otherwise the value is used as the spinner position, so 12 selects December.
	 */
	private void mostrarDatosCliente() {
		//Cliente: Datos de forma de pago
		
		etDomiciliacion.setText(Actividad_Cliente_Presentacion.clienteModificar.getCCC());
		// An empty account code gets the focus and asks for the soft keyboard, so the user can
		// type it at once.
		if(etDomiciliacion.getText().toString().equals(""))  {
			etDomiciliacion.requestFocus();
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
		if(Actividad_Cliente_Presentacion.clienteModificar.getDiaPago1() == -1)
			etDiaPago1.setText("");
    	else
    		etDiaPago1.setText(Actividad_Cliente_Presentacion.clienteModificar.getDiaPago1()+"");
		if(Actividad_Cliente_Presentacion.clienteModificar.getDiaPago2() == -1)
			etDiaPago2.setText("");
    	else
    		etDiaPago2.setText(Actividad_Cliente_Presentacion.clienteModificar.getDiaPago2()+"");
    	if(Actividad_Cliente_Presentacion.clienteModificar.getDiaPago3() == -1)
    		etDiaPago3.setText("");
    	else
    		etDiaPago3.setText(Actividad_Cliente_Presentacion.clienteModificar.getDiaPago3()+"");
    	if(Actividad_Cliente_Presentacion.clienteModificar.getMesNoPago() < 1)
    		spMes.setSelection(0);
    	else
    		spMes.setSelection(Actividad_Cliente_Presentacion.clienteModificar.getMesNoPago());
    	
	}
	
	/**
	 * Runs only after Accept passed the account and day checks. It writes straight into the shared
	 * clienteModificar object, which the client screen reads when this activity closes.
	 */
	private void guardarDatosCliente() {
		Actividad_Cliente_Presentacion.clienteModificar.setCCC(etDomiciliacion.getText().toString());
		// El banco es el de la cuenta del cliente con ese CCC; la ficha lo muestra al volver.
		Actividad_Cliente_Presentacion.clienteModificar.setBancoNombre("");
		// If no account has the entered code, the bank name stays empty. If several match, the
		// last one in the list wins.
		for (CuentaBancaria cuenta : Actividad_Cliente_Presentacion.cliente.getCuentasBancarias())
			if (cuenta.getCcc().equals(etDomiciliacion.getText().toString()))
				Actividad_Cliente_Presentacion.clienteModificar.setBancoNombre(cuenta.getNombre());
		// An empty field removes the day: it is stored as -1, the unset value.
		if(etDiaPago1.getText().toString().compareTo("")!=0)
			Actividad_Cliente_Presentacion.clienteModificar.setDiaPago1(Integer.parseInt(etDiaPago1.getText().toString()));
		else
			Actividad_Cliente_Presentacion.clienteModificar.setDiaPago1(-1);
		if(etDiaPago2.getText().toString().compareTo("")!=0)
			Actividad_Cliente_Presentacion.clienteModificar.setDiaPago2(Integer.parseInt(etDiaPago2.getText().toString()));
		else
			Actividad_Cliente_Presentacion.clienteModificar.setDiaPago2(-1);
		if(etDiaPago3.getText().toString().compareTo("")!=0)
			Actividad_Cliente_Presentacion.clienteModificar.setDiaPago3(Integer.parseInt(etDiaPago3.getText().toString()));
		else
			Actividad_Cliente_Presentacion.clienteModificar.setDiaPago3(-1);
		// The spinner position is stored unchanged, so "( No tiene )" saves 0, which
		// mostrarDatosCliente reads back as no month.
		Actividad_Cliente_Presentacion.clienteModificar.setMesNoPago(spMes.getSelectedItemPosition());
	}

	/**
	 * Toggles the due-date block and swaps the icon between ico_desplegar and ico_plegar to match.
	 * INVISIBLE keeps the block's space in the layout.
	 */
	private void mostrarOcultarVencimiento() {
		if(is_visible_vencimiento) {
			is_visible_vencimiento = false;
			ivMostrarVencimiento.setBackgroundResource(R.drawable.ico_desplegar);
			rlDatosVencimiento.setVisibility(View.INVISIBLE);
		}
		else {
			is_visible_vencimiento = true;
			ivMostrarVencimiento.setBackgroundResource(R.drawable.ico_plegar);
			rlDatosVencimiento.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Net effect: the error label is shown only when the text has exactly 20 characters and
	 * comprobarCC rejects it; at any other length it is hidden. Exceptions are ignored, so typing
	 * never stops the activity.
	 */
	final private TextWatcher inputTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			try {
				if(etDomiciliacion.getText().toString().length()==20) {
					if(Varios.comprobarCC(etDomiciliacion.getText().toString()) == true && cc_aux.compareTo(etDomiciliacion.getText().toString()) != 0) {
						if(Varios.comprobarCC(etDomiciliacion.getText().toString()) == true)
							tvError.setVisibility(View.INVISIBLE);
						else
							tvError.setVisibility(View.VISIBLE);
					}
					else if(Varios.comprobarCC(etDomiciliacion.getText().toString()) == true && cc_aux.compareTo(etDomiciliacion.getText().toString()) == 0)
						tvError.setVisibility(View.INVISIBLE);
					else
						tvError.setVisibility(View.VISIBLE);
				}
				else
					tvError.setVisibility(View.INVISIBLE);
			}
			catch(Exception e) {}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	/**
	 * All three day watchers rerun every check in order because day 2 depends on day 1 and day 3
	 * on day 2. For example, with day 2 at 10, changing day 1 from 5 to 12 turns day 2 invalid.
	 */
	private TextWatcher twDia1 = new TextWatcher() {
	    public void afterTextChanged(Editable s) { }
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    	// Non-numeric or too-large text makes Integer.parseInt throw; the later checks in this
	    	// run are skipped and the edited day is flagged invalid, so Accept refuses it.
	    	try{
				comprobarErrorDia1();
				comprobarErrorDia2();
				comprobarErrorDia3();
		    }
		    catch (Exception e) { 
		    	valido_dia1 = false;
		    }
	    }
	};
	private TextWatcher twDia2 = new TextWatcher() {
		public void afterTextChanged(Editable s) { }
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// A parse failure in any of the three fields stops the remaining checks, and this
			// watcher then marks day 2 invalid.
			try{
				comprobarErrorDia1();
				comprobarErrorDia2();
				comprobarErrorDia3();
			}
			catch (Exception e) { valido_dia2 = false; }
	    }
	};
	private TextWatcher twDia3 = new TextWatcher() {
		public void afterTextChanged(Editable s) { }
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		public void onTextChanged(CharSequence s, int start, int before, int count) {
	    	try{
	    		comprobarErrorDia1();
				comprobarErrorDia2();
				comprobarErrorDia3();
			}
		    catch (Exception e) { valido_dia3 = false; }
	    }
	};
	
	/**
	 * An empty field counts as -1, is valid and hides the label. Otherwise the day must satisfy
	 * dia > 0 && dia < 31, so 0 and 31 both show the error.
	 */
	private void comprobarErrorDia1() {
		int dia = 0;
		if(etDiaPago1.getText().toString().compareTo("") == 0)
			dia = -1;
		else
			dia = Integer.parseInt(etDiaPago1.getText().toString());
		if(dia >= 0)
			if(dia > 0 && dia < 31) {
				tvError1.setVisibility(View.INVISIBLE);
				valido_dia1 = true;
			}
			else {
				tvError1.setVisibility(View.VISIBLE);
				tvError1.setText("El debe ser entre 1 y 30");
				valido_dia1 = false;
			}
		else {
			tvError1.setVisibility(View.INVISIBLE);
			valido_dia1 = true;
		}
	}
	
	/**
	 * Day 2 is valid when empty, or when it is within 1 to 30 and day 1 is present and smaller.
	 * For example, day 1 = 10 with day 2 = 10 fails, and so does day 2 = 5 with day 1 empty.
	 */
	private void comprobarErrorDia2() {
		int dia1 = 0, dia2 = 0;
		//pillo el primer dia si esxiste
		if(etDiaPago1.getText().toString().compareTo("") == 0)
			dia1 = -1;
		else
			dia1 = Integer.parseInt(etDiaPago1.getText().toString());
		//segundo día
		if(etDiaPago2.getText().toString().compareTo("") == 0)
			dia2 = -1;
		else
			dia2 = Integer.parseInt(etDiaPago2.getText().toString());
		//compruebo por si hay y el día puesto es válido
		if(dia2 >= 0)
			if(dia2 > 0 && dia2 < 31) {
				//el segundo día debe existir el primero y ser mayor que él
				if(dia1 < dia2 && dia1 != -1) {
					tvError2.setVisibility(View.INVISIBLE);
					valido_dia2 = true;
				}
				else {
					tvError2.setVisibility(View.VISIBLE);
					tvError2.setText("El d\u00eda de pago debe ser mayor al anterior");
					valido_dia2 = false;
				}
			}
			else {
				tvError2.setVisibility(View.VISIBLE);
				tvError2.setText("El debe ser entre 1 y 30");
				valido_dia2 = false;
			}
		else {
			tvError2.setVisibility(View.INVISIBLE);
			valido_dia2 = true;
		}
	}
	
	/**
	 * Same rule as comprobarErrorDia2, but against day 2 only; day 1 is not read here. So 5, 10,
	 * 20 passes, while day 3 = 20 with day 2 empty fails.
	 */
	private void comprobarErrorDia3() {
		int dia2 = 0, dia3 = 0;
		//pillo el segundo dia si esxiste
		if(etDiaPago2.getText().toString().compareTo("") == 0)
			dia2 = -1;
		else
			dia2 = Integer.parseInt(etDiaPago2.getText().toString());
		//tercer día
		if(etDiaPago3.getText().toString().compareTo("") == 0)
			dia3 = -1;
		else
			dia3 = Integer.parseInt(etDiaPago3.getText().toString());
		//compruebo por si hay y el día puesto es válido
		if(dia3 >= 0)
			if(dia3 > 0 && dia3 < 31) {
				//el tercer día debe existir el segundo y ser mayor que él
				if(dia2 < dia3 && dia2 != -1) {
					tvError3.setVisibility(View.INVISIBLE);
					valido_dia3 = true;
				}
				else {
					tvError3.setVisibility(View.VISIBLE);
					tvError3.setText("El d\u00eda de pago debe ser mayor al anterior");
					valido_dia3 = false;
				}
			}
			else {
				tvError3.setVisibility(View.VISIBLE);
				tvError3.setText("El debe ser entre 1 y 30");
				valido_dia3 = false;
			}
		else {
			tvError3.setVisibility(View.INVISIBLE);
			valido_dia3 = true;
		}
	}
	
}
