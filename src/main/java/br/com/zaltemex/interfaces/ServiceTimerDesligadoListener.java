package br.com.zaltemex.interfaces;

/*
 * Interface para enviar o status do timer
 * 
 * */

public interface ServiceTimerDesligadoListener 
{
	/**
	 * Timer status code read by the service.
	 */
	public int getStatusTimer();
}
