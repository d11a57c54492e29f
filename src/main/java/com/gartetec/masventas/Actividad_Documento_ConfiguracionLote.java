/*
 * Lets the user split the quantity of each lot-tracked line in a document across stock lots, one
 * line at a time, and returns the reworked line list to the caller. obtenerLotes builds one row
 * per known lot, showing the stock still available and pre-filling rows until the line quantity is
 * covered; users can also add free-typed lot rows. TwCantidad watchers keep cantidad_seleccionada
 * equal to the sum of every quantity field. Accepting runs finalizar, which validates, turns each
 * non-zero row into a cloned line appended to lineas, and moves to the next lot line or finishes
 * with RESULT_OK. Claimed quantities are tracked in the static control_stock_lote map, and new
 * line codes come from the shared counter Actividad_Documento.ultima_linea.
 */
package com.gartetec.masventas;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetec.masventas.cad.BaseDatos;
import com.gartetec.masventas.clases.Linea;
import com.gartetec.masventas.clases.Lote;
import com.gartetec.masventas.config.Constantes;
import com.gartetec.masventas.dialogos.Dialogo;
import com.gartetec.masventas.varios.Varios;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Actividad_Documento_ConfiguracionLote  extends Activity implements OnClickListener {

	/**
	 * Blocks repeated taps on Back and Accept while one is being handled. It is cleared in
	 * onResume and after the delayed finalizar, so a failed validation lets the user press Accept
	 * again.
	 */
	private boolean realizando_operacion;

	private Context context;
	private BaseDatos bd;

	private TextView tvSeleccionado;
	private TextView tvArticulo;
	private TextView tvCantidad;

	/**
	 * Lines received in the intent. Handled slots are set to null and the split lines are appended
	 * at the end.
	 */
	private ArrayList<Linea> lineas;
	private int linea_actual;
	/**
	 * Fixed at the starting size, so lines appended by finalizar are never revisited as lines to
	 * configure.
	 */
	private int num_lineas;
	/**
	 * Quantity of the line being configured, rounded to four decimals. Its sign decides which sign
	 * comprobarCantidades accepts.
	 */
	private double cantidad;
	/**
	 * Running sum of all quantity fields on screen. It must equal cantidad before finalizar
	 * accepts the split.
	 */
	private double cantidad_seleccionada;
	private double cantidad_modificar;
	/**
	 * In Modificar mode, set once the first accepted row has taken over the code of the line being
	 * edited. It carries over from crearNuevasLineas to anadirLineasOtrosLotes.
	 */
	private boolean linea_modificar_editada;

	private String accion;

	/**
	 * Keyed by product + article + lot, this holds the quantity already given to each lot on this
	 * screen, so later lines of the same article see less stock. It is static so controlStockLote
	 * can read it without an instance, and it is recreated on every onCreate.
	 */
	private static Map<String, Double> control_stock_lote;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.actividad_documento_configuracionlote);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		context = this;
		bd = new BaseDatos(context);
		realizando_operacion = false;
		// The intent must carry "Lineas", "Accion" ("Insertar" or "Modificar") and
		// "CantidadModificar".
		lineas = (ArrayList<Linea>) getIntent().getExtras().getSerializable("Lineas");
		accion = getIntent().getExtras().getString("Accion");
		cantidad_modificar = getIntent().getExtras().getDouble("CantidadModificar");

		// The first line is shown without the lot-flag check that finalizar applies to the lines
		// after it.
		linea_actual = 0;
		num_lineas = lineas.size();

		Button btnAceptar = (Button) findViewById(R.id.btnAceptar);
		btnAceptar.setOnClickListener(this);
		Button btnAnadir = (Button) findViewById(R.id.btnAnadir);
		btnAnadir.setOnClickListener(this);
		Button btnAtras = (Button) findViewById(R.id.btnAtras);
		btnAtras.setOnClickListener(this);

		tvArticulo = (TextView) findViewById(R.id.tvArticulo);
		tvCantidad = (TextView) findViewById(R.id.tvCantidad);
		tvSeleccionado = (TextView) findViewById(R.id.tvSeleccionado);

		control_stock_lote = new HashMap<String, Double>();

		try {
			obtenerLotes();

			// Free-typed lot rows are only offered for zero or negative quantities, or when
			// negative lot stock is allowed.
			if (cantidad > 0 && !bd.isExistenciaNegativaLotes())
				btnAnadir.setVisibility(View.INVISIBLE);
		}
		catch (Exception e) {
			// Any failure while building the first line's rows closes the screen after the
			// message.
			Dialogo.dialogoSimple(context, "No se pudieron cargar los lotes");
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		realizando_operacion = false;
	}

	@Override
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

				// finalizar runs on the main thread Constantes.RETARDO_BOTON milliseconds after
				// the progress dialog is shown. The dialog is dismissed whether validation passes
				// or not.
				final ProgressDialog progressDialog = ProgressDialog.show(context, null, "Cargando ...");
				new Handler().postDelayed(
					new Runnable() {
						public void run() {
							finalizar();
							progressDialog.dismiss();

							realizando_operacion = false;
						}
					}, Constantes.RETARDO_BOTON);
			}
			break;
		case R.id.btnAnadir:
			// This is not guarded by realizando_operacion, so each tap adds another free lot row.
			anadirOtroLote();
			break;
		default:
			break;
		}
	}

	/**
	 * Rebuilds both lot containers for lineas[linea_actual] and pre-fills rows greedily in lot
	 * order. For example, with a quantity of 10 and lots with 4 and 8 available, the first row
	 * gets 4, the second gets 6, and the rest stay empty.
	 */
	private void obtenerLotes() throws Exception {

		// It starts from zero because every pre-filled amount below is added by hand, before any
		// watcher is attached.
		cantidad_seleccionada = 0.0;

		// Rounded to four decimals so that it can be compared exactly with cantidad_seleccionada
		// in finalizar.
		cantidad = Varios.redondear(lineas.get(linea_actual).getCantidad(), 4);

		Lote[] lotes = lineas.get(linea_actual).getLotes();

		tvCantidad.setText(Varios.formatearUnidades(cantidad));

		// Imprimible 7: línea de regalo
		if (lineas.get(linea_actual).getImprimible() == Constantes.IMPRIMIBLE_REGALO)
			tvArticulo.setText(lineas.get(linea_actual).getNombre() + " (Regalo)");
		else
			tvArticulo.setText(lineas.get(linea_actual).getNombre());

		LinearLayout llLotes = (LinearLayout) findViewById(R.id.llLotes);
		LinearLayout llOtrosLotes = (LinearLayout) findViewById(R.id.llOtrosLotes);

		// Both containers are cleared because this method runs again for each later lot line.
		llLotes.removeAllViews();
		llOtrosLotes.removeAllViews();

		for (int i = 0; i < lotes.length; i++) {
			LinearLayout rl = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.inflate_configuracionlote, null);

			TextView tvLote = (TextView) rl.findViewById(R.id.tvLote);
			final TextView tvCantidad = (TextView) rl.findViewById(R.id.tvCantidad);
			TextView tvFecha = (TextView) rl.findViewById(R.id.tvFecha);
			EditText etCantidad = (EditText) rl.findViewById(R.id.etCantidad);

			double control_stock = Actividad_Documento.controlStockLote(lineas.get(linea_actual).getProducto() + lineas.get(linea_actual).getArticulo(), lotes[i].getLote());
			// Available stock is the lot stock minus what this screen has claimed minus what
			// Actividad_Documento tracks. For example, stock 20 with 5 claimed here and 3 there
			// shows 12.
			double cantidad_lote = lotes[i].getStock() - controlStockLote(lineas.get(linea_actual).getProducto() + lineas.get(linea_actual).getArticulo(), lotes[i].getLote()) - control_stock;

			// When modifying, the lot the edited line already uses gets cantidad_modificar added
			// back, so that amount is offered again.
			if (accion.equals("Modificar") && lotes[i].getLote().equals(lineas.get(linea_actual).getLote()))
				cantidad_lote = cantidad_lote + cantidad_modificar;

			tvLote.setText(lotes[i].getLote());
			tvCantidad.setText(Varios.formatearUnidades(cantidad_lote));

			// The text before the first space is split on "-" and shown as third/second/two
			// characters of the first part. If that text equals "01-01-1900", no date is shown.
			if (!lotes[i].getFechaCaducidad().split(" ")[0].equals("01-01-1900")) {
				String fecha_caducidad = lotes[i].getFechaCaducidad().split(" ")[0];
				String fecha = fecha_caducidad.split("-")[2] + "/" + fecha_caducidad.split("-")[1] + "/" + fecha_caducidad.split("-")[0].substring(2, 4);
				tvFecha.setText(fecha);

				if (Varios.isFechaPasada(fecha_caducidad.split("-")[2] + "/" + fecha_caducidad.split("-")[1] + "/" + fecha_caducidad.split("-")[0]))
					tvFecha.setTextColor(Color.RED);
			}

			// Each row takes either the whole remaining quantity or all of its available stock,
			// whichever is smaller.
			if (cantidad_seleccionada < cantidad) {
				if (cantidad_lote >= cantidad - cantidad_seleccionada) {
					etCantidad.setText(Varios.formatearUnidades(cantidad - cantidad_seleccionada));
					cantidad_seleccionada = cantidad_seleccionada + (cantidad - cantidad_seleccionada);
					cantidad_seleccionada = Varios.redondear(cantidad_seleccionada, 4);
					tvSeleccionado.setText(Varios.formatearUnidades(cantidad_seleccionada));
				}
				else {
					etCantidad.setText(Varios.formatearUnidades(cantidad_lote));
					cantidad_seleccionada = cantidad_seleccionada + cantidad_lote;
					cantidad_seleccionada = Varios.redondear(cantidad_seleccionada, 4);
					tvSeleccionado.setText(Varios.formatearUnidades(cantidad_seleccionada));
				}
			}

			// The watcher is attached after the pre-fill, so the amount set above is not counted
			// twice in cantidad_seleccionada.
			TwCantidad twCantidad = new TwCantidad();
			twCantidad.setEditText(etCantidad);
			// The per-row cap applies only when negative lot stock is not allowed. Without it the
			// watcher places no limit.
			if (!bd.isExistenciaNegativaLotes())
				twCantidad.setCantidad(cantidad_lote);
			etCantidad.addTextChangedListener(twCantidad);

			llLotes.addView(rl);
		}

		bd.close();
	}

	/**
	 * Turns each non-zero listed-lot row into a clone of the current line with that lot and
	 * quantity. It records the amount in control_stock_lote, recomputes prices and appends the
	 * clone to lineas. It must run before anadirLineasOtrosLotes, which reads
	 * linea_modificar_editada.
	 */
	private void crearNuevasLineas() throws Exception {
		LinearLayout llLotes = (LinearLayout) findViewById(R.id.llLotes);

		linea_modificar_editada = false;

		for (int i = 0; i < llLotes.getChildCount(); i++) {
			LinearLayout rl = (LinearLayout) llLotes.getChildAt(i);

			EditText etCantidad = (EditText) rl.findViewById(R.id.etCantidad);
			TextView tvLote = (TextView) rl.findViewById(R.id.tvLote);

			// Empty or zero rows make no line.
			if (!etCantidad.getText().toString().equals("") && Double.parseDouble(etCantidad.getText().toString()) != 0) {
				Linea linea = (Linea) lineas.get(linea_actual).clone();

				linea.setCantidad(Double.parseDouble(etCantidad.getText().toString()));
				linea.setLote(tvLote.getText().toString());
				// Under Insertar every clone takes the next shared line code.
				if (accion.equals("Insertar")) {
					linea.setCodigo(Actividad_Documento.ultima_linea);
					Actividad_Documento.ultima_linea++;
				}
				else {
					// When modifying, the first non-zero lot keeps the code of the line being
					// edited. Every further lot, free-typed ones included, gets a new code from the
					// shared counter.
					if (!linea_modificar_editada)
						linea_modificar_editada = true;
					else {
						linea.setCodigo(Actividad_Documento.ultima_linea);
						Actividad_Documento.ultima_linea++;
					}
				}

				// stock_viejo is 0, so the row's quantity is simply added to what the lot already
				// has claimed.
				guardarControlStockLote(linea.getProducto() + linea.getArticulo(), linea.getLote(), linea.getCantidad(), 0);
				obtenerPrecios(linea.getCantidad(), linea.getPrecio(), linea.getPrecioReal(), linea.getDescuento(), linea.getIva(), linea);

				lineas.add(linea);
			}
		}
	}

	/**
	 * Adds a free-typed lot row, pre-filled with the quantity still unassigned. For example, a
	 * quantity of 10 with 7 selected writes "3.0". The watcher is attached first, so the pre-fill
	 * is added to cantidad_seleccionada, and no cap is set.
	 */
	private void anadirOtroLote() {
		final LinearLayout llOtrosLotes = (LinearLayout) findViewById(R.id.llOtrosLotes);

		final LinearLayout ll = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.inflate_documento_configuracionlote_nuevo, null);

		final EditText etCantidad = (EditText) ll.findViewById(R.id.etCantidad);

		TwCantidad twCantidad = new TwCantidad();
		twCantidad.setEditText(etCantidad);
		etCantidad.addTextChangedListener(twCantidad);
		etCantidad.setText(cantidad - cantidad_seleccionada + "");

		ImageView ivBorrar = (ImageView) ll.findViewById(R.id.ivBorrar);
		ivBorrar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
        		// Setting "0" before removing the row makes the watcher subtract the row's amount
        		// from the running sum.
        		etCantidad.setText("0");
        		llOtrosLotes.removeView(ll);
			}
		});

		llOtrosLotes.addView(ll);
	}

	/**
	 * Same conversion as crearNuevasLineas for free-typed rows. A row needs both a lot name and a
	 * non-zero quantity. In Modificar mode, a free row keeps the edited line's code only if no
	 * listed-lot row took it first.
	 */
	private void anadirLineasOtrosLotes() throws Exception {
		LinearLayout llOtrosLotes = (LinearLayout) findViewById(R.id.llOtrosLotes);

		for (int i = 0; i < llOtrosLotes.getChildCount(); i++) {
			LinearLayout ll = (LinearLayout) llOtrosLotes.getChildAt(i);

			final EditText etLote = (EditText) ll.findViewById(R.id.etLote);
			final EditText etCantidad = (EditText) ll.findViewById(R.id.etCantidad);

			if (!etCantidad.getText().toString().equals("") && Double.parseDouble(etCantidad.getText().toString()) != 0 && !etLote.getText().toString().equals("")) {
				Linea linea = (Linea) lineas.get(linea_actual).clone();
				linea.setLote(etLote.getText().toString());
				linea.setCantidad(Double.parseDouble(etCantidad.getText().toString()));
				if (accion.equals("Insertar") || linea_modificar_editada) {
					linea.setCodigo(Actividad_Documento.ultima_linea);
					Actividad_Documento.ultima_linea++;
				}
				else
					linea_modificar_editada = true;

				guardarControlStockLote(linea.getProducto() + linea.getArticulo(), linea.getLote(), linea.getCantidad(), 0);
				obtenerPrecios(linea.getCantidad(), linea.getPrecio(), linea.getPrecioReal(), linea.getDescuento(), linea.getIva(), linea);

				lineas.add(linea);
			}
		}
	}

	/**
	 * Rejects any free row that has a non-zero quantity but no lot name, focusing that field.
	 */
	private boolean comprobarLineasOtrosLotes() throws Exception {
		LinearLayout llOtrosLotes = (LinearLayout) findViewById(R.id.llOtrosLotes);

		for (int i = 0; i < llOtrosLotes.getChildCount(); i++) {
			LinearLayout ll = (LinearLayout) llOtrosLotes.getChildAt(i);

			final EditText etLote = (EditText) ll.findViewById(R.id.etLote);
			final EditText etCantidad = (EditText) ll.findViewById(R.id.etCantidad);

			if (!etCantidad.getText().toString().equals("") && Double.parseDouble(etCantidad.getText().toString()) != 0) {
				if (etLote.getText().toString().equals("")) {
					etLote.requestFocus();
					Dialogo.dialogoSimple(context, "Debe de indicar el lote");
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Only used when negative lot stock is not allowed. Each row's typed quantity is compared with
	 * the available amount parsed back from its displayed text, so formatearUnidades output must
	 * parse as a double.
	 */
	private boolean comprobarLotes() throws Exception {
		if (!bd.isExistenciaNegativaLotes()) {
			LinearLayout llLotes = (LinearLayout) findViewById(R.id.llLotes);

			for (int i = 0; i < llLotes.getChildCount(); i++) {
				LinearLayout rl = (LinearLayout) llLotes.getChildAt(i);

				EditText etCantidad = (EditText) rl.findViewById(R.id.etCantidad);
				TextView tvCantidad = (TextView) rl.findViewById(R.id.tvCantidad);
				TextView tvLote = (TextView) rl.findViewById(R.id.tvLote);

				if (!etCantidad.getText().toString().equals("") && Double.parseDouble(etCantidad.getText().toString()) != 0 && Double.parseDouble(etCantidad.getText().toString()) > Double.parseDouble(tvCantidad.getText().toString())) {
					etCantidad.requestFocus();
					Dialogo.dialogoSimple(context, "No hay suficiente stock para el lote " + tvLote.getText().toString());
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Every non-zero quantity must have the same sign as the line quantity. A line quantity of
	 * zero follows the positive branch.
	 */
	private boolean comprobarCantidades() throws Exception {
		LinearLayout llLotes = (LinearLayout) findViewById(R.id.llLotes);
		LinearLayout llOtrosLotes = (LinearLayout) findViewById(R.id.llOtrosLotes);

		if (cantidad < 0) {
			for (int i = 0; i < llLotes.getChildCount(); i++) {
				LinearLayout rl = (LinearLayout) llLotes.getChildAt(i);

				EditText etCantidad = (EditText) rl.findViewById(R.id.etCantidad);
				TextView tvLote = (TextView) rl.findViewById(R.id.tvLote);

				if (!etCantidad.getText().toString().equals("") && Double.parseDouble(etCantidad.getText().toString()) != 0 && Double.parseDouble(etCantidad.getText().toString()) > 0) {
					etCantidad.requestFocus();
					Dialogo.dialogoSimple(context, "La cantidad para el lote " + tvLote.getText().toString() + " debe ser negativa");
					return false;
				}
			}

			for (int i = 0; i < llOtrosLotes.getChildCount(); i++) {
				LinearLayout ll = (LinearLayout) llOtrosLotes.getChildAt(i);

				EditText etLote = (EditText) ll.findViewById(R.id.etLote);
				EditText etCantidad = (EditText) ll.findViewById(R.id.etCantidad);

				if (!etCantidad.getText().toString().equals("") && Double.parseDouble(etCantidad.getText().toString()) != 0 && Double.parseDouble(etCantidad.getText().toString()) > 0) {
					etCantidad.requestFocus();
					Dialogo.dialogoSimple(context, "La cantidad para el lote " + etLote.getText().toString() + " debe ser negativa");
					return false;
				}
			}
		}
		else {
			for (int i = 0; i < llLotes.getChildCount(); i++) {
				LinearLayout rl = (LinearLayout) llLotes.getChildAt(i);

				EditText etCantidad = (EditText) rl.findViewById(R.id.etCantidad);
				TextView tvLote = (TextView) rl.findViewById(R.id.tvLote);

				if (!etCantidad.getText().toString().equals("") && Double.parseDouble(etCantidad.getText().toString()) != 0 && Double.parseDouble(etCantidad.getText().toString()) < 0) {
					etCantidad.requestFocus();
					Dialogo.dialogoSimple(context, "La cantidad para el lote " + tvLote.getText().toString() + " debe ser positiva");
					return false;
				}
			}

			for (int i = 0; i < llOtrosLotes.getChildCount(); i++) {
				LinearLayout ll = (LinearLayout) llOtrosLotes.getChildAt(i);

				EditText etLote = (EditText) ll.findViewById(R.id.etLote);
				EditText etCantidad = (EditText) ll.findViewById(R.id.etCantidad);

				if (!etCantidad.getText().toString().equals("") && Double.parseDouble(etCantidad.getText().toString()) != 0 && Double.parseDouble(etCantidad.getText().toString()) < 0) {
					etCantidad.requestFocus();
					Dialogo.dialogoSimple(context, "La cantidad para el lote " + etLote.getText().toString() + " debe ser positiva");
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Checks run in this order: the total must match exactly, free rows need lot names, lot stock
	 * must suffice, and signs must agree. Lines are created only if all of them pass, and any
	 * exception shows a generic message.
	 */
	private void finalizar() {
		try {
			if (cantidad_seleccionada == cantidad) {
				if (comprobarLineasOtrosLotes()) {
					if (comprobarLotes()) {
						if (comprobarCantidades()) {
							crearNuevasLineas();
							anadirLineasOtrosLotes();

							// The handled line is replaced by null rather than removed, so indexes
							// up to num_lineas stay valid.
							lineas.set(linea_actual, null);
							linea_actual++;

							if (linea_actual < num_lineas) {
								// Saltar las líneas sin el indicador de lote (0x400) o con tipo de producto -1
								while ((lineas.get(linea_actual).getTipoProducto() & Constantes.PRODUCTO_LOTES) != Constantes.PRODUCTO_LOTES && linea_actual < num_lineas || lineas.get(linea_actual).getTipoProducto() == -1 && linea_actual < num_lineas) {
									linea_actual++;
								}

								if (linea_actual < num_lineas) {
									obtenerLotes();
								}
								else {
									// The list returned holds nulls in the handled slots, the
									// untouched lines and the appended split lines.
									Intent intent = new Intent();
									intent.putExtra("Lineas", lineas);

									setResult(RESULT_OK, intent);
									finish();
								}
							}
							else {
								Intent intent = new Intent();
								intent.putExtra("Lineas", lineas);

								setResult(RESULT_OK, intent);
								finish();
							}
						}
					}
				}
			}
			else {
				Dialogo.dialogoSimple(context, "La cantidad seleccionada no es correcta");
			}
		}
		catch (Exception e) {
			Dialogo.dialogoSimple(context, "No se pudo completar la operación");
		}
	}

	/**
	 * Adjusts a lot's claimed total by stock_actual minus stock_viejo, or starts it at
	 * stock_actual. For example, a total of 5 updated with actual 3 and old 1 becomes 7.
	 */
	private void guardarControlStockLote(String producto, String lote, double stock_actual, double stock_viejo) {
		if (control_stock_lote.get(producto + lote) != null) {
			control_stock_lote.put(producto + lote, control_stock_lote.get(producto + lote) - stock_viejo + stock_actual);
		}
		else {
			control_stock_lote.put(producto + lote, stock_actual);
		}
	}

	/**
	 * Returns 0 for a product/lot pair that has no entry.
	 */
	public static double controlStockLote(String producto, String lote) {
		if (control_stock_lote.get(producto + lote) != null) {
			return control_stock_lote.get(producto + lote);
		}
		return 0;
	}

	/**
	 * Calcular el importe de línea, el precio y el precio real de los productos
	 */
	private void obtenerPrecios(double cantidad, double precio, double precio_real, String descuento, int tipo_iva, Linea linea) throws Exception {
		// Stores prices and the line amount on the cloned line for its new quantity. The amount is
		// precio_real rounded to 4 decimals times the quantity, rounded to 2, so 2.5 × 3 gives
		// 7.5. The first two branches are identical. Only the third computes separate interface
		// values.
		double precioReal;
		double importe;
		double precioMostrar;
		double precioRealMostrar;
		double importeMostrar;

		if (linea.getTipoIvaDocumento() == Constantes.IVADOCUMENTO_B) {
			precioReal = Varios.redondear(precio_real, 4);
			importe = Varios.redondear(precioReal * cantidad, 2);

			linea.setPrecio(precio);
			linea.setPrecioReal(precioReal);
			linea.setImporteLinea(importe);
			linea.setDescuento(descuento);
			linea.setIva(tipo_iva);

			linea.setPrecioInterfaz(precio);
			linea.setImporteInterfaz(importe);
		}
		else if (!bd.isIvaIncluido()) {
			precioReal = Varios.redondear(precio_real, 4);
			importe = Varios.redondear(precioReal * cantidad, 2);

			linea.setPrecio(precio);
			linea.setPrecioReal(precioReal);
			linea.setImporteLinea(importe);
			linea.setDescuento(descuento);
			linea.setIva(tipo_iva);

			linea.setPrecioInterfaz(precio);
			linea.setImporteInterfaz(importe);
		}
		else {
			// Precios mostrados en la interfaz con IVA incluido
			precioReal = Varios.redondear(precio_real, 4);
			importe = Varios.redondear(precioReal * cantidad, 2);

			linea.setPrecio(precio);
			linea.setPrecioReal(precioReal);
			linea.setImporteLinea(importe);
			linea.setDescuento(descuento);
			linea.setIva(tipo_iva);

			// The interface price is precio passed through Varios.aplicarIVA with the rate from
			// bd.obtenerIva, minus Varios.calculoDescuento of that figure. The interface amount is
			// that net price times the quantity.
			precioMostrar = Varios.redondear(Varios.aplicarIVA(precio, bd.obtenerIva(tipo_iva), 0), 4);
			precioRealMostrar = precioMostrar - Varios.calculoDescuento(precioMostrar, descuento);
			importeMostrar = Varios.redondear(Varios.redondear(precioRealMostrar, 4) * cantidad, 2);

			linea.setPrecioInterfaz(precioMostrar);
			linea.setImporteInterfaz(importeMostrar);
		}
	}

	/**
	 * Each quantity field gets its own watcher. Before a change it subtracts the old text from the
	 * shared running sum, and after the change it adds the new text back.
	 */
	private class TwCantidad implements TextWatcher {
		private EditText etCantidad;
		/**
		 * -1 means the field has no maximum.
		 */
		private double cantidad_maxima = -1;

		/**
		 * This caps typed input at cantidad_maxima, where -1 means no cap. Without a decimal
		 * point, the field is replaced by the maximum, so with a maximum of 5, typing 8 gives 5.
		 * With a decimal point, the typed value truncated to four decimals, and no more than the
		 * maximum, is written back. Either setText runs the watcher again, and the before/after
		 * pair keeps the sum consistent.
		 */
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (!s.toString().equals("-") && !s.toString().equals(".")) {
				if (count >= 1) {
					if (cantidad_maxima != -1) {
						if (Double.parseDouble(s.toString()) > cantidad_maxima) {
							double cantidad_aux = cantidad_maxima;
							// The field's current text is read again here. If it has a decimal
							// part, that value truncated to four decimals is used instead of the
							// maximum.
							String[] numeros = etCantidad.getText().toString().split("\\.");

							if (numeros.length == 2) {
								cantidad_aux = Double.parseDouble(numeros[0] + "." + (numeros[1].length() > 4 ? numeros[1].substring(0, 4) : numeros[1]));
							}

							cantidad_aux = Math.min(Varios.redondear(cantidad_aux, 4), cantidad_maxima);
							etCantidad.setText(Varios.formatearUnidades(cantidad_aux));
						}
					}
				}
			}
		}

		/**
		 * This removes the field's old value from the sum. For example, changing 4 to 6 subtracts
		 * 4 here and adds 6 below, a net change of +2.
		 */
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			if (!s.toString().equals("") && !s.toString().equals("-") && !s.toString().equals(".")) {
				cantidad_seleccionada = cantidad_seleccionada - Double.parseDouble(s.toString());
				cantidad_seleccionada = Varios.redondear(cantidad_seleccionada, 4);
				tvSeleccionado.setText(Varios.formatearUnidades(cantidad_seleccionada));
			}
		}

		/**
		 * Empty text and a lone "-" or "." are skipped on both sides, so they count as zero in the
		 * sum.
		 */
		public void afterTextChanged(Editable s) {
			if (!s.toString().equals("") && !s.toString().equals("-") && !s.toString().equals(".")) {
				cantidad_seleccionada = cantidad_seleccionada + Double.parseDouble(s.toString());
				cantidad_seleccionada = Varios.redondear(cantidad_seleccionada, 4);
				tvSeleccionado.setText(Varios.formatearUnidades(cantidad_seleccionada));
			}
		}

		public void setCantidad(double cantidad_maxima) {
			this.cantidad_maxima = cantidad_maxima;
		}
		
		public void setEditText(EditText etCantidad) {
			this.etCantidad = etCantidad;
		}
	}
}
