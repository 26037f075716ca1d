/*
 * Opens the notification list for ride 5001 and checks that its three entries come from the stub
 * central. Tapping an entry closes the list and has the central record that entry's code on the
 * ride. Row 1, "CHEGUEI AO LOCAL", is stored as cd_notificacoes "2".
 */
package br.com.zaltemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListaNotificacoesActivityTest {

    @Rule
    public CentralDeTeste central = new CentralDeTeste();

    @Test
    public void listaDoBackendEToqueEnviaANotificacaoDaCorrida() {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ListaNotificacoesActivity.class).putExtra("cd_corrida", 5001);
        ListaNotificacoesActivity lista = Robolectric.buildActivity(ListaNotificacoesActivity.class, it).setup().get();
        ListView lv = lista.findViewById(R.id.lv);
        CentralDeTeste.esperar(() -> lv.getAdapter() != null);

        assertEquals(3, lv.getAdapter().getCount());
        android.view.View linha = lv.getAdapter().getView(1, null, lv);
        assertEquals("CHEGUEI AO LOCAL", ((TextView) linha.findViewById(R.id.t1)).getText().toString());
        // Position 1 and id 1 both point at the "CHEGUEI AO LOCAL" row.
        lv.performItemClick(linha, 1, 1);

        assertTrue(lista.isFinishing());
        // The list finishes before the central is updated, so the stored code is awaited rather
        // than read at once.
        CentralDeTeste.esperar(() -> "2".equals(central.registro("corrida", "cd_codigo", "5001").get("cd_notificacoes")));
    }
}
