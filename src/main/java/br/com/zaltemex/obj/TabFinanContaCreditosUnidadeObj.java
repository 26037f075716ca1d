/*
 * Mutable holder of three strings (dt_credito, tx_descricao and tx_tipo) and a double vl_credito,
 * each with a plain getter and setter.
 */
package br.com.zaltemex.obj;

public class TabFinanContaCreditosUnidadeObj 
{
	private String dt_credito;
	private String tx_descricao;
	private String tx_tipo;
	/**
	 * A double that defaults to 0.0, so an unset credit reads as zero rather than null.
	 */
	private double vl_credito;
		
	public String getDt_credito() 
	{
		return dt_credito;
	}
	
	public void setDt_credito(String dt_credito) 
	{
		this.dt_credito = dt_credito;
	}
	
	public String getTx_descricao() 
	{
		return tx_descricao;
	}
	
	public void setTx_descricao(String tx_descricao) 
	{
		this.tx_descricao = tx_descricao;
	}
	
	public String getTx_tipo() 
	{
		return tx_tipo;
	}
	
	public void setTx_tipo(String tx_tipo) 
	{
		this.tx_tipo = tx_tipo;
	}
	
	public double getVl_credito() 
	{
		return vl_credito;
	}
	
	public void setVl_credito(double vl_credito) 
	{
		this.vl_credito = vl_credito;
	}	
}
