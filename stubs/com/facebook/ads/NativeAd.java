// Stand-in for the Facebook Audience Network SDK: a native ad whose creative is made from its placement id.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class NativeAd extends StandInAd {
	private final Context context;
	private String title, body, callToAction;
	private Image icon, coverImage;
	private boolean autoplay = true;
	private final List<View> registered = new ArrayList<View>();

	public NativeAd(Context context, String placementId) {
		super(placementId);
		this.context = context;
	}

	@Override
	protected void onLoaded() {
		title = "Sponsored: " + placementId;
		body = "Native ad for placement " + placementId;
		callToAction = "Install Now";
		icon = new Image(Color.rgb(59, 89, 152), 64, 64);
		coverImage = new Image(Color.rgb(66, 183, 42), 1200, 628);
	}

	public String getAdTitle() {
		return title;
	}

	public String getAdBody() {
		return body;
	}

	public String getAdCallToAction() {
		return callToAction;
	}

	public Image getAdIcon() {
		return icon;
	}

	public Image getAdCoverImage() {
		return coverImage;
	}

	public void setMediaViewAutoplay(boolean autoplay) {
		this.autoplay = autoplay;
	}

	public void registerViewForInteraction(View view) {
		List<View> views = new ArrayList<View>();
		views.add(view);
		registerViewForInteraction(view, views);
	}

	public void registerViewForInteraction(View view, List<View> clickableViews) {
		unregisterView();
		for (View v : clickableViews) {
			v.setOnClickListener(clickReporter());
			registered.add(v);
		}
		reportImpression();
	}

	public void unregisterView() {
		for (View v : registered) {
			v.setOnClickListener(null);
		}
		registered.clear();
	}

	public static void downloadAndDisplayImage(Image image, ImageView view) {
		if (image != null && view != null) {
			view.setImageBitmap(image.toBitmap());
		}
	}

	public static class Image {
		private final int color, width, height;

		public Image(int color, int width, int height) {
			this.color = color;
			this.width = width;
			this.height = height;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

		Bitmap toBitmap() {
			Bitmap b = Bitmap.createBitmap(Math.max(1, width / 8), Math.max(1, height / 8), Bitmap.Config.ARGB_8888);
			b.eraseColor(color);
			return b;
		}
	}
}
