/*
 * Shows one popup ad full screen, taking a CampaignItem from the intent and a screenshot from the
 * static screenBitmap, which the caller must set before starting the activity. onCreate finishes
 * at once if the intent, the ad or the bitmap is missing. Otherwise it plays the ad's video first
 * when one exists on API 14+, or it goes straight to the detail view, and it reports one show. The
 * detail view stays invisible until layout settles: every global layout reposts LayoutRunnable 50
 * ms later, which reveals the view once the popup image has a drawable. onDestroy recycles and
 * clears the bitmap, so each launch needs a fresh one.
 */
package com.ixtetec.xp.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ixtetec.common.util.PackageUtils;
import com.ixtetec.xp.common.util.LogUtil;
import com.ixtetec.xp.impl.NativeSdkImpl;
import com.ixtetec.xp.model.CampaignItem;
import com.ixtetec.xp.model.NativeAd;
import com.ixtetec.xp.view.PopupCampaignView;
import com.ixtetec.xp.view.util.NativeImageLoader;
import com.ixtetec.xp.view.widget.FullScreenVideoLayout;

public class PopupAdActivity extends Activity {

    private PopupCampaignView popupCampaignView;
    private CampaignItem popupAd;
    private NativeImageLoader nativeImageLoader;
    private PopupViewGlobalLayoutListener globalLayoutListener;
    private Handler handler;
    private LayoutRunnable layoutRunnable;
    /**
     * Static so the caller can hand over a bitmap without the intent; it is consumed and recycled
     * by onDestroy.
     */
    public static Bitmap screenBitmap;
    /**
     * Set once in onCreate; addListeners uses it to wire or hide the replay view.
     */
    boolean isVideoAd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.i("onCreate popup");
        super.onCreate(savedInstanceState);
        setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        if (getIntent() == null) {
            LogUtil.w("no intent get, finish");
            finish();
        } else {
            popupAd = getIntent().getParcelableExtra(NativeSdkImpl.EXTRA_POPUP_ADS);
            if (popupAd == null) {
                LogUtil.w("no ads found from extra, finish");
                finish();
            } else if (screenBitmap == null) {
                LogUtil.w("no screen pic found form extra, finish");
                finish();
            } else {
                // A video is played only on API 14+ when the ad has a popup video; otherwise the
                // details are shown directly.
                isVideoAd = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                            && new NativeAd(popupAd).getPopupVideo() != null;
                if (isVideoAd) {
                    displayVideo();
                } else {
                    displayDetail();
                }

                // The show is reported once per onCreate, not on replay or when the video hands
                // over to the details.
                NativeSdkImpl.onAdShow(PopupAdActivity.this.getApplicationContext(), new NativeAd(popupAd));
            }
        }


    }

    /**
     * display detail campaign information
     */
    private void displayDetail() {
        // Each call builds a new view, handler, runnable and layout listener and replaces the
        // current content. This lets it run after the video completes and again after a replay.
        popupCampaignView = new PopupCampaignView(this);
        setContentView(popupCampaignView);

        popupCampaignView.setDescription(popupAd.getAppDescription());
        popupCampaignView.setSubTitle(popupAd.getSubTitle());
        popupCampaignView.setTitle(popupAd.getTitle());
        // INVISIBLE rather than GONE keeps the view in layout, so it is measured and the layout
        // callbacks still fire.
        popupCampaignView.setVisibility(View.INVISIBLE);

        if (!TextUtils.isEmpty(popupAd.getButtonWord())) {
            popupCampaignView.setDownloadButtonText(popupAd.getButtonWord());
        }

        // initPicture runs after the bottom view lays out, so the icon's measured width and height
        // passed to the loader are set.
        popupCampaignView
                .setOnBottomViewLayoutListener(new PopupCampaignView.OnPopupGlobalLayoutListener() {

            @Override
            public void onLayout() {
                PopupAdActivity.this.initPicture();
            }
        });

        handler = new Handler();
        layoutRunnable = new LayoutRunnable();

        globalLayoutListener = new PopupViewGlobalLayoutListener();

        popupCampaignView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

        addListeners();
    }

    /**
     * display video according to campaign information
     */
    private void displayVideo() {

        final NativeAd ad = new NativeAd(popupAd);
        FullScreenVideoLayout fullScreenVideoLayout = new FullScreenVideoLayout(this);
        fullScreenVideoLayout.setVideo(ad.getPopupVideo());
        // When the video finishes, the content switches to the detail view.
        fullScreenVideoLayout.getVideoView().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                displayDetail();
            }
        });
        fullScreenVideoLayout.getCloseButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing during the video ends the activity without showing the details.
                finish();
            }
        });
        setContentView(fullScreenVideoLayout);
    }

    private void addListeners(){

        if(isVideoAd){
            // Replay rebuilds the video layout; when it completes, displayDetail runs again.
            popupCampaignView.getReplayView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    displayVideo();
                }
            });
        }else{
            popupCampaignView.getReplayView().setVisibility(View.GONE);
        }

        popupCampaignView.getDownloadButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts the APK download and reports the click on every press.
                PackageUtils.downloadApk(getApplicationContext(), popupAd.getDownloadURL());
                NativeSdkImpl.onAdClick(PopupAdActivity.this.getApplicationContext(), new NativeAd(popupAd));
            }
        });

        popupCampaignView.getCloseView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // nativeImageLoader is null until initPicture has run.
                if (nativeImageLoader != null) {
                    nativeImageLoader.pauseAll();
                }
                PopupAdActivity.this.finish();
            }
        });
    }

    private void initPicture() {
        // A new loader is created on every bottom-view layout callback, replacing the previous
        // one.
        nativeImageLoader = new NativeImageLoader(getApplicationContext());

        popupCampaignView.getPopupImage().setImageBitmap(screenBitmap);
        ImageView appIcon = popupCampaignView.getAppIcon();
        nativeImageLoader.loadPicture(popupAd.getLogoURL(),
                appIcon.getMeasuredWidth(), appIcon.getMeasuredHeight(), appIcon);

    }


    /**
     * set portrait screen mode forever
     */
    @Override
    protected void onResume() {
        // Portrait is forced on every resume, since orientation is not set elsewhere.
        if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {

        try {
            super.onDestroy();
            // Clearing the static field makes a later launch without a new bitmap finish at the
            // check in onCreate.
            if (screenBitmap != null && !screenBitmap.isRecycled()) {
                screenBitmap.recycle();
            }
            screenBitmap = null;

            if (nativeImageLoader != null) {
                nativeImageLoader.pauseAll();
            }

            // handler exists only once displayDetail has run; otherwise this throws
            // NullPointerException, which the catch absorbs after the earlier cleanup is done.
            handler.removeCallbacks(layoutRunnable);
        } catch (Exception e) {

        }
    }

    /**
     * show the popup view once its image has been set, then stop listening for layouts
     */
    private class LayoutRunnable implements Runnable {

        @Override
        public void run() {
            // Without a drawable yet, the listener stays registered and the next layout pass
            // retries.
            if (popupCampaignView.getPopupImage().getDrawable() != null) {
                popupCampaignView.setVisibility(View.VISIBLE);
                // removeOnGlobalLayoutListener exists from API 16; older versions use the earlier
                // method name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    popupCampaignView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
                } else {
                    popupCampaignView.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
                }
            }
        }

    }


    /**
     * on each layout pass, reschedule the layout check after a short delay
     */
    private class PopupViewGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            // Removing before posting collapses a burst of layouts into one run, 50 ms after the
            // last one.
            handler.removeCallbacks(layoutRunnable);
            handler.postDelayed(layoutRunnable, 50);

        }

    }

}
