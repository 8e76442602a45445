/*
 * Reports that a managed device cannot do the requested operation. The four constructors mirror
 * the ManagedObjectException overloads one to one, so the base class keeps a Snapshot of the
 * Identifiable and Exception receives the optional message and cause.
 */
package com.belvitro.rfid.error;

import androidx.annotation.NonNull;

import com.belvitro.rfid.callback.Identifiable;

/**
 *  This exception indicates a managed device does not support the requested operation.
 */
public class UnsupportedDeviceException extends ManagedObjectException {
    public UnsupportedDeviceException(@NonNull Identifiable managed) {
        super(managed);
    }

    public UnsupportedDeviceException(@NonNull Identifiable managed, String detailMessage) {
        super(managed, detailMessage);
    }

    public UnsupportedDeviceException(@NonNull Identifiable managed, String detailMessage, Throwable throwable) {
        super(managed, detailMessage, throwable);
    }

    public UnsupportedDeviceException(@NonNull Identifiable managed, Throwable throwable) {
        super(managed, throwable);
    }
}
