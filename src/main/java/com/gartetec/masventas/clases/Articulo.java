/*
 * Reads article data from the local SQLite database opened through BaseDatos and turns it into
 * Articulo objects and related types. The static search and lookup methods run one query, copy
 * each cursor row into a JSONObject, and hand the JSON to a converter, so a field reaches the
 * result only if the converter reads its key. obtenerDetalleArticulo and obtenerArticulo work on
 * an existing instance: producto and articulo must already be set, and they fill scalar fields and
 * append to the instance's lists from several queries on one connection. Each method opens its own
 * database and closes the cursor, the database and the helper before it returns normally.
 */
package com.gartetec.masventas.clases;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.gartetec.masventas.cad.BaseDatos;
import com.gartetec.masventas.config.Constantes;
import com.gartetec.masventas.excepciones.Excepcion;
import com.gartetec.masventas.varios.Varios;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Articulo implements Serializable
{
       /**
        * Numeric article code; every query pairs it with producto to identify one article.
        */
       private int articulo;
       private String codigo_ean;
       private String cualidades;
       private int hay_condiciones;
       private String nombre;
       private String producto;
       /**
        * Stock total as loaded by the search methods or obtenerArticulo; -1 until one of them sets
        * it.
        */
       private double stock;
       private double precio;
       private String lote;
       private int tipo_iva;
       private double conversion;
       private int valoracion;
       private int tipo_producto;
       private int tipo_articulo;
       private String seccion_nombre;
       private String gama_nombre;
       private String modelo_nombre;
       private String marca_nombre;
       private int obsoleto;
       private String descripcion;
       private String valor;
       private ArrayList<ArticuloCondicion> listaArticuloCondicion;
       private ArrayList<Existencia> listaExistencia;
       /**
        * Price list where index 0 holds the article's base price; obtenerDetalleArticulo appends
        * ten entries and obtenerArticulo appends one.
        */
       private ArrayList<Double> tarifas;
       private ArrayList<Formato> formatos;
       private ArrayList<Medida> medidas;
       private ArrayList<Envase> envases;
       private int decimales;
       private int actividad;
       private int toca_existencia;
       private double costo_manual;
       private boolean formato;
       private String aviso;
       private int id_imagen;
       /**
        * Every image id found for the article by the detail loaders, as opposed to id_imagen,
        * which holds only the smallest one.
        */
       private ArrayList<Integer> ids_imagenes;
       /**
        * Stock summed over the chosen warehouse by the detail loaders; 0 until then.
        */
       private double disponible;
       /**
        * Only setCodAlmacen changes this; the query methods take the warehouse as a parameter
        * instead.
        */
       private int cod_almacen;

    /**
     * The *_uv fields are filled only by consultaArticulosPrepedido from the current client's
     * document lines; elsewhere they keep the constructor's zero or empty values.
     */
    private double candidad_uv;
    private String descuento_uv;
    private String fecha_uv;
    private double precio_real_uv;
    private double precio_uv;

    private String fecha;
    private String unidades;
    private String descuento;
    private String unidades_carga;

    /**
     * Searches articles stocked in cod_almacen, filtered by name, seccion, gama, modelo and marca,
     * one result per (ARTICULO, PRODUCTO) pair ordered by name. nombre is bound as a parameter,
     * but seccion, gama and modelo are pasted into the SQL text, so callers pass them as SQL
     * literals, and a value equal to the empty string turns its filter off. marca -1 turns the
     * brand filter off: IFNULL(-1, -1) = -1 is true, so the OR clause passes for every row. An
     * empty match yields an empty array.
     */
    public static Articulo[] consultaArticulos(int cod_almacen, String nombre, String seccion, String gama, String modelo, int marca, Context context) throws Excepcion, Exception
    {
        String sql;
        BaseDatos bd = new BaseDatos(context);
        SQLiteDatabase data = bd.getWritableDatabase();

        // Actividad_Articulos envía los espacios de la búsqueda como %20
        nombre = nombre.replace("%20", " ");
        String nombre_aux;
        // A nombre of two single quotes marks "no name filter"; nombre must not be null because
        // replace is called on it first.
        if(nombre.equals("''"))
        {
            // With nombre_aux empty the clause IFNULL(?, '') = '' is true, so the LIKE branch is
            // ignored and every name matches.
            nombre_aux = "";
        }
        else
        {
            nombre_aux = nombre;
        }

        // Result columns: 0 ARTICULO, 1 EAN, 2 NOMBRE, 3 PRECIO, 4 PRODUCTO, 5 LOTE, 6 summed
        // stock, 7 offer count, 8 smallest image id; the getters in the loop below depend on this
        // order. Because E.ALMACEN is tested in WHERE, an article with no EXISTENCIAS row in
        // cod_almacen is left out even though the join is LEFT.
        sql = "SELECT A.ARTICULO, MIN(A.CODIGO_EAN), MIN(A.NOMBRE), MIN(A.PRECIO), A.PRODUCTO, MIN(A.LOTE), SUM(E.STOCK), " +
                "(SELECT COUNT(*) FROM OFERTA O WHERE A.ARTICULO = O.ARTICULO AND A.PRODUCTO = O.PRODUCTO) CONDICIONES, " +
                "(SELECT MIN(AI.ID_IMAGEN) FROM ARTICULOS_IMAGENES AI WHERE A.ARTICULO = AI.ARTICULO AND A.PRODUCTO = AI.PRODUCTO) " +
                "FROM ARTICULOS A " +
                "LEFT JOIN EXISTENCIAS E ON A.ARTICULO = E.ARTICULO AND A.PRODUCTO = E.PRODUCTO " +
                "WHERE (((IFNULL(A.NOMBRE, '') LIKE ? AND IFNULL(?, '') <> '') OR IFNULL(?, '') = '') " +
                "AND ((IFNULL(A.SECCION, '') = " + seccion + " AND IFNULL(" + seccion + ", '') <> '') OR IFNULL(" + seccion + ", '') = '') " +
                "AND ((IFNULL(A.GAMA, '') = " + gama + " AND IFNULL(" + gama + ", '') <> '') OR IFNULL(" + gama + ", '') = '') " +
                "AND ((IFNULL(A.MODELO, '') = " + modelo + " AND IFNULL(" + modelo + ", '') <> '') OR IFNULL(" + modelo + ", '') = '') " +
                "AND ((IFNULL(A.MARCA, -1) = " + marca + " AND IFNULL(" + marca + ", -1) <> -1) OR IFNULL(" + marca + ", -1) = -1) " +
                "AND (E.ALMACEN = " + cod_almacen + ")) " +
                "GROUP BY A.ARTICULO, A.PRODUCTO " +
                "ORDER BY A.NOMBRE, A.ARTICULO";

        // Bind order matches the three placeholders: the LIKE pattern, then nombre_aux twice. For
        // example "tornillo%20M8" becomes "tornillo M8" and the pattern "%tornillo M8%".
        Cursor cursor = data.rawQuery(sql, new String[]{"%" + nombre + "%", nombre_aux, nombre_aux});
        JSONArray jarray = new JSONArray();

        while(cursor.moveToNext())
        {
            JSONObject object = new JSONObject();
            object.put("Articulo", cursor.getInt(0));
            object.put("CodigoEan", cursor.getString(1));
            object.put("Cualidades", "");
            // The offer count is never negative, so this stores the count as it is, 0 when the
            // article has no OFERTA rows.
            object.put("Hay_Condiciones", cursor.getInt(7) > 0 ? cursor.getInt(7) : 0);
            object.put("IdImagen", cursor.getInt(8));
            object.put("Nombre", cursor.getString(2));
            object.put("Precio", cursor.getDouble(3));
            object.put("Producto", cursor.getString(4));
            object.put("Stock", cursor.getDouble(6));
            // A LOTE value of 0 maps to the normal type; any other value maps to the lot type.
            object.put("Tipo_Producto", cursor.getInt(5) == 0 ? Constantes.PRODUCTO_NORMAL : Constantes.PRODUCTO_LOTES);
            jarray.put(object);
        }

        // Cursor first, then the database, then the helper; every method here closes them in this
        // order after the last read.
        cursor.close();
        data.close();
        bd.close();

        // Fields with no JSON key here, such as tipo_iva or the _uv values, keep the constructor's
        // defaults in the returned objects.
        return convertJSONArrayToArrayConsulta(jarray);
    }

    /**
     * Lists only articles that appear on document lines of the current client, with the same name
     * and classification filters as consultaArticulos and the same literal-splicing rules for
     * seccion, gama, modelo and marca. Results are ordered by PRODUCTO then ARTICULO. Articles
     * whose lines belong to no document are dropped, because DOC.CLIENTE is tested in WHERE.
     * Tipo_Producto is not set, so it stays -1.
     */
    public static Articulo[] consultaArticulosPrepedido(int cod_almacen, String nombre, String seccion, String gama, String modelo, int marca, Context context) throws Excepcion, Exception
    {
        String sql;
        BaseDatos bd = new BaseDatos(context);
        SQLiteDatabase data = bd.getWritableDatabase();

        // Actividad_Articulos envía los espacios de la búsqueda como %20
        nombre = nombre.replace("%20", " ");
        String nombre_aux;
        if(nombre.equals("''"))
        {
            nombre_aux = "";
        }
        else
        {
            nombre_aux = nombre;
        }

        // Columns: 0 PRODUCTO, 1 ARTICULO, 2 EAN, 3 NOMBRE, 4 stock, 5 PRECIO, 6 latest document
        // date, 7 smallest quantity, 8 and 9 smallest line price, 10 offer count, 11 smallest
        // image id. Stock comes from a correlated subquery, so it sums EXISTENCIAS for the
        // warehouse once per article however many line and image rows the joins produce.
        sql = "SELECT L.PRODUCTO, L.ARTICULO, MIN(IFNULL(CODIGO_EAN, '')), MIN(A.NOMBRE), (SELECT SUM(EX.STOCK) FROM EXISTENCIAS EX WHERE EX.PRODUCTO = L.PRODUCTO AND EX.ARTICULO = L.ARTICULO AND EX.ALMACEN = ?), MIN(A.PRECIO), " +
                "MAX(DOC.FECHA), MIN(L.CANTIDAD), MIN(L.PRECIO), MIN(L.PRECIO), " +
                "(SELECT COUNT(*) FROM OFERTA O WHERE A.ARTICULO = O.ARTICULO AND A.PRODUCTO = O.PRODUCTO) CONDICIONES, MIN(ID_IMAGEN) " +
                "FROM DOCUMENTOS_LINEAS L " +
                "INNER JOIN ARTICULOS A ON L.PRODUCTO = A.PRODUCTO AND L.ARTICULO = A.ARTICULO " +
                "INNER JOIN EXISTENCIAS E ON A.PRODUCTO = E.PRODUCTO AND A.ARTICULO = E.ARTICULO AND ALMACEN = " + cod_almacen + " " +
                "LEFT JOIN ARTICULOS_IMAGENES AI ON A.PRODUCTO = AI.PRODUCTO AND A.ARTICULO = AI.ARTICULO " +
                "LEFT JOIN DOCUMENTOS DOC ON L.IDDOCUMENTO = DOC.ID " +
                "WHERE ((IFNULL(L.PRODUCTO, '') <> '') AND " +
                "((IFNULL(A.NOMBRE, '') LIKE ? AND IFNULL(?, '') <> '') OR IFNULL(?, '') = '') " +
                "AND ((IFNULL(A.SECCION, '') = " + seccion + " AND IFNULL(" + seccion + ", '') <> '') OR IFNULL(" + seccion + ", '') = '') " +
                "AND ((IFNULL(A.GAMA, '') = " + gama + " AND IFNULL(" + gama + ", '') <> '') OR IFNULL(" + gama + ", '') = '') " +
                "AND ((IFNULL(A.MODELO, '') = " + modelo + " AND IFNULL(" + modelo + ", '') <> '') OR IFNULL(" + modelo + ", '') = '') " +
                "AND ((IFNULL(A.MARCA, -1) = " + marca + " AND IFNULL(" + marca + ", -1) <> -1) OR IFNULL(" + marca + ", -1) = -1) " +
                "AND (E.ALMACEN = " + cod_almacen + ")) " +
                "AND DOC.CLIENTE = ? " +
                "GROUP BY L.PRODUCTO, L.ARTICULO " +
                "ORDER BY L.PRODUCTO, L.ARTICULO";

        // Histórico del cliente en curso (el de las preferencias, el mismo que recibe Actividad_Articulos)
        int cliente = PreferenceManager.getDefaultSharedPreferences(context).getInt("cod_cliente", -1);
        // The five values follow placeholder order: warehouse for the stock subquery, the LIKE
        // pattern, nombre_aux twice, then the client code; with no stored client the code is -1.
        Cursor cursor = data.rawQuery(sql, new String[]{String.valueOf(cod_almacen), "%" + nombre + "%", nombre_aux, nombre_aux, String.valueOf(cliente)});
        JSONArray jarray = new JSONArray();

        while(cursor.moveToNext())
        {
            JSONObject object = new JSONObject();
            object.put("Articulo", cursor.getInt(1));
            // The _uv values come from the aggregates: the earliest-valued quantity, the latest
            // date and the lowest price over all of this client's lines for the article.
            object.put("Cantidad_UV", cursor.getDouble(7));
            object.put("CodigoEan", cursor.getString(2));
            object.put("Cualidades", "");
            // The discount is fixed at "0"; no discount column is read.
            object.put("Descuento_UV", "0");
            object.put("Fecha_UV", cursor.getString(6));
            object.put("Hay_Condiciones", cursor.getInt(10));
            object.put("IdImagen", cursor.getInt(11));
            object.put("Nombre", cursor.getString(3));
            object.put("Precio", cursor.getDouble(5));
            // Precio_Real_UV and Precio_UV read columns 8 and 9, both MIN(L.PRECIO), so they hold
            // the same value.
            object.put("Precio_Real_UV", cursor.getDouble(8));
            object.put("Precio_UV", cursor.getDouble(9));
            object.put("Producto", cursor.getString(0));
            object.put("Stock", cursor.getDouble(4));
            jarray.put(object);
        }

        cursor.close();
        data.close();
        bd.close();

        return convertJSONArrayToArrayPrepedido(jarray);
    }

    /**
     * Fills this instance with the full detail of the article given by its producto and articulo
     * fields, stock for warehouse almacen, its image ids, its offers and its per-warehouse stock.
     * When the main query finds no row it throws Excepcion with code 151 instead of filling
     * anything. The lists are appended to, not cleared, so a second call on the same object adds
     * duplicate entries.
     */
    public void obtenerDetalleArticulo(int almacen, Context context) throws Excepcion, Exception
    {
        String sql;
        BaseDatos bd = new BaseDatos(context);
        SQLiteDatabase data = bd.getWritableDatabase();

        // Columns: 0 PRODUCTO, 1 ARTICULO, 2 NOMBRE, 3 EAN, 4 PRECIO, 5 LOTE, 6 TIPOIVA, 7 to 9
        // section, range and model names from FILTRO_CLASIFICACION levels 1 to 3, 10 stock summed
        // in almacen, 11 brand name. The lookup needs a stock row in almacen, because E.ALMACEN is
        // tested in WHERE.
        sql = "SELECT A.PRODUCTO, " +
                "A.ARTICULO, A.NOMBRE, A.CODIGO_EAN, A.PRECIO, A.LOTE, A.TIPOIVA, " +
                "F1.NOMBRE SEC, F2.NOMBRE GAM, F3.NOMBRE MOD, SUM(E.STOCK) STOCK, M.NOMBRE " +
                "FROM ARTICULOS A " +
                "LEFT JOIN EXISTENCIAS E ON A.ARTICULO = E.ARTICULO AND A.PRODUCTO = E.PRODUCTO " +
                "LEFT JOIN MARCA M ON A.MARCA = M.CODIGO " +
                "LEFT JOIN FILTRO_CLASIFICACION F1 ON F1.TIPO = 1 AND F1.SECCION = A.SECCION " +
                "LEFT JOIN FILTRO_CLASIFICACION F2 ON F2.TIPO = 2 AND F2.SECCION = A.SECCION AND F2.GAMA = A.GAMA " +
                "LEFT JOIN FILTRO_CLASIFICACION F3 ON F3.TIPO = 3 AND F3.SECCION = A.SECCION AND F3.GAMA = A.GAMA AND F3.MODELO = A.MODELO " +
                "WHERE A.PRODUCTO = ? AND A.ARTICULO = " + articulo + " AND E.ALMACEN = " + almacen + " " +
                "GROUP BY A.PRODUCTO, A.ARTICULO, A.NOMBRE, A.CODIGO_EAN, A.PRECIO, A.LOTE, A.TIPOIVA, " +
                "F1.NOMBRE, F2.NOMBRE, F3.NOMBRE, M.NOMBRE";
        Cursor cursor = data.rawQuery(sql, new String[]{producto});

        // No row means the article is unknown or has no stock row in almacen; both end in the
        // exception below.
        if(cursor.moveToFirst())
        {
            codigo_ean = cursor.getString(3);
            // Values with no source column get fixed defaults: conversion 1, two decimals, not
            // obsolete.
            conversion = 1;
            cualidades = "";
            decimales = 2;
            descripcion = "";
            // disponible is set from the warehouse total, while stock keeps whatever value it had
            // before.
            disponible = cursor.getDouble(10);
            gama_nombre = cursor.getString(8);
            marca_nombre = cursor.getString(11);
            modelo_nombre = cursor.getString(9);
            nombre = cursor.getString(2);
            obsoleto = 0;
            precio = cursor.getDouble(4);
            seccion_nombre = cursor.getString(7);
            tipo_articulo = -1;
            tipo_iva = cursor.getInt(6);
            // Only LOTE equal to 1 maps to the lot type; any other value, 0 included, maps to the
            // normal type.
            tipo_producto = cursor.getInt(5) == 1 ? Constantes.PRODUCTO_LOTES : Constantes.PRODUCTO_NORMAL;
            valoracion = 0;

            // Ten price slots: slot 0 is the article price and slots 1 to 9 are 0.0, so a price of
            // 12.5 gives [12.5, 0.0, ..., 0.0].
            tarifas.add(cursor.getDouble(4));
            tarifas.add(0.0);
            tarifas.add(0.0);
            tarifas.add(0.0);
            tarifas.add(0.0);
            tarifas.add(0.0);
            tarifas.add(0.0);
            tarifas.add(0.0);
            tarifas.add(0.0);
            tarifas.add(0.0);

            sql = "SELECT ID_IMAGEN " +
                    "FROM ARTICULOS_IMAGENES AI " +
                    "WHERE AI.PRODUCTO = ? AND AI.ARTICULO = " + articulo;
            // Each cursor is closed before the variable is reassigned, otherwise the earlier
            // query's cursor would stay open.
            cursor.close();
            cursor = data.rawQuery(sql, new String[]{producto});
            while(cursor.moveToNext())
            {
                ids_imagenes.add(cursor.getInt(0));
            }

            // Joining ART on the gift's product and article puts the gift's name in column 11, the
            // only column after O.*.
            sql = "SELECT O.*, ART.NOMBRE " +
                    "FROM OFERTA O " +
                    "LEFT JOIN ARTICULOS ART ON O.PRODUCTO_REGALO = ART.PRODUCTO AND O.ARTICULO_REGALO = ART.ARTICULO " +
                    "WHERE O.PRODUCTO = ? AND O.ARTICULO = " + articulo;
            cursor.close();
            cursor = data.rawQuery(sql, new String[]{producto});
            while(cursor.moveToNext())
            {
                ArticuloCondicion articuloCondicion = new ArticuloCondicion();
                // Indexes 0 and 3 to 10 are positions in OFERTA's own column order through O.*, so
                // they shift if that table's columns change.
                articuloCondicion.setArticuloRegalo(cursor.getInt(7));
                articuloCondicion.setDescuento("");
                articuloCondicion.setDesdeCantidad(cursor.getDouble(4));
                articuloCondicion.setHastaCantidad(cursor.getDouble(5));
                articuloCondicion.setHastaFecha(cursor.getString(3));
                // The left join leaves the gift name null when no article matches the gift keys.
                articuloCondicion.setNombreRegalo(cursor.getString(11));
                articuloCondicion.setPrecio(0.0);
                articuloCondicion.setPrecioReal(0.0);
                articuloCondicion.setProductoRegalo(cursor.getString(6));
                articuloCondicion.setProporcionRegalado(cursor.getDouble(9));
                articuloCondicion.setProporcionVendido(cursor.getDouble(8));
                articuloCondicion.setTipo(cursor.getInt(0));
                articuloCondicion.setIndivisible(cursor.getInt(10));

                listaArticuloCondicion.add(articuloCondicion);
            }

            // One row per warehouse holding the article, across all warehouses rather than only
            // almacen.
            sql = "SELECT SUM(E.STOCK) STOCK, E.ALMACEN, AL.NOMBRE " +
                    "FROM EXISTENCIAS E " +
                    "LEFT JOIN ALMACEN AL ON E.ALMACEN = AL.CODIGO " +
                    "WHERE E.PRODUCTO = ? AND E.ARTICULO = " + articulo + " " +
                    "GROUP BY E.ALMACEN";
            cursor.close();
            cursor = data.rawQuery(sql, new String[]{producto});

            while(cursor.moveToNext())
            {
                Existencia existencia = new Existencia();
                existencia.setAlmacen(cursor.getInt(1));
                existencia.setNombreAlmacen(cursor.getString(2));
                existencia.setStock(cursor.getDouble(0));
                // Stock and available stock both get the same warehouse total.
                existencia.setDisponible(cursor.getDouble(0));
                listaExistencia.add(existencia);
            }
        }
        else
        {
            throw new Excepcion("No se pudo completar la operaci\u00f3n", 151);
        }

        cursor.close();
        data.close();
        bd.close();
    }

    /**
     * Loads this instance like obtenerDetalleArticulo but with the values needed for a document
     * line: a single price in tarifas, the name copied into descripcion, stock and disponible both
     * set to the warehouse total, and toca_existencia set to 1. It reads the same four queries on
     * one connection, and the lists are appended to, not cleared. The result of moveToFirst is not
     * checked, so when no row matches, the first getString call throws from the cursor.
     */
    public void obtenerArticulo(int almacen, Context context) throws Excepcion, Exception
    {
        String sql;
        BaseDatos bd = new BaseDatos(context);
        SQLiteDatabase data = bd.getWritableDatabase();

        sql = "SELECT A.PRODUCTO, " +
                "A.ARTICULO, A.NOMBRE, A.CODIGO_EAN, A.PRECIO, A.LOTE, A.TIPOIVA, " +
                "F1.NOMBRE SEC, F2.NOMBRE GAM, F3.NOMBRE MOD, SUM(E.STOCK) STOCK, M.NOMBRE " +
                "FROM ARTICULOS A " +
                "LEFT JOIN EXISTENCIAS E ON A.ARTICULO = E.ARTICULO AND A.PRODUCTO = E.PRODUCTO " +
                "LEFT JOIN MARCA M ON A.MARCA = M.CODIGO " +
                "LEFT JOIN FILTRO_CLASIFICACION F1 ON F1.TIPO = 1 AND F1.SECCION = A.SECCION " +
                "LEFT JOIN FILTRO_CLASIFICACION F2 ON F2.TIPO = 2 AND F2.SECCION = A.SECCION AND F2.GAMA = A.GAMA " +
                "LEFT JOIN FILTRO_CLASIFICACION F3 ON F3.TIPO = 3 AND F3.SECCION = A.SECCION AND F3.GAMA = A.GAMA AND F3.MODELO = A.MODELO " +
                "WHERE A.PRODUCTO = ? AND A.ARTICULO = " + articulo + " AND E.ALMACEN = " + almacen + " " +
                "GROUP BY A.PRODUCTO, A.ARTICULO, A.NOMBRE, A.CODIGO_EAN, A.PRECIO, A.LOTE, A.TIPOIVA, " +
                "F1.NOMBRE, F2.NOMBRE, F3.NOMBRE, M.NOMBRE";
        Cursor cursor = data.rawQuery(sql, new String[]{producto});

        cursor.moveToFirst();

        actividad = 0;
        aviso = "";
        codigo_ean = cursor.getString(3);
        conversion = 1;
        costo_manual = 0;
        cualidades = "";
        decimales = 2;
        // descripcion takes the article name from column 2, the same value as nombre.
        descripcion = cursor.getString(2);
        disponible = cursor.getDouble(10);
        formato = false;
        seccion_nombre = cursor.getString(7);
        gama_nombre = cursor.getString(8);
        modelo_nombre = cursor.getString(9);
        marca_nombre = cursor.getString(11);
        nombre = cursor.getString(2);
        obsoleto = 0;
        precio = cursor.getDouble(4);
        tarifas.add(precio); // Tarifa 0: la línea del documento la toma al aplicar una oferta
        // Both stock and disponible come from column 10, the sum over almacen.
        stock = cursor.getDouble(10);
        tipo_articulo = -1;
        tipo_iva = cursor.getInt(6);
        // A LOTE of 0 maps to the normal type and any other value to the lot type.
        tipo_producto = cursor.getInt(5) == 0 ? Constantes.PRODUCTO_NORMAL : Constantes.PRODUCTO_LOTES;
        toca_existencia = 1;
        valoracion = 0;

        sql = "SELECT ID_IMAGEN " +
                "FROM ARTICULOS_IMAGENES AI " +
                "WHERE AI.PRODUCTO = ? AND AI.ARTICULO = " + articulo;
        cursor.close();
        cursor = data.rawQuery(sql, new String[]{producto});
        while(cursor.moveToNext())
        {
            ids_imagenes.add(cursor.getInt(0));
        }

        // Columns after O.* follow OFERTA's column order, as in obtenerDetalleArticulo; column 11
        // is the joined article name.
        sql = "SELECT O.*, ART.NOMBRE " +
                "FROM OFERTA O " +
                "LEFT JOIN ARTICULOS ART ON O.PRODUCTO = ART.PRODUCTO AND O.ARTICULO = ART.ARTICULO " +
                "WHERE O.PRODUCTO = ? AND O.ARTICULO = " + articulo;
        cursor.close();
        cursor = data.rawQuery(sql, new String[]{producto});
        while(cursor.moveToNext())
        {
            ArticuloCondicion articuloCondicion = new ArticuloCondicion();
            articuloCondicion.setArticuloRegalo(cursor.getInt(7));
            articuloCondicion.setDescuento("");
            articuloCondicion.setDesdeCantidad(cursor.getDouble(4));
            articuloCondicion.setHastaCantidad(cursor.getDouble(5));
            articuloCondicion.setHastaFecha(cursor.getString(3));
            articuloCondicion.setNombreRegalo(cursor.getString(11));
            articuloCondicion.setPrecio(0.0);
            articuloCondicion.setPrecioReal(0.0);
            articuloCondicion.setProductoRegalo(cursor.getString(6));
            articuloCondicion.setProporcionRegalado(cursor.getDouble(9));
            articuloCondicion.setProporcionVendido(cursor.getDouble(8));
            articuloCondicion.setTipo(cursor.getInt(0));
            articuloCondicion.setIndivisible(cursor.getInt(10));

            listaArticuloCondicion.add(articuloCondicion);
        }

        // Per-warehouse totals over every warehouse, each stored with equal stock and available
        // values.
        sql = "SELECT SUM(E.STOCK) STOCK, E.ALMACEN, AL.NOMBRE " +
                "FROM EXISTENCIAS E " +
                "LEFT JOIN ALMACEN AL ON E.ALMACEN = AL.CODIGO " +
                "WHERE E.PRODUCTO = ? AND E.ARTICULO = " + articulo + " " +
                "GROUP BY E.ALMACEN";
        cursor.close();
        cursor = data.rawQuery(sql, new String[]{producto});

        while(cursor.moveToNext())
        {
            Existencia existencia = new Existencia();
            existencia.setAlmacen(cursor.getInt(1));
            existencia.setNombreAlmacen(cursor.getString(2));
            existencia.setStock(cursor.getDouble(0));
            existencia.setDisponible(cursor.getDouble(0));
            listaExistencia.add(existencia);
        }

        cursor.close();
        data.close();
        bd.close();
    }

    /**
     * Builds the load-request row for one article, taking its EAN, name, lot flag and stock summed
     * over all warehouses, since no warehouse filter is applied. Entries, exits and sales start at
     * zero and conversion at 1. moveToFirst is not checked, so an unknown article makes the first
     * cursor read throw. The JSON keys must match what
     * ArticuloSolicitudCarga.convertJSONObjectToObject reads.
     */
    public static ArticuloSolicitudCarga obtenerArticuloSolicitudCarga(String producto, int articulo, Context context) throws Excepcion, Exception
    {
        String sql;
        BaseDatos bd = new BaseDatos(context);
        SQLiteDatabase data = bd.getWritableDatabase();

        sql = "SELECT ART.CODIGO_EAN, ART.NOMBRE, ART.LOTE, SUM(E.STOCK) " +
                "FROM ARTICULOS ART " +
                "LEFT JOIN EXISTENCIAS E ON ART.ARTICULO = E.ARTICULO AND ART.PRODUCTO = E.PRODUCTO " +
                "WHERE ART.PRODUCTO = ? AND ART.ARTICULO = " + articulo + " " +
                "GROUP BY ART.CODIGO_EAN, ART.NOMBRE, ART.LOTE";

        Cursor cursor = data.rawQuery(sql, new String[]{producto});

        cursor.moveToFirst();

        JSONObject object = new JSONObject();
        object.put("CodigoEan", cursor.getString(0));
        object.put("Conversion", 1);
        object.put("Cualidades", "");
        object.put("Entradas", 0.0);
        object.put("Nombre", cursor.getString(1));
        object.put("Producto", producto);
        object.put("Salidas", 0.0);
        // The same total, passed through Varios.redondear with 2, feeds both Stock and Disponible.
        object.put("Stock", Varios.redondear(cursor.getDouble(3), 2));
        object.put("Disponible", Varios.redondear(cursor.getDouble(3), 2));
        // A LOTE of 0 maps to the normal type and any other value to the lot type.
        object.put("Tipo_Producto", cursor.getInt(2) == 0 ? Constantes.PRODUCTO_NORMAL : Constantes.PRODUCTO_LOTES);
        object.put("Valoracion", 0);
        object.put("Ventas", 0);
        object.put("articulo", articulo);

        cursor.close();
        data.close();
        bd.close();

        return ArticuloSolicitudCarga.convertJSONObjectToObject(object);
    }

    /**
     * Returns every OFERTA row for the article as ArticuloCondicion values, with the gift
     * article's name from the left join. The discount and both prices are fixed at "" and 0.0.
     * Column positions 0 and 3 to 10 come from O.*, so they follow OFERTA's column order. With no
     * offers the JSON array passed on is empty.
     */
    public static ArticuloCondicion[] obtenerCondicionesArticulo(String producto, int articulo, int cod_almacen, Context context) throws Excepcion, Exception
    {
        String sql;
        BaseDatos bd = new BaseDatos(context);
        SQLiteDatabase data = bd.getWritableDatabase();

        sql = "SELECT O.*, ART.NOMBRE " +
                "FROM OFERTA O " +
                "LEFT JOIN ARTICULOS ART ON O.PRODUCTO_REGALO = ART.PRODUCTO AND O.ARTICULO_REGALO = ART.ARTICULO " +
                "WHERE O.PRODUCTO = ? AND O.ARTICULO = " + articulo;
        Cursor cursor = data.rawQuery(sql, new String[]{producto});
        JSONArray jarray = new JSONArray();
        while(cursor.moveToNext())
        {
            JSONObject object = new JSONObject();
            object.put("Articulo_Regalo", cursor.getInt(7));
            object.put("Descuento", "");
            object.put("Desde_Cantidad", cursor.getDouble(4));
            object.put("Hasta_Cantidad", cursor.getDouble(5));
            object.put("Hasta_Fecha", cursor.getString(3));
            object.put("Nombre_Regalo", cursor.getString(11));
            object.put("Precio", 0.0);
            object.put("PrecioNeto", 0.0);
            object.put("Producto_Regalo", cursor.getString(6));
            object.put("Proporcion_Regalado", cursor.getDouble(9));
            object.put("Proporcion_Vendido", cursor.getDouble(8));
            object.put("Tipo", cursor.getInt(0));
            object.put("Indivisible", cursor.getInt(10));
            jarray.put(object);
        }

        cursor.close();
        data.close();
        bd.close();

        // The JSON keys written above must match the keys
        // ArticuloCondicion.convertJSONArrayToArray reads.
        return ArticuloCondicion.convertJSONArrayToArray(jarray);
    }

    /**
     * Keeps the query's row order: element i is built from JSON object i, and the array length
     * equals the row count.
     */
    private static Articulo[] convertJSONArrayToArrayConsulta(JSONArray jarray) throws JSONException
    {
        Articulo[] articulo = new Articulo[jarray.length()];
        for (int i = 0; i < jarray.length(); i++)
        {
            articulo[i] = convertJSONObjectToObjectConsulta(jarray.getJSONObject(i));
        }
        return articulo;
    }

    /**
     * Reads only the keys written by consultaArticulos; every other field keeps the constructor's
     * defaults.
     */
    private static Articulo convertJSONObjectToObjectConsulta(JSONObject object) throws JSONException
    {
        Articulo articulo = new Articulo();
        articulo.setArticulo(object.optInt("Articulo"));
        // A null column value makes the JSONObject drop its key, and optString then returns "", so
        // a missing EAN or name arrives as an empty string.
        articulo.setCodigoEan(object.optString("CodigoEan"));
        articulo.setCualidades(object.optString("Cualidades"));
        articulo.setHayCondiciones(object.optInt("Hay_Condiciones"));
        articulo.setIdImagen(object.optInt("IdImagen"));
        articulo.setNombre(object.optString("Nombre"));
        // optDouble returns NaN for a missing key; consultaArticulos always writes Precio and
        // Stock.
        articulo.setPrecio(object.optDouble("Precio"));
        articulo.setProducto(object.optString("Producto"));
        articulo.setStock(object.optDouble("Stock"));
        articulo.setTipoProducto(object.optInt("Tipo_Producto"));
        return articulo;
    }

    /**
     * Same mapping as the search converter, one Articulo per JSON object in order.
     */
    private static Articulo[] convertJSONArrayToArrayPrepedido(JSONArray jarray) throws JSONException
    {
        Articulo[] articulo = new Articulo[jarray.length()];
        for (int i = 0; i < jarray.length(); i++)
        {
            articulo[i] = convertJSONObjectToObjectPrepedido(jarray.getJSONObject(i));
        }
        return articulo;
    }

    /**
     * Reads the keys written by consultaArticulosPrepedido; Tipo_Producto is not among them, so it
     * stays -1.
     */
    private static Articulo convertJSONObjectToObjectPrepedido(JSONObject object) throws JSONException
    {
        Articulo articulo = new Articulo();
        articulo.setArticulo(object.optInt("Articulo"));
        articulo.setCandidadUv(object.optDouble("Cantidad_UV"));
        articulo.setCodigoEan(object.optString("CodigoEan"));
        articulo.setCualidades(object.optString("Cualidades"));
        articulo.setDescuentoUv(object.optString("Descuento_UV"));
        // A null document date drops the key, and optString turns it into "".
        articulo.setFechaUv(object.optString("Fecha_UV"));
        articulo.setHayCondiciones(object.optInt("Hay_Condiciones"));
        articulo.setIdImagen(object.optInt("IdImagen"));
        articulo.setNombre(object.optString("Nombre"));
        articulo.setPrecio(object.optDouble("Precio"));
        articulo.setPrecioRealUv(object.optDouble("Precio_Real_UV"));
        articulo.setPrecioUv(object.optDouble("Precio_UV"));
        articulo.setProducto(object.optString("Producto"));
        articulo.setStock(object.optDouble("Stock"));
        return articulo;
    }

    /**
     * Returns one Lote per EXISTENCIAS row of the article in cod_almacen, without grouping, so
     * every lot row keeps its own stock and expiry date. The result is empty when the article has
     * no rows in that warehouse.
     */
    public static Lote[] obtenerLotesArticulo(String producto, int articulo, int cod_almacen, Context context) throws Excepcion, Exception
    {
        String sql;
        BaseDatos bd = new BaseDatos(context);
        SQLiteDatabase data = bd.getWritableDatabase();

        sql = "SELECT E.LOTE, E.STOCK, E.FECHA_CADUCIDAD " +
                "FROM EXISTENCIAS E " +
                "WHERE E.ARTICULO = " + articulo + " AND E.PRODUCTO = ? AND E.ALMACEN = " + cod_almacen;
        Cursor cursor = data.rawQuery(sql, new String[]{producto});
        JSONArray jarray = new JSONArray();
        while(cursor.moveToNext())
        {
            JSONObject object = new JSONObject();
            object.put("Lote", cursor.getString(0));
            object.put("Stock", cursor.getDouble(1));
            object.put("FechaCaducidad", cursor.getString(2));
            // FechaUC is filled from the same expiry column as FechaCaducidad.
            object.put("FechaUC", cursor.getString(2));
            jarray.put(object);
        }

        cursor.close();
        data.close();
        bd.close();

        return Lote.convertJSONArrayToArrayLote(jarray);
    }

    // True if any of the measure bits (0x40, 0x80, 0x100) is set in tipo_producto
    public boolean isMedida()
    {
        // Each test needs every bit of its mask, not just one; the constructor's default of -1 has
        // all bits set, so an unloaded article reports true.
        return (this.tipo_producto & Constantes.PRODUCTO_MEDIDA_LARGO) == Constantes.PRODUCTO_MEDIDA_LARGO ||
                (this.tipo_producto & Constantes.PRODUCTO_MEDIDA_LARGOANCHO) == Constantes.PRODUCTO_MEDIDA_LARGOANCHO ||
                (this.tipo_producto & Constantes.PRODUCTO_MEDIDA_LARGOANCHOGRUESO) == Constantes.PRODUCTO_MEDIDA_LARGOANCHOGRUESO;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public int getArticulo() {
        return articulo;
    }

    public void setArticulo(int articulo) {
        this.articulo = articulo;
    }

    public String getProducto() {
        return producto;
    }

    public void setProducto(String producto) {
        this.producto = producto;
    }

    /**
     * -1 until a search or obtenerArticulo sets it; obtenerDetalleArticulo leaves it unchanged.
     */
    public double getStock() {
        return stock;
    }

    public void setStock(double stock) {
        this.stock = stock;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getUnidades() {
        return unidades;
    }

    public void setUnidades(String unidades) {
        this.unidades = unidades;
    }

    public String getDescuento() {
        return descuento;
    }

    /**
     * -1 until a search fills it; after that it is the number of OFERTA rows for the article.
     */
    public int getHayCondiciones() {
        return hay_condiciones;
    }

    public void setDescuento(String descuento) {
        this.descuento = descuento;
    }

    public double getPrecio() {
        return precio;
    }

    public void setPrecio(double precio) { this.precio = precio; }

    /**
     * unidades_carga gets no value in the constructor, so this returns null until setUnidadesCarga
     * is called.
     */
    public String getUnidadesCarga() {
        return unidades_carga;
    }

    public String getCualidades() {
        return cualidades;
    }

    public void setCualidades(String cualidades)
    { this.cualidades = cualidades; }

    public void setUnidadesCarga(String unidades_carga) { this.unidades_carga = unidades_carga; }

    public void setHayCondiciones(int hay_condiciones) { this.hay_condiciones = hay_condiciones; }

    public String getLote()
    {
       return lote;
    }

    public void setLote(String lote)
    { this.lote = lote; }

    public String getCodigoEan() {
        return codigo_ean;
    }

    public int getTipoIva() {
        return tipo_iva;
    }

    public double getConversion() {
        return conversion;
    }

    public int getValoracion() {
        return valoracion;
    }

    public int getTipoProducto() {
        return tipo_producto;
    }

    public int getTipoArticulo() {
        return tipo_articulo;
    }

    public String getSeccionNombre() {
        return seccion_nombre;
    }

    public String getGamaNombre() {
        return gama_nombre;
    }

    public String getModeloNombre() {
        return modelo_nombre;
    }

    public String getMarcaNombre() {
        return marca_nombre;
    }

    public int getObsoleto() {
        return obsoleto;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getValor() {
        return valor;
    }

    /**
     * Returns the list itself; the detail loaders append to this same list.
     */
    public ArrayList<ArticuloCondicion> getListaArticuloCondicion() {
        return listaArticuloCondicion;
    }

    public ArrayList<Existencia> getListaExistencia() {
        return listaExistencia;
    }

    /**
     * Returns the list itself, so changes made by callers are seen by this object; the loaders
     * append to it and never clear it.
     */
    public ArrayList<Double> getTarifas() {
        return tarifas;
    }

    public void setCodigoEan(String codigo_ean) {
        this.codigo_ean = codigo_ean;
    }

    public void setTipoIva(int tipo_iva) {
        this.tipo_iva = tipo_iva;
    }

    public void setConversion(double conversion) {
        this.conversion = conversion;
    }

    public void setValoracion(int valoracion) {
        this.valoracion = valoracion;
    }

    public void setTipoProducto(int tipo_producto) {
        this.tipo_producto = tipo_producto;
    }

    public void setTipoArticulo(int tipo_articulo) {
        this.tipo_articulo = tipo_articulo;
    }

    public void setSeccionNombre(String seccion_nombre) {
        this.seccion_nombre = seccion_nombre;
    }

    public void setGamaNombre(String gama_nombre) {
        this.gama_nombre = gama_nombre;
    }

    public void setModeloNombre(String modelo_nombre) {
        this.modelo_nombre = modelo_nombre;
    }

    public void setMarcaNombre(String marca_nombre) {
        this.marca_nombre = marca_nombre;
    }

    public void setObsoleto(int obsoleto) {
        this.obsoleto = obsoleto;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public void setListaArticuloCondicion(ArrayList<ArticuloCondicion> listaArticuloCondicion) {
        this.listaArticuloCondicion = listaArticuloCondicion;
    }

    public void setListaExistencia(ArrayList<Existencia> listaExistencia) {
        this.listaExistencia = listaExistencia;
    }

    /**
     * Sets numeric fields to -1 (decimales, disponible and the _uv values to 0) as "not loaded"
     * markers and strings to "". Every list starts empty and non-null, so the loaders can append
     * without null checks. Fields that set nothing here keep Java defaults: stock totals load
     * later, and unidades_carga stays null.
     */
    public Articulo()
    {
        this.articulo = -1;
        this.codigo_ean = "";
        this.cualidades = "";
        this.hay_condiciones = -1;
        this.nombre = "";
        this.producto = "";
        this.precio = -1;
        this.stock = -1;
        this.id_imagen = -1;

        this.candidad_uv = 0;
        this.descuento_uv = "";
        this.fecha_uv = "";
        this.precio_real_uv = 0;
        this.precio_uv = 0;

        this.fecha = "";
        this.unidades = "";
        this.descuento = "";

        this.decimales = 0;
        this.tipo_iva = -1;
        // conversion starts at -1 here; the detail loaders set it to 1.
        this.conversion = -1;
        this.valoracion = -1;
        this.tipo_producto = -1;
        this.tipo_articulo = -1;
        this.seccion_nombre = "";
        this.gama_nombre = "";
        this.modelo_nombre = "";
        this.marca_nombre = "";
        this.obsoleto = -1;
        this.descripcion = "";
        this.valor = "";
        this.actividad = 0;
        this.toca_existencia = -1;
        this.costo_manual = 0;
        this.formato = false;
        this.aviso = "";

        this.disponible = 0;
        this.cod_almacen = -1;
        // These lists must stay non-null for obtenerDetalleArticulo and obtenerArticulo, which
        // call add on them directly.
        this.ids_imagenes = new ArrayList<>();
        this.listaArticuloCondicion = new ArrayList<>();
        this.listaExistencia = new ArrayList<>();
        this.tarifas = new ArrayList<>();
        this.formatos = new ArrayList<>();
        this.medidas = new ArrayList<>();
        this.envases = new ArrayList<>();
    }

    public ArrayList<Formato> getFormatos() {
        return formatos;
    }

    public void setFormatos(ArrayList<Formato> formatos) {
        this.formatos = formatos;
    }

    /**
     * The detail loaders append to this list, so passing null here makes their next add fail.
     */
    public void setTarifas(ArrayList<Double> tarifas) {
        this.tarifas = tarifas;
    }

    public ArrayList<Envase> getEnvases() {
        return envases;
    }

    public void setEnvases(ArrayList<Envase> envases) {
        this.envases = envases;
    }

    public int getDecimales() {
        return decimales;
    }

    public void setDecimales(int decimales) {
        this.decimales = decimales;
    }

    public int getActividad() {
        return actividad;
    }

    public void setActividad(int actividad) {
        this.actividad = actividad;
    }

    public int getTocaExistencia() {
        return toca_existencia;
    }

    public void setTocaExistencia(int toca_existencia) {
        this.toca_existencia = toca_existencia;
    }

    public double getCandidadUv() {
        return candidad_uv;
    }

    public void setCandidadUv(double candidad_uv) {
        this.candidad_uv = candidad_uv;
    }

    public String getDescuentoUv() {
        return descuento_uv;
    }

    public void setDescuentoUv(String descuento_uv) {
        this.descuento_uv = descuento_uv;
    }

    public String getFechaUv() {
        return fecha_uv;
    }

    public void setFechaUv(String fecha_uv) {
        this.fecha_uv = fecha_uv;
    }

    public double getPrecioRealUv() {
        return precio_real_uv;
    }

    public void setPrecioRealUv(double precio_real_uv) {
        this.precio_real_uv = precio_real_uv;
    }

    public double getPrecioUv() {
        return precio_uv;
    }

    public void setPrecioUv(double precio_uv) {
        this.precio_uv = precio_uv;
    }

    public boolean isFormato() {
        return formato;
    }

    public void setFormato(boolean formato) {
        this.formato = formato;
    }

    public double getCostoManual() {
        return costo_manual;
    }

    public void setCostoManual(double costo_manual) {
        this.costo_manual = costo_manual;
    }

    public String getAviso() {
        return aviso;
    }

    public void setAviso(String aviso) {
        this.aviso = aviso;
    }

    public ArrayList<Medida> getMedidas() {
        return medidas;
    }

    public void setMedidas(ArrayList<Medida> medidas) {
        this.medidas = medidas;
    }

    /**
     * Smallest image id from the search methods; -1 when no search set it.
     */
    public int getIdImagen() {
        return id_imagen;
    }

    public void setIdImagen(int id_imagen)
    { this.id_imagen = id_imagen; }

    /**
     * Filled by the detail loaders with every image id of the article, in query order.
     */
    public ArrayList<Integer> getIdsImagenes() {
        return ids_imagenes;
    }

    public void setIdsImagenes(ArrayList<Integer> ids_imagenes) {
        this.ids_imagenes = ids_imagenes;
    }

    /**
     * Warehouse stock total from the detail loaders; 0 when neither has run.
     */
    public double getDisponible() {
        return disponible;
    }

    public void setDisponible(double disponible) { this.disponible = disponible; }

    /**
     * Stays -1 unless setCodAlmacen is called.
     */
    public int getCodAlmacen() {
        return cod_almacen;
    }

    public void setCodAlmacen(int cod_almacen) { this.cod_almacen = cod_almacen; }
}
