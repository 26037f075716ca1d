/*
 * Robolectric tests of the ride offer screen against the local backend that the CentralDeTeste
 * rule starts for each test. oferta builds the same launch intent for every test from backend ride
 * 5001, and each test taps accept or refuse and then checks the started screen, the alert text,
 * the buttons' state or the ride record in the backend. Work the screen does off the main thread
 * is waited for with esperar and alerta, which run the main looper until a condition holds, and
 * private fields are read or set by reflection through campo.
 */
package br.com.zaltemex;

import static br.com.zaltemex.CentralDeTeste.alerta;
import static br.com.zaltemex.CentralDeTeste.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AprovacaoCorridaActivityTest {

    @Rule
    public CentralDeTeste central = new CentralDeTeste();

    /**
     * A new activity per test, built in abre after the login prefs are written.
     */
    private AprovacaoCorridaActivity oferta;

    @Before
    public void abre() {
        // Writes the logged-in driver's prefs before the activity is built, so they exist when its
        // onCreate runs.
        CentralDeTeste.logado();
        oferta = Robolectric.buildActivity(AprovacaoCorridaActivity.class, oferta(central)).setup().get();
    }

    /** Ride 5001 offered with the extras MenuPrincipalActivity.VerificaCorridaNew gives (driver 1 at its unit's stand). */
    static Intent oferta(CentralDeTeste central) {
        // Gives every media data source a 100 ms duration and no preparation delay, so
        // Robolectric's media player can load a sound.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        Intent it = new Intent(RuntimeEnvironment.getApplication(), AprovacaoCorridaActivity.class);
        // Typed by key prefix: cd_ or ck_ fields become int extras, vl_ fields double, the rest
        // strings; e.g. cd_codigo "5001" becomes int 5001.
        central.registro("corrida", "cd_codigo", "5001").forEach((k, v) -> {
            if (k.matches("(cd|ck)_.*")) it.putExtra(k, Integer.parseInt(v));
            else if (k.startsWith("vl_")) it.putExtra(k, Double.parseDouble(v));
            else it.putExtra(k, v);
        });
        // putExtra returns the same Intent, so the chain adds the driver, company and position
        // extras to it.
        return it.putExtra("cd_unidade", 101).putExtra("cd_usuario", 11).putExtra("tx_usuario", "joao.silva")
                .putExtra("tx_empresa", "RADIO TAXI EXEMPLO").putExtra("tx_latitude_taxista", "-22.759")
                .putExtra("tx_longitude_taxista", "-43.451").putExtra("cd_tipo_pagto_final", 0);
    }

    /** Taps a button of the latest alert and lets the main looper run its listener. */
    static void botao(int qual) {
        // Acts on whichever alert was shown last, so it must be called right after the alert in
        // question appears.
        ShadowAlertDialog.getLatestAlertDialog().getButton(qual).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens a private field of AprovacaoCorridaActivity by name for reading or writing.
     */
    private Field campo(String nome) throws Exception {
        Field f = AprovacaoCorridaActivity.class.getDeclaredField(nome);
        f.setAccessible(true);
        return f;
    }

    /**
     * Re-reads the ride record on each call, so it reflects changes the backend made after the
     * test started.
     */
    private Map<String, String> c5001() {
        return central.registro("corrida", "cd_codigo", "5001");
    }

    @Test
    public void aceiteAtribuiACorridaEAbreMinhasCorridas() throws Exception {
        // Accepting before the distance field is filled would send an empty distance, and the
        // final check on tx_distancia_tempo would fail.
        Field distancia = campo("tx_envio_distancia_tempo"); // filled by the Distance Matrix thread of onCreate
        esperar(() -> {
            try { return !distancia.get(oferta).equals(""); } catch (IllegalAccessException e) { throw new AssertionError(e); }
        });
        oferta.findViewById(R.id.btAceito).performClick();
        // Accepting goes through a worker thread, so the started activity appears only after the
        // reply.
        esperar(() -> shadowOf(oferta).peekNextStartedActivity() != null);

        Intent minhas = shadowOf(oferta).getNextStartedActivity();
        assertEquals(MinhasCorridasActivity.class.getName(), minhas.getComponent().getClassName());
        assertEquals(5001, minhas.getIntExtra("cd_codigo", 0));
        // "6" is what the backend records once the ride is given to this driver.
        assertEquals("6", c5001().get("cd_status"));
        // The stored text must read like "850 metros/4 mins": a leading non-zero number, then
        // whole minutes.
        assertTrue(c5001().get("tx_distancia_tempo"), c5001().get("tx_distancia_tempo").matches("[1-9]\\d* metros/\\d+ mins"));
    }

    @Test
    public void recusaLiberaACorrida() {
        oferta.findViewById(R.id.btNaoAceito).performClick();
        // The refusal goes out only after the confirm alert's positive button.
        botao(AlertDialog.BUTTON_POSITIVE);

        esperar(oferta::isFinishing); // the refusal is sent off the main thread
        // cd_taxi "0" means the ride no longer has a car assigned.
        assertEquals("0", c5001().get("cd_taxi"));
    }

    @Test
    public void aceiteDeCorridaJaTomadaAvisaEFecha() {
        // The client cancels first, so the accept reply reports the ride as unavailable.
        central.backend.clienteCancela(5001);
        oferta.findViewById(R.id.btAceito).performClick();
        alerta("Esta corrida não está mais disponível para você!");

        // Both buttons are off while the alert is up, so the driver cannot answer twice.
        assertFalse(oferta.findViewById(R.id.btAceito).isEnabled());
        assertFalse(oferta.findViewById(R.id.btNaoAceito).isEnabled());
        botao(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(oferta.isFinishing());
    }

    // Any accept answer other than 1 or 4 takes the same way (handler message 2) as the end of the countdown
    @Test
    public void cronometroEsgotadoDesligaOsBotoesEFechaATela() throws Exception {
        Button aceito = oferta.findViewById(R.id.btAceito);
        // Waits for the countdown to show 19 seconds left before changing it.
        esperar(() -> aceito.getText().toString().equals("(19) - ACEITO"));
        campo("vl_dtCronometro").setLong(oferta, 1); // a java.util.Timer counts: skip to its last second
        esperar(() -> !aceito.isEnabled());

        assertFalse(oferta.findViewById(R.id.btNaoAceito).isEnabled());
        esperar(oferta::isFinishing); // 5 s later
        // "4" is the ride status once the offer ran out without an answer.
        assertEquals("4", c5001().get("cd_status"));
    }

    @Test
    public void recusaSemConexaoMostraErro() {
        // With the backend stopped, the HTTP call fails to connect, which the screen reports as a
        // connection error.
        central.backend.stop();
        oferta.findViewById(R.id.btNaoAceito).performClick();
        botao(AlertDialog.BUTTON_POSITIVE);

        // Only the start of the message is checked.
        alerta("Erro de Conexão :");
        assertFalse(oferta.isFinishing());
    }

    @Test
    public void aceiteSemConexaoMostraErroETiraOAguarde() throws Exception {
        central.backend.stop();
        oferta.findViewById(R.id.btAceito).performClick();
        alerta("Erro de Conexão: Verifique se sua conexão internet está ativa!");

        // The waiting dialog must be closed after the error, not left over the screen.
        assertFalse(((ProgressDialog) campo("progressDialog").get(oferta)).isShowing());
        assertTrue(oferta.findViewById(R.id.btAceito).isEnabled()); // the driver can try again
        assertFalse(oferta.isFinishing());
    }

    @Test
    public void ofertaSemComplementoNemFormaDePagamento() {
        // Same intent without the two optional extras, to check the screen fills those fields with
        // empty text.
        Intent it = oferta(central);
        it.removeExtra("tx_complemento");
        it.removeExtra("tx_tipo_pagamento");
        AprovacaoCorridaActivity a = Robolectric.buildActivity(AprovacaoCorridaActivity.class, it).setup().get();

        assertEquals("", ((TextView) a.findViewById(R.id.tx_complemento_aceiterecusa)).getText().toString());
        assertEquals("", ((TextView) a.findViewById(R.id.tx_pagamento_aceiterecusa)).getText().toString());
    }
}
