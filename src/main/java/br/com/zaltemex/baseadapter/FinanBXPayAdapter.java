/*
 * Feeds a ListView with one row per TabFinanBXPayObj, and inflates listafinanbxpay only when
 * Android offers no recycled row. getView picks the row background from getCk_bloqueado and fills
 * five TextViews. Rows are reused, so every branch resets the background, the text colours and all
 * five texts, and nothing from an earlier item survives. The adapter reads the list it was given
 * and never changes it.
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
import br.com.zaltemex.obj.TabFinanBXPayObj;

import java.util.ArrayList;

public class FinanBXPayAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's list itself, not a copy. getCount and getView read it on every call, so the
     * caller must call notifyDataSetChanged after changing it.
     */
    private ArrayList<TabFinanBXPayObj> lista;

    public FinanBXPayAdapter(Context context, ArrayList<TabFinanBXPayObj> lista){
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
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final TabFinanBXPayObj listaDados = lista.get(position);
        View layout = convertView;

        // A non-null convertView is a row from an earlier item and is reused as is. Only a fresh
        // row needs inflating.
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            //Vincula o XML do layout da lista a variavel 'layout'
            layout = inflater.inflate(R.layout.listafinanbxpay, null);
        }

        TextView textoCdCorrida = (TextView) layout.findViewById(R.id.lstFinanBXPayCdCorrida);
        TextView textoDtCorrida = (TextView) layout.findViewById(R.id.lstFinanBXPayDtCorrida);
        TextView textoVlCorrida = (TextView) layout.findViewById(R.id.lstFinanBXPayVlCorrida);
        TextView textoVlBx = (TextView) layout.findViewById(R.id.lstFinanBXPayVlBx);
        TextView textoVlLiquido = (TextView) layout.findViewById(R.id.lstFinanBXPayVlLiquido);


        // Code 1 gives green, 2 gives blue, and any other value, such as 0 or 3, gives black. Only
        // the first two show the ride code and date.
        if(listaDados.getCk_bloqueado() == 1){

            layout.setBackgroundColor(context.getResources().getColor(R.color.colorVerde));

            textoCdCorrida.setTextColor(Color.WHITE);
            textoDtCorrida.setTextColor(Color.WHITE);
            textoVlCorrida.setTextColor(Color.WHITE);
            textoVlBx.setTextColor(Color.WHITE);
            textoVlLiquido.setTextColor(Color.WHITE);

            textoCdCorrida.setText(String.valueOf(listaDados.getCd_corrida()));
            textoDtCorrida.setText(listaDados.getDt_solicitacao());
            textoVlCorrida.setText(listaDados.getVl_corrida());
            textoVlBx.setText(listaDados.getVl_bx());
            textoVlLiquido.setText(listaDados.getVl_credito());

        }else if(listaDados.getCk_bloqueado() == 2){

            layout.setBackgroundColor(context.getResources().getColor(R.color.colorAzul));

            textoCdCorrida.setTextColor(Color.WHITE);
            textoDtCorrida.setTextColor(Color.WHITE);
            textoVlCorrida.setTextColor(Color.WHITE);
            textoVlBx.setTextColor(Color.WHITE);
            textoVlLiquido.setTextColor(Color.WHITE);

            textoCdCorrida.setText(String.valueOf(listaDados.getCd_corrida()));
            textoDtCorrida.setText(listaDados.getDt_solicitacao());
            textoVlCorrida.setText(listaDados.getVl_corrida());
            textoVlBx.setText(listaDados.getVl_bx());
            textoVlLiquido.setText(listaDados.getVl_credito());

        }else{

            layout.setBackgroundColor(context.getResources().getColor(R.color.colorPreto));

            textoCdCorrida.setTextColor(Color.WHITE);
            textoDtCorrida.setTextColor(Color.WHITE);
            textoVlCorrida.setTextColor(Color.WHITE);
            textoVlBx.setTextColor(Color.WHITE);
            textoVlLiquido.setTextColor(Color.WHITE);

            // Rows outside codes 1 and 2 blank the code and date but still show the three values,
            // so a reused row cannot keep an earlier ride's code.
            textoCdCorrida.setText("");
            textoDtCorrida.setText("");
            textoVlCorrida.setText(listaDados.getVl_corrida());
            textoVlBx.setText(listaDados.getVl_bx());
            textoVlLiquido.setText(listaDados.getVl_credito());

        }

        return layout;
    }
}
