/*
 * Reports whether the device has a connected active network and, as a user-facing string, which
 * kind it is. Both read ConnectivityManager's active NetworkInfo afresh on each call.
 */
package condition.core.com.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkInformer {

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getConnectivityStatusString(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "Not connected to Internet";
        }
        // Any connected type other than Wi-Fi, Ethernet for instance, is reported as mobile data.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "Wifi enabled" : "Mobile data enabled";
    }
}
