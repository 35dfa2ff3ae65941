/*
 * Ties one native ad to its view. Tapping any clickable part reports a click and starts the ad's
 * download. A single show is reported once the view is at least 90% visible from its top edge.
 * Scroll events are debounced through the caller's handler, and the scroll listener removes itself
 * after the show is reported.
 */
package com.ixtetec.xp.view.util;

import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.ixtetec.common.util.PackageUtils;
import com.ixtetec.xp.common.util.LogUtil;
import com.ixtetec.xp.impl.NativeSdkImpl;
import com.ixtetec.xp.model.NativeAd;

/**
 * 根据指定的Native Ad 进行展示、点击等的上报
 */
public class NativeAdViewBinder {

	private View view;
	private NativeAd nativeAd;
	private Runnable runnable;
	private Handler handler;

	public NativeAdViewBinder(View adView, NativeAd nativeAd, Handler handler) {
		this.view = adView;
		this.nativeAd = nativeAd;
		this.handler = handler;
		// The scrollChangedListener field used inside is already set by now, because field
		// initializers run before the constructor body; nativeAd.displayed blocks a second show
		// report.
		runnable = new Runnable() {
			@Override
			public void run() {
				if (!nativeAd.displayed) {
					LogUtil.d("on ad scroll ,nativeAd:" + nativeAd);
					if (viewDisplayTotally()) {
						nativeAd.displayed = true;
						LogUtil.d("registerViewForInteraction ad view display totally");
						NativeSdkImpl.onAdShow(view.getContext(), NativeAdViewBinder.this.nativeAd);
						view.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
					}
				}
			}
		};
	}

	/**
	 * 递归绑定所有可点击控件事件
	 */
	private void bindClick(View v) {
		// A clickable view gets the listener and its children are not visited, while a
		// non-clickable group is searched further; any click listener already set is replaced.
		if (v.isClickable()) {
			LogUtil.d("registerViewForInteraction bindClick:" + v.getClass());
			v.setOnClickListener(clickListener);
		} else if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			int count = vg.getChildCount();
			for (int i = 0; i < count; i++) {
				bindClick(vg.getChildAt(i));
			}
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			LogUtil.d("registerViewForInteraction onclick");
			NativeSdkImpl.onAdClick(view.getContext(), nativeAd);
			PackageUtils.downloadApk(v.getContext(), nativeAd.getDownloadURL());
			if (nativeAd.getAdListener() != null) {
				nativeAd.getAdListener().onAdClicked(nativeAd);
			}
		}
	};

	private boolean viewDisplayTotally() {
		boolean viewDisplayTotally = false;
		if (view.getVisibility() == View.VISIBLE) {
			Rect viewRect = new Rect();
			view.getLocalVisibleRect(viewRect);
			int viewHeight = view.getMeasuredHeight();
			// A view off its window or with no visible area on screen is treated as not displayed.
			if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
				LogUtil.d("no global visible rect ,view not displayed");
			} else {
				LogUtil.d("registerViewForInteraction view:" + view + ", viewRect:" + viewRect + ",view.getMeasuredHeight():"
						+ viewHeight);
				// Example: for a 200 px view, a visible rect of 0..180 counts and 0..170 does not,
				// and a nonzero top means the view's top is clipped.
				if (viewRect.top == 0 && (viewRect.bottom - viewRect.top) >= viewHeight * 0.9) {
					viewDisplayTotally = true;
				}
			}
		}
		return viewDisplayTotally;
	}

	public void bind() {
		// If any part is missing, bind does nothing, so neither clicks nor shows are tracked.
		if (view == null || nativeAd == null || runnable == null || handler == null) {
			return;
		}
		// Waits 1 s before listening, then fires the listener once so an ad already on screen is
		// checked without a scroll; with the debounce, that first check runs about 2 s after bind.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
				scrollChangedListener.onScrollChanged();
			}
		}, 1000);
		// Clicks are bound at once, unlike the delayed show tracking.
		bindClick(view);
	}

	private ViewTreeObserver.OnScrollChangedListener scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
		@Override
		public void onScrollChanged() {
			handler.removeCallbacks(runnable);// 防抖 防止上滑时太频繁
			handler.postDelayed(runnable, 1000);// 1秒后执行一次
		}
	};
}
