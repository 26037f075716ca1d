/*
 * Mutable holder for one row of five values: a text label, a nullable whole-number count and three
 * double amounts, each read and written only through its own getter and setter, with no checks and
 * no derived values.
 */
package br.com.zaltemex.obj;

public class TabFinanResumoCorridasObj {
    private String tx_servico;
    /**
     * Boxed Integer, so it stays null until set and getVl_qtde then returns null; unboxing that
     * null to int throws NullPointerException.
     */
    private Integer vl_qtde;
    /**
     * The three double amounts default to 0.0 and are stored independently; nothing here keeps
     * vl_liquido in step with vl_total or vl_bx.
     */
    private double vl_total;
    private double vl_bx;
    private double vl_liquido;

    public String getTx_servico() {
        return tx_servico;
    }

    public void setTx_servico(String tx_servico) {
        this.tx_servico = tx_servico;
    }

    public Integer getVl_qtde() {
        return vl_qtde;
    }

    public void setVl_qtde(Integer vl_qtde) {
        this.vl_qtde = vl_qtde;
    }

    public double getVl_total() {
        return vl_total;
    }

    public void setVl_total(double vl_total) {
        this.vl_total = vl_total;
    }

    public double getVl_bx() {
        return vl_bx;
    }

    public void setVl_bx(double vl_bx) {
        this.vl_bx = vl_bx;
    }

    public double getVl_liquido() {
        return vl_liquido;
    }

    public void setVl_liquido(double vl_liquido) {
        this.vl_liquido = vl_liquido;
    }
}
