/*
 * Mutable holder for the data returned about one login: company, user and unit codes, user and
 * company names, a group of Integer ck_ values, and taxista and proprietario text. Every field has
 * one getter and one setter that store and return it unchanged. There is no validation, and there
 * are no defaults beyond Java's null.
 */
package br.com.zaltemex.obj;

public class TabLoginObj {
    /**
     * The three codes are boxed Integers and stay null until set, so callers that compare or unbox
     * them must handle null.
     */
    private Integer cd_empresa;
    private Integer cd_usuario;
    private Integer cd_unidade;
    private String tx_usuario;
    private String tx_empresa;
    /**
     * The six ck_ fields (this one, ck_easy, ck_99, ck_bxpay, ck_bxservicos and ck_30porcent) are
     * plain Integers rather than booleans; any value, including null, is accepted, and no allowed
     * set of values is enforced.
     */
    private Integer ck_applock;
    private Integer ck_easy;
    private Integer ck_99;
    private Integer ck_bxpay;
    /**
     * The taxista and proprietario names are separate fields that may differ or be null; nothing
     * copies one into the other.
     */
    private String tx_nome_taxista;
    /**
     * Kept as a raw String with no formatting, length or digit checks.
     */
    private String tx_cpf_proprietario;
    private String tx_nome_proprietario;
    /**
     * Declared apart from the other ck_ fields but handled the same way: a nullable Integer with a
     * plain getter and setter.
     */
    private Integer ck_bxservicos;
    private Integer ck_30porcent;

    public Integer getCd_empresa() {
        return cd_empresa;
    }

    public void setCd_empresa(Integer cd_empresa) {
        this.cd_empresa = cd_empresa;
    }

    public Integer getCd_usuario() {
        return cd_usuario;
    }

    public void setCd_usuario(Integer cd_usuario) {
        this.cd_usuario = cd_usuario;
    }

    public String getTx_usuario() {
        return tx_usuario;
    }

    public void setTx_usuario(String tx_usuario) {
        this.tx_usuario = tx_usuario;
    }

    public Integer getCd_unidade() {
        return cd_unidade;
    }

    public void setCd_unidade(Integer cd_unidade) {
        this.cd_unidade = cd_unidade;
    }

    public String getTx_empresa() {
        return tx_empresa;
    }

    public void setTx_empresa(String tx_empresa) {
        this.tx_empresa = tx_empresa;
    }

    public Integer getCk_applock() {
        return ck_applock;
    }

    public void setCk_applock(Integer ck_applock) {
        this.ck_applock = ck_applock;
    }

    public Integer getCk_easy() {
        return ck_easy;
    }

    public void setCk_easy(Integer ck_easy) {
        this.ck_easy = ck_easy;
    }

    public Integer getCk_99() {
        return ck_99;
    }

    public void setCk_99(Integer ck_99) {
        this.ck_99 = ck_99;
    }

    public Integer getCk_bxpay() {
        return ck_bxpay;
    }

    public void setCk_bxpay(Integer ck_bxpay) {
        this.ck_bxpay = ck_bxpay;
    }

    public String getTx_nome_taxista() {
        return tx_nome_taxista;
    }

    public void setTx_nome_taxista(String tx_nome_taxista) {
        this.tx_nome_taxista = tx_nome_taxista;
    }

    public String getTx_cpf_proprietario() {
        return tx_cpf_proprietario;
    }

    public void setTx_cpf_proprietario(String tx_cpf_proprietario) {
        this.tx_cpf_proprietario = tx_cpf_proprietario;
    }

    public String getTx_nome_proprietario() {
        return tx_nome_proprietario;
    }

    public void setTx_nome_proprietario(String tx_nome_proprietario) {
        this.tx_nome_proprietario = tx_nome_proprietario;
    }

    public Integer getCk_bxservicos() {
        return ck_bxservicos;
    }

    public void setCk_bxservicos(Integer ck_bxservicos) {
        this.ck_bxservicos = ck_bxservicos;
    }

    public Integer getCk_30porcent() {
        return ck_30porcent;
    }

    public void setCk_30porcent(Integer ck_30porcent) {
        this.ck_30porcent = ck_30porcent;
    }
}
