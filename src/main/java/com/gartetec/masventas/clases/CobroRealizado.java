/*
 * Holds one completed collection read from JSON and orders collections by date and time.
 * convertJSONObjectToObject fills each field from a fixed key and uses the opt* defaults when a
 * key is missing. compareTo rebuilds both Fecha strings in month-first order and compares the
 * resulting Date values, so a list of these sorts chronologically.
 */
package com.gartetec.masventas.clases;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CobroRealizado implements Comparable<CobroRealizado> {
	private String ccc="";
	private int cliente=-1;
	private int cobro_pago=-1;
	private String fecha="";
	private double importe=0.0;
	private String nombre="";
	private String num_serie="";
	private int tipo_forma_pago=-1;
	
	/**
	 * A missing key leaves "" for strings, 0 for ints and NaN for Importe instead of the field
	 * defaults.
	 */
	public static CobroRealizado convertJSONObjectToObject(JSONObject object) throws JSONException{
		CobroRealizado cobro = new CobroRealizado();
		cobro.setCcc(object.optString("CCC"));
		cobro.setCliente(object.optInt("Cliente"));
		cobro.setCobroPago(object.optInt("CobroPago"));
		cobro.setFecha(object.optString("Fecha"));
		cobro.setImporte(object.optDouble("Importe"));
		cobro.setNombre(object.optString("Nombre"));
		cobro.setNumSerie(object.optString("NumSerie"));
		cobro.setTipoFormaPago(object.optInt("TipoFormaPago"));
		return cobro;
	}
	
	public String getCcc() {
		return ccc;
	}
	public void setCcc(String ccc) {
		this.ccc = ccc;
	}
	public int getCliente() {
		return cliente;
	}
	public void setCliente(int cliente) {
		this.cliente = cliente;
	}
	public int getCobroPago() {
		return cobro_pago;
	}
	public void setCobroPago(int cobro_pago) {
		this.cobro_pago = cobro_pago;
	}
	public String getFecha() {
		return fecha;
	}
	public void setFecha(String fecha) {
		this.fecha = fecha;
	}
	public double getImporte() {
		return importe;
	}
	public void setImporte(double importe) {
		this.importe = importe;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public String getNumSerie() {
		return num_serie;
	}
	public void setNumSerie(String num_serie) {
		this.num_serie = num_serie;
	}
	public int getTipoFormaPago() {
		return tipo_forma_pago;
	}
	public void setTipoFormaPago(int tipo_forma_pago) {
		this.tipo_forma_pago = tipo_forma_pago;
	}	
	
	/**
	 * Compara por fecha y hora. La fecha "dd/MM/yyyy hora" se pasa a
	 * "MM/dd/yyyy hora" para que la interprete Date.
	 *
	 *	@param cobro Cobro con el que se compara
	 */	
	@Override
	public int compareTo(CobroRealizado cobro) {
		// Fecha must hold a date, a space and a time; the default "" or a value without a space
		// throws ArrayIndexOutOfBoundsException here.
		String fecha = this.fecha.split(" ")[0];
		String hora = this.fecha.split(" ")[1];
			   // Swaps day and month and drops leading zeros: day "05" and month "03" become
			   // "3/5/" followed by the year. Any part that is not numeric throws
			   // NumberFormatException.
			   fecha = (Integer.parseInt(fecha.split("/")[1])) + "/" + (Integer.parseInt(fecha.split("/")[0])) + "/" + (Integer.parseInt(fecha.split("/")[2]));
		
		String fecha1 = cobro.getFecha().split(" ")[0];
		String hora1 = cobro.getFecha().split(" ")[1];
			   fecha1 = (Integer.parseInt(fecha1.split("/")[1])) + "/" + (Integer.parseInt(fecha1.split("/")[0])) + "/" + (Integer.parseInt(fecha1.split("/")[2]));
		
		String dato1 = fecha + " " + hora;
		String dato2 = fecha1 + " " + hora1;
		
		// The deprecated Date(String) constructor reads slash dates month first, which is why the
		// swap is needed; an unparsable string throws IllegalArgumentException.
		Date d1 = new Date(dato1);
		Date d2 = new Date(dato2);
		
		// Negative when this collection is earlier, zero for the same instant.
		return d1.compareTo(d2);
    }
}
