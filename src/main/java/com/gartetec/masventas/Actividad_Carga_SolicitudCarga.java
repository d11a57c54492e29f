package com.gartetec.masventas;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartetec.masventas.cad.BaseDatos;
import com.gartetec.masventas.clases.SolicitudCarga;
import com.gartetec.masventas.config.Constantes;
import com.gartetec.masventas.dialogos.Dialogo;
import com.gartetec.masventas.excepciones.Excepcion;
import com.gartetec.masventas.varios.Varios;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * Load request screen. It shows the date and time of the last load, and it only shows the confirm,
 * delete and print buttons while at least one load request exists.
 */
public class Actividad_Carga_SolicitudCarga extends Activity implements View.OnClickListener {
	
	/* Dialogos */
	private static final int DATE = 1; // Obtener fecha y hora
	/**
	 * Request codes for startActivityForResult. onActivityResult tells the two results apart by
	 * these values.
	 */
	private static final int SELECCION_ALMACEN_SOLICITUDCARGA = 2; // Seleccionar un almacen para la confirmación de la carga
	
	/* Contexto */
	private static Context context;
	
	/* Preferencias */
	private SharedPreferences preferences;

	/* Base de datos */
	private BaseDatos bd;
	
	/* Views */
	private RelativeLayout rlAnadir;
	private RelativeLayout rlAuto;
	private RelativeLayout rlConfirmarCarga;
	private RelativeLayout rlEliminar;
	private RelativeLayout rlImprimir;
	/**
	 * Stays at -1 until haySolicitudCarga runs. Any value of 0 or less hides the request buttons.
	 */
	private int solicitudes; // Número de solicitudes existentes actualmente
	
	/* Instancia dialogos */
	private Dialog instance_dialog;

	/* Para saber si se ha pulsado un boton */
	private boolean realizando_operacion;
	
	/* Fecha y Hora */
	private int dia; // Dia del mes
	/**
	 * The month is kept 1-based (1 to 12). establecerFecha subtracts 1 before handing it to
	 * Calendar.
	 */
	private int mes; // Mes
	private int anio; // Año
	private int hora; // Hora
	private int minutos; // Minutos
	private int segundos; // Segundos
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actividad_carga_solicitudcarga);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Static, and replaced on every onCreate. The posted runnables and the dialogs use it.
		context = this;
		
		// Conexión con la base de datos
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		bd = new BaseDatos(this);
		
		// Inicializamos el número de solicitudes a negativo
		solicitudes = -1;
		
		// Inicializamos a false
		realizando_operacion = false;
		
		// Botones
		rlAnadir = (RelativeLayout) findViewById(R.id.rlAnadir);
		rlAnadir.setOnClickListener(this);
		rlAuto = (RelativeLayout) findViewById(R.id.rlAuto);
		rlAuto.setOnClickListener(this);
		rlEliminar = (RelativeLayout) findViewById(R.id.rlEliminar);
		rlEliminar.setOnClickListener(this);
		rlConfirmarCarga = (RelativeLayout) findViewById(R.id.rlConfirmarCarga);
		rlConfirmarCarga.setOnClickListener(this);
		rlImprimir = (RelativeLayout) findViewById(R.id.rlImprimir);
		rlImprimir.setOnClickListener(this);
		RelativeLayout rlFecha = (RelativeLayout) findViewById(R.id.rlFecha);
		rlFecha.setOnClickListener(this);
		Button btnAtras = (Button) findViewById(R.id.btnAtras);
		btnAtras.setOnClickListener(this);
		
		// Ocultamos botones si no hay solicitudes de carga
		haySolicitudCarga();
		
		// Obtenemos la fecha de la ultima carga
		obtenerFechaUltimaCarga();
		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// Si hemos seleccionado el almacen para la confirmacion de la carga
		if (requestCode == SELECCION_ALMACEN_SOLICITUDCARGA && resultCode == Activity.RESULT_OK) {
			
			final int codigo = data.getExtras().getInt("codigo");
			// Mostramos la barra de progreso
			final ProgressDialog progressdialog = ProgressDialog.show(context, "", "Cargando ...");
			
			// Handler para hacer un poco de pausa antes de realizar la accion
			Handler handler = new Handler();
			// The 100 ms delay runs the work later on this same UI thread, which gives the
			// progress dialog a chance to be drawn first.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {

					// Confirmamos la solicitud de carga y cerramos la barra de progreso
					confirmarSolicitudCarga(codigo);
					progressdialog.dismiss();
					
				}
				
			}, Constantes.RETARDO_BOTON);
			
		}

		// Si se ha obtenido la fecha y hora
		if (requestCode == DATE && resultCode == Activity.RESULT_OK ){
			
			// Obtenemos la fecha y hora
			dia = data.getExtras().getInt("dia");
			// The year arrives under the key "anyo", not "anio".
			mes = data.getExtras().getInt("mes");
			anio = data.getExtras().getInt("anyo");
			hora = data.getExtras().getInt("hora");
			minutos = data.getExtras().getInt("minutos");
			// A time picked by hand has no seconds, so they are fixed at 0 and written as "00".
			segundos = 0;
			
			// Creamos un string con la fecha y hora seleccionada
			String fecha_hora = dia + "/" + mes + "/" + anio + " " + hora + ":" + minutos + ":" + "00";
			
			// Guardarmos la fecha de la ultima carga
			bd.guardarFechaHoraUltimaCarga(fecha_hora, preferences.getString("cod_empresa", ""));
			bd.close();
			
			// Establecemos la fecha y la hora en la actividad actual
			establecerFecha();
			establecerHora();
			
		}
		
	}
	
	
	/**
	 * Coming back from another screen, such as adding lines or choosing a warehouse, can change
	 * the requests and the last load time, so both are reloaded.
	 */
	@Override
	protected void onRestart() {
		
		super.onRestart();
		
		// Mostramos la barra de progreso
		final ProgressDialog progressDialog = ProgressDialog.show(context, null, "Cargando ...");
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {

				// Obtenemos la fecha de la ultima carga, si hay solicitudes de carga y cerramos la barra de progreso
				obtenerFechaUltimaCarga();
				haySolicitudCarga();
				progressDialog.dismiss();
				
			}
			
		}, Constantes.RETARDO_BOTON);
		
	}
	
	
	@Override
	protected void onResume() {
		
		super.onResume();
		// Releases the double-tap guard when the screen comes back. The back and date buttons set
		// it and never clear it themselves.
		realizando_operacion = false;
		
	}
	
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {

			// Boton Atras
			case R.id.btnAtras:
				// Ignores taps while another action is still running.
				if (!realizando_operacion) {
					realizando_operacion = true;
					onBackPressed(); // Atras
				}
				break;

			// Boton Fecha
			case R.id.rlFecha: // Al seleccionar sale un dialogo para cambiar la fecha y hora
				if (!realizando_operacion) {

					realizando_operacion = true;
					Intent i = new Intent(context, Actividad_Fecha_Hora.class);
					// The chosen date comes back to onActivityResult under DATE and is saved
					// there.
					startActivityForResult(i, DATE);
					
				}
				break;
				
			// Boton Anadir linea
			case R.id.rlAnadir:
				if (!realizando_operacion) {
					
					realizando_operacion = true;
					
					// Mostramos la barra de progreso
					final ProgressDialog progressdialog = ProgressDialog.show(context, "", "Cargando ...");
					
					// Handler para hacer un poco de pausa antes de realizar la accion
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {

							// Lanza la actividad de seleccion de presentaciones (linea) y cerramos barra de progreso
							Intent i = new Intent(context, Actividad_Carga_Presentacion.class);
							i.putExtra("opcion", 0);
							startActivity(i);
							// The guard is released as soon as the child screen is started.
							// onResume also clears it.
							realizando_operacion = false;
							progressdialog.dismiss();
							
						}
						
					}, Constantes.RETARDO_BOTON);
				
				}
				break;
				
			// Boton Solicitar carga
			case R.id.rlAuto:
				
				// Lanza la actividad para contactar
				Intent j = new Intent(context, Actividad_Contactar.class);
				startActivity(j);
				
				break;
				
			// Boton Confirmar carga
			case R.id.rlConfirmarCarga:
				if (!realizando_operacion) {
					
					realizando_operacion = true;
					
					// Mostramos la barra de progreso
					final ProgressDialog progressdialog = ProgressDialog.show(context, "", "Cargando ...");
					
					// Handler para hacer un poco de pausa antes de realizar la accion
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
					
							// Lanza la actividad de seleccion de almacenes y cerramos la barra de progreso
							Intent i = new Intent(context, Actividad_Seleccion_Almacen.class);
							i.putExtra("lugar", "origen");
							i.putExtra("Actividad", Constantes.ACTIVIDAD_CARGA_SOLICITUDCARGA);
							// The confirmation itself runs in onActivityResult, and only when the
							// warehouse screen returns RESULT_OK.
							startActivityForResult(i, SELECCION_ALMACEN_SOLICITUDCARGA);
							realizando_operacion = false;
							progressdialog.dismiss();
					
						}
							
					}, Constantes.RETARDO_BOTON);
					
				}
				break;
				
			// Boton Eliminar carga
			case R.id.rlEliminar:
				if (!realizando_operacion) {
					
					realizando_operacion = true;
					
					// Mostramos la barra de progreso
					final ProgressDialog progressdialog = ProgressDialog.show(context, "", "Borrando ...");
					
					// Handler para hacer un poco de pausa antes de realizar la accion
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
					
							// Eliminamos la solicitud de carga y cerramos la barra de progreso
							eliminarSolicitudCarga();
							realizando_operacion = false;
							progressdialog.dismiss();
					
						}
						
					}, Constantes.RETARDO_BOTON);
					
				}
				break;
				
			// Boton Imprimir
			case R.id.rlImprimir:
				
				// Lanza la actividad para contactar
				Intent k = new Intent(context, Actividad_Contactar.class);						
				startActivity(k);
				
				break;

			default:
				break;

		}
		
	}

	
	/*-----------------------------------------------------------*/
	/* FUNCION Obtener Fecha y Hora de la última carga realizada */
	/*-----------------------------------------------------------*/
	private void obtenerFechaUltimaCarga(){
		
		// The stored text is expected as "d/M/yyyy H:m:s" with one space between date and time.
		// The database value wins when it is non-empty; otherwise the "fecha_utlima_carga"
		// preference is used, and an empty value or a year of 1900 there means the current device
		// time is shown instead.
		String fecha_hora;
		
		// Consultamos la hora de la ultima carga que se guardo en el terminal
		Cursor cursor = bd.obtenerFechaHoraUltimaCarga();
		
		// Si hay resultados
		if (cursor.moveToFirst()) {
			
			// Obtenemos la fecha y la hora
			if (!cursor.getString(0).equals("")) {
				
				fecha_hora = cursor.getString(0); // Obtenemos la fecha de la base de datos
				
			} else {
				
				// Recuperamos la fecha de las preferencias
				fecha_hora = preferences.getString("fecha_utlima_carga", "");
				
				// Si no hay fecha o el año es igual a 1900 se usa la fecha actual
				if (fecha_hora.equals("") || Integer.parseInt(fecha_hora.split(" ")[0].split("/")[2]) == 1900) {
					
					// Obtenemos la fecha de hoy y le aplicamos el formato requerido
					Calendar c = Calendar.getInstance(); // Fecha actual
					// Calendar.MONTH is 0-based, hence +1. No zero padding is applied, so 09:07:03
					// is written as 9:7:3.
					fecha_hora = c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR) + " "
							+ c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND);
					
				}
				
			}
			
		} else {
			
			// Recuperamos la fecha de las preferencias
			fecha_hora = preferences.getString("fecha_utlima_carga", "00/00/00 00:00:00");
			
			// Si el año es igual a 1900 se usa la fecha actual
			if (Integer.parseInt(fecha_hora.split(" ")[0].split("/")[2]) == 1900) {
				
				// Obtenemos la fecha de hoy y le aplicamos el formato requerido
				Calendar c = Calendar.getInstance(); // Fecha actual
				fecha_hora = c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR) + " "
						+ c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND);
				
			}
			
		}
		// parseInt accepts unpadded parts, so "9:7:3" gives hora 9, minutos 7, segundos 3.
		String fecha = fecha_hora.split(" ")[0]; // Separamos la fecha
		String hora_seleccionada = fecha_hora.split(" ")[1]; // Separamos la hora
		// Guardamos los datos de la ultima carga
		dia = Integer.parseInt(fecha.split("/")[0]);
		mes = Integer.parseInt(fecha.split("/")[1]);
		anio = Integer.parseInt(fecha.split("/")[2]);
		hora = Integer.parseInt(hora_seleccionada.split(":")[0]);
		minutos = Integer.parseInt(hora_seleccionada.split(":")[1]);
		segundos = Integer.parseInt(hora_seleccionada.split(":")[2]);
		
		// Establecemos la fecha y la hora en la actividad actual
		establecerFecha();
		establecerHora();
		
		// The cursor and the database are closed only after all parsing and display is done.
		cursor.close();
		bd.close();
		
	}
	/*-----------------------------------------------------------*/
	
	
	/*-------------------------------------------------*/
	/* FUNCION Establecer la fecha en la actividad     */
	/*-------------------------------------------------*/
	private void establecerFecha(){
		
		// Creamos un calendario con la fecha de la ultima carga
		Calendar calendar = Calendar.getInstance();
		// Calendar months are 0-based. Calendar is lenient here, so mes 0 becomes month -1, which
		// rolls back to December of the previous year. The weekday below is read from this
		// adjusted date.
		calendar.set(anio, mes - 1, dia);
		
		// Imprimimos la fecha
		TextView tvFecha = (TextView) findViewById(R.id.tvFecha); // Textview de la fecha de ultima carga
		// nombreMes is given the same 0-based month index that Calendar uses.
		tvFecha.setText(Varios.nombreDiaSemana(calendar.get(Calendar.DAY_OF_WEEK)) + ", " + dia + " de " + Varios.nombreMes(mes - 1) + " de " + anio);
		
	}
	/*-------------------------------------------------*/


	/*------------------------------------------------*/
	/* FUNCION Establecer la hora en la actividad     */
	/*------------------------------------------------*/
	private void establecerHora(){
		
		// Formato para devolver el tiempo con dos caracteres (00:00)
		DecimalFormat formatter = new DecimalFormat("00");
		
		// Imprimimos la hora
		TextView tvHora = (TextView) findViewById(R.id.tvHora); // Textview de la hora de ultima carga
		// "00" pads each field to two digits, so 9, 7, 3 is shown as 09:07:03.
		tvHora.setText(formatter.format(hora) + ":" + formatter.format(minutos) + ":" + formatter.format(segundos));
		
	}
	/*------------------------------------------------*/
	

	/*-----------------------------------------------*/
	/* FUNCION Eliminar solicitud de carga actual    */
	/*-----------------------------------------------*/
	private void eliminarSolicitudCarga(){

		// Mostrar el mensaje de si eliminamos correctamente la solicitud de carga
		try {
			
			// Eliminamos la solicitud de carga
			boolean response = SolicitudCarga.eliminarSolicitudCarga(context);
			
			// Devolvemos el mensaje del resultado
			if (response) {				
				// A false result is not an exception. It gets its own message, and the buttons are
				// still refreshed.
				Dialogo.dialogoSimple(context, "La solicitud de carga ha sido eliminada");				
			} else {				
				Dialogo.dialogoSimple(context, "No se ha podido eliminar la solicitud de carga");				
			}
			
			// Ocultamos los botones de confirmar carga, eliminar carga e imprimir
			haySolicitudCarga();
			
		} catch (Excepcion e) {
			
			// Generamos el error correspondiente
			e.lanzarExcepcion(context);
			
		} catch (Exception e) {
			
			// Any other failure shows the same message as a false result, and the buttons are not
			// refreshed.
			Dialogo.dialogoSimple(context, "No se ha podido eliminar la solicitud de carga");
			
		}
		
	}
	/*-----------------------------------------------*/
	

	/*-------------------------------------------------------*/
	/* FUNCION Confirmar la solicitud de carga actual        */
	/*-------------------------------------------------------*/
	private void confirmarSolicitudCarga(int codigo){
		
		// The last load time is stamped with the device clock right after the confirmation
		// returns, so it is saved for both full and partial loads. If the confirmation throws, no
		// time is saved.
		try {
			
			// Confirmamos la carga                                                   
			int response = SolicitudCarga.confirmarSolicitudCarga(context, codigo);
			
			/* Obtenemos la fecha y hora del sistema en el Dispositivo */
			Calendar c = Calendar.getInstance(); // Fecha actual
			String fecha_hora = c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR) + " "
				+ c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND);
			// Guardamos la fecha de la ultima carga
			bd.guardarFechaHoraUltimaCarga(fecha_hora, preferences.getString("cod_empresa", ""));
			bd.close();
			
			String mensaje;
			
			// A positive result means some items were not loaded for lack of stock, and the user
			// is offered a review. Zero or less is reported as a complete load.
			if (response > 0) {
				
				// Establecemos el mensaje si ha podido realizarse la confirmacion, o no, de la carga
				
				View.OnClickListener click_1 = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Mostramos la barra de progreso
						final ProgressDialog progressdialog = ProgressDialog.show(context, "", "Cargando ...");
						
						// Handler para hacer un poco de pausa antes de realizar la accion
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {

								// Lanza la actividad de seleccion de presentaciones (linea), cancelamos el dialogo y quitamos la barra de progreso
								Intent i = new Intent(context, Actividad_Carga_Presentacion.class);	
								i.putExtra("opcion", 0);
								startActivity(i);
								// instance_dialog is assigned before show(), so it already refers
								// to this dialog by the time either button can be pressed.
								instance_dialog.cancel();
								progressdialog.dismiss();
								
							}
							
						}, Constantes.RETARDO_BOTON);
						
					}
					
				};
				
				View.OnClickListener click_2 = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Cerrar el dialogo
						instance_dialog.cancel();
					}
					
				};
				
				mensaje = "No se pudo completar la carga de algunos de los art\u00edculos seleccionados por falta de existencias. \u00bfDesea revisarlas?";
    			Dialog dialog = Dialogo.preguntaDoble(context, null, mensaje, false, "Si", click_1, "No", click_2);
    			instance_dialog = dialog;
				instance_dialog.show();
				
			} else {
				
				mensaje = "La carga ha sido realizada correctamente";
				Dialogo.dialogoSimple(context, mensaje);
				
			}
			
			// Ocultamos los botones de confirmar carga, eliminar carga e imprimir
			haySolicitudCarga();
			
			// Obtenemos la fecha de la ultima carga mostrandola por pantalla en la actividad actual
			obtenerFechaUltimaCarga();
			
		} catch (Excepcion e) {
			
			// Generamos el error correspondiente
			e.lanzarExcepcion(context);
			
		} catch (Exception e) {
			
			Dialogo.dialogoSimple(context, "No se ha podido confirmar la solicitud de carga");
			
		}
		
	}
	/*-------------------------------------------------------*/
	
	
	/*--------------------------------------*/
	/* FUNCION Obtener numero de solicitudes */
	/*--------------------------------------*/
	private void haySolicitudCarga(){
		
		// Re-reads the request count and shows or hides the confirm, delete and print buttons
		// together. INVISIBLE keeps their space in the layout.
		try {
			
			// Obtenemos el número de solicitudes existentes en el terminal
			solicitudes = SolicitudCarga.haySolicitudCarga(context);
			
			// Si no hay solicitudes
			if (solicitudes <= 0) {
				rlConfirmarCarga.setVisibility(View.INVISIBLE);
				rlEliminar.setVisibility(View.INVISIBLE);
				rlImprimir.setVisibility(View.INVISIBLE);
			} else {
				rlConfirmarCarga.setVisibility(View.VISIBLE);
				rlEliminar.setVisibility(View.VISIBLE);
				rlImprimir.setVisibility(View.VISIBLE);
			}
			
		} catch (Excepcion e) {
			
			// Generamos el error correspondiente
			e.lanzarExcepcion(context);
			// If the count cannot be read, the screen is closed after the error is reported.
			finish();
			
		} catch (Exception e) {
			
			// No se ha podido realizar la comprobacion
			Dialogo.dialogoSimple(context, "No se pudo comprobar si existe solicitud de carga");
			finish();
			
		}
		
	}
	/*--------------------------------------*/
	
}
