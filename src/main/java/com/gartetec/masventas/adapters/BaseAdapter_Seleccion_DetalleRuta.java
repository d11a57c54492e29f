/*
 * Binds route customers (ClienteConsulta) to rows with a title, an optional second name line, an
 * optional installation line, a note and a phone. Which text lands on which line depends on
 * whether the trade name differs from the legal name and whether an installation is set. Unused
 * lines collapse to height 0 rather than being hidden, and each branch sets WRAP_CONTENT again so
 * recycled rows get their lines back. The literal string "null" counts as empty for the trade name
 * and the phone.
 */
package com.gartetec.masventas.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartetec.masventas.R;
import com.gartetec.masventas.clases.ClienteConsulta;

import java.util.ArrayList;

public class BaseAdapter_Seleccion_DetalleRuta extends BaseAdapter
{
	private LayoutInflater layoutinflater;
	private ArrayList<ClienteConsulta> clientes;

	public BaseAdapter_Seleccion_DetalleRuta(Context context) 
    {
        layoutinflater = LayoutInflater.from(context);
        clientes = new ArrayList<ClienteConsulta>();
    }
	
	@Override
	public int getCount() { return clientes.size(); }

	@Override
	public Object getItem(int position) { return clientes.get(position); }

	@Override
	public long getItemId(int position) { return position; }

	
	public void add(ClienteConsulta cliente) { clientes.add(cliente); }
	
	/**
	 * Funcion que devuelve un array con todos los datos
	 * @return Todos los clientes del adaptador
	 */
	public ArrayList<ClienteConsulta> getAll() { return clientes; }
	
	public void removeAll() { clientes.clear(); }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ContenedorView contenedor;
		
		if (convertView == null)
		{
			convertView = layoutinflater.inflate(R.layout.baseadapter_seleccion_detalleruta, null);
			contenedor = new ContenedorView();
			contenedor.alias = (TextView) convertView.findViewById(R.id.tvAlias);
			contenedor.nombre = (TextView) convertView.findViewById(R.id.tvNombre);
			contenedor.telefono = (TextView) convertView.findViewById(R.id.tvTelefono);
			contenedor.instalacion = (TextView) convertView.findViewById(R.id.tvInstalacion);
			contenedor.nota = (TextView) convertView.findViewById(R.id.tvNota);
			
			convertView.setTag(contenedor);
		}
		else contenedor = (ContenedorView) convertView.getTag();
		
		ClienteConsulta cliente = (ClienteConsulta) getItem(position);
		// The casts require both views to sit directly in a RelativeLayout in the row layout.
		RelativeLayout.LayoutParams params_nombre = (RelativeLayout.LayoutParams) contenedor.nombre.getLayoutParams();
		RelativeLayout.LayoutParams params_instalacion = (RelativeLayout.LayoutParams) contenedor.instalacion.getLayoutParams();
		
		// When the trade name is set and differs from the legal name, it becomes the title and the
		// legal name goes on the second line, e.g. trade "Bar Sol" with legal "Sol SL" shows Bar
		// Sol above Sol SL.
		if (cliente.getNombreComercial().compareTo(cliente.getRazonSocial()) != 0 
				&& cliente.getNombreComercial().compareTo("") != 0 && cliente.getNombreComercial().compareTo("null") != 0) {
			
			contenedor.nombre.setText(cliente.getRazonSocial());
			params_nombre.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			contenedor.nombre.setLayoutParams(params_nombre);
			contenedor.alias.setText(cliente.getNombreComercial());
		} else {
			
			// Otherwise the legal name is the title and the second line collapses to height 0.
			contenedor.nombre.setText("");
			params_nombre.height = 0;
			contenedor.nombre.setLayoutParams(params_nombre);
			contenedor.alias.setText(cliente.getRazonSocial());
		}
		
		// An empty installation name collapses the installation line.
		if (cliente.getNomInstalacion().compareTo("") != 0) {

			// With a trade name set, even one equal to the legal name, the installation gets its
			// own line. Without one, the installation moves into the second name line and its own
			// line collapses.
			if (cliente.getNombreComercial().compareTo("") != 0 && cliente.getNombreComercial().compareTo("null") != 0) {
			
				contenedor.instalacion.setText(cliente.getNomInstalacion());
				params_instalacion.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
				contenedor.instalacion.setLayoutParams(params_instalacion);
			} else {
				
				contenedor.nombre.setText(cliente.getNomInstalacion());
				params_nombre.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
				contenedor.nombre.setLayoutParams(params_nombre);
				contenedor.instalacion.setText("");
				params_instalacion.height = 0;
				contenedor.instalacion.setLayoutParams(params_instalacion);
			}
		} else {
			contenedor.instalacion.setText("");
			params_instalacion.height = 0;
			contenedor.instalacion.setLayoutParams(params_instalacion);
		}
		
		// A note gets a fixed height of 50 pixels (setHeight takes pixels, not dp); an empty note
		// gets height 0.
		if (!cliente.getNota().equals(""))
		{
			contenedor.nota.setText(cliente.getNota());
			contenedor.nota.setHeight(50);
		}
		else
		{
			contenedor.nota.setText("");
			contenedor.nota.setHeight(0);
		}
		
		// A phone that is empty or the text "null" is shown blank.
		if (cliente.getTelefono().equals("null") || cliente.getTelefono().equals(""))
			contenedor.telefono.setText("");
		else contenedor.telefono.setText(cliente.getTelefono());
		
		return convertView;
	}

	class ContenedorView
	{
		TextView alias;
		TextView nombre;
		TextView telefono;
		TextView instalacion;
		TextView nota;
	}
}
