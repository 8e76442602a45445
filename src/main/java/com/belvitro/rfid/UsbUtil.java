/*
 * Helpers for asking Android's UsbManager for permission to use a USB device, plus the broadcast
 * action names used for permission results and attach events. approveUsbDevicePermission passes on
 * the device and PendingIntent carried by a permission exception. getUsbPermissionIntent builds a
 * broadcast PendingIntent for the permission action.
 */
package com.belvitro.rfid;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;

import androidx.annotation.NonNull;

import com.belvitro.rfid.error.UsbDevicePermissionException;

public final class UsbUtil {

    public static final String ACTION_USB_PERMISSION = "com.belvitro.rfid.USB_PERMISSION";
    public static final String ACTION_USB_ATTACHED = "com.belvitro.rfid.USB_ATTACHED";

    /** Construction is hidden */
    private UsbUtil() {}

    public static void approveUsbDevicePermission(@NonNull Activity activity, @NonNull UsbDevicePermissionException cause) {
        final UsbManager usbManager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);

        // If the system returns no USB service, no permission request is made and nothing is
        // reported.
        if (usbManager != null) {
            usbManager.requestPermission(cause.getDevice(), cause.getIntent());
        }
    }

    @NonNull
    public static PendingIntent getUsbPermissionIntent(@NonNull Context context) {
        // Request code 0 and an Intent carrying only ACTION_USB_PERMISSION, so every call
        // describes the same broadcast.
        return PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
    }

}
