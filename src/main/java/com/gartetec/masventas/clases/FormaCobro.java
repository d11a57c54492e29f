/*
 * Holds one payment entry (account text, amount, serial number, payment type and due date), plus a
 * name and an id, and turns the entry fields into a JSONObject.
 */
package com.gartetec.masventas.clases;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FormaCobro implements Serializable{

    private String ccc = "";
    private double importe = 0;
    private String num_serie = "";
    private int tipo_forma_cobro = -1;
    private String vencimiento = "";
    private String nombre_formacobro = "";
    private int id_formacobro = -1;


    /**
     * Only five fields go into the JSON; nombre_formacobro and id_formacobro are left out.
     * tipo_forma_cobro is written under the key TipoFormaPago, so a default instance gives empty
     * strings, 0.0 for Importe and -1 for TipoFormaPago.
     */
    public JSONObject convertObjectToJSon(){

        Map<Object, Object> map = new HashMap<>();

        map.put("CCC", ccc);
        map.put("Importe", importe);
        map.put("NumSerie", num_serie);
        map.put("TipoFormaPago", tipo_forma_cobro);
        map.put("Vencimiento", vencimiento);

        return new JSONObject(map);
    }

    public String getCcc(){
        return ccc;
    }

    public void setCcc(String ccc){
        this.ccc = ccc;
    }

    public double getImporte(){
        return importe;
    }

    public void setImporte(double importe){
        this.importe = importe;
    }

    public String getNumSerie(){
        return num_serie;
    }

    public void setNumSerie(String num_serie){
        this.num_serie = num_serie;
    }

    public int getTipoFormaCobro(){
        return tipo_forma_cobro;
    }

    public void setTipoFormaCobro(int tipo_forma_pago){
        this.tipo_forma_cobro = tipo_forma_pago;
    }

    public String getVencimiento(){
        return vencimiento;
    }

    public void setVencimiento(String vencimiento){
        this.vencimiento = vencimiento;
    }

    public String getNombreFormaCobro(){
        return nombre_formacobro;
    }

    public void setNombreFormaCobro(String nombre_formacobro){
        this.nombre_formacobro = nombre_formacobro;
    }

    public int getIdFormaCobro(){
        return id_formacobro;
    }

    public void setIdFormaCobro(int id_formacobro){
        this.id_formacobro = id_formacobro;
    }
}
