/*
 * Sends a BXPay receipt by SMS for one ride. The user types the passenger's phone; a worker thread
 * posts the ride code, CPF, phone and device time as a form to the server, and every outcome
 * becomes a Message for mhandlerErro. The handler shows an alert on the thread that created it:
 * kind 1 only informs and keeps the dialog open, kind 2 closes this fragment through
 * MinhasCorridasActivity once OK is tapped.
 */
package br.com.zaltemex;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

public class ReciboSMSBXPayFragment extends DialogFragment {

    private Integer cd_corrida;
    private String tx_cpf;

    /**
     * Read again on each send click, so the text sent is whatever is typed at that moment.
     */
    EditText editTextFone;

    public ReciboSMSBXPayFragment(Integer cd_corrida, String tx_cpf) {
        this.cd_corrida = cd_corrida;
        this.tx_cpf = tx_cpf;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recibo_sms_bxpay, container, false);
        getDialog().setTitle("Recibo BXPay por SMS");

        editTextFone = (EditText) view.findViewById(R.id.editTextReciboSMSFone);

        Button btEnviar = (Button) view.findViewById(R.id.btReciboSMSEnviar);
        btEnviar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // isBlankOrNull trims first, so a phone of only spaces counts as empty and nothing
                // is sent.
                if (Validator.isBlankOrNull(editTextFone.getText().toString()))
                    EnviaMensagem(1, "Atenção", "Informe o telefone do passageiro!");
                else
                    EnviaRecibo(editTextFone.getText().toString());
            }
        });

        return view;
    }

    /**
     * Returns at once; the network call runs on a new Thread and its result arrives later through
     * EnviaMensagem and the handler.
     */
    public void EnviaRecibo(final String tx_fone) {
        new Thread() {
            public void run() {
                try {
                    ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
                    // String.valueOf on an Integer sends its decimal text, e.g. 5001 becomes
                    // "5001".
                    parametros.add(new BasicNameValuePair("cd_corrida", String.valueOf(cd_corrida)));
                    parametros.add(new BasicNameValuePair("tx_cpf", tx_cpf));
                    parametros.add(new BasicNameValuePair("tx_fone", tx_fone));
                    // Device clock in dd/MM/yyyy HH:mm:ss, pt-BR, from UtilBean.DateSystem.
                    parametros.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));

                    // The body comes back trimmed, and a non-2xx status throws IOException, which
                    // the catch below turns into the connection alert.
                    String resp = jtphttpclient.EnviaHttpClient("http://www.servidor.example/app/enviarecibosmsbxpay", parametros);

                    // "1" means sent; any other body is shown as the server's own message, and
                    // both are kind 2, so the dialog closes after OK.
                    if (resp.equals("1"))
                        EnviaMensagem(2, "Recibo BXPay", "Recibo enviado!");
                    else
                        EnviaMensagem(2, "Recibo BXPay", resp);
                } catch (Exception e) {
                    // Any exception, including an HTTP error status, is kind 1, so the dialog
                    // stays open and the user can send again.
                    EnviaMensagem(1, "Conexão", "Erro de Conexão: Verifique se sua conexão internet está ativa!");
                }
            }
        }.start();
    }

    /**
     * Called from the worker thread as well as the click listener; it only queues a message, so no
     * view is touched off the main thread here.
     */
    private void EnviaMensagem(Integer what, String tx_titulo, String tx_mensagem) {
        Message msg = new Message();
        msg.what = what;
        Bundle b = new Bundle();
        b.putString("tx_titulo", tx_titulo);
        b.putString("tx_mensagem", tx_mensagem);
        msg.setData(b);
        // The message is handled on the handler's looper, not on the calling thread.
        mhandlerErro.sendMessage(msg);
    }

    /**
     * Created with the no-argument constructor while the fragment is constructed, so it binds to
     * that thread's looper, and the alerts are built there.
     */
    private Handler mhandlerErro = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Kind 1: plain alert whose OK only dismisses it, leaving the receipt dialog open.
                case 1: {
                    AlertDialog.Builder Alert = new AlertDialog.Builder(getActivity());
                    Alert.setTitle(msg.getData().getString("tx_titulo"));
                    Alert.setMessage(msg.getData().getString("tx_mensagem"));
                    Alert.setNeutralButton("OK", null);
                    Alert.show();
                    break;
                }
                // Kind 2: the alert's OK also asks MinhasCorridasActivity to close this receipt
                // dialog.
                case 2: {
                    AlertDialog.Builder Alert = new AlertDialog.Builder(getActivity());
                    Alert.setTitle(msg.getData().getString("tx_titulo"));
                    Alert.setMessage(msg.getData().getString("tx_mensagem"));
                    Alert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            ((MinhasCorridasActivity) getActivity()).turnOffDialogReciboBXPaySMSFragment();
                        }
                    });
                    Alert.show();
                    break;
                }
            }
        }
    };
}
