package com.library.ad.strategy.request.ttad;

import androidx.annotation.NonNull;

import c6.ScreenUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import k5.AppContextHolder;

import l5.BaseAdRequest;

public class TTAdSplashRequest extends BaseAdRequest {

    public TTAdSplashRequest(@NonNull String unitId) {
        super("CSJ", unitId);
    }

    @Override
    public boolean performLoad(int maxCacheSize) {
        TTAdManager ttAdManager = TTAdSdk.getAdManager();
        ttAdManager.createAdNative(AppContextHolder.getContext());
        // The accepted image size is the full screen width and height.
        new AdSlot.Builder()
                .setCodeId(getUnitId())
                .setImageAcceptedSize(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight())
                .build();
        // Returns true on every call; maxCacheSize is never read.
        return true;
    }
}
