/*
 * Holds one line record as a mutable bean: codes and names for almacen and almacen_entrada,
 * article and product data, quantities, dimensions and an optional array of Lote entries. Fields
 * start at fixed defaults and are filled only through the setters. The setters for cantidad and
 * cantidad_envase pass the value through Varios.redondear with 4 before storing it. clone() builds
 * a detached copy by calling those same setters, and convertObjectToJSon() writes a subset of
 * sixteen fields into an org.json JSONObject. No method checks its input, so each value a caller
 * sets is kept as given, apart from those two rounded quantities.
 */
package com.gartetec.masventas.clases;

import com.gartetec.masventas.varios.Varios;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements Serializable, so every field, including the lotes array, is part of the serialized
 * form. Lote also implements Serializable, so that array can be written along with the line.
 */
public class LineaTraspaso implements Serializable{
       
               /**
                * Null until setLotes is called. The setter stores the caller's array itself, so
                * the caller and this object share its slots. clone() never copies it, so a copy
                * starts with lotes null.
                */
               private Lote lotes[];
        private int codigo_linea = -1;
        private boolean formato = false;
        private String nombre = "";
        private int tipo_producto = -1;
        /**
         * Both stock fields change only through their own setters. Neither clone() nor
         * convertObjectToJSon() reads them, so a copy starts with both at 0.
         */
        private double stock_almacen_origen = 0;
        private double stock_almacen_destino = 0;
        private String cualidades = "";

            /**
             * As above, -1 marks an int code that has not been set, doubles start at 0 and Strings
             * at "". A getter can return null only if a caller has passed null to the matching
             * setter.
             */
            private int actividad = -1;
            private int almacen = -1;
            private int almacen_entrada = -1;
            private String nom_almacen = "";
            private String nom_almacen_entrada = "";
            private double ancho = 0;
            private int articulo = -1;
            /**
             * When set through setCantidad, this holds the result of Varios.redondear(value, 4),
             * not the raw argument.
             */
            private double cantidad = 0;
            private double cantidad_envase = 0;
            private double cantidad_medida = 0;
            private int codigo = -1;
            private double conversion = 0;
            private int departamento = -1;
            private String descripcion = "";
            private int documento = -1;
            private int ejercicio = -1;
            private String fecha = "";
            private double grueso = 0;
            private int id_unidad_envase = -1;
            private double importe_linea = 0;
            private double largo = 0;
            private String lote = "";
            private double piezas_envase = 0;
            private double precio = 0;
            private String producto = "";
            private int serie = -1;
            private int sucursal = -1;
            /**
             * Kept as an int with -1 as the unset value rather than a boolean, and written to JSON
             * as that int under "TocaExistencias".
             */
            private int toca_existencias = -1;   
            
        /**
         * Builds a new instance and fills it through the setters instead of calling super.clone(),
         * so it needs no Cloneable and throws no CloneNotSupportedException. Because it goes
         * through setCantidad and setCantidadEnvase, both quantities pass through
         * Varios.redondear(…, 4) a second time. lotes, stock_almacen_origen and
         * stock_almacen_destino get no setter call here, so the copy keeps null, 0 and 0. Strings
         * are copied as references, which is enough because String is immutable.
         */
        public LineaTraspaso clone(){
            LineaTraspaso lt = new LineaTraspaso();
            
            lt.setCodigoLinea(codigo_linea);
            lt.setNombre(nombre);
            lt.setTipoProducto(tipo_producto);
            lt.setCualidades(cualidades);            
            lt.setFormato(formato);
     
            lt.setActividad(actividad);
            lt.setAlmacen(almacen);
            lt.setAlmacenEntrada(almacen_entrada);
            lt.setNomAlmacen(nom_almacen);
            lt.setNomAlmacenEntrada(nom_almacen_entrada);
            lt.setAncho(ancho);
            lt.setArticulo(articulo);
            lt.setCantidad(cantidad);
            lt.setCantidadEnvase(cantidad_envase);
            lt.setCantidadMedida(cantidad_medida);
            lt.setCodigo(codigo);
            lt.setConversion(conversion);
            lt.setDepartamento(departamento);
            lt.setDescripcion(descripcion);
            lt.setDocumento(documento);
            lt.setEjercicio(ejercicio);
            lt.setFecha(fecha);
            lt.setGrueso(grueso);
            lt.setIdUnidadEnvase(id_unidad_envase);
            lt.setImporteLinea(importe_linea);
            lt.setLargo(largo);
            lt.setLote(lote);
            lt.setPiezasEnvase(piezas_envase);
            lt.setPrecio(precio);
            lt.setProducto(producto);
            lt.setSerie(serie);
            lt.setSucursal(sucursal);
            // Any new field needs its own setter call in this list, or every copy keeps that
            // field's default value.
            lt.setTocaExistencias(toca_existencias);
                     
            return lt;
        }
            
        /**
         * Returns a fresh JSONObject on each call. Its sixteen keys are the field names in
         * PascalCase; for example, cantidad_envase becomes "CantidadEnvase". The almacen codes and
         * names, departamento, documento, ejercicio, fecha, importe_linea, precio, serie,
         * sucursal, codigo_linea, nombre, tipo_producto, formato, cualidades, the stock fields and
         * lotes are not written.
         */
        public JSONObject convertObjectToJSon(){
        
            // A raw HashMap keeps no key order, so the key order in the JSON text is not fixed.
            // Primitive values are autoboxed to Integer or Double as they are put.
            Map map = new HashMap();
            
            map.put("Actividad", actividad);
            map.put("Ancho", ancho);
            map.put("Articulo", articulo);
            map.put("Cantidad", cantidad);
            map.put("CantidadEnvase", cantidad_envase);
            map.put("CantidadMedida", cantidad_medida);
            map.put("Codigo", codigo);
            map.put("Conversion", conversion);
            map.put("Descripcion", descripcion);
            map.put("Grueso", grueso);
            map.put("IdUnidadEnvase", id_unidad_envase);
            map.put("Largo", largo);
            // Writes the single lote String, not the lotes array.
            map.put("Lote", lote);
            map.put("PiezasEnvase", piezas_envase);
            map.put("Producto", producto);
            map.put("TocaExistencias", toca_existencias);
                        
            return new JSONObject(map);
        }
        
    
    /**
     * From here on, each setter overwrites its field with no checks, and each getter returns the
     * stored field unchanged.
     */
    public int getActividad() {    return actividad;    }
    public void setActividad(int actividad) {        this.actividad = actividad;    }
    public int getAlmacen() {        return almacen;    }
    public void setAlmacen(int almacen) {        this.almacen = almacen;    }
    public int getAlmacenEntrada() {        return almacen_entrada;    }
    public void setAlmacenEntrada(int almacen_entrada) {        this.almacen_entrada = almacen_entrada;    }
    public String getNomAlmacen() {        return nom_almacen;    }
    public void setNomAlmacen(String nom_almacen) {        this.nom_almacen = nom_almacen;    }
    public String getNomAlmacenEntrada() {        return nom_almacen_entrada;    }
    public void setNomAlmacenEntrada(String nom_almacen_entrada) {        this.nom_almacen_entrada = nom_almacen_entrada;    }
    public double getAncho() {        return ancho;    }
    public void setAncho(double ancho) {        this.ancho = ancho;    }
    public int getArticulo() {        return articulo;    }
    public void setArticulo(int articulo) {        this.articulo = articulo;    }
    public double getCantidad() {        return cantidad;    }
    /**
     * Stores Varios.redondear(cantidad, 4), so getCantidad() can differ from the argument. clone()
     * and convertObjectToJSon() both see this stored value.
     */
    public void setCantidad(double cantidad) {        this.cantidad = Varios.redondear(cantidad, 4);    }
    public double getCantidadEnvase() {        return cantidad_envase;    }
    /**
     * Stores Varios.redondear(cantidad_envase, 4), in the same way as setCantidad.
     */
    public void setCantidadEnvase(double cantidad_envase) {        this.cantidad_envase = Varios.redondear(cantidad_envase, 4);    }
    public double getCantidadMedida() {        return cantidad_medida;    }
    /**
     * Unlike cantidad and cantidad_envase, this value is stored as passed, with no
     * Varios.redondear call.
     */
    public void setCantidadMedida(double cantidad_medida) {        this.cantidad_medida = cantidad_medida;    }
    public int getCodigo() {        return codigo;    }
    public void setCodigo(int codigo) {        this.codigo = codigo;    }
    public double getConversion() {        return conversion;    }
    public void setConversion(double conversion) {        this.conversion = conversion;    }
    public int getDepartamento() {        return departamento;    }
    public void setDepartamento(int departamento) {       this.departamento = departamento;    }
    public String getDescripcion() {        return descripcion;    }
    public void setDescripcion(String descripcion) {       this.descripcion = descripcion;    }
    public int getDocumento() {        return documento;    }
    public void setDocumento(int documento) {        this.documento = documento;    }
    public int getEjercicio() {        return ejercicio;    }
    public void setEjercicio(int ejercicio) {        this.ejercicio = ejercicio;    }
    public String getFecha() {        return fecha;    }
    public void setFecha(String fecha) {        this.fecha = fecha;    }
    public double getGrueso() {        return grueso;    }
    public void setGrueso(double grueso) {        this.grueso = grueso;    }
    public int getIdUnidadEnvase() {        return id_unidad_envase;    }
    public void setIdUnidadEnvase(int id_unidad_envase) {       this.id_unidad_envase = id_unidad_envase;    }
    public double getImporteLinea() {        return importe_linea;    }
    /**
     * Stored as given: nothing in this class derives importe_linea from precio or cantidad, so
     * callers must keep these values consistent themselves.
     */
    public void setImporteLinea(double importe_linea) {         this.importe_linea = importe_linea;    }
    public double getLargo() {        return largo;    }
    public void setLargo(double largo) {         this.largo = largo;    }
    public String getLote() {        return lote;    }
    /**
     * This single String is separate from the lotes array. Setting one does not change the other.
     */
    public void setLote(String lote) {       this.lote = lote;    }
    public double getPiezasEnvase() {        return piezas_envase;    }
    public void setPiezasEnvase(double piezas_envase) {       this.piezas_envase = piezas_envase;    }
    public double getPrecio() {        return precio;    }
    public void setPrecio(double precio) {        this.precio = precio;    }
    public String getProducto() {        return producto;    }
    public void setProducto(String producto) {        this.producto = producto;    }
    public int getSerie() {        return serie;    }
    public void setSerie(int serie) {        this.serie = serie;    }
    public int getSucursal() {        return sucursal;    }
    public void setSucursal(int sucursal) {        this.sucursal = sucursal;    }
    public int getTocaExistencias() {        return toca_existencias;    }
    public void setTocaExistencias(int toca_existencias) {       this.toca_existencias = toca_existencias;    }
    
    /**
     * Obtiene el valor del campo lotes
     *
     * @return El valor del campo lotes
     */
    public Lote[] getLotes() {    return lotes;  }
    /**
     * Establece el valor del campo lotes
     *
     * @param lotes El valor del campo
     */
    public void setLotes(Lote[] lotes) {   this.lotes = lotes;  }
    /**
     * Obtiene el valor del campo formato
     *
     * @return El valor del campo formato
     */
    public boolean isFormato() {    return formato;  }
    /**
     * Establece el valor del campo formato
     *
     * @param formato El valor del campo
     */
    public void setFormato(boolean formato) {   this.formato = formato;  }
    /**
     * Obtiene el valor del campo nombre
     *
     * @return El valor del campo nombre
     */
    public String getNombre() {     return nombre;  }
    /**
     * Establece el valor del campo nombre
     *
     * @param nombre El valor del campo
     */
    public void setNombre(String nombre) {  this.nombre = nombre;    }
    /**
     * Obtiene el valor del campo tipo_producto
     *
     * @return El valor del campo tipo_producto
     */
    public int getTipoProducto() {      return tipo_producto;   }
    /**
     * Establece el valor del campo tipo_producto
     *
     * @param tipo_producto El valor del campo
     */
    public void setTipoProducto(int tipo_producto) {        this.tipo_producto = tipo_producto;    }
    /**
     * Obtiene el valor del campo stock_almacen_origen
     *
     * @return El valor del campo stock_almacen_origen
     */
    public double getStockAlmacenOrigen() {         return stock_almacen_origen;    }
    /**
     * Establece el valor del campo stock_almacen_origen
     *
     * @param stock_almacen_origen El valor del campo
     */
    public void setStockAlmacenOrigen(double stock_almacen_origen) {        this.stock_almacen_origen = stock_almacen_origen;     }
    /**
     * Obtiene el valor del campo stock_almacen_destino
     *
     * @return El valor del campo stock_almacen_destino
     */
    public double getStockAlmacenDestino() {        return stock_almacen_destino;    }
    /**
     * Establece el valor del campo stock_almacen_destino
     *
     * @param stock_almacen_destino El valor del campo
     */
    public void setStockAlmacenDestino(double stock_almacen_destino) {       this.stock_almacen_destino = stock_almacen_destino;     }
    /**
     * Obtiene el valor del campo cualidades
     *
     * @return El valor del campo cualidades
     */
    public String getCualidades() {      return cualidades;        }
    /**
     * Establece el valor del campo cualidades
     *
     * @param cualidades El valor del campo
     */
    public void setCualidades(String cualidades) {        this.cualidades = cualidades;       }
    /**
     * Obtiene el valor del campo codigo_linea
     *
     * @return El valor del campo codigo_linea
     */
    public int getCodigoLinea() {        return codigo_linea;       }
    /**
     * Establece el valor del campo codigo_linea
     *
     * @param codigo_linea El valor del campo
     */
    public void setCodigoLinea(int codigo_linea) {        this.codigo_linea = codigo_linea;       }
    
    
}
