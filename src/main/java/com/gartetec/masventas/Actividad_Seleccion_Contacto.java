/*
 * Shows a list of contacts and, depending on the caller's "act_anterior" extra, either browses
 * them or returns the tapped contact's data as the activity result. onCreate turns that string
 * into opc (0 to 4). For opc 2 to 4 it installs an item-click listener, and then consultaContactos
 * fills the adapter from the source that opc selects. The realizando_operacion flag ignores
 * repeated taps until onResume clears it. onActivityResult appends a new contact to the adapter
 * and, for opc 2, also to the static Actividad_Documento_Firma.contactos array, so that list
 * positions keep matching that array.
 */
package com.gartetec.masventas;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetec.masventas.adapters.BaseAdapter_Seleccion_Contactos;
import com.gartetec.masventas.clases.Contacto;
import com.gartetec.masventas.config.Constantes;
import com.gartetec.masventas.dialogos.Dialogo;
import com.gartetec.masventas.excepciones.Excepcion;

/**
 * Clase que muestra la lista de contactos
 */

public class Actividad_Seleccion_Contacto extends Activity implements View.OnClickListener {

	private Bundle bundle;
	private Context context;
	private Button btnNuevo;
	private TextView tvMensaje;
	/**
	 * Stays -1 until a known caller string matches. The values are 0 for "cliente", 1 for
	 * "instalacion", 2 for "firma", 3 for "email_documento", and 4 for "firma_instalacion" or
	 * "firma_cliente".
	 */
	private int opc;
	private int cod_cliente;
	private int cod_instalacion;
	private BaseAdapter_Seleccion_Contactos adapter;
	/**
	 * Set by a tap that starts an operation and cleared in onResume, so a second tap before the
	 * screen returns is ignored.
	 */
	private boolean realizando_operacion;
	/**
	 * Request code checked in onActivityResult. It lives in a separate namespace from the
	 * context-menu ids below, so sharing the value 0 with ELIMINAR_CONTACTO does not clash.
	 */
	private final int CONTACTO_NUEVO = 0;
	
	private final int ELIMINAR_CONTACTO = 0;
	private final int LLAMAR_A_CONTACTO = 1;
	private final int ENVIAR_CORREO_CONTACTO = 2;
	
	/**
	 * Static, but reassigned on every onCreate from the default shared preferences.
	 */
	private static SharedPreferences preferences;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actividad_seleccion_contacto);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		context = this;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		bundle = getIntent().getExtras();
		adapter = new BaseAdapter_Seleccion_Contactos(context);
		btnNuevo = (Button) findViewById(R.id.btnNuevo);
		btnNuevo.setOnClickListener(this);
		tvMensaje = (TextView) findViewById(R.id.tvMensaje);
		tvMensaje.setOnClickListener(this);
		Button btnAtras = (Button) findViewById(R.id.btnAtras);
		btnAtras.setOnClickListener(this);
		ListView lvContactos = (ListView) findViewById(R.id.listView1);
		lvContactos.setAdapter(adapter);
		registerForContextMenu(lvContactos);
		opc = -1;
		realizando_operacion = false;
		// Preference values are the starting point, with -1 when a key is absent. The
		// caller-specific blocks below may override them with intent extras.
		cod_cliente = preferences.getInt("cod_cliente", -1);
		cod_instalacion = preferences.getInt("cod_instalacion", -1);
		// The caller must supply extras with "act_anterior", because every block calls equals on
		// it. The strings are distinct, so at most one block applies.
		if (bundle.getString("act_anterior").equals("cliente")) {
			opc = 0;
			// An intent extra wins over the stored preference, which serves only as the fallback
			// default.
			cod_cliente = bundle.getInt("cod_cliente", preferences.getInt("cod_cliente", -1));
		}
		if (bundle.getString("act_anterior").equals("instalacion")) {
			opc = 1;
			cod_cliente = bundle.getInt("cod_cliente", preferences.getInt("cod_cliente", -1));
			cod_instalacion = bundle.getInt("cod_instalacion", preferences.getInt("cod_instalacion", -1));
		}
		if (bundle.getString("act_anterior").equals("firma")) {
			opc = 2;
			// Picks from the static Actividad_Documento_Firma.contactos by list position. This
			// relies on the adapter holding the same contacts in the same order, which
			// consultaContactos sets up for opc 2.
			lvContactos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					if (!realizando_operacion) {
						realizando_operacion = true;
						// The dialog stays up for Constantes.RETARDO_BOTON milliseconds, then the
						// result is delivered. setResult comes before finish so that the caller
						// receives the contact.
						final ProgressDialog progressDialog = ProgressDialog.show(context, null, "Cargando...");
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								Contacto c = Actividad_Documento_Firma.contactos[position];
								Intent intent = new Intent();
								intent.putExtra("contacto", c);
								setResult(RESULT_OK, intent);
								finish();
								progressDialog.dismiss();
							}
						}, Constantes.RETARDO_BOTON);
					}
				}
			});
		}
		if (bundle.getString("act_anterior").equals("email_documento")) {
			opc = 3;
			lvContactos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					if (!realizando_operacion) {
						realizando_operacion = true;
						final ProgressDialog progressDialog = ProgressDialog.show(context, null, "Cargando...");
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// For this caller, only the contact's mail address is returned,
								// under "mail".
								Contacto c = ((Contacto)adapter.getItem(position));
								Intent intent = new Intent();
								intent.putExtra("mail", c.getMail());
								setResult(RESULT_OK, intent);
								finish();
								progressDialog.dismiss();
							}
						}, Constantes.RETARDO_BOTON);
					}
				}
			});
		}
		// Both signature callers share opc 4. consultaContactos reads the extra again to choose a
		// client or an installation query.
		if (bundle.getString("act_anterior").equals("firma_instalacion") || bundle.getString("act_anterior").equals("firma_cliente")) {
			opc = 4;
			lvContactos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					if (!realizando_operacion) {
						realizando_operacion = true;
						final ProgressDialog progressDialog = ProgressDialog.show(context, null, "Cargando...");
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								Contacto c = ((Contacto)adapter.getItem(position));
								Intent intent = new Intent();
								intent.putExtra("nombre", c.getNombre());
								intent.putExtra("nif", c.getDni());
								setResult(RESULT_OK, intent);
								finish();
								progressDialog.dismiss();
							}
						}, Constantes.RETARDO_BOTON);
					}
				}
			});
		}
		// Must run after opc is set, because the query source depends on it.
		consultaContactos();
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CONTACTO_NUEVO) {
			if (resultCode == RESULT_OK) {
				// For opc 2, the returned contact is appended to the adapter and also to the
				// static array, so that position-based selection keeps working. For example, an
				// array of length 3 is copied into one of length 4 and the new contact is placed
				// at index 3.
				Contacto contacto = (Contacto) data.getExtras().getSerializable("contacto");
				adapter.add(contacto);
				adapter.notifyDataSetChanged();
				if (opc == 2) {
					Contacto[] aux = new Contacto[Actividad_Documento_Firma.contactos.length + 1];
					for (int i=0; i < Actividad_Documento_Firma.contactos.length; i++) {
						aux[i] = Actividad_Documento_Firma.contactos[i];
					}
					aux[aux.length - 1] = contacto;
					Actividad_Documento_Firma.contactos = aux;
				}
				// The list is no longer empty, so the empty-list message is hidden.
				tvMensaje.setVisibility(View.INVISIBLE);
			}
		}
		// Runs for every request code and result code.
		btnNuevo.setEnabled(true);
	}
	
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle("Opciones");
		menu.add(0, LLAMAR_A_CONTACTO, 0, "Llamar");
		menu.add(0, ENVIAR_CORREO_CONTACTO, 0, "Enviar correo");
		menu.add(0, ELIMINAR_CONTACTO, 0, "Eliminar");
	}
	
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.id is cast to int and passed as the adapter position to the call and mail helpers.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		if (item.getItemId() == LLAMAR_A_CONTACTO) {
			llamarContacto((int)info.id);
		}
		if (item.getItemId() == ENVIAR_CORREO_CONTACTO) {
			 enviarCorreoContacto((int)info.id);
		}
		if (item.getItemId() == ELIMINAR_CONTACTO) {
			// The "Eliminar" option opens Actividad_Contactar; the adapter is left unchanged.
			Intent intent = new Intent(context, Actividad_Contactar.class);
			startActivity(intent);
		}
		return super.onContextItemSelected(item);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Clears the tap guard when the screen becomes visible again, for example after a started
		// activity returns.
		realizando_operacion = false;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tvMensaje:
			Intent intent = new Intent(context, Actividad_Contactar.class);
				startActivity(intent);
				break;
			case R.id.btnNuevo:
				intent = new Intent(context, Actividad_Contactar.class);
				startActivity(intent);
				break;
			case R.id.btnAtras:
				// The guard prevents onBackPressed from being triggered twice by quick taps.
				if (!realizando_operacion) {
					realizando_operacion = true;
					onBackPressed();
				}
				break;
		}
	}
	
	
	
	//--------------------------------------------------------------------------------
	// Lista contactos
	//--------------------------------------------------------------------------------
	
	/**
	 * Muestra los contactos
	 */
	private void consultaContactos() {
		try {
			// If opc is still -1, no branch assigns contactos. Reading its length then throws, and
			// the generic catch shows the error dialog and finishes.
			Contacto[] contactos = null;
			if (opc == 0) {
				contactos = Contacto.consultaContactoCliente(cod_cliente, context);
			}
			if (opc == 1) {
				// The installation query also sends the stored "mac" and "ip_publica" preferences,
				// with "" when they are missing.
				contactos = Contacto.consultaContactoInstalacion(preferences.getString("mac", ""), cod_cliente, cod_instalacion, preferences.getString("ip_publica", ""), context);
			}
			if (opc == 2) {
				contactos = Actividad_Documento_Firma.contactos;
			}
			if (opc == 3) {
				// Uses static fields of Actividad_Documento: an instalacion value of 0 or less
				// means a client-level query.
				if (Actividad_Documento.instalacion <= 0)
					contactos = Contacto.consultaContactoCliente(Actividad_Documento.cod_cliente, context);
				else
					contactos = Contacto.consultaContactoInstalacion(preferences.getString("mac", ""), Actividad_Documento.cod_cliente, Actividad_Documento.instalacion, preferences.getString("ip_publica", ""), context);
			}
			if (opc == 4) {
				// opc 4 takes the codes straight from preferences, not from the cod_cliente and
				// cod_instalacion fields set in onCreate.
				if (bundle.getString("act_anterior").equals("firma_cliente"))
					contactos = Contacto.consultaContactoCliente(preferences.getInt("cod_cliente", -1), context);
				else 
					contactos = Contacto.consultaContactoInstalacion(preferences.getString("mac", ""), preferences.getInt("cod_cliente", -1), preferences.getInt("cod_instalacion", -1), preferences.getString("ip_publica", ""), context);
			}
			// The empty-list message is hidden only when at least one contact came back.
			if (contactos.length > 0) {
				tvMensaje.setVisibility(View.INVISIBLE);
			}
			for (int i=0; i < contactos.length; i++) {
				adapter.add(contactos[i]);
			}
		} catch (Excepcion e) {
			e.lanzarExcepcion(context);
			finish();
		} catch (Exception e) {
			Dialogo.dialogoSimple(context, "No se pudo cargar los contactos");
			finish();
		}
		// Runs even after a failure, so the list reflects whatever was added.
		adapter.notifyDataSetChanged();
	}
	
	
	
	//--------------------------------------------------------------------------------
	// Opciones pulsación contacto
	//--------------------------------------------------------------------------------
	
	/**
	 * Llama al contacto seleccionado
	 * @param position Posición
	 */
	private void llamarContacto(int position){
		// position is the adapter index taken from the context-menu info. The phone number goes
		// into a tel: URI for ACTION_CALL, which on Android needs the CALL_PHONE permission.
		Contacto contacto = (Contacto)adapter.getItem(position);
	    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + contacto.getTelefono()));
	    context.startActivity(intent);
	}
	
	
	/**
	 * Envía un correo al contacto seleccionado
	 * @param position Posición
	 */
	private void enviarCorreoContacto(int position){
		Contacto contacto = (Contacto)adapter.getItem(position);
	    // ACTION_SEND with EXTRA_EMAIL as a one-element array lets the user pick a mail app with
	    // the recipient prefilled.
	    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		String[] aEmailList = { contacto.getMail() };
		intent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
		intent.setType("plain/text");
		startActivity(intent);   
	}
}
