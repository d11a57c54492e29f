/*
 * Builds the pages of a ViewPager that shows articles as a grid of image cards, each page showing
 * the next block of items from the shared Actividad_Articulos.adapterPrepedido. For each page,
 * instantiateItem inflates a layout, sizes a table of num_rows by num_colums cells to the screen,
 * and fills the cells in row order. Tapping a card copies the article's last-sale values into
 * static Varios fields and, from the document screen, returns to it. A long press opens an options
 * dialog that leads to the article or offers screens. The static flag
 * Actividad_Articulos.realizando_operacion blocks overlapping taps.
 */
package com.gartetec.masventas;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.gartetec.masventas.cad.BaseDatos;
import com.gartetec.masventas.clases.Articulo;
import com.gartetec.masventas.config.Constantes;
import com.gartetec.masventas.dialogos.Dialogo;
import com.gartetec.masventas.varios.Varios;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class Actividad_Articulos_PageAdapterPrepedido extends PagerAdapter {

	private Context context;
	/**
	 * The "ventana" extra, read once in the constructor; the value 2 makes a tap reopen
	 * Actividad_Documento, and the value is also forwarded to the offers screen.
	 */
	private int ventana;
	/**
	 * The page being built; each instantiateItem overwrites it, and configurarTable and
	 * mostrarArticulos both read it, so they only work on the most recently inflated page.
	 */
	private View view;
	private BaseDatos bd;
	/**
	 * Holds the last options dialog shown so that its click listeners, which are created before
	 * the dialog exists, can cancel it.
	 */
	private static Dialog instance_dialog;


	/**
	 * The context is cast to Activity and its launch intent must carry extras with "ventana",
	 * otherwise construction fails.
	 */
	public Actividad_Articulos_PageAdapterPrepedido(Context context) {
		this.context = context;
		// Creamos un objeto de la base de datos
		bd = new BaseDatos(context);
		// Obtenemos la Actividad que nos ha llamado
		ventana = ((Activity) context).getIntent().getExtras().getInt("ventana");
	}

	/**
	 * Each call inflates a fresh page, so cells never carry state from a previous page; the
	 * returned view itself is the page key checked by isViewFromObject.
	 */
	@Override
	public Object instantiateItem(View collection, int position) {
		// Carga el layout de cada página
		view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.actividad_articulos1, null);
		// The table must be built before it is filled, because mostrarArticulos walks the rows and
		// cells that configurarTable adds.
		configurarTable(Actividad_Articulos.num_rows, Actividad_Articulos.num_colums);
		// The first item index for this page is the page position times the items per page; with 6
		// items per page, page 2 starts at item 12.
		mostrarArticulos((int) Actividad_Articulos.num_imagenes_presentacion * position);
		((ViewPager) collection).addView(view, 0);
		return view;
	}

	@Override
	public int getCount() {
		// Returns 0 pages when the items-per-page value is not positive, which also avoids
		// dividing by zero.
		return Actividad_Articulos.num_imagenes_presentacion > 0 ? (int) Math.ceil(Actividad_Articulos.adapterPrepedido.getCount() / Actividad_Articulos.num_imagenes_presentacion) : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((RelativeLayout) object);
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((RelativeLayout) view);
	}

	/**
	 * Configura la tabla de articulos
	 */
	private void configurarTable(int numRows, int numColums) {

		// 120 dp is reserved from the screen height for the rest of the layout, and 130 dp is
		// reserved in each cell for the text below the image.
		int tmn = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, context.getResources().getDisplayMetrics());

		int aux = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, context.getResources().getDisplayMetrics());

		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

		TableLayout tlBusquedaArticulos = (TableLayout) view.findViewById(R.id.tlBusquedaArticulos);

		for (int i = 0; i < numRows; i++) {
			// Creamos la fila
			TableRow tr = new TableRow(context);

			for (int j = 0; j < numColums; j++) {
				// Inflamos el layout
				RelativeLayout rl = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.inflate_articulos_imagenes_prepedido, null);
				ImageView ivImagen = (ImageView) rl.findViewById(R.id.ivImagen);
				TextView tvArticulo = (TextView) rl.findViewById(R.id.tvArticulo);

				// Each column gets an equal share of the screen width; with 720 px and 3 columns,
				// every cell and image is 240 px wide.
				tvArticulo.setMaxWidth(metrics.widthPixels / numColums);

				// Modificamos algunos parametros
				rl.setMinimumWidth(metrics.widthPixels / numColums);
				rl.setMinimumHeight((metrics.heightPixels - tmn) / numRows);


				ViewGroup.LayoutParams params = ivImagen.getLayoutParams();
				params.width = metrics.widthPixels / numColums;
				// With a 1280 px screen at density 2, tmn is 240 and aux is 260, so 2 rows give
				// cells of (1280-240)/2 = 520 px and images of 520-260 = 260 px.
				params.height = ((metrics.heightPixels - tmn) / numRows) - aux;


				ivImagen.setLayoutParams(params);
				// Agregamos la celda a la fila
				tr.addView(rl);
			}

			tlBusquedaArticulos.addView(tr);
		}
	}

	/**
	 * Muestra los datos de los articulos en cada una de las posiciones de la tabla
	 */
	private void mostrarArticulos(int ultima_img) {

		// Running item index, advanced once per cell in row-major order across the whole page.
		int aux = ultima_img;

		TableLayout tlBusquedaArticulos = (TableLayout) view.findViewById(R.id.tlBusquedaArticulos);
		for (int i = 0; i < tlBusquedaArticulos.getChildCount(); i++) {
			TableRow tr = ((TableRow) tlBusquedaArticulos.getChildAt(i));
			for (int j = 0; j < tr.getChildCount(); j++) {
				RelativeLayout rl = (RelativeLayout) tr.getChildAt(j);
				// Cells past the last item on the final page are hidden rather than removed, which
				// keeps the grid shape.
				if (aux < Actividad_Articulos.adapterPrepedido.getCount()) {
					// The anonymous listeners need a fixed copy of the index, because aux keeps
					// changing as the loops continue.
					final int aux1 = aux;
					rl.setVisibility(RelativeLayout.VISIBLE);
					rl.setBackgroundResource(R.drawable.btn_generico);

					rl.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// Extra taps are ignored until the delayed task below clears the flag,
							// so only one article can be processed at a time.
							if (!Actividad_Articulos.realizando_operacion) {

								Actividad_Articulos.realizando_operacion = true;

								final ProgressDialog progressdialog = ProgressDialog.show(context, "", "Cargando ...");
								Handler handler = new Handler();
								handler.postDelayed(new Runnable() {

									@Override
									public void run() {

										Intent intent = null;
										// Only the document screen (ventana 2) is reopened; from
										// other screens the tap just stores the article values.
										if (ventana == 2) {
											intent = new Intent(context, Actividad_Documento.class);
										}

										// The last-sale quantity, discount and prices, plus the
										// article and product codes, are left in static fields of
										// Varios for the next screen to read.
										Varios.candidad_uv = ((Articulo) Actividad_Articulos.adapterPrepedido.getItem(aux1)).getCandidadUv();
										Varios.descuento_uv = ((Articulo) Actividad_Articulos.adapterPrepedido.getItem(aux1)).getDescuentoUv();
										Varios.precio_real_uv = ((Articulo) Actividad_Articulos.adapterPrepedido.getItem(aux1)).getPrecioRealUv();
										Varios.precio_uv = ((Articulo) Actividad_Articulos.adapterPrepedido.getItem(aux1)).getPrecioUv();
										Varios.articulo = ((Articulo) Actividad_Articulos.adapterPrepedido.getItem(aux1)).getArticulo();
										Varios.producto = ((Articulo) Actividad_Articulos.adapterPrepedido.getItem(aux1)).getProducto();

										// Brings an existing instance forward instead of stacking
										// a new one. Only the document (ventana 2) has one.
										if (intent != null) {
											intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
											((Activity) context).startActivity(intent);
										}

										// The flag is cleared only after the values are stored and
										// any navigation has started.
										Actividad_Articulos.realizando_operacion = false;

										progressdialog.dismiss();
									}
								}, Constantes.RETARDO_BOTON);
							}
						}
					});

					// The long press options are offered whenever the caller's "ventana" extra is
					// not 0.
					if (((Activity) context).getIntent().getExtras().getInt("ventana") != 0) {
						rl.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {

								longKeyPress((Articulo) Actividad_Articulos.adapterPrepedido.getItem(aux1));

								return true;
							}
						});
					}

					// Declaración de variables
					TextView tvArticulo = (TextView) rl.findViewById(R.id.tvArticulo);
					TextView tvID = (TextView) rl.findViewById(R.id.tvID);
					TextView tvStock = (TextView) rl.findViewById(R.id.tvStock);
					TextView tvPVP = (TextView) rl.findViewById(R.id.tvPVP);
					TextView tvCualidades = (TextView) rl.findViewById(R.id.tvCualidades);
					TextView fechaUV = (TextView) rl.findViewById(R.id.tvFechaUV);
					TextView undsUV = (TextView) rl.findViewById(R.id.tvUndsUV);
					TextView dtoUV = (TextView) rl.findViewById(R.id.tvDtoUV);
					TextView precioUV = (TextView) rl.findViewById(R.id.tvPrecioUV);
					ImageView ivImagen = (ImageView) rl.findViewById(R.id.ivImagen);
					ImageView ivSeleccionado = (ImageView) rl.findViewById(R.id.ivSeleccionado);
					ImageView ivCualidades = (ImageView) rl.findViewById(R.id.ivCualidades);

					// Asignamos los valores
					tvArticulo.setText(((Articulo) Actividad_Articulos.adapterPrepedido.getItem(aux)).getNombre());
					// The product code is turned into text by concatenation, because an int passed
					// to setText would be taken as a resource id.
					tvID.setText(((Articulo) Actividad_Articulos.adapterPrepedido.getItem(aux)).getProducto() + "");
					tvStock.setText(Varios.formatearUnidades(((Articulo) Actividad_Articulos.adapterPrepedido.getItem(aux)).getStock()));
					tvPVP.setText(Varios.formatearConDosDecimales(((Articulo) Actividad_Articulos.adapterPrepedido.getItem(aux)).getPrecio()));
					tvCualidades.setText(Varios.formatearCualidades(((Articulo) Actividad_Articulos.adapterPrepedido.getItem(aux)).getCualidades()));
					fechaUV.setText(((Articulo) Actividad_Articulos.adapterPrepedido.getItem(aux)).getFechaUv());
					undsUV.setText(Varios.formatearUnidades(((Articulo) Actividad_Articulos.adapterPrepedido.getItem(aux)).getCandidadUv()));
					dtoUV.setText(((Articulo) Actividad_Articulos.adapterPrepedido.getItem(aux)).getDescuentoUv());
					precioUV.setText(Varios.formatearConDosDecimales(((Articulo) Actividad_Articulos.adapterPrepedido.getItem(aux)).getPrecioUv()));

					// Controlamos el artículo seleccionado
					if (Actividad_Articulos.adapterPrepedido.getSeleccionados().size() > 0) {
						// Selected items get a dark red bold name and a visible check image; all
						// other items get a black normal name.
						if (Actividad_Articulos.adapterPrepedido.getSeleccionados().contains(aux)) {
							tvArticulo.setTextColor(Color.parseColor("#b00d0e"));
							tvArticulo.setTypeface(null, Typeface.BOLD);
							ivSeleccionado.setVisibility(ImageView.VISIBLE);
						} else {
							tvArticulo.setTextColor(Color.parseColor("#000000"));
							tvArticulo.setTypeface(null, Typeface.NORMAL);
							ivSeleccionado.setVisibility(ImageView.INVISIBLE);
						}
					} else {
						// Quitamos el color
						tvArticulo.setTextColor(Color.parseColor("#000000"));
						tvArticulo.setTypeface(null, Typeface.NORMAL);
						ivSeleccionado.setVisibility(ImageView.INVISIBLE);
					}

					// The offer icon shows only when the article reports conditions, that is, a
					// value other than 0.
					if (((Articulo) Actividad_Articulos.adapterPrepedido.getItem(aux)).getHayCondiciones() == 0) {
						ivCualidades.setVisibility(ImageView.INVISIBLE);
						ivCualidades.setEnabled(false);
					} else {
						ivCualidades.setVisibility(ImageView.VISIBLE);
						ivCualidades.setEnabled(true);
						ivCualidades.setBackgroundResource(R.drawable.ico_oferta);
					}

					// Identificador de la imagen
					int id = ((Articulo) Actividad_Articulos.adapterPrepedido.getItem(aux)).getIdImagen();

					// Instanciamos un objeto bitmap
					Bitmap cachedImage = null;

					// The database is opened and closed for every visible cell to look up the
					// image file name.
					SQLiteDatabase data = bd.getWritableDatabase();
					try {
						Cursor cursor = data.rawQuery("SELECT ARCHIVO FROM ARTICULOS_IMAGENES WHERE ID_IMAGEN = " + id, null);
						if (cursor.moveToFirst()) {
							// A null or empty ARCHIVO value leaves no image, and a non-empty value
							// is opened as a file from the app's assets.
							if (cursor.getString(0) != null && !cursor.getString(0).equals("")) {
								// Obtenemos el administrador
								AssetManager assetMan = context.getAssets();
								// Obtenemos el flujo
								InputStream ims = assetMan.open(cursor.getString(0));
								// cargamos la imagen de fondo
								cachedImage = BitmapFactory.decodeStream(ims);
								ims.close();
							}
						}
						cursor.close();
					} catch (Exception e) {
						// Any failure, such as a missing asset, is only printed, so cachedImage
						// stays null and the placeholder is used.
						e.printStackTrace();
					}
					data.close();
					bd.close();

					// Controlamos el caso en el que no hubiera imagen (null o vacío)
					if (cachedImage != null) {
						ivImagen.setImageBitmap(cachedImage);
						ivImagen.setBackgroundDrawable(null);
					} else {
						// The placeholder is used when no row, no file name or no decodable asset
						// was found.
						ivImagen.setBackgroundResource(R.drawable.fondo_imagenes);
						ivImagen.setImageResource(R.drawable.img);
					}

				} else {
					rl.setVisibility(RelativeLayout.INVISIBLE);
				}

				// The index advances for hidden cells as well, so it keeps counting past the last
				// item.
				aux++;
			}
		}


	}

	/**
	 * Método que se invoca al selccionar que opcion se quiere realizar sobre un articulo
	 */
	private void longKeyPress(final Articulo articulo) {

		// Closes the options dialog, then after the standard button delay opens the article
		// presentation screen with its article and product codes.
		View.OnClickListener click_datos = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Cerramos el dialogo
				instance_dialog.cancel();

				final ProgressDialog progressdialog = ProgressDialog.show(context, "", "Cargando ...");
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {

						Intent intent = new Intent(context, Actividad_Articulo_Presentacion.class);
						intent.putExtra("articulo", articulo.getArticulo());
						intent.putExtra("producto", articulo.getProducto());
						((Activity) context).startActivity(intent);

						progressdialog.dismiss();
					}
				}, Constantes.RETARDO_BOTON);
			}
		};

		// Like the option above, but opens the offers screen and also passes the caller's ventana
		// value as "Actividad".
		View.OnClickListener click_condiciones = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Cerramos el dialogo
				instance_dialog.cancel();

				final ProgressDialog progressDialog2 = ProgressDialog.show(context, "", "Cargando ...");
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(context, Actividad_Articulo_Ofertas.class);
						intent.putExtra("articulo", articulo.getArticulo());
						intent.putExtra("producto", articulo.getProducto());
						intent.putExtra("Actividad", ventana);
						((Activity) context).startActivity(intent);
						progressDialog2.dismiss();
					}
				}, Constantes.RETARDO_BOTON);
			}
		};

		// Creamos un objeto de dialogo y le pasamos un mapa
		Map<String, View.OnClickListener> map = new HashMap<String, View.OnClickListener>();
		map.put("Ver artículo", click_datos);
		// "Ver condiciones" is offered only when the article has conditions, so the offers screen
		// is never opened for an article without them.
		if (articulo.getHayCondiciones() > 0) {
			map.put("Ver condiciones", click_condiciones);
		}
		Dialog dialog = Dialogo.preguntaMultiple(context, "Opciones", null, true, map);
		// Must be stored before either option can be clicked, since both listeners cancel
		// instance_dialog.
		instance_dialog = dialog;
		dialog.show();
	}

}
