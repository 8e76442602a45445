package com.belvitro.logging;

import android.util.Log;

/**
 * The library's logging facade over android.util.Log. A message is formatted only when arguments
 * are given, so plain text containing '%' is logged as it is.
 */
public class Logger {
    private static final String TAG = "belvitro";

    public void verbose(String format, Object... args) {
        Log.v(TAG, format(format, args));
    }

    public void debug(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    public void info(String format, Object... args) {
        Log.i(TAG, format(format, args));
    }

    public void warn(String format, Object... args) {
        Log.w(TAG, format(format, args));
    }

    public void error(Throwable throwable, String format, Object... args) {
        Log.e(TAG, format(format, args), throwable);
    }

    private static String format(String format, Object[] args) {
        return args.length == 0 ? format : String.format(format, args);
    }
}
