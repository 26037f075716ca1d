/*
 * Mutable holder of twenty-five values, with one getter and one setter each and no logic: setters
 * store values unchecked and getters return them as stored. The first twenty-three fields match
 * those of TabCorridaObj by name, type and order. The two classes share no supertype, so moving
 * data between them goes field by field. This class ends with cd_status_retorno and
 * tx_status_retorno instead.
 */
package br.com.zaltemex.obj;

/**
 * There is no equals or hashCode override, so two instances with identical values are unequal, and
 * a HashSet or a list contains check will not find duplicates.
 */
public class TabCorridaNewObj 
{
	/**
	 * Every Integer field starts null, so code that unboxes one to int, for example in a switch or
	 * in arithmetic, throws NullPointerException until the field is set.
	 */
	private Integer cd_codigo;
	private String tx_nome;
	private String tx_telefone;
	private String tx_endereco;
	private String tx_numero;
	private String tx_complemento;
	private String tx_bairro;
	private String tx_cidade;
	private String tx_cep;
	private String tx_referencia;
	/**
	 * cd_tipo_pagto and tx_tipo_pagamento are kept separately. Setting one leaves the other
	 * unchanged, and nothing here keeps the code and its text in step.
	 */
	private Integer cd_tipo_pagto;	
	/**
	 * Stored as an Integer rather than a boolean, so null, 0, 1 or any other number can be stored.
	 */
	private Integer ck_porta_malas;
	private Integer cd_status;
	private Integer cd_taxi;
	private Integer cd_empresa;
	private Integer cd_status_taxista;
	/**
	 * Coordinates are held as text. AchaDistanciaTempoOrigemDestinoMap takes doubles, so they must
	 * be parsed first, and Double.parseDouble throws NullPointerException on an unset value.
	 */
	private String tx_latitude;
	private String tx_longitude;
	private String tx_tipo_pagamento;
	private String tx_cliente;
	private String tx_autorizador;
	private String tx_solicitacao;
	/**
	 * An Integer like the other cd_ fields; which numbers are valid is not checked here.
	 */
	private Integer cd_tipo_consulta;	
	/**
	 * cd_status_retorno and tx_status_retorno are also separate fields; nothing here sets one from
	 * the other.
	 */
	private Integer cd_status_retorno;
	private String tx_status_retorno;
	
	public Integer getCd_codigo() 
	{
		return cd_codigo;
	}
	
	public void setCd_codigo(Integer cd_codigo) 
	{
		this.cd_codigo = cd_codigo;
	}
	
	public String getTx_nome() 
	{
		return tx_nome;
	}
	
	public void setTx_nome(String tx_nome) 
	{
		this.tx_nome = tx_nome;
	}
	
	public String getTx_telefone() 
	{
		return tx_telefone;
	}
	
	public void setTx_telefone(String tx_telefone) 
	{
		this.tx_telefone = tx_telefone;
	}
	
	public String getTx_endereco() 
	{
		return tx_endereco;
	}
	
	public void setTx_endereco(String tx_endereco) 
	{
		this.tx_endereco = tx_endereco;
	}
	
	public String getTx_numero() 
	{
		return tx_numero;
	}
	
	public void setTx_numero(String tx_numero) 
	{
		this.tx_numero = tx_numero;
	}
	
	public String getTx_complemento() 
	{
		return tx_complemento;
	}
	
	public void setTx_complemento(String tx_complemento) 
	{
		this.tx_complemento = tx_complemento;
	}
	
	public String getTx_bairro() 
	{
		return tx_bairro;
	}
	
	public void setTx_bairro(String tx_bairro) 
	{
		this.tx_bairro = tx_bairro;
	}
	
	public String getTx_cidade() 
	{
		return tx_cidade;
	}
	
	public void setTx_cidade(String tx_cidade) 
	{
		this.tx_cidade = tx_cidade;
	}
	
	public String getTx_cep() 
	{
		return tx_cep;
	}
	
	public void setTx_cep(String tx_cep) 
	{
		this.tx_cep = tx_cep;
	}
	
	public String getTx_referencia() 
	{
		return tx_referencia;
	}
	
	public void setTx_referencia(String tx_referencia) 
	{
		this.tx_referencia = tx_referencia;
	}
	
	public Integer getCd_tipo_pagto() 
	{
		return cd_tipo_pagto;
	}
	
	public void setCd_tipo_pagto(Integer cd_tipo_pagto) 
	{
		this.cd_tipo_pagto = cd_tipo_pagto;
	}
	
	public Integer getCk_porta_malas() 
	{
		return ck_porta_malas;
	}
	
	public void setCk_porta_malas(Integer ck_porta_malas) 
	{
		this.ck_porta_malas = ck_porta_malas;
	}
	
	public Integer getCd_status() 
	{
		return cd_status;
	}
	
	public void setCd_status(Integer cd_status) 
	{
		this.cd_status = cd_status;
	}

	public Integer getCd_taxi() 
	{
		return cd_taxi;
	}

	public void setCd_taxi(Integer cd_taxi) 
	{
		this.cd_taxi = cd_taxi;
	}

	public Integer getCd_empresa() 
	{
		return cd_empresa;
	}

	public void setCd_empresa(Integer cd_empresa) 
	{
		this.cd_empresa = cd_empresa;
	}

	public Integer getCd_status_taxista() 
	{
		return cd_status_taxista;
	}

	public void setCd_status_taxista(Integer cd_status_taxista) 
	{
		this.cd_status_taxista = cd_status_taxista;
	}
	
	public String getTx_latitude() 
	{
		return tx_latitude;
	}

	public void setTx_latitude(String tx_latitude) 
	{
		this.tx_latitude = tx_latitude;
	}

	public String getTx_longitude() 
	{
		return tx_longitude;
	}

	public void setTx_longitude(String tx_longitude) 
	{
		this.tx_longitude = tx_longitude;
	}

	public String getTx_tipo_pagamento() 
	{
		return tx_tipo_pagamento;
	}

	public void setTx_tipo_pagamento(String tx_tipo_pagamento) 
	{
		this.tx_tipo_pagamento = tx_tipo_pagamento;
	}

	public String getTx_cliente() 
	{
		return tx_cliente;
	}

	public void setTx_cliente(String tx_cliente) 
	{
		this.tx_cliente = tx_cliente;
	}

	public String getTx_autorizador() 
	{
		return tx_autorizador;
	}

	public void setTx_autorizador(String tx_autorizador) 
	{
		this.tx_autorizador = tx_autorizador;
	}

	public String getTx_solicitacao() 
	{
		return tx_solicitacao;
	}

	public void setTx_solicitacao(String tx_solicitacao) 
	{
		this.tx_solicitacao = tx_solicitacao;
	}

	public Integer getCd_tipo_consulta() {
		return cd_tipo_consulta;
	}

	public void setCd_tipo_consulta(Integer cd_tipo_consulta) {
		this.cd_tipo_consulta = cd_tipo_consulta;
	}

	public Integer getCd_status_retorno() {
		return cd_status_retorno;
	}

	public void setCd_status_retorno(Integer cd_status_retorno) {
		this.cd_status_retorno = cd_status_retorno;
	}

	public String getTx_status_retorno() {
		return tx_status_retorno;
	}

	public void setTx_status_retorno(String tx_status_retorno) {
		this.tx_status_retorno = tx_status_retorno;
	}
	
	
}
