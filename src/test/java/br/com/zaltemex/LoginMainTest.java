package br.com.zaltemex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginMainTest {

    @Test
    public void campoVazioMostraAlerta() {
        LoginMain login = Robolectric.buildActivity(LoginMain.class).setup().get();
        ((EditText) login.findViewById(R.id.editTextLoginCPF)).setText("52998224725");
        login.findViewById(R.id.btLogin).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlertDialog alerta = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("CPF e Senha obrigatórios!", alerta.getMessage().toString());
    }
}
