package com.jallaren;

import android.widget.TextView;

/**
 * Small view helpers of the list screens.
 */
public final class ViewHelper {

	private ViewHelper() {
	}

	/**
	 * Sets the text, or hides the view when there is none.
	 */
	public static void setText(TextView view, String text) {
		if (text == null || text.length() == 0) {
			view.setVisibility(android.view.View.GONE);
		} else {
			view.setText(text);
			view.setVisibility(android.view.View.VISIBLE);
		}
	}
}
