/*
 * Lets the user create or edit one sales-document line for a single article, and hands the result
 * back to the calling screen as a list in the "Lineas" extra. onCreate reads the line, article and
 * action from the intent. configurarInterfaz trims the form to the article's measure, format,
 * container and lot options, and inicializarValoresDefecto fills it in. Text watchers then chain
 * edits from dimensions to total to quantity to price, keeping the line's price, discount and
 * amount current. Accepting runs nuevaLinea after a short delay: it validates, then either splits
 * an order's unavailable quantity into reservation lines, or adds packaging and gift lines, checks
 * stock and may open the lot screen first.
 */
package com.gartetec.masventas;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.gartetec.masventas.cad.BaseDatos;
import com.gartetec.masventas.clases.Articulo;
import com.gartetec.masventas.clases.ArticuloCondicion;
import com.gartetec.masventas.clases.Envase;
import com.gartetec.masventas.clases.Formato;
import com.gartetec.masventas.clases.Linea;
import com.gartetec.masventas.clases.Lote;
import com.gartetec.masventas.clases.Medida;
import com.gartetec.masventas.config.Constantes;
import com.gartetec.masventas.dialogos.Dialogo;
import com.gartetec.masventas.excepciones.Excepcion;
import com.gartetec.masventas.varios.FormatearCajaTextoCuatroDecimales;
import com.gartetec.masventas.varios.Varios;

import java.util.ArrayList;

/**
 * Handles both buttons in onClick; state lives in fields because the watchers, the pricing methods
 * and nuevaLinea all read and rewrite the same lines.
 */
public class Actividad_Documento_DetalleLinea extends Activity implements
		View.OnClickListener {
	/**
	 * Request code for the lot-configuration screen; onActivityResult only forwards results that
	 * carry this code.
	 */
	private final int ELECCION_LOTES = 0;
	private Context context;
	private SharedPreferences preferences;
	private Bundle bundle;
	private BaseDatos bd;
	/**
	 * realizando_operacion blocks a second button press while one is being handled;
	 * modificando_cantidad tells actualizarPrecios to load price and discount into the boxes
	 * instead of recalculating; modificando_descuento stops twDescuento from reacting to its own
	 * setText calls; iva_incluido, read once from the database, means typed prices include VAT.
	 */
	private boolean realizando_operacion, modificando_cantidad,
			modificando_descuento, iva_incluido;
	/**
	 * linea is the edited line and becomes null when an order's whole quantity goes to
	 * reservation; linea_regalo is the gift line built from the winning price condition, or null;
	 * linea_reserva holds the reserved part of a quantity, or null.
	 */
	private Linea linea, linea_regalo, linea_reserva;
	private ArrayList<Linea> lineas;
	private Articulo articulo, articuloRegalo;
	private TextView tvTitulo, tvImporte, tvIva, tvCantidad, tvTCantidad;
	/**
	 * descuento_linea comes from the "DescuentoLinea" extra and is joined to a condition's
	 * discount with '+'; accion is compared against "Insertar" and "Modificar".
	 */
	private String descuento_linea, accion;
	private EditText etCantidad, etPrecio, etDescuento, etEnvase, etX, etY,
			etZ, etTotal, etUnidadesMedidas, etUnidadesFormato, etPiezas;
	/**
	 * Quantity, or reservations for a reservation line, that the line had when editing began; it
	 * stays 0 on insert. Stock checks subtract it so the line's own units are not counted twice,
	 * and nuevaLinea compares it with the typed quantity to choose the return path.
	 */
	private double cantidad_modificar;
	/**
	 * actividad comes from the intent and changes the stock display, back navigation and return
	 * path when it is 9; tipo_documento is taken from the line and selects the order flow when it
	 * equals Constantes.PEDIDO.
	 */
	private int actividad, tipo_documento;
	/**
	 * Wrappers around the numeric boxes; prices, quantities and format values are read back
	 * through their getDoubleValue.
	 */
	private FormatearCajaTextoCuatroDecimales formatearCajaCantidad,
			formatearCajaCantidadEnvase, formatearCajaPrecio,
			formatearCajaUnidadesFormato, formatearCajaPiezasFormato;
	/**
	 * True while the pieces field is shown, so comprobarValores requires it to be filled;
	 * cambiarFormato updates it on each format choice.
	 */
	private Boolean piezas_visibles;
	private Spinner spFormato;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		context = this;
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// linea and accion are used below without null checks, so the intent must carry
		// "LineaPedido" and "Accion", along with "Articulo", "DescuentoLinea" and "Actividad".
		bundle = getIntent().getExtras();
		bd = new BaseDatos(context);
		realizando_operacion = false;
		lineas = new ArrayList<Linea>();
		linea = (Linea) bundle.getSerializable("LineaPedido");
		articulo = (Articulo) bundle.getSerializable("Articulo");
		descuento_linea = bundle.getString("DescuentoLinea");
		accion = bundle.getString("Accion");
		actividad = bundle.getInt("Actividad");
		// The VAT mode is fixed for the screen's lifetime, and every price calculation branches on
		// it.
		iva_incluido = bd.isIvaIncluido();
		tipo_documento = linea.getDocumento();
		modificando_cantidad = false;
		modificando_descuento = false;
		piezas_visibles = false;
		// Must run after the fields above are set, because it reads articulo, linea, actividad and
		// tipo_documento. It must also run before any findViewById, because it is what calls
		// setContentView.
		configurarInterfaz();
		Button btnAtras = (Button) findViewById(R.id.btnAtras);
		btnAtras.setOnClickListener(this);
		TextView tvNombre = (TextView) findViewById(R.id.tvNombre);
		tvNombre.setText(linea.getNombre());
		Button btnAceptar = (Button) findViewById(R.id.btnAceptar);
		btnAceptar.setOnClickListener(this);
		tvTitulo = (TextView) findViewById(R.id.tvTitulo);
		tvTCantidad = (TextView) findViewById(R.id.tvTCantidad);
		// Reservation lines label the quantity box as reservations; their amount is later stored
		// through setReservas.
		if (linea.getReserva() == 1) {
			tvTCantidad.setText("Reservas");
		}
		// Runs after the form exists; the setText calls it makes fire the watchers, which price
		// the line.
		inicializarValoresDefecto();
		bd.close();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAtras:
			// The flag can be cleared straight after, since onBackPressed runs synchronously.
			if (!realizando_operacion) {
				realizando_operacion = true;
				onBackPressed();
				realizando_operacion = false;
			}
			break;
		case R.id.btnAceptar:
			if (!realizando_operacion) {
				realizando_operacion = true;
				// The dialog is shown first and nuevaLinea is posted on the main thread after
				// Constantes.RETARDO_BOTON, so the dialog can draw. The flag stays set until the
				// work ends, so taps in between are ignored.
				final ProgressDialog progressDialog = ProgressDialog.show(
						context, null, "Cargando ...");
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						nuevaLinea();
						progressDialog.dismiss();
						realizando_operacion = false;
					}
				}, Constantes.RETARDO_BOTON);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Lines returned from the lot selection are passed back to the caller
		if (resultCode == RESULT_OK && requestCode == ELECCION_LOTES) {
			Intent intent = new Intent();
			// The list returned by the lot screen replaces this screen's own list entirely.
			intent.putExtra("Lineas",
					(ArrayList<Linea>) data.getExtras().getSerializable(
							"Lineas"));
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// On insert, the article list is brought back with REORDER_TO_FRONT, reusing its running
		// instance instead of stacking a new one. For actividad 9 the caller gets RESULT_CANCELED
		// plus the line id. Because of the else-if, an insert never sets that result.
		if (accion.equals("Insertar")) {
			Intent intent = new Intent(context, Actividad_Articulos.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		} else if (actividad == 9) {
			Intent intent = new Intent();
			intent.putExtra("id_linea", linea.getIdLineaPedido());
			setResult(RESULT_CANCELED, intent);
		}
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables the buttons when the screen comes back, for example after a cancelled lot
		// screen.
		realizando_operacion = false;
	}

	/**
	 * Inflates the layout, keeps only the sections the article needs by emptying the others with
	 * removeAllViews, and shows the available stock. Any exception shows a dialog and closes the
	 * screen.
	 */
	private void configurarInterfaz() {
		try {
			setContentView(R.layout.actividad_documento_detallelinea);
			tvImporte = (TextView) findViewById(R.id.tvImporte);
			tvIva = (TextView) findViewById(R.id.tvIva);
			tvCantidad = (TextView) findViewById(R.id.tvCantidad);
			etPrecio = (EditText) findViewById(R.id.etPrecio);
			// Price and discount both feed twPrecioDescuento, so editing either recalculates the
			// amount. The discount box gets twDescuento first, so the text is cleaned before the
			// recalculation listener sees it.
			etPrecio.addTextChangedListener(twPrecioDescuento);
			formatearCajaPrecio = new FormatearCajaTextoCuatroDecimales(
					etPrecio);
			etDescuento = (EditText) findViewById(R.id.etDescuento);
			etDescuento.addTextChangedListener(twDescuento);
			etDescuento.addTextChangedListener(twPrecioDescuento);
			etCantidad = (EditText) findViewById(R.id.etCantidad);
			etCantidad.addTextChangedListener(twCantidad);
			formatearCajaCantidad = new FormatearCajaTextoCuatroDecimales(
					etCantidad);
			if (articulo.isMedida()) {
				configurarInterfazMedidas();
			} else {
				LinearLayout llMedidas = (LinearLayout) findViewById(R.id.llMedidas);
				llMedidas.removeAllViews();
			}
			// Articles flagged both for lots and as serialised cannot have their quantity typed
			// directly, except on orders.
			if (((articulo.getTipoProducto() & Constantes.PRODUCTO_LOTES) == Constantes.PRODUCTO_LOTES)
					&& (tipo_documento != Constantes.PEDIDO)
					&& ((articulo.getTipoProducto() & Constantes.PRODUCTO_SERIADO) == Constantes.PRODUCTO_SERIADO)) {
				etCantidad.setFocusable(false);
			}
			if (!articulo.isFormato()) {
				LinearLayout llFormato = (LinearLayout) findViewById(R.id.llFormato);
				llFormato.removeAllViews();
			} else {
				configurarInterfazFormato();
			}
			TextView tvCualidades = (TextView) findViewById(R.id.tvCualidades);
			// When bit 0x4 of the product type is set, the line's qualities are shown; otherwise
			// the view is collapsed to zero height rather than removed.
			if ((articulo.getTipoProducto() & 0x4) == 4) {
				tvCualidades.setText(Varios.formatearCualidades(linea
						.getCualidades()));
			} else {
				tvCualidades.setHeight(0);
			}
			LinearLayout llEnvase = (LinearLayout) findViewById(R.id.rlEnvase);
			// Conversion products with valoracion 1 are entered as containers: twEnvase multiplies
			// by the conversion factor and writes the quantity, so the quantity box is made
			// non-focusable. Any other conversion setting, and every non-conversion product, loses
			// the container section.
			if ((articulo.getTipoProducto() & Constantes.PRODUCTO_CONVERSION) == Constantes.PRODUCTO_CONVERSION) {
				if (articulo.getValoracion() != 1) {
					llEnvase.removeAllViews();
				} else {
					etEnvase = (EditText) findViewById(R.id.etEnvase);
					etEnvase.addTextChangedListener(twEnvase);
					formatearCajaCantidadEnvase = new FormatearCajaTextoCuatroDecimales(
							etEnvase);
					etCantidad.setFocusable(false);
				}
			} else {
				llEnvase.removeAllViews();
			}
			// Units of this article already taken by the document being built, from
			// Actividad_Documento.controlStock keyed by producto+articulo. Lot articles sum
			// controlStockLote over each lot in the line's warehouse. The exception is actividad 2
			// on an order, which uses the plain article total.
			double cantidad_provisional = 0;
			if ((articulo.getTipoProducto() & Constantes.PRODUCTO_LOTES) != Constantes.PRODUCTO_LOTES) {
				cantidad_provisional = Actividad_Documento.controlStock(articulo
						.getProducto() + articulo.getArticulo());
			} else {
				if ((actividad == 2)
						&& (Actividad_Documento.operacion == Constantes.PEDIDO)) {
					cantidad_provisional = Actividad_Documento
							.controlStock(articulo.getProducto()
									+ articulo.getArticulo());
				} else {
					Lote[] lotes = obtenerLotes(articulo.getArticulo(),
							articulo.getProducto(), linea.getAlmacen());
					for (int i = 0; i < lotes.length; i++) {
						cantidad_provisional += Actividad_Documento
								.controlStockLote(
										articulo.getProducto()
												+ articulo.getArticulo(),
										lotes[i].getLote());
					}
				}
			}
			double stock_disponible;
			// With actividad 9 the article's available stock is shown as is. Otherwise the
			// document's provisional units are removed and the line's own quantity is added back,
			// so an edited line does not count against itself. Example: available 10 and
			// provisional 4, of which this line holds 3, give 10 - 4 + 3 = 9, rounded to two
			// decimals.
			if (actividad == 9) {
				stock_disponible = Varios.redondear(articulo.getDisponible(), 2);
			} else {
				stock_disponible = Varios.redondear(articulo.getDisponible()
						- cantidad_provisional + linea.getCantidad(), 2);
			}
			tvCantidad.setText("Stock disponible: "
					+ Varios.formatearUnidades(stock_disponible) + "\r\r");
		} catch (Exception e) {
			Dialogo.dialogoSimple(context,
					"No se pudo completar la operación");
			finish();
		}
	}

	private void configurarInterfazMedidas() throws Exception {
		// Only the article's first Medida is used. Without the length-width-thickness flag the
		// thickness row is removed; if the length-width flag is also absent, the width row goes
		// too, leaving only length.
		Medida medida = articulo.getMedidas().get(0);
		TextView tvX = (TextView) findViewById(R.id.tvX);
		TextView tvY = (TextView) findViewById(R.id.tvY);
		TextView tvZ = (TextView) findViewById(R.id.tvZ);
		etX = (EditText) findViewById(R.id.etX);
		etY = (EditText) findViewById(R.id.etY);
		etZ = (EditText) findViewById(R.id.etZ);
		TextView tvTotal = (TextView) findViewById(R.id.tvTotal);
		tvTotal.setText(tvTotal.getText().toString()
				+ Varios.nombreScalaMedida(medida.getEscalaExistencias()));
		LinearLayout llAncho = (LinearLayout) findViewById(R.id.llAncho);
		LinearLayout llGrueso = (LinearLayout) findViewById(R.id.llGrueso);
		if ((articulo.getTipoProducto() & Constantes.PRODUCTO_MEDIDA_LARGOANCHOGRUESO) != Constantes.PRODUCTO_MEDIDA_LARGOANCHOGRUESO) {
			llGrueso.removeAllViews();
			if ((articulo.getTipoProducto() & Constantes.PRODUCTO_MEDIDA_LARGOANCHO) != Constantes.PRODUCTO_MEDIDA_LARGOANCHO) {
				llAncho.removeAllViews();
			}
		}
		// Without the calculated-measure flag, the total and units rows are removed. With it,
		// edits chain: dimensions feed twMedida, which writes the total; total and units feed
		// twUnidades, which writes the quantity. The quantity box is then written only by code and
		// drawn white.
		if ((articulo.getTipoProducto() & Constantes.PRODUCTO_MEDIDA_CALCULADA) != Constantes.PRODUCTO_MEDIDA_CALCULADA) {
			LinearLayout llTotal = (LinearLayout) findViewById(R.id.llTotal);
			LinearLayout llUnidades = (LinearLayout) findViewById(R.id.llUnidades);
			llTotal.removeAllViews();
			llUnidades.removeAllViews();
		} else {
			etTotal = (EditText) findViewById(R.id.etTotal);
			etUnidadesMedidas = (EditText) findViewById(R.id.etUnidadesMedida);
			etX.addTextChangedListener(twMedida);
			etY.addTextChangedListener(twMedida);
			etZ.addTextChangedListener(twMedida);
			etUnidadesMedidas.addTextChangedListener(twUnidades);
			etTotal.addTextChangedListener(twUnidades);
			etCantidad.setFocusable(false);
			etCantidad.setBackgroundColor(Color.parseColor("#FFFFFF"));
		}
		// Dimensions that the Medida marks as fixed cannot be focused and are greyed, but still
		// get their default values below.
		if (medida.getFijarX() == 1) {
			etX.setFocusable(false);
			etX.setBackgroundColor(Color.parseColor("#F0F0F0"));
		}
		if (medida.getFijarY() == 1) {
			etY.setFocusable(false);
			etY.setBackgroundColor(Color.parseColor("#F0F0F0"));
		}
		if (medida.getFijarZ() == 1) {
			etZ.setFocusable(false);
			etZ.setBackgroundColor(Color.parseColor("#F0F0F0"));
		}
		// Defaults from the Medida; when editing, inicializarValoresDefecto later overwrites them
		// with the line's own dimensions. For calculated measures these writes already fire
		// twMedida.
		etX.setText(Varios.formatearUnidades(medida.getValorX()));
		etY.setText(Varios.formatearUnidades(medida.getValorY()));
		etZ.setText(Varios.formatearUnidades(medida.getValorZ()));
		tvX.setText(medida.getNombreX() + " "
				+ Varios.nombreScalaMedida(medida.getEscalaX()));
		tvY.setText(medida.getNombreY() + " "
				+ Varios.nombreScalaMedida(medida.getEscalaY()));
		tvZ.setText(medida.getNombreZ() + " "
				+ Varios.nombreScalaMedida(medida.getEscalaZ()));
	}

	private void configurarInterfazFormato() throws Exception {
		etPiezas = (EditText) findViewById(R.id.etPiezas);
		formatearCajaPiezasFormato = new FormatearCajaTextoCuatroDecimales(
				etPiezas);
		etUnidadesFormato = (EditText) findViewById(R.id.etUnidadesFormato);
		formatearCajaUnidadesFormato = new FormatearCajaTextoCuatroDecimales(
				etUnidadesFormato);
		// Pieces start out as required; cambiarFormato hides them for formats that do not use
		// pieces.
		piezas_visibles = true;
		spFormato = (Spinner) findViewById(R.id.spFormato);
		spFormato.setPrompt("Formato");
		// Adapter positions follow getFormatos() order, which actualizarFormato and
		// inicializarValoresDefecto rely on to map a spinner position back to a Formato.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				R.layout.list_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spFormato.setAdapter(adapter);
		for (int i = 0; i < articulo.getFormatos().size(); i++) {
			adapter.add(articulo.getFormatos().get(i).getNombre());
		}
		spFormato.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				try {
					// Each selection runs cambiarFormato; exceptions from it are ignored, leaving
					// the previous format settings in place.
					cambiarFormato(arg2);
				} catch (Exception e) {
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * Attaches watchers bound to the chosen Formato to the units and pieces boxes, and decides
	 * whether pieces apply. They are hidden when the format has 0 pieces, or 1 piece with
	 * conversion 0; otherwise they are shown. Example: 1 piece with conversion 2 shows the field.
	 */
	private void cambiarFormato(int pos) throws Exception {
		Formato formato = articulo.getFormatos().get(pos);
		LinearLayout llPiezasFormato = (LinearLayout) findViewById(R.id.llPiezasFormato);
		TwUnidadesFormato twUnidadesFormato = new TwUnidadesFormato();
		TwPiezasFormato twPiezasFormato = new TwPiezasFormato();
		twUnidadesFormato.setFormato(formato);
		twPiezasFormato.setFormato(formato);
		etUnidadesFormato.addTextChangedListener(twUnidadesFormato);
		etPiezas.addTextChangedListener(twPiezasFormato);
		if (formato.getPiezas() == 0) {
			llPiezasFormato.setVisibility(View.INVISIBLE);
			piezas_visibles = false;
		} else {
			if ((formato.getPiezas() == 1) && (formato.getConversion() == 0)) {
				llPiezasFormato.setVisibility(View.INVISIBLE);
				piezas_visibles = false;
			} else {
				llPiezasFormato.setVisibility(View.VISIBLE);
				piezas_visibles = true;
			}
		}
	}

	/**
	 * Fills the form in one of four ways, by prepedido (0 or not) and by action. The setText calls
	 * fire the watchers, so their order decides which values end up in the boxes. Any exception
	 * shows a dialog and closes the screen.
	 */
	private void inicializarValoresDefecto() {
		try {
			if (linea.getPrepedido() == 0) {
				if (accion.equals("Insertar")) {
					tvTitulo.setText("Nueva línea");
					tvIva.setText("IVA: " + bd.obtenerIva(articulo.getTipoIva())
							+ " %");
					// The box is written before the line's quantity. twCantidad compares the typed
					// value with linea.getCantidad() and prices the line through obtenerPrecio
					// only when they differ.
					etCantidad.setText("1");
					linea.setCantidad(1);
					linea.setIva(articulo.getTipoIva());
				} else {
					tvTitulo.setText("Modificar línea");
					// For a reservation line the editable amount is its reservations, not its
					// quantity.
					cantidad_modificar = (linea.getReserva() == 1) ? linea
							.getReservas() : linea.getCantidad();
					double precio = linea.getPrecioInterfaz();
					String descuento = linea.getDescuento();
					int iva = linea.getIva();
					// Format values are restored before the spinner moves. The spinner position is
					// found by matching the line's unit id against each Formato id; if none
					// matches, the spinner keeps its current entry.
					if (linea.isFormato()) {
						etUnidadesFormato.setText(Varios.formatearUnidades(linea
								.getCantidadEnvase()));
						etPiezas.setText(Varios.formatearUnidades(linea
								.getPiezasEnvase()));
						for (int i = 0; i < articulo.getFormatos().size(); i++) {
							if (articulo.getFormatos().get(i).getId() == linea
									.getIdUnidadEnvase()) {
								spFormato.setSelection(i);
								break;
							}
						}
					}
					// Each measure flag in the line's product type restores its dimensions. The
					// units box exists only for calculated measures, hence the null check.
					if (articulo.isMedida()) {
						if ((linea.getTipoProducto() & Constantes.PRODUCTO_MEDIDA_LARGO) == Constantes.PRODUCTO_MEDIDA_LARGO) {
							etX.setText(Varios.formatearUnidades(linea
									.getLargo()));
						}
						if ((linea.getTipoProducto() & Constantes.PRODUCTO_MEDIDA_LARGOANCHO) == Constantes.PRODUCTO_MEDIDA_LARGOANCHO) {
							etX.setText(Varios.formatearUnidades(linea
									.getLargo()));
							etY.setText(Varios.formatearUnidades(linea
									.getAncho()));
						}
						if ((linea.getTipoProducto() & Constantes.PRODUCTO_MEDIDA_LARGOANCHOGRUESO) == Constantes.PRODUCTO_MEDIDA_LARGOANCHOGRUESO) {
							etX.setText(Varios.formatearUnidades(linea
									.getLargo()));
							etY.setText(Varios.formatearUnidades(linea
									.getAncho()));
							etZ.setText(Varios.formatearUnidades(linea
									.getGrueso()));
						}
						if (etUnidadesMedidas != null) {
							etUnidadesMedidas.setText(Varios
									.formatearUnidades(linea
											.getCantidadMedida()));
						}
					}
					// The container count is restored only in the same conversion-with-valoracion
					// case where configurarInterfaz created etEnvase.
					if (((articulo.getTipoProducto() & Constantes.PRODUCTO_CONVERSION) == Constantes.PRODUCTO_CONVERSION)
							&& (articulo.getValoracion() == 1)) {
						etEnvase.setText(Varios.formatearUnidades(linea
								.getCantidadEnvaseConValoracion()));
					}
					// Quantity, price and discount are written last. With "Modificar", twCantidad
					// recalculates using the price already in the box. The price and discount
					// writes then fire twPrecioDescuento, which leaves the amount based on the
					// restored values.
					tvIva.setText("IVA: " + bd.obtenerIva(iva) + " %");
					etCantidad.setText(Varios.formatearUnidades(cantidad_modificar));
					etPrecio.setText(Varios.formatearUnidades(precio));
					etDescuento.setText(descuento);
				}
			} else {
				if (accion.equals("Insertar")) {
					// A prepedido insert starts from the article's Uv quantity, price and
					// discount, and the title keeps the layout's text.
					double cantidad = articulo.getCandidadUv();
					double precio = articulo.getPrecioUv();
					String descuento = articulo.getDescuentoUv();
					tvIva.setText("IVA: " + bd.obtenerIva(articulo.getTipoIva())
							+ " %");
					// Writing the quantity on insert runs obtenerPrecio, which fills price and
					// discount from the conditions. The two writes after it replace those with the
					// Uv values.
					etCantidad.setText(Varios.formatearUnidades(cantidad));
					etPrecio.setText(Varios.formatearUnidades(precio));
					etDescuento.setText(descuento);
				} else {
					tvTitulo.setText("Modificar línea");
					// Unlike the other edit branch, reservations are not considered here: the
					// original amount is always the line's quantity.
					cantidad_modificar = linea.getCantidad();
					double precio = linea.getPrecioInterfaz();
					String descuento = linea.getDescuento();
					int iva = linea.getIva();
					if (linea.isFormato()) {
						etUnidadesFormato.setText(Varios.formatearUnidades(linea
								.getCantidadEnvase()));
						etPiezas.setText(Varios.formatearUnidades(linea
								.getPiezasEnvase()));
						for (int i = 0; i < articulo.getFormatos().size(); i++) {
							if (articulo.getFormatos().get(i).getId() == linea
									.getIdUnidadEnvase()) {
								spFormato.setSelection(i);
								break;
							}
						}
					}
					if (articulo.isMedida()) {
						if ((linea.getTipoProducto() & Constantes.PRODUCTO_MEDIDA_LARGO) == Constantes.PRODUCTO_MEDIDA_LARGO) {
							etX.setText(Varios.formatearUnidades(linea
									.getLargo()));
						}
						if ((linea.getTipoProducto() & Constantes.PRODUCTO_MEDIDA_LARGOANCHO) == Constantes.PRODUCTO_MEDIDA_LARGOANCHO) {
							etX.setText(Varios.formatearUnidades(linea
									.getLargo()));
							etY.setText(Varios.formatearUnidades(linea
									.getAncho()));
						}
						if ((linea.getTipoProducto() & Constantes.PRODUCTO_MEDIDA_LARGOANCHOGRUESO) == Constantes.PRODUCTO_MEDIDA_LARGOANCHOGRUESO) {
							etX.setText(Varios.formatearUnidades(linea
									.getLargo()));
							etY.setText(Varios.formatearUnidades(linea
									.getAncho()));
							etZ.setText(Varios.formatearUnidades(linea
									.getGrueso()));
						}
						if (etUnidadesMedidas != null) {
							etUnidadesMedidas.setText(Varios
									.formatearUnidades(linea
											.getCantidadMedida()));
						}
					}
					if (((articulo.getTipoProducto() & Constantes.PRODUCTO_CONVERSION) == Constantes.PRODUCTO_CONVERSION)
							&& (articulo.getValoracion() == 1)) {
						etEnvase.setText(Varios.formatearUnidades(linea
								.getCantidadEnvaseConValoracion()));
					}
					tvIva.setText("IVA: " + bd.obtenerIva(iva) + " %");
					etCantidad.setText(Varios.formatearUnidades(cantidad_modificar));
					etPrecio.setText(Varios.formatearUnidades(precio));
					etDescuento.setText(descuento);
				}
			}
			bd.close();
		} catch (Exception e) {
			Dialogo.dialogoSimple(context,
					"No se pudo completar la operación");
			finish();
		}
	}

	/**
	 * Prices the line for the typed quantity. Among the article's conditions whose range holds the
	 * quantity, the lowest resulting price wins; if none applies, the article's own price and
	 * discount are used. It then rebuilds or clears the gift line and, through actualizarPrecios
	 * with modificando_cantidad set, puts price and discount into the boxes.
	 */
	private void obtenerPrecio() {
		try {
			// Must be set before the actualizarPrecios call below, so that call loads the boxes
			// and clears the flag.
			modificando_cantidad = true;
			double cantidad = formatearCajaCantidad.getDoubleValue();
			// Negative quantities use the range of their absolute value: -3 is priced like 3.
			if (cantidad < 0) {
				cantidad = Math.abs(cantidad);
			}
			// MAX_VALUE marks that no condition matched; any real candidate is lower.
			double precio = Double.MAX_VALUE;
			String descuento = "";
			int mejor_condicion = -1;
			ArrayList<ArticuloCondicion> condiciones = articulo
					.getListaArticuloCondicion();
			double tarifa_cliente = 0.0;
			// With a single tariff, the fallback tariff is the first entry; otherwise it is the
			// entry at the client's tariff index. Without tariffs it stays 0.0. Any condition
			// whose price is 0.0 uses this tariff instead.
			if (bd.isTarifaUnica()) {
				if (articulo.getTarifas().size() > 0) {
					tarifa_cliente = articulo.getTarifas().get(0);
				} else {
					tarifa_cliente = 0.0;
				}
			} else {
				if (articulo.getTarifas().size() > 0) {
					if (articulo.getTarifas().size() > 0) {
						tarifa_cliente = articulo.getTarifas().get(
								Actividad_Documento.cliente.getTarifa());
					} else {
						tarifa_cliente = 0.0;
					}
				}
			}
			double precioAux;
			// The cheapest applicable condition wins
			for (int i = 0; i < condiciones.size(); i++) {
				if ((condiciones.get(i).getDesdeCantidad() <= cantidad)
						&& (cantidad <= condiciones.get(i).getHastaCantidad())) {
					// descuento is overwritten by each matching condition in turn, so after the
					// loop it holds the last match's discount, whichever condition set the price.
					descuento = condiciones.get(i).getDescuento();
					// Type-B documents and prices without VAT are rounded to the article's
					// decimals. With VAT included, the base price is rounded to 4 places, the VAT
					// of the article's type is applied, and the result is rounded to the article's
					// decimals, so conditions are compared as VAT-inclusive prices.
					if (linea.getTipoIvaDocumento() == Constantes.IVADOCUMENTO_B) {
						precioAux = (condiciones.get(i).getPrecio() != 0.0) ? condiciones.get(i).getPrecio()
								: tarifa_cliente;
						precioAux = Varios.redondear(precioAux, articulo.getDecimales());
					} else if (!iva_incluido) {
						precioAux = (condiciones.get(i).getPrecio() != 0.0) ? 
								condiciones.get(i).getPrecio() : tarifa_cliente;
						precioAux = Varios.redondear(precioAux, articulo.getDecimales());
					} else {
						precioAux = (condiciones.get(i).getPrecio() != 0.0) ? 
								condiciones.get(i).getPrecio() : tarifa_cliente;
						precioAux = Varios.redondear(precioAux, 4);
						precioAux = Varios.aplicarIVA(precioAux,
								bd.obtenerIva(articulo.getTipoIva()), 0.0);
						precioAux = Varios
								.redondear(precioAux, articulo.getDecimales());
					}
					// The comparison is strict, so on a tie the earlier condition keeps
					// mejor_condicion. Example: ranges 1-10 at 5.00 and 5-50 at 4.50 both match
					// quantity 6, and the second wins with 4.50.
					if (precioAux < precio) {
						precio = precioAux;
						mejor_condicion = i;
					}
				}
			}
			// The fallback uses the same three rounding modes as the conditions.
			if (precio == Double.MAX_VALUE) {
				descuento = articulo.getDescuento();
				if (linea.getTipoIvaDocumento() == Constantes.IVADOCUMENTO_B) {
					precio = articulo.getPrecio();
					precio = Varios.redondear(precio, articulo.getDecimales());
				} else if (!iva_incluido) {
					precio = articulo.getPrecio();
					precio = Varios.redondear(precio, articulo.getDecimales());
				} else {
					precio = Varios.redondear(articulo.getPrecio(), 4);
					precio = Varios.aplicarIVA(precio,
							bd.obtenerIva(articulo.getTipoIva()), 0.0);
					precio = Varios.redondear(precio, articulo.getDecimales());
				}
			}
			// The gift follows only the winning condition; with no match, any previous gift is
			// discarded.
			if (mejor_condicion != -1) {
				actualizarLineaRegalo(condiciones.get(mejor_condicion));
			} else {
				linea_regalo = null;
				articuloRegalo = null;
			}
			// With modificando_cantidad set, this writes price and discount into the boxes. Those
			// writes fire twPrecioDescuento, which recalculates the line, so the amount shown next
			// is current.
			actualizarPrecios(cantidad, precio, linea, descuento);
			tvImporte
					.setText(Varios.formatearConDosDecimales(linea
							.getImporteInterfaz()));
			bd.close();
		} catch (Exception e) {
			Dialogo.dialogoSimple(context,
					"No se ha podido calcular el precio");
		}
	}

	/**
	 * Works in two modes chosen by modificando_cantidad. Normally it recalculates the given line
	 * from the price box and the given discount, ignoring precio_inicial, and stores price, real
	 * price and amount. When the flag is set, it only writes precio_inicial and the discount into
	 * the boxes and clears the flag.
	 */
	private void actualizarPrecios(double cantidad, double precio_inicial,
			Linea linea, String descuento) {
		try {
			if (!modificando_cantidad) {
				// If either box is empty the line is left unchanged and the amount shows 0.
				if (!etPrecio.getText().toString().equals("")
						&& !etCantidad.getText().toString().equals("")) {
					double precio, precioReal, importe;
					// Used for type-B documents and for prices without VAT. Price is rounded to 4;
					// precioReal is price minus calculoDescuento, rounded to 4; amount is
					// precioReal times quantity, rounded to 2. Example: price 10.00, a discount
					// worth 1.00 and quantity 3 give precioReal 9.0000 and amount 27.00. The
					// interface shows the same price and amount.
					if (linea.getTipoIvaDocumento() == Constantes.IVADOCUMENTO_B) {
						precio = Varios.redondear(
								formatearCajaPrecio.getDoubleValue(), 4);
						precioReal = Varios.redondear(precio
								- Varios.calculoDescuento(precio, descuento), 4);
						importe = Varios.redondear(precioReal * cantidad, 2);
						linea.setPrecio(precio);
						linea.setPrecioReal(precioReal);
						linea.setImporteLinea(importe);
						// The stored discount is the box text, while the calculation uses the
						// descuento argument.
						linea.setDescuento(etDescuento.getText().toString());
						linea.setIva(articulo.getTipoIva());
						linea.setPrecioInterfaz(precio);
						linea.setImporteInterfaz(importe);
					} else if (!iva_incluido) {
						precio = Varios.redondear(
								formatearCajaPrecio.getDoubleValue(), 4);
						precioReal = Varios.redondear(precio
								- Varios.calculoDescuento(precio, descuento), 4);
						importe = Varios.redondear(precioReal * cantidad, 2);
						linea.setPrecio(precio);
						linea.setPrecioReal(precioReal);
						linea.setImporteLinea(importe);
						linea.setDescuento(etDescuento.getText().toString());
						linea.setIva(articulo.getTipoIva());
						linea.setPrecioInterfaz(precio);
						linea.setImporteInterfaz(importe);
					} else {
						// With VAT included the typed price is gross. VAT is removed before price,
						// real price and amount are stored, while the interface keeps the typed
						// gross price and an amount computed from it the same way.
						precio = Varios.redondear(
								formatearCajaPrecio.getDoubleValue(), 4);
						precio = Varios.redondear(Varios.descontarIVA(precio,
								bd.obtenerIva(articulo.getTipoIva())), 4);
						precioReal = Varios.redondear(precio
								- Varios.calculoDescuento(precio, descuento), 4);
						importe = Varios.redondear(precioReal * cantidad, 2);
						linea.setPrecio(precio);
						linea.setPrecioReal(precioReal);
						linea.setImporteLinea(importe);
						linea.setDescuento(etDescuento.getText().toString());
						linea.setIva(articulo.getTipoIva());
						double precioMostrar = Varios.redondear(
								formatearCajaPrecio.getDoubleValue(), 4);
						double importeMostrar = Varios
								.redondear(
										Varios.redondear(precioMostrar
												- Varios.calculoDescuento(precioMostrar,
														descuento), 4) * cantidad, 2);
						linea.setPrecioInterfaz(precioMostrar);
						linea.setImporteInterfaz(importeMostrar);
						bd.close();
					}
				} else {
					tvImporte.setText("0");
				}
			} else {
				modificando_cantidad = false;
				etPrecio.setText(String.valueOf(precio_inicial));
				// Combines the fixed line discount from the intent with the condition's: "5" and
				// "10" give "5+10". When only one is non-empty, that one is used.
				if (!descuento_linea.equals("") && !descuento.equals("")) {
					etDescuento.setText(descuento_linea + "+" + descuento);
				} else if (!descuento_linea.equals("")) {
					etDescuento.setText(descuento_linea);
				} else {
					etDescuento.setText(descuento);
				}
			}
		} catch (Exception e) {
			Dialogo.dialogoSimple(context,
					"No se ha podido calcular el precio");
		}
	}

	/**
	 * Builds linea_regalo from a condition. The gift fields are set to null instead when the
	 * quantity is below the sold proportion or the condition names no gift product. Any exception
	 * is ignored.
	 */
	private void actualizarLineaRegalo(ArticuloCondicion condicion) {
		try {
			double cantidad = formatearCajaCantidad.getDoubleValue();
			if (cantidad >= condicion.getProporcionVendido()) {
				if (!condicion.getProductoRegalo().equals("")) {
					linea_regalo = new Linea();
					// Gift lines carry zero price and amount, the line's warehouse and document,
					// and the gift print mark.
					linea_regalo.setPrecio(0.0);
					linea_regalo.setPrecioReal(0.0);
					linea_regalo.setImporteLinea(0.0);
					linea_regalo.setDescuento("");
					linea_regalo.setPrecioInterfaz(0.0);
					linea_regalo.setImporteInterfaz(0.0);
					linea_regalo.setAlmacen(linea.getAlmacen());
					linea_regalo.setImprimible(Constantes.IMPRIMIBLE_REGALO);
					linea_regalo.setDocumento(linea.getDocumento());
					double cantidad_aux;
					// Indivisible conditions give whole batches only. Example: sold 3, given 1,
					// quantity 7. Indivisible gives (int)(7/3) * 1 = 2; divisible gives 7/3 * 1 =
					// 2.3333 after rounding to 4 places.
					if (condicion.getIndivisible() == 1) {
						cantidad_aux = (int) (cantidad / condicion
								.getProporcionVendido())
								* condicion.getProporcionRegalado();
					} else {
						cantidad_aux = cantidad / condicion.getProporcionVendido()
								* condicion.getProporcionRegalado();
					}
					cantidad_aux = Varios.redondear(cantidad_aux, 4);
					linea_regalo.setCantidad(cantidad_aux);
					// When the gift is the same article, the line's data is copied and
					// articuloRegalo is the article itself. Otherwise the gift article is loaded
					// for the "cod_almacen" preference warehouse (default -1), and its data is
					// used, including its first image if it has one.
					if ((condicion.getProductoRegalo()
							.equals(articulo.getProducto()))
							&& (condicion.getArticuloRegalo() == articulo.getArticulo())) {
						linea_regalo.setArticulo(condicion.getArticuloRegalo());
						linea_regalo.setActividad(linea.getActividad());
						linea_regalo.setProducto(condicion.getProductoRegalo());
						linea_regalo.setConversion(linea.getConversion());
						linea_regalo.setCualidades(linea.getCualidades());
						linea_regalo.setDescripcion(linea.getDescripcion());
						linea_regalo.setIva(linea.getIva());
						linea_regalo.setNombre(linea.getNombre());
						linea_regalo.setTocaExistencias(linea.getTocaExistencias());
						linea_regalo.setTipoArticulo(linea.getTipoArticulo());
						linea_regalo.setTipoProducto(linea.getTipoProducto());
						linea_regalo.setIdImagen(linea.getIdImagen());
						articuloRegalo = articulo;
					} else {
						try {
							articuloRegalo = new Articulo();
							articuloRegalo.setArticulo(condicion
									.getArticuloRegalo());
							articuloRegalo.setProducto(condicion
									.getProductoRegalo());
							articuloRegalo.obtenerArticulo(preferences.getInt(
									"cod_almacen", -1), context);
							linea_regalo.setArticulo(articuloRegalo.getArticulo());
							linea_regalo.setActividad(articuloRegalo
									.getActividad());
							linea_regalo.setProducto(articuloRegalo.getProducto());
							linea_regalo.setConversion(articuloRegalo
									.getConversion());
							linea_regalo.setCualidades(articuloRegalo
									.getCualidades());
							linea_regalo.setDescripcion(articuloRegalo
									.getNombre());
							linea_regalo.setIva(articuloRegalo.getTipoIva());
							linea_regalo.setNombre(articuloRegalo.getNombre());
							linea_regalo.setTocaExistencias(articuloRegalo
									.getTocaExistencia());
							linea_regalo.setTipoArticulo(articuloRegalo
									.getTipoArticulo());
							linea_regalo.setTipoProducto(articuloRegalo
									.getTipoProducto());
							if (articuloRegalo.getIdsImagenes().size() > 0) {
								linea_regalo.setIdImagen(articuloRegalo
										.getIdsImagenes().get(0));
							}
						} catch (Excepcion e) {
							// Excepcion reports through its own lanzarExcepcion, and other errors
							// show a dialog; either way the gift line is left partly filled.
							e.lanzarExcepcion(context);
						} catch (Exception e) {
							Dialogo.dialogoSimple(context,
									"No se pudo obtener el artículo");
						}
					}
				} else {
					linea_regalo = null;
					articuloRegalo = null;
				}
			} else {
				linea_regalo = null;
				articuloRegalo = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Checks the boxes in a fixed order and stops at the first failure, showing a message,
	 * focusing the box and returning false. Boxes that were never created are null and skipped.
	 * true is returned only when everything passes.
	 */
	private boolean comprobarValores() throws Exception {
		boolean resultado = false;
		if ((etX != null) && (etX.getText().toString().equals(""))) {
			Dialogo.dialogoSimple(context, "Las medidas no pueden ser vacías");
			etX.requestFocus();
		} else if ((etY != null) && (etY.getText().toString().equals(""))) {
			Dialogo.dialogoSimple(context, "Las medidas no pueden ser vacías");
			etY.requestFocus();
		} else if ((etZ != null) && (etZ.getText().toString().equals(""))) {
			Dialogo.dialogoSimple(context, "Las medidas no pueden ser vacías");
			etZ.requestFocus();
		} else if ((etTotal != null) && (etTotal.getText().toString().equals(""))) {
			Dialogo.dialogoSimple(context,
					"El total de medida no puede ser vacío");
			etTotal.requestFocus();
		} else if ((etUnidadesMedidas != null)
				&& (etUnidadesMedidas.getText().toString().equals(""))) {
			Dialogo.dialogoSimple(context,
					"Las unidades de medidas no pueden ser vacías");
			etUnidadesMedidas.requestFocus();
		} else if ((etUnidadesFormato != null)
				&& (etUnidadesFormato.getText().toString().equals(""))) {
			Dialogo.dialogoSimple(context, "Las unidades no pueden ser vacías");
			etUnidadesFormato.requestFocus();
		} else if ((piezas_visibles) && (etPiezas != null)
				&& (etPiezas.getText().toString().equals(""))) {
			Dialogo.dialogoSimple(context, "El nº de piezas no puede ser vacío");
			etPiezas.requestFocus();
		} else if (etCantidad.getText().toString().equals("")) {
			Dialogo.dialogoSimple(context, "La cantidad no puede ser vacía");
			etCantidad.requestFocus();
		} else if ((bd.isExistenciaNegativa())
				&& (formatearCajaCantidad.getDoubleValue() < 0)) {
			// A negative quantity is refused when bd.isExistenciaNegativa() is true, while zero is
			// refused in every case.
			Dialogo.dialogoSimple(context,
					"La cantidad no puede ser negativa");
			etCantidad.requestFocus();
		} else if (formatearCajaCantidad.getDoubleValue() == 0) {
			Dialogo.dialogoSimple(context, "La cantidad no puede ser cero");
			etCantidad.requestFocus();
		} else if (etPrecio.getText().toString().equals("")) {
			Dialogo.dialogoSimple(context, "El precio no puede ser vacío");
			etPrecio.requestFocus();
		} else if ((!bd.isPedidosNegativos())
				&& (formatearCajaPrecio.getDoubleValue() < 0)) {
			// Negative prices are refused unless isPedidosNegativos allows them.
			Dialogo.dialogoSimple(context, "El precio no puede ser negativo");
			etPrecio.requestFocus();
		} else {
			bd.close();
			resultado = true;
		}
		return resultado;
	}

	// Moves the part of the quantity that exceeds the available stock to
	// reservation lines
	private void comprobarStockDocumentoPedidos() throws Exception {
		// Reservation lines (reserva 1) skip the split below: their whole typed amount becomes
		// reservations and their quantity is set to 0.
		if (linea.getReserva() != 1) {
			// Document units for this article; when modifying, the line's original amount is
			// subtracted below so it is not counted twice.
			double cantidad_provisional = Actividad_Documento
					.controlStock(articulo.getProducto() + articulo.getArticulo());
			double cantidad_escogida = formatearCajaCantidad.getDoubleValue();
			double cantidad_regalada = 0;
			boolean regalo_mismo_producto = true;
			// With no gift, cantidad_regalada stays 0 and the same-product path is taken.
			if (linea_regalo != null) {
				if ((linea_regalo.getProducto().equals(linea.getProducto()))
						&& (linea_regalo.getArticulo() == linea.getArticulo())) {
					cantidad_regalada = linea_regalo.getCantidad();
					regalo_mismo_producto = true;
				} else {
					cantidad_regalada = linea_regalo.getCantidad();
					regalo_mismo_producto = false;
				}
			}
			if (accion.equals("Modificar") && (cantidad_modificar != 0)) {
				cantidad_provisional -= cantidad_modificar;
			}
			if (regalo_mismo_producto) {
				// Nothing is split when available stock covers chosen, gift and provisional units
				// together, or when negative stock is allowed.
				if ((articulo.getDisponible() < (cantidad_escogida
						+ cantidad_regalada + cantidad_provisional))
						&& (!bd.isExistenciaNegativa())) {
					// No stock is left at all. The whole quantity moves to a reservation clone of
					// the line, linea becomes null, and any gift is reserved in full.
					if (cantidad_provisional >= articulo.getDisponible()) {
						linea_reserva = (Linea) linea.clone();
						linea_reserva.setCantidad(0);
						linea_reserva.setReserva(1);
						linea_reserva.setReservas(cantidad_escogida);
						actualizarPrecios(linea_reserva.getReservas(),
								linea_reserva.getPrecio(), linea_reserva,
								linea_reserva.getDescuento());
						linea = null;
						if (linea_regalo != null) {
							linea_regalo.setReserva(1);
							linea_regalo.setReservas(linea_regalo.getCantidad());
							linea_regalo.setCantidad(0);
						}
					} else {
						// The sold quantity fits but the gift does not, so the gift keeps what is
						// left and a reservation clone of the gift holds the rest. Example:
						// available 10, provisional 2, chosen 7, gift 3. The total of 12 exceeds
						// 10, but 9 ≤ 10, so the gift keeps 1 and 2 are reserved.
						if (cantidad_escogida + cantidad_provisional <= articulo
								.getDisponible()) {
							linea.setCantidad(cantidad_escogida);
							actualizarPrecios(linea.getCantidad(),
									linea.getPrecio(), linea, linea.getDescuento());
							if (linea_regalo != null) {
								linea_regalo.setCantidad(Varios.redondear(
										articulo.getDisponible() - cantidad_escogida
												- cantidad_provisional, 4));
								linea_reserva = (Linea) linea_regalo.clone();
								linea_reserva.setCantidad(0);
								linea_reserva.setReserva(1);
								linea_reserva.setReservas(cantidad_regalada
										- (articulo.getDisponible() - cantidad_escogida - cantidad_provisional));
							}
						} else {
							// Even the sold quantity does not fit. The line keeps the rest of the
							// stock, a reservation clone of the line holds the difference, and the
							// gift is fully reserved. Example: available 10, provisional 4, chosen
							// 8 gives 6 sold and 2 reserved.
							double cantidad = Varios.redondear(articulo.getDisponible()
									- cantidad_provisional, 4);
							double reservas = cantidad_escogida - cantidad;
							linea.setCantidad(cantidad);
							actualizarPrecios(linea.getCantidad(),
									linea.getPrecio(), linea, linea.getDescuento());
							if (linea_regalo != null) {
								linea_regalo.setCantidad(0);
								linea_regalo.setReservas(cantidad_regalada);
								linea_regalo.setReserva(1);
							}
							linea_reserva = (Linea) linea.clone();
							linea_reserva.setCantidad(0);
							linea_reserva.setReserva(1);
							linea_reserva.setReservas(reservas);
							actualizarPrecios(linea_reserva.getReservas(),
									linea_reserva.getPrecio(), linea_reserva,
									linea_reserva.getDescuento());
						}
					}
				}
			} else {
				// A gift of another article is checked against that article's getStock plus its
				// provisional units, and is reserved in full when short. The line is then split
				// the same way as above, without the gift's units.
				double cantidad_provisional_regalo = Actividad_Documento.controlStock(articuloRegalo
						.getProducto() + articuloRegalo.getArticulo());
				if ((cantidad_regalada + cantidad_provisional_regalo > articuloRegalo.getStock())
						&& (!bd.isExistenciaNegativa())) {
					linea_regalo.setReserva(1);
					linea_regalo.setReservas(linea_regalo.getCantidad());
					linea_regalo.setCantidad(0);
				}
				if ((articulo.getDisponible() < (cantidad_escogida + cantidad_provisional))
						&& (!bd.isExistenciaNegativa())) {
					if (cantidad_provisional >= articulo.getDisponible()) {
						linea_reserva = (Linea) linea.clone();
						linea_reserva.setCantidad(0);
						linea_reserva.setReserva(1);
						linea_reserva.setReservas(cantidad_escogida);
						actualizarPrecios(linea_reserva.getReservas(),
								linea_reserva.getPrecio(), linea_reserva,
								linea_reserva.getDescuento());
						linea = null;
					} else {
						double cantidad = Varios.redondear(articulo.getDisponible()
								- cantidad_provisional, 4);
						double reservas = cantidad_escogida - cantidad;
						linea.setCantidad(cantidad);
						actualizarPrecios(linea.getCantidad(),
								linea.getPrecio(), linea, linea.getDescuento());
						linea_reserva = (Linea) linea.clone();
						linea_reserva.setCantidad(0);
						linea_reserva.setReserva(1);
						linea_reserva.setReservas(reservas);
						actualizarPrecios(linea_reserva.getReservas(),
								linea_reserva.getPrecio(), linea_reserva,
								linea_reserva.getDescuento());
					}
				}
			}
			bd.close();
		} else {
			linea.setCantidad(0);
			linea.setReservas(formatearCajaCantidad.getDoubleValue());
		}
	}

	/**
	 * Returns true when the requested total fits both the article's available stock and the sum,
	 * over its lots, of stock minus the units of that lot already on the document. When modifying,
	 * the line's original amount is added back for its own lot. Example: lot A stock 5 with 2 used
	 * and lot B stock 4 with none used give 7, enough for a total of 7.
	 */
	private boolean comprobarStockLotes(Lote[] lote, String producto,
			double cantidad_total) throws Exception {
		boolean resultado = false;
		double disponible_lotes = 0;
		double control_stock_lote;
		// A total above the article's available stock fails before the lots are examined, whatever
		// the negative-stock settings.
		if (cantidad_total <= articulo.getDisponible()) {
			for (int i = 0; i < lote.length; i++) {
				control_stock_lote = Actividad_Documento
						.controlStockLote(articulo.getProducto()
								+ articulo.getArticulo(), lote[i].getLote());
				if (accion.equals("Modificar") && (cantidad_modificar != 0)) {
					if (lote[i].getLote().equals(linea.getLote())) {
						disponible_lotes += lote[i].getStock() - control_stock_lote;
						disponible_lotes += cantidad_modificar;
					} else {
						disponible_lotes += lote[i].getStock() - control_stock_lote;
					}
				} else {
					disponible_lotes += lote[i].getStock() - control_stock_lote;
				}
			}
			// A lot shortage fails only when negative stock is not allowed, or is allowed but not
			// for lots.
			if (((!bd.isExistenciaNegativa()) && (disponible_lotes < cantidad_total))
					|| ((bd.isExistenciaNegativa())
							&& (!bd.isExistenciaNegativaLotes()) && (disponible_lotes < cantidad_total))) {
				return resultado;
			}
			bd.close();
			resultado = true;
		}
		return resultado;
	}

	/**
	 * Copies the typed dimensions onto the line and turns them into a quantity. The gift and
	 * reservation lines get the same values only when they have the same producto and articulo.
	 * Empty boxes leave the stored dimensions unchanged.
	 */
	private void actualizarMedidas() throws Exception {
		if (((articulo.getTipoProducto() & Constantes.PRODUCTO_MEDIDA_LARGO) == Constantes.PRODUCTO_MEDIDA_LARGO)
				&& !etX.getText().toString().equals("")) {
			linea.setLargo(Double.parseDouble(etX.getText().toString()));
			if ((linea_regalo != null)
					&& linea_regalo.getProducto().equals(linea.getProducto())
					&& (linea_regalo.getArticulo() == linea.getArticulo())) {
				linea_regalo.setLargo(Double.parseDouble(etX.getText()
						.toString()));
			}
			if ((linea_reserva != null)
					&& linea_reserva.getProducto().equals(linea.getProducto())
					&& (linea_reserva.getArticulo() == linea.getArticulo())) {
				linea_reserva.setLargo(Double.parseDouble(etX.getText()
						.toString()));
			}
		}
		if (((articulo.getTipoProducto() & Constantes.PRODUCTO_MEDIDA_LARGOANCHO) == Constantes.PRODUCTO_MEDIDA_LARGOANCHO)
				&& !etX.getText().toString().equals("")
				&& !etY.getText().toString().equals("")) {
			linea.setLargo(Double.parseDouble(etX.getText().toString()));
			linea.setAncho(Double.parseDouble(etY.getText().toString()));
			if ((linea_regalo != null)
					&& linea_regalo.getProducto().equals(linea.getProducto())
					&& (linea_regalo.getArticulo() == linea.getArticulo())) {
				linea_regalo.setLargo(Double.parseDouble(etX.getText()
						.toString()));
				linea_regalo.setAncho(Double.parseDouble(etY.getText()
						.toString()));
			}
			if ((linea_reserva != null)
					&& linea_reserva.getProducto().equals(linea.getProducto())
					&& (linea_reserva.getArticulo() == linea.getArticulo())) {
				linea_reserva.setLargo(Double.parseDouble(etX.getText()
						.toString()));
				linea_reserva.setAncho(Double.parseDouble(etY.getText()
						.toString()));
			}
		}
		if (((articulo.getTipoProducto() & Constantes.PRODUCTO_MEDIDA_LARGOANCHOGRUESO) == Constantes.PRODUCTO_MEDIDA_LARGOANCHOGRUESO)
				&& !etX.getText().toString().equals("")
				&& !etY.getText().toString().equals("")
				&& !etZ.getText().toString().equals("")) {
			linea.setLargo(Double.parseDouble(etX.getText().toString()));
			linea.setAncho(Double.parseDouble(etY.getText().toString()));
			linea.setGrueso(Double.parseDouble(etZ.getText().toString()));
			if ((linea_regalo != null)
					&& linea_regalo.getProducto().equals(linea.getProducto())
					&& (linea_regalo.getArticulo() == linea.getArticulo())) {
				linea_regalo.setLargo(Double.parseDouble(etX.getText()
						.toString()));
				linea_regalo.setAncho(Double.parseDouble(etY.getText()
						.toString()));
				linea_regalo.setGrueso(Double.parseDouble(etZ.getText()
						.toString()));
			}
			if ((linea_reserva != null)
					&& linea_reserva.getProducto().equals(linea.getProducto())
					&& (linea_reserva.getArticulo() == linea.getArticulo())) {
				linea_reserva.setLargo(Double.parseDouble(etX.getText()
						.toString()));
				linea_reserva.setAncho(Double.parseDouble(etY.getText()
						.toString()));
				linea_reserva.setGrueso(Double.parseDouble(etZ.getText()
						.toString()));
			}
		}
		// Calculated measures take the quantity already computed in the quantity box and store the
		// units separately, using 1 when there is no units box.
		if ((articulo.getTipoProducto() & Constantes.PRODUCTO_MEDIDA_CALCULADA) == Constantes.PRODUCTO_MEDIDA_CALCULADA) {
			double unidades = 1;
			if (etUnidadesMedidas != null) {
				unidades = Double.parseDouble(etUnidadesMedidas.getText()
						.toString());
			}
			linea.setCantidad(formatearCajaCantidad.getDoubleValue());
			linea.setCantidadMedida(unidades);
			if ((linea_regalo != null)
					&& linea_regalo.getProducto().equals(linea.getProducto())
					&& (linea_regalo.getArticulo() == linea.getArticulo())) {
				linea_regalo.setCantidad(linea.getCantidad());
				linea_regalo.setCantidadMedida(linea.getCantidadMedida());
			}
			if ((linea_reserva != null)
					&& linea_reserva.getProducto().equals(linea.getProducto())
					&& (linea_reserva.getArticulo() == linea.getArticulo())) {
				linea_reserva.setCantidad(linea.getCantidad());
				linea_reserva.setCantidadMedida(linea.getCantidadMedida());
			}
		} else if ((articulo.getTipoProducto() & Constantes.PRODUCTO_MEDIDA_NOCALCULADA) != Constantes.PRODUCTO_MEDIDA_NOCALCULADA) {
			// Unless the non-calculated flag is set, the quantity is the product of the dimensions
			// converted to the stock scale. An empty box gives 1 before conversion, and an axis
			// that is not calculated counts as 1. Example: X 2 and Y 3, both calculated and
			// already in the stock scale, give 6; with Y not calculated, 2. With the
			// non-calculated flag, the quantity stays as typed.
			double x = 1, y = 1, z = 1;
			if (etX != null) {
				if (!etX.getText().toString().equals("")) {
					x = Double.parseDouble(etX.getText().toString());
				} else {
					x = 1;
				}
			}
			if (etY != null) {
				if (!etY.getText().toString().equals("")) {
					y = Double.parseDouble(etY.getText().toString());
				} else {
					y = 1;
				}
			}
			if (etZ != null) {
				if (!etZ.getText().toString().equals("")) {
					z = Double.parseDouble(etZ.getText().toString());
				} else {
					z = 1;
				}
			}
			if (articulo.getMedidas().get(0).getCalculaX() == 1) {
				x = Varios.conversorMedidas(x, articulo.getMedidas().get(0)
						.getEscalaX(),
						articulo.getMedidas().get(0).getEscalaExistencias());
			} else {
				x = 1;
			}
			if (articulo.getMedidas().get(0).getCalculaY() == 1) {
				y = Varios.conversorMedidas(y, articulo.getMedidas().get(0)
						.getEscalaY(),
						articulo.getMedidas().get(0).getEscalaExistencias());
			} else {
				y = 1;
			}
			if (articulo.getMedidas().get(0).getCalculaZ() == 1) {
				z = Varios.conversorMedidas(z, articulo.getMedidas().get(0)
						.getEscalaZ(),
						articulo.getMedidas().get(0).getEscalaExistencias());
			} else {
				z = 1;
			}
			linea.setCantidad(x * y * z);
			linea.setCantidadMedida(0);
			if ((linea_regalo != null)
					&& linea_regalo.getProducto().equals(linea.getProducto())
					&& (linea_regalo.getArticulo() == linea.getArticulo())) {
				linea_regalo.setCantidad(x * y * z);
				linea_regalo.setCantidadMedida(0);
			}
			if ((linea_reserva != null)
					&& linea_reserva.getProducto().equals(linea.getProducto())
					&& (linea_reserva.getArticulo() == linea.getArticulo())) {
				linea_reserva.setCantidad(x * y * z);
				linea_reserva.setCantidadMedida(0);
			}
		}
	}

	/**
	 * Returns null when loading fails, after the error has been reported; callers store the result
	 * as is.
	 */
	private Lote[] obtenerLotes(int cod_articulo, String producto,
			int cod_almacen) {
		Lote[] lotes = null;
		try {
			lotes = Articulo.obtenerLotesArticulo(producto, cod_articulo,
					cod_almacen, context);
		} catch (Excepcion e) {
			e.lanzarExcepcion(context);
		} catch (Exception e) {
			Dialogo.dialogoSimple(context,
					"No se han podido cargar los lotes");
		}
		return lotes;
	}

	private void actualizarFormato() throws Exception {
		Spinner spFormato = (Spinner) findViewById(R.id.spFormato);
		// The spinner is looked up again rather than taken from the field; its position indexes
		// getFormatos() in the order configurarInterfazFormato added the names.
		int pos = spFormato.getSelectedItemPosition();
		linea.setIdUnidadEnvase(articulo.getFormatos().get(pos).getId());
		linea.setFormato(true);
		if (!etPiezas.getText().toString().equals("")) {
			linea.setPiezasEnvase(formatearCajaPiezasFormato.getDoubleValue());
		}
		if (!etUnidadesFormato.getText().toString().equals("")) {
			linea.setCantidadEnvase(formatearCajaUnidadesFormato
					.getDoubleValue());
		}
		// Gift and reservation lines of the same article get the same format, units and pieces, so
		// every line for the article carries one format.
		if ((linea_regalo != null)
				&& linea_regalo.getProducto().equals(linea.getProducto())
				&& (linea_regalo.getArticulo() == linea.getArticulo())) {
			linea_regalo.setIdUnidadEnvase(articulo.getFormatos().get(pos)
					.getId());
			linea_regalo.setFormato(true);
			if (!etPiezas.getText().toString().equals("")) {
				linea_regalo.setPiezasEnvase(formatearCajaPiezasFormato
						.getDoubleValue());
			}
			if (!etUnidadesFormato.getText().toString().equals("")) {
				linea_regalo.setCantidadEnvase(formatearCajaUnidadesFormato
						.getDoubleValue());
			}
		}
		if ((linea_reserva != null)
				&& linea_reserva.getProducto().equals(linea.getProducto())
				&& (linea_reserva.getArticulo() == linea.getArticulo())) {
			linea_reserva.setIdUnidadEnvase(articulo.getFormatos().get(pos)
					.getId());
			linea_reserva.setFormato(true);
			if (!etPiezas.getText().toString().equals("")) {
				linea_reserva.setPiezasEnvase(formatearCajaPiezasFormato
						.getDoubleValue());
			}
			if (!etUnidadesFormato.getText().toString().equals("")) {
				linea_reserva.setCantidadEnvase(formatearCajaUnidadesFormato
						.getDoubleValue());
			}
		}
	}

	private void nuevaLinea() {
		try {
			boolean hay_stock, comprobar_lotes;
			String mensaje_stock;
			// When validation fails nothing on the line changes; the message has already been
			// shown.
			if (comprobarValores()) {
				// Measures and format are copied onto the line before any stock check, so the
				// checks see the derived quantity.
				if (articulo.isMedida()) {
					actualizarMedidas();
				}
				if (articulo.isFormato()) {
					actualizarFormato();
				}
				if ((linea != null) && accion.equals("Insertar")) {
					if (linea_regalo != null) {
						linea.setCodigo(Actividad_Documento.ultima_linea);
						linea.setLineaRelacionada(Actividad_Documento.ultima_linea + 1);
						linea_regalo.setCodigo(Actividad_Documento.ultima_linea + 1);
						linea_regalo.setLineaRelacionada(Actividad_Documento.ultima_linea);
					} else {
						linea.setCodigo(Actividad_Documento.ultima_linea);
						linea.setLineaRelacionada(-1);
					}
				}
				// On orders a stock shortage never blocks; the excess becomes reservation lines
				// instead.
				if (tipo_documento == Constantes.PEDIDO) {
					comprobarStockDocumentoPedidos();
					// The reservation takes the next free code, after the gift's; when modifying,
					// it takes the counter's code and advances it, as the document does not. When
					// the whole quantity is reserved it replaces the line and keeps the line's code.
					if ((linea_reserva != null) && (linea != null)) {
						if (accion.equals("Modificar")) {
							linea_reserva.setCodigo(Actividad_Documento.ultima_linea);
							Actividad_Documento.ultima_linea++;
						} else {
							linea_reserva.setCodigo(Actividad_Documento.ultima_linea
									+ ((linea_regalo != null) ? 2 : 1));
						}
					}
					// The article's description becomes the observations of the line and of a
					// reservation of the same article. A reservation of another article, the
					// gift's, takes the gift article's description.
					if (!articulo.getDescripcion().equals("")) {
						if (linea != null) {
							linea.setObservaciones(articulo.getDescripcion());
						}
						if (linea_reserva != null) {
							if (linea_reserva.getProducto()
									.equals(articulo.getProducto())
									&& (linea_reserva.getArticulo() == articulo
											.getArticulo())) {
								linea_reserva.setObservaciones(articulo
										.getDescripcion());
							} else {
								linea_reserva.setObservaciones(articuloRegalo
										.getDescripcion());
							}
						}
					}
					// A gift gets its article's description only when it is a different article
					// from the one sold.
					if (articuloRegalo != null) {
						if (!articuloRegalo.getProducto().equals(
								articulo.getProducto())) {
							if (!articuloRegalo.getDescripcion().equals("")) {
								linea_regalo.setObservaciones(articuloRegalo
										.getDescripcion());
							}
						} else {
							if ((articuloRegalo.getArticulo() != articulo
									.getArticulo())
									&& (!articuloRegalo.getDescripcion()
											.equals(""))) {
								linea_regalo.setObservaciones(articuloRegalo
										.getDescripcion());
							}
						}
					}
					// The result always has three entries in this order: line, reservation, gift.
					// Any of them may be null.
					lineas.add(linea);
					lineas.add(linea_reserva);
					lineas.add(linea_regalo);
					Intent intent = new Intent();
					intent.putExtra("Lineas", lineas);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					// For other documents the result starts with the line alone. lineas is cleared
					// on each attempt, so a retry after a stock message rebuilds it. When
					// modifying, any gift or reservation is dropped.
					lineas.clear();
					lineas.add(linea);
					if (accion.equals("Modificar")) {
						linea_regalo = null;
						linea_reserva = null;
					}
					comprobar_lotes = false;
					hay_stock = true;
					mensaje_stock = "No dispone de stock suficiente";
					// Lot articles get their lots attached now, which also routes the result
					// through the lot screen.
					if ((articulo.getTipoProducto() & Constantes.PRODUCTO_LOTES) == Constantes.PRODUCTO_LOTES) {
						Lote[] lotes = obtenerLotes(linea.getArticulo(),
								linea.getProducto(), linea.getAlmacen());
						linea.setLotes(lotes);
						comprobar_lotes = true;
					}
					// Packaging lines that go with the article
					if ((articulo.getTipoArticulo() & 0x4000) == 16384) {
						// Each packaging entry becomes its own line, loaded for the "cod_almacen"
						// preference warehouse. Relation 0 multiplies the sold quantity by the
						// entry's amount; any other relation divides by it. Example: amount 6 with
						// 12 units sold gives 72 or 2.
						ArrayList<Envase> envases = articulo.getEnvases();
						for (int i = 0; i < envases.size(); i++) {
							try {
								Articulo articulo_envase = new Articulo();
								int cod_almacen = preferences.getInt(
										"cod_almacen", -1);
								articulo_envase.setProducto(envases.get(i)
										.getProducto());
								articulo_envase.setArticulo(envases.get(i)
										.getArticulo());
								articulo_envase.obtenerArticulo(cod_almacen,
										context);
								Linea lp = new Linea();
								lp.setArticulo(articulo_envase.getArticulo());
								lp.setDescripcion(articulo_envase.getNombre());
								lp.setAlmacen(preferences.getInt(
										"cod_almacen", -1));
								lp.setIva(articulo_envase.getTipoIva());
								lp.setProducto(articulo_envase.getProducto());
								lp.setNombre(articulo_envase.getNombre());
								lp.setActividad(articulo_envase.getActividad());
								lp.setTocaExistencias(articulo_envase
										.getTocaExistencia());
								lp.setTipoIvaDocumento(linea
										.getTipoIvaDocumento());
								lp.setConversion(articulo_envase
										.getConversion());
								lp.setCualidades(articulo_envase
										.getCualidades());
								lp.setDocumento(tipo_documento);
								lp.setTipoProducto(articulo_envase
										.getTipoProducto());
								if (articulo_envase.getIdsImagenes().size() > 0) {
									lp.setIdImagen(articulo_envase
											.getIdsImagenes().get(0));
								}
								if (envases.get(i).getRelacion() == 0) {
									lp.setCantidad(Varios.redondear((envases
											.get(i).getCantidad() * linea.getCantidad()), 4));
								} else {
									lp.setCantidad(Varios.redondear((linea.getCantidad() / envases
											.get(i).getCantidad()), 4));
								}
								// Only billable packaging is priced here, using the sold line's
								// discount.
								if (envases.get(i).isFacturable()) {
									String descuento = linea.getDescuento();
									double precio, precioReal, importe;
									if (lp.getTipoIvaDocumento() == Constantes.IVADOCUMENTO_B) {
										precio = articulo_envase.getPrecio();
										precio = Varios.redondear(precio,
												articulo_envase.getDecimales());
										precioReal = precio
												- Varios.calculoDescuento(precio, descuento);
										precioReal = Varios.redondear(precioReal, 4);
										importe = precioReal * lp.getCantidad();
										importe = Varios.redondear(importe, 2);
										lp.setPrecio(precio);
										lp.setPrecioReal(precioReal);
										lp.setImporteLinea(importe);
										lp.setDescuento(descuento);
										lp.setIva(articulo_envase.getTipoIva());
										lp.setPrecioInterfaz(precio);
										lp.setImporteInterfaz(importe);
									} else if (!iva_incluido) {
										precio = articulo_envase.getPrecio();
										precio = Varios.redondear(precio,
												articulo_envase.getDecimales());
										precioReal = precio
												- Varios.calculoDescuento(precio, descuento);
										precioReal = Varios.redondear(precioReal, 4);
										importe = precioReal * lp.getCantidad();
										importe = Varios.redondear(importe, 2);
										lp.setPrecio(precio);
										lp.setPrecioReal(precioReal);
										lp.setImporteLinea(importe);
										lp.setDescuento(descuento);
										lp.setIva(articulo_envase.getTipoIva());
										lp.setPrecioInterfaz(precio);
										lp.setImporteInterfaz(importe);
									} else {
										// With VAT included, the stored price stays the packaging
										// article's own price, while the interface shows it with
										// VAT applied and an amount computed from that.
										precio = articulo_envase.getPrecio();
										precio = Varios.redondear(precio,
												articulo_envase.getDecimales());
										precioReal = precio
												- Varios.calculoDescuento(precio, descuento);
										precioReal = Varios.redondear(precioReal, 4);
										importe = precioReal * lp.getCantidad();
										importe = Varios.redondear(importe, 2);
										lp.setPrecio(precio);
										lp.setPrecioReal(precioReal);
										lp.setImporteLinea(importe);
										lp.setDescuento(descuento);
										lp.setIva(articulo_envase.getTipoIva());
										double precioMostrar = articulo_envase.getPrecio();
										precioMostrar = Varios.redondear(precioMostrar,
												articulo_envase.getDecimales());
										precioMostrar = Varios.aplicarIVA(precioMostrar,
												bd.obtenerIva(articulo_envase.getTipoIva()),
												0.0);
										precioMostrar = Varios.redondear(precioMostrar,
												articulo_envase.getDecimales());
										double precioRealMostrar = precioMostrar
												- Varios.calculoDescuento(
														precioMostrar, descuento);
										precioRealMostrar = Varios.redondear(
												precioRealMostrar, 4);
										double importeMostrar = precioRealMostrar
												* lp.getCantidad();
										importeMostrar = Varios.redondear(importeMostrar, 2);
										lp.setPrecioInterfaz(precioMostrar);
										lp.setImporteInterfaz(importeMostrar);
										bd.close();
									}
								}
								// Packaging with lots also sends the result through the lot
								// screen.
								if ((articulo_envase.getTipoProducto() & Constantes.PRODUCTO_LOTES) == Constantes.PRODUCTO_LOTES) {
									Lote[] lotes = obtenerLotes(
											lp.getArticulo(),
											lp.getProducto(), lp.getAlmacen());
									lp.setLotes(lotes);
									comprobar_lotes = true;
								}
								lineas.add(lp);
							} catch (Excepcion e) {
								// A packaging article that cannot be loaded is reported and
								// skipped, and the loop carries on with the next one.
								e.lanzarExcepcion(context);
							} catch (Exception e) {
								Dialogo.dialogoSimple(context,
										"No se pudo obtener el artículo"
												+ envases.get(i).getProducto());
							}
						}
					}
					// A gift whose article type has bit 0x4000 is always added. Otherwise it is
					// added with its lots when it has lots, or when it has none of the length,
					// length-width or length-width-thickness flags; in the remaining case it is
					// left out.
					if (linea_regalo != null) {
						if ((linea_regalo.getTipoArticulo() & 0x4000) == 16384) {
							lineas.add(linea_regalo);
							if ((linea_regalo.getTipoProducto() & Constantes.PRODUCTO_LOTES) == Constantes.PRODUCTO_LOTES) {
								Lote[] lotes = obtenerLotes(
										linea_regalo.getArticulo(),
										linea_regalo.getProducto(),
										linea_regalo.getAlmacen());
								linea_regalo.setLotes(lotes);
								comprobar_lotes = true;
							}
						} else {
							if ((linea_regalo.getTipoProducto() & Constantes.PRODUCTO_LOTES) == Constantes.PRODUCTO_LOTES) {
								lineas.add(linea_regalo);
								Lote[] lotes = obtenerLotes(
										linea_regalo.getArticulo(),
										linea_regalo.getProducto(),
										linea_regalo.getAlmacen());
								linea_regalo.setLotes(lotes);
								comprobar_lotes = true;
							} else if (((linea_regalo.getTipoProducto() & Constantes.PRODUCTO_MEDIDA_LARGO) != Constantes.PRODUCTO_MEDIDA_LARGO)
									&& ((linea_regalo.getTipoProducto() & Constantes.PRODUCTO_MEDIDA_LARGOANCHO) != Constantes.PRODUCTO_MEDIDA_LARGOANCHO)
									&& ((linea_regalo.getTipoProducto() & Constantes.PRODUCTO_MEDIDA_LARGOANCHOGRUESO) != Constantes.PRODUCTO_MEDIDA_LARGOANCHOGRUESO)) {
								lineas.add(linea_regalo);
							}
						}
					}
					// Stock is enforced only when negative stock is not allowed, and only lines
					// with tocaExistencias 1 can fail.
					if (!bd.isExistenciaNegativa()) {
						if (linea_regalo != null) {
							double cantidad_provisional = Actividad_Documento
									.controlStock(articulo.getProducto()
											+ articulo.getArticulo());
							double cantidad_escogida = linea.getCantidad();
							double cantidad_regalada = linea_regalo.getCantidad();
							// For a gift of the same article, line and gift together must fit. Lot
							// articles are checked per lot; others are checked against available
							// stock minus provisional units.
							if ((linea_regalo.getProducto().equals(linea
									.getProducto()))
									&& (linea_regalo.getArticulo() == linea
											.getArticulo())) {
								if ((linea.getTipoProducto() & Constantes.PRODUCTO_LOTES) == Constantes.PRODUCTO_LOTES) {
									if ((!comprobarStockLotes(
											linea.getLotes(),
											linea.getProducto()
													+ linea.getArticulo(),
											cantidad_escogida
													+ cantidad_regalada))
											&& (linea.getTocaExistencias() == 1)) {
										hay_stock = false;
										mensaje_stock = "No dispone de stock suficiente para el producto y el regalo";
									}
								} else {
									if (accion.equals("Modificar")
											&& (cantidad_modificar != 0)) {
										cantidad_provisional -= cantidad_modificar;
									}
									if ((articulo.getDisponible() < (cantidad_escogida
											+ cantidad_regalada + cantidad_provisional))
											&& (linea.getTocaExistencias() == 1)) {
										hay_stock = false;
										mensaje_stock = "No dispone de stock suficiente para el producto y el regalo";
									}
								}
							} else {
								// For a gift of another article, line and gift are checked
								// separately. The gift is checked against its own lots, or its
								// stock plus its provisional units, and a failure there sets the
								// gift message.
								double cantidad_provisional_regalo = Actividad_Documento
										.controlStock(articuloRegalo
												.getProducto()
												+ articuloRegalo.getArticulo());
								if ((linea.getTipoProducto() & Constantes.PRODUCTO_LOTES) == Constantes.PRODUCTO_LOTES) {
									if ((!comprobarStockLotes(
											linea.getLotes(), linea.getProducto()
													+ linea.getArticulo(),
											cantidad_escogida))
											&& (linea.getTocaExistencias() == 1)) {
										hay_stock = false;
									}
								} else {
									if (accion.equals("Modificar")
											&& (cantidad_modificar != 0)) {
										cantidad_provisional -= cantidad_modificar;
									}
									if (((articulo.getDisponible() < (cantidad_escogida + cantidad_provisional)) && (linea
											.getTocaExistencias() == 1))) {
										hay_stock = false;
									}
								}
								if ((linea_regalo.getTipoProducto() & Constantes.PRODUCTO_LOTES) == Constantes.PRODUCTO_LOTES) {
									if ((!comprobarStockLotes(
											linea_regalo.getLotes(),
											linea_regalo.getProducto()
													+ linea_regalo.getArticulo(),
											cantidad_regalada))
											&& (linea_regalo
													.getTocaExistencias() == 1)) {
										hay_stock = false;
										mensaje_stock = "No dispone de stock suficiente para el regalo";
									}
								} else {
									if (articuloRegalo.getStock() < (cantidad_regalada + cantidad_provisional_regalo)
											&& (linea_regalo
													.getTocaExistencias() == 1)) {
										hay_stock = false;
										mensaje_stock = "No dispone de stock suficiente para el regalo";
									}
								}
							}
						} else {
							// With no gift, the line alone must fit its lots, or the available
							// stock after provisional units.
							if ((linea.getTipoProducto() & Constantes.PRODUCTO_LOTES) == Constantes.PRODUCTO_LOTES) {
								if ((!comprobarStockLotes(linea.getLotes(),
										linea.getProducto()
												+ linea.getArticulo(),
										linea.getCantidad()))
										&& (linea.getTocaExistencias() == 1)) {
									hay_stock = false;
								}
							} else {
								double cantidad_provisional = Actividad_Documento
										.controlStock(articulo.getProducto()
												+ articulo.getArticulo());
								if (accion.equals("Modificar")
										&& (cantidad_modificar != 0)) {
									cantidad_provisional -= cantidad_modificar;
								}
								if ((articulo.getDisponible() < (linea
										.getCantidad() + cantidad_provisional))
										&& (linea.getTocaExistencias() == 1)) {
									hay_stock = false;
								}
							}
						}
					}
					// Lines that do not move stock carry the article's manual cost.
					if (linea.getTocaExistencias() == 0) {
						linea.setCostoManual(articulo.getCostoManual());
					}
					if ((linea_regalo != null)
							&& (linea_regalo.getTocaExistencias() == 0)) {
						linea_regalo.setCostoManual(articuloRegalo
								.getCostoManual());
					}
					if (!articulo.getDescripcion().equals("")) {
						linea.setObservaciones(articulo.getDescripcion());
					}
					if (articuloRegalo != null) {
						if (!articuloRegalo.getProducto().equals(
								articulo.getProducto())) {
							if (!articuloRegalo.getDescripcion().equals("")) {
								linea_regalo.setObservaciones(articuloRegalo
										.getDescripcion());
							}
						} else {
							if ((articuloRegalo.getArticulo() != articulo
									.getArticulo())
									&& (!articuloRegalo.getDescripcion()
											.equals(""))) {
								linea_regalo.setObservaciones(articuloRegalo
										.getDescripcion());
							}
						}
					}
					// On insert, cantidad_modificar is 0 and a zero quantity was refused, so
					// inserts always take the second branch: lot articles go to the lot screen and
					// others return at once. When editing, an unchanged quantity returns directly,
					// except with actividad 9 and lots, which go to the lot screen.
					if (hay_stock) {
						if (cantidad_modificar == formatearCajaCantidad
								.getDoubleValue()) {
							if (actividad == 9) {
								if (comprobar_lotes) {
									Intent intent = new Intent(context,
											Actividad_Documento_ConfiguracionLote.class);
									intent.putExtra("Lineas", lineas);
									intent.putExtra("Accion", accion);
									intent.putExtra("CantidadModificar",
											cantidad_modificar);
									intent.putExtra("Actividad", actividad);
									// With ELECCION_LOTES, onActivityResult forwards the lines chosen there
									// to this screen's caller.
									startActivityForResult(intent, ELECCION_LOTES);
								} else {
									Intent intent = new Intent();
									intent.putExtra("Lineas", lineas);
									setResult(RESULT_OK, intent);
									finish();
								}
							} else {
								Intent intent = new Intent();
								intent.putExtra("Lineas", lineas);
								setResult(RESULT_OK, intent);
								finish();
							}
						} else {
							if (comprobar_lotes) {
								Intent intent = new Intent(context,
										Actividad_Documento_ConfiguracionLote.class);
								intent.putExtra("Lineas", lineas);
								intent.putExtra("Accion", accion);
								intent.putExtra("CantidadModificar",
										cantidad_modificar);
								intent.putExtra("Actividad", actividad);
								startActivityForResult(intent, ELECCION_LOTES);
							} else {
								Intent intent = new Intent();
								intent.putExtra("Lineas", lineas);
								setResult(RESULT_OK, intent);
								finish();
							}
						}
					} else {
						// The screen stays open so the quantity can be changed and accepted again.
						Dialogo.dialogoSimple(context, mensaje_stock);
					}
				}
			}
			bd.close();
		} catch (Exception e) {
			Dialogo.dialogoSimple(context,
					"No se pudo completar la operación");
		}
	}

	/**
	 * Turns a container count into the quantity: count times the article's conversion goes into
	 * the quantity box, which fires twCantidad. Example: 3 containers with conversion 12 give 36.
	 * An empty box sets the quantity to 0, and errors are ignored.
	 */
	private TextWatcher twEnvase = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			try {
				if (!etEnvase.getText().toString().equals("")) {
					double cantidad_envase = formatearCajaCantidadEnvase
							.getDoubleValue();
					double cantidad_total = cantidad_envase
							* articulo.getConversion();
					// The container count itself is kept on the line, separately from the derived
					// quantity.
					linea.setCantidadEnvaseConValoracion(cantidad_envase);
					etCantidad.setText(Varios.formatearUnidades(cantidad_total));
				} else {
					etCantidad.setText("0");
				}
			} catch (Exception e) {
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Filters discount input and stores the result on the line.
	 */
	private TextWatcher twDescuento = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			try {
				// The guard makes the setText calls below, which fire this watcher again, pass
				// through without being processed.
				if (!modificando_descuento) {
					modificando_descuento = true;
					// Drops any typed character that is not a digit, '+', '.' or '-'
					if ((s.length() > 0) && (count >= 1)) {
						// Only the first inserted character is inspected. A rejected one is cut
						// out, the rest is normalised by corregirCadenaDescuento, and the cursor
						// moves to the end. If that leaves nothing, the box is emptied. A typed
						// digit also normalises the whole text.
						if (!Varios
								.isInteger(s.subSequence(start, start + 1)
										.toString())
								&& !s.subSequence(start, start + 1).toString()
										.equals("+")
								&& !s.subSequence(start, start + 1).toString()
										.equals(".")
								&& !s.subSequence(start, start + 1).toString()
										.equals("-")) {
							String cadena = s.subSequence(0, start).toString()
									+ s.subSequence(start + 1, s.length()).toString();
							if (!cadena.equals("")) {
								etDescuento.setText(Varios
										.corregirCadenaDescuento(cadena));
								etDescuento.setSelection(etDescuento.getText()
										.toString().length());
							} else {
								etDescuento.setText("");
							}
						} else if (Varios.isInteger(s.subSequence(start,
								start + 1).toString())) {
							etDescuento.setText(Varios
									.corregirCadenaDescuento(etDescuento
											.getText().toString()));
							etDescuento.setSelection(etDescuento.getText()
									.toString().length());
						}
					}
					linea.setDescuento(etDescuento.getText().toString());
					modificando_descuento = false;
				}
			} catch (Exception e) {
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Reprices when the quantity changes. Empty text and a lone "-", the start of a negative
	 * number, show amount 0 and leave the line alone.
	 */
	private TextWatcher twCantidad = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			try {
				if (!etCantidad.getText().toString().equals("")
						&& !etCantidad.getText().toString().equals("-")) {
					double cantidad;
					// Runs only when the value differs from the line's quantity, so writing the
					// same value again does not reprice. On insert, obtenerPrecio reapplies the
					// conditions and the gift. On modify, the price and discount in the boxes are
					// kept and only the amount is recalculated.
					if (formatearCajaCantidad.getDoubleValue() != linea
							.getCantidad()) {
						cantidad = formatearCajaCantidad.getDoubleValue();
						linea.setCantidad(cantidad);
						if (accion.equals("Insertar")) {
							obtenerPrecio();
						} else {
							double precio = formatearCajaPrecio
									.getDoubleValue();
							actualizarPrecios(cantidad, precio, linea,
									etDescuento.getText().toString());
							tvImporte.setText(Varios
									.formatearConDosDecimales(linea
											.getImporteInterfaz()));
						}
					}
				} else {
					tvImporte.setText("0");
				}
			} catch (Exception e) {
			}
		}
	};

	private TextWatcher twPrecioDescuento = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			try {
				// Recalculates from the current boxes whenever price or discount changes. An empty
				// price leaves the shown amount as it was.
				if (!etPrecio.getText().toString().equals("")) {
					double cantidad = formatearCajaCantidad.getDoubleValue();
					double precio = formatearCajaPrecio.getDoubleValue();
					actualizarPrecios(cantidad, precio, linea, etDescuento
							.getText().toString());
					tvImporte.setText(Varios.formatearConDosDecimales(linea
							.getImporteInterfaz()));
				}
			} catch (Exception e) {
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Computes the measure total from the dimension boxes. Unlike actualizarMedidas, an empty
	 * dimension counts as 0, so the total stays 0 until every calculated axis is filled. Axes not
	 * calculated are left out of the product. Example: X 2 and Y 1.5, both calculated, give 3.
	 * Writing etTotal fires twUnidades, which updates the quantity.
	 */
	private TextWatcher twMedida = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			double x = 1, y = 1, z = 1, total = 1;
			try {
				if (etX != null) {
					if (!etX.getText().toString().equals("")) {
						x = Double.parseDouble(etX.getText().toString());
					} else {
						x = 0.0;
					}
				}
				if (etY != null) {
					if (!etY.getText().toString().equals("")) {
						y = Double.parseDouble(etY.getText().toString());
					} else {
						y = 0.0;
					}
				}
				if (etZ != null) {
					if (!etZ.getText().toString().equals("")) {
						z = Double.parseDouble(etZ.getText().toString());
					} else {
						z = 0.0;
					}
				}
				if (articulo.getMedidas().get(0).getCalculaX() == 1) {
					x = Varios.conversorMedidas(x, articulo.getMedidas()
							.get(0).getEscalaX(),
							articulo.getMedidas().get(0)
									.getEscalaExistencias());
					total *= x;
				}
				if (articulo.getMedidas().get(0).getCalculaY() == 1) {
					y = Varios.conversorMedidas(y, articulo.getMedidas()
							.get(0).getEscalaY(),
							articulo.getMedidas().get(0)
									.getEscalaExistencias());
					total *= y;
				}
				if (articulo.getMedidas().get(0).getCalculaZ() == 1) {
					z = Varios.conversorMedidas(z, articulo.getMedidas()
							.get(0).getEscalaZ(),
							articulo.getMedidas().get(0)
									.getEscalaExistencias());
					total *= z;
				}
				etTotal.setText(Varios.formatearUnidades(total));
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Bound to one Formato through setFormato. Converts the typed format units into pieces and
	 * into the quantity, or into the measure units box for calculated measures.
	 */
	private class TwUnidadesFormato implements TextWatcher {
		private double conversion = 0, piezas = 0;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			try {
				// With both pieces and conversion, pieces are pieces-per-unit times units, and
				// quantity is pieces times conversion over pieces-per-unit, that is units times
				// conversion. Example: 4 pieces, conversion 2 and 3 units give 12 pieces and
				// quantity 6. Writing the pieces box also fires TwPiezasFormato, which arrives at
				// the same quantity.
				if ((conversion > 0.0) && (piezas > 0.0)) {
					if (!etUnidadesFormato.getText().toString().equals("")) {
						double relacion = conversion / piezas;
						double cantidad = formatearCajaUnidadesFormato
								.getDoubleValue();
						double piezas_total = piezas * cantidad * relacion;
						etPiezas.setText(Varios.formatearUnidades(piezas
								* cantidad));
						if ((articulo.getTipoProducto() & Constantes.PRODUCTO_MEDIDA_CALCULADA) != Constantes.PRODUCTO_MEDIDA_CALCULADA) {
							etCantidad.setText(Varios
									.formatearUnidades(piezas_total));
						} else {
							etUnidadesMedidas.setText(Varios
									.formatearUnidades(piezas_total));
						}
					} else {
						etPiezas.setText("");
						if ((articulo.getTipoProducto() & Constantes.PRODUCTO_MEDIDA_CALCULADA) != Constantes.PRODUCTO_MEDIDA_CALCULADA) {
							etCantidad.setText("");
						} else {
							etUnidadesMedidas.setText("");
						}
					}
				} else if (conversion > 0.0) {
					// With conversion only, the quantity is units times conversion and the pieces
					// box is not touched.
					if (!etUnidadesFormato.getText().toString().equals("")) {
						double cantidad = formatearCajaUnidadesFormato
								.getDoubleValue();
						double piezas_total = cantidad * conversion;
						if ((articulo.getTipoProducto() & Constantes.PRODUCTO_MEDIDA_CALCULADA) != Constantes.PRODUCTO_MEDIDA_CALCULADA) {
							etCantidad.setText(Varios
									.formatearUnidades(piezas_total));
						} else {
							etUnidadesMedidas.setText(Varios
									.formatearUnidades(piezas_total));
						}
					} else {
						if ((articulo.getTipoProducto() & Constantes.PRODUCTO_MEDIDA_CALCULADA) != Constantes.PRODUCTO_MEDIDA_CALCULADA) {
							etCantidad.setText("");
						} else {
							etUnidadesMedidas.setText("");
						}
					}
				} else {
					// Without conversion, pieces are units times pieces-per-unit and the quantity
					// is fixed at 1.
					if (!etUnidadesFormato.getText().toString().equals("")) {
						double cantidad = formatearCajaUnidadesFormato
								.getDoubleValue();
						double piezas_total = cantidad * piezas;
						etPiezas.setText(Varios.formatearUnidades(piezas_total));
						if ((articulo.getTipoProducto() & Constantes.PRODUCTO_MEDIDA_CALCULADA) != Constantes.PRODUCTO_MEDIDA_CALCULADA) {
							etCantidad.setText("1");
						} else {
							etUnidadesMedidas.setText("1");
						}
					} else {
						etPiezas.setText("");
						if ((articulo.getTipoProducto() & Constantes.PRODUCTO_MEDIDA_CALCULADA) != Constantes.PRODUCTO_MEDIDA_CALCULADA) {
							etCantidad.setText("");
						} else {
							etUnidadesMedidas.setText("");
						}
					}
				}
			} catch (Exception e) {
			}
		}

		public void setFormato(Formato formato) {
			this.piezas = formato.getPiezas();
			this.conversion = formato.getConversion();
		}
	};

	/**
	 * Recomputes the quantity when the pieces box changes, using the Formato given through
	 * setFormato. An empty pieces box keeps the last value read.
	 */
	private class TwPiezasFormato implements TextWatcher {
		private double piezas = 0;
		private Formato formato = null;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				if (!etPiezas.getText().toString().equals("")) {
					piezas = formatearCajaPiezasFormato.getDoubleValue();
				}
				// With pieces and conversion, quantity is pieces times conversion over
				// pieces-per-unit, but only while the units box is filled. Example: 12 pieces,
				// conversion 2 and 4 pieces per unit give 6.
				if ((formato.getConversion() > 0) && (formato.getPiezas() > 0)) {
					if (!etUnidadesFormato.getText().toString().equals("")) {
						double relacion = formato.getConversion()
								/ formato.getPiezas();
						double piezas_total = piezas * relacion;
						if ((articulo.getTipoProducto() & Constantes.PRODUCTO_MEDIDA_CALCULADA) != Constantes.PRODUCTO_MEDIDA_CALCULADA) {
							etCantidad.setText(Varios
									.formatearUnidades(piezas_total));
						} else {
							etUnidadesMedidas.setText(Varios
									.formatearUnidades(piezas_total));
						}
					} else {
						if ((articulo.getTipoProducto() & Constantes.PRODUCTO_MEDIDA_CALCULADA) != Constantes.PRODUCTO_MEDIDA_CALCULADA) {
							etCantidad.setText("");
						} else {
							etUnidadesMedidas.setText("");
						}
					}
				} else if (formato.getConversion() > 0) {
					// With conversion only, the typed pieces are ignored and the quantity comes
					// from the units box, as in TwUnidadesFormato.
					if (!etUnidadesFormato.getText().toString().equals("")) {
						double cantidad = formatearCajaUnidadesFormato
								.getDoubleValue();
						double piezas_total = cantidad
								* formato.getConversion();
						if ((articulo.getTipoProducto() & Constantes.PRODUCTO_MEDIDA_CALCULADA) != Constantes.PRODUCTO_MEDIDA_CALCULADA) {
							etCantidad.setText(Varios
									.formatearUnidades(piezas_total));
						} else {
							etUnidadesMedidas.setText(Varios
									.formatearUnidades(piezas_total));
						}
					} else {
						if ((articulo.getTipoProducto() & Constantes.PRODUCTO_MEDIDA_CALCULADA) != Constantes.PRODUCTO_MEDIDA_CALCULADA) {
							etCantidad.setText("");
						} else {
							etUnidadesMedidas.setText("");
						}
					}
				} else {
					// Without conversion, the quantity is 1 while the units box is filled.
					if (!etUnidadesFormato.getText().toString().equals("")) {
						if ((articulo.getTipoProducto() & Constantes.PRODUCTO_MEDIDA_CALCULADA) != Constantes.PRODUCTO_MEDIDA_CALCULADA) {
							etCantidad.setText("1");
						} else {
							etUnidadesMedidas.setText("1");
						}
					} else {
						if ((articulo.getTipoProducto() & Constantes.PRODUCTO_MEDIDA_CALCULADA) != Constantes.PRODUCTO_MEDIDA_CALCULADA) {
							etCantidad.setText("");
						} else {
							etUnidadesMedidas.setText("");
						}
					}
				}
			} catch (Exception e) {
			}
		}

		public void setFormato(Formato formato) {
			this.formato = formato;
		}
	};

	/**
	 * For calculated measures, the quantity is measure units times total, with empty boxes counted
	 * as 0. Example: 3 units of 1.5 give 4.5. Writing the quantity fires twCantidad, which prices
	 * the line.
	 */
	private TextWatcher twUnidades = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			try {
				double unidades = 0, total = 0;
				if (!etUnidadesMedidas.getText().toString().equals("")) {
					unidades = Double.parseDouble(etUnidadesMedidas.getText()
							.toString());
				}
				if (!etTotal.getText().toString().equals("")) {
					total = Double.parseDouble(etTotal.getText().toString());
				}
				etCantidad.setText(Varios.formatearUnidades(unidades * total));
			} catch (Exception e) {
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
}
