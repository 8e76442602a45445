/*
 * Represents a matched smartMICRO USB device for the driver layer: it passes a fixed name to
 * UsbDeviceInfo and returns that same name as its description.
 */
package com.belvitro.rfid.protocol;

import android.hardware.usb.UsbDevice;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belvitro.rfid.callback.Driver;
import com.belvitro.rfid.usb.UsbDeviceInfo;

public class SmartMicroDevice extends UsbDeviceInfo {
    private static final String DEVICE_NAME = "smartMICRO";

    public SmartMicroDevice(@NonNull Driver driver, UsbDevice usbDevice) {
        super(driver, DEVICE_NAME, usbDevice);
    }

    @Override
    @Nullable
    public String getDescription() {
        return DEVICE_NAME;
    }
}
