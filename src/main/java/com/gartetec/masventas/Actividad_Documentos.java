package com.gartetec.masventas;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.content.pm.ActivityInfo;

import com.gartetec.masventas.config.Constantes;

/** Clase que implementa la actividad con los documentos existentes. */
public class Actividad_Documentos extends Activity implements View.OnClickListener {

	/** Flag que indica si el día ha sido cambiado por el usuario para consultar la información. */
	public static boolean cambiar_dia_busqueda;
	/** Flag que indica si se está realizando alguna operación de carga de información con la base de datos. */
	public static boolean realizando_operacion;

	/** Oyente de eventos del cuadro de búsqueda de documentos. */
	private TextWatcher twBusqueda = new TextWatcher() {

		/** {@inheritDoc} */
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			//El icono de borrado solo se muestra si hay texto en el cuadro de búsqueda
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivBorrar.getLayoutParams();
			params.addRule(RelativeLayout.LEFT_OF, R.id.ivBusqueda);
			params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			// Width 0 hides the clear icon but keeps it in the layout. 40 is in pixels, since
			// LayoutParams sizes are pixels.
			if (etBusqueda.getText().toString().length() == 0) {
				params.width = 0;
			} else {
				params.width = 40;
			}
			ivBorrar.setLayoutParams(params);
		}

		/** {@inheritDoc} */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}

		/** {@inheritDoc} */
		@Override
		public void afterTextChanged(Editable s) {}

	};

	/** Objeto que carga las vistas de la actividad por deslizamiento e información. */
	private PagerAdapter pageAdapter;
	/** Contexto de la actividad. */
	private Context context;
	private Handler miHandler;

	/** Elementos de la interfaz de usuario. */
	private ImageView ivBorrar;
	/**
	 * These views are static because Actividad_Documentos_PageAdapter reads them directly. They
	 * refer to the views of the latest onCreate.
	 */
	static ViewPager pager;
	static TextView tvTitulo;
	static EditText etBusqueda;

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actividad_documentos);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		context=this;
		miHandler = new Handler();

		//---Pagina de búsqueda de documentos
		//Menu oculto
		ImageView ivMenuOculto = (ImageView) findViewById(R.id.ivMenuOculto);
		ivMenuOculto.setOnClickListener(this);
		//Icono de búsqueda
		ImageView ivBusqueda = (ImageView) findViewById(R.id.ivBusqueda);
		ivBusqueda.setOnClickListener(this);
		//Boton atrás
		Button btnAtras = (Button) findViewById(R.id.btnAtras);
		btnAtras.setOnClickListener(this);

		//Titulo de la búsqueda
		tvTitulo = (TextView) findViewById(R.id.tvTitulo);
		tvTitulo.setOnClickListener(this);
		//Flag que indica la intención del usuario de cambiar la fecha de búsqueda
		cambiar_dia_busqueda=false;
		//Flag que indica que se está ejecutando actualmente una operación con la base de datos
		realizando_operacion=false;
		//Icono de borrado del cuadro de texto de búsqueda
		ivBorrar = (ImageView) findViewById(R.id.ivBorrar);
		ivBorrar.setOnClickListener(this);
		//Cuadro de texto de búsqueda
		etBusqueda = (EditText) findViewById(R.id.etBusqueda);
		etBusqueda.addTextChangedListener(twBusqueda);
		etBusqueda.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				//Si se pulsa la tecla enter en el cuadro de texto se realiza una búsqueda
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP) && !realizando_operacion) {
					realizando_operacion=true;
					// Results are cleared and fin is reset before the new search, since busqueda
					// only appends.
					Actividad_Documentos_PageAdapter.adaptador.removeAll();
					Actividad_Documentos_PageAdapter.fin=false;
					final ProgressDialog progressDialog = ProgressDialog.show(context, "", "Cargando ...");
					// The search runs on the main thread inside this runnable, so the 100 ms delay
					// only lets the dialog appear first. realizando_operacion stays true until
					// busqueda returns, which blocks other taps meanwhile.
					miHandler.postDelayed(new Runnable() {
						//Se retrasa un poco la ejecución del método busqueda para mostrar el cuadro de progreso
						@Override
						public void run() {
							Actividad_Documentos_PageAdapter.cargando=true;
							Actividad_Documentos_PageAdapter.busqueda(etBusqueda.getText().toString());
							progressDialog.dismiss();
							realizando_operacion=false;
							Actividad_Documentos_PageAdapter.cargando=false;
						}
					}, Constantes.RETARDO_BOTON);
				}
				// Returning false leaves the key to the EditText's normal handling.
				return false;
			}
		});

		//---Paginador de vistas
		pageAdapter = new Actividad_Documentos_PageAdapter(context);
		pager = (ViewPager) findViewById(R.id.viewPagerId);
		pager.setAdapter(pageAdapter);

	}

	/** {@inheritDoc} */
	@Override
	protected void onResume() {
		super.onResume();
		// Clears the busy flag each time the activity comes to the foreground, so a flag left set
		// does not block taps.
		realizando_operacion=false;
	}

	// Metodo que controla el botón atrás
	/** {@inheritDoc} */
	@Override
	public void onBackPressed()	{

		//Si estamos en la pantalla de filtros
		if (pager.getCurrentItem()==1)
		{
			//Ir a la página de búsqueda
			pager.setCurrentItem(0);
			// The back button sets realizando_operacion before calling here. When only the page
			// changes, the activity stays open, so the flag must be cleared or later taps stay
			// blocked.
			realizando_operacion=false;
		}
		//Si estamos en la página de búsqueda
		else
		{
			//Intentar ocultar el teclado virtual
			try
			{
				InputMethodManager inputManager = (InputMethodManager)	getSystemService(Context.INPUT_METHOD_SERVICE);
				// getCurrentFocus returns null when no view has focus. The catch absorbs that, so
				// leaving the activity still happens.
				inputManager.hideSoftInputFromWindow(((Activity)context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}catch(Exception e){}
			//Salir de la actividad
			super.onBackPressed();
		}
	}

	//On click de la actividad
	/** {@inheritDoc} */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			//Boton con el icono de la aplicación
			case R.id.ivMenuOculto:
				// Page 0 is the result list and page 1 the filters, and this icon toggles between
				// them.
				if (pager.getCurrentItem()==0)
				{
					pager.setCurrentItem(1);
				}
				else
				{
					pager.setCurrentItem(0);
				}
				break;
			//Botón atras
			case R.id.btnAtras:
				if (!realizando_operacion) {
					realizando_operacion=true;
					onBackPressed();
				}
				break;
			//Cuando se hace click en el título de la búsqueda se abrirá el desplegable de fechas
			case R.id.tvTitulo:
				if (!realizando_operacion) {
					realizando_operacion=true;
					cambiar_dia_busqueda=true;
					// Opening the date dropdown does not wait for a choice, so the busy flag is
					// cleared at once. cambiar_dia_busqueda stays true until the date listener
					// consumes it, so the next date selection starts a search.
					Actividad_Documentos_PageAdapter.spFecha.performClick();
					realizando_operacion=false;
				}
				break;
			//Borrado del cuadro de búsqueda de documentos
			case R.id.ivBorrar:
				etBusqueda.setText("");
				break;
			//Búsqueda de documentos
			case R.id.ivBusqueda:
				if (!realizando_operacion) {
					realizando_operacion=true;
					// Scrolls the list to the top before clearing it.
					Actividad_Documentos_PageAdapter.lv.setSelection(0);
					Actividad_Documentos_PageAdapter.adaptador.removeAll();
					Actividad_Documentos_PageAdapter.fin=false;
					final ProgressDialog progressDialog = ProgressDialog.show(context, "", "Cargando ...");
					miHandler.postDelayed(new Runnable() {
						//Se retrasa un poco la búsqueda para mostrar el cuadro de progreso
						@Override
						public void run() {
							Actividad_Documentos_PageAdapter.cargando=true;
							Actividad_Documentos_PageAdapter.busqueda(etBusqueda.getText().toString());
							progressDialog.dismiss();
							realizando_operacion=false;
							Actividad_Documentos_PageAdapter.cargando=false;
						}
					}, Constantes.RETARDO_BOTON);
				}
				break;
		}
	}
}
