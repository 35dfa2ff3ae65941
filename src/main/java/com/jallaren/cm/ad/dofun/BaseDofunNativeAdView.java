/*
 * Renders a DofunAd into a layout that is inflated at render time: it shows the title and body and
 * fetches the icon asynchronously through VolleyUtil. Both the whole view and the call-to-action
 * button send clicks to onClick. onClick does nothing here; subclasses override it and use the
 * stored adData. release only drops that reference.
 */
package com.jallaren.cm.ad.dofun;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.VolleyError;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.VolleyUtil;
import com.dofunapps.ad.DofunAd;
import com.library.ad.core.BaseAdView;
import com.jallaren.cm.utils.DebugLog;
import com.jallaren.mm.R;

public class BaseDofunNativeAdView extends BaseAdView<DofunAd> implements View.OnClickListener {
    protected DofunAd adData;

    public BaseDofunNativeAdView(Context context) {
        super(context, null);
    }

    public BaseDofunNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void release() {
        if (adData != null) {
            adData = null;
        }
    }

    @Override
    protected void renderAd(DofunAd adData) {
        this.adData = adData;
        // The layout is inflated here rather than in initView, so the child views looked up below
        // exist only after renderAd has run.
        View.inflate(getContext(), R.layout.ad_dofun_api, this);
        View nativeAdCallToAction;
        ImageView nativeAdIcon = (ImageView) findViewById(R.id.nativeAdIcon);

        String url = adData.getIconUrl(5);

        DebugLog.log("dofun ad title: " + adData.getTitle());
        DebugLog.log("dofun ad icon: " + url);
        DebugLog.log("dofun ad content: " + adData.getBody());

        // The icon is requested only when the URL is non-empty; otherwise the layout's default
        // image stays.
        if (!TextUtils.isEmpty(url)) {
            VolleyUtil.loadImage(url, new DofunIconLoadListener(this, nativeAdIcon));
        }

        //display native ad title
        TextView nativeAdTitle = (TextView) findViewById(R.id.nativeAdTitle);
        nativeAdTitle.setText(adData.getTitle());

        //display native ad body
        TextView nativeAdBody = (TextView) findViewById(R.id.nativeAdBody);
        nativeAdBody.setText(adData.getBody());


        // The button and the whole view share one listener, so a click on either reaches onClick.
        nativeAdCallToAction = (Button) findViewById(R.id.nativeAdCallToAction);
        nativeAdCallToAction.setOnClickListener(this);

        //add click listener
        this.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Puts the loaded icon into the ad's icon view while the ad view is still attached.
     */
    private static class DofunIconLoadListener implements ImageLoader.ImageListener {
        private final View owner;
        private final ImageView iconView;

        DofunIconLoadListener(View owner, ImageView iconView) {
            this.owner = owner;
            this.iconView = iconView;
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            // Volley's ImageLoader may call back immediately with a null bitmap before the
            // download finishes. A null window token means the view was detached, so the bitmap is
            // not set.
            if (response != null && response.getBitmap() != null && owner.getWindowToken() != null) {
                iconView.setImageBitmap(response.getBitmap());
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // A failure is only logged, and the icon view keeps whatever it already showed.
            DebugLog.log("dofun icon failed: " + error);
        }
    }
}
