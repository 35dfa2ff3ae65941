/*
 * Holds the state of one file download: the file name, the source url, the destination path (which
 * includes the file name), the total and downloaded byte counts, a notification id, a completion
 * flag and a last-modified value. Nothing here performs the download; the fields are set through
 * the constructors and setters.
 */
package com.ixtetec.xp.model;

import java.io.Serializable;

public class SdkDownloadItem implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * 文件的名字
	 */
	public String fileName;

	/**
	 * 下载文件的url地址
	 */
	private String url;

	/**
	 * 文件下载后的存放地址 eg 注意带上文件的名字 ：sdcard/AppPurchaseLog/jiexi1.zip
	 */
	public String path;
	/**
	 * 下载文件的总大小，单位字节
	 */
	public long fileSize = 0;

	/**
	 * 已下载的文件字节
	 */
	private int loadsize = 0;

	public int notificationid;

	/**
	 * 文件下载状态标志 标识，true下载完成，false没有下载完成
	 */
	public boolean downloadComplete = false;

	private long lastModified;

	/**
	 * @return the lastModified
	 */

	public long getLastModified() {
		return lastModified;
	}

	public SdkDownloadItem() {
		super();

	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @param url
	 *            the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Only the url is set here; the sizes stay 0 and downloadComplete stays false.
	 */
	public SdkDownloadItem(String url) {
		super();
		this.url = url;

	}

	/**
	 * @param lastModified
	 *            the lastModified to set
	 */

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public SdkDownloadItem(String fileName, String url, String path, long loadsize, long filesize, long lastModified) {
		super();
		this.fileName = fileName;
		this.path = path;
		this.fileSize = filesize;
		// The long count is narrowed to int, so only values up to Integer.MAX_VALUE are kept
		// unchanged.
		this.loadsize = (int) loadsize;
		this.url = url;
		this.lastModified = lastModified;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("fileName:" + fileName);
		sb.append(";fileSize:" + fileSize);
		// There is no separator before this part, so the output reads like
		// "fileName:a.zip;fileSize:100loadsize:50".
		sb.append("loadsize:" + loadsize);
		return sb.toString();
	}

}
