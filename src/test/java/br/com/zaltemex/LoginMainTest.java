/*
 * Exercises LoginMain against the stub central. A valid login saves the user in "LoginPrefVeiculo"
 * and opens the menu; empty or rejected credentials raise alerts; a central requiring a newer app
 * version sends the user to the store; saved credentials log in by themselves; and the
 * forgot-password dialog validates and sends the CPF. abreLogin only types and clicks, and the
 * request runs asynchronously. Tests therefore wait for a started activity or use
 * CentralDeTeste.alerta, which is given a leading part of the expected message.
 */
package br.com.zaltemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.CentralBackend;

@RunWith(RobolectricTestRunner.class)
public class LoginMainTest {

    @Rule
    public CentralDeTeste central = new CentralDeTeste();

    /**
     * Returns as soon as the click is made, before the central answers.
     */
    private LoginMain abreLogin(String cpf, String senha) {
        LoginMain login = Robolectric.buildActivity(LoginMain.class).setup().get();
        ((EditText) login.findViewById(R.id.editTextLoginCPF)).setText(cpf);
        ((EditText) login.findViewById(R.id.editTextLoginSenha)).setText(senha);
        login.findViewById(R.id.btLogin).performClick();
        return login;
    }

    @Test
    public void loginAbreMenuPrincipal() {
        LoginMain login = abreLogin(CentralDeTeste.CPF, CentralDeTeste.SENHA);
        CentralDeTeste.esperar(() -> shadowOf(login).peekNextStartedActivity() != null);

        Intent menu = shadowOf(login).getNextStartedActivity();
        assertEquals(MenuPrincipalActivity.class.getName(), menu.getComponent().getClassName());
        // Unit 101 is the one stored for the test driver in the central.
        assertEquals(101, menu.getIntExtra("cd_unidade", 0));
        assertEquals(11, login.getSharedPreferences("LoginPrefVeiculo", Context.MODE_PRIVATE).getInt("cd_usuario", 0));
    }

    @Test
    public void campoVazioMostraAlerta() {
        abreLogin(CentralDeTeste.CPF, "");
        // Runs the main thread's pending tasks so the validation alert exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlertDialog alerta = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("CPF e Senha obrigatórios!", alerta.getMessage().toString());
    }

    @Test
    public void loginRecusadoMostraMensagemDoServidor() throws Exception {
        abreLogin(CentralDeTeste.CPF, "9999");
        CentralDeTeste.alerta("CPF ou senha inválidos!");

        // a central whose oldest accepted version is newer than the app's 22
        central.backend.stop();
        // Copies the stub data into a temp file with the config line raised from version 22 to 23;
        // the new central then serves it on a free port, since port 0 asks for any.
        Path dados = Files.createTempFile("central", ".txt");
        Files.writeString(dados, Files.readString(Paths.get("stubs/backend/central.txt")).replace("config;cd_versao=22", "config;cd_versao=23"));
        central.backend = CentralBackend.start(0, dados);
        // The app reaches the central through the HTTP proxy setting, so this reroutes its
        // requests to the new central.
        System.setProperty("http.proxyPort", String.valueOf(central.backend.port()));
        LoginMain login = abreLogin(CentralDeTeste.CPF, CentralDeTeste.SENHA);
        // The neutral button of the update alert opens the store page.
        CentralDeTeste.alerta("Existe uma nova atualização").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=br.com.zaltemex", shadowOf(login).getNextStartedActivity().getDataString());
        Files.delete(dados);
    }

    @Test
    public void dadosSalvosEntramSozinhosESemServidorMostraErro() {
        // With saved credentials, LoginMain logs in on setup without any click; the stopped
        // central turns that attempt into the connection error.
        CentralDeTeste.logado();
        central.backend.stop();
        Robolectric.buildActivity(LoginMain.class).setup();
        CentralDeTeste.alerta("Erro de Conexão: Verifique se sua conexão internet está ativa!");
    }

    @Test
    public void esqueceuSenhaMostraRespostaDoServidor() {
        LoginMain login = Robolectric.buildActivity(LoginMain.class).setup().get();
        login.findViewById(R.id.textLoginEsqueceuSenha).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The forgot-password dialog is a fragment tagged "esqueceusenha"; the looper idle above
        // commits it.
        View dialogo = login.getFragmentManager().findFragmentByTag("esqueceusenha").getView();

        // An empty CPF is refused before any request is sent.
        dialogo.findViewById(R.id.btEsqueceuSenhaEnviar).performClick();
        CentralDeTeste.alerta("CPF obrigatório!");
        ((EditText) dialogo.findViewById(R.id.editTextEsqueceuSenhaCPF)).setText(CentralDeTeste.CPF);
        dialogo.findViewById(R.id.btEsqueceuSenhaEnviar).performClick();
        CentralDeTeste.alerta("Sua senha foi enviada para o e-mail joao.silva@exemplo.example!");

        dialogo.findViewById(R.id.btEsqueceuSenhaFechar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing removes the fragment once the looper has run.
        assertNull(login.getFragmentManager().findFragmentByTag("esqueceusenha"));
    }
}
