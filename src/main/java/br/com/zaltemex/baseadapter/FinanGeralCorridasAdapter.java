/*
 * Feeds a ListView with one row per TabFinanGeralCorridasObj, showing ride code, date, payment
 * type and value from the listafinangeralcorridas layout. Rows with a positive ride code are shown
 * in full. Other rows keep only the payment type and value. A row is inflated only when no
 * recycled one is offered.
 */
package br.com.zaltemex.baseadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.zaltemex.R;
import br.com.zaltemex.obj.TabFinanGeralCorridasObj;
import br.com.zaltemex.util.GeneralParser;

import java.util.ArrayList;

public class FinanGeralCorridasAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's list, kept by reference and read on each getCount and getView call.
     */
    private ArrayList<TabFinanGeralCorridasObj> lista;

    public FinanGeralCorridasAdapter(Context context, ArrayList<TabFinanGeralCorridasObj> lista){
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
        // Returns the position, so ids are only valid for the current list order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final TabFinanGeralCorridasObj listaCorridas = lista.get(position);
        View layout = convertView;

        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            //Vincula o XML do layout da lista a variavel 'layout'
            layout = inflater.inflate(R.layout.listafinangeralcorridas, null);
        }

        TextView textoCdCorrida = (TextView) layout.findViewById(R.id.lstFinanGeralCorridasCdCorrida);
        TextView textoDtCorrida = (TextView) layout.findViewById(R.id.lstFinanGeralCorridasDtCorrida);
        TextView textoTipoPagto = (TextView) layout.findViewById(R.id.lstFinanGeralCorridasTipoPagamento);
        TextView textoVlCorrida= (TextView) layout.findViewById(R.id.lstFinanGeralCorridasVlCorrida);


        // A code of 0 or below takes the else branch. Blanking the code and date there stops a
        // reused row from showing the previous ride's values.
        if(listaCorridas.getCd_corrida() > 0) {

            textoCdCorrida.setText(String.valueOf(listaCorridas.getCd_corrida()));
            textoDtCorrida.setText(listaCorridas.getDt_corrida());
            textoTipoPagto.setText(listaCorridas.getTx_tipo_pagamento());
            // GeneralParser.doubleToStringMoney turns the value into text in both branches.
            textoVlCorrida.setText(GeneralParser.doubleToStringMoney(listaCorridas.getVl_corrida()));

        }else{

            textoCdCorrida.setText("");
            textoDtCorrida.setText("");
            textoTipoPagto.setText(listaCorridas.getTx_tipo_pagamento());
            textoVlCorrida.setText(GeneralParser.doubleToStringMoney(listaCorridas.getVl_corrida()));

        }


        return layout;
    }
}
