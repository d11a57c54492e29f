/*
 * Captures a handwritten signature together with a name and an optional NIF. It composes them into
 * a 295x172 bitmap stamped with the current date and time, and returns that bitmap and the
 * caller's id_linea_reparto as the activity result. The inner Firma view records touch strokes
 * both for on-screen drawing and onto an off-screen bitmap, which finalizar scales into the
 * result. Saving starts either from the accept button or from an autosave runnable queued two
 * seconds after a stroke ends or a valid NIF is typed, and only if validation passes. A new
 * stroke, clearing, invalid input or leaving cancels the queued autosave, and realizando_operacion
 * keeps button taps from starting a second operation.
 */
package com.gartetec.masventas;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gartetec.masventas.config.Constantes;
import com.gartetec.masventas.dialogos.Dialogo;
import com.gartetec.masventas.varios.Varios;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class Actividad_Firma extends Activity implements
		OnClickListener {

	/**
	 * Request code for the contact picker, matched again in onActivityResult.
	 */
	private final int SELECCION_CONTACTO = 0;
	/**
	 * Size in pixels of the composed result; the drawing is scaled to 142 px high, which leaves
	 * room for a text line above and below within HEIGHT.
	 */
	private final int WIDTH = 295;
	private final int HEIGHT = 172;
	/**
	 * Milliseconds from the end of a stroke, or a valid NIF, to the autosave run.
	 */
	private final int RETARDO_AUTOGUARDADO = 2000;
	/**
	 * Milliseconds before hiding the keyboard once a valid NIF is typed but autosave cannot start
	 * yet.
	 */
	private final int RETARDO_TECLADO = 1000;
	
	private int id_linea_reparto;
	
	/**
	 * Static, set in onCreate before Firma is built; used for dialogs and cast back to Activity in
	 * Firma.onTouchEvent to reach the focused view.
	 */
	private static  Context context;
	private FrameLayout flFirma;
	private EditText etNombre, etDNI;
	private ImageView ivFirma;
	/**
	 * bmp_dibujo holds the raw strokes of the current Firma and is recreated in its onSizeChanged;
	 * bmp_final is the composed image sent back.
	 */
	private Bitmap bmp_dibujo, bmp_final;
	
	/**
	 * existe_firma turns true on the first touch of the current pad; is_activo_autoguardado tracks
	 * whether autoguardado is queued on handler.
	 */
	private boolean existe_firma, is_activo_autoguardado;
	private Handler handler, handler_teclado;
	
	/**
	 * Autosave body: hides the keyboard, shows a progress dialog, then validates and finishes; the
	 * dialog is dismissed and the guard cleared even when validation fails.
	 */
	Runnable autoguardado = new Runnable(){
		@Override
		public void run(){
			InputMethodManager input_method_manager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    	input_method_manager.hideSoftInputFromWindow(etDNI.getWindowToken(), 0);
	    	input_method_manager.hideSoftInputFromWindow(etNombre.getWindowToken(), 0);
	    	
	    	final ProgressDialog progressDialog = ProgressDialog.show(context, null, "Guardando ...");
			// The 100 ms delay lets the progress dialog appear before validation and bitmap work
			// run on the same thread.
			new Handler().postDelayed(new Runnable() { 
	            @Override 
	            public void run() {
	            	if( comprobarValores() ){
	            		finalizar();
	            	}
	        		progressDialog.dismiss();
	        		
	        		realizando_operacion = false;
	            }
	        }, 100);
		}
	};
	
	/**
	 * Queued by twDni after a valid NIF when name or signature are still missing, so the signer
	 * can move on to drawing.
	 */
	Runnable ocultar_teclado = new Runnable(){
		@Override
		public void run(){
			InputMethodManager input_method_manager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    	input_method_manager.hideSoftInputFromWindow(etDNI.getWindowToken(), 0);
		}
	};
	
	/**
	 * Guard against repeated taps: set by button handlers and cleared when their delayed work ends
	 * or in onResume; the contact runnable never clears it, so onResume does after the picker
	 * returns.
	 */
	private boolean realizando_operacion;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.actividad_firma);
		
		// Portrait is locked and the keyboard is shown at start so the name can be typed right
		// away.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		
		// Must be assigned before the Firma at the end of onCreate is built and before any dialog
		// uses it.
		context = this;

		etNombre = (EditText)findViewById(R.id.etNombre);
		etNombre.addTextChangedListener(twNombre);
		etDNI = (EditText)findViewById(R.id.etDNI);
		etDNI.addTextChangedListener(twDni);
		
		existe_firma = false;
		
		realizando_operacion = false;
		
		handler = new Handler();
		handler_teclado = new Handler();
		
		is_activo_autoguardado = false;

		Button btnLimpiarImagen = (Button) findViewById(R.id.btnLimpiarImagen);
		btnLimpiarImagen.setOnClickListener(this);
		Button btnAceptar = (Button) findViewById(R.id.btnAceptar);
		btnAceptar.setOnClickListener(this);
		ImageView ivContactos = (ImageView) findViewById(R.id.ivContactos);
		ivContactos.setOnClickListener(this);
		Button btnAtras = (Button) findViewById(R.id.btnAtras);
		btnAtras.setOnClickListener(this);

		ivFirma = (ImageView)findViewById(R.id.ivFirma);
		flFirma = (FrameLayout) findViewById(R.id.flFirma);

		Bundle extras = getIntent().getExtras();
		// Callers must pass id_linea_reparto. It is returned unchanged in the result intent,
		// together with the composed signature bitmap under "firma".
		id_linea_reparto = extras.getInt("id_linea_reparto");

		RelativeLayout rlFirma = (RelativeLayout)findViewById(R.id.rlFirma);
		rlFirma.setVisibility(View.VISIBLE);
		
		// A fresh pad; it creates bmp_dibujo only once it is laid out and gets a size.
		flFirma.addView(new Firma(context));

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the contact picker result is handled; setting etDNI fires twDni, which can queue an
		// autosave if the NIF is valid and a signature exists.
		switch(requestCode) {
			case SELECCION_CONTACTO:
				if( resultCode == RESULT_OK ) {
					Bundle extras = data.getExtras();
					String nombre = extras.getString("nombre");
					String nif = extras.getString("nif");
					etNombre.setText(nombre);
					etDNI.setText(nif);
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables the buttons after another activity, such as the contact picker, returns.
		realizando_operacion = false;
	}

	@Override
	public void onBackPressed() {
		// Leaving with the system back key also cancels a pending autosave, as btnAtras does.
		if( is_activo_autoguardado ){
			stop_auto_guardado();
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.btnAtras:
				// The guard is left set because the activity is being left through onBackPressed.
				if( !realizando_operacion ){
					realizando_operacion = true;
					
					if( is_activo_autoguardado ){
						stop_auto_guardado();
					}
					onBackPressed();					
				}
				break;
			case R.id.btnAceptar:
				if( !realizando_operacion ){
					realizando_operacion = true;
					
					final ProgressDialog progressDialog = ProgressDialog.show(context, null, "Guardando ...");
					// Same delayed validation as autosave, using Constantes.RETARDO_BOTON; the
					// queued autosave is cancelled before finalizar so it cannot fire a second
					// time.
					new Handler().postDelayed(new Runnable() { 
			            @Override 
			            public void run() {
			            	if( comprobarValores() ){
			            		stop_auto_guardado();
			            		finalizar();
			            	}
			        		progressDialog.dismiss();
			    			
			    			realizando_operacion = false;
			            }
			        }, Constantes.RETARDO_BOTON);
					
				}

				break;
			case R.id.ivContactos:
				if( !realizando_operacion ){
					realizando_operacion = true;
					
					final ProgressDialog progressDialog = ProgressDialog.show(context, null, "Cargando ...");
					new Handler().postDelayed(new Runnable() { 
			            @Override 
			            public void run() {
			            	Intent intent = new Intent(context, Actividad_Seleccion_Contacto.class);
			        		// The origin tag sent to the picker depends on whether the current
			        		// visit's instalacion value is above zero.
			        		if( Actividad_Cliente_Inicio.cliente_ruta_visita.getInstalacion() > 0 ){
			        			intent.putExtra("act_anterior", "firma_instalacion");
			        		} else {
			        			intent.putExtra("act_anterior", "firma_cliente");
			        		}
			        		startActivityForResult(intent, SELECCION_CONTACTO);
			        		progressDialog.dismiss();
			            }
			        }, Constantes.RETARDO_BOTON);

				}

				break;
			case R.id.btnLimpiarImagen:
				// With a signature present, the placeholder ivFirma hidden on first touch is shown
				// again and any queued autosave is cancelled.
				if( existe_firma ){
					RelativeLayout rlFirma = (RelativeLayout)findViewById(R.id.rlFirma);
					rlFirma.setVisibility(View.VISIBLE);
					ivFirma.setVisibility(View.VISIBLE);
					
					stop_auto_guardado();
				}
				// Replacing the view drops every stroke; the new Firma recreates bmp_dibujo when
				// laid out.
				flFirma.removeAllViews();
				flFirma.addView(new Firma(context));
				
				existe_firma = false;
				break;
		}
	}

	
	/**
	 * Drawing pad: strokes are kept as paths for onDraw and also drawn into bmp_dibujo through
	 * canvas, which is the bitmap finalizar exports.
	 */
	private class Firma extends View {

		private Path mPath;
		private Paint mPaint;
		/**
		 * Minimum finger movement in pixels before a new curve segment is added; it also serves as
		 * the stroke width.
		 */
		private static final float TOUCH_TOLERANCE = 4;
		private float mX, mY;
		private Canvas canvas;
		/**
		 * mPath is never replaced, so every stroke extends one path; the list starts with it and
		 * gets it again on each touch_up.
		 */
		private ArrayList<Path> paths = new ArrayList<Path>();

		public Firma(Context context) {
			super(context);

			mPath = new Path();
			
			paths.add(mPath);
			
			mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setDither(true);
			mPaint.setColor(Color.BLACK);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeJoin(Paint.Join.ROUND);
			mPaint.setStrokeWidth(TOUCH_TOLERANCE);

		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			// The bitmap matches the view size and is filled white, so the exported image has a
			// white rather than transparent background.
			bmp_dibujo = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

			canvas = new Canvas();
			canvas.setBitmap(bmp_dibujo);
			canvas.drawColor(Color.WHITE);

		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Screen drawing comes only from paths; bmp_dibujo is never drawn here.
			for (Path p : paths) {
				canvas.drawPath(p, mPaint);
			}
		}

		private void touch_start(float x, float y) {
			mPath.moveTo(x, y);
			mX = x;
			mY = y;
		}

		private void touch_move(float x, float y) {
			float dx = Math.abs(x - mX);
			float dy = Math.abs(y - mY);
			// Example: from (10,10), a move to (12,13) gives dx 2 and dy 3 and is skipped; a move
			// to (15,10) gives dx 5, adding a curve with control (10,10) ending at (12.5,10).
			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
				mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
				mX = x;
				mY = y;
			}
		}

		private void touch_up() {
			// Closes the stroke at the last accepted point, then draws the whole accumulated path
			// into bmp_dibujo.
			mPath.lineTo(mX, mY);
			// commit the path to our canvas
			canvas.drawPath(mPath, mPaint);					
			paths.add(mPath);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();

			// The first touch hides the placeholder image over the pad.
			if( !Actividad_Firma.this.existe_firma ){
				Actividad_Firma.this.ivFirma.setVisibility(View.INVISIBLE);
			}

			Actividad_Firma.this.existe_firma = true;
	    	InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
	        // Needs a focused view, usually one of the two text fields.
	        inputManager.hideSoftInputFromWindow(((Activity)Actividad_Firma.context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);		

			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A new stroke cancels a pending autosave so saving waits until the signer
					// lifts the finger again.
					if( is_activo_autoguardado ){
						stop_auto_guardado();
					}
					touch_start(x, y);
					invalidate();
					break;
				case MotionEvent.ACTION_MOVE:
					touch_move(x, y);
					invalidate();
					break;
				case MotionEvent.ACTION_UP:
					// existe_firma is already true here, so autosave starts once the name is
					// filled and the NIF is empty or valid.
					if( comprobarValoresAutoguardado() ){
						start_auto_guardado();
					}
					touch_up();
					invalidate();
					break;
			}
			return true;
		}
	}
	
	/**
	 * Checks in order: name not empty, NIF valid through Varios.validarNif only when typed, then
	 * signature present; the first failure shows a dialog and focuses its field.
	 */
	private boolean comprobarValores(){
		
		if( etNombre.getText().toString().equals("") ){
			Dialogo.dialogoSimple(context, "El nombre no puede ser vacío");
			etNombre.requestFocus();
		} else if( (!etDNI.getText().toString().equals("")) && (!Varios.validarNif(etDNI.getText().toString())) ) {
			Dialogo.dialogoSimple(context, "El dni no es válido");
			etDNI.requestFocus();
		} else if( !existe_firma ){
			Dialogo.dialogoSimple(context, "La firma no puede ser vacía");
		} else {
			return true;
		}
		
		return false;
	}
	
	/**
	 * The same rules with no dialogs, used to decide whether autosave may be queued.
	 */
	private boolean comprobarValoresAutoguardado(){
		
		if( (etNombre.getText().toString().equals("")) ){
			return false;
		} else if( (!etDNI.getText().toString().equals("")) && (!Varios.validarNif(etDNI.getText().toString())) ){
			return false;
		} else if( !existe_firma ){
			return false;
		}	 
		
		return true;
	}
	
	private void finalizar(){
		try{
			Paint paint = new Paint();
			paint.setColor(Color.BLACK);

			// Hour, minute and second get two digits, so 7 becomes 07; day, month and year are not
			// padded.
			DecimalFormat format_hora = new DecimalFormat("00");
			Calendar calendar = Calendar.getInstance();
			String fecha = calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH)+1) + "/" + calendar.get(Calendar.YEAR) + " " + format_hora.format(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + format_hora.format(calendar.get(Calendar.MINUTE)) + ":" + format_hora.format(calendar.get(Calendar.SECOND));

			// Scale the drawing to 142 px high and center it in the final image
			double proporcion = 142.0/bmp_dibujo.getHeight();
			// Worked example: a 600x400 view gives proporcion 0.355, so the drawing becomes
			// 213x142. Then margen_izquierdo = (295 - 213) / 2 = 41, and the drawing spans y 15 to 157.
			// That leaves the name baseline at 11 above it and the time baseline at HEIGHT-1 = 171
			// below it. A drawing wider than WIDTH after scaling gets a negative offset and is cut
			// on both sides.
			int width = (int)(bmp_dibujo.getWidth()*proporcion);
			int height = (int)(bmp_dibujo.getHeight()*proporcion);
			Bitmap bmp = Bitmap.createScaledBitmap(bmp_dibujo, width, height, true);
			
			bmp_final = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);			
			int margen_izquierdo = (WIDTH - bmp.getWidth())/2;
			
			Canvas c = new Canvas(bmp_final);
			c.drawColor(Color.WHITE);
			// Drawing top edge at y 15, below the name line.
			c.drawBitmap(bmp, margen_izquierdo, 15, paint);

			// Name and NIF share the top line at baseline 11 with the default text size.
			c.drawText(etNombre.getText().toString() + " " + etDNI.getText().toString(), 5, 11, paint);
			c.drawText(fecha, 5, HEIGHT-1, paint);
			
			Intent intent = new Intent();
			intent.putExtra("id_linea_reparto", id_linea_reparto);
			intent.putExtra("firma", bmp_final);
			setResult(RESULT_OK, intent);
			finish();
		}catch(Exception e){
			// Any exception while composing shows a dialog and the activity stays open with its
			// strokes.
			Dialogo.dialogoSimple(context, "No se pudo completar la operación");
		}
	}
	
	/**
	 * Replaces any pending run, so at most one autosave is queued.
	 */
	public void start_auto_guardado(){
		is_activo_autoguardado = true;
		handler.removeCallbacks(autoguardado);
		handler.postDelayed(autoguardado, RETARDO_AUTOGUARDADO);
	}
	
	public void stop_auto_guardado(){
		is_activo_autoguardado = false;
		handler.removeCallbacks(autoguardado);
	}
	
	/**
	 * Clearing the name cancels autosave; typing a name does not start one, only a stroke end or a
	 * valid NIF does.
	 */
	TextWatcher twNombre = new TextWatcher(){

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		@Override
		public void afterTextChanged(Editable s) {
			if( etNombre.getText().toString().equals("") && is_activo_autoguardado ){
				stop_auto_guardado();
			}
		}
		
	};
	
	/**
	 * Drives autosave from the NIF field as the user types it.
	 */
	TextWatcher twDni = new TextWatcher(){

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		@Override
		public void afterTextChanged(Editable s) {
			if( !etDNI.getText().toString().equals("") ){
				if( Varios.validarNif(etDNI.getText().toString()) ){
					if( comprobarValoresAutoguardado() ){
						start_auto_guardado();
					} else {
						// Valid NIF but name or signature missing: the keyboard is hidden after
						// RETARDO_TECLADO instead.
						handler_teclado.postDelayed(ocultar_teclado, RETARDO_TECLADO);
					}
				} else {
					if( is_activo_autoguardado ){
						stop_auto_guardado();
					}
					// An invalid NIF also cancels a pending keyboard hide.
					handler_teclado.removeCallbacks(ocultar_teclado);
				}
			} else if( is_activo_autoguardado ){
				stop_auto_guardado();
			}
		}
		
	};

}
