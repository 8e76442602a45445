/*
 * Shows each bonded Bluetooth device as a two-line row of name and MAC, and hands the chosen MAC
 * back to the caller. The adapter rows and the addresses list are filled side by side in one loop.
 * That shared order is what lets a tapped row position be used directly as an index into
 * addresses.
 */
package condition.core.com.activities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import condition.core.com.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired Bluetooth devices for TSLScanActivity to pick its reader. A tap returns
 * RESULT_OK with the device's MAC under EXTRA_DEVICE_ADDRESS; leaving otherwise gives
 * RESULT_CANCELED.
 */
public class DeviceListActivity extends AppCompatActivity {

    public static final String EXTRA_DEVICE_ADDRESS = "device_address";
    /**
     * Holds one MAC per adapter row, in row order. It is filled once in onCreate and not changed
     * afterwards.
     */
    private List<String> addresses = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ArrayAdapter<String> devicesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            // getName() can return null, in which case the row's first line reads "null".
            devicesAdapter.add(device.getName() + "\n" + device.getAddress());
            addresses.add(device.getAddress());
        }
        ListView devicesList = findViewById(R.id.list_devices);
        // With no bonded devices the adapter is empty, and the list shows txt_no_devices instead.
        devicesList.setEmptyView(findViewById(R.id.txt_no_devices));
        devicesList.setAdapter(devicesAdapter);
        devicesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The tapped row's position is the same index in addresses; for example, the
                // second row returns addresses.get(1).
                intent.putExtra(EXTRA_DEVICE_ADDRESS, addresses.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
