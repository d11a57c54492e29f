/*
 * Holds the stock figures for one warehouse: its code, its name, the stock and the available
 * amount. Numbers start at -1 and the name empty until the setters run; there is no JSON
 * conversion here, so values are set field by field.
 */
package com.gartetec.masventas.clases;

import java.io.Serializable;

public class Existencia implements Serializable{

    private int almacen = -1;
    private String nombre_almacen = "";
    private double stock = -1;
    private double disponible = -1;

    public int getAlmacen(){
        return almacen;
    }

    public String getNombreAlmacen(){
        return nombre_almacen;
    }

    public double getStock(){
        return stock;
    }

    public void setAlmacen(int almacen){
        this.almacen = almacen;
    }

    public void setNombreAlmacen(String nombre_almacen){
        this.nombre_almacen = nombre_almacen;
    }

    public void setStock(double stock){
        this.stock = stock;
    }

    public double getDisponible(){
        return disponible;
    }

    public void setDisponible(double disponible){
        this.disponible = disponible;
    }
}
