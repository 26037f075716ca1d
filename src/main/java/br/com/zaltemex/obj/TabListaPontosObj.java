/*
 * Mutable holder for a code, an Integer distance and a latitude/longitude pair kept as text, with
 * plain accessors.
 */
package br.com.zaltemex.obj;

public class TabListaPontosObj {

    private Integer cd_codigo;
    /**
     * Nullable Integer; no unit or range is enforced here, so negatives and null are stored as
     * given.
     */
    private Integer vl_distancia;
    /**
     * Coordinates are held as Strings, unlike the double fields in TabLatitLongTaxistaLivreObj, so
     * callers must parse them, and nothing checks their format.
     */
    private String tx_latitude_ponto;
    private String tx_longitude_ponto;


    public Integer getCd_codigo() {
        return cd_codigo;
    }

    public void setCd_codigo(Integer cd_codigo) {
        this.cd_codigo = cd_codigo;
    }

    public String getTx_latitude_ponto() {
        return tx_latitude_ponto;
    }

    public void setTx_latitude_ponto(String tx_latitude_ponto) {
        this.tx_latitude_ponto = tx_latitude_ponto;
    }

    public String getTx_longitude_ponto() {
        return tx_longitude_ponto;
    }

    public void setTx_longitude_ponto(String tx_longitude_ponto) {
        this.tx_longitude_ponto = tx_longitude_ponto;
    }

    public Integer getVl_distancia() {
        return vl_distancia;
    }

    public void setVl_distancia(Integer vl_distancia) {
        this.vl_distancia = vl_distancia;
    }
}
