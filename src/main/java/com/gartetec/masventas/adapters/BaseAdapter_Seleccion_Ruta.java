package com.gartetec.masventas.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartetec.masventas.R;
import com.gartetec.masventas.clases.Ruta;
import com.gartetec.masventas.varios.Varios;

import java.util.ArrayList;

/**
 * Adapter for choosing a route; the row whose code matches the stored "cod_ruta" preference is
 * highlighted.
 */
public class BaseAdapter_Seleccion_Ruta extends BaseAdapter
{
	private LayoutInflater layoutinflater;
	private ArrayList<Ruta> rutas;
	private SharedPreferences preferences;
	
	public BaseAdapter_Seleccion_Ruta(Context context)
	{                                                      
		layoutinflater		= LayoutInflater.from(context);
		rutas				= new ArrayList<Ruta>();
		preferences			= PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	public int getCount() 
	{
		return rutas.size();
	}

	public Object getItem(int position) 
	{
		return rutas.get(position);
	}

	public long getItemId(int position) 
	{
		return position;
	}
	
	/**
	 * Duplicates are kept, and new rows appear only once the list is told that the data changed.
	 */
	public void add(Ruta ruta)
	{
		rutas.add(ruta);
	}
	
	/**
	 * Borra todos los elementos (rutas)
	 */
	public void removeAll()
	{
		rutas.clear();
	}
	
	/**
	 * Obtiene la vista de cada registro
	 * @param position La posicion en el array del registro que se quiere mostrar
	 */
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ContenedorView contenedor;
		if (convertView == null) 
		{
			convertView					= layoutinflater.inflate(R.layout.baseadapter_seleccion_ruta, null);
			contenedor					= new ContenedorView();			
			contenedor.nombre			= (TextView)convertView.findViewById(R.id.tvNombre);
			contenedor.codigo			= (TextView)convertView.findViewById(R.id.tvCodigo);
			contenedor.estado			= (TextView)convertView.findViewById(R.id.tvEstado);
			
			// The holder kept in the tag lets recycled rows skip the findViewById lookups.
			convertView.setTag(contenedor);
		} 
		else 
		{
			contenedor = (ContenedorView)convertView.getTag();
		}
		
		// establecemos el nombre de la ruta.
		Ruta ruta					= ((Ruta)getItem(position));
		contenedor.nombre.setText(ruta.getNombre());
		contenedor.codigo.setText(Varios.formatearUnidades(ruta.getCodigo())); 
		// si la ruta seleccionada es la que esta en este elemento del listview ponemos en negrita el nombre
		if(preferences.getInt("cod_ruta", -1) == ruta.getCodigo())
		{
			// -1 is what is read when no route has been stored, so then no row matches unless a
			// route code is itself -1.
			contenedor.nombre.setTypeface(null, Typeface.BOLD);
			contenedor.estado.setVisibility(View.VISIBLE);
		}
		else
		{
			// Una fila reciclada de la ruta actual vuelve a su aspecto normal.
			contenedor.nombre.setTypeface(null, Typeface.NORMAL);
			contenedor.estado.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}
	
	class ContenedorView 
	{
		TextView	nombre;
		TextView	codigo;
		TextView	estado;
	}
}
