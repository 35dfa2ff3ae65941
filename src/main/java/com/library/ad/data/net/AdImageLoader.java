package com.library.ad.data.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Loads ad images through one Volley queue with a small memory cache.
 */
public final class AdImageLoader {
	private static AdImageLoader instance;
	private final ImageLoader imageLoader;

	private AdImageLoader(Context context) {
		RequestQueue queue = Volley.newRequestQueue(context.getApplicationContext());
		final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
		imageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	public static synchronized AdImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new AdImageLoader(context);
		}
		return instance;
	}

	public void loadImage(String url, ImageLoader.ImageListener listener) {
		if (url == null || url.isEmpty()) {
			return;
		}
		imageLoader.get(url, listener);
	}
}
