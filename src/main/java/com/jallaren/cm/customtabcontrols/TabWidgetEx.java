package com.jallaren.cm.customtabcontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Tab strip of a TabHostEx; each child is an indicator with R.id.icon and R.id.title.
 */
public class TabWidgetEx extends LinearLayout {

	public TabWidgetEx(Context context) {
		super(context);
	}

	public TabWidgetEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
