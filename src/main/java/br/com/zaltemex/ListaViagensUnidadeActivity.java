/*
 * Lists the trips for the company and unit saved in the "LoginPrefVeiculo" preferences and opens
 * one when tapped. onCreate only reads the ids and sets up the exit button. The load happens in
 * onResume, so the list is fetched again, with fresh ids, each time the screen comes back to the
 * front. PopulaLista shows a blocking progress dialog, requests and parses the XML on a worker
 * thread, and hands the rows to PopulaResultLista, which binds the adapter on the UI thread.
 * Tapping a row whose code is not "0" starts ViagemActivity with that code as a String extra.
 */
package br.com.zaltemex;

import android.app.ProgressDialog;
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

import br.com.zaltemex.baseadapter.ListaViagensUnidadeAdapter;
import br.com.zaltemex.httpclient.jtphttpclient;
import br.com.zaltemex.obj.TabListaViagensUnidadeObj;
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

public class ListaViagensUnidadeActivity extends AppCompatActivity {

    private  Context context;
    private Integer cd_empresa, cd_unidade;
    /**
     * Opened by PopulaLista and closed by PopulaResultLista, the catch block or onDestroy. Each
     * load replaces it with a new dialog.
     */
    ProgressDialog progressDialog;

    /**
     * The same preferences file as ListaMensagemBXActivity, so both screens show data for the same
     * company and unit.
     */
    private static final String PREF_NAME = "LoginPrefVeiculo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listaviagensunidades);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tb_lista_viagens_unidades);
        mToolbar.setTitle("BaixadaTaxi");
        mToolbar.setSubtitle("Minhas Viagens");
        mToolbar.setLogo(R.drawable.iconetaxista);
        mToolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        setSupportActionBar(mToolbar);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        context = this;

        SharedPreferences sp = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        cd_empresa = sp.getInt("cd_empresa",0);
        cd_unidade = sp.getInt("cd_unidade",0);

        Button btSair = (Button) findViewById(R.id.btSairViagensUnidades);
        btSair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListaViagensUnidadeActivity.this.finish();
            }
        });
    }


    public void PopulaLista(){

        progressDialog = ProgressDialog.show(this, "Processando...", "Por favor, aguarde!", false, true);
        // The dialog is created as cancelable and then made non-cancelable, so the user cannot
        // close it with back; only the code closes it.
        progressDialog.setCancelable(false);

        new Thread(){
            public void run() {
                try{

                    ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
                    parametros.add(new BasicNameValuePair("cd_empresa", String.valueOf(cd_empresa)));
                    parametros.add(new BasicNameValuePair("cd_unidade", String.valueOf(cd_unidade)));
                    parametros.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));

                    // Blocks this worker thread until the reply string is returned. The reply
                    // should be XML with a collection of "dados" elements at the root.
                    String resp = jtphttpclient.EnviaHttpClient("http://www.servidor.example/baixadataxi/listaviagensunidade", parametros);

                    XStream xstream = new XStream();
                    // NONE removes every permission first. Any type not allowed below makes
                    // fromXML throw, which ends in the catch block.
                    xstream.addPermission(NoTypePermission.NONE);
                    xstream.addPermission(NullPermission.NULL);
                    xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
                    xstream.allowTypeHierarchy(Collection.class);
                    xstream.allowTypeHierarchy(Date.class);
                    xstream.allowTypes(new Class[]{String.class, TabListaViagensUnidadeObj.class});
                    // Maps each "dados" element to a trip object.
                    xstream.alias("dados", TabListaViagensUnidadeObj.class);
                    List<TabListaViagensUnidadeObj> l = (List<TabListaViagensUnidadeObj>)xstream.fromXML(resp);

                    ArrayList<TabListaViagensUnidadeObj> listaCorridas = new ArrayList<TabListaViagensUnidadeObj>();

                    // Copies five fields from each parsed trip into a new object: trip code,
                    // client, name, date-time text and status.
                    for(TabListaViagensUnidadeObj tl:l){
                        TabListaViagensUnidadeObj t = new TabListaViagensUnidadeObj();
                        t.setCd_viagem(tl.getCd_viagem());
                        t.setTx_cliente(tl.getTx_cliente());
                        t.setTx_nome(tl.getTx_nome());
                        t.setTx_data_hora(tl.getTx_data_hora());
                        t.setCd_status(tl.getCd_status());

                        listaCorridas.add(t);
                    }

                    PopulaResultLista(listaCorridas);

                }catch(Exception ex){
                    // On any failure the dialog is closed and the error is only logged, so any
                    // earlier list stays on screen.
                    progressDialog.dismiss();
                    Log.i("Erro Lista Viagens Unidade",String.valueOf(ex.getMessage()));
                }
            }
        }.start();

    }

    /**
     * Takes a finished list. The binding is posted to the UI thread, so this can be called from
     * the worker thread.
     */
    public void PopulaResultLista(final ArrayList<TabListaViagensUnidadeObj> listaCorridas){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                ListView lv = (ListView) findViewById(R.id.lvViagensUnidades);
                lv.setAdapter(new ListaViagensUnidadeAdapter(context, listaCorridas));
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            TextView cd_corrida = (TextView) view.findViewById(R.id.lstViagensUnidadesCdViagem);

                            // "0" rows do nothing. For example, a row showing "42" starts
                            // ViagemActivity with the extra cd_corrida = "42" as a String, not as
                            // an int as on the message screen.
                            if(!cd_corrida.getText().toString().equals("0")){

                                Intent MinhaCorrida = new Intent(ListaViagensUnidadeActivity.this, ViagemActivity.class);
                                Bundle parametro = new Bundle();
                                parametro.putString("cd_corrida", cd_corrida.getText().toString());
                                MinhaCorrida.putExtras(parametro);
                                startActivity(MinhaCorrida);

                            }
                    }
                });
            }
        });

        progressDialog.dismiss();
    }

    /**
     * Does not call super, so the back key is ignored and the exit button is the way out.
     */
    public void onBackPressed() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the ids again on every resume so the reload uses values changed while the screen
        // was away.
        SharedPreferences sp = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        cd_empresa = sp.getInt("cd_empresa",0);
        cd_unidade = sp.getInt("cd_unidade",0);
        // This is the only place the trip list is loaded, and each call opens a new progress
        // dialog.
        PopulaLista();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // progressDialog is set by the PopulaLista call in onResume, which runs before the
        // activity can be destroyed in the normal lifecycle.
        progressDialog.dismiss();
    }

}
