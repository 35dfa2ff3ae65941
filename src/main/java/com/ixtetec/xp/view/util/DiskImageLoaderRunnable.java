/*
 * Loads images named by each view's String tag from app assets and applies them to the views on
 * the Handler's thread. run() decodes every listed image on whatever thread executes it, then
 * posts each result back, so decoding stays off the Handler's thread while all view changes happen
 * on it.
 */
package com.ixtetec.xp.view.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.widget.ImageView;

import com.ixtetec.xp.common.util.LogUtil;
import com.ixtetec.xp.common.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.util.List;

public class DiskImageLoaderRunnable implements Runnable {
	
	private final Handler handler;
	private final List<Reference<ImageView>> srcViews;
	private final List<Reference<ImageView>> bkgViews;
	
	public DiskImageLoaderRunnable(Handler handler, List<Reference<ImageView>> srcViews, List<Reference<ImageView>> bkgViews) {
		this.handler = handler;
		this.srcViews = srcViews;
		this.bkgViews = bkgViews;
	}
	
	/**
	 * Returns null if opening or decoding throws; the stream is closed in finally so a decode
	 * failure does not leak it.
	 */
	public static Bitmap loadBitmap(String path) {
		Bitmap bmp = null;
		InputStream input = null;
		try {
			input = Utils.getAssetStream(path);
			bmp = BitmapFactory.decodeStream(input);
		} catch (Exception e) {
			LogUtil.w(e);
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					LogUtil.w(e);
				}
			}
		}
		return bmp;
	}

	private void loadBitmap(Reference<ImageView> imgViewRef) {
		if (imgViewRef == null)	return;
		if (imgViewRef.get() == null)	return;
		if (imgViewRef.get() == null)	return;
		// The tag must be a String asset path; a tag of another type throws ClassCastException
		// here.
		String path = (String)imgViewRef.get().getTag();
		setImageViewSrc(imgViewRef, loadBitmap(path));
	}
	
	public static Drawable loadDrawable(String path) {
		return Utils.getBitmapdDrawable(path);
	}

	private void loadDrawable(Reference<ImageView> imgViewRef) {
		if (imgViewRef == null)	return;
		if (imgViewRef.get() == null)	return;
		if (imgViewRef.get() == null)	return;
		String path = (String)imgViewRef.get().getTag();
		setImageViewBkg(imgViewRef, loadDrawable(path));
	}

	/**
	 * A null drawable is still posted, and setBackgroundDrawable(null) removes the view's
	 * background.
	 */
	private void setImageViewBkg(final Reference<ImageView> imageViewRef, final Drawable drawable) {
		handler.post(new Runnable() {
			public void run() {
				// The view may be collected between decoding and this post, so the reference is
				// checked again on the Handler's thread.
				if (imageViewRef.get() != null) {
					imageViewRef.get().setBackgroundDrawable(drawable);
				}
			}
		});
	}

	private void setImageViewSrc(final Reference<ImageView> imageViewRef, final Bitmap bitmap) {
		handler.post(new Runnable() {
			public void run() {
				if (imageViewRef.get() != null) {
					if (bitmap != null) {
						// Names ending in .9.png are Android nine-patch images: the bitmap's
						// embedded chunk builds a stretchable background instead of a plain image.
						if (imageViewRef.get().getTag().toString().endsWith(".9.png")) {
							// deal with 9 patch pictures
							imageViewRef.get().setBackgroundDrawable(new NinePatchDrawable(imageViewRef.get().getContext().getResources(), bitmap, bitmap.getNinePatchChunk(), new Rect(0, 0, 0, 0),
									""));
						} else {
							imageViewRef.get().setImageBitmap(bitmap);
						}
					}
				}
			}
		});
	}

	public void run() {
		if (srcViews != null) {
			for (Reference<ImageView> imgViewRef: srcViews) {
				loadBitmap(imgViewRef);
			}
		}
		if (bkgViews != null) {
			for (Reference<ImageView> imgViewRef: bkgViews) {
				loadDrawable(imgViewRef);
			}
		}
	}
}
