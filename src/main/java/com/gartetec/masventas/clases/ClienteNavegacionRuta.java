/*
 * Loads one client with its installation data from the local SQLite database and records client
 * visits. navegarCliente queries CLIENTES joined with INSTALACIONES and copies the first row into
 * a JSONObject. It uses the same keys convertJSONObjectToObject reads, so database rows and JSON
 * input share one mapping. registrarVisita inserts a VISITAS row for the client held in codigo and
 * returns the highest visit ID. Each database method opens its own helper, then closes the cursor,
 * database and helper before returning.
 */
package com.gartetec.masventas.clases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetec.masventas.cad.BaseDatos;
import com.gartetec.masventas.excepciones.Excepcion;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClienteNavegacionRuta {

	private int codigo; // Campo -> Codigo
	private String nombre_comercial; // Campo -> Alias
	private String razon_social; // Campo -> Nombre
	private String domicilio; // Campo -> Domicilio
	private String poblacion; // Campo -> Poblacion
	private String CP; // Campo -> Cp
	private String telefono; // Campo -> Telefono
	private int orden; // Campo -> Orden
	private String nota; // Campo -> Nota
	private int instalacion; // Campo -> Instalacion
	// Información sobre la instalación
	private String iNombre; // Campo -> INombre
	private String iPoblacion; // Campo -> IPoblacion
	private String dDomicilio; // Campo -> DDomicilio
	private String dCP; // Campo -> DCp
	private String dTelefono; // Campo -> DTelefono
	// Campo para comprobar si el cliente tiene alguna instalación o no
	// (Tiene_Instalacion)
	private int tiene_instalacion;

	/**
	 * In navegarCliente, a client without installations gets instalacion -1 through IFNULL and
	 * tiene_instalacion 0. Here -1 in both means not loaded yet.
	 */
	public ClienteNavegacionRuta() {
		codigo = -1; // Código
		nombre_comercial = ""; // Nombre Comercial
		razon_social = ""; // Razón Social
		domicilio = ""; // Domicilio
		poblacion = ""; // Población
		CP = ""; // Código Postal
		telefono = ""; // Teléfono
		orden = 0; // Orden
		nota = ""; // Nota
		instalacion = -1; // Instalación
		iNombre = ""; // INombre
		iPoblacion = ""; // IPoblacion
		dDomicilio = ""; // dDomicilio
		dCP = ""; // dCP
		dTelefono = ""; // dTelefono
		tiene_instalacion = -1; // Tiene Instalación
	}

	// Obtener un cliente pasándole solo el código del cliente
	public static ClienteNavegacionRuta navegarCliente(int cod_cliente, Context context) throws Exception {
		BaseDatos bd = new BaseDatos(context);
		SQLiteDatabase data = bd.getWritableDatabase();

		// The LEFT JOIN keeps clients that have no installation, and IFNULL turns the missing
		// columns into -1 or empty strings. A client with several installations yields several
		// rows, and the query has no ORDER BY, so which installation comes first is not fixed. The
		// subquery gives the same 1 or 0 on every row of that client. cod_cliente is an int, so
		// the concatenation adds only digits.
		String sql = "SELECT CLI.CODIGO, CLI.NOMBRE, IFNULL(CLI.ALIAS, '') ALIAS, " + "IFNULL(CLI.DOMICILIO, '') "
				+ "DOMICILIO, IFNULL(CLI.POBLACION, '') POBLACION, IFNULL(CLI.CP, '') CP, IFNULL(CLI.TELEFONO, '') "
				+ "TELEFONO, IFNULL(I.CODIGO, -1) INSTALACION, IFNULL(I.NOMBRE, '') INOMBRE, IFNULL(I.DOMICILIO, '')"
				+ " DDOMICILIO, IFNULL(I.POBLACION, '') DPOBLACION, IFNULL(I.CP, '') DCP, IFNULL(I.TELEFONO, '') "
				+ "DTELEFONO, (SELECT CASE WHEN COUNT(I.CODIGO) > 0 THEN 1 ELSE 0 END FROM INSTALACIONES I WHERE I.CLIENTE = CLI.CODIGO ) TIENE_INSTALACIONES "
				+ "FROM CLIENTES CLI LEFT JOIN INSTALACIONES I ON CLI.CODIGO = I.CLIENTE " + "WHERE CLI.CODIGO = "
				+ cod_cliente;

		Cursor cursor = data.rawQuery(sql, null);
		// If no client has that code, the cursor is empty, moveToFirst returns false and the first
		// getInt throws. Callers must therefore pass an existing client code.
		cursor.moveToFirst();

		JSONObject object = new JSONObject();

		// Indexes follow the SELECT list: 8 is INOMBRE, 9 DDOMICILIO, 10 DPOBLACION, 11 DCP, 12
		// DTELEFONO and 13 TIENE_INSTALACIONES. Index 10 feeds IPoblacion even though its alias
		// starts with D.
		object.put("Codigo", cursor.getInt(0));
		object.put("Alias", cursor.getString(2));
		object.put("Nombre", cursor.getString(1));
		object.put("Domicilio", cursor.getString(3));
		object.put("Poblacion", cursor.getString(4));
		object.put("Cp", cursor.getString(5));
		object.put("Telefono", cursor.getString(6));
		// Orden and Nota are not selected by the query, so fixed values are written: -1 and an
		// empty note.
		object.put("Orden", -1);
		object.put("Nota", "");
		object.put("Instalacion", cursor.getInt(7));
		object.put("INombre", cursor.getString(8));
		object.put("IPoblacion", cursor.getString(10));
		object.put("DDomicilio", cursor.getString(9));
		object.put("DCp", cursor.getString(11));
		object.put("DTelefono", cursor.getString(12));
		object.put("Tiene_Instalacion", cursor.getInt(13));

		cursor.close();
		data.close();
		bd.close();

		return convertJSONObjectToObject(object);
	}

	// Registrar la visita del cliente
	public int registrarVisita(int instalacion, String observaciones, int recurso, int tipo, Context context)
			throws Excepcion, Exception {
		BaseDatos bd = new BaseDatos(context);
		SQLiteDatabase data = bd.getWritableDatabase();

		// Obtener la fecha actual
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH is zero-based, hence the +1. The parts are not zero-padded, so day 5 of
		// month 3 is stored as 5-3 followed by the year.
		String fecha = calendar.get(Calendar.DAY_OF_MONTH) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-"
				+ calendar.get(Calendar.YEAR);

		ContentValues cv = new ContentValues();

		cv.put("FECHA", fecha);
		// The client code comes from this instance, so it must be loaded first, for example with
		// navegarCliente. Otherwise the constructor's -1 is stored.
		cv.put("CLIENTE", codigo);
		cv.put("INSTALACION", instalacion);
		cv.put("TIPO", tipo);
		cv.put("OBSERVACIONES", observaciones);

		data.insert("VISITAS", null, cv);

		// SQL para obtener el id de la última visita insertada (con un límite de 1).
		String sql = "SELECT ID FROM VISITAS ORDER BY ID DESC LIMIT 1";

		// Reads the highest ID in VISITAS on the same connection right after the insert and
		// returns it as the new visit's ID.
		Cursor cursor = data.rawQuery(sql, null);

		cursor.moveToFirst();

		// Obtener el id de la última visita insertada
		int id = cursor.getInt(0);

		cursor.close();
		data.close();
		bd.close();

		return id;
	}

	// Método para la conversión de un array de JSONArray a array de objetos de esta
	// clase
	public static ClienteNavegacionRuta[] convertJSONArrayToArray(JSONArray jarray) throws JSONException {
		ClienteNavegacionRuta[] clientes = new ClienteNavegacionRuta[jarray.length()];

		for (int i = 0; i < jarray.length(); i++) {
			clientes[i] = convertJSONObjectToObject(jarray.getJSONObject(i));
		}

		return clientes;
	}

	// Método para la conversión de un JSONObject a un objeto de esta clase
	public static ClienteNavegacionRuta convertJSONObjectToObject(JSONObject object) throws JSONException {
		ClienteNavegacionRuta cliente = new ClienteNavegacionRuta();

		cliente.setCodigo(object.optInt("Codigo"));
		cliente.setNombreComercial(object.optString("Alias"));
		cliente.setRazonSocial(object.optString("Nombre"));
		cliente.setDomicilio(object.optString("Domicilio"));
		cliente.setPoblacion(object.optString("Poblacion"));
		cliente.setCP(object.optString("Cp"));
		cliente.setTelefono(object.optString("Telefono"));
		cliente.setOrden(object.optInt("Orden"));
		cliente.setNota(object.optString("Nota"));
		cliente.setInstalacion(object.optInt("Instalacion"));
		cliente.setiNombre(object.optString("INombre"));
		cliente.setiPoblacion(object.optString("IPoblacion"));
		cliente.setdDomicilio(object.optString("DDomicilio"));
		cliente.setdCP(object.optString("DCp"));
		cliente.setdTelefono(object.optString("DTelefono"));
		cliente.setTieneInstalacion(object.optInt("Tiene_Instalacion"));

		return cliente;
	}

	public int getCodigo() {
		return codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public String getNombreComercial() {
		return nombre_comercial;
	}

	public void setNombreComercial(String nombre_comercial) {
		this.nombre_comercial = nombre_comercial;
	}

	public String getRazonSocial() {
		return razon_social;
	}

	public void setRazonSocial(String razon_social) {
		this.razon_social = razon_social;
	}

	public String getDomicilio() {
		return domicilio;
	}

	public void setDomicilio(String domicilio) {
		this.domicilio = domicilio;
	}

	public String getPoblacion() {
		return poblacion;
	}

	public void setPoblacion(String poblacion) {
		this.poblacion = poblacion;
	}

	public String getCP() {
		return CP;
	}

	public void setCP(String cP) {
		CP = cP;
	}

	public String getTelefono() {
		return telefono;
	}

	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}

	public int getOrden() {
		return orden;
	}

	public void setOrden(int orden) {
		this.orden = orden;
	}

	public String getNota() {
		return nota;
	}

	public void setNota(String nota) {
		this.nota = nota;
	}

	public int getInstalacion() {
		return instalacion;
	}

	public void setInstalacion(int instalacion) {
		this.instalacion = instalacion;
	}

	public String getiNombre() {
		return iNombre;
	}

	public void setiNombre(String iNombre) {
		this.iNombre = iNombre;
	}

	public String getiPoblacion() {
		return iPoblacion;
	}

	public void setiPoblacion(String iPoblacion) {
		this.iPoblacion = iPoblacion;
	}

	public String getdDomicilio() {
		return dDomicilio;
	}

	public void setdDomicilio(String dDomicilio) {
		this.dDomicilio = dDomicilio;
	}

	public String getdCP() {
		return dCP;
	}

	public void setdCP(String dCP) {
		this.dCP = dCP;
	}

	public String getdTelefono() {
		return dTelefono;
	}

	public void setdTelefono(String dTelefono) {
		this.dTelefono = dTelefono;
	}

	public int getTieneInstalacion() {
		return tiene_instalacion;
	}

	public void setTieneInstalacion(int tiene_instalacion) {
		this.tiene_instalacion = tiene_instalacion;
	}

}
