package com.jallaren.cm;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallaren.Logger;
import com.jallaren.cm.db.StatisticsLogger;
import com.jallaren.mm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows three rule entries as list header views with no adapter rows. Each row's view id (5, 6 or
 * 2) tells the rows apart.
 */
public class SetCallRule extends Activity {
    private ListView ruleList;

    private LayoutInflater inflater;
    List rules;

    StatisticsLogger ruleDao;

    private View addRuleItem(int id, int listIcon, int msgId) {
        return addRuleItem(id, listIcon, msgId, null);
    }

    private View addRuleItem(int id, int listIcon, int msgId, String summary) {
        View v;
        v = inflater.inflate(R.layout.list_item, ruleList, false);
        v.setId(id);
        ((ImageView) v.findViewById(R.id.front_icon)).setBackgroundResource(listIcon);
        ((TextView) v.findViewById(R.id.text_item1)).setText(msgId);

        // Headers are added before setAdapter because, on older platform versions, adding a header
        // after an adapter is set throws.
        ruleList.addHeaderView(v, null, true);

        return v;
    }

    private void setupTitleBar() {
        ((TextView) findViewById(R.id.title_name)).setText(R.string.set_call_title_en);
        findViewById(android.R.id.empty).setVisibility(View.GONE);

        // set right button invisible
        findViewById(R.id.title_btn).setVisibility(View.GONE);
        // hide the line left of the button
        findViewById(R.id.line_left_of_btn).setVisibility(View.GONE);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inflater = LayoutInflater.from(this);
        // Must precede setContentView, or the window throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_list);
        setupTitleBar();

        ruleDao = StatisticsLogger.getInstance();

        rules = new ArrayList();
        ruleList = (ListView) findViewById(android.R.id.list);

        addRuleItem(5, R.drawable.ic_list_call, R.string.call_intercept);
        Logger.log("Call Intercepte Rule load success!");

        addRuleItem(6, R.drawable.ic_list_sms, R.string.sms_intercept);
        Logger.log("SMS Intercepte Rule load success!");

        addRuleItem(2, R.drawable.main_list_blackwhite, R.string.black_white);
        Logger.log("Black and White load success!");

        // A transparent cache hint keeps the background visible while scrolling.
        ruleList.setCacheColorHint(0);
        // A null adapter still shows the header views added above.
        ruleList.setAdapter(null);
        ruleList.setOnItemClickListener(new SetCall1.ItemClickListener(this));

    }

    @Override
    protected void onResume() {
        Logger.log("onResume");
        super.onResume();
    }
}
