/*
 * Runs the driver's main screen. It loads the logged-in unit's codes from SharedPreferences,
 * starts the background position service and listens to it through a ResultReceiver, and sends
 * status, ride and settings requests to the server. Blocking calls run on worker threads through
 * jtphttpclient, with XStream parsing the XML replies, while log and error posts go through a
 * Volley queue; results reach the UI through handlerGeral messages or runOnUiThread. Status codes
 * pushed by the service set the flag fields that gate EnviaStatusServidor and VerificaCorridaNew,
 * and can open the ride, trip and message screens. getDadosUsuario must run before any request,
 * since the server calls send the codes it loads.
 */
package br.com.zaltemex;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ResultReceiver;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zaltemex.httpclient.jtphttpclient;
import br.com.zaltemex.interfaces.ServiceCorridaListener;
import br.com.zaltemex.obj.TabCorridaObj;
import br.com.zaltemex.obj.TabMensagensBXObj;
import br.com.zaltemex.obj.TabRetornoStatusObj;
import br.com.zaltemex.servicos.EnviaPosicaoTaxistaService;
import br.com.zaltemex.util.GeneralParser;
import br.com.zaltemex.util.UtilBean;
import br.com.zaltemex.util.Validator;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The activity implements ServiceConnection so that onServiceConnected can take the position
 * service's binder. TargetApi covers calls such as View.setBackground, which exist from API 16
 * onward and are used by handlerGeral when recoloring the status buttons.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class MenuPrincipalActivity extends AppCompatActivity implements ServiceConnection {

    /**
     * The identity and option fields from here to ck_bxpay are filled by getDadosUsuario from the
     * PREF_NAME preferences. Numeric ones default to 0 and text ones to the empty string when a
     * key is absent, so they are never null once that method has run.
     */
    private String tx_usuario;
    private String tx_status;
    private String tx_empresa;
    private Integer cd_empresa;
    private Integer cd_unidade;
    private Integer cd_usuario;
    private String tx_nome_proprietario;
    private String tx_cpf_proprietario;
    private String tx_nome_taxista;
    private String tx_cpf_taxista;
    private Integer ck_30porcent;
    private Integer ck_bxservicos;
    private Integer ck_bxpay;

    /**
     * Created in onCreate. Volley requests are tagged so that onDestroy can cancel them by tag
     * before stopping the queue.
     */
    private RequestQueue rq;
    /**
     * Holds the code of the last ride that VerificaCorridaNew opened for approval.
     */
    private Integer cd_corrida;

    /**
     * Passed to the position service in LigaPosicionamento and replaced each time the service is
     * started, so only the newest receiver is handed over.
     */
    private ResultReceiverListener rr;
    private Integer cd_codigo_web_view;
    Button btLivre, btBoleto, btEmCorrida;
    TextView textStatus,textDadosTaxista,textDadosTaxistaNome;

    public String getTx_status() {
        return tx_status;
    }

    public void setTx_status(String tx_status) {
        this.tx_status = tx_status;
    }

    /**
     * One shared dialog field. Each blocking request replaces it, and the worker thread later
     * dismisses whatever dialog the field refers to at that moment, so the requests are meant to
     * be started one at a time.
     */
    ProgressDialog progressDialog;

    private String tx_texto_menu;
    Integer cd_botao;
    Bundle dadosRecebidos;
    CheckBox ck30Porcent;
    /**
     * Written only by ResultReceiverListener from the service's result bundle. Both stay 0.0 until
     * the first report arrives, which is why several requests treat Latitude == 0 as "no position
     * yet".
     */
    private double Latitude, Longitude;
    private boolean ck_fechar;
    private String cd_status_cancelamento_corrida;
    /**
     * PREF_NAME holds the login data plus the "mp3Versao" first-run marker and the "ck_30porcent"
     * choice. PREF_NAME_BLUETOOTH is read by VerificaMACBluetooth. PREF_SERVICO_TEMPO is written
     * by AtualizaTempoPosicaoServico.
     */
    private static final String PREF_NAME = "LoginPrefVeiculo";
    private static final String PREF_NAME_BLUETOOTH = "PrefBluetooth";
    private static final String PREF_NAME_MP3_VERSAO = "Mp3Versao";
    private static final String PREF_SERVICO_TEMPO = "VarTempoServico";
    Context context;

    private ServiceConnection connection;
    private ServiceCorridaListener serviceCorridaListener;
    /**
     * ck_aviso_corrida_nao_finalizada gates EnviaStatusServidor and is cleared when the service
     * reports status 3. ck_aviso_corrida_aceite_recusa is a one-shot guard that lets
     * VerificaCorridaNew query only once until something re-arms it. ck_aviso_corrida_viagem lets
     * status 9 open the trip screen once per onResume.
     */
    private boolean ck_aviso_corrida_nao_finalizada = true;
    private boolean ck_aviso_corrida_aceite_recusa = true;
    private boolean ck_aviso_corrida_viagem = true;
    private boolean ck_botao_ocupado = false;
    private Toolbar mToolbar;
    Integer tot = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_principal);

        mToolbar = (Toolbar)findViewById(R.id.tb_menuprincipal);
        mToolbar.setTitle("BaixadaTaxi");
        mToolbar.setSubtitle("Menu Principal");
        mToolbar.setLogo(R.drawable.iconetaxista);
        mToolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        setSupportActionBar(mToolbar);

        System.out.println("Entrou ONCreate");

        // The queue must exist before any handler or the receiver can enqueue a Volley request,
        // and before onDestroy calls cancelAll on it.
        rq = Volley.newRequestQueue(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        textDadosTaxista = (TextView)findViewById(R.id.textDadosTaxista);
        textDadosTaxistaNome = (TextView)findViewById(R.id.textDadosTaxistaNome);
        // Must come after both TextViews are looked up, because getDadosUsuario writes to
        // textDadosTaxistaNome. It must also come before the listeners and the ck_bxpay check,
        // which read the codes it loads.
        getDadosUsuario();
        SharedPreferences spMp3 = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        String txMp3Versao = spMp3.getString("mp3Versao", "");
        // First-run check. When "mp3Versao" is blank it is set to "ok" and the updates dialog is
        // shown, so the dialog appears only until that key has been stored once. Since onCreate
        // already runs on the UI thread, runOnUiThread executes the Runnable at once.
        if (Validator.isBlankOrNull(txMp3Versao)) {
            SharedPreferences.Editor editorMP3 = spMp3.edit();
            editorMP3.putString("mp3Versao", "ok");
            editorMP3.commit();
            runOnUiThread(new Runnable() {
                public void run() {
                    FragmentTransaction ftc = getSupportFragmentManager().beginTransaction();
                    AtualizacoesFragment cdf = new AtualizacoesFragment();
                    cdf.show(ftc, "dialogatualizacoes");

                }
            });
        }
        try{
            btEmCorrida = (Button) findViewById(R.id.btEmCorrida);
            btLivre = (Button) findViewById(R.id.btLivre);
            btBoleto = (Button) findViewById(R.id.btBoleto);

            // The Livre button restarts the position service if it is not running, sets the
            // reporting interval to 3, re-arms the ride-offer guard, sends status 1 to the server
            // and refreshes the balance shown on screen.
            btLivre.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                if (!VerificaServicos("br.com.zaltemex.servicos.EnviaPosicaoTaxistaService")) {
                    LigaPosicionamento(3);
                }
                AtualizaTempoPosicaoServico(3);
                ck_aviso_corrida_aceite_recusa = true;
                EnviaStatusServidor(cd_empresa, cd_unidade, 1);
                    VerificaCreditoUnidade();
                }
            });

            // The Em Corrida button sets the reporting interval to 60 and sends status 2. It does
            // not check whether the service is running.
            btEmCorrida.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AtualizaTempoPosicaoServico(60);
                    ck_aviso_corrida_aceite_recusa = true;
                    EnviaStatusServidor(cd_empresa, cd_unidade, 2);
                }
            });

            btBoleto.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The boleto dialog opens only when the last reported latitude is negative. A
                    // zero latitude, the value before any report, or a positive one shows the
                    // "location not found" alert through handlerGeral instead.
                    if(Latitude<0){
                        FragmentTransaction ftc = getSupportFragmentManager().beginTransaction();
                        BoletoCorridaFragment cdf = new BoletoCorridaFragment(getCd_unidade(),getCd_empresa(),getCd_usuario(),Latitude,Longitude);
                        cdf.show(ftc, "GerarBoletodialog");
                    }else{
                        Message msg = new Message();
                        msg.what = 2;
                        Bundle b = new Bundle();
                        b.putString("tx_titulo", "Atenção");
                        b.putString("tx_mensagem", "Não achei sua localização! Tente novamente.");
                        msg.setData(b);
                        handlerGeral.sendMessage(msg);
                    }

                }
            });

            Button btMinhaCorrida = (Button) findViewById(R.id.btMinhaCorrida);
            btMinhaCorrida.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    LocalizaMinhaCorrida();
                }
            });

            Button btCorridaAvulsa = (Button) findViewById(R.id.btCorridaAvulsa);

        // Asks for confirmation first. Only "SIM" calls SolicitaCorridaAvulsa with the codes
        // loaded by getDadosUsuario, and "NÃO" just closes the dialog.
        btCorridaAvulsa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder Alert = new AlertDialog.Builder(MenuPrincipalActivity.this);
                Alert.setTitle("Status");
                Alert.setMessage("Deseja gerar uma Corrida Avulsa?");
                Alert.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        SolicitaCorridaAvulsa(cd_empresa, cd_unidade);
                    }
                });
                Alert.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });
                Alert.show();
            }
        });

            ck30Porcent = (CheckBox) findViewById(R.id.menuprincipalCheckBox30porcento);
            // isChecked already holds the state after the click. Checking asks to accept the
            // discount and unchecking asks to confirm refusal. "SIM" sends 1 or 2 through
            // Envia30porcent, and "NÃO" restores the previous check state, so the box changes only
            // through a confirmed server reply.
            ck30Porcent.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (ck30Porcent.isChecked() == true) {
                        AlertDialog.Builder Alert = new AlertDialog.Builder(MenuPrincipalActivity.this);
                        Alert.setTitle("Status");
                        Alert.setMessage("Você aceita dar o desconto de 30%OFF nas corridas que forem via APP? Lembre-se que se aceitar essa opção e não der o desconto, você será excluído permanentemente do BaixadaTaxi.");
                        Alert.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                Envia30porcent(1);
                            }
                        });
                        Alert.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                ck30Porcent.setChecked(false);
                            }
                        });
                        Alert.show();

                    } else {
                        AlertDialog.Builder Alert = new AlertDialog.Builder(MenuPrincipalActivity.this);
                        Alert.setTitle("Status");
                        Alert.setMessage("Você tem certeza que não quer aceitar o desconto de 30%OFF?");
                        Alert.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                Envia30porcent(2);
                            }
                        });
                        Alert.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                ck30Porcent.setChecked(true);
                            }
                        });
                        Alert.show();
                    }

                }
            });

            Button btViagem = (Button) findViewById(R.id.btViagem);
            btViagem.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    VerificaBXPremium();
                }
            });

            // Location permission is requested only when neither fine nor coarse location is
            // granted, and only fine location is asked for, with request code 2. If either one is
            // granted, positioning starts at once with an interval of 3.
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 2);
            } else {
                LigaPosicionamento(3);
            }

            // Resets the stored interval to 3 on each creation, whatever value an earlier Em
            // Corrida click wrote.
            AtualizaTempoPosicaoServico(3);
            ChamarWebViewMural();

            // ck_bxpay is already loaded by getDadosUsuario, with 0 when the key is absent, so
            // this unboxing never meets null.
            if (ck_bxpay == 1) {
                VerificaMACBluetooth();
            }

        }catch(Exception ex){
            // Any exception thrown while wiring the views is only printed, and the remaining
            // handlers and service start-up are skipped.
            System.out.println("erro2:"+ex.getClass()+"- "+ex.getMessage());
        }
    }
    /**
     * Stores the position-reporting interval as "vl_tempo" in PREF_SERVICO_TEMPO with a
     * synchronous commit. This class only writes the value and never reads it back.
     */
    private void AtualizaTempoPosicaoServico(Integer tempo) {
        SharedPreferences spTempo = getSharedPreferences(PREF_SERVICO_TEMPO, MODE_PRIVATE);
        SharedPreferences.Editor servicoTempo = spTempo.edit();
        servicoTempo.putInt("vl_tempo", tempo);
        servicoTempo.commit();
    }

    /**
     * Builds a new XStream for each parse with an allow-list. It starts from no permitted types
     * and then permits null, primitives, any Collection subtype, String and the requested class.
     * It also maps each XML element named "dados" to that class, so a reply whose elements are
     * "dados" inside a collection parses into a List of tipo.
     */
    private static XStream novoXStream(Class<?> tipo) {
        XStream xstream = new XStream();
        xstream.addPermission(NoTypePermission.NONE);
        xstream.addPermission(NullPermission.NULL);
        xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xstream.allowTypeHierarchy(Collection.class);
        xstream.allowTypes(new Class[]{String.class, tipo});
        xstream.alias("dados", tipo);
        return xstream;
    }

    //Handler Geral
    private Handler handlerGeral = new Handler() {
        // The Handler is created when the activity is constructed on the main thread, so it is
        // bound to the main looper. Messages sent from worker threads are therefore handled on the
        // UI thread, where views and dialogs may be touched.
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
                // what 1 prints tx_status. what 2 shows an OK alert whose title and text come from
                // the "tx_titulo" and "tx_mensagem" entries of the message bundle. what 3
                // highlights Livre in yellow and Em Corrida in black, and what 4 does the reverse.
                // Other values are ignored.
                switch (msg.what) {
                    case 1:
                        System.out.println(tx_status);
                        break;
                    case 2: {
                        AlertDialog.Builder Alert = new AlertDialog.Builder(MenuPrincipalActivity.this);
                        Alert.setTitle(msg.getData().getString("tx_titulo"));
                        Alert.setMessage(msg.getData().getString("tx_mensagem"));
                        Alert.setNeutralButton("OK", null);
                        Alert.show();
                        break;
                    }
                    case 3:
                        btLivre.setBackground(getResources().getDrawable(R.drawable.botao_padrao_amarelo));
                        btLivre.setTextColor(Color.BLACK);
                        btEmCorrida.setBackground(getResources().getDrawable(R.drawable.botao_padrao_preto));
                        btEmCorrida.setTextColor(Color.WHITE);
                        break;
                    case 4:
                        btEmCorrida.setBackground(getResources().getDrawable(R.drawable.botao_padrao_amarelo));
                        btEmCorrida.setTextColor(Color.BLACK);
                        btLivre.setBackground(getResources().getDrawable(R.drawable.botao_padrao_preto));
                        btLivre.setTextColor(Color.WHITE);
                        break;
                }
            }
    };

    @Override
    public void onBackPressed() {
        // Asks before leaving. Confirming stops the position service, then opens LoginMain with
        // CLEAR_TOP and the extra cd_fechar = 1. CLEAR_TOP finishes the activities above an
        // existing LoginMain in the task.
        AlertDialog.Builder Alert = new AlertDialog.Builder(MenuPrincipalActivity.this);
        Alert.setTitle("Status");
        Alert.setMessage("Deseja sair do BAIXADA TAXI?");
        Alert.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                DesligaServicePosicao();
                Intent LoginMain = new Intent(MenuPrincipalActivity.this, LoginMain.class);
                LoginMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle setDados = new Bundle();
                setDados.putInt("cd_fechar", 1);
                LoginMain.putExtras(setDados);
                startActivity(LoginMain);

            }
        });
        Alert.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        Alert.show();
    }

    @Override
    public void onDestroy() {
        // The three tags cancelled here are the ones set on the Volley requests in this class.
        // Cancelling comes before stop so that queued requests do not deliver callbacks to a
        // destroyed activity.
        super.onDestroy();
        rq.cancelAll("tag_VerificaCorrida");
        rq.cancelAll("tag_EnviaErrosMenuPrincipal");
        rq.cancelAll("tag_log_localiza_corrida");
        rq.stop();
        Log.i("Destroy", "Destruido!");
    }

    //Desliga Service Posicao
    public void DesligaServicePosicao(){
        // Stopping by explicit component ends the position service whether it was started here or
        // elsewhere.
        Intent verificaPosicao = new Intent(this, EnviaPosicaoTaxistaService.class);
        stopService(verificaPosicao);
    }

    /**
     * Looks up the promotion dialog by the tag "dialogGerarPromocaoTaxista", the tag used when
     * onOptionsItemSelected shows it, and dismisses it if it is present.
     */
    public void turnOffDialogGerarPromocaoTaxistaFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        GerarPromocaoTaxistaFragment cdf = (GerarPromocaoTaxistaFragment) getSupportFragmentManager().findFragmentByTag("dialogGerarPromocaoTaxista");
        if (cdf != null) {
            cdf.dismiss();
            ck_fechar = false;
            ft.remove(cdf);
        }
    }

    /**
     * Shows a blocking progress dialog, then on a worker thread asks the server for a boleto
     * number, sending the unit codes, the current position and the system date.
     */
    public void SolicitaNumeroBoleto(final Integer cd_empresa, final Integer cd_unidade) {
        progressDialog = ProgressDialog.show(this, "Processando...", "Solicitando um numero de boleto! Por favor, aguarde!", false, true);
        progressDialog.setCancelable(false);
        new Thread() {
            public void run() {
                ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
                parametros.add(new BasicNameValuePair("cd_empresa", String.valueOf(cd_empresa)));
                parametros.add(new BasicNameValuePair("cd_unidade", String.valueOf(cd_unidade)));
                parametros.add(new BasicNameValuePair("tx_latitude", String.valueOf(Latitude)));
                parametros.add(new BasicNameValuePair("tx_longitude", String.valueOf(Longitude)));
                parametros.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));
                try {
                    // A latitude of exactly 0.0 means no report has arrived yet, so the request is
                    // not sent and an alert is posted instead.
                    if (Latitude==0){
                        progressDialog.dismiss();
                        Message msg = new Message();
                        msg.what = 2;
                        Bundle b = new Bundle();
                        b.putString("tx_titulo", "Status");
                        b.putString("tx_mensagem", "Não achei a sua posição! Tente novamente.");
                        msg.setData(b);
                        handlerGeral.sendMessage(msg);
                    }else {
                        String resp = jtphttpclient.EnviaHttpClient("http://www.servidor.example/app/geracodigoboleto", parametros);
                        XStream xstream = novoXStream(TabRetornoStatusObj.class);
                        List<TabRetornoStatusObj> l = (List<TabRetornoStatusObj>) xstream.fromXML(resp);
                        // Each element of the parsed reply dismisses the dialog and posts its
                        // status text as an alert, so a reply with two elements produces two
                        // alerts.
                        for (TabRetornoStatusObj tl : l) {
                            progressDialog.dismiss();
                            Message msg = new Message();
                            msg.what = 2;
                            Bundle b = new Bundle();
                            b.putString("tx_titulo", "Status");
                            b.putString("tx_mensagem", tl.getTx_status_retorno());
                            msg.setData(b);
                            handlerGeral.sendMessage(msg);
                        }
                    }
                }catch(Exception e){
                    // Any failure, including a reply that is not valid XML for the allow-listed
                    // types, is reported as a connection error.
                    progressDialog.dismiss();
                    Message msg = new Message();
                    msg.what = 2;
                    Bundle b = new Bundle();
                    b.putString("tx_titulo", "Conexão Servidor");
                    b.putString("tx_mensagem", "Erro de Conexão: Verifique se sua conexão internet está ativa!");
                    msg.setData(b);
                    handlerGeral.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Creates a standalone ride for this driver at the current position. It sends the unit codes,
     * coordinates, driver code, CPF and date, and it refuses to send while Latitude is 0.
     */
    public void SolicitaCorridaAvulsa(final Integer cd_empresa, final Integer cd_unidade) {

        progressDialog = ProgressDialog.show(this, "Processando...", "Abrindo Corrida avulsa! Por favor, aguarde!", false, true);
        progressDialog.setCancelable(false);
        new Thread() {
            public void run() {
                ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
                parametros.add(new BasicNameValuePair("cd_empresa", String.valueOf(cd_empresa)));
                parametros.add(new BasicNameValuePair("cd_unidade", String.valueOf(cd_unidade)));
                parametros.add(new BasicNameValuePair("tx_latitude", String.valueOf(Latitude)));
                parametros.add(new BasicNameValuePair("tx_longitude", String.valueOf(Longitude)));
                parametros.add(new BasicNameValuePair("cd_taxista", String.valueOf(cd_usuario)));
                parametros.add(new BasicNameValuePair("tx_cpf", tx_cpf_taxista));
                parametros.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));
                try {
                    if (Latitude==0){
                        progressDialog.dismiss();
                        Message msg = new Message();
                        msg.what = 2;
                        Bundle b = new Bundle();
                        b.putString("tx_titulo", "Status");
                        b.putString("tx_mensagem", "Não achei a sua posição! Tente novamente.");
                        msg.setData(b);
                        handlerGeral.sendMessage(msg);
                    }else {
                        String resp = jtphttpclient.EnviaHttpClient("http://www.servidor.example/app/geracorridaavulsa", parametros);
                        XStream xstream = novoXStream(TabRetornoStatusObj.class);
                        List<TabRetornoStatusObj> l = (List<TabRetornoStatusObj>) xstream.fromXML(resp);
                        for (TabRetornoStatusObj tl : l) {
                            progressDialog.dismiss();
                            // Only a return code above 1 counts as success. For example, 2 shows
                            // the success dialog, whose OK button opens the ride through
                            // LocalizaMinhaCorrida, while 0 or 1 just closes the progress dialog
                            // and shows nothing.
                            if (tl.getCd_status_retorno() > 1) {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        AlertDialog.Builder Alert = new AlertDialog.Builder(MenuPrincipalActivity.this);
                                        Alert.setTitle("CORRIDA AVULSA");
                                        Alert.setMessage("CORRIDA CRIADA COM SUCESSO!");
                                        Alert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface arg0, int arg1) {
                                                LocalizaMinhaCorrida();
                                            }
                                        });
                                        Alert.show();
                                    }
                                });

                            }
                        }
                    }
                }catch(Exception e){
                    progressDialog.dismiss();
                    Message msg = new Message();
                    msg.what = 2;
                    Bundle b = new Bundle();
                    b.putString("tx_titulo", "Conexão Servidor");
                    b.putString("tx_mensagem", "Erro de Conexão: Verifique se sua conexão internet está ativa!");
                    msg.setData(b);
                    handlerGeral.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Sends the chosen status, 1 from Livre and 2 from Em Corrida, with the current position, then
     * recolors the buttons from the reply. The flag checked first blocks any change while the
     * service reports status 3, showing the "finish the ride" alert instead.
     */
    public void EnviaStatusServidor(final Integer cd_empresa, final Integer cd_unidade, final Integer cd_status) {
        progressDialog = ProgressDialog.show(this, "Processando...", "Atualizando seu Status! Por favor, aguarde!", false, true);
        progressDialog.setCancelable(false);
        new Thread() {
            public void run() {
                if (ck_aviso_corrida_nao_finalizada == true) {
                    ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
                    parametros.add(new BasicNameValuePair("cd_empresa", String.valueOf(cd_empresa)));
                    parametros.add(new BasicNameValuePair("cd_unidade", String.valueOf(cd_unidade)));
                    parametros.add(new BasicNameValuePair("cd_status", String.valueOf(cd_status)));
                    parametros.add(new BasicNameValuePair("tx_latitude", String.valueOf(Latitude)));
                    parametros.add(new BasicNameValuePair("tx_longitude", String.valueOf(Longitude)));
                    parametros.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));
                    try {
                        String resp = jtphttpclient.EnviaHttpClient("http://www.servidor.example/app/taxistatus", parametros);
                        XStream xstream = novoXStream(TabRetornoStatusObj.class);
                        List<TabRetornoStatusObj> l = (List<TabRetornoStatusObj>) xstream.fromXML(resp);
                        for (TabRetornoStatusObj tl : l) {
                            // For status 1, the reply's code is not used. Success is decided by
                            // the text: if the upper-cased message does not contain "NAO
                            // CONSEGUI", Livre is highlighted and the ride-offer guard is
                            // re-armed; otherwise that message is shown.
                            if (cd_status == 1) {
                                if (tl.getTx_status_retorno().toUpperCase().contains("NAO CONSEGUI") == false) {
                                    ck_aviso_corrida_aceite_recusa = true;
                                    Message msg = new Message();
                                    msg.what = 3;
                                    handlerGeral.sendMessage(msg);
                                    progressDialog.dismiss();
                                } else {
                                    progressDialog.dismiss();
                                    Message msg = new Message();
                                    msg.what = 2;
                                    Bundle b = new Bundle();
                                    b.putString("tx_titulo", "Status");
                                    b.putString("tx_mensagem", tl.getTx_status_retorno());
                                    msg.setData(b);
                                    handlerGeral.sendMessage(msg);
                                }
                            } else if (tl.getCd_status_retorno() == 1 || tl.getCd_status_retorno() == 3) {
                                progressDialog.dismiss();
                                Message msg = new Message();
                                msg.what = 2;
                                Bundle b = new Bundle();
                                b.putString("tx_titulo", "Status");
                                b.putString("tx_mensagem", tl.getTx_status_retorno());
                                msg.setData(b);
                                handlerGeral.sendMessage(msg);
                            } else {
                                ck_aviso_corrida_aceite_recusa = true;
                                Message msg = new Message();
                                msg.what = 4;
                                handlerGeral.sendMessage(msg);
                                progressDialog.dismiss();
                            }
                        }
                    }catch(Exception e){
                        progressDialog.dismiss();
                        Message msg = new Message();
                        msg.what = 2;
                        Bundle b = new Bundle();
                        b.putString("tx_titulo", "Conexão Servidor");
                        b.putString("tx_mensagem", "Erro de Conexão: Verifique se sua conexão internet está ativa!");
                        msg.setData(b);
                        handlerGeral.sendMessage(msg);
                    }
                } else {
                    // The flag is false here, so no request is made and only the alert is posted.
                    progressDialog.dismiss();
                    Message msg = new Message();
                    msg.what = 2;
                    Bundle b = new Bundle();
                    b.putString("tx_titulo", "Status");
                    b.putString("tx_mensagem", "Você precisa finalizar a corrida!");
                    msg.setData(b);
                    handlerGeral.sendMessage(msg);
                }


            }
        }.start();
    }

    /**
     * Reloads the login data and options from PREF_NAME, shows the driver name, syncs the 30%
     * checkbox, starts a balance check, then reacts to the extras of the launching Intent. It is
     * called from both onCreate and onResume, so all of this repeats each time the screen returns.
     */
    public void getDadosUsuario() {
        SharedPreferences sp = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        tx_cpf_taxista = sp.getString("tx_cpf", "");
        tx_cpf_proprietario = sp.getString("tx_cpf_proprietario", "");
        tx_nome_proprietario = sp.getString("tx_nome_proprietario","");
        tx_nome_taxista = sp.getString("tx_nome_taxista","");
        ck_bxservicos = sp.getInt("ck_bxservicos",0);
        ck_bxpay=sp.getInt("ck_bxpay",0);

        textDadosTaxistaNome.setText("Taxista :" + tx_nome_taxista);

        // Missing codes come back as 0, and that value is sent to the server as-is in later
        // requests.
        cd_empresa = sp.getInt("cd_empresa", 0);
        cd_unidade = sp.getInt("cd_unidade", 0);
        cd_usuario = sp.getInt("cd_usuario", 0);
        tx_empresa = sp.getString("tx_empresa", "");
        tx_usuario = sp.getString("tx_usuario", "");
        ck_30porcent = sp.getInt("ck_30porcent", 0);

        // Configura 30%OFF
        ck30Porcent = (CheckBox) findViewById(R.id.menuprincipalCheckBox30porcento);

        // Only the stored value 1 checks the box; 0, 2 or anything else leaves it unchecked.
        if (ck_30porcent==1) {
            ck30Porcent.setChecked(true);
        } else{
            ck30Porcent.setChecked(false);
        }

        // Started before the extras are inspected, so it also runs when one of the branches below
        // finishes the activity.
        VerificaCreditoUnidade();
        Intent paramsRecebidos = getIntent();
        if (paramsRecebidos != null) {
            dadosRecebidos = paramsRecebidos.getExtras();
            if (dadosRecebidos != null) {
                // A true "ck_service" extra, or any non-null "ck_fechar" string extra, finishes
                // this activity as soon as it is created or resumed with that Intent.
                if (dadosRecebidos.getBoolean("ck_service")){
                    finish();
                }else {
                    if (dadosRecebidos.getString("ck_fechar") != null) {
                        finish();
                    }else {
                        ck_fechar = false;
                    }
                    System.out.println("Entrei:"+cd_usuario);
                    // When "cd_status_cancelamento_corrida" equals "2", the default notification
                    // sound plays and a cancellation alert is posted. The field is then set to "",
                    // but the Intent extra stays, so each later getDadosUsuario call with the same
                    // Intent repeats the alert.
                    if (dadosRecebidos.getString("cd_status_cancelamento_corrida") != null) {
                        setCd_status_cancelamento_corrida(dadosRecebidos.getString("cd_status_cancelamento_corrida"));
                        if (getCd_status_cancelamento_corrida().equals("2")) {
                            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
                            ringtone.play();

                            // Envia Msg para Handler
                            Message msg = new Message();
                            msg.what = 2;
                            Bundle b = new Bundle();
                            b.putString("tx_titulo", "Cancelamento de Corrida");
                            b.putString("tx_mensagem", "Corrida cancelada pelo Cliente!");
                            msg.setData(b);
                            handlerGeral.sendMessage(msg);
                            setCd_status_cancelamento_corrida("");
                        }
                    }
                }
            }
        }
    }

    /**
     * Posts what 1 with the current tx_status from a new thread. The handler only prints the
     * field, so the bundle it carries is not read.
     */
    protected void EnviaStatus() {

        Thread t = null;
        t = new Thread() {
            public void run() {

                // Envia o Status para o Handler que ira atualizar a Tela
                Bundle b = new Bundle();
                b.putString("tx_status", tx_status);

                Message msg = new Message();
                msg.what = 1;
                msg.setData(b);
                handlerGeral.sendMessage(msg);
            }
        };
        t.start();
    }

    /**
     * Asks the server for this unit's open ride, with a fixed cd_status of "6", and opens
     * MinhasCorridasActivity with all of its details. If the ride code is not positive, it shows a
     * "no open rides" alert instead.
     */
    public void LocalizaMinhaCorrida() {

        progressDialog = ProgressDialog.show(this, "Processando...", "Atualizando seu Status! Por favor, aguarde!", false, true);
        progressDialog.setCancelable(false);
        new Thread() {
            public void run() {
                ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
                parametros.add(new BasicNameValuePair("cd_empresa", String.valueOf(getCd_empresa())));
                parametros.add(new BasicNameValuePair("cd_unidade", String.valueOf(getCd_unidade())));
                parametros.add(new BasicNameValuePair("cd_status", "6"));
                parametros.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));
                try {
                    String resp = jtphttpclient.EnviaHttpClient("http://www.servidor.example/app/verificacorridafinalizada20112016", parametros);
                    XStream xstream = novoXStream(TabCorridaObj.class);
                    List<TabCorridaObj> l = (List<TabCorridaObj>) xstream.fromXML(resp);
                    // Each returned ride is handled in turn and dismisses the dialog. With two
                    // rides whose codes are positive, two ride screens would be started.
                    for (TabCorridaObj tl : l) {
                        progressDialog.dismiss();
                        Intent MinhaCorrida = new Intent(MenuPrincipalActivity.this, MinhasCorridasActivity.class);
                        Bundle parametro = new Bundle();
                        parametro.putInt("cd_empresa", cd_empresa);
                        parametro.putInt("cd_unidade", cd_unidade);
                        parametro.putInt("cd_usuario", cd_usuario);
                        parametro.putString("tx_usuario", tx_usuario);
                        parametro.putString("tx_empresa", tx_empresa);
                        // The same ride code is passed under both "cd_codigo" and
                        // "cd_codigo_corrida", so the receiving screen can read either key.
                        parametro.putInt("cd_codigo", tl.getCd_codigo());
                        parametro.putInt("cd_codigo_corrida", tl.getCd_codigo());
                        System.out.println("Corrida"+tl.getCd_codigo());
                        parametro.putString("tx_nome", tl.getTx_nome());
                        System.out.println("Nome"+tl.getTx_nome());
                        parametro.putString("tx_telefone", tl.getTx_telefone());
                        parametro.putString("tx_endereco", tl.getTx_endereco());
                        parametro.putString("tx_numero", tl.getTx_numero());
                        parametro.putString("tx_complemento", tl.getTx_complemento());
                        parametro.putString("tx_bairro", tl.getTx_bairro());
                        parametro.putString("tx_cidade", tl.getTx_cidade());
                        parametro.putString("tx_cep", tl.getTx_cep());
                        parametro.putString("tx_referencia", tl.getTx_referencia());
                        parametro.putInt("cd_tipo_pagto", tl.getCd_tipo_pagto());
                        parametro.putInt("ck_porta_malas", tl.getCk_porta_malas());
                        parametro.putInt("cd_status", tl.getCd_status());
                        parametro.putInt("cd_taxi", tl.getCd_taxi());
                        parametro.putString("tx_tipo_pagamento", tl.getTx_tipo_pagamento());
                        parametro.putString("tx_cliente", tl.getTx_cliente());
                        parametro.putString("tx_autorizador", tl.getTx_autorizador());
                        parametro.putString("tx_solicitacao", tl.getTx_solicitacao());
                        parametro.putInt("cd_tipo_consulta", tl.getCd_tipo_consulta());
                        parametro.putString("tx_latitude", tl.getTx_latitude());
                        parametro.putString("tx_longitude", tl.getTx_longitude());
                        // ck_corrida_aberta is 1 here but 0 when VerificaCorridaNew opens a newly
                        // offered ride, which lets the receiving screen tell the two entry points
                        // apart.
                        parametro.putInt("ck_corrida_aberta", 1);
                        parametro.putDouble("vl_desconto_tipo_pagto",tl.getVl_desconto_tipo_pagto());
                        parametro.putDouble("vl_porcent_desconto_tipo_pagto",tl.getVl_porcent_desconto_tipo_pagto());
                        // Maps the payment text to a final type code by case-insensitive
                        // substring. The first substring tested gives 5, "boleto" gives 6, and
                        // anything else, including blank or null, gives 0. For example, "Boleto
                        // Bancário" yields 6. When both substrings appear, the first test wins.
                        if (!Validator.isBlankOrNull(tl.getTx_tipo_pagamento())) {
                            if (tl.getTx_tipo_pagamento().toLowerCase().contains("paypal")) {
                                parametro.putInt("cd_tipo_pagto_final", 5);
                            } else if (tl.getTx_tipo_pagamento().toLowerCase().contains("boleto")) {
                                parametro.putInt("cd_tipo_pagto_final", 6);
                            } else {
                                parametro.putInt("cd_tipo_pagto_final", 0);
                            }
                        } else {
                            parametro.putInt("cd_tipo_pagto_final", 0);
                        }
                        parametro.putString("tx_endereco_destino_solicitado",tl.getTx_endereco_destino_solicitado());
                        parametro.putString("tx_numero_destino_solicitado",tl.getTx_numero_destino_solicitado());
                        parametro.putString("tx_complemento_destino_solicitado",tl.getTx_complemento_destino_solicitado());
                        parametro.putString("tx_bairro_destino_solicitado",tl.getTx_bairro_destino_solicitado());
                        parametro.putString("tx_cidade_destino_solicitado",tl.getTx_cidade_destino_solicitado());
                        parametro.putInt("ck_prepago",tl.getCk_prepago());
                        parametro.putString("tx_latitude_destino_solicitado",tl.getTx_latitude_destino_solicitado());
                        parametro.putString("tx_longitude_destino_solicitado",tl.getTx_longitude_destino_solicitado());

                        // The bundle is always built, but it is attached and the screen started
                        // only for a positive ride code.
                        if (tl.getCd_codigo() > 0) {
                            MinhaCorrida.putExtras(parametro);
                            startActivity(MinhaCorrida);
                        } else {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    AlertDialog.Builder Alert = new AlertDialog.Builder(MenuPrincipalActivity.this);
                                    Alert.setTitle("Status");
                                    Alert.setMessage("Não existem corridas em aberto para você!");
                                    Alert.setNeutralButton("OK", null);
                                    Alert.show();

                                }
                            });
                        }
                    }
                }catch(Exception ex){
                    System.out.println("erro1:"+ex.getClass()+"- "+ex.getMessage());
                    progressDialog.dismiss();
                    Message msg = new Message();
                    msg.what = 2;
                    Bundle b = new Bundle();
                    b.putString("tx_titulo", "Conexão Servidor");
                    b.putString("tx_mensagem", "Erro de Conexão: Verifique se sua conexão internet está ativa!");
                    msg.setData(b);
                    handlerGeral.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Starts EnviaPosicaoTaxistaService with the unit codes, the interval in "vl_qtde_tempo" and a
     * new ResultReceiver. It is skipped when a matching service PendingIntent already exists.
     */
    public void LigaPosicionamento(Integer tempo) {
        boolean alarmeAtivo = false;

        Intent verificaPosicao = new Intent(this, EnviaPosicaoTaxistaService.class);
        // FLAG_NO_CREATE makes getService return null instead of creating a PendingIntent, so null
        // means none with request code 0 exists for this Intent. Only in that case is alarmeAtivo
        // set true and the service started.
        PendingIntent verificaPosicao1 = PendingIntent.getService(this, 0, verificaPosicao, PendingIntent.FLAG_NO_CREATE);
        if (verificaPosicao1 == null) {
            alarmeAtivo = true;
        }

        if (alarmeAtivo == true) {
            rr=null;
            // The receiver is built with a null Handler, so onReceiveResult runs on whichever
            // thread delivers the result. That is why ResultReceiverListener posts its UI work
            // through runOnUiThread.
            rr = new ResultReceiverListener(null);
            System.out.println("ENTROU AGENDAMENTO POSICAO");
            Intent it = new Intent(this, EnviaPosicaoTaxistaService.class);
            Bundle parametros = new Bundle();
            parametros.putInt("cd_empresa", cd_empresa);
            parametros.putInt("cd_unidade", cd_unidade);
            parametros.putInt("cd_usuario", cd_usuario);
            parametros.putString("tx_usuario", tx_usuario);
            parametros.putString("tx_empresa", tx_empresa);
            parametros.putInt("vl_qtde_tempo", tempo);
            it.putExtra("receiver",rr);
            it.putExtras(parametros);
            startService(it);
            System.out.println("AGENDOU AGENDAMENTO POSICAO");
        } else {
            Log.i("Script Service Posicao", "Service Posição já está no ar");
        }

    }

    @SuppressLint("NewApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_menu_principal, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
                finish();
        }

        if (id == R.id.GESTAO_DO_VEICULO) {
            Intent FinanceiroVeiculo = new Intent(this,FinanceiroActivity.class);
            startActivity(FinanceiroVeiculo);
        }

        if (id == R.id.CONFIG_BLUTOOTH) {
            Intent ConfigBluetooth = new Intent(this,MainBluetoothActivity.class);
            startActivity(ConfigBluetooth);
        }

        if (id == R.id.NOTIFICACOES_BX) {
            Intent ListaMensagemBX= new Intent(this,ListaMensagemBXActivity.class);
            startActivity(ListaMensagemBX);
        }

        if (id == R.id.PROMOCOES) {
            // Promotions are shown only when ck_bxservicos is 1. Any other value, including the
            // default 0, shows the alert that explains the signup requirement.
            if (ck_bxservicos==1) {
                FragmentTransaction ftc = getSupportFragmentManager().beginTransaction();
                GerarPromocaoTaxistaFragment cdf = new GerarPromocaoTaxistaFragment(getCd_empresa(), getCd_unidade(), tx_cpf_taxista);
                cdf.show(ftc, "dialogGerarPromocaoTaxista");
            }else{
                AlertDialog.Builder Alert = new AlertDialog.Builder(this);
                Alert.setTitle("Atenção");
                Alert.setMessage("Para participar você precisa aceitar um ou mais produtos(Voucher,Boleto,BXPay) do BaixadaTaxi. Verifique o Menu/Serviços BX e cadastre-se.");
                Alert.setNeutralButton("OK", null);
                Alert.show();
            }
        }

        if (id == R.id.CREDITO_APP) {
            Intent CreditoApp = new Intent(this,CreditoAppActivity.class);
            startActivity(CreditoApp);
        }

        if (id == R.id.SERVICOS_BX) {
            // The codes are cast to int so that putExtra stores primitive ints rather than passing
            // the Integer objects through another overload.
            Intent VoucherConfig = new Intent(this,VoucherConfigActivity.class);
            VoucherConfig.putExtra("cd_empresa", (int) getCd_empresa());
            VoucherConfig.putExtra("cd_unidade", (int) getCd_unidade());
            VoucherConfig.putExtra("tx_cpf_taxista", tx_cpf_taxista);
            VoucherConfig.putExtra("tx_nome_taxista", tx_nome_taxista);
            startActivity(VoucherConfig);
        }

        if (id == R.id.SAIR_APP) {
            // Same exit flow as onBackPressed: stop the position service and open LoginMain with
            // CLEAR_TOP and cd_fechar = 1.
            AlertDialog.Builder Alert = new AlertDialog.Builder(MenuPrincipalActivity.this);
            Alert.setTitle("Status");
            Alert.setMessage("Deseja sair do BAIXADA TAXI?");
            Alert.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    DesligaServicePosicao();
                    Intent LoginMain = new Intent(MenuPrincipalActivity.this, LoginMain.class);
                    LoginMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Bundle setDados = new Bundle();
                    setDados.putInt("cd_fechar", 1);
                    LoginMain.putExtras(setDados);
                    startActivity(LoginMain);

                }
            });
            Alert.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                }
            });
            Alert.show();
        }

        if (id == R.id.TROCAR_USUARIO) {
            // Switching users only finishes this screen and leaves the position service running.
            finish();
        }

        if (id == R.id.SOBRE_ATUALIZACOES) {
            FragmentTransaction ftc = getSupportFragmentManager().beginTransaction();
            AtualizacoesFragment cdf = new AtualizacoesFragment();
            cdf.show(ftc, "dialogatualizacoes");
        }

        return true;
    }

    public void turnOffDialogInformacoesFragment() {
        // Dismisses the information dialog found by the tag "dialogInformacoes", if one is
        // showing.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        InformacoesFragment cdf = (InformacoesFragment) getSupportFragmentManager().findFragmentByTag("dialogInformacoes");
        if (cdf != null) {
            cdf.dismiss();
            ft.remove(cdf);
        }
    }

    public void turnOffDialogAtualizacoesFragment() {
        // Dismisses the updates dialog found by the "dialogatualizacoes" tag used in onCreate and
        // in the menu, if one is showing.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        AtualizacoesFragment cdf = (AtualizacoesFragment) getSupportFragmentManager().findFragmentByTag("dialogatualizacoes");
        if (cdf != null) {
            cdf.dismiss();
            ft.remove(cdf);
        }
    }

    public void turnOffDialoMudarSenhaTaxistaFragment() {
        // Dismisses the change-password dialog found by the tag "dialogmudarsenha", if one is
        // showing.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        MudarSenhaTaxistaFragment cdf = (MudarSenhaTaxistaFragment) getSupportFragmentManager().findFragmentByTag("dialogmudarsenha");
        if (cdf != null) {
            cdf.dismiss();
            ft.remove(cdf);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen. It re-arms the trip prompt, restarts the position
        // service if it has stopped, reloads the user data, which also repeats the balance check
        // and the Intent-extra handling, and reloads the mural.
        super.onResume();

        // Re-arming here means status 9 from the service can open the trip approval screen once
        // after each resume.
        ck_aviso_corrida_viagem=true;

        mToolbar.setBackgroundResource(R.drawable.toolbar_rounded_corners);
        System.out.println("Resume Location");
        System.out.println("Usuário :" + getCd_unidade());
        System.out.println("Status :" + getTx_status());

        // The service is checked by its fully qualified class name. The check only looks for a
        // running service, so a stopped service is restarted with an interval of 3 regardless of
        // the last stored interval.
        if (!VerificaServicos("br.com.zaltemex.servicos.EnviaPosicaoTaxistaService")) {
            LigaPosicionamento(3);
        }

        getDadosUsuario();
        ChamarWebViewMural();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    public void finish() {
        // Overridden only to log after the normal finish.
        super.finish();
        Log.i("Finish", "Fim!");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("Stop", "Parou!MenuPrincipal");
    }

    /**
     * Returns true when a service whose component class name equals the given string appears in
     * ActivityManager's running list. Any exception gives false, which makes callers start the
     * service again.
     */
    private boolean VerificaServicos(String servico) {
        boolean toReturnServicoIsRodando = false;
        try {
            ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for every running service entry that the platform will
            // return, so no match is missed because of a count limit.
            for (ActivityManager.RunningServiceInfo servicosRodando : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (servico.equals(servicosRodando.service.getClassName())) {
                    Log.i("SERVICOS_RODANDO SIM ", servicosRodando.getClass().getName());
                    toReturnServicoIsRodando = true;
                    break;
                }
            }
        } catch (Exception ex) {
            Log.i("ERRO_VERIFICAR_SERVICO ", "Erro ao verificar serviço. Erro: " + ex);
            toReturnServicoIsRodando = false;
        }
        return toReturnServicoIsRodando;
    }

    /**
     * Runs on a worker thread, started when the service reports status 8. It fetches the ride
     * offered to this unit, logs the lookup, and opens AprovacaoCorridaActivity for each ride with
     * a positive code.
     */
    private void VerificaCorridaNew() {
        try {
            // The guard is cleared before the network call, so repeated status-8 reports do not
            // open the approval screen again. It is re-armed by a status-1 report, a Livre or Em
            // Corrida click, a successful EnviaStatusServidor, or the catch below.
            if(ck_aviso_corrida_aceite_recusa) {
                ck_aviso_corrida_aceite_recusa=false;
                ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
                parametros.add(new BasicNameValuePair("cd_empresa", String.valueOf(cd_empresa)));
                parametros.add(new BasicNameValuePair("cd_unidade", String.valueOf(cd_unidade)));
                // The lookup always sends cd_status 4, whatever the driver's current status.
                parametros.add(new BasicNameValuePair("cd_status", String.valueOf(4)));
                parametros.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));

                String resp = jtphttpclient.EnviaHttpClient("http://www.servidor.example/app/verificacorridataxista20112016", parametros);
                XStream xstream = novoXStream(TabCorridaObj.class);
                List<TabCorridaObj> l = (List<TabCorridaObj>) xstream.fromXML(resp);
                for (TabCorridaObj tl : l) {
                    // The lookup is logged for every returned entry, including those whose code is
                    // 0 or less and which open no screen.
                    EnviaLogLocalizarCorrida(tl.getCd_codigo(),getCd_empresa(),getCd_unidade());
                    // A positive code highlights Em Corrida through what 4, records the ride in
                    // cd_corrida and sends the approval screen the ride, the driver's last
                    // position and an empty cancellation status.
                    if (tl.getCd_codigo() > 0) {

                        final Message msg = new Message();
                        msg.what = 4;
                        handlerGeral.sendMessage(msg);

                        cd_corrida=tl.getCd_codigo();
                        Bundle parametros2 = new Bundle();
                        parametros2.putInt("cd_empresa", getCd_empresa());
                        parametros2.putInt("cd_unidade", getCd_unidade());
                        parametros2.putInt("cd_usuario", getCd_usuario());
                        parametros2.putString("tx_usuario", getTx_usuario());
                        parametros2.putString("tx_empresa", getTx_empresa());
                        parametros2.putInt("cd_codigo", tl.getCd_codigo());
                        parametros2.putString("tx_nome", tl.getTx_nome());
                        parametros2.putString("tx_telefone", tl.getTx_telefone());
                        parametros2.putString("tx_endereco", tl.getTx_endereco());
                        parametros2.putString("tx_numero", tl.getTx_numero());
                        parametros2.putString("tx_complemento", tl.getTx_complemento());
                        parametros2.putString("tx_bairro", tl.getTx_bairro());
                        parametros2.putString("tx_cidade", tl.getTx_cidade());
                        parametros2.putString("tx_cep", tl.getTx_cep());
                        parametros2.putString("tx_referencia", tl.getTx_referencia());
                        parametros2.putInt("cd_tipo_pagto", tl.getCd_tipo_pagto());
                        parametros2.putInt("ck_porta_malas", tl.getCk_porta_malas());
                        parametros2.putInt("cd_status", tl.getCd_status());
                        parametros2.putInt("cd_taxi", tl.getCd_taxi());
                        parametros2.putString("cd_status_cancelamento_corrida", "");
                        parametros2.putString("tx_latitude", tl.getTx_latitude());
                        parametros2.putString("tx_longitude", tl.getTx_longitude());
                        parametros2.putString("tx_tipo_pagamento", tl.getTx_tipo_pagamento());
                        parametros2.putString("tx_cliente", tl.getTx_cliente());
                        parametros2.putString("tx_autorizador", tl.getTx_autorizador());
                        parametros2.putString("tx_solicitacao", tl.getTx_solicitacao());
                        parametros2.putInt("cd_tipo_consulta", tl.getCd_tipo_consulta());
                        parametros2.putString("tx_latitude_taxista", String.valueOf(Latitude));
                        parametros2.putString("tx_longitude_taxista", String.valueOf(Longitude));
                        parametros2.putInt("ck_corrida_aberta", 0);
                        parametros2.putDouble("vl_desconto_tipo_pagto", tl.getVl_desconto_tipo_pagto());
                        parametros2.putDouble("vl_porcent_desconto_tipo_pagto", tl.getVl_porcent_desconto_tipo_pagto());
                        parametros2.putString("tx_endereco_destino_solicitado", tl.getTx_endereco_destino_solicitado());
                        parametros2.putString("tx_numero_destino_solicitado", tl.getTx_numero_destino_solicitado());
                        parametros2.putString("tx_complemento_destino_solicitado", tl.getTx_complemento_destino_solicitado());
                        parametros2.putString("tx_bairro_destino_solicitado", tl.getTx_bairro_destino_solicitado());
                        parametros2.putString("tx_cidade_destino_solicitado", tl.getTx_cidade_destino_solicitado());
                        parametros2.putInt("ck_prepago", tl.getCk_prepago());
                        parametros2.putString("tx_latitude_destino_solicitado", tl.getTx_latitude_destino_solicitado());
                        parametros2.putString("tx_longitude_destino_solicitado", tl.getTx_longitude_destino_solicitado());

                        // Same payment mapping as LocalizaMinhaCorrida: the first substring test
                        // gives 5, "boleto" gives 6, and otherwise, or when blank, 0.
                        if (!Validator.isBlankOrNull(tl.getTx_tipo_pagamento())) {
                            if (tl.getTx_tipo_pagamento().toLowerCase().contains("paypal")) {
                                parametros2.putInt("cd_tipo_pagto_final", 5);
                            } else if (tl.getTx_tipo_pagamento().toLowerCase().contains("boleto")) {
                                parametros2.putInt("cd_tipo_pagto_final", 6);
                            } else {
                                parametros2.putInt("cd_tipo_pagto_final", 0);
                            }
                        } else {
                            parametros2.putInt("cd_tipo_pagto_final", 0);
                        }
                        Log.i("Tela Corrida", "Abrir");
                        Intent AprovacaoCorrida = new Intent(this, AprovacaoCorridaActivity.class);
                        // NEW_TASK is needed because this may run from a worker thread long after
                        // the user left the screen. MULTIPLE_TASK lets each offer open in a task
                        // of its own.
                        AprovacaoCorrida.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        AprovacaoCorrida.putExtras(parametros2);
                        startActivity(AprovacaoCorrida);
                    }
                }
            }
        }catch (Exception ex){
            // On any failure the guard is re-armed so the next status-8 report retries. The
            // message is sent to the error endpoint with 11 as its cd_corrida value.
            ck_aviso_corrida_aceite_recusa=true;
            EnviaErrosMenuPrincipal(11,ex.getMessage());
            System.out.println("ServicePosicaoPausada - erro2:" + ex.getClass() + "- " + ex.getMessage());
        }
    }

    /**
     * Reports a ride lookup to the server through Volley. The thread only builds and enqueues the
     * request, since Volley performs the network work on its own threads and calls back on the
     * main thread.
     */
    private void EnviaLogLocalizarCorrida(final Integer cd_corrida,final  Integer cd_empresa,final Integer cd_unidade){
        Thread t = null;
        t = new Thread() {
            public void run() {

                try {
                    StringRequest request = new StringRequest(Request.Method.POST,"http://www.servidor.example/app/appveiculoenviorequestlocalizacorrida", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // response
                            Log.i("Script", "SUCCESS: " + response);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.i("Script Volley", "Erro2: " + error.getMessage());
                        }
                    }) {
                        @Override
                        public Map<String, String>getParams() throws AuthFailureError {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("cd_empresa", String.valueOf(cd_empresa));
                            params.put("cd_unidade",String.valueOf(cd_unidade));
                            params.put("cd_corrida", String.valueOf(cd_corrida));
                            params.put("dt_system", UtilBean.DateSystem());
                            return params;
                        }


                        @Override
                        public Priority getPriority() {
                            return Priority.IMMEDIATE;
                        }
                    };
                    // The tag lets onDestroy cancel the request if it is still pending.
                    request.setTag("tag_log_localiza_corrida");
                    rq.add(request);
                } catch (Exception ex) {
                    System.out.println("Service - erro2:" + ex.getClass() + "- " + ex.getMessage());
                }
            }
        };
        t.start();
    }

    private void EnviaErrosMenuPrincipal(final Integer cd_corrida,final String tx_erro){
        // Sends an error text for this unit to the server through the shared Volley queue. Unlike
        // EnviaLogLocalizarCorrida, it enqueues from the caller's thread, and it reads the unit
        // codes through the getters when the body is built.
        try {
            StringRequest request = new StringRequest(Request.Method.POST,"http://www.servidor.example/app/appveiculoerros", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // response
                    Log.i("Script", "SUCCESS: " + response);
                }
            }, new Response.ErrorListener() {
                public void onErrorResponse1(VolleyError error) {
                    Log.i("Script Volley", "Erro1: " + error.getMessage());
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.i("Script Volley", "Erro2: " + error.getMessage());
                }
            }) {
                @Override
                public Map<String, String>getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("cd_empresa", String.valueOf(getCd_empresa()));
                    params.put("cd_unidade",String.valueOf(getCd_unidade()));
                    params.put("cd_corrida", String.valueOf(cd_corrida));
                    params.put("tx_erro", tx_erro);
                    params.put("dt_system", UtilBean.DateSystem());
                    return params;
                }


                @Override
                public Priority getPriority() {
                    return Priority.IMMEDIATE;
                }
            };
            // Tagged so that onDestroy can cancel a pending error report.
            request.setTag("tag_EnviaErrosMenuPrincipal");
            rq.add(request);
        } catch (Exception ex) {
            System.out.println("ServicePosicaoPausada - erro2:" + ex.getClass() + "- " + ex.getMessage());
        }
    }

    /**
     * Receives the position service's reports. Only resultCode 1 is handled. It copies the status
     * text and the coordinates into the fields, then acts on "cd_status_handlerGeral" on the UI
     * thread, and codes it does not list are ignored.
     */
    private class ResultReceiverListener extends ResultReceiver {
        public ResultReceiverListener(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, final Bundle bundle) {
            if (resultCode == 1) {
                    // getInt returns 0 when the key is missing, and 0 falls into the branch below
                    // that shows the "sending position" toast.
                    final Integer cd_status_handlerGeral = bundle.getInt("cd_status_handlerGeral");
                    tx_status = bundle.getString("tx_status");
                    // The coordinates are stored here, off the UI thread, before the switch runs.
                    // Every later request then sends these values.
                    Latitude = bundle.getDouble("tx_latitude");
                    Longitude = bundle.getDouble("tx_longitude");
                    Log.i("Status ResultSet", String.valueOf(cd_status_handlerGeral));
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Log.i("onReceiveResult", "OK");
                            // Code 1 clears the block on status changes, re-arms the ride-offer
                            // guard, highlights Livre and checks for server notifications.
                            if (cd_status_handlerGeral==1) {
                                ck_aviso_corrida_nao_finalizada = true;
                                ck_aviso_corrida_aceite_recusa =true;
                                // Envia Msg ao Botao ligando Livre
                                Message msg = new Message();
                                msg.what = 3;
                                handlerGeral.sendMessage(msg);
                                VerificaNotificacoesCentralBX();
                            }else if (cd_status_handlerGeral==2) {
                                ck_aviso_corrida_nao_finalizada = true;
                                // Envia Msg ao Botao ProntoOcupado
                                Message msg = new Message();
                                msg.what = 4;
                                handlerGeral.sendMessage(msg);
                            }else if (cd_status_handlerGeral== 3){
                                ck_aviso_corrida_nao_finalizada = false;
                            }else if(cd_status_handlerGeral == 8){
                                ck_aviso_corrida_nao_finalizada = true;
                                new Thread() {
                                    public void run() {
                                        VerificaCorridaNew();
                                    }
                                }.start();
                            }else if(cd_status_handlerGeral == 0){
                                ck_aviso_corrida_nao_finalizada = true;
                                Toast.makeText(MenuPrincipalActivity.this, "BaixadaTaxi - Tentando enviar a posição! Aguarde...", Toast.LENGTH_LONG).show();
                            }else if(cd_status_handlerGeral == 9){
                                // Code 9 opens the trip approval screen only while the flag is
                                // set. The flag is cleared here and set again only in onResume, so
                                // repeated reports open a single screen.
                                if (ck_aviso_corrida_viagem) {
                                    ck_aviso_corrida_viagem=false;
                                    Intent AprovacaoViagem= new Intent(MenuPrincipalActivity.this, AprovacaoViagemActivity.class);
                                    AprovacaoViagem.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                    startActivity(AprovacaoViagem);
                                }
                            }
                        }
                    });
            }
        }
    }

    public Integer getCd_usuario() {
        return cd_usuario;
    }

    public void setCd_usuario(Integer cd_usuario) {
        this.cd_usuario = cd_usuario;
    }

    public Integer getCd_empresa() {
        return cd_empresa;
    }

    public void setCd_empresa(Integer cd_empresa) {
        this.cd_empresa = cd_empresa;
    }

    public Integer getCd_unidade() {
        return cd_unidade;
    }

    public void setCd_unidade(Integer cd_unidade) {
        this.cd_unidade = cd_unidade;
    }

    public String getTx_usuario() {
        return tx_usuario;
    }

    public void setTx_usuario(String tx_usuario) {
        this.tx_usuario = tx_usuario;
    }

    public String getTx_empresa() {
        return tx_empresa;
    }

    public void setTx_empresa(String tx_empresa) {
        this.tx_empresa = tx_empresa;
    }

    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    public String getCd_status_cancelamento_corrida() {
        return cd_status_cancelamento_corrida;
    }

    public void setCd_status_cancelamento_corrida(String cd_status_cancelamento_corrida) {
        this.cd_status_cancelamento_corrida = cd_status_cancelamento_corrida;
    }

    public void onServiceConnected(ComponentName name, IBinder service) {

        // The binder is cast to the service's controller class, so a binder from any other service
        // would throw ClassCastException. The listener it returns is kept and its ride status is
        // logged.
        EnviaPosicaoTaxistaService.ControllerServicePosicao c = (EnviaPosicaoTaxistaService.ControllerServicePosicao) service;
        serviceCorridaListener = c.getServiceCorridaListener();
        Log.i("ListenerService",String.valueOf(serviceCorridaListener.getStatusCorrida()));

    }

    public void onServiceDisconnected(ComponentName name) {

    }

    /**
     * Plays the alarm sound four times, 3 seconds apart, then a ride sound. The first play runs on
     * the calling thread and the rest on a timer thread. Each player releases itself when its
     * playback completes.
     */
    private void EnviaAlarme(){
        MediaPlayer song = MediaPlayer.create(MenuPrincipalActivity.this, R.raw.alarme);
        song.setOnCompletionListener(MediaPlayer::release);
        song.start();
        Thread timer = new Thread()
        {

            public void run()
            {
                try
                {
                    // Timeline: alarm at 0 s, 3 s, 6 s and 9 s, then the final sound at about 12
                    // s.
                    sleep(3000);
                    MediaPlayer song = MediaPlayer.create(MenuPrincipalActivity.this, R.raw.alarme);
                    song.setOnCompletionListener(MediaPlayer::release);
                    song.start();
                    sleep(3000);
                    song = MediaPlayer.create(MenuPrincipalActivity.this, R.raw.alarme);
                    song.setOnCompletionListener(MediaPlayer::release);
                    song.start();
                    sleep(3000);
                    song = MediaPlayer.create(MenuPrincipalActivity.this, R.raw.alarme);
                    song.setOnCompletionListener(MediaPlayer::release);
                    song.start();
                    sleep(3000);
                }

                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    // The finally block plays the ride sound even when the sleep is interrupted,
                    // so an interrupted alarm still ends with this sound.
                    MediaPlayer song = MediaPlayer.create(MenuPrincipalActivity.this, R.raw.corridataxista);
                    song.setOnCompletionListener(MediaPlayer::release);
                    song.start();
                    interrupt();
                }

            }

        };

        timer.start();
    }

    /**
     * Closes the boleto dialog and, when it reports a generated ride, shows the ride number with a
     * button that opens it through LocalizaMinhaCorrida. The code is read before dismiss so that
     * it is taken from the dialog's final state.
     */
    public void turnOffGerarBoletoDialogFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        BoletoCorridaFragment cdf = (BoletoCorridaFragment) getSupportFragmentManager().findFragmentByTag("GerarBoletodialog");
        if (cdf != null) {
            final Integer cd_corrida=cdf.getCd_corrida();
            cdf.dismiss();
            ft.remove(cdf);
            // Only positive codes count as generated. For example, 57 shows "No.57", while 0
            // closes the dialog silently.
            if (cd_corrida>0){
                runOnUiThread(new Runnable() {
                    public void run() {
                        AlertDialog.Builder Alert = new AlertDialog.Builder(MenuPrincipalActivity.this);
                        Alert.setTitle("CORRIDA BOLETO");
                        Alert.setMessage("CORRIDA GERADA COM SUCESSO! No."+String.valueOf(cd_corrida));
                        Alert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                LocalizaMinhaCorrida();
                            }
                        });
                        Alert.show();
                    }
                });
            }
        }
    }

    /**
     * Adds up the received and sent bytes of each installed package whose name contains the fixed
     * substring and shows the total in megabytes next to the menu text. Each matching package
     * overwrites the label, so the last match with traffic is the one shown.
     */
    public void getConsumoBX(){
        List<ApplicationInfo> packages;
        PackageManager pm;
        pm = getPackageManager();
        packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {

            if (packageInfo.packageName.contains("zaltemex")) {
                double received = 0.0;
                double send = 0.0;
                double total = 0.0;

                // Byte counts are divided by 1024 × 1024. For example, 3,145,728 bytes received
                // and 1,048,576 sent give 3.0 + 1.0 = 4.0 MB.
                received = (double) TrafficStats.getUidRxBytes(packageInfo.uid) / (1024 * 1024);
                send = (double) TrafficStats.getUidTxBytes(packageInfo.uid) / (1024 * 1024);

                total = received + send;
                // TrafficStats returns -1 when per-UID statistics are not supported, which makes
                // the total negative, so such packages are skipped along with those that have no
                // traffic.
                if (total > 0) {
                    final double finalTotal = total;
                    final double finalSend = send;
                    final double finalReceived = received;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // String.format with "%.2f" uses the default locale, so the decimal
                            // separator may be a comma, as in "4,00 MB".
                            String resp=String.format("%.2f",finalTotal)+" MB";
                            textDadosTaxista.setText(tx_texto_menu+" - "+resp);
                            Log.e("Envio", String.format("%.2f", finalSend)+" MB");
                            Log.e("Recebido", String.format("%.2f", finalReceived)+" MB");
                            Log.e("Total", String.format("%.2f", finalTotal)+" MB");
                        }
                    });
                }

            }
        }
    }

    /**
     * Loads the mural page into the embedded WebView with JavaScript on, form-data saving off and
     * file access allowed. It runs from onCreate and again from each onResume, so the page reloads
     * on every return.
     */
    public void ChamarWebViewMural(){

        try {

            WebView telaBrowser = (WebView) findViewById(R.id.webViewMural);
            telaBrowser.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            telaBrowser.getSettings().setJavaScriptEnabled(true);
            telaBrowser.getSettings().setSaveFormData(false);
            telaBrowser.getSettings().setAllowFileAccess(true);
            // The page is loaded before the client is set. Setting a WebViewClient keeps link
            // navigation inside this WebView instead of handing it to a browser.
            telaBrowser.loadUrl("http://www.portal.example/muralmenuprincipal.html");

            telaBrowser.setWebViewClient(new WebViewClient(){

                public void onPageStarted(WebView view, String url, Bitmap bitmapFavicon){

                }

                public void onPageFinished(WebView view, String url){

                }

                // This older callback signature only logs the error code and leaves the error page
                // as it is.
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){

                    Log.i("ErroWebView","ErroWebView "+errorCode);
                }

            });
        }
        catch (Exception catchErroWebView)
        {
            Log.i("ErroWebView", "ErroWebCatch ");
        }
    }

    /**
     * Asks the server for the driver's status and restarts positioning with an interval of 3 when
     * the reply is exactly "1". A reply with surrounding whitespace does not match.
     */
    public void VerificaStatusTaxista(){

        new Thread() {
            public void run() {
                try{

                    ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
                    param.add(new BasicNameValuePair("cd_empresa", String.valueOf(getCd_empresa())));
                    param.add(new BasicNameValuePair("cd_unidade", String.valueOf(getCd_unidade())));
                    param.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));
                    String tx_resp = jtphttpclient.EnviaHttpClient("http://www.servidor.example/app/verificastatustaxista15032016", param);
                    if (tx_resp.equals("1")) {
                        LigaPosicionamento(3);
                    }

                }catch (Exception e){
                    Log.i("VerificaStatusTaxista - Erro",String.valueOf(e.getMessage()));
                }
            }
        }.start();

    }

    /**
     * Checks whether the unit may access the trip list, opening ListaViagensUnidadeActivity on
     * success or posting the contract notice otherwise.
     */
    public void VerificaBXPremium(){
        progressDialog = ProgressDialog.show(this, "Processando...", "Por favor, aguarde!", false, true);
        progressDialog.setCancelable(false);
        new Thread() {
            public void run() {
                try{

                    ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
                    param.add(new BasicNameValuePair("cd_empresa", String.valueOf(getCd_empresa())));
                    param.add(new BasicNameValuePair("cd_unidade", String.valueOf(getCd_unidade())));
                    param.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));
                    String tx_resp = jtphttpclient.EnviaHttpClient("http://www.servidor.example/app/verificabxpremium", param);
                    progressDialog.dismiss();
                    // The test is contains, not equals, so a reply such as "1" or "10" opens the
                    // trip list, while "0" or an empty reply shows the notice.
                    if (tx_resp.contains("1")) {
                        Intent TelaListaViagem= new Intent(MenuPrincipalActivity.this, ListaViagensUnidadeActivity.class);
                        startActivity(TelaListaViagem);
                    } else{
                        StringBuffer str = new StringBuffer();
                        str.append("Informamos que pelos contratos firmados entre o BaixadaTaxi, Hoteis e Empresas, ");
                        str.append("só poderão atender a modalidade BX VIAGEM os Veículos que forem ");
                        str.append("BX Premium(Wifi,Banco de Couro, a partir de 2013). ");
                        str.append("Para maiores informações entre em contato no endereço: ");
                        str.append("Rua Exemplo, 100 - Centro - Cidade/UF ou ");
                        str.append("no email: contato@portal.example");
                        Message msg = new Message();
                        msg.what = 2;
                        Bundle b = new Bundle();
                        b.putString("tx_titulo", "ATENÇÃO");
                        b.putString("tx_mensagem",str.toString());
                        msg.setData(b);
                        handlerGeral.sendMessage(msg);
                    }

                }catch (Exception e){
                    progressDialog.dismiss();
                    Message msg = new Message();
                    msg.what = 2;
                    Bundle b = new Bundle();
                    b.putString("tx_titulo", "Conexão Servidor");
                    b.putString("tx_mensagem", "Erro de Conexão: Verifique se sua conexão internet está ativa!");
                    msg.setData(b);
                    handlerGeral.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Fetches pending central messages for the unit. For each one it plays the message sound and
     * opens MensagemBXActivity with the code, title, text and question flag. It is called when the
     * service reports code 1, so every such report triggers a fetch.
     */
    public void VerificaNotificacoesCentralBX(){
        new Thread() {
            public void run() {
                try{

                    ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
                    param.add(new BasicNameValuePair("cd_empresa", String.valueOf(getCd_empresa())));
                    param.add(new BasicNameValuePair("cd_unidade", String.valueOf(getCd_unidade())));
                    param.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));
                    String tx_resp = jtphttpclient.EnviaHttpClient("http://www.servidor.example/app/verificanotificacoescentralbx12122016", param);
                    XStream xstream = novoXStream(TabMensagensBXObj.class);
                    List<TabMensagensBXObj> l = (List<TabMensagensBXObj>) xstream.fromXML(tx_resp);
                    // Each message opens its own screen. NEW_TASK is required because
                    // startActivity is called from a worker thread context, and MULTIPLE_TASK
                    // keeps several messages from collapsing into one task.
                    for (TabMensagensBXObj tl : l) {
                        MediaPlayer song = MediaPlayer.create(MenuPrincipalActivity.this, R.raw.mensagem);
                        song.setOnCompletionListener(MediaPlayer::release);
                        song.start();
                        Intent MensagemBX= new Intent(MenuPrincipalActivity.this, MensagemBXActivity.class);
                        Bundle parametros = new Bundle();
                        parametros.putInt("cd_mensagem",tl.getCd_codigo());
                        parametros.putString("tx_titulo",tl.getTx_titulo());
                        parametros.putString("tx_mensagem",tl.getTx_mensagem());
                        parametros.putInt("ck_pergunta",tl.getCk_pergunta());
                        MensagemBX.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        MensagemBX.putExtras(parametros);
                        startActivity(MensagemBX);
                    }

                }catch (Exception e){
                    Log.i("VerificaNotificacoesCentralBX - Erro",String.valueOf(e.getMessage()));
                }
            }
        }.start();

    }

    /**
     * Warns when no card-machine Bluetooth address is stored, with an OK button that opens the
     * pairing screen. It is called from onCreate only when ck_bxpay is 1.
     */
    public void VerificaMACBluetooth(){

        SharedPreferences sp = getSharedPreferences(PREF_NAME_BLUETOOTH, MODE_PRIVATE);
        String tx_bluetooth = sp.getString("tx_bluetooth","Nenhum dispositivo pareado!");
        String tx_bluetooth_mac = sp.getString("tx_bluetooth_mac","");

        // A missing or blank "tx_bluetooth_mac" triggers the alert; any stored text, valid address
        // or not, skips it.
        if(Validator.isBlankOrNull(tx_bluetooth_mac)){
            runOnUiThread(new Runnable() {
                public void run() {
                    AlertDialog.Builder Alert = new AlertDialog.Builder(MenuPrincipalActivity.this);
                    Alert.setTitle("ATENÇÃO");
                    Alert.setMessage("Verificamos que sua maquina de cartão não está pareada no BaixadaTaxi no momento! Favor parear.");
                    Alert.setNeutralButton("OK", new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface arg0, int arg1) {
                            Intent ConfigBluetooth = new Intent(MenuPrincipalActivity.this,MainBluetoothActivity.class);
                            startActivity(ConfigBluetooth);
                        }
                    });
                    Alert.show();
                }
            });
        }
    }

    /**
     * Fetches the unit's balance on a worker thread and shows it with the company name and unit
     * code. The text is green when the parsed balance is above zero and red otherwise.
     */
    public void VerificaCreditoUnidade(){
        new Thread() {
            public void run() {
                try{

                    ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
                    param.add(new BasicNameValuePair("cd_empresa", String.valueOf(getCd_empresa())));
                    param.add(new BasicNameValuePair("cd_unidade", String.valueOf(getCd_unidade())));
                    param.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));
                    final String tx_resp = jtphttpclient.EnviaHttpClient("http://www.servidor.example/app/verificacreditounidade", param);

                    runOnUiThread(new Runnable() {
                        public void run() {
                            // These locals are read again from preferences and hide the fields of
                            // the same name, so the label reflects the stored values at the time
                            // the reply arrives.
                            SharedPreferences sp = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
                            String tx_empresa = sp.getString("tx_empresa", "");
                            Integer cd_unidade = sp.getInt("cd_unidade", 0);
                            textDadosTaxista.setText(tx_empresa.trim() + " - UN." + cd_unidade + " - Saldo: " + tx_resp);
                            // For example, "12.50" shows green, while "0" or "-3" shows red.
                            if (GeneralParser.parseDouble(tx_resp)>0) {
                                textDadosTaxista.setTextColor(getResources().getColor(R.color.colorVerde)); // verde
                            }else{
                                textDadosTaxista.setTextColor(Color.RED); //red
                            }
                        }
                    });

                }catch (Exception e){
                    Log.i("VerificaCreditoUnidade - Erro",String.valueOf(e.getMessage()));
                }
            }
        }.start();

    }

    /**
     * Sends the 30% discount decision, 1 to accept and 2 to refuse, and then resyncs the checkbox
     * with the stored choice.
     */
    public void Envia30porcent(final Integer ck_resp) {

        progressDialog = ProgressDialog.show(this, "Enviando sua decisão...", "Por favor, aguarde!", false, true);
        progressDialog.setCancelable(false);
        new Thread() {
            public void run() {
                try {

                    ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
                    param.add(new BasicNameValuePair("cd_empresa", String.valueOf(getCd_empresa())));
                    param.add(new BasicNameValuePair("cd_unidade", String.valueOf(getCd_unidade())));
                    param.add(new BasicNameValuePair("ck_resp", String.valueOf(ck_resp)));
                    param.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));
                    String tx_resp = jtphttpclient.EnviaHttpClient("http://www.servidor.example/app/aceiterecusa30porcent", param);
                    progressDialog.dismiss();
                    // Only a reply of exactly "1" records the decision: 1 is stored for acceptance
                    // and 0 for refusal, committed synchronously to PREF_NAME.
                    if (tx_resp.equals("1")) {
                        ck_30porcent = ck_resp == 1 ? 1 : 0;
                        getSharedPreferences(PREF_NAME, MODE_PRIVATE).edit().putInt("ck_30porcent", ck_30porcent).commit();
                    }
                }catch (Exception ex){
                    progressDialog.dismiss();
                    Log.i("EnviaResp30%Off - Erro",String.valueOf(ex.getMessage()));
                }
                // Runs on success, rejection and failure alike. For example, checking the box and
                // answering SIM when the server replies "0" leaves ck_30porcent at its old value
                // 0, so the box is unchecked again.
                runOnUiThread(new Runnable() {
                    public void run() {
                        ck30Porcent.setChecked(ck_30porcent == 1);
                    }
                });
            }
        }.start();

    }

}
