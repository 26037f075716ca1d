/*
 * Mutable holder for six String values: cpf and name text for a taxista, then bank, agency,
 * account and account digit text, each with a plain getter and setter.
 */
package br.com.zaltemex.obj;

public class TabPromocoesDadosObj {
    /**
     * Every field is a String, so leading zeros are kept, but nothing checks length, digits or
     * punctuation.
     */
    private String tx_cpf_taxista;
    private String tx_nome_taxista;
    private String tx_banco;
    private String tx_agencia;
    private String tx_cc;
    /**
     * The account digit is stored apart from tx_cc; joining the two for display or sending is left
     * to callers.
     */
    private String tx_cc_digito;

    public String getTx_cpf_taxista() {
        return tx_cpf_taxista;
    }

    public void setTx_cpf_taxista(String tx_cpf_taxista) {
        this.tx_cpf_taxista = tx_cpf_taxista;
    }

    public String getTx_nome_taxista() {
        return tx_nome_taxista;
    }

    public void setTx_nome_taxista(String tx_nome_taxista) {
        this.tx_nome_taxista = tx_nome_taxista;
    }

    public String getTx_banco() {
        return tx_banco;
    }

    public void setTx_banco(String tx_banco) {
        this.tx_banco = tx_banco;
    }

    public String getTx_agencia() {
        return tx_agencia;
    }

    public void setTx_agencia(String tx_agencia) {
        this.tx_agencia = tx_agencia;
    }

    public String getTx_cc() {
        return tx_cc;
    }

    public void setTx_cc(String tx_cc) {
        this.tx_cc = tx_cc;
    }

    public String getTx_cc_digito() {
        return tx_cc_digito;
    }

    public void setTx_cc_digito(String tx_cc_digito) {
        this.tx_cc_digito = tx_cc_digito;
    }
}
