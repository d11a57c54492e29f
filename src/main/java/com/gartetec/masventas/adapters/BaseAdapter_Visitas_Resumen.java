/*
 * Shows one summary row per visit: a type label plus the client name, alias and installation, with
 * text views collapsed to zero height when they would be empty or repeat information. The visits
 * live in an in-memory list; setItem replaces an entry matched by getId, and removeItem drops one
 * by position. getView lays out the three name views in two steps, and the second step may
 * overwrite the tvNombre set by the first. Every branch sets both the text and the height, so a
 * reused row never keeps the layout of the visit it showed before.
 */
package com.gartetec.masventas.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.gartetec.masventas.R;
import com.gartetec.masventas.clases.Visita;

import java.util.ArrayList;

public class BaseAdapter_Visitas_Resumen extends BaseAdapter
{
	private LayoutInflater layoutinflater;
	private ArrayList<Visita> visitas;
	        
	public BaseAdapter_Visitas_Resumen(Context context)
	{                                                      
		layoutinflater		= LayoutInflater.from(context);
		visitas	= new ArrayList<Visita>();
	}
	
	public int getCount() 
	{
		return visitas.size();
	}

	public Object getItem(int position) 
	{
		return visitas.get(position);
	}

	public long getItemId(int position) 
	{
		return position;
	}
	
	public void add(Visita visita)
	{
		visitas.add(visita);
	}
	
	/**
	 * Replaces the first visit whose getId equals the argument's. A visit with no match is
	 * ignored, not added.
	 */
	public void setItem(Visita visita)
	{
		for(int i = 0; i < visitas.size(); i++)
		{
			if(visitas.get(i).getId() == visita.getId())
			{
				visitas.set(i, visita);
				break;
			}
		}
	}
	
	public void removeItem(int position)
	{
		visitas.remove(position);
	}
	
	/**
	 * Borra todos los elementos (visitas)
	 */
	public void removeAll()
	{
		visitas.clear();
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
			convertView						= layoutinflater.inflate(R.layout.baseadapter_visitas_resumen, null);
			contenedor						= new ContenedorView();			
			contenedor.tvTipo				= (TextView)convertView.findViewById(R.id.tvTipo);
			contenedor.tvNombre				= (TextView)convertView.findViewById(R.id.tvNombre);
			contenedor.tvAlias				= (TextView)convertView.findViewById(R.id.tvAlias);
			contenedor.tvInstalacion		= (TextView)convertView.findViewById(R.id.tvInstalacion);
			convertView.setTag(contenedor);
		} 
		else 
		{
			contenedor = (ContenedorView)convertView.getTag();
		}
		
		Visita visita					= (Visita)getItem(position);
		contenedor.tvTipo.setText(obtenerTipoVisita(visita.getTipo()));
		LayoutParams params_tvNombre	= (RelativeLayout.LayoutParams)contenedor.tvNombre.getLayoutParams();
		LayoutParams params_tvInstalacion= (RelativeLayout.LayoutParams)contenedor.tvInstalacion.getLayoutParams();
		
		// Here compareTo == 0 is plain equality. An alias that is empty or equal to the client
		// name would repeat information, so tvNombre collapses and tvAlias carries the client name
		// instead.
		if(visita.getAlias().compareTo(visita.getNombreCliente()) == 0 || visita.getAlias().compareTo("") == 0)
		{
			contenedor.tvNombre.setText("");
			params_tvNombre.height		= 0;
			contenedor.tvNombre.setLayoutParams(params_tvNombre);
			contenedor.tvAlias.setText(visita.getNombreCliente());
		}
		else
		{
			contenedor.tvNombre.setText(visita.getNombreCliente());
			params_tvNombre.height	= LayoutParams.WRAP_CONTENT;
			contenedor.tvNombre.setLayoutParams(params_tvNombre);
			contenedor.tvAlias.setText(visita.getAlias());	
		}
		
		// instalacion
		if(visita.getNombreInstalacion().compareTo("") == 0 || visita.getNombreInstalacion().compareTo("null") == 0)
		{
			contenedor.tvInstalacion.setText("");
			params_tvInstalacion.height	= 0;
			contenedor.tvInstalacion.setLayoutParams(params_tvInstalacion);
		}
		else
		{	// si la instalacion no es vacia y el alias vacio entonces a tvNombre (nombre grande) le ponemos el nombre de instalacion
			// Example: with alias "", client "Client A" and installation "Site B", the first step
			// collapsed tvNombre. This branch reopens it with "Site B", while tvAlias keeps
			// "Client A".
			if(visita.getAlias().equals(""))
			{
				contenedor.tvNombre.setText(visita.getNombreInstalacion());
				params_tvNombre.height	= LayoutParams.WRAP_CONTENT;
				contenedor.tvNombre.setLayoutParams(params_tvNombre);
				contenedor.tvInstalacion.setText("");
				params_tvInstalacion.height	= 0;
				contenedor.tvInstalacion.setLayoutParams(params_tvInstalacion);
			}
			else
			{	// si tenemos alias entonces podemos poner la instalacion debajo
				// Also reached when the alias equals the client name: tvNombre stays collapsed,
				// tvAlias shows the client and the installation appears beneath it.
				contenedor.tvInstalacion.setText(visita.getNombreInstalacion());
				params_tvInstalacion.height	= LayoutParams.WRAP_CONTENT;
				contenedor.tvInstalacion.setLayoutParams(params_tvInstalacion);
			}
		}			
		return convertView;
	}
	
	/**
	 * Maps visit type codes 1 to 8 to display labels. Any other code yields an empty string, which
	 * leaves the type view blank.
	 */
	public String obtenerTipoVisita(int tipo_visita)
    {
    	String tipo				= "";
    	switch(tipo_visita)
    	{
    		case 1:	// improductiva
    			tipo				= "Improductiva";
    			break;
    		case 2:	// captacion de cliente
    			tipo				= "Captación de cliente";
    			break;
    		case 3:	// venta
    			tipo				= "Venta";
    			break;
    		case 4:	// pedido
    			tipo				= "Pedido";
    			break;
    		case 5:	// cobro
    			tipo				= "Cobrar";
    			break;
    		case 6:	// entrega
    			tipo				= "Entrega de mercancía";
    			break;
    		case 7:	// recogida
    			tipo				= "Recogida de mercancía";
    			break;    			
    		case 8:	// otro
    			tipo				= "Otro";
    			break;
    		default:
    			break;
    	}
    	
    	return tipo;
    }

	/**
	 * Holds one row's child views, kept in the view tag so reused rows skip the findViewById
	 * lookups.
	 */
	class ContenedorView 
	{
		TextView	tvTipo;
		TextView	tvNombre;
		TextView	tvAlias;
		TextView	tvInstalacion;
	}
}
