/*
 * Shows one member privilege at a time, with its icon, title, text, an upgrade button and a close
 * button. It starts at the page named by the "fipper_page" extra minus one. PrivilegePagerView
 * draws a page and can turn it on a horizontal swipe, after which PrivilegePageChangeListener
 * updates currentPage, the five tip icons and the title. onCreate turns swiping off, so the shown
 * page is the one set at start or by the handler. A change of the stored "user_type" posts the
 * current page to the handler, which redraws it so the upgrade button follows the new type.
 */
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

    /**
     * onResume stores the user type here, not a page number.
     */
    int lastPage = -1;
    /**
     * Zero-based index of the shown privilege, 0..4 once the extra is read as expected.
     */
    int currentPage = 0;

    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new PrivilegePrefsListener(this);

    /**
     * Turns all five tips off, then lights the one for index and logs event 808 plus index with
     * the user type. For example, index 2 lights tip_icon3 and logs 810. An index outside 0..4
     * leaves every tip off and logs nothing.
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
     * The index is not used; every page gets the platinum heading.
     */
    final void setPlatinumTitle(int index) {
        titleView.setText(R.string.platinum_member_privilege);
    }

    /**
     * The scene is currentPage + 1, so pages 0..4 map to scenes 1..5.
     */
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
        // Registered here and unregistered in onDestroy.
        userStatus.registerListener(prefsListener);

        // Must come before setContentView, as Android rejects feature requests once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.member_privilege_flip_layout);

        titleView = (TextView) findViewById(R.id.title_name);
        flipperContainer = (LinearLayout) findViewById(R.id.view_flipper);

        // The pager's constructor reads updateClickListener and cancelClickListener. Those fields
        // are initialized with the instance, before onCreate runs, so they are already set.
        pagerView = new PrivilegePagerView(this, this);
        // With swiping off, handleTouchEvent never turns the page on its own.
        pagerView.setScrollEnabled(false);
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        ((LinearLayout.LayoutParams) params).weight = 1;
        flipperContainer.addView(pagerView, params);

        // getExtras() is null when the activity is started without extras, and then this line
        // throws. A missing key gives 0 and currentPage -1: showPage clamps the shown page to 0,
        // but no tip lights and the upgrade scene becomes 0.
        currentPage = getIntent().getExtras().getInt("fipper_page");
        currentPage--;

        setPlatinumTitle(currentPage);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
        case 0:
            // The Exception is built only to hand to Logger.debug; nothing is thrown.
            Exception e = new Exception();
            Logger.debug(e, "update fileter");
            dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.update_filter_engine_dialog_title)).setMessage(getString(R.string.update_engine_tip))
                    .setPositiveButton(R.string.update_to_member, new UpdateConfirmListener(this)).setNegativeButton(R.string.cancel, new CloseDialogListener())
                    .create();
            break;

        default:
            // Ids other than 0 get the platform default.
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        userStatus.unregisterListener(prefsListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        lastPage = userStatus.getUserType();

        // A fresh listener is passed on each resume; the pager keeps the latest one.
        pagerView.showPage(new PrivilegePageChangeListener(this), currentPage);

        highlightTipIcon(currentPage);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches no child view took go to the pager's swipe logic.
        return pagerView.handleTouchEvent(event);
    }

    /**
     * Created on the main thread with the activity, so handleMessage runs there.
     */
    Handler handler = new PrivilegeHandler(this);

    View.OnClickListener updateClickListener = new PrivilegeClickListener(this);
    View.OnClickListener cancelClickListener = new CloseScreenListener(this);


    /**
     * The privilege tour: one page per member privilege (icon, title, text) with the upgrade and
     * close buttons; a horizontal swipe turns the page when scrolling is enabled.
     */
    static class PrivilegePagerView extends LinearLayout {
        /**
         * TITLES, TEXTS and ICONS are parallel arrays of PAGES entries, and index i describes page
         * i.
         */
        static final int PAGES = 5;
        private static final int[] TITLES = {R.string.private_protection_title, R.string.privacy_hide,
                R.string.platinum_private_protection, R.string.super_mute, R.string.hide_advertisement};
        private static final int[] TEXTS = {R.string.privilege_text_protection, R.string.privilege_text_hide,
                R.string.privilege_text_multiple, R.string.privilege_text_super_mute, R.string.privilege_text_no_ad};
        private static final int[] ICONS = {R.drawable.ic_uc_privacy_enable, R.drawable.ic_uc_hide_enable,
                R.drawable.ic_uc_multiple_privacy_enable, R.drawable.ic_uc_supermute_enable, R.drawable.ic_uc_blockad_enable};
        private final MemberPrivilegeActivity owner;
        private final ImageView icon;
        private final TextView title;
        private final TextView text;
        private final android.widget.Button upgrade;
        private boolean scrollEnabled = true;
        private PrivilegePageChangeListener listener;
        private int page;
        private float downX;

        PrivilegePagerView(Context context, MemberPrivilegeActivity owner) {
            super(context);
            this.owner = owner;
            setOrientation(VERTICAL);
            // Padding values are pixels.
            setPadding(24, 24, 24, 24);
            icon = new ImageView(context);
            title = new TextView(context);
            title.setTextSize(20);
            text = new TextView(context);
            upgrade = new android.widget.Button(context);
            upgrade.setText(R.string.update_to_member);
            upgrade.setOnClickListener(owner.updateClickListener);
            android.widget.Button close = new android.widget.Button(context);
            close.setText(R.string.cancel);
            close.setOnClickListener(owner.cancelClickListener);
            addView(icon);
            addView(title);
            addView(text);
            addView(upgrade);
            addView(close);
        }

        void setScrollEnabled(boolean enabled) {
            scrollEnabled = enabled;
        }

        int getPage() {
            return page;
        }

        /**
         * Clamps the page into 0..PAGES-1, so 7 shows page 4 and -1 shows page 0. The upgrade
         * button is hidden for user types 70 and 1.
         */
        void showPage(PrivilegePageChangeListener l, int newPage) {
            listener = l;
            page = Math.max(0, Math.min(PAGES - 1, newPage));
            icon.setImageResource(ICONS[page]);
            title.setText(TITLES[page]);
            text.setText(TEXTS[page]);
            int type = owner.userStatus.getUserType();
            upgrade.setVisibility(type == 70 || type == 1 ? GONE : VISIBLE);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Every event passes through the swipe logic. Only an ACTION_UP that turned the page
            // is taken from the children, so a DOWN still reaches them.
            return handleTouchEvent(ev) && ev.getAction() == MotionEvent.ACTION_UP;
        }

        /**
         * ACTION_DOWN records the start x and returns true. Only ACTION_UP can turn the page.
         * Example: down at x 300 and up at x 200 gives dx -100, which moves to the next page.
         */
        boolean handleTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                return true;
            }
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return false;
            }
            float dx = event.getX() - downX;
            // Moves shorter than 60 pixels, or any move while scrolling is off, turn nothing.
            if (!scrollEnabled || Math.abs(dx) < 60) {
                return false;
            }
            // A leftward move (dx below 0) goes forward and a rightward one goes back. Moves past
            // the first or last page are ignored.
            int next = page + (dx < 0 ? 1 : -1);
            if (next < 0 || next >= PAGES) {
                return false;
            }
            showPage(listener, next);
            // The listener stays null until showPage has been called once.
            if (listener != null) {
                listener.onPageChanged(next);
            }
            return true;
        }
    }

    /** Lights the page's tip and keeps the title. */
    static class PrivilegePageChangeListener {
        private final MemberPrivilegeActivity owner;

        PrivilegePageChangeListener(MemberPrivilegeActivity owner) {
            this.owner = owner;
        }

        /**
         * currentPage is updated first, so the upgrade button's scene follows the turned page.
         */
        void onPageChanged(int page) {
            owner.currentPage = page;
            owner.highlightTipIcon(page);
            owner.setPlatinumTitle(page);
        }
    }

    /** The user type changed (a payment went through): redraw the page. */
    static class PrivilegePrefsListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        private final MemberPrivilegeActivity owner;

        PrivilegePrefsListener(MemberPrivilegeActivity owner) {
            this.owner = owner;
        }

        public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
            // Only the type key matters here. pagerView is null until onCreate builds it.
            if ("user_type".equals(key) && owner.pagerView != null) {
                owner.handler.sendEmptyMessage(owner.pagerView.getPage());
            }
        }
    }

    static class PrivilegeHandler extends Handler {
        private final MemberPrivilegeActivity owner;

        PrivilegeHandler(MemberPrivilegeActivity owner) {
            this.owner = owner;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            // msg.what is the page index the preference listener sent.
            owner.pagerView.showPage(new PrivilegePageChangeListener(owner), msg.what);
        }
    }

    /** The upgrade button: membership with the page's scene. */
    static class PrivilegeClickListener implements View.OnClickListener {
        private final MemberPrivilegeActivity owner;

        PrivilegeClickListener(MemberPrivilegeActivity owner) {
            this.owner = owner;
        }

        public void onClick(View v) {
            // Scene is page index plus one, 1..5 for pages 0..4.
            owner.openVipPage(owner.currentPage + 1);
        }
    }

    /** Dialog 0: upgrade for the new filter engine. */
    static class UpdateConfirmListener implements android.content.DialogInterface.OnClickListener {
        private final MemberPrivilegeActivity owner;

        UpdateConfirmListener(MemberPrivilegeActivity owner) {
            this.owner = owner;
        }

        public void onClick(android.content.DialogInterface dialog, int which) {
            // Same scene rule as the upgrade button: currentPage + 1.
            owner.openVipPage(owner.currentPage + 1);
        }
    }
}
