/*
 * Holds one pricing condition read from JSON: a quantity range, a price and net price, a gift
 * product with sold and gifted proportions, an end date, a discount and an indivisible flag.
 * convertJSONArrayToArray maps each JSONArray element through convertJSONObjectToObject, which
 * copies every key into a new instance through its setters. The class is Serializable, so
 * instances can go through Java serialization.
 */
package com.gartetec.masventas.clases;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticuloCondicion implements Serializable {

	private int tipo; // Campo -> Tipo
	private double desde_cantidad; // Campo -> Desde_Cantidad
	private double hasta_cantidad; // Campo -> Hasta_Cantidad
	private double precio; // Campo -> Precio
	private String producto_regalo; // Campo -> Producto_Regalo
	private String nombre_regalo; // Campo -> Nombre_Regalo
	private int articulo_regalo; // Campo -> Articulo_Regalo
	private double proporcion_vendido; // Campo -> Proporcion_Vendido
	private double proporcion_regalado; // Campo -> Proporcion_Regalado

	private String hasta_fecha; // Campo -> Hasta_Fecha
	private String descuento; // Campo -> Descuento

	private double precio_real; // Campo -> PrecioNeto

	private int indivisible; // Campo -> Indivisible

	/**
	 * Every numeric field starts at -1 and every text field at an empty string, marking values
	 * never set. convertJSONObjectToObject overwrites all of them.
	 */
	public ArticuloCondicion() {
		tipo = -1; // Tipo
		desde_cantidad = -1; // Desde Cantidad
		hasta_cantidad = -1; // Hasta Cantidad
		precio = -1; // Precio
		producto_regalo = ""; // Producto Regalo
		nombre_regalo = ""; // Nombre Regalo
		articulo_regalo = -1; // Articulo Regalo
		proporcion_vendido = -1; // Proporcion Vendido
		proporcion_regalado = -1; // Proporcion Regalado

		hasta_fecha = ""; // Hasta Fecha
		descuento = ""; // Descuento

		precio_real = -1; // PrecioNeto

		indivisible = -1; // Indivisible
	}

	/**
	 * The result has the same length and order as jarray, and an empty array yields an empty
	 * result. getJSONObject throws JSONException if any element is not an object, which aborts the
	 * whole conversion.
	 */
	public static ArticuloCondicion[] convertJSONArrayToArray(JSONArray jarray) throws JSONException {
		ArticuloCondicion[] condicion = new ArticuloCondicion[jarray.length()];

		for (int i = 0; i < jarray.length(); i++) {
			condicion[i] = convertJSONObjectToObject(jarray.getJSONObject(i));
		}

		return condicion;
	}

	/**
	 * Missing keys are not errors: optInt yields 0, optString an empty string and optDouble NaN.
	 * For example, an object without Hasta_Cantidad makes getHastaCantidad() return NaN, and any
	 * comparison against NaN evaluates false.
	 */
	public static ArticuloCondicion convertJSONObjectToObject(JSONObject object) throws JSONException {
		ArticuloCondicion condicion = new ArticuloCondicion();

		condicion.setArticuloRegalo(object.optInt("Articulo_Regalo"));
		condicion.setDescuento(object.optString("Descuento"));
		condicion.setDesdeCantidad(object.optDouble("Desde_Cantidad"));
		condicion.setHastaCantidad(object.optDouble("Hasta_Cantidad"));
		condicion.setHastaFecha(object.optString("Hasta_Fecha"));
		condicion.setNombreRegalo(object.optString("Nombre_Regalo"));
		condicion.setPrecio(object.optDouble("Precio"));
		// The JSON key is PrecioNeto, while the field and setter are named precio_real. JSON keys
		// are case-sensitive, so each key here must match the input spelling exactly.
		condicion.setPrecioReal(object.optDouble("PrecioNeto"));
		condicion.setProductoRegalo(object.optString("Producto_Regalo"));
		condicion.setProporcionRegalado(object.optDouble("Proporcion_Regalado"));
		condicion.setProporcionVendido(object.optDouble("Proporcion_Vendido"));
		condicion.setTipo(object.optInt("Tipo"));
		// Indivisible is read with optInt, so a missing key gives 0 rather than the constructor's
		// -1.
		condicion.setIndivisible(object.optInt("Indivisible"));

		return condicion;
	}

	public int getTipo() {
		return tipo;
	}

	public double getDesdeCantidad() {
		return desde_cantidad;
	}

	public double getHastaCantidad() {
		return hasta_cantidad;
	}

	public double getPrecio() {
		return precio;
	}

	public String getProductoRegalo() {
		return producto_regalo;
	}

	public String getNombreRegalo() {
		return nombre_regalo;
	}

	public int getArticuloRegalo() {
		return articulo_regalo;
	}

	public double getProporcionVendido() {
		return proporcion_vendido;
	}

	public double getProporcionRegalado() {
		return proporcion_regalado;
	}

	public String getHastaFecha() {
		return hasta_fecha;
	}

	public String getDescuento() {
		return descuento;
	}

	public double getPrecioReal() {
		return precio_real;
	}

	public void setTipo(int tipo) {
		this.tipo = tipo;
	}

	public void setDesdeCantidad(double desde_cantidad) {
		this.desde_cantidad = desde_cantidad;
	}

	public void setHastaCantidad(double hasta_cantidad) {
		this.hasta_cantidad = hasta_cantidad;
	}

	public void setPrecio(double precio) {
		this.precio = precio;
	}

	public void setProductoRegalo(String producto_regalo) {
		this.producto_regalo = producto_regalo;
	}

	public void setNombreRegalo(String nombre_regalo) {
		this.nombre_regalo = nombre_regalo;
	}

	public void setArticuloRegalo(int articulo_regalo) {
		this.articulo_regalo = articulo_regalo;
	}

	public void setProporcionVendido(double proporcion_vendido) {
		this.proporcion_vendido = proporcion_vendido;
	}

	public void setProporcionRegalado(double proporcion_regalado) {
		this.proporcion_regalado = proporcion_regalado;
	}

	public void setHastaFecha(String hasta_fecha) {
		this.hasta_fecha = hasta_fecha;
	}

	public void setDescuento(String descuento) {
		this.descuento = descuento;
	}

	public void setPrecioReal(double precio_real) {
		this.precio_real = precio_real;
	}

	public int getIndivisible() {
		return indivisible;
	}

	public void setIndivisible(int indivisible) {
		this.indivisible = indivisible;
	}
}
