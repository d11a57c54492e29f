/*
 * Lists documents (DocumentoConsulta) for selection, showing the customer's alias and name, a
 * series-code-operation label, the date and the total. add and removeAll edit the backing list,
 * and getView binds rows through a holder cached in the view tag.
 */
package com.gartetec.masventas.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartetec.masventas.R;
import com.gartetec.masventas.clases.DocumentoConsulta;
import com.gartetec.masventas.varios.Varios;

import java.util.ArrayList;

public class BaseAdapter_Seleccion_Documentos extends BaseAdapter
{
	private LayoutInflater layoutinflater;
	private ArrayList<DocumentoConsulta> documentos;

	public BaseAdapter_Seleccion_Documentos(Context context) 
    {
        layoutinflater = LayoutInflater.from(context);
        documentos = new ArrayList<DocumentoConsulta>();
    }
	
	@Override
	public int getCount() { return documentos.size(); }

	@Override
	public Object getItem(int position) { return documentos.get(position); }

	@Override
	public long getItemId(int position) { return position; }

	
	public void add(DocumentoConsulta documento) { documentos.add(documento); }
	
	public void removeAll() { documentos.clear(); }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ContenedorView contenedor;
		
		if (convertView == null)
		{
			convertView = layoutinflater.inflate(R.layout.baseadapter_seleccion_documentos, null);
			contenedor = new ContenedorView();
			contenedor.alias = (TextView) convertView.findViewById(R.id.tvAlias);
			contenedor.nombre = (TextView) convertView.findViewById(R.id.tvNombre);
			contenedor.documento = (TextView) convertView.findViewById(R.id.tvDocumento);
			contenedor.fecha = (TextView) convertView.findViewById(R.id.tvFecha);
			contenedor.total = (TextView) convertView.findViewById(R.id.tvTotal);
			
			convertView.setTag(contenedor);
		}
		else contenedor = (ContenedorView) convertView.getTag();
		
		DocumentoConsulta documento = (DocumentoConsulta) getItem(position);

		// When the alias is set, is not the text "null" and differs from the customer name, the
		// alias is the title and the customer name goes below, e.g. alias "Bar Sol" over "Sol SL".
		if (documento.getAlias().compareTo(documento.getNombreCliente()) != 0 
				&& documento.getAlias().compareTo("") != 0 && documento.getAlias().compareTo("null") != 0) {
			
			contenedor.alias.setText(documento.getAlias());
			contenedor.nombre.setText(documento.getNombreCliente());
			// A recycled row may carry the height 0 set below, so the name line gets its
			// default height limits back.
			contenedor.nombre.setMinLines(0);
			contenedor.nombre.setMaxLines(Integer.MAX_VALUE);
		} else {
			
			// Otherwise the customer name is the title and the name line is flattened; setHeight
			// pins both its minimum and maximum height.
			contenedor.alias.setText(documento.getNombreCliente());
			contenedor.nombre.setHeight(0);
		}
		
		// Varios.formatearSerieCodigoDocumentos joins the series, code and operation into one
		// label.
		contenedor.documento.setText(Varios.formatearSerieCodigoDocumentos(documento.getSerie(), documento.getCodigo(), documento.getOperacion()));
		contenedor.fecha.setText(documento.getFecha());
		// Concatenating " " turns the total into text with a trailing space, so setText never
		// receives a bare number.
		contenedor.total.setText(documento.getTotal() + " ");
		
		return convertView;
	}

	class ContenedorView
	{
		TextView alias;
		TextView nombre;
		TextView documento;
		TextView fecha;
		TextView total;
	}
}
