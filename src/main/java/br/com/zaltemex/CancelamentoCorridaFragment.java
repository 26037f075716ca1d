/*
 * Lets the driver pick a cancellation reason for a ride from a list fetched from the server. When
 * the view is created, a worker thread requests the reasons for the ride. A Handler on the
 * fragment's thread then either shows a connection alert or stores the records and lists their
 * descriptions. Tapping a row records that reason's code, tells MinhasCorridasActivity, and
 * dismisses the dialog; the host reads the choice through getCd_cancelamento.
 */
package br.com.zaltemex;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import br.com.zaltemex.httpclient.jtphttpclient;
import br.com.zaltemex.obj.TabCancelamentoCorridasObj;
import br.com.zaltemex.util.UtilBean;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CancelamentoCorridaFragment extends DialogFragment {

    private Integer cd_corrida;
    /**
     * Stays 0 until a reason is tapped, so 0 means none was chosen.
     */
    private Integer cd_cancelamento = 0;
    /**
     * Replaced by the server's list in case 2; row positions match its indexes because the
     * descriptions are added in the same order.
     */
    private List<TabCancelamentoCorridasObj> listaCancelamento = new ArrayList<TabCancelamentoCorridasObj>();

    ListView lvCancelamento;

    public CancelamentoCorridaFragment(Integer cd_corrida) {
        this.cd_corrida = cd_corrida;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cancelamento_corrida, container, false);
        getDialog().setTitle("Motivo do Cancelamento");

        lvCancelamento = (ListView) view.findViewById(R.id.lvCancelamentoCorrida);
        lvCancelamento.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 2 selects the third record, whose description is shown in the third
                // row.
                cd_cancelamento = listaCancelamento.get(position).getCd_codigo();
                ((MinhasCorridasActivity) getActivity()).turnOffDialogCancelamentoCorridaFragment();
                dismiss();
            }
        });

        // Runs on every view creation, so the list is fetched again each time the dialog's view is
        // rebuilt.
        PopulaLista();

        return view;
    }

    public void PopulaLista() {
        new Thread() {
            public void run() {
                try {
                    ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
                    parametros.add(new BasicNameValuePair("cd_corrida", String.valueOf(cd_corrida)));
                    parametros.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));

                    String resp = jtphttpclient.EnviaHttpClient("http://www.corridas.example/app/listacancelamentocorridas", parametros);

                    XStream xstream = new XStream();
                    xstream.addPermission(NoTypePermission.NONE);
                    xstream.addPermission(NullPermission.NULL);
                    xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
                    xstream.allowTypes(new Class[]{String.class, TabCancelamentoCorridasObj.class});
                    xstream.allowTypeHierarchy(List.class);
                    xstream.alias("dados", TabCancelamentoCorridasObj.class);
                    // Only null, primitives, String, lists and TabCancelamentoCorridasObj records
                    // are accepted, one record per dados element.
                    List<TabCancelamentoCorridasObj> l = (List<TabCancelamentoCorridasObj>) xstream.fromXML(resp);

                    Message msg = new Message();
                    msg.what = 2;
                    // The parsed list travels as the message object, so this case needs no Bundle.
                    msg.obj = l;
                    mhandlerErro.sendMessage(msg);
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what = 1;
                    Bundle b = new Bundle();
                    b.putString("tx_titulo", "Conexão");
                    b.putString("tx_mensagem", "Erro de Conexão: Verifique se sua conexão internet está ativa!");
                    msg.setData(b);
                    mhandlerErro.sendMessage(msg);
                }
            }
        }.start();
    }

    private Handler mhandlerErro = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    AlertDialog.Builder Alert = new AlertDialog.Builder(getActivity());
                    Alert.setTitle(msg.getData().getString("tx_titulo"));
                    Alert.setMessage(msg.getData().getString("tx_mensagem"));
                    Alert.setNeutralButton("OK", null);
                    Alert.show();
                    break;
                case 2:
                    listaCancelamento = (List<TabCancelamentoCorridasObj>) msg.obj;
                    ArrayList<String> motivos = new ArrayList<String>();
                    for (TabCancelamentoCorridasObj tl : listaCancelamento) {
                        motivos.add(tl.getTx_descricao());
                    }
                    // Uses the platform's one-line list item layout to show each description.
                    lvCancelamento.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, motivos));
                    break;
            }
        }
    };

    /**
     * Returns 0 until a row has been tapped.
     */
    public Integer getCd_cancelamento() {
        return cd_cancelamento;
    }
}
