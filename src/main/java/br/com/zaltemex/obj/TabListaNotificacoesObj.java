/*
 * Mutable holder for a nullable Integer code and its text, with plain getters and setters and no
 * validation.
 */
package br.com.zaltemex.obj;

public class TabListaNotificacoesObj {

    /**
     * Stays null until setCd_codigo is called.
     */
    private Integer cd_codigo;
    private String tx_notificacao;

    public Integer getCd_codigo() {
        return cd_codigo;
    }

    public void setCd_codigo(Integer cd_codigo) {
        this.cd_codigo = cd_codigo;
    }

    public String getTx_notificacao() {
        return tx_notificacao;
    }

    public void setTx_notificacao(String tx_notificacao) {
        this.tx_notificacao = tx_notificacao;
    }
}
