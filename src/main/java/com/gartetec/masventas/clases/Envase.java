/*
 * Holds a product, an article, a quantity, a billable flag, a relation code and a stock figure.
 * convertJSONArrayToArray maps each element of a JSON array, in order, through
 * convertJSONObjectToObject into an array of the same length.
 */
package com.gartetec.masventas.clases;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Envase implements Serializable{

    // parámetros
    private String producto = "";
    private int articulo = -1;
    private double cantidad = 0;
    private boolean facturable = false;
    private int relacion = -1;
    private double stock = 0;

    public static Envase[] convertJSONArrayToArray(JSONArray jarray) throws JSONException{

        Envase [] envases = new Envase[jarray.length()];

        for(int i = 0; i < jarray.length(); i++){

            envases[i] = convertJSONObjectToObject(jarray.getJSONObject(i));
        }

        return envases;
    }

    /**
     * Every field is overwritten, so the declared defaults do not survive. A missing key gives ""
     * for Producto, 0 for Articulo and Relacion, NaN for Cantidad and Stock, and false for
     * Facturable; a non-numeric Articulo also yields 0.
     */
    public static Envase convertJSONObjectToObject(JSONObject object) {

        Envase envase = new Envase();

        envase.setProducto(object.optString("Producto"));
        envase.setArticulo(object.optInt("Articulo"));
        envase.setCantidad(object.optDouble("Cantidad"));
        envase.setFacturable(object.optBoolean("Facturable"));
        envase.setRelacion(object.optInt("Relacion"));
        envase.setStock(object.optDouble("Stock"));

        return envase;
    }

    public String getProducto(){
        return producto;
    }

    public void setProducto(String producto){
        this.producto = producto;
    }

    public int getArticulo(){
        return articulo;
    }

    public void setArticulo(int articulo){
        this.articulo = articulo;
    }

    public double getCantidad(){
        return cantidad;
    }

    public void setCantidad(double cantidad){
        this.cantidad = cantidad;
    }

    public boolean isFacturable(){
        return facturable;
    }

    public void setFacturable(boolean facturable){
        this.facturable = facturable;
    }

    public int getRelacion(){
        return relacion;
    }

    public void setRelacion(int relacion){
        this.relacion = relacion;
    }

    public double getStock(){
        return stock;
    }

    public void setStock(double stock){
        this.stock = stock;
    }
}
