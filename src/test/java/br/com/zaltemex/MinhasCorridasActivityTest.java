/*
 * Robolectric tests of the ride screen MinhasCorridasActivity, reached the way a driver reaches
 * it, by accepting an offer on AprovacaoCorridaActivity. Every test first calls abre, which logs
 * in and starts an EnviaPosicaoTaxistaService fixed at -22.759/-43.451. abre also hands that
 * service's binder to bindService and builds the ride screen from the intent the accept click
 * started. The tests then drive buttons and dialog fragments, idling the main looper so posted
 * work runs. They check ride 5001's record through c5001, which reads it again on each call, and
 * desliga destroys the service after each test.
 */
package br.com.zaltemex;

import static br.com.zaltemex.CentralDeTeste.alerta;
import static br.com.zaltemex.AprovacaoCorridaActivityTest.botao;
import static br.com.zaltemex.CentralDeTeste.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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

@RunWith(RobolectricTestRunner.class)
public class MinhasCorridasActivityTest {

    /**
     * Supplies the offers through AprovacaoCorridaActivityTest.oferta, the records read by
     * registro, and the backend that the cancellation and offline tests drive.
     */
    @Rule
    public CentralDeTeste central = new CentralDeTeste();

    /**
     * Assigned in abre, which every test calls first; desliga relies on it being set.
     */
    private ServiceController<EnviaPosicaoTaxistaService> servico;
    private MinhasCorridasActivity corrida;

    /** Driver 1 accepts the offer of ride 5001; the ride screen opens with the intent the accept gives, the position service bound. */
    private void abre(Intent oferta) {
        CentralDeTeste.logado();
        Application app = RuntimeEnvironment.getApplication();
        // The service's position is where the finished ride is recorded, so -22.759 comes back as
        // tx_latitude_final in the card test.
        servico = EnviaPosicaoTaxistaServiceTest.liga(EnviaPosicaoTaxistaServiceTest.intencao(new ResultReceiver(null)), -22.759, -43.451);
        // Makes bindService from the screens connect to this started instance, so they share its
        // position and ride status.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EnviaPosicaoTaxistaService.class), servico.get().onBind(null));
        AprovacaoCorridaActivity a = Robolectric.buildActivity(AprovacaoCorridaActivity.class, oferta).setup().get();
        a.findViewById(R.id.btAceito).performClick();
        // The accept click starts the ride screen only after its own work, so the test waits until
        // an intent has been queued before taking it.
        esperar(() -> shadowOf(a).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent from the queue that peekNextStartedActivity
        // only looked at.
        corrida = Robolectric.buildActivity(MinhasCorridasActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
    }

    @After
    public void desliga() {
        // Destroying the service keeps it and its position from carrying into the next test.
        servico.destroy();
    }

    private Map<String, String> c5001() {
        return central.registro("corrida", "cd_codigo", "5001");
    }

    /**
     * Idling after the click lets the dialogs and fragments the click posts appear before the test
     * looks for them.
     */
    private void clica(int id) {
        corrida.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fragment transactions commit asynchronously, so the looper is idled before the lookup; a
     * missing tag yields null, which the receipt wait relies on.
     */
    private View dialogo(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = corrida.getFragmentManager().findFragmentByTag(tag);
        return f == null ? null : f.getView();
    }

    /**
     * Boarding must be confirmed before a ride can be finished; the wait ends only once the record
     * holds status 19.
     */
    private void embarca() {
        clica(R.id.btPassageiroOK);
        botao(AlertDialog.BUTTON_POSITIVE);
        esperar(() -> c5001().get("cd_status").equals("19"));
    }

    @Test
    public void cartaoBXPayComDescontoRegistraATarifaEEnviaRecibo() {
        // The offer carries a fixed discount of 5.0 and a discount of 10 per cent for this payment
        // type.
        abre(AprovacaoCorridaActivityTest.oferta(central).putExtra("vl_desconto_tipo_pagto", 5.0).putExtra("vl_porcent_desconto_tipo_pagto", 10.0));
        clica(R.id.btFinalizaCorrida);
        // Finishing before boarding is refused with this alert.
        alerta("Você precisa informar se o Passageiro embarcou!");
        embarca();

        clica(R.id.btFinalizaCorrida);
        dialogo("dialogFormaPagamento").findViewById(R.id.btFormaPagamentoCartao).performClick();
        View calc = dialogo("calcdialog");
        calc.findViewById(R.id.btCalculadoraFinalizar).performClick();
        // Finishing with no fare typed in is refused and leaves the calculator open.
        alerta("Informe o valor da corrida!");
        ((EditText) calc.findViewById(R.id.editTextCalculadoraValor)).setText("50");
        // A fare of 50 less 10 per cent of 50 (5) and less the fixed 5.0 matches the net of 40,00
        // shown.
        assertEquals("Valor líquido: R$ 40,00", ((TextView) calc.findViewById(R.id.textCalculadoraLiquido)).getText().toString());
        calc.findViewById(R.id.btCalculadoraFinalizar).performClick();
        esperar(() -> dialogo("calcdialogRebiboBXPaySMS") != null);

        Map<String, String> c = c5001(); // the fare, the net value, the card and where the ride ended
        // Status 7 marks the ride as finished, and type 2 matches the card button chosen.
        assertEquals("7", c.get("cd_status"));
        assertEquals("50.0", c.get("vl_corrida"));
        assertEquals("40.0", c.get("vl_liquido"));
        assertEquals("2", c.get("cd_tipo_pagto_final"));
        assertEquals("-22.759", c.get("tx_latitude_final"));

        View recibo = dialogo("calcdialogRebiboBXPaySMS");
        recibo.findViewById(R.id.btReciboSMSEnviar).performClick();
        // Sending the receipt needs a phone number; once sent, the number is stored on the ride
        // record.
        alerta("Informe o telefone do passageiro!");
        ((EditText) recibo.findViewById(R.id.editTextReciboSMSFone)).setText("21977776666");
        recibo.findViewById(R.id.btReciboSMSEnviar).performClick();
        alerta("Recibo enviado!");
        assertEquals("21977776666", c5001().get("tx_fone_recibo"));
        // Closing the final alert ends the ride screen.
        botao(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(corrida.isFinishing());
    }

    @Test
    public void prepagoFinalizaSemCalculadora() {
        // A prepaid offer takes the finishing path with no payment choice or calculator, so the
        // fare stays 0.0.
        abre(AprovacaoCorridaActivityTest.oferta(central).putExtra("ck_prepago", 1));
        embarca();
        clica(R.id.btFinalizaCorrida);
        alerta("Corrida 5001 finalizada!");

        assertEquals("7", c5001().get("cd_status"));
        assertEquals("0.0", c5001().get("vl_corrida"));
        botao(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(corrida.isFinishing());
    }

    @Test
    public void cancelamentoComMotivo() {
        abre(AprovacaoCorridaActivityTest.oferta(central));
        clica(R.id.btCancelarCorrida);
        // Only after the confirmation does the reasons dialog open, and its list is filled
        // asynchronously, hence the wait on the adapter.
        botao(AlertDialog.BUTTON_POSITIVE);
        ListView motivos = dialogo("cancelamentocorridadialog").findViewById(R.id.lvCancelamentoCorrida);
        esperar(() -> motivos.getAdapter() != null);
        assertEquals("ENDEREÇO NÃO LOCALIZADO", motivos.getAdapter().getItem(1));
        // Choosing the reason at position 1 stores cancellation code 2 and status 12 on the ride.
        motivos.performItemClick(null, 1, 1);
        esperar(corrida::isFinishing);

        assertEquals("12", c5001().get("cd_status"));
        assertEquals("2", c5001().get("cd_cancelamento"));
    }

    @Test
    public void telefoneNotificacoesEMapas() {
        abre(AprovacaoCorridaActivityTest.oferta(central));
        clica(R.id.btMinhasCorridasFone);
        View fone = dialogo("fonecorridadialog");
        // The dial intent and the notification list both take the passenger phone and ride number
        // from the accepted offer.
        assertEquals("21988887777", ((TextView) fone.findViewById(R.id.textFoneMinhasCorridas)).getText().toString());
        fone.findViewById(R.id.btFoneMinhasCorridasLigar).performClick();
        Intent it = shadowOf(corrida).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, it.getAction());
        assertEquals("tel:21988887777", it.getDataString());

        clica(R.id.btMinhasCorridasNotificacao);
        it = shadowOf(corrida).getNextStartedActivity();
        assertEquals(ListaNotificacoesActivity.class.getName(), it.getComponent().getClassName());
        assertEquals(5001, it.getIntExtra("cd_corrida", 0));

        clica(R.id.btMinhasCorridasWaze);
        // The destination from the offer is written with four decimals, so -22.755 becomes
        // -22.7550.
        assertEquals("waze://?ll=-22.7550,-43.4600&z=10&navigate=yes", shadowOf(corrida).getNextStartedActivity().getDataString());
        clica(R.id.btMinhasCorridasGoogleMaps);
        it = shadowOf(corrida).getNextStartedActivity();
        assertEquals("google.navigation:q=-22.7550,-43.4600&mode=d", it.getDataString());
        // The Google Maps intent is restricted to that package instead of being left to the
        // chooser.
        assertEquals("com.google.android.apps.maps", it.getPackage());
    }

    @Test
    public void cancelamentoDoClienteChegaPeloServico() {
        abre(AprovacaoCorridaActivityTest.oferta(central));
        // The cancellation is made on the backend alone; the test touches no screen before
        // expecting the alert.
        central.backend.clienteCancela(5001);
        alerta("Corrida cancelada pelo Cliente!");

        botao(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(corrida.isFinishing());
    }

    @Test
    public void corridaSemComplemento() {
        Intent oferta = AprovacaoCorridaActivityTest.oferta(central);
        oferta.removeExtra("tx_complemento");
        abre(oferta);

        // With no complement extra the field shows an empty string.
        assertEquals("", ((TextView) corrida.findViewById(R.id.tx_complemento)).getText().toString());
        assertEquals("RUA DAS FLORES, 120", ((TextView) corrida.findViewById(R.id.tx_endereco)).getText().toString());
    }

    @Test
    public void embarqueSemConexaoAvisaEPodeSerConfirmadoDeNovo() {
        abre(AprovacaoCorridaActivityTest.oferta(central));
        esperar(() -> servico.get().getStatusCorrida() == 3); // the service has the accepted ride
        // With the backend stopped, the boarding request fails and the ride keeps its earlier
        // status.
        central.backend.stop();
        clica(R.id.btPassageiroOK);
        botao(AlertDialog.BUTTON_POSITIVE);
        alerta("Erro de Conexão: Verifique se sua conexão internet está ativa!");

        clica(R.id.btFinalizaCorrida); // the boarding was not recorded
        alerta("Você precisa informar se o Passageiro embarcou!");
    }
}
