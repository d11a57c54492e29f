package com.gartetec.masventas;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;

import com.gartetec.masventas.cad.BaseDatos;
import com.gartetec.masventas.dialogos.Dialogo;
import com.gartetec.masventas.excepciones.Excepcion;
import com.gartetec.masventas.varios.ItemizedOverlay;
import com.gartetec.masventas.varios.Varios;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class Actividad_Maps extends MapActivity {
	
	private MapView mapView;
	private List<Overlay> mapOverlays;
	private Drawable drawable;
	private ItemizedOverlay itemizedOverlay;
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actividad_maps);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		mapView = (MapView) findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(true);		
		
		try
		{
			MapController mc = mapView.getController();
			
			mc.setZoom(18); 
			
			mapOverlays = mapView.getOverlays();
			drawable = this.getResources().getDrawable(R.drawable.localizador);
			itemizedOverlay = new ItemizedOverlay(drawable);
						
			BaseDatos bd = new BaseDatos(this);
			SQLiteDatabase data = bd.getWritableDatabase();
			
			/*
			 Para pasar los datos de dirección se usa el api de google 
			 Usando un json que proporciona la direccion en un array con Datos como la latitud y longitud
			 con las que se crea el punto.
			 La dirección y poblacion se obtienen de los datos de la actividad inicio
			*/
			
			Cursor cursor = data.rawQuery("SELECT NOM_SIGLAS FROM SIGNATURA WHERE SIGLAS = ?",
					new String[] { Actividad_Cliente_Inicio_PageAdapter.direccion.substring(0, 2) });	//direccion
			Cursor cursor_provincia = data.rawQuery("SELECT NOM_PROVINCIA FROM PROVINCIA WHERE COD_PROVINCIA = ?",
					new String[] { Actividad_Cliente_Inicio_PageAdapter.provincia.substring(0, 2) });		//provincia	

			String siglas = "";
			if (cursor.moveToFirst()) 
			{
				siglas = cursor.getString(0);		
			}
			
			String prov = "";
			if (cursor_provincia.moveToFirst()) 
			{
				prov = cursor_provincia.getString(0);		
			}
						
			cursor.close();
			cursor_provincia.close();
			data.close();
			bd.close();
			
		    // Spaces become '+' so the address can go straight into the query string.
		    siglas += "+" + Varios.obtenerDomicilio(Actividad_Cliente_Inicio_PageAdapter.direccion).replaceAll(" ", "+"); 
			siglas += "," + Varios.obtenerNumero(Actividad_Cliente_Inicio_PageAdapter.direccion);
			
		    String poblacion_mapa = Actividad_Cliente_Inicio_PageAdapter.poblacion.replaceAll(" ", "+");
		    String prov_mapa = Actividad_Cliente_Inicio_PageAdapter.provincia.replaceAll(" ", "+");
		    
		    String urlsis = "http://maps.google.com/maps/geo?"
		    	+ "q=" + siglas + "," + prov_mapa 
		    	+ "+" + poblacion_mapa + "," + prov 
		    	+ "&output=json";    			
			
			// The request runs on a background thread so the screen does not block while it waits;
			// the answer is shown on the main thread.
			new AsyncTask<Void, Void, String>()
			{
				@Override
				protected String doInBackground(Void... params)
				{
					try
					{
						return Actividad_Maps.get(urlsis, getApplicationContext());
					}
					catch (Exception e)
					{
						// A failed request gives null, which fails below like a bad answer
						return null;
					}
				}
				
				@Override
				protected void onPostExecute(String respuesta)
				{
					try
					{
						Double latitud = 0.0;
						Double longitud = 0.0;

						JSONObject objeto = new JSONObject(respuesta);

						JSONArray lugares = objeto.getJSONArray("Placemark");

						// The coordinates array holds longitude at index 0 and latitude at index 1.
						latitud = lugares.getJSONObject(0).getJSONObject("Point").getJSONArray("coordinates").getDouble(1);
						longitud = lugares.getJSONObject(0).getJSONObject("Point").getJSONArray("coordinates").getDouble(0);

						// GeoPoint takes integer microdegrees. For example, 40.4168 becomes 40416800. The cast
						// truncates toward zero.
						GeoPoint p_fin = new GeoPoint((int)(latitud *1e6), (int)(longitud *1e6));

						OverlayItem overlayitem = new OverlayItem(p_fin, "Direccion", "Direccion");
						itemizedOverlay.addOverlay(overlayitem);
						mapOverlays.add(itemizedOverlay);
						mc.setCenter(p_fin);
					}
					catch (Exception e)
					{
						Dialogo.dialogoSimple(Actividad_Maps.this, "No se pudo cargar el mapa");
						finish();
					}
				}
			}.execute();
		}
		catch (Exception e)
		{
			Dialogo.dialogoSimple(this, "No se pudo cargar el mapa");
			// Any failure, including a failed request, a parse error or a missing Placemark (in
			// onPostExecute above), closes the map after showing the message.
			finish();
		}
	}

	/**
	 * Realiza una petición GET a la URL dada
	 * @param path URL de conexión
	 * @param context Actividad actual
	 * @return La respuesta del servidor
	 * @throws Excepcion Cuando no hay conexión a Internet o no se pudo realizar la conexión
	 */
	public static String get(String path, Context context) throws Exception, Excepcion 
	{
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo netInfo = cm.getActiveNetworkInfo(); 
		// With no active or connecting network, Excepcion is thrown with code 0 and no request is
		// made.
		if (netInfo != null && netInfo.isConnectedOrConnecting())
		{		
			BaseDatos bd = new BaseDatos(context);
			
			HttpParams httpParameters = new BasicHttpParams();
			// Connection and read timeouts are both 10000 ms, which is 10 s.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
			HttpConnectionParams.setSoTimeout(httpParameters, 10000);
						
			HttpGet request = new HttpGet(new URI(path));
			HttpClient client = new DefaultHttpClient(httpParameters);									
			// A log row is written before the request, another with "Si" on each failure, and one
			// with the body and "No" on success.
			bd.insertarLog(path, "", "", "NO");
			HttpResponse response = client.execute(request);
						
			if (response.getStatusLine().getStatusCode() != 200) 
			{
				bd.insertarLog(path, "", "", "Si");
				bd.close();
				throw new Excepcion("No se pudo conectar al servidor", 
						response.getStatusLine().getStatusCode());
			} 
	
			// A status of 200 is still rejected unless the reason phrase is exactly "OK".
			if (response.getStatusLine().getReasonPhrase().compareTo("OK") != 0) 
			{
				bd.insertarLog(path, "", "", "Si");
				bd.close();
				throw new Excepcion(response.getStatusLine().getReasonPhrase(), response.getStatusLine().getStatusCode());
			} 
	
			String is = inputStreamToString(response.getEntity().getContent());
			bd.insertarLog(path, "", is, "No");		
						
			bd.close();
			
			return is;
		}
		else 
		{
			throw new Excepcion("No dispone de conexion a Internet", 0);
			
		}
	}
	
	/**
	 * Transforma un InputStream en una cadena de texto
	 * @param is InputStream a transformar
	 * @return La cadena de texto a partir del InputStream dado
	 */
	private static String inputStreamToString(InputStream is) throws Exception  
	{	
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		StringBuffer sb = new StringBuffer();
		String line = null;
		while ((line = in.readLine()) != null)
		{
			// readLine strips line terminators, so lines are joined with no separator.
			sb.append(line);
		}
		in.close();
		return sb.toString();
	}
}
