package com.gartetec.masventas;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gartetec.masventas.clases.ClienteConsulta;
import com.gartetec.masventas.config.Constantes;
import com.gartetec.masventas.dialogos.Dialogo;

/**
 * Client search screen. A ViewPager holds the results on page 0 and a hidden menu on page 1.
 */
public class Actividad_Cliente_Busqueda extends Activity implements View.OnClickListener {
	
	/**
	 * Static, so it always refers to the most recently created instance of this screen.
	 */
	public static ViewPager pager;
	private PagerAdapter pageAdapter;
	
	/* Variables para saber si se ha pulsado un boton */
	public static boolean realizando_operacion;
	
	/* Manejador */
	private Handler miHandler;

	/**
	 * Static like pager. It is read through getTextEtBusqueda when a search runs.
	 */
	public static EditText etBusqueda; // Campo de texto para insertar la denominacion para futuras busquedas
	private Context context;
	private ImageView ivBorrar; // Boton para borrar el texto
	/**
	 * Item ids for the list's context menu, checked in onContextItemSelected.
	 */
	private final int VER_DATOS_CLIENTE = 0;
	private final int LLAMAR_A_CLIENTE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.actividad_cliente_busqueda);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		context = this;
		
		miHandler = new Handler();
		
		ImageView ivMenuOculto = (ImageView) findViewById(R.id.ivMenuOculto); // Boton de menu oculto (derecha)
		ivMenuOculto.setOnClickListener(this); // Escucha de los clicks del menu oculto (al lado derecho)
		ImageView ivBusqueda = (ImageView) findViewById(R.id.ivBusqueda); // Boton de busqueda
		ivBusqueda.setOnClickListener(this); // Escucha de los clicks
		Button btnAtras = (Button) findViewById(R.id.btnAtras); // Boton de atras (izquierda)
		btnAtras.setOnClickListener(this); // Escucha de los clicks
		ivBorrar = (ImageView) findViewById(R.id.ivBorrar); // Boton de borrar textview
		ivBorrar.setOnClickListener(this); // Escucha de los clicks
		etBusqueda = (EditText) findViewById(R.id.etBusqueda); // Campo de texto usado para la busqueda
		etBusqueda.addTextChangedListener(twBusqueda);
		etBusqueda.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Si se ha pulsado enter
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP) && !realizando_operacion) {

					// Only ACTION_UP triggers a search, so one Enter press starts a single search,
					// not one on key down and another on key up.
					realizando_operacion = true;
					
					// Eliminar los datos anteriores de la busqueda
					Actividad_Cliente_Busqueda_PageAdapter.adaptador.removeAll();
					
					// Mostramos la barra de progreso
					final ProgressDialog progressDialog = ProgressDialog.show(context, "", "Cargando ...");
					
					// Handler para hacer un poco de pausa antes de realizar la accion
					miHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {

							// Indicamos que se esta cargando
							Actividad_Cliente_Busqueda_PageAdapter.cargando = true;

							// Recoger todos los clientes que concuerden con la busqueda realizada y cerramos la barra de progreso
							Actividad_Cliente_Busqueda_PageAdapter.busqueda(getTextEtBusqueda());
							realizando_operacion = false;
							progressDialog.dismiss();
							
							// cargando is true only while busqueda runs.
							Actividad_Cliente_Busqueda_PageAdapter.cargando = false;
							
						}
						
					}, Constantes.RETARDO_BOTON);
					
					
				}

				// Returning false leaves the key event unconsumed, so the EditText still receives
				// it.
				return false;

			}

		});

		pageAdapter = new Actividad_Cliente_Busqueda_PageAdapter(context);
		pager = (ViewPager) findViewById(R.id.viewPagerId);
		pager.setAdapter(pageAdapter);
		
		// The guard is static, so it is reset here in case an earlier instance left it set.
		realizando_operacion = false;
		
	}
	
	
	@Override
	public void onBackPressed() {
		
		// si nos encontramos en el menu oculto
		if (pager.getCurrentItem() == 1) {
			// Back on the hidden menu page returns to page 0 instead of closing the screen.
			pager.setCurrentItem(0); // Nos vamos a la pestaña anterior
		} else {
			
			// Ocultar el teclado en caso de estar visible
			try {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// getCurrentFocus() returns null when nothing has focus. The resulting exception
				// is swallowed so that finish() still runs.
				inputManager.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) { }
			
			finish(); // Atras
		}
		
	}
	
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			// Boton Atras
			case R.id.btnAtras:
				if (!realizando_operacion) {
					realizando_operacion = true;
					onBackPressed(); // Atras
					// onBackPressed runs synchronously, so the guard can be released right away.
					realizando_operacion = false;
				}
				break;

			// Boton de menu oculto
			case R.id.ivMenuOculto:
				if (!realizando_operacion) {
					
					realizando_operacion = true;
					
					if (pager.getCurrentItem() == 0) // En el caso de estar en la primera pestaña
						pager.setCurrentItem(1); // Nos vamos a la siguiente pestaña
					else
						pager.setCurrentItem(0);
					
					realizando_operacion = false;
					
				}
				break;
				
			// Boton de borrado del textview
			case R.id.ivBorrar:
				if (!realizando_operacion) {
					
					realizando_operacion = true;
					
					// Borramos el contenido del campo de texto (edittext))
					etBusqueda.setText("");
					
					realizando_operacion = false;
					
				}
				break;
				
			case R.id.ivBusqueda:
				if (!realizando_operacion) {
				
					// Unlike the Enter key path, this button also scrolls the list back to the top
					// before clearing it.
					realizando_operacion = true;
					
					// Retornar al principio de la lista
					Actividad_Cliente_Busqueda_PageAdapter.lv.setSelection(0);
					
					// Eliminar los datos anteriores de la busqueda
					Actividad_Cliente_Busqueda_PageAdapter.adaptador.removeAll();
					
					// Mostramos la barra de progreso
					final ProgressDialog progressDialog = ProgressDialog.show(context, "", "Cargando ...");
					
					// Handler para hacer un poco de pausa antes de realizar la accion
					miHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {

							// Indicamos que se esta cargando
							Actividad_Cliente_Busqueda_PageAdapter.cargando = true;

							// Recoger todos los clientes que concuerden con la busqueda realizada y cerramos la barra de progreso
							Actividad_Cliente_Busqueda_PageAdapter.busqueda(getTextEtBusqueda());
							realizando_operacion = false;
							progressDialog.dismiss();
							
							Actividad_Cliente_Busqueda_PageAdapter.cargando = false;
							
						}
						
					}, Constantes.RETARDO_BOTON);
					
				}
				break;
				
			default:
				break;
				
		}
		
	}
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		
		menu.setHeaderTitle("Opciones");
		
		switch (v.getId()) {
			
			case R.id.lvBusqueda:
				// "Llamar" is added first, so it appears above "Ver datos personales".
				menu.add(0, LLAMAR_A_CLIENTE, 0, "Llamar");
				menu.add(0, VER_DATOS_CLIENTE, 0, "Ver datos personales");
				break;
			
		}
		
	}
	
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		
		switch (item.getItemId()) {
		
			case VER_DATOS_CLIENTE: // Seleccionado ver los datos personales
				
				// Mostramos la barra de progreso
				final ProgressDialog progressDialog = ProgressDialog.show(context, "", "Cargando ...");
				
				// Handler para hacer un poco de pausa antes de realizar la accion
				miHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {

						Intent i = new Intent(context, Actividad_Cliente_Presentacion.class);
						// info.position indexes the adapter as it stands when the item is picked.
						i.putExtra("cod_cliente", ((ClienteConsulta) Actividad_Cliente_Busqueda_PageAdapter.adaptador.getItem(info.position)).getCodigo());
						startActivity(i);
						progressDialog.dismiss();

					}
					
				}, Constantes.RETARDO_BOTON);
				
				break;
				
			case LLAMAR_A_CLIENTE: // Seleccionado llamar
				
				String telefono = ((ClienteConsulta) Actividad_Cliente_Busqueda_PageAdapter.adaptador.getItem(info.position)).getTelefono();
				
				// An empty phone number shows a message instead of starting a call.
				if (!telefono.equals("")) {				
					
					// ACTION_CALL places the call directly, without a dialer confirmation.
					Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telefono));
    				context.startActivity(i);
					
				} else {				
					Dialogo.dialogoSimple(context, "No hay un tel\u00e9fono disponible");				
				}
				
				break;
				
		}
		
		return super.onContextItemSelected(item);
		
	}
	
	
	// Detector de cambios en el edittext (se activa cuando se escribe algo o se borra de el)
	private TextWatcher twBusqueda = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// Ajustamos el boton de borrado del texto
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivBorrar.getLayoutParams();
			// The clear button collapses to width 0 while the field is empty and is 40 dp wide
			// otherwise. On a display with density 2.0 that is 80 px.
			params.addRule(RelativeLayout.LEFT_OF, R.id.ivBusqueda);
			params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;

			// Si no hay nada en la barra de busqueda
			if (etBusqueda.getText().toString().length() == 0) {
				params.width = 0;
			} else {
				params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
			}

			ivBorrar.setLayoutParams(params);
						
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	};

	
	/*-----------------------------------------------------------*/
	/* FUNCION Trae el cuadro de texto buscado sin comas         */
	/* Devuelve el string                                        */
	/*-----------------------------------------------------------*/
	private String getTextEtBusqueda() {
		// Commas are removed before searching, so "a,b" is searched as "ab".
		return etBusqueda.getText().toString().replaceAll(",", "");
	}
	/*-----------------------------------------------------------*/

}
