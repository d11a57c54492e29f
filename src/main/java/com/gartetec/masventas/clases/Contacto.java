package com.gartetec.masventas.clases;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetec.masventas.cad.BaseDatos;
import com.gartetec.masventas.excepciones.Excepcion;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contact of a customer, optionally tied to one installation. A contact built here carries a -1
 * code until a setter or query fills it.
 */
public class Contacto implements Serializable {
	private String nombre = "";
	private String mail = "";
	private String cargo = "";
	private String telefono = "";	
	private String dni = "";
	private int codigo = -1;
	private int responsable_mercancia = -1;
	private int cliente = -1;
	private int id_instalacion = -1;
	
	/**
	 *	Devuelve un Array de Contacto de leer tos de la tabla contactos de SQLite que correspondan a este cliente
	 *
	 * @param cod_cliente - Código del cliente.
	 * @param contexto - Contexto de la aplicación que se llama el móetodo.
	 * @return - (Contacto[]) Array de Contacto relacionados con este cliente.
	 */	
	public static Contacto[] consultaContactoCliente(int cod_cliente,Context contexto) throws Excepcion,Exception{
		BaseDatos bd = new BaseDatos(contexto);
		SQLiteDatabase data = bd.getWritableDatabase();
				
		// SELECT * is read by position below. Adding or reordering CONTACTOS columns shifts which
		// value lands in which field.
		String sql = "SELECT * FROM CONTACTOS WHERE CLIENTE = " + cod_cliente;
		
		Cursor cursor = data.rawQuery(sql,null);
		JSONObject object = null;
		JSONArray jarray = new JSONArray();
		while(cursor.moveToNext()){
			object = new JSONObject();
			// Column order assumed: 0 client, 1 code, 2 installation, 3 name, 4 phone, 5 position,
			// 6 mail, 7 goods-responsible flag.
			object.put("Cliente",cursor.getInt(0));
			object.put("Codigo",cursor.getInt(1));
			object.put("Id_Instalacion",cursor.getInt(2));
			object.put("Nombre",cursor.getString(3));
			object.put("Telefono",cursor.getString(4));
			object.put("Cargo",cursor.getString(5));
			object.put("Mail",cursor.getString(6));
			object.put("Responsable_mercancia",cursor.getInt(7));
			jarray.put(object);
		}
		cursor.close();
		data.close();
		bd.close();
		// No matching rows gives a zero-length array.
		return convertJSONArrayToArray(jarray);
	}
	
	/**
	 *	Devuelve un Array de Contacto de leer tos de la tabla contactos de SQLite que correspondan a este cliente y a esta instalación
	 *
	 * @param mac - No se utiliza.
	 * @param cod_cliente - Código del cliente.
	 * @param cod_instalacion - Código de la instalación del cliente.
	 * @param ip - No se utiliza.
	 * @param contexto - Contexto de la aplicación que se llama el móetodo.
	 * @return - (Contacto[]) Array de Contacto relacionados con esta instalación de este cliente.
	 */	
	public static Contacto[] consultaContactoInstalacion(String mac,int cod_cliente,int cod_instalacion,String ip,Context contexto) throws Excepcion,Exception{
		BaseDatos bd = new BaseDatos(contexto);
		SQLiteDatabase data = bd.getWritableDatabase();
				
		// Same mapping as consultaContactoCliente, narrowed to one installation. The mac and ip
		// arguments never reach the query.
		String sql = "SELECT * FROM CONTACTOS WHERE CLIENTE = " + cod_cliente + " AND INSTALACION = " + cod_instalacion;
		
		Cursor cursor = data.rawQuery(sql,null);
		JSONObject object = null;
		JSONArray jarray = new JSONArray();
		while(cursor.moveToNext()){
			object = new JSONObject();
			object.put("Cliente",cursor.getInt(0));
			object.put("Codigo",cursor.getInt(1));
			object.put("Id_Instalacion",cursor.getInt(2));
			object.put("Nombre",cursor.getString(3));
			object.put("Telefono",cursor.getString(4));
			object.put("Cargo",cursor.getString(5));
			object.put("Mail",cursor.getString(6));
			// These keys must match the ones read in convertJSONObjectToObject. A renamed key
			// silently falls back to "" or 0.
			object.put("Responsable_mercancia",cursor.getInt(7));
			jarray.put(object);
		}
		cursor.close();
		data.close();
		bd.close();
		return convertJSONArrayToArray(jarray);
	}	
	
	private static Contacto[] convertJSONArrayToArray(JSONArray jarray) throws JSONException{
		Contacto[] contactos = new Contacto[jarray.length()];
		for(int i=0;i<jarray.length();i++){
			contactos[i] = convertJSONObjectToObject(jarray.getJSONObject(i));
		}
		return contactos;
	}
	
	/**
	 * Missing keys become "" or 0. The queries in this class never put "NIF", so contacts they
	 * return always have an empty dni.
	 */
	private static Contacto convertJSONObjectToObject(JSONObject object) throws JSONException{
		Contacto contacto = new Contacto();
		contacto.setNombre(object.optString("Nombre"));
		contacto.setCodigo(object.optInt("Codigo"));
		contacto.setCargo(object.optString("Cargo"));
		contacto.setDni(object.optString("NIF"));
		contacto.setMail(object.optString("Mail"));
		contacto.setCliente(object.optInt("Cliente"));
		contacto.setTelefono(object.optString("Telefono"));
		contacto.setResponsableMercancia(object.optInt("Responsable_mercancia"));
		contacto.setIdInstalacion(object.optInt("Id_Instalacion"));
		return contacto;
	}	
	// ----------------------------GETTERS AND SETTERS---------------------------
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public String getMail() {
		return mail;
	}
	public void setMail(String mail) {
		this.mail = mail;
	}
	public String getCargo() {
		return cargo;
	}
	public void setCargo(String cargo) {
		this.cargo = cargo;
	}
	public String getTelefono() {
		return telefono;
	}
	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}
	public int getCodigo() {
		return codigo;
	}
	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}
	public int getResponsableMercancia() {
		return responsable_mercancia;
	}
	public void setResponsableMercancia(int responsable_mercancia) {
		this.responsable_mercancia = responsable_mercancia;
	}
	public int getCliente() {
		return cliente;
	}
	public void setCliente(int cliente) {
		this.cliente = cliente;
	}
	public int getIdInstalacion() {
		return id_instalacion;
	}
	public void setIdInstalacion(int id_instalacion) {
		this.id_instalacion = id_instalacion;
	}
	public String getDni() {
		return dni;
	}
	public void setDni(String dni) {
		this.dni = dni;
	}	
}
