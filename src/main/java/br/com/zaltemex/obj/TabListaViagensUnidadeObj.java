/*
 * Mutable holder for one list entry: a nullable trip code and status code plus client, date-time
 * and name text, each accessed through a plain getter and setter.
 */
package br.com.zaltemex.obj;

public class TabListaViagensUnidadeObj {
    private Integer cd_viagem;
    private String tx_cliente;
    /**
     * Date and time are kept together as one unparsed String with no format imposed, so sorting or
     * comparing entries needs parsing outside this class.
     */
    private String tx_data_hora;
    private String tx_nome;
    /**
     * Nullable Integer; the set of valid codes is not defined here.
     */
    private Integer cd_status;

    public Integer getCd_viagem() {
        return cd_viagem;
    }

    public void setCd_viagem(Integer cd_viagem) {
        this.cd_viagem = cd_viagem;
    }

    public String getTx_cliente() {
        return tx_cliente;
    }

    public void setTx_cliente(String tx_cliente) {
        this.tx_cliente = tx_cliente;
    }

    public String getTx_data_hora() {
        return tx_data_hora;
    }

    public void setTx_data_hora(String tx_data_hora) {
        this.tx_data_hora = tx_data_hora;
    }

    public String getTx_nome() {
        return tx_nome;
    }

    public void setTx_nome(String tx_nome) {
        this.tx_nome = tx_nome;
    }

    public Integer getCd_status() {
        return cd_status;
    }

    public void setCd_status(Integer cd_status) {
        this.cd_status = cd_status;
    }
}
