/*
 * Binds each TabListaViagensUnidadeObj to a listaviagensunidade row holding the trip code, client,
 * name and date-time text. The four texts are always written first. A switch on getCd_status then
 * sets the row background and the text colour, so each call fully restyles a recycled row. The
 * adapter holds the list passed to its constructor and reads it on demand through getCount,
 * getItem and getView.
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
import br.com.zaltemex.obj.TabListaViagensUnidadeObj;

import java.util.ArrayList;

/**
 *
 * Exibe a lista de solicitações de viagem.
 */

public class ListaViagensUnidadeAdapter extends BaseAdapter {

    private Context context;
    /**
     * Shared with the caller, not copied. notifyDataSetChanged is needed after changing it.
     */
    private ArrayList<TabListaViagensUnidadeObj> lista;

    public ListaViagensUnidadeAdapter(Context context, ArrayList<TabListaViagensUnidadeObj> lista){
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
        // Ids equal positions, so they do not stay stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final TabListaViagensUnidadeObj listaCorridas = lista.get(position);
        View layout = convertView;

        // Inflation happens only for a fresh row. A reused row keeps its previous colours until
        // the switch below overwrites them.
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            //Vincula o XML do layout da lista a variavel 'layout'
            layout = inflater.inflate(R.layout.listaviagensunidade, null);
        }

        TextView textoCdViagem = (TextView) layout.findViewById(R.id.lstViagensUnidadesCdViagem);
        TextView textoCliente= (TextView) layout.findViewById(R.id.lstViagensUnidadesTxCliente);
        TextView textoNome = (TextView) layout.findViewById(R.id.lstViagensUnidadesTxNome);
        TextView textoDataHora = (TextView) layout.findViewById(R.id.lstViagensUnidadesTxDataHora);

        // The texts are set before the switch, which only changes colours.
        textoCdViagem.setText(String.valueOf(listaCorridas.getCd_viagem()));
        textoCliente.setText(listaCorridas.getTx_cliente());
        textoNome.setText(listaCorridas.getTx_nome());
        textoDataHora.setText(listaCorridas.getTx_data_hora());

        // A cor de fundo da linha depende do status da viagem
        switch(listaCorridas.getCd_status()){

            // Status 0 and 19 share the green background, and 7 uses blue. Any other status gets
            // no background and black text, also on a recycled row.
            case 0:
                // White text keeps the values readable on the green background.
                layout.setBackgroundColor(context.getResources().getColor(R.color.colorVerde));
                textoCdViagem.setTextColor(Color.WHITE);
                textoCliente.setTextColor(Color.WHITE);
                textoNome.setTextColor(Color.WHITE);
                textoDataHora.setTextColor(Color.WHITE);
                break;


            case 7:
                layout.setBackgroundColor(context.getResources().getColor(R.color.colorAzul));
                textoCdViagem.setTextColor(Color.WHITE);
                textoCliente.setTextColor(Color.WHITE);
                textoNome.setTextColor(Color.WHITE);
                textoDataHora.setTextColor(Color.WHITE);
                break;

            case 19:
                layout.setBackgroundColor(context.getResources().getColor(R.color.colorVerde));
                textoCdViagem.setTextColor(Color.WHITE);
                textoCliente.setTextColor(Color.WHITE);
                textoNome.setTextColor(Color.WHITE);
                textoDataHora.setTextColor(Color.WHITE);
                break;

            default:
                // TRANSPARENT lets the list's own background show through on rows with an unlisted
                // status, such as 3.
                layout.setBackgroundColor(Color.TRANSPARENT);
                textoCdViagem.setTextColor(Color.BLACK);
                textoCliente.setTextColor(Color.BLACK);
                textoNome.setTextColor(Color.BLACK);
                textoDataHora.setTextColor(Color.BLACK);
                break;

        }



        return layout;
    }
}
