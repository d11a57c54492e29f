/*
 * Lists load requests, one row each, showing the article's name and qualities plus unit counts for
 * sales, entries, exits, shared stock and the requested quantity, each passed through the same
 * unit formatter. Rows are recycled through a holder kept in the view tag. The caller fills or
 * trims the list with add, remove, removeAll or setAll.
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
import com.gartetec.masventas.clases.SolicitudCarga;
import com.gartetec.masventas.varios.Varios;

import java.io.Serializable;
import java.util.ArrayList;

public class BaseAdapter_Carga extends BaseAdapter implements Serializable {

	private LayoutInflater layoutinflater;
	private ArrayList<SolicitudCarga> solicitudes;
	private ContenedorView contenedor;

	public BaseAdapter_Carga(Context c) {
		this.layoutinflater = LayoutInflater.from(c);
		solicitudes = new ArrayList<SolicitudCarga>();
	}

	@Override
	public int getCount() {
		return solicitudes.size();
	}

	@Override
	public Object getItem(int position) {
		return solicitudes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift after a remove.
		return position;
	}

	public void add(SolicitudCarga articulo) {
		solicitudes.add(articulo);
	}

	/**
	 * Removes by index and shifts later rows down one position; an index outside the list throws
	 * IndexOutOfBoundsException.
	 */
	public void remove(int position) {
		solicitudes.remove(position);
	}

	public void removeAll() {
		solicitudes.clear();
	}

	public void setAll(ArrayList<SolicitudCarga> solicitudes) {
		// Keeps the caller's list, not a copy; none of these changers notify the list view, so the
		// caller must.
		this.solicitudes = solicitudes;
	}

	public ArrayList<SolicitudCarga> getAll() {
		return solicitudes;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row inflates baseadapter_carga and caches its child views in the tag; a recycled
		// row reads them back.
		if (convertView == null) {
			convertView = layoutinflater.inflate(R.layout.baseadapter_carga,
					parent, false);
			contenedor = new ContenedorView();
			contenedor.articulo = (TextView) convertView
					.findViewById(R.id.tvArticulo);
			contenedor.cualidades = (TextView) convertView
					.findViewById(R.id.tvCualidades);
			contenedor.undVendidas = (TextView) convertView
					.findViewById(R.id.tvUndVendidas);
			contenedor.entradas = (TextView) convertView
					.findViewById(R.id.tvEntradas);
			contenedor.salidas = (TextView) convertView
					.findViewById(R.id.tvSalidas);
			contenedor.stockComun = (TextView) convertView
					.findViewById(R.id.tvStockComun);
			contenedor.cantidad = (TextView) convertView
					.findViewById(R.id.tvCantidad);
			convertView.setTag(contenedor);
		} else {
			contenedor = (ContenedorView) convertView.getTag();
		}

		SolicitudCarga solicitud = (SolicitudCarga) this.getItem(position);

		contenedor.articulo.setText(solicitud.getNombre());
		// getCualidades must not be null. The cast needs the qualities view to sit in a
		// RelativeLayout, or it throws ClassCastException; WRAP_CONTENT lets the height follow the
		// text.
		if (!solicitud.getCualidades().equals("")) {
			contenedor.cualidades.setText(Varios.formatearCualidades(solicitud
					.getCualidades()));
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contenedor.cualidades
					.getLayoutParams();
			params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			contenedor.cualidades.setLayoutParams(params);
			// Undoes the zero height that a reused row without qualities left
			contenedor.cualidades.setMaxHeight(Integer.MAX_VALUE);
		} else {
			// Si no tiene cualidades las ocultamos poniendo la altura a 0
			contenedor.cualidades.setHeight(0);
		}
		// Every count is rewritten on each call, so no value from a recycled row remains.
		contenedor.undVendidas.setText(Varios.formatearUnidades(solicitud
				.getVentas()));
		contenedor.entradas.setText(Varios.formatearUnidades(solicitud
				.getEntradas()));
		contenedor.salidas.setText(Varios.formatearUnidades(solicitud
				.getSalidas()));
		contenedor.stockComun.setText(Varios.formatearUnidades(solicitud
				.getStock()));
		contenedor.cantidad.setText(Varios.formatearUnidades(solicitud
				.getCantidad()));

		return convertView;
	}

	/**
	 * One holder per inflated row view, reused each time that view is recycled.
	 */
	class ContenedorView {
		TextView articulo;
		TextView cualidades;
		TextView undVendidas;
		TextView entradas;
		TextView salidas;
		TextView stockComun;
		TextView cantidad;
	}

}
