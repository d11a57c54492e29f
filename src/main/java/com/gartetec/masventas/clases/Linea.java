/*
 * Holds the data of one line of a document as a mutable bean: article, quantities and package
 * figures, prices and amounts, tax, lot and order-line references, and display fields.
 * convertObjectToJSon sends a fixed set of these fields under CamelCase keys and adds Reservas,
 * Lote with CostoManual, or IdLineaPedido depending on documento, tipo_producto and
 * id_linea_pedido. clone builds a new Linea by passing every field through its setter, so a field
 * added here must also be added there. The cantidad, cantidad_envase, cantidad_medida and reservas
 * setters store their input through Varios.redondear with 4.
 */
package com.gartetec.masventas.clases;

import com.gartetec.masventas.config.Constantes;
import com.gartetec.masventas.varios.Varios;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Linea implements Serializable
{
	/**
	 * Numbers default to 0 and several ids and types to -1. Only id_linea_pedido has its -1
	 * tested, as the value that keeps IdLineaPedido out of the JSON. conversion, iva and
	 * linea_modificable start at 1 instead.
	 */
	private int actividad = 0;
	private int almacen = 0;
	private double ancho = 0;
	private int articulo = 0;
	private double cantidad = 0;
	private double cantidad_envase = 0;
	private double cantidad_medida = 0;
	private double costo_manual = 0;
	private int codigo = -1;
	private double conversion = 1;
	private String descripcion = "";
	private String descuento = "";
	private double grueso = 0;
	private int id_unidad_envase = -1;
	private double importe_linea = 0;
	private int imprimible = 0;
	private int iva = 1;
	private double largo = 0;
	private int linea_relacionada = -1;
	private int linea_modificable = 1;
	private String observaciones = "";
	private double piezas_envase = 0;
	private double precio = 0;
	private double precio_real = 0;
	private String producto = "";
	private double reservas = 0;
	private int toca_existencias = 0;
	private int vendedor = 0;
	private String lote = "";
	private int serie = 0;
	private int sucursal = 0;
	private double importe_real = 0;
	private int departamento = -1;
	/**
	 * convertObjectToJSon compares this only with Constantes.PEDIDO: a match sends Reservas, and
	 * any other value lets the lot bit of tipo_producto decide whether Lote and CostoManual are
	 * sent.
	 */
	private int documento = 0;
	private int tipo_iva_documento = 0;
	private int ejercicio = -1;
	private double estado = 0;
	private int hijo = 0;
	/**
	 * Read as a bit set: convertObjectToJSon tests the Constantes.PRODUCTO_LOTES bit. The default
	 * -1 has every bit set in two's complement, so an unset type passes that test.
	 */
	private int tipo_producto = -1;
	private int tipo_articulo = -1;
	private double precio_interfaz = 0;
	private double importe_interfaz = 0;
	private int prepedido = 0;
	private int reserva = 0;
	private String cualidades = "";
	private String nombre = "";
	private int id_imagen = -1;
	/**
	 * The only field without an initializer, so it is null until set, and clone copies that null.
	 */
	private String nombre_envase;
	
	/**
	 * clone hands this same array to the copy, so both lines share it and its Lote objects; a
	 * change made through one shows in the other.
	 */
	private Lote[] lotes = null;
	private boolean formato = false;
	private double cantidad_envase_con_valoracion = 0;
	private boolean linea_descripcion = false;
	/**
	 * -1 keeps IdLineaPedido out of the JSON; any other value, including 0, is sent.
	 */
	private int id_linea_pedido = -1;
	private String codigo_ean = "";
	private String referencia2 = "";

	/**
	 * Only part of the fields are serialized; serie, sucursal, vendedor, nombre and lotes, among
	 * others, never go out through this method. The map is a HashMap, so the JSONObject has no set
	 * key order and must be read by key.
	 */
	public JSONObject convertObjectToJSon()
	{
		JSONObject json;
		
		Map<String, Object> dat = new HashMap<String, Object>();
		
		// Keys are CamelCase forms of the field names (cantidad_envase goes out as
		// CantidadEnvase), so renaming a key changes the payload the receiver sees.
		dat.put("Actividad", this.actividad);
		dat.put("Almacen", this.almacen);
		dat.put("Ancho", this.ancho);
		dat.put("Articulo", this.articulo);
		dat.put("Cantidad", this.cantidad);
		dat.put("CantidadEnvase", this.cantidad_envase);
		dat.put("CantidadMedida", this.cantidad_medida);
		dat.put("Codigo", this.codigo);
		dat.put("Conversion", this.conversion);
		dat.put("Descripcion", this.descripcion);
		dat.put("Descuento", this.descuento);
		dat.put("Grueso", this.grueso);
		dat.put("IdUnidadEnvase", this.id_unidad_envase);
		dat.put("ImporteLinea", this.importe_linea);
		dat.put("Imprimible", this.imprimible);
		dat.put("Iva", this.iva);
		dat.put("Largo", this.largo);
		dat.put("LineaRelacionada", this.linea_relacionada);
		dat.put("Observaciones", this.observaciones);
		dat.put("PiezasEnvase", this.piezas_envase);
		dat.put("Precio", this.precio);
		dat.put("PrecioReal", this.precio_real);
		dat.put("Producto", this.producto);
		dat.put("TocaExistencias", this.toca_existencias);
		// Reservas goes out only for PEDIDO lines, carrying the value its setter already rounded.
		if (this.documento == Constantes.PEDIDO)
		{
			dat.put("Reservas", this.reservas);
		}
		// The exact complement of the test above, so every line takes either the Reservas branch
		// or the lot branch, never both.
		if (this.documento != Constantes.PEDIDO)
		{
			// Example: tipo_producto 1030 (1024 + 6) keeps bit 1024, so Lote and CostoManual are
			// sent; 6 lacks it, so they are not.
			if ((this.tipo_producto & Constantes.PRODUCTO_LOTES) == Constantes.PRODUCTO_LOTES) //Bit 1024 del tipo de producto: se envían lote y costo manual
			{
				dat.put("Lote", this.lote);
				dat.put("CostoManual", this.costo_manual);
			}
		}
		// -1 is the initial value and clone carries it over, so the key appears only after
		// setIdLineaPedido has stored another value.
		if(this.id_linea_pedido!=-1)
		{
			dat.put("IdLineaPedido", this.id_linea_pedido);
		}
		json = new JSONObject(dat);

		return json;
	}
	
	/**
	 * Copies every field into a new Linea through the setters instead of using Object.clone, so
	 * Linea needs no Cloneable. Strings and the lotes array are shared rather than duplicated, and
	 * lotes is the only mutable one. cantidad, cantidad_envase, cantidad_medida and reservas pass
	 * through Varios.redondear a second time on the way in.
	 */
	@Override
	public Object clone()
	{
		Linea objeto = new Linea();
		
		objeto.setActividad(this.actividad);
		objeto.setAlmacen(this.almacen);
		objeto.setAncho(this.ancho);
		objeto.setArticulo(this.articulo);
		objeto.setCantidad(this.cantidad);
		objeto.setCantidadEnvase(this.cantidad_envase);
		objeto.setCantidadMedida(this.cantidad_medida);
		objeto.setCodigo(this.codigo);
		objeto.setCualidades(this.cualidades);
		objeto.setConversion(this.conversion);
		objeto.setDescripcion(this.descripcion);
		objeto.setDescuento(this.descuento);
		objeto.setDocumento(this.documento);
		objeto.setTipoIvaDocumento(this.tipo_iva_documento);
		objeto.setFormato(this.formato);
		objeto.setGrueso(this.grueso);
		objeto.setIdLineaPedido(this.id_linea_pedido);
		objeto.setIdUnidadEnvase(this.id_unidad_envase);
		objeto.setImporteLinea(this.importe_linea);
		objeto.setImprimible(this.imprimible);
		objeto.setIva(this.iva);
		objeto.setLargo(this.largo);
		objeto.setLineaRelacionada(this.linea_relacionada);
		objeto.setLote(this.lote);
		objeto.setLotes(this.lotes);
		
		objeto.setObservaciones(this.observaciones);
		objeto.setPiezasEnvase(this.piezas_envase);
		objeto.setPrecio(this.precio);
		objeto.setPrecioReal(this.precio_real);
		objeto.setProducto(this.producto);
		objeto.setReservas(this.reservas);
		objeto.setTocaExistencias(this.toca_existencias);
		objeto.setNombre(this.nombre);
		objeto.setPrecioInterfaz(this.precio_interfaz);
		objeto.setImporteInterfaz(this.importe_interfaz);
		objeto.setReserva(this.reserva);
		objeto.setLineaDescripcion(this.linea_descripcion);
		objeto.setIdImagen(this.id_imagen);
		objeto.setTipoProducto(this.tipo_producto);
		objeto.setTipoArticulo(this.tipo_articulo);
		objeto.setCostoManual(this.costo_manual);
		objeto.setSerie(this.serie);
		objeto.setSucursal(this.sucursal);
		objeto.setVendedor(this.vendedor);
		objeto.setDepartamento(this.departamento);
		objeto.setEjercicio(this.ejercicio);
		objeto.setImporteReal(this.importe_real);
		objeto.setEstado(this.estado);
		objeto.setHijo(this.hijo);
		objeto.setPrepedido(this.prepedido);
		objeto.setLineaModificable(this.linea_modificable);
		objeto.setCantidadEnvaseConValoracion(this.cantidad_envase_con_valoracion);
		objeto.setCodigoEan(this.codigo_ean);
		objeto.setReferencia2(this.referencia2);
		objeto.setNombreEnvase(this.nombre_envase);
		
		return objeto;
	}
	
	//region Getters y Setters
	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public int getActividad() {
		return actividad;
	}

	public void setActividad(int actividad) {
		this.actividad = actividad;
	}

	public int getAlmacen() {
		return almacen;
	}

	public void setAlmacen(int almacen) {
		this.almacen = almacen;
	}

	public double getAncho() {
		return ancho;
	}

	public void setAncho(double ancho) {
		this.ancho = ancho;
	}

	public int getArticulo() {
		return articulo;
	}

	public void setArticulo(int articulo) {
		this.articulo = articulo;
	}

	public double getCantidad() {
		return cantidad;
	}

	public void setCantidad(double cantidad) {
		// Unlike most setters, this one stores the result of Varios.redondear(value, 4) rather
		// than the value as given, as do the cantidad_envase, cantidad_medida and reservas
		// setters.
		this.cantidad = Varios.redondear(cantidad,4);
	}

	public double getCantidadEnvase() {
		return cantidad_envase;
	}

	public void setCantidadEnvase(double cantidad_envase) {
		this.cantidad_envase = Varios.redondear(cantidad_envase,4);
	}

	public double getCantidadMedida() {
		return cantidad_medida;
	}

	public void setCantidadMedida(double cantidad_medida) {
		this.cantidad_medida = Varios.redondear(cantidad_medida,4);
	}

	public int getCodigo() {
		return codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public double getConversion() {
		return conversion;
	}

	public void setConversion(double conversion) {
		// Stored as given, without the rounding applied to the quantity setters.
		this.conversion = conversion;
	}

	public int getDepartamento() {
		return departamento;
	}

	public void setDepartamento(int departamento) {
		this.departamento = departamento;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public String getDescuento() {
		return descuento;
	}

	public void setDescuento(String descuento) {
		this.descuento = descuento;
	}

	public int getDocumento() {
		return documento;
	}

	public void setDocumento(int documento) {
		// Changing documento switches convertObjectToJSon between sending Reservas and possibly
		// sending Lote and CostoManual.
		this.documento = documento;
	}
	
	  public int getTipoIvaDocumento()
	  {
	    return this.tipo_iva_documento;
	  }
	  
	  public void setTipoIvaDocumento(int tipo_iva_documento)
	  {
	    this.tipo_iva_documento = tipo_iva_documento;
	  }

	public int getEjercicio() {
		return ejercicio;
	}

	public void setEjercicio(int ejercicio) {
		this.ejercicio = ejercicio;
	}

	public double getEstado() {
		return estado;
	}

	public void setEstado(double estado) {
		this.estado = estado;
	}

	public double getGrueso() {
		return grueso;
	}

	public void setGrueso(double grueso) {
		this.grueso = grueso;
	}

	public int getHijo() {
		return hijo;
	}

	public void setHijo(int hijo) {
		this.hijo = hijo;
	}

	public int getIdUnidadEnvase() {
		return id_unidad_envase;
	}

	public void setIdUnidadEnvase(int id_unidad_envase) {
		this.id_unidad_envase = id_unidad_envase;
	}

	public double getImporteLinea() {
		return importe_linea;
	}

	public void setImporteLinea(double importe_linea) {
		this.importe_linea = importe_linea;
	}
	
	public double getImporteReal() {
		return importe_real;
	}

	public void setImporteReal(double importe_real) {
		this.importe_real = importe_real;
	}

	public int getImprimible() {
		return imprimible;
	}

	public void setImprimible(int imprimible) {
		this.imprimible = imprimible;
	}

	public int getIva() {
		return iva;
	}

	public void setIva(int iva) {
		this.iva = iva;
	}

	public double getLargo() {
		return largo;
	}

	public void setLargo(double largo) {
		this.largo = largo;
	}

	public String getObservaciones() {
		return observaciones;
	}

	public void setObservaciones(String observaciones) {
		this.observaciones = observaciones;
	}

	public double getPiezasEnvase() {
		return piezas_envase;
	}

	public void setPiezasEnvase(double piezas_envase) {
		this.piezas_envase = piezas_envase;
	}

	public double getPrecio() {
		return precio;
	}

	public void setPrecio(double precio) {
		this.precio = precio;
	}
	
	public double getPrecioReal() {
		return precio_real;
	}

	public void setPrecioReal(double precio_real) {
		this.precio_real = precio_real;
	}

	public String getProducto() {
		return producto;
	}

	public void setProducto(String producto) {
		this.producto = producto;
	}

	public double getReservas() {
		return reservas;
	}

	public void setReservas(double reservas) {
		// Rounded like the quantity fields, and sent as Reservas only when documento equals
		// Constantes.PEDIDO.
		this.reservas = Varios.redondear(reservas,4);
	}

	public int getSerie() {
		return serie;
	}

	public void setSerie(int serie) {
		this.serie = serie;
	}

	public int getSucursal() {
		return sucursal;
	}

	public void setSucursal(int sucursal) {
		this.sucursal = sucursal;
	}

	public int getTocaExistencias() {
		return toca_existencias;
	}

	public void setTocaExistencias(int toca_existencias) {
		this.toca_existencias = toca_existencias;
	}

	public int getVendedor() {
		return vendedor;
	}

	public void setVendedor(int vendedor) {
		this.vendedor = vendedor;
	}

	public double getPrecioInterfaz() {
		return precio_interfaz;
	}

	public void setPrecioInterfaz(double precio_interfaz) {
		this.precio_interfaz = precio_interfaz;
	}

	public double getImporteInterfaz() {
		return importe_interfaz;
	}

	public void setImporteInterfaz(double importe_interfaz) {
		this.importe_interfaz = importe_interfaz;
	}

	public int getLineaRelacionada() {
		return linea_relacionada;
	}

	public void setLineaRelacionada(int linea_relacionada) {
		this.linea_relacionada = linea_relacionada;
	}

	public int getPrepedido() {
		return prepedido;
	}

	public void setPrepedido(int prepedido) {
		this.prepedido = prepedido;
	}
	
	public String getCualidades() {
		return cualidades;
	}

	public void setCualidades(String cualidades) {
		this.cualidades = cualidades;
	}
	
	public int getReserva() {
		return reserva;
	}

	public void setReserva(int reserva) {
		this.reserva = reserva;
	}
	
	public String getLote() {
		return lote;
	}

	public void setLote(String lote) {
		this.lote = lote;
	}
	
	public int getTipoProducto() {
		return tipo_producto;
	}

	public void setTipoProducto(int tipo_producto) {
		// Any int is accepted. The lot bit decides the lot keys in the JSON only when documento is
		// not PEDIDO.
		this.tipo_producto = tipo_producto;
	}
	
	public Lote[] getLotes() {
		return lotes;
	}

	public void setLotes(Lote[] lotes) {
		// Stores the caller's array itself, so later changes to that array show through getLotes
		// and in every clone.
		this.lotes = lotes;
	}
	
	public int getTipoArticulo() {
		return tipo_articulo;
	}

	public void setTipoArticulo(int tipo_articulo) {
		this.tipo_articulo = tipo_articulo;
	}

	public double getCostoManual()
	{
		return costo_manual;
	}
	
	public void setCostoManual(double costo_manual)
	{
		this.costo_manual = costo_manual;
	}

	public boolean isFormato()
	{
		return formato;
	}

	public void setFormato(boolean formato)
	{
		this.formato = formato;
	}
	
	/**
	 * Reads linea_modificable, which starts at 1.
	 */
	public int getLineaMdificable()
	{
		return linea_modificable;
	}

	public void setLineaModificable(int linea_modificable)
	{
		this.linea_modificable = linea_modificable;
	}

	public double getCantidadEnvaseConValoracion() {
		return cantidad_envase_con_valoracion;
	}

	public void setCantidadEnvaseConValoracion(double cantidad_envase_con_valoracion) {
		this.cantidad_envase_con_valoracion = cantidad_envase_con_valoracion;
	}

	public boolean isLineaDescripcion() {
		return linea_descripcion;
	}

	public void setLineaDescripcion(boolean linea_descripcion) {
		this.linea_descripcion = linea_descripcion;
	}

	public int getIdLineaPedido()
	{
		return id_linea_pedido;
	}

	public void setIdLineaPedido(int id_linea_pedido)
	{
		// Passing -1 drops IdLineaPedido from the next convertObjectToJSon result.
		this.id_linea_pedido = id_linea_pedido;
	}

	public String getCodigoEan() {
		return codigo_ean;
	}

	public void setCodigoEan(String codigo_ean) {
		this.codigo_ean = codigo_ean;
	}

	public String getReferencia2() {
		return referencia2;
	}

	public void setReferencia2(String referencia2) {
		this.referencia2 = referencia2;
	}

	public String getNombreEnvase() {
		return nombre_envase;
	}
	public void setNombreEnvase(String nombre_envase) {
		this.nombre_envase = nombre_envase;
	}

	public int getIdImagen() {
		return id_imagen;
	}

	public void setIdImagen(int id_imagen) {
		// id_imagen is copied by clone but never sent by convertObjectToJSon.
		this.id_imagen = id_imagen;
	}

	//endregion

}
