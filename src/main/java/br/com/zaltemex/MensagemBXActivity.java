/*
 * Shows one notification message, identified by the cd_mensagem extra, and records the driver's
 * reading or answer on the server. If the extras already carry the text, it is shown at once, and
 * a yes/no panel appears when ck_pergunta is 1. Otherwise a worker thread fetches the message as
 * XML, parses it with XStream and fills the views on the UI thread, adding the answer already
 * given. Background threads report results through mhandlerMensagem, which shows alerts on the
 * main thread. Code 2 on that handler closes the screen once the alert is dismissed.
 */
package br.com.zaltemex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.zaltemex.httpclient.jtphttpclient;
import br.com.zaltemex.obj.TabMensagensBXObj;
import br.com.zaltemex.util.UtilBean;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MensagemBXActivity extends AppCompatActivity {

    TextView TxTitulo,TxMensagem;
    Button btVoltar;
    private Integer cd_mensagem,
            ck_pergunta,
            cd_unidade,
            cd_empresa;
    private String tx_titulo,tx_mensagem;
    Bundle dadosRecebidos;
    private static final String PREF_NAME = "LoginPrefVeiculo";
    ProgressDialog progressDialog;
    LinearLayout LyPergunta;


    // 1: simple alert; 2: alert that closes the screen on OK
    private Handler mhandlerMensagem = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    AlertDialog.Builder Alert = new AlertDialog.Builder(MensagemBXActivity.this);
                    Alert.setTitle(msg.getData().getString("tx_titulo"));
                    Alert.setMessage(msg.getData().getString("tx_mensagem"));
                    Alert.setNeutralButton("OK", null);
                    Alert.show();
                    break;
                case 2:
                    AlertDialog.Builder Alert2 = new AlertDialog.Builder(MensagemBXActivity.this);
                    Alert2.setTitle(msg.getData().getString("tx_titulo"));
                    Alert2.setMessage(msg.getData().getString("tx_mensagem"));
                    Alert2.setNeutralButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // Closing after OK keeps code 2 for outcomes where the screen
                                    // has nothing left to do, such as a failed load or an answer
                                    // already sent.
                                    finish();
                                }
                            });
                    Alert2.show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mensagembx);

        // Force Screen On
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.tb_mensagembx);
        mToolbar.setTitle("TransporteFacil");
        mToolbar.setSubtitle("Notificações BX");
        mToolbar.setLogo(R.drawable.iconetaxista);
        mToolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        setSupportActionBar(mToolbar);

        SharedPreferences sp = getSharedPreferences(PREF_NAME, MODE_PRIVATE);

        // A missing key yields 0, which is then sent to the server as the company or unit code.
        cd_unidade = sp.getInt("cd_unidade",0);
        cd_empresa = sp.getInt("cd_empresa",0);


        TxTitulo = (TextView)findViewById(R.id.TxMensagemBXTitulo);
        TxMensagem = (TextView)findViewById(R.id.TxMensagemBXTexto);
        btVoltar = (Button)findViewById(R.id.btMensagemBXSair);
        LyPergunta = (LinearLayout)findViewById(R.id.LyPerguntaMensagemBX);

        Intent paramsRecebidos = getIntent();
        dadosRecebidos = paramsRecebidos.getExtras();

        if (paramsRecebidos != null){

            dadosRecebidos = paramsRecebidos.getExtras();
            if (dadosRecebidos != null){
                // getInt returns 0 when the extra is absent, so the later requests would carry
                // cd_mensagem 0.
                cd_mensagem = dadosRecebidos.getInt("cd_mensagem");
                // A missing text means only the id was passed, so the full message, with its date
                // and any earlier answer, is loaded from the server and shown read-only with the
                // back button.
                if (dadosRecebidos.getString("tx_mensagem") == null){
                    LocalizaMensagem();
                    btVoltar.setVisibility(View.VISIBLE);
                    LyPergunta.setVisibility(View.INVISIBLE);
                }else{
                    tx_mensagem = dadosRecebidos.getString("tx_mensagem");
                    // The pipe is escaped because replaceAll takes a regex; each "|" becomes a
                    // line break, so "Linha1|Linha2" is shown on two lines.
                    TxMensagem.setText(tx_mensagem.replaceAll("\\|","\n"));
                    tx_titulo = dadosRecebidos.getString("tx_titulo");
                    // When the text is passed in the extras, the title must be too, since it is
                    // upper-cased without a null check.
                    TxTitulo.setText(tx_titulo.toUpperCase());
                    ck_pergunta = dadosRecebidos.getInt("ck_pergunta");
                    // Only the value 1 turns this into a question; 0, the default for a missing
                    // extra, or any other value shows the plain back button instead.
                    if (ck_pergunta == 1){
                        btVoltar.setVisibility(View.INVISIBLE);
                        LyPergunta.setVisibility(View.VISIBLE);
                    }else{
                        btVoltar.setVisibility(View.VISIBLE);
                        LyPergunta.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        btVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Answer code 0 marks the message as read without an answer; it uses the same
                // endpoint as the yes/no codes 1 and 2.
                EnviaConfirmacaoLeituraMensagem(cd_mensagem,0);
                finish();
            }
        });

        Button btPerguntaSIM = (Button)findViewById(R.id.btMensagemBXSim);

        btPerguntaSIM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 1 is the value LocalizaMensagem later shows as "SIM".
                EnviaRespostaPergunta(cd_mensagem,1);
            }
        });

        Button btPerguntaNAO = (Button)findViewById(R.id.btMensagemBXNao);

        btPerguntaNAO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 2 is the value LocalizaMensagem later shows as "NÃO".
                EnviaRespostaPergunta(cd_mensagem,2);
            }
        });

    }

    private void LocalizaMensagem() {
        // Not cancelable, so the user cannot interact with the half-filled screen until the worker
        // thread dismisses the dialog in either branch.
        progressDialog = ProgressDialog.show(this, "Processando...", "Por favor, aguarde!", false, true);
        progressDialog.setCancelable(false);

        Thread t = new Thread() {
            public void run() {
                try {

                    ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
                    param.add(new BasicNameValuePair("cd_mensagem", String.valueOf(cd_mensagem)));
                    param.add(new BasicNameValuePair("cd_empresa", String.valueOf(cd_empresa)));
                    param.add(new BasicNameValuePair("cd_unidade", String.valueOf(cd_unidade)));
                    param.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));

                    // Blocking network call, which is why it runs on this worker thread rather
                    // than on the main thread.
                    String tx_resp = jtphttpclient.EnviaHttpClient("http://www.sistemas-exemplo.example/transportefacil/verificanotificacoescentralbx12122016", param);
                    progressDialog.dismiss();

                    XStream xstream = new XStream();
                    // Default security rejects all types except the ones allowed next; the alias
                    // maps each <dados> element to TabMensagensBXObj, and the cast expects the
                    // root to be a list of them.
                    XStream.setupDefaultSecurity(xstream);
                    xstream.allowTypes(new Class[]{TabMensagensBXObj.class});
                    xstream.alias("dados", TabMensagensBXObj.class);
                    List<TabMensagensBXObj> l = (List<TabMensagensBXObj>) xstream.fromXML(tx_resp);
                    // Every entry writes the same two views, so with several entries the last one
                    // stays on screen; an empty list leaves the views blank.
                    for (final TabMensagensBXObj tl : l) {

                        // Views may only be touched on the main thread, hence each update is
                        // posted there.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                 TxTitulo.setText(tl.getTx_titulo().toUpperCase());
                                 String tx_resposta = "";
                                 // cd_resposta 1 and 2 map to the button codes sent by
                                 // EnviaRespostaPergunta; any other value, including 0 for
                                 // read-only, leaves the answer text empty.
                                 if (tl.getCd_resposta() == 1){
                                     tx_resposta = "SIM";
                                 }
                                 if (tl.getCd_resposta() == 2){
                                     tx_resposta = "NÃO";
                                 }
                                 // The stored answer is shown only for questions; plain messages
                                 // show just the text and the date.
                                 if (tl.getCk_pergunta() == 1){
                                    TxMensagem.setText(tl.getTx_mensagem().replaceAll("\\|","\n") + "\n\n\n SUA RESPOSTA FOI: " + tx_resposta + "\n\n\n" +tl.getDt_mensagem());
                                 }else{
                                    TxMensagem.setText(tl.getTx_mensagem().replaceAll("\\|","\n") + "\n\n\n" +tl.getDt_mensagem());
                                 }

                            }
                        });
                    }

                } catch (final Exception ex) {
                    // Any failure, whether network or parsing, ends here; code 2 is used because
                    // without the message the screen has nothing to show, so OK closes it.
                    progressDialog.dismiss();
                    System.out.println("erro2:" + ex.getClass() + "- " + ex.getMessage());

                    Bundle b = new Bundle();
                    b.putString("tx_titulo" , "Conexão Servidor");
                    b.putString("tx_mensagem" , "Erro de Conexão: Verifique se sua conexão internet está ativa!");
                    Message msg = new Message();
                    msg.what = 2;
                    msg.setData(b);
                    mhandlerMensagem.sendMessage(msg);
                }
            }
        };
        t.start();

    }

    /**
     * Runs with no progress dialog and reports nothing to the user; on failure the exception is
     * only printed, and on success the screen is finished from the worker thread.
     */
    protected void EnviaConfirmacaoLeituraMensagem(final Integer cd_mensagem, final Integer cd_resposta) {
        Thread t = new Thread() {
            public void run() {

                ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
                parametros.add(new BasicNameValuePair("cd_mensagem", String.valueOf(cd_mensagem)));
                parametros.add(new BasicNameValuePair("cd_resposta",String.valueOf(cd_resposta)));

                try {

                    jtphttpclient.EnviaHttpClient("http://www.sistemas-exemplo.example/transportefacil/confirmacaoleituramensagembx", parametros);
                    finish();
                } catch (Exception ex) {
                    System.out.println("erro:" + ex.getClass() + "- " + ex.getMessage());

                }

            }

        };
        t.start();

    }

    /**
     * On success, code 2 thanks the user and closes the screen; on failure, code 1 only alerts,
     * leaving the yes/no panel in place so the answer can be sent again.
     */
    protected void EnviaRespostaPergunta(final Integer cd_mensagem, final Integer cd_resposta) {

        progressDialog = ProgressDialog.show(this,  "Processando...", "Por favor, aguarde!", false, true);
        progressDialog.setCancelable(false);

        Thread t = new Thread() {
            public void run() {

                ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
                parametros.add(new BasicNameValuePair("cd_mensagem", String.valueOf(cd_mensagem)));
                parametros.add(new BasicNameValuePair("cd_resposta",String.valueOf(cd_resposta)));

                try {

                    jtphttpclient.EnviaHttpClient("http://www.sistemas-exemplo.example/transportefacil/confirmacaoleituramensagembx", parametros);
                    progressDialog.dismiss();
                    Bundle b = new Bundle();
                    b.putString("tx_titulo" , "Conexão Servidor");
                    b.putString("tx_mensagem" , "Obrigado pela sua participação!");
                    Message msg = new Message();
                    msg.what = 2;
                    msg.setData(b);
                    mhandlerMensagem.sendMessage(msg);
                } catch (Exception ex) {
                    progressDialog.dismiss();
                    System.out.println("erro2:" + ex.getClass() + "- " + ex.getMessage());

                    Bundle b = new Bundle();
                    b.putString("tx_titulo" , "Conexão Servidor");
                    b.putString("tx_mensagem" , "Erro de Conexão: Verifique se sua conexão internet está ativa!");
                    Message msg = new Message();
                    msg.what = 1;
                    msg.setData(b);
                    mhandlerMensagem.sendMessage(msg);
                }

            }

        };
        t.start();

    }


    /**
     * The empty override disables the back key, so the screen can only be left through its buttons
     * or the closing alert.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("Stop","Parou!Fechei");
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        Log.i("Destroy","Destruiu!");
        // The dialog exists only if a request was started, so it may still be null here.
        if (progressDialog != null){
            progressDialog.dismiss();
        }

    }

}
