/*
 * Hosts two ContactList tabs, labelled black list and white list, that differ only in their
 * "group" extra. Both titles are enlarged once the tabs exist, and a listener swaps the two tab
 * icons between selected and unselected drawables on every tab change.
 */
package com.jallaren.cm;

import android.widget.ImageView;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.jallaren.cm.customtabcontrols.TabActivityEx;
import com.jallaren.cm.customtabcontrols.TabHostEx;
import com.jallaren.cm.customtabcontrols.TabWidgetEx;
import com.jallaren.mm.R;

public class BlackWhiteTab extends TabActivityEx
{
	private TabHostEx tabHost = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Must come before super.onCreate and setContentView, since Android requires window
		// features before any content.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main_top_tab);
		
		tabHost = (TabHostEx)findViewById(R.id.tabhost_ex);

		tabHost.setup();
		
		TabWidgetEx tabWidget = tabHost.getTabWidget();
			
		Intent intent = new Intent(this, ContactList.class);
		intent.putExtra ("group", 11);
		
		// The black-list tab starts with its selected icon and the white-list tab with its
		// unselected one, the same state onTabChanged sets for the black-list tab.
		tabHost.addTab
		(
			intent, 
			getResources().getDrawable(R.drawable.tab_black), 
			getString(R.string.black_list), 
			"tabBlackList"
		);
		
		intent = new Intent(this, ContactList.class);
		intent.putExtra ("group", 32);
		
		tabHost.addTab
		(
			intent, 
			getResources().getDrawable(R.drawable.tab_white_unselect), 
			getString(R.string.white_list), 
			"tabWhiteList"
		);  		

		// Children 0 and 1 are the indicators in the order added, so this has to follow both
		// addTab calls.
		TextView contactTitle = (TextView)tabWidget.getChildAt(0).findViewById(R.id.title);
		TextView favoriteTitle = (TextView)tabWidget.getChildAt(1).findViewById(R.id.title);
		
		contactTitle.setTextSize(22);
		favoriteTitle.setTextSize(22);
		
		tabHost.setOnTabChangedListener(new WhiteBlackTabListener(this, tabWidget));
	}

	static final class WhiteBlackTabListener implements TabHostEx.OnTabChangeListener
	{
		private final BlackWhiteTab activity;
		private final TabWidgetEx tabWidget;

		WhiteBlackTabListener(BlackWhiteTab activity, TabWidgetEx tabWidget)
		{
			this.activity = activity;
			this.tabWidget = tabWidget;
		}

		@Override
		public void onTabChanged(String tabId)
		{
			// Any id other than the black-list tag counts as the white list, so "tabWhiteList"
			// shows tab_black_unselect and tab_white.
			boolean black = "tabBlackList".equals(tabId);
			((ImageView) tabWidget.getChildAt(0).findViewById(R.id.icon)).setImageDrawable(activity.getResources().getDrawable(black ? R.drawable.tab_black : R.drawable.tab_black_unselect));
			((ImageView) tabWidget.getChildAt(1).findViewById(R.id.icon)).setImageDrawable(activity.getResources().getDrawable(black ? R.drawable.tab_white_unselect : R.drawable.tab_white));
		}
	}
}
