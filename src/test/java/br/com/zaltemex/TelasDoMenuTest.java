/*
 * Robolectric tests of four screens opened from the main menu, each built with Robolectric and
 * then driven through its form, its confirmation alerts and its final alert. The form tests wait
 * for the screen's stored data to load, edit a field, send, and read the saved row back with
 * central.registro. The promotions test goes through the menu itself, so it also checks that the
 * menu's dialog closes and passes on the driver's CPF and name. The card machine test sets up a
 * bonded Bluetooth device and checks what the choice writes to shared preferences.
 */
package br.com.zaltemex;

import static br.com.zaltemex.MenuPrincipalActivityTest.clica;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Map;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The screens the main menu's options open: BX services, promotions, app credit, card machine pairing. */
@RunWith(RobolectricTestRunner.class)
public class TelasDoMenuTest {

    @Rule
    public CentralDeTeste central = new CentralDeTeste();

    /**
     * Reads the text of any TextView, which includes EditText fields.
     */
    private static String texto(android.app.Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    @Test
    public void voucherConfigCarregaEEnviaServicos() {
        // The extras identify the company, the unit and the driver whose services are edited.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), VoucherConfigActivity.class).putExtra("cd_empresa", 1)
                .putExtra("cd_unidade", 101).putExtra("tx_cpf_taxista", CentralDeTeste.CPF).putExtra("tx_nome_taxista", "JOAO DA SILVA");
        VoucherConfigActivity tela = Robolectric.buildActivity(VoucherConfigActivity.class, it).setup().get();
        // The bank field is filled asynchronously from the stored services; "001" shows the load
        // has finished.
        CentralDeTeste.esperar(() -> texto(tela, R.id.editText_voucher_config_banco).equals("001"));
        assertEquals("JOAO DA SILVA", texto(tela, R.id.tx_voucher_config_nome));
        // A stored acceptance shows as "SIM" in the spinner, and saving it again stores
        // ck_aceita_voucher as 1.
        assertEquals("SIM", ((Spinner) tela.findViewById(R.id.spinnerAceitaVoucher)).getSelectedItem());

        EditText agencia = tela.findViewById(R.id.editText_voucher_config_agencia);
        // An empty agency is only rejected after the user confirms the save, so the confirmation
        // alert comes before the error.
        agencia.setText("");
        clica(tela, R.id.btEnviarVoucherConfig);
        clica(CentralDeTeste.alerta("Deseja fazer o cadastro ?"), AlertDialog.BUTTON_POSITIVE);
        CentralDeTeste.alerta("Todos os campos são obrigatórios!");
        agencia.setText("4321");
        clica(tela, R.id.btEnviarVoucherConfig);
        clica(CentralDeTeste.alerta("Deseja fazer o cadastro ?"), AlertDialog.BUTTON_POSITIVE);
        clica(CentralDeTeste.alerta("Cadastro feito com sucesso!"), AlertDialog.BUTTON_NEUTRAL);
        assertTrue(tela.isFinishing());
        // The saved row in "servicos" is found by the unit 101 passed in the intent.
        Map<String, String> servicos = central.registro("servicos", "cd_unidade", "101");
        assertEquals("4321", servicos.get("tx_agencia"));
        assertEquals("1", servicos.get("ck_aceita_voucher"));
        assertEquals("1", servicos.get("ck_bxpay"));
    }

    @Test
    public void promocoesConfigRecebeDadosDoMenuEEnvia() {
        MenuPrincipalActivity menu = MenuPrincipalActivityTest.abreMenu();
        shadowOf(menu).clickMenuItem(R.id.PROMOCOES);
        shadowOf(Looper.getMainLooper()).idle();
        // The register button closes the promotion dialog and starts PromocoesConfigActivity with
        // the driver's data.
        menu.getFragmentManager().findFragmentByTag("dialogGerarPromocaoTaxista").getView().findViewById(R.id.btGerarPromocaoCadastrar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(menu.getFragmentManager().findFragmentByTag("dialogGerarPromocaoTaxista"));

        PromocoesConfigActivity tela = Robolectric.buildActivity(PromocoesConfigActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        assertEquals(CentralDeTeste.CPF, texto(tela, R.id.tx_promocoes_config_cpf));
        assertEquals("JOAO DA SILVA", texto(tela, R.id.tx_promocoes_config_nome));
        // Bank "237" comes from the stored promotion data, which loads after the screen opens.
        CentralDeTeste.esperar(() -> texto(tela, R.id.editText_promocoes_config_banco).equals("237"));
        ((EditText) tela.findViewById(R.id.editText_promocoes_config_agencia)).setText("0202");
        clica(tela, R.id.btEnviarPromocoesConfig);
        clica(CentralDeTeste.alerta("Deseja fazer o cadastro ?"), AlertDialog.BUTTON_POSITIVE);
        CentralDeTeste.alerta("Cadastro realizado com sucesso!");
        // The promotion row is keyed by the driver's CPF, not by a unit.
        assertEquals("0202", central.registro("promocao", "tx_cpf_taxista", CentralDeTeste.CPF).get("tx_agencia"));
    }

    @Test
    public void creditoAppAbreFormularioComDadosDoTaxista() {
        CentralDeTeste.logado();
        CreditoAppActivity tela = Robolectric.buildActivity(CreditoAppActivity.class).setup().get();
        String url = shadowOf((WebView) tela.findViewById(R.id.webViewCreditoApp)).getLastLoadedUrl();
        // Only the start and end of the URL are compared, leaving the dt_system value between them
        // unchecked.
        assertTrue(url, url.startsWith("http://www.servidor.example/baixadataxi/creditoapp.do?nextOperation=showForm&cd_taxista=11&cd_unidade=101&cd_empresa=1&dt_system="));
        assertTrue(url, url.endsWith("&tx_cpf=" + CentralDeTeste.CPF));
    }

    @Test
    public void mainBluetoothGuardaMaquinaEscolhida() {
        Application app = RuntimeEnvironment.getApplication();
        // Reading bonded devices and their names needs BLUETOOTH_CONNECT on newer Android levels,
        // so the permission is granted before the screen opens.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice maquina = adaptador.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(maquina).setName("MPOS-1");
        shadowOf(adaptador).setBondedDevices(Set.of(maquina));
        MainBluetoothActivity tela = Robolectric.buildActivity(MainBluetoothActivity.class).setup().get();
        ListView lista = tela.findViewById(R.id.lvBluetooth);
        // Each list entry shows the device name, a line break, then its MAC address.
        assertEquals("MPOS-1\n00:11:22:33:44:55", lista.getAdapter().getItem(0));

        // Picking the device stores its name and MAC in "PrefBluetooth" and closes the screen.
        lista.performItemClick(null, 0, 0);
        SharedPreferences sp = app.getSharedPreferences("PrefBluetooth", Context.MODE_PRIVATE);
        assertEquals("MPOS-1", sp.getString("tx_bluetooth", ""));
        assertEquals("00:11:22:33:44:55", sp.getString("tx_bluetooth_mac", ""));
        assertTrue(tela.isFinishing());
        MenuPrincipalActivityTest.abreMenu(); // paired: no reminder
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
