/*
 * Shows one ride's details to the driver and sends that ride's status changes to a server.
 * onCreate reads the company and unit codes from shared preferences and the ride code from the
 * launching Intent, binds to the position service, then calls LocalizaViagem. LocalizaViagem posts
 * those codes through a Volley queue and fills the text views from the XML reply, which XStream
 * parses. The two buttons call EnviaDecisao with status 19, or with status 7 after a yes/no
 * prompt; it posts from a worker thread and, for status 7, adds the coordinates from the bound
 * service and a geocoded address. Background results reach the UI thread as Messages to
 * mhandlerMensagem, where a what-2 dialog sets ck_finish so that onStop finishes the activity.
 */
package br.com.zaltemex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import br.com.zaltemex.httpclient.jtphttpclient;
import br.com.zaltemex.interfaces.ServiceCorridaListener;
import br.com.zaltemex.obj.TabVerificaViagemObj;
import br.com.zaltemex.servicos.EnviaPosicaoTaxistaService;
import br.com.zaltemex.util.GeneralParser;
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
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implements ServiceConnection so the activity can pass itself to bindService; the connection
 * field holds this same reference so that unbindService receives the object that was bound.
 */
public class ViagemActivity extends AppCompatActivity
        implements ServiceConnection {

    /**
     * Extras of the launching Intent; only its "cd_corrida" string is read.
     */
    Bundle dadosRecebidos;
    AlertDialog.Builder Alert;
    Button btEmbarcou, btFinalizar;
    /**
     * Assigned only in onServiceConnected, so it stays null until the asynchronous bind completes;
     * EnviaDecisao reads the current coordinates from it for status 7.
     */
    private ServiceCorridaListener servicePosicaoListener;
    /**
     * Name of the private preferences file that supplies cd_empresa and cd_unidade; a missing key
     * reads as 0.
     */
    private static final String PREF_NAME = "LoginPrefVeiculo";
    /**
     * Reassigned by every call to EnviaDecisao or LocalizaViagem, so each dismiss call closes
     * whichever dialog was shown last.
     */
    ProgressDialog progressDialog;
    /**
     * These codes go with every request; cd_codigo_corrida starts from the Intent and is
     * overwritten by each record that LocalizaViagem receives.
     */
    private Integer cd_empresa,cd_unidade,cd_codigo_corrida;
    /**
     * Set from the service just before geocoding, because LocationGeocoderEndereco reads these
     * fields rather than taking parameters.
     */
    private double Latitude , Longitude;

    /**
     * Becomes true only when OK is pressed on a what-2 dialog; onStop finishes the activity only
     * when it is set.
     */
    private boolean ck_finish;

    /**
     * Volley queue for this screen; requests are tagged "tag_log_viagem" so that onDestroy can
     * cancel any still pending.
     */
    private RequestQueue rqLog;
    private Map<String, String> params;
    private ServiceConnection connection;
    /**
     * Created during construction on the main thread, so handleMessage runs there; worker threads
     * and Volley callbacks show dialogs by sending Messages here instead of touching views
     * themselves.
     */
    private Handler mhandlerMensagem = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // what 1: an informational dialog whose OK button only closes it, so the screen
                // stays open.
                case 1:
                    AlertDialog.Builder Alert = new AlertDialog.Builder(ViagemActivity.this);
                    Alert.setTitle(msg.getData().getString("tx_titulo"));
                    Alert.setMessage(msg.getData().getString("tx_mensagem"));
                    Alert.setNeutralButton("OK", null);
                    Alert.show();
                    break;
                // what 2: the OK button sets ck_finish and then calls onStop, which sees the flag
                // and calls finish, closing the screen.
                case 2:
                    AlertDialog.Builder Alert1 = new AlertDialog.Builder(ViagemActivity.this);
                    Alert1.setTitle(msg.getData().getString("tx_titulo"));
                    Alert1.setMessage(msg.getData().getString("tx_mensagem"));
                    Alert1.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            ck_finish = true;
                            // fecha a tela
                            onStop();

                        }
                    });
                    Alert1.show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viagem);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.tb_viagem);
        mToolbar.setTitle("BaixadaTaxi");
        mToolbar.setSubtitle("Minha Viagem");
        mToolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        setSupportActionBar(mToolbar);
        // Shows the toolbar's up arrow, whose click reaches onOptionsItemSelected as
        // android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ck_finish = false;
        // não apaga tela, liga a tela e mostra sobre o bloqueio
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // FILA DAS CHAMADAS HTTP DA TELA
        rqLog = Volley.newRequestQueue(this);
        // Must be set before bindService, because the same reference is later passed to
        // unbindService in onDestroy.
        connection = this;

        // BIND_AUTO_CREATE starts the service if it is not already running; onServiceConnected
        // arrives later, not during this call.
        bindService(new Intent(this, EnviaPosicaoTaxistaService.class), connection, Context.BIND_AUTO_CREATE);

        SharedPreferences sp = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        // Both codes default to 0 when nothing has been saved under the key.
        setCd_empresa(sp.getInt("cd_empresa", 0));
        setCd_unidade(sp.getInt("cd_unidade",0));

        // RECUPERA OS DADOS
        Intent paramsRecebidos = getIntent();
        dadosRecebidos = paramsRecebidos.getExtras();
        if (paramsRecebidos != null) {
            dadosRecebidos = paramsRecebidos.getExtras();
            if (dadosRecebidos != null) {
                // If there are no extras, the ride code stays null and String.valueOf sends it as
                // the text "null" until a server record overwrites it.
                cd_codigo_corrida =  GeneralParser.parseInt(dadosRecebidos.getString("cd_corrida"));
            }
        }

        btEmbarcou = (Button) findViewById(R.id.btEmbarqueViagemConsulta);
        btEmbarcou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 19 is sent at once, without confirmation, and on success shows a what-1
                // dialog, so the screen stays open.
                EnviaDecisao(19);
            }
        });

        btFinalizar = (Button) findViewById(R.id.btFinalizaViagemConsulta);
        btFinalizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 7 gets a confirmation prompt because on success it leads to a what-2
                // dialog, which closes the screen.
                final AlertDialog.Builder Alert = new AlertDialog.Builder(ViagemActivity.this);
                Alert.setTitle("Status");
                Alert.setMessage("Deseja enviar o Status Finalizar a viagem ?");
                Alert.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        EnviaDecisao(7);
                    }
                });
                // Choosing NÃO sends nothing; the dialog just closes.
                Alert.setNegativeButton("NÃO", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface arg0, int arg1){
                    }
                });
                Alert.show();
            }
        });

        // Ride details are requested once, at creation; nothing on this screen refreshes them
        // later.
        LocalizaViagem();
    }

    /**
     * Shows a blocking progress dialog, then builds the form pairs on a new thread and sends them
     * with jtphttpclient.EnviaHttpClient, so the network call runs off the UI thread. Any
     * exception while building or sending, including one from reading the service position, ends
     * in the what-1 connection-error dialog.
     */
    private void EnviaDecisao(final Integer cd_status) {
        progressDialog = ProgressDialog.show(ViagemActivity.this, "Processando...", "Por favor, aguarde!", false, true);
        // Overrides the cancelable flag passed to show, so the back key cannot close the dialog
        // while the request is running.
        progressDialog.setCancelable(false);

        new Thread(){

            public void run(){
                try{
                    ArrayList<NameValuePair> param = new ArrayList<>();

                    param.add(new BasicNameValuePair("cd_status", String.valueOf(cd_status)));
                    param.add(new BasicNameValuePair("cd_corrida", String.valueOf(cd_codigo_corrida)));
                    param.add(new BasicNameValuePair("cd_empresa", String.valueOf(getCd_empresa())));
                    param.add(new BasicNameValuePair("cd_unidade", String.valueOf(getCd_unidade())));
                    param.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));

                    // Only status 7 carries the position. The values are copied into the fields
                    // first, because LocationGeocoderEndereco reads Latitude and Longitude from
                    // them.
                    if (cd_status == 7){
                        Latitude = servicePosicaoListener.getLatitude();
                        Longitude = servicePosicaoListener.getLongitude();
                        param.add(new BasicNameValuePair("tx_latitude", String.valueOf(Latitude)));
                        param.add(new BasicNameValuePair("tx_longitude", String.valueOf(Longitude)));
                        // Becomes an empty string when geocoding fails or finds no address, so the
                        // request is still sent.
                        param.add(new BasicNameValuePair("tx_endereco", LocationGeocoderEndereco()));

                    }
                    jtphttpclient.EnviaHttpClient("http://www.servidor-corridas.example/baixadataxi/aceiterecusaviagem", param);
                        // conexão feita com sucesso, enviando mensagem para desbloquear!
                        progressDialog.dismiss();

                        // Status 7 uses what 2, so pressing OK closes the screen; any other status
                        // uses what 1 and the screen stays open.
                        if (cd_status == 7) {
                            Bundle b = new Bundle();
                            // Sucesso
                            b.putString("tx_titulo", "Status");
                            b.putString("tx_mensagem", "Decisão enviada com sucesso!");

                            Message msg = new Message();
                            msg.what = 2;
                            msg.setData(b);
                            mhandlerMensagem.sendMessage(msg);
                        } else {
                            Bundle b = new Bundle();
                            // Sucesso
                            b.putString("tx_titulo", "Status");
                            b.putString("tx_mensagem", "Decisão enviada com sucesso!");

                            Message msg = new Message();
                            msg.what = 1;
                            msg.setData(b);
                            mhandlerMensagem.sendMessage(msg);
                        }

                }catch (Exception ex){
                    // On failure the screen stays open (what 1), so the driver can press the
                    // button again.
                    progressDialog.dismiss();
                    System.out.println("erro2:" + ex.getClass() + "- " + ex.getMessage());

                    Bundle b = new Bundle();
                    //Não há conexão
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
     * The thread only builds the StringRequest and enqueues it. Volley does the network work
     * itself and delivers onResponse or onErrorResponse on the main thread, which is why those
     * listeners can set the text views directly.
     */
    private void LocalizaViagem() {
        progressDialog = ProgressDialog.show(ViagemActivity.this, "Processando...", "Por favor, aguarde!", false, true);
        progressDialog.setCancelable(false);

        new Thread(){
            public void run(){
                try{
                    // recebe os dados da viagem
                    StringRequest request = new StringRequest(Request.Method.POST, "http://www.servidor-corridas.example/baixadataxi/verificaviagem",
                            new Response.Listener<String>() {

                                @Override
                                public void onResponse(String response) {
                                    Log.i("Script","SUCCESS: " + response);

                                    // XStream starts from deny-all and then allows null,
                                    // primitives, collections, String and types in the obj
                                    // package. The "dados" element maps to TabVerificaViagemObj,
                                    // and the reply is expected to be a list of those records.
                                    XStream xstream = new XStream();
                                    xstream.addPermission(NoTypePermission.NONE);
                                    xstream.addPermission(NullPermission.NULL);
                                    xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
                                    xstream.allowTypeHierarchy(Collection.class);
                                    xstream.allowTypes(new Class[]{String.class, TabVerificaViagemObj.class});
                                    xstream.allowTypesByWildcard(new String[]{"br.com.zaltemex.obj.*"});
                                    xstream.alias("dados", TabVerificaViagemObj.class);
                                    // Dismissed before parsing, so the dialog is closed whether
                                    // parsing succeeds or fails.
                                    progressDialog.dismiss();
                                    List<TabVerificaViagemObj> l;
                                    try {
                                        // If parsing fails, a what-2 dialog is sent and the method
                                        // returns without touching the views, so pressing OK
                                        // closes the screen.
                                        l = (List< TabVerificaViagemObj>) xstream.fromXML(response);
                                    } catch (Exception ex) {
                                        Bundle b = new Bundle();
                                        //Resposta ilegível
                                        b.putString("tx_titulo", "Conexão Servidor");
                                        b.putString("tx_mensagem", "Erro de Conexão: Verifique se sua conexão internet está ativa!");

                                        Message msg = new Message();
                                        msg.what = 2;
                                        msg.setData(b);
                                        mhandlerMensagem.sendMessage(msg);
                                        return;
                                    }

                                    // Each record overwrites the same views and cd_codigo_corrida,
                                    // so with several records the last one wins. An empty list
                                    // leaves the layout text and the ride code unchanged.
                                    for (TabVerificaViagemObj tl : l) {
                                        Log.i("Unidade", String.valueOf(tl.getCd_corrida()));
                                        Log.i("UnidadeAp", String.valueOf(getCd_unidade()));

                                        cd_codigo_corrida = tl.getCd_corrida();

                                        TextView TxClienteViagem  = (TextView) findViewById(R.id.TxClienteViagemConsulta);
                                        TxClienteViagem.setText(tl.getTx_cliente());

                                        TextView TxNomeViagem  = (TextView) findViewById(R.id.TxNomeViagemConsulta);
                                        TxNomeViagem.setText(tl.getTx_nome());

                                        TextView TxEnderecoOrigemViagem  = (TextView) findViewById(R.id.TxEnderecoOrigemViagemConsulta);
                                        TxEnderecoOrigemViagem.setText(tl.getTx_endereco());

                                        TextView TxBairroOrigemViagem  = (TextView) findViewById(R.id.TxBairroOrigemViagemConsulta);
                                        TxBairroOrigemViagem.setText(tl.getTx_bairro());

                                        TextView TxCidadeOrigemViagem  = (TextView) findViewById(R.id.TxCidadeOrigemViagemConsulta);
                                        TxCidadeOrigemViagem.setText(tl.getTx_cidade());

                                        TextView TxEnderecoDestinoViagem  = (TextView) findViewById(R.id.TxEnderecoDestinoViagemConsulta);
                                        TxEnderecoDestinoViagem.setText(tl.getTx_endereco_destino_solicitado());

                                        TextView TxBairroDestinoViagem  = (TextView) findViewById(R.id.TxBairroDestinoViagemConsulta);
                                        TxBairroDestinoViagem.setText(tl.getTx_bairro_destino_solicitado());

                                        TextView TxCidadeDestinoViagem  = (TextView) findViewById(R.id.TxCidadeDestinoViagemConsulta);
                                        TxCidadeDestinoViagem.setText(tl.getTx_cidade_destino_solicitado() );

                                        TextView TxComplementoDestinoViagem  = (TextView) findViewById(R.id.TxComplementoDestinoViagemConsulta);
                                        TxComplementoDestinoViagem.setText(tl.getTx_complemento_destino_solicitado() );

                                        TextView TxDiaDestinoViagem  = (TextView) findViewById(R.id.TxDiaDestinoViagemConsulta);
                                        TxDiaDestinoViagem.setText(tl.getDt_viagem() );

                                        TextView TxHorarioDestinoViagem  = (TextView) findViewById(R.id.TxHorarioDestinoViagemConsulta);
                                        TxHorarioDestinoViagem.setText(tl.getHr_viagem() );

                                        TextView TxValorDestinoViagem  = (TextView) findViewById(R.id.TxValorDestinoViagemConsulta);
                                        TxValorDestinoViagem.setText(tl.getVl_viagem() );

                                    }

                                }

                            },
                            new Response.ErrorListener() {

                                public void onErrorResponse1(VolleyError error) {
                                    Log.i("Script Volley", "Erro1: " + error. getMessage());
                                    progressDialog.dismiss();

                                    Bundle b = new Bundle();
                                    //Não há conexão
                                    b.putString("tx_titulo", "Conexão Servidor");
                                    b.putString("tx_mensagem", "Erro de Conexão: Verifique se sua conexão internet está ativa!");

                                    Message msg = new Message();
                                    msg.what = 2;
                                    msg.setData(b);
                                    mhandlerMensagem.sendMessage(msg);
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Log.i("Script Volley", "Erro2: " + error. getMessage());
                                    progressDialog.dismiss();

                                    Bundle b = new Bundle();
                                    //Não há conexão
                                    b.putString("tx_titulo", "Conexão Servidor");
                                    b.putString("tx_mensagem", "Erro de Conexão: Verifique se sua conexão internet está ativa!");

                                    Message msg = new Message();
                                    msg.what = 2;
                                    msg.setData(b);
                                    mhandlerMensagem.sendMessage(msg);
                                }
                            })

                    {
                        @Override
                        public Map<String, String> getParams() throws AuthFailureError {
                            // Volley calls getParams when it encodes the POST body, so the values
                            // are read at send time; at that point cd_codigo_corrida still holds
                            // the value from the Intent.
                            params = new HashMap<>();
                            params.put("cd_empresa", String.valueOf(getCd_empresa()));
                            params.put("cd_unidade", String.valueOf(getCd_unidade()));
                            params.put("cd_corrida", String.valueOf(cd_codigo_corrida));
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

                    // The tag lets onDestroy cancel this request, so its listeners are not
                    // delivered after the activity is gone.
                    request.setTag("tag_log_viagem");
                    rqLog.add(request);
                }catch (Exception ex){
                    System.out.println("Service - erro2:" + ex.getClass() + "- " + ex.getMessage());
                }
            }
        }.start();

    }

    /**
     * Plays the raw "viagem" sound once and releases the player in its completion callback, so
     * each call creates and frees its own MediaPlayer.
     */
    private void EnviaAlarme(){
        MediaPlayer song = MediaPlayer.create(this, R.raw.viagem);
        song.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        song.start();
    }

    /**
     * Finishes only when ck_finish is set; otherwise leaving the screen keeps the activity and its
     * loaded ride alive.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.i("Stop", "Parou!Fechei");
        if (ck_finish) {
            finish();
        }
    }

    /**
     * Cancels pending tagged requests, unbinds with the same connection object that was bound in
     * onCreate, and dismisses the last progress dialog shown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("Destroy", "Destruiu!");
        rqLog.cancelAll("tag_log_viagem");
        unbindService(connection);
        progressDialog.dismiss();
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

    public Integer getCd_codigo_corrida() {
        return cd_codigo_corrida;
    }

    public void setCd_codigo_corrida(Integer cd_codigo_corrida) {
        this.cd_codigo_corrida = cd_codigo_corrida;
    }

    /**
     * The binder is cast to the service's ControllerServicePosicao, so the cast throws if the
     * service returns any other binder type; the listener it returns supplies the coordinates.
     */
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        EnviaPosicaoTaxistaService.ControllerServicePosicao c = (EnviaPosicaoTaxistaService.ControllerServicePosicao) iBinder;
        servicePosicaoListener = c.getServiceCorridaListener();
    }

    /**
     * Nothing is cleared here, so servicePosicaoListener keeps its last reference after a
     * disconnect.
     */
    @Override
    public void onServiceDisconnected(ComponentName componentName) {

    }

    /**
     * Adds only a log line; the up arrow and the onStop path both end here.
     */
    @Override
    public void finish(){
        super.finish();
        Log.i("Finish","Fim!");
    }

    /**
     * Reverse-geocodes the Latitude and Longitude fields, asking for at most one result, and
     * returns that result's first address line. It returns an empty string when there is no result
     * or when anything throws, such as an IOException when the geocoder cannot reach its backend.
     * It is called from EnviaDecisao's worker thread, which suits getFromLocation because that
     * call can block.
     */
    public String LocationGeocoderEndereco(){

        String tx_endereco;
        try {
            tx_endereco = "";
            Geocoder geocoder;

            // CHAMADA COM ACTIVITY
            geocoder = new Geocoder(this, Locale.getDefault());

            List<Address> addresses = geocoder.getFromLocation(Latitude, Longitude, 1);


            // Runs at most once because maxResults is 1; with no results, tx_endereco keeps its
            // empty value.
            for (Address address : addresses) {

                tx_endereco =  address.getAddressLine(0);

            }
        } catch (Exception e) {

            tx_endereco = "";

        }
        return tx_endereco;
    }

    /**
     * No items are inflated; returning true keeps the options menu enabled, but it is empty.
     */
    @Override
    @SuppressLint("NewApi")
    public boolean onCreateOptionsMenu(Menu menu){
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            // The up arrow enabled in onCreate closes the screen directly; every item, handled or
            // not, returns true.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return true;
    }
}
