/*
 * Reports that no suitable driver exists for a given device. Every constructor simply delegates to
 * the ManagedObjectException overload with the same parameters, which snapshots the Identifiable
 * and forwards any message and cause to Exception.
 */
package com.belvitro.rfid.error;

import androidx.annotation.NonNull;

import com.belvitro.rfid.callback.Identifiable;

/**
 * This exception indicates no suitable Driver is available for the given
 * device.
 */
public class UnsupportedDriverException extends ManagedObjectException {
    public UnsupportedDriverException(@NonNull Identifiable managed) {
        super(managed);
    }

    public UnsupportedDriverException(@NonNull Identifiable managed, String detailMessage) {
        super(managed, detailMessage);
    }

    public UnsupportedDriverException(@NonNull Identifiable managed, String detailMessage, Throwable throwable) {
        super(managed, detailMessage, throwable);
    }

    public UnsupportedDriverException(@NonNull Identifiable managed, Throwable throwable) {
        super(managed, throwable);
    }
}
