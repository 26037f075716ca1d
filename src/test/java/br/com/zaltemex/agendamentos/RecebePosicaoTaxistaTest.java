/*
 * Checks that RecebePosicaoTaxista handles a broadcast by logging one fixed message. The test
 * sends an explicit intent to the receiver, runs the main looper so the receiver executes, and
 * then reads the captured log for the tag "Receiver".
 */
package br.com.zaltemex.agendamentos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RecebePosicaoTaxistaTest {

    @Test
    public void registraOAgendamentoRecebido() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(app, RecebePosicaoTaxista.class));
        // Robolectric's paused main looper delivers the broadcast only when the looper runs, so
        // without this idle() the receiver has not executed and the log checks below fail.
        shadowOf(Looper.getMainLooper()).idle();
        // ShadowLog records android.util.Log calls, so a second message under "Receiver" would
        // also make this count fail.
        assertEquals(1, ShadowLog.getLogsForTag("Receiver").size());
        assertEquals("RECEBEU AGENDAMENTO POSICAO", ShadowLog.getLogsForTag("Receiver").get(0).msg);
    }
}
