package com.gartetec.masventas.clases;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetec.masventas.cad.BaseDatos;
import com.gartetec.masventas.excepciones.Excepcion;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ficha completa de un cliente. Los códigos sin valor son -1 y los textos nunca son nulos ("").
 * Un riesgo de -1 indica que el cliente no tiene límite de crédito.
 */
public class Cliente implements Serializable {

	private int codigo = -1; // Campo -> Codigo
	private String razon_social = ""; // Campo -> Nombre
	private String nombre_comercial = ""; // Campo -> Alias
	private String nif = ""; // Campo -> Nif
	private String domicilio = ""; // Campo -> Domicilio
	private String poblacion = ""; // Campo -> Poblacion
	private String CP = ""; // Campo -> Cp
	private String provincia = ""; // Campo -> Provincia
	private String telefono = ""; // Campo -> Telefono
	private String fax = ""; // Campo -> Fax
	private String mail = ""; // Campo -> Mail
	private String web = ""; // Campo -> Web
	private String observaciones = ""; // Campo -> Observaciones
	private String aviso = ""; // Campo -> Aviso
	private String descuento_linea = ""; // Campo -> DescuentoLinea
	// Recargo de equivalencia: "S" sí, "N" no, "E" exento
	private String recargo = "N"; // Campo -> Recargo
	// Índice de la tarifa dentro de Articulo.getTarifas()
	private int tarifa = 0; // Campo -> Tarifa
	private int medianero = -1; // Campo -> Medianero
	private String medianero_nombre = ""; // Campo -> MedianeroNombre
	private int zona = -1; // Campo -> Zona
	private String zona_nombre = ""; // Campo -> ZonaNombre
	private int tipo = -1; // Campo -> Tipo
	private String tipo_nombre = ""; // Campo -> TipoNombre
	private int forma_pago = -1; // Campo -> FormaPago
	private String forma_pago_nombre = ""; // Campo -> FormaPagoNombre
	private int forma_pago_tipo = -1; // Campo -> FormaPagoTipo
	private int dia_pago1 = -1; // Campo -> DiaPago1
	private int dia_pago2 = -1; // Campo -> DiaPago2
	private int dia_pago3 = -1; // Campo -> DiaPago3
	// Mes sin pagos (1-12); 0 ninguno
	private int mes_no_pago = 0; // Campo -> MesNoPago
	// Cuenta de domiciliación y nombre de su banco
	private String CCC = ""; // Campo -> Ccc
	private String banco_nombre = ""; // Campo -> BancoNombre
	private double riesgo = -1; // Campo -> Riesgo
	private double riesgo_consumido = 0; // Campo -> RiesgoConsumido
	private double riesgo_aviso = -1; // Campo -> RiesgoAviso
	private boolean riesgo_cancelado = false; // Campo -> RiesgoCancelado
	// Número de instalaciones del cliente
	private int tiene_instalaciones = 0; // Campo -> TieneInstalaciones
	private ArrayList<CuentaBancaria> cuentas_bancarias = new ArrayList<CuentaBancaria>(); // Campo -> CuentasBancarias

	public Cliente() {
	}

	/**
	 * Devuelve la ficha de un cliente leída de la tabla CLIENTES, con los nombres de su zona, tipo,
	 * medianero y forma de pago, sus cuentas bancarias, el número de instalaciones y el riesgo
	 * consumido (lo pendiente de cobro de sus albaranes y facturas).
	 * 
	 * @param cod_cliente - Código del cliente.
	 * @param context - Contexto de la aplicación que llama al método.
	 * @return - (Cliente) Cliente leído.
	 * @throws Excepcion - Si el cliente no existe.
	 */
	public static Cliente obtenerCliente(int cod_cliente, Context context) throws Excepcion, Exception {
		BaseDatos bd = new BaseDatos(context);
		SQLiteDatabase data = bd.getWritableDatabase();

		String[] args = new String[] { String.valueOf(cod_cliente) };

		// Las columnas se leen por posición más abajo.
		String sql = "SELECT CLI.CODIGO, CLI.NOMBRE, CLI.ALIAS, CLI.NIF, CLI.DOMICILIO, CLI.POBLACION, CLI.CP, "
				+ "CLI.PROVINCIA, CLI.TELEFONO, CLI.FAX, CLI.MAIL, CLI.WEB, CLI.OBSERVACIONES, CLI.AVISO, "
				+ "CLI.DESCUENTO_LINEA, CLI.RECARGO, CLI.TARIFA, CLI.MEDIANERO, MED.NOMBRE, CLI.ZONA, Z.NOMBRE, "
				+ "CLI.TIPO, T.NOMBRE, CLI.FORMA_PAGO, FP.NOMBRE, IFNULL(FP.TIPO, -1), CLI.DIA_PAGO_1, "
				+ "CLI.DIA_PAGO_2, CLI.DIA_PAGO_3, CLI.MES_NO_PAGO, CLI.CCC, "
				+ "(SELECT CB.NOMBRE FROM CUENTAS_BANCARIAS CB WHERE CB.CLIENTE = CLI.CODIGO AND CB.CCC = CLI.CCC LIMIT 1), "
				+ "CLI.RIESGO, CLI.RIESGO_AVISO, CLI.RIESGO_CANCELADO, "
				+ "(SELECT IFNULL(SUM(D.PENDIENTE), 0) FROM DOCUMENTOS D WHERE D.CLIENTE = CLI.CODIGO AND D.OPERACION <> 30), "
				+ "(SELECT COUNT(*) FROM INSTALACIONES I WHERE I.CLIENTE = CLI.CODIGO) "
				+ "FROM CLIENTES CLI "
				+ "LEFT JOIN CLIENTES MED ON MED.CODIGO = CLI.MEDIANERO "
				+ "LEFT JOIN ZONAS Z ON Z.CODIGO = CLI.ZONA "
				+ "LEFT JOIN TIPOS_CLIENTE T ON T.CODIGO = CLI.TIPO "
				+ "LEFT JOIN FORMAS_PAGO FP ON FP.CODIGO = CLI.FORMA_PAGO "
				+ "WHERE CLI.CODIGO = ?";

		Cursor cursor = data.rawQuery(sql, args);

		if (!cursor.moveToFirst()) {
			cursor.close();
			data.close();
			bd.close();
			throw new Excepcion("No se encontr\u00f3 el cliente", 151);
		}

		// Un valor NULL llega como null y JSONObject.put no guarda la clave, así que al convertir
		// queda "" o el valor por defecto.
		JSONObject object = new JSONObject();
		object.put("Codigo", cursor.getInt(0));
		object.put("Nombre", cursor.getString(1));
		object.put("Alias", cursor.getString(2));
		object.put("Nif", cursor.getString(3));
		object.put("Domicilio", cursor.getString(4));
		object.put("Poblacion", cursor.getString(5));
		object.put("Cp", cursor.getString(6));
		object.put("Provincia", cursor.getString(7));
		object.put("Telefono", cursor.getString(8));
		object.put("Fax", cursor.getString(9));
		object.put("Mail", cursor.getString(10));
		object.put("Web", cursor.getString(11));
		object.put("Observaciones", cursor.getString(12));
		object.put("Aviso", cursor.getString(13));
		object.put("DescuentoLinea", cursor.getString(14));
		object.put("Recargo", cursor.getString(15));
		object.put("Tarifa", cursor.getInt(16));
		object.put("Medianero", cursor.isNull(17) ? -1 : cursor.getInt(17));
		object.put("MedianeroNombre", cursor.getString(18));
		object.put("Zona", cursor.isNull(19) ? -1 : cursor.getInt(19));
		object.put("ZonaNombre", cursor.getString(20));
		object.put("Tipo", cursor.isNull(21) ? -1 : cursor.getInt(21));
		object.put("TipoNombre", cursor.getString(22));
		object.put("FormaPago", cursor.isNull(23) ? -1 : cursor.getInt(23));
		object.put("FormaPagoNombre", cursor.getString(24));
		object.put("FormaPagoTipo", cursor.getInt(25));
		object.put("DiaPago1", cursor.isNull(26) ? -1 : cursor.getInt(26));
		object.put("DiaPago2", cursor.isNull(27) ? -1 : cursor.getInt(27));
		object.put("DiaPago3", cursor.isNull(28) ? -1 : cursor.getInt(28));
		object.put("MesNoPago", cursor.getInt(29));
		object.put("Ccc", cursor.getString(30));
		object.put("BancoNombre", cursor.getString(31));
		object.put("Riesgo", cursor.isNull(32) ? -1 : cursor.getDouble(32));
		object.put("RiesgoAviso", cursor.isNull(33) ? -1 : cursor.getDouble(33));
		object.put("RiesgoCancelado", cursor.getInt(34));
		object.put("RiesgoConsumido", cursor.getDouble(35));
		object.put("TieneInstalaciones", cursor.getInt(36));
		cursor.close();

		// Cuentas bancarias del cliente
		cursor = data.rawQuery("SELECT CCC, NOMBRE FROM CUENTAS_BANCARIAS WHERE CLIENTE = ? ORDER BY CODIGO", args);
		JSONArray jcuentas = new JSONArray();
		while (cursor.moveToNext()) {
			JSONObject jcuenta = new JSONObject();
			jcuenta.put("Ccc", cursor.getString(0));
			jcuenta.put("Nombre", cursor.getString(1));
			jcuentas.put(jcuenta);
		}
		object.put("CuentasBancarias", jcuentas);

		cursor.close();
		data.close();
		bd.close();

		return convertJSONObjectToObject(object);
	}

	/**
	 * Busca clientes. Los filtros de texto valen "''" y los numéricos -1 cuando no se aplican.
	 * Con filtro de ruta se devuelve una fila por parada de la ruta, en su orden; sin él, una por
	 * cliente ordenadas por nombre.
	 * 
	 * @param nombre - Parte de la razón social o del nombre comercial, o el código del cliente.
	 * @param cod_provincia - Código de la provincia (dos dígitos).
	 * @param cp - Código postal o su comienzo.
	 * @param zona - Código de la zona.
	 * @param tipo - Código del tipo de cliente.
	 * @param ruta - Código de la ruta.
	 * @param vendedor - Código del vendedor.
	 * @param context - Contexto de la aplicación que llama al método.
	 * @return - (ClienteConsulta[]) Clientes encontrados; Actividad es el número de visitas de hoy.
	 */
	public static ClienteConsulta[] consultaCliente(String nombre, String cod_provincia, String cp, int zona,
			int tipo, int ruta, int vendedor, Context context) throws Excepcion, Exception {
		BaseDatos bd = new BaseDatos(context);
		SQLiteDatabase data = bd.getWritableDatabase();

		ArrayList<String> args = new ArrayList<String>();
		String sql;

		args.add(fechaHoy());
		if (ruta != -1) {
			sql = "SELECT CLI.CODIGO, CLI.NOMBRE, CLI.ALIAS, CLI.TELEFONO, CLR.ORDEN, IFNULL(CLR.INSTALACION, -1), "
					+ "I.NOMBRE, CLR.NOTA, "
					+ "(SELECT COUNT(*) FROM VISITAS V WHERE V.CLIENTE = CLI.CODIGO AND V.FECHA = ?) ACTIVIDAD "
					+ "FROM CLIENTES CLI "
					+ "INNER JOIN CLIENTES_DE_RUTA CLR ON CLR.CLIENTE = CLI.CODIGO AND CLR.RUTA = ? "
					+ "LEFT JOIN INSTALACIONES I ON I.CLIENTE = CLR.CLIENTE AND I.CODIGO = CLR.INSTALACION "
					+ "WHERE 1 = 1";
			args.add(String.valueOf(ruta));
		} else {
			sql = "SELECT CLI.CODIGO, CLI.NOMBRE, CLI.ALIAS, CLI.TELEFONO, 0, -1, '', '', "
					+ "(SELECT COUNT(*) FROM VISITAS V WHERE V.CLIENTE = CLI.CODIGO AND V.FECHA = ?) ACTIVIDAD "
					+ "FROM CLIENTES CLI "
					+ "WHERE 1 = 1";
		}

		if (filtroTexto(nombre)) {
			sql += " AND (CLI.NOMBRE LIKE ? OR CLI.ALIAS LIKE ? OR CAST(CLI.CODIGO AS TEXT) = ?)";
			args.add("%" + nombre + "%");
			args.add("%" + nombre + "%");
			args.add(nombre);
		}
		if (filtroTexto(cod_provincia)) {
			// El código de provincia son los dos primeros dígitos del código postal.
			sql += " AND (SUBSTR(CLI.CP, 1, 2) = ? "
					+ "OR CLI.PROVINCIA IN (SELECT P.NOM_PROVINCIA FROM PROVINCIA P WHERE P.COD_PROVINCIA = ?))";
			args.add(cod_provincia);
			args.add(cod_provincia);
		}
		if (filtroTexto(cp)) {
			sql += " AND CLI.CP LIKE ?";
			args.add(cp + "%");
		}
		if (zona != -1) {
			sql += " AND CLI.ZONA = ?";
			args.add(String.valueOf(zona));
		}
		if (tipo != -1) {
			sql += " AND CLI.TIPO = ?";
			args.add(String.valueOf(tipo));
		}
		if (vendedor != -1) {
			sql += " AND CLI.VENDEDOR = ?";
			args.add(String.valueOf(vendedor));
		}

		sql += (ruta != -1) ? " ORDER BY CLR.ORDEN" : " ORDER BY CLI.NOMBRE, CLI.CODIGO";

		Cursor cursor = data.rawQuery(sql, args.toArray(new String[args.size()]));
		JSONArray jarray = leerClientesConsulta(cursor);

		cursor.close();
		data.close();
		bd.close();

		return ClienteConsulta.convertJSONArrayToArray(jarray);
	}

	/**
	 * Devuelve las paradas de una ruta en su orden. Actividad es el número de visitas de hoy al
	 * cliente (0 = no visitado).
	 * 
	 * @param cod_ruta - Código de la ruta.
	 * @param context - Contexto de la aplicación que llama al método.
	 * @return - (ClienteConsulta[]) Paradas de la ruta; vacío si no tiene ninguna.
	 */
	public static ClienteConsulta[] consultaDetalleRuta(int cod_ruta, Context context) throws Excepcion, Exception {
		BaseDatos bd = new BaseDatos(context);
		SQLiteDatabase data = bd.getWritableDatabase();

		// Si la parada es una instalación con teléfono, se usa ese teléfono.
		String sql = "SELECT CLR.CLIENTE, CLI.NOMBRE, CLI.ALIAS, "
				+ "CASE WHEN IFNULL(I.TELEFONO, '') <> '' THEN I.TELEFONO ELSE CLI.TELEFONO END, "
				+ "CLR.ORDEN, IFNULL(CLR.INSTALACION, -1), I.NOMBRE, CLR.NOTA, "
				+ "(SELECT COUNT(*) FROM VISITAS V WHERE V.CLIENTE = CLR.CLIENTE AND V.FECHA = ?) ACTIVIDAD "
				+ "FROM CLIENTES_DE_RUTA CLR "
				+ "LEFT JOIN CLIENTES CLI ON CLI.CODIGO = CLR.CLIENTE "
				+ "LEFT JOIN INSTALACIONES I ON I.CLIENTE = CLR.CLIENTE AND I.CODIGO = CLR.INSTALACION "
				+ "WHERE CLR.RUTA = ? "
				+ "ORDER BY CLR.ORDEN";

		Cursor cursor = data.rawQuery(sql, new String[] { fechaHoy(), String.valueOf(cod_ruta) });
		JSONArray jarray = leerClientesConsulta(cursor);

		cursor.close();
		data.close();
		bd.close();

		return ClienteConsulta.convertJSONArrayToArray(jarray);
	}

	/**
	 * Convierte las filas de consultaCliente y consultaDetalleRuta (0 código, 1 razón social, 2
	 * nombre comercial, 3 teléfono, 4 orden, 5 instalación, 6 nombre de la instalación, 7 nota, 8
	 * actividad) en objetos JSON con las claves que lee ClienteConsulta.
	 */
	private static JSONArray leerClientesConsulta(Cursor cursor) throws JSONException {
		JSONArray jarray = new JSONArray();
		while (cursor.moveToNext()) {
			JSONObject object = new JSONObject();
			object.put("Codigo", cursor.getInt(0));
			object.put("Nombre", cursor.getString(1));
			object.put("Alias", cursor.getString(2));
			object.put("Telefono", cursor.getString(3));
			object.put("Orden", cursor.getInt(4));
			object.put("Instalacion", cursor.getInt(5));
			object.put("Instalacion_Nombre", cursor.getString(6));
			object.put("Nota", cursor.getString(7));
			object.put("Actividad", cursor.getInt(8));
			jarray.put(object);
		}
		return jarray;
	}

	/**
	 * Fecha de hoy con el formato con que se guardan las visitas ("d-M-yyyy", sin ceros).
	 */
	private static String fechaHoy() {
		Calendar calendar = Calendar.getInstance();
		return calendar.get(Calendar.DAY_OF_MONTH) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-"
				+ calendar.get(Calendar.YEAR);
	}

	/**
	 * Un filtro de texto se aplica si no es nulo, vacío ni "''".
	 */
	private static boolean filtroTexto(String valor) {
		return valor != null && !valor.equals("") && !valor.equals("''");
	}

	// Método para la conversión de un JSONObject a un objeto de esta clase
	private static Cliente convertJSONObjectToObject(JSONObject object) throws JSONException {
		Cliente cliente = new Cliente();

		cliente.setCodigo(object.optInt("Codigo", -1));
		cliente.setRazonSocial(object.optString("Nombre"));
		cliente.setNombreComercial(object.optString("Alias"));
		cliente.setNif(object.optString("Nif"));
		cliente.setDomicilio(object.optString("Domicilio"));
		cliente.setPoblacion(object.optString("Poblacion"));
		cliente.setCP(object.optString("Cp"));
		cliente.setProvincia(object.optString("Provincia"));
		cliente.setTelefono(object.optString("Telefono"));
		cliente.setFax(object.optString("Fax"));
		cliente.setMail(object.optString("Mail"));
		cliente.setWeb(object.optString("Web"));
		cliente.setObservaciones(object.optString("Observaciones"));
		cliente.setAviso(object.optString("Aviso"));
		cliente.setDescuentoLinea(object.optString("DescuentoLinea"));
		cliente.setRecargo(object.optString("Recargo", "N"));
		cliente.setTarifa(object.optInt("Tarifa", 0));
		cliente.setMedianero(object.optInt("Medianero", -1));
		cliente.setMedianeroNombre(object.optString("MedianeroNombre"));
		cliente.setZona(object.optInt("Zona", -1));
		cliente.setZonaNombre(object.optString("ZonaNombre"));
		cliente.setTipo(object.optInt("Tipo", -1));
		cliente.setTipoNombre(object.optString("TipoNombre"));
		cliente.setFormaPago(object.optInt("FormaPago", -1));
		cliente.setFormaPagoNombre(object.optString("FormaPagoNombre"));
		cliente.setFormaPagoTipo(object.optInt("FormaPagoTipo", -1));
		cliente.setDiaPago1(object.optInt("DiaPago1", -1));
		cliente.setDiaPago2(object.optInt("DiaPago2", -1));
		cliente.setDiaPago3(object.optInt("DiaPago3", -1));
		cliente.setMesNoPago(object.optInt("MesNoPago", 0));
		cliente.setCCC(object.optString("Ccc"));
		cliente.setBancoNombre(object.optString("BancoNombre"));
		cliente.setRiesgo(object.optDouble("Riesgo", -1));
		cliente.setRiesgoAviso(object.optDouble("RiesgoAviso", -1));
		cliente.setRiesgoCancelado(object.optInt("RiesgoCancelado", 0) == 1);
		cliente.setRiesgoConsumido(object.optDouble("RiesgoConsumido", 0));
		cliente.setTieneInstalaciones(object.optInt("TieneInstalaciones", 0));

		ArrayList<CuentaBancaria> cuentas = new ArrayList<CuentaBancaria>();
		JSONArray jcuentas = object.optJSONArray("CuentasBancarias");
		if (jcuentas != null) {
			for (int i = 0; i < jcuentas.length(); i++) {
				JSONObject jcuenta = jcuentas.getJSONObject(i);
				cuentas.add(new CuentaBancaria(jcuenta.optString("Ccc"), jcuenta.optString("Nombre")));
			}
		}
		cliente.setCuentasBancarias(cuentas);

		return cliente;
	}

	// ----------------------------GETTERS AND SETTERS---------------------------
	public int getCodigo() {
		return codigo;
	}
	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}
	public String getRazonSocial() {
		return razon_social;
	}
	public void setRazonSocial(String razon_social) {
		this.razon_social = razon_social;
	}
	public String getNombreComercial() {
		return nombre_comercial;
	}
	public void setNombreComercial(String nombre_comercial) {
		this.nombre_comercial = nombre_comercial;
	}
	public String getNif() {
		return nif;
	}
	public void setNif(String nif) {
		this.nif = nif;
	}
	public String getDomicilio() {
		return domicilio;
	}
	public void setDomicilio(String domicilio) {
		this.domicilio = domicilio;
	}
	public String getPoblacion() {
		return poblacion;
	}
	public void setPoblacion(String poblacion) {
		this.poblacion = poblacion;
	}
	public String getCP() {
		return CP;
	}
	public void setCP(String cP) {
		CP = cP;
	}
	public String getProvincia() {
		return provincia;
	}
	public void setProvincia(String provincia) {
		this.provincia = provincia;
	}
	public String getTelefono() {
		return telefono;
	}
	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}
	public String getFax() {
		return fax;
	}
	public void setFax(String fax) {
		this.fax = fax;
	}
	public String getMail() {
		return mail;
	}
	public void setMail(String mail) {
		this.mail = mail;
	}
	public String getWeb() {
		return web;
	}
	public void setWeb(String web) {
		this.web = web;
	}
	public String getObservaciones() {
		return observaciones;
	}
	public void setObservaciones(String observaciones) {
		this.observaciones = observaciones;
	}
	public String getAviso() {
		return aviso;
	}
	public void setAviso(String aviso) {
		this.aviso = aviso;
	}
	public String getDescuentoLinea() {
		return descuento_linea;
	}
	public void setDescuentoLinea(String descuento_linea) {
		this.descuento_linea = descuento_linea;
	}
	public String getRecargo() {
		return recargo;
	}
	public void setRecargo(String recargo) {
		this.recargo = recargo;
	}
	public int getTarifa() {
		return tarifa;
	}
	public void setTarifa(int tarifa) {
		this.tarifa = tarifa;
	}
	public int getMedianero() {
		return medianero;
	}
	public void setMedianero(int medianero) {
		this.medianero = medianero;
	}
	public String getMedianeroNombre() {
		return medianero_nombre;
	}
	public void setMedianeroNombre(String medianero_nombre) {
		this.medianero_nombre = medianero_nombre;
	}
	public int getZona() {
		return zona;
	}
	public void setZona(int zona) {
		this.zona = zona;
	}
	public String getZonaNombre() {
		return zona_nombre;
	}
	public void setZonaNombre(String zona_nombre) {
		this.zona_nombre = zona_nombre;
	}
	public int getTipo() {
		return tipo;
	}
	public void setTipo(int tipo) {
		this.tipo = tipo;
	}
	public String getTipoNombre() {
		return tipo_nombre;
	}
	public void setTipoNombre(String tipo_nombre) {
		this.tipo_nombre = tipo_nombre;
	}
	public int getFormaPago() {
		return forma_pago;
	}
	public void setFormaPago(int forma_pago) {
		this.forma_pago = forma_pago;
	}
	public String getFormaPagoNombre() {
		return forma_pago_nombre;
	}
	public void setFormaPagoNombre(String forma_pago_nombre) {
		this.forma_pago_nombre = forma_pago_nombre;
	}
	public int getFormaPagoTipo() {
		return forma_pago_tipo;
	}
	public void setFormaPagoTipo(int forma_pago_tipo) {
		this.forma_pago_tipo = forma_pago_tipo;
	}
	public int getDiaPago1() {
		return dia_pago1;
	}
	public void setDiaPago1(int dia_pago1) {
		this.dia_pago1 = dia_pago1;
	}
	public int getDiaPago2() {
		return dia_pago2;
	}
	public void setDiaPago2(int dia_pago2) {
		this.dia_pago2 = dia_pago2;
	}
	public int getDiaPago3() {
		return dia_pago3;
	}
	public void setDiaPago3(int dia_pago3) {
		this.dia_pago3 = dia_pago3;
	}
	public int getMesNoPago() {
		return mes_no_pago;
	}
	public void setMesNoPago(int mes_no_pago) {
		this.mes_no_pago = mes_no_pago;
	}
	public String getCCC() {
		return CCC;
	}
	public void setCCC(String cCC) {
		CCC = cCC;
	}
	public String getBancoNombre() {
		return banco_nombre;
	}
	public void setBancoNombre(String banco_nombre) {
		this.banco_nombre = banco_nombre;
	}
	public double getRiesgo() {
		return riesgo;
	}
	public void setRiesgo(double riesgo) {
		this.riesgo = riesgo;
	}
	public double getRiesgoConsumido() {
		return riesgo_consumido;
	}
	public void setRiesgoConsumido(double riesgo_consumido) {
		this.riesgo_consumido = riesgo_consumido;
	}
	public double getRiesgoAviso() {
		return riesgo_aviso;
	}
	public void setRiesgoAviso(double riesgo_aviso) {
		this.riesgo_aviso = riesgo_aviso;
	}
	public boolean isRiesgoCancelado() {
		return riesgo_cancelado;
	}
	public void setRiesgoCancelado(boolean riesgo_cancelado) {
		this.riesgo_cancelado = riesgo_cancelado;
	}
	public int getTieneInstalaciones() {
		return tiene_instalaciones;
	}
	public void setTieneInstalaciones(int tiene_instalaciones) {
		this.tiene_instalaciones = tiene_instalaciones;
	}
	public ArrayList<CuentaBancaria> getCuentasBancarias() {
		return cuentas_bancarias;
	}
	public void setCuentasBancarias(ArrayList<CuentaBancaria> cuentas_bancarias) {
		this.cuentas_bancarias = cuentas_bancarias;
	}
}
