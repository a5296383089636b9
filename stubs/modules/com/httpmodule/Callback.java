/*
 * Stand-in for the maker's HTTP module (no registry serves it): only the members
 * the SDK calls, handing on to OkHttp 3.14.9.
 */
package com.httpmodule;

import java.io.IOException;

public interface Callback {
    void onResponse(Call call, FenneraResponse fenneraResponse) throws IOException;

    void onFailure(Call call, IOException e);
}
