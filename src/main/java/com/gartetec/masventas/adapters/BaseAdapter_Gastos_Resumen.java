/*
 * Lists expense entries (Gasto) in a list view, each row showing the amount, the expense type name
 * and the concept. add fills the list, and setItem replaces an entry by its id instead of its
 * position. getView binds rows through a holder cached in the view tag, so recycled rows skip
 * findViewById.
 */
package com.gartetec.masventas.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartetec.masventas.R;
import com.gartetec.masventas.clases.Gasto;
import com.gartetec.masventas.varios.Varios;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class BaseAdapter_Gastos_Resumen extends BaseAdapter
{
	private LayoutInflater layoutinflater;
	private ArrayList<Gasto> gastos;
	private DecimalFormat redondeo;

	public BaseAdapter_Gastos_Resumen(Context context) 
    {
        layoutinflater = LayoutInflater.from(context);
        gastos = new ArrayList<Gasto>();
        // "#.00" prints exactly two decimals with the default locale's separator but no digit
        // before it for amounts under one, e.g. 12.5 gives "12.50" and 0.5 gives ".50".
        redondeo = new DecimalFormat("#.00");// Para que solo muestre 2 decimales
    }
	
	@Override
	public int getCount() { return gastos.size(); }

	@Override
	public Object getItem(int position) { return gastos.get(position); }

	@Override
	public long getItemId(int position) { return position; }
	
	public void add(Gasto movimiento) { gastos.add(movimiento); }
	
	/**
	 * Only the first entry with a matching id is replaced; if no id matches, the list stays
	 * unchanged.
	 */
	public void setItem(Gasto movimiento) 
	{
		// Se hace así porque hay que cambiar el valor en función del id del movimiento, 
		// no de la posición del elemento en el ArrayList
		for (int i = 0; i < gastos.size(); i++)
		{
			if (gastos.get(i).getId() == movimiento.getId())
			{
				gastos.set(i, movimiento);
				return;
			}
		}
	}
	
	/**
	 * Elimina el movimiento situado en la posición "position"
	 * @param position posición del movimiento a eliminar
	 */
	public void removeItem(int position) { gastos.remove(position); }
	
	public void removeAll() { gastos.clear(); }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ContenedorView contenedor;
		
		// On a row's first use the layout is inflated and its three text views are cached in the
		// tag.
		if (convertView == null)
		{
			convertView = layoutinflater.inflate(R.layout.baseadapter_gastos_resumen, null);
			contenedor = new ContenedorView();
			contenedor.importe = (TextView) convertView.findViewById(R.id.tvImporte);
			contenedor.tipo = (TextView) convertView.findViewById(R.id.tvTipo);
			contenedor.concepto = (TextView) convertView.findViewById(R.id.tvConcepto);
			
			convertView.setTag(contenedor);
		}
		else contenedor = (ContenedorView) convertView.getTag();
		
		Gasto movimiento = (Gasto) getItem(position);

		// Appending "" hands setText a string built from the two-decimal format.
		contenedor.importe.setText(redondeo.format(movimiento.getImporte()) + "");
		// The stored type code is turned into its display name by Varios.obtenerNombreTipoGasto.
		contenedor.tipo.setText(Varios.obtenerNombreTipoGasto(movimiento.getTipo()));
		contenedor.concepto.setText(movimiento.getConcepto());
		
		return convertView;
	}

	class ContenedorView
	{
		TextView importe;
		TextView tipo;
		TextView concepto;
	}
}
