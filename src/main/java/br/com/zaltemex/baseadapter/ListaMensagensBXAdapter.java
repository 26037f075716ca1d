/*
 * Feeds a ListView with message rows, one per TabMensagensBXObj, each showing the code, the title
 * in upper case and the date. Rows with a positive code get an envelope icon, whose drawable
 * depends on whether reading was confirmed.
 */
package br.com.zaltemex.baseadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zaltemex.R;
import br.com.zaltemex.obj.TabMensagensBXObj;

import java.util.ArrayList;

public class ListaMensagensBXAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference and read on every call; the adapter never changes it.
     */
    private ArrayList<TabMensagensBXObj> lista;

    public ListaMensagensBXAdapter(Context context, ArrayList<TabMensagensBXObj> lista){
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
        // The id is the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final TabMensagensBXObj listaMensagens = lista.get(position);
        View layout = convertView;

        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            //Vincula o XML do layout da lista a variavel 'layout'
            layout = inflater.inflate(R.layout.listamensagensbx, null);
        }

        TextView textoCdMensagem = (TextView) layout.findViewById(R.id.lstMensagemBXCdMensagem);
        TextView textoTitulo = (TextView) layout.findViewById(R.id.lstMensagemBXTxTituloMensagem);
        TextView textoDtMensagem = (TextView) layout.findViewById(R.id.lstMensagemBXDtMensagem);
        ImageView img = (ImageView) layout.findViewById(R.id.lstMensagemBXImagem);

        textoCdMensagem.setText(String.valueOf(listaMensagens.getCd_codigo()));
        // The title is upper-cased with the default locale before the code check runs.
        textoTitulo.setText(listaMensagens.getTx_titulo().toUpperCase());
        textoDtMensagem.setText(listaMensagens.getDt_mensagem());

        // A positive getCk_confirmacao_leitura, such as 1, picks email_open, while 0 or below
        // picks email. Both branches make the icon visible again, since a recycled row may have
        // hidden it.
        if(listaMensagens.getCd_codigo() > 0) {

            if(listaMensagens.getCk_confirmacao_leitura() > 0) {
                img.setVisibility(View.VISIBLE);
                img.setBackgroundResource(R.drawable.email_open);
            }else{
                img.setVisibility(View.VISIBLE);
                img.setBackgroundResource(R.drawable.email);
            }

        }else{
            // Overwrites the title set above with a single space for rows whose code is 0 or less,
            // and hides the icon a recycled row may still show.
            textoTitulo.setText(" ");
            img.setVisibility(View.INVISIBLE);
        }

        return layout;
    }
}
