/*
 * Offers payment-method buttons for a ride and records the chosen code, which
 * MinhasCorridasActivity reads after it is told to close the dialog.
 */
package br.com.zaltemex;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class FormaPagamentoFragment extends DialogFragment {

    private Integer cd_corrida;
    /**
     * Stays 0 until a button is tapped.
     */
    private Integer cd_tipo_pagto_final = 0;

    public FormaPagamentoFragment(Integer cd_corrida) {
        this.cd_corrida = cd_corrida;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forma_pagamento, container, false);
        getDialog().setTitle("Forma de Pagamento");

        // The four buttons map to codes 1, 2, 5 and 6; code 2 is the one CalculadoraFragment
        // checks for its receipt path.
        EscolheForma(view, R.id.btFormaPagamentoDinheiro, 1);
        EscolheForma(view, R.id.btFormaPagamentoCartao, 2);
        EscolheForma(view, R.id.btFormaPagamentoPayPal, 5);
        EscolheForma(view, R.id.btFormaPagamentoBoleto, 6);

        return view;
    }

    /**
     * Binds one button so that a tap stores its code before notifying the activity, which
     * therefore reads the new value.
     */
    private void EscolheForma(View view, int id, final Integer cd_tipo_pagto) {
        Button bt = (Button) view.findViewById(id);
        bt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cd_tipo_pagto_final = cd_tipo_pagto;
                ((MinhasCorridasActivity) getActivity()).turnOffDialogFormaPagamentoFragment();
            }
        });
    }

    public Integer getCd_tipo_pagto_final() {
        return cd_tipo_pagto_final;
    }
}
