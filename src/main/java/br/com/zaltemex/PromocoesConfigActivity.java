/*
 * Lets a driver register the bank details (bank, branch, account and check digit) tied to the CPF
 * passed in the extras. On creation a worker thread asks the server for any stored details and
 * pre-fills the form on the UI thread. The register button asks for confirmation, requires all
 * four fields to be non-blank, and posts them with the CPF on another worker thread. Every
 * outcome, including validation errors, is shown through mhandlerErro as a simple alert. onStop
 * finishes the activity, so leaving the screen in any way closes it.
 */
package br.com.zaltemex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.zaltemex.httpclient.jtphttpclient;
import br.com.zaltemex.obj.TabPromocoesDadosObj;
import br.com.zaltemex.util.UtilBean;
import br.com.zaltemex.util.Validator;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PromocoesConfigActivity extends Activity {

    AlertDialog.Builder Alert;
    TextView textCPF,textNome;
    EditText editBanco,
            editAgencia,
            editCC,
            editCCDigito;
    Button btCadastrar,btSair;

    Bundle dadosRecebidos;
    ProgressDialog progressDialog;

    private String tx_cpf,tx_nome_taxista;


    /**
     * Bound to the main thread because it is created during activity construction, so worker
     * threads can show alerts through it; only code 1 is handled.
     */
    private Handler mhandlerErro = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Drops alerts that arrive after the screen started closing, for example when a
            // request finishes after onStop has called finish, so no dialog is opened on a window
            // that is going away.
            if (isFinishing()) return;
            switch (msg.what) {
                case 1:
                    AlertDialog.Builder Alert = new AlertDialog.Builder(PromocoesConfigActivity.this);
                    Alert.setTitle(msg.getData().getString("tx_titulo"));
                    Alert.setMessage(msg.getData().getString("tx_mensagem"));
                    Alert.setNeutralButton("OK", null);
                    Alert.show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promocoes_config);

        // Force Screen On
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        Intent paramsRecebidos = getIntent();
        dadosRecebidos = paramsRecebidos.getExtras();

        // The CPF and name views are bound and filled only when extras exist; without them tx_cpf
        // stays null and is still sent as a request parameter.
        if (paramsRecebidos != null){

            dadosRecebidos = paramsRecebidos.getExtras();
            if (dadosRecebidos != null){
                tx_cpf = dadosRecebidos.getString("tx_cpf_taxista");
                tx_nome_taxista = dadosRecebidos.getString("tx_nome_taxista");

                textCPF = (TextView)findViewById(R.id.tx_promocoes_config_cpf);
                textNome = (TextView)findViewById(R.id.tx_promocoes_config_nome);

                textCPF.setText(tx_cpf);
                textNome.setText(tx_nome_taxista);

            }
        }


        editBanco = (EditText)findViewById(R.id.editText_promocoes_config_banco);
        editAgencia = (EditText)findViewById(R.id.editText_promocoes_config_agencia);
        editCC = (EditText)findViewById(R.id.editText_promocoes_config_cc);
        editCCDigito = (EditText)findViewById(R.id.editText_promocoes_config_cc_digito);

        btCadastrar = (Button)findViewById(R.id.btEnviarPromocoesConfig);

        btCadastrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder Alert = new AlertDialog.Builder(PromocoesConfigActivity.this);
                Alert.setTitle("Status");
                Alert.setMessage("Deseja fazer o cadastro ?");

                // Validation runs only after the user confirms, so missing fields are reported
                // after the "SIM" choice.
                Alert.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                        // Every one of the four fields must be non-blank; if any one is blank,
                        // nothing is sent and a single "all fields required" alert is shown.
                        if (!Validator.isBlankOrNull(editBanco.getText().toString())
                                && !Validator.isBlankOrNull(editAgencia.getText().toString())
                                && !Validator.isBlankOrNull(editCC.getText().toString())
                                && !Validator.isBlankOrNull(editCCDigito.getText().toString())){

                            EnviarCadastro(editBanco.getText().toString(),
                                    editAgencia.getText().toString(),
                                    editCC.getText().toString(),
                                    editCCDigito.getText().toString());

                        }else{
                            // This runs on the main thread already, but it goes through the
                            // handler so it follows the same alert path, and the isFinishing
                            // guard, as the worker threads.
                            Message msg = new Message();
                            msg.what = 1;
                            Bundle b = new Bundle();
                            b.putString("tx_titulo", "Atenção");
                            b.putString("tx_mensagem", "Todos os campos são obrigatórios!");
                            msg.setData(b);
                            mhandlerErro.sendMessage(msg);
                        }
                    }
                });

                Alert.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                        AlertDialog.Builder Alert = new AlertDialog.Builder(PromocoesConfigActivity.this);
                        Alert.setTitle("Status");
                        Alert.setMessage("Cancelado!");
                        Alert.setNeutralButton("OK", null);
                        Alert.show();

                    }
                });

                // create alert dialog
                Alert.show();
            }
        });

        btSair = (Button)findViewById(R.id.btSairPromocoesConfig);

        btSair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Called last so that the edit texts are already bound when the fetched data is written
        // into them.
        VerificaDadosTaxista();

    }

    /**
     * The empty override disables the back key; the exit button is the way out.
     */
    @Override
    public void onBackPressed() {
    }

    private void VerificaDadosTaxista() {
        // The dialog cannot be cancelled, which blocks editing until the stored details, if any,
        // have been loaded.
        progressDialog = ProgressDialog.show(this,  "Processando...", "Verificando dados! Por favor, aguarde!", false, true);
        progressDialog.setCancelable(false);

        Thread t = new Thread() {
            public void run() {
                try {

                    ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
                    parametros.add(new BasicNameValuePair("tx_cpf_taxista", tx_cpf));
                    parametros.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));

                    String resp = jtphttpclient.EnviaHttpClient("http://www.sistemas-exemplo.example/transportefacil/verificapromocoesconfig", parametros);
                    XStream xstream = new XStream();
                    XStream.setupDefaultSecurity(xstream);
                    // Default security rejects every type except TabPromocoesDadosObj; the alias
                    // maps each <dados> element to it, and the root is cast to a list.
                    xstream.allowTypes(new Class[]{TabPromocoesDadosObj.class});

                    xstream.alias("dados", TabPromocoesDadosObj.class);
                    List<TabPromocoesDadosObj> l = (List<TabPromocoesDadosObj>) xstream.fromXML(resp);
                    for (final TabPromocoesDadosObj tl : l) {
                        progressDialog.dismiss();
                        runOnUiThread(new Runnable() {
                            public void run() {

                                // A blank branch is taken to mean no details are stored, so the
                                // form is left empty; otherwise all four fields are overwritten
                                // with the stored values.
                                if (!Validator.isBlankOrNull(tl.getTx_agencia())){
                                    editBanco.setText(tl.getTx_banco());
                                    editAgencia.setText(tl.getTx_agencia());
                                    editCC.setText(tl.getTx_cc());
                                    editCCDigito.setText(tl.getTx_cc_digito());
                                }

                            }
                        });
                    }

                } catch (Exception ex) {
                    // Both network and parsing errors end here, and the form stays editable so the
                    // user can still type the details.
                    progressDialog.dismiss();
                    System.out.println("Service - erro2:" + ex.getClass() + "- " + ex.getMessage());
                    Message msg = new Message();
                    msg.what = 1;
                    Bundle b = new Bundle();
                    b.putString("tx_titulo", "Conexão Servidor");
                    b.putString("tx_mensagem", "Erro de Conexão: Verifique se sua conexão internet está ativa!");
                    msg.setData(b);
                    mhandlerErro.sendMessage(msg);
                }

            }

        };
        t.start();


    }

    /**
     * The four strings are already checked as non-blank by the caller; tx_cpf comes from the field
     * set in onCreate.
     */
    private void EnviarCadastro(final String tx_banco,final String tx_agencia,final String tx_cc,final String tx_cc_digito) {
        progressDialog = ProgressDialog.show(this,  "Processando...", "Enviando cadastro! Por favor, aguarde!", false, true);
        progressDialog.setCancelable(false);

        Thread t = new Thread() {
            public void run() {
                try {

                    ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
                    parametros.add(new BasicNameValuePair("tx_cpf", tx_cpf));
                    parametros.add(new BasicNameValuePair("tx_banco", tx_banco));
                    parametros.add(new BasicNameValuePair("tx_agencia", tx_agencia));
                    parametros.add(new BasicNameValuePair("tx_cc", tx_cc));
                    parametros.add(new BasicNameValuePair("tx_cc_digito", tx_cc_digito));
                    parametros.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));

                    String resp = jtphttpclient.EnviaHttpClient("http://www.sistemas-exemplo.example/transportefacil/promocoesconfig", parametros);

                    // Success is judged by the reply containing the character "1" anywhere, so "1"
                    // and "10" both count; any other reply is reported as an unknown CPF.
                    if (resp.contains("1")){
                        progressDialog.dismiss();
                        Message msg = new Message();
                        msg.what = 1;
                        Bundle b = new Bundle();
                        b.putString("tx_titulo", "Status");
                        b.putString("tx_mensagem", "Cadastro realizado com sucesso!");
                        msg.setData(b);
                        mhandlerErro.sendMessage(msg);
                    }else{
                        progressDialog.dismiss();
                        Message msg = new Message();
                        msg.what = 1;
                        Bundle b = new Bundle();
                        b.putString("tx_titulo", "Status");
                        b.putString("tx_mensagem", "CPF não encontrado! Tente novamente ou entre em contato com a Equipe TransporteFacil - contato@transportefacil.example");
                        msg.setData(b);
                        mhandlerErro.sendMessage(msg);
                    }

                } catch (Exception ex) {
                    progressDialog.dismiss();
                    System.out.println("Service - erro2:" + ex.getClass() + "- " + ex.getMessage());
                    Message msg = new Message();
                    msg.what = 1;
                    Bundle b = new Bundle();
                    b.putString("tx_titulo", "Conexão Servidor");
                    b.putString("tx_mensagem", "Erro de Conexão: Verifique se sua conexão internet está ativa!");
                    msg.setData(b);
                    mhandlerErro.sendMessage(msg);
                }

            }
        };
        t.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("Stop","Parou!Fechei");
        // Finishing on stop means switching away, even briefly, closes this screen, and a later
        // return starts it fresh with a new server lookup.
        finish();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        Log.i("Destroy","Destruiu!");
        // progressDialog is always set here because VerificaDadosTaxista assigns it in onCreate;
        // this closes whichever dialog was shown last.
        progressDialog.dismiss();

    }

}
