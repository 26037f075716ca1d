/*
 * Shows the informações dialog with a close button, and leaves closing it to the host activity
 * rather than dismissing itself.
 */
package br.com.zaltemex;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class InformacoesFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_informacoes, container, false);
        // getDialog() only returns a dialog when the fragment is shown as one, so this title line
        // needs the fragment to be shown that way.
        getDialog().setTitle("Informações");

        Button btFechar = (Button) view.findViewById(R.id.btInformacoesFechar);
        btFechar.setOnClickListener(new View.OnClickListener() {
            // The cast needs the host to be MenuPrincipalActivity; any other host throws
            // ClassCastException on the click.
            public void onClick(View v) {
                ((MenuPrincipalActivity) getActivity()).turnOffDialogInformacoesFragment();
            }
        });

        return view;
    }
}
