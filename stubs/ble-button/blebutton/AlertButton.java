/*
 * Stands in for the Bluetooth LE alert button ("V.ALRT"), a device, through Robolectric's
 * Bluetooth shadows: it advertises under its name, accepts the app's GATT connection with its
 * vendor service (the UUIDs and command values of condition.core.com.utils.Constants), takes the
 * app's writes (app verification, detection configuration, stealth mode, the notification
 * switch) and, once they enable them, notifies its button (event 3) and fall (event 4) events.
 */
package blebutton;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothManager;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import condition.core.com.utils.Constants;

public class AlertButton {
    public static final byte BUTTON = 3;
    public static final byte FALL = 4;

    private final BluetoothDevice device;
    private final BluetoothGattService service = new BluetoothGattService(Constants.SERVICE_VSN_SIMPLE_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic events = new BluetoothGattCharacteristic(Constants.CHAR_DETECTION_NOTIFY,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
    /** What the app wrote, by characteristic or descriptor UUID. */
    private final Map<UUID, byte[]> written = new ConcurrentHashMap<>();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;

    public AlertButton(String address, String name) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        for (UUID uuid : new UUID[]{Constants.CHAR_APP_VERIFICATION, Constants.CHAR_DETECTION_CONFIG, Constants.CHAR_STEALTH_CONFIG}) {
            service.addCharacteristic(new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        events.addDescriptor(new BluetoothGattDescriptor(Constants.CLIENT_CHARACTERISTIC_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(events);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** Advertises at this signal strength: every scan started from now on sees the button. */
    public void advertise(int rssi) {
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())
                .addScanResult(new ScanResult(device, null, rssi, SystemClock.elapsedRealtimeNanos()));
    }

    /** The app opened a GATT client: the link comes up a moment later, as over the air. */
    private void accept(BluetoothGatt client) {
        app = shadowOf(client).getGattCallback();
        shadowOf(client).setGattCallback(new BluetoothGattCallback() {
            private int link = BluetoothProfile.STATE_DISCONNECTED;

            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                // the stack reports each change of the link once
                if (state != link) {
                    link = state;
                    app.onConnectionStateChange(g, status, state);
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                written.put(c.getUuid(), c.getValue().clone());
                app.onCharacteristicWrite(g, c, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                written.put(d.getUuid(), d.getValue().clone());
                app.onDescriptorWrite(g, d, status);
            }
        });
        new Handler(Looper.getMainLooper()).post(() -> {
            gatt = client;
            written.clear();
            BluetoothManager manager = (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
            shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
            shadowOf(client).allowCharacteristicNotification(events);
            shadowOf(client).addDiscoverableService(service);
            shadowOf(client).notifyConnection(device.getAddress());
        });
    }

    public boolean isConnected() {
        return gatt != null;
    }

    /** The last value the app wrote to this characteristic or descriptor, or null. */
    public byte[] written(UUID uuid) {
        return written.get(uuid);
    }

    /** The wearer presses the button; returns whether the event went out. */
    public boolean press() {
        byte[] detection = written.get(Constants.CHAR_DETECTION_CONFIG);
        return send(BUTTON, Arrays.equals(Constants.ENABLE_BUTTON_DETECTION_VALUE, detection) || Arrays.equals(Constants.ENABLE_BUTTON_N_FALL_DETECTION_VALUE, detection));
    }

    /** The wearer falls; sent only when the app enabled fall detection as well. */
    public boolean fall() {
        return send(FALL, Arrays.equals(Constants.ENABLE_BUTTON_N_FALL_DETECTION_VALUE, written.get(Constants.CHAR_DETECTION_CONFIG)));
    }

    /** Notifies the event when the app verified itself, switched notifications on and enabled its detection. */
    private boolean send(byte event, boolean detected) {
        boolean enabled = isConnected() && detected
                && Arrays.equals(Constants.NEW_APP_VERIFICATION_VALUE, written.get(Constants.CHAR_APP_VERIFICATION))
                && Arrays.equals(Constants.ENABLE_NOTIFICATION_VALUE, written.get(Constants.CLIENT_CHARACTERISTIC_CONFIG));
        if (enabled) {
            byte[] value = {event};
            events.setValue(value);
            app.onCharacteristicChanged(gatt, events, value);
        }
        return enabled;
    }

    /** The link drops (out of range, battery); the button keeps advertising. */
    public void disconnect() {
        ShadowBluetoothManager.reset();
        BluetoothGatt client = gatt;
        gatt = null;
        shadowOf(client).notifyDisconnection(device.getAddress());
    }
}
