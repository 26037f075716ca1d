/*
 * Asks the Maps distance matrix service for the driving route between two coordinate pairs, then
 * keeps the raw XML reply, the duration text, the distance value and a success flag as bean state.
 * Callers run AchaDistanciaTempoOrigemDestinoMap and then read the getters. UTF8toISO is a static
 * helper that shares no state with them.
 */
package br.com.zaltemex.bean;

import br.com.zaltemex.httpclient.jtphttpclient;
import br.com.zaltemex.util.Validator;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

public class JTPLocationBean 
{
	// armazenar o tempo base para pegar uma latitude e longitude
	private String tx_duracao;
	
	// armazenar a variavel de distancia de acordo com a latitude e longitude
	private String tx_distancia;
	
	// armazenar a variavel booleana se a chamada foi executada correta
	private boolean ck_distancia_ok;
	/**
	 * Raw XML reply of the last request, stored before parsing begins.
	 */
	private String tx_resp;

	public JTPLocationBean()
	{
		
	}
	
	/**
	 * The second pair, the _taxista coordinates, is sent as the origin and the first pair as the
	 * destination. Any exception only clears the flag, so duration and distance keep the values
	 * from the previous call.
	 */
	public void AchaDistanciaTempoOrigemDestinoMap(double tx_latitude, double tx_longitude, double tx_latitude_taxista, double tx_longitude_taxista)
	{
		try
		{
			// fazer toda a busca do Maps pela latitude/longitude para o taxista/destino
			String tx_url = "http://maps.googleapis.com/maps/api/distancematrix/xml?origins="+ 
					tx_latitude_taxista + "," + tx_longitude_taxista + "&destinations=" +
					tx_latitude + "," + tx_longitude + 
					"&mode=driving&language=pt-BR&sensor=false";
			String tx_resp =  jtphttpclient.EnviaHttpClientGET(tx_url);		
			this.setTx_resp(tx_resp);
			String tx_duracao = "",tx_distancia="0";
						
			// Without this word both defaults stand, so distance stays "0" and the flag ends
			// false. The greedy (?s).* lead-in makes each pattern capture inside the last matching
			// tag: <distance><value>5230</value> yields "5230".
			if(tx_resp.contains("duration"))
			{
				tx_duracao = tx_resp.replaceAll("(?s).*<duration>.*?<text>(.*?)</text>.*", "$1");
				tx_distancia = tx_resp.replaceAll("(?s).*<distance>.*?<value>(.*?)</value>.*", "$1");
			}
			
			this.setTx_duracao(Validator.isnull(tx_duracao, ""));
			this.setTx_distancia(Validator.isnull(tx_distancia, "0"));
														
			if(this.getTx_distancia().equals("0"))
			{
				this.setCk_distancia_ok(false);
			}
			else
			{
				this.setCk_distancia_ok(true);
			}			
		}
		catch(Exception e)
		{
			this.setCk_distancia_ok(false);
		}				
	}
	
	public static void main(String[] args) 
	{
		new JTPLocationBean();
	}

	/**
	 * Reads the string's default-charset bytes as UTF-8 and encodes them to ISO-8859-1. That
	 * buffer's array is then decoded with the default charset again.
	 */
	public static String UTF8toISO(String str)
	{
		Charset utf8charset = Charset.forName("UTF-8");
		Charset iso88591charset = Charset.forName("ISO-8859-1");

		ByteBuffer inputBuffer = ByteBuffer.wrap(str.getBytes());

		// decode UTF-8
		CharBuffer data = utf8charset.decode(inputBuffer);

		// encode ISO-8859-1
		ByteBuffer outputBuffer = iso88591charset.encode(data);
		byte[] outputData = outputBuffer.array();		
		return new String(outputData);
	}
	
	public String getTx_duracao() 
	{
		return tx_duracao;
	}

	public void setTx_duracao(String tx_duracao) 
	{
		this.tx_duracao = tx_duracao;
	}

	public String getTx_distancia() 
	{
		return tx_distancia;
	}

	public void setTx_distancia(String tx_distancia) 
	{
		this.tx_distancia = tx_distancia;
	}

	public boolean isCk_distancia_ok() 
	{
		return ck_distancia_ok;
	}

	public void setCk_distancia_ok(boolean ck_distancia_ok) 
	{
		this.ck_distancia_ok = ck_distancia_ok;
	}
	
	public String getTx_resp() 
	{
		return tx_resp;
	}

	public void setTx_resp(String tx_resp) 
	{
		this.tx_resp = tx_resp;
	}
}
