package com.gartetec.masventas.varios;

import android.graphics.drawable.Drawable;

import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * Capa de marcadores del mapa: guarda los puntos añadidos y los pinta con el icono dado
 */
public class ItemizedOverlay extends com.google.android.maps.ItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> overlays = new ArrayList<OverlayItem>();

	public ItemizedOverlay(Drawable defaultMarker) {
		super(boundCenterBottom(defaultMarker));
	}

	/**
	 * Añade un punto a la capa
	 * @param overlay Punto a añadir
	 */
	public void addOverlay(OverlayItem overlay) {
		overlays.add(overlay);
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return overlays.get(i);
	}

	@Override
	public int size() {
		return overlays.size();
	}
}
