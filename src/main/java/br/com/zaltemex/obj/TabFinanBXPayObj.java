/*
 * Mutable holder of eight values: the Integers cd_corrida and ck_bloqueado, and six strings for
 * two dates, a description and three vl_ amounts, each with a getter and a setter.
 */
package br.com.zaltemex.obj;

public class TabFinanBXPayObj 
{
	private Integer cd_corrida;
	/**
	 * Dates are text with no format enforced. Sorting them orders by characters, not by time,
	 * unless the stored format makes the two agree.
	 */
	private String dt_solicitacao; 
	private String dt_credito;
	private String tx_descricao;
	/**
	 * Amounts are Strings here, unlike the double vl_corrida and vl_credito of the other finance
	 * classes, so arithmetic needs parsing first.
	 */
	private String vl_corrida;
	private String vl_bx;
	private Integer ck_bloqueado;
	private String vl_credito;
	
	public Integer getCd_corrida() 
	{
		return cd_corrida;
	}

	public void setCd_corrida(Integer cd_corrida) 
	{
		this.cd_corrida = cd_corrida;
	}

	public String getDt_solicitacao() 
	{
		return dt_solicitacao;
	}

	public void setDt_solicitacao(String dt_solicitacao) 
	{
		this.dt_solicitacao = dt_solicitacao;
	}
	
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

	public String getVl_corrida() 
	{
		return vl_corrida;
	}

	public void setVl_corrida(String vl_corrida) 
	{
		this.vl_corrida = vl_corrida;
	}

	public String getVl_bx() 
	{
		return vl_bx;
	}

	public void setVl_bx(String vl_bx) 
	{
		this.vl_bx = vl_bx;
	}

	public Integer getCk_bloqueado() 
	{
		return ck_bloqueado;
	}

	public void setCk_bloqueado(Integer ck_bloqueado) 
	{
		this.ck_bloqueado = ck_bloqueado;
	}	
		
	public String getVl_credito() 
	{
		return vl_credito;
	}

	public void setVl_credito(String vl_credito) 
	{
		this.vl_credito = vl_credito;
	}

}
