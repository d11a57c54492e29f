/*
 * Shared numeric and string codes for point types, product and payment flags, document, print and
 * activity kinds, and other settings, all exposed as static final fields. Several groups are bit
 * flags of distinct powers of two. Others are plain sequential codes, and some values are reused
 * across groups, so a code only has meaning with its group.
 */
package com.gartetec.masventas.config;

public class Constantes {
	// Tipos de Punto
	public static final int PUNTO_FIN = 200;
	/**
	 * PUNTO_PEDIDO, PUNTO_ALBARAN and PUNTO_FACTURA reuse the document type values 30, 50 and 70
	 * defined below. PUNTO_NO_VALIDO is -1, outside every other point code.
	 */
	public static final int PUNTO_ENTREGA = 120;
	public static final int PUNTO_INICIO = 1;
	public static final int PUNTO_VISITA = 10;
	public static final int PUNTO_PASO = 0;
	public static final int PUNTO_PARADA = 2;
	public static final int PUNTO_GASTO = 20;
	public static final int PUNTO_PEDIDO = 30;
	public static final int PUNTO_FACTURA = 70;
	public static final int PUNTO_ALBARAN = 50;
	public static final int PUNTO_COBRO = 100;
	public static final int PUNTO_ALTA_CLIENTE = 15;
	public static final int PUNTO_NO_VALIDO = -1;
	
	// Sin filtro
	public static final int SIN_FILTRO = 0;
	
	// Filtros tipo al llamar a un panel de Consultas
	public static final int FILTRO_ARCHIVOS = 2;
	public static final int FILTRO_IMAGEN = 1;
	
	// Tipo de producto
	public static final int PRODUCTO_NORMAL = 0;
	/**
	 * Apart from PRODUCTO_NORMAL (0), each product type is a distinct power of two, so several can
	 * be OR-ed into one mask and tested with AND. For example, PRODUCTO_LOTES | PRODUCTO_SERIADO =
	 * 1024 + 8192 = 9216, and 9216 & PRODUCTO_LOTES is non-zero. PRODUCTO_NORMAL cannot be tested
	 * with AND, because any mask AND 0 is 0.
	 */
	public static final int PRODUCTO_AGRICOLA = 2;
	public static final int PRODUCTO_PRESENTACION = 4;
	public static final int PRODUCTO_CONVERSION = 8;
	public static final int PRODUCTO_MEDIDA_NOCALCULADA = 32;
	public static final int PRODUCTO_MEDIDA_LARGO = 64;
	public static final int PRODUCTO_MEDIDA_LARGOANCHO = 128;
	public static final int PRODUCTO_MEDIDA_LARGOANCHOGRUESO = 256;
	public static final int PRODUCTO_MEDIDA_CALCULADA = 512;
	public static final int PRODUCTO_LOTES = 1024;
	public static final int PRODUCTO_MANOOBRA = 2048;
	public static final int PRODUCTO_ENVASE = 4096;
	public static final int PRODUCTO_SERIADO = 8192;
	public static final int PRODUCTO_ENVASADO = 16384;

	// Tipo documento
	public static final int PEDIDO = 30;
	/**
	 * PEDIDO, ALBARAN and FACTURA have the same values as PUNTO_PEDIDO, PUNTO_ALBARAN and
	 * PUNTO_FACTURA above.
	 */
	public static final int ALBARAN = 50;
	public static final int FACTURA = 70;
	
	// Tipo formas de pago del Sistema
	public static final int TIPOFORMAPAGO_EFECTIVO = 1;
	/**
	 * The payment-method types are powers of two from 1 to 16384, listed out of order (8 comes
	 * after 16, 32 after 128), so each can act as one bit in a mask. For example, TALON |
	 * TRANSFERENCIA = 4 + 1024 = 1028.
	 */
	public static final int TIPOFORMAPAGO_ENTREGACUENTA = 2;
	public static final int TIPOFORMAPAGO_TALON = 4;
	public static final int TIPOFORMAPAGO_DOMICILIADO = 16;
	public static final int TIPOFORMAPAGO_DOMICILIADO_ACEPTADO = 8;
	public static final int TIPOFORMAPAGO_LETRADOMICILIADA_ACEPTADA = 64;
	public static final int TIPOFORMAPAGO_LETRADOMICILIADA = 128;
	public static final int TIPOFORMAPAGO_NODOMICILIADO_NOACEPTADO = 32;
	public static final int TIPOFORMAPAGO_PAGARE = 512;
	public static final int TIPOFORMAPAGO_TRANSFERENCIA = 1024;
	public static final int TIPOFORMAPAGO_FIANZA = 8192;
	public static final int TIPOFORMAPAGO_LETRANODOMICILIADA_NOACEPTADA = 256;
	public static final int TIPOFORMAPAGO_TARJETADATAFONO = 4096;
	public static final int TIPOFORMAPAGO_REPOSICION = 2048;
	public static final int TIPOFORMAPAGO_TARJETA = 16384;
	
	// Formas de pago del Sistema
	public static final int FORMAPAGO_EFECTIVOMETALICO = 0;
	/**
	 * Unlike the TIPOFORMAPAGO bits, these are plain codes 0 to 4 and must not be combined with
	 * OR.
	 */
	public static final int FORMAPAGO_LETRA = 4;
	public static final int FORMAPAGO_REPOSICION = 1;
	public static final int FORMAPAGO_TALON = 2;
	public static final int FORMAPAGO_TRANSFERENCIA = 3;
	
	// Constantes tipo IVA
	public static final int IVADOCUMENTO_B = 2;
	/**
	 * Value 1 has no constant in this group.
	 */
	public static final int IVADOCUMENTO_B_IVA = 3;
	public static final int IVADOCUMENTO_NORMAL = 0;
	
	// Tipos de imprimible
	public static final int IMPRIMIBLE_PROYECTO = 12;
	/**
	 * Codes 10 and 11 have no constant here, and the COMPUESTO entries take 1 to 4.
	 */
	public static final int IMPRIMIBLE_DOCUMENTO = 9;
	public static final int IMPRIMIBLE_TICKET = 8;
	public static final int IMPRIMIBLE_REGALO = 7;
	public static final int IMPRIMIBLE_ALBARAN = 6;
	public static final int IMPRIMIBLE_ENVASE = 5;
	public static final int IMPRIMIBLE_COMPUESTO_NINGUNO = 4;
	public static final int IMPRIMIBLE_COMPUESTO_PANTALLA = 2;
	public static final int IMPRIMIBLE_COMPUESTO_IMPRESORA = 3;
	public static final int IMPRIMIBLE_COMPUESTO_SIEMPRE = 1;
	public static final int IMPRIMIBLE_NORMAL = 0;
	
	// Tipos de dialogo
	public static final int DIALOGO_SIMPLE = 0;
	
	// Tipos de impresion
	public static final String IMP_LIQUIDACION = "liquidacion";
	/**
	 * Lower-case keys that name a kind of printout.
	 */
	public static final String IMP_PEDIDO = "pedido";
	public static final String IMP_ALBARAN= "albaran";
	public static final String IMP_FACTURA = "factura";
	public static final String IMP_ORDENCARGA = "ordencarga";
	
	// Carpeta de imagenes de articulos
	public static final String CARPETA_IMAGENES_ARTICULOS = "Imagenes/Articulos/";
	// Constantes tipo Proceso
	public static final int PROCESO_RUTAVISITA = 1;
	public static final int PROCESO_ORDENREPARTO = 2;
	
	// Tipo de notificaciones
	public static final int NOTIFICACION_ACTUALIZACION_IMAGENES = 0;
	
	// Retardo de los botones
	public static final int RETARDO_BOTON = 100;
	
	// Constantes del Estado en el que se encuentra una OrdenReparto
	public static final int ORDENREPARTO_TODOS = -1;
	/**
	 * ORDENREPARTO_TODOS (-1) lies outside the real states 1 and 2, so it can mean "no filter by
	 * state".
	 */
	public static final int ORDENREPARTO_ENTREGADO = 2;
	public static final int ORDENREPARTO_ENREPARTO = 1;
	
	// Constantes para las consultas genericas
	public static final int BLOQUE_CONSULTA_CLIENTES_GENERICO = 18;
	/**
	 * Documents use their own literal 18, so changing BLOQUE_CONSULTA_CLIENTES_GENERICO does not
	 * affect it.
	 */
	public static final int BLOQUE_CONSULTA_DOCUMENTOS_GENERICO = 18;
	public static final int BLOQUE_CONSULTA_ARTICULOS_GENERICO = BLOQUE_CONSULTA_CLIENTES_GENERICO;
	/**
	 * Derived from the clients block, so it is currently 18 + 6 = 24, and it follows any change to
	 * BLOQUE_CONSULTA_CLIENTES_GENERICO, as does BLOQUE_CONSULTA_ARTICULOS_GENERICO.
	 */
	public static final int BLOQUE_CONSULTA_ARTICULOS_EXTENDIDO = BLOQUE_CONSULTA_CLIENTES_GENERICO + 6;
	
	public static final int ACTIVIDAD_NADA = 0;
	public static final int ACTIVIDAD_VENTA = 1;
	public static final int ACTIVIDAD_GASTO = 2;
	/**
	 * ACTIVIDAD_GASTO and ACTIVIDAD_DOCUMENTO are both 2, so they cannot both be case labels in
	 * one switch.
	 */
	public static final int ACTIVIDAD_DOCUMENTO = 2;
	public static final int ACTIVIDAD_ARTICULOS_CONFIGURACION = 4;
	public static final int ACTIVIDAD_SELECCION_DOCUMENTOS = 3;
	/**
	 * ACTIVIDAD_VISITA equals ACTIVIDAD_ARTICULOS_CONFIGURACION (4), so a receiver cannot tell the
	 * two apart by value.
	 */
	public static final int ACTIVIDAD_VISITA = ACTIVIDAD_ARTICULOS_CONFIGURACION;
	/**
	 * ACTIVIDAD_CLIENTE_INICIO and ACTIVIDAD_CLIENTE_PRESENTACION repeat 0 and 1, the values of
	 * ACTIVIDAD_NADA and ACTIVIDAD_VENTA.
	 */
	public static final int ACTIVIDAD_CLIENTE_INICIO = 0;
	public static final int ACTIVIDAD_CLIENTE_PRESENTACION = 1;
	public static final int ACTIVIDAD_CARGA_PRESENTACION = 5;
	public static final int ACTIVIDAD_CARGA_TRASPASOMERCANCIA = 6;
	public static final int ACTIVIDAD_VENTAS_VARIOS = 7;
	public static final int ACTIVIDAD_ORDENREPARTO_DOCUMENTO = 8;
	public static final int ACTIVIDAD_ORDENREPARTO_PEDIDO = 9;
	public static final int ACTIVIDAD_GASTOS_RESUMEN = 10;
	public static final int ACTIVIDAD_COBROS_INICIAL = 11;
	public static final int ACTIVIDAD_CARGA_TRASPASOS = 12;
	public static final int ACTIVIDAD_CARGA_SOLICITUDCARGA = 13;
	public static final int ACTIVIDAD_VISITAS_RESUMEN = 14;
}
