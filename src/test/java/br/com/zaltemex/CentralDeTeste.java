package br.com.zaltemex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.nio.file.Paths;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.CentralBackend;

/**
 * The central's backend stand-in started for one test, with the JVM proxy setting pointing the app's
 * URLs at it, the app's permissions granted, and helpers to wait for the app's worker threads.
 * Use as a JUnit rule: {@code @Rule public CentralDeTeste central = new CentralDeTeste();}
 */
public class CentralDeTeste extends ExternalResource {

    /**
     * The CPF is 529.982.247-25 without punctuation, which passes Validator.isValidCPF.
     */
    public static final String CPF = "52998224725", SENHA = "1234";

    public CentralBackend backend;

    @Override
    protected void before() throws Throwable {
        liga();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Starts a backend from the seed data and points the app's URLs at it (again, after a stop). */
    public void liga() throws java.io.IOException {
        // Started on port 0. The port actually bound is read back with port(). The seed path is
        // relative to the working directory.
        backend = CentralBackend.start(0, Paths.get("stubs/backend/central.txt"));
        // These JVM-wide properties send every plain http request of HttpURLConnection, whatever
        // its host, to the local backend. They stay set after the test, and each liga overwrites
        // the port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
    }

    @Override
    protected void after() {
        backend.stop();
    }

    /** The backend's first record of the table whose field has the value (null when none). */
    public Map<String, String> registro(String tabela, String campo, String valor) {
        // Returns the first match only.
        return backend.tabela(tabela).stream().filter(r -> valor.equals(r.get(campo))).findFirst().orElse(null);
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void esperar(BooleanSupplier condicao) {
        // The deadline is wall-clock time, 10 s from the call.
        long limite = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs queued main-thread work first, so handler messages from worker threads are
            // delivered before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > limite) {
                fail("condição não alcançada em 10 s");
            }
            try {
                // A short pause to let worker threads progress between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the latest alert's message starts with the text; returns that alert. */
    public static AlertDialog alerta(String inicio) {
        try {
            esperar(() -> mensagem().startsWith(inicio));
        } catch (AssertionError e) {
            // Reports the last alert's text, so a wrong message is visible in the failure.
            throw new AssertionError("alerta \"" + inicio + "\" não apareceu; último: \"" + mensagem() + "\"");
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String mensagem() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // "" while no alert exists. A missing message reads "null".
        return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
    }

    /** The prefs "LoginPrefVeiculo" as LoginMain leaves them after driver 1 (unit 101) logs in. */
    public static void logado() {
        // commit() is synchronous, so the prefs exist before the next activity is built.
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
                .getSharedPreferences("LoginPrefVeiculo", Context.MODE_PRIVATE).edit();
        editor.putString("tx_cpf", CPF).putString("tx_senha", SENHA)
                .putInt("cd_empresa", 1).putString("tx_empresa", "RADIO TAXI EXEMPLO")
                .putInt("cd_usuario", 11).putString("tx_usuario", "joao.silva").putInt("cd_unidade", 101)
                .putString("tx_nome_taxista", "JOAO DA SILVA").putString("tx_dados_taxista", "RADIO TAXI EXEMPLO - UN : 101")
                .putInt("ck_bxpay", 1).putInt("ck_bxservicos", 1).putInt("ck_30porcent", 0).commit();
    }
}
