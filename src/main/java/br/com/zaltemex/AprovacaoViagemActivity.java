/*
 * Shows an incoming trip to a driver and sends back the driver's accept or refuse decision.
 * onCreate wakes the screen over the lock screen and reads the company and unit codes from shared
 * preferences. LocalizaViagem posts those codes with Volley, parses the XML reply with XStream
 * into TabVerificaViagemObj items, fills the text views and plays an alarm. EnviaDecisao later
 * posts status 1 or 2 through jtphttpclient with the trip code saved by that lookup. Background
 * results come back through mhandlerMensagem, and a what=2 dialog finishes the screen once its OK
 * is tapped.
 */
package br.com.zaltemex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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

import br.com.zaltemex.httpclient.jtphttpclient;
import br.com.zaltemex.obj.TabVerificaViagemObj;
import br.com.zaltemex.util.UtilBean;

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

public class AprovacaoViagemActivity extends AppCompatActivity {

    /**
     * Created in onCreate and used only for the trip lookup; every request added to it carries the
     * tag that onDestroy cancels.
     */
    private RequestQueue rqLog;
    /**
     * Rebuilt each time Volley asks the lookup request for its form parameters.
     */
    private Map <String, String> params;
    /**
     * cd_empresa and cd_unidade come from preferences and default to 0; cd_codigo_corrida stays
     * null until a lookup reply holds at least one trip.
     */
    private Integer cd_empresa,cd_unidade,cd_codigo_corrida;
    private static final String PREF_NAME = "LoginPrefVeiculo";
    Bundle dadosRecebidos;

    /**
     * Shared by LocalizaViagem and EnviaDecisao: each replaces this reference with a new dialog,
     * and the paths that end the operation dismiss it.
     */
    ProgressDialog progressDialog;
    AlertDialog.Builder Alert;
    Button btAceito,btNaoAceito;

    /**
     * Set to true only by the OK button of a what=2 dialog; onStop finishes the activity only when
     * this is true.
     */
    private boolean ck_finish;

    /**
     * Created with the no-argument Handler constructor during activity construction, so it is
     * bound to the main looper, and messages sent from background threads are handled on the UI
     * thread. what=1 shows a dialog that only closes; what=2 shows a dialog that closes the
     * screen.
     */
    private Handler mhandlerMensagem = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    AlertDialog.Builder Alert = new AlertDialog.Builder(AprovacaoViagemActivity.this);
                    Alert.setTitle(msg.getData().getString("tx_titulo"));
                    Alert.setMessage(msg.getData().getString("tx_mensagem"));
                    Alert.setNeutralButton("OK", null);
                    Alert.show();
                    break;
                case 2:
                    AlertDialog.Builder Alert2 = new AlertDialog.Builder(AprovacaoViagemActivity.this);
                    Alert2.setTitle(msg.getData().getString("tx_titulo"));
                    Alert2.setMessage(msg.getData().getString("tx_mensagem"));
                    //let neutral button be OK button
                    Alert2.setNeutralButton("OK",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Setting the flag before calling onStop directly makes onStop call
                            // finish(); without the flag, onStop would leave the activity open.
                            ck_finish = true;
                            onStop();
                        }
                    });


                    Alert2.show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aprovacao_viagem);

        //Toolbar
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tb_aprovacao_viagem);
        mToolbar.setTitle("BaixadaTaxi");
        mToolbar.setSubtitle("Aceite/Recusa Viagem");
        mToolbar.setLogo(R.drawable.iconetaxista);
        mToolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        setSupportActionBar(mToolbar);

        // Reset on every creation, so a new instance never starts out ready to finish.
        ck_finish = false;
        // Turns the screen on, shows the activity over the lock screen and keeps the screen on, so
        // the trip can be seen when the device was asleep.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        rqLog = Volley.newRequestQueue(this);

        //RECEBE PARAMETROS
        SharedPreferences sp = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        // getInt returns 0 when the key was never stored, so these codes are never null, but they
        // may be 0.
        setCd_empresa(sp.getInt("cd_empresa", 0));
        setCd_unidade(sp.getInt("cd_unidade",0));

        //BOTAO ACEITO
        btAceito = (Button)findViewById(R.id.btAceitoViagem);
        btAceito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //BOTAO NÃO ACEITO
        btNaoAceito = (Button)findViewById(R.id.btNaoAceitoViagem);
        btNaoAceito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder Alert = new AlertDialog.Builder(AprovacaoViagemActivity.this);
                Alert.setTitle("Status");
                // Refusal asks for confirmation first; "SIM" sends status 2 and "NÃO" only closes
                // the dialog.
                Alert.setMessage("Deseja enviar o Status NÃO ACEITO p/Central?");

                //let positive button be YES button
                Alert.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        EnviaDecisao(2);
                    }
                });
                //let negative button be NO button
                Alert.setNegativeButton("NÃO",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });
                Alert.show();
            }
        });

        //BOTAO ACEITO
        btAceito = (Button)findViewById(R.id.btAceitoViagem);
        btAceito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acceptance sends status 1 right away, with no confirmation dialog.
                EnviaDecisao(1);
            }
        });

        // Called last, after the request queue exists and the preference codes are set, because
        // the lookup's getParams reads them.
        LocalizaViagem();
    }

    /**
     * Returning without calling super ignores the back key, so the screen can only be left through
     * the decision flow or by the system.
     */
    public void onBackPressed(){
        return;
    }

    /**
     * cd_status is 1 for accept and 2 for refuse, as chosen by the two buttons. The HTTP call runs
     * on a new thread because jtphttpclient.EnviaHttpClient is called synchronously here, and the
     * result reaches the UI only through mhandlerMensagem.
     */
    private void EnviaDecisao(final Integer cd_status){
        progressDialog = ProgressDialog.show(AprovacaoViagemActivity.this, "Processando...", "Por favor, aguarde!", false, true);
        // Not cancelable, so the driver cannot tap a button again while a decision is being sent.
        progressDialog.setCancelable(false);

        new Thread() {
            public void run() {
                try{
                    ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
                    param.add(new BasicNameValuePair("cd_status",String.valueOf(cd_status)));
                    // If no trip has been loaded, cd_codigo_corrida is still null, and
                    // String.valueOf(Object) sends the text "null".
                    param.add(new BasicNameValuePair("cd_corrida",String.valueOf(cd_codigo_corrida)));
                    param.add(new BasicNameValuePair("cd_empresa",String.valueOf(getCd_empresa())));
                    param.add(new BasicNameValuePair("cd_unidade",String.valueOf(getCd_unidade())));
                    param.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));
                    jtphttpclient.EnviaHttpClient("http://www.servidor.example/app/aceiterecusaviagem", param);

                    progressDialog.dismiss();
                    Bundle b = new Bundle();
                    b.putString("tx_titulo","Status");
                    b.putString("tx_mensagem","Decisão enviada com sucesso!");
                    Message msg = new Message();
                    msg.what = 2;
                    msg.setData(b);
                    // what=2 makes the success dialog's OK set ck_finish and close the screen
                    // after the decision is sent.
                    mhandlerMensagem.sendMessage(msg);

                }
                catch(Exception ex){
                    // Any exception from building or sending the request ends here; the what=1
                    // dialog only closes, so the screen stays open and the driver can press a
                    // button again.
                    progressDialog.dismiss();

                    System.out.println("erro2:" + ex.getClass() + "- " + ex.getMessage());
                    Bundle b = new Bundle();
                    b.putString("tx_titulo", "Conexão Servidor");
                    b.putString("tx_mensagem", "Erro de Conexão: Verifique se sua conexão internet está ativa!");
                    Message msg = new Message();
                    msg.what = 1;
                    msg.setData(b);
                    mhandlerMensagem.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * The thread only builds and enqueues the request. Volley does the network work on its own
     * threads and by default delivers the listener callbacks on the main thread, which is why the
     * callbacks below can update views directly.
     */
    private void LocalizaViagem(){
        progressDialog = ProgressDialog.show(AprovacaoViagemActivity.this, "Processando...", "Por favor, aguarde!", false, true);
        progressDialog.setCancelable(false);


        new Thread() {
            public void run() {
                try{
                    //Busca a viagem
                    StringRequest request = new StringRequest(Request.Method.POST, "http://www.servidor.example/app/verificaviagem",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    Log.i("Script", "SUCCESS: " + response);

                                    // NoTypePermission.NONE clears every permission, and the
                                    // following calls allow only null, primitives,
                                    // TabVerificaViagemObj, String and Collection subtypes; the
                                    // alias maps each <dados> element to a TabVerificaViagemObj.
                                    XStream xstream = new XStream();
                                    xstream.addPermission(NoTypePermission.NONE);
                                    xstream.addPermission(NullPermission.NULL);
                                    xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
                                    xstream.allowTypes(new Class[]{TabVerificaViagemObj.class, String.class});
                                    xstream.allowTypeHierarchy(Collection.class);
                                    xstream.alias("dados", TabVerificaViagemObj.class);
                                    // Dismissed before parsing, so the progress dialog closes
                                    // whether the reply parses or not.
                                    progressDialog.dismiss();
                                    List <TabVerificaViagemObj> l;
                                    try {
                                        // The cast assumes the XML root deserializes to a List; a
                                        // parse error or disallowed type throws into the catch
                                        // below.
                                        l = (List<TabVerificaViagemObj>)xstream.fromXML(response);
                                    } catch (Exception ex) {
                                        Bundle b = new Bundle();
                                        b.putString("tx_titulo", "Conexão Servidor");
                                        b.putString("tx_mensagem", "Erro de Conexão: Verifique se sua conexão internet está ativa!");
                                        Message msg = new Message();
                                        // Unlike the send error in EnviaDecisao, a lookup failure
                                        // uses what=2, so OK closes the screen because there is no
                                        // trip to decide on.
                                        msg.what = 2;
                                        msg.setData(b);
                                        mhandlerMensagem.sendMessage(msg);
                                        return;
                                    }

                                    // An empty list leaves the views untouched, plays no alarm and
                                    // keeps cd_codigo_corrida null. With several items, the alarm
                                    // starts once per item, and the last item's values end up in
                                    // the views and in cd_codigo_corrida. For example, two items
                                    // with trip codes 10 and 11 leave 11 to be sent by
                                    // EnviaDecisao.
                                    for (TabVerificaViagemObj tl: l) {
                                        //Aciona Alarme
                                        EnviaAlarme();
                                        Log.i("Unidade",String.valueOf(tl.getCd_corrida()));
                                        Log.i("UnidadeAp",String.valueOf(getCd_unidade()));
                                        // Saved for EnviaDecisao, which sends it as cd_corrida.
                                        cd_codigo_corrida = tl.getCd_corrida();
                                        //Preenche dados da corrida
                                        TextView TxClienteViagem = (TextView)findViewById(R.id.TxClienteViagem);
                                        TxClienteViagem.setText(tl.getTx_cliente());
                                        TextView TxNomeViagem = (TextView)findViewById(R.id.TxNomeViagem);
                                        TxNomeViagem.setText(tl.getTx_nome());
                                        TextView TxEnderecoOrigemViagem = (TextView)findViewById(R.id.TxEnderecoOrigemViagem);
                                        TxEnderecoOrigemViagem.setText(tl.getTx_endereco());
                                        TextView TxBairroOrigemViagem = (TextView)findViewById(R.id.TxBairroOrigemViagem);
                                        TxBairroOrigemViagem.setText(tl.getTx_bairro());
                                        TextView TxCidadeOrigemViagem = (TextView)findViewById(R.id.TxCidadeOrigemViagem);
                                        TxCidadeOrigemViagem.setText(tl.getTx_cidade());
                                        TextView TxEnderecoDestinoViagem = (TextView)findViewById(R.id.TxEnderecoDestinoViagem);
                                        TxEnderecoDestinoViagem.setText(tl.getTx_endereco_destino_solicitado());
                                        TextView TxBairroDestinoViagem = (TextView)findViewById(R.id.TxBairroDestinoViagem);
                                        TxBairroDestinoViagem.setText(tl.getTx_bairro_destino_solicitado());
                                        TextView TxCidadeDestinoViagem = (TextView)findViewById(R.id.TxCidadeDestinoViagem);
                                        TxCidadeDestinoViagem.setText(tl.getTx_cidade_destino_solicitado());
                                        TextView TxComplementoDestinoViagem = (TextView)findViewById(R.id.TxComplementoDestinoViagem);
                                        TxComplementoDestinoViagem.setText(tl.getTx_complemento_destino_solicitado());
                                        TextView TxDiaDestinoViagem = (TextView)findViewById(R.id.TxDiaDestinoViagem);
                                        TxDiaDestinoViagem.setText(tl.getDt_viagem());
                                        TextView TxHorarioDestinoViagem = (TextView)findViewById(R.id.TxHorarioDestinoViagem);
                                        TxHorarioDestinoViagem.setText(tl.getHr_viagem());
                                        TextView TxValorDestinoViagem = (TextView)findViewById(R.id.TxValorDestinoViagem);
                                        TxValorDestinoViagem.setText(tl.getVl_viagem());
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                public void onErrorResponse1(VolleyError error) {
                                    Log.i("Script Volley", "Erro1: " + error.getMessage());
                                    progressDialog.dismiss();
                                    Bundle b = new Bundle();
                                    b.putString("tx_titulo", "Conexão Servidor");
                                    b.putString("tx_mensagem", "Erro de Conexão: Verifique se sua conexão internet está ativa!");
                                    Message msg = new Message();
                                    msg.what = 2;
                                    msg.setData(b);
                                    mhandlerMensagem.sendMessage(msg);
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Log.i("Script Volley", "Erro2: " + error.getMessage());
                                    progressDialog.dismiss();
                                    Bundle b = new Bundle();
                                    b.putString("tx_titulo", "Conexão Servidor");
                                    b.putString("tx_mensagem", "Erro de Conexão: Verifique se sua conexão internet está ativa!");
                                    Message msg = new Message();
                                    msg.what = 2;
                                    msg.setData(b);
                                    mhandlerMensagem.sendMessage(msg);
                                }
                            }) {
                        @Override
                        public Map<String, String> getParams() throws AuthFailureError {
                            params = new HashMap<String, String>();
                            params.put("cd_empresa",String.valueOf(getCd_empresa()));
                            params.put("cd_unidade",String.valueOf(getCd_unidade()));
                            params.put("dt_system", UtilBean.DateSystem());
                            return params;
                        }

                        @Override
                        public Priority getPriority() {
                            // IMMEDIATE places this request ahead of lower-priority requests
                            // waiting in the same queue.
                            return Priority.IMMEDIATE;
                        }
                    };
                    // The tag lets onDestroy cancel this request if it is still pending when the
                    // activity is destroyed.
                    request.setTag("tag_log_aprovacao_viagem");
                    rqLog.add(request);
                }
                catch(Exception ex){
                    // Reached only if building or enqueuing the request throws; network and parse
                    // errors go through the listeners instead. Here the error is only printed, and
                    // no dialog is shown.
                    System.out.println("Service - erro2:" + ex.getClass() + "- " + ex.getMessage());

                }
            }
        }.start();
    }

    private void EnviaAlarme(){
        // MediaPlayer.create returns a prepared player, and each call makes a new one. The
        // completion listener releases it once the sound ends, so overlapping alarms each free
        // their own player.
        MediaPlayer song = MediaPlayer.create(AprovacaoViagemActivity.this,R.raw.viagem);
        song.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        song.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("Stop", "Parou!Fechei");

        //Finaliza a tela
        if(ck_finish==true){
            finish();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        Log.i("Destroy", "Destruiu!");
        // Cancelling by tag means Volley delivers no response for a pending lookup after the
        // activity is gone. The progress dialog is dismissed too, in case a request was still
        // running.
        rqLog.cancelAll("tag_log_aprovacao_viagem");
        progressDialog.dismiss();
    }

    /**
     * These accessors hold boxed Integers; they are read by both request builders, while the
     * setters for the two preference codes are called only from onCreate.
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
}
