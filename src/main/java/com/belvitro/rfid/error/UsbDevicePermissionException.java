/*
 * Reports that opening a device requires additional USB permission, carrying the UsbDevice and a
 * PendingIntent alongside the snapshot that the base class keeps.
 */
package com.belvitro.rfid.error;

import android.app.PendingIntent;
import android.hardware.usb.UsbDevice;

import androidx.annotation.NonNull;

import com.belvitro.rfid.callback.Identifiable;

/**
 * This exception notifies the application needs additional USB permission for opening this device.
 */
public class UsbDevicePermissionException extends ManagedObjectException {
    /**
     * Both are stored as given at construction, with no null check, and the getters return these
     * same references.
     */
    private UsbDevice mDevice;
    private PendingIntent mIntent;

    public UsbDevicePermissionException(@NonNull Identifiable managed, UsbDevice device, PendingIntent intent) {
        super(managed);
        mDevice = device;
        mIntent = intent;
    }

    public UsbDevice getDevice() {
        return mDevice;
    }

    public PendingIntent getIntent() {
        return mIntent;
    }
}
