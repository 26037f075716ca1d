/*
 * Mutable holder of two Integer codes, cd_cliente and cd_autorizador, and five strings for names,
 * address, city and tx_cnpj. Each has a getter and a setter, with no validation.
 */
package br.com.zaltemex.obj;

public class TabDadosAutorizadorBoletoObj 
{
	/**
	 * Both Integer codes start null, so unboxing an unset one to int throws NullPointerException.
	 */
	private Integer cd_cliente;
	private Integer cd_autorizador;
	private String tx_cliente;
	private String tx_endereco;
	private String tx_cidade;
	/**
	 * tx_cnpj is plain text with no format or check-digit test, so any string, punctuated or not,
	 * is stored.
	 */
	private String tx_cnpj;
	private String tx_nome_autorizador;
		
	public Integer getCd_cliente() {
		return cd_cliente;
	}
	public void setCd_cliente(Integer cd_cliente) {
		this.cd_cliente = cd_cliente;
	}
	public Integer getCd_autorizador() 
	{
		return cd_autorizador;
	}
	
	public void setCd_autorizador(Integer cd_autorizador) 
	{
		this.cd_autorizador = cd_autorizador;
	}
	
	public String getTx_cliente() 
	{
		return tx_cliente;
	}
	
	public void setTx_cliente(String tx_cliente) 
	{
		this.tx_cliente = tx_cliente;
	}
	
	public String getTx_endereco() 
	{
		return tx_endereco;
	}
	
	public void setTx_endereco(String tx_endereco) 
	{
		this.tx_endereco = tx_endereco;
	}
	
	public String getTx_cidade() 
	{
		return tx_cidade;
	}
	
	public void setTx_cidade(String tx_cidade) 
	{
		this.tx_cidade = tx_cidade;
	}
	
	public String getTx_cnpj() 
	{
		return tx_cnpj;
	}
	
	public void setTx_cnpj(String tx_cnpj) 
	{
		this.tx_cnpj = tx_cnpj;
	}
	
	public String getTx_nome_autorizador() 
	{
		return tx_nome_autorizador;
	}
	
	public void setTx_nome_autorizador(String tx_nome_autorizador) 
	{
		this.tx_nome_autorizador = tx_nome_autorizador;
	}
}
