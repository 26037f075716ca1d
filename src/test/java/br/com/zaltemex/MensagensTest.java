/*
 * Covers the BX message screens against the stub central. Opening a message from the list passes
 * its code, and leaving the message marks it read in ck_confirmacao_leitura. A question message
 * (ck_pergunta 1) hides the exit and stores the answer in cd_resposta, 1 for SIM and 2 for NÃO,
 * which later openings show. A message arrives either as a push intent carrying its text or with
 * only cd_mensagem, in which case it is loaded from the central. The last two tests cover an
 * unreachable central and recreation while a load is pending.
 */
package br.com.zaltemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MensagensTest {

    @Rule
    public CentralDeTeste central = new CentralDeTeste();

    /**
     * Reads one field of message cd as the central stores it; callers compare with
     * "1".equals(...), so a null value just keeps the wait going.
     */
    private String mensagem(int cd, String campo) {
        return central.registro("mensagem", "cd_codigo", "" + cd).get(campo);
    }

    private static String texto(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void listaAbreMensagemEConfirmaLeitura() {
        CentralDeTeste.logado();
        ListaMensagemBXActivity lista = Robolectric.buildActivity(ListaMensagemBXActivity.class).setup().get();
        ListView lv = lista.findViewById(R.id.lvMensagensBX);
        // Waits for both of the central's messages, not just for any adapter.
        CentralDeTeste.esperar(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        View linha = lv.getAdapter().getView(0, null, lv);
        lv.performItemClick(linha, 0, 0);

        Intent abre = shadowOf(lista).getNextStartedActivity();
        assertEquals(MensagemBXActivity.class.getName(), abre.getComponent().getClassName());
        assertEquals(1, abre.getIntExtra("cd_mensagem", 0));

        // Robolectric records started activities without launching them, so the message screen is
        // built from the captured intent.
        MensagemBXActivity msg = Robolectric.buildActivity(MensagemBXActivity.class, abre).setup().get();
        CentralDeTeste.esperar(() -> texto(msg, R.id.TxMensagemBXTitulo).equals("PESQUISA"));
        assertTrue(texto(msg, R.id.TxMensagemBXTexto).startsWith("Você aceita participar do plantão de domingo?\nResponda SIM ou NÃO."));
        // Leaving is what marks the message read, so the flag is awaited after the click.
        msg.findViewById(R.id.btMensagemBXSair).performClick();
        CentralDeTeste.esperar(() -> "1".equals(mensagem(1, "ck_confirmacao_leitura")));
        assertTrue(msg.isFinishing());
    }

    @Test
    public void perguntaEnviaSimENao() {
        CentralDeTeste.logado();
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MensagemBXActivity.class)
                .putExtra("cd_mensagem", 1).putExtra("tx_titulo", "Pesquisa")
                .putExtra("tx_mensagem", "Você aceita?|Responda SIM ou NÃO.").putExtra("ck_pergunta", 1);
        MensagemBXActivity msg = Robolectric.buildActivity(MensagemBXActivity.class, push).setup().get();
        assertEquals(View.VISIBLE, msg.findViewById(R.id.LyPerguntaMensagemBX).getVisibility());
        // While a question is shown, the exit button is INVISIBLE and the SIM/NÃO layout is
        // visible.
        assertEquals(View.INVISIBLE, msg.findViewById(R.id.btMensagemBXSair).getVisibility());
        // A "|" in tx_mensagem becomes a line break: "Você aceita?|Responda SIM ou NÃO." is shown
        // as two lines.
        assertEquals("Você aceita?\nResponda SIM ou NÃO.", texto(msg, R.id.TxMensagemBXTexto));

        msg.findViewById(R.id.btMensagemBXSim).performClick();
        CentralDeTeste.esperar(() -> "1".equals(mensagem(1, "cd_resposta")));
        // SIM also raises a thank-you alert; the later NÃO overwrites cd_resposta with 2.
        CentralDeTeste.alerta("Obrigado pela sua participação!");
        msg.findViewById(R.id.btMensagemBXNao).performClick();
        CentralDeTeste.esperar(() -> "2".equals(mensagem(1, "cd_resposta")));
        // Answering marks the message read as well, though the exit button was never pressed.
        assertEquals("1", mensagem(1, "ck_confirmacao_leitura"));
    }

    @Test
    public void respostaNaoApareceAoAbrirAMensagemDepois() {
        CentralDeTeste.logado();
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MensagemBXActivity.class)
                .putExtra("cd_mensagem", 1).putExtra("tx_titulo", "Pesquisa")
                .putExtra("tx_mensagem", "Você aceita?|Responda SIM ou NÃO.").putExtra("ck_pergunta", 1);
        MensagemBXActivity pergunta = Robolectric.buildActivity(MensagemBXActivity.class, push).setup().get();
        pergunta.findViewById(R.id.btMensagemBXNao).performClick();
        CentralDeTeste.esperar(() -> "2".equals(mensagem(1, "cd_resposta")));

        // With only the code, the message is loaded from the central, whose text now includes the
        // stored answer.
        Intent abre = new Intent(RuntimeEnvironment.getApplication(), MensagemBXActivity.class).putExtra("cd_mensagem", 1);
        MensagemBXActivity msg = Robolectric.buildActivity(MensagemBXActivity.class, abre).setup().get();
        CentralDeTeste.esperar(() -> texto(msg, R.id.TxMensagemBXTitulo).equals("PESQUISA"));
        assertTrue(texto(msg, R.id.TxMensagemBXTexto).contains("SUA RESPOSTA FOI: NÃO\n"));
    }

    @Test
    public void servidorForaMostraErroEFecha() {
        CentralDeTeste.logado();
        // The central is down before the screen asks for the message.
        central.backend.stop();
        Intent abre = new Intent(RuntimeEnvironment.getApplication(), MensagemBXActivity.class).putExtra("cd_mensagem", 1);
        MensagemBXActivity msg = Robolectric.buildActivity(MensagemBXActivity.class, abre).setup().get();
        // Confirming the error closes the screen.
        CentralDeTeste.alerta("Erro de Conexão: Verifique").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(msg.isFinishing());
    }

    @Test
    public void mensagemRecriadaEnquantoCarregaFechaOAguardeDaAnterior() throws IOException {
        CentralDeTeste.logado();
        // A bare ServerSocket on a free port accepts the app's connection but never replies, which
        // keeps the load pending. The 10 s timeout makes accept throw instead of blocking forever
        // if no request comes.
        try (ServerSocket lenta = new ServerSocket(0)) {   // a central that has not answered yet
            lenta.setSoTimeout(10000);
            System.setProperty("http.proxyPort", String.valueOf(lenta.getLocalPort()));
            Intent abre = new Intent(RuntimeEnvironment.getApplication(), MensagemBXActivity.class).putExtra("cd_mensagem", 1);
            ActivityController<MensagemBXActivity> c = Robolectric.buildActivity(MensagemBXActivity.class, abre).setup();
            MensagemBXActivity anterior = c.get();
            // accept returns once the request has connected, so the recreate happens mid-load;
            // closing both sockets afterwards ends the pending request.
            try (Socket pedido = lenta.accept()) {
                c.recreate();
                // The old instance's progress dialog must be closed by the time it is replaced.
                assertFalse(anterior.progressDialog.isShowing());
            }
        }
    }
}
