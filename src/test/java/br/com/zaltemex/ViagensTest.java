/*
 * Robolectric tests of the trip screens: the unit's trip list, a trip's detail screen with its
 * boarding and finishing, and the offer screen where a trip is accepted or refused. The happy
 * paths check the "viagem" records read through central.registro. The failure paths set
 * http.proxyPort to a local HttpServer that answers every request with an empty body, or to a
 * ServerSocket that accepts and never replies. Against these they check the connection-error alert
 * and that the waiting dialog closes after pause and resume or recreate. One test calls
 * ListaViagensUnidadeAdapter directly to check how a recycled row is colored.
 */
package br.com.zaltemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import br.com.zaltemex.baseadapter.ListaViagensUnidadeAdapter;
import br.com.zaltemex.obj.TabListaViagensUnidadeObj;
import br.com.zaltemex.servicos.EnviaPosicaoTaxistaService;

@RunWith(RobolectricTestRunner.class)
public class ViagensTest {

    @Rule
    public CentralDeTeste central = new CentralDeTeste();

    /**
     * Every test starts logged in, and every media source is given 100 ms of duration with no
     * preparation delay, so screens that play a sound can prepare it under ShadowMediaPlayer.
     */
    @Before
    public void prepara() {
        CentralDeTeste.logado();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /**
     * Reads one field of the trip record keyed by cd_corrida, converting the number to the string
     * the records use.
     */
    private String viagem(int cd, String campo) {
        return central.registro("viagem", "cd_corrida", "" + cd).get(campo);
    }

    private static String texto(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Presses the given button on the alert with that message, then idles so the click's effects
     * have run before the next check.
     */
    private static void confirma(String alerta, int botao) {
        CentralDeTeste.alerta(alerta).getButton(botao).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The position service, at -22.9/-43.2, answers the screens' bindService. */
    private static void servicoDePosicao() {
        Application app = RuntimeEnvironment.getApplication();
        // The service is built without onCreate; its position comes only from the
        // onLocationChanged call below.
        EnviaPosicaoTaxistaService servico = Robolectric.buildService(EnviaPosicaoTaxistaService.class).get();
        Location aqui = new Location("gps");
        aqui.setLatitude(-22.9);
        aqui.setLongitude(-43.2);
        // These coordinates are what the finish stores as tx_latitude_final and
        // tx_longitude_final.
        servico.onLocationChanged(aqui);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, EnviaPosicaoTaxistaService.class), servico.onBind(null));
    }

    /** Points the app at a central that answers every request with 200 and an empty body. */
    private static HttpServer centralSemCorpo() throws IOException {
        // Port 0 lets the system pick a free port, which is then read back for the proxy setting.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", ex -> {
            // A length of -1 sends the 200 status with no body at all.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        s.start();
        System.setProperty("http.proxyPort", String.valueOf(s.getAddress().getPort()));
        return s;
    }

    /** Points the app at a central that takes the requests but has not answered yet. */
    private static ServerSocket centralLenta() throws IOException {
        ServerSocket s = new ServerSocket(0);
        // accept waits at most 10 seconds for the app's request, then throws and fails the test.
        s.setSoTimeout(10000);
        // Nothing ever writes to accepted connections, so the app's request stays unanswered while
        // the test holds them open.
        System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
        return s;
    }

    /**
     * The trip number travels as a String extra, as the list also sends it.
     */
    private static Intent abreViagem(String cd) {
        return new Intent(RuntimeEnvironment.getApplication(), ViagemActivity.class).putExtra("cd_corrida", cd);
    }

    @Test
    public void listaAbreViagemEmbarcaEFinaliza() {
        servicoDePosicao();

        ListaViagensUnidadeActivity lista = Robolectric.buildActivity(ListaViagensUnidadeActivity.class).setup().get();
        ListView lv = lista.findViewById(R.id.lvViagensUnidades);
        CentralDeTeste.esperar(() -> lv.getAdapter() != null);
        // The central holds two trips for the unit; the first row opens trip 7002.
        assertEquals(2, lv.getAdapter().getCount());
        // performItemClick is given a real row view built by the adapter.
        View linha = lv.getAdapter().getView(0, null, lv);
        lv.performItemClick(linha, 0, 0);
        Intent abre = shadowOf(lista).getNextStartedActivity();
        assertEquals(ViagemActivity.class.getName(), abre.getComponent().getClassName());
        assertEquals("7002", abre.getStringExtra("cd_corrida"));

        ViagemActivity tela = Robolectric.buildActivity(ViagemActivity.class, abre).setup().get();
        // The passenger name appears only after the trip loads, so the buttons are pressed after
        // that.
        CentralDeTeste.esperar(() -> texto(tela, R.id.TxNomeViagemConsulta).equals("FERNANDA COSTA"));
        tela.findViewById(R.id.btEmbarqueViagemConsulta).performClick();
        // Boarding needs no confirmation and sets status 19.
        CentralDeTeste.esperar(() -> "19".equals(viagem(7002, "cd_status")));

        tela.findViewById(R.id.btFinalizaViagemConsulta).performClick();
        // Finishing asks for confirmation first, then sets status 7 with the service's position.
        confirma("Deseja enviar o Status Finalizar", AlertDialog.BUTTON_POSITIVE);
        CentralDeTeste.esperar(() -> "7".equals(viagem(7002, "cd_status")));
        assertEquals("-22.9", viagem(7002, "tx_latitude_final"));
        assertEquals("-43.2", viagem(7002, "tx_longitude_final"));
        confirma("Decisão enviada com sucesso!", AlertDialog.BUTTON_NEUTRAL);
        assertTrue(tela.isFinishing());
    }

    private AprovacaoViagemActivity ofertaDaUnidade102() {
        // commit writes synchronously, so unit 102 is in the login preferences before the offer
        // screen reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("LoginPrefVeiculo", Context.MODE_PRIVATE)
                .edit().putInt("cd_unidade", 102).commit();
        AprovacaoViagemActivity tela = Robolectric.buildActivity(AprovacaoViagemActivity.class, new Intent()).setup().get();
        CentralDeTeste.esperar(() -> texto(tela, R.id.TxClienteViagem).equals("HOTEL EXEMPLO"));
        return tela;
    }

    @Test
    public void ofertaDeViagemAceita() {
        AprovacaoViagemActivity tela = ofertaDaUnidade102();
        tela.findViewById(R.id.btAceitoViagem).performClick();
        // Accepting sets trip 7001 to status 0 with unit 102.
        CentralDeTeste.esperar(() -> "0".equals(viagem(7001, "cd_status")));
        assertEquals("102", viagem(7001, "cd_unidade"));
        confirma("Decisão enviada com sucesso!", AlertDialog.BUTTON_NEUTRAL);
        assertTrue(tela.isFinishing());
    }

    @Test
    public void ofertaDeViagemRecusadaAposConfirmar() {
        AprovacaoViagemActivity tela = ofertaDaUnidade102();
        tela.findViewById(R.id.btNaoAceitoViagem).performClick();
        confirma("Deseja enviar o Status NÃO ACEITO", AlertDialog.BUTTON_POSITIVE);
        // Refusing clears the unit to 0 and stores status 9.
        CentralDeTeste.esperar(() -> "0".equals(viagem(7001, "cd_unidade")));
        assertEquals("9", viagem(7001, "cd_status"));
    }

    @Test
    public void semViagemPendenteFechaOAguarde() {
        // Without unit 102 stored, the test checks only that the waiting dialog closes.
        AprovacaoViagemActivity tela = Robolectric.buildActivity(AprovacaoViagemActivity.class, new Intent()).setup().get();
        CentralDeTeste.esperar(() -> !tela.progressDialog.isShowing());
    }

    @Test
    public void ofertaComRespostaVaziaMostraErroEFecha() throws IOException {
        // The stopped server is released in finally even when an assertion fails.
        HttpServer vazia = centralSemCorpo();
        try {
            AprovacaoViagemActivity tela = Robolectric.buildActivity(AprovacaoViagemActivity.class, new Intent()).setup().get();
            confirma("Erro de Conexão", AlertDialog.BUTTON_NEUTRAL);
            assertFalse(tela.progressDialog.isShowing());
            assertTrue(tela.isFinishing());
        } finally {
            vazia.stop(0);
        }
    }

    @Test
    public void viagemQueNaoVoltaDaCentralFechaOAguarde() {
        servicoDePosicao();
        // With trip 7001 the detail screen is only expected to close its waiting dialog.
        ViagemActivity tela = Robolectric.buildActivity(ViagemActivity.class, abreViagem("7001")).setup().get();
        CentralDeTeste.esperar(() -> !tela.progressDialog.isShowing());
    }

    @Test
    public void viagemComRespostaVaziaMostraErroEFecha() throws IOException {
        servicoDePosicao();
        HttpServer vazia = centralSemCorpo();
        try {
            ViagemActivity tela = Robolectric.buildActivity(ViagemActivity.class, abreViagem("7002")).setup().get();
            confirma("Erro de Conexão", AlertDialog.BUTTON_NEUTRAL);
            assertFalse(tela.progressDialog.isShowing());
            assertTrue(tela.isFinishing());
        } finally {
            vazia.stop(0);
        }
    }

    @Test
    public void viagemQueCarregavaAoSairDaTelaTerminaNaVolta() throws IOException {
        servicoDePosicao();
        try (ServerSocket lenta = centralLenta()) {
            // setup starts the load, and accept returns once the request has reached the silent
            // socket.
            ActivityController<ViagemActivity> c = Robolectric.buildActivity(ViagemActivity.class, abreViagem("7002")).setup();
            try (Socket pedido = lenta.accept()) {
                // The screen leaves and returns while that request is still unanswered; after the
                // return the error alert must be up and the waiting dialog closed.
                c.pause().stop();
                c.restart().resume();
                CentralDeTeste.alerta("Erro de Conexão");
                assertFalse(c.get().progressDialog.isShowing());
            }
        }
    }

    @Test
    public void ofertaQueCarregavaAoSairDaTelaTerminaNaVolta() throws IOException {
        try (ServerSocket lenta = centralLenta()) {
            ActivityController<AprovacaoViagemActivity> c = Robolectric.buildActivity(AprovacaoViagemActivity.class, new Intent()).setup();
            try (Socket pedido = lenta.accept()) {
                c.pause().stop();
                c.restart().resume();
                CentralDeTeste.alerta("Erro de Conexão");
                assertFalse(c.get().progressDialog.isShowing());
            }
        }
    }

    @Test
    public void viagemFechadaSeDesligaDoServico() {
        servicoDePosicao();
        ActivityController<ViagemActivity> c = Robolectric.buildActivity(ViagemActivity.class, abreViagem("7002")).setup();
        CentralDeTeste.esperar(() -> texto(c.get(), R.id.TxNomeViagemConsulta).equals("FERNANDA COSTA"));
        // The activity itself is the connection it binds, so after destroy it must be among the
        // unbound connections.
        c.get().finish();
        c.pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(c.get()));
    }

    @Test
    public void listaRecriadaEnquantoCarregaFechaOAguardeDaAnterior() throws IOException {
        try (ServerSocket lenta = centralLenta()) {
            ActivityController<ListaViagensUnidadeActivity> c = Robolectric.buildActivity(ListaViagensUnidadeActivity.class).setup();
            ListaViagensUnidadeActivity anterior = c.get();
            try (Socket pedido = lenta.accept()) {
                // recreate replaces the instance while its load is pending; the old instance's
                // waiting dialog must not stay open.
                c.recreate();
                assertFalse(anterior.progressDialog.isShowing());
            }
        }
    }

    @Test
    public void linhaDeOutroStatusNaoFicaComAsCoresDaLinhaReciclada() {
        // Status 19 and status 9 rows are built by hand, so the adapter is tested without the
        // central.
        TabListaViagensUnidadeObj embarcada = new TabListaViagensUnidadeObj(), ofertada = new TabListaViagensUnidadeObj();
        embarcada.setCd_viagem(7002);
        embarcada.setCd_status(19);
        ofertada.setCd_viagem(7001);
        ofertada.setCd_status(9);
        ListaViagensUnidadeAdapter adapter = new ListaViagensUnidadeAdapter(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Arrays.asList(embarcada, ofertada)));
        View linha = adapter.getView(0, null, null);
        // Passing row 0's view as convertView for row 1 returns the same view, so row 1 is bound
        // over whatever row 0 set.
        assertEquals(linha, adapter.getView(1, linha, null));
        // The status 9 row must not show white text or the colorVerde background; the cast expects
        // the background to be a ColorDrawable.
        assertNotEquals(Color.WHITE, ((TextView) linha.findViewById(R.id.lstViagensUnidadesCdViagem)).getCurrentTextColor());
        assertNotEquals(RuntimeEnvironment.getApplication().getColor(R.color.colorVerde), ((ColorDrawable) linha.getBackground()).getColor());
    }

    @Test
    public void viagemRecriadaEnquantoCarregaFechaOAguardeDaAnterior() throws IOException {
        servicoDePosicao();
        try (ServerSocket lenta = centralLenta()) {
            ActivityController<ViagemActivity> c = Robolectric.buildActivity(ViagemActivity.class, abreViagem("7002")).setup();
            ViagemActivity anterior = c.get();
            try (Socket pedido = lenta.accept()) {
                c.recreate();
                assertFalse(anterior.progressDialog.isShowing());
            }
        }
    }

    @Test
    public void ofertaRecriadaEnquantoCarregaFechaOAguardeDaAnterior() throws IOException {
        try (ServerSocket lenta = centralLenta()) {
            ActivityController<AprovacaoViagemActivity> c = Robolectric.buildActivity(AprovacaoViagemActivity.class, new Intent()).setup();
            AprovacaoViagemActivity anterior = c.get();
            try (Socket pedido = lenta.accept()) {
                c.recreate();
                assertFalse(anterior.progressDialog.isShowing());
            }
        }
    }
}
