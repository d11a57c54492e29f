/*
 * Shows a read-only summary of the current session, the company and the app. onCreate reads one
 * row from CONFIGURACION_EMPRESA through BaseDatos and many keys from the default
 * SharedPreferences, then writes them into the layout's views. Rows with nothing to show are
 * collapsed by setting their height to zero. The cursor, database and helper are all closed at the
 * end of onCreate. The static context and preferences let nuevaDireccionIp refresh the IP label
 * from outside, and onDestroy unlinks the instance that set them.
 */
package com.gartetec.masventas;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.gartetec.masventas.cad.BaseDatos;
import com.gartetec.masventas.config.Constantes;
import com.gartetec.masventas.varios.Varios;

public class Actividad_Informacion_Sesion extends Activity implements View.OnClickListener {
	/**
	 * These are static so that nuevaDireccionIp can reach the screen without an instance. Each
	 * onCreate overwrites them, so they refer to the most recently created instance, and its
	 * onDestroy clears the ones that hold it.
	 */
	private static Context context;
	/**
	 * Unlike context and bd, this is not cleared in onDestroy; nuevaDireccionIp only reads it
	 * after checking context.
	 */
	private static SharedPreferences preferences;
	/**
	 * Replaced on each onCreate and closed at the end of that same call; it stays only as a static
	 * reference that onDestroy drops.
	 */
	private static BaseDatos bd;
	
	/**
	 * Builds the whole screen in one pass: open the database, run the query, look up every view,
	 * fill the views inside one try block, and finally release the cursor, database and helper.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actividad_informacion_sesion);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		
		
		// Assigned before anything can fail, so nuevaDireccionIp can reach this instance even if
		// filling the views stops early.
		context = this;		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);		
		bd = new BaseDatos(this);		
		SQLiteDatabase db = bd.getWritableDatabase();		
		// The column indices used below (0 to 13) follow this SELECT order, so inserting or
		// reordering a column here shifts every c.getString and c.getInt call. With no WHERE
		// clause, only the first row the cursor returns is shown.
		String sql="SELECT " +
					"FECHA_ULTIMA_CARGA, " +
					"FECHA_ULTIMA_LIQUIDACION, " +
					"NOM_EMPRESA, " +
					"NIF, " +
					"DOMICILIO, " +
					"POBLACION, " +
					"PROVINCIA, " +
					"CP, " +
					"TELEFONO, " +
					"MAIL, " +
					"WEB, " +
					"FIRMAR_PEDIDOS, " +
					"FIRMAR_ALBARANES, " +
					"FIRMAR_FACTURAS " +
					"FROM CONFIGURACION_EMPRESA";
		Cursor c = db.rawQuery(sql,null);
		// The result of moveToFirst is not checked. With an empty table, the first c.getString
		// call throws inside the try and the catch prints it; the views from the dates onward keep
		// their layout defaults.
		c.moveToFirst();			
		
		Button btnAtras = (Button) findViewById(R.id.btnAtras);
		btnAtras.setOnClickListener(this);
					
		TextView tvLogin = (TextView) findViewById(R.id.tvLogin);
		TextView tvMac = (TextView) findViewById(R.id.tvMac);
		TextView tvIP = (TextView) findViewById(R.id.tvIP);
		RelativeLayout rlIP = (RelativeLayout) findViewById(R.id.rlIP);
		rlIP.setOnClickListener(this);
		
		TextView tvNomRecurso = (TextView) findViewById(R.id.tvNomRecurso);
		TextView tvCodRecurso = (TextView) findViewById(R.id.tvCodRecurso);		
		
		TextView tvNomSucursal = (TextView) findViewById(R.id.tvNomSucursal);
		TextView tvCodSucursal = (TextView) findViewById(R.id.tvCodSucursal);		
		
		TextView tvNomDepartamento = (TextView) findViewById(R.id.tvNomDepartamento);
		TextView tvCodDepartamento = (TextView) findViewById(R.id.tvCodDepartamento);		
		
		TextView tvNomAlmacen = (TextView) findViewById(R.id.tvNomAlmacen);
		TextView tvCodAlmacen = (TextView) findViewById(R.id.tvCodAlmacen);		

		TextView tvNomSerieOficial = (TextView) findViewById(R.id.tvNomSerieOficial);
		TextView tvCodSerieOficial = (TextView) findViewById(R.id.tvCodSerieOficial);

		TextView tvNomNoSerieOficial = (TextView) findViewById(R.id.tvNomNoSerieOficial);
		TextView tvCodNoSerieOficial = (TextView) findViewById(R.id.tvCodNoSerieOficial);		
		
		TextView tvMatricula = (TextView) findViewById(R.id.tvMatricula);
		TextView tvPedidos = (TextView) findViewById(R.id.tvPedidos);
		TextView tvAlbaranes = (TextView) findViewById(R.id.tvAlbaranes);
		TextView tvFacturas = (TextView) findViewById(R.id.tvFacturas);
		TextView tvCobros = (TextView) findViewById(R.id.tvCobros);	
		TextView tvAltaClientes = (TextView) findViewById(R.id.tvAltaClientes);		
		TextView tvRuta = (TextView) findViewById(R.id.tvRuta);
		TextView tvOrdenReparto = (TextView) findViewById(R.id.tvOrdenReparto);
		
		RelativeLayout rlDatosRuta = (RelativeLayout) findViewById(R.id.rlDatosRuta);
		TextView tvNomRuta = (TextView) findViewById(R.id.tvNomRuta);
		TextView tvCodRuta = (TextView) findViewById(R.id.tvCodRuta);	
		
		RelativeLayout rlDatosOrdenReparto = (RelativeLayout) findViewById(R.id.rlDatosOrdenReparto);
		TextView tvNomOrdenReparto = (TextView) findViewById(R.id.tvNomOrdenReparto);
		TextView tvCodOrdenReparto = (TextView) findViewById(R.id.tvCodOrdenReparto);		
		
		TextView tvFechaUltimaCarga = (TextView) findViewById(R.id.tvFechaUltimaCarga);
		TextView tvFechaUltimaLiquidacion = (TextView) findViewById(R.id.tvFechaUltimaLiquidacion);			
		TextView tvNomEmpresa = (TextView) findViewById(R.id.tvNomEmpresa);
		TextView tvCodEmpresa = (TextView) findViewById(R.id.tvCodEmpresa);
		TextView tvNifEmpresa = (TextView) findViewById(R.id.tvNifEmpresa);
		TextView tvDomicilioEmpresa = (TextView) findViewById(R.id.tvDomicilioEmpresa);
		TextView tvPoblacionEmpresa = (TextView) findViewById(R.id.tvPoblacionEmpresa);
		TextView tvProvinciaEmpresa = (TextView) findViewById(R.id.tvProvinciaEmpresa);
		TextView tvCpEmpresa = (TextView) findViewById(R.id.tvCpEmpresa);
		TextView tvTlfEmpresa = (TextView) findViewById(R.id.tvTlfEmpresa);
		TextView tvMailEmpresa = (TextView) findViewById(R.id.tvMailEmpresa);
		TextView tvWebEmpresa = (TextView) findViewById(R.id.tvWebEmpresa);
		TextView tvFirmarPedidos = (TextView) findViewById(R.id.tvFirmarPedidos);
		TextView tvFirmarAlbaranes = (TextView) findViewById(R.id.tvFirmarAlbaranes);
		TextView tvFirmarFacturas = (TextView) findViewById(R.id.tvFirmarFacturas);
		
		RelativeLayout rlDireccionEmpresa = (RelativeLayout) findViewById(R.id.rlDireccionEmpresa);
		RelativeLayout rlTlfEmpresa = (RelativeLayout) findViewById(R.id.rlTlfEmpresa);
		RelativeLayout rlMailEmpresa = (RelativeLayout) findViewById(R.id.rlMailEmpresa);
		RelativeLayout rlWebEmpresa = (RelativeLayout) findViewById(R.id.rlWebEmpresa);	
		
		TextView tvNombreProducto = (TextView) findViewById(R.id.tvNombreProducto);
		TextView tvNombreDesarrollador = (TextView) findViewById(R.id.tvNombreDesarrollador);
		TextView tvVersionApp = (TextView) findViewById(R.id.tvVersionApp);
		TextView tvVersionServidor = (TextView) findViewById(R.id.tvVersionServidor);
		TextView tvDirAplicacion = (TextView) findViewById(R.id.tvDirAplicacion);
		TextView tvDirImagenes = (TextView) findViewById(R.id.tvDirImagenes);
		
		// Any exception here stops filling at the failing line. Views set before it keep their
		// values, later ones keep layout defaults, and the closes after the catch still run.
		try {			
			tvLogin.setText(preferences.getString("nom_usuario", ""));
			tvIP.setText(preferences.getString("ip_publica", ""));
			tvMac.setText(preferences.getString("mac", ""));
	    	
			tvNomRecurso.setText(preferences.getString("nom_vendedor", ""));
			// A missing int key shows as the text "-1": no "recurso" saved gives "-1", not an
			// empty field. A value stored under the key with another type throws
			// ClassCastException, which the catch swallows.
			tvCodRecurso.setText(String.valueOf(preferences.getInt("recurso", -1)));
		
			tvNomSucursal.setText(preferences.getString("nom_sucursal", ""));
			tvCodSucursal.setText(String.valueOf(preferences.getInt("cod_sucursal", -1)));
		
			tvNomDepartamento.setText(preferences.getString("nom_departamento", ""));
			tvCodDepartamento.setText(String.valueOf(preferences.getInt("cod_departamento", -1)));
		
			tvNomAlmacen.setText(preferences.getString("nom_almacen", ""));
			tvCodAlmacen.setText(String.valueOf(preferences.getInt("cod_almacen", -1)));
		
			tvNomSerieOficial.setText(preferences.getString("nom_serie", ""));
			tvCodSerieOficial.setText(String.valueOf(preferences.getInt("cod_serie", -1)));
			
			tvNomNoSerieOficial.setText(preferences.getString("nom_serie_no", ""));
			tvCodNoSerieOficial.setText(String.valueOf(preferences.getInt("cod_serie_no", -1)));
		
			tvMatricula.setText(preferences.getString("cod_matricula", ""));
			
			// Booleans are rendered as "Si" or "No"; an absent key counts as false and shows "No".
			tvPedidos.setText(preferences.getBoolean("pedidos", false)?"Si":"No");
			tvAlbaranes.setText(preferences.getBoolean("albaranes", false)?"Si":"No");
		    tvFacturas.setText(preferences.getBoolean("facturas", false)?"Si":"No");
			tvCobros.setText(preferences.getBoolean("cobros", false)?"Si":"No");
			tvAltaClientes.setText(preferences.getBoolean("alta_cliente", false)?"Si":"No");
			tvRuta.setText(preferences.getBoolean("seguir_ruta", false)?"Si":"No");
			tvOrdenReparto.setText(preferences.getBoolean("reparto", false)?"Si":"No");
			
			// The same seguir_ruta flag drives both the Si/No label above and whether the route
			// name and code rows are shown.
			if (preferences.getBoolean("seguir_ruta", false)){
				tvNomRuta.setText(preferences.getString("nom_ruta", ""));
				tvCodRuta.setText(String.valueOf(preferences.getInt("cod_ruta", -1)));	
			}else{
				// Collapsing is done by zeroing the layout height, not by changing visibility. The
				// cast to RelativeLayout.LayoutParams requires that rlDatosRuta's parent is a
				// RelativeLayout; otherwise a ClassCastException ends the try here.
				LayoutParams layoutParams = (LayoutParams) rlDatosRuta.getLayoutParams();
        		layoutParams.height = 0;  
        		rlDatosRuta.setLayoutParams(layoutParams);
			}			
			
			if (preferences.getBoolean("reparto", false)){
				tvNomOrdenReparto.setText(preferences.getString("nom_orden_reparto", ""));
				tvCodOrdenReparto.setText(String.valueOf(preferences.getInt("cod_orden_reparto", -1)));
			}else{
				LayoutParams layoutParams = (LayoutParams) rlDatosOrdenReparto.getLayoutParams();
        		layoutParams.height = 0;
        		rlDatosOrdenReparto.setLayoutParams(layoutParams);
			}		
						
			// Indices 0 and 1 are FECHA_ULTIMA_CARGA and FECHA_ULTIMA_LIQUIDACION; a NULL column
			// yields null, which setText shows as empty text.
			tvFechaUltimaCarga.setText(c.getString(0));
			tvFechaUltimaLiquidacion.setText(c.getString(1));			
			
        	tvNomEmpresa.setText(c.getString(2));
        	// The company code is the only company field taken from preferences; the rest come
        	// from the cursor row.
        	tvCodEmpresa.setText(preferences.getString("cod_empresa", ""));        	
        	tvNifEmpresa.setText(c.getString(3));
        	
        	// If DOMICILIO is NULL or has two characters or fewer, the whole address block is
        	// collapsed, including town, province and postcode even when those have values.
        	if (c.getString(4) != null && c.getString(4).length()>2){
        		// The address text goes through Varios.formatearDomicilioParaPresentacion before
        		// display, with this activity passed as its context.
        		if (!c.getString(4).equals(""))
        			tvDomicilioEmpresa.setText(Varios.formatearDomicilioParaPresentacion(c.getString(4), this));
        		else
        			tvDomicilioEmpresa.setHeight(0);
        		
        		// Inside the address block, each part is hidden on its own with
        		// TextView.setHeight(0) when NULL or empty, while rlDireccionEmpresa stays
        		// visible. Example: POBLACION "" with CP "12345" hides only the town line and
        		// shows the postcode.
        		if (c.getString(5) != null && !c.getString(5).equals(""))
        			tvPoblacionEmpresa.setText(c.getString(5));
        		else
        			tvPoblacionEmpresa.setHeight(0);
        		
        		if (c.getString(6) != null && !c.getString(6).equals(""))
        			tvProvinciaEmpresa.setText(c.getString(6));
        		else
        			tvProvinciaEmpresa.setHeight(0);
        		
        		if (c.getString(7) != null && !c.getString(7).equals(""))
        			tvCpEmpresa.setText(c.getString(7));
        		else
        			tvCpEmpresa.setHeight(0);
        	}else{
        		LayoutParams layoutParams = (LayoutParams) rlDireccionEmpresa.getLayoutParams();
        		layoutParams.height = 0;  
        		rlDireccionEmpresa.setLayoutParams(layoutParams);
        	}
        	
        	// Phone, mail and web follow one rule: a NULL or empty column collapses the whole row
        	// container, not just the value text.
        	if (c.getString(8) != null && !c.getString(8).equals(""))
        		tvTlfEmpresa.setText(c.getString(8));
        	else{
        		LayoutParams layoutParams = (LayoutParams) rlTlfEmpresa.getLayoutParams();
        		layoutParams.height = 0;  
        		rlTlfEmpresa.setLayoutParams(layoutParams);
        	}
        	
        	if (c.getString(9) != null && !c.getString(9).equals(""))
        		tvMailEmpresa.setText(c.getString(9));
        	else{
        		LayoutParams layoutParams = (LayoutParams) rlMailEmpresa.getLayoutParams();
        		layoutParams.height = 0;  
        		rlMailEmpresa.setLayoutParams(layoutParams);
        	}
        	
        	if (c.getString(10) != null && !c.getString(10).equals(""))
        		tvWebEmpresa.setText(c.getString(10));
        	else{
        		LayoutParams layoutParams = (LayoutParams) rlWebEmpresa.getLayoutParams();
        		layoutParams.height = 0;  
        		rlWebEmpresa.setLayoutParams(layoutParams);
        	}
        	
        	// Only an integer value of exactly 1 shows "Si"; 0 or any other number shows "No".
        	tvFirmarPedidos.setText(c.getInt(11)==1?"Si":"No");
        	tvFirmarAlbaranes.setText(c.getInt(12)==1?"Si":"No");
        	tvFirmarFacturas.setText(c.getInt(13)==1?"Si":"No");
        	
        	tvNombreProducto.setText(getResources().getString(R.string.app_name));
        	tvNombreDesarrollador.setText(getResources().getString(R.string.desarrollador));
        	// Empty when the package lookup fails; see getSoftwareVersion.
        	tvVersionApp.setText(getSoftwareVersion());
        	tvVersionServidor.setText(preferences.getString("version_servidor", ""));
        	tvDirAplicacion.setText(preferences.getString("directorio", ""));
        	// Plain concatenation with no separator added, so any path separator must already end
        	// directorio or start the constant. With no directorio saved, this shows the constant
        	// alone.
        	tvDirImagenes.setText(preferences.getString("directorio", "") + Constantes.CARPETA_IMAGENES_ARTICULOS);
		} catch (Exception e) {
			e.printStackTrace();	
		}
		
		// Closed in reverse order of opening: cursor, then database, then helper. These lines
		// follow the catch, so they also run when filling failed.
		c.close();
		db.close();
		bd.close();        
	}
	
	@Override
	public void onClick(View view)
	{
		// Only the back button is handled.
		switch (view.getId()) {
		case R.id.btnAtras:
			onBackPressed();
			break;

		// Taps on rlIP, which also has this listener, land here and change nothing.
		default:
			break;
		}
	}
	
	/**
	 * Reads versionName of this app's own package through PackageManager. A NameNotFoundException
	 * is swallowed, and the empty string is returned.
	 */
	private String getSoftwareVersion() {
	    String version = "";	    
	    
	    try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {}

	    return version;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static fields must not keep a closed screen alive
		if (context == this) {
			context = null;
			bd = null;
		}
	}
	
	/**
	 * Uses context and preferences from the last onCreate. When no screen is open, it does
	 * nothing.
	 */
	public static void nuevaDireccionIp(){
		// Must be called on the UI thread because it touches a view. It must also come after the
		// new value has been written to "ip_publica", since the label is refreshed from
		// preferences, not from an argument.
		if (context == null) return;
		// The view is looked up again on each call instead of being cached.
		TextView tvIP = (TextView) ((Activity)context).findViewById(R.id.tvIP);
		tvIP.setText(preferences.getString("ip_publica", ""));
	}
}
