/*
 * Shows the mudar senha dialog with only a close button, which asks MenuPrincipalActivity to close
 * it instead of calling dismiss() here.
 */
package br.com.zaltemex;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class MudarSenhaTaxistaFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mudar_senha_taxista, container, false);
        // getDialog() is non-null only when the fragment is shown as a dialog, so this needs that
        // kind of display.
        getDialog().setTitle("Mudar Senha");

        Button btFechar = (Button) view.findViewById(R.id.btMudarSenhaTaxistaFechar);
        btFechar.setOnClickListener(new View.OnClickListener() {
            // Casting getActivity() ties this fragment to MenuPrincipalActivity; any other host
            // throws ClassCastException when closing.
            public void onClick(View v) {
                ((MenuPrincipalActivity) getActivity()).turnOffDialoMudarSenhaTaxistaFragment();
            }
        });

        return view;
    }
}
