package com.elvodex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Root layout of the swipe page.
 */
public class SwipeMainLayout extends FrameLayout {
	public SwipeMainLayout(Context context) {
		super(context);
	}

	public SwipeMainLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
