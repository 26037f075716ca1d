/*
 * Drives MenuPrincipalActivity against the stub central. It covers the driver header with its
 * balance and color, the free and busy buttons, the 30% discount, loose and billed rides, the menu
 * items that open other screens, the exit and back dialogs, and a ride offer after a connection
 * failure. The position service never runs here: posicao and status stand in for it by sending
 * Bundles with result code 1 to the ResultReceiver the menu placed in its service intent.
 * iniciaMenu builds the menu's intent from "LoginPrefVeiculo", so a test can change those
 * preferences first. The clica helpers click and then idle the main looper, so posted dialogs and
 * fragments exist before they are checked.
 */
package br.com.zaltemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuPrincipalActivityTest {

    @Rule
    public CentralDeTeste central = new CentralDeTeste();

    /**
     * The preferences the login writes and iniciaMenu reads back.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("LoginPrefVeiculo", Context.MODE_PRIVATE);
    }

    /** The menu as LoginMain starts it (LoginMain.MenuTaxi) after the login prefs are written. */
    static MenuPrincipalActivity iniciaMenu() {
        SharedPreferences sp = prefs();
        // Missing keys fall back to 0 or "", the getters' defaults.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), MenuPrincipalActivity.class)
                .putExtra("cd_empresa", sp.getInt("cd_empresa", 0)).putExtra("cd_usuario", sp.getInt("cd_usuario", 0))
                .putExtra("tx_usuario", sp.getString("tx_usuario", "")).putExtra("cd_unidade", sp.getInt("cd_unidade", 0))
                .putExtra("tx_empresa", sp.getString("tx_empresa", ""));
        // By the end of setup, the menu has started the position service whose intent posicao and
        // status look up.
        return Robolectric.buildActivity(MenuPrincipalActivity.class, it).setup().get();
    }

    static MenuPrincipalActivity abreMenu() {
        CentralDeTeste.logado();
        return iniciaMenu();
    }

    static void clica(AlertDialog alerta, int botao) {
        alerta.getButton(botao).performClick();
        // Idling runs what the click posted to the main thread, such as a dialog or a fragment
        // transaction.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void clica(Activity tela, int id) {
        tela.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The position service's answer to the menu's ResultReceiver, carrying the car's position. */
    private static void posicao() {
        // peek leaves the service intent in place, so every call reaches the same receiver.
        ResultReceiver receiver = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getParcelableExtra("receiver");
        Bundle b = new Bundle();
        b.putDouble("tx_latitude", -22.759);
        b.putDouble("tx_longitude", -43.451);
        // Until a position is sent this way, the menu knows no position for the car.
        receiver.send(1, b);
    }

    /** The position service's status code to the menu's ResultReceiver (8: a ride waits for the car). */
    private static void status(int cd) {
        ResultReceiver receiver = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getParcelableExtra("receiver");
        Bundle b = new Bundle();
        // For example, 8 makes the menu check the central for a waiting ride and open
        // AprovacaoCorridaActivity when one is found.
        b.putInt("cd_status_handlerGeral", cd);
        receiver.send(1, b);
    }

    private static String aberta(ShadowActivity tela) {
        // Waits for the start and then consumes it, so successive calls see successive screens.
        CentralDeTeste.esperar(() -> tela.peekNextStartedActivity() != null);
        return tela.getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * The active button gets the yellow background; the other gets the black one with white text.
     */
    private static void cores(Button amarelo, Button preto) {
        assertEquals(R.drawable.botao_padrao_amarelo, shadowOf(amarelo.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.botao_padrao_preto, shadowOf(preto.getBackground()).getCreatedFromResId());
        assertEquals(Color.WHITE, preto.getCurrentTextColor());
    }

    @Test
    public void livreEmCorridaSaldoE30PorCento() {
        MenuPrincipalActivity menu = abreMenu();
        Button livre = menu.findViewById(R.id.btLivre), ocupado = menu.findViewById(R.id.btEmCorrida);
        TextView dados = menu.findViewById(R.id.textDadosTaxista);
        // The header reads company, unit and balance; a positive balance of 150,00 is shown in
        // green.
        CentralDeTeste.esperar(() -> dados.getText().toString().equals("RADIO TAXI EXEMPLO - UN.101 - Saldo: 150,00"));
        assertEquals(menu.getResources().getColor(R.color.colorVerde), dados.getCurrentTextColor());

        // Each button updates the unit's cd_status in the central, 1 for free and 2 for busy, and
        // the pressed one shows black text on yellow.
        livre.performClick();
        CentralDeTeste.esperar(() -> livre.getCurrentTextColor() == Color.BLACK);
        assertEquals("1", central.registro("unidade", "cd_unidade", "101").get("cd_status"));
        cores(livre, ocupado);
        ocupado.performClick();
        CentralDeTeste.esperar(() -> ocupado.getCurrentTextColor() == Color.BLACK);
        assertEquals("2", central.registro("unidade", "cd_unidade", "101").get("cd_status"));
        cores(ocupado, livre);

        // Confirming the alert stores ck_30porcent 1 for the unit.
        clica(menu, R.id.menuprincipalCheckBox30porcento);
        clica(CentralDeTeste.alerta("Você aceita dar o desconto de 30%OFF"), AlertDialog.BUTTON_POSITIVE);
        CentralDeTeste.esperar(() -> "1".equals(central.registro("unidade", "cd_unidade", "101").get("ck_30porcent")));
    }

    @Test
    public void unidadeSemSaldoPremiumNemServicos() {
        CentralDeTeste.logado();
        // Unit 102 has no BXPay, no services and a negative balance in the central.
        prefs().edit().putString("tx_cpf", "39053344705").putInt("cd_usuario", 12).putInt("cd_unidade", 102)
                .putInt("ck_bxpay", 0).putInt("ck_bxservicos", 0).commit();
        MenuPrincipalActivity menu = iniciaMenu();
        TextView dados = menu.findViewById(R.id.textDadosTaxista);
        CentralDeTeste.esperar(() -> dados.getText().toString().endsWith("UN.102 - Saldo: -20,00"));
        // The balance of -20,00 turns the header red.
        assertEquals(Color.RED, dados.getCurrentTextColor());
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // no pairing reminder without BXPay

        // For this unit, neither the trip button nor the promotions item opens a screen; each only
        // shows an alert.
        clica(menu, R.id.btViagem);
        CentralDeTeste.alerta("Informamos que pelos contratos firmados");
        shadowOf(menu).clickMenuItem(R.id.PROMOCOES);
        CentralDeTeste.alerta("Para participar você precisa aceitar");
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void corridaAvulsaEMinhaCorrida() {
        MenuPrincipalActivity menu = abreMenu();
        // Before any ride exists, Minha Corrida only reports that none is open.
        clica(menu, R.id.btMinhaCorrida);
        CentralDeTeste.alerta("Não existem corridas em aberto para você!");
        clica(menu, R.id.btCorridaAvulsa);
        clica(CentralDeTeste.alerta("Deseja gerar uma Corrida Avulsa?"), AlertDialog.BUTTON_POSITIVE);
        // No position has been sent yet, so the loose ride is refused.
        CentralDeTeste.alerta("Não achei a sua posição!");

        posicao();
        clica(menu, R.id.btCorridaAvulsa);
        clica(CentralDeTeste.alerta("Deseja gerar uma Corrida Avulsa?"), AlertDialog.BUTTON_POSITIVE);
        CentralDeTeste.alerta("CORRIDA CRIADA COM SUCESSO!");
        // The new ride 5002 has status 6 and taxi 101.
        assertEquals("6", central.registro("corrida", "cd_codigo", "5002").get("cd_status"));
        assertEquals("101", central.registro("corrida", "cd_codigo", "5002").get("cd_taxi"));

        clica(menu, R.id.btMinhaCorrida);
        CentralDeTeste.esperar(() -> shadowOf(menu).peekNextStartedActivity() != null);
        Intent minha = shadowOf(menu).getNextStartedActivity();
        assertEquals(MinhasCorridasActivity.class.getName(), minha.getComponent().getClassName());
        // Minha Corrida now opens the ride just created.
        assertEquals(5002, minha.getIntExtra("cd_codigo", 0));

        clica(menu, R.id.btLivre); // a ride in progress keeps the car busy
        CentralDeTeste.alerta("NAO CONSEGUI ATUALIZAR SEU STATUS!");
    }

    @Test
    public void corridaBoletoPeloCodigoDoAutorizador() {
        MenuPrincipalActivity menu = abreMenu();
        clica(menu, R.id.btBoleto);
        // Without a position, the billed ride is refused before the dialog opens.
        CentralDeTeste.alerta("Não achei sua localização!");

        posicao();
        clica(menu, R.id.btBoleto);
        View boleto = menu.getFragmentManager().findFragmentByTag("GerarBoletodialog").getView();
        EditText codigo = boleto.findViewById(R.id.editTextBoletoCodigoAutorizador);
        codigo.setText("9999");
        boleto.findViewById(R.id.btBoletoLocalizar).performClick();
        // Code 9999 is unknown to the central; 4455 finds a client and shows the Gerar button
        // along with the client's data.
        CentralDeTeste.alerta("Autorizador não localizado!");
        codigo.setText("4455");
        boleto.findViewById(R.id.btBoletoLocalizar).performClick();
        CentralDeTeste.esperar(() -> boleto.findViewById(R.id.btBoletoGerar).getVisibility() == View.VISIBLE);
        assertTrue(((TextView) boleto.findViewById(R.id.textBoletoDados)).getText().toString().startsWith("CLIENTE: EMPRESA EXEMPLO LTDA"));

        boleto.findViewById(R.id.btBoletoGerar).performClick();
        CentralDeTeste.alerta("CORRIDA GERADA COM SUCESSO! No.5002");
        // Generating closes the dialog and stores the authorizer's client on ride 5002.
        assertNull(menu.getFragmentManager().findFragmentByTag("GerarBoletodialog"));
        assertEquals("EMPRESA EXEMPLO LTDA", central.registro("corrida", "cd_codigo", "5002").get("tx_cliente"));
    }

    @Test
    public void opcoesDoMenuAtualizacoesLembreteBXPayEVoltar() {
        MenuPrincipalActivity menu = abreMenu();
        ShadowActivity tela = shadowOf(menu);
        // first run: the updates dialog, OK closes it; BXPay without a paired machine: the reminder opens pairing
        menu.getFragmentManager().findFragmentByTag("dialogatualizacoes").getView().findViewById(R.id.btAtualizacoesOK).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(menu.getFragmentManager().findFragmentByTag("dialogatualizacoes"));
        // The neutral button of the pairing reminder opens MainBluetoothActivity.
        clica(CentralDeTeste.alerta("Verificamos que sua maquina de cartão não está pareada"), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(MainBluetoothActivity.class.getName(), aberta(tela));

        clica(menu, R.id.btViagem); // premium car
        assertEquals(ListaViagensUnidadeActivity.class.getName(), aberta(tela));

        // Map.of gives no iteration order, but each screen is checked right after its own click,
        // so the order does not matter.
        Map<Integer, Class<?>> telas = Map.of(R.id.GESTAO_DO_VEICULO, FinanceiroActivity.class, R.id.CONFIG_BLUTOOTH, MainBluetoothActivity.class,
                R.id.NOTIFICACOES_BX, ListaMensagemBXActivity.class, R.id.CREDITO_APP, CreditoAppActivity.class);
        telas.forEach((item, classe) -> {
            tela.clickMenuItem(item);
            assertEquals(classe.getName(), aberta(tela));
        });
        tela.clickMenuItem(R.id.SERVICOS_BX);
        // The services screen is started at once, so its intent is read without waiting; its
        // extras come from the logged-in driver.
        Intent servicos = tela.getNextStartedActivity();
        assertEquals(VoucherConfigActivity.class.getName(), servicos.getComponent().getClassName());
        assertEquals(1, servicos.getIntExtra("cd_empresa", 0));
        assertEquals(101, servicos.getIntExtra("cd_unidade", 0));
        assertEquals(CentralDeTeste.CPF, servicos.getStringExtra("tx_cpf_taxista"));
        assertEquals("JOAO DA SILVA", servicos.getStringExtra("tx_nome_taxista"));
        tela.clickMenuItem(R.id.PROMOCOES);
        tela.clickMenuItem(R.id.SOBRE_ATUALIZACOES);
        // Both items show dialog fragments, which are committed once the looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(menu.getFragmentManager().findFragmentByTag("dialogGerarPromocaoTaxista"));
        assertNotNull(menu.getFragmentManager().findFragmentByTag("dialogatualizacoes"));

        tela.clickMenuItem(R.id.SAIR_APP);
        AlertDialog sair = CentralDeTeste.alerta("Deseja sair do BAIXADA TAXI?");
        menu.onBackPressed();
        AlertDialog voltar = CentralDeTeste.alerta("Deseja sair do BAIXADA TAXI?");
        // The back key builds a new dialog rather than reusing the one from the exit item.
        assertNotSame(sair, voltar);
        clica(voltar, AlertDialog.BUTTON_POSITIVE);
        Intent login = tela.getNextStartedActivity();
        assertEquals(LoginMain.class.getName(), login.getComponent().getClassName());
        // Confirming the exit returns to LoginMain with cd_fechar 1.
        assertEquals(1, login.getIntExtra("cd_fechar", 0));

        tela.clickMenuItem(R.id.TROCAR_USUARIO);
        // Switching user finishes the menu.
        assertTrue(menu.isFinishing());
    }

    @Test
    public void ofertaAbreNoStatusSeguinteAUmaFalhaDeConexao() throws Exception {
        MenuPrincipalActivity menu = abreMenu();
        // The central is stopped so that the check triggered by the next status 8 fails.
        central.backend.stop();
        status(8);
        Thread.sleep(1000); // the ride check fails: no central
        // Lets the main thread handle the failed check before the central comes back.
        shadowOf(Looper.getMainLooper()).idle();
        central.liga(); // the network is back

        status(8);
        // The second 8 still opens the offer, so a failed check does not block later ones.
        assertEquals(AprovacaoCorridaActivity.class.getName(), aberta(shadowOf(menu)));
    }
}
