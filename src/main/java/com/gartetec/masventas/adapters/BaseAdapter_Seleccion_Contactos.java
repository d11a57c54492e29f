/*
 * Shows contacts (Contacto) in a selection list, one row per contact with name, position, email
 * and phone. add, removeItem and removeAll edit the backing list, and getView binds rows through a
 * holder cached in the view tag.
 */
package com.gartetec.masventas.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartetec.masventas.R;
import com.gartetec.masventas.clases.Contacto;

import java.util.ArrayList;

public class BaseAdapter_Seleccion_Contactos extends BaseAdapter
{
	private LayoutInflater layoutinflater;
	private ArrayList<Contacto> contactos;

	public BaseAdapter_Seleccion_Contactos(Context context) 
    {
        layoutinflater = LayoutInflater.from(context);
        contactos = new ArrayList<Contacto>();
    }
	
	@Override
	public int getCount() { return contactos.size(); }

	@Override
	public Object getItem(int position) { return contactos.get(position); }

	@Override
	public long getItemId(int position) { return position; }

	
	public void add(Contacto contacto) { contactos.add(contacto); }
	
	/**
	 * Removing shifts later contacts down one position, and an out-of-range position makes
	 * ArrayList throw.
	 */
	public void removeItem(int position) { contactos.remove(position); }
	
	public void removeAll() { contactos.clear(); }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ContenedorView contenedor;
		
		// On a row's first use the layout is inflated and its four text views are cached in the
		// tag.
		if (convertView == null)
		{
			convertView = layoutinflater.inflate(R.layout.baseadapter_seleccion_contactos, null);
			contenedor = new ContenedorView();
			contenedor.nombre = (TextView) convertView.findViewById(R.id.tvNombre);
			contenedor.cargo = (TextView) convertView.findViewById(R.id.tvCargo);
			contenedor.mail = (TextView) convertView.findViewById(R.id.tvEmail);
			contenedor.telefono = (TextView) convertView.findViewById(R.id.tvTelefono);
			
			convertView.setTag(contenedor);
		}
		else contenedor = (ContenedorView) convertView.getTag();
		
		Contacto contacto = (Contacto) getItem(position);
		
		// Values are copied as they come; TextView shows a null value as empty text.
		contenedor.nombre.setText(contacto.getNombre());
		contenedor.cargo.setText(contacto.getCargo());
		contenedor.mail.setText(contacto.getMail());
		contenedor.telefono.setText(contacto.getTelefono());
		
		return convertView;
	}

	class ContenedorView
	{
		TextView nombre;
		TextView cargo;
		TextView mail;
		TextView telefono;
	}
}
