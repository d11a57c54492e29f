/*
 * Lists warehouses (Almacen) by name and code for selection. add fills the list, getAll returns
 * the live list, and remove deletes by warehouse code rather than by position. getView binds rows
 * through a holder cached in the view tag.
 */
package com.gartetec.masventas.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartetec.masventas.R;
import com.gartetec.masventas.clases.Almacen;

import java.util.ArrayList;

public class BaseAdapter_Seleccion_Almacen extends BaseAdapter
{
	private LayoutInflater layoutinflater;
	private ArrayList<Almacen> almacenes;

	public BaseAdapter_Seleccion_Almacen(Context context) 
    {
        layoutinflater = LayoutInflater.from(context);
        almacenes = new ArrayList<Almacen>();
    }
	
	@Override
	public int getCount() { return almacenes.size(); }

	@Override
	public Object getItem(int position) { return almacenes.get(position); }

	@Override
	public long getItemId(int position) { return position; }

	
	public void add(Almacen almacen) { almacenes.add(almacen); }
	
	/**
	 * Funcion que devuelve un array con todos los datos
	 * @return Todos los almacenes del adaptador
	 */
	public ArrayList<Almacen> getAll() { return almacenes; }
	
	/**
	 * Removes only the first warehouse whose code matches; the break ends the loop right after the
	 * removal has shifted the later items. An unknown code leaves the list unchanged.
	 */
	public void remove(int codigo_almacen)
	{
		for (int i = 0; i < almacenes.size(); i++) {
			
			if (almacenes.get(i).getCodigo() == codigo_almacen) { 
				almacenes.remove(i);
				break;
			}
		}
	}
	
	public void removeAll() { almacenes.clear(); }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ContenedorView contenedor;
		
		// On a row's first use the layout is inflated and its two text views are cached in the
		// tag.
		if (convertView == null)
		{
			convertView = layoutinflater.inflate(R.layout.baseadapter_seleccion_almacen, null);
			contenedor = new ContenedorView();
			contenedor.tvAlmacen = (TextView) convertView.findViewById(R.id.tvAlmacen);
			contenedor.tvCodAlmacen = (TextView) convertView.findViewById(R.id.tvCodAlmacen);
			
			convertView.setTag(contenedor);
		}
		else contenedor = (ContenedorView) convertView.getTag();
		
		Almacen almacen = (Almacen) getItem(position);
		
		contenedor.tvAlmacen.setText(almacen.getNombre());
		// The code is concatenated with "" so setText receives text; TextView.setText with an int
		// argument would look up a string resource instead.
		contenedor.tvCodAlmacen.setText(almacen.getCodigo() + "");
		
		return convertView;
	}

	class ContenedorView
	{
		TextView tvAlmacen;
		TextView tvCodAlmacen;
	}
}
