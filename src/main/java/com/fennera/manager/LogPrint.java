/*
 * Thin wrappers over android.util.Log debug and error output, using the tag FenneraSDK when the
 * caller gives none.
 */
package com.fennera.manager;

import android.util.Log;

public class LogPrint {
    private static final String TAG = "FenneraSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String msg, Exception e) {
        Log.e(TAG, msg, e);
    }
}
