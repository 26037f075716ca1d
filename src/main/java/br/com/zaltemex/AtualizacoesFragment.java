/*
 * Shows a fixed list of the latest app changes in a dialog, and hands closing back to the hosting
 * menu activity when OK is tapped.
 */
package br.com.zaltemex;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class AtualizacoesFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_atualizacoes, container, false);
        getDialog().setTitle("Atualizações - V22");

        TextView textAtualizacoes = (TextView) view.findViewById(R.id.textAtualizacoes);
        // The notes are hard-coded in this string, so changing them means editing it here; each
        // item starts on its own line below a blank line after the heading.
        textAtualizacoes.setText("Versão V22\n\n"
                + "- Desconto de 30%OFF nas corridas via APP: marque no Menu Principal.\n"
                + "- Corrida Boleto: gere a corrida pelo código do autorizador.\n"
                + "- BXPay: recibo do pagamento com cartão enviado por SMS ao passageiro.");

        Button btOK = (Button) view.findViewById(R.id.btAtualizacoesOK);
        btOK.setOnClickListener(new View.OnClickListener() {
            // Assumes the host is MenuPrincipalActivity; the cast fails under any other activity.
            public void onClick(View v) {
                ((MenuPrincipalActivity) getActivity()).turnOffDialogAtualizacoesFragment();
            }
        });

        return view;
    }
}
