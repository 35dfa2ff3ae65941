package com.jallaren.cm;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jallaren.mm.R;

/**
 * Settings menu. List positions map to the index constants below.
 */
public class SettingActivity extends ListActivity {
    private final int callInterceptIndex = 0;
    private final int smsInterceptIndex = 1;
    private final int globalSettingIndex = 2;
    private final int ipDialIndex = 3;
    private final int telRegionIndex = 4;
   
    private Context context;
  

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = SettingActivity.this;

        ListView listView = getListView();

        listView.setBackgroundResource(R.drawable.main_background);
        // A transparent cache hint keeps the background drawable visible while scrolling.
        listView.setCacheColorHint(0);

        String[] settingItemArray = new String[] { getString(R.string.call_intercept), getString(R.string.sms_intercept), getString(R.string.global_setting),
                getString(R.string.ip_dial1), getString(R.string.tel_region) };
        // Only the first three entries are shown
        settingItemArray = new String[] { getString(R.string.call_intercept), getString(R.string.sms_intercept), getString(R.string.global_setting) };
        // With this three-entry array, only positions 0–2 can be clicked. Indexes 3 and 4 match
        // the five-entry array above.
        listView.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, settingItemArray));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Intent intent = null;
        switch (position) {
        // Case labels need constants, and these private final ints set from literals qualify.
        case callInterceptIndex:
            intent = new Intent(context, CallInterceptRule.class);
            context.startActivity(intent);
            break;
        case smsInterceptIndex:
            intent = new Intent(context, SmsInterceptRule.class);
            context.startActivity(intent);
            break;
        case globalSettingIndex:
            intent = new Intent(context, GlobalSettingActivity.class);
            context.startActivity(intent);
            break;
        case ipDialIndex:
            intent = new Intent(context, AutoIPDial.class);
            context.startActivity(intent);
            break;
        case telRegionIndex:
            intent = new Intent(context, TelRegion.class);
            context.startActivity(intent);

            break;
        }
    }
}
