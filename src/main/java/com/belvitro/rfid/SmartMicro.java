/*
 * A driver factory whose ID is a URI built from NAME. It reports support only when the device has
 * the USB host feature, and each create call builds a new SmartMicroReader for the given
 * DriverManager.
 */
package com.belvitro.rfid;

import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.belvitro.rfid.callback.Driver;
import com.belvitro.rfid.callback.DriverManager;
import com.belvitro.rfid.protocol.SmartMicroReader;

/**
 * Driver factory for the SmartMicro reader. The driver is supported only on devices with USB host
 * support.
 */
@Keep
public final class SmartMicro implements Driver.DriverFactory {
    /**
     * NAME is used both as the source of ID and as the name passed to each SmartMicroReader.
     */
    public static final String NAME = "com.belvitro.rfid.SmartMicro";
    public static final Uri ID = Driver.makeDriverUri(NAME);

    @Override
    @NonNull
    public Driver create(@NonNull DriverManager manager) {
        return new SmartMicroReader(manager, NAME);
    }

    @Override
    @NonNull
    public Uri getId() {
        return ID;
    }

    @Override
    public boolean isSupported(@NonNull PackageManager packageManager) {
        return packageManager.hasSystemFeature(PackageManager.FEATURE_USB_HOST);
    }
}
