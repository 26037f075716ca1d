/*
 * Mutable holder of an Integer cd_corrida, the text fields dt_corrida and tx_tipo_pagamento, and a
 * double vl_corrida, each with a plain getter and setter.
 */
package br.com.zaltemex.obj;

public class TabFinanGeralCorridasObj 
{
	/**
	 * Starts null, so unboxing an unset value to int throws NullPointerException.
	 */
	private Integer cd_corrida;
	private String dt_corrida;
	private String tx_tipo_pagamento;
	/**
	 * Defaults to 0.0; summing many of these values accumulates binary rounding error.
	 */
	private double vl_corrida;
	
	public Integer getCd_corrida() 
	{
		return cd_corrida;
	}
	
	public void setCd_corrida(Integer cd_corrida) 
	{
		this.cd_corrida = cd_corrida;
	}
	
	public String getDt_corrida() 
	{
		return dt_corrida;
	}
	
	public void setDt_corrida(String dt_corrida) 
	{
		this.dt_corrida = dt_corrida;
	}
	
	public String getTx_tipo_pagamento() 
	{
		return tx_tipo_pagamento;
	}
	
	public void setTx_tipo_pagamento(String tx_tipo_pagamento) 
	{
		this.tx_tipo_pagamento = tx_tipo_pagamento;
	}
	
	public double getVl_corrida() 
	{
		return vl_corrida;
	}
	
	public void setVl_corrida(double vl_corrida) 
	{
		this.vl_corrida = vl_corrida;
	}
	
	
}
