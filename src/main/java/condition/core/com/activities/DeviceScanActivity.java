/*
 * Runs a Bluetooth LE scan for ten seconds once the permission dialog is answered. It keeps only
 * devices whose names contain "v.alrt" in any letter case, with one row per address. Results go
 * into the devices list the adapter was given, so adding to it and notifying is all that updates
 * the screen. onCreate must build the adapter before asking for permissions, because the scan
 * callback uses it.
 */
package condition.core.com.activities;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import condition.core.com.R;
import condition.core.com.adapter.LeDeviceListAdapter;
import condition.core.com.models.DeviceModel;
import condition.core.com.service.BluetoothLeServiceExtraFunc;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans for "v.alrt" alert buttons, the only devices BluetoothLeServiceExtraFunc accepts. A tap
 * on a row (LeDeviceListAdapter) saves it as the selected button and starts the service.
 */
public class DeviceScanActivity extends AppCompatActivity {

    /**
     * Scan length in milliseconds for postDelayed: 10000 stops the scan after ten seconds.
     */
    private static final long SCAN_PERIOD = 10000;
    /**
     * The same list instance is handed to LeDeviceListAdapter, so it must be changed in place, not
     * replaced.
     */
    private List<DeviceModel> devices = new ArrayList<DeviceModel>();
    private LeDeviceListAdapter devicesAdapter;

    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            // The name is lowercased before the check, so "V.ALRT-01" is kept while an unnamed
            // device is dropped.
            if (device.getName() == null || !device.getName().toLowerCase().contains("v.alrt")) {
                return;
            }
            // A scan reports the same device many times; this linear check on the address keeps a
            // single row for it.
            for (DeviceModel model : devices) {
                if (model.getIdentifier().equals(device.getAddress())) {
                    return;
                }
            }
            DeviceModel model = new DeviceModel();
            model.setName(device.getName());
            model.setIdentifier(device.getAddress());
            devices.add(model);
            devicesAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_scan);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The drawer that opened this screen finished itself, so up goes back to the main screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(DeviceScanActivity.this, PreviewNavigationActivity.class));
                finish();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView recyclerView = findViewById(R.id.recycler_view_device);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        devicesAdapter = new LeDeviceListAdapter(devices, this);
        recyclerView.setAdapter(devicesAdapter);

        // LE scan results need the location permission, and the chosen button's alerts send SMS and
        // call; the scan starts once they are answered.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.SEND_SMS, Manifest.permission.CALL_PHONE}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If Bluetooth is off, a toast is shown and no scan is started; only a later permission
        // result reaches this code again.
        if (!BluetoothLeServiceExtraFunc.isBluetoothEnabled(this)) {
            Toast.makeText(this, R.string.bluetooth_not_enabled, Toast.LENGTH_SHORT).show();
            return;
        }
        // The scanner is final so the delayed task stops this scanner with the same callback
        // instance that started it, which is how stopScan identifies the scan.
        final BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        scanner.startScan(scanCallback);
        // The handler posts to the thread this callback runs on, and the stop runs ten seconds
        // later even if the activity has finished.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scanner.stopScan(scanCallback);
            }
        }, SCAN_PERIOD);
    }
}
