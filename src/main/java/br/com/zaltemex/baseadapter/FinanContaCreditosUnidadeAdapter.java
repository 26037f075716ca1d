/*
 * Feeds a ListView with credit statement rows for a unit, one per TabFinanContaCreditosUnidadeObj.
 * When Validator.isBlankOrNull returns false for the date, getView shows the row as a dated entry
 * on white with black text. Any other row is a summary line, styled by the words in its
 * description. Rows are recycled, so the styling is set on each call rather than once at
 * inflation.
 */
package br.com.zaltemex.baseadapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.zaltemex.R;
import br.com.zaltemex.obj.TabFinanContaCreditosUnidadeObj;
import br.com.zaltemex.util.GeneralParser;
import br.com.zaltemex.util.Validator;

import java.util.ArrayList;

public class FinanContaCreditosUnidadeAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference; the adapter only reads it.
     */
    private ArrayList<TabFinanContaCreditosUnidadeObj> lista;

    public FinanContaCreditosUnidadeAdapter(Context context, ArrayList<TabFinanContaCreditosUnidadeObj> lista){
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
        // Ids are plain positions and do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final TabFinanContaCreditosUnidadeObj listaCorridas = lista.get(position);
        View layout = convertView;

        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            //Vincula o XML do layout da lista a variavel 'layout'
            layout = inflater.inflate(R.layout.listafinancontacreditosunidade, null);
        }

        TextView textoDtCredito = (TextView) layout.findViewById(R.id.lstFinanContaCreditosUnidadeDtCredito);
        TextView textoDescricao = (TextView) layout.findViewById(R.id.lstFinanContaCreditosUnidadeDescricao);
        TextView textoVlCredito= (TextView) layout.findViewById(R.id.lstFinanContaCreditosUnidadeVlCredito);


        // A row with a date is an ordinary credit. The credit value is converted with
        // GeneralParser.doubleToStringMoney before display.
        if(!Validator.isBlankOrNull(listaCorridas.getDt_credito())) {

            layout.setBackgroundColor(context.getResources().getColor(R.color.colorBranco));

            textoDtCredito.setText(listaCorridas.getDt_credito());
            textoDescricao.setText(listaCorridas.getTx_descricao());
            textoDescricao.setTextColor(Color.BLACK);
            textoVlCredito.setTextColor(Color.BLACK);
            textoVlCredito.setText(GeneralParser.doubleToStringMoney(listaCorridas.getVl_credito()));

        }else{

            // Summary rows clear the date so a reused row does not show an earlier credit's date.
            textoDtCredito.setText("");
            textoDescricao.setText(listaCorridas.getTx_descricao());
            textoVlCredito.setText(GeneralParser.doubleToStringMoney(listaCorridas.getVl_credito()));

            // The checks run in order, so a description holding both TOTAL and LIQUIDO takes the
            // green TOTAL style. String.contains matches case-sensitively.
            if(listaCorridas.getTx_descricao().contains("TOTAL")){
                layout.setBackgroundColor(context.getResources().getColor(R.color.colorVerde));
                textoDescricao.setTextColor(Color.WHITE);
                textoVlCredito.setTextColor(Color.WHITE);
            }else if(listaCorridas.getTx_descricao().contains("BLOQUEADO")){
                layout.setBackgroundColor(context.getResources().getColor(R.color.primary));
                textoDescricao.setTextColor(Color.BLACK);
                textoVlCredito.setTextColor(Color.BLACK);
            }else if(listaCorridas.getTx_descricao().contains("LIQUIDO")){
                // Zero counts as non-negative: a value of 0 shows blue, while -10.5 shows red.
                if(listaCorridas.getVl_credito() >= 0)
                    layout.setBackgroundColor(context.getResources().getColor(R.color.colorAzul));
                else
                    layout.setBackgroundColor(context.getResources().getColor(R.color.colorVermelho));

                textoDescricao.setTextColor(Color.BLACK);
                textoVlCredito.setTextColor(Color.BLACK);

            }
        }







        return layout;
    }
}
