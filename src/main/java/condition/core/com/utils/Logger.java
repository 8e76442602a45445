package condition.core.com.utils;

import android.content.Context;
import android.util.Log;

public class Logger {

    public static void printLog(Context context, String tag, String message) {
        // Log.d throws on a null message, and callers often pass error.getMessage().
        Log.d(tag, String.valueOf(message));
    }
}
