/*
 * Shows one ride offer to a driver and sends back the driver's acceptance or refusal. onCreate
 * reads the driver and ride data from the launching Intent's extras into fields, fills the screen
 * and wires both buttons. It then starts, in order, a background route distance/time lookup, a
 * repeating alarm sound, and a background thread that starts a 20-second countdown and posts an
 * opening log through Volley. Worker threads report back only through mhandlerErro, which runs on
 * the main thread and shows dialogs or disables the buttons. Each outcome sets ck_finish and goes
 * through onStop, which cancels both timers and finishes the screen.
 */
package br.com.zaltemex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import br.com.zaltemex.bean.JTPLocationBean;
import br.com.zaltemex.httpclient.jtphttpclient;
import br.com.zaltemex.obj.TabRetornoStatusObj;
import br.com.zaltemex.obj.TabRetornoUnidadeObj;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AprovacaoCorridaActivity extends AppCompatActivity {
    /**
     * Boxed codes filled by getDadosUsuario from the extras; they stay null if no extras arrived,
     * and String.valueOf then sends the text "null" to the server.
     */
    private Integer cd_unidade,
                    cd_codigo_corrida,
                    cd_empresa,
                    cd_usuario;
    private String  tx_usuario,
                    tx_empresa;
    /**
     * Set to true by every outcome that should close the screen; onStop only cancels the timers
     * and finishes when it is true, so an ordinary stop such as the screen turning off keeps the
     * offer open.
     */
    private boolean ck_finish;
    private double  vl_corrida_bx;
    AlertDialog.Builder Alert;
    /**
     * Rebuilt from scratch each time Volley asks the opening-log request for its form fields.
     */
    private Map<String, String> params;

    TextView tx_endereco,
             tx_obs,
             tx_bairro,
             tx_complemento,
            tx_forma_pagto,
            tx_cliente_autorizador_solicitacao,
            label_cliente_autorizador_solicitacao,
            tx_nome,
            tx_endereco_destino_solicitado,
            tx_bairro_destino_solicitado,
            tx_cidade_destino_solicitado,
            tx_complemento_destino_solicitado;
    Button btAceito, btNaoAceito;
    private RequestQueue rqLog;

    /**
     * Coordinates arrive as strings from the extras. The two distance/time strings start empty and
     * are filled by TempoDistanciaTaxista's thread, so an accept or refusal sent before that
     * thread finishes carries empty values.
     */
    private String tx_latitude,
                   tx_longitude,
                   tx_latitude_taxista,
                   tx_longitude_taxista,
                   tx_envio_distancia_tempo="",
                   tx_xml_distancia_tempo="";



    ProgressDialog progressDialog;
    Bundle dadosRecebidos;
    /**
     * Repeating timer that polls the ride's unit; created by LigarTimer and cancelled by
     * DesligaTimer.
     */
    private Timer timer;
    /**
     * One-second countdown timer created by LigarTimerCronometro; vl_dtCronometro holds the
     * seconds left, starting at 20.
     */
    private Timer timerCronometro;
    private long vl_dtCronometro=20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below, or the views would be null.
        setContentView(R.layout.activity_aprovacao_corrida);

        //TOOLBAR INICIO
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tb_aprovacaocorrida);
        mToolbar.setTitle("BaixadaTaxi");
        mToolbar.setSubtitle("Aceite/Recusa Corrida");
        mToolbar.setLogo(R.drawable.iconetaxista);
        mToolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        setSupportActionBar(mToolbar);
        //TOOLBAR FIM

        ck_finish  = false;
        // The three window flags are distinct bits, so adding them gives the same mask as OR-ing
        // them. The screen wakes, stays on and shows over the lock screen while the offer is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON+
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED+
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // Queue used only for the opening-log request; onStop cancels its tagged request and
        // onDestroy stops the queue.
        rqLog = Volley.newRequestQueue(this);
        Intent paramsRecebidos = getIntent();
        dadosRecebidos=paramsRecebidos.getExtras();

        // Runs first so the driver, company, unit and ride codes are set before any request below
        // reads them.
        getDadosUsuario();//pegar dados do cliente de tela taxistas para tela de aceiterecusa.
        // Stays 0 when no extras arrive; Bundle.getInt also returns 0 when the "cd_codigo" key is
        // missing. This is the same key getDadosUsuario stores in cd_codigo_corrida.
        Integer cd_corrida=0;
        //Criando um objeto para receber os dados da tela taxista para tela de aceiterecusa.
        if (paramsRecebidos != null) {
            dadosRecebidos = paramsRecebidos.getExtras();

            if (dadosRecebidos != null) {
                // Identificando o complemento na tela de aceite e enviando os dados da tela de taxistas

                tx_forma_pagto = (TextView) findViewById(R.id.tx_pagamento_aceiterecusa);
                tx_forma_pagto.setText(Validator.isnull(dadosRecebidos.getString("tx_tipo_pagamento"), "").toUpperCase());

                String tx_cliente = dadosRecebidos.getString("tx_cliente");

                System.out.println("Cliente"+tx_cliente);

                if(!tx_cliente.equals("null")){

                }


                cd_corrida = dadosRecebidos.getInt("cd_codigo");

                tx_complemento = (TextView) findViewById(R.id.tx_complemento_aceiterecusa);
                tx_complemento.setText(Validator.isnull(dadosRecebidos.getString("tx_complemento"), "").toUpperCase());
                tx_latitude = dadosRecebidos.getString("tx_latitude");
                tx_longitude = dadosRecebidos.getString("tx_longitude");

                // The driver's own position; TempoDistanciaTaxista uses it with the ride's
                // coordinates above as the route origin.
                tx_latitude_taxista = dadosRecebidos.getString("tx_latitude_taxista");
                tx_longitude_taxista = dadosRecebidos.getString("tx_longitude_taxista");

                // Ride value passed through unchanged and sent only with the acceptance.
                vl_corrida_bx = dadosRecebidos.getDouble("vl_corrida_bx");

                VerificaTamanhoTela();
            }
        }

        btAceito = (Button) findViewById(R.id.btAceito);
        // Stopping the countdown first keeps it from disabling the buttons while the acceptance
        // request is in flight.
        btAceito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DesligaCronometro();
                EnviarAceiteNew();
            }
        });

        btNaoAceito = (Button) findViewById(R.id.btNaoAceito);
        // A refusal is sent only after the driver confirms it in a dialog; "NÃO" just reports that
        // nothing was sent and leaves the offer and countdown running.
        btNaoAceito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder Alert = new AlertDialog.Builder(AprovacaoCorridaActivity.this);
                Alert.setTitle("Status");
                Alert.setMessage("Deseja enviar o Status NÃO ACEITO p/Central?");
                Alert.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both timers stop before the request so neither a countdown expiry nor
                        // the unit poll can close the screen during the refusal.
                        DesligaCronometro();
                        DesligaTimer();
                        ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
                        parametros.add(new BasicNameValuePair("cd_codigo", String.valueOf(cd_codigo_corrida)));
                        // Status 5 marks the ride as not accepted; the acceptance path sends
                        // status 6 to the same endpoint.
                        parametros.add(new BasicNameValuePair("cd_status", "5"));
                        parametros.add(new BasicNameValuePair("cd_unidade", String.valueOf(cd_unidade)));
                        parametros.add(new BasicNameValuePair("tx_distancia_tempo", tx_envio_distancia_tempo));
                        parametros.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));
                        // The HTTP call runs off the main thread; any failure comes back as
                        // handler code 1, an error dialog.
                        new Thread() {
                            public void run() {
                                try {
                                    String resp = jtphttpclient.EnviaHttpClient("http://www.taxi-central.example/app/aceiterecusa29092016", parametros);
                                    XStream xstream = criaXStream(TabRetornoStatusObj.class);
                                    xstream.alias("dados", TabRetornoStatusObj.class);

                                    List<TabRetornoStatusObj> l = (List<TabRetornoStatusObj>) xstream.fromXML(resp);


                                    // Any record in the reply, whatever it holds, sets ck_finish
                                    // and closes the screen. An empty list leaves the screen open
                                    // with both timers already stopped.
                                    for (TabRetornoStatusObj obj : l) {
                                        ck_finish = true;
                                        finish();

                                    }
                                } catch (Exception ex) {
                                    Message msg = new Message();
                                    msg.what = 1;
                                    Bundle b = new Bundle();
                                    b.putString("tx_titulo", "Conexão");
                                    b.putString("tx_mensagem", "Erro de Conexão :" + ex.getMessage());
                                    msg.setData(b);
                                    mhandlerErro.sendMessage(msg);
                                }
                            }
                        }.start();

                    }
                });
                Alert.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog.Builder Alert = new AlertDialog.Builder(AprovacaoCorridaActivity.this);
                        Alert.setTitle("Status");
                        Alert.setMessage("Cancelado!");
                        Alert.setNeutralButton("OK", null);
                        Alert.show();
                    }
                });

                Alert.show();
            }
        });

        // Started before the buttons can be used, so the distance/time text is usually ready by
        // the time an answer is sent.
        TempoDistanciaTaxista();


        EnviaAlarme();



        // Also starts the countdown, because EnviaLogAberturaTelaAceite calls LigarTimerCronometro
        // from its thread.
        EnviaLogAberturaTelaAceite(cd_corrida);

    }

    //FUNCIONALIDADE TEMPO/CRONOMETRO

    public void LigarTimerCronometro() {

        System.out.println("Ligou Timer Cronometro!");

        // Clearing the field first means the null check always passes, so each call creates and
        // schedules a new Timer.
        timerCronometro = null;
        if (timerCronometro == null) {


            timerCronometro = new Timer();

            TimerTask tarefaCronometro = new TimerTask() {
                @Override
                public void run() {
                    try {

                        // Runs on the Timer thread once a second, starting one second after
                        // scheduling. From 20 the button reads "(19) - ACEITO" first and reaches 0
                        // on the twentieth tick, about 20 seconds in.
                        vl_dtCronometro = vl_dtCronometro - 1;

                        //VISUALIZAR CRONOMETRO
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btAceito.setText("("+vl_dtCronometro+") - ACEITO");

                                // On expiry both timers stop, both buttons are disabled and code 2
                                // is posted, which closes the screen five seconds later through
                                // TempoFechamentoTela.
                                if (vl_dtCronometro <= 0) {
                                    DesligaCronometro();
                                    DesligaTimer();
                                    btAceito.setEnabled(false);
                                    btNaoAceito.setEnabled(false);

                                    Message msg = new Message();
                                    msg.what = 2;
                                    Bundle b = new Bundle();
                                    b.putString("tx_titulo", "BaixadaTaxi - Informa");
                                    b.putString("tx_mensagem", "Corrida enviada para outra taxista!");
                                    msg.setData(b);
                                    mhandlerErro.sendMessage(msg);

                                }

                            }
                        });

                    } catch (Exception ex) {}

                }

            };

            // Fixed-rate scheduling keeps ticks one second apart on average even if one run is
            // late, so the count tracks real time.
            timerCronometro.scheduleAtFixedRate(tarefaCronometro, 1000, 1000);
        }
    }

    /**
     * A cancelled Timer cannot be rescheduled; only LigarTimerCronometro, which creates a new
     * Timer, can start the countdown again.
     */
    public void DesligaCronometro() {

        if (timerCronometro != null) {
            timerCronometro.cancel();
        }

    }

    //FUNCIONALIDADE TEMPO/CRONOMETRO

    //FUNCIONALIDADE TIMER
    public void LigarTimer() {
        // As in LigarTimerCronometro, clearing the field first means a new Timer is always
        // created.
        timer = null;
        if (timer == null) {
            timer = new Timer();

            TimerTask tarefa = new TimerTask() {
                @Override
                public void run() {
                    try {

                        Log.i("Script TimerTask Verifica Unidade Corrida", "Ligado");
                        VerificaUnidadeCorrida();

                    } catch (Exception ex) {
                    }

                }

            };

            // Polls the ride's unit every five seconds, first after five seconds. Each poll starts
            // its own request thread in VerificaUnidadeCorrida.
            timer.scheduleAtFixedRate(tarefa, 5000, 5000);
        }
    }

    /**
     * Also called when LigarTimer never ran; the null check keeps that case from failing.
     */
    public void DesligaTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }
    //FUNCIONALIDADE TIMER

    @Override
    public void onBackPressed() {}

    /**
     * Created while the activity is built on the main thread, so handleMessage runs there. Worker
     * threads post codes here: 1 shows an error dialog, 2 and 3 disable both buttons and close the
     * screen after five seconds, and 4 disables both buttons and closes on OK of a dialog showing
     * the server message.
     */
    private Handler mhandlerErro = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    AlertDialog.Builder Alert = new AlertDialog.Builder(AprovacaoCorridaActivity.this);
                    Alert.setTitle(msg.getData().getString("tx_titulo"));
                    Alert.setMessage(msg.getData().getString("tx_mensagem"));
                    Alert.setNeutralButton("OK", null);
                    Alert.show();
                    break;
                // The title and message in the bundle are ignored for this code; the screen just
                // closes after the delay.
                case 2:
                    btAceito.setEnabled(false);
                    btNaoAceito.setEnabled(false);
                    TempoFechamentoTela();
                    break;


                case 3:
                    btAceito.setEnabled(false);
                    btNaoAceito.setEnabled(false);
                    TempoFechamentoTela();
                    break;

                case 4:
                    btAceito.setEnabled(false);
                    btNaoAceito.setEnabled(false);

                    AlertDialog.Builder Alert1 = new AlertDialog.Builder(AprovacaoCorridaActivity.this);
                    Alert1.setTitle(msg.getData().getString("tx_titulo"));
                    Alert1.setMessage(msg.getData().getString("tx_mensagem"));
                    Alert1.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // ck_finish must be set before onStop is called by hand, or onStop
                            // would cancel only the log request and leave the screen open.
                            ck_finish = true;
                            onStop();
                        }
                    });
                    Alert1.show();
                    break;



            }

        }
    };

    /**
     * One poll: sends the ride code, the company code and the device timestamp, then reads back a
     * list of records. When the check below finds the ride's unit changed, polling stops and code
     * 2 is posted. Errors are only printed, so a failed poll leaves the offer open until the next
     * one.
     */
    private void VerificaUnidadeCorrida() {//Verifica se a unidade para a qual a corrida foi enviada ainda é a deste taxista.

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {


                    ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();

                    param.add(new BasicNameValuePair("cd_corrida", String.valueOf(cd_codigo_corrida)));
                    param.add(new BasicNameValuePair("cd_empresa", String.valueOf(getCd_empresa())));
                    param.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));


                    String tx_resp = jtphttpclient.EnviaHttpClient("http://www.taxi-central.example/app/verificacorridaunidadetaxista10082015", param);
                    XStream xstream = criaXStream(TabRetornoUnidadeObj.class);
                    xstream.alias("dados", TabRetornoUnidadeObj.class);

                    // The reply must be a collection at its root, since the result is cast to
                    // List; elements named "dados" become TabRetornoUnidadeObj through the alias
                    // above.
                    List<TabRetornoUnidadeObj> l = (List<TabRetornoUnidadeObj>) xstream.fromXML(tx_resp);

                    for (TabRetornoUnidadeObj tl : l) {
                        Log.i("Unidade", String.valueOf(tl.getCd_unidade_corrida()));
                        Log.i("UnidadeAp", String.valueOf(getCd_unidade()));


                        if (tl.getCd_unidade_corrida() != getCd_unidade()) {

                            DesligaTimer();
                            Message msg = new Message();
                            msg.what = 2;
                            Bundle b = new Bundle();
                            b.putString("tx_titulo", "BaixadaTaxi - Informa");
                            b.putString("tx_mensagem", "Corrida enviada para outra taxista!");
                            msg.setData(b);
                            mhandlerErro.sendMessage(msg);

                        }

                    }
                } catch (Exception ex) {

                    System.out.println("erro2:" + String.valueOf(ex.getClass()) + "- " + ex.getMessage());
                }
            }

        };
        thread.start();
    }

    /**
     * Builds a parser that rejects every type by default, then allows only null, primitives, any
     * Collection type, String and the given class. A reply naming any other class fails in
     * fromXML, and each caller's catch block handles that.
     */
    private static XStream criaXStream(Class<?> tipo) {
        XStream xstream = new XStream();
        xstream.addPermission(NoTypePermission.NONE);
        xstream.addPermission(NullPermission.NULL);
        xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xstream.allowTypeHierarchy(java.util.Collection.class);
        xstream.allowTypes(new Class[]{String.class, tipo});
        return xstream;
    }

    public boolean VerificaUnidade(int cd_unidade_corrida, int cd_unidade){//Compara os códigos como int.
        boolean ck_ok;

        if(cd_unidade ==  cd_unidade_corrida){
            ck_ok = true;
        }else{
            ck_ok = false;
        }


        return ck_ok;
    }



//AUDIO
    private void EnviaAlarme() {
        MediaPlayer song = MediaPlayer.create(AprovacaoCorridaActivity.this, R.raw.alarme);
        song.setOnCompletionListener(MediaPlayer::release);
        song.start();

        final Thread timer = new Thread() {
            public void run() {
                try {

                    sleep(3000);
                    MediaPlayer song2 = MediaPlayer.create(AprovacaoCorridaActivity.this, R.raw.alarme);
                    song2.setOnCompletionListener(MediaPlayer::release);
                    song2.start();

                    sleep(3000);
                    MediaPlayer song3 = MediaPlayer.create(AprovacaoCorridaActivity.this, R.raw.alarme);
                    song3.setOnCompletionListener(MediaPlayer::release);
                    song3.start();

                    sleep(3000);
                    MediaPlayer song4 = MediaPlayer.create(AprovacaoCorridaActivity.this, R.raw.alarme);
                    song4.setOnCompletionListener(MediaPlayer::release);
                    song4.start();

                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // Placed in finally so the ride sound plays even if the sleeps are
                    // interrupted.
                    MediaPlayer song5 = MediaPlayer.create(AprovacaoCorridaActivity.this, R.raw.corridataxista);
                    song5.setOnCompletionListener(MediaPlayer::release);
                    song5.start();
                    // Only marks this thread as interrupted; the thread ends right after anyway.
                    interrupt();
                }
            }
        };
        timer.start();
    }

    //AUDIO







    public void getDadosUsuario() {//Mostra as informações de qual taxista está logado. Ex: nome/usuario, codigo empresa da taxista, codigo unidade.
        Intent paramsRecebidos = getIntent();
        if (paramsRecebidos != null) {
            dadosRecebidos = paramsRecebidos.getExtras();

            if (dadosRecebidos != null) {
                setCd_usuario(dadosRecebidos.getInt("cd_usuario"));
                setCd_empresa(dadosRecebidos.getInt("cd_empresa"));
                setCd_unidade(dadosRecebidos.getInt("cd_unidade"));
                setTx_usuario(dadosRecebidos.getString("tx_usuario"));
                setTx_empresa(dadosRecebidos.getString("tx_empresa"));
                setCd_codigo_corrida(dadosRecebidos.getInt("cd_codigo"));

                System.out.println("Aprovação"+dadosRecebidos.getString("tx_usuario"));

            }
        }
    }

    /**
     * Waits five seconds on its own thread, then sets ck_finish and runs onStop on the UI thread,
     * which cancels both timers and finishes the screen. Codes 2 and 3 of the handler use it, so
     * the driver sees the disabled buttons before the screen closes.
     */
    public void TempoFechamentoTela() {//Tempo após o qual a tela é fechada
        Thread timer = new Thread() {

            @Override
            public void run() {

                try {
                    sleep(5000);
                    ck_finish = true;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            onStop();
                        }
                    });


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        timer.start();
    }

    /**
     * Sends the acceptance on a worker thread behind a progress dialog the driver cannot dismiss.
     * Every branch below dismisses it before reporting.
     */
    private void EnviarAceiteNew() {

        progressDialog = ProgressDialog.show(this, "Processando...", "Enviando aceite! Por favor, aguarde!", false, true);
        progressDialog.setCancelable(false);

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
                    parametros.add(new BasicNameValuePair("cd_codigo", String.valueOf(cd_codigo_corrida)));
                    // Status 6 marks the ride as accepted; the refusal path sends status 5 to the
                    // same endpoint.
                    parametros.add(new BasicNameValuePair("cd_status", "6"));
                    parametros.add(new BasicNameValuePair("cd_unidade", String.valueOf(getCd_unidade())));
                    parametros.add(new BasicNameValuePair("tx_distancia_tempo", tx_envio_distancia_tempo));
                    parametros.add(new BasicNameValuePair("vl_corrida_bx", String.valueOf(vl_corrida_bx)));
                    // Raw distance/time reply from TempoDistanciaTaxista; it stays empty if that
                    // lookup has not finished.
                    parametros.add(new BasicNameValuePair("tx_xml_distancia_tempo", tx_xml_distancia_tempo));
                    parametros.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));
                    String resp = jtphttpclient.EnviaHttpClient("http://www.taxi-central.example/app/aceiterecusa29092016", parametros);


                    // Parse failures land in this inner catch, while request failures land in the
                    // outer one; both show the same connection error dialog through code 1.
                    try {
                        XStream xstream = criaXStream(TabRetornoStatusObj.class);
                        xstream.alias("dados", TabRetornoStatusObj.class);
                        List<TabRetornoStatusObj> l = (List<TabRetornoStatusObj>) xstream.fromXML(resp);

                        for (TabRetornoStatusObj tl : l) {
                            // Return status 1 confirms the acceptance and opens the driver's ride
                            // list; 4 shows the server message in a dialog that closes the screen
                            // on OK; any other value disables both buttons and closes the screen
                            // after five seconds.
                            if (tl.getCd_status_retorno() == 1) {

                                progressDialog.dismiss();

                                ck_finish = true;
                                Intent MinhasCorridas = new Intent(AprovacaoCorridaActivity.this, MinhasCorridasActivity.class);
                                // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
                                // ride list in the task instead of stacking a new one over them.
                                // The same extras are passed on so the next screen receives the
                                // same driver data.
                                MinhasCorridas.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                MinhasCorridas.putExtras(dadosRecebidos);
                                startActivity(MinhasCorridas);

                            } else if (tl.getCd_status_retorno() == 4) {


                                progressDialog.dismiss();

                                Message msg = new Message();
                                msg.what = 4;
                                Bundle b = new Bundle();
                                b.putString("tx_titulo", "BaixadaTaxi - Informa");
                                b.putString("tx_mensagem", tl.getTx_status_retorno());
                                msg.setData(b);
                                mhandlerErro.sendMessage(msg);


                            } else {

                                progressDialog.dismiss();

                                Message msg = new Message();
                                msg.what = 2;
                                Bundle b = new Bundle();
                                b.putString("tx_titulo", "BaixadaTaxi - Informa");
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

                } catch (Exception ex) {
                    System.out.println("Service - erro2:" + String.valueOf(ex.getClass()) + "- " + ex.getMessage());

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

        };
        thread.start();
    }


    /**
     * Starts the 20-second countdown and queues a high-priority POST with the company, unit, ride
     * code and timestamp. The reply is only logged, and the request is tagged so onStop can cancel
     * it while it is pending.
     */
    private void EnviaLogAberturaTelaAceite(final Integer cd_corrida) {

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    LigarTimerCronometro();
                    StringRequest request = new StringRequest(Request.Method.POST, "http://www.taxi-central.example/app/appveiculoaberturatelaaceite", new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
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

                        public Map<String, String> getParams() throws AuthFailureError {
                            params = new HashMap<String, String>();
                            params.put("cd_empresa", String.valueOf(getCd_empresa()));
                            params.put("cd_unidade", String.valueOf(getCd_unidade()));
                            params.put("cd_corrida", String.valueOf(cd_corrida));
                            params.put("dt_system", UtilBean.DateSystem());
                            return params;
                        }

                        @Override
                        public Priority getPriority() {
                            // IMMEDIATE makes Volley's queue dispatch this request ahead of
                            // lower-priority requests waiting in rqLog.
                            return Priority.IMMEDIATE;
                        }

                    };

                    request.setTag("tag_log_aprovacao");
                    rqLog.add(request);
                } catch (Exception ex) {
                    System.out.println("Service - erro2:" + String.valueOf(ex.getClass()) + "- " + ex.getMessage());
                }
            }
        };
        thread.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("Stop", "Parou!Fechei");

        // Runs on every stop, so the opening log is dropped if the screen stops before the request
        // is sent.
        rqLog.cancelAll("tag_log_aprovacao");

        // Cancelling both timers here keeps their threads from running after the screen has
        // finished; each outcome that closes the screen sets ck_finish first.
        if (ck_finish) {
            DesligaCronometro();
            DesligaTimer();
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatch threads; rqLog is not used after this point.
        rqLog.stop();
        Log.i("Destroy", "Destruiu!");
    }

    /**
     * Asks JTPLocationBean for a route from the driver to the ride's pickup on a worker thread,
     * then stores the raw reply and, when the lookup succeeds, a summary such as "1500 metros/"
     * followed by the returned duration text. Both values are sent later with the acceptance or
     * refusal.
     */
    public void TempoDistanciaTaxista(){

        Thread thread = new Thread() {

            @Override
            public void run() {

                final JTPLocationBean loc = new JTPLocationBean();
                loc.AchaDistanciaTempoOrigemDestinoMap(GeneralParser.parseDouble(tx_latitude_taxista), GeneralParser.parseDouble(tx_longitude_taxista),GeneralParser.parseDouble(tx_latitude), GeneralParser.parseDouble(tx_longitude));

                // The raw reply is kept even when the lookup fails; only the summary depends on
                // isCk_distancia_ok.
                tx_xml_distancia_tempo = loc.getTx_resp();

                if (loc.isCk_distancia_ok() == true) {
                    tx_envio_distancia_tempo = loc.getTx_distancia() + " metros" + "/" + loc.getTx_duracao();
                }
            }
        };
        thread.start();
    }


    /**
     * Getters return the boxed values set by getDadosUsuario, or null if no extras were read.
     */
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

    public Integer getCd_codigo_corrida() {
        return cd_codigo_corrida;
    }

    public void setCd_codigo_corrida(Integer cd_codigo_corrida) {
        this.cd_codigo_corrida = cd_codigo_corrida;
    }

    public Integer getCd_usuario() {
        return cd_usuario;
    }

    public void setCd_usuario(Integer cd_usuario) {
        this.cd_usuario = cd_usuario;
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



    public void VerificaTamanhoTela(){
    }


}
