/*
 * Keeps SDK strings in a private SharedPreferences file named fennera_sdk. A read of a missing key
 * gives an empty string, and a write updates memory at once while apply saves to disk in the
 * background.
 */
package com.fennera.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class SpManager {
    private static final String PREF_NAME = "fennera_sdk";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }
}
