package com.gartetec.masventas;

import static org.junit.Assert.assertEquals;

import com.gartetec.masventas.varios.Varios;

import org.junit.Test;

import java.time.LocalDate;

/**
 * Reglas de varios/Varios.
 */
public class VariosTest {

	/** Una fecha es pasada solo si es anterior a hoy, también a fin y principio de mes (31/03 frente a 01/04) */
	@Test
	public void fechaPasadaSoloSiEsAnteriorAHoy() {
		LocalDate hoy = LocalDate.now();
		for (int dias = -62; dias <= 62; dias++) {
			LocalDate d = hoy.plusDays(dias);
			String fecha = String.format("%02d/%02d/%d", d.getDayOfMonth(), d.getMonthValue(), d.getYear());
			assertEquals(fecha, dias < 0, Varios.isFechaPasada(fecha));
		}
	}
}
