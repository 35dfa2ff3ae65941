package com.ixtetec.xp;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ixtetec.xp.impl.NativeSdkImpl;
import com.ixtetec.xp.model.NativeAd;

import java.util.List;
import java.util.Map;

/**
 * Static facade; every method forwards to NativeSdkImpl.
 */
public class NativeSdk {
    /**
     * Callback for the deprecated request methods; onSuccess keys each ad list by its placement.
     */
    public interface AdsCallback {
        /**
         * Called when ads request called back.
         * @param categoryAds a map containing placement-ads pairs.
         */
        public void onSuccess(Map<String, List<NativeAd>> categoryAds);

        /**
         * Called when ads cannot be fetched.
         */
        public void onFailure();
    }

    /**
     * Display a popup ad.
     * @param context a context object
     */
    public static void displayPopupAds(Context context) {
        NativeSdkImpl.displayNativeAd(context);
    }

    /**
     * Download a remote image and display it in the given view.
     * @param image remote image information
     * @param imageView a view which will display this image
     */
    public static void downloadAndDisplayImage(NativeAd.Image image, ImageView imageView) {
        NativeSdkImpl.downloadAndDisplayImage(image, imageView);
    }

    /**
     * Get all the cached native ads under specified placement
     * @param context context
     * @param placementId placement id
     */
    public static List<NativeAd> getAllNativeAdInCache(Context context, String placementId) {
        return NativeSdkImpl.requestCachedNativeAds(context, placementId);
    }

    /**
     * Get only one cached native ad under specified placement
     * @param context context
     * @param placementId placement id
     * @return null if no existing ads
     */
    public static NativeAd getOneNativeAdInCache(Context context, String placementId) {
        // Reads the same cached list as getAllNativeAdInCache and takes its first entry, returning
        // null for both a null and an empty list.
        List<NativeAd> ads = NativeSdkImpl.requestCachedNativeAds(context, placementId);
        if (ads == null || ads.size() == 0) {
            return null;
        } else {
            return ads.get(0);
        }
    }

    /**
     * Register a {@link android.view.View} with a {@link com.ixtetec.xp.model.NativeAd}.
     *
     * @param view      The native view which is used to render ad.
     * @param adsObject ads object
     */
    public static void registerViewForInteraction(View view, NativeAd adsObject) {
        NativeSdkImpl.registerViewForInteraction(view, adsObject);
    }

    @Deprecated
    public static void requestCachedNativeAd(Context context, String[] placements, AdsCallback callback) {
        // This overload takes several placements and reports through the callback instead of
        // returning a list.
        NativeSdkImpl.requestCachedNativeAds(context, placements, callback);
    }

    @Deprecated
    public static void requestNativeAd(Context context, String[] placements, AdsCallback callback, boolean isSilent) {
        NativeSdkImpl.requestNativeAds(context, placements, callback, isSilent); 
    }

    /**
     * Request popup ads.
     * @param context
     */
    @Deprecated
    public static void requestPopupAds(Context context) {
        NativeSdkImpl.requestPopupAds(context);
    }

    /**
     * Synchronize all the ads which belong to the specified placements, without a callback.
     * @param context
     * @param placements publisher defined placements
     */
    public static void syncNativeAds(Context context, String[] placements){
        // Same call as requestNativeAd with no callback and isSilent false, so nothing is reported
        // back to the caller.
        NativeSdkImpl.requestNativeAds(context, placements, null, false);
    }
}
