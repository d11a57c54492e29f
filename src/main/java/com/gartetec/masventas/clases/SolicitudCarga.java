/*
 * Keeps load-request lines in the local SOLICITUD_CARGA table and moves them between that table
 * and SolicitudCarga objects. Each static method opens its own BaseDatos, runs its statements and
 * closes it before returning. obtenerSolicitudCarga reads rows joined to article data and summed
 * stock, builds a JSONObject per row and turns them into objects through convertJSONArrayToArray.
 * guardarSolicitudCarga writes edited lines back according to estado, eliminarSolicitudCarga and
 * confirmarSolicitudCarga remove rows, and haySolicitudCarga counts what is left.
 * convertObjectToJSon goes the other way and keeps only four fields.
 */
package com.gartetec.masventas.clases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.gartetec.masventas.cad.BaseDatos;
import com.gartetec.masventas.config.Constantes;
import com.gartetec.masventas.excepciones.Excepcion;
import com.gartetec.masventas.varios.Varios;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SolicitudCarga implements Serializable {

	/**
	 * Values for estado: guardarSolicitudCarga inserts or updates a line whose estado is
	 * ESTADO_INSERTARMODIFICAR and deletes it for any other value.
	 */
	public static final int ESTADO_INSERTARMODIFICAR = 0;
	public static final int ESTADO_BORRAR = 1;
	
	/**
	 * Values for estado_interfaz; convertJSONObjectToObject marks every line it builds with
	 * INSERCCION_AUTOMATICA.
	 */
	public static final int INSERCCION_MANUAL = 0;
	public static final int INSERCCION_AUTOMATICA = 1;
		
	private boolean linea_modificada;
	private int estado_interfaz;
	private int tipo_producto;
	private String codigo_ean;
	private double conversion;
	private int valoracion;
	
	private int articulo;
	private double cantidad;
	private String cualidades;
	private double entradas;
	private int estado;
	private String nombre;
	private String producto;
	private int recurso;
	private double salidas;
	private double stock;
	private double ventas;	
	private double disponible;

	/**
	 * valoracion starts at 1 here, but lines built by obtenerSolicitudCarga get valoracion 0 and
	 * conversion 1 from their JSON.
	 */
	public SolicitudCarga() {
	
		this.linea_modificada = false;
		this.estado_interfaz = -1;
		this.tipo_producto = -1;
		this.codigo_ean = "";
		this.conversion = 0;
		this.valoracion = 1;				
		this.articulo = -1;
		this.cantidad = 0;
		this.cualidades = "";
		this.entradas = 0;
		this.estado = -1;
		this.nombre = "";
		this.producto = "";
		this.recurso = -1;
		this.salidas = 0;
		this.stock = 0;
		this.ventas = 0;
		this.disponible = 0;
		
	}
	
    /**
     * Two lines are equal when their producto strings match and their articulo values are equal;
     * cantidad, stock and estado play no part, and null gives false.
     */
    public boolean equals(Object objeto) {

    	return objeto == null ? false : (this.producto.equals(((SolicitudCarga)objeto).getProducto()) ? this.articulo == ((SolicitudCarga)objeto).getArticulo() : false);
    }
	
	public static SolicitudCarga[] obtenerSolicitudCarga(Context contexto) throws Excepcion, Exception {
				
		// Every returned line carries the recurso stored in default shared preferences, or -1 when
		// none is stored.
		int recurso = PreferenceManager.getDefaultSharedPreferences(contexto).getInt("recurso", -1);
		
		BaseDatos bd = new BaseDatos(contexto);
		SQLiteDatabase data = bd.getWritableDatabase();		
		
		// EXISTENCIAS is not filtered by warehouse, so SUM(E.STOCK) adds the stock of every
		// matching row for the line's product and article; stock rows of 3 and 4 for the same item
		// give 7.
		String sql = "SELECT SC.PRODUCTO, SC.ARTICULO, SC.CANTIDAD, ART.CODIGO_EAN, ART.NOMBRE, ART.LOTE, SUM(E.STOCK) " +
					 "FROM SOLICITUD_CARGA SC " + 
					 "LEFT JOIN ARTICULOS ART ON SC.PRODUCTO = ART.PRODUCTO AND SC.ARTICULO = ART.ARTICULO " + 
					 "LEFT JOIN EXISTENCIAS E ON SC.PRODUCTO = E.PRODUCTO AND SC.ARTICULO = E.ARTICULO " +
					 "GROUP BY SC.PRODUCTO, SC.ARTICULO, SC.CANTIDAD, ART.CODIGO_EAN, ART.NOMBRE, ART.LOTE" ;		
		
		Cursor cursor = data.rawQuery(sql, null);
	
	    JSONArray jarray = new JSONArray();
	        
	    while (cursor.moveToNext()) {
	      	
	      	JSONObject jsolicitud = new JSONObject();
	      	jsolicitud.put("Articulo", cursor.getInt(1));
	      	jsolicitud.put("Cantidad", cursor.getDouble(2));
	      	jsolicitud.put("CodigoEan", cursor.getString(3));
	      	jsolicitud.put("Conversion", 1);
	      	jsolicitud.put("Cualidades", "");
	      	jsolicitud.put("Entradas", 0);
	      	// Estado is -1, so a line saved back without setting it goes down the delete branch of
	      	// guardarSolicitudCarga.
	      	jsolicitud.put("Estado", -1);
	      	jsolicitud.put("Nombre", cursor.getString(4));
	      	jsolicitud.put("Producto", cursor.getString(0));
	      	jsolicitud.put("Recurso", recurso);
	      	jsolicitud.put("Salidas", 0);
	      	// Stock and Disponible both get the same summed stock passed through Varios.redondear
	      	// with 2.
	      	jsolicitud.put("Stock", Varios.redondear(cursor.getDouble(6), 2));
	      	// An ART.LOTE of 0 gives PRODUCTO_NORMAL; any other value gives PRODUCTO_LOTES.
	      	jsolicitud.put("TipoProducto", cursor.getInt(5) == 0 ? Constantes.PRODUCTO_NORMAL : Constantes.PRODUCTO_LOTES);
	      	jsolicitud.put("Valoracion", 0);
	      	jsolicitud.put("Ventas", 0);
	      	jsolicitud.put("Disponible", Varios.redondear(cursor.getDouble(6), 2));
	      	
	      	jarray.put(jsolicitud);
	  	}
	
	  	cursor.close();
		data.close();
		bd.close();
		
		return convertJSONArrayToArray(jarray);
	}

	/**
	 * Lines are applied in list order, and each write runs on its own, so an exception partway
	 * leaves the earlier lines written. The method returns true whenever it finishes, including
	 * for an empty list.
	 */
	public static boolean guardarSolicitudCarga(ArrayList<SolicitudCarga> lista, Context contexto) throws Excepcion, Exception {
		
		Cursor cursor = null;
		
		BaseDatos bd = new BaseDatos(contexto);
		SQLiteDatabase data = bd.getWritableDatabase();		
		
		for (int indice = 0; indice < lista.size(); indice++) {
		
			ContentValues cv = new ContentValues();
			
			cv.put("PRODUCTO", lista.get(indice).producto);
			cv.put("ARTICULO", lista.get(indice).articulo);
			cv.put("CANTIDAD", lista.get(indice).cantidad);

			// El producto se pasa como parámetro para no romper la consulta con comillas
			String[] args = new String[] { String.valueOf(lista.get(indice).producto) };

			if (lista.get(indice).estado == ESTADO_INSERTARMODIFICAR) {
			
				// The existence check uses the same ARTICULO and PRODUCTO condition as the update.
				// A stored line is therefore overwritten in place, and a new one is inserted with
				// only PRODUCTO, ARTICULO and CANTIDAD.
				cursor = data.rawQuery("SELECT * FROM SOLICITUD_CARGA WHERE ARTICULO = " + lista.get(indice).articulo + " AND PRODUCTO = ?", args);
					
				if (cursor.getCount() > 0) {
				
					data.update("SOLICITUD_CARGA", cv, "ARTICULO = " + lista.get(indice).articulo + " AND PRODUCTO = ?", args);		
					
				} else {
							
					data.insert("SOLICITUD_CARGA", null, cv);					
				}
				cursor.close();
				
			} else {
				data.delete("SOLICITUD_CARGA", "ARTICULO = " + lista.get(indice).articulo + " AND PRODUCTO = ?", args);
			}
		}

		data.close();
		bd.close();

		return true;
	}
	
	/**
	 * Clears the whole table and reports true only if at least one row was removed, so an already
	 * empty table gives false.
	 */
	public static boolean eliminarSolicitudCarga(Context contexto) throws Excepcion, Exception {
						
		BaseDatos bd = new BaseDatos(contexto);
		SQLiteDatabase data = bd.getWritableDatabase();		
		
		int registros = data.delete("SOLICITUD_CARGA", null, null);
		
		data.close();
		bd.close();

		return (registros > 0);
	}
	
	public static int confirmarSolicitudCarga(Context contexto, int almacen) throws Excepcion, Exception {
		
		BaseDatos bd = new BaseDatos(contexto);
		SQLiteDatabase data = bd.getWritableDatabase();		
		
		// The lines that the origin warehouse's stock covers are loaded and cleared. The others
		// stay, and their number is returned as the lines not loaded for lack of stock.
		data.delete("SOLICITUD_CARGA", "CANTIDAD <= (SELECT IFNULL(SUM(E.STOCK), 0) FROM EXISTENCIAS E WHERE E.PRODUCTO = SOLICITUD_CARGA.PRODUCTO AND E.ARTICULO = SOLICITUD_CARGA.ARTICULO AND E.ALMACEN = ?)", new String[] { "" + almacen });

		data.close();
		bd.close();

		// The count is taken by haySolicitudCarga on a new connection, opened after this one is
		// closed.
		return haySolicitudCarga(contexto);
	}	
	
	/**
	 * Returns the row count of SOLICITUD_CARGA as the cursor's size, 0 when the table is empty.
	 */
	public static int haySolicitudCarga(Context contexto) throws Excepcion, Exception {

		BaseDatos bd = new BaseDatos(contexto);
		SQLiteDatabase data = bd.getWritableDatabase();		
		
		String sql = "SELECT * FROM SOLICITUD_CARGA";	
		Cursor cursor = data.rawQuery(sql, null);	
		
		int solicitud_carga = cursor.getCount();
		
		cursor.close();
		data.close();
		bd.close();

		return solicitud_carga;
		
	}		
		
	/**
	 * Keeps the length and order of the JSON array; an empty array gives an empty result.
	 */
	private static SolicitudCarga[] convertJSONArrayToArray(JSONArray jarray) throws JSONException {
		
		SolicitudCarga[] llineas = new SolicitudCarga[jarray.length()];
		
		for (int indice = 0; indice < jarray.length(); indice++) {
			
			llineas[indice] = convertJSONObjectToObject(jarray.getJSONObject(indice));
		}
		
		return llineas;
	}

	/**
	 * The opt getters give defaults for missing keys: 0 for ints, NaN for doubles and an empty
	 * string for strings. linea_modificada is left false.
	 */
	private static SolicitudCarga convertJSONObjectToObject(JSONObject jlinea) throws JSONException {
		
		SolicitudCarga plin = new SolicitudCarga();

		plin.setArticulo(jlinea.optInt("Articulo"));
		plin.setCantidad(jlinea.optDouble("Cantidad"));
		plin.setCodigoEan(jlinea.optString("CodigoEan"));
		plin.setConversion(jlinea.optDouble("Conversion"));
		plin.setCualidades(jlinea.optString("Cualidades"));
		plin.setEntradas(jlinea.optDouble("Entradas"));
		plin.setEstado(jlinea.optInt("Estado"));
		plin.setNombre(jlinea.optString("Nombre"));
		plin.setProducto(jlinea.optString("Producto"));
		plin.setRecurso(jlinea.optInt("Recurso"));
		plin.setSalidas(jlinea.optDouble("Salidas"));
		plin.setStock(jlinea.optDouble("Stock"));
		plin.setTipoProducto(jlinea.optInt("TipoProducto"));
		plin.setValoracion(jlinea.optInt("Valoracion"));
		plin.setVentas(jlinea.optDouble("Ventas"));
		plin.setDisponible(jlinea.optDouble("Disponible"));
		plin.setEstadoInterfaz(INSERCCION_AUTOMATICA);
		
		return plin;
	}
	
    /**
     * Only Articulo, Cantidad, Estado and Producto are sent, and the HashMap gives no fixed key
     * order.
     */
    public JSONObject convertObjectToJSon() {

        Map<String, Object> map = new HashMap<String, Object>();
        
      	map.put("Articulo", this.articulo);
      	map.put("Cantidad", this.cantidad);
      	map.put("Estado", this.estado);
      	map.put("Producto", this.producto);

        return new JSONObject(map);
    }
    	
	public int getArticulo() {
		return articulo;
	}

	public void setArticulo(int articulo) {
		this.articulo = articulo;
	}

	public double getCantidad() {
		return cantidad;
	}

	public void setCantidad(double cantidad) {
		this.cantidad = cantidad;
	}

	public String getCualidades() {
		return cualidades;
	}

	public void setCualidades(String cualidades) {
		this.cualidades = cualidades;
	}

	public double getEntradas() {
		return entradas;
	}

	public void setEntradas(double entradas) {
		this.entradas = entradas;
	}

	public int getEstado() {
		return estado;
	}

	public void setEstado(int estado) {
		this.estado = estado;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getProducto() {
		return producto;
	}

	public void setProducto(String producto) {
		this.producto = producto;
	}

	public int getRecurso() {
		return recurso;
	}

	public void setRecurso(int recurso) {
		this.recurso = recurso;
	}

	public double getSalidas() {
		return salidas;
	}

	public void setSalidas(double salidas) {
		this.salidas = salidas;
	}

	public double getStock() {
		return stock;
	}

	public void setStock(double stock) {
		this.stock = stock;
	}

	public double getVentas() {
		return ventas;
	}

	public void setVentas(double ventas) {
		this.ventas = ventas;
	}

	public boolean isLineaModificada() {
		return linea_modificada;
	}

	public void setLineaModificada(boolean linea_modificada) {
		this.linea_modificada = linea_modificada;
	}

	public int getEstadoInterfaz() {
		return estado_interfaz;
	}

	/**
	 * convertJSONObjectToObject sets INSERCCION_AUTOMATICA through this; a new object holds -1
	 * until it is set.
	 */
	public void setEstadoInterfaz(int estado_interfaz) {
		this.estado_interfaz = estado_interfaz;
	}

	public int getTipoProducto() {
		return tipo_producto;
	}

	public void setTipoProducto(int tipo_producto) {
		this.tipo_producto = tipo_producto;
	}

	public String getCodigoEan() {
		return codigo_ean;
	}

	public void setCodigoEan(String codigo_ean) {
		this.codigo_ean = codigo_ean;
	}

	public double getConversion() {
		return conversion;
	}

	public void setConversion(double conversion) {
		this.conversion = conversion;
	}

	public int getValoracion() {
		return valoracion;
	}

	public void setValoracion(int valoracion) {
		this.valoracion = valoracion;
	}

	/**
	 * For lines from obtenerSolicitudCarga this equals getStock, since both come from the same
	 * summed stock.
	 */
	public double getDisponible() {
		return disponible;
	}

	public void setDisponible(double disponible) {
		this.disponible = disponible;
	}

}
