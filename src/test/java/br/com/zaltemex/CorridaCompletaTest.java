/*
 * One test drives a full ride through every screen: login, main menu, ride offer, ride screen and
 * finance. Each screen is built by hand with Robolectric from the intent the previous screen
 * started, read by aberta. The position service the menu starts is kept in servico and bound back
 * to the ride screen, so the car status it sends can be checked at each step. Everything runs
 * against the backend from the CentralDeTeste rule, and asynchronous steps are awaited with
 * esperar.
 */
package br.com.zaltemex;

import static br.com.zaltemex.CentralDeTeste.esperar;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import br.com.zaltemex.servicos.EnviaPosicaoTaxistaService;

/** Driver 1 from the login to the fare in the finance screen, each screen started with what the one before gave it. */
@RunWith(RobolectricTestRunner.class)
public class CorridaCompletaTest {

    @Rule
    public CentralDeTeste central = new CentralDeTeste();

    /**
     * Set during the test and destroyed in desliga, so the service does not outlive it.
     */
    private ServiceController<EnviaPosicaoTaxistaService> servico;

    @After
    public void desliga() {
        servico.destroy();
    }

    /**
     * Waits until the activity has started another one, then takes that intent off the queue, so
     * each intent is read once.
     */
    private static Intent aberta(Activity a) {
        esperar(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Runs the main looper after the click, so listeners and posted work finish before the next
     * step.
     */
    private static void clica(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Finds a dialog fragment by its tag in the framework fragment manager and returns its view.
     */
    private static View dialogo(Activity a, String tag) {
        return a.getFragmentManager().findFragmentByTag(tag).getView();
    }

    @Test
    public void doLoginAoFinanceiro() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Login uses the CPF and password the backend has for driver 1.
        LoginMain login = Robolectric.buildActivity(LoginMain.class).setup().get();
        ((EditText) login.findViewById(R.id.editTextLoginCPF)).setText(CentralDeTeste.CPF);
        ((EditText) login.findViewById(R.id.editTextLoginSenha)).setText(CentralDeTeste.SENHA);
        login.findViewById(R.id.btLogin).performClick();
        // The menu is built from the intent login started, so it gets the same extras it would on
        // a device.
        MenuPrincipalActivity menu = Robolectric.buildActivity(MenuPrincipalActivity.class, aberta(login)).setup().get();

        // the service the menu starts: the busy car gets 2 (Em corrida)
        servico = EnviaPosicaoTaxistaServiceTest.liga(shadowOf(app).getNextStartedService(), -22.759, -43.451);
        Button livre = menu.findViewById(R.id.btLivre), ocupado = menu.findViewById(R.id.btEmCorrida);
        // Black text marks the active status button.
        esperar(() -> ocupado.getCurrentTextColor() == Color.BLACK);
        assertEquals(Color.WHITE, livre.getCurrentTextColor());

        // free: 8, the ride waiting for the car is offered
        clica(menu, R.id.btLivre);
        // Tapping Livre makes the backend offer ride 5001 to this car, and the menu opens the
        // offer screen.
        Intent oferta = aberta(menu);
        assertEquals(AprovacaoCorridaActivity.class.getName(), oferta.getComponent().getClassName());
        assertEquals(5001, oferta.getIntExtra("cd_codigo", 0));
        assertEquals("-22.759", oferta.getStringExtra("tx_latitude_taxista"));
        AprovacaoCorridaActivity aprovacao = Robolectric.buildActivity(AprovacaoCorridaActivity.class, oferta).setup().get();
        aprovacao.findViewById(R.id.btAceito).performClick();

        // Makes bindService from the ride screen connect to the same service instance the menu
        // started.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EnviaPosicaoTaxistaService.class), servico.get().onBind(null));
        ActivityController<MinhasCorridasActivity> tela = Robolectric.buildActivity(MinhasCorridasActivity.class, aberta(aprovacao)).setup();
        MinhasCorridasActivity corrida = tela.get();
        clica(corrida, R.id.btPassageiroOK);
        // Confirms the passenger-on-board question.
        AprovacaoCorridaActivityTest.botao(AlertDialog.BUTTON_POSITIVE);
        // on board: 99, the service keeps 3 and posts every 60 s
        esperar(() -> servico.get().getStatusCorrida() == 3 && EnviaPosicaoTaxistaServiceTest.tempo() == 60);

        // Ending the ride opens the payment dialog; cash then opens the calculator for the fare.
        clica(corrida, R.id.btFinalizaCorrida);
        dialogo(corrida, "dialogFormaPagamento").findViewById(R.id.btFormaPagamentoDinheiro).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View calc = dialogo(corrida, "calcdialog");
        ((EditText) calc.findViewById(R.id.editTextCalculadoraValor)).setText("35");
        // A fare of 35 must end up in the finance list as 35,00.
        calc.findViewById(R.id.btCalculadoraFinalizar).performClick();
        esperar(corrida::isFinishing);
        tela.pause().stop(); // the closed screen sets the 3 s period back
        livre.setTextColor(Color.WHITE); // the free car gets 1: Livre painted again
        esperar(() -> livre.getCurrentTextColor() == Color.BLACK);

        FinanceiroActivity financeiro = Robolectric.buildActivity(FinanceiroActivity.class).setup().get();
        Spinner ano = financeiro.findViewById(R.id.spinnerFinanGeralCorridasAno);
        // Selects the current year, since the finished ride was recorded today.
        for (int i = 0; i < ano.getCount(); i++)
            if (ano.getItemAtPosition(i).toString().equals("" + Calendar.getInstance().get(Calendar.YEAR))) ano.setSelection(i);
        financeiro.findViewById(R.id.btFinaGeralLocalizar).performClick();
        ListView geral = financeiro.findViewById(R.id.ListFinanceiroGeralCorridas);
        // The list adapter is set only when the search reply arrives.
        esperar(() -> geral.getAdapter() != null);
        View linha = geral.getAdapter().getView(0, null, geral);
        assertEquals("5001", ((TextView) linha.findViewById(R.id.lstFinanGeralCorridasCdCorrida)).getText().toString());
        // The value is shown with a comma and two decimals, the pt-BR money format.
        assertEquals("35,00", ((TextView) linha.findViewById(R.id.lstFinanGeralCorridasVlCorrida)).getText().toString());
    }
}
