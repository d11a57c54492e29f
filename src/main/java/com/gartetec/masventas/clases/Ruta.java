/*
 * Reads one entry of a route from the local SQLite tables and wraps it for navigation, while the
 * Ruta class itself is a plain holder of route fields with getters and setters. navegarClienteRuta
 * opens its own BaseDatos and looks up the route's highest or lowest ORDEN in CLIENTES_DE_RUTA. It
 * then selects the next, previous or current entry joined to its client and installation, and
 * packs the columns into a JSONObject for ClienteNavegacionRuta.convertJSONObjectToObject. The
 * "Orden" it passes on is a computed position code, not the raw ORDEN column, and the static
 * method uses no instance state.
 */
package com.gartetec.masventas.clases;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetec.masventas.cad.BaseDatos;

import org.json.JSONObject;

public class Ruta {

	private int codigo;
	private String nombre;
	private int cliente_actual;
	private int orden;
	private int cod_direccion;
	private String nota;
	
	/**
	 * Every int field starts at -1 and both strings at empty.
	 */
	public Ruta() {
		
		this.codigo = -1;
		this.nombre = "";
		this.cliente_actual = -1;
		this.orden = -1;
		this.cod_direccion = -1;
		this.nota = "";
		
	}
	
	/**
	 * Only codigo and nombre come from the arguments, in that reversed order; the rest get the
	 * same -1 and empty defaults as the no-argument constructor.
	 */
	public Ruta(String nombre, int codigo) {
		
		this.codigo = codigo;
		this.nombre = nombre;
		this.cliente_actual = -1;
		this.orden = -1;
		this.cod_direccion = -1;
		this.nota = "";
		
	}
				
	public int getCodigo() {
		return codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	
	public int getClienteActual() {
		return cliente_actual;
	}

	public void setClienteActual(int cliente_actual) {
		this.cliente_actual = cliente_actual;
	}
	
	public int getOrden() {
		return orden;
	}

	public void setOrden(int orden) {
		this.orden = orden;
	}
	
	public int getCodDireccion() {
		return cod_direccion;
	}

	public void setCodDireccion(int cod_direccion) {
		this.cod_direccion = cod_direccion;
	}
	
	public String getNota() {
		return nota;
	}

	public void setNota(String nota) {
		this.nota = nota;
	}

	/**
	 * opc picks the direction: 1 moves to the entry after orden, -1 to the one before it, and 0
	 * rereads the entry at orden. Only these three values run a query, and the cursor is read
	 * after the branches, so the caller must pass one of them.
	 */
	public static ClienteNavegacionRuta navegarClienteRuta(int cod_ruta, int orden, int opc, Context context) throws Exception {
		
		Cursor cursor = null;
		int ord = 0;
		String sql = null;

		BaseDatos bd = new BaseDatos(context);
		SQLiteDatabase data = bd.getWritableDatabase();

		if (opc == 1) {		
			// The route's maximum ORDEN serves twice: as the fallback row in the main query and as
			// the bound in the result check.
			String sql_aux = "SELECT MAX(ORDEN) FROM CLIENTES_DE_RUTA WHERE RUTA = " + cod_ruta;
			Cursor cursor_aux = data.rawQuery(sql_aux, null);		
			cursor_aux.moveToFirst();			
			int max = cursor_aux.getInt(0);
			cursor_aux.close();
						
			// Takes the lowest ORDEN above orden, or the row at the maximum, in ascending order
			// with LIMIT 1. With rows 1 to 5 and orden 3 this gives 4. With orden 5 nothing lies
			// above, so the OR clause returns row 5 again rather than an empty cursor. Column 8 is
			// CLR.ORDEN, and column 15 is 1 when the client has any installation.
			sql = "SELECT CLI.CODIGO, CLI.NOMBRE, IFNULL(CLI.ALIAS, '') ALIAS, " + 
				  "IFNULL(CLI.DOMICILIO, '') DOMICILIO, IFNULL(CLI.POBLACION, '') POBLACION, IFNULL(CLI.CP, '') CP, IFNULL(CLI.TELEFONO, '') TELEFONO, " +
				  "IFNULL(CLR.NOTA, '') NOTA, CLR.ORDEN, IFNULL(I.CODIGO, -1) INSTALACION, IFNULL(I.NOMBRE, '') INOMBRE, IFNULL(I.DOMICILIO, '') DDOMICILIO, " + 
				  "IFNULL(I.POBLACION, '') DPOBLACION, IFNULL(I.CP, '') DCP, IFNULL(I.TELEFONO, '') DTELEFONO, " +
				  " (SELECT CASE WHEN COUNT(I.CODIGO) > 0 THEN 1 ELSE 0 END FROM INSTALACIONES I WHERE I.CLIENTE = CLR.CLIENTE ) TIENE_INSTALACIONES " +
				  "FROM CLIENTES_DE_RUTA CLR " +
				  "LEFT JOIN CLIENTES CLI ON CLI.CODIGO = CLR.CLIENTE " +
				  "LEFT JOIN INSTALACIONES I ON CLR.CLIENTE = I.CLIENTE AND CLR.INSTALACION = I.CODIGO " +
				  "WHERE CLR.RUTA = " + cod_ruta + " " +
				  "AND (CLR.ORDEN > " + orden + " OR CLR.ORDEN = " + max + ") " +
				  "ORDER BY CLR.ORDEN LIMIT 1";								
			cursor = data.rawQuery(sql, null);
			cursor.moveToFirst();
			
			// The row's ORDEN is kept while it sits below the maximum. With max 5, ORDEN 4 gives 4,
			// and ORDEN 5, the last entry, gives -1.
			if (max > cursor.getInt(8)) {
				ord = cursor.getInt(8);
			} else {
				ord = -1;
			}			
		}
		
		if (opc == -1) {
			String sql_aux = "SELECT MIN(ORDEN) FROM CLIENTES_DE_RUTA WHERE RUTA = " + cod_ruta;
			Cursor cursor_aux = data.rawQuery(sql_aux, null);		
			cursor_aux.moveToFirst();			
			int min = cursor_aux.getInt(0);
			cursor_aux.close();
						
			// Same columns as the forward query, taking the highest ORDEN below orden with the
			// minimum as fallback, so from orden 1 with min 1 the first entry is returned again.
			sql = "SELECT CLI.CODIGO, CLI.NOMBRE, IFNULL(CLI.ALIAS, '') ALIAS, " + 
				  "IFNULL(CLI.DOMICILIO, '') DOMICILIO, IFNULL(CLI.POBLACION, '') POBLACION, IFNULL(CLI.CP, '') CP, IFNULL(CLI.TELEFONO, '') TELEFONO, " +
				  "IFNULL(CLR.NOTA, '') NOTA, CLR.ORDEN, IFNULL(I.CODIGO, -1) INSTALACION, IFNULL(I.NOMBRE, '') INOMBRE, IFNULL(I.DOMICILIO, '') DDOMICILIO, " + 
				  "IFNULL(I.POBLACION, '') DPOBLACION, IFNULL(I.CP, '') DCP, IFNULL(I.TELEFONO, '') DTELEFONO, " +
				  "(SELECT CASE WHEN COUNT(I.CODIGO) > 0 THEN 1 ELSE 0 END FROM INSTALACIONES I WHERE I.CLIENTE = CLR.CLIENTE ) TIENE_INSTALACIONES " + 
				  "FROM CLIENTES_DE_RUTA CLR " +
				  "LEFT JOIN CLIENTES CLI ON CLI.CODIGO = CLR.CLIENTE " +
				  "LEFT JOIN INSTALACIONES I ON CLR.CLIENTE = I.CLIENTE AND CLR.INSTALACION = I.CODIGO " +
				  "WHERE CLR.RUTA = " + cod_ruta + " " +
				  "AND (CLR.ORDEN < " + orden + " OR CLR.ORDEN = " + min + ") " +
				  "ORDER BY  CLR.ORDEN DESC LIMIT 1";								
			cursor = data.rawQuery(sql, null);
			cursor.moveToFirst();
			
			// This mirrors the forward case. With min 1, ORDEN 2 gives 2, and ORDEN 1, the first
			// entry, gives -1.
			if (min < cursor.getInt(8)) {
				ord = cursor.getInt(8);
			} else {
				ord = -1;
			}			
		}
		
		if (opc == 0) {
		
			String sql_aux = "SELECT MAX(ORDEN) FROM CLIENTES_DE_RUTA WHERE RUTA = " + cod_ruta + " ";						
			Cursor cursor_aux = data.rawQuery(sql_aux, null);										
			cursor_aux.moveToFirst();
			int max = cursor_aux.getInt(0);
			cursor_aux.close();
			
			sql = "SELECT CLI.CODIGO, CLI.NOMBRE, IFNULL(CLI.ALIAS, '') ALIAS, " + 
				  "IFNULL(CLI.DOMICILIO, '') DOMICILIO,  IFNULL(CLI.POBLACION, '') POBLACION, IFNULL(CLI.CP, '') CP, IFNULL(CLI.TELEFONO, '') TELEFONO, " + 
				  "IFNULL(CLR.NOTA, '') NOTA, CLR.ORDEN, IFNULL(I.CODIGO, -1) INSTALACION, IFNULL(I.NOMBRE, '') INOMBRE, IFNULL(I.DOMICILIO, '') DDOMICILIO, " +
				  "IFNULL(I.POBLACION, '') DPOBLACION, IFNULL(I.CP, '') DCP, IFNULL(I.TELEFONO, '') DTELEFONO, " +
				  "(SELECT CASE WHEN COUNT(I.CODIGO) > 0 THEN 1 ELSE 0 END FROM INSTALACIONES I WHERE I.CLIENTE = CLR.CLIENTE ) TIENE_INSTALACIONES " +
				  "FROM CLIENTES_DE_RUTA CLR " +
				  "LEFT JOIN CLIENTES CLI ON CLI.CODIGO = CLR.CLIENTE " +
				  "LEFT JOIN INSTALACIONES I ON CLR.CLIENTE = I.CLIENTE AND CLR.INSTALACION = I.CODIGO " +
				  "WHERE CLR.RUTA = " + cod_ruta + " " +
				  "AND CLR.ORDEN = " + orden + " " +
				  "LIMIT 1";								
			cursor = data.rawQuery(sql, null);
			cursor.moveToFirst();
			
			// With max 5, ORDEN 3 gives 3 and ORDEN 5 gives -2. A route whose max is 1 gives -1
			// for its single entry.
			if (max > cursor.getInt(8)) {
				ord = cursor.getInt(8);
			} else if ((max <= cursor.getInt(8)) && (max > 1)){
				ord = -2;
			} else {
				ord = -1;
			}
		}

		// Columns are copied by position, and Orden takes the computed ord instead of column 8.
		// Key IPoblacion takes column 12 (DPOBLACION), and DDomicilio takes column 11.
		JSONObject jcliente = new JSONObject();
		jcliente.put("Codigo", cursor.getInt(0));
		jcliente.put("Alias", cursor.getString(2));
		jcliente.put("Nombre", cursor.getString(1));
		jcliente.put("Domicilio", cursor.getString(3));
		jcliente.put("Poblacion", cursor.getString(4));
		jcliente.put("Cp", cursor.getString(5));
		jcliente.put("Telefono", cursor.getString(6));
		jcliente.put("Orden", ord);
		jcliente.put("Nota", cursor.getString(7));		
		jcliente.put("Instalacion", cursor.getInt(9));
		jcliente.put("INombre", cursor.getString(10));
		jcliente.put("IPoblacion", cursor.getString(12));
		jcliente.put("DDomicilio", cursor.getString(11));
		jcliente.put("DCp", cursor.getString(13));
		jcliente.put("DTelefono", cursor.getString(14));
		jcliente.put("Tiene_Instalacion", cursor.getInt(15));
				
		// Closing comes only after every column has been read, because the values are taken from
		// the open cursor.
		cursor.close();
		data.close();
		bd.close();

		return ClienteNavegacionRuta.convertJSONObjectToObject(jcliente);
	}

}
