/*
 * Reports that a device cannot perform a requested operation right now. Each constructor forwards
 * to the matching ManagedObjectException overload, which keeps a Snapshot of the given
 * Identifiable and passes any message and cause on to Exception.
 */
package com.belvitro.rfid.error;

import androidx.annotation.NonNull;

import com.belvitro.rfid.callback.Identifiable;

/**
 * This exception indicates a device is busy and cannot perform a requested operation.
 */
public class DeviceBusyException extends ManagedObjectException {
    public DeviceBusyException(@NonNull Identifiable managed) {
        super(managed);
    }

    public DeviceBusyException(@NonNull Identifiable managed, String detailMessage) {
        super(managed, detailMessage);
    }

    public DeviceBusyException(@NonNull Identifiable managed, String detailMessage, Throwable throwable) {
        super(managed, detailMessage, throwable);
    }

    public DeviceBusyException(@NonNull Identifiable managed, Throwable throwable) {
        super(managed, throwable);
    }
}
