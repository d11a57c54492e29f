/*
 * Stores expense rows in the GASTOS table of the app's SQLite database and reads them back as
 * Gasto objects. insertarGasto writes this object's recurso, tipo, concepto and importe under
 * today's date and returns the highest ID found after the insert. obtenerGastos selects the rows
 * of one date, copies each into a JSONObject, and convertJSONArrayToArray turns those into a Gasto
 * array. compareTo orders expenses by the date and time parsed from fecha.
 */
package com.gartetec.masventas.clases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetec.masventas.cad.BaseDatos;
import com.gartetec.masventas.excepciones.Excepcion;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Gasto implements Serializable, Comparable<Gasto>
{
	private String fecha = "";
	private int tipo = -1;
	private String concepto = "";
	private double importe = -1;
	/**
	 * Stays -1 for objects built in code. insertarGasto returns the new ID without storing it
	 * here, so only convertJSONObjectToObject sets it.
	 */
	private int id = -1;
	private int recurso = -1;
	
	public Gasto()
	{
		
	}
	
	/**
	 * FECHA is matched as exact text, so fecha must use the same unpadded day-month-year form that
	 * insertarGasto writes. No matching rows gives an empty array. The cursor and database are
	 * closed before conversion, and a JSONException from conversion propagates.
	 */
	public static Gasto[] obtenerGastos(int recurso, String fecha, Context activity) throws Excepcion, Exception
	{
		BaseDatos baseDatos = new BaseDatos(activity);
		SQLiteDatabase db = baseDatos.getWritableDatabase();
		
		String sql = "SELECT * FROM GASTOS WHERE FECHA = ?";
		
		Cursor cursor = db.rawQuery(sql, new String[] { fecha });
		
		JSONArray jarray = new JSONArray();
		
		while(cursor.moveToNext())
		{
			JSONObject object = new JSONObject();
			
			//0:Id,1:Fecha,2:Recurso,3:Tipo,4:Concepto,5:Importe
			object.put("Id", cursor.getInt(0));
			object.put("Fecha", cursor.getString(1));
			object.put("Recurso", cursor.getInt(2));
			object.put("Tipo", cursor.getInt(3));
			object.put("Concepto", cursor.getString(4));
			object.put("Importe", cursor.getDouble(5));
			
			jarray.put(object);
		}
		
		cursor.close();
		db.close();
		baseDatos.close();

		return Gasto.convertJSONArrayToArray(jarray);
	}
	
	public String insertarGasto(Context activity) throws Excepcion, Exception
	{
		int codigo;
		
		BaseDatos baseDatos = new BaseDatos(activity);
		SQLiteDatabase db = baseDatos.getWritableDatabase();

		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH counts from 0, hence the +1. No part is zero-padded, so day 7 of month 3
		// is stored as "7-3-" followed by the year.
		String fecha = cal.get(Calendar.DATE) + "-" + (cal.get(Calendar.MONTH)+1) + "-" + cal.get(Calendar.YEAR);
		
		ContentValues cval = new ContentValues();
		cval.put("FECHA", fecha);
		cval.put("RECURSO", this.recurso);
		cval.put("TIPO", this.tipo);
		cval.put("CONCEPTO", this.concepto);
		cval.put("IMPORTE", this.importe);
		
		db.insert("GASTOS", null, cval);

		// The largest ID in the table, read on the same connection right after the insert, is
		// taken as the code returned to the caller.
		String sql = "SELECT ID FROM GASTOS ORDER BY ID DESC LIMIT 1";
		
		Cursor cursor = db.rawQuery(sql, null);
		
		cursor.moveToFirst();
		
		codigo = cursor.getInt(0);
		
		cursor.close();
		db.close();
		baseDatos.close();
		
		return "" + codigo;
		
	}
	
	/**
	 * The array keeps the JSONArray order, so it follows the order in which the cursor returned
	 * the rows.
	 */
	private static Gasto[] convertJSONArrayToArray(JSONArray jarray) throws JSONException
	{
		Gasto[] gasto = new Gasto[jarray.length()];

		for (int i=0;i<jarray.length();i++)
		{
			gasto[i] = Gasto.convertJSONObjectToObject(jarray.getJSONObject(i));
		}
		
		return gasto;
	}
	
	/**
	 * Missing keys fall back to the org.json opt defaults rather than to the -1 field defaults: ""
	 * for strings, 0 for ints and NaN for Importe.
	 */
	public static Gasto convertJSONObjectToObject(JSONObject object) throws JSONException
	{
		Gasto gasto = new Gasto();
		
		gasto.setFecha(object.optString("Fecha"));
    	gasto.setTipo(object.optInt("Tipo"));
    	gasto.setConcepto(object.optString("Concepto"));
    	gasto.setImporte(object.optDouble("Importe"));
    	gasto.setId(object.optInt("Id"));
    	gasto.setRecurso(object.optInt("Recurso"));
    
		return gasto;
	}
	
	//region Getters y Setters
	public String getFecha() {
		return fecha;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public int getTipo() {
		return tipo;
	}

	public void setTipo(int tipo) {
		this.tipo = tipo;
	}

	public String getConcepto() {
		return concepto;
	}

	public void setConcepto(String concepto) {
		this.concepto = concepto;
	}

	public double getImporte() {
		return importe;
	}

	public void setImporte(double importe) {
		this.importe = importe;
	}

	public int getId() {
		return id;
	}
	
	public int getRecurso() {
		return recurso;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setRecurso(int recurso) {
		this.recurso = recurso;
	}
	//endregion

	@Override
	public int compareTo(Gasto obj) {
		// fecha reads "day-month-year", as insertarGasto stores it, optionally followed by a space
		// and the time, as the new-expense screen sets it; a date with no time counts as midnight.
		// A non-numeric date part throws NumberFormatException.
		String fecha1 = this.fecha.split(" ")[0];
		String hora1 = this.fecha.split(" ").length > 1 ? this.fecha.split(" ")[1] : "0:0:0";
		// Day and month swap places because Date(String) reads the month first. parseInt also
		// drops leading zeros, e.g. "07-03-..." becomes "3/7/...".
		String lafecha1 = Integer.parseInt(fecha1.split("-")[1]) + "/" + Integer.parseInt(fecha1.split("-")[0]) + "/" + Integer.parseInt(fecha1.split("-")[2]);
		
		String fecha2 = obj.getFecha().split(" ")[0];
		String hora2 = obj.getFecha().split(" ").length > 1 ? obj.getFecha().split(" ")[1] : "0:0:0";
		String lafecha2 = Integer.parseInt(fecha2.split("-")[1]) + "/" + Integer.parseInt(fecha2.split("-")[0]) + "/" + Integer.parseInt(fecha2.split("-")[2]);
		
		// Date(String) parses both texts in the device's default time zone, so their relative
		// order is unaffected by the zone.
		Date date1 = new Date(lafecha1 + " " + hora1);
		Date date2 = new Date(lafecha2 + " " + hora2);
		
		return date1.compareTo(date2);
	}

}
