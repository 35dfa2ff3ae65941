package com.jallaren.cm.customtabcontrols;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.jallaren.mm.R;

/**
 * TabHost whose tabs are child activities of the hosting TabActivityEx, each with an icon and a
 * label indicator.
 */
public class TabHostEx extends TabHost {

	public TabHostEx(Context context) {
		super(context);
	}

	public TabHostEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private boolean settingUp;

	/**
	 * Sets the tabs up with the hosting activity's LocalActivityManager, which intent tabs need.
	 * TabHost.setup(LocalActivityManager) calls setup() back, which then does the plain setup.
	 */
	@Override
	public void setup() {
		if (settingUp) {
			super.setup();
			return;
		}
		settingUp = true;
		super.setup(((ActivityGroup) getContext()).getLocalActivityManager());
		settingUp = false;
	}

	@Override
	public TabWidgetEx getTabWidget() {
		return (TabWidgetEx) super.getTabWidget();
	}

	public void addTab(Intent intent, Drawable icon, String label, String tag) {
		View indicator = LayoutInflater.from(getContext()).inflate(R.layout.tab_indicator_ex, getTabWidget(), false);
		((ImageView) indicator.findViewById(R.id.icon)).setImageDrawable(icon);
		((TextView) indicator.findViewById(R.id.title)).setText(label);
		addTab(newTabSpec(tag).setIndicator(indicator).setContent(intent));
	}
}
