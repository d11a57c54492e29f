/*
 * Builds a read-only screen listing the sale conditions of one article, split into offers (tipo 1)
 * and discounts (any other tipo). onCreate stores the context, the default shared preferences and
 * the intent extras in fields, then calls mostrarDatos, which reads them. It fetches the
 * conditions for the saved warehouse code and the extras "articulo" and "producto". For each
 * condition it inflates a row, fills dates, unit range, prices and gift text, and appends the row
 * to the offers or the discounts list. On a failure it shows an error and closes the activity.
 */
package com.gartetec.masventas;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartetec.masventas.clases.Articulo;
import com.gartetec.masventas.clases.ArticuloCondicion;
import com.gartetec.masventas.dialogos.Dialogo;
import com.gartetec.masventas.excepciones.Excepcion;
import com.gartetec.masventas.varios.Varios;

public class Actividad_Articulo_Ofertas extends Activity implements View.OnClickListener
{
	/**
	 * Holds the activity itself, so helper calls and dialogs inside mostrarDatos can receive a
	 * Context.
	 */
	private Context			context;
	private SharedPreferences	preferences;
	/**
	 * Intent extras, read by mostrarDatos for the article number and product code.
	 */
	private Bundle			bundle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actividad_articulo_ofertas);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		context 	= this;
		preferences 	= PreferenceManager.getDefaultSharedPreferences(this);
		bundle 	= getIntent().getExtras();
		
		Button 	btnAtras 		= (Button) findViewById(R.id.btnAtras);
				btnAtras.setOnClickListener(this);
		
		// Must run after the fields above are set, because mostrarDatos reads preferences and
		// bundle.
		mostrarDatos();
	}
	
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.btnAtras:
				finish();
				break;
		}
	}
	
	/**
	 * Loads the conditions and builds one inflated row per condition. A section that ends with no
	 * rows is emptied.
	 */
	private void mostrarDatos()
	{
		LinearLayout 		llOfertas	 	= (LinearLayout) findViewById(R.id.llOfertas);
		LinearLayout 		llDescuento 	= (LinearLayout) findViewById(R.id.llDescuento);
	
		RelativeLayout 	rlOfertas	 	= (RelativeLayout) findViewById(R.id.rlOfertas);
		RelativeLayout 	rlDescuento 	= (RelativeLayout) findViewById(R.id.rlDescuento);
		
		ArticuloCondicion 	condiciones[];
		
		RelativeLayout 		rl = null;
			
		RelativeLayout 		rlRegalo;
		TextView 			tvFecha; 
		TextView 			tvUnidades; 
		TextView 			tvPrecio; 
		TextView 			tvDto; 
		TextView 			tvNeto; 
		TextView 			tvRegalo;
		TextView 			tvRegaloPresentacion;
		TextView 			tvRegalo1;
			
		// Falls back to -1 when no warehouse code has been saved, and passes that value unchanged
		// to the lookup.
		int cod_almacen = preferences.getInt("cod_almacen", -1);
		int articulo 	= bundle.getInt("articulo");
		String producto	= bundle.getString("producto");
		
		try
		{
			int num_ofertas 	= 0;
			int num_descuentos 	= 0;
				
			// Any Excepcion or other exception from this lookup goes to the catch blocks, which
			// close the screen.
			condiciones = Articulo.obtenerCondicionesArticulo(producto, articulo, cod_almacen, context);
				
			for(int i=0;i<condiciones.length;i++)
			{
				// Inflated fresh on each pass, so each row is a distinct view that is added to
				// exactly one list.
				rl = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.inflate_articulo_ofertas, null);
					
				rlRegalo 		= (RelativeLayout) 	rl.findViewById(R.id.rlRegalo);
					
				tvFecha 		= (TextView) 			rl.findViewById(R.id.tvFecha);
				tvUnidades 	= (TextView) 			rl.findViewById(R.id.tvUnidades);
				tvPrecio 		= (TextView) 		 	rl.findViewById(R.id.tvPrecio);
				tvDto 		= (TextView) 			rl.findViewById(R.id.tvDto);
				tvNeto 		= (TextView) 			rl.findViewById(R.id.tvNeto);
				tvRegalo 		= (TextView) 			rl.findViewById(R.id.tvRegalo);
				tvRegaloPresentacion 
							= (TextView) 			rl.findViewById(R.id.tvRegaloPresentacion);
				tvRegalo1 	= (TextView) 			rl.findViewById(R.id.tvRegalo1);
					
				// Only tipo 1 counts as an offer. Every other value falls into the discount
				// branch, whose filling logic mirrors this one.
				if(condiciones[i].getTipo() == 1) // es OFERTA
				{
					tvFecha.setText(condiciones[i].getHastaFecha());
					// Shows the quantity range, for example desde 1 and hasta 10 giving "1-10"
					// once each bound is formatted.
					tvUnidades.setText(""+Varios.formatearUnidades(condiciones[i].getDesdeCantidad())+"-"+Varios.formatearUnidades(condiciones[i].getHastaCantidad()));
					tvPrecio.setText(""+Varios.formatearConDosDecimales(condiciones[i].getPrecio()));
					tvDto.setText(condiciones[i].getDescuento());
					tvNeto.setText(""+Varios.formatearConDosDecimales(condiciones[i].getPrecioReal()));
					
					// An empty gift product means there is no gift. Setting the height to 0
					// collapses the gift block while it stays in the row.
					if(condiciones[i].getProductoRegalo().compareTo("") == 0) // entonces no hay regalo
					{ 
						// ocultamos el layout de REGALO
						rlRegalo.getLayoutParams().height = 0;
					}
					else // si hay regalo, mostramos la información
					{
						String cadena;
						
						// For example, with 10 sold and 1 given, if they format as "10" and "1",
						// this gives "Cada 10 uds, 1 sin cargo ".
						cadena = "Cada "+Varios.formatearUnidades(condiciones[i].getProporcionVendido())+" uds, "+Varios.formatearUnidades(condiciones[i].getProporcionRegalado())+" sin cargo ";
						
						// Comparing the gift product with this screen's product decides which text
						// lines are shown.
						if(condiciones[i].getProductoRegalo().equals(producto)) // si es de la misma familia
						{
													
							// When the gift is this same article, only the proportion text is
							// shown and both extra lines are collapsed.
							if(articulo == condiciones[i].getArticuloRegalo()) // y es el mismo artículo
							{
								tvRegalo.setText(cadena);
								tvRegaloPresentacion.getLayoutParams().height = 0;
								tvRegalo1.getLayoutParams().height = 0;
							}
							else					// si no es el mismo artículo
							{
								tvRegalo.setText(condiciones[i].getNombreRegalo());
								tvRegaloPresentacion.setText("(Cualidades del producto regalado)");
								tvRegalo1.setText(cadena);
							}
						}
						else		// si no es de la misma familia
						{
							tvRegalo.setText(condiciones[i].getNombreRegalo());
							// When the gift is from another product, the name and proportion are
							// shown without the presentation line.
							tvRegaloPresentacion.getLayoutParams().height = 0;
							tvRegalo1.setText(cadena);
						}
						
					}
			
					num_ofertas++;
					llOfertas.addView(rl);
				}
				else // es DESCUENTO
				{
					tvFecha.setText(condiciones[i].getHastaFecha());
					tvUnidades.setText(""+Varios.formatearUnidades(condiciones[i].getDesdeCantidad())+"-"+Varios.formatearUnidades(condiciones[i].getHastaCantidad()));
					tvPrecio.setText(""+Varios.formatearConDosDecimales(condiciones[i].getPrecio()));
					tvDto.setText(condiciones[i].getDescuento());
					tvNeto.setText(""+Varios.formatearConDosDecimales(condiciones[i].getPrecioReal()));
					
					if(condiciones[i].getProductoRegalo().compareTo("") == 0) // entonces no hay regalo
					{ 
						// ocultamos el layout de REGALO
						rlRegalo.getLayoutParams().height = 0;
					}
					else // si hay regalo, mostramos la información
					{
						String cadena;
						
						cadena = "Cada "+Varios.formatearUnidades(condiciones[i].getProporcionVendido())+" uds, "+Varios.formatearUnidades(condiciones[i].getProporcionRegalado())+" sin cargo ";
						
						if(condiciones[i].getProductoRegalo().equals(producto)) // si es de la misma familia
						{
													
							if(articulo == condiciones[i].getArticuloRegalo()) // y es el mismo artículo
							{
								tvRegalo.setText(cadena);
								tvRegaloPresentacion.getLayoutParams().height = 0;
								tvRegalo1.getLayoutParams().height = 0;
							}
							else					// si no es el mismo artículo
							{
								tvRegalo.setText(condiciones[i].getNombreRegalo());
								tvRegaloPresentacion.setText("(Cualidades del producto regalado)");
								tvRegalo1.setText(cadena);
							}
						}
						else		// si no es de la misma familia
						{
							tvRegalo.setText(condiciones[i].getNombreRegalo());
							tvRegalo1.setText(cadena);
						}
					}
			
					num_descuentos++;
					llDescuento.addView(rl);
				}
			}
				
			// Removes every child of the section container, so a section with no rows shows
			// nothing at all.
			if(num_ofertas==0)
			{
				rlOfertas.removeAllViews();
			}
			
			if(num_descuentos==0)
			{
				rlDescuento.removeAllViews();
			}	
		}			
		catch(Excepcion e)
		{
			// Excepcion reports itself through lanzarExcepcion, and then the screen closes.
			e.lanzarExcepcion(context);
			finish();
		}
		catch(Exception e)
		{
			// Any other failure shows a generic message and closes the screen.
			Dialogo.dialogoSimple(context, "No se han podido cargar las condiciones del artículo");
			finish();
		}
	}
}
