/*
 * Mutable holder for the details of one trip: a nullable Integer code, client name and phone, a
 * second name, an address split into tx_endereco, tx_numero, tx_bairro and tx_cidade parts, a
 * requested destination split the same way plus a complement, and the trip date, time and value.
 * Every field other than the code is a String. Each field has one getter and one setter, with no
 * validation or conversion.
 */
package br.com.zaltemex.obj;

public class TabVerificaViagemObj {
    /**
     * The only field that is not a String; it stays null until setCd_corrida is called.
     */
    private Integer cd_corrida;
    private String tx_cliente;
    /**
     * Phone text is stored unchanged, with no format or digit checks.
     */
    private String tx_tel_cliente;
    private String tx_nome;
    private String tx_endereco;
    /**
     * The number is text, so values containing letters are accepted as given, and an empty string
     * is distinct from null.
     */
    private String tx_numero;
    private String tx_bairro;
    private String tx_cidade;
    /**
     * The *_destino_solicitado fields mirror tx_endereco through tx_cidade, with
     * tx_complemento_destino_solicitado added; the first address has no complement field in this
     * class.
     */
    private String tx_endereco_destino_solicitado;
    private String tx_numero_destino_solicitado;
    private String tx_bairro_destino_solicitado;
    private String tx_cidade_destino_solicitado;
    private String tx_complemento_destino_solicitado;
    /**
     * Date and time are separate unparsed Strings; combining or comparing them needs parsing
     * outside this class, and nothing checks that both are set.
     */
    private String dt_viagem;
    private String hr_viagem;
    /**
     * The value is a String, unlike the double amounts in TabFinanResumoCorridasObj, so arithmetic
     * needs parsing, and the decimal separator is whatever the producer wrote.
     */
    private String vl_viagem;

    public Integer getCd_corrida() {
        return cd_corrida;
    }

    public void setCd_corrida(Integer cd_corrida) {
        this.cd_corrida = cd_corrida;
    }

    public String getTx_cliente() {
        return tx_cliente;
    }

    public void setTx_cliente(String tx_cliente) {
        this.tx_cliente = tx_cliente;
    }

    public String getTx_tel_cliente() {
        return tx_tel_cliente;
    }

    public void setTx_tel_cliente(String tx_tel_cliente) {
        this.tx_tel_cliente = tx_tel_cliente;
    }

    public String getTx_nome() {
        return tx_nome;
    }

    public void setTx_nome(String tx_nome) {
        this.tx_nome = tx_nome;
    }

    public String getTx_endereco() {
        return tx_endereco;
    }

    public void setTx_endereco(String tx_endereco) {
        this.tx_endereco = tx_endereco;
    }

    public String getTx_numero() {
        return tx_numero;
    }

    public void setTx_numero(String tx_numero) {
        this.tx_numero = tx_numero;
    }

    public String getTx_bairro() {
        return tx_bairro;
    }

    public void setTx_bairro(String tx_bairro) {
        this.tx_bairro = tx_bairro;
    }

    public String getTx_cidade() {
        return tx_cidade;
    }

    public void setTx_cidade(String tx_cidade) {
        this.tx_cidade = tx_cidade;
    }

    public String getTx_endereco_destino_solicitado() {
        return tx_endereco_destino_solicitado;
    }

    public void setTx_endereco_destino_solicitado(String tx_endereco_destino_solicitado) {
        this.tx_endereco_destino_solicitado = tx_endereco_destino_solicitado;
    }

    public String getTx_numero_destino_solicitado() {
        return tx_numero_destino_solicitado;
    }

    public void setTx_numero_destino_solicitado(String tx_numero_destino_solicitado) {
        this.tx_numero_destino_solicitado = tx_numero_destino_solicitado;
    }

    public String getTx_bairro_destino_solicitado() {
        return tx_bairro_destino_solicitado;
    }

    public void setTx_bairro_destino_solicitado(String tx_bairro_destino_solicitado) {
        this.tx_bairro_destino_solicitado = tx_bairro_destino_solicitado;
    }

    public String getTx_cidade_destino_solicitado() {
        return tx_cidade_destino_solicitado;
    }

    public void setTx_cidade_destino_solicitado(String tx_cidade_destino_solicitado) {
        this.tx_cidade_destino_solicitado = tx_cidade_destino_solicitado;
    }

    public String getTx_complemento_destino_solicitado() {
        return tx_complemento_destino_solicitado;
    }

    public void setTx_complemento_destino_solicitado(String tx_complemento_destino_solicitado) {
        this.tx_complemento_destino_solicitado = tx_complemento_destino_solicitado;
    }

    public String getDt_viagem() {
        return dt_viagem;
    }

    public void setDt_viagem(String dt_viagem) {
        this.dt_viagem = dt_viagem;
    }

    public String getHr_viagem() {
        return hr_viagem;
    }

    public void setHr_viagem(String hr_viagem) {
        this.hr_viagem = hr_viagem;
    }

    public String getVl_viagem() {
        return vl_viagem;
    }

    public void setVl_viagem(String vl_viagem) {
        this.vl_viagem = vl_viagem;
    }
}
