/*
 * Shows a vehicle unit's financial data on four tabs: a monthly summary, a credit account, a
 * per-day ride list and a BXPay list. Each tab has a PopulaLista method that opens a blocking
 * progress dialog and starts a worker thread. That thread posts the company and unit codes read
 * from shared preferences, plus any dates chosen in spinners, parses the XML reply with XStream
 * and hands the rows to a matching PopulaResult method. The PopulaResult method binds a fresh
 * adapter on the UI thread and dismisses the dialog. Tab switches and the two search buttons
 * trigger reloads, and onCreate loads the summary tab once at start.
 */
package br.com.zaltemex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;

import br.com.zaltemex.baseadapter.FinanBXPayAdapter;
import br.com.zaltemex.baseadapter.FinanContaCreditosUnidadeAdapter;
import br.com.zaltemex.baseadapter.FinanGeralCorridasAdapter;
import br.com.zaltemex.baseadapter.FinanResumoCorridasAdapter;
import br.com.zaltemex.httpclient.jtphttpclient;
import br.com.zaltemex.obj.TabFinanBXPayObj;
import br.com.zaltemex.obj.TabFinanContaCreditosUnidadeObj;
import br.com.zaltemex.obj.TabFinanGeralCorridasObj;
import br.com.zaltemex.obj.TabFinanResumoCorridasObj;
import br.com.zaltemex.util.GeneralParser;
import br.com.zaltemex.util.UtilBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FinanceiroActivity extends AppCompatActivity {

	private Toolbar mToolbar;
    /**
     * Shared by all four loaders: each call replaces it with a new dialog, and a worker thread
     * later dismisses whatever dialog the field holds at that moment, not necessarily the one its
     * own call opened.
     */
    ProgressDialog progressDialog;

    private Context context;

    /**
     * Read once in onCreate and sent with every request; both stay 0 when the preferences hold no
     * saved value.
     */
    private Integer cd_empresa;
    private Integer cd_unidade;

    /**
     * Filter inputs; worker threads read the selected items as text while building a request, so a
     * reload uses whatever is selected when the thread runs.
     */
    Spinner sPinnerResumoCorridasMes;
    Spinner sPinnerResumoCorridasAno;
    Spinner sPinnerGeralCorridasDia;
    Spinner sPinnerGeralCorridasMes;
    Spinner sPinnerGeralCorridasAno;

    /**
     * Preferences file, opened in private mode, from which cd_empresa and cd_unidade are read.
     */
    private static final String PREF_NAME = "LoginPrefVeiculo";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
	     setContentView(R.layout.activity_financeiro);

        // Keeps the display awake while this activity is in the foreground.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	     // Kept so the adapters built inside Runnables get the activity, since there `this` would
	     // be the Runnable.
	     context = this;
	       
	     mToolbar = (Toolbar) findViewById(R.id.tb_financeiro);
	     mToolbar.setTitle("BaixadaTaxi");
	     mToolbar.setSubtitle("Gestão do Veiculo");
	     // This color is replaced by a drawable every time onResume runs.
	     mToolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary)); 
	     setSupportActionBar(mToolbar);
	     // The home arrow enabled here is handled in onOptionsItemSelected, which closes the
	     // activity.
	     getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	     
	     SharedPreferences sp = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
	     
	     cd_empresa = sp.getInt("cd_empresa", 0);
	     cd_unidade = sp.getInt("cd_unidade", 0);
	     
	     try{
	    	
	    	 TabHost abas = (TabHost) findViewById(R.id.tabhost);
	    	 // setup() is required before addTab when the TabHost is taken from the layout with
	    	 // findViewById.
	    	 abas.setup();

             // The tags aba1 to aba4 are the ids the change listener compares, so renaming one
             // here means renaming it there too.
             TabHost.TabSpec descritor = abas.newTabSpec("aba1");
             descritor.setContent(R.id.FinanceiroViewResumoCorridas);
             descritor.setIndicator("RESUMO");
             abas.addTab(descritor);

             descritor = abas.newTabSpec("aba2");
             descritor.setContent(R.id.FinanceiroViewContaCorrente);
             descritor.setIndicator("C/CORRENTE");
             abas.addTab(descritor);

             descritor = abas.newTabSpec("aba3");
             descritor.setContent(R.id.FinanceiroViewGeralCorridas);
             descritor.setIndicator("GERAL");
             abas.addTab(descritor);

             descritor = abas.newTabSpec("aba4");
             descritor.setContent(R.id.FinanceiroBXPay);
             descritor.setIndicator("BXPay");
             abas.addTab(descritor);
	         
             // Fires only when the tab changes, so the first tab is loaded by the explicit call at
             // the end of onCreate; every switch issues a new request with no caching.
             abas.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
	            @Override
	            public void onTabChanged(String tabId) {
	               if(tabId.equals("aba1")){  
	            	   PopulaListaResumoCorridas();
	               }else if(tabId.equals("aba2")){   
	            	   PopulaListaContaCreditosUnidade();
	               }else if(tabId.equals("aba3")){    
		              PopulaListaGeralCorridas();
		           }else if(tabId.equals("aba4")){
                   PopulaListaBxPay();
               }
	            }
            });
	         
	     }catch(Exception ex){
	    	 // Any failure while building the tabs is logged with a generic text and onCreate goes
	    	 // on, so the buttons and spinners are still set up.
	    	 Log.i("FinanceiroActivity","Erro");
	     }

        // Reloads the GERAL list with the day, month and year currently selected in its spinners.
        ImageButton btGeralCorridas = (ImageButton) findViewById(R.id.btFinaGeralLocalizar);
        btGeralCorridas.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PopulaListaGeralCorridas();
            }
        });

        // Reloads the RESUMO list with the month and year currently selected in its spinners.
        ImageButton btResumoCorridas = (ImageButton) findViewById(R.id.btFinaResumoCorridasLocalizar);
        btResumoCorridas.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PopulaListaResumoCorridas();
            }
        });

        sPinnerResumoCorridasMes = (Spinner) findViewById(R.id.spinnerFinanResumoCorridasMes);
        sPinnerResumoCorridasAno = (Spinner) findViewById(R.id.spinnerFinanResumoCorridasAno);

        sPinnerGeralCorridasDia = (Spinner) findViewById(R.id.spinnerFinanGeralCorridasDia);
        sPinnerGeralCorridasMes = (Spinner) findViewById(R.id.spinnerFinanGeralCorridasMes);
        sPinnerGeralCorridasAno = (Spinner) findViewById(R.id.spinnerFinanGeralCorridasAno);

        // Today's date is formatted three times and parsed back; the "d" and "M" patterns give no
        // leading zero, so 5 March yields 5 and 3.
        Integer dia = GeneralParser.parseInt(GeneralParser.format_date("d", new Date()));
        Integer mes = GeneralParser.parseInt(GeneralParser.format_date("M", new Date()));
        Integer ano = GeneralParser.parseInt(GeneralParser.format_date("yyyy", new Date()));

        // Spinner positions are zero-based and are taken to list days and months from 1 in order:
        // on day 15 position 14 is selected, in March position 2.
        sPinnerGeralCorridasDia.setSelection(dia - 1);
        sPinnerGeralCorridasMes.setSelection(mes - 1);

        // The year is matched by its text rather than by offset; the cast requires the spinner's
        // adapter to be an ArrayAdapter, and getPosition returns -1 when the year is not in the
        // list.
        sPinnerGeralCorridasAno.setSelection(((ArrayAdapter<CharSequence>) sPinnerGeralCorridasAno.getAdapter()).getPosition(String.valueOf(ano)));

        sPinnerResumoCorridasMes.setSelection(mes - 1);

        sPinnerResumoCorridasAno.setSelection(((ArrayAdapter<CharSequence>) sPinnerResumoCorridasAno.getAdapter()).getPosition(String.valueOf(ano)));

        // Initial load of the RESUMO tab, which the tab listener does not trigger on creation.
        PopulaListaResumoCorridas();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the rounded toolbar drawable always wins over the color set in
		// onCreate.
		mToolbar.setBackgroundResource(R.drawable.toolbar_rounded_corners);
	}

    @SuppressLint("NewApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returns true without inflating any menu resource, so the toolbar shows no menu items and
        // keeps only the home arrow.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes the activity; every item, handled or not, is reported as consumed
        // by returning true.
        if(item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
	
	/**
	 * Loads the BXPay tab, sending only the company and unit codes and dt_system, with no date
	 * filter from the spinners.
	 */
	public void PopulaListaBxPay() {
        progressDialog = ProgressDialog.show(FinanceiroActivity.this, "Processando...",
                "Por favor, aguarde!", false, true);
        // Overrides the cancelable=true passed to show, so the back key cannot close the dialog
        // and only the dismiss calls below end it.
        progressDialog.setCancelable(false);

        // The request runs off the UI thread because Android rejects network access on the main
        // thread.
        new Thread(){
            @Override
            public void run(){

                try {

                    ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
                    parametros.add(new BasicNameValuePair("cd_empresa", String.valueOf(cd_empresa)));
                    parametros.add(new BasicNameValuePair("cd_unidade", String.valueOf(cd_unidade)));
                    parametros.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));

                    // The reply is taken as a whole XML string; any transport error is thrown and
                    // handled by the catch below.
                    String resp = jtphttpclient.EnviaHttpClient("http://api.example/servicos/listabxpay" , parametros);

                    com.thoughtworks.xstream.XStream xstream = new com.thoughtworks.xstream.XStream();
                    // Maps each <dados> element to the row class, so the reply is expected to be a
                    // list whose entries are dados elements.
                    xstream.alias("dados", TabFinanBXPayObj.class);
                    // Done before fromXML so the XStream instance is configured for this row class
                    // when parsing starts.
                    LoginMain.configuraTiposPermitidos(xstream, TabFinanBXPayObj.class);
                    // Unchecked cast: a reply whose root is not a list throws ClassCastException,
                    // which the catch below handles.
                    List<TabFinanBXPayObj> l = (List<TabFinanBXPayObj>)xstream.fromXML(resp);
                    ArrayList<TabFinanBXPayObj> listaCorridas = new ArrayList<>();
                    // Each parsed row is copied field by field into a new object, so only the six
                    // fields set here reach the adapter; an empty reply gives an empty list and an
                    // empty list view.
                    for(Iterator<TabFinanBXPayObj> i = l.iterator(); i.hasNext();) {
                        TabFinanBXPayObj t = i.next();
                        TabFinanBXPayObj ct = new TabFinanBXPayObj();
                        ct.setCd_corrida(t.getCd_corrida());
                        ct.setDt_solicitacao(t.getDt_solicitacao());
                        ct.setVl_corrida(t.getVl_corrida());
                        ct.setVl_bx(t.getVl_bx());
                        ct.setVl_credito(t.getVl_credito());
                        ct.setCk_bloqueado(t.getCk_bloqueado());
                        listaCorridas.add(ct);
                    }

                    // Called on the worker thread; the method itself moves the view work onto the
                    // UI thread.
                    PopulaResultListaBXPay(listaCorridas);

                } catch (Exception ex) {
                    // On any failure the dialog is closed and the message logged, with
                    // String.valueOf turning a null message into "null"; the list view keeps its
                    // previous adapter.
                    progressDialog.dismiss();
                    Log.i("Erro Lista BXPay" , String.valueOf(ex.getMessage()));
                }

            }
        }.start();
    }

    /**
     * Posts the adapter binding to the UI thread, then dismisses the dialog from the calling
     * thread right after posting, which can happen before the posted Runnable has run.
     */
    public void PopulaResultListaBXPay(final ArrayList<TabFinanBXPayObj> listaCorridas) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                ListView lv = (ListView) findViewById(R.id.ListFinanceiroBXPay);
                // A new adapter is built on every load, so the previous rows are replaced entirely
                // rather than merged.
                lv.setAdapter(new FinanBXPayAdapter(context, listaCorridas));
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    }
                });
            }
        });

        progressDialog.dismiss();
    }

    /**
     * Loads the GERAL tab for one day, sending the day, month and year chosen in its three
     * spinners.
     */
    public void PopulaListaGeralCorridas() {
        progressDialog = ProgressDialog.show(FinanceiroActivity.this, "Processando...",
                "Por favor, aguarde!", false, true);
        // Same override as in the BXPay loader: the dialog cannot be cancelled by the user.
        progressDialog.setCancelable(false);

        new Thread(){
            @Override
            public void run(){

                try {

                    ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
                    parametros.add(new BasicNameValuePair("cd_empresa", String.valueOf(cd_empresa)));
                    parametros.add(new BasicNameValuePair("cd_unidade", String.valueOf(cd_unidade)));
                    // String.valueOf turns a missing selection into the text "null" rather than
                    // throwing.
                    parametros.add(new BasicNameValuePair("tx_dia", String.valueOf(sPinnerGeralCorridasDia.getSelectedItem())));
                    parametros.add(new BasicNameValuePair("tx_mes", String.valueOf(sPinnerGeralCorridasMes.getSelectedItem())));
                    parametros.add(new BasicNameValuePair("tx_ano", String.valueOf(sPinnerGeralCorridasAno.getSelectedItem())));

                    parametros.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));

                    // Runs on the worker thread; parsing below only starts after the full reply is
                    // received.
                    String resp = jtphttpclient.EnviaHttpClient("http://api.example/servicos/listacorridasveiculo" , parametros);

                    com.thoughtworks.xstream.XStream xstream = new com.thoughtworks.xstream.XStream();
                    xstream.alias("dados", TabFinanGeralCorridasObj.class);
                    LoginMain.configuraTiposPermitidos(xstream, TabFinanGeralCorridasObj.class);
                    List<TabFinanGeralCorridasObj> l = (List<TabFinanGeralCorridasObj>)xstream.fromXML(resp);
                    ArrayList<TabFinanGeralCorridasObj> listaCorridas = new ArrayList<>();
                    // Copies four fields of each parsed ride; fields not set here are left at the
                    // new object's defaults.
                    for(Iterator<TabFinanGeralCorridasObj> i = l.iterator(); i.hasNext();) {
                        TabFinanGeralCorridasObj t = i.next();
                        TabFinanGeralCorridasObj ct = new TabFinanGeralCorridasObj();
                        ct.setCd_corrida(t.getCd_corrida());
                        ct.setDt_corrida(t.getDt_corrida());
                        ct.setTx_tipo_pagamento(t.getTx_tipo_pagamento());
                        ct.setVl_corrida(t.getVl_corrida());
                        listaCorridas.add(ct);
                    }

                    PopulaResultListaGeralCorridas(listaCorridas);

                } catch (Exception ex) {
                    progressDialog.dismiss();
                    Log.i("Erro Lista Notificacao" , String.valueOf(ex.getMessage()));
                }

            }
        }.start();
    }

    /**
     * Binds the GERAL list on the UI thread; the dismiss after the post runs on the worker thread.
     */
    public void PopulaResultListaGeralCorridas(final ArrayList<TabFinanGeralCorridasObj> listaCorridas) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                ListView lv = (ListView) findViewById(R.id.ListFinanceiroGeralCorridas);
                lv.setAdapter(new FinanGeralCorridasAdapter(context, listaCorridas));
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    }
                });
            }
        });

        progressDialog.dismiss();
    }

    /**
     * Loads the RESUMO tab for a month and year taken from its two spinners; day is not sent.
     */
    public void PopulaListaResumoCorridas() {
        progressDialog = ProgressDialog.show(FinanceiroActivity.this, "Processando...",
                "Por favor, aguarde!", false, true);
        progressDialog.setCancelable(false);

        new Thread(){
            @Override
            public void run(){

                try {

                    ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
                    parametros.add(new BasicNameValuePair("cd_empresa", String.valueOf(cd_empresa)));
                    parametros.add(new BasicNameValuePair("cd_unidade", String.valueOf(cd_unidade)));
                    // Month and year are sent as the spinner texts, so their format is whatever
                    // the spinner entries hold.
                    parametros.add(new BasicNameValuePair("tx_mes", String.valueOf(sPinnerResumoCorridasMes.getSelectedItem())));
                    parametros.add(new BasicNameValuePair("tx_ano", String.valueOf(sPinnerResumoCorridasAno.getSelectedItem())));
                    parametros.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));

                    String resp = jtphttpclient.EnviaHttpClient("http://api.example/servicos/listaresumocorridas" , parametros);

                    com.thoughtworks.xstream.XStream xstream = new com.thoughtworks.xstream.XStream();
                    xstream.alias("dados", TabFinanResumoCorridasObj.class);
                    LoginMain.configuraTiposPermitidos(xstream, TabFinanResumoCorridasObj.class);
                    // Same unchecked cast and list expectation as the other loaders.
                    List<TabFinanResumoCorridasObj> l = (List<TabFinanResumoCorridasObj>)xstream.fromXML(resp);
                    ArrayList<TabFinanResumoCorridasObj> listaCorridas = new ArrayList<>();
                    // Copies five summary fields per row, one row per service as returned by the
                    // reply.
                    for(Iterator<TabFinanResumoCorridasObj> i = l.iterator(); i.hasNext();) {
                        TabFinanResumoCorridasObj t = i.next();
                        TabFinanResumoCorridasObj ct = new TabFinanResumoCorridasObj();
                        ct.setTx_servico(t.getTx_servico());
                        ct.setVl_bx(t.getVl_bx());
                        ct.setVl_qtde(t.getVl_qtde());
                        ct.setVl_total(t.getVl_total());
                        ct.setVl_liquido(t.getVl_liquido());
                        listaCorridas.add(ct);
                    }

                    PopulaResultListaResumoCorridas(listaCorridas);

                } catch (Exception ex) {
                    progressDialog.dismiss();
                    Log.i("Erro Lista Notificacao" , String.valueOf(ex.getMessage()));
                }

            }
        }.start();
    }

    /**
     * Binds the RESUMO list on the UI thread and dismisses the dialog after posting.
     */
    public void PopulaResultListaResumoCorridas(final ArrayList<TabFinanResumoCorridasObj> listaCorridas) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                ListView lv = (ListView) findViewById(R.id.ListFinanceiroResumoCorridas);
                lv.setAdapter(new FinanResumoCorridasAdapter(context, listaCorridas));
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    }
                });
            }
        });

        progressDialog.dismiss();
    }

    /**
     * Loads the C/CORRENTE tab, sending only the company and unit codes and dt_system, with no
     * date filter.
     */
    public void PopulaListaContaCreditosUnidade() {
        progressDialog = ProgressDialog.show(FinanceiroActivity.this, "Processando...",
                "Por favor, aguarde!", false, true);
        progressDialog.setCancelable(false);

        new Thread(){
            @Override
            public void run(){

                try {

                    ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
                    parametros.add(new BasicNameValuePair("cd_empresa", String.valueOf(cd_empresa)));
                    parametros.add(new BasicNameValuePair("cd_unidade", String.valueOf(cd_unidade)));
                    parametros.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));

                    // The reply for this tab is parsed into TabFinanContaCreditosUnidadeObj rows.
                    String resp = jtphttpclient.EnviaHttpClient("http://api.example/servicos/listafinancreditosunidade" , parametros);

                    com.thoughtworks.xstream.XStream xstream = new com.thoughtworks.xstream.XStream();
                    xstream.alias("dados", TabFinanContaCreditosUnidadeObj.class);
                    LoginMain.configuraTiposPermitidos(xstream, TabFinanContaCreditosUnidadeObj.class);
                    List<TabFinanContaCreditosUnidadeObj> l = (List<TabFinanContaCreditosUnidadeObj>)xstream.fromXML(resp);
                    ArrayList<TabFinanContaCreditosUnidadeObj> listaCorridas = new ArrayList<>();
                    // Copies date, description, type and value of each credit entry into a new
                    // object.
                    for(Iterator<TabFinanContaCreditosUnidadeObj> i = l.iterator(); i.hasNext();) {
                        TabFinanContaCreditosUnidadeObj t = i.next();
                        TabFinanContaCreditosUnidadeObj ct = new TabFinanContaCreditosUnidadeObj();
                        ct.setDt_credito(t.getDt_credito());
                        ct.setTx_descricao(t.getTx_descricao());
                        ct.setTx_tipo(t.getTx_tipo());
                        ct.setVl_credito(t.getVl_credito());
                        listaCorridas.add(ct);
                    }

                    PopulaResultListaContaCreditosUnidade(listaCorridas);

                } catch (Exception ex) {
                    progressDialog.dismiss();
                    Log.i("Erro Lista Notificacao" , String.valueOf(ex.getMessage()));
                }

            }
        }.start();
    }

    /**
     * Binds the C/CORRENTE list on the UI thread; the dialog is dismissed right after posting, as
     * in the other result methods.
     */
    public void PopulaResultListaContaCreditosUnidade(final ArrayList<TabFinanContaCreditosUnidadeObj> listaCorridas) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                // Looks the list view up each time, so the binding always targets the view in the
                // current layout.
                ListView lv = (ListView) findViewById(R.id.ListFinanceiroContaCorrente);
                lv.setAdapter(new FinanContaCreditosUnidadeAdapter(context, listaCorridas));
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    }
                });
            }
        });

        progressDialog.dismiss();
    }

    private AdapterView.OnItemClickListener onListClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
        }
    };

    private Handler mhandlerMensagem = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    AlertDialog.Builder Alert = new AlertDialog.Builder(FinanceiroActivity.this);
                    Alert.setTitle(msg.getData().getString("tx_titulo"));
                    Alert.setMessage(msg.getData().getString("tx_mensagem"));
                    Alert.setNeutralButton("OK", null);
                    Alert.show();
                    break;
                case 2:
                    Alert = new AlertDialog.Builder(
                            FinanceiroActivity.this);
                    Alert.setTitle(msg.getData().getString("tx_titulo"));
                    Alert.setMessage(msg.getData().getString("tx_mensagem"));
                    Alert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    });
                    Alert.show();
                    break;
            }
        }
    };//Fim Handler

}
