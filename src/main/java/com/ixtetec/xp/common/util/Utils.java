/*
 * Static helpers for an Android SDK. They decode image files scaled toward a requested pixel size
 * or the screen width, copy and delete files, and query free storage space. They resolve app and
 * tracker identifiers through a chain of sources, launch APK installs, check app and network
 * state, and extract zip payloads. getSdkDownloadItem and saveAdsDownloadItem share one list
 * stored in the object cache under SdkContext.DOWNLOAD_FILE_LIST_KEY. Both match entries by the
 * URL text that getConstantUrl returns, so changing that method changes which stored item a URL
 * maps to.
 */
package com.ixtetec.xp.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.TypedValue;

import com.ixtetec.CommonDefine;
import com.ixtetec.common.cache.Cache;
import com.ixtetec.common.cache.serializers.ObjectSerializer;
import com.ixtetec.common.test.LocalTest;
import com.ixtetec.common.test.TestDataType;
import com.ixtetec.common.util.MobileInfoUtils;
import com.ixtetec.xp.common.SdkPreferences;
import com.ixtetec.xp.common.model.SdkInfo;
import com.ixtetec.xp.model.SdkDownloadItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.ZipInputStream;

public class Utils {
	public static final String GOOGLE_PLAY_PACKAGE_NAME = "com.android.vending";

	private final static String ASSETS_PATH = "/com/ixtetec/xp/assets/";

	private static byte[] codes = new byte[256];

	static {
		for (int i = 0; i < 256; i++)
			codes[i] = -1;
		for (int i = 'A'; i <= 'Z'; i++)
			codes[i] = (byte) (i - 'A');
		for (int i = 'a'; i <= 'z'; i++)
			codes[i] = (byte) (26 + i - 'a');
		for (int i = '0'; i <= '9'; i++)
			codes[i] = (byte) (52 + i - '0');
		codes['+'] = 62;
		codes['/'] = 63;
	}

	/**
	 * Picks a power-free (not necessarily power-of-two) inSampleSize from the bounds that
	 * getBitmap already decoded. reqWidth and reqHeight must be non-zero, and the caller only
	 * passes positive values.
	 */
	private static int computeSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int w = options.outWidth;
		int h = options.outHeight;

		// The larger ratio wins, then each side may step the factor down by one. For example,
		// 1000x800 with 300x300 requested gives max(3,2)=3; width stays (1000/3=333 is at least
		// 300); height steps it to 2 (800/3=266 is below 300), so the result is 2.
		int sampleSize = Math.max(w / reqWidth, h / reqHeight);
		// An image smaller than the request on both sides gives ratio 0, which is mapped to 1 so
		// no downsampling happens.
		if (sampleSize == 0) {
			sampleSize = 1;
		} else {
			// step back once per side if the sampled size would fall below the requested size
			if (sampleSize > 1 && w > reqWidth && w / sampleSize < reqWidth) {
				sampleSize--;
			}
			if (sampleSize > 1 && h > reqHeight && h / sampleSize < reqHeight) {
				sampleSize--;
			}
		}
		return sampleSize;
	}

	public static void deleteCacheFile(Context context, String fileName) {
		// Looks in the global file cache directory. isDialogHtmlExists looks in
		// SdkContext.getFileCache instead, so the two do not share a directory. Only a regular
		// file is removed.
		String filePath = SdkContext.getGlobalFileCache(context).getDir() + "/" + fileName;
		File file = new File(filePath);
		if (file.exists() && file.isFile()) {
			file.delete();
		}
	}

	public static boolean deleteFile(String path) {
		boolean r = false;
		try {
			r = new File(path).delete();
		} catch (Exception e) {
			LogUtil.w(e);
		}
		return r;
	}

	/**
	 * Refuses an existing directory as target. It then copies through file channels and checks the
	 * result by length after the streams are closed.
	 */
	public static void doCopyFile(File srcFile, File destFile, boolean preserveFileDate) throws IOException {
		if (destFile.exists() && destFile.isDirectory()) {
			throw new IOException("Destination '" + destFile + "' exists but is a directory");
		}

		FileInputStream fis = null;
		FileOutputStream fos = null;
		FileChannel input = null;
		FileChannel output = null;
		try {
			fis = new FileInputStream(srcFile);
			fos = new FileOutputStream(destFile);
			input = fis.getChannel();
			output = fos.getChannel();
			long size = input.size();
			long pos = 0;
			long count = 0;
			while (pos < size) {
				// Transfers at most 1 MiB per call. The position advances by the bytes actually
				// moved, so a short transfer is retried from where it stopped.
				count = size - pos > 1024 * 1024 ? 1024 * 1024 : size - pos;
				pos += output.transferFrom(input, pos, count);
			}
		} finally {
			// Each close is wrapped separately so that one failing close cannot skip the others or
			// hide an exception thrown by the copy loop.
			if (null != output) {
				try {
					output.close();
				} catch (Exception e) {
				}
			}
			if (null != fos) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
			if (null != input) {
				try {
					input.close();
				} catch (Exception e) {
				}
			}
			if (null != fis) {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
		}

		// The comparison runs after the channels close, so it sees the flushed size of the
		// destination. A partial copy raises IOException and leaves the partial file in place.
		if (srcFile.length() != destFile.length()) {
			throw new IOException("Failed to copy full contents from '" + srcFile + "' to '" + destFile + "'");
		}

		if (preserveFileDate) {
			destFile.setLastModified(srcFile.lastModified());
		}
	}

	public static String encryptMD5(byte[] object) {
		String md5Value = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(object);

			md5Value = new String(md.digest());
		} catch (NoSuchAlgorithmException e) {
			LogUtil.w(e);
		}
		return md5Value;
	}

	public static String getAppId(Context context) {
		// Resolution order: local test data, then the value stored in SdkInfo, then the manifest
		// meta-data key "appId". Only a non-empty manifest value is written back to SdkInfo, so an
		// absent id makes each call query the package manager again.
		String appId = LocalTest.getInstance().getTestData(TestDataType.APP_ID);
		if (TextUtils.isEmpty(appId)) {
			appId = SdkInfo.getInstance(context).getAppId();
			if (TextUtils.isEmpty(appId)) {
				try {
					ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
					// If the manifest has no meta-data block, metaData is null. The resulting
					// exception is caught, logged, and the id falls back to "".
					appId = info.metaData.getString("appId");
				} catch (Exception e) {
					LogUtil.w(e);
				}
				if (TextUtils.isEmpty(appId)) {
					appId = "";
				} else {
					SdkInfo.getInstance(context).setAppId(appId);
				}
			}
		}
		return appId;
	}

	public static InputStream getAssetStream(String stringName) {
		// Resolved on the classpath relative to ASSETS_PATH, not through Android AssetManager.
		// Class.getResourceAsStream returns null when the resource is missing.
		return Utils.class.getResourceAsStream(ASSETS_PATH + stringName);
	}

	private static Bitmap getBitmap(int sizeWidth, int sizeHeight, FileDescriptor descriptor) {
		if (descriptor == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		// The first decode reads only the bounds into options.outWidth and outHeight. The
		// descriptor is decoded a second time with the computed sample size.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFileDescriptor(descriptor, null, options);
		// A non-positive requested size skips sampling and decodes at full resolution with
		// inSampleSize 1.
		if ((sizeWidth > 0) && (sizeHeight > 0)) {
			options.inSampleSize = computeSampleSize(options, sizeWidth, sizeHeight);
		}

		options.inJustDecodeBounds = false;
		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bm = BitmapFactory.decodeFileDescriptor(descriptor, null, options);
		return bm;
	}

	public static Bitmap getBitmap(Context context, String textureFilePath) {
		return getBitmap(context, textureFilePath, 40, 40);
	}

	public static Bitmap getBitmap(Context context, String textureFilePath, int width, int height) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Converts the dp request to pixels and rounds to the nearest pixel. For example, 40 dp at
		// density 2.0 gives 40*2.0+0.5 = 80.5, which truncates to 80.
		int sizeWidth = (int) (width * scale + 0.5f);
		int sizeHeight = (int) (height * scale + 0.5f);

		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(textureFilePath)) {
			File file = new File(textureFilePath);
			FileInputStream inputStream = null;
			try {
				inputStream = new FileInputStream(file);
				// Any failure, including a missing file, is swallowed and the method returns null.
				// If decoding throws, the stream is not closed here.
				Bitmap decoded = getBitmap(sizeWidth, sizeHeight, inputStream.getFD());
				inputStream.close();
				bitmap = decoded;
			} catch (Exception e) {
			}
		}
		return bitmap;
	}

	public static Drawable getBitmapdDrawable(String name) {
		InputStream is = getAssetStream(name);
		// The BitmapDrawable constructor decodes the stream immediately, which is why the stream
		// can be closed right after.
		Drawable drawable = new BitmapDrawable(null, is);
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				LogUtil.w(e);
			}
		}
		return drawable;

	}

	public static String getCampaignListUrl() {
		return CommonDefine.GET_CAMPAIGN_LIST_URL;
	}

	public static String getConstantUrl(String url) {
		// Keeps only the text after the marker, so URLs that differ before it compare equal. For
		// example, "abcBOSS_CS_ADSDL=7" becomes "=7"; a URL without the marker is returned
		// unchanged.
		if (!TextUtils.isEmpty(url)) {
			String param = "BOSS_CS_ADSDL";
			int paramStart = url.indexOf(param);
			if (-1 != paramStart) {
				url = url.substring(paramStart + param.length());
			}
		}
		return url;
	}

	public static String getCountry() {
		return Locale.getDefault().getCountry();
	}

	public static String getCustomListUrl() {
		return CommonDefine.GET_CUSTOM_LIST_URL;
	}

	public static int getDip(Context context, float dip) {
		// The cast truncates toward zero, so 1.5 dp at density 1.0 gives 1 pixel rather than 2.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources()
				.getDisplayMetrics());
	}

	/**
	 * 获取dip值，不取整
	 */

	public static float getDipFloat(Context context, float dip) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
	}

	public static long getExternalStorageAvailableSpace() {
		String stage = Environment.getExternalStorageState();
		// Reports 0 when external storage is not mounted. The block size and block count are both
		// longs, so the product does not overflow.
		if (Environment.MEDIA_MOUNTED.equals(stage)) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			long blockSize = sf.getBlockSize();
			long availableBlocks = sf.getAvailableBlocks();
			return blockSize * availableBlocks;
		}
		return 0;
	}

	public static long getFreeSpaceSize(String path) {
		if (TextUtils.isEmpty(path)) {
			return 0;
		}

		long size = 0;
		StatFs statfs = new StatFs(path);
		int blockSize = statfs.getBlockSize();
		int availableBlocks = statfs.getAvailableBlocks();
		// The count is widened to long before the multiply; with int math, 4096-byte blocks times
		// 1,000,000 blocks would exceed the int range. An empty path returns 0 without touching
		// StatFs.
		size = (long) availableBlocks * blockSize;
		return size;
	}

	public static String getPromotionUrl() {
		return CommonDefine.GET_PROMOTION_LIST_URL;
	}

	public static String getRewardListUrl() {
		return CommonDefine.GET_REWARD_LIST_URL;
	}

	public static Bitmap getScreenWidthBitmap(Context context, String textureFilePath) {

		if (TextUtils.isEmpty(textureFilePath)) {
			return null;
		}
		File file = new File(textureFilePath);
		if (file.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				// Decodes at full resolution with no sampling before scaling, so peak memory holds
				// both bitmaps.
				Bitmap b = BitmapFactory.decodeStream(fis);
				if (b == null) {
					return null;
				}

				int[] size = new int[2];
				MobileInfoUtils.getScreenSize(context.getApplicationContext(), size);
				int screenWidth = size[0];

				// Keeps the aspect ratio at screen width. For example, an 800x600 image on a
				// 1080-pixel-wide screen gives 600/800 = 0.75, and the height becomes 810.
				float scale = (float) b.getHeight() / (float) b.getWidth();
				int scaledHeight = (int) (screenWidth * scale);
				Bitmap r = Bitmap.createScaledBitmap(b, screenWidth, scaledHeight, true);
				// createScaledBitmap can return the same object when the size is unchanged, so the
				// source is recycled only when a new bitmap was made.
				if (b != r) {
					b.recycle();
				}
				return r;
			} catch (FileNotFoundException e) {
				LogUtil.w(e);
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						// ignore
					}
				}
			}
		}
		return null;
	}

	public static List<SdkDownloadItem> getSdkDownloadCacheList(Context context) {
		// Returns null when nothing is cached under the key. The cast is unchecked and trusts
		// whatever list the cache holds.
		Object listObj = SdkContext.getObjectCache(context).get(SdkContext.DOWNLOAD_FILE_LIST_KEY,
				ObjectSerializer.sharedInstance());
		List<SdkDownloadItem> list = null;
		if (listObj != null) {

			list = (List<SdkDownloadItem>) listObj;

		}
		return list;
	}

	public static SdkDownloadItem getSdkDownloadItem(Context context, String url) {
		List<SdkDownloadItem> list = getSdkDownloadCacheList(context);

		// Only an ArrayList is searched, which matches what saveAdsDownloadItem stores. The first
		// item whose normalized URL equals the normalized argument is returned.
		if (list != null && list instanceof ArrayList) {
			Iterator<SdkDownloadItem> i = ((ArrayList<SdkDownloadItem>) list).iterator();
			while (i.hasNext()) {
				SdkDownloadItem item = i.next();
				String srcStr = getConstantUrl(item.getUrl());
				String compareStr = getConstantUrl(url);
				if (TextUtils.equals(srcStr, compareStr)) {
					return item;
				}
			}
		}
		return null;
	}

	public static long getSystemAvailableSpace() {
		File root = Environment.getRootDirectory();
		StatFs sf = new StatFs(root.getPath());
		long blockSize = sf.getBlockSize();
		long availableBlocks = sf.getAvailableBlocks();
		return blockSize * availableBlocks;
	}

	public static String getTrackerId(Context context) {
		// Follows the same fallback chain as getAppId, but the stored value lives in
		// SdkPreferences under TRACKER_ID and the manifest key is "trackerId". The log line runs
		// only when test data did not supply the id.
		String trackerId = LocalTest.getInstance().getTestData(TestDataType.TRACKER_ID);
		if (TextUtils.isEmpty(trackerId)) {
			trackerId = SdkPreferences.getInstance(context).getString(SdkPreferences.TRACKER_ID, "");
			if (TextUtils.isEmpty(trackerId)) {
				try {
					ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
					trackerId = info.metaData.getString("trackerId");
				} catch (Exception e) {
					LogUtil.w(e);
				}
				if (TextUtils.isEmpty(trackerId)) {
					trackerId = "";
				} else {
					SdkPreferences.getInstance(context).setString(SdkPreferences.TRACKER_ID, trackerId);
				}
			}
			LogUtil.i("getTrackerId:" + trackerId);
		}
		return trackerId;
	}

	public static String getUUID(boolean trimMode) {

		UUID uuid = UUID.randomUUID();
		String uniqueId = uuid.toString();
		// Trim mode strips the four hyphens, giving 32 hex characters instead of the 36-character
		// canonical form.
		if (trimMode) {
			uniqueId = uniqueId.replace("-", "");
		} else {
			LogUtil.i("UUID: " + uuid);
		}

		return uniqueId;
	}

	public static String getUploadEventUrl() {
		return CommonDefine.UPLOAD_EVENT_URL;
	}

	public static final void installApk(Context context, String apkPath) {
		if (!TextUtils.isEmpty(apkPath) && context != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Other paths are passed as a plain file URI with no permission grant.
			Uri uri = Uri.fromFile(new File(apkPath));
			// A file under the app's private data directory ("/data/data/pkg/files/x.apk") is lent
			// to the installer through the app's file provider, with read access for that intent
			// alone; no directory or file is opened to other apps.
			if (apkPath.contains("/data/data")) {
				uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(apkPath));
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}

			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			// FLAG_ACTIVITY_NO_HISTORY keeps the installer screen off the back stack once the user
			// leaves it.
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			context.startActivity(intent);
		}
	}

	public static boolean isActivityForeground(Context context) {
		// Starts as true, so the method reports foreground when no running process has the app's
		// package name.
		boolean isForeground = true;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processList = am.getRunningAppProcesses();
		Iterator<ActivityManager.RunningAppProcessInfo> i = processList.iterator();

		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo runningAppProcessInfo = i.next();
			if (runningAppProcessInfo.processName.equals(context.getPackageName())) {
				int importance = runningAppProcessInfo.importance;
				isForeground = (importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
				break;
			}
		}

		return isForeground;
	}
	
	public static boolean isApkAvailable(Context context, final String pkg) {
		boolean ret = false;

		if (null != context) {
			PackageInfo info = null;
			try {
				// Any lookup failure, including a package that is not installed, leaves info null
				// and the result false. A null context also gives false.
				info = context.getPackageManager().getPackageInfo(pkg, 0);
			} catch (Exception e) {
			}

			if (null != info) {
				ret = true;
			}
		}

		return ret;
	}

	public static boolean isDialogHtmlExists(Context context) {
		boolean dialogExist = false;
		String cacheFilePath = SdkContext.getFileCache(context).getDir() + "/" + "dialogcontent.html";
		File file = new File(cacheFilePath);
		if (file.exists() && file.isFile()) {
			dialogExist = true;
		}

		return dialogExist;
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isWifiConnected = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
		return isWifiConnected;
	}

	public static void makeDirs(File file) {
		// Creates the parent directories of the given file, taking the text before the last '/' of
		// its absolute path; the file itself is not created.
		if (file != null) {
			String filePath = file.getAbsolutePath();
			int separator = filePath.lastIndexOf('/');
			if (separator != -1) {
				filePath = filePath.substring(0, separator);
				new File(filePath).mkdirs();
			}
		}
	}

	public static void saveAdsDownloadItem(Context context, SdkDownloadItem item) {

		if (item == null) {
			return;
		}
		Cache cache = SdkContext.getObjectCache(context);
		Object o = cache.get(SdkContext.DOWNLOAD_FILE_LIST_KEY, ObjectSerializer.sharedInstance());
		// Works on a fresh copy of the cached list, so the cached object is never changed in place
		// before put.
		List<SdkDownloadItem> list = new ArrayList<SdkDownloadItem>();
		if (o != null && o instanceof ArrayList) {
			list.addAll((ArrayList<SdkDownloadItem>) o);
		}
		boolean isExist = false;
		// The first entry whose normalized URL matches is replaced, keeping its position;
		// otherwise the item is appended. The list therefore holds at most one entry per
		// normalized URL, provided it started without duplicates.
		for (int i = 0; i < list.size(); i++) {
			SdkDownloadItem sdkDownloadItem = list.get(i);
			String srcStr = getConstantUrl(item.getUrl());
			String compareStr = getConstantUrl(sdkDownloadItem.getUrl());
			if (TextUtils.equals(srcStr, compareStr)) {
				isExist = true;
				list.set(i, item);
				break;
			}
		}
		if (!isExist) {
			list.add(item);
		}

		// The whole list is written back on every save, so concurrent saves can overwrite each
		// other's additions.
		cache.put(SdkContext.DOWNLOAD_FILE_LIST_KEY, list, ObjectSerializer.sharedInstance());
	}

	/**
	 * 解压zip
	 */
	public static byte[] unZip(byte[] bis) {
		ByteArrayInputStream bios = null;
		ZipInputStream zis = null;

		byte[] responseData = null;

		try {
			bios = new ByteArrayInputStream(bis);
			zis = new ZipInputStream(bios);

			// Each zip entry overwrites responseData, so the result is the trimmed content of the
			// last entry read.
			while (zis.getNextEntry() != null) {

				// 读出压缩包中文件的内容
				byte[] dataBBuff = new byte[1024];
				ByteArrayOutputStream o = new ByteArrayOutputStream();

				int size = 0;

				while ((size = zis.read(dataBBuff, 0, dataBBuff.length)) != -1) {
					o.write(dataBBuff, 0, size);
				}

				responseData = o.toByteArray();
				// 去掉开头的字节，直到第一个字节为'<'或第二个字节为'r'
				while (responseData[0] != '<' && responseData[1] != 'r') {
					// One byte is dropped per pass by copying the remainder into the reset buffer.
					// An entry that runs out of bytes before the condition holds throws, and the
					// catch below then returns null.
					o.reset();
					o.write(responseData, 1, responseData.length - 1);
					responseData = o.toByteArray();
				}
				o.flush();
				o.close();
			}

			zis.close();
			bios.close();

		} catch (Exception e) {
			e.printStackTrace();
			responseData = null;
		}

		return responseData;
	}

}
