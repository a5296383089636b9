package com.fennera.sdk;

import android.content.Context;

import com.fennera.manager.SpManager;

public class FenneraSDK {
    public static IBannerAdCallback mIBannerAdCallback;

    // 앱의 배너 유닛(s 값)을 저장: RectBannerView가 이 값을 기다렸다가 광고를 요청함
    public static void init(Context context, String bannerUnit) {
        SpManager.putString(context, "Key.FENNERA_MEDIA_BANNER_S_VALUE", bannerUnit);
    }
}
