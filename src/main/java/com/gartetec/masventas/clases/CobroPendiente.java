/*
 * Lists a client's documents that still have money pending in the local SQLite database, and
 * writes new collections against them. obtenerCobrosPendientes finds the documents through the
 * client's NIF and packs each row into a JSONObject. convertJSONArrayToArray then turns those
 * objects into instances, with Ejercicio always 0. guardarCobro goes the other way: it reads the
 * DocumentoCobrar list held by an instance and lowers the pending amount of each matching row. The
 * formas_cobro list is only kept and handed out through its accessors.
 */
package com.gartetec.masventas.clases;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetec.masventas.cad.BaseDatos;
import com.gartetec.masventas.excepciones.Excepcion;
import com.gartetec.masventas.varios.Varios;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CobroPendiente {
	/**
	 * Start at -1, but every instance built by convertJSONObjectToObject overwrites them from the
	 * JSON values.
	 */
	private int codigo=-1;
	private int ejercicio=-1;
	private int operacion=-1;
	private int serie=-1;
	private double total=0.0;
	private double pendiente=0.0;	
	private String fecha="";
	
	/**
	 * Both lists start empty in the constructor; the setters replace the reference, so
	 * guardarCobro walks whichever list was set last.
	 */
	private ArrayList<FormaCobro> formas_cobro;	
	private ArrayList<DocumentoCobrar> documentos_cobrar;
	
	/**
	 * Not persisted or read by any method here, only through its accessors.
	 */
	private boolean seleccionado=false;
	
	public CobroPendiente() {
		formas_cobro = new ArrayList<FormaCobro>();
		documentos_cobrar = new ArrayList<DocumentoCobrar>();
	}
	
	/**
	 * ABS(D.PENDIENTE) <> 0 keeps negative balances as well as positive ones; only a pending
	 * amount of exactly zero is left out. Total and Pendiente go through Varios.redondear with 2
	 * as its second argument before they are stored.
	 */
	public static CobroPendiente[] obtenerCobrosPendientes(String nif_cliente,Context contexto) throws Exception,Excepcion {
		BaseDatos bd = new BaseDatos(contexto);
		SQLiteDatabase data = bd.getWritableDatabase();
		
		String sql = "SELECT D.OPERACION, D.FECHA, D.SERIE, D.CODIGO, D.TOTAL, D.PENDIENTE FROM DOCUMENTOS D INNER JOIN CLIENTES C ON D.CLIENTE = C.CODIGO WHERE C.NIF = ? AND ABS(D.PENDIENTE) <> 0";
		
		// The getInt/getString indexes follow the SELECT column order (0 OPERACION, 1 FECHA, 2
		// SERIE, 3 CODIGO, 4 TOTAL, 5 PENDIENTE), so reordering the SELECT means changing them
		// too.
		Cursor cursor = data.rawQuery(sql,new String[]{String.valueOf(nif_cliente)});
		JSONArray jarray = new JSONArray();
		while(cursor.moveToNext()){
			JSONObject object = new JSONObject();
			object.put("Codigo",cursor.getInt(3));
			object.put("Ejercicio",0);
			object.put("Fecha",cursor.getString(1));
			object.put("Operacion",cursor.getInt(0));
			object.put("Pendiente",Varios.redondear(cursor.getDouble(5),2));
			object.put("Serie",cursor.getInt(2));
			object.put("Total",Varios.redondear(cursor.getDouble(4),2));
			
			jarray.put(object);
		}
		cursor.close();
		data.close();
		bd.close();
		// A client with nothing pending gives a zero-length array, not null.
		return convertJSONArrayToArray(jarray);
	}
	
	/**
	 * Keeps the array's order and length; getJSONObject throws JSONException if an element is not
	 * an object.
	 */
	public static CobroPendiente[] convertJSONArrayToArray(JSONArray jarray) throws JSONException{
		CobroPendiente[] cobros = new CobroPendiente[jarray.length()];
		for(int i=0;i<jarray.length();i++){
			cobros[i] = convertJSONObjectToObject(jarray.getJSONObject(i));
		}
		return cobros;
	}
	
	/**
	 * For each document, lowers PENDIENTE by the amount collected now. Rows are
	 * matched on CODIGO, SERIE and OPERACION only. The updates run without a transaction, so an
	 * exception part-way leaves earlier rows changed. The method always returns true, even for an
	 * empty list; failures surface only as exceptions.
	 */
	public boolean guardarCobro(Context contexto) throws Excepcion,Exception {
		BaseDatos bd = new BaseDatos(contexto);
		SQLiteDatabase data = bd.getWritableDatabase();
		double importe = 0.0;
		int codigo = -1;
		int serie = -1;
		int operacion = -1;
		String sql = "";
		for(int i=0;i<documentos_cobrar.size();i++){
			// Earlier collections stay counted: pending 87.04 and 50.0 collected now store 37.04,
			// rounded to two decimals so that collecting the rest leaves exactly 0.
			importe = documentos_cobrar.get(i).getImporteCobrar();
			codigo = documentos_cobrar.get(i).getCodigo();
			serie = documentos_cobrar.get(i).getSerie();
			operacion = documentos_cobrar.get(i).getOperacion();
			sql = "UPDATE DOCUMENTOS SET PENDIENTE = ROUND(PENDIENTE - " + importe + ", 2) WHERE CODIGO = " + codigo + " AND SERIE = " + serie + " AND OPERACION = " + operacion;
			data.execSQL(sql);
		}
		data.close();
		bd.close();
		return true;
	}
	
	/**
	 * opt* reads never throw: a missing int key gives 0, a missing string gives "" and a missing
	 * double gives NaN.
	 */
	private static CobroPendiente convertJSONObjectToObject(JSONObject object){
		CobroPendiente cobro = new CobroPendiente();
		cobro.setCodigo(object.optInt("Codigo"));
		cobro.setEjercicio(object.optInt("Ejercicio"));
		cobro.setFecha(object.optString("Fecha"));
		cobro.setOperacion(object.optInt("Operacion"));
		cobro.setPendiente(object.optDouble("Pendiente"));
		cobro.setSerie(object.optInt("Serie"));
		cobro.setTotal(object.optDouble("Total"));
		return cobro;
	}

	public int getCodigo() {
		return codigo;
	}
	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}
	public int getEjercicio() {
		return ejercicio;
	}
	public void setEjercicio(int ejercicio) {
		this.ejercicio = ejercicio;
	}
	public int getOperacion() {
		return operacion;
	}
	public void setOperacion(int operacion) {
		this.operacion = operacion;
	}
	public int getSerie() {
		return serie;
	}
	public void setSerie(int serie) {
		this.serie = serie;
	}
	public double getTotal() {
		return total;
	}
	public void setTotal(double total) {
		this.total = total;
	}
	public double getPendiente() {
		return pendiente;
	}
	public void setPendiente(double pendiente) {
		this.pendiente = pendiente;
	}
	public String getFecha() {
		return fecha;
	}
	public void setFecha(String fecha) {
		this.fecha = fecha;
	}
	public boolean isSeleccionado() {
		return seleccionado;
	}
	public void setSeleccionado(boolean seleccionado) {
		this.seleccionado = seleccionado;
	}
	public ArrayList<FormaCobro> getFormasCobro() {
		return formas_cobro;
	}
	public void setFormasCobro(ArrayList<FormaCobro> formas_cobro) {
		this.formas_cobro = formas_cobro;
	}
	/**
	 * Returns the live list, so items added by the caller are exactly what guardarCobro later
	 * subtracts.
	 */
	public ArrayList<DocumentoCobrar> getDocumentosCobrar() {
		return documentos_cobrar;
	}
	public void setDocumentosCobrar(ArrayList<DocumentoCobrar> documentos_cobrar) {
		this.documentos_cobrar = documentos_cobrar;
	}	
}
