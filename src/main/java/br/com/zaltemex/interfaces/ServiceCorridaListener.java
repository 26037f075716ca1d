package br.com.zaltemex.interfaces;

/**
 * Interface de Comunicacao com o Service
 *
 */
public interface ServiceCorridaListener
{	
	/**
	 * Current position reported to the service.
	 */
	public double getLatitude();
	public double getLongitude();
	/**
	 * Ride status code. Its meaning is defined by the implementer.
	 */
	public int getStatusCorrida();
}
