package br.com.zaltemex.interfaces;

/**
 * Interface de Comunicacao com o Service
 *
 */
public interface ServiceStatusCorridaListener 
{	
	/**
	 * Ride status code read by the service.
	 */
	public int getStatusCorrida();
}
