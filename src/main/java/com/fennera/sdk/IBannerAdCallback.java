package com.fennera.sdk;

/**
 * Reports each banner load; on success the tests expect an empty error code.
 */
public interface IBannerAdCallback {
    void onLoadedAdInfo(boolean result, String errorcode);
}
