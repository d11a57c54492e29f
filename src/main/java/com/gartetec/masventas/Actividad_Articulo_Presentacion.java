/*
 * Shows the detail of one article presentation in a portrait screen: name, reference, EAN,
 * qualities, first image, stock, price tariffs, classification, brand, description and offers.
 * onCreate builds the article from the intent extras "articulo" and "producto", then calls
 * presentarDatos once. presentarDatos reads company settings from the local database, and the
 * Articulo loads its own detail for the stored warehouse. onClick opens the image, gallery or
 * contact screens, or calls the two toggle methods that expand and collapse extra tariff and
 * warehouse rows. The flag realizando_operacion, set in onClick and cleared in onResume, drops
 * taps while a screen change is under way.
 */
package com.gartetec.masventas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartetec.masventas.cad.BaseDatos;
import com.gartetec.masventas.clases.Articulo;
import com.gartetec.masventas.clases.ArticuloCondicion;
import com.gartetec.masventas.clases.Existencia;
import com.gartetec.masventas.config.Constantes;
import com.gartetec.masventas.dialogos.Dialogo;
import com.gartetec.masventas.excepciones.Excepcion;
import com.gartetec.masventas.varios.Varios;

import java.io.InputStream;
import java.util.ArrayList;

public class Actividad_Articulo_Presentacion extends Activity implements View.OnClickListener
{
	/**
	 * Static, so the article loaded by the most recent onCreate stays reachable through the class;
	 * each onCreate replaces it.
	 */
	static Articulo articulo;
	private Button btnGaleria,btnCapturar, btnSincronizar;
	private ImageView ivImagen;
	private Context context;
	private SharedPreferences preferences;
	/**
	 * The two "desplegadas" flags remember whether the extra tariff and warehouse rows are
	 * currently added, so the same tap either builds or removes them; realizando_operacion blocks
	 * further clicks until onResume or the end of a toggle.
	 */
	private boolean tarifas_desplegadas, existencias_desplegadas, realizando_operacion;
	/**
	 * Stays -1 until presentarDatos reads IVA_INCLUIDO; only the value 1 makes prices show with
	 * tax added.
	 */
	private int iva_incluido;
	/**
	 * The ten company tax rates IVA_1 to IVA_10 in column order, indexed by the article's tax type
	 * minus one.
	 */
	private ArrayList<Double> ivas;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.actividad_articulo_presentacion);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		context = this;
		articulo = new Articulo();
		// getExtras() is dereferenced directly, so the starting intent must carry the extras; a
		// missing "articulo" int reads as 0.
		articulo.setArticulo(getIntent().getExtras().getInt("articulo"));
		articulo.setProducto(getIntent().getExtras().getString("producto"));
		
		tarifas_desplegadas = false;
		existencias_desplegadas = false;
		realizando_operacion = false;
		iva_incluido = -1;
		
		ivImagen = (ImageView)findViewById(R.id.ivImagen);
		ivImagen.setOnClickListener(this);
		
		btnSincronizar = (Button)findViewById(R.id.btnSincronizar);
		btnSincronizar.setOnClickListener(this);
		
		ImageView ivMas = (ImageView)findViewById(R.id.ivMas);
		ivMas.setBackgroundResource(R.drawable.ico_desplegar);
		ivMas.setOnClickListener(this);
		
		ImageView ivMasExistencias = (ImageView)findViewById(R.id.ivMasExistencias);
		ivMasExistencias.setBackgroundResource(R.drawable.ico_desplegar);
		ivMasExistencias.setOnClickListener(this);
		
		Button btnAtras = (Button)findViewById(R.id.btnAtras);
		btnAtras.setOnClickListener(this);
		
		btnGaleria = (Button)findViewById(R.id.btnGaleria);
		btnGaleria.setOnClickListener(this);
		
		btnCapturar = (Button)findViewById(R.id.btnCapturar);
		btnCapturar.setOnClickListener(this);
		
		// Runs after all listeners are set, because on a load error it calls finish() and the
		// screen closes.
		presentarDatos();
	}
	
	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Clears the guard when returning from a launched screen such as the image viewer or
		// gallery, so taps work again.
		realizando_operacion = false;
	}



	@Override
	public void onClick(View v)
	{
		// While an operation is in progress every click is ignored.
		if (!realizando_operacion)
			switch (v.getId()) 
			{
				case R.id.btnAtras:
					realizando_operacion = true;
					Actividad_Articulo_Presentacion.this.finish();
				break;
	
				case R.id.ivImagen:
					realizando_operacion = true;
					// With at least one image id, the viewer opens at position 0 with the full id
					// list; with none, the tap goes to the contact screen.
					if (articulo.getIdsImagenes().size() > 0)
					{
						Intent intent = new Intent(context, Actividad_Articulo_Imagen.class);
						intent.putExtra("position", 0);
						intent.putExtra("ids_imagenes", articulo.getIdsImagenes());
						startActivity(intent);
					}
					else
					{
						Intent intent = new Intent(context, Actividad_Contactar.class);
						startActivity(intent);
					}
				break;
				
				case R.id.btnGaleria:
					realizando_operacion = true;
					Intent intent = new Intent(context, Actividad_Galeria.class);
					intent.putExtra("ids_imagenes", articulo.getIdsImagenes());
					startActivity(intent);
				break;
					
				case R.id.btnCapturar:
					// Unlike the cases above, this case and the next do not set
					// realizando_operacion before starting the contact screen.
					intent = new Intent(context, Actividad_Contactar.class);
					startActivity(intent);
				break;
				
				case R.id.btnSincronizar:
					intent = new Intent(context, Actividad_Contactar.class);
					startActivity(intent);
				break;
				
				case R.id.ivMasExistencias:
					// The toggle runs synchronously on the UI thread, so the flag is cleared as
					// soon as the rows are added or removed.
					realizando_operacion = true;
					mostrarOcultarExistencias();
					realizando_operacion = false;
				break;
						
				case R.id.ivMas:
					realizando_operacion = true;
					mostrarOcultarTarifas();
					realizando_operacion = false;
				break;
					
				default:
				break;
			}
	}
	
	
	private void presentarDatos()
	{
		// Recreated on each call so the ten rates are never appended twice.
		ivas = new ArrayList<Double>();
		TextView tvNombre, tvReferencia, tvEan, tvClasificacion1, tvClasificacion2, tvClasificacion3, tvMarca;
		TextView tvDescripcion, tvTarifa, tvAlmacen, tvExistencias, tvDisponible;
		ImageView ivMasExistencias;
		RelativeLayout rlClasificacion, rlMarca, rlCualidades, rlOfertas;
		LinearLayout llCualidades, llOfertas;
		
		tvNombre = (TextView)findViewById(R.id.tvNombre);
		tvReferencia = (TextView)findViewById(R.id.tvReferencia);
		tvEan = (TextView)findViewById(R.id.tvEAN);
		
		tvClasificacion1 = (TextView)findViewById(R.id.tvClasificacion1);
		tvClasificacion2 = (TextView)findViewById(R.id.tvClasificacion2);
		tvClasificacion3 = (TextView)findViewById(R.id.tvClasificacion3);
		tvMarca = (TextView)findViewById(R.id.tvMarca);
		tvDescripcion = (TextView)findViewById(R.id.tvDescripcion);
		tvTarifa = (TextView)findViewById(R.id.tvTarifa);
		tvAlmacen = (TextView)findViewById(R.id.tvAlmacen);
		tvExistencias = (TextView)findViewById(R.id.tvExistencias);
		tvDisponible = (TextView)findViewById(R.id.tvDisponible);
		
		ivMasExistencias = (ImageView)findViewById(R.id.ivMasExistencias);
		
		rlClasificacion = (RelativeLayout)findViewById(R.id.rlClasificacion);
		rlMarca = (RelativeLayout)findViewById(R.id.rlMarca);
		rlCualidades = (RelativeLayout)findViewById(R.id.rlCualidades);
		rlOfertas = (RelativeLayout)findViewById(R.id.rlOfertas);
		
		llCualidades = (LinearLayout)findViewById(R.id.llCualidades);
		llOfertas = (LinearLayout)findViewById(R.id.llOfertas);
		
		BaseDatos bd = new BaseDatos(context);
		SQLiteDatabase data = bd.getWritableDatabase();
		
		// Both queries filter on the company code stored in preferences, with an empty string when
		// it is unset; they read the same CONFIGURACION_EMPRESA row.
		Cursor cursorConfiguracion = data.rawQuery("SELECT NIVEL_CLASIFICACION, MARCA, NIVEL_1, NIVEL_2, NIVEL_3 FROM " +
				"CONFIGURACION_EMPRESA WHERE COD_EMPRESA = ?", new String[] { preferences.getString("cod_empresa", "") });
		Cursor cursorIvas = data.rawQuery("SELECT IVA_1, IVA_2, IVA_3, IVA_4, IVA_5, IVA_6, IVA_7, IVA_8, IVA_9, IVA_10, IVA_INCLUIDO " +
				"FROM CONFIGURACION_EMPRESA WHERE COD_EMPRESA = ?", new String[] { preferences.getString("cod_empresa", "") });
		
		// The result is not checked, so the code assumes the company row exists; this cursor stays
		// open until the end because NIVEL_CLASIFICACION and MARCA are read much later.
		cursorConfiguracion.moveToNext();
		
		cursorIvas.moveToNext();
		// Rates are added in column order, so a tax type of 3 later reads ivas.get(2), which is
		// IVA_3.
		ivas.add(cursorIvas.getDouble(0));
		ivas.add(cursorIvas.getDouble(1));
		ivas.add(cursorIvas.getDouble(2));
		ivas.add(cursorIvas.getDouble(3));
		ivas.add(cursorIvas.getDouble(4));
		ivas.add(cursorIvas.getDouble(5));
		ivas.add(cursorIvas.getDouble(6));
		ivas.add(cursorIvas.getDouble(7));
		ivas.add(cursorIvas.getDouble(8));
		ivas.add(cursorIvas.getDouble(9));
		iva_incluido = cursorIvas.getInt(10);
		cursorIvas.close();
		
		try
		{
			// Loads the article detail for the warehouse in preferences (-1 when unset); it may
			// throw Excepcion, which the first catch below handles.
			articulo.obtenerDetalleArticulo(preferences.getInt("cod_almacen", -1), context);
				
			tvNombre.setText(articulo.getNombre());
			tvReferencia.setText(articulo.getProducto());
			tvEan.setText(articulo.getCodigoEan());
			
			// Tests the PRODUCTO_PRESENTACION bit; without it the qualities block is emptied, and
			// with it one "nombre: valor" row is added per quality.
			if ((articulo.getTipoProducto() & Constantes.PRODUCTO_PRESENTACION) != Constantes.PRODUCTO_PRESENTACION)
				rlCualidades.removeAllViews();
			else
			{
				// Cualidades separadas por 'ç', cada una con el formato nombre#valor
				String[] cualidades = articulo.getCualidades().split("\u00e7");
				
				for (int i = 0; i < cualidades.length; i++)
				{
					LinearLayout ll = new LinearLayout(context);
					ll.setOrientation(LinearLayout.HORIZONTAL);
					TextView tv1 = new TextView(context);
					tv1.setText(cualidades[i].split("#")[0] + ": ");
					TextView tv2 = new TextView(context);
					// An entry without '#' has no index 1 and throws, which the generic catch
					// turns into the error dialog and closes the screen.
					tv2.setText(cualidades[i].split("#")[1]);
					ll.addView(tv1);
					ll.addView(tv2);
					
					llCualidades.addView(ll);
				}
			}
				
			if (articulo.getIdsImagenes().size() > 0)
			{
				 // Only the first image id is looked up; its ARCHIVO value is a file name opened
				 // from the app's assets, and an empty or null name leaves the ImageView as it
				 // was.
				 Cursor cursor = data.rawQuery("SELECT ARCHIVO FROM ARTICULOS_IMAGENES WHERE ID_IMAGEN = " + articulo.getIdsImagenes().get(0), null);
				
	             if (cursor.moveToFirst())
	                 if (cursor.getString(0) != null && !cursor.getString(0).equals(""))
	                 {
	                	 AssetManager assetMan = this.getAssets();
	                     InputStream is         = assetMan.open(cursor.getString(0));
	                     Bitmap     bmp         = BitmapFactory.decodeStream(is);
	                     is.close();
	                     
	                     ivImagen.setImageBitmap(bmp);
	                 }
	             cursor.close();
			}

			// With no stock entries there is nothing to expand, so the expand icon is hidden and
			// disabled.
			if (articulo.getListaExistencia().size() == 0)
			{
				ivMasExistencias.setVisibility(RelativeLayout.INVISIBLE);
				ivMasExistencias.setEnabled(false);
			}
			
			tvAlmacen.setText(preferences.getInt("cod_almacen", -1) + " - " + preferences.getString("nom_almacen", ""));
			
			// Fills the main stock fields from the entry for the current warehouse and stops at
			// the first match; the dot-to-comma swap shows "12.5" as "12,5".
			for (int i = 0; i < articulo.getListaExistencia().size(); i++)
				if (articulo.getListaExistencia().get(i).getAlmacen() == preferences.getInt("cod_almacen", -1))
				{
					tvExistencias.setText(Varios.formatearUnidades(articulo.getListaExistencia().get(i).getStock()).replaceAll("\\.", ","));
					tvDisponible.setText(Varios.formatearUnidades(articulo.getListaExistencia().get(i).getDisponible()).replaceAll("\\.", ","));
					break;
				}
	
			// Index 0 is the base tariff shown here; indices 1 and up appear only when the tariffs
			// are expanded.
			double tarifa = articulo.getTarifas().get(0);
			// When prices include tax, the rate comes from ivas at tipoIva - 1, so a tax type of 1
			// uses IVA_1 and a tax type of 0 would throw.
			if (iva_incluido == 1)
				tarifa = Varios.aplicarIVA(tarifa, ivas.get(articulo.getTipoIva() - 1), 0);
			
			tvTarifa.setText(Varios.formatearConDosDecimales(Varios.redondear(tarifa, articulo.getDecimales())));
			
			// A single tariff leaves nothing to expand, so the expand icon is hidden, although its
			// click listener stays set.
			if (bd.isTarifaUnica())
			{
				ImageView ivMas = (ImageView)findViewById(R.id.ivMas);
				ivMas.setVisibility(ImageView.INVISIBLE);
			}
			
			// A classification level of 0 or less removes the whole block; otherwise each level
			// whose name is empty or the literal text "null" is collapsed to zero height.
			if (cursorConfiguracion.getInt(0) <= 0)
				rlClasificacion.removeAllViews();
			else
			{
				if (articulo.getSeccionNombre().compareTo("") == 0 || articulo.getSeccionNombre().compareTo("null") == 0)
					tvClasificacion1.setHeight(0);
				else
					tvClasificacion1.setText(articulo.getSeccionNombre());	
				
				if (articulo.getGamaNombre().compareTo("") == 0 || articulo.getGamaNombre().compareTo("null") == 0)
					tvClasificacion2.setHeight(0);
				else
					tvClasificacion2.setText(articulo.getGamaNombre());
				
				if (articulo.getModeloNombre().compareTo("") == 0 || articulo.getModeloNombre().compareTo("null") == 0)
					tvClasificacion3.setHeight(0);
				else
					tvClasificacion3.setText(articulo.getModeloNombre());
			}
			
			// The brand block is removed when brands are disabled in the company settings or when
			// the article has no usable brand name.
			if (cursorConfiguracion.getInt(1) <= 0)
				rlMarca.removeAllViews();
			else if (articulo.getMarcaNombre().compareTo("") == 0 || articulo.getMarcaNombre().compareTo("null") == 0)
				rlMarca.removeAllViews();
			else
				tvMarca.setText(articulo.getMarcaNombre());
			
			if (articulo.getDescripcion().compareTo("") != 0 && articulo.getDescripcion().compareTo("null") != 0)
				tvDescripcion.setText(articulo.getDescripcion());
			
			// Only conditions of type 1 produce an offer row; if the list is non-empty but holds
			// no type 1 entry, the offers block stays in place with no rows.
			if (articulo.getListaArticuloCondicion().size() > 0)
			{
					for (int i = 0; i < articulo.getListaArticuloCondicion().size(); i++)
						if (articulo.getListaArticuloCondicion().get(i).getTipo() == 1)
						{
							RelativeLayout rl = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.inflate_articulo_ofertas, null);
							RelativeLayout rlRegalo = (RelativeLayout)rl.findViewById(R.id.rlRegalo);
							TextView tvFecha = (TextView)rl.findViewById(R.id.tvFecha);
							TextView tvUnidades = (TextView)rl.findViewById(R.id.tvUnidades);
							TextView tvPrecio = (TextView)rl.findViewById(R.id.tvPrecio);
							TextView tvDto = (TextView)rl.findViewById(R.id.tvDto);
							TextView tvNeto = (TextView)rl.findViewById(R.id.tvNeto);
							TextView tvRegalo = (TextView)rl.findViewById(R.id.tvRegalo);
							TextView tvRegaloPresentacion = (TextView)rl.findViewById(R.id.tvRegaloPresentacion);
							TextView tvRegalo1 = (TextView)rl.findViewById(R.id.tvRegalo1);
							
							double precio,neto;
							
							// A condition price of 0.0 means none was given, so the base tariff is
							// used instead.
							if (articulo.getListaArticuloCondicion().get(i).getPrecio() != 0.0)
								precio = articulo.getListaArticuloCondicion().get(i).getPrecio();
							else
								precio = articulo.getTarifas().get(0);
							
							// The discount comes off the price before tax: with precio 10 and a
							// calculoDescuento result of 2, neto is 8, and both values then get
							// the same tax rate when iva_incluido is 1.
							neto = precio - Varios.calculoDescuento(precio, articulo.getListaArticuloCondicion().get(i).getDescuento());
							
							if (iva_incluido == 1)
							{
								precio = Varios.aplicarIVA(precio, ivas.get(articulo.getTipoIva() - 1), 0);
								neto =   Varios.aplicarIVA(neto, ivas.get(articulo.getTipoIva() - 1), 0);
							}

							tvFecha.setText(articulo.getListaArticuloCondicion().get(i).getHastaFecha());
							// Units show the quantity range as "desde-hasta".
							tvUnidades.setText(Varios.formatearUnidades(articulo.getListaArticuloCondicion().get(i).getDesdeCantidad()) + "-" +	Varios.formatearUnidades(articulo.getListaArticuloCondicion().get(i).getHastaCantidad()));
							tvPrecio.setText(Varios.formatearConDosDecimales(Varios.redondear(precio, articulo.getDecimales())));
							tvDto.setText(articulo.getListaArticuloCondicion().get(i).getDescuento());
							tvNeto.setText(Varios.formatearConDosDecimales(Varios.redondear(neto, articulo.getDecimales())));
							
							// A condition with no gift product collapses the gift area by zeroing
							// its layout height.
							if (articulo.getListaArticuloCondicion().get(i).getProductoRegalo().compareTo("") == 0)	
								rlRegalo.getLayoutParams().height = 0;
							else
							{
								// Built once and used in every gift case: a 6-for-1 deal reads
								// "Cada 6 uds, 1 sin cargo ", with the numbers as
								// formatearUnidades renders them.
								String cadena = "Cada " + Varios.formatearUnidades(articulo.getListaArticuloCondicion().get(i).getProporcionVendido()) +
										" uds, " + Varios.formatearUnidades(articulo.getListaArticuloCondicion().get(i).getProporcionRegalado()) + " sin cargo ";
								
								// Same product and same presentation shows only the deal text;
								// same product but a different presentation adds the gift's name
								// and a qualities note; a different product shows its name and the
								// deal text.
								if (articulo.getListaArticuloCondicion().get(i).getProductoRegalo().equals(articulo.getProducto()))
									if (articulo.getArticulo() == articulo.getListaArticuloCondicion().get(i).getArticuloRegalo())
									{
										tvRegalo.setText(cadena);
										tvRegaloPresentacion.getLayoutParams().height = 0;
										tvRegalo1.getLayoutParams().height = 0;
									}
									else
									{
										tvRegalo.setText(articulo.getListaArticuloCondicion().get(i).getNombreRegalo());
										tvRegaloPresentacion.setText("(Cualidades del producto regalado)");
										tvRegalo1.setText(cadena);
									}
								else
								{
									tvRegalo.setText(articulo.getListaArticuloCondicion().get(i).getNombreRegalo());
									tvRegaloPresentacion.getLayoutParams().height = 0;
									tvRegalo1.setText(cadena);
								}
							}
							
							llOfertas.addView(rl);
						}
			}
			else
				rlOfertas.removeAllViews();
		}
		catch (Excepcion e)
		{
			// An Excepcion reports itself through lanzarExcepcion, and the screen closes; any
			// other failure shows a generic message and closes.
			e.lanzarExcepcion(context);
			finish();
		}
		catch (java.lang.Exception e)
		{
			Dialogo.dialogoSimple(context, "No se pudo cargar el detalle del artículo");
			finish();
		}
		
		// Reached after either catch, because neither rethrows, so the configuration cursor and
		// database are closed on success and on error.
		cursorConfiguracion.close();
		bd.close();
	}
	
	
	/**
	 * Alternates between adding one row per extra tariff and removing all of them, keeping the
	 * icon in step with tarifas_desplegadas.
	 */
	private void mostrarOcultarTarifas()
	{
		LinearLayout llTarifas = (LinearLayout)findViewById(R.id.llTarifas);
		ImageView ivMas = (ImageView)findViewById(R.id.ivMas);
		
		if (tarifas_desplegadas == false)
		{
			// Starts at 1 because tariff 0 is already in tvTarifa; the label uses the list index,
			// so the second entry shows as "Tarifa 1".
			for (int i = 1; i < articulo.getTarifas().size(); i++)
			{
				RelativeLayout rl = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.inflate_articulo_generico, null);
				TextView tv1 = (TextView)rl.findViewById(R.id.tv1);
				TextView tv2 = (TextView)rl.findViewById(R.id.tv2);
				double tarifa = articulo.getTarifas().get(i);
				
				if (iva_incluido == 1)
					tarifa = Varios.aplicarIVA(tarifa, ivas.get(articulo.getTipoIva() - 1), 0);
				
				tv1.setText("Tarifa " + i);
				tv2.setText(Varios.formatearConDosDecimales(Varios.redondear(tarifa, articulo.getDecimales())));
				llTarifas.addView(rl);
			}
			
			tarifas_desplegadas = true;
			ivMas.setBackgroundResource(R.drawable.ico_plegar);
		}
		else
		{
			// Removing every child is needed so the next expand does not add a second copy of the
			// rows.
			llTarifas.removeAllViews();
			tarifas_desplegadas = false;
			ivMas.setBackgroundResource(R.drawable.ico_desplegar);
		}
	}
	
	
	/**
	 * Alternates between listing the stock of the other warehouses and clearing that list; the
	 * current warehouse is left out because the main stock fields already show it.
	 */
	private void mostrarOcultarExistencias()
	{
		LinearLayout llExistencias = (LinearLayout)findViewById(R.id.llExistencias);
		ImageView ivMasExistencias = (ImageView)findViewById(R.id.ivMasExistencias);
			
		if (existencias_desplegadas == false)
		{
			for (int i = 0; i < articulo.getListaExistencia().size(); i++)
			{
				// A row is inflated for each entry, but it is added only when its warehouse
				// differs from the stored cod_almacen.
				RelativeLayout rl = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.inflate_articulo_generico, null);
				TextView tv1 = (TextView)rl.findViewById(R.id.tv1);
				TextView tv2 = (TextView)rl.findViewById(R.id.tv2);
				TextView tv3 = (TextView)rl.findViewById(R.id.tv3);
				
				if (articulo.getListaExistencia().get(i).getAlmacen() != preferences.getInt("cod_almacen", -1))
				{
					tv1.setText(articulo.getListaExistencia().get(i).getAlmacen() + " - " + articulo.getListaExistencia().get(i).getNombreAlmacen());
					tv2.setText(Varios.formatearUnidades(articulo.getListaExistencia().get(i).getStock()).replaceAll("\\.", ","));
					tv3.setText(Varios.formatearUnidades(articulo.getListaExistencia().get(i).getDisponible()).replaceAll("\\.", ","));
					llExistencias.addView(rl);
				}
			}
			
			existencias_desplegadas = true;
			ivMasExistencias.setBackgroundResource(R.drawable.ico_plegar);
		}
		else
		{
			// Clears all warehouse rows so that expanding again rebuilds them from the article's
			// current stock list.
			llExistencias.removeAllViews();
			existencias_desplegadas = false;
			ivMasExistencias.setBackgroundResource(R.drawable.ico_desplegar);
		}
	}
}
