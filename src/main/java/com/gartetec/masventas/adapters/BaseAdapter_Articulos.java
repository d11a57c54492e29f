/*
 * Fills each row of a list with an article: its name, product code, formatted stock and price,
 * qualities, an offer icon and a picture. The picture's file name is looked up in the
 * ARTICULOS_IMAGENES table by the article's image id, then read from the app assets on every
 * getView call, with a default drawable when nothing loads. Rows are recycled through a holder
 * stored as the view tag, so every call resets each property it touches. The caller fills the list
 * with add, setAll or removeAll, and marks rows by passing their positions to setSeleccionados.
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

public class BaseAdapter_Articulos extends BaseAdapter implements Serializable {

	private LayoutInflater layoutinflater;
	private ArrayList<Articulo> articulos;
	/**
	 * Positions, not article ids, of the rows drawn as selected; an empty list leaves every row
	 * unselected.
	 */
	private ArrayList<Integer> seleccionados;
	/**
	 * Holder of the row currently being filled; getView overwrites it on each call, so it only has
	 * meaning during that call.
	 */
	private ContenedorView contenedor;
	private BaseDatos bd;

	// Guardo el contexto para poder abrir el AssetManager
	private Context context;

	public BaseAdapter_Articulos(Context c) {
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
	public Articulo getItem(int position) {
		return articulos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so a row's id changes when items are added or removed
		// before it.
		return position;
	}

	/**
	 * None of the list changers call notifyDataSetChanged, so the caller must do so for the list
	 * to redraw.
	 */
	public void add(Articulo articulo) {
		articulos.add(articulo);
	}

	public void removeAll() {
		articulos.clear();
	}

	public void setAll(ArrayList<Articulo> articulos) {
		// Keeps the caller's list itself rather than a copy, so later changes to that list show in
		// the adapter.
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

		// A new row inflates the layout and caches its child views in the tag; a recycled row
		// reads them back and skips the findViewById lookups.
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

		Articulo articulo = this.getItem(position);

		Bitmap cachedImage = null;

		int id = articulo.getIdImagen();
		// The database is opened and closed within each call, so getView holds no connection
		// between rows.
		SQLiteDatabase data = bd.getWritableDatabase();

		try {
			Cursor cursor = data.rawQuery(
					"SELECT ARCHIVO FROM ARTICULOS_IMAGENES WHERE ID_IMAGEN = "
							+ id, null);

			// Only the first matching row is read; with no row, or a null or empty ARCHIVO,
			// cachedImage stays null and the default picture is shown.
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
			// Any failure, such as a file name with no matching asset, is only logged, leaving
			// cachedImage null so the default picture is used.
			e.printStackTrace();
		}

		data.close();
		bd.close();

		// Both branches set both the image and the background, because a recycled row may still
		// carry the other case's settings.
		if (cachedImage != null) {
			contenedor.ivImagen.setImageBitmap(cachedImage);
			// Eliminamos el background
			contenedor.ivImagen.setBackgroundDrawable(null);
		} else {
			// Si no tiene imagen se muestran el fondo y la imagen por defecto
			contenedor.ivImagen.setBackgroundResource(R.drawable.fondo_imagenes);
			contenedor.ivImagen.setImageResource(R.drawable.img);
		}

		contenedor.llUltimaVenta.removeAllViews();
		contenedor.articulo.setText(articulo.getNombre());
		contenedor.id.setText(articulo.getProducto());
		contenedor.stock.setText(Varios.formatearUnidades(articulo.getStock()));
		contenedor.pvp.setText(Varios.formatearConDosDecimales(articulo
				.getPrecio()));

		// getCualidades must not return null, since equals is called on it; TextView.setHeight
		// fixes the height in pixels, 40 to show the text and 0 to hide it.
		if (!articulo.getCualidades().equals("")) {
			contenedor.cualidades.setHeight(40);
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
			// Any value other than 0 counts as having conditions, for example 1 or -1.
			contenedor.ivCualidades.setVisibility(View.VISIBLE);
			contenedor.ivCualidades.setEnabled(true);
			contenedor.ivCualidades.setBackgroundResource(R.drawable.ico_oferta);
		}

		// Marcamos como seleccionado
		if (seleccionados.size() > 0) {
			// contains boxes position to Integer and compares by value: with seleccionados [2, 5],
			// row 5 turns red and bold with the check icon, while row 3 stays black and normal.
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
	 * One instance per inflated row view, reused for whatever article that view shows next.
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
