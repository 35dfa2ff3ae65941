/*
 * A two-tab screen for the call intercept rules and the SMS intercept rules, each tab an activity
 * started by intent. The selected tab is marked by swapping each tab's icon between enabled and
 * disabled drawables: selectCallTab and selectSmsTab set both icons together, at startup and from
 * TabChangeListener. A tag extra matching one of the two tab tags opens that tab; any other value,
 * or none, leaves the call tab selected.
 */
package com.jallaren.cm;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.jallaren.cm.customtabcontrols.TabActivityEx;
import com.jallaren.cm.customtabcontrols.TabHostEx;
import com.jallaren.cm.customtabcontrols.TabWidgetEx;
import com.jallaren.mm.R;

public class InterceptTab extends TabActivityEx {
  private TabWidgetEx tabWidget = null;
  private TabHostEx tabHost;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // requestFeature must run before any content is set.
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main_top_tab);
    
    tabHost = (TabHostEx)findViewById(R.id.tabhost_ex);
    tabHost.setup();
    
    tabWidget = tabHost.getTabWidget();

    // Tab for call Intercept
    Intent callInterceptIntent = new Intent(this, CallInterceptRule.class);
    tabHost.addTab(callInterceptIntent, getResources().getDrawable(R.drawable.ic_tab_call_enable), getResources().getString(R.string.call_intercept),
        "tabCallIntercept");

    // Tab for SMS intercept
    Intent smsInterceptIntent = new Intent(this, SmsInterceptRule.class);
    tabHost.addTab(smsInterceptIntent, getResources().getDrawable(R.drawable.ic_tab_sms_disable), getResources().getString(R.string.sms_intercept),
        "tabSmsIntercept");
    
    String tag = getIntent().getStringExtra("tag");
    // Children 0 and 1 follow the addTab order, so this lookup must come after both tabs are
    // added.
    callIcon = (ImageView) tabWidget.getChildAt(0).findViewById(R.id.icon);
    smsIcon = (ImageView) tabWidget.getChildAt(1).findViewById(R.id.icon);
    // The call icons are set first, before any tag from the intent is applied.
    selectCallTab();
    
    // Unknown tags are ignored, so the call tab stays current.
    if ((tag != null) && ("tabCallIntercept".equals(tag) || "tabSmsIntercept".equals(tag))) {
      if (tag.equals("tabCallIntercept")) {
        selectCallTab();
      } else if (tag.equals("tabSmsIntercept")) {
        selectSmsTab();
      }
      tabHost.setCurrentTabByTag(tag);
    }
    // The listener is added after the first tab is chosen, so the icons for that tab are set by
    // hand above.
    tabHost.setOnTabChangedListener(new TabChangeListener(this));
  }
  
  final void selectCallTab() {
    callIcon.setImageResource(R.drawable.ic_tab_call_enable);
    smsIcon.setImageResource(R.drawable.ic_tab_sms_disable);
  }
  
  final void selectSmsTab() {
    callIcon.setImageResource(R.drawable.ic_tab_call_disable);
    smsIcon.setImageResource(R.drawable.ic_tab_sms_enable);
  }
  private ImageView callIcon;
  private ImageView smsIcon;

  static final class TabChangeListener implements TabHostEx.OnTabChangeListener {
    private final InterceptTab activity;

    TabChangeListener(InterceptTab activity) {
      this.activity = activity;
    }

    @Override
    public void onTabChanged(String tabId) {
      // Any tab id other than the SMS tag selects the call icons.
      if ("tabSmsIntercept".equals(tabId)) {
        activity.selectSmsTab();
      } else {
        activity.selectCallTab();
      }
    }
  }
}
