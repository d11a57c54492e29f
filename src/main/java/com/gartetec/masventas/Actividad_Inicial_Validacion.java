/*
 * Entry screen that fills the shared preferences with a demo session. When the local CONFIGURACION
 * table has a row with a non-empty usual user, it shows the stored seller, company, route, plate
 * and warehouse with a continue button; otherwise it closes at once. onCreate writes the company
 * and session values first and only then reads them back for display. Tapping continue opens
 * Actividad_Cliente_Inicio after a short delay that lets a progress dialog appear, then closes
 * this screen.
 */
package com.gartetec.masventas;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartetec.masventas.cad.BaseDatos;
import com.gartetec.masventas.config.Constantes;
import com.gartetec.masventas.dialogos.Dialogo;
import com.gartetec.masventas.excepciones.Excepcion;

public class Actividad_Inicial_Validacion extends Activity implements View.OnClickListener {

	private BaseDatos bd;
	private TextView tvVendedor;
	private TextView tvEmpresa;
	private TextView tvRuta;
	private TextView tvMatricula;
	private TextView tvAlmacen;
	private RelativeLayout rlDatosUsuario;
	private RelativeLayout rlRuta;
	private RelativeLayout rlMatricula;
	private RelativeLayout rlAlmacen;
	/**
	 * Static so that finalizar can reach the activity without an instance; it holds the most
	 * recently created one.
	 */
	private static Context context;
	/**
	 * Set while a continue tap is being handled so that further taps are ignored; it is cleared
	 * when the task ends and in onResume.
	 */
	boolean realizando_operacion;
	private SharedPreferences preferences;
	/**
	 * Editor shared by obtenerDatosEmpresa, actualizarSesion and onCreate; each of them commits
	 * its own batch.
	 */
	private SharedPreferences.Editor edit;
	private String usuario_habitual;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actividad_inicial_validacion);
				
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		context = this;
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		edit = preferences.edit();
		
		bd = new BaseDatos(this);

		// Both calls run before the views read the preferences, and commit writes synchronously,
		// so the values read below are already stored.
		obtenerDatosEmpresa(); // Usa una empresa demo
		actualizarSesion();	// Usa un usuario y empresa demo

		rlDatosUsuario = (RelativeLayout)findViewById(R.id.rlDatosUsuario);
		rlRuta = (RelativeLayout)findViewById(R.id.rlRuta);
		rlMatricula = (RelativeLayout)findViewById(R.id.rlMatricula);
		rlAlmacen = (RelativeLayout)findViewById(R.id.rlAlmacen);
		
		realizando_operacion = false;
												
		// Column 0 of the first CONFIGURACION row is saved as ip_publica and column 1 is the usual
		// user; SELECT * makes this depend on the table's column order.
		SQLiteDatabase data = bd.getWritableDatabase();
		Cursor cursor = data.rawQuery("SELECT * FROM CONFIGURACION", null);
		if (cursor.moveToFirst()) {
			edit.putString("ip_publica", cursor.getString(0));
			edit.commit();	
			usuario_habitual = cursor.getString(1);
			// An empty user, like a table with no rows, calls finish, but execution still
			// continues to the closes at the end of the method.
			if (!usuario_habitual.equals(""))
			{
				rlDatosUsuario.setVisibility(android.view.View.VISIBLE);
			
				Button btnContinuar = (Button) findViewById(R.id.btnContinuar);
				btnContinuar.setOnClickListener(this);
			
				tvVendedor = (TextView)findViewById(R.id.tvVendedor);
				tvEmpresa = (TextView)findViewById(R.id.tvEmpresa);
				tvRuta = (TextView)findViewById(R.id.tvRuta);
				tvMatricula = (TextView)findViewById(R.id.tvMatricula);
				tvAlmacen = (TextView)findViewById(R.id.tvAlmacen);
				
				tvVendedor.setText(preferences.getString("nom_vendedor", ""));
				tvEmpresa.setText(preferences.getString("nom_empresa", ""));		
				
				// The route row is shown only when neither is_reparto nor is_venta is set and a
				// route name exists; setting height to 0 here, before the first layout, collapses
				// the row while it stays visible.
				if (!preferences.getBoolean("is_reparto", false) && !preferences.getBoolean("is_venta", false))
				{
					if (preferences.getString("nom_ruta", "").equals(""))
					{
						rlRuta.getLayoutParams().height = 0;
					}
					else
					{
						tvRuta.setText(preferences.getString("nom_ruta", ""));
					}
				}
				else
				{
					rlRuta.getLayoutParams().height = 0;
				}
					
				// actualizarSesion has just stored empty cod_matricula and nom_ruta values, so
				// with that data the plate and route rows both end up collapsed.
				if (preferences.getString("cod_matricula", "").equals(""))
				{
					rlMatricula.getLayoutParams().height = 0;
				}
				else
				{
					tvMatricula.setText(preferences.getString("cod_matricula", ""));
				}
			
				
				// nom_almacen holds the name read from ALMACEN code 1, so this row shows unless
				// that name is empty.
				if (preferences.getString("nom_almacen", "").equals(""))
				{
					rlAlmacen.getLayoutParams().height = 0;
				}
				else
				{
					tvAlmacen.setText(preferences.getString("nom_almacen", ""));
				}
			}
			else
			{
				finish();
			}
		}
		else 
		{
			finish();
		}
		
		data.close();
		cursor.close();
	}
	
	@Override
	protected void onResume() {
        super.onResume();
		// Returning to this screen re-enables the continue button even if an earlier tap left the
		// flag set.
		realizando_operacion = false;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnContinuar:			
			// The flag blocks repeated taps while the delayed task is pending; it is cleared after
			// the task, whatever its outcome.
			if (!realizando_operacion)
			{
				realizando_operacion = true;
				final ProgressDialog progressdialog = ProgressDialog.show(context, "", "Cargando ...");
				new Handler().postDelayed(new Runnable() {
					public void run() {						
						// Excepcion reports itself through lanzarExcepcion, and any other failure
						// gets a generic message; the dialog is dismissed in both cases.
						try {
							continuarInicio();					
						} 
						catch (Excepcion e) 
						{
							e.lanzarExcepcion(context);
						} 
						catch (Exception e) 
						{
							Dialogo.dialogoSimple(context, "No se pudo validar la sesi\u00f3n");
						}
						progressdialog.dismiss();
						realizando_operacion = false;
	    			}
				}, Constantes.RETARDO_BOTON); // Para que se muestre el progress dialog
			}
		default:
			break;
		}
	}
	
	/**
	 * Closes the last instance created, through the static context; the cast needs context to be
	 * an Activity, which onCreate ensures.
	 */
	public static void finalizar()
	{
		((Activity)context).finish();
	}
	
	/**
	 * Actualiza la sesion actual con datos de demostracion
	 */
	public void actualizarSesion()
	{	
		SQLiteDatabase data = bd.getWritableDatabase();
		// Reads the name of warehouse 1, matching the cod_almacen value of 1 stored below; if that
		// row is missing, getString throws.
		Cursor cursor_alm = data.rawQuery("SELECT NOMBRE FROM ALMACEN WHERE CODIGO = 1", null);
		cursor_alm.moveToFirst();				
		String almacen = cursor_alm.getString(0);
		
		// Todos los permisos siempre estan activos
		edit.putBoolean("pedidos", true);
		edit.putBoolean("seguir_ruta", true);
		edit.putBoolean("facturas", true);
		edit.putBoolean("albaranes", true);
		edit.putBoolean("cobros", true);
		edit.putBoolean("alta_cliente", true);
		
		edit.putBoolean("reparto", false);
		
		edit.putInt("cod_almacen", 1);
		edit.putInt("cod_departamento", 1);
		edit.putInt("cod_serie", 0);
		edit.putInt("cod_serie_no", -1);
		edit.putInt("cod_sucursal", 1);
		edit.putInt("recurso", 1);
		edit.putInt("cod_ruta", 0);
		edit.putInt("cod_cliente", -1);
		edit.putInt("repartos_pendientes", 0);
		edit.putInt("cod_orden_reparto", -1);
		edit.putInt("documento_reparto", -1);
		edit.putInt("almacenes", 1);
	
		edit.putString("nom_almacen", almacen);
		edit.putString("nom_departamento", "Departamento demostraci\u00f3n");
		edit.putString("nom_ruta", ""); 
		edit.putString("cod_matricula", "");
		edit.putString("nom_serie", "Serie"); 
		edit.putString("nom_serie_no", "");
		edit.putString("nom_sucursal", "Sucursal demostraci\u00f3n");
		edit.putString("nom_vendedor", "Demo");
		edit.putString("fecha_utlima_carga", "");
		edit.putString("fecha_utlima_liquidacion", "");
		edit.putString("nom_orden_reparto", "");
				
		edit.commit();
		
		cursor_alm.close();
		
		data.close();
		bd.close();
	}
	
	/**
	 * Obtiene los datos de empresa desde la base de datos local
	 */
	public void obtenerDatosEmpresa() 
	{
		SQLiteDatabase data = bd.getWritableDatabase();
		// Only the first CONFIGURACION_EMPRESA row is used; with no rows, the company keys keep
		// their previous values.
		Cursor cursor = data.rawQuery("SELECT NOM_EMPRESA, COD_EMPRESA FROM CONFIGURACION_EMPRESA", null);
		
		if (cursor.moveToFirst()) 
		{
			edit.putString("nom_empresa", cursor.getString(0));
			edit.putString("cod_empresa", cursor.getString(1));	
			edit.putString("nom_usuario", "Demostraci\u00f3n");
			edit.putString("con_usuario", "");					
			edit.commit();
		}
		cursor.close();
		bd.close();
	}	
	
	/**
	 * Finishing after startActivity removes this screen from the back stack, so Back from the next
	 * screen does not return here.
	 */
	private void continuarInicio() throws Excepcion, Exception 
	{		 
		Intent intent = new Intent(context, Actividad_Cliente_Inicio.class);
		startActivity(intent);
		finish();
	}
}
