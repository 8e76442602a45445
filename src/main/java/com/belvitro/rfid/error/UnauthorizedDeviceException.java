/*
 * Reports that a device is not authorized. Each constructor hands the Identifiable to the matching
 * ManagedObjectException overload, which stores a Snapshot of it, and passes any detail message or
 * cause on to Exception unchanged.
 */
package com.belvitro.rfid.error;

import androidx.annotation.NonNull;

import com.belvitro.rfid.callback.Identifiable;

/**
 * This exception indicates the device is not authorized.
 */
public class UnauthorizedDeviceException extends ManagedObjectException {
    public UnauthorizedDeviceException(@NonNull Identifiable managed) {
        super(managed);
    }

    public UnauthorizedDeviceException(@NonNull Identifiable managed, String detailMessage) {
        super(managed, detailMessage);
    }

    public UnauthorizedDeviceException(@NonNull Identifiable managed, String detailMessage, Throwable throwable) {
        super(managed, detailMessage, throwable);
    }

    public UnauthorizedDeviceException(@NonNull Identifiable managed, Throwable throwable) {
        super(managed, throwable);
    }
}
