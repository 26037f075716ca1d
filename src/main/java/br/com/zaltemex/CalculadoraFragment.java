/*
 * Takes the fare the driver types, shows the net amount after the fixed and percentage discounts
 * while typing, and on confirm reports the finished ride to the server. While its view exists, the
 * dialog stays bound to EnviaPosicaoTaxistaService, whose listener supplies the destination
 * coordinates sent with the finish request. The request runs on a worker thread, and its outcome
 * returns through a Handler: message 1 shows an alert, and message 2 asks MinhasCorridasActivity
 * to close the dialog along one of two paths, chosen by payment type and the ck_bxpay flag. The
 * host can then read the payment type and the status text the server returned.
 */
package br.com.zaltemex;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.zaltemex.httpclient.jtphttpclient;
import br.com.zaltemex.interfaces.ServiceCorridaListener;
import br.com.zaltemex.obj.TabRetornoStatusObj;
import br.com.zaltemex.servicos.EnviaPosicaoTaxistaService;
import br.com.zaltemex.util.GeneralParser;
import br.com.zaltemex.util.UtilBean;
import br.com.zaltemex.util.Validator;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CalculadoraFragment extends DialogFragment implements ServiceConnection {

    /**
     * Ride, unit and company codes, payment type, flag and discounts are all fixed by the
     * constructor; cd_tipo_pagto_final and ck_bxpay also decide which close path message 2 takes.
     */
    private Integer cd_corrida, cd_unidade, cd_empresa, cd_tipo_pagto_final, ck_bxpay;
    private double vl_desconto, vl_porcent_desconto;
    /**
     * Set from the server's status text only when the finish request is accepted; it stays null
     * otherwise.
     */
    private String tx_status_pagto;
    /**
     * Null until onServiceConnected runs; Finalizar reads coordinates from it, so finishing needs
     * the binding to have completed.
     */
    private ServiceCorridaListener servicePosicaoListener;

    EditText editTextValor;
    TextView textLiquido;

    public CalculadoraFragment(Integer cd_corrida, Integer cd_unidade, Integer cd_empresa, Integer cd_tipo_pagto_final, Integer ck_bxpay, double vl_desconto, double vl_porcent_desconto) {
        this.cd_corrida = cd_corrida;
        this.cd_unidade = cd_unidade;
        this.cd_empresa = cd_empresa;
        this.cd_tipo_pagto_final = cd_tipo_pagto_final;
        this.ck_bxpay = ck_bxpay;
        this.vl_desconto = vl_desconto;
        this.vl_porcent_desconto = vl_porcent_desconto;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calculadora, container, false);
        getDialog().setTitle("Valor da Corrida");

        // BIND_AUTO_CREATE starts the service if it is not running; the matching unbind is in
        // onDestroyView.
        getActivity().bindService(new Intent(getActivity(), EnviaPosicaoTaxistaService.class), this, Context.BIND_AUTO_CREATE);

        editTextValor = (EditText) view.findViewById(R.id.editTextCalculadoraValor);
        textLiquido = (TextView) view.findViewById(R.id.textCalculadoraLiquido);
        // Shows zero before anything is typed.
        textLiquido.setText("Valor líquido: R$ " + GeneralParser.doubleToStringMoney(0));

        editTextValor.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Recomputes on every edit, so the net value always follows the current text.
                textLiquido.setText("Valor líquido: R$ " + GeneralParser.doubleToStringMoney(CalculaLiquido(GeneralParser.parseDouble(s.toString()))));
            }
        });

        Button btFinalizar = (Button) view.findViewById(R.id.btCalculadoraFinalizar);
        btFinalizar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only a blank field is rejected here; any other text is parsed and sent.
                if (Validator.isBlankOrNull(editTextValor.getText().toString()))
                    EnviaMensagem(1, "Atenção", "Informe o valor da corrida!");
                else
                    Finalizar(GeneralParser.parseDouble(editTextValor.getText().toString()));
            }
        });

        Button btVoltar = (Button) view.findViewById(R.id.btCalculadoraVoltar);
        btVoltar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((MinhasCorridasActivity) getActivity()).turnOffCalculadoraVoltarDialogFragment();
            }
        });

        return view;
    }

    // Valor líquido: valor da corrida menos o desconto em reais e menos o percentual de desconto sobre o valor
    private double CalculaLiquido(double vl_corrida) {
        // For a fare of 50.00 with vl_desconto 5.00 and vl_porcent_desconto 10, this gives 50 - 5
        // - 5 = 40.00; the result goes negative when the discounts exceed the fare.
        return vl_corrida - vl_desconto - (vl_corrida * vl_porcent_desconto / 100);
    }

    /**
     * Builds the finish request with status 1, the service's current position as the destination,
     * the gross fare and its net value, then posts it from a worker thread.
     */
    public void Finalizar(final double vl_corrida) {
        new Thread() {
            public void run() {
                ArrayList<NameValuePair> parametros = new ArrayList<>();
                parametros.add(new BasicNameValuePair("cd_codigo", String.valueOf(cd_corrida)));
                parametros.add(new BasicNameValuePair("cd_status", String.valueOf(1)));
                parametros.add(new BasicNameValuePair("cd_unidade", String.valueOf(cd_unidade)));
                // Read from the service when the request is built, so the position is the one
                // current when the driver confirms.
                parametros.add(new BasicNameValuePair("tx_latitude_destino", String.valueOf(servicePosicaoListener.getLatitude())));
                parametros.add(new BasicNameValuePair("tx_longitude_destino", String.valueOf(servicePosicaoListener.getLongitude())));
                parametros.add(new BasicNameValuePair("vl_corrida", String.valueOf(vl_corrida)));
                parametros.add(new BasicNameValuePair("vl_liquido", String.valueOf(CalculaLiquido(vl_corrida))));
                parametros.add(new BasicNameValuePair("cd_tipo_pagto_final", String.valueOf(cd_tipo_pagto_final)));
                parametros.add(new BasicNameValuePair("dt_system", UtilBean.DateSystem()));

                try {
                    String resp = jtphttpclient.EnviaHttpClient("http://www.corridas.example/app/finalizacaocorridas", parametros);

                    XStream xstream = new XStream();
                    // The reply may hold only null, primitives, String, lists and
                    // TabRetornoStatusObj records, with each dados element mapping to one record.
                    xstream.addPermission(NoTypePermission.NONE);
                    xstream.addPermission(NullPermission.NULL);
                    xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
                    xstream.allowTypes(new Class[]{String.class, TabRetornoStatusObj.class});
                    xstream.allowTypeHierarchy(List.class);
                    xstream.alias("dados", TabRetornoStatusObj.class);
                    List<TabRetornoStatusObj> l = (List<TabRetornoStatusObj>) xstream.fromXML(resp);

                    for (TabRetornoStatusObj tl : l) {
                        // A status of 1 means accepted: the text is kept for the host and message
                        // 2 closes the dialog; any other status shows the server's text as an
                        // alert.
                        if (tl.getCd_status_retorno() == 1) {
                            tx_status_pagto = tl.getTx_status_retorno();
                            EnviaMensagem(2, "", "");
                        } else {
                            EnviaMensagem(1, "Central de Corridas - Informa", tl.getTx_status_retorno());
                        }
                    }
                } catch (Exception e) {
                    // Network failures and parse failures are both reported as a connection error.
                    EnviaMensagem(1, "Conexão", "Erro de Conexão: Verifique se sua conexão internet está ativa!");
                }
            }
        }.start();
    }

    /**
     * Packs a title and a text so the worker thread can hand them to the handler.
     */
    private void EnviaMensagem(Integer what, String tx_titulo, String tx_mensagem) {
        Message msg = new Message();
        msg.what = what;
        Bundle b = new Bundle();
        b.putString("tx_titulo", tx_titulo);
        b.putString("tx_mensagem", tx_mensagem);
        msg.setData(b);
        mhandlerErro.sendMessage(msg);
    }

    /**
     * Created with the fragment, so the alerts and activity calls run on that thread rather than
     * on the worker.
     */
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
                    // Payment type 2 is the code the card button sets in FormaPagamentoFragment;
                    // with the flag at 1 the host takes the SMS receipt path, otherwise the plain
                    // finish path.
                    if (cd_tipo_pagto_final == 2 && ck_bxpay == 1) {
                        ((MinhasCorridasActivity) getActivity()).turnOffCalculadoraFinalizadaDialogReciboBXPaySMSFragment();
                    } else {
                        ((MinhasCorridasActivity) getActivity()).turnOffCalculadoraFinalizadaDialogFragment();
                    }
                    break;
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the binding made in onCreateView once the view is gone.
        getActivity().unbindService(this);
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder is expected to be the service's ControllerServicePosicao; any other binder
        // fails this cast.
        EnviaPosicaoTaxistaService.ControllerServicePosicao c = (EnviaPosicaoTaxistaService.ControllerServicePosicao) iBinder;
        servicePosicaoListener = c.getServiceCorridaListener();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {

    }

    public Integer getCd_tipo_pagto_final() {
        return cd_tipo_pagto_final;
    }

    /**
     * Null until an accepted finish response arrives.
     */
    public String getTx_status_pagto() {
        return tx_status_pagto;
    }
}
