/*
 * Loads one XP native ad for a placement, preferring an ad already cached by the XP SDK and
 * otherwise issuing a network request through XpRequestHelper. The shared adsCallback field
 * receives the answer, posts the success or failure notification to the UI thread and removes
 * itself from the helper. Because of this, it is added to the helper before requestAds is called.
 */
package com.library.ad.strategy.request.xp;

import com.ixtetec.xp.NativeSdk;
import com.ixtetec.xp.model.NativeAd;
import com.library.ad.AdEnvironment;
import com.library.ad.core.AbstractAdRequest;
import com.library.ad.event.AdErrorType;
import com.library.ad.event.AdEvent;
import com.library.ad.event.AdEventDispatcher;
import com.library.ad.util.AdLogger;
import com.library.ad.util.XpRequestHelper;

import java.util.List;
import java.util.Map;

/**
 * Description: XP 原生广告请求
 */

public class XpNativeBaseRequest extends AbstractAdRequest<NativeAd> {

    /**
     * The code is not used; every failure is reported as OTHER_ERROR with event LOAD_ERROR.
     */
    protected void reportFailure(int xpErrorCode) {
        AdEventDispatcher.dispatch(new AdEvent(getAdInfo(), AdEvent.LOAD_ERROR, String.valueOf(AdErrorType.OTHER_ERROR)));
    }


    private NativeSdk.AdsCallback adsCallback = new NativeSdk.AdsCallback() {

        @Override
        public void onFailure() {
            // Unregisters first so this callback stops listening for responses. The base-class
            // notification is posted to the UI thread, while the event dispatch runs on the
            // calling thread.
            XpRequestHelper.removeCallback(adsCallback);
            AdLogger.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyFailure("network_failure", "");
                }
            });

            reportFailure(-1);
        }


        @Override
        public void onSuccess(Map map) {
            // The response map is keyed by unit id. Only the first ad of this unit's list is
            // delivered, and a missing or empty list counts as a failure.
            final List<NativeAd> ads = (List<NativeAd>) map.get(getUnitId());
            if (ads == null || ads.size() <= 0) {
                AdLogger.log("xp 走请求失败 ");
                onFailure();
                return;// 请求时没填充也认为是加载失败。回调错误。
            }

            AdLogger.log("xp 走请求成功 " + Thread.currentThread());
            AdLogger.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifySuccess("network_success", getAdResult(), wrapAds(new NativeAd[]{ads.get(0)}));
                }
            });

            XpRequestHelper.removeCallback(adsCallback);// 注销回调
        }
    };

    public XpNativeBaseRequest(String placeId) {
        super("XP", placeId);
    }

    @Override
    protected boolean performLoad(int adNum) {

        // A cache hit notifies synchronously on the calling thread, unlike the callback path,
        // which posts to the UI thread.
        NativeAd nativeAd = NativeSdk.getOneNativeAdInCache(AdEnvironment.getContext(), getUnitId());
        if (nativeAd != null) {
            AdLogger.log("xp 走 cache ");
            notifySuccess("network_success", getAdResult(), wrapAds(new NativeAd[]{nativeAd}));
        } else {
            AdLogger.log("xp 无 cache，走请求 ");
            XpRequestHelper.addCallback(adsCallback);
            XpRequestHelper.requestAds(AdEnvironment.getContext(), new String[]{getUnitId()});
        }

        return true;
    }
}
