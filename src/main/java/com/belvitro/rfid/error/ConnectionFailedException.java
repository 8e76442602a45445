/*
 * Exception raised with the URI of a device that could not be connected, optionally carrying the
 * underlying exception as its cause; the URI is wrapped in an Identifiable that the base class
 * stores.
 */
package com.belvitro.rfid.error;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belvitro.rfid.callback.Identifiable;

/**
 * This exception indicates it was not possible to establish connection to a device.
 */
public class ConnectionFailedException extends ManagedObjectException {
    public ConnectionFailedException(@NonNull final Uri deviceId) {
        super(new Identifiable() {
            @NonNull
            @Override
            public Uri getId() { return deviceId; }

            @NonNull
            @Override
            public String getName() { return deviceId.getLastPathSegment(); }

            @Nullable
            @Override
            public String getDescription() { return null; }
        });
    }

    public ConnectionFailedException(@NonNull final Uri deviceId, Exception e) {
        this(deviceId);
        // The cause is set here because this(deviceId) builds the Exception without one, so
        // initCause may still set it once.
        initCause(e);
    }
}
