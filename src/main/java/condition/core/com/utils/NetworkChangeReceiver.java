/*
 * Broadcast receiver that, on every delivered intent, asks NetworkInformer for a connectivity
 * status string and logs a verbose line.
 */
package condition.core.com.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        NetworkInformer.getConnectivityStatusString(context);
        Log.v("LSE", "NetworkChangeReceiver");
    }
}
