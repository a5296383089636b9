package com.fennera.manager;

import android.net.Uri;

import com.httpmodule.Call;

import java.util.Map;

public class RetrofitService {
    public static Call get(String url, Map<String, String> params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return new Call(builder.build().toString());
    }
}
