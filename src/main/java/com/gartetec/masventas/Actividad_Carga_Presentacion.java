/*
 * An Android screen that shows the lines of a load request (SolicitudCarga) and lets the user add,
 * edit and delete them, save them, or confirm them against a chosen source warehouse. Lines are
 * loaded into the static adapter from SolicitudCarga.obtenerSolicitudCarga. New articles arrive
 * through the static Varios.producto and Varios.articulo, which onResume hands to
 * Actividad_Carga_NuevaLinea, and onActivityResult takes in the result. Pending changes are held
 * in two places: deleted stored lines sit in eliminaciones, and edited lines carry the
 * setLineaModificada flag. Saving sends both kinds, and the confirm button only shows when the
 * list is non-empty and nothing is pending. The realizando_operacion flag blocks a second action
 * while one runs, and most actions run after Constantes.RETARDO_BOTON behind a progress dialog.
 */
package com.gartetec.masventas;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetec.masventas.adapters.BaseAdapter_Carga;
import com.gartetec.masventas.cad.BaseDatos;
import com.gartetec.masventas.clases.Articulo;
import com.gartetec.masventas.clases.ArticuloSolicitudCarga;
import com.gartetec.masventas.clases.SolicitudCarga;
import com.gartetec.masventas.config.Constantes;
import com.gartetec.masventas.dialogos.Dialogo;
import com.gartetec.masventas.excepciones.Excepcion;
import com.gartetec.masventas.varios.Varios;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class Actividad_Carga_Presentacion extends Activity implements View.OnClickListener
{
	/**
	 * Request codes for the screens started with startActivityForResult, plus the context menu
	 * item id; onActivityResult tells the returning screens apart by them.
	 */
	private final int ANADIR_LINEA = 1;
	private final int MODIFICAR_LINEA = 2;
	private final int ELIMINAR_LINEA = 3;
	private final int SELECCION_ALMACEN = 5;
	private SharedPreferences preferences;
	private Context context;
	private Dialog instance_dialog;
	/**
	 * Busy guard: a click or a started screen sets it to true, and the end of the action or
	 * onResume sets it back to false, so taps made in the meantime are ignored.
	 */
	private Boolean realizando_operacion;
	private BaseDatos bd;
	private SolicitudCarga[] solicitudes;
	/**
	 * Read from the "opcion" extra; a value of 0 also opens the article list when the screen
	 * starts.
	 */
	private int opcion;
	/**
	 * Built by obtenerFechaUltimaCarga in the form day-month-year%20hour-minute-second.
	 */
	private String fecha;
	/**
	 * Static, so it outlives this instance; each onCreate replaces it with a new adapter.
	 */
	static BaseAdapter_Carga adapter;
	/**
	 * Stored lines (INSERCCION_AUTOMATICA) that were removed from the list but not yet saved; the
	 * next save sends them with ESTADO_BORRAR.
	 */
	private ArrayList<SolicitudCarga> eliminaciones;
	private TextView tvMensaje;
	private ImageView ivGuardar, ivConfirmar, ivImprimir;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actividad_carga_presentacion);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		context = this;
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		bd = new BaseDatos(this);
		
		// Needs bd, created just above, and must run before fecha is used below.
		obtenerFechaUltimaCarga();
		
		// Throws if the intent has no extras, because getExtras is dereferenced directly.
		opcion = getIntent().getExtras().getInt("opcion");
		realizando_operacion = false;
		adapter = new BaseAdapter_Carga(this.context);
		eliminaciones = new ArrayList<SolicitudCarga>();
		
		ImageView ivAnadir = (ImageView) findViewById(R.id.ivAnadir);
		ivAnadir.setOnClickListener(this);
		ImageView ivCargaAutomatica = (ImageView) findViewById(R.id.ivCargaAutomatica);
		ivCargaAutomatica.setOnClickListener(this);
		Button btnAtras = (Button) findViewById(R.id.btnAtras);
		btnAtras.setOnClickListener(this);
		ImageView ivEliminarCarga = (ImageView) findViewById(R.id.ivEliminarCarga);
		ivEliminarCarga.setOnClickListener(this);
		ivGuardar = (ImageView) findViewById(R.id.ivGuardar);
		ivGuardar.setOnClickListener(this);
		ivConfirmar = (ImageView) findViewById(R.id.ivConfirmar);
		ivConfirmar.setOnClickListener(this);
		ivImprimir = (ImageView) findViewById(R.id.ivImprimir);
		ivImprimir.setOnClickListener(this);
		tvMensaje = (TextView) findViewById(R.id.tvMensaje);
		tvMensaje.setOnClickListener(this);
		ListView lvSolicitudes = (ListView)findViewById(R.id.lvSolicitudes);
		lvSolicitudes.setAdapter(adapter);
		this.registerForContextMenu(lvSolicitudes);
		
		lvSolicitudes.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if(!realizando_operacion)
				{
					// The tapped line goes to the edit screen, and its result comes back under
					// MODIFICAR_LINEA.
					SolicitudCarga solicitud = (SolicitudCarga)adapter.getItem(position);
					Intent intent = new Intent(context, Actividad_Carga_NuevaLinea.class);
					intent.putExtra("solicitud", solicitud);
					intent.putExtra("accion", "modificar");
					realizando_operacion = true;
					startActivityForResult(intent, MODIFICAR_LINEA);
				}
			}
		});
		
		if(opcion == 0)
			mostrarArticulos();
		mostrarSolicitudesCarga(opcion, fecha);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		int i;
		SolicitudCarga solicitud;
		// A returned line is matched against the list with equals; pos stays -1 when no line
		// matches.
		if(resultCode == RESULT_OK && requestCode == ANADIR_LINEA)
		{
			int pos = -1;
			try
			{
				solicitud = (SolicitudCarga)data.getExtras().getSerializable("solicitud_carga");
				for(i = 0; i < adapter.getCount(); i++)
				{
					if(((SolicitudCarga)adapter.getItem(i)).equals(solicitud))
					{
						pos = i;
						break;
					}
				}
				
				// When a match exists, the line keeps its place and the returned quantity is added
				// to it: 3 in the list plus 2 returned gives 5, and the line is flagged as
				// modified so the next save sends it.
				if(pos == -1)
				{
					// The key passed is the producto and articulo values concatenated, the same
					// key that the delete path uses to unmark the product.
					Actividad_Articulos.marcarProducto(solicitud.getProducto() + solicitud.getArticulo());
					// Marks the line as new, so deleting it again will not queue it in
					// eliminaciones, unless it is found there below.
					solicitud.setEstadoInterfaz(SolicitudCarga.INSERCCION_MANUAL);
					
					int pos_aux = -1;
					// Re-adding a line that was deleted but not yet saved takes it out of
					// eliminaciones. This keeps the next save from sending both a deletion and the
					// line. That line is a stored one again, so deleting it again queues it again.
					if(eliminaciones.size() > 0)
					{
						for(i = 0; i < eliminaciones.size(); i++)
						{
							if(eliminaciones.get(i).equals(solicitud))
							{
								pos_aux = i;
								solicitud.setEstadoInterfaz(SolicitudCarga.INSERCCION_AUTOMATICA);
								eliminaciones.remove(i);
								adapter.add(solicitud);
								adapter.notifyDataSetChanged();
								break;
							}
						}
						if(pos_aux == -1)
						{
							adapter.add(solicitud);
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						adapter.add(solicitud);
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					((SolicitudCarga)adapter.getItem(pos)).setLineaModificada(true);
					((SolicitudCarga)adapter.getItem(pos)).setEstado(SolicitudCarga.ESTADO_INSERTARMODIFICAR);
					((SolicitudCarga)adapter.getItem(pos)).setCantidad(((SolicitudCarga)adapter.getItem(pos)).getCantidad() + solicitud.getCantidad());
					adapter.notifyDataSetChanged();
				}
				// Shows the save button and reopens the article list for the next pick. An
				// exception anywhere in this branch is caught and ignored, which leaves the list
				// as it was.
				ivGuardar.setVisibility(View.VISIBLE);
				habilitarConfirmacion();
				mostrarOcultarMensaje();
				mostrarArticulos();
			}
			catch(Exception e){}
		}
		// Unlike the add path, an edit replaces the quantity instead of adding to it.
		if(resultCode == RESULT_OK && requestCode == MODIFICAR_LINEA)
		{
			try
			{
				solicitud = (SolicitudCarga)data.getExtras().getSerializable("solicitud_carga");
				for(i = 0; i < adapter.getCount(); i++)
				{
					if(((SolicitudCarga)adapter.getItem(i)).equals(solicitud))
					{
						((SolicitudCarga)adapter.getItem(i)).setLineaModificada(true);
						((SolicitudCarga)adapter.getItem(i)).setEstado(SolicitudCarga.ESTADO_INSERTARMODIFICAR);
						((SolicitudCarga)adapter.getItem(i)).setCantidad(solicitud.getCantidad());
						adapter.notifyDataSetChanged();
						break;
					}
				}
				ivGuardar.setVisibility(View.VISIBLE);
				habilitarConfirmacion();
				mostrarOcultarMensaje();
			}
			catch(Exception e){}
		}
		// codigo is the warehouse chosen as the source; confirmation runs after the delay behind a
		// progress dialog.
		if(resultCode == RESULT_OK && requestCode == SELECCION_ALMACEN)
		{
			final int codigo = data.getExtras().getInt("codigo");
			final ProgressDialog progressdialog = ProgressDialog.show(context, "", "Cargando ...");
			new Handler().postDelayed(new Runnable(){
				public void run()
				{
					confirmarSolicitudCarga(codigo);
					mostrarOcultarMensaje();
					progressdialog.dismiss();
				}
			}, Constantes.RETARDO_BOTON);
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		menu.setHeaderTitle("Opciones");
		menu.add(0, ELIMINAR_LINEA, 0, "Eliminar");
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		// A line that is new and unsaved (INSERCCION_MANUAL) is simply dropped. Only a stored line
		// is queued in eliminaciones, so that the server deletes it.
		if(item.getItemId() == ELIMINAR_LINEA)
		{
			SolicitudCarga solicitud = (SolicitudCarga)adapter.getItem(info.position);
			solicitud.setEstado(SolicitudCarga.ESTADO_BORRAR);
			if(solicitud.getEstadoInterfaz() == SolicitudCarga.INSERCCION_AUTOMATICA)
				eliminaciones.add(solicitud);
			adapter.remove(info.position);
			adapter.notifyDataSetChanged();
			
			// Save visibility is worked out again from the pending state, so deleting the only
			// edited line hides the save button.
			if(comprobarExistenLineasEliminadas() || comprobarExistenLineasModificadas())
				ivGuardar.setVisibility(View.VISIBLE);
			else
				ivGuardar.setVisibility(View.INVISIBLE);
			habilitarConfirmacion();
			// Removes the article-list mark that was set when the line was added.
			Actividad_Articulos.eliminarMarcaProducto(solicitud.getProducto() + solicitud.getArticulo());		
			mostrarOcultarMensaje();
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onBackPressed()
	{
		// When changes are pending, "Si" closes this screen and the article screen without saving,
		// and "No" cancels the dialog through instance_dialog. With nothing pending, both screens
		// close at once, and any exception while closing is ignored.
		if(comprobarExistenLineasEliminadas() || comprobarExistenLineasModificadas())
		{
			View.OnClickListener click_1 = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						finish();
						Actividad_Articulos.finalizar();
					}
					catch(Exception e){}
				}
			};
			View.OnClickListener click_2 = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					instance_dialog.cancel();
				}
			};
			
			Dialog dialog = Dialogo.preguntaDoble(context, null, "¿Desea salir sin guardar los cambios?", true, "Si", click_1, "No", click_2);
			instance_dialog = dialog;
			dialog.show();
		}
		else
		{
			try
			{
				finish();
				Actividad_Articulos.finalizar();
			}
			catch(Exception e){}
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Coming back from another screen ends whatever operation started it, so the busy guard is
		// cleared here.
		realizando_operacion = false;
		// Varios.articulo and Varios.producto work as a one-shot handoff, where -1 and "" mean no
		// pending article. They are cleared before the new-line screen starts, so returning here
		// does not open it a second time. Both catch branches also clear them.
		if(Varios.articulo != -1 && !Varios.producto.equals(""))
		{
			try
			{
				ArticuloSolicitudCarga solicitud = Articulo.obtenerArticuloSolicitudCarga(Varios.producto, Varios.articulo, context);
				Intent intent = new Intent(context, Actividad_Carga_NuevaLinea.class);
				intent.putExtra("articulo_solicitud", solicitud);
				intent.putExtra("accion", "insertar");
				Varios.articulo = -1;
				Varios.producto = "";
				realizando_operacion = true;
				startActivityForResult(intent, ANADIR_LINEA);
			}
			catch(Excepcion e)
			{
				Varios.articulo = -1;
				Varios.producto = "";
				realizando_operacion = false;
				e.lanzarExcepcion(context);
			}
			catch(Exception e)
			{
				Varios.articulo = -1;
				Varios.producto = "";
				realizando_operacion = false;
				Dialogo.dialogoSimple(context, "No se pudo cargar el artículo");
			}
		}
	}
	
	@Override
	public void onClick(View v)
	{
		Intent intent;
		switch(v.getId())
		{
		case R.id.btnAtras:
			// onBackPressed only shows a dialog and returns, so the guard is released right after
			// it.
			if(!realizando_operacion)
			{
				realizando_operacion = true;
				onBackPressed();
				realizando_operacion = false;
			}
			break;
		case R.id.ivAnadir:
			if(!realizando_operacion)
			{
				realizando_operacion = true;
				final ProgressDialog progressdialog = ProgressDialog.show(context, "", "Cargando ...");
				new Handler().postDelayed(new Runnable(){
					public void run()
					{
						mostrarArticulos();
						realizando_operacion = false;
						progressdialog.dismiss();
					}
				}, Constantes.RETARDO_BOTON);
			}
			break;
		// This case and ivImprimir both open Actividad_Contactar, without the busy guard.
		case R.id.ivCargaAutomatica:
			intent = new Intent(context, Actividad_Contactar.class);
			startActivity(intent);
			break;
		case R.id.ivEliminarCarga:
			if(!realizando_operacion)
			{
				realizando_operacion = true;
				final ProgressDialog progressdialog = ProgressDialog.show(context, "", "Borrando ...");
				new Handler().postDelayed(new Runnable(){
					public void run()
					{
						eliminarSolicitudCarga();
						mostrarOcultarMensaje();
						realizando_operacion = false;
						progressdialog.dismiss();
					}
				}, Constantes.RETARDO_BOTON);
			}
			break;
		case R.id.ivGuardar:
			if(!realizando_operacion)
			{
				realizando_operacion = true;
				final ProgressDialog progressdialog = ProgressDialog.show(context, "", "Cargando ...");
				new Handler().postDelayed(new Runnable(){
					public void run()
					{
						guardarSolicitudCarga();
						mostrarOcultarMensaje();
						realizando_operacion = false;
						progressdialog.dismiss();
					}
				}, Constantes.RETARDO_BOTON);
			}
			break;
		// Opens warehouse selection with "lugar" set to "origen". The result comes back under
		// SELECCION_ALMACEN, and the guard is released as soon as the screen starts.
		case R.id.ivConfirmar:
			if(!realizando_operacion)
			{
				realizando_operacion = true;
				final ProgressDialog progressdialog = ProgressDialog.show(context, "", "Cargando ...");
				new Handler().postDelayed(new Runnable(){
					public void run()
					{
						Intent intent = new Intent(context, Actividad_Seleccion_Almacen.class);
						intent.putExtra("lugar", "origen");
						intent.putExtra("Actividad", SELECCION_ALMACEN);
						startActivityForResult(intent, SELECCION_ALMACEN);
						realizando_operacion = false;
						progressdialog.dismiss();
					}
				}, Constantes.RETARDO_BOTON);
			}
			break;
		case R.id.ivImprimir:
			intent = new Intent(context, Actividad_Contactar.class);
			startActivity(intent);
			break;
		// The message shows only when the list is empty, and tapping it opens the article list
		// just as ivAnadir does.
		case R.id.tvMensaje:
			if(!realizando_operacion)
			{
				realizando_operacion = true;
				final ProgressDialog progressdialog = ProgressDialog.show(context, "", "Cargando ...");
				new Handler().postDelayed(new Runnable(){
					public void run()
					{
						mostrarArticulos();
						realizando_operacion = false;
						progressdialog.dismiss();
					}
				}, Constantes.RETARDO_BOTON);
			}
			break;
		}
	}
	
	/**
	 * Cargara la pantalla de artículos de la aplicación
	 */
	private void mostrarArticulos()
	{
		Intent intent = new Intent(context, Actividad_Articulos.class);
		intent.putExtra("ventana", 5);
		// REORDER_TO_FRONT brings an existing article screen forward instead of stacking a new
		// one; the "ventana" extra is passed as 5.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}
	
	/**
	 * Método que devuelve true si existen líneas eliminadas en la lista de la solicitud de carga
	 * @return True si existen líneas eliminadas
	 */
	private boolean comprobarExistenLineasEliminadas()
	{
		if(eliminaciones.size() > 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Método que devuelve true si existen líneas modificadas en la lista de solicitud de carga
	 * @return True si existen líneas modificadas
	 */
	private boolean comprobarExistenLineasModificadas()
	{
		// Stops at the first flagged line; an empty list returns false.
		for(int i = 0; i < adapter.getCount(); i++)
		{
			if(((SolicitudCarga)adapter.getItem(i)).isLineaModificada())
				return true;
		}
		return false;
	}

	/**
	 * Método que obtiene la fecha de la última carga realizada
	 */
	private void obtenerFechaUltimaCarga()
	{
		// Takes the stored last-load time from the database, then falls back to the preference. An
		// empty preference or a stored year of 1900 is replaced by the current time. The value must
		// have the form day/month/year hour:minute:second, or parseInt or the split indexes throw.
		String fecha_hora;
		
		Cursor cursor = bd.obtenerFechaHoraUltimaCarga();
		if(cursor.moveToFirst())
		{
			if(!cursor.getString(0).equals(""))
				fecha_hora = cursor.getString(0);
			else
			{
				fecha_hora = preferences.getString("fecha_utlima_carga", "");
				// An empty preference is treated as year 1900, which means the current time is
				// used.
				int anio = fecha_hora.equals("") ? 1900 : Integer.parseInt(fecha_hora.split(" ")[0].split("/")[2]);
				if(anio == 1900)
				{
					Calendar c = Calendar.getInstance();
					// Calendar.MONTH starts at zero, hence the +1. The fields are not zero-padded,
					// and the parsing below accepts that.
					fecha_hora = c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR) + " " + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND);
				}
			}
		}
		else
		{
			// With no row, the default "00/00/00 00:00:00" parses as year 0 and not 1900, so it is
			// kept, and fecha becomes "0-0-0%200-0-0".
			fecha_hora = preferences.getString("fecha_utlima_carga", "00/00/00 00:00:00");
			int anio = Integer.parseInt(fecha_hora.split(" ")[0].split("/")[2]);
			if(anio == 1900)
			{
				Calendar c = Calendar.getInstance();
				fecha_hora = c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR) + " " + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND);
			}
		}
		String fecha = fecha_hora.split(" ")[0];
		String h = fecha_hora.split(" ")[1];
		int dia = Integer.parseInt(fecha.split("/")[0]);
		int mes = Integer.parseInt(fecha.split("/")[1]);
		int anio = Integer.parseInt(fecha.split("/")[2]);
		int hora = Integer.parseInt(h.split(":")[0]);
		int minutos = Integer.parseInt(h.split(":")[1]);
		int segundos = Integer.parseInt(h.split(":")[2]);
		
		// Slashes and colons turn into hyphens and the space turns into %20. Going through
		// parseInt drops leading zeros, so "07" becomes 7.
		this.fecha = dia + "-" + mes + "-" + anio + "%20" + hora + "-" + minutos + "-" + segundos;
		
		// Closes the cursor and the database once the value is read.
		cursor.close();
		bd.close();
	}
	
	/**
	 * Cargará los datos de solicitudes de carga
	 */
	private void mostrarSolicitudesCarga(final int opc, final String fecha)
	{
		final ProgressDialog progressdialog = ProgressDialog.show(context, "", "Cargando ...");
		new Handler().postDelayed(new Runnable(){
			public void run()
			{
				try
				{
					// A reload replaces the whole adapter content with the stored lines.
					// eliminaciones is not cleared here, so a queued deletion stays pending.
					adapter.removeAll();
					solicitudes = SolicitudCarga.obtenerSolicitudCarga(context);
					// Adds the array straight into the adapter's backing list through getAll, then
					// notifies the adapter once.
					Collections.addAll(adapter.getAll(), solicitudes);
					adapter.notifyDataSetChanged();
					
					// The save, confirm and message views are set again to match the freshly
					// loaded list.
					if(comprobarExistenLineasEliminadas() || comprobarExistenLineasModificadas())
						ivGuardar.setVisibility(View.VISIBLE);
					else
						ivGuardar.setVisibility(View.INVISIBLE);
					habilitarConfirmacion();
					mostrarOcultarMensaje();
					progressdialog.dismiss();
				}
				catch(Excepcion e)
				{
					// When loading fails, the error is shown and both this screen and the article
					// screen close.
					progressdialog.dismiss();
					e.lanzarExcepcion(context);
					try
					{
						finish();
						Actividad_Articulos.finalizar();
					}
					catch(Exception ex){}
				}
				catch(Exception e)
				{
					progressdialog.dismiss();
					Dialogo.dialogoSimple(context, "No se pudieron cargar los datos");
					try
					{
						finish();
						Actividad_Articulos.finalizar();
					}
					catch(Exception ex){}
				}
			}
		}, Constantes.RETARDO_BOTON);
	}
	
	/**
	 * Método que elimina los datos de la tabla de solicitud de carga
	 */
	private void eliminarSolicitudCarga()
	{
		try
		{
			// Deletes the whole request. Only on a true result are the list and the queued
			// deletions cleared, and with an empty list habilitarConfirmacion hides confirm and
			// print.
			boolean response = SolicitudCarga.eliminarSolicitudCarga(context);
			if(response)
			{
				adapter.removeAll();
				adapter.notifyDataSetChanged();
				eliminaciones.clear();
				ivGuardar.setVisibility(View.INVISIBLE);
				habilitarConfirmacion();
			}
			else
				Dialogo.dialogoSimple(context, "No se ha podido eliminar la solicitud de carga");
		}
		catch(Excepcion e)
		{
			e.lanzarExcepcion(context);
		}
		catch(Exception e)
		{
			Dialogo.dialogoSimple(context, "No se ha podido eliminar la solicitud de carga");
		}
	}

	/**
	 * Método que almacena la información de la solicitud de carga en la base de datos
	 */
	private void guardarSolicitudCarga()
	{
		try
		{
			int i;
			// The batch holds the queued deletions first and then every line flagged as modified.
			ArrayList<SolicitudCarga> solicitud = new ArrayList<SolicitudCarga>();
			solicitud.addAll(eliminaciones);
			for(i = 0; i < adapter.getCount(); i++)
			{
				if(((SolicitudCarga)adapter.getItem(i)).isLineaModificada())
					solicitud.add((SolicitudCarga)adapter.getItem(i));
			}
			
			boolean response = SolicitudCarga.guardarSolicitudCarga(solicitud, context);
			// Only on success are the queue cleared and the flags reset. On a false result
			// everything stays pending so the user can try again.
			if(response)
			{
				ivGuardar.setVisibility(View.INVISIBLE);
				eliminaciones.clear();
				for(i = 0; i < adapter.getCount(); i++)
				{
					if(((SolicitudCarga)adapter.getItem(i)).isLineaModificada())
						((SolicitudCarga)adapter.getItem(i)).setLineaModificada(false);
				}
			}
			else
				Dialogo.dialogoSimple(context, "No se pudo guardar la solicitud de carga");
			// Runs on both outcomes, so confirm appears only after a save that succeeded.
			habilitarConfirmacion();
		}
		catch(Excepcion e)
		{
			e.lanzarExcepcion(context);
		}
		catch(Exception e)
		{
			Dialogo.dialogoSimple(context, "No se pudo guardar la solicitud de carga");
		}
	}

	/**
	 * Método que habilitará la confirmación de la carga realizada al almacén
	 */
	private void habilitarConfirmacion()
	{
		// Confirm needs a non-empty list with nothing pending, so unsaved edits or deletions must
		// be saved before confirming. Print only needs a non-empty list.
		if(adapter.getCount() > 0 && !comprobarExistenLineasEliminadas() && !comprobarExistenLineasModificadas())
			ivConfirmar.setVisibility(View.VISIBLE);
		else
			ivConfirmar.setVisibility(View.INVISIBLE);
		
		if(adapter.getCount() > 0)
			ivImprimir.setVisibility(View.VISIBLE);
		else
			ivImprimir.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Método que confirmará la solicitud de carga
	 * @param codigo Código de almacén origen
	 */
	private void confirmarSolicitudCarga(int codigo)
	{
		try
		{
			// The last-load time is stored under the "cod_empresa" preference before the response
			// is checked, so it is written whatever the outcome.
			int response = SolicitudCarga.confirmarSolicitudCarga(context, codigo);
			Calendar c = Calendar.getInstance();
			String fecha_hora = c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR) + " " + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND);
			bd.guardarFechaHoraUltimaCarga(fecha_hora, preferences.getString("cod_empresa", ""));
			bd.close();
			// A positive response leads to the message about articles not loaded for lack of
			// stock. The screen then resets the queue, rebuilds fecha and reloads the list. Zero
			// or less shows success and closes both screens.
			if(response > 0)
			{
				eliminaciones.clear();
				obtenerFechaUltimaCarga();
				mostrarSolicitudesCarga(0, fecha);
				Dialogo.dialogoSimple(context, "No se pudo completar la carga de algunos de los artículos seleccionados por falta de existencias");
			}
			else
			{
				Dialogo.dialogoSimple(context, "La carga ha sido realizada correctamente");
				try
				{
					finish();
					Actividad_Articulos.finalizar();
				}
				catch(Exception ex){}
			}
		}
		catch(Excepcion e)
		{
			e.lanzarExcepcion(context);
		}
		catch(Exception e)
		{
			Dialogo.dialogoSimple(context, "No se ha podido confirmar la solicitud de carga");
		}
	}
	
	/**
	 * Método que mostrará u ocultará el mensaje
	 */
	private void mostrarOcultarMensaje()
	{
		// The message view is the empty-list hint: it is visible only when the adapter holds no
		// lines.
		if(adapter.getCount() > 0)
			tvMensaje.setVisibility(View.INVISIBLE);
		else
			tvMensaje.setVisibility(View.VISIBLE);
	}
}
