/*
 * Feeds a list of document lines (Linea) to a list view and binds each one into the row layout
 * baseadapter_documento_detallelinea. Callers fill and edit the backing list through add, setItem,
 * removeItem and removeAll. getAll hands out that same list, not a copy. Each getView call looks
 * up the line's picture file name in ARTICULOS_IMAGENES through BaseDatos and decodes it from the
 * app assets. It then fills the text fields and shrinks or restores row sections according to the
 * line's kind, setting heights and styles explicitly because rows are recycled.
 */
package com.gartetec.masventas.adapters;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.TypedValue;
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
import com.gartetec.masventas.clases.Linea;
import com.gartetec.masventas.config.Constantes;
import com.gartetec.masventas.varios.Varios;

import java.io.InputStream;
import java.util.ArrayList;

public class BaseAdapter_Documento_DetalleLinea extends BaseAdapter {

	private LayoutInflater layoutinflater;
	private ArrayList<Linea> lineas;
	/**
	 * Holds the view holder of the row most recently bound; getView reassigns it on every call, so
	 * it carries no state from one row to the next.
	 */
	private ContenedorView contenedor;
	/**
	 * Database helper that getView opens and closes again on every call to read the image file
	 * name.
	 */
	private BaseDatos bd;
	/**
	 * Kept to reach the app assets and the display metrics while binding rows.
	 */
	private Context context;
	
	public BaseAdapter_Documento_DetalleLinea(Context context) {
        
    	layoutinflater = LayoutInflater.from(context);
        lineas = new ArrayList<Linea>();
        bd = new BaseDatos(context);
        this.context = context;
    }

	@Override
	public int getCount() { return lineas.size(); }

	@Override
	public Object getItem(int position) { return lineas.get(position); }
	
	/**
	 * Replaces the line in place; the position must be within 0..getCount()-1 or ArrayList throws.
	 */
	public void setItem(int position, Linea linea) { lineas.set(position, linea); }

	@Override
	public long getItemId(int position) { return position; }
	
	/**
	 * Añade una linea al adaptador
	 * 
	 * @param detalle Linea a añadir
	 */
	public void add(Linea detalle)	{ lineas.add(detalle); }
	
	/**
	 * Removing shifts every later line down one position, so positions held by callers no longer
	 * match after this call.
	 */
	public void removeItem(int position) { lineas.remove(position); }
	
	/**
	 * Returns the live backing list, so changes made through it appear in the adapter once the
	 * list view refreshes.
	 */
	public ArrayList<Linea> getAll() { return lineas; }
	
	public void removeAll()	{ lineas.clear(); }

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// On a row's first use the layout is inflated once and its child views are cached in a
		// ContenedorView stored as the view tag, so recycled rows skip findViewById.
		if (convertView == null)
		{
			convertView = layoutinflater.inflate(R.layout.baseadapter_documento_detallelinea, null);
			contenedor = new ContenedorView();
			contenedor.tvArticulo = (TextView) convertView.findViewById(R.id.tvArticulo);
			contenedor.tvUnidades = (TextView) convertView.findViewById(R.id.tvUnidades);
			contenedor.tUnidades = (TextView) convertView.findViewById(R.id.tvTUnidades);
			contenedor.tvPvp = (TextView) convertView.findViewById(R.id.tvPrecio);
			contenedor.tvDescuento = (TextView) convertView.findViewById(R.id.tvDescuento);
			contenedor.tvImporte = (TextView) convertView.findViewById(R.id.tvImporte);
			contenedor.tvCualidades = (TextView) convertView.findViewById(R.id.tvCualidades);
			contenedor.tvLote = (TextView) convertView.findViewById(R.id.tvLote);
			contenedor.ivRegalo = (ImageView) convertView.findViewById(R.id.ivRegalo);
			contenedor.ivImagen = (ImageView) convertView.findViewById(R.id.ivImagen);
			contenedor.rlLote = (RelativeLayout) convertView.findViewById(R.id.rlLote);
			contenedor.llDatos = (LinearLayout) convertView.findViewById(R.id.llDatos);
			
			convertView.setTag(contenedor);
		}
		else contenedor = (ContenedorView) convertView.getTag();
		
		Linea linea = (Linea) getItem(position);
		
		 // IMAGEN ARTICULO
		Bitmap cachedImage = null;
		// A line whose id has no matching ARTICULOS_IMAGENES row leaves cachedImage null, and the
		// row gets the placeholder below.
		int id = linea.getIdImagen();
		
		// Opened on each row; any exception from the query, the asset open or the decode is only
		// printed and leaves cachedImage null.
		SQLiteDatabase data = bd.getWritableDatabase();
		try {
			Cursor cursor = data.rawQuery("SELECT ARCHIVO FROM ARTICULOS_IMAGENES WHERE ID_IMAGEN = " + id, null);
			if (cursor.moveToFirst() != false)
			{
				// A null or empty ARCHIVO means the line has no picture; otherwise the value is
				// opened as a path inside the app assets.
				if (cursor.getString(0) != null && !cursor.getString(0).equals(""))
				{
					AssetManager assetMan = context.getAssets();  
			        InputStream is = assetMan.open(cursor.getString(0));
			        // decodeStream returns null when the data is not a decodable image, which also
			        // ends in the placeholder.
			        cachedImage = BitmapFactory.decodeStream(is);
			        is.close();
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Both the database handle and the helper are closed after each row, so the next getView
		// call opens them again.
		data.close();
		bd.close();
		
		// With a real image the background is cleared; otherwise the placeholder background and
		// image are set, so a recycled row never keeps the previous line's picture.
		if (cachedImage != null) {
			contenedor.ivImagen.setImageBitmap(cachedImage);
			contenedor.ivImagen.setBackgroundDrawable(null);
		} else { 
			contenedor.ivImagen.setBackgroundResource(R.drawable.fondo_imagenes);
        	contenedor.ivImagen.setImageResource(R.drawable.img);
		}	
		
		String descuento;
		// An empty discount is shown as "0"; any other value is shown as stored.
		if (linea.getDescuento().equals(""))
			descuento = "0";
			else descuento = linea.getDescuento();
		
		contenedor.tvArticulo.setText(linea.getDescripcion());
		
		// When getReserva() is 0 the row shows the quantity labelled "Cantidad"; any other value
		// shows the reserved units labelled "Reservas". Points become commas, e.g. a formatted
		// "2.50" shows as "2,50".
		if (linea.getReserva() == 0) {
			contenedor.tvUnidades.setText(Varios.formatearUnidades(linea.getCantidad()).replaceAll("\\.", ","));
			contenedor.tUnidades.setText("Cantidad");
		} else {
			contenedor.tvUnidades.setText(Varios.formatearUnidades(linea.getReservas()).replaceAll("\\.", ","));
			contenedor.tUnidades.setText("Reservas");
		}
		
		contenedor.tvDescuento.setText(descuento);
		// The price is turned to text with String.valueOf and its point swapped for a comma, e.g.
		// 12.5 shows as "12,5".
		contenedor.tvPvp.setText(String.valueOf(linea.getPrecioInterfaz()).replace('.', ','));
		contenedor.tvImporte.setText(Varios.formatearConDosDecimales(linea.getImporteInterfaz()));
		
		// Lo de ocultar las cualidades se hace porque el layout de la linea tiene la altura ajustada a todos los campos
		// por lo que, para que aparezca todo, hay que ajustarla manualmente
		ViewGroup.LayoutParams params_cualidades = contenedor.tvCualidades.getLayoutParams();
		if (linea.getCualidades().equals("")) {
			params_cualidades.height = 0;
			contenedor.tvCualidades.setText("");
			contenedor.tvCualidades.setLayoutParams(params_cualidades);
		} else {
			params_cualidades.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			contenedor.tvCualidades.setLayoutParams(params_cualidades);
			contenedor.tvCualidades.setText(Varios.formatearCualidades(linea.getCualidades()));
		}
		
		// Gift lines show the gift icon; other lines hide it with INVISIBLE, which keeps the
		// icon's space in the layout.
		if (linea.getImprimible() == Constantes.IMPRIMIBLE_REGALO ) {
			contenedor.ivRegalo.setVisibility(View.VISIBLE);
			contenedor.ivRegalo.setBackgroundResource(R.drawable.ico_regalo);
		} else {
			 contenedor.ivRegalo.setVisibility(View.INVISIBLE);
		}
		
		// Without a lot the lot block collapses to height 0 and tvLote keeps its old text, hidden;
		// with one it gets WRAP_CONTENT back and the lot text.
		ViewGroup.LayoutParams params_lote = contenedor.rlLote.getLayoutParams();
	    if (linea.getLote().equals(""))	{
	    	params_lote.height = 0;
	    	contenedor.rlLote.setLayoutParams(params_lote);
	    } else {
	    	params_lote.height = ViewGroup.LayoutParams.WRAP_CONTENT;
	    	contenedor.tvLote.setText(linea.getLote());
	    	contenedor.rlLote.setLayoutParams(params_lote);
	    }
		
	    // A line with an empty description but with observations shows the observations as its
	    // title.
	    if (linea.getDescripcion() != null && linea.getDescripcion().equals("") 
	    		&& !linea.getObservaciones().equals(""))
	    	contenedor.tvArticulo.setText(linea.getObservaciones());
	    
	    // Si es un comentario o albarán de consolidación se muestra con la fuente en cursiva
	    // y en varias líneas, ocultando la imagen y los datos del artículo
		// Si la linea es una linea con observaciones sin articulo se oculta la imagen y los datos del articulo
		// y se muestran las observaciones
		if (linea.getImprimible() == Constantes.IMPRIMIBLE_ALBARAN || linea.getImprimible() == Constantes.IMPRIMIBLE_TICKET || linea.getImprimible() == Constantes.IMPRIMIBLE_DOCUMENTO || linea.getImprimible() == Constantes.IMPRIMIBLE_PROYECTO)
		{
			// Albarán, ticket, document and project lines collapse the picture and the data block
			// and show the title in italics over several lines.
			contenedor.ivImagen.getLayoutParams().height = 0;
			contenedor.llDatos.getLayoutParams().height = 0;
			contenedor.tvArticulo.setTypeface(null, Typeface.ITALIC);
			contenedor.tvArticulo.setSingleLine(false);
		} else if (!linea.getObservaciones().equals("") && linea.getProducto().equals("")) {
			
			// Lines with observations but no product get the same collapsed, italic, multi-line
			// look.
			contenedor.ivImagen.getLayoutParams().height = 0;
			contenedor.llDatos.getLayoutParams().height = 0;
			contenedor.tvArticulo.setTypeface(null, Typeface.ITALIC);
			contenedor.tvArticulo.setSingleLine(false);
		} else if (linea.getDescripcion() != null && !linea.getDescripcion().equals("") 
				&& linea.getObservaciones().equals("") && linea.getProducto().equals("")) {
			
			// A line with a description but no observations and no product hides only the picture
			// and leaves the llDatos height untouched.
			contenedor.ivImagen.getLayoutParams().height = 0;
			contenedor.tvArticulo.setTypeface(null, Typeface.ITALIC);
			contenedor.tvArticulo.setSingleLine(false);			
		} else {
			// Ordinary article lines get the picture back at 50dp converted with the screen
			// density (e.g. 100 px at density 2.0), plus the data block and a single-line normal
			// title.
			contenedor.ivImagen.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());
			contenedor.llDatos.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			contenedor.tvArticulo.setTypeface(null, Typeface.NORMAL);
			contenedor.tvArticulo.setSingleLine(true);
		}
		
		return convertView;
	}

	
	/**
	 * Holder that caches one row's child views; stored as the row's tag.
	 */
	class ContenedorView{

		TextView tvArticulo;
		TextView tvUnidades;
		TextView tUnidades;
		TextView tvImporte;
		TextView tvPvp;
		TextView tvDescuento;
		TextView tvCualidades;
		TextView tvLote;
		ImageView ivRegalo;
		ImageView ivImagen;
		RelativeLayout rlLote;
		LinearLayout llDatos;
	}

}
