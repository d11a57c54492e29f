/*
 * Shows articles in the same row layout as the plain article list, adding the article's last-sale
 * date, units, discount and price. For each row, getView reads the picture's file name from
 * ARTICULOS_IMAGENES by image id and decodes that file from the app assets, falling back to a
 * default drawable. Rows are recycled through a holder kept in the view tag, so each call rewrites
 * every property it sets. Selection is driven by a list of row positions passed in with
 * setSeleccionados.
 */
package com.gartetec.masventas.adapters;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartetec.masventas.R;
import com.gartetec.masventas.cad.BaseDatos;
import com.gartetec.masventas.clases.Articulo;
import com.gartetec.masventas.varios.Varios;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class BaseAdapter_Articulos_Prepedido extends BaseAdapter implements Serializable {

	private LayoutInflater layoutinflater;
	private ArrayList<Articulo> articulos;
	/**
	 * Row positions to highlight, matched against the position given to getView.
	 */
	private ArrayList<Integer> seleccionados;
	private ContenedorView contenedor;
	private BaseDatos bd;

	// Guardo el contexto para poder abrir el AssetManager
	private Context context;

	public BaseAdapter_Articulos_Prepedido(Context c) {
		this.layoutinflater = LayoutInflater.from(c);
		articulos = new ArrayList<Articulo>();
		seleccionados = new ArrayList<Integer>();
		bd = new BaseDatos(c);
		context = c;
	}

	@Override
	public int getCount() {
		return articulos.size();
	}

	@Override
	public Object getItem(int position) {
		// Declared to return Object, so getView casts the result back to Articulo.
		return articulos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so a row's id shifts when the list changes before it.
		return position;
	}

	/**
	 * The caller must call notifyDataSetChanged after this or the other list changers for the list
	 * view to redraw.
	 */
	public void add(Articulo articulo) {
		articulos.add(articulo);
	}

	public void removeAll() {
		articulos.clear();
	}

	public void setAll(ArrayList<Articulo> articulos) {
		// Holds the passed list itself, not a copy, so the caller's later edits show here.
		this.articulos = articulos;
	}

	public ArrayList<Articulo> getAll() {
		return articulos;
	}

	public ArrayList<Integer> getSeleccionados() {
		return seleccionados;
	}

	public void setSeleccionados(ArrayList<Integer> seleccionados) {
		this.seleccionados = seleccionados;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row inflates the layout and stores its child views in the tag; a recycled row
		// takes them back from the tag without searching again.
		if (convertView == null) {
			convertView = layoutinflater.inflate(
					R.layout.baseadapter_articulos, parent, false);
			contenedor = new ContenedorView();
			contenedor.articulo = (TextView) convertView
					.findViewById(R.id.tvArticulo);
			contenedor.id = (TextView) convertView.findViewById(R.id.tvID);
			contenedor.stock = (TextView) convertView
					.findViewById(R.id.tvStock);
			contenedor.pvp = (TextView) convertView.findViewById(R.id.tvPVP);
			contenedor.cualidades = (TextView) convertView
					.findViewById(R.id.tvCualidades);
			contenedor.ivCualidades = (ImageView) convertView
					.findViewById(R.id.ivCualidades);
			contenedor.ivImagen = (ImageView) convertView
					.findViewById(R.id.ivImagen);
			contenedor.ivSeleccionado = (ImageView) convertView
					.findViewById(R.id.ivSeleccionado);
			contenedor.rlArticulo = (RelativeLayout) convertView
					.findViewById(R.id.rlArticulo);
			contenedor.llUltimaVenta = (LinearLayout) convertView
					.findViewById(R.id.llUltimaVenta);
			contenedor.fechaUV = (TextView) convertView
					.findViewById(R.id.tvFechaUV);
			contenedor.undsUV = (TextView) convertView
					.findViewById(R.id.tvUndsUV);
			contenedor.dtoUV = (TextView) convertView
					.findViewById(R.id.tvDtoUV);
			contenedor.precioUV = (TextView) convertView
					.findViewById(R.id.tvPrecioUV);
			convertView.setTag(contenedor);
		} else {
			contenedor = (ContenedorView) convertView.getTag();
		}

		Articulo articulo = (Articulo) this.getItem(position);

		Bitmap cachedImage = null;

		int id = articulo.getIdImagen();
		// The connection is opened and closed within each row's call.
		SQLiteDatabase data = bd.getWritableDatabase();

		try {
			Cursor cursor = data.rawQuery(
					"SELECT ARCHIVO FROM ARTICULOS_IMAGENES WHERE ID_IMAGEN = "
							+ id, null);

			// Reads only the first match; no row, or a null or empty file name, leaves cachedImage
			// null.
			if (cursor.moveToFirst()) {

				if (cursor.getString(0) != null
						&& !cursor.getString(0).equals("")) {
					// Si tiene una imagen la cargamos desde los assets
					AssetManager assetMan = context.getAssets();
					InputStream is = assetMan.open(cursor.getString(0));
					cachedImage = BitmapFactory.decodeStream(is);
					is.close();
				}

			}

			cursor.close();

		} catch (Exception e) {
			// Failures such as a missing asset are only logged, and the default picture is shown.
			e.printStackTrace();
		}

		data.close();
		bd.close();

		// Both branches reset the image and the background, as a recycled row may still hold the
		// other case's values.
		if (cachedImage != null) {
			contenedor.ivImagen.setImageBitmap(cachedImage);
			// Eliminamos el background
			contenedor.ivImagen.setBackgroundDrawable(null);
		} else {
			// Si no tiene imagen se muestran el fondo y la imagen por defecto
			contenedor.ivImagen.setBackgroundResource(R.drawable.fondo_imagenes);
			contenedor.ivImagen.setImageResource(R.drawable.img);
		}

		contenedor.articulo.setText(articulo.getNombre());
		contenedor.id.setText(articulo.getProducto());
		contenedor.stock.setText(Varios.formatearUnidades(articulo.getStock()));
		contenedor.pvp.setText(Varios.formatearConDosDecimales(articulo
				.getPrecio()));
		// UV
		contenedor.fechaUV.setText(articulo.getFechaUv());
		// The units and price of the last sale go through the same formatters as the stock and the
		// price.
		contenedor.undsUV.setText(Varios.formatearUnidades(articulo.getCandidadUv()));
		contenedor.dtoUV.setText(articulo.getDescuentoUv());
		contenedor.precioUV.setText(Varios.formatearConDosDecimales(articulo.getPrecioUv()));
		
		// getCualidades must not be null; setHeight pins the height in pixels, 50 here to show the
		// text and 0 to hide it.
		if (!articulo.getCualidades().equals("")) {
			contenedor.cualidades.setHeight(50);
			contenedor.cualidades.setText(Varios.formatearCualidades(articulo
					.getCualidades()));
		} else {
			// Si no tiene cualidades las ocultamos poniendo la altura a 0
			contenedor.cualidades.setHeight(0);
			contenedor.cualidades.setText(Varios.formatearCualidades(articulo
					.getCualidades()));
		}

		// Si el artículo posee condiciones se muestra el icono
		// correspondiente
		if (articulo.getHayCondiciones() == 0) {
			contenedor.ivCualidades.setVisibility(View.INVISIBLE);
			contenedor.ivCualidades.setEnabled(false);
		} else {
			// Any nonzero getHayCondiciones shows the icon; unlike the plain article list, no
			// background drawable is set on it here.
			contenedor.ivCualidades.setVisibility(View.VISIBLE);
			contenedor.ivCualidades.setEnabled(true);
		}

		// Marcamos como seleccionado
		if (seleccionados.size() > 0) {
			// With seleccionados [0, 3], rows 0 and 3 get red bold text and the check icon, and
			// every other row gets black normal text.
			if (seleccionados.contains(position)) {
				contenedor.articulo.setTextColor(Color.parseColor("#b00d0e"));
				contenedor.articulo.setTypeface(null, Typeface.BOLD);
				contenedor.ivSeleccionado.setVisibility(View.VISIBLE);
			} else {
				contenedor.articulo.setTextColor(Color.BLACK);
				contenedor.articulo.setTypeface(null, Typeface.NORMAL);
				contenedor.ivSeleccionado.setVisibility(View.INVISIBLE);
			}
		} else {
			contenedor.articulo.setTextColor(Color.BLACK);
			contenedor.articulo.setTypeface(null, Typeface.NORMAL);
			contenedor.ivSeleccionado.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

	/**
	 * One holder per inflated row view, reused as that view is recycled for other articles.
	 */
	class ContenedorView {
		TextView articulo;
		TextView id;
		TextView stock;
		TextView pvp;
		TextView cualidades;
		ImageView ivCualidades;
		ImageView ivImagen;
		ImageView ivSeleccionado;
		RelativeLayout rlArticulo;
		LinearLayout llUltimaVenta;
		TextView fechaUV;
		TextView undsUV;
		TextView dtoUV;
		TextView precioUV;
	}

}
