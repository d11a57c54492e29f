/*
 * A welcome screen that routes taps from two buttons and three contact rows to other screens or to
 * outside apps. Continuar opens Actividad_Url and leaves this screen on the back stack. Demo opens
 * Actividad_Inicial_Validacion and finishes this one, so back does not return here. The contact
 * rows start implicit intents for a phone call, an email and a web page.
 */
package com.gartetec.masventas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class Actividad_Inicial extends Activity implements View.OnClickListener {
	private Context context;
	private Button btnDemo;
	private Button btnContinuar;
	private LinearLayout llWeb;
	private LinearLayout llCorreo;
	private LinearLayout llTelefono;
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actividad_inicial);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		context = this;
		
		btnDemo = (Button) findViewById(R.id.btnDemo);
		btnDemo.setOnClickListener(this);
		
		btnContinuar = (Button) findViewById(R.id.btnContinuar);
		btnContinuar.setOnClickListener(this);		
		
		llWeb = (LinearLayout) findViewById(R.id.llWeb);
		llWeb.setOnClickListener(this);

		llCorreo = (LinearLayout) findViewById(R.id.llCorreo);
		llCorreo.setOnClickListener(this);
		
		llTelefono = (LinearLayout) findViewById(R.id.llTelefono);
		llTelefono.setOnClickListener(this);
	}
	
	public void onClick(View view) 
	{
		switch (view.getId()) {
		case R.id.btnContinuar:
			Intent intent = new Intent(context, Actividad_Url.class);
			startActivity(intent);
			break;
		case R.id.btnDemo:
			Intent intent_demo = new Intent(context, Actividad_Inicial_Validacion.class);	
			startActivity(intent_demo);
			finish();
			break;
			
		case R.id.llTelefono:
            // ACTION_CALL dials straight away without showing the dialer, which needs the
            // CALL_PHONE permission; without it, startActivity throws a SecurityException.
            Intent intent_llamada = new Intent(Intent.ACTION_CALL, Uri.parse("tel: 555 01 00 00"));
            startActivity(intent_llamada);    
			break;
			
		case R.id.llCorreo:
			// No chooser is used: the system picks an app that handles text/plain sends, and if
			// none exists, startActivity throws ActivityNotFoundException.
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			String[] aEmailList = { "comercial@empresa.example" };	
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
			emailIntent.setType("text/plain");
			startActivity(emailIntent);
			break;
			
		case R.id.llWeb:
			// Also sent without a chooser, so the device's default handler for web links opens the
			// page.
			Intent webIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://www.empresa.example"));
		    startActivity(webIntent);  
			break;
			
		}
	}
}
