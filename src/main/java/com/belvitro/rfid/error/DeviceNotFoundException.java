/*
 * Reports that the device named by a URI could not be found when opening a connection.
 */
package com.belvitro.rfid.error;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belvitro.rfid.callback.Identifiable;

/**
 * This exception indicates the device used for opening a connection could not be found.
 */
public class DeviceNotFoundException extends ManagedObjectException {
    public DeviceNotFoundException(@NonNull final Uri deviceId) {
        // The base class needs an Identifiable, so the URI becomes one: its id is the URI and its
        // name the last path segment, with no description.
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
}
