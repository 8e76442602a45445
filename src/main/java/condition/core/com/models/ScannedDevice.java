/*
 * Pairs a scanned Bluetooth device with its latest signal strength, which setRssi replaces.
 */
package condition.core.com.models;

import android.bluetooth.BluetoothDevice;

public class ScannedDevice {
    BluetoothDevice device;
    int rssi;

    public ScannedDevice(BluetoothDevice device, int rssi) {
        this.device = device;
        this.rssi = rssi;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getDeviceMac() {
        return device.getAddress();
    }

    /**
     * Falls back to the MAC address when the device reports no name.
     */
    public String getDisplayName() {
        return device.getName() != null ? device.getName() : device.getAddress();
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}
