/*
 * Builds a settings menu whose rows are ListView header views, each tagged with a fixed view id,
 * and opens a matching screen when a row is tapped. onCreate sets the title and rows according to
 * the edition, then attaches ItemClickListener, which maps the tapped view's id to an activity
 * class. onResume reloads rules through RuleLoader each time the screen comes to the front.
 */
package com.jallaren.cm;

import android.widget.AdapterView;
import android.content.Intent;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallaren.Edition;
import com.jallaren.Logger;
import com.jallaren.cm.db.RuleStore;
import com.jallaren.mm.R;
import com.jallaren.mm.RuleLoader;

import java.util.ArrayList;
import java.util.List;

public class SetCall1 extends Activity {

    private LayoutInflater inflater;
    List interceptItems;

    private View callInterceptView, smsInterceptView;
    private View ipDialView, telRegionView, imageViewIntercept;
    private ListView listView;

    private RuleLoader ruleLoader;
    RuleStore ruleStore;

    /**
     * Inflates one row, gives it viewId so taps can be routed by id alone, and adds it as a
     * selectable header; rows appear in the order of these calls.
     */
    private View addListItem(int viewId, int iconId, int textId) {
        View v = inflater.inflate(R.layout.list_item, listView, false);
        v.setId(viewId);
        ((ImageView) v.findViewById(R.id.front_icon))
                .setBackgroundResource(iconId);
        ((TextView) v.findViewById(R.id.text_item1)).setText(textId);
        listView.addHeaderView(v, null, true);
        return v;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(this);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_list);

        // Editions other than 1 and 2 keep the layout's own title text.
        if (Edition.isEdition(1)) {
            ((TextView) findViewById(R.id.title_name)).setText(R.string.set_call_title);
        } else if (Edition.isEdition(2)) {
            ((TextView) findViewById(R.id.title_name)).setText(R.string.set_call_title_en);
        }
        // The empty view, the title button and its divider are not used on this screen.
        findViewById(android.R.id.empty).setVisibility(View.GONE);
        findViewById(R.id.title_btn).setVisibility(View.GONE);
        findViewById(R.id.line_left_of_btn).setVisibility(View.GONE);

        this.ruleStore = RuleStore.getInstance(this);
        interceptItems = new ArrayList();

        listView = (ListView) findViewById(android.R.id.list);

        // Rows 5 and 6 appear in every edition; edition 1 adds rows 3 and 4, and edition 2 adds
        // row 2.
        callInterceptView = addListItem(5, R.drawable.ic_list_call,
                R.string.call_intercept);
        Logger.log("Call Intercepte Rule load success!");
        smsInterceptView = addListItem(6, R.drawable.ic_list_sms,
                R.string.sms_intercept);
        Logger.log("SMS Intercepte Rule load success!");

        if (Edition.isEdition(1)) {
            ipDialView = addListItem(3, R.drawable.main_list_ip,
                    R.string.ip_dial1);
            Logger.log("IP Dial load success!");
            telRegionView = addListItem(4, R.drawable.main_list_query,
                    R.string.tel_region);
            Logger.log("Tel Region load success!");

        } else if (Edition.isEdition(2)) {
            imageViewIntercept = addListItem(2, R.drawable.main_list_blackwhite,
                    R.string.black_white);
            Logger.log("Black and White load success!");
        }
        // A transparent cache color hint keeps the list background from turning black while
        // scrolling.
        listView.setCacheColorHint(0);
        // Headers are added before setAdapter, the order older ListView versions require; with a
        // null adapter the header rows make up the whole list.
        listView.setAdapter(null);
        listView.setOnItemClickListener(new ItemClickListener(this));

        // onResume calls load on this every time, including right after this first creation.
        this.ruleLoader = new RuleLoader(this);
    }

    @Override
    protected void onResume() {
        Logger.log("onResume");
        super.onResume();
        this.ruleLoader.load();
    }

    /**
     * Opens the screen of the tapped row, told apart by its view id; SetCallRule's rows use it too.
     */
    static final class ItemClickListener implements AdapterView.OnItemClickListener {
        private final Activity activity;

        ItemClickListener(Activity activity) {
            this.activity = activity;
        }

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Class<?> target;
            switch (view.getId()) {
            case 5:
                target = CallInterceptRule.class;
                break;
            case 6:
                target = SmsInterceptRule.class;
                break;
            case 3:
                target = AutoIPDial.class;
                break;
            case 4:
                target = TelRegion.class;
                break;
            case 2:
                target = BlackWhiteTab.class;
                break;
            // A row with any other id is ignored and starts nothing.
            default:
                return;
            }
            activity.startActivity(new Intent(activity, target));
        }
    }
}
