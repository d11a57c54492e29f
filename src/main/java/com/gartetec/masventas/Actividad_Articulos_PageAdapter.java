/*
 * Pages a catalogue of articles as grids of tappable cells for a ViewPager, taking its data from
 * Actividad_Articulos' static fields (adapterArticulos, num_rows, num_colums,
 * num_imagenes_presentacion, realizando_operacion). For each page, instantiateItem inflates a
 * layout into the shared view field, builds an empty rows-by-columns table with configurarTable,
 * then fills it with mostrarArticulos, starting at the page's first article index. A tap opens a
 * target screen chosen by the "ventana" extra, after a short delay behind a progress dialog. A
 * long press opens an options dialog built by longKeyPress.
 */
package com.gartetec.masventas;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.gartetec.masventas.cad.BaseDatos;
import com.gartetec.masventas.clases.Articulo;
import com.gartetec.masventas.config.Constantes;
import com.gartetec.masventas.dialogos.Dialogo;
import com.gartetec.masventas.varios.Varios;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class Actividad_Articulos_PageAdapter extends PagerAdapter {
	private BaseDatos bd;
    private Context context;
    /**
     * The page most recently inflated by instantiateItem; configurarTable and mostrarArticulos
     * both work on it, so they must run after it is set and in that order.
     */
    private View view;
    /**
     * The "ventana" extra read once at construction; it chooses what a tap opens (0, 2 and 5 are
     * handled).
     */
    private int ventana;
    /**
     * Static, so that the button handlers created in longKeyPress can cancel the dialog that is
     * shown afterwards; each long press replaces it.
     */
    private static Dialog instance_dialog;

    public Actividad_Articulos_PageAdapter(Context context) {
        super();
        bd=new BaseDatos(context);
        this.context=context;
        // The context must be an Activity whose intent carries extras, otherwise this cast or
        // getExtras() fails; a missing "ventana" key reads as 0.
        this.ventana=((Activity) this.context).getIntent().getExtras().getInt("ventana");
    }
     
    @Override
    public Object instantiateItem(View collection, int position) {
        view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.actividad_articulos1,null);
        configurarTable(Actividad_Articulos.num_rows,Actividad_Articulos.num_colums);
        // Each page starts num_imagenes_presentacion articles further on; for example, with 6 per
        // page, position 2 starts at index 12.
        mostrarArticulos((int)Actividad_Articulos.num_imagenes_presentacion*position);
        ((ViewPager) collection).addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(View collection, int position, Object object) {
    	((ViewPager) collection).removeView((RelativeLayout) object);
    }

    @Override
    public int getCount() {
        // Divides the article count by the per-page count and passes the quotient through
        // Math.ceil; a per-page count of zero or less gives 0 pages and avoids dividing by zero.
        return (Actividad_Articulos.num_imagenes_presentacion>0 ? 
        		(int) Math.ceil(Actividad_Articulos.adapterArticulos.getCount()/Actividad_Articulos.num_imagenes_presentacion) : 0);
    }

    @Override
    public boolean isViewFromObject(View visible, Object object) {
        // Identity comparison: the object handed back by instantiateItem is the page view itself.
        return (visible == ((RelativeLayout) object));
    }
    
    /**
     * Splits the screen width evenly among the columns, and the screen height, less a 120dp
     * reserve, among the rows; a zero count for either leaves the table empty, since the divisions
     * only run inside the loops.
     */
    private void configurarTable(int num_rows,int num_colums){
	    
		//Parametros
		int tmn=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,120,context.getResources().getDisplayMetrics());
		// Subtracted from each cell's height to leave room under the image for the text views.
		int aux=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,90,context.getResources().getDisplayMetrics());
		RelativeLayout rl;
		ImageView ivImagen;
		TextView tvArticulo;
		ViewGroup.LayoutParams params;
		
		//Seteamos el tamaño
		DisplayMetrics metrics=new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		TableLayout tlBusquedaArticulos=(TableLayout)view.findViewById(R.id.tlBusquedaArticulos);
		for(int i=0;i<num_rows;i++){
			TableRow tr=new TableRow(context);
			for(int j=0;j<num_colums;j++){
				rl=(RelativeLayout) LayoutInflater.from(context).inflate(R.layout.inflate_articulos_imagenes,null);
				ivImagen=(ImageView)rl.findViewById(R.id.ivImagen);
				tvArticulo=(TextView)rl.findViewById(R.id.tvArticulo);
				tvArticulo.setMaxWidth(metrics.widthPixels / num_colums);
				rl.setMinimumWidth(metrics.widthPixels / num_colums);
				rl.setMinimumHeight((metrics.heightPixels - tmn) / num_rows);
				params=ivImagen.getLayoutParams();
				params.width=metrics.widthPixels / num_colums;
				// For example, a 1280px-high screen at density 2 reserves 240px, so 2 rows give
				// 520px cells and 520 − 180 = 340px images.
				params.height=(metrics.heightPixels - tmn) / num_rows - aux;
				ivImagen.setLayoutParams(params);
				tr.addView(rl);
			}
			tlBusquedaArticulos.addView(tr);
		}
	}
    
  /**
   * Walks the cells row by row from ultima_img; cells past the last article are hidden, and every
   * other cell is bound to article index aux.
   */
  private void mostrarArticulos(int ultima_img){		
		//Parametros
		RelativeLayout rl;
		int aux=ultima_img;
		TableLayout tlBusquedaArticulos=(TableLayout)view.findViewById(R.id.tlBusquedaArticulos);
		for(int i=0;i<tlBusquedaArticulos.getChildCount();i++){
			TableRow tr=(TableRow)tlBusquedaArticulos.getChildAt(i);				
			for(int j=0;j<tr.getChildCount();j++){
				rl=(RelativeLayout)tr.getChildAt(j);
				// aux is compared with the live adapter count, so a short last page shows only its
				// remaining articles.
				if (aux<Actividad_Articulos.adapterArticulos.getCount()){
					// A final copy of the current index, since the click handlers run later, after
					// aux has moved on.
					final int aux1=aux;
					
					rl.setVisibility(View.VISIBLE);
					rl.setBackgroundResource(R.drawable.btn_generico);
					rl.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// A shared flag in Actividad_Articulos; it ignores further taps until
							// the delayed runnable clears it.
							if(!Actividad_Articulos.realizando_operacion){
								
								Actividad_Articulos.realizando_operacion=true;
								
								//Cargando	
								final ProgressDialog progressdialog=ProgressDialog.show(context,"","Cargando ...");
								
								//Establecemos un tiempo para ver el progresdialog
								Handler myHandler = new Handler();
								// Runs after Constantes.RETARDO_BOTON; the flag is reset and the
								// progress dialog is dismissed on every branch, including those
								// that start nothing.
								myHandler.postDelayed(new Runnable() {
										public void run() 
										{	
											Intent intent=null;
											if(ventana==0){//Ventas
												
												intent=new Intent(context,Actividad_Articulo_Presentacion.class);
												intent.putExtra("articulo",Actividad_Articulos.adapterArticulos.getItem(aux1).getArticulo());
												intent.putExtra("producto",Actividad_Articulos.adapterArticulos.getItem(aux1).getProducto());
												((Activity) context).startActivity(intent);
												
											}
											else if(ventana==5){
												// When ventana is 5, articles sold by measure are
												// refused with a message instead of opening the load
												// screen.
												if(!(Actividad_Articulos.adapterArticulos.getItem(aux1).isMedida())){
													intent=new Intent(context,Actividad_Carga_Presentacion.class);
													
													//Contenedor
													Varios.articulo=Actividad_Articulos.adapterArticulos.getItem(aux1).getArticulo();
													Varios.producto=Actividad_Articulos.adapterArticulos.getItem(aux1).getProducto();
													intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
													((Activity) context).startActivity(intent);
												}	
												else{
													Dialogo.dialogoSimple(context, "No se puede seleccionar articulos tipo medida en la solicitud de carga");
												}							
											}
											else{
												// For any ventana other than 0, 2 or 5, the article
												// is still stored in Varios but no activity is
												// started, because intent stays null.
												if(ventana==2){//Documento
									    			intent=new Intent(context,Actividad_Documento.class);
									    		}
									    		
									    		//Contenedor
												Varios.articulo=Actividad_Articulos.adapterArticulos.getItem(aux1).getArticulo();
												Varios.producto=Actividad_Articulos.adapterArticulos.getItem(aux1).getProducto();
												
												if(intent!=null){
													intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
													((Activity) context).startActivity(intent);
												}
											}
											
											//Activamos el click
											Actividad_Articulos.realizando_operacion=false;
											
											//Cerramos el progres dialog
											progressdialog.dismiss();										
										}
									}, Constantes.RETARDO_BOTON);
							}
						}
					});
					
					//Establecemos el long press si no se esta en ventas	
					if(((Activity) context).getIntent().getExtras().getInt("ventana")!=0){
						
						// Long press is offered only when the intent's "ventana" extra is not 0;
						// the extra is read again from the intent here rather than taken from the
						// field.
						rl.setOnLongClickListener(new View.OnLongClickListener(){
							public boolean onLongClick(View v) {
								longKeyPress(Actividad_Articulos.adapterArticulos.getItem(aux1));
								return true;
							}					
						});
					}
					
					TextView tvArticulo=(TextView)rl.findViewById(R.id.tvArticulo);	
					TextView tvID=(TextView)rl.findViewById(R.id.tvID);	
					TextView tvStock=(TextView)rl.findViewById(R.id.tvStock);	
					TextView tvPVP=(TextView)rl.findViewById(R.id.tvPVP);
					TextView tvCualidades=(TextView)rl.findViewById(R.id.tvCualidades);
					ImageView ivImagen=(ImageView)rl.findViewById(R.id.ivImagen);
					ImageView ivSeleccionado=(ImageView)rl.findViewById(R.id.ivSeleccionado);
					ImageView ivCualidades=(ImageView)rl.findViewById(R.id.ivCualidades);
					
					tvArticulo.setText(Actividad_Articulos.adapterArticulos.getItem(aux).getNombre());		
					tvID.setText(Actividad_Articulos.adapterArticulos.getItem(aux).getProducto()+"");				
					tvStock.setText(Varios.formatearUnidades(Actividad_Articulos.adapterArticulos.getItem(aux).getStock()));				
					tvPVP.setText(Varios.formatearConDosDecimales(Actividad_Articulos.adapterArticulos.getItem(aux).getPrecio()));
					tvCualidades.setText(Varios.formatearCualidades(Actividad_Articulos.adapterArticulos.getItem(aux).getCualidades()));
					

					// Selection is matched by adapter index (aux), not by article code; selected
					// cells get red bold text and the tick icon.
					if(Actividad_Articulos.adapterArticulos.getSeleccionados().size()>0){
						if(Actividad_Articulos.adapterArticulos.getSeleccionados().contains(aux)){
							tvArticulo.setTextColor(Color.parseColor("#b00d0e"));
							tvArticulo.setTypeface(null, Typeface.BOLD);
							ivSeleccionado.setVisibility(View.VISIBLE);
						}
						else{
							tvArticulo.setTextColor(Color.BLACK);
							tvArticulo.setTypeface(null, Typeface.NORMAL);
							ivSeleccionado.setVisibility(View.INVISIBLE);
						}
					}
					else{
						tvArticulo.setTextColor(Color.BLACK);
						tvArticulo.setTypeface(null, Typeface.NORMAL);
						ivSeleccionado.setVisibility(View.INVISIBLE);
					}					
					
					// The offer icon is shown and enabled only when getHayCondiciones is non-zero.
					if(Actividad_Articulos.adapterArticulos.getItem(aux).getHayCondiciones()==0){
						ivCualidades.setVisibility(View.INVISIBLE);
						ivCualidades.setEnabled(false);
					}
					else{
						ivCualidades.setVisibility(View.VISIBLE);
						ivCualidades.setEnabled(true);
						ivCualidades.setBackgroundResource(R.drawable.ico_oferta);
					}
					
					//Cargamos la imagen del articulo	
			    	int id=Actividad_Articulos.adapterArticulos.getItem(aux).getIdImagen();
					Bitmap bitmap=null;
					// The database is opened and closed again for each cell, and the file name
					// from ARTICULOS_IMAGENES is opened as an asset path.
					SQLiteDatabase data=bd.getWritableDatabase();
					try{				
						Cursor c=data.rawQuery("SELECT ARCHIVO FROM ARTICULOS_IMAGENES WHERE ID_IMAGEN = "+id,null);
						// A missing row, a null name or an empty name leaves bitmap null; any
						// exception while reading is printed and also leaves it null.
						if(c.moveToFirst() && c.getString(0)!=null && !c.getString(0).equals("")){
							AssetManager assetMan=context.getAssets();
							InputStream is=assetMan.open(c.getString(0));
							bitmap=BitmapFactory.decodeStream(is);
							is.close();
						}
						c.close();
					}catch (Exception e){
						e.printStackTrace();
					}
					data.close();
					bd.close();
					
					// Without a decoded bitmap, the cell shows the default image on the
					// placeholder background.
					if (bitmap != null) {
						ivImagen.setImageBitmap(bitmap);
						ivImagen.setBackgroundDrawable(null);
					} else{
						ivImagen.setBackgroundResource(R.drawable.fondo_imagenes);
						ivImagen.setImageResource(R.drawable.img);
					}	
				}
				else{
					rl.setVisibility(View.INVISIBLE);
				}
				// The index advances for hidden cells too, so it stays in step with the row-major
				// position of each cell.
				aux++;
			}
			
		}
		bd.close();
	}
  
  /**
   * Builds a dialog of labelled actions: "Ver artículo" is always present, and "Ver condiciones"
   * is added only when the article has conditions.
   */
  private void longKeyPress(final Articulo articulo){
		
	    /*--------------------------------------------------------------------------------------------
		 * Handler botones
		 * ------------------------------------------------------------------------------------------*/
		 
			View.OnClickListener click_datos=new View.OnClickListener(){
				public void onClick(View v) {
					
					// The dialog is cancelled before the delayed start, so it does not stay over
					// the progress dialog.
					instance_dialog.cancel();
					
					//Cargando	
					final ProgressDialog progressdialog=ProgressDialog.show(context,"","Cargando ...");
		    		
					//Establecemos un tiempo para ver el progresdialog
					Handler myHandler = new Handler();
					myHandler.postDelayed(new Runnable() {
							public void run() 
							{	
								Intent intent=new Intent(context,Actividad_Articulo_Presentacion.class);
								intent.putExtra("articulo",articulo.getArticulo());
								intent.putExtra("producto",articulo.getProducto());
								((Activity) context).startActivity(intent);
								
								//Cerramos el progres dialog
								progressdialog.dismiss();
							}
					}, Constantes.RETARDO_BOTON);				
				}
			};				
			View.OnClickListener click_condiciones=new View.OnClickListener(){
				public void onClick(View v) {
					
					instance_dialog.cancel();
					//Cargando	
					final ProgressDialog progressdialog=ProgressDialog.show(context,"","Cargando ...");
		    		
					//Establecemos un tiempo para ver el progresdialog
					Handler myHandler = new Handler();
					myHandler.postDelayed(new Runnable() {
							public void run() 
							{	
								Intent intent=new Intent(context,Actividad_Articulo_Ofertas.class);
								intent.putExtra("articulo",articulo.getArticulo());
								intent.putExtra("producto",articulo.getProducto());
								// The offers screen also receives the current ventana under the
								// "Actividad" key.
								intent.putExtra("Actividad",ventana);
								((Activity) context).startActivity(intent);
								
								//Cerramos el progres dialog
								progressdialog.dismiss();
							}
					}, Constantes.RETARDO_BOTON);
				}
			};
		
		
			Map<String,View.OnClickListener> botones=new HashMap<String,View.OnClickListener>();
			botones.put("Ver artículo",click_datos);
			if(articulo.getHayCondiciones()>0){
				botones.put("Ver condiciones",click_condiciones);
			}
    		// Stored in the static field before show(), so both click handlers can cancel this
    		// same dialog.
    		instance_dialog=Dialogo.preguntaMultiple(context,"Opciones",null,true,botones);
			instance_dialog.show();
	}
}
