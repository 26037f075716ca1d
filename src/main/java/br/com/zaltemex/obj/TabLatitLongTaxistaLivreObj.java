/*
 * Mutable holder pairing a nullable unit code with a latitude, a longitude and a text label, all
 * passed through plain getters and setters.
 */
package br.com.zaltemex.obj;

public class TabLatitLongTaxistaLivreObj {
    private Integer cd_unidade;
    /**
     * Coordinates are primitive doubles, so an object whose setters were never called reports 0.0
     * for both rather than null, and that cannot be told apart from a real zero coordinate.
     */
    private double tx_latitude;
    private double tx_longitude;
    private String  tx_empresa;

    public Integer getCd_unidade() {
        return cd_unidade;
    }

    public void setCd_unidade(Integer cd_unidade) {
        this.cd_unidade = cd_unidade;
    }

    public double getTx_latitude() {
        return tx_latitude;
    }

    public void setTx_latitude(double tx_latitude) {
        this.tx_latitude = tx_latitude;
    }

    public double getTx_longitude() {
        return tx_longitude;
    }

    public void setTx_longitude(double tx_longitude) {
        this.tx_longitude = tx_longitude;
    }

    public String getTx_empresa() {
        return tx_empresa;
    }

    public void setTx_empresa(String tx_empresa) {
        this.tx_empresa = tx_empresa;
    }
}
