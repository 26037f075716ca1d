/*
 * Runs a background Android service that tracks the device's location and regularly posts it, with
 * the first matching pickup point, to a central server. The first start command reads company and
 * user codes from the intent, registers network and GPS location listeners, starts a one-second
 * loop thread, goes foreground with a notification and fetches the point list on a separate
 * thread. Location callbacks write the coordinates, which the loop thread and the Volley request
 * later read. Each integer reply sets the next send interval in shared preferences and is
 * forwarded through the ResultReceiver. onDestroy clears the loop flag and releases the listeners
 * and the queue, and bound clients reach the service through its binder.
 */
package br.com.zaltemex.servicos;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import br.com.zaltemex.MenuPrincipalActivity;
import br.com.zaltemex.R;
import br.com.zaltemex.httpclient.jtphttpclient;
import br.com.zaltemex.interfaces.ServiceCorridaListener;
import br.com.zaltemex.obj.TabListaPontosObj;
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
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as LocationListener to receive fixes and as ServiceCorridaListener so bound clients can
 * read the status and position. Fields are written from the main thread, the loop thread, the
 * point-loading thread and Volley callbacks. None of these writes is locked, and only ck_while is
 * volatile.
 */
public class EnviaPosicaoTaxistaService extends Service implements LocationListener, ServiceCorridaListener{

    /**
     * Set only when the first start carries a positive company code, which is why onDestroy checks
     * it for null.
     */
    private LocationManager lm;
    /* GPS */
    private boolean isGPSLocationEnabled;
    /* Network */
    private boolean isNetworkLocationEnabled;

    /**
     * Preferences file holding "vl_tempo", the send interval in seconds. The response handler
     * writes it and the loop thread reads it every tick.
     */
    private static final String PREF_SERVICO_TEMPO = "VarTempoServico";
    /**
     * Preferences file that SobeVariaveis reads for the company, unit and CPF values.
     */
    private static final String PREF_NAME = "LoginPrefVeiculo";

    private Integer cd_empresa;
    private Integer cd_unidade;
    private Integer cd_usuario;
    private Integer cd_status_corrida;
    private String tx_usuario;
    private String tx_empresa;
    private String tx_imei;
    private String tx_endereco;
    private String tx_cpf;
    /**
     * Send interval in seconds. The start intent sets it, but the loop replaces it with the stored
     * preference on its next tick, so the preference decides the interval.
     */
    private Integer vl_qtde_tempo;
    /**
     * Seconds counted since the last send attempt. It is 0 after onCreate and each start command,
     * and it returns to 1 after each attempt.
     */
    private Integer vl_total;

    private double Longitude;
    /**
     * A latitude of exactly 0 is treated as "no fix yet", and the loop does not send until
     * onLocationChanged has run.
     */
    private double Latitude;
    private float Accuracy;
    private float Speed;

    /**
     * Created in onCreate and stopped in onDestroy; position requests carry a tag so they can be
     * cancelled together.
     */
    private RequestQueue rq;
    /**
     * Rebuilt on each getParams call that sees a positive company code; otherwise the previous map
     * is returned, or null if none was built yet.
     */
    private Map<String, String> params;

    /**
     * Taken from the "receiver" extra of the latest start command; each processed reply is sent to
     * it with result code 1.
     */
    private ResultReceiver rr;

    // flag para ligar/desligar o laço
    private volatile boolean ck_while;

    Context context;

    /**
     * Points with coordinates and a radius, replaced as a whole by VerificaListaPontos' thread;
     * empty until the first fetch succeeds.
     */
    private List<TabListaPontosObj> listaPontos = new ArrayList<TabListaPontosObj>();

    private ControllerServicePosicao controllerServicePosicao = new ControllerServicePosicao();

    @Override
    public IBinder onBind(Intent intent) {
        // Every binding receives the same binder instance.
        return controllerServicePosicao;
    }

    /**
     * A local binder that hands the service object itself to the client, so the client can poll
     * getStatusCorrida, getLatitude and getLongitude directly.
     */
    public class ControllerServicePosicao extends Binder{

        public ServiceCorridaListener getServiceCorridaListener(){

            return EnviaPosicaoTaxistaService.this;
        }
    }

    @Override
    public void onCreate() {
        // Counters are initialised before any start command; the status stays 0 until the first
        // integer reply.
        vl_total = 0;
        cd_status_corrida = 0;
        // Must be true before EnviaPosicao starts, or the loop thread exits at once.
        ck_while = true;
        rq = Volley.newRequestQueue(this);

        context = this;

        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("StartId ", String.valueOf(startId));
        Intent paramsRecebidos = intent;

        // startId is 1 only for the first start of this service instance. Later starts skip the
        // setup, so listeners, the loop thread and the notification are created once per instance.
        if (startId == 1) {

            // With a null intent no location listener is registered and no loop thread is started.
            if (paramsRecebidos != null) {

                // Recupera a flag de Controle de Comunicação com Activities extendidas abaixo
                Bundle dadosRecebidos = paramsRecebidos.getExtras();
                if (dadosRecebidos != null) {
                    // Bundle.getInt returns 0 for a missing key, so an intent without "cd_empresa"
                    // leaves 0 and skips location registration.
                    this.setCd_empresa(dadosRecebidos.getInt("cd_empresa"));
                    this.setCd_unidade(dadosRecebidos.getInt("cd_unidade"));
                    this.setCd_usuario(dadosRecebidos.getInt("cd_usuario"));
                    this.setTx_usuario(dadosRecebidos.getString("tx_usuario"));
                    this.setTx_empresa(dadosRecebidos.getString("tx_empresa"));

                    System.out.println(this.getCd_empresa());

                    if (this.getCd_empresa() > 0) {

                        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                        // Provider states are read once. onProviderEnabled does nothing, so a
                        // provider switched on later is not picked up by this check.
                        isGPSLocationEnabled = lm
                                .isProviderEnabled(LocationManager.GPS_PROVIDER);
                        isNetworkLocationEnabled = lm
                                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                        // Network is registered only when its provider is enabled, while GPS is
                        // registered whenever either permission is held. Both feed the same
                        // onLocationChanged, so the latest fix from either provider wins.
                        if (isNetworkLocationEnabled) {

                            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                    || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                                // Asks for a fix at most every 3000 ms with no minimum distance.
                                // The callbacks run on the thread that registered, here the main
                                // thread.
                                lm.requestLocationUpdates(
                                        LocationManager.NETWORK_PROVIDER, 3000, 0,
                                        this);
                            }
                        }

                        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                                    3000, 0, this);// Atualiza a cada 3s
                        }

                    }
                }

                // Laço para enviar a posição e fica enviando a cada X segundos
                EnviaPosicao();
            }


            // Tapping the notification opens the main menu with the same identity extras plus
            // ck_service=true, so the activity can tell the service is already running.
            Intent notificationIntent = new Intent(this, MenuPrincipalActivity.class);

            Bundle setDados = new Bundle();
            setDados.putInt("cd_empresa", this.getCd_empresa());
            setDados.putInt("cd_unidade", this.getCd_unidade());
            setDados.putInt("cd_usuario", this.getCd_usuario());
            setDados.putString("tx_usuario", this.getTx_usuario());
            setDados.putString("tx_empresa", this.getTx_empresa());
            setDados.putBoolean("ck_service", true);
            notificationIntent.putExtras(setDados);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

            Notification notification = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.iconetaxista)
                    .setContentTitle("RadioCorrida")
                    .setContentText("Em funcionamento!")
                    .build();
            notification.contentIntent = pendingIntent;

            // Keeps the service in the foreground with this notification, and the id identifies
            // that notification for later updates or removal.
            startForeground(1337, notification);

            // The point list loads in parallel with the loop. Until it arrives, getParams finds
            // the list empty and starts another fetch.
            VerificaListaPontos();
        }

        // Runs on every start, including the first: it resets the counter so the next send waits a
        // full period. A missing "vl_qtde_tempo" key gives 0.
        if (paramsRecebidos != null) {

            // Recupera a flag de Controle de Comunicação com Activities extendidas abaixo
            Bundle dadosRecebidos = paramsRecebidos.getExtras();
            if (dadosRecebidos != null) {

                this.vl_qtde_tempo = dadosRecebidos.getInt("vl_qtde_tempo");
                this.vl_total = 0;

            }
        }

        // Replaced on each start, so replies go to whichever component sent the latest start
        // command.
        rr = intent.getParcelableExtra("receiver");

        // Reloads company, unit and CPF from preferences, overwriting the company and unit codes
        // just read from the intent.
        this.SobeVariaveis();

        // If the process is killed, the system restarts the service and redelivers the last
        // intent. In the new instance startId begins at 1 again, so the full setup repeats.
        return START_REDELIVER_INTENT;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("OnDestroy Service", "Destruiu!");

        // The loop thread sees this after its current one-second sleep, so one more send can still
        // be queued.
        this.ck_while = false;

        if (lm != null && (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            lm.removeUpdates(this);

            // Cancels queued or in-flight position requests so their listeners are not called
            // after destruction.
            rq.cancelAll("tag_service_posicao_taxista");
        }
        // Stops the queue's dispatcher threads; the queue is not restarted, so the instance cannot
        // send again.
        rq.stop();

    }

    private Integer VerificaTempoPosicao(){

        SharedPreferences spTempo = getSharedPreferences(PREF_SERVICO_TEMPO, MODE_PRIVATE);

        // Returns 3 seconds when nothing has been stored yet.
        return spTempo.getInt("vl_tempo", 3);
    }


    private void AtualizaTempoPosicaoServico(Integer tempo) {

        SharedPreferences spTempo = getSharedPreferences(PREF_SERVICO_TEMPO, MODE_PRIVATE);

        SharedPreferences.Editor servicoTempo = spTempo.edit();

        servicoTempo.putInt("vl_tempo", tempo);

        // commit writes synchronously, so the loop thread sees the new interval on its next tick.
        servicoTempo.commit();

    }


    /**
     * Starts the send loop on its own thread. Example with an interval of 3: the counter goes 1,
     * 2, 3, and the first send happens at about 3 s with the counter reset to 1. After that it
     * goes 2, 3 and sends again, so later sends come roughly every 2 s. With an interval of 60
     * they come every 59 s.
     */
    private void EnviaPosicao() {

        /* Pega a posicao do taxista e envia para o servidor central */

        Thread t = new Thread() {
            public void run() {
                try {

                    while (ck_while) {

                        // Sleeping first makes each iteration one tick of about one second.
                        sleep(1000);

                        vl_total++;

                        // Re-reading the preference each tick lets a reply that changes the
                        // interval take effect within a second.
                        if (VerificaTempoPosicao() != vl_qtde_tempo){
                            vl_qtde_tempo = VerificaTempoPosicao();
                        }

                        // The else branch covers an interval lowered below the running count (for
                        // example from 60 to 3 with the counter at 10). Resetting to 1 avoids
                        // waiting for a match that would never come.
                        if (vl_total == vl_qtde_tempo) {

                            // Verifica Status da Corrida de 3 segundos ou de 60 segundos, dependendo do caso

                            vl_total = 1; // Recomeca o contador

                            // The counter is already reset here, so a tick without a fix waits a
                            // full period before trying again.
                            if (Latitude != 0) {

                                StringRequest postRequest = new StringRequest(
                                        Request.Method.POST,
                                        "http://www.servidor.example/central/posicaotaxistatransparente12112016",
                                        new Response.Listener<String>() {

                                            @Override
                                            public void onResponse(String response) {

                                                try {

                                                    String xmlResposta = response;
                                                    Log.i("XMLResposta", xmlResposta);

                                                    // Only a plain integer body is processed. Any other
                                                    // body is ignored, leaving the status, interval and
                                                    // receiver untouched.
                                                    if (Validator.isValidInteger(xmlResposta)) {

                                                        // Foi Retornado um integer e nao um xml
                                                        cd_status_corrida = GeneralParser.parseInt(xmlResposta);

                                                        Log.i("ServicePosicao - Enviou ", "Posicao" + String.valueOf(vl_qtde_tempo) + " Segs " + String.valueOf(cd_status_corrida));

                                                        // Reply mapping: 99 becomes status 3 with a 60 s
                                                        // interval, 2 keeps status 2 with 60 s, and any
                                                        // other integer keeps its value with 3 s.
                                                        if (cd_status_corrida == 99) {
                                                            cd_status_corrida = 3;
                                                            AtualizaTempoPosicaoServico(60);
                                                        }else if (cd_status_corrida == 2){
                                                            AtualizaTempoPosicaoServico(60);
                                                        }else{
                                                            AtualizaTempoPosicaoServico(3);
                                                        }

                                                        Bundle b = new Bundle();
                                                        b.putInt("cd_status_handlerGeral", cd_status_corrida);
                                                        // The interval sent here is the one in effect before
                                                        // this reply, because the field is refreshed from
                                                        // preferences only on the loop's next tick.
                                                        b.putInt("vl_tempo", vl_qtde_tempo);
                                                        b.putDouble("tx_latitude", Latitude);
                                                        b.putDouble("tx_longitude", Longitude);
                                                        rr.send(1, b);

                                                    }

                                                } catch (Exception ex) {

                                                    // If processing throws, the receiver is told status
                                                    // 0 and the local status is reset to 0.
                                                    Bundle b = new Bundle();
                                                    b.putInt("cd_status_handlerGeral", 0);
                                                    rr.send(1, b);
                                                    cd_status_corrida = 0;

                                                    System.out.println("ServicePosicao - erro1:" + ex.getClass() + "- " + ex.getMessage());
                                                }

                                            }
                                        },
                                        new Response.ErrorListener() {
                                            public void onErrorResponse1(VolleyError error) {
                                                Log.i("Script", "Erro1: " + error.getMessage());
                                            }


                                            // Network or server errors are only logged; the
                                            // counter is already reset, so the next attempt comes
                                            // after the next period.
                                            public void onErrorResponse(VolleyError error) {
                                                Log.i("Script", "Erro2: " + error.getMessage());
                                            }

                                        }) {

                                    @Override
                                    public Map<String, String> getParams() throws AuthFailureError {

                                        if (getCd_empresa() > 0) {

                                            params = new HashMap<String, String>();

                                            Integer cd_ponto = 0;

                                            // Chooses the first point in list order whose distance
                                            // is below its own radius, which need not be the
                                            // nearest; cd_ponto stays 0 when none matches.
                                            if (listaPontos != null && !listaPontos.isEmpty()){

                                                // Varre lista de Pontos em memoria

                                                for (TabListaPontosObj tl : listaPontos){

                                                    // Entries with a code of 0 or less are skipped.
                                                    if (tl.getCd_codigo() > 0) {

                                                        final Integer vl_distancia_taxista = VerificaDistanciaCalculoManual(Latitude, Longitude, GeneralParser.parseDouble(tl.getTx_latitude_ponto()), GeneralParser.parseDouble(tl.getTx_longitude_ponto()));

                                                        if (vl_distancia_taxista < tl.getVl_distancia()){

                                                            cd_ponto = tl.getCd_codigo();

                                                            break;
                                                        }

                                                    }

                                                }

                                            }else{

                                                // The fetch runs on its own thread, so the loop
                                                // below walks whatever list the field holds at this
                                                // moment.
                                                VerificaListaPontos();

                                                for (TabListaPontosObj tl : listaPontos){

                                                    if (tl.getCd_codigo() > 0) {

                                                        final Integer vl_distancia_taxista = VerificaDistanciaCalculoManual(Latitude, Longitude, GeneralParser.parseDouble(tl.getTx_latitude_ponto()), GeneralParser.parseDouble(tl.getTx_longitude_ponto()));

                                                        if (vl_distancia_taxista < tl.getVl_distancia()){

                                                            cd_ponto = tl.getCd_codigo();

                                                            break;
                                                        }

                                                    }

                                                }

                                            }

                                            // A zero company code triggers a reload from
                                            // preferences before the parameters are filled.
                                            if (getCd_empresa() == 0 || getCd_empresa() == null) {
                                                SobeVariaveis();
                                            }

                                            // String.valueOf of a null Integer yields the text
                                            // "null".
                                            params.put("cd_empresa", String.valueOf(getCd_empresa()));
                                            params.put("cd_unidade", String.valueOf(getCd_unidade()));
                                            params.put("tx_latitude", String.valueOf(Latitude));
                                            params.put("tx_longitude", String.valueOf(Longitude));
                                            // Holds whatever SobeVariaveis loaded, "" when the
                                            // preference is absent.
                                            params.put("tx_cpf", tx_cpf);
                                            params.put("cd_ponto_taxi", String.valueOf(cd_ponto));

                                            //---------Verifica endereço--------//
                                            if (LocationGeocoderEndereco()) {
                                                params.put("tx_endereco", getTx_endereco());
                                            } else {
                                                params.put("tx_endereco", "");
                                            }
                                            //---------Final Verifica Endereço--------//

                                            params.put("dt_system", UtilBean.DateSystem());
                                        }

                                        return params;
                                    }

                                    @Override
                                    public Priority getPriority() {
                                        // IMMEDIATE lets this request be dispatched ahead of
                                        // lower-priority requests waiting in the same queue.
                                        return Priority.IMMEDIATE;
                                    }

                                };


                                // The tag is what onDestroy uses to cancel pending position
                                // requests.
                                postRequest.setTag("tag_service_posicao_taxista");

                                rq.add(postRequest);
                            }

                        } else if (vl_total > vl_qtde_tempo) {
                            vl_total = 1;//Recomeca o contador
                        }

                    }
                } catch (Exception ex) {
                    // The catch is outside the while, so any exception here, including an
                    // interrupted sleep, ends the thread and sending stops until the service is
                    // created again.
                    System.out.println("ServicePosicaoPausada - erro2:" + ex.getClass() + "- " + ex.getMessage());
                }
            }
        };

        t.start();

    }

    /**
     * A variant of the loop that sends synchronously on the loop thread through jtphttpclient. It
     * keeps the interval in the field instead of preferences (30 s after reply 99, otherwise 3 s),
     * adds speed to the bundle, and on any exception reports status 0 and ends the thread.
     */
    private void EnviaPosicaoNew() {

        Thread t = new Thread() {
            public void run() {
                try {

                    while (ck_while) {

                        sleep(1000);

                        vl_total++;

                        if (vl_total == vl_qtde_tempo) {

                            vl_total = 1; // Recomeca o contador

                            if (Latitude != 0) {

                                Integer cd_ponto = 0;

                                if (listaPontos != null && !listaPontos.isEmpty()){

                                    // Varre lista de Pontos em memoria

                                    for (TabListaPontosObj tl : listaPontos){

                                        if (tl.getCd_codigo() > 0) {

                                            final Integer vl_distancia_taxista = VerificaDistanciaCalculoManual(Latitude, Longitude, GeneralParser.parseDouble(tl.getTx_latitude_ponto()), GeneralParser.parseDouble(tl.getTx_longitude_ponto()));

                                            if (vl_distancia_taxista < tl.getVl_distancia()){

                                                cd_ponto = tl.getCd_codigo();

                                                break;
                                            }

                                        }

                                    }

                                }else{

                                    VerificaListaPontos();

                                    for (TabListaPontosObj tl : listaPontos){

                                        if (tl.getCd_codigo() > 0) {

                                            final Integer vl_distancia_taxista = VerificaDistanciaCalculoManual(Latitude, Longitude, GeneralParser.parseDouble(tl.getTx_latitude_ponto()), GeneralParser.parseDouble(tl.getTx_longitude_ponto()));

                                            if (vl_distancia_taxista < tl.getVl_distancia()){

                                                cd_ponto = tl.getCd_codigo();

                                                break;
                                            }

                                        }

                                    }

                                }

                                ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
                                if (getCd_empresa() == 0 || getCd_empresa() == null) {
                                    SobeVariaveis();
                                }
                                param.add(new BasicNameValuePair("cd_empresa", String.valueOf(getCd_empresa())));
                                param.add(new BasicNameValuePair("cd_unidade", String.valueOf(getCd_unidade())));
                                param.add(new BasicNameValuePair("tx_latitude", String.valueOf(Latitude)));
                                param.add(new BasicNameValuePair("tx_longitude", String.valueOf(Longitude)));
                                param.add(new BasicNameValuePair("tx_cpf", tx_cpf));
                                param.add(new BasicNameValuePair("cd_ponto_taxi", String.valueOf(cd_ponto)));

                                //---------Verifica endereço--------//
                                param.add(new BasicNameValuePair("tx_endereco", ""));
                                param.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));

                                // Blocks the loop thread until the server answers, so the next
                                // count starts only after the reply arrives.
                                String tx_resp = jtphttpclient.EnviaHttpClient("http://www.servidor.example/central/posicaotaxistatransparente15032016", param);

                                if (Validator.isValidInteger(tx_resp)) {

                                    // Foi Retornado um integer e nao um xml
                                    cd_status_corrida = GeneralParser.parseInt(tx_resp);

                                    Log.i("ServicePosicao - Enviou ", "Posicao" + String.valueOf(vl_qtde_tempo) + " Segs " + String.valueOf(cd_status_corrida));

                                    if (cd_status_corrida == 99) {
                                        cd_status_corrida = 3;
                                        vl_qtde_tempo = 30;
                                    } else {
                                        vl_qtde_tempo = 3;
                                    }

                                    Bundle b = new Bundle();
                                    b.putInt("cd_status_handlerGeral", cd_status_corrida);
                                    b.putInt("vl_tempo", vl_qtde_tempo);
                                    b.putDouble("tx_latitude", Latitude);
                                    b.putDouble("tx_longitude", Longitude);
                                    b.putDouble("tx_speed", Speed);
                                    rr.send(1, b);

                                }

                            }

                        }

                    }
                } catch (Exception ex) {
                    Bundle b = new Bundle();
                    b.putInt("cd_status_handlerGeral", 0);
                    rr.send(1, b);
                    cd_status_corrida = 0;
                    System.out.println("ServicePosicaoPausada - erro2:" + ex.getClass() + "- " + ex.getMessage());
                }
            }
        };

        t.start();

    }


    /**
     * Missing preferences give 0 for the codes and "" for the CPF.
     */
    public void SobeVariaveis() { //Sobe as variaveis para poder enviar a Posicao

        SharedPreferences sp = getSharedPreferences(PREF_NAME, MODE_PRIVATE);

        this.setCd_empresa(sp.getInt("cd_empresa", 0));
        this.setCd_unidade(sp.getInt("cd_unidade", 0));
        this.tx_cpf = sp.getString("tx_cpf", "");


    }//End SobeVariaveis

    /* Distancia em metros entre o taxista e o ponto */

    public Integer VerificaDistancia(double tx_latitude_taxista, double tx_longitude_taxista, double tx_latitude_ponto, double tx_longitude_ponto) {

        Integer vl_distancia_taxista = 0;

        try {
            float[] t = new float[1];
            // distanceBetween writes the distance in meters into t[0]; the cast truncates, and 0
            // is returned if it throws.
            Location.distanceBetween(tx_latitude_taxista, tx_longitude_taxista, tx_latitude_ponto, tx_longitude_ponto, t);
            vl_distancia_taxista = (int) t[0];

        } catch (Exception ex) {
        }
        return vl_distancia_taxista;

    }


    /**
     * Example: two points 0.01 degrees of latitude apart on the same meridian give latDistance ≈
     * 0.00017453 rad and c ≈ 0.00017453, so 6366 × c × 1000 ≈ 1111.08, truncated to 1111 meters.
     */
    public Integer VerificaDistanciaCalculoManual(double tx_latitude_taxista, double tx_longitude_taxista, double tx_latitude_ponto, double tx_longitude_ponto) {

        // Formula de haversine, resultado em metros

        Integer vl_distancia_taxista = 0;

        try {

            final double lat1 = tx_latitude_taxista;
            final double lon1 = tx_longitude_taxista;
            final double lat2 = tx_latitude_ponto;
            final double lon2 = tx_longitude_ponto;

            final double R = 6366; // Radius of the earth

            final double latDistance = Math.toRadians(lat2 - lat1);
            final double lonDistance = Math.toRadians(lon2 - lon1);
            final double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
                    + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                    * Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
            // This is the inverse-sine form of the haversine formula; a stays within 0 to 1 for
            // real coordinates, so asin is defined.
            final double c = 2 * Math.asin(Math.sqrt(a));
            final double distance = (R * c * 1000); // convert to meters
            vl_distancia_taxista = (int) distance;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return vl_distancia_taxista;

    }

    /**
     * Only clears the address; it returns false only if the setter throws.
     */
    public boolean LocationGeocoderEndereco() {

        boolean ck_ok = true;

        try {

            setTx_endereco("");

        } catch (Exception e1) {
            ck_ok = false;
        }

        return ck_ok;
    }

    /**
     * Fetches the point list for the current company on a new thread and replaces listaPontos with
     * the parsed result. Any failure (network, XML or cast) is swallowed and the previous list
     * stays in place.
     */
    public void VerificaListaPontos(){

        Thread t = new Thread(){

            public void run(){

                try{

                    ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
                    param.add(new BasicNameValuePair("cd_empresa", String.valueOf(getCd_empresa())));
                    param.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));

                    String resp = jtphttpclient.EnviaHttpClient("http://www.servidor.example/central/listapontos", param);

                    XStream xstream = new XStream();
                    // NONE clears all permissions first. Only null, primitives and the listed
                    // classes are then allowed, so any other type in the XML makes fromXML throw.
                    xstream.addPermission(NoTypePermission.NONE);
                    xstream.addPermission(NullPermission.NULL);
                    xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
                    xstream.allowTypes(new Class[]{TabListaPontosObj.class, String.class, ArrayList.class, LinkedList.class});
                    // Each "dados" element is read as a TabListaPontosObj.
                    xstream.alias("dados", TabListaPontosObj.class);

                    // The XML root must be a list (ArrayList or LinkedList), or the cast fails and
                    // the catch drops the result.
                    List<TabListaPontosObj> l = (List<TabListaPontosObj>) xstream.fromXML(resp);

                    setListaPontos(l);

                }catch (Exception ex){

                }

            }

        };

        t.start();

    }

    @Override
    public void onLocationChanged(Location location) {
        // Stores the latest fix for other threads to read. Accuracy and speed are kept too, but
        // only speed is ever sent, and only by EnviaPosicaoNew.
        Longitude = location.getLongitude();
        Latitude = location.getLatitude();
        Accuracy = location.getAccuracy();
        Speed = location.getSpeed();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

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

    public String getTx_imei() {
        return tx_imei;
    }

    public void setTx_imei(String tx_imei) {
        this.tx_imei = tx_imei;
    }

    public String getTx_endereco() {
        return tx_endereco;
    }

    public void setTx_endereco(String tx_endereco) {
        this.tx_endereco = tx_endereco;
    }

    public List<TabListaPontosObj> getListaPontos() {
        return listaPontos;
    }

    public void setListaPontos(List<TabListaPontosObj> listaPontos) {
        this.listaPontos = listaPontos;
    }

    public Integer getVl_qtde_tempo() {
        return vl_qtde_tempo;
    }

    public void setVl_qtde_tempo(Integer vl_qtde_tempo) {
        // A value set here is replaced by the stored preference on the loop's next tick.
        this.vl_qtde_tempo = vl_qtde_tempo;
    }

    @Override
    public int getStatusCorrida() {

        // Returns the last mapped reply status, which is 0 before the first reply or after a
        // failed one.
        return cd_status_corrida;
    }

    @Override
    public double getLatitude() {
        // Stays 0 until the first fix arrives.
        return Latitude;
    }

    @Override
    public double getLongitude() {
        return Longitude;
    }

}
