/*
 * Two tabs of blocked items: rejected messages from SpamSmsList, and hung-up calls from
 * CallLogList with "group" 1. The starting tab comes from the "startIndex" extra. A listener
 * writes the current tab back into the same intent, so a later onCreate reading this intent
 * reopens the last tab.
 */
package com.jallaren.cm;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.jallaren.mm.R;

public class BlockRecordTab extends TabActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.main_tab);
        
        
        int startIndex = 0;
        // Falls back to the first tab when the extra is absent.
        if(getIntent().getExtras().containsKey("startIndex"))
        {
        	startIndex = getIntent().getExtras().getInt("startIndex");
		}
        
        TabHost tabHost = (TabHost)findViewById(android.R.id.tabhost);
        tabHost.setup();

        TabHost.TabSpec spec01 = tabHost.newTabSpec("tabRejectSms").setIndicator(getString(R.string.sms_filter_count), getResources().getDrawable(R.drawable.menu_account));
        TabHost.TabSpec spec02 = tabHost.newTabSpec("tabRejectCall").setIndicator(getString(R.string.call_hangup), getResources().getDrawable(R.drawable.menu_account));
        
        spec01.setContent(new Intent(this, SpamSmsList.class));
        spec02.setContent(new Intent(this, CallLogList.class).putExtra("group", 1));
        
        tabHost.addTab(spec01);
        tabHost.addTab(spec02);

        tabHost.setOnTabChangedListener(new BlockRecordTabListener(this, tabHost));
        // Backgrounds are set after both addTab calls, because the indicator views exist only
        // then.
        tabHost.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.tab_indicator);
        tabHost.getTabWidget().getChildAt(1).setBackgroundResource(R.drawable.tab_indicator);

        
        tabHost.setCurrentTab(startIndex);
        
	}

	static final class BlockRecordTabListener implements TabHost.OnTabChangeListener
	{
		private final BlockRecordTab activity;
		private final TabHost tabHost;

		BlockRecordTabListener(BlockRecordTab activity, TabHost tabHost)
		{
			this.activity = activity;
			this.tabHost = tabHost;
		}

		@Override
		public void onTabChanged(String tabId)
		{
			// Stores the index in the activity's own intent rather than in saved state; switching
			// to the calls tab stores 1.
			activity.getIntent().putExtra("startIndex", tabHost.getCurrentTab());
		}
	}
}
