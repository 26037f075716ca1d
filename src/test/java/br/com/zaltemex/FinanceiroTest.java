/*
 * Drives FinanceiroActivity's four tabs against the stub central and checks the rows each one
 * shows: the month summary, the day's rides, the current account and the BXPay rides, all with
 * comma decimals. Lists fill asynchronously after a search button or tab switch, so lista waits
 * for a filled adapter. campo then renders one row through getView and reads a single TextView
 * from it. seleciona picks spinner entries by their text.
 */
package br.com.zaltemex;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FinanceiroTest {

    @Rule
    public CentralDeTeste central = new CentralDeTeste();

    private FinanceiroActivity tela;

    /**
     * Waits for at least one row, because the adapter is set after the central answers; an empty
     * result keeps the wait going.
     */
    private ListView lista(int id) {
        ListView lv = tela.findViewById(id);
        CentralDeTeste.esperar(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        return lv;
    }

    private static String campo(ListView lv, int linha, int id) {
        // Passing null as convertView makes the adapter inflate a fresh row on each call.
        return ((TextView) lv.getAdapter().getView(linha, null, lv).findViewById(id)).getText().toString();
    }

    /**
     * Items are compared with equals, so the spinner must hold Strings; with no match the
     * selection stays as it was.
     */
    private void seleciona(int spinner, String valor) {
        Spinner s = tela.findViewById(spinner);
        for (int i = 0; i < s.getCount(); i++) {
            if (s.getItemAtPosition(i).equals(valor)) s.setSelection(i);
        }
    }

    @Test
    public void quatroAbasMostramCorridasEContasEmReais() {
        CentralDeTeste.logado();
        tela = Robolectric.buildActivity(FinanceiroActivity.class).setup().get();
        ListView resumoInicial = tela.findViewById(R.id.ListFinanceiroResumoCorridas);
        // Only a non-null adapter is awaited here, since the first load may be empty.
        CentralDeTeste.esperar(() -> resumoInicial.getAdapter() != null);
        String anoAtual = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        // Both year spinners default to the current year.
        assertEquals(anoAtual, ((Spinner) tela.findViewById(R.id.spinnerFinanResumoCorridasAno)).getSelectedItem());
        assertEquals(anoAtual, ((Spinner) tela.findViewById(R.id.spinnerFinanGeralCorridasAno)).getSelectedItem());

        seleciona(R.id.spinnerFinanResumoCorridasMes, "3");
        seleciona(R.id.spinnerFinanResumoCorridasAno, "2017");
        tela.findViewById(R.id.btFinaResumoCorridasLocalizar).performClick();
        ListView resumo = lista(R.id.ListFinanceiroResumoCorridas);
        // Three rows: two service lines, then the TOTAL line with 2 rides, 83,50 gross and 81,00
        // net, a difference of 2,50.
        assertEquals(3, resumo.getAdapter().getCount());
        assertEquals("CARTÃO", campo(resumo, 1, R.id.lstFinanResumoCorridasTxServico));
        assertEquals("TOTAL", campo(resumo, 2, R.id.lstFinanResumoCorridasTxServico));
        assertEquals("2", campo(resumo, 2, R.id.lstFinanResumoCorridasVlQtde));
        assertEquals("83,50", campo(resumo, 2, R.id.lstFinanResumoCorridasVlTotal));
        assertEquals("81,00", campo(resumo, 2, R.id.lstFinanResumoCorridasVlLiquido));

        seleciona(R.id.spinnerFinanGeralCorridasDia, "15");
        seleciona(R.id.spinnerFinanGeralCorridasMes, "3");
        seleciona(R.id.spinnerFinanGeralCorridasAno, "2017");
        tela.findViewById(R.id.btFinaGeralLocalizar).performClick();
        ListView geral = lista(R.id.ListFinanceiroGeralCorridas);
        // Two rides plus a closing row whose ride code is blank and whose value, 83,50, matches
        // the summary total.
        assertEquals(3, geral.getAdapter().getCount());
        assertEquals("4002", campo(geral, 1, R.id.lstFinanGeralCorridasCdCorrida));
        assertEquals("48,50", campo(geral, 1, R.id.lstFinanGeralCorridasVlCorrida));
        assertEquals("", campo(geral, 2, R.id.lstFinanGeralCorridasCdCorrida));
        assertEquals("83,50", campo(geral, 2, R.id.lstFinanGeralCorridasVlCorrida));

        TabHost abas = tela.findViewById(R.id.tabhost);
        // Index 1 is the current account tab; lista waits for its rows as for the others.
        abas.setCurrentTab(1);
        ListView conta = lista(R.id.ListFinanceiroContaCorrente);
        assertEquals(4, conta.getAdapter().getCount());
        assertEquals("230,00", campo(conta, 0, R.id.lstFinanContaCreditosUnidadeVlCredito));
        assertEquals("SALDO LIQUIDO", campo(conta, 3, R.id.lstFinanContaCreditosUnidadeDescricao));
        assertEquals("150,00", campo(conta, 3, R.id.lstFinanContaCreditosUnidadeVlCredito));
        View linhaTotal = conta.getAdapter().getView(2, null, conta);
        // Only the first five characters are compared, so the TOTAL row may carry more text after
        // the word; a text shorter than five characters would make substring throw.
        assertEquals("TOTAL", ((TextView) linhaTotal.findViewById(R.id.lstFinanContaCreditosUnidadeDescricao)).getText().toString().substring(0, 5));
        // Reuses the TOTAL row as convertView for credit row 0, checking that the adapter sets
        // both texts to black so no color from the recycled row survives.
        View reciclada = conta.getAdapter().getView(0, linhaTotal, conta);
        assertEquals(Color.BLACK, ((TextView) reciclada.findViewById(R.id.lstFinanContaCreditosUnidadeDescricao)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) reciclada.findViewById(R.id.lstFinanContaCreditosUnidadeVlCredito)).getCurrentTextColor());

        // Tab 3 lists BXPay rides: ride 4002 at 48,50 gross and 46,00 net, the same 2,50
        // difference the summary showed, followed by a row with a blank ride code.
        abas.setCurrentTab(3);
        ListView bxpay = lista(R.id.ListFinanceiroBXPay);
        assertEquals(2, bxpay.getAdapter().getCount());
        assertEquals("4002", campo(bxpay, 0, R.id.lstFinanBXPayCdCorrida));
        assertEquals("48,50", campo(bxpay, 0, R.id.lstFinanBXPayVlCorrida));
        assertEquals("46,00", campo(bxpay, 0, R.id.lstFinanBXPayVlLiquido));
        assertEquals("", campo(bxpay, 1, R.id.lstFinanBXPayCdCorrida));
    }
}
