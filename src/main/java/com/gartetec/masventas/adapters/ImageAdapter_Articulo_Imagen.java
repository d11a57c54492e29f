package com.gartetec.masventas.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.gartetec.masventas.R;
import com.gartetec.masventas.cad.BaseDatos;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Works like ImageAdapter, but each image view is sized to fit the screen; the context must be an
 * Activity for the display query.
 */
public class ImageAdapter_Articulo_Imagen extends BaseAdapter
{
	private Context context;
	private ArrayList<Integer> ids_imagenes;
	private BaseDatos bd;

	private ImageView imageView;
	
	public ImageAdapter_Articulo_Imagen(Context context)
    {
		this.context = context;
		ids_imagenes = new ArrayList<Integer>();
		bd = new BaseDatos(context);
    }
	
	public void add(Integer id)
	{
		ids_imagenes.add(id);
	}

	public int getCount()
	{
		return ids_imagenes.size();
	}

	public Object getItem(int position) 
	{
		return ids_imagenes.get(position);
	}

	public long getItemId(int position) 
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null) 
		{// if it's not recycled, initialize some attributes
			imageView = new ImageView(context);
			imageView.setBackgroundResource(R.drawable.fondo_imagenes);
		}
		else 
		{
			imageView = (ImageView) convertView;
		}

		Bitmap cachedImage	= null;
		int id				= (Integer)getItem(position);
		// Obtenemos el identificador de la bd, para luego pasarselo al metodo de consultas
		SQLiteDatabase data	= bd.getWritableDatabase();

		try
		{	// obtenemos el registro en cuestion
			Cursor cursor	= data.rawQuery("SELECT ARCHIVO FROM ARTICULOS_IMAGENES WHERE ID_IMAGEN = " + id, null);
			if(cursor.moveToFirst())
			{
				// Si encuentra el nombre del fichero/imagen
				if(cursor.getString(0) != null && !cursor.getString(0).equals(""))
				{
					// Initialise assetManager to get the files from the assets folder
					AssetManager assetMan = context.getAssets();

					// make an InputStream to connect to the file
					InputStream is = assetMan.open(cursor.getString(0));

					// decode the inputstream into a bitmap
					cachedImage = BitmapFactory.decodeStream(is);
					is.close();
				}
			}
			cursor.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		data.close();
		bd.close();

		if(cachedImage != null)
		{
			redimensionarImageView(cachedImage.getWidth(), cachedImage.getHeight());
			imageView.setImageBitmap(cachedImage);
			imageView.setBackgroundDrawable(null);
		}
		else
		{
			// Restored because a recycled view may have had its background cleared when it last
			// showed a real image.
			imageView.setBackgroundResource(R.drawable.fondo_imagenes);
			imageView.setImageResource(R.drawable.img);
		}
		return imageView;
	}
	
	/**
	 * Redimensiona el imageView de la imagen principal en la clase articulo
	 * @param ancho
	 * @param alto
	 */ 
	private void redimensionarImageView(int ancho, int alto)
	{
		DisplayMetrics metrics 			= new DisplayMetrics();

		((Activity)context).getWindowManager()
		.getDefaultDisplay()
		.getMetrics(metrics);

		// The scale factor keeps a 30 px margin and may be fractional. On an 800 px high screen, a
		// 100 px tall image scales by (800 - 30) / 100 = 7.7 and a 1540 px tall one by 0.5.
		int ancho_visible				= ancho;
		int alto_visible				= alto;
		// inicialmente la proporcion ajusta la imagen a la altura de la pantalla
		float proporcion				= ((float)(metrics.heightPixels - 30) / alto);

		ancho_visible					= (int)(ancho_visible * proporcion);
		alto_visible					= (int)(alto_visible * proporcion);

		// si el ancho ha supesado las medidas de la pantalla las redimensionamos para que sea todo el ancho y no mas
		if(ancho_visible >= metrics.widthPixels - 30)
		{
			// Example: on a 480 px wide screen, a 200x100 image scaled 7.7 times is 1540 wide, over
			// 450, so the factor becomes 450 / 200 = 2.25 and the view is 450x225.
			proporcion					= ((float)(metrics.widthPixels - 30) / ancho);
			ancho_visible				= (int)(ancho * proporcion);
			alto_visible				= (int)(alto * proporcion);
		}

		Gallery.LayoutParams params1	= new Gallery.LayoutParams(ancho_visible, alto_visible);
		imageView.setLayoutParams(params1);
		imageView.setMaxHeight(alto_visible);
		imageView.setMaxWidth(ancho_visible);
	}
}
