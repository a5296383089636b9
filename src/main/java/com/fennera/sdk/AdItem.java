package com.fennera.sdk;

// 광고 항목 (RectBannerView의 목록이 담는 타입)
public class AdItem {
}
