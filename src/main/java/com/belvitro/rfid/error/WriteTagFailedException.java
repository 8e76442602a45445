package com.belvitro.rfid.error;

import androidx.annotation.NonNull;

import com.belvitro.rfid.callback.Identifiable;

/**
 * This exception indicates writing an EPC failed.
 */
public class WriteTagFailedException extends ManagedObjectException {
    private final String mEpc;
    private final int mFailureReason;

    /**
     * Failure reason codes; the three-argument constructor stores any int without checking it
     * against these values.
     */
    public static final int REASON_NOT_SET = 0;

    public static final int REASON_TIMEOUT = 1;

    public static final int REASON_INTERNAL_FAILURE = 2;

    public static final int REASON_CANCELED = 3;

    /**
     * Construct an instance of WriteTagFailedException for the given managed Identifiable,
     * where the EPC failed to be written.
     *
     * @param managed - the managed Identifiable object where EPC write failed
     * @param epc - the EPC string which failed to write
     */
    public WriteTagFailedException(@NonNull Identifiable managed, @NonNull String epc) {
        super(managed);
        mEpc = epc;
        // Without an explicit reason, getFailureReason reports REASON_NOT_SET (0).
        mFailureReason = REASON_NOT_SET;
    }

    public WriteTagFailedException(@NonNull Identifiable managed, @NonNull String epc, int failureReason) {
        super(managed);
        mEpc = epc;
        mFailureReason = failureReason;
    }

    @NonNull
    public String getEpc() {
        return mEpc;
    }

    public int getFailureReason() { return mFailureReason; }
}
