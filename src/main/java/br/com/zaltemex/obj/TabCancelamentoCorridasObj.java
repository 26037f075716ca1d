/*
 * Holds an Integer cd_codigo and a String tx_descricao. Both start null, so unboxing an unset
 * cd_codigo to int throws NullPointerException.
 */
package br.com.zaltemex.obj;

public class TabCancelamentoCorridasObj 
{
	private Integer cd_codigo;
	private String tx_descricao;
	
	public Integer getCd_codigo() 
	{
		return cd_codigo;
	}
	
	public void setCd_codigo(Integer cd_codigo) 
	{
		this.cd_codigo = cd_codigo;
	}
	
	public String getTx_descricao() 
	{
		return tx_descricao;
	}
	
	public void setTx_descricao(String tx_descricao) 
	{
		this.tx_descricao = tx_descricao;
	}	
}
