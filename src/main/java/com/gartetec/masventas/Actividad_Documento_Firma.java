package com.gartetec.masventas;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gartetec.masventas.clases.Contacto;
import com.gartetec.masventas.config.Constantes;
import com.gartetec.masventas.dialogos.Dialogo;
import com.gartetec.masventas.excepciones.Excepcion;
import com.gartetec.masventas.varios.Varios;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Signature screen with two modes. If Actividad_Documento.bitmap_final already exists, it only
 * displays the signature. Otherwise the user draws, and the result is written to the static fields
 * bitmap_dibujo, bitmap_final and contacto of Actividad_Documento.
 */
public class Actividad_Documento_Firma extends Activity implements View.OnClickListener {

    private static Context context;
    private SharedPreferences preferences;
    private boolean existe_firma;
    private boolean realizando_operacion; // Indica si se esta realizando alguna operacion
    private ImageView ivFirma;
    private FrameLayout flFirma;
    static Contacto[] contactos;
    /**
     * Size of the composed bitmap_final, which finalizar lays out within.
     */
    private final int WIDTH = 295;
    private final int HEIGHT = 172;
    private final int SELECCION_CONTACTO = 0;
    /**
     * Milliseconds of inactivity before saving automatically.
     */
    private final int RETARDO_AUTOGUARDADO = 2000;
    private Handler handler;
    private EditText etNombre;
    private EditText etDNI;
    private boolean is_activo_autoguardado;
    private final int RETARDO_TECLADO = 1000;
    private Handler handler_teclado;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actividad_firma);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        context = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        etNombre = (EditText) findViewById(R.id.etNombre);
        etNombre.addTextChangedListener(twNombre);
        etDNI = (EditText) findViewById(R.id.etDNI);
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

        ivFirma = (ImageView) findViewById(R.id.ivFirma);

        flFirma = (FrameLayout) findViewById(R.id.flFirma);

        // Si ya está la firma montada mostramos la imagen
        if (Actividad_Documento.bitmap_final != null) {
            // In read-only mode the fields are disabled and the action buttons hidden. The raw
            // drawing bitmap_dibujo is shown, not the composed bitmap_final.
            ImageView ivFirma = (ImageView) findViewById(R.id.ivFirma);
            ivFirma.setVisibility(View.VISIBLE);

            if (Actividad_Documento.contacto != null) {
                etNombre.setText(Actividad_Documento.contacto.getNombre());
                etDNI.setText(Actividad_Documento.contacto.getDni());
            }

            etNombre.setFocusable(false);
            etNombre.setEnabled(false);
            etDNI.setFocusable(false);
            etDNI.setEnabled(false);

            btnAtras.setText("Atrás");

            ivFirma.setImageBitmap(Actividad_Documento.bitmap_dibujo);

            btnLimpiarImagen.setVisibility(View.INVISIBLE);
            ivContactos.setVisibility(View.INVISIBLE);
            btnAceptar.setVisibility(View.INVISIBLE);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            existe_firma = true;
        }
        // Si no está la firma la montamos
        else {
            // contactos is static, so it is cleared before the lookup to avoid keeping a previous
            // screen's list.
            contactos = null;
            seleccionarContacto();

            RelativeLayout rlFirma = (RelativeLayout) findViewById(R.id.rlFirma);
            rlFirma.setVisibility(View.VISIBLE);

            btnAtras.setText("Cancelar");

            // The drawing view creates bitmap_dibujo once it gets a size.
            flFirma.addView(new Firma(context));
        }
    }

    // Metodo propio de android que se utiliza para obtener el resultado de vuelta desde la llamada que se realizo
    // para obtener el contacto seleccionado con el intent que se hizo, los codigos "requestCode" se utilizan para
    // asegurarnos que el resultado corresponde a la peticion que le hicimos.
    // Entonces la primera cosa que se hace es que comprobamos si tenemos la respuesta correcta
    // Si tenemos una respuesta correcta las acciones que se van a realizar son obtener y guardar el contacto y
    // mostrarlo en nuestro layout
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Si tenemos una respuesta correcta
        if (resultCode == RESULT_OK && requestCode == SELECCION_CONTACTO) {
            // Obtenemos el contacto en formato objeto
            Actividad_Documento.contacto = (Contacto) data.getExtras().getSerializable("contacto");
            // Escribimos los datos en los campos editText asociados
            etNombre.setText(Actividad_Documento.contacto.getNombre());
            etDNI.setText(Actividad_Documento.contacto.getDni());

            // Name and DNI are now filled, so the keyboard is kept hidden.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    protected void onResume() {
        super.onResume();
        realizando_operacion = false;
    }

    public void onBackPressed() {
        // Leaving with the system back key also cancels a pending autosave, as btnAtras does.
        if (is_activo_autoguardado) stop_auto_guardado();
        super.onBackPressed();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAtras:
                if (!realizando_operacion) {
                    realizando_operacion = true;

                    // Cancels a pending autosave so it cannot run after leaving.
                    if (is_activo_autoguardado) stop_auto_guardado();

                    onBackPressed();
                }
                break;
            case R.id.btnAceptar:
                if (!realizando_operacion) {
                    realizando_operacion = true;
                    final ProgressDialog progressDialog = ProgressDialog.show(context, null, "Guardando ...");

                    new Handler().postDelayed(new Runnable() {
                        public void run() {

                            if (comprobarValores()) {
                                // Cancels the queued autosave so finalizar does not run twice.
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
                if (!realizando_operacion) {
                    realizando_operacion = true;
                    final ProgressDialog progressDialog = ProgressDialog.show(context, null, "Cargando ...");

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            Intent intent = new Intent(context, Actividad_Seleccion_Contacto.class);
                            intent.putExtra("act_anterior", "firma");
                            startActivityForResult(intent, SELECCION_CONTACTO);

                            progressDialog.dismiss();
                        }
                    }, Constantes.RETARDO_BOTON);
                }
                break;
            case R.id.btnLimpiarImagen:
                // Clearing replaces the drawing view with a new one, whose layout recreates
                // bitmap_dibujo. existe_firma is reset, so a new drawing is required.
                if (existe_firma) {
                    RelativeLayout rlFirma = (RelativeLayout) findViewById(R.id.rlFirma);
                    rlFirma.setVisibility(View.VISIBLE);

                    ivFirma.setVisibility(View.VISIBLE);

                    stop_auto_guardado();
                }

                flFirma.removeAllViews();
                flFirma.addView(new Firma(context));

                existe_firma = false;
                break;
        }
    }
	
	/*
		************************************************ METODOS PRIVADOS ************************************************
		FUNCION seleccionarContacto -->  Buscar el contacto responsable de mercancías
		FUNCION finalizar --> Compone la imagen final de la firma del usuario y la guarda en
								la clase Actividad_Documento para utilizarla en el documento.
		FUNCION comprobarValores --> Comprobar si hay nombre, si los dni son validos (si tienen) y si hay firma.
	*/

    private void seleccionarContacto() {
        try {
            // An instalacion of zero or less queries client contacts. Otherwise installation
            // contacts are queried, using the stored mac and ip_publica preferences ("" if unset).
            if (Actividad_Documento.instalacion <= 0)    // Contactos del cliente
                contactos = Contacto.consultaContactoCliente(Actividad_Documento.cod_cliente, context);
            else    // Contactos de la instalacion
                contactos = Contacto.consultaContactoInstalacion(preferences.getString("mac", ""), Actividad_Documento.cod_cliente, Actividad_Documento.instalacion, preferences.getString("ip_publica", ""), context);

            // The first contact flagged as responsible for goods fills the fields and hides the
            // keyboard. If none is flagged, fields and contacto stay unchanged.
            for (int i = 0; i < contactos.length; i++) {
                if (contactos[i].getResponsableMercancia() == 1) {
                    Actividad_Documento.contacto = contactos[i];
                    etNombre.setText(contactos[i].getNombre());
                    etDNI.setText(contactos[i].getDni());

                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                    return;
                }
            }
        } catch (Excepcion e) {
            e.lanzarExcepcion(context);
        } catch (Exception e) {
            // Any other failure of the lookup only shows a message. The screen stays usable for
            // manual entry.
            Dialogo.dialogoSimple(context, "No se pueden obtener los contactos");
        }
    }

    private void finalizar() {
        try {
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);

            // Obtenemos la fecha actual
            DecimalFormat format_hora = new DecimalFormat("00");
            Calendar calendar = Calendar.getInstance();
            // Day and month are not zero-padded. Hour, minute and second are padded to two digits,
            // so hour 9 becomes "09".
            String fecha = calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" +
                    calendar.get(Calendar.YEAR) + " " + format_hora.format(calendar.get(Calendar.HOUR_OF_DAY)) + ":" +
                    format_hora.format(calendar.get(Calendar.MINUTE)) + ":" + format_hora.format(calendar.get(Calendar.SECOND));

            // Obtenemos la proporcion entre la altura de la imagen y 142, la altura que le queremos dar
            double proporcion = (double) 142 / Actividad_Documento.bitmap_dibujo.getHeight();
            // Calculamos las nuevas medidas del bitmap de la imagen
            int width = (int) (Actividad_Documento.bitmap_dibujo.getWidth() * proporcion);
            int height = (int) (Actividad_Documento.bitmap_dibujo.getHeight() * proporcion);
            Bitmap bmp = Bitmap.createScaledBitmap(Actividad_Documento.bitmap_dibujo, width, height, true);

            // Bitmap final en el que se compone la firma
            Actividad_Documento.bitmap_final = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);

            // Delta utilizado para centrar el bitmap en el cuadrado blanco
            int margen_izquierdo = (WIDTH - bmp.getWidth()) / 2;
            Canvas c = new Canvas(Actividad_Documento.bitmap_final);
            c.drawColor(Color.WHITE);
            // The layout within the 295x172 bitmap: name and DNI on baseline 11, drawing from y 15
            // to 157, date on baseline 171.
            c.drawBitmap(bmp, margen_izquierdo, 15, paint);
            c.drawText(etNombre.getText().toString() + " " + etDNI.getText().toString(), 5, 11, paint);
            c.drawText(fecha, 5, 171, paint);

            // Si no tiene ningun cliente seleccionado creamos uno al que le vamos a mandar el nombre y dni escrito en la firma
            if (Actividad_Documento.contacto == null) {
                Actividad_Documento.contacto = new Contacto();
                Actividad_Documento.contacto.setNombre(etNombre.getText().toString());
                Actividad_Documento.contacto.setDni(etDNI.getText().toString());
            }

            // The screen closes only on success. On an exception it stays open behind the dialog.
            finish();
        } catch (Exception e) {
            Dialogo.dialogoSimple(context, "No se pudo completar la operación");
        }
    }

    /**
     * Checks in order: name not empty, DNI valid if present, drawing present. The first failure
     * shows its dialog and returns false.
     */
    private boolean comprobarValores() {
        // Nombre no vacio
        if (etNombre.getText().toString().equals("")) {
            Dialogo.dialogoSimple(context, "El nombre no puede ser vacío");
            etNombre.requestFocus();
        }
        // Si tiene un dni tiene que ser válido
        else if (!etDNI.getText().toString().equals("") && !Varios.validarNif(etDNI.getText().toString())) {
            Dialogo.dialogoSimple(context, "El dni no es válido");
            etDNI.requestFocus();
        } else if (!existe_firma) {
            Dialogo.dialogoSimple(context, "La firma no puede ser vacía");
        }
        // Todo correcto, todos los datos introducidos son válidos
        else return true;

        return false;
    }

    /**
     * Same conditions as comprobarValores but without dialogs, so it can run on every keystroke or
     * touch.
     */
    private boolean comprobarValoresAutoguardado() {
        // Validar todos los datos antes de guardar
        if (!etNombre.getText().toString().equals("") && (etDNI.getText().toString().equals("") || Varios.validarNif(etDNI.getText().toString())) && existe_firma)
            return true;

        return false;
    }

    // Clase privada para pintar en un cuadrado una firma con dedo
    private class Firma extends View {
        /**
         * Moves under 4 px on both axes are ignored to reduce jitter.
         */
        private static final float TOUCH_TOLERANCE = 4;
        private float mX, mY;
        private Canvas canvas;
        private Paint mPaint;
        private ArrayList<Path> paths = new ArrayList<Path>();
        private Path mPath;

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
            mPaint.setStrokeWidth(4);
        }

        // Ajustamos el bitmap al tamaño de la vista
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Recreated, blank and white, on every size change, including the first layout after
            // the view is added. Strokes already in the old bitmap are discarded.
            Actividad_Documento.bitmap_dibujo = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas();
            canvas.setBitmap(Actividad_Documento.bitmap_dibujo);
            canvas.drawColor(Color.WHITE);
        }

        protected void onDraw(Canvas canvas) {
            for (Path p : paths) canvas.drawPath(p, mPaint);
        }

        private void touch_start(float x, float y) {
            mPath.moveTo(x, y);
            mX = x;
            mY = y;
        }

        private void touch_move(float x, float y) {
            float dx = Math.abs(x - mX);
            float dy = Math.abs(y - mY);
            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                // Curves to the midpoint, using the previous point as control, to smooth the
                // stroke.
                mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                mX = x;
                mY = y;
            }
        }

        private void touch_up() {
            // Ends the stroke at the last accepted point and paints it into bitmap_dibujo through
            // the bitmap canvas field. onDraw only paints the screen, and finalizar reads the
            // bitmap.
            mPath.lineTo(mX, mY);
            canvas.drawPath(mPath, mPaint);
            paths.add(mPath);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();

            // Any touch, even a tap, counts as a signature. ivFirma is hidden on the first touch.
            if (!existe_firma) ivFirma.setVisibility(View.INVISIBLE);
            existe_firma = true;

            // Ocultamos el teclado
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Como se dibuja nos paramos
                    if (is_activo_autoguardado) stop_auto_guardado();

                    touch_start(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    touch_move(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    // Comprobamos si estan todos los valores rellenos para guardar automáticamente
                    if (comprobarValoresAutoguardado()) start_auto_guardado();

                    touch_up();
                    invalidate();
                    break;
            }
            return true;
        }
    }

    /**
     * Runs RETARDO_AUTOGUARDADO ms after scheduling. Validation is repeated and a dialog is shown,
     * with a 100 ms delay so it can draw first.
     */
    Runnable autoguardado = new Runnable() {
        public void run() {
            // Ocultamos el teclado al comenzar a guardar
            InputMethodManager input_method_manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            input_method_manager.hideSoftInputFromWindow(etDNI.getWindowToken(), 0);
            input_method_manager.hideSoftInputFromWindow(etNombre.getWindowToken(), 0);

            final ProgressDialog progressDialog = ProgressDialog.show(context, null, "Guardando ...");

            new Handler().postDelayed(new Runnable() {
                public void run() {

                    if (comprobarValores()) finalizar();

                    progressDialog.dismiss();

                    realizando_operacion = false;
                }
            }, 100);
        }
    };

    // Ocultar el teclado del campo DNI
    Runnable ocultar_teclado = new Runnable() {
        public void run() {
            InputMethodManager input_method_manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            input_method_manager.hideSoftInputFromWindow(etDNI.getWindowToken(), 0);
        }
    };

    /**
     * Each call replaces the pending run, so at most one is queued. stop_auto_guardado removes it.
     */
    public void start_auto_guardado() {
        is_activo_autoguardado = true;
        handler.removeCallbacks(autoguardado);
        handler.postDelayed(autoguardado, RETARDO_AUTOGUARDADO);
    }

    public void stop_auto_guardado() {
        is_activo_autoguardado = false;
        handler.removeCallbacks(autoguardado);
    }

    // Escuchar cambios en el editText NOMBRE para parar el guardado automático si se vacía
    private TextWatcher twNombre = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            // Emptying the name cancels a pending autosave. Typing a name never starts one.
            if (etNombre.getText().toString().equals("") && is_activo_autoguardado) stop_auto_guardado();
        }
    };

    // Escuchar cambios en el editText DNI para cuando es correcto y hay firma guarda automáticamente
    private TextWatcher twDni = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            // A valid DNI triggers autosave if everything else is valid. Otherwise it only hides
            // the keyboard after RETARDO_TECLADO. A non-empty invalid DNI cancels both. Clearing
            // the DNI cancels only the autosave.
            if (!etDNI.getText().toString().equals("")) {
                if (Varios.validarNif(etDNI.getText().toString())) {
                    // Comprobamos si estan todos los valores rellenos para guardar automáticamente
                    if (comprobarValoresAutoguardado()) start_auto_guardado();
                    else handler_teclado.postDelayed(ocultar_teclado, RETARDO_TECLADO);
                } else {
                    if (is_activo_autoguardado) stop_auto_guardado();
                    handler_teclado.removeCallbacks(ocultar_teclado);
                }
            }
            // Si se borra el campo dni no es necesario validarlo
            else if (is_activo_autoguardado) stop_auto_guardado();
        }
    };
}
