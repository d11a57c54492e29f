/*
 * Part of the HTTP stand-ins: lets a test hold a stand-in's answers, to show a slow server.
 */
package com.gartetec.masventas.servidores;

import java.util.concurrent.CountDownLatch;

public abstract class ServidorRetenible
{
	/** Mientras no es null, las respuestas esperan a que se abra (un servidor lento) */
	private volatile CountDownLatch retenidas;

	/** Las peticiones siguientes no se responden hasta soltar() */
	public void retener()
	{
		retenidas = new CountDownLatch(1);
	}

	/** Responde las peticiones retenidas y deja de retener */
	public void soltar()
	{
		CountDownLatch r = retenidas;
		retenidas = null;
		if (r != null) r.countDown();
	}

	/** Espera, si se retienen las respuestas, a que se suelten */
	protected void esperarSiRetenidas()
	{
		CountDownLatch r = retenidas;
		if (r != null)
			try { r.await(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
	}
}
