/*
 * Invites the driver to join promotions. The register button opens PromocoesConfigActivity with
 * the driver's CPF and the name saved in the LoginPrefVeiculo preferences. Both buttons then ask
 * MenuPrincipalActivity to close the dialog.
 */
package br.com.zaltemex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class GerarPromocaoTaxistaFragment extends DialogFragment {

    private Integer cd_empresa, cd_unidade;
    /**
     * The CPF passed in is forwarded to the promotions screen as an extra.
     */
    private String tx_cpf_taxista;

    public GerarPromocaoTaxistaFragment(Integer cd_empresa, Integer cd_unidade, String tx_cpf_taxista) {
        this.cd_empresa = cd_empresa;
        this.cd_unidade = cd_unidade;
        this.tx_cpf_taxista = tx_cpf_taxista;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gerar_promocao_taxista, container, false);
        getDialog().setTitle("Promoções");

        TextView textPromocao = (TextView) view.findViewById(R.id.textGerarPromocao);
        textPromocao.setText("Participe das promoções do BaixadaTaxi! Cadastre sua conta bancária para receber os valores das promoções.");

        Button btCadastrar = (Button) view.findViewById(R.id.btGerarPromocaoCadastrar);
        btCadastrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Reads the stored driver name from private preferences, falling back to an empty
                // name when none is saved.
                SharedPreferences sp = getActivity().getSharedPreferences("LoginPrefVeiculo", Context.MODE_PRIVATE);

                Intent PromocoesConfig = new Intent(getActivity(), PromocoesConfigActivity.class);
                PromocoesConfig.putExtra("tx_cpf_taxista", tx_cpf_taxista);
                PromocoesConfig.putExtra("tx_nome_taxista", sp.getString("tx_nome_taxista", ""));
                // Started before the close call, so the intent is sent while the fragment is still
                // attached to its activity.
                startActivity(PromocoesConfig);

                ((MenuPrincipalActivity) getActivity()).turnOffDialogGerarPromocaoTaxistaFragment();
            }
        });

        Button btFechar = (Button) view.findViewById(R.id.btGerarPromocaoFechar);
        btFechar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((MenuPrincipalActivity) getActivity()).turnOffDialogGerarPromocaoTaxistaFragment();
            }
        });

        return view;
    }
}
