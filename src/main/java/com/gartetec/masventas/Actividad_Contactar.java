/*
 * Shows a contact panel by reusing the start-screen layout with its r1 section hidden and r2
 * shown. Tapping an item opens the web page, an email composer with a preset recipient, or a phone
 * call through intents; Aceptar closes the screen.
 */
package com.gartetec.masventas;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class Actividad_Contactar  extends Activity implements View.OnClickListener{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actividad_inicial);
		RelativeLayout r1 = (RelativeLayout) findViewById(R.id.r1);
		r1.setVisibility(View.INVISIBLE);
		
		RelativeLayout r2 = (RelativeLayout) findViewById(R.id.r2);
		r2.setVisibility(View.VISIBLE);
		
		Button btnAceptar =(Button) findViewById(R.id.btnAceptar);
		btnAceptar.setOnClickListener(this);
		LinearLayout llWeb =(LinearLayout) findViewById(R.id.llWeb);
		llWeb.setOnClickListener(this);
		LinearLayout llCorreo=(LinearLayout) findViewById(R.id.llCorreo);
		llCorreo.setOnClickListener(this);
		LinearLayout llTelefono =(LinearLayout) findViewById(R.id.llTelefono);
		llTelefono.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAceptar:
			finish();
			break;
		case R.id.llWeb:
			Intent web = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://www.empresa.example"));
			startActivity(web);
			break;
		case R.id.llCorreo:
			// The recipient goes in EXTRA_EMAIL as an array, and the text/plain type lets any app
			// that handles ACTION_SEND take the intent.
			Intent email = new Intent(Intent.ACTION_SEND);
			String[] aEmailList = { "comercial@empresa.example" };
			email.putExtra(Intent.EXTRA_EMAIL, aEmailList);
			email.setType("text/plain");
			startActivity(email);
			break;
		case R.id.llTelefono:
			Intent llamada = new Intent(
					Intent.ACTION_CALL,
					Uri.parse("tel: 555 00 00 00"));
				startActivity(llamada);
			break;
		default:
			break;
		}
	}
}
