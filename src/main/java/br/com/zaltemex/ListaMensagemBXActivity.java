/*
 * Shows the messages for the company and unit saved in the "LoginPrefVeiculo" preferences.
 * onCreate and onResume both read the two ids from preferences and call PopulaLista. PopulaLista
 * sends the ids with a date string on a worker thread, turns the XML reply into message objects
 * with XStream, and passes copies of them to PopulaResultLista. PopulaResultLista binds the
 * ListView on the UI thread. Tapping a row whose hidden code is not "0" opens MensagemBXActivity
 * with that code. The back key does nothing, so the exit button is the way out.
 */
package br.com.zaltemex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import br.com.zaltemex.baseadapter.ListaMensagensBXAdapter;
import br.com.zaltemex.httpclient.jtphttpclient;
import br.com.zaltemex.obj.TabMensagensBXObj;
import br.com.zaltemex.util.GeneralParser;
import br.com.zaltemex.util.UtilBean;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ListaMensagemBXActivity extends AppCompatActivity{

    /**
     * Holds the activity so the adapter built inside the UI runnable gets a Context; inside that
     * anonymous class, this would mean the runnable.
     */
    private  Context context;
    /**
     * Company and unit ids read from preferences. They are 0 when the keys were never written, and
     * are then sent to the server as "0".
     */
    private Integer cd_empresa, cd_unidade;
    /**
     * ListaViagensUnidadeActivity reads the same preferences file, so both screens use the same
     * ids.
     */
    private static final String PREF_NAME = "LoginPrefVeiculo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listamensagens);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tb_lista_mensagens);
        mToolbar.setTitle("BaixadaTaxi");
        mToolbar.setSubtitle("Lista de Notificações");
        mToolbar.setLogo(R.drawable.iconetaxista);
        mToolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        setSupportActionBar(mToolbar);
        // Keeps the display awake while this screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        context = this;

        SharedPreferences sp = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        cd_empresa = sp.getInt("cd_empresa",0);
        cd_unidade = sp.getInt("cd_unidade",0);

        // onResume runs right after onCreate and loads again, so on first start two requests run
        // at once, and whichever finishes last sets the adapter.
        PopulaLista();

        Button btSair = (Button) findViewById(R.id.btSairMensagensBX);
        btSair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListaMensagemBXActivity.this.finish();
            }
        });

    }

    public void PopulaLista(){

        // The request blocks until the reply arrives, so it runs off the main thread, where
        // Android does not allow network calls.
        new Thread(){
            public void run() {
                try{

                    ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
                    parametros.add(new BasicNameValuePair("cd_empresa", String.valueOf(cd_empresa)));
                    parametros.add(new BasicNameValuePair("cd_unidade", String.valueOf(cd_unidade)));
                    parametros.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));

                    // Returns the reply body as a string. It is expected to be XML with a
                    // collection at the root and one "dados" element for each message.
                    String resp = jtphttpclient.EnviaHttpClient("http://www.servidor.example/baixadataxi/listamensagensbx", parametros);

                    XStream xstream = new XStream();
                    // NONE first removes every type permission, so only the types allowed below
                    // can be built. Any other type in the XML makes fromXML throw, and the catch
                    // below handles it.
                    xstream.addPermission(NoTypePermission.NONE);
                    xstream.addPermission(NullPermission.NULL);
                    xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
                    xstream.allowTypeHierarchy(Collection.class);
                    xstream.allowTypeHierarchy(Date.class);
                    xstream.allowTypes(new Class[]{String.class, TabMensagensBXObj.class});
                    // Maps the "dados" element name to the message class, so each entry becomes a
                    // TabMensagensBXObj.
                    xstream.alias("dados", TabMensagensBXObj.class);
                    // Unchecked cast: if the root is not a List, the ClassCastException also ends
                    // up in the catch.
                    List<TabMensagensBXObj> l = (List<TabMensagensBXObj>)xstream.fromXML(resp);

                    ArrayList<TabMensagensBXObj> listaMensagens = new ArrayList<TabMensagensBXObj>();

                    // Builds a new object for each parsed entry and copies exactly five fields:
                    // code, title, text, read-confirmation flag and date.
                    for(TabMensagensBXObj tl:l){
                        TabMensagensBXObj t = new TabMensagensBXObj();
                        t.setCd_codigo(tl.getCd_codigo());
                        t.setTx_titulo(tl.getTx_titulo());
                        t.setTx_mensagem(tl.getTx_mensagem());
                        t.setCk_confirmacao_leitura(tl.getCk_confirmacao_leitura());
                        t.setDt_mensagem(tl.getDt_mensagem());

                        listaMensagens.add(t);
                    }

                    // Hands over the finished list only after every entry is copied, so the UI
                    // never sees a half-filled list.
                    PopulaResultLista(listaMensagens);

                }catch(Exception e){
                    // Any failure is only logged and the list is left as it was.
                    Log.i("Erro Lista Viagens Unidade",String.valueOf(e.getMessage()));
                }
            }
        }.start();

    }

    /**
     * Can be called from any thread, because the adapter and the click listener are set inside a
     * runnable posted to the UI thread.
     */
    public void PopulaResultLista(final ArrayList<TabMensagensBXObj> listaMensagens){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                ListView lv = (ListView) findViewById(R.id.lvMensagensBX);
                lv.setAdapter(new ListaMensagensBXAdapter(context, listaMensagens));
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Reads the code from the tapped row's view, not from the list by
                        // position, so it depends on the adapter writing the code into this
                        // TextView.
                        TextView cd_mensagem = (TextView) view.findViewById(R.id.lstMensagemBXCdMensagem);

                        // Rows showing "0" open nothing. For example, a row showing "17" starts
                        // MensagemBXActivity with the int extra cd_mensagem = 17.
                        if(!cd_mensagem.getText().toString().equals("0")){

                            Intent MensagemBX = new Intent(ListaMensagemBXActivity.this, MensagemBXActivity.class);
                            Bundle parametro = new Bundle();
                            parametro.putInt("cd_mensagem", GeneralParser.parseInt(cd_mensagem.getText().toString()));
                            MensagemBX.putExtras(parametro);
                            startActivity(MensagemBX);

                        }
                    }
                });
            }
        });
    }

    /**
     * Does not call super, so the back key is ignored.
     */
    public void onBackPressed() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the ids again so that values changed while the screen was paused are used for this
        // reload.
        SharedPreferences sp = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        cd_empresa = sp.getInt("cd_empresa",0);
        cd_unidade = sp.getInt("cd_unidade",0);
        PopulaLista();
    }


}
