/*
 * Binds an XP native ad into a layout supplied by a subclass. onBindData inflates the layout and
 * fills the icon, title, description and button views. It places an SDK MediaView in the image
 * container, sizes it from the promotion picture, and registers this view for interaction. Clicks
 * are forwarded to onAdClick only on newer SDK builds. Finally the ad's market download URL is
 * tagged with this view's place id through setDownloadURL.
 */
package com.library.ad.strategy.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetec.CommonDefine;
import com.ixtetec.xp.NativeSdk;
import com.ixtetec.xp.model.AdListener;
import com.ixtetec.xp.model.NativeAd;
import com.ixtetec.xp.view.MediaView;
import com.library.ad.core.AbstractAdView;
import com.library.ad.util.AdLogger;

public abstract class XpNativeBaseView extends AbstractAdView<NativeAd> {

    public XpNativeBaseView(Context context) {
        super(context, "XP");
    }

    public static void setDownloadURL(NativeAd nativeAd, String tag) {
        String dUrl = nativeAd.getDownloadURL();
        AdLogger.log("dUrl:" + dUrl);
        if (dUrl != null && dUrl.startsWith("market://")) {
            if (dUrl.contains("utm_content")) {
                int start = dUrl.indexOf("utm_content");
                int end = dUrl.indexOf('&', start);
                dUrl = end == -1 ? dUrl.substring(0, start - 1)
                        : dUrl.substring(0, start) + dUrl.substring(end + 1);
            }
            dUrl = dUrl + "&utm_content=" + tag;
            AdLogger.log("dUrl:" + dUrl);
            nativeAd.setDownloadURL(dUrl);
        }
    }

    protected void loadMediaImage(MediaView mediaView, NativeAd.Image logoImage) {
        if (mediaView == null || logoImage == null) {
            return;
        }
        int promotion_width = logoImage.getWidth();
        int promotion_height = logoImage.getHeight();

        Display dis = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        dis.getMetrics(dm);

        // The media view spans the full screen width and keeps the picture's aspect ratio, capped
        // at a third of the screen height. For example, on a 1080x1920 screen a 1200x628 picture
        // gets 628 * 0.9 = 565, under the cap of 640. A 600x900 picture would need 1620 and is cut
        // to 640.
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        ViewGroup.LayoutParams lp = mediaView.getLayoutParams();
        lp.height = (int) (promotion_height * ((double) width / promotion_width));
        height = Math.min(lp.height, height / 3);// 图片最大显示不超过屏幕的 1/3;
        lp.height = height;
        lp.width = width;
        mediaView.setLayoutParams(lp);
    }

    private NativeAd mNativeAd;

    @Override
    protected void onBindData(NativeAd nativeAd) {
        mNativeAd = nativeAd;
        // A null ad hides the whole view and binds nothing.
        if (mNativeAd == null) {
            setVisibility(GONE);
            return;
        }
        inflate(getContext(), getLayoutId(), this);
        ImageView iconView = (ImageView) getView(iconId(), this);
        TextView titleView = (TextView) getView(titleId());
        TextView detailsView = (TextView) getView(bodyId());

        ViewGroup mediaImage = (ViewGroup) getView(imageContainerId());//找出media控件

        MediaView mediaView = null;
        // The MediaView only exists when the layout has an image container; otherwise
        // loadMediaImage returns without sizing anything.
        if (mediaImage != null) {
            mediaView = new MediaView(mContext);
            mediaImage.addView(mediaView);
            mediaView.setNativeAd(nativeAd);
        }

        TextView btnView = (TextView) getView(buttonId());
        if (!(nativeAd == null || btnView == null)) {
            String word = nativeAd.getButtonWord();
            btnView.setText(word);
            btnView.setVisibility(VISIBLE);
        }

        if (titleView != null) {
            String title = nativeAd.getTitle();
            titleView.setText(title);
        }

        if (detailsView != null) {
            String detail = nativeAd.getAppDescription();
            detailsView.setText(detail);
        }

        NativeAd.Image logoImage = mNativeAd.getLogoImage();
        if (iconView != null) {
            NativeSdk.downloadAndDisplayImage(logoImage, iconView);
        }
        loadMediaImage(mediaView, mNativeAd.getPromotionPicImage());

        NativeSdk.registerViewForInteraction(this, nativeAd);

        // The SDK build string is parsed as an integer. Builds at 3244 or above get a click
        // listener that forwards to onAdClick, and older ones report no clicks.
        if (Integer.valueOf(CommonDefine.BUILD_VERSION) >= 3244) {
            nativeAd.setAdListener(new AdListener() {
                @Override
                public void onAdClicked(NativeAd nativeAd) {
                    onAdClick();
                }
            });
        } else {
            AdLogger.log("xp 版本低于 5.0.0,无点击回调");
        }

        // Runs after registration and uses the place id as the utm_content tag.
        setDownloadURL(mNativeAd, getPlaceId());

    }

}
