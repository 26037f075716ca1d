/*
 * Requests a password reminder for a driver identified by CPF and shows the server's answer. A
 * non-blank CPF is sent from a worker thread. Every outcome, including the reply itself, is passed
 * as an alert through a Handler, so the dialog is built on the fragment's thread. Closing is left
 * to LoginMain.
 */
package br.com.zaltemex;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import br.com.zaltemex.httpclient.jtphttpclient;
import br.com.zaltemex.util.UtilBean;
import br.com.zaltemex.util.Validator;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EsqueceuSenhaTaxistaFragment extends DialogFragment {

    EditText editTextCPF;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_esqueceu_senha_taxista, container, false);
        getDialog().setTitle("Esqueceu a Senha");

        editTextCPF = (EditText) view.findViewById(R.id.editTextEsqueceuSenhaCPF);

        Button btEnviar = (Button) view.findViewById(R.id.btEsqueceuSenhaEnviar);
        btEnviar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only emptiness is checked; judging the CPF format is left to the server.
                if (Validator.isBlankOrNull(editTextCPF.getText().toString()))
                    EnviaAlerta("Atenção", "CPF obrigatório!");
                else
                    EnviaEsqueceuSenha(editTextCPF.getText().toString());
            }
        });

        Button btFechar = (Button) view.findViewById(R.id.btEsqueceuSenhaFechar);
        btFechar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((LoginMain) getActivity()).turnOffDialoEsqueceuSenhaTaxistaFragment();
            }
        });

        return view;
    }

    public void EnviaEsqueceuSenha(final String tx_cpf) {
        new Thread() {
            public void run() {
                try {
                    ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
                    parametros.add(new BasicNameValuePair("tx_cpf", tx_cpf));
                    parametros.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));

                    String resp = jtphttpclient.EnviaHttpClient("http://www.servidor-app.example/baixadataxi/esqueceusenhataxista", parametros);

                    // The reply text is shown as the alert message exactly as the server returns
                    // it.
                    EnviaAlerta("Esqueceu a Senha", resp);
                } catch (Exception e) {
                    // Any failure of the request is reported as a connection problem.
                    EnviaAlerta("Conexão Servidor", "Erro de Conexão: Verifique se sua conexão internet está ativa!");
                }
            }
        }.start();
    }

    /**
     * Always uses message 1, the only case the handler handles; the worker thread can call it
     * because the handler does the UI work.
     */
    private void EnviaAlerta(String tx_titulo, String tx_mensagem) {
        Message msg = new Message();
        msg.what = 1;
        Bundle b = new Bundle();
        b.putString("tx_titulo", tx_titulo);
        b.putString("tx_mensagem", tx_mensagem);
        msg.setData(b);
        mhandlerErro.sendMessage(msg);
    }

    /**
     * Bound to the thread that created the fragment, which is where the AlertDialog is built and
     * shown.
     */
    private Handler mhandlerErro = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    AlertDialog.Builder Alert = new AlertDialog.Builder(getActivity());
                    Alert.setTitle(msg.getData().getString("tx_titulo"));
                    Alert.setMessage(msg.getData().getString("tx_mensagem"));
                    Alert.setNeutralButton("OK", null);
                    Alert.show();
                    break;
            }
        }
    };
}
