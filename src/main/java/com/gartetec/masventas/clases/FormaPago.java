package com.gartetec.masventas.clases;

import java.io.Serializable;

/**
 * Forma de pago. Los tipos 4, 8, 16, 64, 128, 512 y 1024 son domiciliaciones y necesitan una
 * cuenta bancaria; -1 indica que no hay tipo.
 */
public class FormaPago implements Serializable {
	private int codigo = -1;
	private String nombre = "";
	private int tipo = -1;

	public FormaPago(int codigo, String nombre, int tipo) {
		this.codigo = codigo;
		this.nombre = nombre;
		this.tipo = tipo;
	}

	// ----------------------------GETTERS AND SETTERS---------------------------
	public int getCodigo() {
		return codigo;
	}
	public String getNombre() {
		return nombre;
	}
	public int getTipo() {
		return tipo;
	}
}
