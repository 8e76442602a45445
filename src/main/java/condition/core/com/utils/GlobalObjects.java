package condition.core.com.utils;

import android.content.Context;

public class GlobalObjects {

    public static final int PAGE_SIZE = 10;

    /**
     * Server root stored by the QR set-up. Endpoints are appended without a separator, so the
     * result always ends with "/". Empty until a QR code has been scanned.
     */
    public static String getBaseURL(Context context) {
        String base = new MyPreferences(context).getGETAPI();
        if (base == null) {
            return "";
        }
        return base.endsWith("/") ? base : base + "/";
    }

    public static String getBaseURLData(Context context) {
        String base = new MyPreferences(context).getGETDATA();
        if (base.isEmpty()) {
            return getBaseURL(context);
        }
        return base.endsWith("/") ? base : base + "/";
    }
}
