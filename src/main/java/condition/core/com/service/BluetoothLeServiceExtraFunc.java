/*
 * Runs as a foreground Android service that finds one Bluetooth LE device whose advertised name
 * contains "v.alrt", connects to it as a GATT client and configures its detection, notification
 * and stealth settings. onStartCommand calls init when no link is set up; init either reuses a
 * system-level GATT link to the saved device or starts scanLeDevice, which collects scan results
 * into list for SCAN_PERIOD and then picks the saved or strongest device and calls connect. The
 * shared mGattCallbacks discovers services, queues writes through ProcessQueueExecutor and reports
 * results as broadcasts that the receiver registered in onCreate picks up. The static
 * isBleConnected and nearestDevice flags tie these steps together, and myPref must be created
 * before init runs.
 */
package condition.core.com.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import condition.core.com.R;
import condition.core.com.activities.PreviewNavigationActivity;
import condition.core.com.executor.ProcessQueueExecutor;
import condition.core.com.executor.ReadWriteCharacteristic;
import condition.core.com.models.ScannedDevice;
import condition.core.com.receivers.BleReceiver;
import condition.core.com.utils.AlarmUtil;
import condition.core.com.utils.Constants;
import condition.core.com.utils.Logger;
import condition.core.com.utils.MyPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * This is a service class where Bluetooth operations are performed.
 */
public
class BluetoothLeServiceExtraFunc extends Service {

    /**
     * Intent actions this service broadcasts; onCreate registers bleReceiver for the connected,
     * disconnected, data response and battery actions.
     */
    public static final String ACTION_DATA_BATTERY          = "com.ecsg.btnconnect.ACTION_DATA_BATTERY";
    public static final String ACTION_DATA_RESPONSE         = "com.ecsg.btnconnect.ACTION_DATA_RESPONSE";
    public static final String ACTION_GATT_CONNECTED        = "com.ecsg.btnconnect.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED     = "com.ecsg.btnconnect.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.ecsg.btnconnect.ACTION_GATT_SERVICES_DISCOVERED";
    /**
     * Value of the COMMAND extra that, while a link is already set up, makes onStartCommand write
     * the detection configuration again.
     */
    public static final String COMMAND_DETECTION_CHANGED = "com.ecsg.btnconnect.COMMAND_DETECTION_CHANGED";
    /**
     * Extra key filled by the three-argument String broadcastUpdate: a device address for battery
     * reads, but a value byte as text for characteristic changes.
     */
    public static final String EXTRA_ADDRESS = "com.ecsg.btnconnect.EXTRA_ADDRESS";

    /**
     * EXTRA_DATA holds a characteristic UUID, a device address or a battery level depending on the
     * broadcast; EXTRA_STATUS holds a GATT status code.
     */
    public static final String EXTRA_DATA = "com.ecsg.btnconnect.EXTRA_DATA";
    public static final String COMMAND = "com.ecsg.btnconnect.COMMAND";
    public static final String EXTRA_STATUS = "com.ecsg.btnconnect.EXTRA_STATUS";


    private String TAG = BluetoothLeServiceExtraFunc.class.getSimpleName();
    private BluetoothManager bluetoothManager = null;
    /**
     * Static, so every instance and the static helpers see the adapter last set by init or
     * initialize.
     */
    private static BluetoothAdapter bluetoothAdapter;
    /**
     * Set by enableVSNService once the device's VSN service is found, and cleared on disconnect
     * and destroy; onStartCommand uses it to choose between handling a command and running init.
     */
    public static boolean isBleConnected = false;
    /**
     * Length of one scan round in milliseconds, after which the timer in scanLeDevice picks a
     * device.
     */
    private static final long SCAN_PERIOD = 10000;
    /**
     * Overwritten by each scan result and by connect, so it holds whichever device was touched
     * last.
     */
    private BluetoothDevice device = null;
    private BluetoothLeScanner bluetoothLeScanner;
    /**
     * Static and overwritten by each getGattChar and getGattCharList call.
     */
    private static BluetoothGattService gattService = null;
    /**
     * Set from the VSN service in enableVSNService so callers can reach the verification
     * characteristic later.
     */
    public BluetoothGattCharacteristic mCharVerification = null;
    /**
     * Devices seen during scanning, one entry per address with its latest RSSI; init replaces it
     * with an empty list, and rescans keep adding to it.
     */
    private List<ScannedDevice> list;
    /**
     * Created in onStartCommand before init; scanning, init and onStartCommand read the saved
     * device address from it.
     */
    private MyPreferences myPref;
    /**
     * Device chosen for connection; static, cleared on every disconnect so the next scan round can
     * choose again.
     */
    public static ScannedDevice nearestDevice = null;
    /**
     * Save the list of GATT references for operations
     */
    public HashMap<String, BluetoothGatt> bluetoothGattMap;

    /**
     * Worker thread started by init and interrupted in onDestroy; reads and writes are handed to
     * it through the static ProcessQueueExecutor.addProcess rather than issued directly on the
     * GATT client.
     */
    public ProcessQueueExecutor processQueueExecutor = new ProcessQueueExecutor();
    private NotificationCompat.Builder notifyBuilder = null;
    private Notification notification = null;
    /**
     * Timer for scan rounds; init replaces it and onDestroy clears its pending callbacks.
     */
    private Handler mHandler;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it receives this service's
     * broadcasts only while the service exists.
     */
    private BleReceiver bleReceiver = new BleReceiver();

    /**
     * Bluetooth scanning callback
     */
    private ScanCallback mLeScanCallback = new ScanCallback() {
        // Batch results and scan failures are passed to the superclass only; onScanResult alone
        // fills the list.
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }


        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);

            // The device field is overwritten by every result, including devices that fail the
            // name filter below.
            device = result.getDevice();

            // Devices without an advertised name are skipped; the name is lowercased first, so
            // "V.ALRT 12" becomes "v.alrt 12" and matches.
            if (device.getName() != null && device.getName().toLowerCase().contains("v.alrt")) {

                Logger.printLog(getBaseContext(),TAG, device.getName() +"");

                if (device != null && device.getAddress() != null) {
                    boolean isExists = false;

                    // Linear search by address: a repeat sighting only refreshes the RSSI of the
                    // existing entry, so duplicates never enter the list.
                    for (ScannedDevice scannedDevice : list) {
                        if (device.getAddress().equals(scannedDevice.getDevice().getAddress())) {
                            isExists = true;
                            scannedDevice.setRssi(result.getRssi());
                            break;
                        }
                    }
                    if (!isExists)
                        list.add(new ScannedDevice(device, result.getRssi()));
                }
            }

        }
    };

    /**
     * This method will initialize hash map reference list,notification,device type bluetooth & opens-up a queue to read-write data
     */
    public void init() {

        // With Bluetooth off the service stops before the notification, executor, map or scan are
        // set up.
        if (!isBluetoothEnabled(this)) {
            stopForeground(false);
            stopSelf();
            return;
        }
        // A new map per init; connect and disconnect key the GATT clients by device address.
        bluetoothGattMap = new HashMap<>();
        // Start Process thread to read - write process
        if (!processQueueExecutor.isAlive())
            processQueueExecutor.start();

        // Puts the service in the foreground before any scan or connection starts.
        startNotification();

        // Each init starts collecting scan results from an empty list.
        list = new ArrayList<>();
        // A repeated init drops the scan loop that an earlier init started, so only one runs.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        // The no-argument Handler binds to the calling thread's Looper, so the scan timer's
        // callbacks run on that thread.
        mHandler = new Handler();
        // Use this check to determine whether BLE is supported on the device.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // Without the BLE system feature the service shows a toast and stops.
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            stopSelf();
            return;
        }

        // Initializes a Bluetooth adapter through BluetoothManager.
        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // Sets the static adapter that connect, scanLeDevice and checkConnectionState rely on.
        bluetoothAdapter = bluetoothManager.getAdapter();

        // Checks if Bluetooth is supported on the device.
        if (bluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            stopSelf();
            return;
        }
        // Ensures Bluetooth is enabled. If not, shows a toast and stops the service.
        if (!bluetoothAdapter.isEnabled()) {

            if (!bluetoothAdapter.isEnabled()) {
                Toast.makeText(this, R.string.bluetooth_not_enabled, Toast.LENGTH_SHORT).show();
                stopSelf();
                return;
            }
        }


        // Looks for an LE device that the system already holds a GATT link to and whose address
        // matches the saved one, ignoring case, so a restart can reconnect without scanning.
        List<BluetoothDevice> bluetoothDeviceList = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);

        for (BluetoothDevice bluetoothDevice : bluetoothDeviceList) {
            if (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                if (bluetoothDevice.getAddress().equalsIgnoreCase(myPref.getSelectedBluetoothDevices())) {
                    // The RSSI is 0 because this device did not come from a scan result.
                    nearestDevice = new ScannedDevice(bluetoothDevice, 0);
                    break;
                }
            }
        }
        // A matching connected device is connected to directly; otherwise the scan loop starts and
        // connects once a round finds a device.
        if (nearestDevice != null) {
            myPref.setSelectedBluetoothDevices(nearestDevice.getDeviceMac());
            Log.e("BaseActivity", "Last Paired Device : " + nearestDevice.getDisplayName());
            initialize();
            connect(nearestDevice.getDeviceMac());
        } else {
            scanLeDevice(true);
        }

        // Set alarm for BLE Service Wake-up 
        AlarmUtil.setBLEServiceWakeUpAlarm(this);

    }

    /**
     * This method will initialize bluetooth related functions
     */
    public boolean initialize() {

        // Fetches the manager and adapter again if needed; returns false when either is
        // unavailable, true otherwise.
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                return false;
            }
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            return false;
        }

        return true;
    }

    /**
     * Check Bluetooth is Enabled or not
     */
    public static boolean isBluetoothEnabled(Context ctx) {
        // Reads the adapter state from the given context, independent of the static adapter field,
        // so it works before init.
        BluetoothManager bleManager = (BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bleAdapter = bleManager.getAdapter();
        return bleAdapter.isEnabled();
    }

    /**
     * Check if BluetoothLeServiceExtraFunc already running or not
     */
    public static boolean isRunning(Context context) {
        // Matches by fully qualified class name, so any running instance of this service counts.
        ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (BluetoothLeServiceExtraFunc.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * <h>startNotification</h>
     * This method will create the notification for service and perform it's related operation
     */
    private void startNotification() {
        //create a NotificationCompat.Builder instance
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(getString(R.string.notification_id_btn_connected), getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN));
        }
        // The channel created above for Android 8 and later uses the same id as this builder.
        notifyBuilder = new NotificationCompat.Builder(this, getString(R.string.notification_id_btn_connected));
        notifyBuilder.setContentTitle(getString(R.string.app_name))
                .setSmallIcon(R.drawable.ic_launcher_foreground);
        notifyBuilder.setAutoCancel(false);

        //lowest notification priority
        notifyBuilder.setPriority(NotificationCompat.PRIORITY_MIN);

        // Tapping the notification opens PreviewNavigationActivity, with SINGLE_TOP reusing an
        // instance already on top.
        Intent notificationIntent = new Intent(this, PreviewNavigationActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);

        // Casting the millisecond clock to int keeps its low 32 bits; the same number is the
        // PendingIntent request code and the foreground notification id.
        int notificationId = (int) System.currentTimeMillis();

        PendingIntent intent = PendingIntent.getActivity(this, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notifyBuilder.setContentIntent(intent);
        notification = notifyBuilder.build();

        // Foreground state keeps the service and its BLE work running with the app in the
        // background.
        startForeground(notificationId, notification);
    }


    /**
     * Write the app verification value to the device.
     * Write to Device -> onCharacteristicWrite() Callback.
     */
    public void appVerification(BluetoothGatt gatt, BluetoothGattCharacteristic mChar, byte[] value) {
        // Only delegates; the write's outcome comes back in onCharacteristicWrite as an
        // ACTION_DATA_RESPONSE broadcast with its status.
        writeCharacteristic(gatt, mChar, value);
    }

    /**
     * Check Bluetooth State & return the state
     */
    public boolean checkConnectionState(BluetoothGatt gatt) {
        // Asks the BluetoothManager for the system-level GATT state of the client's address; only
        // STATE_CONNECTED counts, so a connecting link returns false.
        if (bluetoothAdapter == null) {
            return false;
        }
        String deviceAdd = gatt.getDevice().getAddress();
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAdd);
        final int connectionState = bluetoothManager.getConnectionState(device, BluetoothProfile.GATT);
        return connectionState == BluetoothProfile.STATE_CONNECTED;
    }


    /**
     * This method will check connection state & will help to connect bluetooth device using its address.
     *
     * @param address Device specific address ( recognised via broadcasted device address ).
     */
    public boolean connect(String address) {
        // Returns true only when a connection attempt was started; the outcome arrives later in
        // onConnectionStateChange.
        Logger.printLog(this,TAG,"connect:"+address);

        if (bluetoothAdapter == null || address == null) {
            return false;
        }

        // Any earlier client for this address is disconnected and closed first, so at most one
        // client per address stays open.
        BluetoothGatt gatt = bluetoothGattMap.get(address);
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }

        device = bluetoothAdapter.getRemoteDevice(address);

        // A client is opened from the disconnected state, or on a link that the system already
        // holds (this app still needs its own client on it). While the link is connecting or
        // disconnecting, this returns false and opens nothing.
        int connectionState = bluetoothManager.getConnectionState(device, BluetoothProfile.GATT);
        if (connectionState == BluetoothProfile.STATE_DISCONNECTED || connectionState == BluetoothProfile.STATE_CONNECTED) {

            if (device == null) {

                return false;

            }

            // autoConnect false makes a single direct connection attempt; all clients share
            // mGattCallbacks and are told apart by their device address.
            BluetoothGatt bluetoothGatt = device.connectGatt(this,false, mGattCallbacks);
            // Either branch leaves the new client as the map entry for this address.
            if (!bluetoothGattMap.containsKey(address)) {
                bluetoothGattMap.put(address, bluetoothGatt);
            } else {
                bluetoothGattMap.remove(address);
                bluetoothGattMap.put(address, bluetoothGatt);
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Disconnect BLE and remove from hashMap.
     */
    public void disconnect(BluetoothGatt gatt) {
        // A null client is only logged; no state is cleared.
        Logger.printLog(this,TAG,"disconnect:"+(gatt != null ? gatt.getDevice().getAddress() : null));

        if (gatt != null) {
            String deviceAddress = gatt.getDevice().getAddress();
            // Clearing the chosen device lets the next scan pick a device again, and clearing the
            // flag lets the next start run init again.
            nearestDevice = null;
            isBleConnected = false;

            // The client is removed from the map before closing, so getGatt no longer returns it.
            try {
                bluetoothGattMap.remove(deviceAddress);
                gatt.disconnect();
                gatt.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Write the detection configuration value to the characteristic
     */
    public void enableForDetect(BluetoothGatt gatt, BluetoothGattCharacteristic mChar, byte[] value) {
        // Only delegates to writeCharacteristic, so it is skipped when the link is not connected.
        writeCharacteristic(gatt, mChar, value);
    }


    /**
     * <h><b>getGatt</b></h>
     *
     * Get the GATT reference
     */
    public BluetoothGatt getGatt(String deviceAdd) {
        // Returns null for an address with no open client.
        return bluetoothGattMap.get(deviceAdd);
    }

    public BluetoothGattCharacteristic getGattChar(BluetoothGatt gatt, UUID serviceUuid, UUID charUuid) {
        // gatt.getService returns null when the service was not discovered, and the next call then
        // throws; onServicesDiscovered catches that.
        gattService = gatt.getService(serviceUuid);
        return gattService.getCharacteristic(charUuid);
    }

    /**
     * Same lookup as getGattChar but returns every characteristic of the service.
     */
    public List<BluetoothGattCharacteristic> getGattCharList(BluetoothGatt gatt, UUID serviceUuid) {
        gattService = gatt.getService(serviceUuid);
        return gattService.getCharacteristics();
    }

    /**
     * Bluetooth Gatt communication callbacks
     */
    private BluetoothGattCallback mGattCallbacks = new BluetoothGattCallback() {

        /**
         * Gatt on characteristics changes
         */

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Only the first value byte is sent, as the decimal text of a signed byte, so 0xFF
            // arrives as "-1"; the String overload puts that text in EXTRA_ADDRESS and the UUID in
            // EXTRA_DATA.
            broadcastUpdate(ACTION_DATA_RESPONSE, characteristic.getUuid().toString(), characteristic.getValue()[0] + "");
            Log.e(TAG, "onCharacteristicChanged : " + characteristic.getUuid().toString());
        }

        /**
         * <h><b>onCharacteristicRead</b></h>
         * Callback triggered as a result of a remote characteristic read operation.
         */
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Only successful battery-level reads are broadcast; a byte 0x5A is read as unsigned
            // and sent as "90" in EXTRA_DATA, with the device address in EXTRA_ADDRESS.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (characteristic.getUuid().compareTo(Constants.CHAR_BATTERY_LEVEL) == 0) {
                    broadcastUpdate(ACTION_DATA_BATTERY, characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0) + "", gatt.getDevice().getAddress());
                    Log.e(TAG, "onCharacteristicRead : " + characteristic.getUuid().toString());

                }
            }
        }

        /**
         * <h><b>onCharacteristicWrite</b></h>
         * Callback indicating the result of a characteristic write operation.
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Every write completion is broadcast, success or failure, with the GATT status,
            // covering the verification, detection and stealth writes.
            broadcastUpdate(ACTION_DATA_RESPONSE, characteristic.getUuid().toString(), status);
            Log.e(TAG, "onCharacteristicWrite : " + characteristic.getUuid().toString());
        }

        /**
         * <h><b>onConnectionStateChange</b></h>
         * Callback indicating when GATT client has connected/disconnected to/from a remote GATT server.
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Connected links go on to service discovery; disconnected links are cleaned up and
            // scanning restarts; other states are ignored.
            String deviceAddress = gatt.getDevice().getAddress();
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    try {
                        gatt.discoverServices();
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                    }
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    try {

                        // Clearing the chosen device and flag before rescanning lets the next
                        // round choose again and lets onStartCommand run init again.
                        nearestDevice = null;
                        isBleConnected = false;
                        bluetoothGattMap.remove(deviceAddress);
                        gatt.disconnect();
                        gatt.close();
                        // Starts a new scan round without emptying the list, so devices seen in
                        // earlier rounds remain candidates.
                        scanLeDevice(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // Sent after cleanup, with the device address in EXTRA_DATA and the
                        // disconnect status.
                        broadcastUpdate(ACTION_GATT_DISCONNECTED, deviceAddress, status);
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * <h><b>onDescriptorRead</b></h>
         * Callback reporting the result of a descriptor read operation.
         */
        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Descriptor reads are only logged.
            Log.e(TAG, "onDescriptorRead : " + descriptor.getUuid().toString());

        }

        /**
         * <h><b>onDescriptorWrite</b></h>
         * Callback indicating the result of a descriptor write operation.
         */
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Descriptor write results, including the notification setup, are only logged.
            Log.e(TAG, "onDescriptorWrite : " + descriptor.getUuid().toString());

        }

        /**
         * <h><b>onReadRemoteRssi</b></h>
         * Callback reporting the RSSI for a remote device connection.
         */
        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            Log.e(TAG, "onReadRemoteRssi : " + rssi);

            if (status == BluetoothGatt.GATT_SUCCESS) {
                String strRssi = Integer.toString(rssi);
            }
        }

        /**
         * <h><b>on services discovered</b></h>
         * This will notify the callback when new services are discovered by the device
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            String deviceAdd = gatt.getDevice().getAddress();

            // On success the connected broadcast goes out first, then the verification write is
            // queued, then enableVSNService queues the configuration writes.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_GATT_CONNECTED, deviceAdd, status);
                try {
                    // If the VSN service or characteristic is missing the lookup throws, and the
                    // catch skips verification while setup continues.
                    appVerification(gatt, getGattChar(gatt, Constants.SERVICE_VSN_SIMPLE_SERVICE, Constants.CHAR_APP_VERIFICATION), Constants.NEW_APP_VERIFICATION_VALUE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                List<BluetoothGattService> gattServices = gatt.getServices();
                for (BluetoothGattService gattService : gattServices) {
                    if (gattService != null) {
                        gattService.getUuid();
                    }
                }

                // Marks the link as ready and queues the configuration when the VSN service
                // exists.
                enableVSNService(gatt);

            } else {
                // A failed discovery closes the client here without a broadcast or a new scan.
                gatt.disconnect();
                gatt.close();
            }
        }
    };


    /**
     * <h><b>enableVSNService</b></h>
     * This method is used to enable Button Detection , Fall detection Notifications and Stealth mode config
     */
    private void enableVSNService(BluetoothGatt gatt) {

        // Button state & fall detection
        BluetoothGattService svc = gatt.getService(Constants.SERVICE_VSN_SIMPLE_SERVICE);
        // Without the VSN service nothing is configured and isBleConnected stays false.
        if (svc != null) {

            // From here onStartCommand treats the service as set up and only handles commands.
            isBleConnected = true;

            // App verification
            mCharVerification = svc.getCharacteristic(Constants.CHAR_APP_VERIFICATION);

            // Save last connection time
            myPref.setLastConnectionTime(System.currentTimeMillis());

            // button config
            if(myPref.isFallDetectionOn()){
                // The saved fall-detection preference chooses which configuration value the
                // detection characteristic receives.
                enableForDetect(gatt, svc.getCharacteristic(Constants.CHAR_DETECTION_CONFIG), Constants.ENABLE_BUTTON_N_FALL_DETECTION_VALUE);
            }else {
                enableForDetect(gatt, svc.getCharacteristic(Constants.CHAR_DETECTION_CONFIG), Constants.ENABLE_BUTTON_DETECTION_VALUE);
            }
            // Turns on notifications for detection events; they arrive in onCharacteristicChanged
            // and go out as ACTION_DATA_RESPONSE broadcasts.
            setCharacteristicNotification(gatt, svc.getCharacteristic(Constants.CHAR_DETECTION_NOTIFY), true);

            //Stealth mode config
            enableForDetect(gatt, svc.getCharacteristic(Constants.CHAR_STEALTH_CONFIG), Constants.ENABLE_KEY_STEALTH_VALUE);
            
        }
    }

    /**
     * <h><b>enableBatteryService</b></h>
     * This method is used to read the battery level
     */
    private void enableBatteryService(BluetoothGatt gatt) {
        // Queues a battery-level read when the battery service and characteristic exist; its
        // result comes back through onCharacteristicRead.
        BluetoothGattService svc = gatt.getService(Constants.SERVICE_BATTERY_LEVEL);
        if (svc != null) {
            BluetoothGattCharacteristic batteryLevelChar = svc.getCharacteristic(Constants.CHAR_BATTERY_LEVEL);
            if (batteryLevelChar != null) {
                readCharacteristic(gatt, batteryLevelChar);
            }
        }
    }


    /**
     * Read  Characteristic
     */
    public void readCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic mChar) {
        // Reads on a link that is not connected are dropped without any callback or broadcast.
        if (!checkConnectionState(gatt)) {
            return;
        }
        // 1 = characteristic read
        ProcessQueueExecutor.addProcess(new ReadWriteCharacteristic(1, gatt, mChar));
    }


    //Broadcast the given action with data and status
    public void broadcastUpdate(String action, String uuid, int status) {
        // Puts the second argument in EXTRA_DATA and the status in EXTRA_STATUS.
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_DATA, uuid);
        intent.putExtra(EXTRA_STATUS, status);
        sendBroadcast(intent);
    }

    /**
     * Puts the third argument in EXTRA_ADDRESS, which holds an address for battery reads but a
     * value byte for characteristic changes.
     */
    private void broadcastUpdate(String action, String uuid, String deviceAddress) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_DATA, uuid);
        intent.putExtra(EXTRA_ADDRESS, deviceAddress);
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Bound clients get the LocalBinder and through it direct access to this service instance.
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.printLog(this,TAG,"onCreate : Bluetooth:" + isBluetoothEnabled(this));
        // Apps' implicit broadcasts reach only receivers registered at runtime (Android 8+).
        IntentFilter filter = new IntentFilter(ACTION_GATT_CONNECTED);
        filter.addAction(ACTION_GATT_DISCONNECTED);
        filter.addAction(ACTION_DATA_RESPONSE);
        filter.addAction(ACTION_DATA_BATTERY);
        // Registered at runtime so this service's own broadcasts reach bleReceiver.
        registerReceiver(bleReceiver, filter);
    }

    @Override
    public void onDestroy() {
        Logger.printLog(this,TAG, "onDestroy");
        // false keeps the notification on screen while the service leaves the foreground.
        stopForeground(false);
        // Interrupting signals the worker thread to stop taking queued operations.
        processQueueExecutor.interrupt();
        // Remove alarm for BLE Service Wake-up 
        AlarmUtil.removeBLEServiceWakeUpAlarm(this);
        unregisterReceiver(bleReceiver);
        isBleConnected = false;
        // The scan loop, the scan and the GATT clients end with the service.
        if (mHandler != null) {
            // Pending scan rounds are dropped so no timer fires after destruction.
            mHandler.removeCallbacksAndMessages(null);
        }
        // stopScan needs the adapter on, so it is skipped when Bluetooth is off or no scan ever
        // started.
        if (bluetoothLeScanner != null && bluetoothAdapter.isEnabled()) {
            bluetoothLeScanner.stopScan(mLeScanCallback);
        }
        if (bluetoothGattMap != null) {
            // Each open client is closed; the map itself is not cleared.
            for (BluetoothGatt gatt : bluetoothGattMap.values()) {
                gatt.close();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.printLog(this,TAG, "onStartCommand : Bluetooth:" + isBluetoothEnabled(this));
        // After a kill and sticky restart the static flag is false again, so init runs on the new
        // instance.
        if (isBleConnected) {
            Log.e(TAG, "Service Already Started");
            String command = intent.getStringExtra(COMMAND);
            if (command != null && command.equals(COMMAND_DETECTION_CHANGED)) {
                //change in button detection
                enableVSNService(getGatt(myPref.getSelectedBluetoothDevices()));
            }
        } else {
            myPref = new MyPreferences(this);
            init();
        }


        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {

        // The wake-up alarm is set again before the saved device's client is disconnected when the
        // app's task is removed.
        AlarmUtil.setBLEServiceWakeUpAlarm(this);
        Logger.printLog(this,TAG, "onTaskRemoved");

        BluetoothGatt gatt = getGatt(new MyPreferences(this).getSelectedBluetoothDevices());
        disconnect(gatt);
        super.onTaskRemoved(rootIntent);

    }

    /**
     * Single binder instance returned to every bound client.
     */
    private final IBinder binder = new LocalBinder();

    /**
     * Enable or disable notifications on the characteristic and write its descriptor
     */
    public void setCharacteristicNotification(BluetoothGatt gatt, BluetoothGattCharacteristic mChar, boolean notify) {

        // Notification setup enables the characteristic locally, then queues a write of its client
        // configuration descriptor; any failing step returns without a callback.
        if (!checkConnectionState(gatt)) {

            return;
        }
        boolean success = gatt.setCharacteristicNotification(mChar, notify);
        if (!success) {
            return;
        }

        BluetoothGattDescriptor descriptor = mChar.getDescriptor(Constants.CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor == null) {

            return;

        }
        // The descriptor value is set now and sent later by the queued operation.
        descriptor.setValue(notify ? Constants.ENABLE_NOTIFICATION_VALUE : Constants.DISABLE_NOTIFICATION_VALUE);
        // 3 = descriptor write
        ProcessQueueExecutor.addProcess(new ReadWriteCharacteristic(3, gatt, descriptor));
    }

    /**
     * Write to the Characteristic.
     */
    public void writeCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic mChar, byte[] value) {
        if (!checkConnectionState(gatt)) {
            return;
        }
        // The value is stored on the characteristic object now; the queued operation sends it
        // later from the worker thread.
        mChar.setValue(value);
        // 2 = characteristic write
        ProcessQueueExecutor.addProcess(new ReadWriteCharacteristic(2, gatt, mChar));
    }

    public void scanLeDevice(final boolean enable) {
        // The scanner is fetched again on each call and kept for onDestroy to stop.
        bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
        if (enable) {
            // Stops scanning after a pre-defined scan period.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bluetoothLeScanner.stopScan(mLeScanCallback);
                    // Each round begins with no device chosen.
                    nearestDevice = null;

                    // When a device is saved, only its address qualifies, whatever its RSSI; if it
                    // was not seen, another round starts.
                    if (!myPref.getSelectedBluetoothDevices().isEmpty()) {
                        for (ScannedDevice device : list) {
                            if (device.getDeviceMac().equalsIgnoreCase(myPref.getSelectedBluetoothDevices())) {
                                nearestDevice = device;
                                break;
                            }
                        }
                    } else {
                        // With nothing saved the strongest signal wins: for RSSIs of -85 and -70
                        // the -70 device is chosen, and a device at -100 or weaker is never chosen
                        // because the comparison is strict.
                        int strongest = -100;
                        for (ScannedDevice device : list) {
                            if (device.getRssi() > strongest) {
                                strongest = device.getRssi();
                                nearestDevice = device;
                            }
                        }

                    }
                    // Saving the chosen address means later rounds and restarts accept only that
                    // device.
                    if (nearestDevice != null) {
                        myPref.setSelectedBluetoothDevices(nearestDevice.getDeviceMac());
                        Log.e("BaseActivity", "Device found : " + nearestDevice.getDisplayName());
                        initialize();
                        connect(nearestDevice.getDeviceMac());

                    } else {
                        // Rounds repeat until a device is found, each one lasting SCAN_PERIOD.
                        scanLeDevice(true);
                    }
                }
            }, SCAN_PERIOD);

            bluetoothLeScanner.startScan(mLeScanCallback);
        } else {
            bluetoothLeScanner.stopScan(mLeScanCallback);
        }
    }

    /**
     * Address form of checkConnectionState with the same rule: only a system-level STATE_CONNECTED
     * counts.
     */
    public boolean checkConnectionState(String address) {
        if (bluetoothAdapter == null) {
            return false;
        }
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);

        final int connectionState = bluetoothManager.getConnectionState(device, BluetoothProfile.GATT);

        if (connectionState == BluetoothProfile.STATE_CONNECTED) {

            return true;

        } else {

            return false;

        }
    }

    /**
     * Lets bound callers in the same process call this service's public methods directly.
     */
    public class LocalBinder extends Binder  {
        public BluetoothLeServiceExtraFunc getService() {

            return BluetoothLeServiceExtraFunc.this;

        }
    }

}
