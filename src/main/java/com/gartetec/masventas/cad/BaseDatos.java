package com.gartetec.masventas.cad;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gartetec.masventas.clases.Linea;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Acceso a la base de datos SQLite local de la aplicación.
 * 
 * La base de datos se crea la primera vez que se abre, ejecutando los scripts bd/esquema.sql
 * (tablas) y bd/datos.sql (datos de demostración) de la carpeta assets.
 * 
 * Cada método abre la base de datos por sí mismo; quien lo llama cierra después el objeto con
 * close(). Los Cursor devueltos quedan abiertos y es quien llama quien debe cerrarlos.
 */
public class BaseDatos extends SQLiteOpenHelper {

	private static final String NOMBRE_BD = "masventas.db";
	private static final int VERSION_BD = 1;

	private static final String SCRIPT_ESQUEMA = "bd/esquema.sql";
	private static final String SCRIPT_DATOS = "bd/datos.sql";

	// Columnas de CONFIGURACION_EMPRESA para cada tipo de IVA (1 a 10) y su recargo de
	// equivalencia.
	private static final String[] COLUMNAS_IVA = { "IVA_1", "IVA_2", "IVA_3", "IVA_4", "IVA_5",
			"IVA_6", "IVA_7", "IVA_8", "IVA_9", "IVA_10" };
	private static final String[] COLUMNAS_RECARGO = { "RECARGO_1", "RECARGO_2", "RECARGO_3",
			"RECARGO_4", "RECARGO_5", "RECARGO_6", "RECARGO_7", "RECARGO_8", "RECARGO_9", "RECARGO_10" };

	private final Context contexto;

	// Último documento local (borrador) con el que ha trabajado este objeto. Las líneas se
	// identifican por un código que solo es único dentro de su documento, y los métodos de
	// modificar y eliminar líneas no reciben el documento, así que se limitan a este.
	private long cod_documento_actual = -1;

	public BaseDatos(Context context) {
		super(context, NOMBRE_BD, null, VERSION_BD);
		this.contexto = context;
	}

	/**
	 * Crea las tablas y carga los datos de demostración. SQLiteOpenHelper lo ejecuta dentro de una
	 * transacción, así que un fallo deja la base de datos sin crear.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		ejecutarScript(db, SCRIPT_ESQUEMA);
		ejecutarScript(db, SCRIPT_DATOS);
	}

	/**
	 * Borra todas las tablas y vuelve a crear la base de datos desde los scripts.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		ArrayList<String> tablas = new ArrayList<String>();

		Cursor cursor = db.rawQuery("SELECT NAME FROM SQLITE_MASTER WHERE TYPE = 'table' "
				+ "AND NAME NOT LIKE 'sqlite_%' AND NAME <> 'android_metadata'", null);
		while (cursor.moveToNext()) {
			tablas.add(cursor.getString(0));
		}
		cursor.close();

		for (int i = 0; i < tablas.size(); i++) {
			db.execSQL("DROP TABLE IF EXISTS \"" + tablas.get(i) + "\"");
		}

		onCreate(db);
	}

	/**
	 * Ejecuta un script SQL de la carpeta assets. Cada sentencia termina con ';' al final de una
	 * línea; las líneas que empiezan por "--" son comentarios.
	 * 
	 * @param db - Base de datos abierta.
	 * @param script - Ruta del script dentro de assets.
	 */
	private void ejecutarScript(SQLiteDatabase db, String script) {
		InputStream is = null;
		try {
			is = contexto.getAssets().open(script);
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			StringBuilder sentencia = new StringBuilder();
			String linea;

			while ((linea = reader.readLine()) != null) {
				String aux = linea.trim();
				if (aux.length() == 0 || aux.startsWith("--")) {
					continue;
				}
				sentencia.append(linea).append('\n');
				if (aux.endsWith(";")) {
					db.execSQL(sentencia.toString());
					sentencia.setLength(0);
				}
			}

			// Una última sentencia sin ';' también se ejecuta.
			if (sentencia.toString().trim().length() > 0) {
				db.execSQL(sentencia.toString());
			}
		} catch (IOException e) {
			throw new SQLException("No se pudo leer el script " + script, e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	// ----------------------------CONFIGURACIÓN DE LA EMPRESA---------------------------

	/**
	 * Lee un valor numérico de la (única) fila de CONFIGURACION_EMPRESA.
	 * 
	 * @param columna - Nombre de la columna.
	 * @param defecto - Valor si no hay fila o el valor es nulo.
	 */
	private double obtenerValorEmpresa(String columna, double defecto) {
		SQLiteDatabase data = getReadableDatabase();
		Cursor cursor = data.query("CONFIGURACION_EMPRESA", new String[] { columna }, null, null, null, null,
				null, "1");
		double valor = defecto;
		if (cursor.moveToFirst() && !cursor.isNull(0)) {
			valor = cursor.getDouble(0);
		}
		cursor.close();
		return valor;
	}

	/**
	 * Devuelve el porcentaje de IVA de un tipo de IVA.
	 * 
	 * @param tipoIva - Tipo de IVA (1 a 10), columna IVA_n de CONFIGURACION_EMPRESA.
	 * @return - (double) Porcentaje de IVA; 0 si el tipo no existe.
	 */
	public double obtenerIva(int tipoIva) {
		if (tipoIva < 1 || tipoIva > COLUMNAS_IVA.length) {
			return 0;
		}
		return obtenerValorEmpresa(COLUMNAS_IVA[tipoIva - 1], 0);
	}

	/**
	 * Devuelve el porcentaje de recargo de equivalencia de un tipo de IVA.
	 * 
	 * @param tipoIva - Tipo de IVA (1 a 10), columna RECARGO_n de CONFIGURACION_EMPRESA.
	 * @return - (double) Porcentaje de recargo; 0 si el tipo no existe.
	 */
	public double obtenerRecargo(int tipoIva) {
		if (tipoIva < 1 || tipoIva > COLUMNAS_RECARGO.length) {
			return 0;
		}
		return obtenerValorEmpresa(COLUMNAS_RECARGO[tipoIva - 1], 0);
	}

	/**
	 * @return - (boolean) true si los precios se muestran con el IVA incluido.
	 */
	public boolean isIvaIncluido() {
		return obtenerValorEmpresa("IVA_INCLUIDO", 0) == 1;
	}

	/**
	 * @return - (boolean) true si todos los clientes usan la tarifa 0.
	 */
	public boolean isTarifaUnica() {
		return obtenerValorEmpresa("TARIFA_UNICA", 1) == 1;
	}

	/**
	 * @return - (boolean) true si se permite vender sin existencias.
	 */
	public boolean isExistenciaNegativa() {
		return obtenerValorEmpresa("EXISTENCIA_NEGATIVA", 0) == 1;
	}

	/**
	 * @return - (boolean) true si se permite vender sin existencias en los artículos con lotes.
	 */
	public boolean isExistenciaNegativaLotes() {
		return obtenerValorEmpresa("EXISTENCIA_NEGATIVA_LOTES", 0) == 1;
	}

	/**
	 * @return - (boolean) true si se permiten pedidos de más unidades que las existencias.
	 */
	public boolean isPedidosNegativos() {
		return obtenerValorEmpresa("PEDIDOS_NEGATIVOS", 1) == 1;
	}

	/**
	 * @return - (boolean) true si los pedidos se firman.
	 */
	public boolean firmarPedidos() {
		return obtenerValorEmpresa("FIRMAR_PEDIDOS", 0) == 1;
	}

	/**
	 * @return - (boolean) true si los albaranes se firman.
	 */
	public boolean firmarAlbaranes() {
		return obtenerValorEmpresa("FIRMAR_ALBARANES", 0) == 1;
	}

	/**
	 * @return - (boolean) true si las facturas se firman.
	 */
	public boolean firmarFacturas() {
		return obtenerValorEmpresa("FIRMAR_FACTURAS", 0) == 1;
	}

	/**
	 * @return - (double) Importe máximo de una venta a un cliente sin NIF.
	 */
	public double obtenerLimiteVentasSinNif() {
		return obtenerValorEmpresa("LIMITE_VENTAS_SIN_NIF", 0);
	}

	/**
	 * Guarda la fecha y hora de la última carga.
	 * 
	 * @param fechaHora - Fecha y hora con el formato "d/M/yyyy H:m:s".
	 * @param codEmpresa - Código de la empresa; vacío para la única empresa.
	 */
	public void guardarFechaHoraUltimaCarga(String fechaHora, String codEmpresa) {
		SQLiteDatabase data = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("FECHA_ULTIMA_CARGA", texto(fechaHora));
		if (codEmpresa == null || codEmpresa.equals("")) {
			data.update("CONFIGURACION_EMPRESA", cv, null, null);
		} else {
			data.update("CONFIGURACION_EMPRESA", cv, "COD_EMPRESA = ?", new String[] { codEmpresa });
		}
	}

	/**
	 * @return - (Cursor) Columna 0: fecha y hora de la última carga ("d/M/yyyy H:m:s"), "" si no
	 *         hay.
	 */
	public Cursor obtenerFechaHoraUltimaCarga() {
		SQLiteDatabase data = getReadableDatabase();
		return leerCursor(data.rawQuery("SELECT IFNULL(FECHA_ULTIMA_CARGA, '') FROM CONFIGURACION_EMPRESA LIMIT 1", null));
	}

	// ----------------------------CONFIGURACIÓN DEL TERMINAL---------------------------

	/**
	 * @return - (int) Número de imágenes por fila en la consulta de artículos (0 = listado).
	 */
	public int obtenerNumImagenesConsultaArticulos() {
		SQLiteDatabase data = getReadableDatabase();
		Cursor cursor = data.rawQuery("SELECT IFNULL(NUM_IMAGENES_CONSULTA, 0) FROM CONFIGURACION LIMIT 1", null);
		int numero = 0;
		if (cursor.moveToFirst()) {
			numero = cursor.getInt(0);
		}
		cursor.close();
		return numero;
	}

	/**
	 * Guarda el número de imágenes por fila en la consulta de artículos.
	 * 
	 * @param numeroImagenes - 0 (listado), 1, 2, 3, 4 o 6.
	 */
	public void actualizarNumImagenesConsultaArticulos(int numeroImagenes) {
		SQLiteDatabase data = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("NUM_IMAGENES_CONSULTA", numeroImagenes);
		data.update("CONFIGURACION", cv, null, null);
	}

	/**
	 * Registra una petición al servidor.
	 * 
	 * @param url - Dirección de la petición.
	 * @param parametros - Parámetros enviados.
	 * @param respuesta - Respuesta recibida.
	 * @param error - Indica si hubo error ("Si"/"No").
	 */
	public void insertarLog(String url, String parametros, String respuesta, String error) {
		SQLiteDatabase data = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("FECHA", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		cv.put("URL", texto(url));
		cv.put("PARAMETROS", texto(parametros));
		cv.put("RESPUESTA", texto(respuesta));
		cv.put("ERROR", texto(error));
		data.insert("LOG", null, cv);
	}

	// ----------------------------TABLAS AUXILIARES---------------------------

	/**
	 * @return - (Cursor) Rutas: 0 nombre, 1 código.
	 */
	public Cursor obtenerRutas() {
		SQLiteDatabase data = getReadableDatabase();
		return leerCursor(data.rawQuery("SELECT NOMBRE, CODIGO FROM RUTAS ORDER BY CODIGO", null));
	}

	/**
	 * @return - (Cursor) Zonas: 0 nombre, 1 código.
	 */
	public Cursor obtenerZonas() {
		SQLiteDatabase data = getReadableDatabase();
		return leerCursor(data.rawQuery("SELECT NOMBRE, CODIGO FROM ZONAS ORDER BY CODIGO", null));
	}

	/**
	 * @return - (Cursor) Tipos de cliente: 0 nombre, 1 código.
	 */
	public Cursor obtenerTipoClientes() {
		SQLiteDatabase data = getReadableDatabase();
		return leerCursor(data.rawQuery("SELECT NOMBRE, CODIGO FROM TIPOS_CLIENTE ORDER BY CODIGO", null));
	}

	/**
	 * @return - (Cursor) Vendedores: 0 nombre, 1 código.
	 */
	public Cursor obtenerVendedores() {
		SQLiteDatabase data = getReadableDatabase();
		return leerCursor(data.rawQuery("SELECT NOMBRE, CODIGO FROM VENDEDORES ORDER BY CODIGO", null));
	}

	/**
	 * @return - (Cursor) Series: 0 nombre, 1 código.
	 */
	public Cursor obtenerSeries() {
		SQLiteDatabase data = getReadableDatabase();
		return leerCursor(data.rawQuery("SELECT NOMBRE, CODIGO FROM SERIES ORDER BY CODIGO", null));
	}

	/**
	 * @return - (Cursor) Formas de pago: 0 nombre, 1 código, 2 tipo.
	 */
	public Cursor obtenerFormasPago() {
		SQLiteDatabase data = getReadableDatabase();
		return leerCursor(data.rawQuery("SELECT NOMBRE, CODIGO, TIPO FROM FORMAS_PAGO ORDER BY CODIGO", null));
	}

	/**
	 * @return - (Cursor) Marcas: 0 código, 1 nombre.
	 */
	public Cursor obtenerMarcas() {
		SQLiteDatabase data = getReadableDatabase();
		return leerCursor(data.rawQuery("SELECT CODIGO, NOMBRE FROM MARCA ORDER BY NOMBRE", null));
	}

	/**
	 * @return - (Cursor) Clasificaciones de los artículos: 0 tipo (1 sección, 2 gama, 3 modelo), 1
	 *         sección, 2 gama, 3 modelo, 4 nombre.
	 */
	public Cursor obtenerClasificaciones() {
		SQLiteDatabase data = getReadableDatabase();
		return leerCursor(data.rawQuery("SELECT TIPO, SECCION, GAMA, MODELO, NOMBRE FROM FILTRO_CLASIFICACION "
				+ "ORDER BY TIPO, SECCION, GAMA, MODELO", null));
	}

	/**
	 * Devuelve la ruta de visita guardada en la sesión por defecto. Si no existe la fila de la
	 * sesión, se crea sin ruta, de modo que el cursor siempre tiene una fila.
	 * 
	 * @return - (Cursor) 0 código de ruta (0 = ninguna), 1 código de cliente, 2 orden del cliente
	 *         en la ruta, 3 nombre de la ruta.
	 */
	public Cursor comprobarExisteRutaVisitaDefecto() {
		SQLiteDatabase data = getWritableDatabase();
		String sql = "SELECT IFNULL(COD_RUTA, 0), IFNULL(COD_CLIENTE, -1), IFNULL(ORD_CLIENTE, 0), "
				+ "IFNULL(NOM_RUTA, '') FROM SESION WHERE DEFECTO = ?";
		Cursor cursor = data.rawQuery(sql, new String[] { "1" });
		if (cursor.getCount() == 0) {
			cursor.close();
			ContentValues cv = new ContentValues();
			cv.put("DEFECTO", "1");
			cv.put("COD_RUTA", 0);
			cv.put("NOM_RUTA", "");
			cv.put("COD_CLIENTE", -1);
			cv.put("ORD_CLIENTE", 0);
			cv.put("SIGUIENDO_RUTA_VISITA", 0);
			cv.put("SIGUIENDO_ORDEN_REPARTO", 0);
			cv.put("SIGUIENDO_VENTA", 0);
			data.insert("SESION", null, cv);
			cursor = data.rawQuery(sql, new String[] { "1" });
		}
		return leerCursor(cursor);
	}

	// ----------------------------DOCUMENTOS LOCALES (BORRADORES)---------------------------

	/**
	 * Guarda la cabecera de un documento en edición.
	 * 
	 * @param codDocumento - Código del documento local (milisegundos de su creación).
	 * @param codInstalacion - Instalación del cliente (-1 ninguna).
	 * @param operacion - 30 pedido, otro valor venta.
	 * @param codCliente - Código del cliente.
	 * @param serie - Serie del documento.
	 * @param tipoIvaDocumento - Tipo de IVA del documento.
	 * @param proceso - 1 si se sigue una ruta de visita, -1 si no.
	 */
	public void almacenarDocumentoLocal(long codDocumento, int codInstalacion, int operacion, int codCliente,
			int serie, int tipoIvaDocumento, int proceso) {
		SQLiteDatabase data = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("COD_DOCUMENTO", codDocumento);
		cv.put("COD_INSTALACION", codInstalacion);
		cv.put("SERIE", serie);
		cv.put("TIPO_IVA_DOCUMENTO", tipoIvaDocumento);
		cv.put("OPERACION", operacion);
		cv.put("CLIENTE", codCliente);
		cv.put("PROCESO", proceso);
		data.insertWithOnConflict("CABECERA_DOCUMENTO", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
		cod_documento_actual = codDocumento;
	}

	/**
	 * Cambia la instalación, la serie y el tipo de IVA de un documento en edición.
	 */
	public void modificarDocumentoLocal(long codDocumento, int codInstalacion, int serie, int tipoIvaDocumento) {
		SQLiteDatabase data = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("COD_INSTALACION", codInstalacion);
		cv.put("SERIE", serie);
		cv.put("TIPO_IVA_DOCUMENTO", tipoIvaDocumento);
		data.update("CABECERA_DOCUMENTO", cv, "COD_DOCUMENTO = ?", new String[] { String.valueOf(codDocumento) });
		cod_documento_actual = codDocumento;
	}

	/**
	 * Elimina un documento en edición con todas sus líneas.
	 * 
	 * @param codDocumento - Código del documento local.
	 */
	public void eliminarDocumentoLocal(long codDocumento) {
		SQLiteDatabase data = getWritableDatabase();
		String[] args = new String[] { String.valueOf(codDocumento) };
		data.beginTransaction();
		try {
			data.delete("DETALLE_DOCUMENTO", "COD_DOCUMENTO = ?", args);
			data.delete("CABECERA_DOCUMENTO", "COD_DOCUMENTO = ?", args);
			data.setTransactionSuccessful();
		} finally {
			data.endTransaction();
		}
		if (cod_documento_actual == codDocumento) {
			cod_documento_actual = -1;
		}
	}

	/**
	 * Devuelve los documentos en edición de un cliente, del más reciente al más antiguo.
	 * 
	 * @param codCliente - Código del cliente.
	 * @param proceso - Proceso con el que se guardó el documento.
	 * @return - (Cursor) 0 código del documento (long), 1 instalación, 2 serie, 3 tipo de IVA del
	 *         documento, 4 operación.
	 */
	public Cursor obtenerCabeceraDocumentoLocal(int codCliente, int proceso) {
		SQLiteDatabase data = getReadableDatabase();
		return leerCursor(data.rawQuery("SELECT COD_DOCUMENTO, COD_INSTALACION, SERIE, TIPO_IVA_DOCUMENTO, OPERACION "
				+ "FROM CABECERA_DOCUMENTO WHERE CLIENTE = ? AND PROCESO = ? ORDER BY COD_DOCUMENTO DESC",
				new String[] { String.valueOf(codCliente), String.valueOf(proceso) }));
	}

	/**
	 * Añade una línea a un documento en edición.
	 * 
	 * @param codDocumento - Código del documento local.
	 * @param linea - Línea a guardar.
	 */
	public void almacenarLineaPedidoLocal(long codDocumento, Linea linea) {
		SQLiteDatabase data = getWritableDatabase();
		ContentValues cv = valoresLinea(linea);
		cv.put("COD_DOCUMENTO", codDocumento);
		data.insert("DETALLE_DOCUMENTO", null, cv);
		cod_documento_actual = codDocumento;
	}

	/**
	 * Sustituye una línea del documento en edición.
	 * 
	 * @param codigoLinea - Código de la línea dentro del documento.
	 * @param linea - Nuevos datos de la línea.
	 */
	public void modificarLineaPedidoLocal(int codigoLinea, Linea linea) {
		SQLiteDatabase data = getWritableDatabase();
		data.update("DETALLE_DOCUMENTO", valoresLinea(linea), condicionLinea(), argumentosLinea(codigoLinea));
	}

	/**
	 * Elimina una línea del documento en edición.
	 * 
	 * @param codigoLinea - Código de la línea dentro del documento.
	 */
	public void eliminarLineaDetalleDocumento(int codigoLinea) {
		SQLiteDatabase data = getWritableDatabase();
		data.delete("DETALLE_DOCUMENTO", condicionLinea(), argumentosLinea(codigoLinea));
	}

	/**
	 * Condición para localizar una línea por su código: en el documento con el que trabaja este
	 * objeto o, si no se conoce, en el documento más reciente que tenga una línea con ese código.
	 */
	private String condicionLinea() {
		if (cod_documento_actual != -1) {
			return "CODIGO = ? AND COD_DOCUMENTO = ?";
		}
		return "CODIGO = ? AND COD_DOCUMENTO = (SELECT MAX(D.COD_DOCUMENTO) FROM DETALLE_DOCUMENTO D WHERE D.CODIGO = ?)";
	}

	private String[] argumentosLinea(int codigoLinea) {
		if (cod_documento_actual != -1) {
			return new String[] { String.valueOf(codigoLinea), String.valueOf(cod_documento_actual) };
		}
		return new String[] { String.valueOf(codigoLinea), String.valueOf(codigoLinea) };
	}

	/**
	 * Valores de una línea para DETALLE_DOCUMENTO (todas las columnas salvo ID y COD_DOCUMENTO).
	 * Los textos nulos se guardan como "".
	 */
	private ContentValues valoresLinea(Linea linea) {
		ContentValues cv = new ContentValues();
		cv.put("ACTIVIDAD", linea.getActividad());
		cv.put("ALMACEN", linea.getAlmacen());
		cv.put("ANCHO", linea.getAncho());
		cv.put("ARTICULO", linea.getArticulo());
		cv.put("CANTIDAD", linea.getCantidad());
		cv.put("CANTIDAD_ENVASE", linea.getCantidadEnvase());
		cv.put("CANTIDAD_MEDIDA", linea.getCantidadMedida());
		cv.put("CODIGO", linea.getCodigo());
		cv.put("CONVERSION", linea.getConversion());
		cv.put("DESCRIPCION", texto(linea.getDescripcion()));
		cv.put("DESCUENTO", texto(linea.getDescuento()));
		cv.put("GRUESO", linea.getGrueso());
		cv.put("ID_UNIDAD_ENVASE", linea.getIdUnidadEnvase());
		cv.put("IMPORTE_LINEA", linea.getImporteLinea());
		cv.put("IMPRIMIBLE", linea.getImprimible());
		cv.put("IVA", linea.getIva());
		cv.put("LARGO", linea.getLargo());
		cv.put("OBSERVACIONES", texto(linea.getObservaciones()));
		cv.put("PIEZAS_ENVASE", linea.getPiezasEnvase());
		cv.put("PRECIO", linea.getPrecio());
		cv.put("PRECIO_REAL", linea.getPrecioReal());
		cv.put("PRODUCTO", texto(linea.getProducto()));
		cv.put("RESERVAS", linea.getReservas());
		cv.put("TOCA_EXISTENCIAS", linea.getTocaExistencias());
		cv.put("PRECIO_INTERFAZ", linea.getPrecioInterfaz());
		cv.put("IMPORTE_INTERFAZ", linea.getImporteInterfaz());
		cv.put("LINEA_RELACIONADA", linea.getLineaRelacionada());
		cv.put("NOMBRE", texto(linea.getNombre()));
		cv.put("DOCUMENTO", linea.getDocumento());
		cv.put("CUALIDADES", texto(linea.getCualidades()));
		cv.put("RESERVA", linea.getReserva());
		cv.put("LOTE", texto(linea.getLote()));
		cv.put("LINEA_MODIFICABLE", linea.getLineaMdificable());
		cv.put("CANTIDAD_ENVASE_CON_VALORACION", linea.getCantidadEnvaseConValoracion());
		cv.put("TIPO_PRODUCTO", linea.getTipoProducto());
		cv.put("FORMATO", linea.isFormato() ? 1 : 0);
		cv.put("ID_IMAGEN", linea.getIdImagen());
		return cv;
	}

	/**
	 * Lee las filas del cursor antes de devolverlo (getCount rellena su ventana), para que se
	 * puedan recorrer aunque quien llama cierre antes este objeto.
	 */
	private static Cursor leerCursor(Cursor cursor) {
		cursor.getCount();
		return cursor;
	}

	private static String texto(String valor) {
		return valor == null ? "" : valor;
	}
}
