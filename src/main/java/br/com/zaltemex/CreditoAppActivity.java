/*
 * Shows a server-rendered page in a WebView, passing the driver, unit and company codes and the
 * CPF read from the LoginPrefVeiculo preferences as query parameters. A WebViewClient shows a
 * progress bar while each page loads and hides it when the load finishes. The back key is
 * overridden to do nothing, so the exit button's finish() closes the screen.
 */
package br.com.zaltemex;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import br.com.zaltemex.util.UtilBean;

public class CreditoAppActivity extends AppCompatActivity {

    Context context;
    private static final String PREF_NAME = "LoginPrefVeiculo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creditoapp);

        context = this;

        // Keeps the screen on, lets this window show over the lock screen, and turns the display
        // on when the activity appears.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.tb_creditoapp);
        mToolbar.setTitle("BaixadaTaxi");
        mToolbar.setSubtitle("Credito APP");
        mToolbar.setLogo(R.drawable.iconetaxista);
        mToolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        setSupportActionBar(mToolbar);

        final WebView telaBrowser = (WebView) findViewById(R.id.webViewCreditoApp);

        telaBrowser.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // JavaScript and DOM storage are on for the page; with caching off and LOAD_NO_CACHE, each
        // load comes from the network.
        telaBrowser.getSettings().setJavaScriptEnabled(true);
        telaBrowser.getSettings().setDomStorageEnabled(true);
        telaBrowser.getSettings().setAllowFileAccess(true);
        telaBrowser.getSettings().setAppCacheEnabled(false);
        telaBrowser.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        telaBrowser.getSettings().setUseWideViewPort(true);
        telaBrowser.getSettings().setLoadWithOverviewMode(true);
        telaBrowser.getSettings().setSaveFormData(true);
        telaBrowser.getSettings().setAllowContentAccess(true);

        SharedPreferences sp = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        // Missing keys read as 0, or as an empty string for tx_cpf, so the URL is still built and
        // loaded with those values when nothing was stored.
        Integer cd_taxista = sp.getInt("cd_usuario", 0);
        Integer cd_unidade = sp.getInt("cd_unidade", 0);
        Integer cd_empresa = sp.getInt("cd_empresa", 0);
        String tx_cpf = sp.getString("tx_cpf","");

        // Integers are appended as decimal text; for example, cd_taxista 12 and cd_unidade 3 give
        // cd_taxista=12&cd_unidade=3 in the query.
        telaBrowser.loadUrl("http://www.servidor.example/baixadataxi/creditoapp.do?"
                +"nextOperation=showForm"
                +"&cd_taxista="+cd_taxista
                +"&cd_unidade="+cd_unidade
                +"&cd_empresa="+cd_empresa
                +"&dt_system="+UtilBean.DateSystem()
                +"&tx_cpf="+tx_cpf);

        // Chamando a Classe para receber mensagem quando entrar na página
        telaBrowser.setWebViewClient(new WebViewClient() {
            // The progress bar is shown when a load starts; onPageFinished hides it and makes the
            // WebView visible, so a WebView hidden in the layout stays hidden until a page
            // finishes.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                ProgressBar p1 = (ProgressBar) findViewById(R.id.progressBarCreditoApp);
                p1.setVisibility(View.VISIBLE);
            }
            public void onPageFinished(WebView view, String url) {
                ProgressBar p1 = (ProgressBar) findViewById(R.id.progressBarCreditoApp);
                p1.setVisibility(View.INVISIBLE);
                telaBrowser.setVisibility(View.VISIBLE);
            }
            // Não carrega páginas com certificado inválido
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // cancel stops the load, and no message is shown to the user.
                handler.cancel();
            }
        });

        final Button btVoltar = (Button) findViewById(R.id.btCreditoAppSair);
        btVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Swallows the back key, so the exit button is the way this screen closes itself.
     */
    @Override
    public void onBackPressed() {

        // do nothing.
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("Stop", "Parou!Fechei");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("Destroy", "Destruiu!");
    }

}
