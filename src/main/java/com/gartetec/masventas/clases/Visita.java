/*
 * Loads the visits recorded for one date from the local SQLite database and returns them as an
 * array of Visita objects, each carrying the client alias and the client and installation names
 * from joined tables. consultaVisita reads each result row into a JSONObject keyed by field name.
 * convertJSONArrayToArrayConsulta then turns that array into Visita objects, one per element,
 * through convertJSONObjectToObjectConsulta and the setters. The -1 and empty field defaults hold
 * only until those setters overwrite them.
 */
package com.gartetec.masventas.clases;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetec.masventas.cad.BaseDatos;
import com.gartetec.masventas.excepciones.Excepcion;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Visita implements Serializable {
	private String alias = "";
	/**
	 * Every int field starts at -1, but rows built by consultaVisita always overwrite it, with 0
	 * when a column is NULL.
	 */
	private int cod_cliente = -1;
	private String nombre_cliente = "";
	private int id = -1;
	private int instalacion = -1;
	private String nombre_instalacion = "";
	private String observaciones;
	private int recurso = -1;
	private int tipo = -1;

	public static Visita[] consultaVisita (String fecha, Context con) throws Excepcion, Exception{
		BaseDatos bd = new BaseDatos(con);
		SQLiteDatabase data = bd.getWritableDatabase();
		
		// The rows are read by position: V.* supplies columns 0 to 6, and column 1 is never read.
		// CLI.ALIAS, CLI.NOMBRE and I.NOMBRE follow at 7, 8 and 9, so any change to the VISITAS
		// columns shifts every index below. The LEFT JOINs keep visits that have no matching
		// client or installation, with NULL in columns 7 to 9.
		String sql = "SELECT V.*, CLI.ALIAS, CLI.NOMBRE, I.NOMBRE FROM VISITAS V" +
				" \tLEFT JOIN CLIENTES CLI ON V.CLIENTE = CLI.CODIGO" +
				" \tLEFT JOIN INSTALACIONES I ON V.CLIENTE = I.CLIENTE AND V.INSTALACION = I.CODIGO" +
				" WHERE V.FECHA = ?";
		// FECHA is matched by exact equality with the bound string, so the caller must pass the
		// date in the same text format that is stored. A null fecha becomes the text "null"
		// through String.valueOf.
		Cursor cursor  = data.rawQuery(sql, new String[] { String.valueOf(fecha) });
		
		JSONArray jarray = new JSONArray();
		
		while (cursor.moveToNext()){
			JSONObject object = new JSONObject();
			object.put("Id", cursor.getInt(0));
			object.put("Recurso", cursor.getInt(2));
			object.put("Cliente", cursor.getInt(3));
			object.put("Instalacion", cursor.getInt(4));
			object.put("Tipo", cursor.getInt(5));
			// A NULL column gives getString null, and JSONObject.put with a null value drops the
			// key, so optString later returns "" for it.
			object.put("Observaciones", cursor.getString(6));
			object.put("Alias", cursor.getString(7));
			object.put("ClienteNombre", cursor.getString(8));
			object.put("InstalacionNombre", cursor.getString(9));
			
			jarray.put(object);
		}
		
		// The cursor is closed before its database and helper, and after the last row has been
		// copied into jarray.
		cursor.close();
		data.close();
		bd.close();
		
		// If no visit matches the date, the result is an empty array, not null.
		return convertJSONArrayToArrayConsulta(jarray);
	}

	private static Visita[] convertJSONArrayToArrayConsulta(JSONArray jarray) throws JSONException {
		Visita[] visitas = new Visita[jarray.length()];
		for(int i=0; i<jarray.length(); i++){
			visitas[i] = convertJSONObjectToObjectConsulta(jarray.getJSONObject(i));
		}
		return visitas;
	}

	private static Visita convertJSONObjectToObjectConsulta(JSONObject object) throws JSONException {
		Visita visita = new Visita();
		visita.setAlias(object.optString("Alias"));
		// optInt returns 0 for a missing key, but every int key is always put by consultaVisita.
		visita.setCodCliente(object.optInt("Cliente"));
		visita.setNombreCliente(object.optString("ClienteNombre"));
		visita.setId(object.optInt("Id"));
		visita.setInstalacion(object.optInt("Instalacion"));
		visita.setNombreInstalacion(object.optString("InstalacionNombre"));
		visita.setObservaciones(object.optString("Observaciones"));
		visita.setRecurso(object.optInt("Recurso"));
		visita.setTipo(object.optInt("Tipo"));
		
		return visita;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public int getCodCliente() {
		return cod_cliente;
	}

	public void setCodCliente(int cod_cliente) {
		this.cod_cliente = cod_cliente;
	}

	public String getNombreCliente() {
		return nombre_cliente;
	}

	public void setNombreCliente(String nombre_cliente) {
		this.nombre_cliente = nombre_cliente;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getInstalacion() {
		return instalacion;
	}

	public void setInstalacion(int instalacion) {
		this.instalacion = instalacion;
	}

	public String getNombreInstalacion() {
		return nombre_instalacion;
	}

	public void setNombreInstalacion(String nombre_instalacion) {
		this.nombre_instalacion = nombre_instalacion;
	}

	public String getObservaciones() {
		return observaciones;
	}

	public void setObservaciones(String observaciones) {
		this.observaciones = observaciones;
	}

	public int getRecurso() {
		return recurso;
	}

	public void setRecurso(int recurso) {
		this.recurso = recurso;
	}

	public int getTipo() {
		return tipo;
	}

	public void setTipo(int tipo) {
		this.tipo = tipo;
	}
}
