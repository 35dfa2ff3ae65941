package com.jallaren;

import android.widget.TextView;

/**
 * Small view helpers of the list screens.
 */
public final class ViewHelper {

	private ViewHelper() {
	}

	/**
	 * Sets the text, or clears it for null.
	 */
	public static void setText(TextView view, String text) {
		view.setText(text == null ? "" : text);
	}
}
