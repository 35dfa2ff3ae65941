package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The image memory cache shared by VolleyUtil.loadImage: an eighth of the heap, by bitmap size.
 */
public class SimpleBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

	private static SimpleBitmapCache sInstance;

	private SimpleBitmapCache() {
		super((int) (Runtime.getRuntime().maxMemory() / 8));
	}

	public static synchronized SimpleBitmapCache getInstance() {
		if (sInstance == null) {
			sInstance = new SimpleBitmapCache();
		}
		return sInstance;
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		return value.getByteCount();
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
