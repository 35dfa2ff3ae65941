/*
 * Loads native ads from the Kika SDK for one placement and hands them to the AbstractAdRequest
 * base class. performLoad chooses a single-ad or a list request based on the count. The SDK
 * answers through the onSuccess and onFailure listener methods, which turn the result into
 * notifySuccess or notifyFailure calls. Before results are cached, the data cache listener set in
 * the constructor starts downloading each ad's icon and large creative. adCategory only affects
 * list requests issued after it is called.
 */
package com.library.ad.strategy.request.kika;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.kika.pluto.controller.KoalaADAgent;
import com.library.ad.AdEnvironment;
import com.library.ad.core.AbstractAdRequest;
import com.library.ad.data.net.AdImageLoader;
import com.library.ad.event.AdErrorType;
import com.library.ad.event.AdEvent;
import com.library.ad.event.AdEventDispatcher;
import com.library.ad.util.AdLogger;
import com.xinmei.adsdk.nativeads.ADFactory;
import com.xinmei.adsdk.nativeads.NativeAd;
import com.xinmei.adsdk.nativeads.NativeAdListener;

import java.util.List;
import java.util.Map;

public class KikaNativeAdBaseRequest extends AbstractAdRequest<NativeAd> implements NativeAdListener.RequestAdListListener, NativeAdListener.RequestAdListener {
    private String category = "";

    public KikaNativeAdBaseRequest(String placeId) {
        super("XM", placeId);

        dataCacheListener(new AbstractAdRequest.DataCacheListener<NativeAd>() {
            @Override
            public void onDataCached(List<NativeAd> nativeAds) {
                // 放入缓存前预先下载小图和大图
                if (nativeAds == null || nativeAds.isEmpty() || getAdResult() == null) {
                    return;
                }

                for (NativeAd nativeAd : nativeAds) {
                    String iconUrl = nativeAd.getIcon();
                    AdImageLoader.getInstance(AdEnvironment.getContext()).loadImage(iconUrl, imageListener);
                    AdLogger.log("数据放入缓存之前，开始下载小图片，地址是：" + iconUrl);

                    Map<String, String> map = nativeAd.getCreatives();
                    // Only the 1200x628 creative is prefetched, which matches the image size
                    // requested in performLoad.
                    if (!map.isEmpty() && map.size() > 0) {
                        String urlBig = map.get("1200x628");
                        AdImageLoader.getInstance(AdEnvironment.getContext()).loadImage(urlBig, imageListener);
                        AdLogger.log("数据放入缓存之前，开始下载大图片，地址是：" + urlBig);
                    }
                }
            }
        });

    }

    /**
     * @param mCategory 请求广告列表时使用的分类
     */
    public KikaNativeAdBaseRequest adCategory(String mCategory) {
        category = mCategory;
        return this;
    }

    /**
     * Both callbacks are empty, so prefetch results and errors are dropped.
     */
    ImageLoader.ImageListener imageListener = new ImageLoader.ImageListener() {
        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        }

        @Override
        public void onErrorResponse(VolleyError error) {
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void onFailure(String oid, int errorCode) {
        // Network (1005) and request-frequency (1024) failures keep the type -1, so the dispatched
        // event carries "-1". Unlisted codes become OTHER_ERROR.
        Integer errorType = -1;
        String errorString;
        switch (errorCode) {
            case 1005:
                errorString = "No internet";
                break;
            case 1001:
                errorString = "No fill";
                errorType = AdErrorType.NO_FILL;
                break;
            case 1019:
                errorString = "Sdk no init";
                errorType = AdErrorType.CONFIG_ERROR;
                break;
            case 1004:
                errorString = "Oid is null";
                errorType = AdErrorType.CONFIG_ERROR;
                break;
            case 1024:
                errorString = "Quest too frequently";
                break;
            default:
                errorString = "Other error";
                errorType = AdErrorType.OTHER_ERROR;
                break;
        }

        AdLogger.log("kika 原生广告加载失败: " + oid + ", error: " + errorString);

        notifyFailure("network_failure", "kika 原生广告加载失败: " + oid + ", error: " + errorString);

        // LOAD_ERROR is dispatched for every failure, after notifyFailure.
        AdEventDispatcher.dispatch(new AdEvent(getAdInfo(), AdEvent.LOAD_ERROR, errorType.toString()));

    }

    public void onSuccess(NativeAd ad) {
        // A single-ad response is wrapped in a one-element array so both success paths report
        // through the same base-class call.
        notifySuccess("network_success", getAdResult(), wrapAds(new NativeAd[]{ad}));
    }

    public void onSuccess(List<NativeAd> ads) {
        notifySuccess("network_success", getAdResult(), wrapAdList(ads));
    }

    @Override
    protected boolean performLoad(int adNum) {

        ADFactory.ADRequestSetting requestSetting = ADFactory.getADRequestSetting(getUnitId())
                .setIconSize("w100")
                .setImageSize("1200x628");

        // Counts above 1 use the list call with length adNum and the optional category, answered
        // by onSuccess(List). For example, adNum 3 asks for three ads. An adNum of 1 or less uses
        // loadAd and onSuccess(NativeAd) and ignores the category.
        if (adNum > 1) {
            if (!TextUtils.isEmpty(category)) {
                requestSetting.setCategory(category);
            }
            requestSetting.setLength(adNum);
            KoalaADAgent.loadAdList(requestSetting, this);
        } else {
            KoalaADAgent.loadAd(requestSetting, this);
        }
        // Always reports that a load was started; the outcome arrives later through the listener
        // methods.
        return true;
    }
}
