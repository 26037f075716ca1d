/*
 * Runs the position service under Robolectric against the stub central of the CentralDeTeste rule.
 * It checks three results of one GPS fix: the position and stand stored for unit 101 in the
 * central, the status Bundle sent back through the intent's ResultReceiver, and the polling
 * interval the service saves in the "VarTempoServico" preferences. Each test starts the service
 * through liga, with either the intent from intencao or the one the menu itself started. The
 * controller is kept in servico so that @After can destroy it.
 */
package br.com.zaltemex;

import static br.com.zaltemex.CentralDeTeste.esperar;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import br.com.zaltemex.servicos.EnviaPosicaoTaxistaService;

// The codes 8 (ride offer), 99 (on board) and 1 reach the menu in CorridaCompletaTest; 2 while a ride is held in MinhasCorridasActivityTest
@RunWith(RobolectricTestRunner.class)
public class EnviaPosicaoTaxistaServiceTest {

    /**
     * Supplies the stub central: backend, registro to read stored records, and liga to restart it.
     */
    @Rule
    public CentralDeTeste central = new CentralDeTeste();

    /**
     * Set by every test through liga; desliga relies on it being assigned.
     */
    private ServiceController<EnviaPosicaoTaxistaService> servico;

    @After
    public void desliga() {
        // Runs the service's onDestroy so its work does not carry over into the next test.
        servico.destroy();
    }

    /** The intent MenuPrincipalActivity.LigaPosicionamento starts the service with, for driver 1. */
    static Intent intencao(ResultReceiver rr) {
        // Unit 101 and user 11 match the records the assertions read back from the central; the
        // "receiver" extra is where the service reports its status.
        return new Intent(RuntimeEnvironment.getApplication(), EnviaPosicaoTaxistaService.class)
                .putExtra("cd_empresa", 1).putExtra("cd_unidade", 101).putExtra("cd_usuario", 11).putExtra("tx_usuario", "joao.silva")
                .putExtra("tx_empresa", "RADIO TAXI EXEMPLO").putExtra("vl_qtde_tempo", 3).putExtra("receiver", rr);
    }

    /** Starts the service with its caller's intent and puts the car at the given place. */
    static ServiceController<EnviaPosicaoTaxistaService> liga(Intent it, double lat, double lng) {
        // The service is created and started before the fix is simulated, so the fix reaches
        // whatever listener onStartCommand registered.
        ServiceController<EnviaPosicaoTaxistaService> s = Robolectric.buildService(EnviaPosicaoTaxistaService.class, it).create().startCommand(0, 1);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // simulateLocation hands the fix to the listeners registered on the shadowed
        // LocationManager, as a GPS update would.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        return s;
    }

    static int tempo() {
        // Returns 0 when the service has not saved an interval yet; mode 0 is MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences("VarTempoServico", 0).getInt("vl_tempo", 0);
    }

    @Test
    public void posicaoChegaAoBackendEStatusVaiAoReceiver() {
        CentralDeTeste.logado();
        List<Bundle> recebidos = new ArrayList<>();
        // With a null Handler, send runs onReceiveResult directly on the sending thread, so
        // results land in recebidos without any looper being idled.
        servico = liga(intencao(new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle b) {
                assertEquals(1, resultCode);
                recebidos.add(b);
            }
        }), -22.7591, -43.4511);
        esperar(() -> !recebidos.isEmpty());

        Map<String, String> un = central.registro("unidade", "cd_unidade", "101");
        assertEquals("-22.7591", un.get("tx_latitude"));
        assertEquals("-43.4511", un.get("tx_longitude"));
        assertEquals("1", un.get("cd_ponto_taxi")); // within 150 m of stand 1
        assertEquals(2, recebidos.get(0).getInt("cd_status_handlerGeral")); // the car is busy
        assertEquals(-22.7591, recebidos.get(0).getDouble("tx_latitude"), 0);
        assertEquals(60, tempo()); // busy: every 60 s
    }

    @Test
    public void viagemOferecidaAbreAprovacaoViagem() {
        CentralDeTeste.logado();
        // Turns the logged-in driver into user 12 of unit 102 before the menu reads these
        // preferences to build its intents.
        RuntimeEnvironment.getApplication().getSharedPreferences("LoginPrefVeiculo", 0).edit().putString("tx_cpf", "39053344705")
                .putInt("cd_usuario", 12).putInt("cd_unidade", 102).putInt("ck_bxpay", 0).commit();
        MenuPrincipalActivity menu = MenuPrincipalActivityTest.iniciaMenu();
        // Takes the intent the menu started, so the service reports to the menu's own receiver and
        // the menu reacts to the status.
        servico = liga(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), -22.785, -43.312);
        // peek leaves the intent in place for the getNextStartedActivity call below.
        esperar(() -> shadowOf(menu).peekNextStartedActivity() != null);

        assertEquals(AprovacaoViagemActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        // With a ride offered, the saved interval is 3, not the 60 a busy car gets in the first
        // test.
        assertEquals(3, tempo());
    }

    @Test
    public void posicaoChegaAoBackendMesmoSemAListaDePontos() throws Exception {
        CentralDeTeste.logado();
        List<Bundle> recebidos = new ArrayList<>();
        // Stopped before the service starts, so its first request to the central fails.
        central.backend.stop();
        servico = liga(intencao(new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle b) {
                recebidos.add(b);
            }
        }), -22.7591, -43.4511);
        Thread.sleep(1000); // the stand list fails to load: no central
        central.liga(); // the network is back
        // The position and status still arrive after the restart, so a failed stand-list load does
        // not hold back sending the position.
        esperar(() -> !recebidos.isEmpty());

        assertEquals("-22.7591", central.registro("unidade", "cd_unidade", "101").get("tx_latitude"));
        assertEquals(2, recebidos.get(0).getInt("cd_status_handlerGeral"));
    }
}
