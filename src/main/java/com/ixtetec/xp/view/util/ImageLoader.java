/*
 * Shows remote pictures in ImageViews through three tiers: a weak in-memory map keyed by file
 * path, a disk file named from the URL, and a server download. loadPicture registers the view
 * under its URL, tries memory synchronously, else decodes the disk file on the SDK executor or
 * starts a download. Both later paths end in getPictureInCache, which stores the bitmap and posts
 * it to the view through the Handler made on the constructing thread. mGetBitmapTask tracks
 * downloads by URL so pauseAll can cancel them.
 */
package com.ixtetec.xp.view.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ixtetec.xp.common.SdkExecutorService;
import com.ixtetec.xp.common.util.LogUtil;
import com.ixtetec.xp.common.util.SdkContext;
import com.ixtetec.xp.common.util.Utils;
import com.ixtetec.xp.task.SdkGetCampaignDataTask;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ImageLoader {
	public static final int ICON_PIC_WIDTH = 40;
	public static final int ICON_PIC_HEIGHT = 40;
	public static final int PROMOTION_PIC_WIDTH = 344;
	public static final int PROMOTION_PIC_HEIGHT = 120;
	public static final int TYPE_ICON = 0;
	public static final int TYPE_PROMOTION = 1;
	
	private static final String LOADING_SUFFIX = ".loading";
	
	/**
	 * Weak references let decoded bitmaps be reclaimed; a cleared entry just sends loadPicture
	 * back to disk.
	 */
	private final Map<String, Reference<Bitmap>> softMap = Collections
			.synchronizedMap(new HashMap<String, Reference<Bitmap>>());

	private Handler mHandler;
	private Context mContext;
	private Map<String, SdkGetCampaignDataTask> mGetBitmapTask;
	/**
	 * One entry per URL; a later loadPicture call for the same URL replaces the earlier view, so
	 * only the latest view receives the result.
	 */
	private final Map<String, ImageAware> cacheImageAwares;

	public ImageLoader(Context context) {
		mContext = context;
		mGetBitmapTask = Collections
				.synchronizedMap(new HashMap<String, SdkGetCampaignDataTask>());
		cacheImageAwares = Collections
				.synchronizedMap(new HashMap<String, ImageAware>());
		mHandler = new Handler();
	}

	private class ImageAware { 
		Reference<ImageView> viewRef;
		int type = 0;

		public ImageAware(ImageView view, int type) {
			this.viewRef = new WeakReference<ImageView>(view);
			this.type = type;
		}

		public ImageView get() {
			return viewRef.get();
		}

		public boolean isCollected() {
			return viewRef.get() == null;
		}
	}

	private void getIconFromServer(String url, final String path,
			final int type) {
		if (TextUtils.isEmpty(url)) {
			LogUtil.i("url is empty");
			return;
		}
		// Downloads go to a side file renamed only on success, so loadPicture's exists() check
		// never sees a partly written picture.
		final String loadingPath = path + LOADING_SUFFIX; 
		
		SdkGetCampaignDataTask sdkDownloadTask = SdkGetCampaignDataTask
				.getSDKDownloadTask(mContext, url, loadingPath, true,
						new SdkGetCampaignDataTask.SDKGetLogoCallBack() {

							@Override
							public void onGetLogoSuccess(String serverUrl) {
								LogUtil.v("loadPicture form server success "
										+ serverUrl);
								mGetBitmapTask.remove(serverUrl);
								try {
									File loadingFile = new File(loadingPath);
									File pathFile = new File(path);
									if (loadingFile.renameTo(pathFile)) {
										// deleteBroken is false so an undecodable fresh download
										// is not deleted and fetched again in a loop.
										getPictureInCache(path, url, type, false);
									}
								} catch (Exception e) {
									LogUtil.w(e);
								}
							}

							@Override
							public void onGetLogoFailed(String serverUrl) {
								LogUtil.i("download picture fail:"
										+ serverUrl);
								mGetBitmapTask.remove(serverUrl);
							}
						}, SdkGetCampaignDataTask.DOWNLOAD_GET_LOGO_TYPE);
		mGetBitmapTask.put(url, sdkDownloadTask);
	}

	public static String getPicNameByUrl(String url) {
		// Reads the digest string's raw bytes as a big integer and prints it in base 36; bytes
		// "ab" (0x61 0x62) give 24930, written "j8i". The same URL always yields the same name.
		String picName = Utils.encryptMD5(url.getBytes());
		BigInteger i = new BigInteger(picName.getBytes());
		String pic_name = i.abs().toString(36);
		String filename = pic_name + ".tmp";
		return filename;
	}

	private void getPictureInCache(final String pathName, final String url,
			int type, boolean deleteBroken) {
		int width = ICON_PIC_WIDTH;
		int height = ICON_PIC_HEIGHT;
		if (TYPE_PROMOTION == type) {
			width = PROMOTION_PIC_WIDTH;
			height = PROMOTION_PIC_HEIGHT;
		}
		final Bitmap bitmap = Utils.getBitmap(mContext, pathName, width,
				height);
		softMap.put(pathName, new WeakReference<Bitmap>(bitmap));
		final ImageAware imageAware = cacheImageAwares.get(url);
		if (imageAware != null && !imageAware.isCollected()) {
			// The view's tag must still equal this URL; a view since reused for another picture is
			// left alone.
			if (url.equals(imageAware.get().getTag())) {
				if (bitmap != null) {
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
					//缓存加载失败，重新访问网络。
					try {
						// Only the disk path sets this flag, so only a stored file that fails to
						// decode is deleted and refetched.
						if (deleteBroken) {
							File file = new File(pathName);
							if (file.delete()) {
								LogUtil.i("disk pic broken, delete and get from server, " + pathName);
								getIconFromServer(url, pathName, type);
							}
						} 
					} catch (Exception e) {
						LogUtil.w(e);
					}
				}
			}
		}
	}

	public static String getPicturePath(Context context) {
		return SdkContext.getGlobalFileCache(context).getDir() + "/pic/";
	}

	public static String getPicturePathNameByUrl(Context context, String url) {
		return getPicturePath(context) + getPicNameByUrl(url);
	}

	public Bitmap loadPicture(final String url, ImageView imageView,
			final int type) {
		Bitmap bitmap = null;

		if (TextUtils.isEmpty(url)) {
			if (type == TYPE_PROMOTION) {
				return bitmap;
			}
			// ImagePrepareTask's placeholder is null until that task has loaded it. Promotions
			// with no URL return null and leave the view unchanged.
			imageView.setImageBitmap(ImagePrepareTask.ICON_ROBOT);
			LogUtil.i("url is empty");
			return ImagePrepareTask.ICON_ROBOT;
		}
		ImageAware imageAware = new ImageAware(imageView, type);
		cacheImageAwares.put(url, imageAware);
		final String pathName = getPicturePathNameByUrl(mContext, url);
		// 1. load pic form memory
		Reference<Bitmap> softRef = softMap.get(pathName);
		if (softRef != null && softRef.get() != null) {
			imageView.setImageBitmap(softRef.get());
			LogUtil.v("load pic from memory cache");
			return softRef.get();
		} else {
			File file = new File(pathName);
			// 2. load pic from disk
			if (file.exists()) {
				LogUtil.v("load pic form disk");
				SdkExecutorService.submit(new Runnable() {
					public void run() {
						getPictureInCache(pathName, url, type, true);
					};
				});
			} else {
				// 3.load pic from server
				LogUtil.v("load pic form server");
				getIconFromServer(url, pathName, type);
			}
		}
		// Until the asynchronous load finishes, icons show the placeholder while promotion views
		// keep their current content.
		if (type == TYPE_ICON) {
			imageView.setImageBitmap(ImagePrepareTask.ICON_ROBOT);
		}
		return ImagePrepareTask.ICON_ROBOT;
	}

	public void pauseAll() {
		// Iterating a synchronizedMap requires holding its lock; cancelled tasks are dropped so
		// their URLs can be downloaded afresh.
		synchronized (mGetBitmapTask) {
			for (Map.Entry<String, SdkGetCampaignDataTask> tasks : mGetBitmapTask
					.entrySet()) {
				tasks.getValue().cancel();
			}
			mGetBitmapTask.clear();
		}
		LogUtil.i("pause all");
	}
}
