/*
 * Stand-in for Google's geocoder of the Maps v2 web API (http://maps.google.com/maps/geo?q=...&output=json),
 * which Actividad_Maps calls. It knows only the places of its own table (the demo clients' towns):
 * the query "<street>,<number>,<postal code> <town>,<province>" gives a Placemark at the town's
 * point; an unknown town gives status 602 and no Placemark, as the real service did.
 */
package com.gartetec.masventas.servidores;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class ServidorGeocodificacion extends ServidorRetenible
{
	/** Población → { latitud, longitud } */
	private final Map<String, double[]> lugares = new LinkedHashMap<String, double[]>();
	/** Última dirección consultada, ya decodificada */
	private volatile String ultimaConsulta;
	private HttpServer servidor;

	public ServidorGeocodificacion()
	{
		lugares.put("valladolid", new double[] { 41.652251, -4.724532 });
		lugares.put("madrid", new double[] { 40.416775, -3.703790 });
	}

	/** Latitud y longitud de la población dada, o null si no está en la tabla */
	public double[] getLugar(String poblacion)
	{
		return lugares.get(poblacion.trim().toLowerCase(Locale.ROOT));
	}

	public String getUltimaConsulta()
	{
		return ultimaConsulta;
	}

	/**
	 * Escucha en 127.0.0.1 en el puerto dado
	 */
	public ServidorGeocodificacion iniciar(int puerto) throws IOException
	{
		servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
		servidor.createContext("/maps/geo", this::atender);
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
		String q = "";
		String consulta = peticion.getRequestURI().getRawQuery();
		for (String parametro : consulta == null ? new String[0] : consulta.split("&"))
			if (parametro.startsWith("q="))
				q = URLDecoder.decode(parametro.substring(2), StandardCharsets.UTF_8);
		ultimaConsulta = q;

		// La población es la penúltima parte, tras el código postal
		String[] partes = q.split(",");
		String poblacion = partes.length < 2 ? "" : partes[partes.length - 2].replaceFirst("^\\s*\\d*\\s*", "");
		double[] lugar = getLugar(poblacion);

		String nombre = q.replace("\\", "\\\\").replace("\"", "\\\"");
		String json;
		if (lugar == null)
			json = "{\"name\":\"" + nombre + "\",\"Status\":{\"code\":602,\"request\":\"geocode\"}}";
		else
			json = "{\"name\":\"" + nombre + "\",\"Status\":{\"code\":200,\"request\":\"geocode\"},"
					+ "\"Placemark\":[{\"id\":\"p1\",\"address\":\"" + nombre + "\","
					+ "\"Point\":{\"coordinates\":[" + lugar[1] + "," + lugar[0] + ",0]}}]}";
		ServidorActualizaciones.responder(peticion, 200, "application/json", json);
	}

	/**
	 * Arranca el servidor en el puerto 80 (o el dado)
	 */
	public static void main(String[] args) throws IOException
	{
		int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		new ServidorGeocodificacion().iniciar(puerto);
		System.out.println("Geocodificador en http://127.0.0.1:" + puerto + "/maps/geo?q=...&output=json");
	}
}
