/*
 * Builds OkHttp GET calls by appending each map entry, encoded, as a query parameter, and returns
 * the call unstarted so the caller chooses execute or enqueue.
 */
package com.fennera.manager;

import android.net.Uri;

import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class RetrofitService {
    /**
     * One shared client, so every call reuses its connection pool and threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static Call get(String url, Map<String, String> params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return CLIENT.newCall(new Request.Builder().url(builder.build().toString()).build());
    }
}
