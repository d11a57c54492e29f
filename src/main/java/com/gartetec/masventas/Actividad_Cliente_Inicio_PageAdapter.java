/*
 * Drives the two pages of the client start screen in a ViewPager. Page 0 shows the current
 * route-visit client, with previous/next navigation and shortcuts for orders, sales, collections
 * and visits. Page 1 is a menu of further actions. instantiateItem inflates each page, stores its
 * widgets in static fields and, for page 0, calls inicializar. That step applies the preference
 * switches and then restores or starts the route visit through navegarClienteRutaVisita, which
 * loads a client, renders it with mostrarClienteNavegacion, and saves route, client and order to
 * preferences and the SESION table. A static flag, realizando_operacion, stops a second tap from
 * starting another action while a delayed launch is pending.
 */
package com.gartetec.masventas;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gartetec.masventas.cad.BaseDatos;
import com.gartetec.masventas.clases.Gasto;
import com.gartetec.masventas.clases.Ruta;
import com.gartetec.masventas.clases.Visita;
import com.gartetec.masventas.config.Constantes;
import com.gartetec.masventas.dialogos.Dialogo;
import com.gartetec.masventas.excepciones.Excepcion;
import com.gartetec.masventas.varios.Varios;

/**
 * Widgets, preferences and the database helper live in static fields so that
 * Actividad_Cliente_Inicio and the static methods below can reach the current pages without
 * holding the adapter instance. Building a new adapter overwrites them.
 */
public class Actividad_Cliente_Inicio_PageAdapter extends PagerAdapter implements View.OnClickListener
{
	/**
	 * Shared by every static method. It is cast to Activity for startActivityForResult and finish,
	 * so the adapter must be built with an Activity.
	 */
	static Context context;
	/**
	 * Holds whichever page was inflated last, because instantiateItem reassigns it for each
	 * position before adding it to the pager.
	 */
	private static View view;
	private static ScrollView svDatos;
	private static ImageView ivNuevo, ivLlamar, ivPedidoPendiente, ivVentaPendiente;
	private static TextView tvAlias, tvNombre, tvDireccion, tvCP, tvPoblacion, tvTelefono, tvInstalacion, tvEmpresa, tvNota;
	private static RelativeLayout rlSeleccionarCliente, rlDetallesClienteRuta, rlDetalleRuta, rlSeleccionarRuta, rlNota, rlCambiarRuta, rlResumenVisita, 
								  rlSolicitudCarga, rlTraspasos, rlDocumentos, rlPedidos, rlVentas, rlCobros, rlBotones, rlLiq, rlVisita,
								  rlBarraTareas, rlRuta, rlClienteNuevo;
	private static LinearLayout llOpcionesRuta;
	public static Button btnAnterior, btnSiguiente;
	private static SharedPreferences preferences;
	private static SharedPreferences.Editor edit;
	/**
	 * Page count reported to the pager. instantiateItem builds layouts only for positions 0 and 1.
	 */
	private int NUM_COLUMNS = 2;
	/**
	 * Width in dp given to ivNuevo when client creation is enabled. configurarInterfaz converts it
	 * to pixels with the display density, so 60 dp at density 2.0 becomes 120 px.
	 */
	private static final int TAMANO_BOTON = 60;
	public static TextView tvSeleccionarRuta, tvCambiarRuta;
	/**
	 * Set by mostrarClienteNavegacion from the shown client or installation. The ivMaps handler
	 * checks it before opening the map screen.
	 */
	public static String direccion;
	public static String poblacion;
	/**
	 * Filled from getCP or getdCP, the same value shown in tvCP.
	 */
	public static String provincia;
	/**
	 * Re-entrancy guard: most handlers test it, set it before posting their delayed launch, and
	 * the posted runnable clears it once the target screen is started.
	 */
	public static boolean realizando_operacion;
	/**
	 * True once establecerRutaVisita has run. comenzarDocumento uses it to choose the "proceso"
	 * extra sent to Actividad_Documento.
	 */
	public static boolean siguiendo_ruta_visita;
	/**
	 * Posts launches after Constantes.RETARDO_BOTON, so the progress dialog shown just before can
	 * appear first.
	 */
	private static Handler miHandler;
	/**
	 * Shared helper for the cursor queries. Each method that queries it closes it when done.
	 */
	static BaseDatos bd;
	
	/**
	 * Resets both flags, so a fresh adapter starts with no operation pending and route-visit mode
	 * off until comprobarRutaVisita enables it.
	 */
	public Actividad_Cliente_Inicio_PageAdapter(Context c) 
	{
		context = c;
		realizando_operacion = false;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		edit = preferences.edit();
		miHandler = new Handler();
		bd = new BaseDatos(c);
		siguiendo_ruta_visita = false;
	}

	/**
	 * Inflates the layout for the requested page without a parent, wires this adapter as the click
	 * listener, and adds the page to the pager at index 0. The view itself is the key object the
	 * pager keeps.
	 */
	@Override
	public Object instantiateItem(View collection, int position)
	{
		// Page 0: client details, navigation buttons and document shortcuts.
		if (position == 0)
		{
			view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.actividad_cliente_inicio1, null);
			
			RelativeLayout rlDatos = (RelativeLayout) view.findViewById(R.id.rlDatos);
			rlDatos.setOnClickListener(this);
			llOpcionesRuta = (LinearLayout) view.findViewById(R.id.llOpcionesRuta);
			rlSeleccionarCliente = (RelativeLayout) view.findViewById(R.id.rlSeleccionarCliente);
			rlSeleccionarCliente.setOnClickListener(this);
			rlDetallesClienteRuta = (RelativeLayout) view.findViewById(R.id.rlDetallesClienteRuta);
			rlPedidos = (RelativeLayout) view.findViewById(R.id.rlPedidos);
			rlPedidos.setOnClickListener(this);
			rlVentas = (RelativeLayout) view.findViewById(R.id.rlVentas);
			rlVentas.setOnClickListener(this);
			rlCobros = (RelativeLayout) view.findViewById(R.id.rlCobros);
			rlCobros.setOnClickListener(this);
			rlVisita = (RelativeLayout) view.findViewById(R.id.rlVisita);
			rlVisita.setOnClickListener(this);
			rlNota = (RelativeLayout) view.findViewById(R.id.rlNota);
			
			ImageView ivBusqueda = (ImageView) view.findViewById(R.id.ivBusqueda);
			ivBusqueda.setOnClickListener(this);
			ivNuevo = (ImageView) view.findViewById(R.id.ivNuevo);
			ivNuevo.setOnClickListener(this);
			ivLlamar = (ImageView) view.findViewById(R.id.ivLlamar);
			ivLlamar.setOnClickListener(this);
			ImageView ivMaps = (ImageView) view.findViewById(R.id.ivMaps);
			ivMaps.setOnClickListener(this);
			ImageView ivSubMenu = (ImageView) view.findViewById(R.id.ivSubMenu);
			ivSubMenu.setOnClickListener(this);
			
			svDatos = (ScrollView) view.findViewById(R.id.svDatos);
			rlBarraTareas = (RelativeLayout) view.findViewById(R.id.rlBarraTareas);
			rlBotones = (RelativeLayout) view.findViewById(R.id.rlBotones);
			
			btnAnterior = (Button) view.findViewById(R.id.btnAnterior);
			btnAnterior.setOnClickListener(this);
			btnSiguiente = (Button) view.findViewById(R.id.btnSiguiente);
			btnSiguiente.setOnClickListener(this);
			Button btnDetalleRuta = (Button) view.findViewById(R.id.btnDetalleRuta);
			btnDetalleRuta.setOnClickListener(this);
			
			tvAlias = (TextView) view.findViewById(R.id.tvAlias);
			tvNombre = (TextView) view.findViewById(R.id.tvNombre);
			tvDireccion = (TextView) view.findViewById(R.id.tvDireccion);
			tvCP = (TextView) view.findViewById(R.id.tvCP);
			tvPoblacion = (TextView) view.findViewById(R.id.tvPoblacion);
			tvTelefono = (TextView) view.findViewById(R.id.tvTelefono);
			tvInstalacion = (TextView) view.findViewById(R.id.tvInstalacion);
			tvEmpresa = (TextView) view.findViewById(R.id.tvEmpresa);
			tvNota = (TextView) view.findViewById(R.id.tvNota);
			
			ivPedidoPendiente = (ImageView) view.findViewById(R.id.ivPedidoPendiente);
			ivVentaPendiente = (ImageView) view.findViewById(R.id.ivVentaPendiente);
			
			// Runs every time page 0 is instantiated, so the interface settings and route position
			// are reapplied whenever the pager rebuilds that page.
			inicializar();
		}
		// Page 1: the full action menu. configurarInterfaz and establecerRutaVisita resize and
		// relabel several of its widgets (rlClienteNuevo, rlLiq, rlRuta, rlCambiarRuta and the
		// route labels), so this page must exist before inicializar's delayed runnable runs.
		if (position == 1)
		{
			view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.actividad_cliente_inicio2, null);
			
			rlClienteNuevo = (RelativeLayout) view.findViewById(R.id.rlClienteNuevo);
			rlClienteNuevo.setOnClickListener(this);
		
			RelativeLayout rlClienteBusqueda = (RelativeLayout) view.findViewById(R.id.rlClienteBusqueda);
			rlClienteBusqueda.setOnClickListener(this);
			RelativeLayout rlVisitar = (RelativeLayout) view.findViewById(R.id.rlVisitar);
			rlVisitar.setOnClickListener(this);
			rlResumenVisita = (RelativeLayout) view.findViewById(R.id.rlResumenVisita);
			rlResumenVisita.setOnClickListener(this);
			rlDetalleRuta = (RelativeLayout) view.findViewById(R.id.rlDetalleRuta);
			rlDetalleRuta.setOnClickListener(this);
			rlSeleccionarRuta = (RelativeLayout) view.findViewById(R.id.rlSeleccionarRuta);
			rlSeleccionarRuta.setOnClickListener(this);
			rlCambiarRuta = (RelativeLayout) view.findViewById(R.id.rlCambiarRuta);
			rlCambiarRuta.setOnClickListener(this);
			RelativeLayout rlArticulos = (RelativeLayout) view.findViewById(R.id.rlArticulos);
			rlArticulos.setOnClickListener(this);
			rlSolicitudCarga = (RelativeLayout) view.findViewById(R.id.rlSolicitudCarga);
			rlSolicitudCarga.setOnClickListener(this);
			rlTraspasos = (RelativeLayout) view.findViewById(R.id.rlTraspasos);
			rlTraspasos.setOnClickListener(this);
			RelativeLayout rlDetalleGastos = (RelativeLayout) view.findViewById(R.id.rlDetalleGastos);
			rlDetalleGastos.setOnClickListener(this);
			RelativeLayout rlGastoNuevo = (RelativeLayout) view.findViewById(R.id.rlGastoNuevo);
			rlGastoNuevo.setOnClickListener(this);
			RelativeLayout rlBusquedaDocumentos = (RelativeLayout) view.findViewById(R.id.rlBusquedaDocumentos);
			rlBusquedaDocumentos.setOnClickListener(this);
			RelativeLayout rlLiquidacion = (RelativeLayout) view.findViewById(R.id.rlLiquidacion);
			rlLiquidacion.setOnClickListener(this);
			RelativeLayout rlInformes = (RelativeLayout) view.findViewById(R.id.rlInformes);
			rlInformes.setOnClickListener(this);
			RelativeLayout rlConfiguracion = (RelativeLayout) view.findViewById(R.id.rlConfiguracion);
			rlConfiguracion.setOnClickListener(this);
			RelativeLayout rlConfiguracionImpresion = (RelativeLayout) view.findViewById(R.id.rlConfiguracionImpresion);
			rlConfiguracionImpresion.setOnClickListener(this);
			RelativeLayout rlConfiguracionImpresionRemota = (RelativeLayout) view.findViewById(R.id.rlConfiguracionImpresionRemota);
			rlConfiguracionImpresionRemota.setOnClickListener(this);
			RelativeLayout rlSincronizacion = (RelativeLayout) view.findViewById(R.id.rlSincronizacion);
			rlSincronizacion.setOnClickListener(this);
			RelativeLayout rlSeleccionarEmpresa = (RelativeLayout) view.findViewById(R.id.rlSeleccionarEmpresa);
			rlSeleccionarEmpresa.setOnClickListener(this);
			Button btnAtras = (Button) view.findViewById(R.id.btnAtras);
			btnAtras.setOnClickListener(this);
			
			rlDocumentos = (RelativeLayout) view.findViewById(R.id.rlDocumentos);
			rlLiq = (RelativeLayout) view.findViewById(R.id.rlLiq);
			rlRuta = (RelativeLayout) view.findViewById(R.id.rlRuta);
			
			tvCambiarRuta = (TextView) view.findViewById(R.id.tvCambiarRuta);
			tvSeleccionarRuta = (TextView) view.findViewById(R.id.tvSeleccionarRuta);
		}
		
		((ViewPager) collection).addView(view, 0);
		// Returning the view as the key lets isViewFromObject match pages by identity.
		return view;
	}

	@Override
	public int getCount()
	{
		return NUM_COLUMNS;
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// Compares by identity. The cast means every page root must be a RelativeLayout.
		return view == ((RelativeLayout) object);
	}

	/**
	 * Removes exactly the view returned by instantiateItem for that position.
	 */
	@Override
	public void destroyItem(View collection, int position, Object view)
	{
        ((ViewPager) collection).removeView((RelativeLayout) view);
	 }

	/**
	 * Single listener for both pages, dispatched by view id. Most cases share one pattern: check
	 * and set realizando_operacion, show a progress dialog, then post a runnable after
	 * RETARDO_BOTON that starts the target screen and dismisses the dialog. Request codes passed
	 * to startActivityForResult tell Actividad_Cliente_Inicio which action to finish when the
	 * screen returns.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// Page 1's back button returns to page 0; ivSubMenu below does the reverse.
			case R.id.btnAtras:
				Actividad_Cliente_Inicio.pager.setCurrentItem(0);
				break;
			// Opens client search with SELECCION_CLIENTES_RUTA as request code.
			case R.id.ivBusqueda:
				if (!realizando_operacion)
				{
					realizando_operacion = true;
					final ProgressDialog progressdialog = ProgressDialog.show(context, "", "Cargando...");
					miHandler.postDelayed(new Runnable()
					{
						public void run()
						{
							Intent intent = new Intent(context, Actividad_Cliente_Busqueda.class);
							((Activity) context).startActivityForResult(intent, Actividad_Cliente_Inicio.SELECCION_CLIENTES_RUTA);
							progressdialog.dismiss();
							realizando_operacion = false;
						}
					}, Constantes.RETARDO_BOTON);
				}
				break;		
			case R.id.ivSubMenu:
				Actividad_Cliente_Inicio.pager.setCurrentItem(1);
				break;
			// Opens Actividad_Contactar at once, with no guard or delay.
			case R.id.ivNuevo:
			{
				Intent intent = new Intent(context, Actividad_Contactar.class);
				context.startActivity(intent);	
				break;
			}
			// Asks the route navigator for the client before the current order. For example, at
			// order 5 it calls navegarClienteRutaVisita(5, -1).
			case R.id.btnAnterior:
				if (!realizando_operacion)
				{
					realizando_operacion = true;
					final ProgressDialog progressdialog = ProgressDialog.show(context, null, "Obteniendo cliente anterior ...");
					miHandler.postDelayed(new Runnable()
					{
						public void run()
						{
							navegarClienteRutaVisita(Actividad_Cliente_Inicio.orden_ruta_visita, -1);
							progressdialog.dismiss();
							realizando_operacion = false;
						}
					}, Constantes.RETARDO_BOTON);
				}
				break;
			case R.id.btnDetalleRuta:
				if (!realizando_operacion)
				{
					realizando_operacion = true;
					final ProgressDialog progressdialog = ProgressDialog.show(context, "", "Cargando...");
					miHandler.postDelayed(new Runnable()
					{
						public void run()
						{
							Intent intent = new Intent(context, Actividad_Cliente_DetalleRuta.class);
							((Activity) context).startActivityForResult(intent, Actividad_Cliente_Inicio.SELECCION_CLIENTES_DETALLERUTA);
							progressdialog.dismiss();
							realizando_operacion = false;
						}
					}, Constantes.RETARDO_BOTON);
				}
				break;
			// Same as btnAnterior but with opc 1, so order 5 requests the next client after 5.
			case R.id.btnSiguiente:
				if (!realizando_operacion)
				{
					realizando_operacion = true;
					final ProgressDialog progressdialog = ProgressDialog.show(context, null, "Obteniendo el siguiente cliente ...");
					miHandler.postDelayed(new Runnable()
					{
						public void run()
						{
							navegarClienteRutaVisita(Actividad_Cliente_Inicio.orden_ruta_visita, 1);
							progressdialog.dismiss();
							realizando_operacion = false;
						}
					}, Constantes.RETARDO_BOTON);
				}
				break;
			// comenzarDocumento decides between resuming a draft, starting a new order, or asking
			// for a client first.
			case R.id.rlPedidos:
				if (!realizando_operacion)
				{
					realizando_operacion = true;
					final ProgressDialog progressdialog = ProgressDialog.show(context, "", "Cargando...");
					miHandler.postDelayed(new Runnable()
					{
						public void run()
						{
							comenzarDocumento(Constantes.PEDIDO);
							progressdialog.dismiss();
							realizando_operacion = false;
						}
					}, Constantes.RETARDO_BOTON);
				}
				break;
			// Passes 0 as document type. With no client selected, comenzarDocumento routes any
			// type other than Constantes.PEDIDO to the sale client selection.
			case R.id.rlVentas:
				if (!realizando_operacion)
				{
					realizando_operacion = true;
					final ProgressDialog progressdialog = ProgressDialog.show(context, "", "Cargando...");
					miHandler.postDelayed(new Runnable()
					{
						public void run()
						{
							comenzarDocumento(0);
							progressdialog.dismiss();
							realizando_operacion = false;
						}
					}, Constantes.RETARDO_BOTON);
				}
				break;
			// Any stored client code of 0 or more counts as selected. With the default -1, the
			// client search opens with SELECCION_CLIENTE_COBROS so the activity can resume
			// collections after the pick; the guard is not set on that path.
			case R.id.rlCobros:
				if (!realizando_operacion)
				{
					if ((preferences.getInt("cod_cliente", -1) > -1))
					{
						realizando_operacion = true;
						final ProgressDialog progressdialog = ProgressDialog.show(context, "", "Cargando...");
						miHandler.postDelayed(new Runnable()
						{
							public void run()
							{
								Intent intent = new Intent(context, Actividad_Cobros_Inicial.class);
								intent.putExtra("cod_cliente", preferences.getInt("cod_cliente", -1));
								((Activity) context).startActivityForResult(intent, Actividad_Cliente_Inicio.OPERACION_PRINCIPAL);
								progressdialog.dismiss();
								realizando_operacion = false;
							}
						}, Constantes.RETARDO_BOTON);
					} else
					{
						seleccionarCliente(Actividad_Cliente_Inicio.SELECCION_CLIENTE_COBROS);
					}
				}
				break;
			// Launches immediately, without progress dialog, passing an empty Visita for the visit
			// screen to fill.
			case R.id.rlVisita:
				if (!realizando_operacion)
				{
					if ((preferences.getInt("cod_cliente", -1) > -1))
					{
						realizando_operacion = true;
						Intent intent = new Intent(context, Actividad_Cliente_Visita.class);
						intent.putExtra("visita", new Visita());
						((Activity) context).startActivityForResult(intent, Actividad_Cliente_Inicio.OPERACION_PRINCIPAL);
					} else
					{
						seleccionarCliente(Actividad_Cliente_Inicio.SELECCION_CLIENTE_VISITA);
					}	
				}
				break;
			case R.id.rlSeleccionarCliente:
				if (!realizando_operacion)
				{
					realizando_operacion = true;
					final ProgressDialog progressdialog = ProgressDialog.show(context, "", "Cargando...");
					miHandler.postDelayed(new Runnable()
					{
						public void run()
						{
							Intent intent = new Intent(context, Actividad_Cliente_Busqueda.class);
							((Activity) context).startActivityForResult(intent, Actividad_Cliente_Inicio.SELECCION_CLIENTES_RUTA);
							progressdialog.dismiss();
							realizando_operacion = false;
						}
					}, Constantes.RETARDO_BOTON);
				}
				break;
			// Installation clients (getInstalacion() > 0) go to Actividad_Contactar. Otherwise the
			// presentation screen opens only for a stored client code above 0, so code 0 or -1
			// does nothing beyond dismissing the dialog.
			case R.id.rlDatos:
				if (!realizando_operacion)
				{
					realizando_operacion = true;
					final ProgressDialog progressdialog = ProgressDialog.show(context, "", "Cargando...");
					miHandler.postDelayed(new Runnable()
					{
						public void run()
						{
							if (Actividad_Cliente_Inicio.cliente_ruta_visita.getInstalacion() > 0)
							{
								Intent intent = new Intent(context, Actividad_Contactar.class);
								context.startActivity(intent);
							} 
							else
							{
								if (preferences.getInt("cod_cliente", -1) > 0)
								{
									Intent intent = new Intent(context, Actividad_Cliente_Presentacion.class);
									intent.putExtra("cod_cliente", preferences.getInt("cod_cliente", -1));
									context.startActivity(intent);
								}
							}
							progressdialog.dismiss();
							realizando_operacion = false;
						}
					}, Constantes.RETARDO_BOTON);
				}
				break;
			// Requires more than two characters of address, so "C/" (length 2) shows the error
			// dialog instead. The intent carries no extras.
			case R.id.ivMaps:
				if (direccion != null && !direccion.equals("") && direccion.length() > 2)
				{
					final ProgressDialog progressdialog = ProgressDialog.show(context, "", "Cargando...");
					miHandler.postDelayed(new Runnable()
					{
						public void run()
						{
							Intent intent = new Intent(context, Actividad_Maps.class);
							context.startActivity(intent);
							progressdialog.dismiss();
						}
					}, Constantes.RETARDO_BOTON);
				} else
				{
					Dialogo.dialogoSimple(context, "No tiene una dirección válida que pueda mostrar");
				}	
				break;
			// With a phone number shown, ACTION_CALL dials it directly through a "tel:" URI, which
			// on Android needs the call-phone permission. With an empty field, ACTION_DIAL opens
			// the dialer with no number.
			case R.id.ivLlamar:
			{
				Intent intent;
				if (!tvTelefono.getText().toString().equals(""))
				{
					intent = new Intent(android.content.Intent.ACTION_CALL, Uri.parse("tel:" + tvTelefono.getText().toString()));
				} else
				{
					intent = new Intent(android.content.Intent.ACTION_DIAL);
				}	
				context.startActivity(intent);
				break;
			}
			case R.id.rlClienteNuevo:
			{
				Intent intent = new Intent(context, Actividad_Contactar.class);
				context.startActivity(intent);	
				break;
			}
			// Same search launch as ivBusqueda, triggered from page 1.
			case R.id.rlClienteBusqueda:
				if (!realizando_operacion)
				{
					realizando_operacion = true;
					final ProgressDialog progressdialog = ProgressDialog.show(context, "", "Cargando...");
					miHandler.postDelayed(new Runnable()
					{
						public void run()
						{
							Intent intent = new Intent(context, Actividad_Cliente_Busqueda.class);
							((Activity) context).startActivityForResult(intent, Actividad_Cliente_Inicio.SELECCION_CLIENTES_RUTA);
							progressdialog.dismiss();
						}
					}, Constantes.RETARDO_BOTON);
				}
				break;
			case R.id.rlResumenVisita:
				if (!realizando_operacion)
				{
					realizando_operacion = true;
					final ProgressDialog progressdialog = ProgressDialog.show(context, "", "Cargando...");
					miHandler.postDelayed(new Runnable()
					{
						public void run()
						{
							Intent intent = new Intent(context, Actividad_Visitas_Resumen.class);
							((Activity) context).startActivityForResult(intent, Actividad_Cliente_Inicio.OPERACION_PRINCIPAL);
							progressdialog.dismiss();
						}
					}, Constantes.RETARDO_BOTON);
				}
				break;
			// Same behaviour as rlVisita, triggered from page 1.
			case R.id.rlVisitar:
				if (!realizando_operacion)
				{
					if ((preferences.getInt("cod_cliente", -1) > -1))
					{
						realizando_operacion = true;
						Intent intent = new Intent(context, Actividad_Cliente_Visita.class);
						intent.putExtra("visita", new Visita());
						((Activity) context).startActivityForResult(intent, Actividad_Cliente_Inicio.OPERACION_PRINCIPAL);
					} else
					{
						seleccionarCliente(Actividad_Cliente_Inicio.SELECCION_CLIENTE_VISITA);
					}	
				}
				break;
			case R.id.rlDetalleRuta:
				if (!realizando_operacion)
				{
					realizando_operacion = true;
					final ProgressDialog progressdialog = ProgressDialog.show(context, "", "Cargando...");
					miHandler.postDelayed(new Runnable()
					{
						public void run()
						{
							Intent intent = new Intent(context, Actividad_Cliente_DetalleRuta.class);
							((Activity) context).startActivityForResult(intent, Actividad_Cliente_Inicio.SELECCION_CLIENTES_DETALLERUTA);
							progressdialog.dismiss();
						}
					}, Constantes.RETARDO_BOTON);
				}
				break;
			// Opens route selection with back_pressed true, unlike the forced selection in
			// comprobarRutaVisita, which passes false.
			case R.id.rlSeleccionarRuta:
				if (!realizando_operacion)
				{
					realizando_operacion = true;
					cambiarRuta();
				}
				break;
			case R.id.rlArticulos:
				if (!realizando_operacion)
					{
						realizando_operacion = true;
						final ProgressDialog progressdialog = ProgressDialog.show(context, "", "Cargando...");
						miHandler.postDelayed(new Runnable()
						{
							public void run()
							{
								Intent intent = new Intent(context, Actividad_Articulos.class);
								intent.putExtra("ventana", 0);
								context.startActivity(intent);
								progressdialog.dismiss();
							}
						}, Constantes.RETARDO_BOTON);
					}
				break;
			case R.id.rlSolicitudCarga:
				if (!realizando_operacion)
				{
					realizando_operacion = true;
					final ProgressDialog progressdialog = ProgressDialog.show(context, "", "Cargando...");
					miHandler.postDelayed(new Runnable()
					{
						public void run()
						{
							Intent intent = new Intent(context, Actividad_Carga_SolicitudCarga.class);
							context.startActivity(intent);
							progressdialog.dismiss();
						}
					}, Constantes.RETARDO_BOTON);
				}
				break;
			case R.id.rlTraspasos:
			{
				Intent intent = new Intent(context, Actividad_Contactar.class);
				context.startActivity(intent);
				break;
			}
			case R.id.rlDetalleGastos:
				if (!realizando_operacion)
				{
					realizando_operacion = true;
					final ProgressDialog progressdialog = ProgressDialog.show(context, "", "Cargando...");
					miHandler.postDelayed(new Runnable()
					{
						public void run()
						{
							Intent intent = new Intent(context, Actividad_Gastos_Resumen.class);
							context.startActivity(intent);
							progressdialog.dismiss();
						}
					}, Constantes.RETARDO_BOTON);
				}
				break;
			// Opens a new expense with an empty Gasto and tags the caller with
			// Constantes.ACTIVIDAD_CLIENTE_INICIO.
			case R.id.rlGastoNuevo:
				if (!realizando_operacion)
				{
					realizando_operacion = true;
					Intent intent = new Intent(context, Actividad_Gastos_Nuevo.class);
					intent.putExtra("gasto", new Gasto());
					intent.putExtra("Actividad", Constantes.ACTIVIDAD_CLIENTE_INICIO);
					context.startActivity(intent);
				}
				break;
			case R.id.rlBusquedaDocumentos:
				if (!realizando_operacion)
				{
					realizando_operacion = true;
					final ProgressDialog progressdialog = ProgressDialog.show(context, "", "Cargando...");
					miHandler.postDelayed(new Runnable()
					{
						public void run()
						{
							Intent intent = new Intent(context, Actividad_Documentos.class);
							context.startActivity(intent);
							progressdialog.dismiss();
						}
					}, Constantes.RETARDO_BOTON);
				}
				break;
			case R.id.rlLiquidacion:
			{
				Intent intent = new Intent(context, Actividad_Contactar.class);
				context.startActivity(intent);
				break;
			}
			case R.id.rlConfiguracion:
				if (!realizando_operacion)
				{
					realizando_operacion = true;
					Intent intent = new Intent(context, Actividad_Informacion_Sesion.class);
					context.startActivity(intent);
				}
				break;
			case R.id.rlSincronizacion:
				if (!realizando_operacion)
				{
					realizando_operacion = true;
					Intent intent = new Intent(context, Actividad_Sincronizacion.class);
					context.startActivity(intent);
				}
				break;
			case R.id.rlConfiguracionImpresion:
			{
				Intent intent = new Intent(context, Actividad_Contactar.class);
				context.startActivity(intent);
				break;
			}
			case R.id.rlConfiguracionImpresionRemota:
			{
				Intent intent = new Intent(context, Actividad_Contactar.class);
				context.startActivity(intent);
				break;
			}
			case R.id.rlSeleccionarEmpresa:
			{
				Intent intent = new Intent(context, Actividad_Contactar.class);
				context.startActivity(intent);
				break;
			}
			default:
				break;
		}
	}
	
	/**
	 * The delayed post lets the progress dialog draw before the work starts. configurarInterfaz
	 * runs first because the route navigation that follows overrides some of the visibilities it
	 * sets. The data, buttons and task bar are revealed only after both steps finish.
	 */
	public static void inicializar()
	{
		final ProgressDialog progressDialog = ProgressDialog.show(context, "", "Cargando ... ");
		new Handler().postDelayed(new Runnable()
		{
			public void run()
			{
				configurarInterfaz();
				comprobarRutaVisita();
				
				svDatos.setVisibility(LinearLayout.VISIBLE);
				rlBotones.setVisibility(LinearLayout.VISIBLE);
				rlBarraTareas.setVisibility(LinearLayout.VISIBLE);
				
				progressDialog.dismiss();
			}
		}, Constantes.RETARDO_BOTON);
	}
	
	/**
	 * Switches the screen into route-visit mode: relabels the two route options on page 1, expands
	 * the route rows, and brings the pager back to page 0.
	 */
	public static void establecerRutaVisita()
	{
		siguiendo_ruta_visita = true;
		tvCambiarRuta.setText("Cambiar a orden reparto");
		tvSeleccionarRuta.setText("Seleccionar ruta visita");
		rlDetalleRuta.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
		rlSeleccionarRuta.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
		Actividad_Cliente_Inicio.pager.setCurrentItem(0);
	}
	
	/**
	 * Decides where the screen starts. The default-session cursor is read as column 0 route code,
	 * column 1 client code, column 2 order and column 3 route name. A route code of 0 or less
	 * means nothing was saved. If seguir_ruta is off, the activity is finished instead.
	 */
	public static void comprobarRutaVisita()
	{
		if (preferences.getBoolean("seguir_ruta", true))
		{
			// Obtener el último cliente de la última ruta elegida por defecto
			Cursor cursor = bd.comprobarExisteRutaVisitaDefecto();
			// Assumes the query always returns a row; column 0 is read without checking
			// moveToFirst.
			cursor.moveToFirst();
			if (cursor.getInt(0) <= 0)
			{
				// No saved session but a route stored in preferences: start from order 0 moving
				// forward (opc 1), which lands on the route's first client.
				if (preferences.getInt("cod_ruta", 0) > 0)
				{
					establecerRutaVisita();
					// Obtener el primer cliente de la ruta de visita
					navegarClienteRutaVisita(0, 1);
				} else
				{
					// No route known at all, so route selection is forced and its result is
					// handled under SELECCION_RUTA.
					Intent intent = new Intent(context, Actividad_Seleccion_Ruta.class);
					intent.putExtra("back_pressed", false);
					((Activity) context).startActivityForResult(intent, Actividad_Cliente_Inicio.SELECCION_RUTA);
				}
			} else
			{
				// Copies the saved session into preferences before navigating, because
				// navegarClienteRutaVisita reads the route code from there.
				edit.putInt("cod_ruta", cursor.getInt(0));
				edit.putInt("cod_cliente", cursor.getInt(1));
				edit.putString("nom_ruta", cursor.getString(3));
				edit.commit();
				
				Actividad_Cliente_Inicio.orden_ruta_visita = cursor.getInt(2);
				
				establecerRutaVisita();
				// opc 0 reloads the client at the saved order instead of moving.
				navegarClienteRutaVisita(Actividad_Cliente_Inicio.orden_ruta_visita, 0);
			}
			cursor.close();
			bd.close();
		} else
		{
			((Activity) context).finish();
		}	
	}
	
	/**
	 * Loads a client of the stored route relative to orden (opc -1 previous, 0 same, 1 next) and
	 * adjusts the arrows from the returned order. Values of 1 or more are positions. Negative
	 * values are treated as running past an end and are replaced by a usable order. After
	 * rendering, the final order is written to the SESION table.
	 */
	public static void navegarClienteRutaVisita(int orden, int opc)
	{
		try
		{
			Actividad_Cliente_Inicio.cliente_ruta_visita = Ruta.navegarClienteRuta(preferences.getInt("cod_ruta", -1), orden, opc, context);
			Actividad_Cliente_Inicio.orden_ruta_visita = Actividad_Cliente_Inicio.cliente_ruta_visita.getOrden();
			llOpcionesRuta.setVisibility(LinearLayout.VISIBLE);
			rlDetalleRuta.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
				
			// Stepping back past the first client returns order -1. The previous arrow is hidden
			// and the order pinned to 1. For any other result only the next arrow is touched.
			if (opc == -1)
			{
				btnSiguiente.setVisibility(LinearLayout.VISIBLE);
				if (Actividad_Cliente_Inicio.cliente_ruta_visita.getOrden() == -1)
				{
					btnAnterior.setVisibility(LinearLayout.INVISIBLE);
					Actividad_Cliente_Inicio.cliente_ruta_visita.setOrden(1);
					Actividad_Cliente_Inicio.orden_ruta_visita = 1;
				}
			}
			// Reloading: order 1 shows only next, order above 1 shows both, and -2 shows only
			// previous. Any other value hides both. In those last two cases the requested orden is
			// kept as the current order.
			if (opc == 0)
			{
				if (Actividad_Cliente_Inicio.cliente_ruta_visita.getOrden() == 1)
				{
					btnAnterior.setVisibility(LinearLayout.INVISIBLE);
					btnSiguiente.setVisibility(LinearLayout.VISIBLE);
				} else
				{
					if (Actividad_Cliente_Inicio.cliente_ruta_visita.getOrden() > 1)
					{
						btnAnterior.setVisibility(LinearLayout.VISIBLE);
						btnSiguiente.setVisibility(LinearLayout.VISIBLE);
					} else
					{
						if (Actividad_Cliente_Inicio.cliente_ruta_visita.getOrden() == -2)
						{
							btnAnterior.setVisibility(LinearLayout.VISIBLE);
							btnSiguiente.setVisibility(LinearLayout.INVISIBLE);
						} else
						{
							btnAnterior.setVisibility(LinearLayout.INVISIBLE);
							btnSiguiente.setVisibility(LinearLayout.INVISIBLE);
						}	
						Actividad_Cliente_Inicio.cliente_ruta_visita.setOrden(orden);
						Actividad_Cliente_Inicio.orden_ruta_visita = orden;	
					}
				}
			}	
			// Stepping forward past the last client returns a negative order. Next is hidden and
			// the order becomes orden + 1, so from order 7 the stored order is 8. A returned 0
			// leaves the arrows untouched.
			if (opc == 1)
			{
				if (Actividad_Cliente_Inicio.cliente_ruta_visita.getOrden() == 1)
				{
					btnAnterior.setVisibility(LinearLayout.INVISIBLE);
					btnSiguiente.setVisibility(LinearLayout.VISIBLE);
				} else
				{
					if (Actividad_Cliente_Inicio.cliente_ruta_visita.getOrden() > 1)
					{
						btnAnterior.setVisibility(LinearLayout.VISIBLE);
						btnSiguiente.setVisibility(LinearLayout.VISIBLE);
					} else
					{
						if (Actividad_Cliente_Inicio.cliente_ruta_visita.getOrden() < 0)
						{
							btnSiguiente.setVisibility(LinearLayout.INVISIBLE);
							btnAnterior.setVisibility(LinearLayout.VISIBLE);
							Actividad_Cliente_Inicio.cliente_ruta_visita.setOrden(orden + 1);
							Actividad_Cliente_Inicio.orden_ruta_visita = orden + 1;
						}	
					}
				}
			}	
			// Rendering must precede the database update, because mostrarClienteNavegacion commits
			// the cod_cliente that actualizarConfiguracionRutaVisita reads from preferences.
			mostrarClienteNavegacion();
			actualizarConfiguracionRutaVisita(Actividad_Cliente_Inicio.cliente_ruta_visita.getOrden());
		} catch (Excepcion e)
		{
			e.lanzarExcepcion(context);
		} catch (Exception e)
		{
			Dialogo.dialogoSimple(context, "No se puede mostrar el siguiente cliente");
		}
	}
	
	/**
	 * Shows cliente_ruta_visita on page 0 and mirrors it into preferences. Client code -1 means no
	 * client: preferences are cleared and the selector is shown. Code 0 hides orders and
	 * collections by setting their weight to 0.
	 */
	public static void mostrarClienteNavegacion()
	{
		rlDetallesClienteRuta.setVisibility(LinearLayout.VISIBLE);
		rlSeleccionarCliente.setVisibility(LinearLayout.INVISIBLE);
		rlDocumentos.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
        
		if (Actividad_Cliente_Inicio.cliente_ruta_visita.getCodigo() != -1)
		{
			if (Actividad_Cliente_Inicio.cliente_ruta_visita.getCodigo() == 0)
			{
				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) rlPedidos.getLayoutParams();
				p.weight = 0.0f;
				rlPedidos.setLayoutParams(p);
				p = (LinearLayout.LayoutParams) rlCobros.getLayoutParams();
				p.weight = 0.0f;
				rlCobros.setLayoutParams(p);
			} else
			{
				// Real clients get back the 0.25 weights for orders and collections when enabled.
				// These reads default to true, while configurarInterfaz defaults the same keys to
				// false.
				if (preferences.getBoolean("pedidos", true))
				{
					LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) rlPedidos.getLayoutParams();
					p.weight = 0.25f;
					rlPedidos.setLayoutParams(p);
				}
				if (preferences.getBoolean("cobros", true))
				{
					LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) rlCobros.getLayoutParams();
					p.weight = 0.25f;
					rlCobros.setLayoutParams(p);
				}
			}
			// The alias line prefers the trade name and falls back to the legal name. The second
			// line (50 px high) shows the legal name only when it differs from the trade name;
			// otherwise it collapses to 0 px.
			if (Actividad_Cliente_Inicio.cliente_ruta_visita.getNombreComercial().equals(""))
			{
				tvAlias.setText(Actividad_Cliente_Inicio.cliente_ruta_visita.getRazonSocial());
				tvNombre.setText("");
				tvNombre.setHeight(0);
			} else
			{
				tvAlias.setText(Actividad_Cliente_Inicio.cliente_ruta_visita.getNombreComercial());
				if (!Actividad_Cliente_Inicio.cliente_ruta_visita.getNombreComercial().equals(Actividad_Cliente_Inicio.cliente_ruta_visita.getRazonSocial()))
				{
					tvNombre.setText(Actividad_Cliente_Inicio.cliente_ruta_visita.getRazonSocial());
					tvNombre.setHeight(50);
				} else
				{
					tvNombre.setText("");
					tvNombre.setHeight(0);
				}	
			}
			// An installation is used only when the client has one (flag 1) and its code is above
			// 0. Address, postal code, town and phone then come from the installation getters
			// instead of the client's.
			if (Actividad_Cliente_Inicio.cliente_ruta_visita.getTieneInstalacion() == 1 &&  Actividad_Cliente_Inicio.cliente_ruta_visita.getInstalacion() > 0) {
				tvInstalacion.setHeight(50);
				tvInstalacion.setText(Actividad_Cliente_Inicio.cliente_ruta_visita.getiNombre());
				tvDireccion.setText(Varios.formatearDomicilioParaPresentacion(Actividad_Cliente_Inicio.cliente_ruta_visita.getdDomicilio(), context));
				tvCP.setText(Actividad_Cliente_Inicio.cliente_ruta_visita.getdCP());
				tvPoblacion.setText(Actividad_Cliente_Inicio.cliente_ruta_visita.getiPoblacion());
				tvTelefono.setText(Actividad_Cliente_Inicio.cliente_ruta_visita.getdTelefono());
				edit.putInt("cod_instalacion", Actividad_Cliente_Inicio.cliente_ruta_visita.getInstalacion());
				direccion = Actividad_Cliente_Inicio.cliente_ruta_visita.getdDomicilio();
				poblacion = Actividad_Cliente_Inicio.cliente_ruta_visita.getiPoblacion();
				provincia = Actividad_Cliente_Inicio.cliente_ruta_visita.getdCP();
			} else
			{
				tvInstalacion.setHeight(0);
				tvInstalacion.setText("");
				tvDireccion.setText(Varios.formatearDomicilioParaPresentacion(Actividad_Cliente_Inicio.cliente_ruta_visita.getDomicilio(), context));
				tvCP.setText(Actividad_Cliente_Inicio.cliente_ruta_visita.getCP());
				tvPoblacion.setText(Actividad_Cliente_Inicio.cliente_ruta_visita.getPoblacion());
				tvTelefono.setText(Actividad_Cliente_Inicio.cliente_ruta_visita.getTelefono());
				edit.putInt("cod_instalacion", -1);
				direccion = Actividad_Cliente_Inicio.cliente_ruta_visita.getDomicilio();
				poblacion = Actividad_Cliente_Inicio.cliente_ruta_visita.getPoblacion();
				provincia = Actividad_Cliente_Inicio.cliente_ruta_visita.getCP();
			}
			// Notes that are empty or the literal text "null" collapse the note row to height 0.
			if (!Actividad_Cliente_Inicio.cliente_ruta_visita.getNota().equals("") && !Actividad_Cliente_Inicio.cliente_ruta_visita.getNota().equals("null"))
			{
				RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) rlNota.getLayoutParams();
				params1.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				rlNota.setLayoutParams(params1);
				tvNota.setText(Actividad_Cliente_Inicio.cliente_ruta_visita.getNota());
			}
			else
			{
				RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) rlNota.getLayoutParams();
				params1.height = 0;
				rlNota.setLayoutParams(params1);
			}
			// These puts and cod_instalacion from above are committed together. The commit must
			// happen before mostrarDocumentoPendiente, which reads cod_cliente back.
			edit.putInt("cod_cliente", Actividad_Cliente_Inicio.cliente_ruta_visita.getCodigo());
			edit.putString("nom_cliente", Actividad_Cliente_Inicio.cliente_ruta_visita.getRazonSocial());
			edit.putString("alias_cliente", Actividad_Cliente_Inicio.cliente_ruta_visita.getNombreComercial());
			edit.commit();
			
			mostrarDocumentoPendiente();
		} 
		else
		{
			// Storing -1 makes the other handlers treat the client as unselected and send the user
			// to client search.
			edit.putInt("cod_cliente", -1);
			edit.putInt("cod_instalacion", -1);
			edit.putString("nom_cliente", "");
			edit.putString("alias_cliente", "");
			edit.commit();
			rlDetallesClienteRuta.setVisibility(LinearLayout.INVISIBLE);
			RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) rlNota.getLayoutParams();
			params1.height = 0;
			rlNota.setLayoutParams(params1);
			rlSeleccionarCliente.setVisibility(LinearLayout.VISIBLE);
			btnSiguiente.setVisibility(LinearLayout.INVISIBLE);
			btnAnterior.setVisibility(LinearLayout.INVISIBLE);
		}	
	}
	
	/**
	 * Applies preference switches to both pages. Action buttons share a weighted row, so weight
	 * 0.25 shows one and 0 hides it; rows and menu entries are hidden with height 0 and shown with
	 * WRAP_CONTENT.
	 */
	public static void configurarInterfaz()
	{
		tvEmpresa.setText(preferences.getString("nom_empresa", ""));
		
		if (!preferences.getBoolean("alta_cliente", false))
		{
			ViewGroup.LayoutParams params = ivNuevo.getLayoutParams();
	        params.width = 0;
	        ivNuevo.setLayoutParams(params);
	        
	        params = rlClienteNuevo.getLayoutParams();
	        params.height = 0;
	        rlClienteNuevo.setLayoutParams(params);
		} else
		{
			ViewGroup.LayoutParams params = ivNuevo.getLayoutParams();
	        params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TAMANO_BOTON, context.getResources().getDisplayMetrics());
	        ivNuevo.setLayoutParams(params);
	        
	        params = rlClienteNuevo.getLayoutParams();
	        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
	        rlClienteNuevo.setLayoutParams(params);
		}
	    if (!preferences.getBoolean("pedidos", false))
	    {
	    	LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) rlPedidos.getLayoutParams();
	    	p.weight = 0.0f;
	    	rlPedidos.setLayoutParams(p);
	    } else
	    {
	    	LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) rlPedidos.getLayoutParams();
	    	p.weight = 0.25f;
	    	rlPedidos.setLayoutParams(p);
	    }	
	    // Sales show if either invoices or delivery notes are enabled. The load-request and
	    // transfer entries set here are overridden by the "almacenes" check at the end.
	    if (preferences.getBoolean("facturas", false) || preferences.getBoolean("albaranes", false))
	    {
	    	LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) rlVentas.getLayoutParams();
	    	p.weight = 0.25f;
	    	rlVentas.setLayoutParams(p);
	    	
	    	ViewGroup.LayoutParams params = rlSolicitudCarga.getLayoutParams();
	        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
	        rlSolicitudCarga.setLayoutParams(params);
	        
	        params = rlTraspasos.getLayoutParams();
	        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
	        rlTraspasos.setLayoutParams(params);
    	} else
    	{
    		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) rlVentas.getLayoutParams();
	    	p.weight = 0.0f;
	    	rlVentas.setLayoutParams(p);
	    	
    		ViewGroup.LayoutParams params = rlSolicitudCarga.getLayoutParams();
	        params.height = 0;
	        rlSolicitudCarga.setLayoutParams(params);
	        
	        params = rlTraspasos.getLayoutParams();
	        params.height = 0;
	        rlTraspasos.setLayoutParams(params);
    	}	
	    // Collections also control the settlement row on page 1.
	    if (!preferences.getBoolean("cobros", false))
	    {
	    	LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) rlCobros.getLayoutParams();
	    	p.weight = 0.0f;
	    	rlCobros.setLayoutParams(p);
	    	
	    	ViewGroup.LayoutParams params = rlLiq.getLayoutParams();
	        params.height = 0;
	        rlLiq.setLayoutParams(params);
	    } else
	    {
	    	LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) rlCobros.getLayoutParams();
	    	p.weight = 0.25f;
	    	rlCobros.setLayoutParams(p);
	    	
	    	ViewGroup.LayoutParams params = rlLiq.getLayoutParams();
	        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
	        rlLiq.setLayoutParams(params);
	    }
	    
	    llOpcionesRuta.setVisibility(LinearLayout.VISIBLE);
	    rlDetallesClienteRuta.setVisibility(LinearLayout.VISIBLE);
	    rlSeleccionarCliente.setVisibility(LinearLayout.VISIBLE);
	    rlDetalleRuta.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
	    
        // With neither seguir_ruta nor reparto on, the route controls and client details are
        // hidden. Otherwise the change-route option is hidden only when seguir_ruta is on without
        // reparto.
        if (!preferences.getBoolean("seguir_ruta", false) && !preferences.getBoolean("reparto", false))
        {
            llOpcionesRuta.setVisibility(LinearLayout.INVISIBLE);
            rlDetallesClienteRuta.setVisibility(LinearLayout.INVISIBLE);
            rlRuta.getLayoutParams().height = 0;
            rlDetalleRuta.getLayoutParams().height = 0;
        } else
        {
        	if (preferences.getBoolean("seguir_ruta", false) && preferences.getBoolean("reparto", false))
        	{
        		rlCambiarRuta.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
        	} else
        	{
        		if (preferences.getBoolean("seguir_ruta", false) && !preferences.getBoolean("reparto", false))
        		{
        			rlCambiarRuta.getLayoutParams().height = 0;
        		} else
        		{
        			rlCambiarRuta.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
        		}	
        	}	
        }	
        // Runs last, so an "almacenes" value of 0 hides transfers and load requests even when
        // sales enabled them above.
        if (preferences.getInt("almacenes", 0) == 0)
        {
        	rlTraspasos.getLayoutParams().height = 0;
            rlSolicitudCarga.getLayoutParams().height = 0;
        } else
        {
        	rlTraspasos.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
            rlSolicitudCarga.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
        }	
	}
	
	/**
	 * Opens client search. The request code records which action (visit, collection, order or
	 * sale) Actividad_Cliente_Inicio should continue once a client is picked.
	 */
	private static void seleccionarCliente(final int operacion)
	{
		final ProgressDialog progressDialog = ProgressDialog.show(context, null, "Cargando...");
		new Handler().postDelayed(new Runnable()
		{
			public void run()
			{
				Intent intent = new Intent(context, Actividad_Cliente_Busqueda.class);
				((Activity) context).startActivityForResult(intent, operacion);
				progressDialog.dismiss();
			}
		}, Constantes.RETARDO_BOTON);
	}
	
	private void cambiarRuta()
	{
		Intent intent = new Intent(context, Actividad_Seleccion_Ruta.class);
		intent.putExtra("back_pressed", true);
		((Activity) context).startActivityForResult(intent, Actividad_Cliente_Inicio.SELECCION_RUTA);
	}
	
	/**
	 * Writes the current route, client and order into the SESION row marked DEFECTO = '1',
	 * flagging route-visit mode and clearing the delivery-order and sale flags. It opens its own
	 * BaseDatos instance. If no client is selected, the -1 committed by mostrarClienteNavegacion
	 * is what gets stored.
	 */
	private static void actualizarConfiguracionRutaVisita(int orden)
	{
		BaseDatos bd = new BaseDatos(context);
		SQLiteDatabase data = bd.getWritableDatabase();
		ContentValues cv = new ContentValues();

		cv.put("COD_RUTA", preferences.getInt("cod_ruta", 0));
		cv.put("NOM_RUTA", preferences.getString("nom_ruta", ""));
		cv.put("COD_CLIENTE", preferences.getInt("cod_cliente", 0));
		cv.put("ORD_CLIENTE", orden);
		cv.put("SIGUIENDO_RUTA_VISITA", 1);
		cv.put("SIGUIENDO_ORDEN_REPARTO", 0);
		cv.put("SIGUIENDO_VENTA", 0);
		data.update("SESION", cv, "DEFECTO = '1'", null);
		data.close();
		bd.close();
	}
	
	/**
	 * Both icons are hidden first, so a client with no local draft for the route-visit process
	 * shows neither. Only the first header row is checked; column 4 holds its document type, with
	 * PEDIDO lighting the order icon and anything else the sale icon.
	 */
	public static void mostrarDocumentoPendiente()
	{
		int cod_cliente = preferences.getInt("cod_cliente", -1);
		int proceso = Constantes.PROCESO_RUTAVISITA;
		Cursor cursor = bd.obtenerCabeceraDocumentoLocal(cod_cliente, proceso);
		ivVentaPendiente.setVisibility(ImageView.INVISIBLE);
		ivPedidoPendiente.setVisibility(ImageView.INVISIBLE);
		if (cursor.moveToNext())
		{
			if (cursor.getInt(4) == Constantes.PEDIDO)
			{
				ivPedidoPendiente.setVisibility(ImageView.VISIBLE);
				ivVentaPendiente.setVisibility(ImageView.INVISIBLE);
			} else
			{
				ivPedidoPendiente.setVisibility(ImageView.INVISIBLE);
				ivVentaPendiente.setVisibility(ImageView.VISIBLE);
			}	
		}
		cursor.close();
		bd.close();
	}
	
	/**
	 * Holds the open choice dialog so its button listeners, built before the dialog exists, can
	 * cancel it.
	 */
	static Dialog instance_dialog;
	/**
	 * Starts a document for the stored client. If a local draft exists, the user either discards
	 * it or continues it. With no draft, client code 0 goes to Actividad_Contactar and any other
	 * code opens a new Actividad_Documento of tipo_documento. With no client selected, a client is
	 * picked first using a request code chosen by type.
	 */
	public static void comenzarDocumento(final int tipo_documento)
	{
		int proceso = Constantes.PROCESO_RUTAVISITA;
		if (preferences.getInt("cod_cliente", -1) > -1)
		{
			// Kept open after this method returns, because whichever dialog button is pressed
			// reads its columns and then closes it.
			final Cursor cursor = bd.obtenerCabeceraDocumentoLocal(preferences.getInt("cod_cliente", -1), proceso);
			if (cursor.moveToNext())
			{
				// Discard deletes the draft by its id in column 0 and calls comenzarDocumento
				// again, which then finds no draft and opens a new document of the same type.
				View.OnClickListener click_1 = new View.OnClickListener()
				{
					public void onClick(View v)
					{
						instance_dialog.cancel();
						final ProgressDialog progressDialog = ProgressDialog.show(context, null, "Cargando...");
						new Handler().postDelayed(new Runnable()
						{
							public void run()
							{
								bd.eliminarDocumentoLocal(cursor.getLong(0));
								cursor.close();
								comenzarDocumento(tipo_documento);
								progressDialog.dismiss();
							}
						}, Constantes.RETARDO_BOTON);
					}
				};
				// Continue reopens the draft, passing id, installation, series, VAT type and
				// document type from columns 0 to 4.
				View.OnClickListener click_2 = new View.OnClickListener()
				{
					public void onClick(View v)
					{
						instance_dialog.cancel();
						final ProgressDialog progressDialog = ProgressDialog.show(context, null, "Cargando...");
						new Handler().postDelayed(new Runnable()
						{
							public void run()
							{
								Intent intent = new Intent(context, Actividad_Documento.class);
								intent.putExtra("cod_documento", cursor.getLong(0));
								intent.putExtra("cod_instalacion", cursor.getInt(1));
								intent.putExtra("cod_serie", cursor.getInt(2));
								intent.putExtra("tipo_iva_documento", cursor.getInt(3));
								intent.putExtra("tipo_documento", cursor.getInt(4));
								cursor.close();
								if (siguiendo_ruta_visita)
									intent.putExtra("proceso", Constantes.PROCESO_RUTAVISITA);
								else
									intent.putExtra("proceso", -1);	
								((Activity) context).startActivityForResult(intent, Actividad_Cliente_Inicio.OPERACION_PRINCIPAL);
								progressDialog.dismiss();
							}
						}, Constantes.RETARDO_BOTON);
					}
				};
				Dialog dialog = Dialogo.preguntaDoble(context, null, "El cliente tiene un documento pendiente, ¿Que desea hacer?", true, "Descartar documento", click_1, "Continuar documento", click_2);
				instance_dialog = dialog;
				instance_dialog.show();
			} else
			{
				cursor.close();
				// Client code 0 never reaches a new document.
				if (preferences.getInt("cod_cliente", -1) == 0)
				{
					Intent intent = new Intent(context, Actividad_Contactar.class);
					context.startActivity(intent);	
				} else
				{
					Intent intent = new Intent(context, Actividad_Documento.class);
					intent.putExtra("tipo_documento", tipo_documento);
					// Como al continuar un documento: el borrador guarda el proceso con el que se busca.
					intent.putExtra("proceso", siguiendo_ruta_visita ? Constantes.PROCESO_RUTAVISITA : -1);
					((Activity) context).startActivityForResult(intent, Actividad_Cliente_Inicio.OPERACION_PRINCIPAL);
				}	
			}	
		} else
		{
			if (tipo_documento == Constantes.PEDIDO)
				seleccionarCliente(Actividad_Cliente_Inicio.SELECCION_CLIENTE_PEDIDO);
			else 
				seleccionarCliente(Actividad_Cliente_Inicio.SELECCION_CLIENTE_VENTA);
		}	
		bd.close();
	}
}
