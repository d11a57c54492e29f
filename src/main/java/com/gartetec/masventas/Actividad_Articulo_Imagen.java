/*
 * Shows a swipeable gallery of the images whose integer ids arrive in the launching intent, opened
 * at the position also passed in the intent.
 */
package com.gartetec.masventas;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Gallery;

import com.gartetec.masventas.adapters.ImageAdapter_Articulo_Imagen;

import java.util.ArrayList;

public class Actividad_Articulo_Imagen extends Activity 
{
	private ImageAdapter_Articulo_Imagen adapter;
	private ArrayList<Integer> ids_imagenes;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actividad_articulo_imagen);
		
		adapter = new ImageAdapter_Articulo_Imagen(this);
		ids_imagenes = getIntent().getExtras().getIntegerArrayList("ids_imagenes");
		
		Gallery gal = (Gallery) findViewById(R.id.galeria);
		gal.setAdapter(adapter);
		
		for(int i=0; i< ids_imagenes.size(); i++)
		{
			adapter.add(ids_imagenes.get(i));
		}
		
		// Both extras must be present, because a missing bundle or list throws. The selection is
		// set only after all ids are added, so the position indexes a filled adapter.
		gal.setSelection(getIntent().getExtras().getInt("position"));
		adapter.notifyDataSetChanged();
	}

}
