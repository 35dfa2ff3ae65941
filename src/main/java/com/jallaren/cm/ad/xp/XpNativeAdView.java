/*
 * Fills an inflated native-ad layout from one NativeAd supplied by the ad SDK. onBindData stores
 * the ad, adds a MediaView for the promotion picture and sizes it with loadMediaImage, downloads
 * the logo, fills the title, description and call-to-action texts, then registers this view with
 * NativeSdk for interaction. Because the class is also the ad's AdListener, SDK click callbacks
 * come back through onAdClicked into the base class's onAdClick. clearAdData only drops the stored
 * ad reference.
 */
package com.jallaren.cm.ad.xp;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetec.xp.NativeSdk;
import com.ixtetec.xp.model.AdListener;
import com.ixtetec.xp.model.NativeAd;
import com.ixtetec.xp.view.MediaView;
import com.library.ad.core.AbstractAdView;
import com.library.ad.strategy.view.XpNativeBaseView;
import com.jallaren.mm.R;

public class XpNativeAdView extends AbstractAdView<NativeAd> implements AdListener {

    /**
     * The ad bound by onBindData; cleared to null by clearAdData.
     */
    private NativeAd mNativeAd;

    public XpNativeAdView(Context context) {
        // "XP" is passed to the base class with the context.
        super(context, "XP");
    }

    @Override
    public void clearAdData() {
        if (mNativeAd != null) {
            mNativeAd = null;
        }
    }

    @Override
    protected void inflateAdView() {
        // Inflates the layout chosen by the base class, attached to this view as its root.
        View.inflate(getContext(), getLayoutId(), this);
    }

    @Override
    protected int[] layoutIds() {
        return new int[]{R.layout.ad_common_more};
    }

    @Override
    public void onAdClicked(NativeAd nativeAd) {
        onAdClick();
    }

    /**
     * Scales the media view to full screen width, keeping the image's aspect ratio but capping its
     * height at a third of the screen; null view or image leaves the layout untouched.
     */
    protected void loadMediaImage(MediaView mediaView, NativeAd.Image image) {
        if (mediaView != null && image != null) {
            int imageWidth = image.getWidth();
            int imageHeight = image.getHeight();
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            android.util.DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            int screenWidth = displayMetrics.widthPixels;
            int screenHeight = displayMetrics.heightPixels;
            // Example: screen 1080x1920 and image 1200x628 give 1080 / 1200.0 * 628 = 565.2,
            // truncated to 565. An image width of 0 makes the double division infinite, which the
            // int cast turns into Integer.MAX_VALUE.
            int displayHeight = (int) (screenWidth / (double) imageWidth * imageHeight);
            int limitHeight = screenHeight / 3;
            android.view.ViewGroup.LayoutParams layoutParams = mediaView.getLayoutParams();
            // Continuing the example, the limit is 1920 / 3 = 640, so the height is 565; a square
            // 600x600 image would want 1080 and is capped at 640.
            layoutParams.height = Math.min(displayHeight, limitHeight);
            layoutParams.width = screenWidth;
            mediaView.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onBindData(final NativeAd nativeAd) {
        this.mNativeAd = nativeAd;
        // A new MediaView is created and added to the container on every bind.
        final ViewGroup mediaContainer = (ViewGroup) findViewById(R.id.ad_cover_image_container);
        MediaView promotionPicImage = new MediaView(getContext());
        mediaContainer.addView(promotionPicImage);
        promotionPicImage.setNativeAd(mNativeAd);
        loadMediaImage(promotionPicImage, mNativeAd.getPromotionPicImage());

        final ImageView iconImage = (ImageView) findViewById(R.id.ad_logo);
        NativeAd.Image logoImage = nativeAd.getLogoImage();

        // The logo is only downloaded when the layout has an ad_logo view.
        if (iconImage != null) {
            NativeSdk.downloadAndDisplayImage(logoImage, iconImage);
        }

        TextView title = (TextView) findViewById(R.id.ad_headline);
        TextView summary = (TextView) findViewById(R.id.ad_body);
        TextView callToAction = (TextView) findViewById(R.id.ad_call_to_action);

        title.setText(mNativeAd.getTitle());
        summary.setText(mNativeAd.getAppDescription());

        String strButtonWord = mNativeAd.getButtonWord();
        // A null or empty button word from the ad falls back to the app's launch_install string.
        if (TextUtils.isEmpty(strButtonWord)) {
            callToAction.setText(getContext().getResources().getString(R.string.launch_install));
        } else {
            callToAction.setText(strButtonWord);
        }

        // The call-to-action button is made non-clickable so taps on it reach this clickable view,
        // which is the one registered with the SDK.
        callToAction.setClickable(false);
        setClickable(true);
        // Register the ad view for interaction
        NativeSdk.registerViewForInteraction(this, mNativeAd);

        // Routes the ad's click callbacks to onAdClicked.
        mNativeAd.setAdListener(this);
        XpNativeBaseView.setDownloadURL(mNativeAd, getPlaceId());
    }
}
