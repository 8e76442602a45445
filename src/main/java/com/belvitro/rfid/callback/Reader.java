package com.belvitro.rfid.callback;

import android.os.Handler;

import com.belvitro.rfid.RfidController;

/**
 * A driver's device search: found devices go out as notifyDeviceFound, then the listener is called
 * on the handler's thread. release ends the search.
 */
public interface Reader {
    void search(Handler handler, RfidController.SearchCompletedListener listener);

    void release();
}
