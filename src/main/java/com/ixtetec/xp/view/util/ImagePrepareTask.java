/*
 * Loads bundled asset images into static fields on a background thread and notifies a listener on
 * the main thread when done. Other view code reads these fields directly, so they stay null until
 * doInBackground has run, and a failing asset leaves its field null.
 */
package com.ixtetec.xp.view.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.ixtetec.xp.common.util.LogUtil;
import com.ixtetec.xp.common.util.Utils;

import java.io.IOException;
import java.io.InputStream;

public class ImagePrepareTask extends android.os.AsyncTask<Integer, Void, Void> {
	
	/**
	 * Called from onPostExecute, after every requested field has been assigned.
	 */
	public static interface OnPrepareListener {
		public void onPrepared();
	}
	
	public static int TASK_TYPE_OTHERS = 0;
	public static int TASK_TYPE_PROMOTION = 1;
	
	private static final String RES_ICON_ROBOT = "icon_robot.png";
	private static final String RES_EDITOR_CHOICE = "editor_choice.png";
	private static final String RES_BACKGROUND9 = "bg9.png";
	private static final String RES_ICON_HOT = "icon_hot.png";
	private static final String RES_BTN_DOWNLOAD_CLICK = "btn_download_click.png";
	private static final String RES_BTN_DOWNLOAD_DEFAULT = "btn_download_default.png";
	
	public static Bitmap ICON_ROBOT;
	public static Bitmap EDITOR_CHOICE;
	public static Bitmap BACKGROUND9;
	public static Drawable ICON_HOT;
	public static Bitmap BTN_DOWNLOAD_CLICK;
	public static Bitmap BTN_DOWNLOAD_DEFAULT;
	
	private OnPrepareListener mListener;
	
	/**
	 * Returns null when the asset cannot be opened or decoded; the stream is closed in finally
	 * either way.
	 */
	private Bitmap loadBitmap(String path) {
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
					LogUtil.d(e);
				}
			}
		}
		return bmp;
	}
	
	@Override
	protected Void doInBackground(Integer... params) {
		ICON_ROBOT = loadBitmap(RES_ICON_ROBOT);
		LogUtil.i("load image: " + RES_ICON_ROBOT);
		EDITOR_CHOICE = loadBitmap(RES_EDITOR_CHOICE);
		LogUtil.i("load image: " + RES_EDITOR_CHOICE);

		// TASK_TYPE_PROMOTION loads only the robot icon and editor-choice image; no argument or
		// any other value also loads the background, hot icon and both download button states.
		if (params.length == 0 || params[0] != TASK_TYPE_PROMOTION) {
			BACKGROUND9 = loadBitmap(RES_BACKGROUND9);
			LogUtil.i("load image: " + RES_BACKGROUND9);
			ICON_HOT = Utils.getBitmapdDrawable(RES_ICON_HOT);
			LogUtil.i("load image: " + RES_ICON_HOT);
			BTN_DOWNLOAD_CLICK = loadBitmap(RES_BTN_DOWNLOAD_CLICK);
			LogUtil.i("load image: " + RES_BTN_DOWNLOAD_CLICK);
			BTN_DOWNLOAD_DEFAULT = loadBitmap(RES_BTN_DOWNLOAD_DEFAULT);
			LogUtil.i("load image: " + RES_BTN_DOWNLOAD_DEFAULT);
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		LogUtil.i("finish");
		if (mListener != null) {
			LogUtil.i("invoke onPrepared");
			mListener.onPrepared();
		}
	}
	
	/**
	 * Returns this so the listener can be set in the same expression that creates and executes the
	 * task.
	 */
	public ImagePrepareTask setOnPrepareListener(OnPrepareListener listener) {
		mListener = listener;
		return this;
	}
}
