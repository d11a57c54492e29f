/*
 * Shows long-duration toast messages. mostrarMensaje uses the standard toast placed near the top
 * of the screen. mostrarMensajePropio inflates a custom layout whose "Aceptar" button cancels that
 * same toast before its timeout.
 */
package com.gartetec.masventas.dialogos;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetec.masventas.R;

public class MyToast {
	
	public static void mostrarMensaje(Context context,String mensaje){
		Toast toast = Toast.makeText(context, mensaje, Toast.LENGTH_LONG);
		// The toast is centred horizontally and offset 175 px down from the top edge.
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 175);
		toast.show();
	}
	
	public static void mostrarMensajePropio(Context context, String mensaje){
		// The variable is final so the anonymous click listener below can capture it and cancel
		// this exact toast.
		final Toast toast = new Toast(context);
		
		OnClickListener click_1 = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toast.cancel();
			}
		};
	
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.toast_personalizado, null);
		
		TextView tvMensaje = (TextView) view.findViewById(R.id.tvMensaje);
		Button btnSalir = (Button) view.findViewById(R.id.btnSalir);
		
		// Establecer los atributos de la Ventana
		tvMensaje.setText(mensaje);
		
		btnSalir.setText("Aceptar");
		btnSalir.setOnClickListener(click_1);
		
		// Unlike mostrarMensaje, the custom toast is centred vertically with no offset.
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(view);
		toast.show();
	}
}
