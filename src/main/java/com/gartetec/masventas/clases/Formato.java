/*
 * Holds an id, a name, a conversion factor, a piece count and a defecto value, built from JSON.
 * convertJSONArrayToArray converts each element in order through convertJSONObjectToObject.
 */
package com.gartetec.masventas.clases;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Formato implements Serializable {

    private int id = -1;
    private String nombre = "";
    private double conversion = 0;
    private double piezas = 0;
    private int defecto = -1;

    public static Formato[] convertJSONArrayToArray(JSONArray jarray) throws JSONException{

        Formato [] formato = new Formato[jarray.length()];

        for(int i = 0; i < jarray.length(); i++){

            formato[i] = convertJSONObjectToObject(jarray.getJSONObject(i));
        }

        return formato;
    }

    /**
     * Reads the keys Id, Nombre, Conversion, Piezas and Defecto. A missing Id or Defecto becomes 0
     * rather than the -1 default, and a missing Conversion or Piezas becomes NaN.
     */
    public static Formato convertJSONObjectToObject(JSONObject object) {

        Formato formato = new Formato();

        formato.setId(object.optInt("Id"));
        formato.setNombre(object.optString("Nombre"));
        formato.setConversion(object.optDouble("Conversion"));
        formato.setPiezas(object.optDouble("Piezas"));
        formato.setDefecto(object.optInt("Defecto"));

        return formato;
    }

    public int getId(){
        return id;
    }

    public void setId(int id){
        this.id = id;
    }

    public String getNombre(){
        return nombre;
    }

    public void setNombre(String nombre){
        this.nombre = nombre;
    }

    public double getConversion(){
        return conversion;
    }

    public void setConversion(double conversion){
        this.conversion = conversion;
    }

    public double getPiezas(){
        return piezas;
    }

    public void setPiezas(double piezas){
        this.piezas = piezas;
    }

    public int getDefecto(){
        return defecto;
    }

    public void setDefecto(int defecto){
        this.defecto = defecto;
    }
}
