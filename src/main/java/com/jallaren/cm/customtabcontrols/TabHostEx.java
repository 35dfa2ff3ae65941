package com.jallaren.cm.customtabcontrols;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallaren.mm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs whose pages are child activities of the hosting TabActivityEx. The layout holds a
 * TabWidgetEx (android:id/tabs) for the indicators and a FrameLayout (android:id/tabcontent) for
 * the current page.
 */
public class TabHostEx extends LinearLayout {

	public interface OnTabChangeListener {
		void onTabChanged(String tabId);
	}

	private final List<String> tags = new ArrayList<String>();
	private final List<Intent> intents = new ArrayList<Intent>();
	private TabWidgetEx tabWidget;
	private FrameLayout content;
	private LocalActivityManager activityManager;
	private OnTabChangeListener listener;
	private int current = -1;

	public TabHostEx(Context context) {
		super(context);
	}

	public TabHostEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setup() {
		tabWidget = (TabWidgetEx) findViewById(android.R.id.tabs);
		content = (FrameLayout) findViewById(android.R.id.tabcontent);
		activityManager = ((ActivityGroup) getContext()).getLocalActivityManager();
	}

	public TabWidgetEx getTabWidget() {
		return tabWidget;
	}

	public void addTab(Intent intent, Drawable icon, String label, String tag) {
		View indicator = LayoutInflater.from(getContext()).inflate(R.layout.tab_indicator_ex, tabWidget, false);
		((ImageView) indicator.findViewById(R.id.icon)).setImageDrawable(icon);
		((TextView) indicator.findViewById(R.id.title)).setText(label);
		final int index = tags.size();
		indicator.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setCurrentTab(index);
			}
		});
		tags.add(tag);
		intents.add(intent);
		tabWidget.addView(indicator);
		if (current == -1) {
			setCurrentTab(0);
		}
	}

	public void setOnTabChangedListener(OnTabChangeListener listener) {
		this.listener = listener;
	}

	public void setCurrentTabByTag(String tag) {
		int index = tags.indexOf(tag);
		if (index >= 0) {
			setCurrentTab(index);
		}
	}

	public String getCurrentTabTag() {
		return current < 0 ? null : tags.get(current);
	}

	/**
	 * Starts (or brings back) the tab's activity and shows its window in the content area.
	 */
	public void setCurrentTab(int index) {
		if (index == current || index < 0 || index >= tags.size()) {
			return;
		}
		Window window = activityManager.startActivity(tags.get(index), intents.get(index));
		content.removeAllViews();
		if (window != null) {
			content.addView(window.getDecorView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			tabWidget.getChildAt(i).setSelected(i == index);
		}
		current = index;
		if (listener != null) {
			listener.onTabChanged(tags.get(index));
		}
	}
}
