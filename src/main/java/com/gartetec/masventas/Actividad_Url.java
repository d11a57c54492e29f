package com.gartetec.masventas;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.gartetec.masventas.dialogos.Dialogo;
import com.gartetec.masventas.excepciones.Excepcion;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class Actividad_Url extends Activity implements View.OnClickListener, View.OnKeyListener
{
	private static Context context;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.actividad_url);
		
		Button btnSiguiente = (Button)findViewById(R.id.btnSiguiente);
		btnSiguiente.setOnClickListener(this);
		((EditText)findViewById(R.id.etURL)).setOnKeyListener(this);
		
		context = this;
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btnSiguiente:
				actualizarApp();
				break;
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) 
	{
		// Entrar
		if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP))
			actualizarApp();
		
		return false;
	}
	
	private void actualizarApp()
	{
		final ProgressDialog progressDialog = ProgressDialog.show(context, null, "Actualizando...");
		
		// Las consultas se hacen en otro hilo, para que la pantalla no se bloquee mientras se muestra el progressDialog
		(new Thread(new Runnable() 
		{
			@Override
			public void run() {
				try 
				{					
					EditText etUrl = (EditText)findViewById(R.id.etURL);
					
					JSONObject datos = validarUrl("http://" + etUrl.getText().toString());
					
					if (datos != null)
					{
						JSONObject ultima_version = obtenerUltimaVersion(datos.getString("Version")); 
						update(ultima_version.optString("Fichero")); 
					}
					else
					{
						Dialogo.dialogoSimple(context, "URL no válida");
					}
					
					progressDialog.dismiss();					
				} 
				catch(Excepcion e)
				{
					e.lanzarExcepcion(context);
					progressDialog.dismiss();
				}
				catch (Exception e) 
				{
					Dialogo.dialogoSimple(context, "No se ha podido conectar con el servidor");
					progressDialog.dismiss();
				}
			}
		})).start();
	}
	
	/**
	 * 
	 * @param direccion_base Dirección base del servicio REST
	 * @return JSONObject Devuelve un Objeto JSON con la versión del servicio REST en caso
	 * de que la URL sea válida, sino devuelve null
	 * @throws Excepcion
	 * @throws Exception
	 */
	public static JSONObject validarUrl(String direccion_base) throws Excepcion, Exception
	{
		String path = direccion_base + "/Movilidad/Sesion/ValidarURL/";
		JSONObject datos = null;
		
		// Realizar la consulta
		String ret_json = get(path);
		
		try
		{
			datos = new JSONObject(ret_json);	
		}
		catch(Exception e)
		{
		}
		
		return datos;
	}
	
	public static String get(String path) throws Exception, Excepcion
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo == null || !netInfo.isConnectedOrConnecting()) 
		{
			throw new Excepcion("No dispone de conexion a Internet", 0);
		}
		
		// Crear un objeto de tipo HttpParams para las opciones de timeout
		HttpParams httpParameters = new BasicHttpParams();
		// Establecer el timeout en milisegundos para el tiempo de conexion
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		// Establecer el timeout en milisegundos para el tiempo en el que se obtiene un socket
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);
		
		HttpClient httpclient = null;
		HttpGet request = null;
		
		// Definimos el tipo de llamada que vamos a realizar
		request = new HttpGet(new URI(path));
		
		// Creamos el cliente de Apache
		httpclient = new DefaultHttpClient(httpParameters);
		
		// Hacemos la llamada al servidor
		HttpResponse response = httpclient.execute(request);									
		
		if (response.getStatusLine().getStatusCode() != 200)
		{
			throw new Excepcion("No se pudo conectar al servidor",response.getStatusLine().getStatusCode());
		}		
		else if (response.getStatusLine().getReasonPhrase().compareTo("OK") != 0)
		{			
			throw new Excepcion(response.getStatusLine().getReasonPhrase(),response.getStatusLine().getStatusCode());		
		}
		else
		{
			return inputStreamToString(response.getEntity().getContent());
		}
	}
	
	private static String inputStreamToString(InputStream is) throws Exception 
	{
        BufferedReader in = new BufferedReader(new InputStreamReader(is));
        
        StringBuffer sb = new StringBuffer();
        String line = "";
        
        while ((line = in.readLine()) != null)
            sb.append(line);
        
        in.close();
        
        return sb.toString();
    }
	
	private JSONObject obtenerUltimaVersion(String versionServer) throws Excepcion, Exception
	{		
		String ruta = "http://www.updates.example/Administracion/Actualizacion/ComprobarVersionMovilidad/";
		String path = ruta + versionServer;
		String ret_json = get(path);
		
		return new JSONObject(ret_json);
	}
	
	public void update(String enlace) 
	{
		try 
		{
			int num_elementos = enlace.split("/").length;
			String nombre_fichero = enlace.split("/")[num_elementos - 1];
			
			URL url = new URL (enlace);
			URLConnection conexion = url.openConnection();
			conexion.connect(); 
			// Obtenemos la ruta de la tarjeta SD
			File sdCard = Environment.getExternalStorageDirectory();
			String directorio = sdCard.getAbsolutePath() + "/com.nivelsqlmovilidad/Actualizaciones/";
			File root = new File(directorio);
			
			// Si el directorio no existe se crea,
			if (!root.exists()) 
			{ 
				root.mkdirs();
			}
			else
			{
				// Si existe se vacía el directorio
				borrarDirectorio(root.getAbsolutePath());
			}
			
			// Variable para escribir el APK 
			InputStream input = new BufferedInputStream(url.openStream()); 
			OutputStream output = new FileOutputStream(root.toString()+ "/" + nombre_fichero);     
			byte data[] = new byte[1024]; 
			int count; 
			
			while ((count = input.read(data)) != -1) 
			{ 
				output.write(data, 0, count); 
			} 
			
		    output.flush(); 
		    // Cerrar los ficheros
		    output.close(); 
		    input.close();   
		    
		    // Ejecutar APK para su instalación
		    Intent intent = new Intent(Intent.ACTION_VIEW); 
		    intent.setDataAndType(Uri.fromFile(new File(root.toString() + "/" + nombre_fichero)), 
		    		"application/vnd.android.package-archive"); 
		    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    context.startActivity(intent);
		    ((Activity)context).finish();
		} 
		catch (Exception e) 
		{ 
			// El Toast necesita el hilo principal
			runOnUiThread(new Runnable() 
			{
				@Override
				public void run() {
					Toast.makeText(context, "No se pudo actualizar", Toast.LENGTH_LONG).show();
				}
			});
		} 
	}
	
	/**
	 * Borra todo el contenido del directorio
	 * @param directorio El path hasta la carpeta o directorio
	 */
	private void borrarDirectorio(String directorio)
	{
		File dir = new File(directorio);
		File[] lista_ficheros = dir.listFiles();
		
		for (int i = 0; i < lista_ficheros.length; i++)
		{
			if (lista_ficheros[i].isDirectory())
			{
				// Si es un directorio entramos en él
				borrarDirectorio(lista_ficheros[i].getAbsolutePath());
			}
			
			// Eliminar el fichero
			lista_ficheros[i].delete();
		}		
	}
}
