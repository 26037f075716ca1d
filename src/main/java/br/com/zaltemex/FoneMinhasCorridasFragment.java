/*
 * Shows a client's phone number and offers to open the dialer with it, or to close the dialog.
 */
package br.com.zaltemex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class FoneMinhasCorridasFragment extends DialogFragment {

    /**
     * Set only through the constructor; used both as the displayed text and in the dial URI.
     */
    private String tx_fone;

    public FoneMinhasCorridasFragment(String tx_fone) {
        this.tx_fone = tx_fone;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fone_minhas_corridas, container, false);
        getDialog().setTitle("Telefone do Cliente");

        TextView textFone = (TextView) view.findViewById(R.id.textFoneMinhasCorridas);
        textFone.setText(tx_fone);

        Button btLigar = (Button) view.findViewById(R.id.btFoneMinhasCorridasLigar);
        btLigar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in and leaves placing the
                // call to the user, so no call permission is needed.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tx_fone)));
            }
        });

        Button btFechar = (Button) view.findViewById(R.id.btFoneMinhasCorridasFechar);
        btFechar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closes directly with dismiss rather than through the host activity.
                dismiss();
            }
        });

        return view;
    }
}
