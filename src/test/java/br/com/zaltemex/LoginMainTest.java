package br.com.zaltemex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginMainTest {

    @Rule
    public CentralDeTeste central = new CentralDeTeste();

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
        assertEquals(101, menu.getIntExtra("cd_unidade", 0));
        assertEquals(11, login.getSharedPreferences("LoginPrefVeiculo", Context.MODE_PRIVATE).getInt("cd_usuario", 0));
    }

    @Test
    public void campoVazioMostraAlerta() {
        abreLogin(CentralDeTeste.CPF, "");
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlertDialog alerta = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("CPF e Senha obrigatórios!", alerta.getMessage().toString());
    }
}
