package com.gartetec.masventas;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetec.masventas.config.Constantes;
import com.gartetec.masventas.dialogos.Dialogo;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public class Actividad_Documento_Email extends Activity implements View.OnClickListener {

    private Context context;
    private final int SELECCION_EMAIL_CONTACTO = 0;
    private EditText etMail;
    private boolean realizando_operacion; // Indica si se esta realizando alguna operacion

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actividad_documento_email);

        context = this;

        etMail = (EditText) findViewById(R.id.etMail);

        realizando_operacion = false;

        Button btnAceptar = (Button) findViewById(R.id.btnAceptar);
        btnAceptar.setOnClickListener(this);

        ImageView ivContactos = (ImageView) findViewById(R.id.ivContactos);
        ivContactos.setOnClickListener(this);

        Button btnAtras = (Button) findViewById(R.id.btnAtras);
        btnAtras.setOnClickListener(this);

        mostrarDatos();
    }

    // Metodo propio de android que se utiliza para obtener el resultado de vuelta desde la llamada que se realizo
    // para obtener el email seleccionado con el intent que se hizo, los codigos "requestCode" se utilizan para
    // asegurarnos que el resultado corresponde a la peticion que le hicimos.
    // Entonces la primera coasa que se hace es que comprobamos si tenemos la respuesta correcta
    // Si tenemos una respuesta correcta las acciones que se van a realizar son obtener y guardar el email para
    // mostrarlo en nuestro layout
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Si tenemos una respuesta correcta
        if (resultCode == RESULT_OK && requestCode == SELECCION_EMAIL_CONTACTO) {
            // Obtenemos el email
            String mail = data.getExtras().getString("mail");
            // Mostramos el email en nuestro layout
            etMail.setText(mail);
        }
    }

    protected void onResume() {
        super.onResume();
        // Back and the contact picker never clear the busy flag themselves. Returning to this
        // screen re-enables the buttons.
        realizando_operacion = false;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAtras:
                if (!realizando_operacion) {
                    realizando_operacion = true;
                    onBackPressed();
                }
                break;
            case R.id.btnAceptar:
                if (!realizando_operacion) {
                    realizando_operacion = true;
                    final ProgressDialog progressDialog = ProgressDialog.show(context, null, "Enviando ...");

                    // The 100 ms delay lets the progress dialog draw before the send runs on the
                    // main thread. The busy flag stays set until then, so repeated taps are
                    // ignored.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            enviarMail(); // Enviamos el mail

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
                            intent.putExtra("act_anterior", "email_documento");
                            // The flag stays set until onResume. The picked address arrives in
                            // onActivityResult under this request code.
                            startActivityForResult(intent, SELECCION_EMAIL_CONTACTO);

                            progressDialog.dismiss();
                        }
                    }, Constantes.RETARDO_BOTON);
                }
                break;
        }
    }

    /*
		************************************************ METODOS PRIVADOS ************************************************
		FUNCION mostrarDatos --> Mostramos los datos cargados en Actividad_Documento
		FUNCION enviarMail --> Enviar mail con el documento
	*/

    private void mostrarDatos() {
        try {
            TextView tvTipoDocumento = (TextView) findViewById(R.id.tvTipoDocumento);
            TextView tvEjercicio = (TextView) findViewById(R.id.tvEjercicio);
            TextView tvSerie = (TextView) findViewById(R.id.tvSerie);
            TextView tvCodigo = (TextView) findViewById(R.id.tvCodigo);

            // Code 30 shows "Pedido" and 50 shows "Albarán". Every other value, including 70,
            // shows "Factura".
            if (Actividad_Documento.operacion == Constantes.PEDIDO) tvTipoDocumento.setText("Pedido");
            else if (Actividad_Documento.operacion == Constantes.ALBARAN) tvTipoDocumento.setText("Albarán");
            else tvTipoDocumento.setText("Factura");

            tvEjercicio.setText(Actividad_Documento.ejercicio + "");
            tvSerie.setText(Actividad_Documento.serie + "");
            tvCodigo.setText(Actividad_Documento.cod_documento + "");
            etMail.setText(Actividad_Documento.mail);
        } catch (Exception e) {
            Dialogo.dialogoSimple(context, "No se pudo cargar los datos");
            finish();
        }
    }

    private void enviarMail() {
        try {
            // Se envia el pdf de ejemplo correspondiente al tipo de documento
            String file_name = "";
            // Operation codes 30, 50 and 70 each pick their own asset. Any other value falls back
            // to 30.pdf.
            switch (Actividad_Documento.operacion) {
                case Constantes.PEDIDO:
                    file_name = "30.pdf";
                    break;
                case Constantes.ALBARAN:
                    file_name = "50.pdf";
                    break;
                case Constantes.FACTURA:
                    file_name = "70.pdf";
                    break;
                default:
                    file_name = "30.pdf";
                    break;
            }

            AssetManager assetManager = getAssets();
            // The asset is copied under the same name into the app files directory, replacing any
            // earlier copy. The share intent below points at this copy.
            File file = new File(getFilesDir(), file_name);
            InputStream in = assetManager.open(file_name);
            OutputStream out = openFileOutput(file.getName(), Activity.MODE_WORLD_READABLE);
            byte[] buffer = new byte[1024];
            int read;
            // Copies in 1 KB chunks until read returns -1 at end of stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.flush();
            out.close();

            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            // EXTRA_EMAIL expects an array, so the single typed address is wrapped. It may be an
            // empty string.
            String[] aEmailList = {etMail.getText().toString()};
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
            intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://" + getFilesDir() + "/" + file_name));
            intent.setType("application/pdf");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
