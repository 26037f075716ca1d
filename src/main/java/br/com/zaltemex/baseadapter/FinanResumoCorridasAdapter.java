/*
 * Feeds a ListView with a per-service summary, one row per TabFinanResumoCorridasObj. Each row
 * shows the service text, the quantity, and the values from getVl_total, getVl_bx and
 * getVl_liquido. There is no branching, so every row gets the same look. All five fields are
 * rewritten on every call, which keeps recycled rows correct.
 */
package br.com.zaltemex.baseadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.zaltemex.R;
import br.com.zaltemex.obj.TabFinanResumoCorridasObj;
import br.com.zaltemex.util.GeneralParser;

import java.util.ArrayList;

public class FinanResumoCorridasAdapter extends BaseAdapter {

    private Context context;
    /**
     * The list passed in, held by reference. Changes need notifyDataSetChanged before they appear.
     */
    private ArrayList<TabFinanResumoCorridasObj> lista;

    public FinanResumoCorridasAdapter(Context context, ArrayList<TabFinanResumoCorridasObj> lista){
        this.context = context;
        this.lista = lista;
    }



    @Override
    public int getCount() {
        return lista.size();
    }

    @Override
    public Object getItem(int position) {
        return lista.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final TabFinanResumoCorridasObj listaCorridas = lista.get(position);
        View layout = convertView;

        // A row is inflated only when no recycled row is offered. Otherwise the old row's views
        // are found again and overwritten.
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            //Vincula o XML do layout da lista a variavel 'layout'
            layout = inflater.inflate(R.layout.listafinanresumocorridas, null);
        }

        TextView textoTxServico = (TextView) layout.findViewById(R.id.lstFinanResumoCorridasTxServico);
        TextView textoVlQtde = (TextView) layout.findViewById(R.id.lstFinanResumoCorridasVlQtde);
        TextView textoVlTotal = (TextView) layout.findViewById(R.id.lstFinanResumoCorridasVlTotal);
        TextView textoVlBx = (TextView) layout.findViewById(R.id.lstFinanResumoCorridasVlBx);
        TextView textoVlLiquido = (TextView) layout.findViewById(R.id.lstFinanResumoCorridasVlLiquido);

        textoTxServico.setText(listaCorridas.getTx_servico());
        // The quantity is shown through String.valueOf, and the three amounts through
        // GeneralParser.doubleToStringMoney.
        textoVlQtde.setText(String.valueOf(listaCorridas.getVl_qtde()));
        textoVlTotal.setText(GeneralParser.doubleToStringMoney(listaCorridas.getVl_total()));
        textoVlBx.setText(GeneralParser.doubleToStringMoney(listaCorridas.getVl_bx()));
        textoVlLiquido.setText(GeneralParser.doubleToStringMoney(listaCorridas.getVl_liquido()));

        return layout;
    }
}
