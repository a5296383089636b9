/*
 * Stand-in for the maker's HTTP module (no registry serves it): only the members
 * the SDK calls, handing on to OkHttp 3.14.9.
 */
package com.httpmodule;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class FenneraResponse {
    private final Response response;

    FenneraResponse(Response response) {
        this.response = response;
    }

    public boolean isSuccessful() {
        return response.isSuccessful();
    }

    public String message() {
        return response.message();
    }

    public ResponseBody body() {
        return response.body();
    }
}
