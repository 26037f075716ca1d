/*
 * Lists the phone's paired Bluetooth devices and lets the user pick one. The pick's name and MAC
 * address are saved to the private prefs file "PrefBluetooth" under tx_bluetooth and
 * tx_bluetooth_mac, and the screen closes. The list rows and the two parallel lists are filled in
 * the same loop, so a row's position indexes both lists.
 */
package br.com.zaltemex;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class MainBluetoothActivity extends Activity {

    private static final String PREF_NAME_BLUETOOTH = "PrefBluetooth";

    /**
     * Parallel to enderecos and to the rows shown: index i is the same device in all three.
     */
    private ArrayList<String> nomes = new ArrayList<String>();
    private ArrayList<String> enderecos = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_bluetooth);

        ArrayList<String> dispositivos = new ArrayList<String>();
        // Only bonded (paired) devices are listed, not a discovery scan; with none paired the list
        // is empty.
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            nomes.add(device.getName());
            enderecos.add(device.getAddress());
            // Row text is the name, a line break, then the address, e.g.
            // "Printer\n00:11:22:33:44:55".
            dispositivos.add(device.getName() + "\n" + device.getAddress());
        }

        ListView lvBluetooth = (ListView) findViewById(R.id.lvBluetooth);
        lvBluetooth.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, dispositivos));
        lvBluetooth.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences sp = getSharedPreferences(PREF_NAME_BLUETOOTH, MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // The click position maps straight into nomes and enderecos because both were
                // appended in row order.
                editor.putString("tx_bluetooth", nomes.get(position));
                editor.putString("tx_bluetooth_mac", enderecos.get(position));
                // commit() writes synchronously, so the choice is stored before finish() closes
                // the screen.
                editor.commit();
                finish();
            }
        });
    }
}
