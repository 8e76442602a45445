package com.belvitro.rfid.error;

import androidx.annotation.NonNull;

import com.belvitro.rfid.callback.Identifiable;

/**
 * Base class for exceptions that describe a problem with a managed object.
 */
public class ManagedObjectException extends Exception {
    private final Identifiable mManaged;

    /**
     * Constructs new instance of ManagedObjectException
     *
     * Note that the given managed object is copied into a snapshot.
     */
    public ManagedObjectException(@NonNull final Identifiable managed) {
        // Every constructor wraps the managed object in Identifiable.Snapshot, so getManagedObject
        // returns that wrapper rather than the caller's instance.
        mManaged = new Identifiable.Snapshot(managed);
    }
    public final @NonNull Identifiable getManagedObject() {
        return mManaged;
    }

    public ManagedObjectException(@NonNull final Identifiable managed, String detailMessage) {
        super(detailMessage);
        mManaged = new Identifiable.Snapshot(managed);
    }

    public ManagedObjectException(@NonNull final Identifiable managed, String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        mManaged = new Identifiable.Snapshot(managed);
    }

    public ManagedObjectException(@NonNull final Identifiable managed, Throwable throwable) {
        super(throwable);
        mManaged = new Identifiable.Snapshot(managed);
    }
}
