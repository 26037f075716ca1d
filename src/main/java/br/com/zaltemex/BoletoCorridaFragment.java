/*
 * Lets a driver look up a billing authorizer by code and then create a ride billed to that
 * authorizer's client. The lookup and the creation each run on a background thread that posts HTTP
 * form parameters. Their results come back through a Handler as numbered messages: 1 shows an
 * alert, 2 fills in the client details and reveals the generate button, 3 asks the menu activity
 * to close the dialog. The lookup has to succeed before generating, because it sets the client and
 * authorizer codes that the generate request sends. The host reads the new ride code through
 * getCd_corrida.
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
import android.widget.TextView;

import br.com.zaltemex.httpclient.jtphttpclient;
import br.com.zaltemex.obj.TabDadosAutorizadorBoletoObj;
import br.com.zaltemex.util.GeneralParser;
import br.com.zaltemex.util.UtilBean;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BoletoCorridaFragment extends DialogFragment {

    /**
     * Company, unit and user codes, plus the driver's position, come from the constructor and are
     * sent unchanged with the generate request.
     */
    private Integer cd_unidade, cd_empresa, cd_usuario;
    private double vl_latitude, vl_longitude;
    /**
     * Stays 0 unless the server returns a positive ride code; the close button sets it back to 0,
     * so the host can tell a generated ride from a dialog that was closed by hand.
     */
    private Integer cd_corrida = 0;
    /**
     * Filled by the lookup thread from the server's reply and read later by the generate thread;
     * both stay null until a lookup returns at least one record.
     */
    private Integer cd_cliente, cd_autorizador;

    EditText editTextCodigo;
    TextView textDados;
    Button btGerar;

    /**
     * The values are kept only in these fields, so they are present only on an instance built
     * through this constructor.
     */
    public BoletoCorridaFragment(Integer cd_unidade, Integer cd_empresa, Integer cd_usuario, double vl_latitude, double vl_longitude) {
        this.cd_unidade = cd_unidade;
        this.cd_empresa = cd_empresa;
        this.cd_usuario = cd_usuario;
        this.vl_latitude = vl_latitude;
        this.vl_longitude = vl_longitude;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_boleto_corrida, container, false);
        getDialog().setTitle("Corrida Boleto");

        editTextCodigo = (EditText) view.findViewById(R.id.editTextBoletoCodigoAutorizador);
        textDados = (TextView) view.findViewById(R.id.textBoletoDados);

        Button btLocalizar = (Button) view.findViewById(R.id.btBoletoLocalizar);
        btLocalizar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The typed code is sent as entered; no blank check is made before the request.
                VerificaAutorizador(editTextCodigo.getText().toString());
            }
        });

        btGerar = (Button) view.findViewById(R.id.btBoletoGerar);
        btGerar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GeraCorridaBoleto();
            }
        });

        Button btFechar = (Button) view.findViewById(R.id.btBoletoFechar);
        btFechar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clears any generated code before closing, so the host reads 0 for a dialog
                // closed by hand.
                cd_corrida = 0;
                ((MenuPrincipalActivity) getActivity()).turnOffGerarBoletoDialogFragment();
            }
        });

        return view;
    }

    /**
     * Asks the server for the authorizer that matches the code within this company and reports
     * back through the handler; it never touches views, since it runs off the UI thread.
     */
    public void VerificaAutorizador(final String tx_codigo_autorizador) {
        new Thread() {
            public void run() {
                try {
                    ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
                    parametros.add(new BasicNameValuePair("cd_empresa", String.valueOf(cd_empresa)));
                    parametros.add(new BasicNameValuePair("tx_codigo_autorizador", tx_codigo_autorizador));
                    parametros.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));

                    String resp = jtphttpclient.EnviaHttpClient("http://www.servidor.example/app/verificaautorizadorboleto", parametros);

                    XStream xstream = new XStream();
                    // Starts from no allowed types and then permits only null, primitives, String,
                    // the authorizer record and lists, so the reply can only become a list of
                    // those records.
                    xstream.addPermission(NoTypePermission.NONE);
                    xstream.addPermission(NullPermission.NULL);
                    xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
                    xstream.allowTypes(new Class[]{String.class, TabDadosAutorizadorBoletoObj.class});
                    xstream.allowTypeHierarchy(List.class);
                    // Each dados element in the reply becomes one TabDadosAutorizadorBoletoObj.
                    xstream.alias("dados", TabDadosAutorizadorBoletoObj.class);
                    List<TabDadosAutorizadorBoletoObj> l = (List<TabDadosAutorizadorBoletoObj>) xstream.fromXML(resp);

                    // An empty list only shows the not-found alert; the loop below then does
                    // nothing, so the codes and the generate button stay as they were.
                    if (l.isEmpty()) {
                        EnviaMensagem(1, "Corrida Boleto", "Autorizador não localizado!");
                    }

                    // With several records, each one overwrites the codes and the text, so the
                    // last record wins; with one record, the codes are set and message 2 shows its
                    // client, tax id, address and authorizer.
                    for (TabDadosAutorizadorBoletoObj tl : l) {
                        cd_cliente = tl.getCd_cliente();
                        cd_autorizador = tl.getCd_autorizador();
                        EnviaMensagem(2, "Corrida Boleto", "CLIENTE: " + tl.getTx_cliente()
                                + "\nCNPJ: " + tl.getTx_cnpj()
                                + "\nENDEREÇO: " + tl.getTx_endereco() + " - " + tl.getTx_cidade()
                                + "\nAUTORIZADOR: " + tl.getTx_nome_autorizador());
                    }
                } catch (Exception e) {
                    // Any failure, including a reply that cannot be parsed, is reported as a
                    // connection error.
                    EnviaMensagem(1, "Conexão", "Erro de Conexão: Verifique se sua conexão internet está ativa!");
                }
            }
        }.start();
    }

    public void GeraCorridaBoleto() {
        new Thread() {
            public void run() {
                try {
                    ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
                    parametros.add(new BasicNameValuePair("cd_empresa", String.valueOf(cd_empresa)));
                    parametros.add(new BasicNameValuePair("cd_unidade", String.valueOf(cd_unidade)));
                    parametros.add(new BasicNameValuePair("cd_usuario", String.valueOf(cd_usuario)));
                    parametros.add(new BasicNameValuePair("cd_cliente", String.valueOf(cd_cliente)));
                    parametros.add(new BasicNameValuePair("cd_autorizador", String.valueOf(cd_autorizador)));
                    parametros.add(new BasicNameValuePair("tx_latitude", String.valueOf(vl_latitude)));
                    parametros.add(new BasicNameValuePair("tx_longitude", String.valueOf(vl_longitude)));
                    parametros.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));

                    // Sends the codes from the last lookup together with the position given to the
                    // constructor.
                    String resp = jtphttpclient.EnviaHttpClient("http://www.servidor.example/app/geracorridaboleto", parametros);

                    // A reply that parses to a positive number, such as 123, is the new ride code:
                    // it is stored and message 3 closes the dialog; anything that parses to zero
                    // or less shows the retry alert.
                    if (GeneralParser.parseInt(resp) > 0) {
                        cd_corrida = GeneralParser.parseInt(resp);
                        EnviaMensagem(3, "", "");
                    } else {
                        EnviaMensagem(1, "Corrida Boleto", "Corrida não gerada! Tente novamente.");
                    }
                } catch (Exception e) {
                    EnviaMensagem(1, "Conexão", "Erro de Conexão: Verifique se sua conexão internet está ativa!");
                }
            }
        }.start();
    }

    /**
     * Wraps a title and a text in a Bundle so the worker threads can hand them to the handler; the
     * what value picks the action.
     */
    private void EnviaMensagem(Integer what, String tx_titulo, String tx_mensagem) {
        Message msg = new Message();
        msg.what = what;
        Bundle b = new Bundle();
        b.putString("tx_titulo", tx_titulo);
        b.putString("tx_mensagem", tx_mensagem);
        msg.setData(b);
        mhandlerErro.sendMessage(msg);
    }

    /**
     * The Handler belongs to the thread that created the fragment, so the alert, the text update
     * and the activity call run there instead of on the worker threads.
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
                case 2:
                    textDados.setText(msg.getData().getString("tx_mensagem"));
                    // The generate button is revealed only once a lookup has filled the client and
                    // authorizer codes.
                    btGerar.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    ((MenuPrincipalActivity) getActivity()).turnOffGerarBoletoDialogFragment();
                    break;
            }
        }
    };

    /**
     * Returns 0 when no ride was generated or when the dialog was closed with the close button.
     */
    public Integer getCd_corrida() {
        return cd_corrida;
    }
}
