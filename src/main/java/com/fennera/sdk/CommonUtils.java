/*
 * Helpers for ad requests and display: default request parameters read from stored preferences, a
 * scheme fix for URLs, and thousands separators for prices.
 */
package com.fennera.sdk;

import android.content.Context;

import com.fennera.manager.SpManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CommonUtils {
    // 모든 광고 요청에 들어가는 기본 파라미터
    public static Map<String, String> getDefaultParams(Context context) {
        Map<String, String> params = new HashMap<>();
        // Empty when no user id was stored, because SpManager returns an empty string for a
        // missing key.
        params.put("au_id", SpManager.getString(context, "Key.AUID"));
        return params;
    }

    public static String urlProtocolCheck(String url) {
        if (url.startsWith("//")) {
            return "http:" + url;
        } else if (!url.contains("://")) {
            return "http://" + url;
        }
        return url;
    }

    public static String getCommaNumeric(String number) {
        try {
            // "129000" becomes "129,000", and the US locale keeps the comma whatever the device
            // locale.
            return String.format(Locale.US, "%,d", Long.parseLong(number));
        } catch (NumberFormatException e) {
            return number;
        }
    }
}
