/*
 * Reads and writes strings in the app's private "newstand" preferences file.
 */
package com.newstand.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtility {
    private final SharedPreferences preferences;

    private SharedPreferenceUtility(Context context) {
        preferences = context.getSharedPreferences("newstand", Context.MODE_PRIVATE);
    }

    public static SharedPreferenceUtility getInstance(Context context) {
        // The application context is used so that no activity is held. Each call makes a new
        // wrapper over the same file.
        return new SharedPreferenceUtility(context.getApplicationContext());
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background, but a getString that follows already sees the
        // new value.
        preferences.edit().putString(key, value).apply();
    }
}
