package com.library.ad.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.library.ad.AdEnvironment;
import com.library.ad.data.net.AdImageLoader;

/**
 * Ad view of one network (source tag) driven by id hooks: a subclass names its layout and the ids
 * of its image, icon, title, body, button and tag views. bindData clears the last ad, inflates,
 * binds, registers the views for clicks and reports the ad once it is on screen.
 */
public abstract class AbstractAdView<T> extends FrameLayout {
	protected Context mContext;
	private final String source;
	private String placeId;
	private int position;
	private AdPositionListener listener;
	private boolean inflated;
	private boolean shown;
	private final Map<ImageView, String> imageUrls = new HashMap<>();

	public AbstractAdView(Context context, String source) {
		this(context, source, null);
	}

	public AbstractAdView(Context context, String source, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		this.source = source;
	}

	public String getSource() {
		return source;
	}

	public String getPlaceId() {
		return placeId;
	}

	public final void bindData(T data, String placeId, int position, AdPositionListener listener) {
		this.placeId = placeId;
		this.position = position;
		this.listener = listener;
		shown = false;
		clearAdData();
		if (!inflated) {
			inflated = true;
			inflateAdView();
		}
		onBindData(data);
		onRegisterViewForInteraction();
		if (getWindowToken() != null) {
			reportShown();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (listener != null) {
			reportShown();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		clearAdData();
		super.onDetachedFromWindow();
	}

	private void reportShown() {
		if (!shown) {
			shown = true;
			listener.onAdVisible(position);
		}
	}

	protected void onAdClick() {
		if (listener != null) {
			listener.onAdClick(position);
		}
	}

	/** Drops the bound ad; called before each bind and on detach. */
	public void clearAdData() {
	}

	/** Inflates the layout once, before the first bind; views that inflate on bind leave it. */
	protected void inflateAdView() {
	}

	protected abstract void onBindData(T data);

	/** Registers the bound views with the network for clicks, after onBindData. */
	protected void onRegisterViewForInteraction() {
	}

	protected int[] layoutIds() {
		return new int[]{View.NO_ID};
	}

	protected int getLayoutId() {
		return layoutIds()[0];
	}

	protected int imageId() {
		return View.NO_ID;
	}

	protected int imageContainerId() {
		return View.NO_ID;
	}

	protected int iconId() {
		return View.NO_ID;
	}

	protected int titleId() {
		return View.NO_ID;
	}

	protected int bodyId() {
		return View.NO_ID;
	}

	protected int buttonId() {
		return View.NO_ID;
	}

	protected int tagId() {
		return View.NO_ID;
	}

	protected View getView(int id) {
		return getView(id, this);
	}

	protected View getView(int id, View root) {
		return id == View.NO_ID || root == null ? null : root.findViewById(id);
	}

	protected void loadBigImage(ImageView imageView, String url) {
		loadImage(imageView, url);
	}

	protected void loadIconImage(ImageView imageView, String url) {
		loadImage(imageView, url);
	}

	private void loadImage(final ImageView imageView, final String url) {
		if (imageView == null) {
			return;
		}
		imageUrls.put(imageView, url);
		if (url == null || url.isEmpty()) {
			return;
		}
		AdImageLoader.getInstance(AdEnvironment.getContext()).loadImage(url, new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				if (response != null && response.getBitmap() != null && url.equals(imageUrls.get(imageView))) {
					imageView.setImageBitmap(response.getBitmap());
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}
}
