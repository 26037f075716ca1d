package br.com.zaltemex.agendamentos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 *
 * Recebe o sinal de agendamento da posição do táxi via broadcast e apenas o registra no log.
 */

public class RecebePosicaoTaxista extends BroadcastReceiver {

    /**
     * Writes the same message to both logcat and standard output. Nothing in the intent is read,
     * and no other work is done.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i("Receiver", "RECEBEU AGENDAMENTO POSICAO");


        System.out.println("RECEBEU AGENDAMENTO POSICAO");

    }

}
