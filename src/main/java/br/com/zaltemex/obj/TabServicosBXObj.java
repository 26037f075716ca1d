/*
 * Mutable holder for a set of service options and the bank details tied to them: four ck_
 * Integers, two plan codes, and seven String fields for cpf, name, bank, agency, account, account
 * digit and phone. Each field has one getter and one setter that store and return it unchanged.
 * The only default is null, and no field is checked against another.
 */
package br.com.zaltemex.obj;

public class TabServicosBXObj {
    /**
     * The four ck_ values are boxed Integers, not booleans, so null, 0 and any other number are
     * all accepted; what each value means is not fixed here.
     */
    private Integer ck_bxpay;
    private Integer ck_aceita_boleto;
    private Integer ck_aceita_paypal;
    private Integer ck_aceita_voucher;
    /**
     * Plan codes are nullable Integers independent of the ck_ values; this class does not require
     * a plan code when a related option is set.
     */
    private Integer cd_plano_bx;
    private Integer cd_plano_boleto;
    /**
     * Bank data is kept as Strings, so leading zeros in the cpf, agency or account text are
     * preserved; no length or digit checks are made.
     */
    private String tx_cpf_bancario;
    private String tx_nome_bancario;
    private String tx_banco;
    private String tx_agencia;
    private String tx_cc;
    private String tx_cc_digito;
    /**
     * Phone text is stored as given, with no format or country-code handling.
     */
    private String tx_telefone_bancario;

    public String getTx_nome_bancario() {
        return tx_nome_bancario;
    }

    public void setTx_nome_bancario(String tx_nome_bancario) {
        this.tx_nome_bancario = tx_nome_bancario;
    }

    public Integer getCk_bxpay() {
        return ck_bxpay;
    }

    public void setCk_bxpay(Integer ck_bxpay) {
        this.ck_bxpay = ck_bxpay;
    }

    public Integer getCk_aceita_boleto() {
        return ck_aceita_boleto;
    }

    public void setCk_aceita_boleto(Integer ck_aceita_boleto) {
        this.ck_aceita_boleto = ck_aceita_boleto;
    }

    public Integer getCk_aceita_paypal() {
        return ck_aceita_paypal;
    }

    public void setCk_aceita_paypal(Integer ck_aceita_paypal) {
        this.ck_aceita_paypal = ck_aceita_paypal;
    }

    public Integer getCk_aceita_voucher() {
        return ck_aceita_voucher;
    }

    public void setCk_aceita_voucher(Integer ck_aceita_voucher) {
        this.ck_aceita_voucher = ck_aceita_voucher;
    }

    public Integer getCd_plano_bx() {
        return cd_plano_bx;
    }

    public void setCd_plano_bx(Integer cd_plano_bx) {
        this.cd_plano_bx = cd_plano_bx;
    }

    public Integer getCd_plano_boleto() {
        return cd_plano_boleto;
    }

    public void setCd_plano_boleto(Integer cd_plano_boleto) {
        this.cd_plano_boleto = cd_plano_boleto;
    }

    public String getTx_cpf_bancario() {
        return tx_cpf_bancario;
    }

    public void setTx_cpf_bancario(String tx_cpf_bancario) {
        this.tx_cpf_bancario = tx_cpf_bancario;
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

    public String getTx_telefone_bancario() {
        return tx_telefone_bancario;
    }

    public void setTx_telefone_bancario(String tx_telefone_bancario) {
        this.tx_telefone_bancario = tx_telefone_bancario;
    }
}
