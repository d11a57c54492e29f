/*
 * Carries per-article stock figures from JSON: entries, exits, stock, available amount and sales.
 * It also holds the product code, EAN, name, conversion factor, qualities, product type and
 * valuation. convertJSONArrayToArray turns each element of a JSONArray into an instance via
 * convertJSONObjectToObject, which copies every key through the setters. Instances are
 * Serializable.
 */
package com.gartetec.masventas.clases;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticuloSolicitudCarga implements Serializable {

	private String codigo_ean; // Campo -> CodigoEan
	private double conversion; // Campo -> Conversion
	private String cualidades; // Campo -> Cualidades
	private double entradas; // Campo -> Entradas
	private String nombre; // Campo -> Nombre
	private String producto; // Campo -> Producto
	private double salidas; // Campo -> Salidas
	private double disponible; // Campo -> Disponible
	private double stock; // Campo -> Stock
	private int tipo_producto; // Campo -> Tipo_Producto
	private int valoracion; // Campo -> Valoracion
	private double ventas; // Campo -> Ventas
	private int articulo; // Campo -> articulo

	/**
	 * The quantity fields (entradas, salidas, stock, disponible, ventas) start at 0, while codes
	 * and types start at -1 or empty. An unfilled object therefore reads as having no movement
	 * rather than an invalid amount.
	 */
	public ArticuloSolicitudCarga() {
		codigo_ean = ""; // CodigoEan
		conversion = -1; // Conversion
		cualidades = ""; // Cualidades
		entradas = 0; // Entradas
		nombre = ""; // Nombre
		producto = ""; // Producto
		salidas = 0; // Salidas
		stock = 0; // Stock
		disponible = 0;
		tipo_producto = -1; // TipoProducto
		valoracion = -1; // Valoracion
		ventas = 0; // Ventas
		articulo = -1;
	}

	/**
	 * One instance per element, in the same order. An empty array gives an empty result, and a
	 * non-object element makes getJSONObject throw JSONException.
	 */
	public static ArticuloSolicitudCarga[] convertJSONArrayToArray(JSONArray jarray) throws JSONException {
		ArticuloSolicitudCarga[] solicitudes = new ArticuloSolicitudCarga[jarray.length()];

		for (int i = 0; i < jarray.length(); i++) {
			solicitudes[i] = convertJSONObjectToObject(jarray.getJSONObject(i));
		}

		return solicitudes;
	}

	/**
	 * optDouble returns NaN for a missing key. An object without Stock therefore sets stock to NaN
	 * over the constructor's 0, and any sum that includes it becomes NaN. Missing Tipo_Producto,
	 * Valoracion or articulo keys give 0 through optInt.
	 */
	public static ArticuloSolicitudCarga convertJSONObjectToObject(JSONObject object) throws JSONException {
		ArticuloSolicitudCarga solicitud = new ArticuloSolicitudCarga();

		solicitud.setCodigoEan(object.optString("CodigoEan"));
		solicitud.setConversion(object.optDouble("Conversion"));
		solicitud.setCualidades(object.optString("Cualidades"));
		solicitud.setEntradas(object.optDouble("Entradas"));
		solicitud.setNombre(object.optString("Nombre"));
		solicitud.setProducto(object.optString("Producto"));
		solicitud.setSalidas(object.optDouble("Salidas"));
		solicitud.setStock(object.optDouble("Stock"));
		solicitud.setDisponible(object.optDouble("Disponible"));
		solicitud.setTipoProducto(object.optInt("Tipo_Producto"));
		solicitud.setValoracion(object.optInt("Valoracion"));
		solicitud.setVentas(object.optDouble("Ventas"));
		// This key is lower-case, unlike the rest. JSON lookups are case-sensitive, so input
		// carrying "Articulo" would leave articulo at 0.
		solicitud.setArticulo(object.optInt("articulo"));

		return solicitud;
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

	public int getTipoProducto() {
		return tipo_producto;
	}

	public void setTipoProducto(int tipo_producto) {
		this.tipo_producto = tipo_producto;
	}

	public int getValoracion() {
		return valoracion;
	}

	public void setValoracion(int valoracion) {
		this.valoracion = valoracion;
	}

	public double getVentas() {
		return ventas;
	}

	public void setVentas(double ventas) {
		this.ventas = ventas;
	}

	public int getArticulo() {
		return articulo;
	}

	public void setArticulo(int articulo) {
		this.articulo = articulo;
	}

	public double getDisponible() {
		return disponible;
	}

	public void setDisponible(double disponible) {
		this.disponible = disponible;
	}
}
