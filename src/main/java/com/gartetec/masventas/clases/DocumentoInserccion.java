/*
 * Holds one sales document while it is being built on the device: header data, its lines, and
 * amounts grouped by tax type. Running totals are kept up to date as lines are added, changed or
 * removed, each change going through actualizarImportes, or are rebuilt from the whole line list
 * by recalcularImportesLinea. insertarPedido, insertarAlbaran and insertarFactura then write one
 * DOCUMENTOS row plus one DOCUMENTOS_LINEAS row per line, and return the new number. The insert
 * methods read totalBruto, totalCuotasIva and total exactly as they stand, so totals must be
 * brought up to date before inserting.
 */
package com.gartetec.masventas.clases;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.gartetec.masventas.cad.BaseDatos;
import com.gartetec.masventas.config.Constantes;
import com.gartetec.masventas.excepciones.Excepcion;
import com.gartetec.masventas.varios.Varios;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements Serializable, so every field, including the lines, the maps and the cached totals,
 * travels with the object when it is serialized.
 */
public class DocumentoInserccion implements Serializable {

	private int operacion = -1;
	private int serie = -1;
	private int codigo = -1;
	private int ejercicio = -1;
	private int cadena = -1;
	private int cod_cliente = -1;
	private int departamento = -1;
	private String fecha = "";
	private String fecha_prevista = "";
	private int forma_pago = -1;
	private int tipo_forma_pago;
	private int instalacion = -1;
	private String nom_instalacion = "";
	private String alias = "";
	private String nif = "";
	private String nombre = "";
	private String observaciones = "";
	/**
	 * Surcharge mode read by the tax calculations. "E" zeroes both quotas for a tax type, "S"
	 * computes VAT and surcharge, and "N" computes VAT only. Any other value leaves that type's
	 * map entries as they were.
	 */
	private String recargo = "";
	private int recurso = -1;
	private int subCliente = -1;
	private int sucursal = -1;
	private int tarifa = -1;
	/**
	 * Only IVADOCUMENTO_NORMAL and IVADOCUMENTO_B_IVA produce non-zero quotas. actualizarLineas
	 * also uses IVADOCUMENTO_B to show raw prices.
	 */
	private int tipoIvaDocumento = 0;
	private int tipoVenta = 0;
	/**
	 * Cached result of totalBruto + totalCuotasIva + totalCuotasRecargo, rounded to 2 decimals. It
	 * is only correct after actualizarImportes or recalcularImportesLinea has run.
	 */
	private double total = 0;
	private double totalBruto = 0;
	private String domicilio = "";
	private String poblacion = "";
	private String cP = "";
	private String provincia = "";
	private String telefono = "";
	private String fax = "";
	private int vendedor =-1;
	/**
	 * Only recalcularImportesLinea sets this, making it equal to total. The insert methods write
	 * total, not this field, into the PENDIENTE column.
	 */
	private double pendiente = 0;
	private int condicion_venta = 0;
	private List<Linea> lineas = new ArrayList<Linea>();
	/**
	 * Taxable base per tax-type code, each value rounded to 2 decimals. cuotasIva and
	 * cuotasRecargo use the same keys.
	 */
	private Map<Integer, Double> bases = new HashMap<Integer, Double>();
	private Map<Integer, Double> cuotasIva = new HashMap<Integer, Double>();
	private Map<Integer, Double> cuotasRecargo = new HashMap<Integer, Double>();
	private double totalCuotasIva;
	private double totalCuotasRecargo;
	private int codigo_pedido;
	private int serie_pedido;
	private int ejercicio_pedido;
	private int id_linea_reparto;


	/**
	 * Saves the document as an order and returns a JSON object with the new Codigo and an
	 * Ejercicio of 0. The lines are written after the header and reuse the header's ID as
	 * IDDOCUMENTO.
	 */
	public JSONObject insertarPedido(Context contexto) throws Excepcion, Exception {
		SharedPreferences preferencias = PreferenceManager.getDefaultSharedPreferences(contexto);

		BaseDatos bd = new BaseDatos(contexto);
		SQLiteDatabase baseDatos = bd.getWritableDatabase();
		String sql = "";

		//obtenemos la fecha actual
		Calendar c1 = Calendar.getInstance();
		DecimalFormat miFormato = new DecimalFormat("00");
		// Builds a "yyyy-MM-dd HH:mm:ss" string by hand. Calendar.MONTH counts from zero, hence
		// the +1, and "00" pads each part, so a MONTH value of 2 becomes "03".
		String fecha_actual = String.valueOf(c1.get(Calendar.YEAR)) +"-"+ miFormato.format(c1.get(Calendar.MONTH)+1)
				+"-"+ miFormato.format(c1.get(Calendar.DAY_OF_MONTH)) + " " + miFormato.format(c1.get(Calendar.HOUR_OF_DAY))
				+":"+ miFormato.format(c1.get(Calendar.MINUTE))+":"+ miFormato.format(c1.get(Calendar.SECOND));
		
		//generamos id
		Date date = new Date();
		// Milliseconds since the epoch act as the document ID. The same value links every line row
		// to this header.
		long id = date.getTime();

		//obtenemos codigo
		Cursor cursor = baseDatos.rawQuery("SELECT MAX(CODIGO) FROM DOCUMENTOS WHERE OPERACION = 30 AND SERIE = " + serie, null);
		// An aggregate query always returns exactly one row, even when no document of this
		// operation and series exists yet. The local codigo shadows the field, which stays
		// unchanged.
		cursor.moveToFirst();
		int codigo = cursor.getInt(0);
		codigo = codigo + 1;
		cursor.close();
		

			// Values are joined straight into the SQL text. Only fecha_actual is quoted. TOTAL and
			// PENDIENTE both receive total, and VENDEDOR takes the "recurso" preference, or -1
			// when it is absent.
			sql = "INSERT INTO DOCUMENTOS (OPERACION, ID, FECHA, SERIE, CODIGO, CLIENTE, TOTALBRUTO, TOTALIVA, PENDIENTE," +
					" TOTAL, VENDEDOR) VALUES " +
					"(" + Constantes.PEDIDO + ", " + id + ", " +
					"'" + fecha_actual + "', " +
					serie + ", " +
					codigo + ", " +
					cod_cliente + ", " +
					totalBruto + ", " +
					totalCuotasIva + ", " +
					total + ", " +
					total + ", " +
					preferencias.getInt("recurso", -1) + ")";
		
		
		baseDatos.execSQL(sql);
		
		//insertamos las lineas
		for (int i=0; i<lineas.size(); i++) {
			// Article, quantity, real price, tax type and amount are joined into the SQL. Product,
			// lot and discount are sent through the three ? placeholders, in that order.
			sql = "INSERT INTO DOCUMENTOS_LINEAS (IDDOCUMENTO, PRODUCTO, ARTICULO, LOTE, CANTIDAD, PRECIO, DTO, IVA, IMPORTE) " +
					"VALUES (" + id + ", " +
					"?, " +
					lineas.get(i).getArticulo() + ", " +
					"?, " +
					lineas.get(i).getCantidad() + ", " +
					lineas.get(i).getPrecioReal() + ", " +
					"?, " +
					lineas.get(i).getIva() + ", " +
					lineas.get(i).getImporteLinea() + ")";
			// The bind array order must match the placeholder order in the SQL: producto, then
			// lote, then descuento, each converted to a String.
			baseDatos.execSQL(sql, new Object[] {
					String.valueOf(lineas.get(i).getProducto()),
					String.valueOf(lineas.get(i).getLote()),
					String.valueOf(lineas.get(i).getDescuento()) });
		}


		JSONObject reg = new JSONObject();
		reg.put("Codigo", codigo);
		reg.put("Ejercicio", 0);
		
		// Closes the database and then the helper. If an insert throws first, neither close is
		// reached.
		baseDatos.close();
		bd.close();

		return reg;

	}
	
	/**
	 * Same steps as insertarPedido, except codes are counted among rows with operation 50 and the
	 * header is written with Constantes.ALBARAN.
	 */
	public JSONObject insertarAlbaran(Context contexto) throws Excepcion, Exception {
		SharedPreferences preferencias = PreferenceManager.getDefaultSharedPreferences(contexto);
		
		BaseDatos bd = new BaseDatos(contexto);
		SQLiteDatabase baseDatos = bd.getWritableDatabase();
		String sql = "";

		//obtenemos la fecha actual
		Calendar c1 = Calendar.getInstance();
		DecimalFormat miFormato = new DecimalFormat("00");
		String fecha_actual = String.valueOf(c1.get(Calendar.YEAR)) + "-" + miFormato.format(c1.get(Calendar.MONTH) + 1)
				+ "-" + miFormato.format(c1.get(Calendar.DAY_OF_MONTH)) + " " + miFormato.format(c1.get(Calendar.HOUR_OF_DAY))
				+ ":" + miFormato.format(c1.get(Calendar.MINUTE)) + ":" + miFormato.format(c1.get(Calendar.SECOND));

		//generamos id
		Date date = new Date();
		long id = date.getTime();

		//obtenemos codigo
		Cursor cursor = baseDatos.rawQuery("SELECT MAX(CODIGO) FROM DOCUMENTOS WHERE OPERACION = 50 AND SERIE = " + serie, null);
		cursor.moveToFirst();
		int codigo = cursor.getInt(0);
		codigo = codigo + 1;
		cursor.close();
		
		// Header row built the same way as the order header: TOTAL and PENDIENTE both receive
		// total, and VENDEDOR comes from the "recurso" preference.
		sql = "INSERT INTO DOCUMENTOS (OPERACION, ID, FECHA, SERIE, CODIGO, CLIENTE, TOTALBRUTO, TOTALIVA, PENDIENTE, TOTAL, VENDEDOR) VALUES " +
			"(" + Constantes.ALBARAN + ", " + id + ", " + 
			"'" + fecha_actual + "', " + 
			serie + ", " + 
			codigo + ", " + 
			cod_cliente + ", " + 
			totalBruto + ", " + 
			totalCuotasIva + ", " + 
			total + ", " + 
			total + ", " + 
			preferencias.getInt("recurso", -1) + ")";

		baseDatos.execSQL(sql);

		//insertamos las lineas
		for (int i = 0; i < lineas.size(); i++) {
			// Line rows are identical to the order path: header ID, concatenated numbers, and the
			// three bound strings.
			sql = "INSERT INTO DOCUMENTOS_LINEAS (IDDOCUMENTO, PRODUCTO, ARTICULO, LOTE, CANTIDAD, PRECIO, DTO, IVA, IMPORTE) " +
					"VALUES (" + id + ", " +
					"?, " +
					lineas.get(i).getArticulo() + ", " +
					"?, " +
					lineas.get(i).getCantidad() + ", " +
					lineas.get(i).getPrecioReal() + ", " +
					"?, " +
					lineas.get(i).getIva() + ", " +
					lineas.get(i).getImporteLinea() + ")";
			baseDatos.execSQL(sql, new Object[] {
					String.valueOf(lineas.get(i).getProducto()),
					String.valueOf(lineas.get(i).getLote()),
					String.valueOf(lineas.get(i).getDescuento()) });
		}

		
		JSONObject reg = new JSONObject();
		reg.put("Codigo", codigo);
		reg.put("Ejercicio", 0);

		baseDatos.close();
		bd.close();

		return reg;
		
	}
	
	/**
	 * Same steps as insertarPedido, except codes are counted among rows with operation 70 and the
	 * header is written with Constantes.FACTURA.
	 */
	public JSONObject insertarFactura(Context contexto) throws Excepcion, Exception {
		SharedPreferences preferencias = PreferenceManager.getDefaultSharedPreferences(contexto);
		
		BaseDatos bd = new BaseDatos(contexto);
		SQLiteDatabase baseDatos = bd.getWritableDatabase();
		String sql = "";

		//obtenemos la fecha actual
		Calendar c1 = Calendar.getInstance();
		DecimalFormat miFormato = new DecimalFormat("00");
		String fecha_actual = String.valueOf(c1.get(Calendar.YEAR)) + "-" + miFormato.format(c1.get(Calendar.MONTH) + 1)
				+ "-" + miFormato.format(c1.get(Calendar.DAY_OF_MONTH)) + " " + miFormato.format(c1.get(Calendar.HOUR_OF_DAY))
				+ ":" + miFormato.format(c1.get(Calendar.MINUTE)) + ":" + miFormato.format(c1.get(Calendar.SECOND));

		//generamos id
		Date date = new Date();
		long id = date.getTime();

		//obtenemos codigo
		Cursor cursor = baseDatos.rawQuery("SELECT MAX(CODIGO) FROM DOCUMENTOS WHERE OPERACION = 70 AND SERIE = " + serie, null);
		cursor.moveToFirst();
		int codigo = cursor.getInt(0);
		codigo = codigo + 1;
		cursor.close();
		
			// Invoice header, built like the others, with total stored as both TOTAL and
			// PENDIENTE.
			sql = "INSERT INTO DOCUMENTOS (OPERACION, ID, FECHA, SERIE, CODIGO, CLIENTE, TOTALBRUTO, TOTALIVA, PENDIENTE, TOTAL, VENDEDOR) VALUES " +
					"(" + Constantes.FACTURA + ", " + id + ", " + 
					"'" + fecha_actual + "', " + 
					serie + ", " + 
					codigo + ", " + 
					cod_cliente + ", " + 
					totalBruto + ", " + 
					totalCuotasIva + ", " + 
					total + ", " + 
					total + ", " +
					preferencias.getInt("recurso", -1) + ")";
		
		baseDatos.execSQL(sql);
		
		//insertamos las lineas
		for (int i=0; i<lineas.size(); i++) {

			sql = "INSERT INTO DOCUMENTOS_LINEAS (IDDOCUMENTO, PRODUCTO, ARTICULO, LOTE, CANTIDAD, PRECIO, DTO, IVA, IMPORTE) " +
					"VALUES (" + id + ", " +
					"?, " +
					lineas.get(i).getArticulo() + ", " +
					"?, " +
					lineas.get(i).getCantidad() + ", " +
					lineas.get(i).getPrecioReal() + ", " +
					"?, " +
					lineas.get(i).getIva() + ", " +
					lineas.get(i).getImporteLinea() + ")";
			
			// Bound values follow the placeholders in the line SQL: product, lot, discount.
			baseDatos.execSQL(sql, new Object[] {
					String.valueOf(lineas.get(i).getProducto()),
					String.valueOf(lineas.get(i).getLote()),
					String.valueOf(lineas.get(i).getDescuento()) });
		}

		
		JSONObject reg = new JSONObject();
		reg.put("Codigo", codigo);
		reg.put("Ejercicio", 0);

		baseDatos.close();
		bd.close();

		return reg;
		
	}

	/**
	 * Replaces the first line whose codigo matches. With no match the list is unchanged, and
	 * amounts are never touched, so callers adjust totals separately through
	 * modificarImporteLinea.
	 */
	public void modificarLinea(Linea linea) {
		for (int i=0; i<lineas.size(); i++) {
			if (lineas.get(i).getCodigo() == linea.getCodigo()) {
				lineas.set(i, linea);
				break;
			}
		}

	}

	/**
	 * Adds a line's base to the bucket for its tax type, creating the bucket when absent. It then
	 * recomputes that type's quota and the overall total. For example, a bucket of 10.00 plus a
	 * base of 5.50 becomes 15.50, and totalBruto rises by the same amount.
	 */
	public void insertarImporteLinea(int tipo_iva, double base_imponible, Context context, String cod_empresa) {
		if (bases.containsKey(tipo_iva)) {
			bases.put(tipo_iva, Varios.redondear(bases.get(tipo_iva) + base_imponible, 2));
		} else {
			bases.put(tipo_iva, Varios.redondear(base_imponible, 2));
		}

		totalBruto = Varios.redondear(totalBruto + base_imponible, 2);

		actualizarImportes(tipo_iva, context, cod_empresa);

	}
	
	/**
	 * The tax type must already have a bucket: bases.get returns null otherwise, and unboxing it
	 * throws NullPointerException. A bucket that reaches 0 stays in the map.
	 */
	public void eliminarImporteLinea(int tipo_iva, double base_imponible, Context context, String cod_empresa) {
		bases.put(tipo_iva, Varios.redondear(bases.get(tipo_iva) - base_imponible, 2));
		totalBruto = Varios.redondear(totalBruto - base_imponible, 2);
		
		actualizarImportes(tipo_iva, context, cod_empresa);
	}

	/**
	 * Removes every line carrying this order-line id, not only the first. Amounts are not
	 * recalculated here.
	 */
	public void eliminarLineaOrdenReparto(int id_linea_pedido) {
		for (int i=0; i<lineas.size(); i++) {
			if (lineas.get(i).getIdLineaPedido() == id_linea_pedido) {
				lineas.remove(i);
				// se vuelve a recorrer la lista desde el principio
				i=-1;
			}

		}

	}

	/**
	 * Swaps a line's old base for its new one within the same tax type. With a bucket of 20.00,
	 * old 5.00 and new 7.50, the bucket goes 15.00 then 22.50, and totalBruto rises by 2.50. Like
	 * eliminarImporteLinea, it requires the bucket to exist.
	 */
	public void modificarImporteLinea(int tipo_iva, double base_imponible_n, double base_imponible_v, Context context, String cod_empresa) {
		bases.put(tipo_iva, Varios.redondear(bases.get(tipo_iva) - base_imponible_v, 2));
		bases.put(tipo_iva, Varios.redondear(bases.get(tipo_iva) + base_imponible_n, 2));
		// Each term is rounded separately, but the resulting totalBruto itself is not rounded
		// here.
		totalBruto = totalBruto - Varios.redondear(base_imponible_v, 2) + Varios.redondear(base_imponible_n, 2);

		actualizarImportes(tipo_iva, context, cod_empresa);
	}
	
	/**
	 * Recomputes only the quotas for the given tax type, taking percentages from BaseDatos. It
	 * then re-sums all quota entries and rebuilds total. Buckets for other types keep their last
	 * computed quotas.
	 */
	private void actualizarImportes(int tipo_iva, Context context, String cod_empresa) {
		BaseDatos bd = new BaseDatos(context);
		double cuotaIva = 0;
		double cuotaRecargo = 0;

		if (tipoIvaDocumento == Constantes.IVADOCUMENTO_NORMAL || tipoIvaDocumento == Constantes.IVADOCUMENTO_B_IVA) {
			// "E" stores zero in both maps, so the type contributes a base but no tax.
			if (recargo.equals("E")) {
				cuotasIva.put(tipo_iva, Varios.redondear(cuotaIva, 2));
				cuotasRecargo.put(tipo_iva, Varios.redondear(cuotaRecargo, 2));
			}
			// "S" computes both the VAT and the surcharge from the type's current base and the
			// percentages stored for that type.
			if (recargo.equals("S")) {
				cuotaIva = Varios.calcularPorcentaje(bases.get(tipo_iva), bd.obtenerIva(tipo_iva));
				cuotasIva.put(tipo_iva, Varios.redondear(cuotaIva, 2));
				cuotaRecargo = Varios.calcularPorcentaje(bases.get(tipo_iva), bd.obtenerRecargo(tipo_iva));
				cuotasRecargo.put(tipo_iva, Varios.redondear(cuotaRecargo, 2));

			}
			// "N" computes VAT only and leaves any earlier surcharge entry for this type as it
			// was.
			if (recargo.equals("N")) {
				cuotaIva = Varios.calcularPorcentaje(bases.get(tipo_iva), bd.obtenerIva(tipo_iva));
				cuotasIva.put(tipo_iva, Varios.redondear(cuotaIva, 2));

			}

		} else {
			// Document tax types other than NORMAL and B_IVA carry no tax, so both quotas are
			// zero.
			cuotasIva.put(tipo_iva, Varios.redondear(cuotaIva, 2));
			cuotasRecargo.put(tipo_iva, Varios.redondear(cuotaRecargo, 2));
		}


		//IVA
		totalCuotasIva = 0;
		
		// Totals are rebuilt from the full maps rather than adjusted incrementally, so an earlier
		// quota for another type is always counted once.
		for (Map.Entry<Integer, Double> e : cuotasIva.entrySet()) {
			totalCuotasIva = totalCuotasIva + Varios.redondear(e.getValue(), 2);
		}

		// Recargo
		totalCuotasRecargo = 0;

		for (Map.Entry<Integer, Double> e : cuotasRecargo.entrySet()) {
			totalCuotasRecargo = totalCuotasRecargo + Varios.redondear(e.getValue(), 2);
		}
		
		// For example, VAT quotas of 21.00 and 1.00, a surcharge of 5.20 and totalBruto of 105.00
		// give a total of 132.20.
		total = Varios.redondear(totalBruto + totalCuotasIva + totalCuotasRecargo, 2);

		bd.close();


	}

	/**
	 * Builds bases, quotas and totals again from the line list alone, which also undoes any drift
	 * left by earlier incremental changes.
	 */
	public void recalcularImportesLinea(Context context, String cod_empresa) {
		BaseDatos bd = new BaseDatos(context);
		
		// Rebuilds bases and cuotas from the current lines. If the list is empty, every amount is
		// left at zero.
		bases.clear();
		cuotasIva.clear();
		cuotasRecargo.clear();
		totalBruto = 0;
		totalCuotasIva = 0;
		totalCuotasRecargo = 0;
		total = 0;
		pendiente = 0;
			

		for (Linea lp : lineas) {
			double cuotaIva = 0;
			double cuotaRecargo = 0;
			
			// Each line adds to the cumulative base for its tax type. The quota for that type is
			// then recomputed from the whole accumulated base, so after that type's last line it
			// reflects every line of that type.
			if (bases.containsKey(lp.getIva())) {
				bases.put(lp.getIva(), Varios.redondear(bases.get(lp.getIva()) + lp.getImporteLinea(), 2));
			} else {
				bases.put(lp.getIva(), Varios.redondear(lp.getImporteLinea(), 2));
			}

			if (tipoIvaDocumento == Constantes.IVADOCUMENTO_NORMAL || tipoIvaDocumento == Constantes.IVADOCUMENTO_B_IVA) {
				if (recargo.equals("E")) {
					cuotasIva.put(lp.getIva(), Varios.redondear(cuotaIva, 2));
					cuotasRecargo.put(lp.getIva(), Varios.redondear(cuotaRecargo, 2));
				}
				if (recargo.equals("S")) {
					cuotaIva = Varios.calcularPorcentaje(bases.get(lp.getIva()), bd.obtenerIva(lp.getIva()));
					cuotasIva.put(lp.getIva(), Varios.redondear(cuotaIva, 2));
					cuotaRecargo = Varios.calcularPorcentaje(bases.get(lp.getIva()), bd.obtenerRecargo(lp.getIva()));
					cuotasRecargo.put(lp.getIva(), Varios.redondear(cuotaRecargo, 2));

				}
				if (recargo.equals("N")) {
					cuotaIva = Varios.calcularPorcentaje(bases.get(lp.getIva()), bd.obtenerIva(lp.getIva()));
					cuotasIva.put(lp.getIva(), Varios.redondear(cuotaIva, 2));

				}

			} else {
				cuotasIva.put(lp.getIva(), Varios.redondear(cuotaIva, 2));
				cuotasRecargo.put(lp.getIva(), Varios.redondear(cuotaRecargo, 2));
			}


			//IVA
			totalCuotasIva = 0;

			// Re-summed after every line, so after the loop they hold the sums over all tax types.
			for (Map.Entry<Integer, Double> e : cuotasIva.entrySet()) {
				totalCuotasIva = totalCuotasIva + Varios.redondear(e.getValue(), 2);
			}

			// Recargo
			totalCuotasRecargo = 0;

			for (Map.Entry<Integer, Double> e : cuotasRecargo.entrySet()) {
				totalCuotasRecargo = totalCuotasRecargo + Varios.redondear(e.getValue(), 2);
			}

			totalBruto = Varios.redondear(totalBruto + lp.getImporteLinea(), 2);

			total = Varios.redondear(totalBruto + totalCuotasIva + totalCuotasRecargo, 2);
			// The pending amount is reset to the full total, so any value set earlier through
			// setPendiente is lost.
			pendiente = total;
		}

		bd.close();
	}

	/**
	 * Sets only each line's display price and amount, and the document's tax type on each line.
	 * Document totals are not changed.
	 */
	public void actualizarLineas(Context context, String cod_empresa, boolean iva_incluido) {
		BaseDatos bd = new BaseDatos(context);

		for (Linea linea : lineas) {

			// Documents of type B show stored price and amount as they are, regardless of
			// iva_incluido.
			if (tipoIvaDocumento == Constantes.IVADOCUMENTO_B) {
				linea.setTipoIvaDocumento(tipoIvaDocumento);
				linea.setPrecioInterfaz(linea.getPrecio());
				linea.setImporteInterfaz(linea.getImporteLinea());

			} else {
				linea.setTipoIvaDocumento(tipoIvaDocumento);

				if (iva_incluido) {
					double precio = Varios.redondear(linea.getPrecio(), 4);
					// The price is rounded to 4 decimals, VAT for the line's tax type is added,
					// and the discount is then subtracted to give the real unit price.
					precio = Varios.redondear(Varios.aplicarIVA(precio, bd.obtenerIva(linea.getIva()), 0), 4);
					double precioReal = Varios.redondear(precio - Varios.calculoDescuento(precio, linea.getDescuento()), 4);
			
					double cantidad = linea.getCantidad();
					// A line whose reserva is 1 is valued by its reserved quantity instead of its
					// ordered quantity.
					if (linea.getReserva() == 1) {
						cantidad = linea.getReservas();
					}
					
					// For example, a real price of 2.5000 and a quantity of 4 give an amount of
					// 10.00.
					double importe = Varios.redondear(precioReal * cantidad, 2);
					linea.setPrecioInterfaz(precio);
					linea.setImporteInterfaz(importe);
				} else {
					// Without VAT included, the interface shows the stored price and line amount
					// unchanged.
					linea.setPrecioInterfaz(linea.getPrecio());
					linea.setImporteInterfaz(linea.getImporteLinea());
				}
			}
		}

		bd.close();
	}

	public int getCodCliente() {
		return cod_cliente;
	}

	public void setCodCliente(int cod_cliente) {
		this.cod_cliente = cod_cliente;
	}

	public int getDepartamento() {
		return departamento;
	}

	public void setDepartamento(int departamento) {
		this.departamento = departamento;
	}

	public String getFecha() {
		return fecha;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public String getFechaPrevista() {
		return fecha_prevista;
	}

	public void setFechaPrevista(String fecha_prevista) {
		this.fecha_prevista = fecha_prevista;
	}

	public int getFormaPago() {
		return forma_pago;
	}

	public void setFormaPago(int forma_pago) {
		this.forma_pago = forma_pago;
	}

	public int getTipoFormaPago() {
		return tipo_forma_pago;
	}

	public void setTipoFormaPago(int tipo_forma_pago) {
		this.tipo_forma_pago = tipo_forma_pago;
	}

	public int getInstalacion() {
		return instalacion;
	}

	public void setInstalacion(int instalacion) {
		this.instalacion = instalacion;
	}

	public String getNif() {
		return nif;
	}

	public void setNif(String nif) {
		this.nif = nif;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getObservaciones() {
		return observaciones;
	}

	public void setObservaciones(String observaciones) {
		this.observaciones = observaciones;
	}

	public String getRecargo() {
		return recargo;
	}

	public void setRecargo(String recargo) {
		this.recargo = recargo;
	}

	public int getRecurso() {
		return recurso;
	}

	public void setRecurso(int recurso) {
		this.recurso = recurso;
	}

	public int getSubCliente() {
		return subCliente;
	}

	public void setSubCliente(int subCliente) {
		this.subCliente = subCliente;
	}

	public int getSucursal() {
		return sucursal;
	}

	public void setSucursal(int sucursal) {
		this.sucursal = sucursal;
	}

	public int getTarifa() {
		return tarifa;
	}

	public void setTarifa(int tarifa) {
		this.tarifa = tarifa;
	}

	public int getTipoIvaDocumento() {
		return tipoIvaDocumento;
	}

	public void setTipoIvaDocumento(int tipoIvaDocumento) {
		this.tipoIvaDocumento = tipoIvaDocumento;
	}

	public int getTipoVenta() {
		return tipoVenta;
	}

	public void setTipoVenta(int tipoVenta) {
		this.tipoVenta = tipoVenta;
	}

	public double getTotal() {
		return total;
	}

	/**
	 * Overwrites the cached total directly. The next actualizarImportes or recalcularImportesLinea
	 * call replaces it.
	 */
	public void setTotal(double total) {
		this.total = total;
	}

	public double getTotalBruto() {
		return totalBruto;
	}

	/**
	 * Setting the gross total by hand breaks its match with the sum of bases until
	 * recalcularImportesLinea runs.
	 */
	public void setTotalBruto(double totalBruto) {
		this.totalBruto = totalBruto;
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
		return cP;
	}

	public void setCP(String cP) {
		this.cP = cP;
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

	public int getCondicionVenta() {
		return condicion_venta;
	}

	public void setCondicionVenta(int condicionVenta) {
		this.condicion_venta = condicionVenta;
	}

	/**
	 * Returns the live list, so changes made through it act on this document but do not update its
	 * amounts.
	 */
	public List<Linea> getLineas() {
		return lineas;
	}

	/**
	 * Stores the given list itself. The amounts are not recomputed until recalcularImportesLinea
	 * is called.
	 */
	public void setLineas(ArrayList<Linea> lineas) {
		this.lineas = lineas;
	}

	public double getTotalCuotasIva() {
		return totalCuotasIva;
	}

	public void setTotalCuotasIva(double totalCuotasIva) {
		this.totalCuotasIva = totalCuotasIva;
	}

	public double getTotalCuotasRecargo() {
		return totalCuotasRecargo;
	}

	public void setTotalCuotasRecargo(double totalCuotasRecargo) {
		this.totalCuotasRecargo = totalCuotasRecargo;
	}
	
	public int getCodigoPedido() {
		return codigo_pedido;
	}

	public void setCodigoPedido(int codigo_pedido) {
		this.codigo_pedido = codigo_pedido;
	}

	public int getSeriePedido() {
		return serie_pedido;
	}

	public void setSeriePedido(int serie_pedido) {
		this.serie_pedido = serie_pedido;
	}

	public int getEjercicioPedido() {
		return ejercicio_pedido;
	}

	public void setEjercicioPedido(int ejercicio_pedido) {
		this.ejercicio_pedido = ejercicio_pedido;
	}

	public int getIdLineaReparto() {
		return id_linea_reparto;
	}

	public void setIdLineaReparto(int id_linea_reparto) {
		this.id_linea_reparto = id_linea_reparto;
	}

	public int getCadena() {
		return cadena;
	}

	public void setCadena(int cadena) {
		this.cadena = cadena;
	}
	
	/**
	 * Returns the live map. Changing it bypasses the total calculations.
	 */
	public Map<Integer, Double> getBases() {
		return bases;
	}

	public void setBases(Map<Integer, Double> bases) {
		this.bases = bases;
	}

	public Map<Integer, Double> getCuotasIva() {
		return cuotasIva;
	}

	public void setCuotasIva(Map<Integer, Double> cuotasIva) {
		this.cuotasIva = cuotasIva;
	}

	public Map<Integer, Double> getCuotasRecargo() {
		return cuotasRecargo;
	}

	public void setCuotasRecargo(Map<Integer, Double> cuotasRecargo) {
		this.cuotasRecargo = cuotasRecargo;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getNomInstalacion() {
		return nom_instalacion;
	}

	public void setNomInstalacion(String nom_instalacion) {
		this.nom_instalacion = nom_instalacion;
	}

	public double getPendiente() {
		return pendiente;
	}

	public void setPendiente(double pendiente) {
		this.pendiente = pendiente;
	}

	public int getOperacion() {
		return operacion;
	}

	public void setOperacion(int operacion) {
		this.operacion = operacion;
	}

	public int getSerie() {
		return serie;
	}

	public void setSerie(int serie) {
		this.serie = serie;
	}

	/**
	 * The insert methods compute their number in a local variable, so this field is not set by
	 * them.
	 */
	public int getCodigo() {
		return codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public int getEjercicio() {
		return ejercicio;
	}

	public void setEjercicio(int ejercicio) {
		this.ejercicio = ejercicio;
	}

	public int getVendedor() {
		return vendedor;
	}

	public void setVendedor(int vendedor) {
		this.vendedor = vendedor;
	}
}
