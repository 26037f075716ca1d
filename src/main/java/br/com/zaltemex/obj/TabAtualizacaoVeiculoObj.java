/*
 * Mutable pair of strings, tx_versao and tx_url_atualizacao. There is no declared constructor, so
 * both start null, and the setters store any value unchecked.
 */
package br.com.zaltemex.obj;

public class TabAtualizacaoVeiculoObj 
{
	private String tx_versao;
	private String tx_url_atualizacao;
	
	public String getTx_versao() 
	{
		return tx_versao;
	}
	
	public void setTx_versao(String tx_versao) 
	{
		this.tx_versao = tx_versao;
	}
	
	public String getTx_url_atualizacao() 
	{
		return tx_url_atualizacao;
	}
	
	public void setTx_url_atualizacao(String tx_url_atualizacao) 
	{
		this.tx_url_atualizacao = tx_url_atualizacao;
	}
	
	
}
