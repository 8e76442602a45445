/*
 * Opens the preferences file once in the constructor and returns that same SharedPreferences
 * object from every getPreferences call.
 */
package com.belvitro.rfid.callback;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

/** The library's own private preferences file. */
public class SettingsStore {
    private static final String PREFERENCES_NAME = "com.belvitro.rfid";

    private final SharedPreferences preferences;

    public SettingsStore(@NonNull Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @NonNull
    public SharedPreferences getPreferences() {
        return preferences;
    }
}
