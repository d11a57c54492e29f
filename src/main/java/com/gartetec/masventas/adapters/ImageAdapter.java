package com.gartetec.masventas.adapters;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gartetec.masventas.R;
import com.gartetec.masventas.cad.BaseDatos;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Grid of article images keyed by ID_IMAGEN; ARCHIVO names a file inside the app assets.
 */
public class ImageAdapter extends BaseAdapter
{
	private Context context;
	private ArrayList<Integer> ids_imagenes;
	private BaseDatos bd;

	/**
	 * Shared field holding the cell being built; it is reassigned on every getView call.
	 */
	private ImageView imageView;
	
	public ImageAdapter(Context context)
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
			// Every new cell is fixed at 200 by 200 pixels.
			imageView.setLayoutParams(new AbsListView.LayoutParams(200, 200));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setPadding(8, 8, 8, 8);
			imageView.setAdjustViewBounds(true);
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

		// The database is opened and closed for each cell that is drawn.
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
			// Any failure, such as a missing asset, leaves cachedImage null, so the placeholder is
			// shown.
			e.printStackTrace();
		}
		data.close();
		bd.close();

		if(cachedImage != null)
		{
			imageView.setImageBitmap(cachedImage);
			imageView.setBackgroundDrawable(null);
		}
		else
		{
			// Restored because a recycled cell may have had its background cleared when it last
			// showed a real image.
			imageView.setBackgroundResource(R.drawable.fondo_imagenes);
			imageView.setImageResource(R.drawable.img);
		}
		return imageView;
	}
}
