/*
 * Carries an error text and a status code as a checked exception; getError splits the text on "#"
 * and turns it into a user message, which lanzarExcepcion shows in a simple dialog.
 */
package com.gartetec.masventas.excepciones;

import android.content.Context;

import com.gartetec.masventas.dialogos.Dialogo;
import com.gartetec.masventas.varios.Varios;

public class Excepcion extends Exception
{
	private String error;
	private int statusCode;
	
	
	
	
	public Excepcion(String error, int statusCode)
	{
		super(error);
		this.error = error;
		this.statusCode = statusCode;
	}
	
	
	
	
	/**
	 * Recupera el mensaje de error generado por la excepción.
	 * 
	 * @return
	 *   <b>String</b> cadena con el mensaje de error.
	 */
	
	
	public String getError()
	{
		String[] aux = obtenerError(error);
		// Two fields, such as "7#Sin stock", yield "Sin stock"; a lone numeric field such as "101"
		// goes through errorMensaje; otherwise the first field is returned unchanged.
		return aux.length == 2 ? aux[1]: Varios.isInteger(aux[0]) ? errorMensaje(Integer.parseInt(aux[0])): aux[0];
	}
	
	
	
	
	public void lanzarExcepcion(Context contexto)
	{
		Dialogo.dialogoSimple(contexto, getError());
	}
	
	
	
	
	public int getStatusCode() {
		return statusCode;
	}
	
	
	
	
	private String [] obtenerError(String error)
	{
		return error.split("#");
	}
	
	
	
	
	private String errorMensaje(int error)
	{
		String errorMensaje;
		// Only 101 has its own text; 151 and any other code get the generic message.
		switch (error) {
			case 101:
						errorMensaje = "Usuario y/o contraseña no válidos";
						break;
			case 151:
			default:
						errorMensaje = "No se pudo completar la operación";
						break;
		}
		return errorMensaje;
	}
}
