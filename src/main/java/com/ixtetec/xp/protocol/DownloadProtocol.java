/*
 * Streams a file download to local storage, resuming appended downloads from a saved byte
 * position. packageRequestData only reads the download type from mNeedData, so it has to run
 * before onResponseDownloadStream, which branches on that type. Campaign data is written over the
 * target file; the APK types append to it and keep a persisted SdkDownloadItem, keyed by the
 * optional origin prefix plus the URL, that records size and completion. getHttpRange turns the
 * saved position into a Range header so the server only sends the missing bytes.
 */
package com.ixtetec.xp.protocol;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixtetec.common.http.IHttpRequester;
import com.ixtetec.common.protocol.ProtocolObserver;
import com.ixtetec.xp.common.util.LogUtil;
import com.ixtetec.xp.common.util.Utils;
import com.ixtetec.xp.model.SdkDownloadItem;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DownloadProtocol extends SDKBaseProtocol {

	public static final String FILE_URL = "file_url";
	public static final String FILE_PATH = "file_path";
	public static final String FILE_NAME = "file_name";
	public static final String FILE_SIZE = "file_size";
	public static final String FILE_POS = "file_pos";
	public static final String DOWNLOAD_TYPE = "download_type";
	public static final String ORIGIN_URL_PREFIX = "origin_url";

	public static final int DOWNLOAD_TYPE_GETCAMPAIGNDATA = 0;
	public static final int DOWNLOAD_TYPE_GETAPK = 1;
	public static final int DOWNLOAD_TYPE_GETAPK_GLOBAL = 2;
    private static final int READ_UNIT = 1024;
	/**
	 * Set only in packageRequestData; until then it stays 0, which selects the campaign-data
	 * branch.
	 */
	private int mDownloadType;

	public DownloadProtocol(Context context, ProtocolObserver protocolObserver,
			Bundle needData) {
		super(context, protocolObserver, needData);
	}

	@Override
	protected int getTaskType() {
		return 0;
	}
	
	@Override
	public IHttpRequester.HttpRequestType getHttpRequestType() {
		return IHttpRequester.HttpRequestType.DOWNLOAD;
	}
	
	@Override
	public String getHttpRequestMethod() {
		return "GET";
	}

	@Override
	public String getURL() {
		String url = mNeedData.getString(FILE_URL);
		return url;
	}
	
	@Override
	public String getHttpRange() {
		long pos = mNeedData.getLong(FILE_POS, 0);
		if (0 == pos) {
			return "";
		} else {
			return "bytes=" + pos + "-";
		}
	}
	
	// Result codes: 0 success, 1 failed, 2 canceled, 3 stream changed
	@Override
	public int onResponseDownloadStream(InputStream is, Object... argments) {
		// Stays 0 unless a step below sets 1 (failure), 2 (canceled) or 3 (size mismatch, caller
		// should retry).
		int requestTaskResult = 0;
		String filePath = mNeedData.getString(FILE_PATH);
		String prefixUrl = mNeedData.getString(ORIGIN_URL_PREFIX);
		if (TextUtils.isEmpty(prefixUrl)) {
			prefixUrl = "";
		}
		String fileName = mNeedData.getString(FILE_NAME);
		
		if (TextUtils.isEmpty(filePath)) {
			requestTaskResult = 1;
			LogUtil.i("file path is empty, download failed: " + fileName);
			return requestTaskResult;
		}
		
		File file = new File(filePath);
		if (!file.exists()) {
			Utils.makeDirs(file);
			try {
				// A failed create is only logged; the FileOutputStream below will then raise,
				// which the catch turns into result 1.
				if (!file.createNewFile())
					LogUtil.w("failed to create file: " + file.getPath());
			} catch (IOException e) {
				LogUtil.w(e);
			}
		}

		long filesize = 0;
		// The expected length is taken from the first argument only for DOWNLOAD_TYPE_GETAPK; for
		// every other type it stays 0, which later skips the length checks.
		if (argments.length > 0 && this.mDownloadType == DOWNLOAD_TYPE_GETAPK)
			filesize = (Long)argments[0];

		long lastModified = 0;
		long localfilesize = file.length();
		LogUtil.d("local size: " + localfilesize);
		if(filesize > 0)
		{
			//the content length
			filesize += localfilesize;
			LogUtil.d("content length: " + filesize);
		}
		LogUtil.d("downloading: "+getURL());
		LogUtil.d("filesize: "+filesize);
		LogUtil.d("local file size: "+localfilesize);
		LogUtil.d("lastModified: "+lastModified);

		BufferedOutputStream fout = null;
		try {
			byte[] b = new byte[READ_UNIT];
			int c = -1;
			if(mDownloadType == DOWNLOAD_TYPE_GETCAMPAIGNDATA)
			{
				// Opened with append false, so any earlier content of the file is discarded; a
				// cancel is checked after each chunk, so the chunk just read is still written.
				fout = new BufferedOutputStream(new FileOutputStream(file, false));

				while ((c = is.read(b, 0, b.length)) != -1) {
					fout.write(b, 0, c);
					if (mCanceled) {
						LogUtil.i("canceled at:" + localfilesize);
						requestTaskResult = 2;
						break;
					}
				}
				if (!mCanceled && filesize > 0) {
					if (localfilesize == filesize) {
						requestTaskResult = 0;
						LogUtil.i("DOWNLOAD_SUCCESS: "+getURL());
					}else{
						requestTaskResult = 3;
						LogUtil.i("DOWNLOAD_STEAMCHANGE: "+getURL());
					}
				}
			}else{
				fout = new BufferedOutputStream(new FileOutputStream(file, true));
				
				// The lookup key includes the origin prefix, so the same URL under different
				// prefixes keeps separate records.
				SdkDownloadItem downItem = Utils.getSdkDownloadItem(mContext, prefixUrl + getURL());
				if (downItem == null) {
					downItem = new SdkDownloadItem(fileName,
							prefixUrl + getURL(), filePath, mNeedData.getLong(FILE_POS, 0), filesize, lastModified);
					LogUtil.d("create new SdkDownloadItem");
				} else {
					// A stored record whose size differs from the newly expected total, or whose
					// timestamp differs, means the remote file changed: the partial file is
					// deleted and the record is saved with the new values before returning 3, so
					// the next attempt starts from an empty file.
					if (file.exists() && file.length() > 0 &&
							(
								(filesize > 0 && downItem.fileSize > 0 && filesize != downItem.fileSize) 
								|| (downItem.getLastModified() != lastModified)
							)
					) {
						file.delete();
						downItem.fileSize = filesize;
						downItem.setLastModified(lastModified);
						saveDownloadItem(downItem, mDownloadType);
						
						LogUtil.i("oopse: file size changed,just delete and retry" + getURL());
						return 3;
					}
				}
				// The record is refreshed and saved before streaming begins, so an interrupted
				// download still leaves its current path and expected size on disk.
				downItem.fileName = fileName;
				downItem.path = filePath;
				downItem.fileSize = filesize;
				downItem.setLastModified(lastModified);
                saveDownloadItem(downItem, mDownloadType);

				long currentProgress = 0;
				long lastProgress = 0;
                // This equals filesize / 100 rounded down, so roughly every 1% triggers a progress
                // report: 1050 bytes gives 10, reporting once more than 10 new bytes have arrived;
                // with an unknown size of 0 it reports after every chunk.
                long notifyPer = (filesize - filesize % 100) / 100;
				LogUtil.d("current local file size: " + localfilesize);
				while ((c = is.read(b, 0, b.length)) != -1) {
					fout.write(b, 0, c);

					currentProgress += c;
					if (currentProgress - lastProgress > notifyPer)
					{
						LogUtil.v("currentProgress: "+ currentProgress);
						// Reported progress adds the bytes that were on disk before this session,
						// so a resumed download continues from its earlier percentage.
						progressChanged(currentProgress + localfilesize, filesize);
						lastProgress = currentProgress;
					}
					
					if (mCanceled) {
						LogUtil.i("canceled at:" + (currentProgress + localfilesize));
						requestTaskResult = 2;
						break;
					}
				}
				fout.flush();

				if (!mCanceled && filesize > 0) {
					// Success is judged by the file's length after flushing, not by the bytes
					// counted in this session, so the appended pre-existing bytes are included.
					if (file.length() == filesize) {
						requestTaskResult = 0;
						LogUtil.d("download file done,save index to cache "
								+ getURL());
						if (downItem != null) {
							downItem.downloadComplete = true;
							saveDownloadItem(downItem, mDownloadType);
						}
					} else {
						requestTaskResult = 3;
					}
				} else {
					// A canceled download, or one with no known size, is saved as incomplete so it
					// is not treated as finished later.
					if (downItem != null) {
						downItem.downloadComplete = false;
						saveDownloadItem(downItem, mDownloadType);
					}
				}
			}
		} catch (Exception e) {
			// Any exception while writing, including a failure to open the file, turns into result
			// 1; the finally block still closes the stream.
			requestTaskResult = 1;
			LogUtil.w(e);
		}finally{
			try {
				if(fout != null)
				{
					fout.close();
					fout = null;
				}
			} catch (Exception e) {
				LogUtil.w(e);
			}
		}
		return requestTaskResult;
	}

	@Override
	protected byte[] packageRequestData() {
		// The only request work for a download is to capture the type; returning null leaves the
		// request without a body.
		mDownloadType = mNeedData.getInt(DOWNLOAD_TYPE);

		return null;
	}

	@Override
	protected boolean parseResponseData(byte[] resp) {
		// do nothing
		return false;
	}
	
	private void saveDownloadItem(SdkDownloadItem item, int downloadType) {
		Utils.saveAdsDownloadItem(mContext, item);
	}
}
