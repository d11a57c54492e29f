/*
 * Reads sales documents and their client data from the local SQLite database into
 * DocumentoConsulta objects. consultaDocumentos runs a filtered list query and packs each row into
 * a JSONObject. It then converts the JSONArray into objects that carry only summary fields: code,
 * date, operation, series, total, client name and alias. obtenerDocumento is then called on one of
 * those objects, using its operacion, serie and codigo, to fill the remaining header fields from
 * DOCUMENTOS and CLIENTES and to append its lines from DOCUMENTOS_LINEAS. compareTo orders
 * documents by the date and time held in fecha.
 */
package com.gartetec.masventas.clases;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.gartetec.masventas.cad.BaseDatos;
import com.gartetec.masventas.excepciones.Excepcion;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentoConsulta  implements Serializable, Comparable<DocumentoConsulta> {

    /**
     * Strings start empty and most numbers at -1, and fields that
     * convertJSONObjectToObjectConsulta does not set keep these values; departamento, ejercicio,
     * operacion, codigo and serie have no initializer and start at 0.
     */
    private String alias = "";
    private int cod_cliente = -1;
    private String cp = "";
    private int departamento;
    private String domicilio = "";
    private int ejercicio;
    private boolean facturado;
    private int operacion;
    private int codigo;
    private String poblacion = "";
    private String provincia = "";
    private int serie;
    private String nif_cliente = "";
    private String nombre_cliente = "";
    private String telefono = "";
    private String mail = "";
    private int cod_instalacion = -1;
    private String nombre_instalacion = "";
    private int subcliente = -1;
    private String nombre_subcliente = "";
    private String observaciones = "";
    /**
     * compareTo expects day, month and year numbers separated by '/', then a space, then a time.
     */
    private String fecha = "";
    private int sucursal = -1;
    private int condicion_venta = -1;
    private int instalacion = -1;
    private double total_iva = -1;
    private double total_recargo = -1;
    private double pendiente = -1;
    private String recargo = "";
    private double total = -1;
    private double total_bruto = -1;
    private boolean hay_firma = false;
    /**
     * obtenerDocumento appends to this list without clearing it, so calling it twice on one
     * instance holds each line twice.
     */
    private ArrayList<Linea> lineas = new ArrayList<Linea>();
    /**
     * These three Integer-keyed maps are only read or replaced through their accessors; nothing in
     * this class fills them.
     */
    private Map<Integer, Double> bases = new HashMap<Integer, Double>();
    private Map<Integer, Double> cuotas_iva = new HashMap<Integer, Double>();
    private Map<Integer, Double> cuotas_recargo = new HashMap<Integer, Double>();


    /**
     * Returns documents that pass four filters: the client name or alias contains nombre, FECHA is
     * not below fecha, and recurso and serie match the seller and series, where -1 for either
     * turns that filter off. nombre must not be null, since equals is called on it. There is no
     * ORDER BY, so rows come in SQLite's order; compareTo can sort them by date.
     */
    public static DocumentoConsulta[] consultaDocumentos(int serie, String nombre, String fecha, int recurso, Context context) throws Excepcion, Exception{

        BaseDatos bd = new BaseDatos(context);
        SQLiteDatabase data = bd.getWritableDatabase();
        String nombre_aux;

        // '' representa un nombre vacío
        if(nombre.equals("''"))
            nombre_aux = "";
        else
            nombre_aux = nombre;

        // Each name group is true when the argument is empty, so an empty name lets every row
        // through; otherwise a row passes when NOMBRE or ALIAS contains the text, and a missing
        // client counts as empty text. For the numeric filters, serie 3 keeps only rows whose
        // SERIE is 3, while -1 makes IFNULL(-1, -1) = -1 true and keeps them all; a NULL VENDEDOR
        // or SERIE compares as -1.
        String sql = "SELECT " +
                "DOC.CODIGO, " +
                "DOC.FECHA, " +
                "DOC.OPERACION, " +
                "DOC.SERIE, " +
                "DOC.TOTAL, " +
                "CLI.NOMBRE, " +
                "CLI.ALIAS " +
                "FROM " +
                "DOCUMENTOS DOC " +
                "LEFT JOIN CLIENTES CLI ON DOC.CLIENTE = CLI.CODIGO " +
                "WHERE " +

                "(((IFNULL(CLI.NOMBRE, '') LIKE '%' || ? || '%' AND IFNULL(?, '') <> '') OR IFNULL(?, '') = '') " +

                "OR ((IFNULL(CLI.ALIAS, '') LIKE '%' || ? || '%' AND IFNULL(?, '') <> '') OR IFNULL(?, '') = '')) " +


                "AND (DOC.FECHA >= ?) " +

                "AND ((IFNULL(DOC.VENDEDOR, -1) = " + recurso + " AND IFNULL(" + recurso + ", -1) <> -1) OR IFNULL(" + recurso + ", -1) = -1) " +

                "AND ((IFNULL(DOC.SERIE, -1) = " + serie + " AND IFNULL(" + serie + ", -1) <> -1) OR IFNULL(" + serie + ", -1) = -1)";

        // The six copies of nombre_aux fill the six placeholders of the name filter in order, and
        // fecha fills the seventh, the date bound.
        String[] args = {nombre_aux, nombre_aux, nombre_aux, nombre_aux, nombre_aux, nombre_aux, String.valueOf(fecha)};

        Cursor cursor = data.rawQuery(sql, args);

        JSONArray jarray = new JSONArray();

        JSONObject object;

        // Cursor indexes follow the SELECT order: 0 CODIGO, 1 FECHA, 2 OPERACION, 3 SERIE, 4
        // TOTAL, 5 NOMBRE, 6 ALIAS. Ejercicio and NombreInstalacion are fixed at 0 and empty
        // because the query does not select them.
        while(cursor.moveToNext()){

            object = new JSONObject();

            // For a document with no matching client, getString gives null, and putting null
            // removes the key. optString in the converter then reads an empty Alias or Nombre.
            object.put("Alias", cursor.getString(6));
            object.put("Codigo", cursor.getInt(0));
            object.put("Ejercicio", 0);
            object.put("Fecha", cursor.getString(1));
            object.put("Nombre", cursor.getString(5));
            object.put("NombreInstalacion", "");
            object.put("Operacion", cursor.getInt(2));
            object.put("Serie", cursor.getInt(3));
            object.put("Total", cursor.getDouble(4));

            jarray.put(object);
        }

        cursor.close();
        data.close();
        bd.close();

        // The converter returns the documents in the same order as the cursor rows.
        return convertJSONArrayToArrayConsulta(jarray);
    }

    /**
     * Needs operacion, serie and codigo already set, as they are on objects from
     * consultaDocumentos. If no DOCUMENTOS row matches, moveToFirst returns false and the first
     * getLong throws; if several rows match, only the first is read.
     */
    public void obtenerDocumento(Context context) throws Excepcion, Exception{

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        BaseDatos bd = new BaseDatos(context);
        SQLiteDatabase data = bd.getWritableDatabase();

        // The client reads below start at index 12, which assumes DOC.* yields exactly twelve
        // columns, 0 to 11; a column added to DOCUMENTOS would shift every CLI index by one.
        String sql = "SELECT " +
                "DOC.*, " +
                "CLI.ALIAS, " +
                "CLI.CP, " +
                "CLI.DOMICILIO, " +
                "CLI.NOMBRE, " +
                "CLI.MAIL, " +
                "CLI.NIF, " +
                "CLI.POBLACION, " +
                "CLI.PROVINCIA, " +
                "CLI.TELEFONO " +
                "FROM " +
                "DOCUMENTOS DOC " +
                "LEFT JOIN CLIENTES CLI ON DOC.CLIENTE = CLI.CODIGO " +
                "WHERE " +
                "DOC.OPERACION = " + this.operacion + " AND " +
                "DOC.SERIE = " + this.serie + " AND " +
                "DOC.CODIGO = " + this.codigo;

        Cursor cursor = data.rawQuery(sql, null);
        cursor.moveToFirst();

        // Column 1 is the document id, used to select this document's lines in the second query.
        long id_documento = cursor.getLong(1);

        this.alias = cursor.getString(12);
        this.cod_cliente = cursor.getInt(5);
        this.codigo = cursor.getInt(4);
        // Values not read from the tables are fixed here: condicion_venta 0, facturado and
        // hay_firma false, no installation or subclient (-1), recargo "N" and total_recargo 0.
        // departamento and sucursal come from the default shared preferences, or -1 when the key
        // is absent.
        this.condicion_venta = 0;
        this.cp = cursor.getString(13);
        this.departamento = preferences.getInt("cod_departamento", -1);
        this.domicilio = cursor.getString(14);
        this.facturado = false;
        this.fecha = cursor.getString(2);
        this.hay_firma = false;
        this.cod_instalacion = -1;
        this.instalacion = -1;
        this.mail = cursor.getString(16);
        this.nif_cliente = cursor.getString(17);
        this.nombre_cliente = cursor.getString(15);
        this.nombre_instalacion = "";
        this.nombre_subcliente = "";
        this.observaciones = cursor.getString(10);
        this.pendiente = cursor.getDouble(8);
        this.poblacion = cursor.getString(18);
        this.provincia = cursor.getString(19);
        this.recargo = "N";
        this.subcliente = -1;
        this.sucursal = preferences.getInt("cod_sucursal", -1);
        this.telefono = cursor.getString(20);
        this.total = cursor.getDouble(9);
        this.total_bruto = cursor.getDouble(6);
        this.total_iva = cursor.getDouble(7);
        this.total_recargo = 0;


        // DL.* fills positions 0-8, then CODIGO_EAN 9, article NOMBRE 10 and the image id 11. The
        // LEFT JOINs keep a line even when its article or image is absent. GROUP BY DL.ROWID keeps
        // one row per line, in the order they were stored, with the article's lowest image id.
        sql = "SELECT " +
                "DL.*, " +
                "ART.CODIGO_EAN, " +
                "ART.NOMBRE, " +
                "MIN(AI.ID_IMAGEN) " +
                "FROM DOCUMENTOS_LINEAS DL " +
                "LEFT JOIN ARTICULOS ART ON DL.ARTICULO = ART.ARTICULO AND DL.PRODUCTO = ART.PRODUCTO " +
                "LEFT JOIN ARTICULOS_IMAGENES AI ON DL.ARTICULO = AI.ARTICULO AND DL.PRODUCTO = AI.PRODUCTO " +
                "WHERE DL.IDDOCUMENTO = " + id_documento + " " +
                "GROUP BY DL.ROWID";

        // The header cursor is closed before the variable is reused; id_documento was read from it
        // earlier because the lines query is built from it.
        cursor.close();
        cursor = data.rawQuery(sql, null);

        while(cursor.moveToNext()){

            Linea detalle = new Linea();

            // Column 4 fills both cantidad and cantidadEnvase, so both start equal. The line's
            // codigo, envase name, pieces and reservations get fixed values that are not taken
            // from the row.
            detalle.setCantidad(cursor.getDouble(4));
            detalle.setCantidadEnvase(cursor.getDouble(4));
            detalle.setCodigo(-1);
            detalle.setCodigoEan(cursor.getString(9));
            detalle.setDescripcion(cursor.getString(10));
            detalle.setDescuento(cursor.getString(6));
            detalle.setIdImagen(cursor.getInt(11));
            detalle.setImporteLinea(cursor.getDouble(8));
            detalle.setImprimible(0);
            detalle.setIva(cursor.getInt(7));
            detalle.setLote(cursor.getString(3));
            detalle.setNombreEnvase("");
            detalle.setObservaciones("");
            detalle.setPiezasEnvase(0.0);
            detalle.setPrecio(cursor.getDouble(5));
            detalle.setProducto(cursor.getString(1));
            detalle.setReferencia2("");
            detalle.setReservas(0.0);
            detalle.setReserva(0);

            this.lineas.add(detalle);
        }

        cursor.close();
        data.close();
        bd.close();
    }

    /**
     * Builds an array with the same length and order as jarray, one DocumentoConsulta per element;
     * an empty jarray gives an empty array.
     */
    private static DocumentoConsulta[] convertJSONArrayToArrayConsulta(JSONArray jarray) throws JSONException{

        DocumentoConsulta [] documentos = new DocumentoConsulta[jarray.length()];

        for(int i = 0; i < jarray.length(); i++){

            documentos[i] = convertJSONObjectToObjectConsulta(jarray.getJSONObject(i));
        }

        return documentos;
    }

    /**
     * Sets only the nine summary fields; every other field keeps its declared default. A missing
     * key yields an empty string, 0 for the integers and NaN for Total.
     */
    public static DocumentoConsulta convertJSONObjectToObjectConsulta(JSONObject object) throws JSONException
    {
        DocumentoConsulta documento = new DocumentoConsulta();

        documento.setAlias(object.optString("Alias"));
        documento.setCodigo(object.optInt("Codigo"));
        documento.setEjercicio(object.optInt("Ejercicio"));
        documento.setFecha(object.optString("Fecha"));
        documento.setNombreCliente(object.optString("Nombre"));
        documento.setNombreInstalacion(object.optString("NombreInstalacion"));
        documento.setOperacion(object.optInt("Operacion"));
        documento.setSerie(object.optInt("Serie"));
        documento.setTotal(object.optDouble("Total"));

        return documento;
    }

    public String getAlias(){
        return alias;
    }

    public void setAlias(String alias){
        this.alias = alias;
    }

    public String getDomicilio(){
        return domicilio;
    }

    public void setDomicilio(String domicilio){
        this.domicilio = domicilio;
    }

    public String getPoblacion(){
        return poblacion;
    }

    public void setPoblacion(String poblacion){
        this.poblacion = poblacion;
    }

    public String getProvincia(){
        return provincia;
    }

    public void setProvincia(String provincia){
        this.provincia = provincia;
    }

    public String getNombreCliente(){
        return nombre_cliente;
    }

    public void setNombreCliente(String nombre_cliente){
        this.nombre_cliente = nombre_cliente;
    }

    public int getCodInstalacion(){
        return cod_instalacion;
    }

    public void setCodInstalacion(int cod_instalacion){
        this.cod_instalacion = cod_instalacion;
    }

    public String getNombreSubcliente(){
        return nombre_subcliente;
    }

    public void setNombreSubcliente(String nombre_subcliente){
        this.nombre_subcliente = nombre_subcliente;
    }

    public int getSubcliente(){
        return subcliente;
    }

    public void setSubcliente(int subcliente){
        this.subcliente = subcliente;
    }

    public int getSucursal(){
        return sucursal;
    }

    public void setSucursal(int sucursal){
        this.sucursal = sucursal;
    }

    public double getPendiente(){
        return pendiente;
    }

    public void setPendiente(double pendiente){
        this.pendiente = pendiente;
    }

    public String getTelefono(){
        return telefono;
    }

    public void setTelefono(String telefono){
        this.telefono = telefono;
    }

    public String getCp(){
        return cp;
    }

    public void setCp(String cp){
        this.cp = cp;
    }

    public String getFecha(){
        return fecha;
    }

    public void setFecha(String fecha){
        this.fecha = fecha;
    }

    public double getTotal(){
        return total;
    }

    public void setTotal(double total){
        this.total = total;
    }

    public int getCodCliente(){
        return cod_cliente;
    }

    public void setCodCliente(int cod_cliente){
        this.cod_cliente = cod_cliente;
    }

    public String getNifCliente(){
        return nif_cliente;
    }

    public void setNifCliente(String nif_cliente){
        this.nif_cliente = nif_cliente;
    }

    public String getNombreInstalacion(){
        return nombre_instalacion;
    }

    public void setNombreInstalacion(String nombre_instalacion){
        this.nombre_instalacion = nombre_instalacion;
    }

    public double getTotalBruto(){
        return total_bruto;
    }

    public void setTotalBruto(double total_bruto){
        this.total_bruto = total_bruto;
    }

    public double getTotalIva(){
        return total_iva;
    }

    public void setTotalIva(double iva){
        this.total_iva = iva;
    }

    public String getRecargo(){
        return recargo;
    }

    public void setRecargo(String recargo){
        this.recargo = recargo;
    }

    /**
     * Returns the list itself, so a caller's changes affect this object; obtenerDocumento appends
     * to whatever list setLineas installed.
     */
    public ArrayList<Linea> getLineas(){
        return lineas;
    }

    public void setLineas(ArrayList<Linea> lineas){
        this.lineas = lineas;
    }

    public String getObservaciones(){
        return observaciones;
    }

    public void setObservaciones(String observaciones){
        this.observaciones = observaciones;
    }

    public boolean getHayFirma(){
        return hay_firma;
    }

    public void setHayFirma(boolean hay_firma){
        this.hay_firma = hay_firma;
    }

    public String getMail(){
        return mail;
    }

    public void setMail(String mail){
        this.mail = mail;
    }

    public int getCondicionVenta(){
        return condicion_venta;
    }

    public void setCondicionVenta(int condicion_venta){
        this.condicion_venta = condicion_venta;
    }

    public int getInstalacion(){
        return instalacion;
    }

    public void setInstalacion(int instalacion){
        this.instalacion = instalacion;
    }

    /**
     * Returns the map itself, not a copy; the same holds for the other two maps.
     */
    public Map<Integer, Double> getBases(){
        return bases;
    }

    public void setBases(Map<Integer, Double> bases){
        this.bases = bases;
    }

    public Map<Integer, Double> getCuotasIva(){
        return cuotas_iva;
    }

    public void setCuotasIva(Map<Integer, Double> cuotas_iva){
        this.cuotas_iva = cuotas_iva;
    }

    public Map<Integer, Double> getCuotasRecargo(){
        return this.cuotas_recargo;
    }

    public void setCuotasRecargo(Map<Integer, Double> cuotas_recargo){
        this.cuotas_recargo = cuotas_recargo;
    }

    public double getTotalRecargo(){
        return this.total_recargo;
    }

    public void setTotalRecargo(double total_recargo){
        this.total_recargo = total_recargo;
    }

    public int getDepartamento(){
        return this.departamento;
    }

    public void setDepartamento(int departamento){
        this.departamento = departamento;
    }

    public boolean isFacturado(){
        return facturado;
    }

    public void setFacturado(boolean facturado){
        this.facturado = facturado;
    }

    public int getOperacion(){
        return operacion;
    }

    public void setOperacion(int operacion){
        this.operacion = operacion;
    }

    public int getEjercicio(){
        return ejercicio;
    }

    public void setEjercicio(int ejercicio){
        this.ejercicio = ejercicio;
    }

    public int getSerie(){
        return serie;
    }

    public void setSerie(int serie){
        this.serie = serie;
    }

    public int getCodigo(){
        return codigo;
    }

    public void setCodigo(int codigo){
        this.codigo = codigo;
    }

    /**
     * Orders by the moment in fecha, earlier documents first. Both this document's fecha and the
     * other's must have the form described at the field, or a split index or parseInt throws.
     */
    @Override
    public int compareTo(DocumentoConsulta documento){

        // Splitting on a space gives the date as element 0 and the time as element 1; a fecha with
        // no space throws ArrayIndexOutOfBoundsException at index 1.
        String fecha = this.fecha.split(" ")[0];
        String hora = this.fecha.split(" ")[1];

        // dd/MM/yyyy -> M/d/yyyy
        fecha = Integer.parseInt(fecha.split("/")[1])+"/"+Integer.parseInt(fecha.split("/")[0])+"/"
                +Integer.parseInt(fecha.split("/")[2]);

        String fecha1 = documento.getFecha().split(" ")[0];
        String hora1 = documento.getFecha().split(" ")[1];

        fecha1 = Integer.parseInt(fecha1.split("/")[1])+"/"+Integer.parseInt(fecha1.split("/")[0])+"/"
                +Integer.parseInt(fecha1.split("/")[2]);

        // Date(String) reads the rebuilt text as month/day/year plus the time, in the local time
        // zone, which is why day and month were swapped; parseInt has already dropped any leading
        // zeros. The Date comparison returns negative, zero or positive by millisecond value.
        Date date = new Date(fecha + " " + hora);
        Date date1 = new Date(fecha1 + " " + hora1);

        return date.compareTo(date1);
    }
}
