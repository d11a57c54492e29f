/*
 * Holds a client summary read from JSON: code, order, installation code and name, activity, trade
 * name, legal name, phone and note. convertJSONArrayToArray builds one instance per element of a
 * JSONArray, in order, through convertJSONObjectToObject, which copies each key through the
 * setters. An empty array yields an empty result.
 */
package com.gartetec.masventas.clases;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClienteConsulta {

	private int codigo; // Campo -> Codigo
	private int orden; // Campo -> Orden
	private int instalacion; // Campo -> Instalacion
	// Campo -> Actividad
	private int actividad;
	/**
	 * nombre_comercial is filled from the JSON key Alias, and razon_social from the key Nombre.
	 * The field names differ from the keys, so any rename must keep this mapping.
	 */
	private String nombre_comercial; // Campo -> Alias
	private String razon_social; // Campo -> Nombre
	private String telefono; // Campo -> Telefono
	private String nom_instalacion; // Campo -> Instalacion_Nombre
	private String nota; // Campo -> Nota

	public ClienteConsulta() {
		codigo = -1; // Código
		orden = 0; // Orden
		instalacion = -1; // Instalación
		nombre_comercial = ""; // Nombre Comercial
		razon_social = ""; // Razón Social
		telefono = ""; // Teléfono
		nom_instalacion = ""; // Nombre Instalación
		nota = ""; // Nota
	}

	public static ClienteConsulta[] convertJSONArrayToArray(JSONArray jarray) throws JSONException {
		ClienteConsulta[] clientes = new ClienteConsulta[jarray.length()];

		for (int i = 0; i < jarray.length(); i++) {
			clientes[i] = convertJSONObjectToObject(jarray.getJSONObject(i));
		}

		return clientes;
	}

	/**
	 * Missing keys give 0 for int fields and an empty string for text fields. An absent Codigo
	 * therefore ends as 0, not the constructor's -1. A non-numeric value under an int key also
	 * falls back to 0.
	 */
	public static ClienteConsulta convertJSONObjectToObject(JSONObject object) throws JSONException {
		ClienteConsulta cliente = new ClienteConsulta();

		cliente.setActividad(object.optInt("Actividad"));
		cliente.setNombreComercial(object.optString("Alias"));
		cliente.setCodigo(object.optInt("Codigo"));
		cliente.setInstalacion(object.optInt("Instalacion"));
		cliente.setNomInstalacion(object.optString("Instalacion_Nombre"));
		cliente.setRazonSocial(object.optString("Nombre"));
		cliente.setNota(object.optString("Nota"));
		cliente.setOrden(object.optInt("Orden"));
		cliente.setTelefono(object.optString("Telefono"));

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

	public int getInstalacion() {
		return instalacion;
	}

	public void setInstalacion(int instalacion) {
		this.instalacion = instalacion;
	}

	public String getNomInstalacion() {
		return nom_instalacion;
	}

	public void setNomInstalacion(String nom_instalacion) {
		this.nom_instalacion = nom_instalacion;
	}

	public String getNota() {
		return nota;
	}

	public void setNota(String nota) {
		this.nota = nota;
	}

	public int getActividad() {
		return actividad;
	}

	public void setActividad(int actividad) {
		this.actividad = actividad;
	}
}
