/*
 * Mutable holder for two nullable Integer codes, cd_unidade_corrida and cd_corrida, with plain
 * getters and setters.
 */
package br.com.zaltemex.obj;

public class TabRetornoUnidadeObj {
    /**
     * Both stay null until their setters run, and no relation between the two is checked.
     */
    private Integer cd_unidade_corrida;
    private Integer cd_corrida;

    public Integer getCd_corrida() {
        return cd_corrida;
    }

    public void setCd_corrida(Integer cd_corrida) {
        this.cd_corrida = cd_corrida;
    }

    public Integer getCd_unidade_corrida() {
        return cd_unidade_corrida;
    }

    public void setCd_unidade_corrida(Integer cd_unidade_corrida) {
        this.cd_unidade_corrida = cd_unidade_corrida;
    }
}
