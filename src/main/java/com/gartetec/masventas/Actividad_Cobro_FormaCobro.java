/*
 * Lets the user enter one payment for an amount (cash, "Talón" or "Pagare"), checks it and hands
 * it back to the calling activity as a FormaCobro in the result intent. onCreate reads the
 * launching extras: bank accounts for the account autocomplete, two amounts whose sum sets the
 * signed limit, and the "operacion" mode, which in "modificar" also supplies the values being
 * edited. Choosing an item in the spinner shows or hides the account, number and due-date fields.
 * On Aceptar, comprobarValores validates the input; after a short delay componerFormaCobro fills
 * cobro, which is returned with RESULT_OK before the activity finishes. The realizando_operacion
 * flag blocks repeated taps while a click is being handled.
 */
package com.gartetec.masventas;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.gartetec.masventas.clases.CuentaBancaria;
import com.gartetec.masventas.clases.FormaCobro;
import com.gartetec.masventas.config.Constantes;
import com.gartetec.masventas.dialogos.Dialogo;
import com.gartetec.masventas.varios.FormatearCajaTextoDosDecimales;
import com.gartetec.masventas.varios.Varios;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Started for a result. It reads the extras "Actividad", "ccc", "importe_seleccionado", "importe",
 * "operacion" and "cuentas_bancarias", and in modify mode also "tipo_forma_cobro",
 * "id_linea_formacobro", "vencimiento" and "numero_serie".
 */
public class Actividad_Cobro_FormaCobro extends Activity implements View.OnClickListener {

    /**
     * Id passed to showDialog and matched in onCreateDialog to build the due-date picker.
     */
    static final int DATE_DIALOG_ID = 0;
    private Button btnAceptar;
    private Context context;
    private AutoCompleteTextView etCuenta;
    private EditText etImporte;
    private EditText etVencimiento;
    private EditText etNumeroTalon;
    private Spinner spFormaPago;
    private TextView tvPendiente;
    private TextView tvError;
    private RelativeLayout rlOpcionales;
    private RelativeLayout rlVencimiento;
    /**
     * Set to true while a click is handled so further taps on Aceptar or Atrás are ignored; it is
     * cleared when validation fails or after the delayed result has been sent.
     */
    private boolean realizando_operacion;
    private FormatearCajaTextoDosDecimales formatearCajaImporte;
    private Bundle bundle;
    /**
     * Signed limit for the payment: its absolute value is the largest amount allowed, and a
     * negative value makes componerFormaCobro negate the entered amount.
     */
    private double importe_maximo_seleccionable;
    /**
     * Filled by componerFormaCobro and returned as the "cobro" extra; in modify mode it first
     * receives the id of the edited line.
     */
    private FormaCobro cobro;
    /**
     * Captured at creation; its time of day is kept in the due-date comparison in
     * comprobarValores.
     */
    private Calendar calendar;
    private ArrayList<CuentaBancaria> cuentas_bancarias;

    /**
     * Date the picker opens on and the date checked for a Pagare; the month is 0-based, like
     * Calendar.MONTH.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actividad_cobro_formacobro);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.context = this;
        this.bundle = getIntent().getExtras();
        this.cobro = new FormaCobro();
        this.realizando_operacion = false;
        // A missing extra leaves the list null, and the account suggestions stay empty.
        this.cuentas_bancarias = (ArrayList<CuentaBancaria>) this.getIntent().getExtras().getSerializable("cuentas_bancarias");

        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, R.layout.list_item);

        if (cuentas_bancarias != null) {
            // Each suggestion is the account code and the account name on two lines.
            for (int i = 0; i < cuentas_bancarias.size(); i++)
                adapter1.add(cuentas_bancarias.get(i).getCcc() + "\n" + cuentas_bancarias.get(i).getNombre());
        }

        this.etCuenta = (AutoCompleteTextView) findViewById(R.id.etCuenta);
        // The watcher shows tvError while the account text is non-empty and fails
        // Varios.comprobarCC.
        this.etCuenta.addTextChangedListener(inputTextWatcher);
        this.etCuenta.setAdapter(adapter1);
        this.etImporte = (EditText) findViewById(R.id.etImporte);
        // Wraps etImporte; its getDoubleValue gives the amount used in validation and when
        // composing the result.
        this.formatearCajaImporte = new FormatearCajaTextoDosDecimales(etImporte);
        this.etVencimiento = (EditText) findViewById(R.id.etVencimiento);
        this.etNumeroTalon = (EditText) findViewById(R.id.etNumeroTalon);
        this.spFormaPago = (Spinner) findViewById(R.id.spFormaPago);
        this.tvPendiente = (TextView) findViewById(R.id.tvPendiente);
        this.tvError = (TextView) findViewById(R.id.tvError);
        this.rlOpcionales = (RelativeLayout) findViewById(R.id.rlOpcionales);
        this.rlVencimiento = (RelativeLayout) findViewById(R.id.rlVencimiento);
        this.btnAceptar = (Button) findViewById(R.id.btnAceptar);
        this.btnAceptar.setOnClickListener(this);

        Button btnAtras = (Button) findViewById(R.id.btnAtras);
        btnAtras.setOnClickListener(this);

        // The entry texts are compared literally in onItemSelected, comprobarValores,
        // componerFormaCobro and obtenerTipoFormaPago, and their order 0, 1, 2 is relied on in
        // inicializarValoresModificacion.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.context, R.layout.list_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter.add("Efectivo");
        adapter.add("Talón");
        adapter.add("Pagare");
        this.spFormaPago.setPrompt("Forma de Cobro");
        this.spFormaPago.setAdapter(adapter);
        this.spFormaPago.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1, int arg2, long arg3) {
                // Any choice other than cash shows the optional fields and fills in the account.
                if (!parent.getSelectedItem().toString().equals("Efectivo")) {
                    rlOpcionales.setVisibility(View.VISIBLE);

                    // When called from the document activity, a "ccc" extra that is exactly empty
                    // is replaced by the current client's CCC; otherwise the extra is used as
                    // given.
                    if (bundle.getInt("Actividad") == Constantes.ACTIVIDAD_DOCUMENTO) {
                        if (bundle.getString("ccc") != null && bundle.getString("ccc").equals(""))
                            etCuenta.setText(Actividad_Documento.cliente.getCCC());
                        else etCuenta.setText(bundle.getString("ccc"));
                    } else {
                        if (bundle.getString("ccc") != null)
                            etCuenta.setText(bundle.getString("ccc"));
                    }

                    // A Talón has no due date, so only a Pagare shows the due-date row.
                    if (parent.getSelectedItem().toString().equals("Talón"))
                        rlVencimiento.setVisibility(View.INVISIBLE);
                    else rlVencimiento.setVisibility(View.VISIBLE);

                } else rlOpcionales.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

        // Not focusable, so the keyboard never opens on it; a tap opens the date picker instead.
        this.etVencimiento.setFocusable(false);
        this.etVencimiento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DATE_DIALOG_ID);
            }
        });

        // Sum of both amount extras, rounded to two decimals; for example, importe_seleccionado
        // -30.5 plus importe 10 gives -20.5, shown as 20.5 in both the amount field and the
        // pending label.
        this.importe_maximo_seleccionable = Varios.redondear((bundle.getDouble("importe_seleccionado") + bundle.getDouble("importe", 0)), 2);

        // Prefilled as an absolute value, so the user always types a positive amount;
        // componerFormaCobro restores the sign.
        this.etImporte.setText(
                Math.abs(Varios.redondear(this.importe_maximo_seleccionable, 2)) + "");
        this.tvPendiente.setText(Varios.formatearConDosDecimales(Math.abs(this.importe_maximo_seleccionable)));

        //Fecha actual
        this.calendar = Calendar.getInstance();
        // Today is the default picker date; in modify mode a Pagare's stored due date replaces it.
        this.mYear = this.calendar.get(Calendar.YEAR);
        this.mMonth = this.calendar.get(Calendar.MONTH);
        this.mDay = this.calendar.get(Calendar.DAY_OF_MONTH);

        // Runs after the defaults above, so the edited values override the prefilled amount and
        // date.
        if (bundle.getString("operacion").equals("modificar")) {
            inicializarValoresModificacion();
        }

    }


    @Override
    protected Dialog onCreateDialog(int id) {
        DatePickerDialog dialog = null;
        switch (id) {
            case DATE_DIALOG_ID:
                dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
                break;
        }
        return dialog;
    }

    /**
     * Stores the chosen date and writes it into etVencimiento.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            actualizarFecha();
        }
    };

    private TextWatcher inputTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable arg0) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Both branches test the full field text, so tvError depends only on whether the current
        // text passes comprobarCC; empty text hides it.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!s.toString().equals("")) {
                if (Varios.comprobarCC(s.toString())) {
                    if (Varios.comprobarCC(etCuenta.getText().toString()))
                        tvError.setVisibility(View.INVISIBLE);
                    else tvError.setVisibility(View.VISIBLE);
                } else {
                    if (Varios.comprobarCC(etCuenta.getText().toString()))
                        tvError.setVisibility(View.INVISIBLE);
                    else tvError.setVisibility(View.VISIBLE);
                }
            } else tvError.setVisibility(View.INVISIBLE);
        }

    };

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnAtras:
                //Verificar si está realizando una operación
                if (!this.realizando_operacion) {
                    this.realizando_operacion = true;
                    this.onBackPressed();
                }
                break;
            case R.id.btnAceptar:
                //Verificar si está realizando una operación
                if (!this.realizando_operacion) {
                    // The button is disabled and the flag set before validation; both are restored
                    // on failure or once the result has been sent.
                    this.realizando_operacion = true;
                    this.btnAceptar.setEnabled(false);
                    //Verificar Campos ...
                    if (comprobarValores()) {
                        //Ocultar Teclado
                        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Hides the keyboard before the progress dialog appears.
                        inputManager.hideSoftInputFromWindow(this.etImporte.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        //Dialogo indicando que se está procesando datos...
                        final ProgressDialog progressDialog = ProgressDialog.show(context, null, "Cargando ...");
                        // Runs on the main thread after Constantes.RETARDO_BOTON milliseconds, so
                        // the progress dialog shows before the result is built.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //Creando Forma Cobro
                                componerFormaCobro();
                                //Devolviendo Bundle a la actividad llamadora.
                                Intent intent = new Intent();
                                intent.putExtra("cobro", cobro);
                                // In modify mode the id of the edited line is returned together
                                // with the payment.
                                if (bundle.getString("operacion").equals("modificar"))
                                    intent.putExtra("id_linea_formacobro", bundle.getInt("id_linea_formacobro"));
                                setResult(RESULT_OK, intent);
                                //Salir
                                finish();
                                // Cleared after finish; the activity is already closing at this
                                // point.
                                realizando_operacion = false;
                                progressDialog.dismiss();
                                btnAceptar.setEnabled(true);
                            }

                        }, Constantes.RETARDO_BOTON);
                    } else {
                        this.realizando_operacion = false;
                        this.btnAceptar.setEnabled(true);
                    }

                }
                break;
            default:
                break;
        }
    }

    /**
     * Fills the fields from the extras of the line being edited. Any exception silently ends the
     * remaining steps; for example, a Pagare whose vencimiento does not split into three numeric
     * parts leaves the spinner at its first entry.
     */
    private void inicializarValoresModificacion() {
        try {
            int tipo_forma_cobro = this.bundle.getInt("tipo_forma_cobro");
            this.cobro.setIdFormaCobro(bundle.getInt("id_linea_formacobro"));
            this.etCuenta.setText(this.bundle.getString("ccc"));
            // Shown as an absolute value, as in onCreate.
            this.etImporte.setText(Math.abs(this.bundle.getDouble("importe")) + "");
            this.etVencimiento.setText(this.bundle.getString("vencimiento"));
            this.etNumeroTalon.setText(this.bundle.getString("numero_serie"));


            // vencimiento is read as day/month/year, split on "/". mMonth is 0-based.
            if (tipo_forma_cobro == Constantes.TIPOFORMAPAGO_PAGARE) {
                this.mYear = Integer.parseInt(this.bundle.getString("vencimiento").split("/")[2]);
                this.mMonth = Integer.parseInt(this.bundle.getString("vencimiento").split("/")[1]) - 1;
                this.mDay = Integer.parseInt(this.bundle.getString("vencimiento").split("/")[0]);
            }


            // Maps the stored type to the spinner's entry order, and any other type selects index
            // 2, Pagare. The selection later fires onItemSelected, which shows or hides the
            // optional fields.
            if (tipo_forma_cobro == Constantes.TIPOFORMAPAGO_EFECTIVO)
                spFormaPago.setSelection(0);
            else if (tipo_forma_cobro == Constantes.TIPOFORMAPAGO_TALON)
                spFormaPago.setSelection(1);
            else spFormaPago.setSelection(2);
        } catch (Exception ex) {
        }
    }

    /**
     * Writes day/month/year without zero padding; for example, mDay 5 and mMonth 2 give "5/3/"
     * followed by the year.
     */
    private void actualizarFecha() {
        this.etVencimiento.setText(
                new StringBuilder().append(mDay).append("/").append(mMonth + 1).append("/").append(mYear));
    }


    /**
     * Checks, in order: amount not empty, not zero and not above the limit; then, for non-cash
     * payments, the Pagare due date, a non-empty account and a valid account. The first failure
     * shows a message and returns false. An exception also yields false, since valido is set only
     * at the end.
     */
    private boolean comprobarValores() {
        boolean valido = false;
        try {
            if (this.etImporte.getText().toString().equals("")) {
                Dialogo.dialogoSimple(context, "El importe no puede ser vacío");
                this.etImporte.requestFocus();
            } else {
                double importe = this.formatearCajaImporte.getDoubleValue();
                if (importe == 0) {
                    Dialogo.dialogoSimple(context, "El importe no puede ser 0");
                    this.etImporte.requestFocus();
                } else {
                    // The limit is compared by absolute value; with a limit of -20.5, an entry of
                    // 25 is rejected and 20 is accepted.
                    if (this.importe_maximo_seleccionable > 0) {
                        if (importe > this.importe_maximo_seleccionable) {
                            Dialogo.dialogoSimple(context, "El importe no puede ser mayor que el pendiente");
                            this.etImporte.requestFocus();
                            return false;
                        }
                    } else {
                        double importe_aux = -1 * this.importe_maximo_seleccionable;
                        if (importe > importe_aux) {
                            Dialogo.dialogoSimple(context, "El importe no puede ser mayor que el pendiente");
                            this.etImporte.requestFocus();
                            return false;
                        }
                    }
                    if (!this.spFormaPago.getSelectedItem().toString().equals("Efectivo")) {
                        //Compruebo que los campos no son vacíos.
                        if (this.spFormaPago.getSelectedItem().toString().equals("Pagare")) {
                            if (this.etVencimiento.getText().toString().equals("")) {
                                Dialogo.dialogoSimple(context, "Debe introducir una fecha de vencimiento");
                                this.etVencimiento.requestFocus();
                                return false;
                            }
                            // Only the date fields are replaced, so calendar_aux keeps the time of
                            // day of calendar and today is not after it.
                            Calendar calendar_aux = (Calendar) this.calendar.clone();
                            // Only year, month and day change, so a due date of today equals
                            // calendar and is rejected, while tomorrow compares greater and
                            // passes.
                            calendar_aux.set(mYear, mMonth, mDay);
                            if (calendar_aux.compareTo(this.calendar) <= 0) {
                                Dialogo.dialogoSimple(context, "La fecha de vencimiento debe ser mayor a la de hoy");
                                return false;
                            }
                        }
                        if (this.etCuenta.getText().toString().equals("")) {
                            Dialogo.dialogoSimple(context, "El número de cuenta bancaria no puede ser vacío");
                            this.etCuenta.requestFocus();
                            return false;
                        }
                        // Returns false without a dialog; for this case the text watcher shows
                        // tvError.
                        if (!Varios.comprobarCC(this.etCuenta.getText().toString())) {
                            return false;
                        }
                    }
                    valido = true;
                }
            }


        } catch (Exception ex) {
        }
        return valido;
    }


    /**
     * Builds cobro from the validated fields. For example, with a limit of -20.5 and an entry of
     * 20, the stored amount is -20.0. Cash leaves the due date, number and account unset, and a
     * Talón sets number and account but no due date.
     */
    private void componerFormaCobro() {
        try {
            double importe = this.formatearCajaImporte.getDoubleValue();
            if (this.importe_maximo_seleccionable < 0) importe = importe * -1;
            this.cobro.setImporte(Varios.redondear(importe, 2));
            this.cobro.setNombreFormaCobro(spFormaPago.getSelectedItem().toString());
            this.cobro.setTipoFormaCobro(obtenerTipoFormaPago(spFormaPago.getSelectedItem().toString()));
            if (!spFormaPago.getSelectedItem().toString().equals("Efectivo")) {
                if (spFormaPago.getSelectedItem().toString().equals("Pagare"))
                    this.cobro.setVencimiento(this.etVencimiento.getText().toString());
                this.cobro.setNumSerie(this.etNumeroTalon.getText().toString());
                this.cobro.setCcc(this.etCuenta.getText().toString());
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Returns -1 for any text that is not one of the three spinner entries.
     */
    private int obtenerTipoFormaPago(String forma_pago) {
        return
                forma_pago.equals("Efectivo") ? Constantes.TIPOFORMAPAGO_EFECTIVO : forma_pago.equals("Talón") ? Constantes.TIPOFORMAPAGO_TALON : forma_pago.equals("Pagare") ? Constantes.TIPOFORMAPAGO_PAGARE : -1;

    }

}
