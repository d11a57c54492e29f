package com.gartetec.masventas.clases;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built only from JSON through the static converter; nothing here writes it back out.
 */
public class Lote implements Serializable{
        
    private String fecha_caducidad = "";
    private String fecha_uc = "";
    private String lote = "";
    private double stock = 0;   
    
    /**
     * Returns an array of the same length and order as jarray, and an empty array for an empty
     * one. An element that is not a JSON object throws JSONException; a null jarray throws
     * NullPointerException.
     */
    public static Lote[] convertJSONArrayToArrayLote(JSONArray jarray) throws JSONException {
    
        Lote l[] = new Lote[jarray.length()];
        
        for(int i=0; i<jarray.length();i++){
            
            l[i] = convertJSONObjectToObject(jarray.getJSONObject(i));
        }
        
        return l;
    
    }

    private static Lote convertJSONObjectToObject(JSONObject object) {
        Lote l = new Lote();
        
        // A missing key never throws: optString gives "" and optDouble gives NaN. A lote without
        // "Stock" therefore ends with NaN, not the field's initial 0.
        l.setFechaCaducidad(object.optString("FechaCaducidad"));
        l.setFechaUc(object.optString("FechaUC"));
        l.setLote(object.optString("Lote"));
        l.setStock(object.optDouble("Stock"));
        
        return l;
    }
    
    /**
     * Obtiene el valor del campo fecha_caducidad
     *
     * @return El valor del campo fecha_caducidad
     */
    public String getFechaCaducidad() {    return fecha_caducidad;  }
    /**
     * Establece el valor del campo fecha_caducidad
     *
     * @param fecha_caducidad El valor del campo
     */
    public void setFechaCaducidad(String fecha_caducidad) {        this.fecha_caducidad = fecha_caducidad;   }
    /**
     * Obtiene el valor del campo fecha_uc
     *
     * @return El valor del campo fecha_uc
     */
    public String getFechaUc() {    return fecha_uc;    }
    /**
     * Establece el valor del campo fecha_uc
     *
     * @param fecha_uc El valor del campo
     */
    public void setFechaUc(String fecha_uc) {        this.fecha_uc = fecha_uc;   }
    /**
     * Obtiene el valor del campo lote
     *
     * @return El valor del campo lote
     */
    public String getLote() {        return lote;     }
    /**
     * Establece el valor del campo lote
     *
     * @param lote El valor del campo
     */
    public void setLote(String lote) {    this.lote = lote;    }
    /**
     * Obtiene el valor del campo stock
     *
     * @return El valor del campo stock
     */
    public double getStock() {    return stock;    }
    /**
     * Establece el valor del campo stock
     *
     * @param stock El valor del campo
     */
    public void setStock(double stock) {        this.stock = stock;    }
   
}
