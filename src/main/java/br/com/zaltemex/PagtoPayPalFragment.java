/*
 * Shows the PayPal payment dialog for one ride; its only action is a close button that asks
 * MinhasCorridasActivity to close the dialog.
 */
package br.com.zaltemex;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class PagtoPayPalFragment extends DialogFragment {

    /**
     * Ride code given at construction; the code shown here only stores it.
     */
    private Integer cd_corrida;

    /**
     * The ride code arrives through this constructor rather than through fragment arguments.
     */
    public PagtoPayPalFragment(Integer cd_corrida) {
        this.cd_corrida = cd_corrida;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pagto_paypal, container, false);
        getDialog().setTitle("Pagamento PayPal");

        Button btFechar = (Button) view.findViewById(R.id.btPagtoPayPalFechar);
        btFechar.setOnClickListener(new View.OnClickListener() {
            // Closing goes through the host, so the host must be MinhasCorridasActivity or the
            // cast throws.
            public void onClick(View v) {
                ((MinhasCorridasActivity) getActivity()).turnOffPayPalPagtoDialogFragment();
            }
        });

        return view;
    }
}
