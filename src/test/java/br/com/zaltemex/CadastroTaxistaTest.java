/*
 * Robolectric tests of the driver sign-up form against the backend that CentralDeTeste starts. A
 * filled form is sent and its request read back from the backend's registro table; empty or wrong
 * forms must show one alert that joins every error line and send nothing. The six photo buttons
 * must each start the camera with its own request code and output file.
 */
package br.com.zaltemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CadastroTaxistaTest {

    @Rule
    public CentralDeTeste central = new CentralDeTeste();

    /**
     * Built when JUnit constructs the test instance, so once per test, and before the rule's
     * before() starts the backend.
     */
    private final CadastroTaxistaActivity tela = Robolectric.buildActivity(CadastroTaxistaActivity.class).setup().get();

    private void escreve(int id, String texto) {
        ((EditText) tela.findViewById(id)).setText(texto);
    }

    /**
     * Fills every required field; the spinner positions and the "X" texts only need to be
     * non-empty choices, while CPF, e-mail and password take real values so their checks pass.
     */
    private void preencheTudo() {
        ((Spinner) tela.findViewById(R.id.spinnerCadProprietario)).setSelection(1);
        ((Spinner) tela.findViewById(R.id.spinnerCadCidade)).setSelection(3);
        ((Spinner) tela.findViewById(R.id.spinnerCadSexo)).setSelection(1);
        ((Spinner) tela.findViewById(R.id.spinnerCadRadioTaxi)).setSelection(2);
        // Plain text fields whose only check is being non-blank.
        int[] campos = {R.id.EditTextCadNome, R.id.editTextCadEndereco, R.id.editTextCadBairro, R.id.editTextCadDtNascimento,
                R.id.editTextCadNomeMae, R.id.editTextCadFone, R.id.editTextCadMarca, R.id.editTextCadModelo,
                R.id.editTextCadPlaca, R.id.editTextCadNumeroUnidade};
        for (int id : campos) escreve(id, "X");
        // 529.982.247-25 has correct check digits: by the rule in Validator.isValidCPF the first
        // is 2 (sum 295, 295 mod 11 = 9, 11 − 9 = 2) and the second 5 (sum 347, mod 11 = 6, 11 − 6
        // = 5).
        escreve(R.id.editTextCadCPF, "529.982.247-25");
        escreve(R.id.editTextCadEmail, "a@b.example");
        escreve(R.id.editTextCadConfEmail, "a@b.example");
        escreve(R.id.editTextCadSenha, "1234");
        escreve(R.id.editTextCadConfSenha, "1234");
    }

    /**
     * Taps send and returns the full text of the alert whose message begins with inicio, failing
     * after 10 s.
     */
    private String envia(String inicio) {
        tela.findViewById(R.id.btCadEnviaCadastro).performClick();
        return shadowOf(CentralDeTeste.alerta(inicio)).getMessage().toString();
    }

    @Test
    public void formularioCompletoEnviaCadastro() {
        preencheTudo();
        tela.findViewById(R.id.btCadEnviaCadastro).performClick();
        // The send finishes asynchronously, so the test waits for the backend to hold exactly one
        // request.
        CentralDeTeste.esperar(() -> central.backend.tabela("registro").size() == 1);
        // A valid form shows no alert at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Map<String, String> cadastro = central.backend.tabela("registro").get(0);
        // The backend stores the path that was called in the rota field of each request.
        assertEquals("/baixadataxi/cadastrotaxista", cadastro.get("rota"));
        assertEquals("529.982.247-25", cadastro.get("tx_cpf"));
        assertEquals("a@b.example", cadastro.get("tx_email"));
        assertEquals("1234", cadastro.get("tx_senha"));
        assertEquals("X", cadastro.get("tx_placa"));
    }

    @Test
    public void camposObrigatoriosEPromptsDosSpinners() {
        // An untouched form: the alert begins with the first missing field and lists one line per
        // field.
        String alerta = envia("Proprietário ou Praça obrigatório!");
        for (String m : new String[]{"Proprietário ou Praça", "Nome", "Endereço", "Bairro", "Cidade", "CPF", "Sexo",
                "Nome da Mãe", "Email", "Confirmação Email", "Telefone", "Senha", "Marca do Veiculo",
                "Modelo do Veiculo", "Placa do Veiculo", "Unidade do Veiculo"}) {
            // Each line ends in a line break, so m + " obrigatório!\n" cannot also match a longer
            // field name.
            assertTrue(m, alerta.contains(m + " obrigatório!\n"));
        }
        // Birth date is only checked to appear, not in the "obrigatório!" wording.
        assertTrue(alerta.contains("Data de Nascimento"));
        assertTrue(central.backend.tabela("registro").isEmpty());
    }

    @Test
    public void cpfConfirmacoesERadioTaxi() {
        preencheTudo();
        // Last digit changed: by the isValidCPF rule the first check digit of 529982247 is 2, so
        // the 3 here fails.
        escreve(R.id.editTextCadCPF, "529.982.247-35");
        escreve(R.id.editTextCadConfEmail, "a@c.example");
        escreve(R.id.editTextCadConfSenha, "4321");
        ((Spinner) tela.findViewById(R.id.spinnerCadRadioTaxi)).setSelection(1);
        // Exact text, so the order of the checks and their line breaks are part of what is tested.
        assertEquals("CPF Inválido!\nEmail diferente do Confirme Email!\nSenha diferente do Confirme Senha!\n"
                + "Nome da Radio Taxi obrigatório!\n", envia("CPF"));
        assertTrue(central.backend.tabela("registro").isEmpty());
    }

    @Test
    public void botoesDeFotoAbremACamera() {
        // Parallel to arquivos: button i saves to file arquivos[i].
        int[] botoes = {R.id.btCadCNH, R.id.btCadRegistroCondutor, R.id.btCadRegistroCondutorVerso, R.id.btCadFotoTaxista,
                R.id.btCadCertificadoPermissao, R.id.btCadComprovanteResidencia};
        String[] arquivos = {"BXCHN", "BXREGCONDUTOR", "BXREGCONDUTORVERSO", "BXFOTOTAXISTA", "BXCERTPERMISSAO", "BXCOMPRESIDENCIA"};
        for (int i = 0; i < botoes.length; i++) {
            tela.findViewById(botoes[i]).performClick();
            ShadowActivity.IntentForResult foto = shadowOf(tela).getNextStartedActivityForResult();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, foto.intent.getAction());
            // Request codes go 100, 200, … 600 in button order, e.g. the fourth button (photo of
            // the driver) uses 400.
            assertEquals((i + 1) * 100, foto.requestCode);
            Uri saida = foto.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The camera must write into a Pictures folder under the fixed file name, e.g.
            // BXCNH.jpg for the first button.
            assertTrue(saida.getPath().endsWith("/Pictures/" + arquivos[i] + ".jpg"));
        }
    }
}
