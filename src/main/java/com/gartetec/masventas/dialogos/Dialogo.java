/*
 * Builds message and question dialogs. dialogoSimple starts Actividad_Dialogo with the message and
 * a dialog type as Intent extras. The three pregunta methods inflate a layout, fill in the title
 * and message, attach the caller's listeners to buttons inside that layout, and return an
 * AlertDialog that has been created but not shown. Because the listeners sit on views and not on
 * AlertDialog buttons, a click does not close the dialog by itself. The caller must call show()
 * and do any dismissing inside its listeners.
 */
package com.gartetec.masventas.dialogos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartetec.masventas.Actividad_Dialogo;
import com.gartetec.masventas.R;
import com.gartetec.masventas.config.Constantes;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class Dialogo {
	
	public static void dialogoSimple(Context con, String mensaje){
		// The context is cast to Activity to start the new screen, so passing an application or
		// service context throws ClassCastException.
		Intent i = new Intent(con, Actividad_Dialogo.class);
		i.putExtra("mensaje", mensaje);
		// The receiving activity gets DIALOGO_SIMPLE (0) as the dialog type.
		i.putExtra("tipo_dialogo", Constantes.DIALOGO_SIMPLE);
		((Activity) con).startActivity(i);
	}
	
	public static Dialog preguntaSimple(Context context, String titulo, String mensaje, boolean cancelable, String btn_1, OnClickListener click_1){
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.actividad_dialogo_simple, null);
		
		TextView tvMensaje = (TextView) view.findViewById(R.id.tvMensaje);
		TextView tvTitulo = (TextView) view.findViewById(R.id.tvTitulo);
		Button btnSalir = (Button) view.findViewById(R.id.btnSalir);
		
		// Establecer los atributos de la Ventana
		if(mensaje != null){
			tvMensaje.setText(mensaje);
		}else{
			// A null message collapses the text view to zero height instead of leaving the
			// layout's own text visible.
			tvMensaje.setHeight(0);
		}
		
		// A null title keeps whatever text the layout defines, whereas preguntaMultiple collapses
		// the title instead.
		if(titulo != null){
			tvTitulo.setText(titulo);
		}
		
		btnSalir.setText(btn_1);
		btnSalir.setOnClickListener(click_1);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(view);
		builder.setCancelable(cancelable);
		 
		// The dialog is only created here; nothing appears until the caller calls show().
		return builder.create();
	}
	
	public static Dialog preguntaDoble(Context context, String titulo, String mensaje, boolean cancelable, String btn_1, OnClickListener click_1, String btn_2, OnClickListener click_2){
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.dialogo_pregunta_doble, null);
		
		TextView tvMensaje = (TextView) view.findViewById(R.id.tvMensaje);
		TextView tvTitulo = (TextView) view.findViewById(R.id.tvTitulo);
		Button btn1 = (Button) view.findViewById(R.id.btn1);
		Button btn2 = (Button) view.findViewById(R.id.btn2);
		
		// Establecer los atributos de la Ventana
		if(mensaje != null){
			tvMensaje.setText(mensaje);
		}else{
			tvMensaje.setHeight(0);
		}
		
		if(titulo != null){
			tvTitulo.setText(titulo);
		}
		
		btn1.setText(btn_1);
		btn2.setText(btn_2);
		
		btn1.setOnClickListener(click_1);
		btn2.setOnClickListener(click_2);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(view);
		builder.setCancelable(cancelable);
		 
		// The dialog is returned without being shown, and neither button dismisses it unless its
		// listener does.
		return builder.create();
	}
	
	public static Dialog preguntaMultiple(Context context, String titulo, String mensaje, boolean cancelable, Map<String, OnClickListener> botones){
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.dialogo_pregunta_multiple, null);
		
		TextView tvMensaje = (TextView) view.findViewById(R.id.tvMensaje);
		TextView tvTitulo = (TextView) view.findViewById(R.id.tvTitulo);
		LinearLayout llBotones = (LinearLayout) view.findViewById(R.id.llBotones);
		
		// Establecer los atributos de la Ventana
		if(mensaje != null){
			tvMensaje.setText(mensaje);
		}else{
			tvMensaje.setHeight(0);
		}
		
		if(titulo != null){
			tvTitulo.setText(titulo);
		}else{
			tvTitulo.setHeight(0);
		}
		
		// Agregar los botones
		int i=0;
		// Buttons appear in the map's iteration order: a LinkedHashMap keeps insertion order and a
		// HashMap does not. Map keys are unique, so no two buttons share a label.
		Set<Entry<String, OnClickListener>> listaEntries = botones.entrySet();
		
		for(Entry<String, OnClickListener> boton : listaEntries){
			String texto = boton.getKey();
			OnClickListener click = boton.getValue();
			
			Button btn = new Button(context);
			btn.setText(texto);
			btn.setTextColor(Color.WHITE);
			btn.setBackgroundResource(R.drawable.btn_generico);
			btn.setOnClickListener(click);
			btn.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			
			// The 45 dp height is converted to pixels for the screen; at a density of 2.0 it
			// becomes 90 px.
			btn.setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, context.getResources().getDisplayMetrics()));
			
			// A new divider is made on each pass because one View can belong to only one parent.
			View v = new View(context);
			v.setBackgroundColor(Color.parseColor("#DCDCDC"));
			
			v.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, 1));
			
			// The divider is added only before the second and later buttons, so three entries give
			// button, divider, button, divider, button.
			if(i > 0){
				llBotones.addView(v);
			}
			
			llBotones.addView(btn);
			
			i++;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(view);
		builder.setCancelable(cancelable);
		 
		return builder.create();
	}
}
