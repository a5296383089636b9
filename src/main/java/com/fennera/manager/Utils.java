/*
 * Helpers that check for a connected active network, which is false when there is none, and
 * convert pixels to dp.
 */
package com.fennera.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {
    public static boolean isConnectNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static int convertpxTodp(Context context, int px) {
        // Divides by density and truncates, so 301 px at density 2.0 gives 150.5 and then 150.
        return (int) (px / context.getResources().getDisplayMetrics().density);
    }
}
