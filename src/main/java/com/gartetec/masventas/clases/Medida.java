package com.gartetec.masventas.clases;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Three axes, X, Y and Z. Each has a double value, a name and three int settings, and one
 * escalaExistencias is shared by all three.
 */
public class Medida implements Serializable {

    private double valorX = 0, valorY = 0, valorZ = 0;
    /**
     * These -1 values survive only on instances made with new Medida(). convertJSONObjectToObject
     * sets every field, so an int key missing from the JSON becomes 0 there, not -1.
     */
    private int fijarX = -1, fijarY = -1, fijarZ = -1, escalaX = -1, escalaY = -1, escalaZ = -1, calculaX = -1, calculaY = -1, calculaZ = -1;
    private String nombreX = "", nombreY = "", nombreZ = "";
    private int escalaExistencias = -1;

    /**
     * The result has jarray's length and order, and an empty JSON array gives an empty array, not
     * null. Any element that is not a JSON object throws JSONException and aborts the whole
     * conversion.
     */
    public static Medida[] convertJSONArrayToArray(JSONArray jarray) throws JSONException {

        Medida m[] = new Medida[jarray.length()];

        for (int i = 0; i < jarray.length(); i++) {

            m[i] = convertJSONObjectToObject(jarray.getJSONObject(i));
        }

        return m;

    }

    /**
     * Public, unlike the matching method in Lote, so single objects can be parsed too. It never
     * throws for absent keys: optInt yields 0, optDouble NaN and optString "". A numeric string is
     * converted, so "FijarX":"3" gives 3.
     */
    public static Medida convertJSONObjectToObject(JSONObject object) {
        Medida m = new Medida();

        // Keys are case-sensitive, so "valorX" would not match and would leave NaN. NaN makes
        // every comparison false; a check such as valorX > 0 treats a missing value as not
        // positive.
        m.setValorX(object.optDouble("ValorX"));
        m.setFijarX(object.optInt("FijarX"));
        m.setNombreX(object.optString("NombreX"));
        m.setEscalaX(object.optInt("EscalaX"));
        m.setCalculaX(object.optInt("CalculaX"));

        m.setValorY(object.optDouble("ValorY"));
        m.setFijarY(object.optInt("FijarY"));
        m.setNombreY(object.optString("NombreY"));
        m.setEscalaY(object.optInt("EscalaY"));
        m.setCalculaY(object.optInt("CalculaY"));

        m.setValorZ(object.optDouble("ValorZ"));
        m.setFijarZ(object.optInt("FijarZ"));
        m.setNombreZ(object.optString("NombreZ"));
        m.setEscalaZ(object.optInt("EscalaZ"));
        m.setCalculaZ(object.optInt("CalculaZ"));

        // Also falls to 0 when absent, not to the field's initial -1.
        m.setEscalaExistencias(object.optInt("EscalaExistencias"));

        return m;
    }

    /**
     * Obtiene el valor del campo valorX
     *
     * @return El valor del campo valorX
     */
    public double getValorX() {
        return valorX;
    }

    /**
     * Establece el valor del campo valor_x
     *
     * @param valorX El valor del campo
     */
    public void setValorX(double valorX) {
        this.valorX = valorX;
    }

    /**
     * Obtiene el valor del campo fijar_x
     *
     * @return El valor del campo fijar_x
     */
    public int getFijarX() {
        return fijarX;
    }

    /**
     * Establece el valor del campo fijar_x
     *
     * @param fijarX El valor del campo
     */
    public void setFijarX(int fijarX) {
        this.fijarX = fijarX;
    }

    /**
     * Obtiene el valor del campo nombre_x
     *
     * @return El valor del campo nombre_x
     */
    public String getNombreX() {
        return nombreX;
    }

    /**
     * Establece el valor del campo nombre_x
     *
     * @param nombreX El valor del campo
     */
    public void setNombreX(String nombreX) {
        this.nombreX = nombreX;
    }

    /**
     * Obtiene el valor del campo escala_x
     *
     * @return El valor del campo escala_x
     */
    public int getEscalaX() {
        return escalaX;
    }

    /**
     * Establece el valor del campo escala_x
     *
     * @param escalaX El valor del campo
     */
    public void setEscalaX(int escalaX) {
        this.escalaX = escalaX;
    }

    /**
     * Obtiene el valor del campo calcula_x
     *
     * @return El valor del campo calcula_x
     */
    public int getCalculaX() {
        return calculaX;
    }

    /**
     * Establece el valor del campo calcula_x
     *
     * @param calculaX El valor del campo
     */
    public void setCalculaX(int calculaX) {
        this.calculaX = calculaX;
    }

    /**
     * Obtiene el valor del campo valor_y
     *
     * @return El valor del campo valor_y
     */
    public double getValorY() {
        return valorY;
    }

    /**
     * Establece el valor del campo valor_y
     *
     * @param valorY El valor del campo
     */
    public void setValorY(double valorY) {
        this.valorY = valorY;
    }

    /**
     * Obtiene el valor del campo fijar_y
     *
     * @return El valor del campo fijar_y
     */
    public int getFijarY() {
        return fijarY;
    }

    /**
     * Establece el valor del campo fijar_y
     *
     * @param fijarY El valor del campo
     */
    public void setFijarY(int fijarY) {
        this.fijarY = fijarY;
    }

    /**
     * Obtiene el valor del campo nombre_y
     *
     * @return El valor del campo nombre_y
     */
    public String getNombreY() {
        return nombreY;
    }

    /**
     * Establece el valor del campo nombre_y
     *
     * @param nombreY El valor del campo
     */
    public void setNombreY(String nombreY) {
        this.nombreY = nombreY;
    }

    /**
     * Obtiene el valor del campo escala_y
     *
     * @return El valor del campo escala_y
     */
    public int getEscalaY() {
        return escalaY;
    }

    /**
     * Establece el valor del campo escala_y
     *
     * @param escalaY El valor del campo
     */
    public void setEscalaY(int escalaY) {
        this.escalaY = escalaY;
    }

    /**
     * Obtiene el valor del campo calcula_y
     *
     * @return El valor del campo calcula_y
     */
    public int getCalculaY() {
        return calculaY;
    }

    /**
     * Establece el valor del campo calcula_y
     *
     * @param calculaY El valor del campo
     */
    public void setCalculaY(int calculaY) {
        this.calculaY = calculaY;
    }

    /**
     * Obtiene el valor del campo valor_z
     *
     * @return El valor del campo valor_z
     */
    public double getValorZ() {
        return valorZ;
    }

    /**
     * Establece el valor del campo valor_z
     *
     * @param valorZ El valor del campo
     */
    public void setValorZ(double valorZ) {
        this.valorZ = valorZ;
    }

    /**
     * Obtiene el valor del campo fijar_z
     *
     * @return El valor del campo fijar_z
     */
    public int getFijarZ() {
        return fijarZ;
    }

    /**
     * Establece el valor del campo fijar_z
     *
     * @param fijarZ El valor del campo
     */
    public void setFijarZ(int fijarZ) {
        this.fijarZ = fijarZ;
    }

    /**
     * Obtiene el valor del campo nombre_z
     *
     * @return El valor del campo nombre_z
     */
    public String getNombreZ() {
        return nombreZ;
    }

    /**
     * Establece el valor del campo nombre_z
     *
     * @param nombreZ El valor del campo
     */
    public void setNombreZ(String nombreZ) {
        this.nombreZ = nombreZ;
    }

    /**
     * Obtiene el valor del campo escala_z
     *
     * @return El valor del campo escala_z
     */
    public int getEscalaZ() {
        return escalaZ;
    }

    /**
     * Establece el valor del campo escala_z
     *
     * @param escalaZ El valor del campo
     */
    public void setEscalaZ(int escalaZ) {
        this.escalaZ = escalaZ;
    }

    /**
     * Obtiene el valor del campo calcula_z
     *
     * @return El valor del campo calcula_z
     */
    public int getCalculaZ() {
        return calculaZ;
    }

    /**
     * Establece el valor del campo calcula_z
     *
     * @param calculaZ El valor del campo
     */
    public void setCalculaZ(int calculaZ) {
        this.calculaZ = calculaZ;
    }

    /**
     * Obtiene el valor del campo escala_existencias
     *
     * @return El valor del campo escala_existencias
     */
    public int getEscalaExistencias() {
        return escalaExistencias;
    }

    /**
     * Establece el valor del campo escala_existencias
     *
     * @param escalaExistencias El valor del campo
     */
    public void setEscalaExistencias(int escalaExistencias) {
        this.escalaExistencias = escalaExistencias;
    }

}
