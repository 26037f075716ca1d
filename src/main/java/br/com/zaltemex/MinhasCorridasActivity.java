/*
 * Shows one ride to the driver and carries it through boarding, then either finishing with payment
 * or cancelling. onCreate fills the views from the intent extras, copies the ride keys into the
 * ride preferences, wires the buttons and starts a five-second timer. onResume binds to
 * EnviaPosicaoTaxistaService, whose listener supplies the current coordinates and ride status.
 * Worker threads post form requests, parse the XML replies with a restricted XStream, and report
 * back to the main thread through mhandlerErro by message code. Dialog fragments call back the
 * public turnOff methods, and ck_metodo_stop decides whether onStop ends the activity.
 */
package br.com.zaltemex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.zaltemex.httpclient.jtphttpclient;
import br.com.zaltemex.interfaces.ServiceCorridaListener;
import br.com.zaltemex.obj.TabMensagensBXObj;
import br.com.zaltemex.obj.TabRetornoStatusObj;
import br.com.zaltemex.servicos.EnviaPosicaoTaxistaService;
import br.com.zaltemex.util.GeneralParser;
import br.com.zaltemex.util.UtilBean;
import br.com.zaltemex.util.Validator;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MinhasCorridasActivity extends AppCompatActivity implements ServiceConnection {
    /**
     * Login preferences file; onCreate reads ck_bxpay and tx_cpf from it, with defaults 0 and "".
     */
    private static final String PREF_NAME = "LoginPrefVeiculo";
    /**
     * Ride preferences file. It mirrors the current ride's keys so onResume can restore them when
     * cd_codigo_corrida is null or 0.
     */
    private static final String PREF_NAME_CORRIDA = "PrefCorrida";
    /**
     * Preferences file whose "vl_tempo" entry is written by AtualizaTempoPosicaoServico. onStop
     * writes 3 there when the activity is closing.
     */
    private static final String PREF_SERVICO_TEMPO = "VarTempoServico";

    private Integer cd_unidade;
    private Integer cd_codigo_corrida;
    /**
     * Ends the polling loop in VerificaStatusCorrida once true. onCreate sets it true when a
     * client name is present or cd_tipo_consulta is 2.
     */
    boolean ck_ok;

    private String tx_latitude_cliente, tx_longitude_cliente;

    Bundle dadosRecebidos;
    TextView tx_cliente_autorizador_solicitacao, label_cliente_autorizador_solicitacao, tx_nome, tx_endereco, tx_complemento, tx_bairro, tx_tipo_pagamento;
    TextView tx_endereco_destino_solicitado, tx_bairro_destino_solicitado, tx_complemento_destino_solicitado;
    TextView tx_cidade_destino_solicitado;
    ProgressDialog progressDialog;

    private Integer cd_empresa;
    private Integer ck_bxpay;
    private double vl_porcent_desconto_tipo_pagto, vl_desconto_tipo_pagto;
    /**
     * ck_embarcou gates finishing and cancelling. Finishing needs it true, and cancelling is
     * refused once it is true.
     */
    private boolean ck_cancelar_corrida = true, ck_embarcou = false;

    /**
     * A cd_tipo_pagto_final of 0 means no payment type is chosen yet, so the finish button opens
     * FormaPagamentoFragment before the calculator.
     */
    private Integer cd_tipo_pagto_final = 0, ck_corrida_aberta = 0;


    private String tx_cpf_taxista, tx_fone;
    /**
     * Set true when a type-5 payment completes and reset to false when the calculator is backed
     * out of.
     */
    private boolean ck_pagar = false;
    /**
     * Created by LigarTimer and cancelled by DesligaTimer. A cancelled Timer cannot be scheduled
     * again.
     */
    private Timer timer;

    // When true, onStop finishes the activity and resets the position service interval
    private boolean ck_metodo_stop;
    /**
     * A value of 1 makes the finish button send the ride closed directly with zero amounts,
     * skipping the payment dialogs.
     */
    private Integer ck_prepago;
    /**
     * Set in onServiceConnected from the service binder. It stays null until the first connection
     * after onResume.
     */
    private ServiceCorridaListener servicePosicaoListener;
    /**
     * Holds this activity, which is its own ServiceConnection. Every bindService and unbindService
     * call uses this one reference.
     */
    private ServiceConnection connectionMinhaCorridas;

    Button btFinalizaCorrida;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_minhas_corridas);
        // Keeps the display on while this screen is visible.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        Intent paramsRecebidos = getIntent();

        // Without extras none of the views or buttons are set up, but the timer below still
        // starts.
        if (paramsRecebidos != null) {

            dadosRecebidos = paramsRecebidos.getExtras();
            if (dadosRecebidos != null) {
                // Bundle.getInt yields 0 when the key is absent, so a missing flag reads as 0.
                ck_corrida_aberta = dadosRecebidos.getInt("ck_corrida_aberta");

                tx_cliente_autorizador_solicitacao = (TextView) findViewById(R.id.tx_cliente_autorizador_solicitacao);
                label_cliente_autorizador_solicitacao = (TextView) findViewById(R.id.label_cliente_autorizador_solicitacao);

                // The absent-client case arrives as the literal text "null". The key itself must
                // be present, because equals is called on the returned value.
                if (!dadosRecebidos.getString("tx_cliente").equals("null")) {
                    label_cliente_autorizador_solicitacao.setText("CLIENTE/AUTORIZADOR");
                    tx_cliente_autorizador_solicitacao.setText(dadosRecebidos.getString("tx_cliente").toUpperCase() + " - " + Validator.isnull(dadosRecebidos.getString("tx_autorizador"), ""));
                    ck_ok = true;


                    // The handler takes no action for code 2.
                    Message msg = new Message();
                    msg.what = 2;
                    mhandlerErro.sendMessage(msg);
                } else {
                    label_cliente_autorizador_solicitacao.setText("");
                    // With no client, cd_tipo_consulta 2 still marks the ride as confirmed. Any
                    // other value leaves ck_ok false.
                    if (dadosRecebidos.getInt("cd_tipo_consulta") == 2) {
                        ck_ok = true;
                        tx_cliente_autorizador_solicitacao.setText("");
                        Message msg = new Message();
                        msg.what = 2;
                        mhandlerErro.sendMessage(msg);
                    } else {
                        ck_ok = false;
                        tx_cliente_autorizador_solicitacao.setText("");
                    }
                }

                tx_fone = Validator.isnull(dadosRecebidos.getString("tx_telefone"), "");

                tx_nome = (TextView) findViewById(R.id.tx_nome);
                // The code is appended to the name. For example, "ana" with cd_codigo 57 shows
                // "ANA - Cod: 57".
                tx_nome.setText(dadosRecebidos.getString("tx_nome").toUpperCase() + " - Cod: " + dadosRecebidos.getInt("cd_codigo"));

                tx_endereco = (TextView) findViewById(R.id.tx_endereco);
                // Street and number are joined with ", ". Both keys must be present, because each
                // is upper-cased.
                tx_endereco.setText(dadosRecebidos.getString("tx_endereco").toUpperCase() + ", " + dadosRecebidos.getString("tx_numero").toUpperCase());

                tx_complemento = (TextView) findViewById(R.id.tx_complemento);
                tx_complemento.setText(Validator.isnull(dadosRecebidos.getString("tx_complemento"), "").toUpperCase());
                tx_bairro = (TextView) findViewById(R.id.tx_bairro);
                // The view named for the district shows the city from "tx_cidade".
                tx_bairro.setText(dadosRecebidos.getString("tx_cidade").toUpperCase());

                tx_tipo_pagamento = (TextView) findViewById(R.id.tx_pagamento);
                // The payment type is optional, so it is null-checked before upper-casing and an
                // empty text is shown when it is absent.
                if (dadosRecebidos.getString("tx_tipo_pagamento") != null) {
                    tx_tipo_pagamento.setText(dadosRecebidos.getString("tx_tipo_pagamento").toUpperCase());
                } else {
                    tx_tipo_pagamento.setText("");
                }

                tx_endereco_destino_solicitado = (TextView) findViewById(R.id.tx_endereco_destino_solicitado);
                tx_endereco_destino_solicitado.setText(Validator.isnull(dadosRecebidos.getString("tx_endereco_destino_solicitado"), "") + ", " + Validator.isnull(dadosRecebidos.getString("tx_numero_destino_solicitado"), ""));


                tx_bairro_destino_solicitado = (TextView) findViewById(R.id.tx_bairro_destino_solicitado);
                tx_bairro_destino_solicitado.setText(Validator.isnull(dadosRecebidos.getString("tx_bairro_destino_solicitado"), "") + " - " + Validator.isnull(dadosRecebidos.getString("tx_cidade_destino_solicitado"), ""));


                tx_complemento_destino_solicitado = (TextView) findViewById(R.id.tx_complemento_destino_solicitado);
                tx_complemento_destino_solicitado.setText(Validator.isnull(dadosRecebidos.getString("tx_complemento_destino_solicitado"), ""));


                // These fields feed the fragment constructors and the requests below, and they are
                // mirrored to the ride preferences next.
                setCd_empresa(dadosRecebidos.getInt("cd_empresa"));
                setCd_codigo_corrida(dadosRecebidos.getInt("cd_codigo"));
                setCd_unidade(dadosRecebidos.getInt("cd_unidade"));
                setTx_latitude_cliente(dadosRecebidos.getString("tx_latitude"));
                setTx_longitude_cliente(dadosRecebidos.getString("tx_longitude"));

                setVl_desconto_tipo_pagto(dadosRecebidos.getDouble("vl_desconto_tipo_pagto"));
                setVl_porcent_desconto_tipo_pagto(dadosRecebidos.getDouble("vl_porcent_desconto_tipo_pagto"));
                setCk_prepago(dadosRecebidos.getInt("ck_prepago"));
                cd_tipo_pagto_final = dadosRecebidos.getInt("cd_tipo_pagto_final");

                // Must run after the findViewById calls above, because it resizes those views.
                VerificaTamanhoTela();


                SharedPreferences sp = getSharedPreferences(PREF_NAME, MODE_PRIVATE);

                setCk_bxpay(sp.getInt("ck_bxpay", 0));
                setTx_cpf_taxista(sp.getString("tx_cpf", ""));

                // Writing these keys lets onResume rebuild the ride when the activity comes back
                // with empty fields.
                SharedPreferences spCorrida = getSharedPreferences(PREF_NAME_CORRIDA, MODE_PRIVATE);
                SharedPreferences.Editor editor = spCorrida.edit();

                editor.putInt("cd_corrida", cd_codigo_corrida);
                editor.putInt("cd_unidade", getCd_unidade());
                editor.putInt("cd_empresa", getCd_empresa());
                editor.putInt("cd_tipo_pagto_final", cd_tipo_pagto_final);
                editor.putInt("ck_bxpay", getCk_bxpay());

                editor.putInt("ck_prepago", getCk_prepago());

                // The doubles are stored as strings and parsed back in onResume with
                // GeneralParser. For example, 2.5 is stored as "2.5".
                editor.putString("vl_desconto_tipo_pagto", String.valueOf(getVl_desconto_tipo_pagto()));
                editor.putString("vl_porcent_desconto_tipo_pagto", String.valueOf(getVl_porcent_desconto_tipo_pagto()));
                // commit writes synchronously, so the values are on disk before any later onResume
                // reads them.
                editor.commit();



                ImageButton btNotificacoes = (ImageButton) findViewById(R.id.btMinhasCorridasNotificacao);
                btNotificacoes.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Clearing the flag keeps onStop from finishing this activity while the
                        // notifications screen covers it.
                        ck_metodo_stop = false;
                        Intent Notificacoes = new Intent(MinhasCorridasActivity.this, ListaNotificacoesActivity.class);
                        Notificacoes.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        Bundle parametros2 = new Bundle();
                        parametros2.putInt("cd_corrida", getCd_codigo_corrida());

                        Notificacoes.putExtras(parametros2);
                        startActivity(Notificacoes);
                    }
                });

                ImageButton btMapaCorridaWaze = (ImageButton) findViewById(R.id.btMinhasCorridasWaze);
                btMapaCorridaWaze.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ck_metodo_stop = false;
                        try {
                            String url = "waze://?ll=" + tx_latitude_cliente + "," + tx_longitude_cliente + "&z=10&navigate=yes";
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            AlertDialog.Builder Alert = new AlertDialog.Builder(MinhasCorridasActivity.this);
                            Alert.setTitle("Status");
                            Alert.setMessage("Waze não localizado!");
                            Alert.setNeutralButton("OK", null);
                            Alert.show();
                        }
                    }
                });

                ImageButton btMapaCorridaGoogle = (ImageButton) findViewById(R.id.btMinhasCorridasGoogleMaps);
                btMapaCorridaGoogle.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ck_metodo_stop = false;
                        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + tx_latitude_cliente + "," + tx_longitude_cliente + "&mode=d");
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        // setPackage limits the intent to the Google Maps app, with "mode=d"
                        // asking for driving directions.
                        mapIntent.setPackage("com.google.android.apps.maps");
                        startActivity(mapIntent);
                    }
                });

                Button btPassageiroOK = (Button) findViewById(R.id.btPassageiroOK);
                btPassageiroOK.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        AlertDialog.Builder Alert = new AlertDialog.Builder(MinhasCorridasActivity.this);
                        Alert.setTitle("Status");
                        Alert.setMessage("Confirma o EMBARQUE do PASSAGEIRO?");
                        Alert.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // The flag is set before the request, so a second tap takes the
                                // else branch. EnviaDecisaoUsuario puts it back to false if
                                // sending fails.
                                if (!ck_embarcou) {
                                    ck_embarcou = true;
                                    // Status 19 is posted for this ride, and its reply is not
                                    // read.
                                    EnviaDecisaoUsuario(cd_codigo_corrida, 19);

                                } else {
                                    // A repeated boarding confirmation plays an audio cue and
                                    // shows an alert, and nothing is sent.
                                    EnviaAlarmePassageiroJaEmbarcou();

                                    Message msg = new Message();
                                    msg.what = 1;

                                    Bundle b = new Bundle();
                                    b.putString("tx_titulo", "Atenção");
                                    b.putString("tx_mensagem", "Passageiro já embarcou!");
                                    msg.setData(b);

                                    mhandlerErro.sendMessage(msg);
                                }
                            }
                        });
                        Alert.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                            }
                        });
                        Alert.show();
                    }
                });

                btFinalizaCorrida = (Button) findViewById(R.id.btFinalizaCorrida);

                btFinalizaCorrida.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Finishing is allowed only after boarding was confirmed in this activity
                        // instance.
                        if (ck_embarcou) {
                            // Set so that, once the payment flow closes the activity, onStop
                            // resets the position interval and cancels the timer.
                            ck_metodo_stop = true;


                            if (getCk_prepago() == 1) {
                                FinalizarPrepago();
                            } else {

                                // With no payment type yet, FormaPagamentoFragment is shown first.
                                // It hands over to the calculator through
                                // turnOffDialogFormaPagamentoFragment.
                                if (cd_tipo_pagto_final == 0) {
                                    FragmentTransaction ftc = getSupportFragmentManager().beginTransaction();
                                    FormaPagamentoFragment dialog = new FormaPagamentoFragment(getCd_codigo_corrida());
                                    dialog.show(ftc, "dialogFormaPagamento");
                                } else {
                                    FragmentTransaction ftc = getSupportFragmentManager().beginTransaction();
                                    // The payment type is already known, so the calculator opens
                                    // directly with the ride keys, the payment type and the
                                    // discount values.
                                    CalculadoraFragment dialog = new CalculadoraFragment(getCd_codigo_corrida(), getCd_unidade(), getCd_empresa(), cd_tipo_pagto_final, getCk_bxpay(), getVl_desconto_tipo_pagto(), getVl_porcent_desconto_tipo_pagto());
                                    dialog.show(ftc, "calcdialog");
                                }
                            }

                        } else {

                            // Finishing before boarding plays an audio cue and shows an alert
                            // telling the driver to confirm boarding first.
                            EnviaAlarmeFinalizarCorridaSemEmbarque();

                            Message msg = new Message();
                            msg.what = 1;

                            Bundle b = new Bundle();
                            b.putString("tx_titulo", "Atenção");
                            b.putString("tx_mensagem", "Você precisa informar se o Passageiro embarcou!");
                            msg.setData(b);

                            mhandlerErro.sendMessage(msg);
                        }
                    }
                });

                Button btCancelarCorrida = (Button) findViewById(R.id.btCancelarCorrida);
                btCancelarCorrida.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        AlertDialog.Builder Alert = new AlertDialog.Builder(MinhasCorridasActivity.this);
                        Alert.setTitle("Status");
                        Alert.setMessage("Confirma o CANCELAMENTO DA CORRIDA p/Central?");
                        Alert.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // The reason dialog reports back through
                                // turnOffDialogCancelamentoCorridaFragment, which looks it up by
                                // the tag "cancelamentocorridadialog".
                                FragmentTransaction ftc = getSupportFragmentManager().beginTransaction();
                                CancelamentoCorridaFragment dialog = new CancelamentoCorridaFragment(getCd_codigo_corrida());
                                dialog.show(ftc, "cancelamentocorridadialog");
                            }
                        });
                        Alert.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                            }
                        });
                        Alert.show();
                    }
                });


                ImageButton btFone = (ImageButton) findViewById(R.id.btMinhasCorridasFone);
                btFone.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        FragmentTransaction ftc = getSupportFragmentManager().beginTransaction();
                        // Passes the client phone number that onCreate read from "tx_telefone".
                        FoneMinhasCorridasFragment dialog = new FoneMinhasCorridasFragment(tx_fone);
                        dialog.show(ftc, "fonecorridadialog");
                    }
                });
            }
        }

        // The timer starts on every onCreate, whether or not extras were present.
        LigarTimer();
    }

    // Back navigation is disabled while a ride is in progress
    @Override
    public void onBackPressed() {

    }

    /**
     * Closes a prepaid ride. A non-cancellable progress dialog blocks the screen while a worker
     * thread posts status 1 with zero amounts and payment type "0". It sends the current position
     * as the destination and shows the server's text through mhandlerErro.
     */
    public void FinalizarPrepago() {
        progressDialog = ProgressDialog.show(MinhasCorridasActivity.this, "Processando...", "Enviando aceite! Por favor, aguarde!", false, true);
        progressDialog.setCancelable(false);

        new Thread() {
            public void run() {
                ArrayList<NameValuePair> parametros = new ArrayList<>();
                parametros.add(new BasicNameValuePair("cd_codigo", String.valueOf(cd_codigo_corrida)));
                parametros.add(new BasicNameValuePair("cd_status", String.valueOf(1)));
                parametros.add(new BasicNameValuePair("cd_unidade", String.valueOf(cd_unidade)));
                // The position comes from the bound service, so onServiceConnected must already
                // have run.
                parametros.add(new BasicNameValuePair("tx_latitude_destino", String.valueOf(servicePosicaoListener.getLatitude())));
                parametros.add(new BasicNameValuePair("tx_longitude_destino", String.valueOf(servicePosicaoListener.getLongitude())));
                parametros.add(new BasicNameValuePair("vl_corrida", String.valueOf(0)));
                parametros.add(new BasicNameValuePair("vl_liquido", String.valueOf(0)));
                parametros.add(new BasicNameValuePair("cd_tipo_pagto_final", "0"));
                parametros.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));

                String resp;

                try {

                    resp = jtphttpclient.EnviaHttpClient("http://www.corridas.example/app/finalizacaocorridas", parametros);
                    // The reply is expected as a list whose elements are aliased "dados" and map
                    // to TabRetornoStatusObj.
                    XStream xstream = criaXStream(TabRetornoStatusObj.class);
                    List<TabRetornoStatusObj> l = (List<TabRetornoStatusObj>) xstream.fromXML(resp);


                    // Each returned entry is handled separately. With an empty list no branch
                    // runs, and the progress dialog stays up.
                    for (TabRetornoStatusObj tl : l) {

                        // Status 1 unbinds the service and posts code 4, whose OK button closes
                        // the activity through onStop. Any other status posts code 1, a plain
                        // alert.
                        if (tl.getCd_status_retorno() == 1) {

                            unbindService(connectionMinhaCorridas);
                            progressDialog.dismiss();
                            Message msg = new Message();
                            msg.what = 4;

                            Bundle b = new Bundle();
                            b.putString("tx_titulo", "Central de Corridas - Informa");
                            b.putString("tx_mensagem", tl.getTx_status_retorno());
                            msg.setData(b);

                            mhandlerErro.sendMessage(msg);
                        } else {
                            progressDialog.dismiss();
                            Message msg = new Message();
                            msg.what = 1;

                            Bundle b = new Bundle();
                            b.putString("tx_titulo", "Central de Corridas - Informa");
                            b.putString("tx_mensagem", tl.getTx_status_retorno());
                            msg.setData(b);

                            mhandlerErro.sendMessage(msg);

                        }
                    }

                } catch (Exception e) {
                    progressDialog.dismiss();
                    Message msg = new Message();
                    msg.what = 1;

                    Bundle b = new Bundle();
                    b.putString("tx_titulo", "Conexão");
                    b.putString("tx_mensagem", "Erro de Conexão: Verifique se sua conexão internet está ativa!");
                    msg.setData(b);

                    mhandlerErro.sendMessage(msg);
                }
            }

        }.start();
    }

    /**
     * The service is bound on every resume, so the listener can be replaced after each
     * reconnection.
     */
    @Override
    protected void onResume() {
        super.onResume();
        connectionMinhaCorridas = this;
        bindService(new Intent(this, EnviaPosicaoTaxistaService.class), connectionMinhaCorridas, Context.BIND_AUTO_CREATE);


        SharedPreferences sp = getSharedPreferences(PREF_NAME_CORRIDA, MODE_PRIVATE);

        // A null or 0 ride code means the fields were not filled from extras. For example, after
        // the process is recreated, every key is restored from the ride preferences.
        if (cd_codigo_corrida == null || cd_codigo_corrida == 0) {
            cd_codigo_corrida = sp.getInt("cd_corrida", 0);
            setCd_empresa(sp.getInt("cd_empresa", 0));
            setCd_unidade(sp.getInt("cd_unidade", 0));

            cd_tipo_pagto_final = sp.getInt("cd_tipo_pagto_final", 0);

            setCk_bxpay(sp.getInt("ck_bxpay", 0));
            setCk_prepago(sp.getInt("ck_prepago", 0));
            // The strings written in onCreate are parsed back. The "0" default yields a zero
            // discount when a key is missing.
            setVl_desconto_tipo_pagto(GeneralParser.parseDouble(sp.getString("vl_desconto_tipo_pagto", "0")));
            setVl_porcent_desconto_tipo_pagto(GeneralParser.parseDouble(sp.getString("vl_porcent_desconto_tipo_pagto", "0")));
        }
    }

    /**
     * Polls the ride status once per second until ck_ok is true. Status 9 plays the boarding cue,
     * sets ck_ok to true so the loop exits, and clears ck_cancelar_corrida. The parameters are
     * built once, so every poll sends the same dt_system.
     */
    public void VerificaStatusCorrida() {
        new Thread() {
            @Override
            public void run() {
                try {
                    ArrayList<NameValuePair> parametros = new ArrayList<>();
                    parametros.add(new BasicNameValuePair("cd_corrida", String.valueOf(getCd_codigo_corrida())));
                    parametros.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));

                    String resp;

                    while (!ck_ok) {
                        // The sleep comes first, so the first request goes out about one second
                        // after start.
                        sleep(1000);

                        try {
                            resp = jtphttpclient.EnviaHttpClient("http://www.corridas.example/app/verificastatuscorrida", parametros);

                            XStream xstream = criaXStream(TabRetornoStatusObj.class);

                            List<TabRetornoStatusObj> l = (List<TabRetornoStatusObj>) xstream.fromXML(resp);

                            for (TabRetornoStatusObj tl : l) {
                                if (tl.getCd_status_retorno() == 9) {

                                    EnviaAlarmeConfirmarEmbarque();

                                    ck_ok = true;
                                    ck_cancelar_corrida = false;

                                    Message msg = new Message();
                                    msg.what = 2;



                                    mhandlerErro.sendMessage(msg);
                                    // break leaves only the for loop. The while loop then ends
                                    // because ck_ok is now true.
                                    break;
                                }
                            }
                        } catch (Exception ex) {
                            Message msg = new Message();
                            msg.what = 3;
                            mhandlerErro.sendMessage(msg);

                        }
                    }
                } catch (Exception ex) {
                }
            }
        }.start();
    }

    /**
     * Posts a status for a ride in the background and ignores the reply. On failure it resets
     * ck_embarcou so the boarding confirmation can be tried again, then shows the connection
     * alert.
     */
    public void EnviaDecisaoUsuario(final Integer cd_corrida, final Integer cd_status) {
        new Thread() {
            public void run() {
                try {
                    ArrayList<NameValuePair> param = new ArrayList<>();
                    param.add(new BasicNameValuePair("cd_corrida", String.valueOf(cd_corrida)));
                    param.add(new BasicNameValuePair("cd_status", String.valueOf(cd_status)));
                    param.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));

                    jtphttpclient.EnviaHttpClient("http://www.corridas.example/app/cancelamentocorrida", param);

                } catch (Exception ex) {
                    ck_embarcou = false;
                    Message msg = new Message();
                    msg.what = 1;

                    Bundle b = new Bundle();
                    b.putString("tx_titulo", "Conexão");
                    b.putString("tx_mensagem", "Erro de Conexão: Verifique se sua conexão internet está ativa!");
                    msg.setData(b);

                    mhandlerErro.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Posts a status with a cancellation code, as in turnOffDialogCancelamentoCorridaFragment with
     * 12 and the chosen reason. A returned status of 1 finishes the activity. Any other status
     * shows the server text.
     */
    public void EnviarAceite(final Integer cd_status, final Integer cd_cancelamento) {
        progressDialog = ProgressDialog.show(MinhasCorridasActivity.this, "Processando...", "Enviando aceite! Por favor, aguarde!", false, true);
        progressDialog.setCancelable(false);

        new Thread() {
            public void run() {
                ArrayList<NameValuePair> parametros = new ArrayList<>();
                parametros.add(new BasicNameValuePair("cd_codigo", String.valueOf(cd_codigo_corrida)));
                parametros.add(new BasicNameValuePair("cd_status", String.valueOf(cd_status)));
                parametros.add(new BasicNameValuePair("cd_unidade", String.valueOf(cd_unidade)));
                parametros.add(new BasicNameValuePair("cd_cancelamento", String.valueOf(cd_cancelamento)));
                parametros.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));
                Log.i("Teste", "Corrida :" + String.valueOf(cd_codigo_corrida));

                String resp;

                try {

                    resp = jtphttpclient.EnviaHttpClient("http://www.corridas.example/app/aceiterecusa", parametros);
                    XStream xstream = criaXStream(TabRetornoStatusObj.class);
                    List<TabRetornoStatusObj> l = (List<TabRetornoStatusObj>) xstream.fromXML(resp);

                    for (TabRetornoStatusObj tl : l) {

                        // The unbind runs for each returned entry, before the status is checked,
                        // so the service is released whatever the reply says.
                        unbindService(connectionMinhaCorridas);
                        if (tl.getCd_status_retorno() == 1) {
                            progressDialog.dismiss();
                                // The flag is set before finish, so the resulting onStop writes
                                // the interval 3 and cancels the timer.
                                ck_metodo_stop = true;
                                finish();
                        } else {
                            progressDialog.dismiss();
                            Message msg = new Message();
                            msg.what = 1;

                            Bundle b = new Bundle();
                            b.putString("tx_titulo", "Central de Corridas - Informa");
                            b.putString("tx_mensagem", tl.getTx_status_retorno());
                            msg.setData(b);

                            mhandlerErro.sendMessage(msg);
                        }
                    }

                } catch (Exception e) {
                    progressDialog.dismiss();
                    Message msg = new Message();
                    msg.what = 1;

                    Bundle b = new Bundle();
                    b.putString("tx_titulo", "Conexão");
                    b.putString("tx_mensagem", "Erro de Conexão: Verifique se sua conexão internet está ativa!");
                    msg.setData(b);

                    mhandlerErro.sendMessage(msg);
                }
            }

        }.start();
    }

    /**
     * Runs on every timer tick. Each message returned for the company and unit plays a sound and
     * opens MensagemBXActivity with the message's code, title and text.
     */
    public void VerificaNotificacoesCentralBX() {
        new Thread() {
            @Override
            public void run() {
                try {
                    ArrayList<NameValuePair> param = new ArrayList<>();
                    param.add(new BasicNameValuePair("cd_empresa", String.valueOf(getCd_empresa())));
                    param.add(new BasicNameValuePair("cd_unidade", String.valueOf(getCd_unidade())));
                    param.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));

                    String tx_resp = jtphttpclient.EnviaHttpClient("http://www.corridas.example/app/verificanotificacoescentralbx13112016", param);
                    XStream xstream = criaXStream(TabMensagensBXObj.class);
                    List<TabMensagensBXObj> l = (List<TabMensagensBXObj>) xstream.fromXML(tx_resp);

                    for (TabMensagensBXObj tl : l) {

                        MediaPlayer song;

                        song = MediaPlayer.create(MinhasCorridasActivity.this, R.raw.mensagem);




                        // Each MediaPlayer releases itself when playback ends, so overlapping
                        // messages do not share a player.
                        song.setOnCompletionListener(MediaPlayer::release);
                        song.start();

                        Intent MensagemBX = new Intent(MinhasCorridasActivity.this, MensagemBXActivity.class);

                        Bundle parametros = new Bundle();
                        parametros.putInt("cd_mensagem", tl.getCd_codigo());
                        parametros.putString("tx_titulo", tl.getTx_titulo());
                        parametros.putString("tx_mensagem", tl.getTx_mensagem());

                        // NEW_TASK together with MULTIPLE_TASK gives each message screen its own
                        // task, so several can be open at once.
                        MensagemBX.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        MensagemBX.putExtras(parametros);
                        startActivity(MensagemBX);
                    }
                } catch (Exception ex) {
                    // Errors are only logged, and the next tick tries again.
                    Log.i("VerificaNotificacoesCentralBX - Erro", String.valueOf(ex.getMessage()));
                }
            }
        }.start();
    }


    /**
     * Called by the cancellation fragment once a reason is chosen, and does nothing if the
     * fragment is not found by its tag. Before boarding it sends status 12 through EnviarAceite;
     * after boarding it plays a cue and refuses.
     */
    public void turnOffDialogCancelamentoCorridaFragment() {
        CancelamentoCorridaFragment cdf = (CancelamentoCorridaFragment) getSupportFragmentManager().findFragmentByTag("cancelamentocorridadialog");
        if (cdf != null) {
            if (!ck_embarcou) {
                ck_metodo_stop = true;
                EnviarAceite(12, cdf.getCd_cancelamento());
            } else {
                EnviaAlarmePassageiroJaEmbarcou();

                Message msg = new Message();
                msg.what = 1;

                Bundle b = new Bundle();
                b.putString("tx_titulo", "Atenção");
                b.putString("tx_mensagem", "Passageiro já embarcou!");
                msg.setData(b);

                mhandlerErro.sendMessage(msg);
            }

        }
    }

    /**
     * Called when a payment type is chosen. It copies the type from the fragment before dismissing
     * it, then opens the calculator with that type.
     */
    public void turnOffDialogFormaPagamentoFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        FormaPagamentoFragment cdf = (FormaPagamentoFragment) getSupportFragmentManager().findFragmentByTag("dialogFormaPagamento");
        if (cdf != null) {
            cd_tipo_pagto_final = cdf.getCd_tipo_pagto_final();

            cdf.dismiss();
            ft.remove(cdf);


            FragmentTransaction ftc = getSupportFragmentManager().beginTransaction();
            CalculadoraFragment dialog = new CalculadoraFragment(getCd_codigo_corrida(), getCd_unidade(), getCd_empresa(), cd_tipo_pagto_final, getCk_bxpay(), getVl_desconto_tipo_pagto(), getVl_porcent_desconto_tipo_pagto());
            dialog.show(ftc, "calcdialog");
        }
    }

    /**
     * Backing out of the calculator resets the payment type to 0, so the next finish tap asks for
     * it again. It also clears ck_metodo_stop so leaving the screen does not close the activity.
     */
    public void turnOffCalculadoraVoltarDialogFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        CalculadoraFragment cdf = (CalculadoraFragment) getSupportFragmentManager().findFragmentByTag("calcdialog");
        if (cdf != null) {
            cdf.dismiss();
            ft.remove(cdf);
            ck_pagar = false;
            ck_metodo_stop = false;
            cd_tipo_pagto_final = 0;

        }
    }

    /**
     * Called when the calculator completes. Type 5 dismisses it and shows the fragment's payment
     * status text on the UI thread, and only the OK button unbinds and finishes. Any other type
     * unbinds and finishes immediately.
     */
    public void turnOffCalculadoraFinalizadaDialogFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        final CalculadoraFragment cdf = (CalculadoraFragment) getSupportFragmentManager().findFragmentByTag("calcdialog");
        if (cdf != null) {
            // cdf is final so the Runnable below can read its status text while building the
            // alert.
            if (cdf.getCd_tipo_pagto_final() == 5) {

                cdf.dismiss();
                ck_pagar = true;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder Alert = new AlertDialog.Builder(MinhasCorridasActivity.this);
                        Alert.setTitle("INFORMAÇÃO PAGAMENTO");
                        Alert.setMessage(cdf.getTx_status_pagto());
                        Alert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                unbindService(connectionMinhaCorridas);
                                ck_metodo_stop = true;
                                finish();
                            }
                        });
                        Alert.show();
                    }
                });

                ft.remove(cdf);

            } else {
                cdf.dismiss();
                ft.remove(cdf);
                unbindService(connectionMinhaCorridas);
                ck_metodo_stop = true;
                finish();
            }
        }
    }

    /**
     * Stores the interval for the position service in the "vl_tempo" key, committed synchronously.
     */
    private void AtualizaTempoPosicaoServico(Integer tempo) {
        SharedPreferences spTempo = getSharedPreferences(PREF_SERVICO_TEMPO, MODE_PRIVATE);

        SharedPreferences.Editor servicoTempo = spTempo.edit();
        servicoTempo.putInt("vl_tempo", tempo);
        servicoTempo.commit();
    }

    /**
     * Builds a deserializer that rejects every type, then admits null, primitives, String, the
     * given class and any List type. Any other class in a reply throws, and the callers' catch
     * blocks handle it. The alias maps each "dados" element to the given class.
     */
    private static XStream criaXStream(Class<?> tipo) {
        XStream xstream = new XStream();
        xstream.addPermission(NoTypePermission.NONE);
        xstream.addPermission(NullPermission.NULL);
        xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xstream.allowTypes(new Class[]{String.class, tipo});
        xstream.allowTypeHierarchy(List.class);
        xstream.alias("dados", tipo);
        return xstream;
    }

    /**
     * Swaps the calculator for ReciboSMSBXPayFragment, passing the ride code and tx_cpf.
     */
    public void turnOffCalculadoraFinalizadaDialogReciboBXPaySMSFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        CalculadoraFragment cdf = (CalculadoraFragment) getSupportFragmentManager().findFragmentByTag("calcdialog");
        if (cdf != null) {
            cdf.dismiss();
            ft.remove(cdf);


            FragmentTransaction ftc = getSupportFragmentManager().beginTransaction();
            ReciboSMSBXPayFragment dialog = new ReciboSMSBXPayFragment(getCd_codigo_corrida(), getTx_cpf_taxista());
            dialog.show(ftc, "calcdialogRebiboBXPaySMS");
        }
    }

    /**
     * Closing the receipt dialog ends the ride screen: it unbinds the service, sets the stop flag
     * and finishes.
     */
    public void turnOffDialogReciboBXPaySMSFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ReciboSMSBXPayFragment cdf = (ReciboSMSBXPayFragment) getSupportFragmentManager().findFragmentByTag("calcdialogRebiboBXPaySMS");
        if (cdf != null) {
            unbindService(connectionMinhaCorridas);
            cdf.dismiss();
            ft.remove(cdf);
            ck_metodo_stop = true;
            finish();
        }
    }

    /**
     * Opens PagtoPayPalFragment for this ride under the tag that turnOffPayPalPagtoDialogFragment
     * looks up.
     */
    public void PayPalPagto() {

        FragmentTransaction ftc = getSupportFragmentManager().beginTransaction();
        PagtoPayPalFragment dialog = new PagtoPayPalFragment(getCd_codigo_corrida());
        dialog.show(ftc, "dialogpaypalpagto");
    }

    /**
     * Closing the payment dialog unbinds the service and finishes, with ck_metodo_stop set so
     * onStop resets the interval.
     */
    public void turnOffPayPalPagtoDialogFragment() {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        PagtoPayPalFragment cdf = (PagtoPayPalFragment) getSupportFragmentManager().findFragmentByTag("dialogpaypalpagto");

        if (cdf != null) {
            unbindService(connectionMinhaCorridas);
            cdf.dismiss();
            ft.remove(cdf);
            ck_metodo_stop = true;
            finish();
        }
    }

    /**
     * Starts a timer that runs every five seconds, first after five seconds. Each tick checks
     * central notifications, then reads the ride status from the service listener.
     */
    public void LigarTimer() {
        timer = null;
        if (timer == null) {
            timer = new Timer();
            TimerTask tarefa = new TimerTask() {
                public void run() {
                    try {
                        Log.i("Script TimerTask Cancelamento", "Ligado");
                        VerificaNotificacoesCentralBX();


                        // Status 2 unbinds the service, stops the timer and rings three times. It
                        // then posts code 4, whose OK button closes the activity. Before the
                        // service connects, the null listener throws here and the catch block
                        // skips the rest of the tick.
                        if (servicePosicaoListener.getStatusCorrida() == 2) {

                            unbindService(connectionMinhaCorridas);
                            DesligaTimer();

                            // The three ringtones start back to back with no pause between them.
                            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
                            ringtone.play();
                            notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
                            ringtone.play();
                            notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
                            ringtone.play();


                            Message msg = new Message();
                            msg.what = 4;

                            Bundle b = new Bundle();
                            b.putString("tx_titulo", "Cancelamento de Corrida");
                            b.putString("tx_mensagem", "Corrida cancelada pelo Cliente!");
                            msg.setData(b);

                            mhandlerErro.sendMessage(msg);
                            System.out.println("Cancelado pelo Cliente");
                        }
                    } catch (Exception ex) {
                    }

                }
            };
            // Fixed rate keeps ticks about 5000 ms apart even when one tick starts late.
            timer.scheduleAtFixedRate(tarefa, 5000, 5000);
        }

    }

    /**
     * Cancels the timer if one exists. After this, LigarTimer must build a new Timer to poll
     * again.
     */
    public void DesligaTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Runs a single status check over HTTP. Status 2 closes the ride like the timer path but with
     * one-second pauses between the rings. Status 9 only logs, and a null ride code stops the
     * timer.
     */
    private void VerificaCancelamentoCorrida() {
        new Thread() {
            @Override
            public void run() {
                try {

                    if (getCd_codigo_corrida() != null) {
                        ArrayList<NameValuePair> parametros = new ArrayList<>();
                        parametros.add(new BasicNameValuePair("cd_corrida", String.valueOf(getCd_codigo_corrida())));
                        parametros.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));

                        String resp;
                        try {
                            resp = jtphttpclient.EnviaHttpClient("http://www.corridas.example/app/verificastatuscorrida", parametros);

                            XStream xstream = criaXStream(TabRetornoStatusObj.class);

                            List<TabRetornoStatusObj> l = (List<TabRetornoStatusObj>) xstream.fromXML(resp);

                            for (TabRetornoStatusObj tl : l) {
                                // Entries with status 0 or below are skipped.
                                if (tl.getCd_status_retorno() > 0) {
                                    if (tl.getCd_status_retorno() == 2) {
                                        unbindService(connectionMinhaCorridas);
                                        DesligaTimer();

                                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                        Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
                                        ringtone.play();
                                        sleep(1000);
                                        notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                        ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
                                        ringtone.play();
                                        sleep(1000);
                                        notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                        ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
                                        ringtone.play();

                                        Message msg = new Message();
                                        msg.what = 4;

                                        Bundle b = new Bundle();
                                        b.putString("tx_titulo", "Cancelamento de Corrida");
                                        b.putString("tx_mensagem", "Corrida cancelada pelo Cliente!");
                                        msg.setData(b);

                                        mhandlerErro.sendMessage(msg);
                                        System.out.println("Cancelado pelo Cliente");

                                    } else if (tl.getCd_status_retorno() == 9) {
                                        System.out.println("Aceita pelo Cliente");
                                    }
                                }
                            }
                            System.out.println("ServiceCancelamento");
                        } catch (Exception ex) {
                            System.out.println("erro1:" + String.valueOf(ex.getClass()) + "- " + ex.getMessage());
                        }
                    } else {
                        DesligaTimer();
                    }
                } catch (Exception ex) {
                    System.out.println("erro2:" + String.valueOf(ex.getClass()) + "- " + ex.getMessage());
                }
            }
        }.start();
    }

    /**
     * Reports a ride closed with status 2 and value 0, ignoring the reply. On success it sets
     * ck_metodo_stop and calls onStop on the UI thread, which ends the activity.
     */
    public void EnviarCorridaCanceladaClienteCentral() {
        progressDialog = ProgressDialog.show(MinhasCorridasActivity.this, "Processando...", "Enviando dados! Por favor, aguarde!", false, true);
        progressDialog.setCancelable(false);

        new Thread() {
            public void run() {
                ArrayList<NameValuePair> parametros = new ArrayList<>();
                parametros.add(new BasicNameValuePair("cd_codigo", String.valueOf(cd_codigo_corrida)));
                parametros.add(new BasicNameValuePair("cd_status", String.valueOf(2)));
                parametros.add(new BasicNameValuePair("cd_unidade", String.valueOf(cd_unidade)));
                parametros.add(new BasicNameValuePair("vl_corrida", String.valueOf(0)));
                parametros.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));

                try {

                    jtphttpclient.EnviaHttpClient("http://www.corridas.example/app/aceiterecusa", parametros);


                    progressDialog.dismiss();
                    ck_metodo_stop = true;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            onStop();
                        }
                    });


                } catch (Exception e) {
                    progressDialog.dismiss();
                    Message msg = new Message();
                    msg.what = 1;

                    Bundle b = new Bundle();
                    b.putString("tx_titulo", "Conexão");
                    b.putString("tx_mensagem", "Erro de Conexão: Verifique se sua conexão internet está ativa!");
                    msg.setData(b);

                    mhandlerErro.sendMessage(msg);
                }
            }

        }.start();
    }

    /**
     * With ck_metodo_stop true, onStop writes interval 3, cancels the timer and finishes.
     * Otherwise the activity stays alive, for example while a navigation app is in front.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.i("Stop", "Parou!MinhasCorridas");
        if (ck_metodo_stop) {
            AtualizaTempoPosicaoServico(3);
            DesligaTimer();
            finish();
        }
    }

    /**
     * Created on the main thread, so it runs there and worker threads post UI work to it. Codes: 1
     * shows a plain alert, 2 and 3 do nothing, and 4 and 5 show an alert whose OK closes the
     * activity through onStop.
     */
    private Handler mhandlerErro = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    AlertDialog.Builder Alert = new AlertDialog.Builder(MinhasCorridasActivity.this);
                    Alert.setTitle(msg.getData().getString("tx_titulo"));
                    Alert.setMessage(msg.getData().getString("tx_mensagem"));
                    Alert.setNeutralButton("OK", null);
                    Alert.show();
                    break;
                }
                case 2: {
                    break;
                }
                case 3: {
                    break;

                }
                case 4: {
                    AlertDialog.Builder Alert = new AlertDialog.Builder(MinhasCorridasActivity.this);
                    Alert.setTitle(msg.getData().getString("tx_titulo"));
                    Alert.setMessage(msg.getData().getString("tx_mensagem"));
                    Alert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Calling onStop directly with the flag set finishes the activity and
                            // resets the position interval.
                            ck_metodo_stop = true;
                            onStop();
                        }
                    });
                    Alert.show();
                    break;
                }
                case 5: {
                    AlertDialog.Builder Alert = new AlertDialog.Builder(MinhasCorridasActivity.this);
                    Alert.setTitle(msg.getData().getString("tx_titulo"));
                    Alert.setMessage(msg.getData().getString("tx_mensagem"));
                    Alert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            ck_metodo_stop = true;
                            onStop();
                        }
                    });
                    Alert.show();
                    break;
                }
            }
        }
    };

    /**
     * Plays the cue for trying to finish before boarding once, then frees the player.
     */
    private void EnviaAlarmeFinalizarCorridaSemEmbarque() {
        MediaPlayer song;

        song = MediaPlayer.create(this, R.raw.finalizarcorridaaposembarque);




        song.setOnCompletionListener(MediaPlayer::release);
        song.start();

    }

    /**
     * Plays the boarding-confirmation cue, triggered by status 9 in VerificaStatusCorrida.
     */
    private void EnviaAlarmeConfirmarEmbarque() {
        MediaPlayer song;

        song = MediaPlayer.create(this, R.raw.taxistaconfirmarembarque);



        song.setOnCompletionListener(MediaPlayer::release);
        song.start();

    }

    /**
     * Plays the cue used when boarding is confirmed again or a cancel is tried after boarding.
     */
    private void EnviaAlarmePassageiroJaEmbarcou() {
        MediaPlayer song;

        song = MediaPlayer.create(this, R.raw.passageirojaembarcou);




        song.setOnCompletionListener(MediaPlayer::release);
        song.start();

    }

    /**
     * Shrinks seven text views to size 15 on short screens. For example, a 480x800 display has a
     * height of 800, which is at most 800, so the views shrink, while 720x1280 keeps the layout
     * sizes. The views must already be found.
     */
    public void VerificaTamanhoTela() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int heightPixels = metrics.heightPixels;
        int widthPixels = metrics.widthPixels;

        if (heightPixels <= 800) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tx_nome.setTextSize(15);
                    tx_endereco.setTextSize(15);
                    tx_tipo_pagamento.setTextSize(15);
                    label_cliente_autorizador_solicitacao.setTextSize(15);
                    tx_cliente_autorizador_solicitacao.setTextSize(15);
                    tx_bairro.setTextSize(15);
                    tx_complemento.setTextSize(15);
                }
            });
        }
    }


    public Integer getCd_unidade() {
        return cd_unidade;
    }

    public void setCd_unidade(Integer cd_unidade) {
        this.cd_unidade = cd_unidade;
    }

    /**
     * Returns null until onCreate or onResume fills it. The fragment constructors and requests
     * read it through this getter.
     */
    public Integer getCd_codigo_corrida() {
        return cd_codigo_corrida;
    }

    public void setCd_codigo_corrida(Integer cd_codigo_corrida) {
        this.cd_codigo_corrida = cd_codigo_corrida;
    }

    public String getTx_latitude_cliente() {
        return tx_latitude_cliente;
    }

    public void setTx_latitude_cliente(String tx_latitude_cliente) {
        this.tx_latitude_cliente = tx_latitude_cliente;
    }

    public String getTx_longitude_cliente() {
        return tx_longitude_cliente;
    }

    public void setTx_longitude_cliente(String tx_longitude_cliente) {
        this.tx_longitude_cliente = tx_longitude_cliente;
    }

    public Integer getCd_empresa() {
        return cd_empresa;
    }

    public void setCd_empresa(Integer cd_empresa) {
        this.cd_empresa = cd_empresa;
    }

    public Integer getCk_bxpay() {
        return ck_bxpay;
    }

    public void setCk_bxpay(Integer ck_bxpay) {
        this.ck_bxpay = ck_bxpay;
    }

    public String getTx_cpf_taxista() {
        return tx_cpf_taxista;
    }

    public void setTx_cpf_taxista(String tx_cpf_taxista) {
        this.tx_cpf_taxista = tx_cpf_taxista;
    }

    public double getVl_desconto_tipo_pagto() {
        return vl_desconto_tipo_pagto;
    }

    public void setVl_desconto_tipo_pagto(double vl_desconto_tipo_pagto) {
        this.vl_desconto_tipo_pagto = vl_desconto_tipo_pagto;
    }

    public double getVl_porcent_desconto_tipo_pagto() {
        return vl_porcent_desconto_tipo_pagto;
    }

    public void setVl_porcent_desconto_tipo_pagto(double vl_porcent_desconto_tipo_pagto) {
        this.vl_porcent_desconto_tipo_pagto = vl_porcent_desconto_tipo_pagto;
    }

    /**
     * Casts the binder to the service's controller and keeps its listener. The timer and
     * FinalizarPrepago read position and status from that listener.
     */
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        EnviaPosicaoTaxistaService.ControllerServicePosicao c = (EnviaPosicaoTaxistaService.ControllerServicePosicao) iBinder;
        servicePosicaoListener = c.getServiceCorridaListener();

    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {

    }

    /**
     * Callers compare this value with 1, which unboxes it, so it must be set first. onCreate and
     * onResume both set it.
     */
    public Integer getCk_prepago() {
        return ck_prepago;
    }

    public void setCk_prepago(Integer ck_prepago) {
        this.ck_prepago = ck_prepago;
    }

}
