package com.gartetec.masventas.clases;

import java.io.Serializable;

/**
 * Cuenta bancaria de un cliente. El CCC tiene 20 dígitos (entidad, oficina, dígitos de control y
 * cuenta); nombre es el nombre del banco.
 */
public class CuentaBancaria implements Serializable {
	private String ccc = "";
	private String nombre = "";

	public CuentaBancaria() {
	}

	public CuentaBancaria(String ccc, String nombre) {
		this.ccc = ccc;
		this.nombre = nombre;
	}

	// ----------------------------GETTERS AND SETTERS---------------------------
	public String getCcc() {
		return ccc;
	}
	public void setCcc(String ccc) {
		this.ccc = ccc;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
}
