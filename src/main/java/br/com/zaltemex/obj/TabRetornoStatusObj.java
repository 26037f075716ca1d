/*
 * Mutable holder for a status result given both as text and as a nullable Integer code, with plain
 * accessors.
 */
package br.com.zaltemex.obj;

public class TabRetornoStatusObj {
    private String tx_status_retorno;
    /**
     * The code and the text are set separately, so nothing keeps them consistent with each other.
     */
    private Integer cd_status_retorno;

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
