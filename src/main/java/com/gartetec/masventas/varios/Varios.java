/*
 * Static helpers shared across the app, working mostly on strings: fixed-width address records,
 * date strings, validation, price arithmetic and display labels. An address is built by
 * formatearDomicilioParaNivelSQL as one 60-character record, with the street-type code looked up
 * in the SIGNATURA table. formatearDomicilioParaPresentacion, obtenerDomicilio and obtenerNumero
 * read that record back at the same fixed offsets. Date helpers build day/month/year strings from
 * the deprecated Date getters, and isFechaPasada parses such strings. The public static fields
 * hold process-wide values that no method here reads or writes.
 */
package com.gartetec.masventas.varios;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.gartetec.masventas.cad.BaseDatos;
import com.gartetec.masventas.config.Constantes;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Varios {

	/**
	 * Process-wide mutable values; -1 and the empty string are their initial defaults, and no
	 * method in this class touches them.
	 */
	public static int articulo = -1;
	public static String producto = "";
	public static boolean pre_pedido = false;
	public static double candidad_uv = -1;
	public static String descuento_uv  = "";
	public static double precio_real_uv = -1;
	public static double precio_uv = -1;
	
	/**
	 * Record layout: 2-character street-type code, street padded to 49, number to 3, and
	 * staircase, floor and door to 2 each, giving 60 characters when every value fits. Values
	 * already at or over their width are appended unchanged, so later fields shift and the fixed
	 * offsets used by the reading methods no longer line up.
	 */
	public static String formatearDomicilioParaNivelSQL(String signatura, String direccion, String numero, String escalera, String piso, String puerta, Context context)
	{ 
		String domicilio = "";
		BaseDatos db = new BaseDatos(context);
		SQLiteDatabase base_datos = db.getWritableDatabase();
		String SQL = "SELECT SIGLAS FROM SIGNATURA WHERE NOM_SIGLAS = ?";
		// Maps the street-type name to its code by reading the first column of the first matching
		// row; the reading methods take the first two characters of the record as this code.
		Cursor cursor = base_datos.rawQuery(SQL, new String[] {String.valueOf(signatura)});
		cursor.moveToFirst();
		domicilio += cursor.getString(0);
		base_datos.close();
		cursor.close();
		db.close();
		// Right-pads with spaces, e.g. number "7" becomes "7  ", so that blank fields stay as runs
		// of spaces the reading methods can detect.
		if(direccion.length() < 49) {for(;direccion.length() < 49;direccion += " ");}
		domicilio += direccion;
		if(numero.length() < 3) {for(;numero.length() < 3;numero += " ");}
		domicilio += numero;
		if(escalera.length() < 2) {for(;escalera.length() < 2;escalera += " ");}
		domicilio += escalera;
		if(piso.length() < 2) {for(;piso.length() < 2;piso += " ");}
		domicilio += piso;
		if(puerta.length() < 2) {for(;puerta.length() < 2;puerta += " ");}
		domicilio += puerta;
		return domicilio;
	}
	
	/**
	 * Reads each field only when the string is long enough to contain it, so a shorter record
	 * yields a partial result instead of an index error.
	 */
	public static String formatearDomicilioParaPresentacion(String domicilio, Context context)
	{
		String domicilio_formateado = "";
		String aux;
		if(domicilio.compareTo("null") == 0 || domicilio.compareTo("") == 0)
		{
			return domicilio_formateado;
		}
		if(domicilio.length() >= 2) 
		{
			String aux_nom_signatura;
			// Obtenemos la signatura.
			BaseDatos db = new BaseDatos(context);
			SQLiteDatabase base_datos = db.getWritableDatabase();
			String SQL = "SELECT NOM_SIGLAS FROM SIGNATURA WHERE SIGLAS = ?";
			Cursor cursor = base_datos.rawQuery(SQL, new String[] {domicilio.substring(0, 2)});
			if(cursor.moveToFirst())
			{
				// Names longer than 10 characters are cut to their first 9, e.g. an 11-character
				// name keeps 9; a name of exactly 10 is kept whole.
				if(cursor.getString(0).length() > 10) aux_nom_signatura = cursor.getString(0).substring(0, 9);
				else aux_nom_signatura = cursor.getString(0);
				if(aux_nom_signatura.contains("Alameda")) aux_nom_signatura = "Alameda";
				domicilio_formateado += aux_nom_signatura + " " ;
			}
			cursor.close();
			base_datos.close();
			db.close();
		}
		if(domicilio.length() >= 51)
		{
			// Obtenemos la calle.
			aux = domicilio.substring(2, 51);
			int final_calle = 2;
			// Walks backwards from index 51 to find the last non-space character of the
			// 49-character street field; if the field is all spaces final_calle stays 2 and the
			// street part is empty.
			for(int i = aux.length()+2; i > 2; i--)
			{
				if(domicilio.substring(i-1, i).compareTo(" ") != 0)
				{
					final_calle = i;
					break;
				}
			}
			domicilio_formateado += domicilio.substring(2, final_calle);
			
		}
		if(domicilio.length() >= 54)
		{
			// Obtenemos el número.
			String numero = domicilio.substring(51, 54);
			// A blank number adds one space; otherwise ", " and the raw 3 characters are appended,
			// including any trailing padding.
			if(numero.compareTo("   ") == 0)
			{
				domicilio_formateado += " ";
			}
			else
			{
				domicilio_formateado += ", "+numero;
			}
		}
		if(domicilio.length() >= 56)
		{
			// Obtenemos la escalera
			String escalera = domicilio.substring(54, 56);
			if(escalera.compareTo("  ") != 0)
			{
				domicilio_formateado += " Esc: "+escalera;
			}
		}
		if(domicilio.length() >= 58)
		{
			// Obtenemos el piso.
			String piso = domicilio.substring(56, 58);
			if(piso.compareTo("  ") != 0)
			{
				domicilio_formateado += " Piso: "+piso;
			}
		}
		if(domicilio.length() >= 60)
		{
			// Obtenemos la puerta.
			String puerta = domicilio.substring(58, 60);
			if(puerta.compareTo("  ") != 0)
			{
				domicilio_formateado += " Puerta: "+puerta;
			}
		}
		return domicilio_formateado;	}
	
	/**
	 * Returns the street field with trailing padding removed, using the same backward scan as
	 * formatearDomicilioParaPresentacion.
	 */
	public static String obtenerDomicilio(String domicilio)
	{if(domicilio.equals("") || domicilio == null) return "";
	String aux = domicilio.substring(2, 51);
		int final_calle = 0;
		for(int i = aux.length()+2; i >= 0; i--)
		{
			if(domicilio.substring(i-1, i).compareTo(" ") != 0)
			{
				final_calle = i;
				break;
			}
		}
		return domicilio.substring(2, final_calle);
	}
	
	
	/**
	 * Trims trailing spaces from the 3-character number field, e.g. "12 " gives "12"; leading
	 * spaces are kept and an all-blank field gives "".
	 */
	public static String obtenerNumero(String domicilio)
	{
		if(domicilio.equals("") || domicilio == null) return "";
		String aux = domicilio.substring(51, 54);
		if(aux.equals("   ")) return "";
		int final_numero = 0;
		// Buscamos el último carácter no vacío del número.
		for(int i = aux.length(); i >= 0; i--)
		{
			if(aux.substring(i-1, i).compareTo(" ") != 0)
			{
				final_numero = i;
				break;
			}
		}
		return domicilio.substring(51,final_numero+51);
	
	}
	
	/**
	 * Example: serie 5, codigo 123, PEDIDO gives "P-005/00000123". An operation outside the three
	 * constants gets no prefix.
	 */
	public static String formatearSerieCodigoDocumentos(int serie, int codigo, int operacion)
	{
		DecimalFormat codigo_formato = new DecimalFormat("00000000");
		DecimalFormat serie_formato = new DecimalFormat("000");
		String serie_operacion = "";
		switch(operacion)
		{
			case Constantes.PEDIDO:
				serie_operacion = "P-";
				break;
			case Constantes.ALBARAN:
				serie_operacion = "A-";
				break;
			case Constantes.FACTURA:
				serie_operacion = "F-";
				break;
		}
		String serie_formateada = serie_formato.format(serie);
		String codigo_formateado = codigo_formato.format(codigo);
		return  serie_operacion + serie_formateada +"/"+codigo_formateado;
	}
	
	/**
	 * Zero-padded day and month, e.g. "05/03/…"; getMonth is 0-based and getYear counts from 1900,
	 * hence the +1 and +1900.
	 */
	public static String getFecha()
	{
		Date fecha_actual = new Date();
    	DecimalFormat df = new DecimalFormat("00");
    	return df.format(fecha_actual.getDate()) + "/" + df.format(fecha_actual.getMonth()+1) + "/" + (fecha_actual.getYear()+1900);
	}
	
	/**
	 * Returns the previous day as day/month/year without zero padding. On day 1 it picks the last
	 * day of the previous month from the current 0-based month: getMonth 2 gives 28 or 29 of month
	 * 2, and 0 gives 31/12 of the previous year.
	 */
	public static String getFechaAyer()
	{
		Date fecha_actual = new Date();
		int dia = 0;
		int mes = 0;
		int anio = fecha_actual.getYear()+1900;
		GregorianCalendar yoDate= new GregorianCalendar();
		// Only the first of the month crosses a month boundary; any other day just subtracts one
		// from the day and converts the month to 1-based.
		if(fecha_actual.getDate()==1)
		{
			if(fecha_actual.getMonth()==2)
			{
	   			if(yoDate.isLeapYear(fecha_actual.getYear()+1900))
	   			{
	   				dia=29;
	   			}
	   			else
	   			{
	   				dia=28;
	   			}
				mes=2;
			}else if(fecha_actual.getMonth()==1 || fecha_actual.getMonth()==3  || fecha_actual.getMonth()==5  || fecha_actual.getMonth()==7  || fecha_actual.getMonth()==8  || fecha_actual.getMonth()==10 )
			{
				dia=31;
				mes=fecha_actual.getMonth();
			}else if (fecha_actual.getMonth()==0) /* ya que las llamadas getMonth van de 0 a 11 */
			{
				mes=12;
				dia=31;
				anio--;
			}else
			{
				mes=fecha_actual.getMonth();
				dia=30;
			}
		}else
		{
			dia=fecha_actual.getDate();
			mes=fecha_actual.getMonth();
			dia--;
			mes++;
		}
		
		return dia+"/"+mes+"/"+anio;
	}
		
	/**
	 * Returns the Monday of the current week as day/month/year without padding.
	 */
	public static String getPrimerDiaSemanaActual()
	{
		int dia_de_la_semana;
		int dia=0;
		int mes=0;
		int mes_p1;
		Date fecha_actual = new Date();
		int anio = fecha_actual.getYear()+1900;
		GregorianCalendar yoDate= new GregorianCalendar();
		Calendar calendar = Calendar.getInstance();
		// Converts Calendar's numbering (1 = Sunday) into 1 = Monday … 7 = Sunday, so subtracting
		// (dia_de_la_semana - 1) from today's day reaches Monday.
		if(calendar.get(Calendar.DAY_OF_WEEK)!= 1){dia_de_la_semana = (calendar.get(Calendar.DAY_OF_WEEK)-1);}
		else{dia_de_la_semana=7;}
		dia=fecha_actual.getDate();mes=fecha_actual.getMonth()+1;
		if(dia_de_la_semana != 1)
		{
			dia=fecha_actual.getDate()-(dia_de_la_semana-1);
			// A zero or negative day means Monday fell in the previous month: adding that month's
			// length gives its day. Example: Wednesday the 2nd gives 2 - 2 = 0, and with a 31-day
			// previous month that is 31.
			if(dia<1)
			{
				if(fecha_actual.getMonth()==2)
				{
		   			if(yoDate.isLeapYear(fecha_actual.getYear()+1900))
		   			{
		   				mes_p1=29;
		   			}
		   			else
		   			{
		   				mes_p1=28;
		   			}
					mes=2;
				}else if(fecha_actual.getMonth()==1 || fecha_actual.getMonth()==3  || fecha_actual.getMonth()==5  || fecha_actual.getMonth()==7  || fecha_actual.getMonth()==8  || fecha_actual.getMonth()==10 )
				{
					mes_p1=31;
					mes=fecha_actual.getMonth();
				}else if (fecha_actual.getMonth()==0) // ya que las llamadas getMonth van de 0 a 11
				{
					mes=12;
					mes_p1=31;
					anio--;
				}else
				{
					mes=fecha_actual.getMonth();
					mes_p1=30;
				}
				dia=(mes_p1+dia);
			}
		}
		return dia+"/"+mes+"/"+anio;
	}
	/**
	 * Returns the Monday of the previous week, using the same Monday-based weekday and
	 * month-length logic as getPrimerDiaSemanaActual.
	 */
	public static String getPrimerDiaSemanaAnterior() 
	{
		int dia_de_la_semana;
		Date fecha_actual = new Date();
		int fecha=fecha_actual.getDate()-7;
		int fecha_p1;
		int mes=fecha_actual.getMonth()+1;
		int anio = fecha_actual.getYear()+1900;
		GregorianCalendar yoDate= new GregorianCalendar();
		Calendar calendar = Calendar.getInstance();
		if(calendar.get(Calendar.DAY_OF_WEEK)!= 1){dia_de_la_semana = (calendar.get(Calendar.DAY_OF_WEEK)-1);}
		else{dia_de_la_semana=7;}
		// Goes back seven days and then to Monday. Example: Monday the 3rd gives 3 - 7 - 0 = -4,
		// which becomes 27 in a 31-day previous month. The lowest possible value is -12, so one
		// month step always suffices.
		fecha = fecha_actual.getDate()-7-(dia_de_la_semana-1);
		if(fecha<1)
		{
			if(fecha_actual.getMonth()==2)
			{
	   			if(yoDate.isLeapYear(fecha_actual.getYear()+1900))
	   			{
	   				fecha_p1=29;
	   			}
	   			else
	   			{
	   				fecha_p1=28;
	   			}
				mes=2;
			}else if(fecha_actual.getMonth()==1 || fecha_actual.getMonth()==3  || fecha_actual.getMonth()==5  || fecha_actual.getMonth()==7  || fecha_actual.getMonth()==8  || fecha_actual.getMonth()==10 )
			{
				fecha_p1=31;
				mes=fecha_actual.getMonth();
			}else if (fecha_actual.getMonth()==0) // ya que las llamadas getMonth van de 0 a 11
			{
				mes=12;
				fecha_p1=31;
				anio--;
			}else
			{
				mes=fecha_actual.getMonth();
				fecha_p1=30;
			}
			fecha=(fecha_p1+fecha);
			
		}
		return fecha+"/"+mes+"/"+anio;
	}
		
	/**
	 * Month and year are not zero-padded here, unlike getFecha.
	 */
	public static String getPrimerDiaMesActual() 
	{

		Date fecha_actual = new Date();
		return "01"+"/"+(fecha_actual.getMonth()+1)+"/"+(fecha_actual.getYear()+1900);
	}
	public static String getPrimerDiaMesAnterior() 
	{
		String cadena_fecha="";
		Date fecha_actual = new Date();
		// getMonth is 0-based, so its raw value is already the previous month in 1-based form;
		// January (0) rolls back to December of the previous year.
		if(fecha_actual.getMonth()==0) {cadena_fecha="01/12/"+((fecha_actual.getYear()+1900)-1);}
		else{cadena_fecha= "01"+"/"+(fecha_actual.getMonth())+"/"+(fecha_actual.getYear()+1900);}
		return cadena_fecha;
	}
	
	public static String getPrimerDiaAnio()
	{
		Date fecha_actual = new Date();
		return "01"+"/"+"01"+"/"+(fecha_actual.getYear()+1900);
	}
	
	/**
	 * Accepts either 8 digits plus a check letter, or a letter followed by 8 digits; any other
	 * shape is rejected.
	 */
	public static boolean validarNif(String nif)
	{
		// Patrón para códigos NIF, al comienzo hay un bloque de 8 dígitos al final una letra.		
		Pattern pNIF = Pattern.compile("^\\d{8}[a-zA-Z]{1}$");
		// Patrón para códigos NIE, empieza por una letra, seguido de 8 dígitos
		Pattern pNIE = Pattern.compile("^[a-zA-Z]{1}\\d{8}$");
		Matcher mNIF = pNIF.matcher(nif);
		Matcher mNIE = pNIE.matcher(nif);
		// Letras posibles para el NIF
		String letras="TRWAGMYFPDXBNJZSQVHLCKEI";
        boolean valido=true;
        if(mNIF.find())	
        {
        	// Dividimos el NIF en número y letra, para comprobar por algoritmo.
            int num = Integer.parseInt(nif.substring(0, 8));
            String letra = nif.substring(8, nif.length());
            // The check letter is the table entry at number mod 23, compared ignoring case.
            // Example: 12345678 % 23 = 14, which is 'Z', so "12345678Z" passes.
            if(letra.compareToIgnoreCase(""+letras.charAt(num % 23))!= 0)
            {
                valido=false;
            }
            
        }
        else if (mNIE.find())
        {
        	// Es un NIE por tanto no comprobamos algoritmo
        	valido = true;
        }
        else 
        {
            valido=false;
        }        
        return valido;
    }
	
	/**
	 * Uses Calendar.DAY_OF_WEEK numbering (1 = Sunday); other values come back as their digits.
	 */
	public static String nombreDiaSemana(int dia)
	{
		String nombre = "";
		switch(dia)
		{
			case 1:
				nombre = "Domingo";
				break;
			case 2:
				nombre = "Lunes";
				break;
			case 3:
				nombre = "Martes";
				break;
			case 4:
				nombre = "Miércoles";
				break;
			case 5:
				nombre = "Jueves";
				break;
			case 6:
				nombre = "Viernes";
				break;
			case 7:
				nombre = "Sabado";
				break;
			default:
				nombre = dia+"";
		}
		return nombre;
	}
	
	/**
	 * 0-based, matching Date.getMonth and Calendar.MONTH; out-of-range values come back as their
	 * digits.
	 */
	public static String nombreMes(int mes)
	{
		String nombre = "";
		switch(mes)
		{
			case 0: nombre = "Enero";
				break;
			case 1: nombre = "Febrero";
				break;
			case 2: nombre = "Marzo"; 
				break;
			case 3: nombre = "Abril";
				break;
			case 4: nombre = "Mayo";
				break;
			case 5: nombre = "Junio";
				break;
			case 6: nombre = "Julio";
				break;
			case 7: nombre = "Agosto";
				break;
			case 8: nombre = "Septiembre";
				break;
			case 9: nombre = "Octubre";
				break;
			case 10: nombre = "Noviembre";
				break;
			case 11: nombre = "Diciembre";
				break;
			default: nombre = mes+"";
		}
		return nombre;
	}
	
	public static boolean validarMail(String mail)
	{
		// Local part of word characters or hyphens, optionally in dot-separated groups; then one
		// or more domain labels and a final 2–4 letter ending.
		Pattern pat1= Pattern.compile("^[\\w\\-\\_]+(\\.[\\w\\-\\_]+)*@([A-Za-z0-9-]+\\.)+[A-Za-z]{2,4}$");
		Matcher mat1 = pat1.matcher(mail);
	    if (!mat1.find()) return false;
	    return true;
	}
	
	public static boolean validarWeb(String web)
	{
		Pattern pat1= Pattern.compile("^[a-zA-Z0-9\\-\\.]+\\.[a-zA-Z]{2,3}(/\\S*)?$");
		Matcher mat1 = pat1.matcher(web);
	    if (!mat1.find()) return false;
	    return true;
	}

	public static String obtenerNombreTipoGasto(int tipo_gasto) {
		String nombre_tipo_gasto;
		switch(tipo_gasto)
		{
			case 1:
				nombre_tipo_gasto = "Dieta";
				break;
			case 2:
				nombre_tipo_gasto = "Combustible";
				break;
			case 3:
				nombre_tipo_gasto = "Otros";
				break;
			default:
				nombre_tipo_gasto = tipo_gasto+"";
		}
		return nombre_tipo_gasto;
	}
	
	public static boolean isInteger(String cad)
	{
		boolean resultado;
		try {
			Integer.parseInt(cad);
			resultado = true;
		}catch(NumberFormatException ex) {
			resultado = false;
		}
		return resultado;
	}
	
	/**
	 * Uses Double.parseDouble, so "1,5" is rejected (no comma decimal separator), while forms such
	 * as "1e3" or "NaN" are accepted.
	 */
	public static boolean isDouble(String cad)
	{
		boolean resultado;
		try {Double.parseDouble(cad);
			resultado = true;
		}catch(NumberFormatException ex) {
			resultado = false;
		}
		return resultado;
	}
	
	public static String formatearConDosDecimales(double valor)
	{
		// DecimalFormat follows the default locale's separator and rounds HALF_EVEN, e.g. 3.456
		// gives "3.46" or "3,46".
		DecimalFormat redondeo = new DecimalFormat("#0.00");
		return redondeo.format(valor);
	}
	
	public static double redondear(double numero, int decimales) {
		 // new BigDecimal(double) keeps the exact binary value, so 2.675 (stored slightly below)
		 // rounds to 2.67 even with HALF_UP.
		 BigDecimal bd = new BigDecimal(numero);
		 bd = bd.setScale(decimales, RoundingMode.HALF_UP);
		 return bd.stripTrailingZeros().doubleValue();
       }
	
	/**
	 * Whole values drop the decimal part, e.g. 3.0 gives "3", while 2.5 stays "2.5".
	 */
	public static String formatearUnidades(double numero)
	{
		int parte_entera = (int)numero;
		double decimales = numero - parte_entera;
		if ((decimales) == 0) return parte_entera+"";
		else return numero+"";
	}
	
	public static double aplicarIVA(double precio, double iva, double recargo)
	{
		// VAT and surcharge compound: price 100, VAT 21, surcharge 5.2 gives 100 × 1.21 × 1.052 =
		// 127.292.
		return precio * ((iva/100)+1) * ((recargo/100)+1);
	}
	
	public static double calcularPorcentaje(double valor, double porcentaje)
	{
		return (porcentaje/100)*valor;
	}
	
	public static double descontarIVA(double precio_full, double iva)
	{
		// Inverse of aplicarIVA only when the surcharge was 0: 121 with 21 gives 100.
		return precio_full/(1+(iva/100));
	}
	
	/**
	 * Checks a 20-digit account: digits 0–7 ("00"-prefixed) and 10–19 are each weighted and
	 * reduced mod 11 to the control digits expected at positions 8–9. An empty string counts as
	 * valid, another length as invalid, and non-digits throw NumberFormatException.
	 */
	public static boolean comprobarCC(String CC) {
		boolean correcto=false;
		int [] pesos = {1,2,4,8,5,10,9,7,3,6};
		String dc="";
		int d1=0;
		int d2=0;
		
		if(CC.compareTo("") != 0) {
			if(CC.length() != 20) return correcto;
			String aux = "00" + CC.substring(0,8);
			for(int i = 0; i < aux.length(); i++) {
				d1 += Integer.parseInt(aux.substring(i,i+1)) * pesos[i];
			}
			// 11 - sum % 11 maps 11 to 0 and 10 to 1: sum 22 gives 0, sum 23 gives 1, sum 30 gives
			// 3.
			if((11-(d1%11))==11) {
				d1=0;
			}
			else if ((11-(d1%11))==10) {
				d1=1;
			}
			else {
				d1=(11-(d1%11));
			}
			dc += d1;
			
			aux = CC.substring(10,20);
			for (int i = 0; i < aux.length(); i++) {
				d2 += Integer.parseInt(aux.substring(i,i+1)) * pesos[i];
				}
			if (((11-(d2%11))) == 11) {
				d2=0;
			}
			else if(((11-(d2%11))) == 10) {
				d2=1;
			}
			else {
				d2=(11-(d2%11));
			}
			dc += d2;	
			
			if(CC.substring(8,10).compareTo(dc) != 0) return correcto;
		}
		return true;
	}
	
	/**
	 * Returns the discount amount, not the discounted price. Example: price 100 and "10+5" gives
	 * 10 plus 5% of 90, i.e. 14.5.
	 */
	public static double calculoDescuento(double precio, String dto) {
		double precio_aux = precio;
		double re_dto = 0;
		try {
			double importe = 0;
			String texto = "";
			if(dto.length() > 0) {
				String descuento = corregirCadenaDescuento(dto);
				for(int i = 0; i < descuento.length(); i++) {
					String caracter = descuento.substring(i, i + 1);
					// Digits accumulate until a sign; then the pending value is applied and the
					// sign starts the next value, so "+5" parses as 5 and "-5" as -5.
					if (!caracter.equals("+") && !caracter.equals("-")) {
						texto += caracter;
					} else {
						if (texto.equals("")) {texto = "0";}
						// Los descuentos se aplican en cascada sobre el precio ya descontado.
						importe += Double.parseDouble(texto.replaceAll(",", "\\.")) /100.0 * precio_aux;
						precio_aux -= Double.parseDouble(texto.replaceAll(",", "\\.")) /100.0 * precio_aux;
						texto = caracter;
					}
				}
			} 
			else texto = "0";
			if (texto.equals("")) texto = "0";
			// Applies the last pending value, which is never followed by a sign.
			re_dto = Double.parseDouble(texto.replaceAll(",", "\\.")) /100.0 * precio_aux + importe;
		}catch (Exception ex) {}
		return re_dto;
	}
	
	public static String formatearCualidades(String campo_cualidades) {
		String cualidades="";
		if (campo_cualidades.compareTo("")!=0) {
			// Both '#' and 'ç' act as separators and become spaces.
			cualidades = campo_cualidades.replaceAll("#"," ").replaceAll("ç"," ");
		}
		return cualidades;
	}
	
	/**
	 * Caps each '+'-separated percentage at 100 and returns it with commas as decimal separators,
	 * e.g. "150+10,5" becomes "100+10,5". Splitting stops at a '+' in position 0.
	 */
	public static String corregirCadenaDescuento(String cadena) {
		// Primero cambiamos las , por .
			
		String cadena_des = cadena.replaceAll(",", "\\.");
		String cadena_res = "";
		int posicion_aux=0;
		posicion_aux = cadena_des.indexOf("+");
		while (posicion_aux != -1 && posicion_aux != 0) {
			String aux = cadena_des.substring(0, posicion_aux);
			cadena_des = cadena_des.substring(posicion_aux + 1, cadena_des.length());
			posicion_aux = cadena_des.indexOf("+");
			if (Double.parseDouble(aux) > 100) cadena_res += "100+";
			else cadena_res += aux + "+";
		}
		if (Double.parseDouble(cadena_des) > 100) cadena_res += "100";
		else cadena_res += cadena_des;
		return cadena_res.replaceAll("\\.", ",");
	}
	
	public static String nombreScalaMedida(int valor)
	{
		String nombre = "";
		switch(valor)
		{
			case 0:
				nombre = "mm";
				break;
			case 1:
				nombre = "cm";
				break;
			case 2:
				nombre = "dm";
				break;
			case 3: 
				nombre = "m";
				break;
		}
		return nombre;
	}
	
	/**
	 * Scale codes follow nombreScalaMedida (0 = mm … 3 = m): 250 in mm (0) to m (3) is 250 × 10^-3
	 * = 0.25.
	 */
	public static double conversorMedidas(double valor, int escala_inicial, int escala_final)
	{
		if(escala_inicial != escala_final) return valor*Math.pow(10, escala_inicial-escala_final);
		else return valor;
	
	}
	
	/**
	 * Longitude comes before latitude in the parameters; the result is in metres, truncated to
	 * int.
	 */
	public static int calculateDistanceByHaversineFormula(double lon1,
			double lat1, double lon2, double lat2) {

		double Radius = 6371;// radius of earth in Km

		double lat1IntoRadians = Math.toRadians(lat1);
		double lon1IntoRadians = Math.toRadians(lon1);
		double lat2IntoRadians = Math.toRadians(lat2);
		double lon2IntoRadians = Math.toRadians(lon2);
	
		double latitudeDifference = lat2IntoRadians - lat1IntoRadians;
		double longitudeDifference = lon2IntoRadians - lon1IntoRadians;
	
		double a = Math.sin(latitudeDifference / 2)
				* Math.sin(latitudeDifference / 2) + Math.cos(lat1IntoRadians)
				* Math.cos(lat2IntoRadians) * Math.sin(longitudeDifference / 2)
				* Math.sin(longitudeDifference / 2);
	
		// Capping at 1 keeps asin defined when rounding makes sqrt(a) slightly exceed 1.
		double c = 2 * Math.asin(Math.min(1, Math.sqrt(a)));
		
		return (int) (Radius * c * 1000);

	}
	
	/**
	 * Expects "day/month/year"; unpadded parts parse as well, so output from the other date
	 * helpers works, and non-numeric parts throw NumberFormatException.
	 */
	public static boolean isFechaPasada(String fecha)
	{
		String fecha_actual = getFecha();
		Calendar calendar_actual = Calendar.getInstance();
		Calendar calendar = Calendar.getInstance();
		
		// Calendar months are 0-based, so one is taken off the month on both sides. Only year,
		// month and day are set, and the time of day comes from getInstance. calendar_actual is
		// created first, so today's date compares as not past.
		calendar_actual.set(Integer.parseInt(fecha_actual.split("/")[2]), Integer.parseInt(fecha_actual.split("/")[1]) - 1, Integer.parseInt(fecha_actual.split("/")[0]));
		calendar.set(Integer.parseInt(fecha.split("/")[2]), Integer.parseInt(fecha.split("/")[1]) - 1, Integer.parseInt(fecha.split("/")[0]));
		
		if(calendar_actual.compareTo(calendar) > 0) return true;
		return false;
	}

	public static String nombreOperacion(int tipo_operacion) {
		String nombre = "";
		// An unknown code gives "".
		switch(tipo_operacion)
		{
			case Constantes.PEDIDO:
				nombre = "PEDIDO";
				break;
			case Constantes.ALBARAN:
				nombre = "ALBARAN";
				break;
			case Constantes.FACTURA:
				nombre = "FACTURA";
				break;
		}
		return nombre;
	}
	
	public static String obtenerTipoFormaPago(int tipo_forma_pago) {
		String nombre_forma_pago = "";
		// An unknown code gives "".
		switch(tipo_forma_pago){
		case Constantes.TIPOFORMAPAGO_EFECTIVO:
				nombre_forma_pago = "Efectivo"; 
				break;
		case Constantes.TIPOFORMAPAGO_TALON:
				nombre_forma_pago = "Talon"; 
				break;
		case Constantes.TIPOFORMAPAGO_PAGARE:
			nombre_forma_pago = "Pagare"; 
			break;
		}
		return nombre_forma_pago;
	}
	
	public static void actualizarUltimaFechaOperacion(Context context)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		// Stores the current epoch milliseconds under "ultima_hora"; commit writes synchronously
		// and its result is not checked.
		editor.putLong("ultima_hora", System.currentTimeMillis());
		editor.commit();		
	}
}
