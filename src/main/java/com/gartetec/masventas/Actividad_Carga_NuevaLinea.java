/*
 * Lets the user enter the quantity for one load request line and returns it to the caller as a
 * SolicitudCarga. The "accion" extra selects the mode: "insertar" builds a new line from an
 * ArticuloSolicitudCarga extra, and any other value edits the SolicitudCarga passed as
 * "solicitud". For products with the conversion flag and valoracion 1, the quantity is not typed
 * but computed from a container count. Accepting a non-empty quantity sets RESULT_OK with the line
 * under "solicitud_carga" and finishes; an empty quantity keeps the screen open with a warning.
 */
package com.gartetec.masventas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartetec.masventas.clases.ArticuloSolicitudCarga;
import com.gartetec.masventas.clases.SolicitudCarga;
import com.gartetec.masventas.config.Constantes;
import com.gartetec.masventas.dialogos.Dialogo;
import com.gartetec.masventas.varios.FormatearCajaTextoCuatroDecimales;
import com.gartetec.masventas.varios.Varios;

public class Actividad_Carga_NuevaLinea extends Activity implements View.OnClickListener {

	private static Context context;
	/**
	 * Set only in "insertar" mode; every use of it is reached only in that mode.
	 */
	private ArticuloSolicitudCarga articulo_solicitud;
	/**
	 * Guards both buttons against repeated taps; it is reset only when validation fails, since the
	 * other paths leave the activity.
	 */
	private boolean realizando_operacion;
	private EditText etEnvase, etCantidad;
	private FormatearCajaTextoCuatroDecimales formatearCajaCantidad;
	/**
	 * Units per container, taken from the article or the request in mostrarDatosLinea; it starts
	 * at 1 until then.
	 */
	private double conversion;
	private SharedPreferences preferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actividad_carga_nuevalinea);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Instantiate Variables
		context = this;

		// Utilizamos las preferencias generales
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// Instantiate components
		etCantidad = (EditText) findViewById(R.id.etCantidad);
		// Reads the quantity box as a double when the line is saved.
		formatearCajaCantidad = new FormatearCajaTextoCuatroDecimales(etCantidad);
		etEnvase = (EditText) findViewById(R.id.etEnvase);
		// Recomputes the quantity whenever the container count changes.
		etEnvase.addTextChangedListener(twEnvase);
		// Establecemos la conversión a 1 unidad de inicio
		conversion = 1;
		// Establecemos realizando_operacion a false
		realizando_operacion = false;

		// Establecemos los listeners de los botones
		Button btnAceptar = (Button) findViewById(R.id.btnAceptar);
		btnAceptar.setOnClickListener(this);
		Button btnAtras = (Button) findViewById(R.id.btnAtras);
		btnAtras.setOnClickListener(this);

		// Obtenemos el articulo a mostrar si se ha pasado
		if (getIntent().getExtras().getString("accion").equals("insertar")) {
			// Must be read before mostrarDatosLinea, which uses it in this mode.
			this.articulo_solicitud = (ArticuloSolicitudCarga) getIntent().getExtras().getSerializable("articulo_solicitud");
		}

		// Rellenamos el layout
		mostrarDatosLinea();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAtras:
			// Back goes through onBackPressed, so the same navigation applies to the button and to
			// the system back key.
			if (!realizando_operacion) {
				realizando_operacion = true;
				onBackPressed();
			}
			break;

		case R.id.btnAceptar:
			if (!realizando_operacion) {
				realizando_operacion = true;
				nuevaLinea();
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {

		// In insert mode the articles screen is brought forward, reusing its existing instance,
		// before this one closes.
		if (getIntent().getExtras().getString("accion").equals("insertar")) {
			// Cambiamos a la activity artículos
			Intent intent = new Intent(context, Actividad_Articulos.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
		super.onBackPressed();
	}

	/**
	 * Muestra los datos
	 */
	private void mostrarDatosLinea() {

		EditText etCantidad = (EditText) findViewById(R.id.etCantidad);
		RelativeLayout rlEnvase = (RelativeLayout) findViewById(R.id.rlEnvase);

		TextView tvNombre, tvCualidades, tvStock, tvCantidad, tvEntrada, tvSalida, tvVentas;
		tvNombre = (TextView) findViewById(R.id.tvNombre);
		tvCualidades = (TextView) findViewById(R.id.tvCualidades);
		tvStock = (TextView) findViewById(R.id.tvStock);
		tvCantidad = (TextView) findViewById(R.id.tvCantidad);
		tvEntrada = (TextView) findViewById(R.id.tvEntrada);
		tvSalida = (TextView) findViewById(R.id.tvSalida);
		tvVentas = (TextView) findViewById(R.id.tvVentas);

		// Si venimos desde la pantalla Artículos
		if (getIntent().getExtras().getString("accion").equals("insertar")) {
			conversion = articulo_solicitud.getConversion();
			tvNombre.setText(articulo_solicitud.getNombre());
			tvStock.setText(Varios.formatearUnidades(articulo_solicitud.getStock()));
			tvEntrada.setText(Varios.formatearUnidades(articulo_solicitud.getEntradas()));
			tvSalida.setText(Varios.formatearUnidades(articulo_solicitud.getSalidas()));
			tvVentas.setText(Varios.formatearUnidades(articulo_solicitud.getVentas()));
			// Shows the available stock for reference above the quantity entry.
			tvCantidad.setText("Stock disponible: " + Varios.formatearUnidades(articulo_solicitud.getDisponible()) + "\r\r");
			if (articulo_solicitud.getCualidades().equals("")) {
				// A zero height collapses the qualities text when the article has none.
				tvCualidades.setHeight(0);
			} else {
				tvCualidades.setText(Varios.formatearCualidades(articulo_solicitud.getCualidades()));
			}
			// The container entry is removed unless the product type has the conversion bit set
			// and valoracion is 1.
			if ((articulo_solicitud.getTipoProducto() & Constantes.PRODUCTO_CONVERSION) != Constantes.PRODUCTO_CONVERSION) {
				rlEnvase.removeAllViews();
			} else {
				if (articulo_solicitud.getValoracion() != 1) {
					rlEnvase.removeAllViews();
				} else {
					// When containers drive the quantity, the quantity box cannot take focus, so
					// it is filled only by the container watcher.
					etCantidad.setFocusable(false);
				}
			}
		} // Si no venimos desde la Actividad Artículos
		else {
			// Edit mode: the same fields are read from the "solicitud" extra instead of the
			// article.
			conversion = ((SolicitudCarga) getIntent().getExtras().getSerializable("solicitud")).getConversion();
			tvNombre.setText(((SolicitudCarga) getIntent().getExtras().getSerializable("solicitud")).getNombre());
			tvStock.setText(Varios.formatearUnidades(((SolicitudCarga) getIntent().getExtras().getSerializable("solicitud")).getStock()));
			tvEntrada.setText(Varios.formatearUnidades(((SolicitudCarga) getIntent().getExtras().getSerializable("solicitud")).getEntradas()));
			tvSalida.setText(Varios.formatearUnidades(((SolicitudCarga) getIntent().getExtras().getSerializable("solicitud")).getSalidas()));
			tvVentas.setText(Varios.formatearUnidades(((SolicitudCarga) getIntent().getExtras().getSerializable("solicitud")).getVentas()));
			tvCantidad.setText("Stock disponible: " + Varios.formatearUnidades(((SolicitudCarga) getIntent().getExtras().getSerializable("solicitud")).getDisponible()) + "\r\r");
			if (((SolicitudCarga) getIntent().getExtras().getSerializable("solicitud")).getCualidades().equals("")) {
				tvCualidades.setHeight(0);
			} else {
				tvCualidades.setText(Varios.formatearCualidades(((SolicitudCarga) getIntent().getExtras().getSerializable("solicitud")).getCualidades()));
			}
			if ((((SolicitudCarga) getIntent().getExtras().getSerializable("solicitud")).getTipoProducto() & Constantes.PRODUCTO_CONVERSION) != Constantes.PRODUCTO_CONVERSION) {
				rlEnvase.removeAllViews();
			} else {
				if (((SolicitudCarga) getIntent().getExtras().getSerializable("solicitud")).getValoracion() != 1) {
					rlEnvase.removeAllViews();
				} else {
					etCantidad.setFocusable(false);
				}
			}
			// Prefills the current quantity so that accepting without changes keeps it.
			etCantidad.setText(((SolicitudCarga) getIntent().getExtras().getSerializable("solicitud")).getCantidad() + "");
		}

	}

	private TextWatcher twEnvase = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			double envase = 0;

			// An empty or non-numeric entry counts as 0 containers, which writes a quantity of 0.
			if (!s.toString().equals("")) {
				if (Varios.isDouble(s.toString())) {
					envase = Double.parseDouble(s.toString());
				}
			}

			// Rounded up to whole units, for example conversion 12 with 1.3 containers gives 15.6,
			// which becomes 16. The product is first rounded to four decimals, so 100 with 1.1
			// containers gives 110 and not 111.
			int cantidad = (int) Math.ceil(Varios.redondear(conversion * envase, 4));

			etCantidad.setText(cantidad + "");
		}
	};

	/**
	 * Crea una nueva línea de solicitud de carga
	 */
	private void nuevaLinea() {

		// An empty quantity is the only value rejected here.
		if (!etCantidad.getText().toString().equals("")) {

			SolicitudCarga solicitud;
			if (getIntent().getExtras().getString("accion").equals("insertar")) {
				solicitud = new SolicitudCarga();
				solicitud.setArticulo(articulo_solicitud.getArticulo());
				solicitud.setCantidad(formatearCajaCantidad.getDoubleValue());
				solicitud.setCualidades(articulo_solicitud.getCualidades());
				solicitud.setEntradas(articulo_solicitud.getEntradas());
				// A new line is marked for insert or modify and flagged as changed, with the
				// resource taken from the default preferences (-1 if none is stored).
				solicitud.setEstado(SolicitudCarga.ESTADO_INSERTARMODIFICAR);
				solicitud.setLineaModificada(true);
				solicitud.setNombre(articulo_solicitud.getNombre());
				solicitud.setProducto(articulo_solicitud.getProducto());
				solicitud.setRecurso(preferences.getInt("recurso", -1));
				solicitud.setSalidas(articulo_solicitud.getSalidas());
				solicitud.setStock(articulo_solicitud.getStock());
				solicitud.setVentas(articulo_solicitud.getVentas());
				solicitud.setTipoProducto(articulo_solicitud.getTipoProducto());
				solicitud.setCodigoEan(articulo_solicitud.getCodigoEan());
				solicitud.setConversion(articulo_solicitud.getConversion());
				solicitud.setValoracion(articulo_solicitud.getValoracion());
				solicitud.setDisponible(articulo_solicitud.getDisponible());
			} else {
				// In edit mode only the quantity is replaced on the request that was passed in;
				// its state is left as it was.
				solicitud = ((SolicitudCarga) getIntent().getExtras().getSerializable("solicitud"));
				solicitud.setCantidad(formatearCajaCantidad.getDoubleValue());
			}

			Intent intent = new Intent();
			intent.putExtra("solicitud_carga", solicitud);
			// The caller receives the line through its activity result under "solicitud_carga".
			setResult(RESULT_OK, intent);
			finish();

		} else {
			// Damos el foco a la caja de la cantidad
			etCantidad.requestFocus();
			// The guard is reset so that the user can correct the quantity and press accept again.
			realizando_operacion = false;
			Dialogo.dialogoSimple(context, "La cantidad no puede ser vacía");
		}
	}

}
