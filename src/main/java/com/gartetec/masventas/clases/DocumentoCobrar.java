/*
 * Carries one document and the amount to collect from it. CobroPendiente.guardarCobro reads
 * codigo, serie, operacion and importe_cobrar to lower that document's pending balance, and
 * convertObjectToJSon packs the identifying fields and the amount into a JSONObject.
 */
package com.gartetec.masventas.clases;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DocumentoCobrar implements Serializable {
	private int codigo=-1;
	private int ejercicio=-1;
	private int operacion=-1;
	private int serie=-1;
	/**
	 * Subtracted from PENDIENTE by guardarCobro, so a negative value would raise the balance.
	 */
	private double importe_cobrar=0.0;
	private double total_documento=0.0;
	
	public DocumentoCobrar() {
		
	}
	
	/**
	 * total_documento is left out of the JSON; Ejercicio goes out as -1 if it was never set.
	 */
	public JSONObject convertObjectToJSon(){
		Map<Object,Object> map = new HashMap<Object,Object>();
		map.put("Codigo",codigo);
		map.put("Ejercicio",ejercicio);
		map.put("ImporteCobrar",importe_cobrar);
		map.put("Operacion",operacion);
		map.put("Serie",serie);
		
		return new JSONObject(map);
	}

	public double getImporteCobrar() {
		return importe_cobrar;
	}
	public void setImporteCobrar(double importe_cobrar) {
		this.importe_cobrar = importe_cobrar;
	}
	public double getTotalDocumento() {
		return total_documento;
	}
	public void setTotalDocumento(double total_documento) {
		this.total_documento = total_documento;
	}
	public int getCodigo() {
		return codigo;
	}
	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}
	public int getEjercicio() {
		return ejercicio;
	}
	public void setEjercicio(int ejercicio) {
		this.ejercicio = ejercicio;
	}
	public int getOperacion() {
		return operacion;
	}
	public void setOperacion(int operacion) {
		this.operacion = operacion;
	}
	public int getSerie() {
		return serie;
	}
	public void setSerie(int serie) {
		this.serie = serie;
	}
}
