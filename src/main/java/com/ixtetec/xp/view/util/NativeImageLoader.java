/*
 * Loads images into ImageViews in three tiers: a map of weak bitmap references keyed by file path,
 * a file in the cache's pic directory named from the URL, and a server download. A download goes
 * to a .loading file that is renamed on success. Disk decoding runs on SdkExecutorService, and the
 * result is posted through the handler. For each URL only the last ImageView passed to loadPicture
 * is remembered, weakly, and that view receives the async result. pauseAll cancels and forgets
 * downloads in flight.
 */
package com.ixtetec.xp.view.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ixtetec.xp.common.SdkExecutorService;
import com.ixtetec.xp.common.util.LogUtil;
import com.ixtetec.xp.common.util.SdkContext;
import com.ixtetec.xp.common.util.Utils;
import com.ixtetec.xp.model.NativeAd;
import com.ixtetec.xp.task.SdkGetCampaignDataTask;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class NativeImageLoader {

	private Context mContext;
	/**
	 * Downloads in flight, keyed by URL, so pauseAll can cancel them.
	 */
	private Map<String, SdkGetCampaignDataTask> mGetBitmapTask;
	private Handler mHandler;

	public NativeImageLoader(Context context) {
		this(context, new Handler(Looper.getMainLooper()));
	}

	public NativeImageLoader(Context context, Handler handler) {
		mContext = context;
		mGetBitmapTask = Collections.synchronizedMap(new HashMap<String, SdkGetCampaignDataTask>());
		cacheImageAwares = Collections.synchronizedMap(new HashMap<String, ImageAware>());
		mHandler = handler;
	}

	/**
	 * A partial download lives under this suffix, so loadPicture's exists check never sees a
	 * half-written file.
	 */
	private static final String LOADING_SUFFIX = ".loading";

	private void getIconFromServer(final String url, final String path, final int width, final int height) {
		if (TextUtils.isEmpty(url)) {
			LogUtil.i("url is empty");
			return;
		}
		SdkGetCampaignDataTask sdkDownloadTask = SdkGetCampaignDataTask.getSDKDownloadTask(mContext, url, path + LOADING_SUFFIX, true,
				new SdkGetCampaignDataTask.SDKGetLogoCallBack() {

					@Override
					public void onGetLogoSuccess(String downloadUrl) {
						LogUtil.v("loadPicture form server success " + downloadUrl);
						mGetBitmapTask.remove(downloadUrl);
						try {
							if (new File(path + LOADING_SUFFIX).renameTo(new File(path))) {
								// deleteBroken is false here, so a fresh download that fails to
								// decode is not deleted and fetched again in a loop.
								getPictureInCache(path, url, width, height, false);
							}
						} catch (Exception e) {
							LogUtil.w(e);
						}
					}

					@Override
					public void onGetLogoFailed(String downloadUrl) {
						LogUtil.i("download picture fail:" + downloadUrl);
						mGetBitmapTask.remove(downloadUrl);
					}
				}, SdkGetCampaignDataTask.DOWNLOAD_GET_LOGO_TYPE);
		mGetBitmapTask.put(url, sdkDownloadTask);
	}

	public static String getPicNameByUrl(String url) {
		// The digest string's bytes are read as a signed big-endian integer, made non-negative and
		// written in base 36, so the same URL always maps to the same file name.
		String encryptMD5 = Utils.encryptMD5(url.getBytes());
		BigInteger bigInteger = new BigInteger(encryptMD5.getBytes());
		return bigInteger.abs().toString(36) + ".tmp";
	}

	public static String getPicturePath(Context context) {
		return SdkContext.getGlobalFileCache(context).getDir() + "/pic/";
	}

	public static String getPicturePathNameByUrl(Context context, String url) {
		return getPicturePath(context) + getPicNameByUrl(url);
	}

	private void getPictureInCache(final String path, final String url, final int width, final int height, boolean deleteBroken) {
		/* Get bitmap with local file */
		final Bitmap bitmap = Utils.getBitmap(mContext, path, width, height);
		// Stored even when decoding failed; loadPicture treats a reference whose get() is null as
		// a miss.
		softMap.put(path, new WeakReference<Bitmap>(bitmap));
		final ImageAware imageAware = cacheImageAwares.get(url);
		// Only a view still registered for this URL and not yet collected is served; otherwise a
		// broken file is left in place.
		if (imageAware != null && !imageAware.isCollected()) {
			if (bitmap != null) {
				// Posted because this runs on an executor or download callback, while the view is
				// updated on the handler's thread, the main looper by default.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							if (imageAware.get() != null) {
								imageAware.get().setImageBitmap(bitmap);
							}
						} catch (Exception e) {
							LogUtil.w(e);
						}
					}
				});
			} else {
				try {
					// Only the disk path passes true: an undecodable file is deleted and
					// downloaded again.
					if (deleteBroken) {
						if (new File(path).delete()) {
							LogUtil.i("disk pic broken, delete and get from server, " + path);
							getIconFromServer(url, path, width, height);
						}
					}
				} catch (Exception e) {
					LogUtil.w(e);
				}
			}
		}
	}

	/**
	 * Weak references let the GC drop bitmaps that nothing else holds, so a memory hit is never
	 * guaranteed.
	 */
	private final Map<String, Reference<Bitmap>> softMap = Collections.synchronizedMap(new HashMap<String, Reference<Bitmap>>());

	/**
	 * One entry per URL; a later loadPicture for the same URL replaces the earlier view.
	 */
	private final Map<String, ImageAware> cacheImageAwares;

	/**
	 * Holds the view weakly so pending loads do not keep it alive.
	 */
	private class ImageAware {
		Reference<ImageView> viewRef;

		public ImageAware(ImageView view) {
			viewRef = new WeakReference<ImageView>(view);
		}

		public ImageView get() {
			return viewRef.get();
		}

		public boolean isCollected() {
			return viewRef.get() == null;
		}
	}

	public Bitmap loadPicture(NativeAd.Image picture, android.widget.ImageView imageView) {
		if (picture == null || imageView == null) {
			return null;
		}
		return loadPicture(picture.getUrl(), picture.getWidth(), picture.getHeight(), imageView);
	}

	/**
	 * This method will retrieve a image file from cache by url, getting one from server if it's not in cache
	 */
	public Bitmap loadPicture(final String url, final int width, final int height, final ImageView imageView) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		ImageAware imageAware = new ImageAware(imageView);
		cacheImageAwares.put(url, imageAware);

		final String path = getPicturePathNameByUrl(mContext, url);
		/* Search in memory first. */
		Reference<Bitmap> bitmapRef = softMap.get(path);
		// Only a memory hit sets the bitmap and returns it at once; the disk and server paths
		// return null and fill the view later.
		if (bitmapRef != null && bitmapRef.get() != null) {
			imageView.setImageBitmap(bitmapRef.get());
			LogUtil.v("load pic from memory cache");
			return bitmapRef.get();
		} else {
			if (new File(path).exists()) {
				LogUtil.v("load pic form disk");
				SdkExecutorService.submit(new Runnable() {
					@Override
					public void run() {
						getPictureInCache(path, url, width, height, true);
					}
				});
			} else {
				LogUtil.v("load pic form server");
				getIconFromServer(url, path, width, height);
			}
		}
		return null;
	}

	public void pauseAll() {
		// A synchronizedMap has to be locked by hand while its entries are iterated.
		synchronized (mGetBitmapTask) {
			for (Map.Entry<String, SdkGetCampaignDataTask> entry : mGetBitmapTask.entrySet()) {
				entry.getValue().cancel();
			}
			mGetBitmapTask.clear();
		}
		LogUtil.i("pause all");
	}
}
