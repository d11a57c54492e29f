/*
 * Hosts a portrait-locked ViewPager whose adapter, Actividad_Cliente_Inicio_PageAdapter, holds
 * most of the client and route navigation. The activity shares its context, pager, preferences and
 * the current route client and order through static fields that the adapter and the static helper
 * use. Screens opened for a choice come back through onActivityResult, which dispatches on the
 * request code. A chosen client becomes the current one, and some choices go on to open a
 * document, visit or collections screen under OPERACION_PRINCIPAL. When such a screen returns OK,
 * the next route client may be loaded, and on destroy the last work mode is saved to preferences.
 */
package com.gartetec.masventas;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.gartetec.masventas.clases.ClienteNavegacionRuta;
import com.gartetec.masventas.clases.Visita;
import com.gartetec.masventas.config.Constantes;
import com.gartetec.masventas.dialogos.Dialogo;
import com.gartetec.masventas.excepciones.Excepcion;

public class Actividad_Cliente_Inicio extends Activity {
	/**
	 * Request codes passed to startActivityForResult and compared with requestCode in
	 * onActivityResult, so each value must stay distinct.
	 */
	static final int SELECCION_RUTA=0;
	static final int SELECCION_CLIENTES_RUTA=1;
	static final int SELECCION_CLIENTES_DETALLERUTA=3;
	static final int SELECCION_INSTALACION_PEDIDO=4;
	static final int SELECCION_INSTALACION_VENTA=5;
	static final int CAMBIAR_A_RUTA_VISITA=8;
	static final int FIRMA_DOCUMENTO=10;
	static final int OPERACION_PRINCIPAL=11;
	static final int SELECCION_CLIENTE_PEDIDO=12;
	static final int SELECCION_CLIENTE_VENTA=13;
	static final int SELECCION_CLIENTE_COBROS=14;
	static final int SELECCION_CLIENTE_VISITA=15;
	/**
	 * The static fields here and below are set in onCreate, so the static methods need the
	 * activity to have been created first.
	 */
	static ViewPager pager;
	private static Context context;
	/**
	 * Set when a client is loaded by code; the OPERACION_PRINCIPAL handler reads its getOrden() to
	 * decide whether to advance.
	 */
	static ClienteNavegacionRuta cliente_ruta_visita;
	/**
	 * Route position of the last client chosen by order, used when advancing to the next client.
	 */
	static int orden_ruta_visita;
	private PagerAdapter pageAdapter;
	private static SharedPreferences preferences;
	private SharedPreferences.Editor edit;
	private Dialog instance_dialog;
	private Intent intent_service;
		
	@Override 
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.actividad_cliente_inicio);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
       
		// Assigned before the adapter is built because the adapter receives it, and getContext and
		// establecerClienteSeleccionado read it later.
		context=this;

		preferences=PreferenceManager.getDefaultSharedPreferences(this);
		// The editor is kept so that actualizarUltimaFormaTrabajo can write through it on destroy.
		edit=preferences.edit();
        
        pageAdapter=new Actividad_Cliente_Inicio_PageAdapter(context);
        pager=(ViewPager)findViewById(R.id.viewPagerId);
        pager.setAdapter(pageAdapter);

    }


	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back from another screen resets the adapter's realizando_operacion flag to false
		// before the adapter is asked to show a pending document.
		Actividad_Cliente_Inicio_PageAdapter.realizando_operacion=false;
		Actividad_Cliente_Inicio_PageAdapter.mostrarDocumentoPendiente();
	}


	@Override
	protected void onResume() {
		super.onResume();
		// onResume clears the same flag too, which also covers the first start, when onRestart is
		// not called.
		Actividad_Cliente_Inicio_PageAdapter.realizando_operacion=false;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Each cleanup step has its own try, so a failure while saving preferences does not stop
		// the service call from running; stopService errors are ignored.
		try{
			actualizarUltimaFormaTrabajo();
		}catch(Exception e){
			Dialogo.dialogoSimple(context, "No se pudo finalizar la sesi\u00f3n");
		}
		try{
			stopService(intent_service);
		}catch(Exception e){}
	}


	@Override
	public void onBackPressed() {
		// On page 0 the back key asks for confirmation before finishing; on any other page it only
		// returns to page 0.
		if(pager.getCurrentItem()==0){
			View.OnClickListener click_1=new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					instance_dialog.cancel();
					finish();
				}
			};
			
			View.OnClickListener click_2=new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					instance_dialog.cancel();
				}
			};
	
			Dialog dialog=Dialogo.preguntaDoble(context, null, "\u00bfSeguro que desea salir?", true, "Si", click_1, "No", click_2);
			// Kept in a field because both listeners are created before the dialog and must cancel
			// it when clicked.
			instance_dialog=dialog;
			dialog.show();
		}else{
			pager.setCurrentItem(0);
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==SELECCION_RUTA && resultCode==RESULT_OK){
			Actividad_Cliente_Inicio_PageAdapter.establecerRutaVisita();
			Actividad_Cliente_Inicio_PageAdapter.navegarClienteRutaVisita(0, 1);
		}
		/**
		 * Regresa con un numero de orden de algun cliente de la ruta
		 */
		if(requestCode==SELECCION_CLIENTES_RUTA && resultCode==RESULT_OK){
			try{
				// A missing extra reads as 0, so with orden 0, or when no route is being followed,
				// the client is loaded by cod_cliente instead of by route position. This repeats
				// the logic of establecerClienteSeleccionado.
				int orden = data.getExtras().getInt("orden");
				if(orden>0 && Actividad_Cliente_Inicio_PageAdapter.siguiendo_ruta_visita){
					Actividad_Cliente_Inicio_PageAdapter.navegarClienteRutaVisita(orden, 0);
					orden_ruta_visita = orden;
				}else{
					int cod_cliente = data.getExtras().getInt("cod_cliente");
					cliente_ruta_visita = ClienteNavegacionRuta.navegarCliente(cod_cliente, context);
					Actividad_Cliente_Inicio_PageAdapter.mostrarClienteNavegacion();
				}
				// Returns to the first page so the newly loaded client is visible.
				if(pager.getCurrentItem()==1){
					pager.setCurrentItem(0);
				}
			}catch(Excepcion e){
				e.lanzarExcepcion(context);
			}catch(Exception e){
				Dialogo.dialogoSimple(context, "No se pudo cargar el cliente correctamente");
			}
		}
		/**
		 * Regresa con numero de orden del cliente seleccionado
		 */
		if(requestCode==SELECCION_CLIENTES_DETALLERUTA && resultCode==RESULT_OK){
			// Unlike the other branches this one has no try, so a failure here is not caught in
			// this method.
			orden_ruta_visita = data.getExtras().getInt("orden");
			Actividad_Cliente_Inicio_PageAdapter.navegarClienteRutaVisita(orden_ruta_visita, 0);
			if(pager.getCurrentItem()==1){
				pager.setCurrentItem(0);
			}
		}
		/**
		 * Regresa con codigo de instalacion
		 */
		if(requestCode==SELECCION_INSTALACION_PEDIDO && resultCode==RESULT_OK){
			Intent intent = new Intent(context, Actividad_Documento.class);
			// Orders use Constantes.PEDIDO and sales use the literal 0. Both open the document
			// under OPERACION_PRINCIPAL, so finishing it can move on to the next client.
			intent.putExtra("tipo_documento", Constantes.PEDIDO);
			intent.putExtra("cod_instalacion", data.getExtras().getInt("cod_instalacion"));
			startActivityForResult(intent, OPERACION_PRINCIPAL);
		}
		/**
		 * Regresa con codigo de instalacion
		 */
		if(requestCode==SELECCION_INSTALACION_VENTA && resultCode==RESULT_OK){
			Intent intent = new Intent(context, Actividad_Documento.class);
			intent.putExtra("tipo_documento", 0);
			intent.putExtra("cod_instalacion", data.getExtras().getInt("cod_instalacion"));
			startActivityForResult(intent, OPERACION_PRINCIPAL);
		}
		//Regresa de alguna operacion principal: se muestra el cliente siguiente
		if(requestCode==OPERACION_PRINCIPAL && resultCode==RESULT_OK){
			// The code advances only while btnSiguiente is visible, after a delay of
			// Constantes.RETARDO_BOTON behind a progress dialog. Inside, it moves on only when the
			// current client has a route order above 0, and the dialog is dismissed either way.
			if(Actividad_Cliente_Inicio_PageAdapter.btnSiguiente.getVisibility()==View.VISIBLE){
				final ProgressDialog progressdialog=ProgressDialog.show(context, null, "Obteniendo el siguiente cliente ...");
				Handler handler=new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(cliente_ruta_visita.getOrden()>0){
							Actividad_Cliente_Inicio_PageAdapter.navegarClienteRutaVisita(orden_ruta_visita, 1);
						}
						progressdialog.dismiss();
					}
				}, Constantes.RETARDO_BOTON);
			}
		}
		if(requestCode==SELECCION_CLIENTE_VISITA && resultCode==RESULT_OK){
			try{
				int cod_cliente=data.getExtras().getInt("cod_cliente");
				int orden=data.getExtras().getInt("orden");
				// The client is made current before the visit screen opens with a new Visita.
				establecerClienteSeleccionado(cod_cliente, orden);
				
				Intent intent=new Intent(context, Actividad_Cliente_Visita.class);
				intent.putExtra("visita", new Visita());
				((Activity)context).startActivityForResult(intent, OPERACION_PRINCIPAL);
			}catch(Excepcion e){
				e.lanzarExcepcion(context);
			}catch(Exception e){
				Dialogo.dialogoSimple(context, "No se pudo cargar el cliente correctamente");
			}
		}
		if(requestCode==SELECCION_CLIENTE_COBROS && resultCode==RESULT_OK){
			try{
				int cod_cliente=data.getExtras().getInt("cod_cliente");
				int orden=data.getExtras().getInt("orden");
				establecerClienteSeleccionado(cod_cliente, orden);

				Intent intent=new Intent(context, Actividad_Cobros_Inicial.class);
				// The client code passed on is read from the default preferences under
				// "cod_cliente", with -1 when the key is absent, not from the returned extras.
				intent.putExtra("cod_cliente", preferences.getInt("cod_cliente", -1));
				((Activity)context).startActivityForResult(intent, OPERACION_PRINCIPAL);
			}catch(Excepcion e){
				e.lanzarExcepcion(context);
			}catch(Exception e){
				Dialogo.dialogoSimple(context, "No se pudo cargar el cliente correctamente");
			}
		}
		if(requestCode==SELECCION_CLIENTE_PEDIDO && resultCode==RESULT_OK){
			try{
				int cod_cliente=data.getExtras().getInt("cod_cliente");
				int orden=data.getExtras().getInt("orden");
				establecerClienteSeleccionado(cod_cliente, orden);
				
				// Starts the document through the adapter with the order type; the sale branch
				// below passes 0, matching SELECCION_INSTALACION_VENTA.
				Actividad_Cliente_Inicio_PageAdapter.comenzarDocumento(Constantes.PEDIDO);
			}catch(Excepcion e){
				e.lanzarExcepcion(context);
			}catch(Exception e){
				Dialogo.dialogoSimple(context, "No se pudo cargar el cliente correctamente");
			}
		}
		if(requestCode==SELECCION_CLIENTE_VENTA && resultCode==RESULT_OK){
			try{
				int cod_cliente=data.getExtras().getInt("cod_cliente");
				int orden=data.getExtras().getInt("orden");
				establecerClienteSeleccionado(cod_cliente, orden);
				
				Actividad_Cliente_Inicio_PageAdapter.comenzarDocumento(0);
			}catch(Excepcion e){
				e.lanzarExcepcion(context);
			}catch(Exception e){
				Dialogo.dialogoSimple(context, "No se pudo cargar el cliente correctamente");
			}
		}
	}
	
	
	/**
	 * Shared by the client-selection results. Errors propagate to the caller, which shows an
	 * Excepcion through lanzarExcepcion and any other error as a generic dialog.
	 */
	public static void establecerClienteSeleccionado(int cod_cliente, int orden) throws Excepcion, Exception{
		if(orden>0 && Actividad_Cliente_Inicio_PageAdapter.siguiendo_ruta_visita){
			Actividad_Cliente_Inicio_PageAdapter.navegarClienteRutaVisita(orden, 0);
			orden_ruta_visita = orden;
		}else{
			cliente_ruta_visita = ClienteNavegacionRuta.navegarCliente(cod_cliente, context);
			Actividad_Cliente_Inicio_PageAdapter.mostrarClienteNavegacion();
		}
		if(pager.getCurrentItem()==1){
			pager.setCurrentItem(0);
		}
	}

	/**
	 * Actualiza los valores de las formas de trabajo para saber cual fue la ultima que se utilizo
	 */
	private void actualizarUltimaFormaTrabajo() {
		// Only is_ruta reflects live state; is_reparto and is_venta are always written false, and
		// commit writes the values synchronously.
		edit.putBoolean("is_ruta", Actividad_Cliente_Inicio_PageAdapter.siguiendo_ruta_visita);
		edit.putBoolean("is_reparto", false);
		edit.putBoolean("is_venta", false);
		edit.commit();
	}
	
	/**
	 * Returns the context set by the last onCreate, or null if no instance has been created yet.
	 */
	public static Context getContext(){
		return context;
	}
}
