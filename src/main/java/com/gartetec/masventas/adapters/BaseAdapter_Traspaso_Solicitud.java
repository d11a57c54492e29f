/*
 * Keeps an in-memory list of transfer lines and turns each one into a list row that shows the
 * article name, quantity, stock, qualities and lot. Each row is inflated once, and its child views
 * are kept in a ContenedorView holder stored as the view's tag so they can be reused. The flag set
 * by setCarga is read only inside getView, where it picks whether the quantity label reads as
 * loading or unloading. None of the methods that change the list call notifyDataSetChanged, so
 * rows change on screen only after the caller triggers a redraw.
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
import com.gartetec.masventas.clases.LineaTraspaso;
import com.gartetec.masventas.varios.Varios;

import java.util.ArrayList;

public class BaseAdapter_Traspaso_Solicitud extends BaseAdapter
{	
	private LayoutInflater layoutinflater;
	private ArrayList<LineaTraspaso> lineas;
	/**
	 * When true, the quantity label shows loading text. It starts false, so rows read as unloading
	 * until setCarga(true) is called.
	 */
	private boolean carga;
	
	public BaseAdapter_Traspaso_Solicitud(Context context)
	{                                                      
		layoutinflater		= LayoutInflater.from(context);
		lineas				= new ArrayList<LineaTraspaso>();
		carga				= false;
	}
	
	public int getCount() 
	{
		return lineas.size();
	}

	public Object getItem(int position) 
	{
		return lineas.get(position);
	}

	public long getItemId(int position) 
	{
		// The position serves as the id, so ids shift after remove or removeId.
		return position;
	}
	
	public ArrayList<LineaTraspaso> getAll()
	{
		// Returns the adapter's own list, not a copy, so changes made through it alter what the
		// adapter shows.
		return lineas;
	}
	
	public void add(LineaTraspaso articulo)
	{
		lineas.add(articulo);
	}
	
	public void remove(int index)
	{
		lineas.remove(index);
	}
	
	/**
	 * Searches the list in order by line code and removes only the first match, returning it. If
	 * no line has that code, it returns null and leaves the list unchanged.
	 */
	public LineaTraspaso removeId(int id)
	{
		LineaTraspaso linea_traspaso	= null;
		
		for(int i = 0; i < lineas.size(); i++)
		{
			if(lineas.get(i).getCodigoLinea() == id)
			{
				linea_traspaso				= lineas.remove(i);
				break;
			}
		}
		
		return linea_traspaso;
	}
	
	/**
	 * Borra todos los elementos (lineas)
	 */
	public void removeAll()
	{
		lineas.clear();
	}
	
	public void setCarga(boolean carga)
	{
		this.carga	= carga;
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
			convertView					= layoutinflater.inflate(R.layout.baseadapter_traspaso_solicitud, null);
			contenedor					= new ContenedorView();			
			contenedor.lote				= (TextView)convertView.findViewById(R.id.tvLote);
			contenedor.stock			= (TextView)convertView.findViewById(R.id.tvStock);
			contenedor.udsDescarga		= (TextView)convertView.findViewById(R.id.tvUdsDescargar);
			contenedor.articulo			= (TextView)convertView.findViewById(R.id.tvArticulo);
			contenedor.cualidades		= (TextView)convertView.findViewById(R.id.tvCualidades);
			contenedor.operacion		= (TextView)convertView.findViewById(R.id.tvOperacion);
			contenedor.rlLote			= (RelativeLayout)convertView.findViewById(R.id.rlLote);
			
			convertView.setTag(contenedor);
		} 
		else 
		{
			contenedor = (ContenedorView)convertView.getTag();
		}
		
		LineaTraspaso linea				= (LineaTraspaso)getItem(position);
		contenedor.articulo.setText(linea.getNombre());
		// Dots in the formatted number are replaced by commas, so a formatted "2.5" shows as
		// "2,5".
		contenedor.udsDescarga.setText(Varios.formatearUnidades(linea.getCantidad()).replaceAll("\\.", ","));
		
		// A positive quantity shows the origin warehouse's stock; a zero or negative quantity
		// shows the destination warehouse's stock.
		if(linea.getCantidad() > 0)
		{
			contenedor.stock.setText(Varios.formatearUnidades(linea.getStockAlmacenOrigen()).replaceAll("\\.", ","));
		}
		else
		{
			contenedor.stock.setText(Varios.formatearUnidades(linea.getStockAlmacenDestino()).replaceAll("\\.", ","));
		}
		
		// cualidades
		if(linea.getCualidades().equals(""))
		{
			// Height 0 hides the view. The other branch sets 40 px back, so a recycled
			// row never keeps the wrong height.
			contenedor.cualidades.setHeight(0);
		}
		else
		{
			contenedor.cualidades.setHeight(40);
			contenedor.cualidades.setText(Varios.formatearCualidades(linea.getCualidades()));
		}
		
		// lote
		if(linea.getLote().equals(""))
		{
			// INVISIBLE hides the lot block but keeps its space, so every row has the same layout.
			// The lot text is set only when the block is shown.
			contenedor.rlLote.setVisibility(View.INVISIBLE);
		}
		else
		{
			contenedor.rlLote.setVisibility(View.VISIBLE);
			contenedor.lote.setText(linea.getLote());
		}        
		
		// si es carga o descarga debemos cambiar el texto
		if(carga)
		{
			contenedor.operacion.setText("Unds. a cargar");
		}
		else
		{
			contenedor.operacion.setText("Unds. a descargar");
		}
		
		return convertView;
	}

	/**
	 * Holds one row's child views, found once at inflation and kept in the view tag so
	 * findViewById isn't called again for reused rows.
	 */
	class ContenedorView 
	{
		TextView	articulo;
		TextView	lote;
		TextView	stock;
		TextView	udsDescarga;
		TextView	cualidades;
		TextView	operacion;
		RelativeLayout rlLote;
	}
}
