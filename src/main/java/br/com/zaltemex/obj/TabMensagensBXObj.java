/*
 * Mutable holder for one message: an Integer code, title and body text, a date kept as text, and
 * three Integer values tied to read confirmation and to a question and its answer. Each field is
 * stored and returned unchanged through its own getter and setter.
 */
package br.com.zaltemex.obj;

public class TabMensagensBXObj {
    private Integer cd_codigo;
    private String tx_titulo;
    private String tx_mensagem;
    /**
     * The date is an unparsed String, so its format depends entirely on whoever fills it.
     */
    private String dt_mensagem;
    /**
     * Integer rather than boolean; null means it was never set, and any other value is stored
     * without checking.
     */
    private Integer ck_confirmacao_leitura;
    private Integer ck_pergunta;
    /**
     * Nullable and independent of ck_pergunta; nothing here ties a set answer code to the question
     * value.
     */
    private Integer cd_resposta;

    public Integer getCd_codigo() {
        return cd_codigo;
    }

    public void setCd_codigo(Integer cd_codigo) {
        this.cd_codigo = cd_codigo;
    }

    public String getTx_titulo() {
        return tx_titulo;
    }

    public void setTx_titulo(String tx_titulo) {
        this.tx_titulo = tx_titulo;
    }

    public String getTx_mensagem() {
        return tx_mensagem;
    }

    public void setTx_mensagem(String tx_mensagem) {
        this.tx_mensagem = tx_mensagem;
    }

    public Integer getCk_confirmacao_leitura() {
        return ck_confirmacao_leitura;
    }

    public void setCk_confirmacao_leitura(Integer ck_confirmacao_leitura) {
        this.ck_confirmacao_leitura = ck_confirmacao_leitura;
    }

    public String getDt_mensagem() {
        return dt_mensagem;
    }

    public void setDt_mensagem(String dt_mensagem) {
        this.dt_mensagem = dt_mensagem;
    }

    public Integer getCk_pergunta() {
        return ck_pergunta;
    }

    public void setCk_pergunta(Integer ck_pergunta) {
        this.ck_pergunta = ck_pergunta;
    }

    public Integer getCd_resposta() {
        return cd_resposta;
    }

    public void setCd_resposta(Integer cd_resposta) {
        this.cd_resposta = cd_resposta;
    }
}
