/*
 * Loads the rows of the ALMACEN table as Almacen objects. obtenerAlmacenes copies the first two
 * columns of each row into a JSONObject under the keys Codigo and Nombre and closes the database.
 * It then passes the array to convertJSONArrayToArray, which builds one Almacen per element. On
 * this path only codigo and nombre are filled, and impresora and parametros keep their constructor
 * values.
 */
package com.gartetec.masventas.clases;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetec.masventas.cad.BaseDatos;
import com.gartetec.masventas.excepciones.Excepcion;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Almacen {

	private int codigo; // Campo -> Codigo
	private String nombre; // Campo -> Nombre
	private String impresora; // Campo -> Impresora
	private Map<String, String> parametros; // Campo -> Parametros(JSON)

	/**
	 * -1 marks a code that has not been read. The map starts empty, so a freshly built object
	 * returns an empty map rather than null.
	 */
	public Almacen() {
		codigo = -1; // Código
		nombre = ""; // Nombre
		impresora = ""; // Impresora
		parametros = new HashMap<String, String>(); // Parametros(JSON)
	}

	public static Almacen[] obtenerAlmacenes(Context context) throws Excepcion, Exception {
		BaseDatos bd = new BaseDatos(context);
		SQLiteDatabase data = bd.getWritableDatabase();

		String sql = "SELECT * FROM ALMACEN";
		// SELECT * is read by column position. The table's first column must be the numeric code
		// and its second the name, or these reads pick up the wrong data.
		Cursor cursor = data.rawQuery(sql, null);

		JSONArray jarray = new JSONArray();

		while (cursor.moveToNext()) {
			JSONObject object = new JSONObject();

			object.put("Codigo", cursor.getInt(0));
			object.put("Nombre", cursor.getString(1));

			jarray.put(object);
		}

		// All needed values are already copied into the JSON array, so the conversion below runs
		// after the connection is closed.
		cursor.close();
		data.close();
		bd.close();

		return convertJSONArrayToArray(jarray);
	}

	// Método para la conversión de un array de JSONArray a array de objetos de esta
	// clase
	private static Almacen[] convertJSONArrayToArray(JSONArray jarray) throws JSONException {
		Almacen[] almacenes = new Almacen[jarray.length()];

		for (int i = 0; i < jarray.length(); i++) {
			almacenes[i] = convertJSONObjectToObject(jarray.getJSONObject(i));
		}

		return almacenes;
	}

	// Método para la conversión de un JSONObject a un objeto de esta clase
	private static Almacen convertJSONObjectToObject(JSONObject object) throws JSONException {
		Almacen almacen = new Almacen();

		almacen.setNombre(object.optString("Nombre"));
		// optInt returns 0 when Codigo is absent, so a missing code ends as 0 here, not the
		// constructor's -1.
		almacen.setCodigo(object.optInt("Codigo"));

		return almacen;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public int getCodigo() {
		return codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public String getImpresora() {
		return impresora;
	}

	public void setImpresora(String impresora) {
		this.impresora = impresora;
	}

	public Map<String, String> getParametros() {
		return parametros;
	}

	public void setParametros(Map<String, String> parametros) {
		this.parametros = parametros;
	}
}
