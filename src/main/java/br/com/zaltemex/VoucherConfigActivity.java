/*
 * Lets a driver review and submit bank details plus three service choices (voucher, boleto, BXPay)
 * to a server. onCreate reads the company and unit codes, CPF and name from the launching intent,
 * wires the buttons and binds the views, then calls VerificaServicos. VerificaServicos fetches the
 * current settings on a worker thread, parses the XML reply with XStream and fills the fields on
 * the UI thread. The submit button asks for confirmation, checks the fields and calls
 * EnviarCadastro, which posts the form on another worker thread. Both workers report through
 * mhandlerErro, whose what code decides whether the alert also closes the screen.
 */
package br.com.zaltemex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.zaltemex.httpclient.jtphttpclient;
import br.com.zaltemex.obj.TabServicosBXObj;
import br.com.zaltemex.util.UtilBean;
import br.com.zaltemex.util.Validator;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VoucherConfigActivity extends AppCompatActivity {

    /**
     * The view fields are bound in onCreate before VerificaServicos starts. They are written on
     * the UI thread and read by the EnviarCadastro worker.
     */
    TextView textNome, textCPF;
    EditText editBanco, editAgencia, editCC, editCCDigito, editFone;
    Spinner spinnerCkAceitaVoucher, spinnerCkBXPay, spinnerCkAceitaBoleto;
    Button btCadastrar, btSair;
    /**
     * Holds whichever progress dialog was opened last. VerificaServicos sets it first, from
     * onCreate, so it is never null when onDestroy dismisses it.
     */
    ProgressDialog progressDialog;
    Bundle dadosRecebidos;
    AlertDialog.Builder Alert;
    /**
     * These stay null when the intent has no extras. String.valueOf then sends the text "null" to
     * the server.
     */
    private Integer cd_empresa, cd_unidade;
    /**
     * These are shown when the server has no saved bank name. They are also sent back as
     * tx_cpf_bancario and tx_nome_bancario.
     */
    private String tx_cpf_taxista,tx_nome_taxista;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_config);
        // The toolbar replaces the action bar, so its title, subtitle and logo are set before
        // setSupportActionBar.
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tb_voucher_config);
        mToolbar.setTitle("BaixadaTaxi");
        mToolbar.setSubtitle("Menu Principal");
        mToolbar.setLogo(R.drawable.iconetaxista);
        mToolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        setSupportActionBar(mToolbar);
        // Mantém a tela ligada e exibe a activity sobre a tela de bloqueio
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        //Recebimento do intent//
        Intent paramsRecebidos = getIntent();
        dadosRecebidos = paramsRecebidos.getExtras();
        if (paramsRecebidos != null) {
            dadosRecebidos = paramsRecebidos.getExtras();
            if (dadosRecebidos != null) {
                // Bundle.getInt returns 0 for a missing key, so an absent code is sent as "0"
                // rather than "null".
                cd_empresa = dadosRecebidos.getInt("cd_empresa");
                cd_unidade = dadosRecebidos.getInt("cd_unidade");
                tx_cpf_taxista = dadosRecebidos.getString("tx_cpf_taxista");
                tx_nome_taxista = dadosRecebidos.getString("tx_nome_taxista");
            }
        }

        btCadastrar = (Button) findViewById(R.id.btEnviarVoucherConfig);
        // Nothing is validated or sent until the user confirms with SIM.
        btCadastrar.setOnClickListener(new Button.OnClickListener() {

            public void onClick(View v) {

                AlertDialog.Builder Alert = new AlertDialog.Builder(VoucherConfigActivity.this);
                Alert.setTitle("Status");
                Alert.setMessage("Deseja fazer o cadastro ?");
                Alert.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Verificando preenchimento dos campos
                        if (Validator.isBlankOrNull(editFone.getText().toString()) ||
                                Validator.isBlankOrNull(editBanco.getText().toString()) ||
                                Validator.isBlankOrNull(editAgencia.getText().toString()) ||
                                Validator.isBlankOrNull(editCC.getText().toString()) ||
                                Validator.isBlankOrNull(editCCDigito.getText().toString()) ||
                                String.valueOf(spinnerCkAceitaVoucher.getSelectedItem()).contains("Aceita") ||
                                String.valueOf(spinnerCkAceitaBoleto.getSelectedItem()).contains("Aceita") ||
                                String.valueOf(spinnerCkBXPay.getSelectedItem()).contains("BXPay")) {
                            // The condition above also rejects any spinner whose selected text
                            // contains "Aceita" or "BXPay", which counts as no choice made. Those
                            // fail the same way as a blank text field.
                            progressDialog.dismiss();
                            Message msg = new Message();
                            // what = 1 shows only an alert and keeps the screen open, so the user
                            // can complete the form.
                            msg.what = 1;
                            Bundle b = new Bundle();
                            b.putString("tx_titulo", "Atenção");
                            b.putString("tx_mensagem", "Todos os campos são obrigatórios!");
                            msg.setData(b);
                            mhandlerErro.sendMessage(msg);
                        } else {
                            // Envia o cadastro ao servidor
                            EnviarCadastro();
                        }
                    }
                });
                // Cancelling only shows a notice; nothing is sent.
                Alert.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                        AlertDialog.Builder Alert = new AlertDialog.Builder(VoucherConfigActivity.this);
                        Alert.setTitle("Status");
                        Alert.setMessage("Cancelado!");
                        Alert.setNeutralButton("OK", null);
                        Alert.show();
                    }

                });
                Alert.show();

            }
        });
        btSair = (Button) findViewById(R.id.btSairVoucherConfig);
        btSair.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Together with the success alert and onStop, this is one of the ways the screen
                // closes, since the back key is disabled below.
                finish();
            }
        });
        textNome = (TextView) findViewById(R.id.tx_voucher_config_nome);
        textCPF = (TextView) findViewById(R.id.tx_voucher_config_cpf);

        editBanco = (EditText) findViewById(R.id.editText_voucher_config_banco);
        editFone = (EditText) findViewById(R.id.editText_voucher_config_fone);
        editAgencia = (EditText) findViewById(R.id.editText_voucher_config_agencia);
        editCC = (EditText) findViewById(R.id.editText_voucher_config_cc);
        editCCDigito = (EditText) findViewById(R.id.editText_voucher_config_cc_digito);


        // Positions 0, 1 and 2 of these spinners are selected from the server codes in
        // VerificaServicos. Code 1 selects position 1, code 2 selects position 2, and anything
        // else selects position 0.
        spinnerCkAceitaVoucher = (Spinner) findViewById(R.id.spinnerAceitaVoucher);
        spinnerCkAceitaBoleto = (Spinner) findViewById(R.id.spinnerAceitaBoleto);
        spinnerCkBXPay = (Spinner) findViewById(R.id.spinnerAceitaBXPay);

        //ver os servicos
        VerificaServicos();
    }

    /**
     * The empty body makes the back key do nothing on this screen.
     */
    @Override
    public void onBackPressed() {
        //Desativar o voltar do celular
        }

    private void VerificaServicos(){
        // The last argument makes the dialog cancelable, but the next line turns that off. Only
        // the worker's dismiss calls close it.
        progressDialog = ProgressDialog.show(this, "Processando...", "Verificando Serviços selecionados! Por favor, aguarde!", false, true);  
        progressDialog.setCancelable(false);
        // The request runs on a separate thread because Android forbids network calls on the main
        // thread.
        new Thread(){
            public void run(){
                try{
                    //Verificando os serviços do taxista
                    ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
                    parametros.add(new BasicNameValuePair("cd_empresa",String.valueOf(cd_empresa)));
                    parametros.add(new BasicNameValuePair("cd_unidade",String.valueOf(cd_unidade)));
                    parametros.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));
                    //Envia a requisição
                    String resp = jtphttpclient.EnviaHttpClient("http://www.servidor.example/app/verificaservicosbx",parametros);

                    XStream xstream = new XStream();
                    // XStream starts with no types allowed. It then admits nulls, primitives and
                    // their wrappers, TabServicosBXObj, String and any List implementation. Any
                    // other class named in the XML makes fromXML throw, which ends in the
                    // connection-error alert.
                    xstream.addPermission(NoTypePermission.NONE);
                    xstream.addPermission(NullPermission.NULL);
                    xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
                    xstream.allowTypes(new Class[]{TabServicosBXObj.class, String.class});
                    xstream.allowTypeHierarchy(List.class);
                    // Each <dados> element becomes a TabServicosBXObj, so the reply is expected to
                    // be a list of such elements.
                    xstream.alias("dados", TabServicosBXObj.class);

                    @SuppressWarnings("unchecked")
                    List<TabServicosBXObj> l =(List<TabServicosBXObj>)xstream.fromXML(resp);

                    // Each item dismisses the dialog and posts its own UI update. With several
                    // items, the last posted one overwrites the fields. An empty list leaves the
                    // dialog showing and the fields untouched.
                    for (final TabServicosBXObj tl : l) {
                        // ao concluir...        
                        progressDialog.dismiss();
                        // Views may only be changed on the UI thread, so the update is posted
                        // there. tl is final so that the Runnable can capture it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // A blank bank name is treated as no saved registration. In that
                                // case only the CPF and name from the intent are shown.
                                if (!Validator.isBlankOrNull(tl.getTx_nome_bancario())) {
                                    textNome.setText(tl.getTx_nome_bancario());
                                    textCPF.setText(tl.getTx_cpf_bancario());
                                    editFone.setText(tl.getTx_telefone_bancario());
                                    editBanco.setText(tl.getTx_banco());
                                    editAgencia.setText(tl.getTx_agencia());
                                    editCC.setText(tl.getTx_cc());
                                    editCCDigito.setText(tl.getTx_cc_digito());
                                    //Spinner
                                    if (tl.getCk_aceita_voucher() == 1) {
                                        spinnerCkAceitaVoucher.setSelection(1);
                                    } else if (tl.getCk_aceita_voucher() == 2) {
                                        spinnerCkAceitaVoucher.setSelection(2);
                                    } else {
                                        spinnerCkAceitaVoucher.setSelection(0);
                                    }
                                    if (tl.getCk_bxpay() == 1) {
                                        spinnerCkBXPay.setSelection(1);
                                    } else if (tl.getCk_bxpay() == 2) {
                                        spinnerCkBXPay.setSelection(2);
                                    } else {
                                        spinnerCkBXPay.setSelection(0);
                                    }
                                    if (tl.getCk_aceita_boleto() == 1) {
                                        spinnerCkAceitaBoleto.setSelection(1);
                                    }else if(tl.getCk_aceita_boleto() == 2){
                                        spinnerCkAceitaBoleto.setSelection(2);
                                    } else {
                                        spinnerCkAceitaBoleto.setSelection(0);
                                    }
                                } else {
                                    // The edit fields and spinners keep their layout defaults
                                    // here.
                                    textCPF.setText(tx_cpf_taxista);
                                    textNome.setText(tx_nome_taxista);
                                }
                            }
                        });
                    }
                } catch (final Exception ex ){
                    // ao falhar envia mensagem      
                    progressDialog.dismiss();
                    // The class and message go to standard output, which Android routes to logcat.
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
        }.start();

    }

    private void EnviarCadastro(){


        // As in VerificaServicos, setCancelable(false) overrides the cancelable flag, so the
        // dialog closes only from the worker.
        progressDialog = ProgressDialog.show(this, "Processando...", "Enviando aceite! Por favor, aguarde!", false, true);  
        progressDialog.setCancelable(false);
        new Thread(){
            public void run(){
                try{
                    //Montando os dados do cadastro bancário
                    ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
                    parametros.add(new BasicNameValuePair("cd_empresa",String.valueOf(cd_empresa)));
                    parametros.add(new BasicNameValuePair("cd_unidade",String.valueOf(cd_unidade)));
                    // The CPF and name sent are the ones from the intent, not the text shown in
                    // textCPF and textNome.
                    parametros.add(new BasicNameValuePair("tx_cpf_bancario",String.valueOf(tx_cpf_taxista)));
                    parametros.add(new BasicNameValuePair("tx_nome_bancario",String.valueOf(tx_nome_taxista)));
                    // The edit texts are read here on the worker thread, when the request is
                    // built, not when the button was pressed.
                    parametros.add(new BasicNameValuePair("tx_telefone_bancario",editFone.getText().toString()));
                    parametros.add(new BasicNameValuePair("tx_banco",editBanco.getText().toString()));
                    parametros.add(new BasicNameValuePair("tx_agencia",editAgencia.getText().toString()));
                    parametros.add(new BasicNameValuePair("tx_cc",editCC.getText().toString()));
                    parametros.add(new BasicNameValuePair("tx_cc_digito",editCCDigito.getText().toString()));

                    // Any selected item whose text contains "SIM" is sent as "1", and every other
                    // item as "2". For example, an item "NÃO" is sent as ck_aceita_boleto = "2".
                    if(String.valueOf(spinnerCkAceitaBoleto.getSelectedItem()).contains("SIM")) {
                        parametros.add(new BasicNameValuePair("ck_aceita_boleto", "1"));
                    }else {
                        parametros.add(new BasicNameValuePair("ck_aceita_boleto", "2"));
                    }
                    if(String.valueOf(spinnerCkAceitaVoucher.getSelectedItem()).contains("SIM")) {
                        parametros.add(new BasicNameValuePair("ck_aceita_voucher", "1"));
                    }else {
                        parametros.add(new BasicNameValuePair("ck_aceita_voucher", "2"));
                    }
                    if(String.valueOf(spinnerCkBXPay.getSelectedItem()).contains("SIM")) {
                        parametros.add(new BasicNameValuePair("ck_bxpay", "1"));
                    }else {
                        parametros.add(new BasicNameValuePair("ck_bxpay", "2"));
                    }

                    // Only the codes and dt_system are shared with the VerificaServicos request.
                    parametros.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));
                    //Envia a requisição
                    String resp = jtphttpclient.EnviaHttpClient("http://www.servidor.example/app/servicosconfig",parametros);
                    // Only a body exactly equal to "1" counts as success. "0", an empty body or
                    // "1" with surrounding spaces all take the else branch. A null body throws
                    // into the catch.
                    if(resp.equals("1")){
                        // ao concluir, enviando msg
                        progressDialog.dismiss();
                        Message msg = new Message();
                        // Both outcomes use what = 2, so the OK button closes the screen whether
                        // or not the server accepted the change.
                        msg.what = 2;
                        Bundle b = new Bundle();
                        b.putString("tx_titulo", "Status");
                        b.putString("tx_mensagem", "Cadastro feito com sucesso! Entraremos em contatos em até 48hrs.");
                        msg.setData(b);
                        mhandlerErro.sendMessage(msg);
                    } else {
                        // ao concluir.        
                        progressDialog.dismiss();
                        Message msg = new Message();
                        msg.what = 2;
                        Bundle b = new Bundle();
                        b.putString("tx_titulo", "Status");
                        b.putString("tx_mensagem", "O cadastro não pode ser modificado! Para maiores informações ligue: 99-99999999.");
                        msg.setData(b);
                        mhandlerErro.sendMessage(msg);
                    }
                } catch (final Exception ex ){
                    // ao falhar envia mensagem      
                    progressDialog.dismiss();
                    System.out.println("Service - erro2:" + ex.getClass() + "- " + ex.getMessage());
                    Message msg = new Message();
                    // A failure uses what = 1 instead, leaving the form open with its contents for
                    // another attempt.
                    msg.what = 1;
                    Bundle b = new Bundle();
                    b.putString("tx_titulo", "Conexão Servidor");
                    b.putString("tx_mensagem", "Erro de Conexão: Verifique se sua conexão internet está ativa!");
                    msg.setData(b);

                    mhandlerErro.sendMessage(msg);

                }
            }
        }.start();

    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates it. This field is
     * initialised on the main thread, so handleMessage runs there and can show dialogs.
     */
    private Handler mhandlerErro = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Skips showing a dialog on an activity that is already closing, since its window may
            // be gone before the message arrives.
            if (isFinishing()) return;
            // Messages with any other what code are ignored.
            switch (msg.what) {
                case 1:
                {
                    AlertDialog.Builder Alert = new AlertDialog.Builder(VoucherConfigActivity.this);
                    Alert.setTitle(msg.getData().getString("tx_titulo"));
                    Alert.setMessage(msg.getData().getString("tx_mensagem"));
                    Alert.setNeutralButton("OK", null);
                    Alert.show();
                    break;
                }
                case 2:
                {
                    AlertDialog.Builder Alert = new AlertDialog.Builder(VoucherConfigActivity.this);
                    Alert.setTitle(msg.getData().getString("tx_titulo"));
                    Alert.setMessage(msg.getData().getString("tx_mensagem"));
                    // This is the only alert whose OK button finishes the activity.
                    Alert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            finish();
                        }


                    });

                    Alert.show();
                    break;
                }
            }

        }
    };

    @Override
    protected void onStop(){
        super.onStop();
        Log.i("Stop", "Parou!Fechei");
        // The screen is finished whenever it stops being visible, for example when another app
        // comes to the front. Returning needs a fresh launch, which fetches the settings again.
        finish(); // encerra a activity
    }


    @Override
    public void onDestroy(){
        super.onDestroy();
        Log.i("Destroy","Destruiu!");
        // Dismissing here keeps an open progress dialog from outliving its activity's window.
        progressDialog.dismiss();
    }
}
