/*
 * Stand-in for the maker's HTTP module (no registry serves it): only the members
 * the SDK calls, handing on to OkHttp 3.14.9. enqueue sends the GET on OkHttp's
 * own thread and calls back there.
 */
package com.httpmodule;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Call {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final okhttp3.Call call;

    public Call(String url) {
        call = CLIENT.newCall(new Request.Builder().url(url).build());
    }

    public void enqueue(final Callback callback) {
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call c, IOException e) {
                callback.onFailure(Call.this, e);
            }

            @Override
            public void onResponse(okhttp3.Call c, Response response) throws IOException {
                try (Response r = response) {
                    callback.onResponse(Call.this, new FenneraResponse(r));
                }
            }
        });
    }
}
