/*
 * Lets the user pick a notification from a server list and send it for the ride id (cd_corrida)
 * received in the launching Intent. onCreate reads the "cd_corrida" extra, falling back to 0, and
 * passes it to PopulaLista. PopulaLista fetches and parses the list off the main thread and then
 * binds a SimpleAdapter on the UI thread. Tapping a row calls EnviaNotificacao with the ride id
 * and the row's code, then closes the screen at once without waiting for the send. The back key is
 * ignored, so the exit button or a tap is the way out.
 */
package br.com.zaltemex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zaltemex.httpclient.jtphttpclient;
import br.com.zaltemex.obj.TabListaNotificacoesObj;
import br.com.zaltemex.util.GeneralParser;
import br.com.zaltemex.util.UtilBean;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ListaNotificacoesActivity extends AppCompatActivity {

    AlertDialog.Builder Alert;
    ProgressDialog progressDialog;
    Bundle dadosRecebidos;
    Button btSair;

    private Integer cd_corrida;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listanotificacoes);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tb_lista_notificacoes);
        mToolbar.setTitle("BaixadaTaxi");
        mToolbar.setSubtitle("Lista de Notificações");
        mToolbar.setLogo(R.drawable.iconetaxista);
        mToolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        setSupportActionBar(mToolbar);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent paramsRecebidos = getIntent();
        dadosRecebidos = paramsRecebidos.getExtras();

        // Stays 0 when the Intent carries no extras. This local variable, not the field of the
        // same name, is what reaches PopulaLista.
        Integer cd_corrida = 0;

        if(paramsRecebidos != null){
            dadosRecebidos = paramsRecebidos.getExtras();
            if(dadosRecebidos != null){
                // Bundle.getInt returns 0 when the key is missing, so a missing extra gives the
                // same value as no extras at all.
                cd_corrida = dadosRecebidos.getInt("cd_corrida");
            }
        }

        btSair = (Button) findViewById(R.id.btSair);
        btSair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListaNotificacoesActivity.this.finish();
            }
        });

        // The ride id is passed as a final parameter so the row click handler, created later on
        // the UI thread, can still use it.
        PopulaLista(cd_corrida);


    }

    /**
     * Like the other lists, the request and the parsing run on a worker thread, and only the
     * finished list is handed to the UI thread.
     */
    public void PopulaLista(final Integer cd_corrida){

        new Thread(){
            public void run() {
                try{

                    // Each row is a map from column key to text, which is the form SimpleAdapter
                    // takes.
                    ArrayList<HashMap<String, String>> notificacoes = new ArrayList<HashMap<String, String>>();

                    ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
                    // Only the date string is sent; this request carries no company, unit or ride
                    // id.
                    parametros.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));

                    String resp = jtphttpclient.EnviaHttpClient("http://www.servidor.example/baixadataxi/listanotificacoes",parametros);

                    XStream xstream = new XStream();
                    // The same whitelist as the other list screens: only null, primitives,
                    // collections, dates, String and the notification class may be built from the
                    // reply.
                    xstream.addPermission(NoTypePermission.NONE);
                    xstream.addPermission(NullPermission.NULL);
                    xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
                    xstream.allowTypeHierarchy(Collection.class);
                    xstream.allowTypeHierarchy(Date.class);
                    xstream.allowTypes(new Class[]{String.class, TabListaNotificacoesObj.class});
                    xstream.alias("dados", TabListaNotificacoesObj.class);
                    List<TabListaNotificacoesObj> l = (List<TabListaNotificacoesObj>)xstream.fromXML(resp);

                    for(TabListaNotificacoesObj tl:l){
                        HashMap<String, String> lista = new HashMap<String, String>();
                        lista.put("cd_codigo", String.valueOf(tl.getCd_codigo()));
                        lista.put("tx_notificacao", tl.getTx_notificacao());

                        notificacoes.add(lista);
                    }

                    // The list is filled completely before this runnable captures it, so the UI
                    // thread never reads a list that is still being built.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String[] from = {"cd_codigo","tx_notificacao"};
                            int layout = R.layout.listanotificacoes;
                            ListView lv = (ListView) findViewById(R.id.lv);
                            // Keys and view ids pair by position: cd_codigo goes to t2 and
                            // tx_notificacao goes to t1. So t2 holds the code and t1 holds the
                            // visible text.
                            lv.setAdapter(new SimpleAdapter(ListaNotificacoesActivity.this, notificacoes, layout, from, new int[]{R.id.t2, R.id.t1}));
                            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    TextView t1 = (TextView)view.findViewById(R.id.t1);
                                    TextView t2 = (TextView)view.findViewById(R.id.t2);
                                    // The code is read back from t2's text and parsed. For
                                    // example, a row built from cd_codigo 5 shows "5" in t2 and
                                    // sends notification 5 for the ride.
                                    EnviaNotificacao(cd_corrida, GeneralParser.parseInt(t2.getText().toString()));
                                    // Runs right after the send thread starts. The send goes on by
                                    // itself and its result is never shown to the user.
                                    ListaNotificacoesActivity.this.finish();
                                }
                            });
                        }
                    });

                }catch(Exception e){
                    Log.i("Erro Lista Notificacao",String.valueOf(e.getMessage()));
                }
            }
        }.start();
    }

    /**
     * Posts the ride id, the notification id and the date on a new thread. The reply is ignored
     * and errors are only logged, so the caller gets no result back.
     */
    public void EnviaNotificacao(final Integer cd_corrida, final Integer cd_notificacao){

        new Thread(){
            public void run() {
                try{

                    ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
                    param.add(new BasicNameValuePair("cd_corrida", String.valueOf(cd_corrida)));
                    param.add(new BasicNameValuePair("cd_notificacao", String.valueOf(cd_notificacao)));
                    param.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));

                    jtphttpclient.EnviaHttpClient("http://www.servidor.example/baixadataxi/envianotificacaotaxista",param);

                }catch(Exception e){
                    Log.i("Erro Lista EnviaNotificacao",String.valueOf(e.getMessage()));
                }
            }
        }.start();
    }

    /**
     * Binds the same column mapping as PopulaLista, but a tap only shows the row's code in a
     * toast. It works on views directly, so it must be called on the UI thread.
     */
    public void MontaLista(final ArrayList<HashMap<String, String>> notificacoes){
                    String[] from = {"cd_codigo","tx_notificacao"};
                    int layout = R.layout.listanotificacoes;
                    ListView lv = (ListView) findViewById(R.id.lv);
                    lv.setAdapter(new SimpleAdapter(this, notificacoes, layout, from, new int[]{R.id.t2, R.id.t1}));
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            TextView t1 = (TextView)view.findViewById(R.id.t1);
                            TextView t2 = (TextView)view.findViewById(R.id.t2);
                            Toast.makeText(getApplicationContext(),t2.getText().toString(),Toast.LENGTH_SHORT).show();

                        }
                    });
    }

    /**
     * For messages whose what is 1, shows an alert with the "tx_titulo" and "tx_mensagem" strings
     * from the message's data bundle; other what values are ignored. The no-argument Handler binds
     * to the Looper of the thread that creates the activity.
     */
    private Handler mhandlerErro = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    AlertDialog.Builder Alert = new AlertDialog.Builder(ListaNotificacoesActivity.this);
                    Alert.setTitle(msg.getData().getString("tx_titulo"));
                    Alert.setMessage(msg.getData().getString("tx_mensagem"));
                    Alert.setNeutralButton("OK", null);
                    Alert.show();
                    break;
            }
        }
    };

    /**
     * Does not call super, so the back key does nothing here.
     */
    public void onBackPressed() {

    }

    /**
     * Lifecycle hooks that only log before and after the default handling.
     */
    protected void onStop() {
        super.onStop();
        Log.i("Stop", "Parou!Fechei");
    }

    public void onDestroy() {
        super.onDestroy();
        Log.i("Destroy", "Destruiu!");

    }
}
