/*
 * Stand-in for the two servers that Actividad_Url calls: the customer's REST service (any typed
 * address; GET /Movilidad/Sesion/ValidarURL/ gives its Version) and the update server
 * www.updates.example (GET /Administracion/Actualizacion/ComprobarVersionMovilidad/<Version>
 * gives the Fichero to download, GET /Actualizaciones/<fichero> gives its bytes). Any other path
 * gets a plain web page, as a web server that is not the REST service would give.
 */
package com.gartetec.masventas.servidores;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ServidorActualizaciones extends ServidorRetenible
{
	/** Prefijo de la consulta de la última versión de la aplicación */
	private static final String COMPROBAR = "/Administracion/Actualizacion/ComprobarVersionMovilidad/";
	/** Carpeta de descarga de los ficheros de actualización */
	private static final String DESCARGAS = "/Actualizaciones/";

	/** Versión del servicio REST */
	private final String version;
	/** Versión del servicio REST → fichero de la última aplicación que lo admite */
	private final Map<String, String> ultimaAplicacion = new LinkedHashMap<String, String>();
	/** Fichero → contenido */
	private final Map<String, byte[]> ficheros = new LinkedHashMap<String, byte[]>();
	private HttpServer servidor;

	/**
	 * Servidor con el servicio REST en la versión dada y una aplicación para cada versión del servicio
	 * @param version Versión del servicio REST
	 * @param versiones_servicio Versiones del servicio para las que hay aplicación
	 */
	public ServidorActualizaciones(String version, String... versiones_servicio) throws IOException
	{
		this.version = version;
		for (String v : versiones_servicio)
		{
			String fichero = "MasVentas-" + v + ".apk";
			ultimaAplicacion.put(v, fichero);
			ficheros.put(fichero, paquete(fichero));
		}
	}

	/**
	 * Paquete de relleno: un zip con el nombre del fichero (un APK es un zip)
	 */
	private static byte[] paquete(String fichero) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("LEEME.txt"));
		zip.write(("Paquete de relleno " + fichero + "\n").getBytes(StandardCharsets.UTF_8));
		zip.close();
		return bytes.toByteArray();
	}

	/** Contenido del fichero que se descarga para la versión dada del servicio, o null */
	public byte[] getPaquete(String version_servicio)
	{
		String fichero = ultimaAplicacion.get(version_servicio);
		return fichero == null ? null : ficheros.get(fichero);
	}

	/**
	 * Escucha en 127.0.0.1 en el puerto dado
	 */
	public ServidorActualizaciones iniciar(int puerto) throws IOException
	{
		servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
		servidor.createContext("/", this::atender);
		servidor.start();
		return this;
	}

	public void parar()
	{
		soltar();
		servidor.stop(0);
	}

	private void atender(HttpExchange peticion) throws IOException
	{
		esperarSiRetenidas();
		String ruta = peticion.getRequestURI().getPath();
		String host = peticion.getRequestHeaders().getFirst("Host");
		boolean actualizaciones = host != null && host.startsWith("www.updates.example");

		if (!actualizaciones && ruta.equals("/Movilidad/Sesion/ValidarURL/"))
		{
			responder(peticion, 200, "application/json", "{\"Version\":\"" + version + "\"}");
		}
		else if (actualizaciones && ruta.startsWith(COMPROBAR))
		{
			String v = ruta.substring(COMPROBAR.length());
			String fichero = ultimaAplicacion.get(v);
			if (fichero == null)
				responder(peticion, 404, "application/json", "{\"Error\":\"Versión desconocida\"}");
			else
				responder(peticion, 200, "application/json", "{\"Version\":\"" + v + "\",\"Fichero\":\"http://"
						+ host + DESCARGAS + fichero + "\"}");
		}
		else if (actualizaciones && ruta.startsWith(DESCARGAS) && ficheros.containsKey(ruta.substring(DESCARGAS.length())))
		{
			responder(peticion, 200, "application/vnd.android.package-archive", ficheros.get(ruta.substring(DESCARGAS.length())));
		}
		else
		{
			responder(peticion, 200, "text/html; charset=utf-8", "<html><body><h1>Servidor web</h1></body></html>");
		}
	}

	static void responder(HttpExchange peticion, int estado, String tipo, String cuerpo) throws IOException
	{
		responder(peticion, estado, tipo.contains("charset") ? tipo : tipo + "; charset=utf-8", cuerpo.getBytes(StandardCharsets.UTF_8));
	}

	static void responder(HttpExchange peticion, int estado, String tipo, byte[] cuerpo) throws IOException
	{
		peticion.getResponseHeaders().set("Content-Type", tipo);
		peticion.sendResponseHeaders(estado, cuerpo.length);
		OutputStream salida = peticion.getResponseBody();
		salida.write(cuerpo);
		salida.close();
	}

	/**
	 * Arranca el servidor en el puerto 80 (o el dado) con el servicio en la versión 2.1
	 */
	public static void main(String[] args) throws IOException
	{
		int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		new ServidorActualizaciones("2.1", "2.0", "2.1").iniciar(puerto);
		System.out.println("Servidor de actualizaciones en http://127.0.0.1:" + puerto + "/");
	}
}
