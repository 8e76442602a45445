/*
 * Pairs an Android UsbDevice with the Device record used by the driver layer, so UsbReader can get
 * from the connected device's record back to the handle it must close.
 */
package com.belvitro.rfid.usb;

import android.hardware.usb.UsbDevice;

import androidx.annotation.NonNull;

import com.belvitro.rfid.callback.Device;
import com.belvitro.rfid.callback.Driver;

public class UsbDeviceInfo extends Device {
    private final UsbDevice device;

    public UsbDeviceInfo(@NonNull Driver driver, UsbDevice device) {
        super(driver);
        this.device = device;
    }

    public UsbDevice getDevice() {return device;}

    public UsbDeviceInfo(@NonNull Driver driver, @NonNull String name, UsbDevice device) {
        super(driver, name);
        this.device = device;
    }
}
