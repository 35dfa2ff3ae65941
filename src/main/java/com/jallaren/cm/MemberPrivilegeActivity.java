package com.jallaren.cm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jallaren.Logger;
import com.jallaren.cm.db.StatisticsLogger;
import com.jallaren.cm.settings.AppSettings;
import com.jallaren.mm.R;

public class MemberPrivilegeActivity extends Activity {
    private final int PAGE_PLATINUM_PRIVILEGE = 1;

    private TextView titleView;
    private LinearLayout flipperContainer;

    AppSettings userStatus;

    Context context;
    PrivilegePagerView pagerView;

    ScrollView scrollView;

    int lastPage = -1;
    int currentPage = 0;

    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new PrivilegePrefsListener(this);

    /**
     * Turns all five tip icons off, then lights the one at index 0 to 4 and logs event 808 + index
     * with the user type. For example, index 2 lights tip_icon3 and logs 810. Any other index
     * leaves all icons off and logs nothing.
     */
    final void highlightTipIcon(int index) {
        ImageView tipIcon1 = (ImageView) findViewById(R.id.tip_icon1);
        ImageView tipIcon2 = (ImageView) findViewById(R.id.tip_icon2);
        ImageView tipIcon3 = (ImageView) findViewById(R.id.tip_icon3);
        ImageView tipIcon4 = (ImageView) findViewById(R.id.tip_icon4);
        ImageView tipIcon5 = (ImageView) findViewById(R.id.tip_icon5);

        tipIcon1.setImageResource(R.drawable.slider_off);
        tipIcon2.setImageResource(R.drawable.slider_off);
        tipIcon3.setImageResource(R.drawable.slider_off);
        tipIcon4.setImageResource(R.drawable.slider_off);
        tipIcon5.setImageResource(R.drawable.slider_off);

        switch (index) {
        case 0:
            StatisticsLogger.log(this, 808, userStatus.getUserType());
            tipIcon1.setImageResource(R.drawable.slider_on);
            break;
        case 1:
            StatisticsLogger.log(this, 809, userStatus.getUserType());
            tipIcon2.setImageResource(R.drawable.slider_on);
            break;
        case 2:
            StatisticsLogger.log(this, 810, userStatus.getUserType());
            tipIcon3.setImageResource(R.drawable.slider_on);
            break;
        case 3:
            StatisticsLogger.log(this, 811, userStatus.getUserType());
            tipIcon4.setImageResource(R.drawable.slider_on);
            break;
        case 4:
            StatisticsLogger.log(this, 812, userStatus.getUserType());
            tipIcon5.setImageResource(R.drawable.slider_on);
            break;
        }

    }

    /**
     * The index is ignored, so the title is always the platinum one.
     */
    final void setPlatinumTitle(int index) {
        titleView.setText(R.string.platinum_member_privilege);
    }

    final void openVipPage(int sceneField) {
        Intent vipIntent = new Intent(MemberPrivilegeActivity.this, VipActivity.class);
        vipIntent.putExtra(VipActivity.commandIdExtra, 4108);
        vipIntent.putExtra(VipActivity.sceneIdExtra, sceneField);
        MemberPrivilegeActivity.this.startActivity(vipIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        userStatus = new AppSettings();
        userStatus.registerListener(prefsListener);

        // Must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.member_privilege_flip_layout);

        titleView = (TextView) findViewById(R.id.title_name);
        flipperContainer = (LinearLayout) findViewById(R.id.view_flipper);

        pagerView = new PrivilegePagerView(this, this);
        pagerView.setScrollEnabled(false);
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        ((LinearLayout.LayoutParams) params).weight = 1;
        flipperContainer.addView(pagerView, params);

        // The launching intent must carry extras, or getExtras() returns null. "fipper_page" is
        // 1-based; a missing key reads as 0 and becomes -1, which lights no tip icon.
        currentPage = getIntent().getExtras().getInt("fipper_page");
        currentPage--;

        setPlatinumTitle(currentPage);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
        case 0:
            // A new Exception captures the stack at this point for the debug call.
            Exception e = new Exception();
            Logger.debug(e, "update fileter");
            dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.update_filter_engine_dialog_title)).setMessage(getString(R.string.update_engine_tip))
                    .setPositiveButton(R.string.update_to_member, new UpdateConfirmListener(this)).setNegativeButton(R.string.cancel, new UpdateCancelListener(this))
                    .create();
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        userStatus.unregisterListener(prefsListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // lastPage holds the user type read on each resume, not a page index.
        lastPage = userStatus.getUserType();

        pagerView.showPage(new PrivilegePageChangeListener(this), currentPage);

        highlightTipIcon(currentPage);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagerView.handleTouchEvent(event);
    }

    Handler handler = new PrivilegeHandler(this);

    View.OnClickListener updateClickListener = new PrivilegeClickListener(this);
    View.OnClickListener cancelClickListener = new PrivilegeSecondClickListener(this);

}
