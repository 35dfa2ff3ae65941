/*
 * Shows the user's account line, a status badge and a list of member privileges, and offers
 * upgrade, unsubscribe, status refresh and payment center actions through buttons and the options
 * menu. The screen state comes from AppSettings. updateAccountViews and reloadPrivileges reread
 * the user type and redraw. They run from onCreate, from the preference listener when the stored
 * type or type name changes, and from the handler after a refresh. A status refresh shows dialog 2
 * and runs the network request on its own thread. That thread writes the outcome into the static
 * AppConfig.statusCode and statusText, then posts to the handler, which closes the dialog and
 * redraws on the UI thread. Privilege rows carry numeric codes as strings, and tapping one opens
 * MemberPrivilegeActivity at the matching page.
 */
package com.jallaren.cm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jallaren.AppConfig;
import com.jallaren.CommonUtil;
import com.jallaren.CryptoUtil;
import com.jallaren.DeviceInfo;
import com.jallaren.Md5Helper;
import com.jallaren.ServerConfig;
import com.jallaren.cm.common.BrowserUtil;
import com.jallaren.cm.db.BlackWhiteDb;
import com.jallaren.cm.db.StatisticsLogger;
import com.jallaren.cm.net.NetworkManager;
import com.jallaren.cm.net.response.ContentHolder;
import com.jallaren.cm.settings.AppSettings;
import com.jallaren.mm.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 用户中心
 */
public class MemberAreaActivity extends Activity implements GestureDetector.OnGestureListener {

    /**
     * These point at the widgets of the page most recently built by showPrivilegePage, and each
     * call of it replaces them.
     */
    private ListView privilegeList;
    private Button upgradeButton;
    private View privilegeFirstPage;
    private View privilegeSecondPage;

    private ViewFlipper viewFlipper;

    /**
     * Page kinds for showPrivilegePage. PAGE_MEMBER and PAGE_PLATINUM are also written into the
     * upgrade button's view id, which MemberUpgradeClickListener turns into a scene id.
     */
    private final int	PAGE_MEMBER			 	= 0;
    private final int	PAGE_PLATINUM		 	= 1;
    private final int	PAGE_ADVANCED		 	= 2;

    /**
     * Privilege codes, stored as strings as each row's item. MemberPrivilegeItemClickListener
     * subtracts 100 from them to pick the tour page, so their offset from 100 decides where a row
     * leads.
     */
    private final int	ITEM_FILTER			 	= 100;
    private final int	ITEM_PROTECTION		 	= 101;
    private final int	ITEM_HIDE			 	= 102;
    private final int	ITEM_NORMAL_MEMBER	 	= 103;
    private final int	ITEM_PLATINUM_PROTECTION	= 104;
    private final int	ITEM_SUPER_MUTE		 	= 105;
    private final int	ITEM_HIDE_AD		 	= 106;

    private ImageView slideImage;

    private final int PAGE_PLATINUM_VIEW = 1;
    private final int PAGE_ADVANCED_VIEW = 2;
    private final int PAGE_DEFAULT = PAGE_PLATINUM_VIEW;

    private GestureDetector gestureDetector;

    private BlackWhiteDb database;

    /**
     * Besides updateAccountViews, menu item 4 also assigns this field, giving it a labelled string
     * until updateAccountViews reloads it from AppSettings.
     */
    String uid = null;
    private String qinbi = null;
    private ImageView diamondImage;
    /**
     * Cached user type, refreshed by onCreate, updateAccountViews and reloadPrivileges. It is read
     * by onPrepareOptionsMenu, onFling and showPrivilegePage.
     */
    int userType = 0;

    AppSettings appSettings = null;

    private boolean returningFromUpgrade = false;

    long lastCheckTime = -1;

    ContentHolder requestHelper;
    NetworkManager networkManager;

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * even though MemberStatusRefreshThread sends from its own thread.
     */
    Handler handler = new MemberAreaHandler(this);

    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new MemberAreaPrefsListener(this);

    View.OnClickListener upgradeClickListener = new MemberUpgradeClickListener(this);

    private AdapterView.OnItemClickListener itemClickListener = new MemberPrivilegeItemClickListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_member);
        // This detector is fed from dispatchTouchEvent, with this activity as its listener.
        gestureDetector = new GestureDetector(this);

        appSettings = new AppSettings();
        // The listener is registered before the flipper and image views below are looked up, which
        // is why MemberAreaPrefsListener checks viewFlipper for null.
        appSettings.registerListener(prefsListener);

        database = BlackWhiteDb.getInstance();

        requestHelper = new ContentHolder(new ContentValues());

        ((TextView) findViewById(R.id.title_name)).setText(R.string.member_area);
        userType = appSettings.getUserType();

        networkManager = NetworkManager.getInstance(this);

        // updateAccountViews only needs header views from the layout, so it can run here.
        // reloadPrivileges must wait until viewFlipper, diamondImage and slideImage are set,
        // because it uses all three.
        updateAccountViews();

        // diamond and slider
        viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
        diamondImage = (ImageView) findViewById(R.id.diamond_iv);
        slideImage = (ImageView) findViewById(R.id.slider);

        reloadPrivileges();
    }

    /**
     * Rereads uid, user type and type name from AppSettings and writes them to the header. Types
     * 1, 32, 4 and 70 each pick a status image, and any other type leaves the image as it was.
     */
    final void updateAccountViews() {
        uid = appSettings.getUid();
        userType = appSettings.getUserType();
        String userTypeName = appSettings.getUserTypeName();

        TextView accountView = (TextView) findViewById(R.id.account);
        TextView userTypeView = (TextView) findViewById(R.id.user_type);

        ImageView statusImageView = (ImageView) findViewById(R.id.iv_status_text);
        switch (userType) {
        case 1:
            statusImageView.setImageResource(R.drawable.uc_badge_free);
            break;
        case 32:
            statusImageView.setImageResource(R.drawable.uc_status_user);
            break;
        case 4:
            statusImageView.setImageResource(R.drawable.uc_status_vip1);
            break;
        case 70:
            statusImageView.setImageResource(R.drawable.uc_status_vip2);
            break;
        default:
            break;
        }

        // The uid counts as missing when it is empty or the literal text "null"; both show the
        // no-account text.
        if(TextUtils.isEmpty(uid) || uid.equals("null")) {
            accountView.setText(getString(R.string.account) + " " + getString(R.string.no_account_info));
        } else {
            accountView.setText(getString(R.string.account) + " " + uid);
        }

        // An empty type name falls back to the normal_user string.
        if(!TextUtils.isEmpty(userTypeName)) {
            userTypeView.setText(userTypeName);
        } else {
            userTypeView.setText(getString(R.string.normal_user));
        }
    }

    /**
     * Refreshes the cached type and empties the flipper before adding a page, so the flipper holds
     * only the page built here, which is PAGE_ADVANCED.
     */
    final void reloadPrivileges() {
        userType = appSettings.getUserType();

        viewFlipper.removeAllViews();
        showPrivilegePage(PAGE_ADVANCED);
    }

    /**
     * Builds one page from view_flipper_layout and adds it to the flipper. The three lists are
     * parallel: row i takes the i-th logo, title and code string. Each case must therefore add to
     * all three in the same order, since the adapter counts rows by titles and indexes the other
     * two with the same position.
     */
    private void showPrivilegePage(int pageType) {
        ArrayList<Drawable> privilegeLogos = new ArrayList<Drawable>();
        ArrayList<String> privilesTitles = new ArrayList<String>();
        ArrayList<String> privileseDescription = new ArrayList<String>();
        switch (pageType) {
        case PAGE_MEMBER: {
            privilegeFirstPage = View.inflate(this, R.layout.view_flipper_layout, null);
            privilegeList = (ListView) privilegeFirstPage.findViewById(R.id.members_list_view);
            TextView privilegeTitle = (TextView) privilegeFirstPage.findViewById(R.id.privilege_title);
            privilegeTitle.setText(R.string.member_privilege);

            // Only type 4 gets the enabled icons here; every other type sees them disabled.
            if(userType == 4) // 高级会员
            {
                privilegeLogos.add(getResources().getDrawable(R.drawable.ic_uc_filter_enable));
                privilegeLogos.add(getResources().getDrawable(R.drawable.ic_uc_privacy_enable));
                privilegeLogos.add(getResources().getDrawable(R.drawable.ic_uc_hide_enable));
            } else {
                privilegeLogos.add(getResources().getDrawable(R.drawable.ic_uc_filter_disable));
                privilegeLogos.add(getResources().getDrawable(R.drawable.ic_uc_privacy_disable));
                privilegeLogos.add(getResources().getDrawable(R.drawable.ic_uc_hide_disable));
            }

            privilesTitles.add(this.getString(R.string.intellect_filter));
            privilesTitles.add(this.getString(R.string.private_protection_title));
            privilesTitles.add(this.getString(R.string.privacy_hide));

            privileseDescription.add(String.valueOf(ITEM_FILTER));
            privileseDescription.add(String.valueOf(ITEM_PROTECTION));
            privileseDescription.add(String.valueOf(ITEM_HIDE));

            privilegeList.setOnItemClickListener(itemClickListener);
            privilegeList.setAdapter(new PrivilegeListAdapter(this, privilegeLogos, privilesTitles, privileseDescription));

            upgradeButton = (Button) privilegeFirstPage.findViewById(R.id.member_upgrade_btn);
            upgradeButton.setText(getString(R.string.btn_upgrade_member));
            upgradeButton.setOnClickListener(upgradeClickListener);
            // The button's view id is reused to tell the click listener which page it sits on; id
            // 0 leads to scene 1.
            upgradeButton.setId(PAGE_MEMBER);

            // Types other than 4 and 32 leave the badge and the button's layout visibility
            // unchanged.
            if(userType == 4) {
                upgradeButton.setVisibility(View.GONE);
                diamondImage.setImageDrawable(getResources().getDrawable(R.drawable.uc_badge_vip1));
            } else if(userType == 32) {
                diamondImage.setImageDrawable(getResources().getDrawable(R.drawable.uc_badge_user));
                upgradeButton.setVisibility(View.VISIBLE);
            }

            slideImage.setImageDrawable(getResources().getDrawable(R.drawable.slider_2_1));

            viewFlipper.addView(privilegeFirstPage);
            break;
        }
        case PAGE_PLATINUM: {
            // super mute 超级免打扰
            privilegeSecondPage = View.inflate(this, R.layout.view_flipper_layout, null);
            privilegeList = (ListView) privilegeSecondPage.findViewById(R.id.members_list_view);
            TextView privilegeTitle = (TextView) privilegeSecondPage.findViewById(R.id.privilege_title);
            privilegeTitle.setText(R.string.platinum_member_privilege);

            // The first two icons are disabled for every type, and only the third follows type 4.
            privilegeLogos.add(getResources().getDrawable(R.drawable.ic_uc_multiple_privacy_disable));
            privilegeLogos.add(getResources().getDrawable(R.drawable.ic_uc_supermute_disable));

            if(userType == 4) {
                privilegeLogos.add(getResources().getDrawable(R.drawable.ic_uc_had_enable));
            } else {
                privilegeLogos.add(getResources().getDrawable(R.drawable.ic_uc_had_disable));
            }

            privilesTitles.add(this.getString(R.string.platinum_private_protection));
            privilesTitles.add(this.getString(R.string.super_mute));
            privilesTitles.add(this.getString(R.string.normal_member_funtion));

            privileseDescription.add(String.valueOf(ITEM_PLATINUM_PROTECTION));
            privileseDescription.add(String.valueOf(ITEM_SUPER_MUTE));
            privileseDescription.add(String.valueOf(ITEM_NORMAL_MEMBER));

            privilegeList.setAdapter(new PrivilegeListAdapter(this, privilegeLogos, privilesTitles, privileseDescription));
            privilegeList.setOnItemClickListener(itemClickListener);

            upgradeButton = (Button) privilegeSecondPage.findViewById(R.id.member_upgrade_btn);
            upgradeButton.setText(R.string.menu_upgrade_to_advanced_member);
            upgradeButton.setOnClickListener(upgradeClickListener);
            upgradeButton.setId(PAGE_PLATINUM);

            slideImage.setImageDrawable(getResources().getDrawable(R.drawable.slider_2_2));

            viewFlipper.addView(privilegeSecondPage);

            break;
        }
        case PAGE_ADVANCED: {
            privilegeSecondPage = View.inflate(this, R.layout.view_flipper_layout, null);
            privilegeList = (ListView) privilegeSecondPage.findViewById(R.id.members_list_view);
            upgradeButton = (Button) privilegeSecondPage.findViewById(R.id.member_upgrade_btn);

            // The advanced page shows no heading.
            View title = privilegeSecondPage.findViewById(R.id.privilege_title);
            title.setVisibility(View.GONE);

            privilesTitles.add(this.getString(R.string.private_protection_title));
            privilesTitles.add(this.getString(R.string.privacy_hide));
            // super mute 超级免打扰
            privilesTitles.add(this.getString(R.string.platinum_private_protection));
            privilesTitles.add(this.getString(R.string.super_mute));
            privilesTitles.add(this.getString(R.string.hide_advertisement));

            // Types 70 and 1 see all five privileges enabled, and any other type sees them
            // disabled. For example, type 32 takes the first branch.
            if(appSettings.getUserType() != 70 && appSettings.getUserType() != 1) {
                privilegeLogos.add(getResources().getDrawable(R.drawable.ic_uc_privacy_disable));
                privilegeLogos.add(getResources().getDrawable(R.drawable.ic_uc_hide_disable));
                privilegeLogos.add(getResources().getDrawable(R.drawable.ic_uc_multiple_privacy_disable));
                privilegeLogos.add(getResources().getDrawable(R.drawable.ic_uc_supermute_disable));
                privilegeLogos.add(getResources().getDrawable(R.drawable.ic_uc_blockad_disable));
            } else {
                privilegeLogos.add(getResources().getDrawable(R.drawable.ic_uc_privacy_enable));
                privilegeLogos.add(getResources().getDrawable(R.drawable.ic_uc_hide_enable));
                privilegeLogos.add(getResources().getDrawable(R.drawable.ic_uc_multiple_privacy_enable));
                privilegeLogos.add(getResources().getDrawable(R.drawable.ic_uc_supermute_enable));
                privilegeLogos.add(getResources().getDrawable(R.drawable.ic_uc_blockad_enable));
            }

            // Same order as the titles. After MemberPrivilegeItemClickListener subtracts 100 and
            // clamps, these codes lead to tour pages 1, 2, 4, 5 and 5.
            privileseDescription.add(String.valueOf(ITEM_PROTECTION));
            privileseDescription.add(String.valueOf(ITEM_HIDE));
            privileseDescription.add(String.valueOf(ITEM_PLATINUM_PROTECTION));
            privileseDescription.add(String.valueOf(ITEM_SUPER_MUTE));
            privileseDescription.add(String.valueOf(ITEM_HIDE_AD));

            // Same split as the icons: 70 and 1 hide the upgrade button with their own badge.
            // Every other type shows the button with the tobe_member_eng2 label and the user
            // badge.
            if(userType == 70) {
                diamondImage.setImageDrawable(getResources().getDrawable(R.drawable.uc_badge_vip));
                upgradeButton.setVisibility(View.GONE);
            } else if(appSettings.getUserType() == 1) {
                diamondImage.setImageDrawable(getResources().getDrawable(R.drawable.uc_badge_free));
                upgradeButton.setVisibility(View.GONE);
            } else {
                diamondImage.setImageDrawable(getResources().getDrawable(R.drawable.uc_badge_user));
                upgradeButton.setVisibility(View.VISIBLE);
                upgradeButton.setText(R.string.tobe_member_eng2);
            }

            upgradeButton.setOnClickListener(upgradeClickListener);
            // Id 1 makes this page's upgrade use scene 15.
            upgradeButton.setId(PAGE_PLATINUM);

            privilegeList.setAdapter(new PrivilegeListAdapter(this, privilegeLogos, privilesTitles, privileseDescription));
            privilegeList.setOnItemClickListener(itemClickListener);

            // The slider is hidden because the flipper holds only this one page.
            slideImage.setVisibility(View.GONE);

            viewFlipper.addView(privilegeSecondPage);

            break;
        }
        default: {
            break;
        }
        }

    }

    /**
     * Starts VipActivity with command 4111 and no scene id. It is used by menu item 6, by item 7
     * when there are not several entries, and by the unsubscribe dialog's confirm button.
     */
    final void openVipPage() {
        Intent vipIntent = new Intent(MemberAreaActivity.this, VipActivity.class);
        vipIntent.putExtra(VipActivity.commandIdExtra, 4111);
        MemberAreaActivity.this.startActivity(vipIntent);
    }

    /**
     * Returns true only when the query returns a cursor with more than one row. A null cursor or
     * one with zero or one rows gives false: three rows give true, one row gives false. A non-null
     * cursor is always closed.
     */
    private boolean hasMultipleEntries() {
        boolean hasMultipleEntry = true;
        Cursor cursor = database.queryEntries();
        if(cursor != null) {
            int count = cursor.getCount();
            if(count > 1) {

            } else {
                hasMultipleEntry = false;
            }
            cursor.close();
        } else {
            hasMultipleEntry = false;
        }
        return hasMultipleEntry;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case 1: {
            dialog = new AlertDialog.Builder(this).setTitle(R.string.unsubscribe_platinum_member).setMessage(R.string.unsubscribe_platinum_member_tip)
                    .setPositiveButton(R.string.continue_unsubscribe, new UnsubscribeConfirmListener(this))
                    .setNegativeButton(R.string.cancel, new CloseDialogListener()).create();
            break;
        }
        case 2:// 刷新用户状态.
        {
            ProgressDialog alert = new ProgressDialog(this);
            alert.setTitle(R.string.remind);
            String message = getString(R.string.refresh_user_status_message);
            alert.setMessage(message);
            alert.setIndeterminate(true);
            // Cancel stops the pending request through NetworkManager and removes the dialog
            // itself.
            alert.setButton(getString(R.string.cancel), new RefreshCancelListener(this));
            return alert;
        }
        default: {
            break;
        }

        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // The items added here carry ids 9, 1, 3, 7 and 8, ordered 0 to 4. onPrepareOptionsMenu
        // looks up 3 and 7 by id, and onOptionsItemSelected switches on the same ids.
        menu.add(0, 9, 0, getString(R.string.payment_center)).setIcon(R.drawable.menu_payment_center);

        menu.add(0, 1, 1, getString(R.string.friend_recommend)).setIcon(R.drawable.ic_menu_recommended);

        menu.add(0, 3, 2, getString(R.string.tobe_member_eng2)).setIcon(R.drawable.ic_menu_upgrade2);

        menu.add(0, 7, 3, getString(R.string.unsubscribe_member)).setIcon(R.drawable.ic_menu_unsubscribe);

        int menuId = 8;
        menu.add(0, menuId, 4, getString(R.string.refresh_user_status)).setIcon(R.drawable.ic_menu_unsubscribe);

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        if(userType == 70 || userType != 1) {

        } else {

        }

        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The super result is ignored; this method returns true for every item, including ids with
        // no case.
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {

        case 1: {
            // Shares the subject and body texts from string resources through any app that accepts
            // plain text.
            Intent it = new Intent(Intent.ACTION_SEND);
            it.setType("text/plain");
            it.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.recommend_subject));
            it.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.recommend_text_content));
            startActivity(it);
            break;
        }
        case 2: {
            // Logs event 802, then opens VipActivity with command 4108 and scene 1, the same pair
            // as the member page button.
            StatisticsLogger.log(MemberAreaActivity.this, 802, new Object[0]);
            Intent upgradIntent = new Intent(MemberAreaActivity.this, VipActivity.class);
            upgradIntent.putExtra(VipActivity.commandIdExtra, 4108);
            upgradIntent.putExtra(VipActivity.sceneIdExtra, 1);
            MemberAreaActivity.this.startActivity(upgradIntent);
            break;
        }
        case 3: {
            // Logs event 806 and opens VipActivity with command 4108 and scene 15, like the
            // upgrade button on the other pages.
            StatisticsLogger.log(MemberAreaActivity.this, 806, new Object[0]);
            Intent upgradIntent = new Intent(MemberAreaActivity.this, VipActivity.class);
            upgradIntent.putExtra(VipActivity.commandIdExtra, 4108);
            upgradIntent.putExtra(VipActivity.sceneIdExtra, 15);
            MemberAreaActivity.this.startActivity(upgradIntent);
            break;
        }
        case 4: {
            // Builds a list dialog of uid, user type and qinbi. The type line says unregistered
            // unless getRegisterState() returns 1. This also assigns the fields uid and qinbi,
            // leaving uid holding the labelled text.
            String uidInfo = getString(R.string.user_type);
            uidInfo += getString(R.string.unregister_user);
            if(appSettings.getRegisterState() == 1) {
                uidInfo = getString(R.string.user_type);
                uidInfo += appSettings.getUserTypeName();
            }
            qinbi = appSettings.getQinbi();
            uid = appSettings.getUid();

            uid = getString(R.string.jallaren_uid) + uid;
            String qinbiInfo = getString(R.string.qinbi) + qinbi;

            CharSequence[] items = {uid, uidInfo, qinbiInfo};

            AlertDialog.Builder builder = new AlertDialog.Builder(MemberAreaActivity.this);
            builder.setTitle(R.string.account_info);
            builder.setItems(items, null);
            builder.setPositiveButton(R.string.confirm, new CloseDialogListener());
            builder.show();

            break;
        }
        case 5: {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"));
            startActivity(intent);
            break;
        }
        case 6:// 升级到高级会员。
        {
            StatisticsLogger.log(MemberAreaActivity.this, 803, new Object[0]);
            openVipPage();

            break;
        }
        case 7:// 取消会员资格。
        {
            StatisticsLogger.log(MemberAreaActivity.this, 807, new Object[0]);
            // More than one entry shows dialog 1, whose confirm button also calls openVipPage;
            // otherwise the VIP page opens at once.
            if(hasMultipleEntries()) {// 有多个防火墙条目时，弹出提示.
                showDialog(1);
            } else {// 没有多个条目时，直接启动支付界面.

                openVipPage();
            }

            break;

        }
        case 8: // 刷新用户状态.
        {
            // The progress dialog is shown before the thread starts. The static status fields are
            // cleared first, so the toast shown later carries only what the thread writes.
            showDialog(2);
            AppConfig.statusText = "";
            AppConfig.statusCode = -1;
            refreshStatusAsync(4103);

            break;
        }
        case 9: // 支付中心
            // Both bases end in "&" so the parameters can be appended directly. The language comes
            // from BrowserUtil.isChinese.
            String chiBase = ServerConfig.paymentCenterUrl + "?l=zh_cn&";
            String engBase = ServerConfig.paymentCenterUrl + "?l=en_us&";
            String baseUrl = chiBase;
            if(!BrowserUtil.isChinese()) {
                baseUrl = engBase;
            }
            // This local uid shadows the field, which stays unchanged. It falls back to "0" when
            // the stored uid is empty or the text "null".
            String uid = "0";
            if(!TextUtils.isEmpty(appSettings.getUid()) && !appSettings.getUid().equals("null")) {
                uid = appSettings.getUid();
            }

            String uidString = "uid=" + uid;
            String mString = "m=" + Build.MODEL;
            String sidString = "sid=4";
            String osidString = "osid=351";
            String verIdString = "verid=" + DeviceInfo.getVersionId();
            String pidString = "pid=" + AppConfig.pid;

            // Adds the nq_a and nq_h pair built from the uid and the two values from CommonUtil.
            String refer = buildQueryString(uid, CommonUtil.getCcv(this), CommonUtil.getPcv(this));

            // Example: uid 123 on a non-Chinese locale gives
            // paymentCenterUrl?l=en_us&uid=123&m=<model>&sid=4&osid=351&verid=<version>&pid=<pid>&nq_a=...&nq_h=....
            // The model name is inserted without URL encoding.
            String linkUrl = baseUrl + uidString + "&" + mString + "&" + sidString + "&" + osidString + "&" + verIdString + "&" + pidString + "&" + refer;
            // After the browser intent, execution falls into default, which only breaks.
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(linkUrl)));
        default: {
            break;
        }

        }

        return true;
    }

    /**
     * Joins uid, ccv and pcv with tabs, so uid "0", ccv "a" and pcv "b" give "0\ta\tb". nq_h is
     * the Md5Helper digest of that text. nq_a is the text passed through CryptoUtil.encode and
     * read back as UTF-8.
     */
    public static String buildQueryString(String uid, String ccv, String pcv) {
        String userId = uid;
        String channel = ccv;
        String packageName = pcv;
        String tmp = userId + "\t" + channel + "\t" + packageName;

        Md5Helper md5Helper = new Md5Helper(tmp);
        String hash = md5Helper.digest();

        // Each value is URL-encoded twice with the platform default charset, so a '+' becomes %2B
        // and then %252B.
        hash = URLEncoder.encode(URLEncoder.encode(hash));

        String data = null;
        try {
            // tmp.getBytes() uses the platform default charset. If the UTF-8 read throws, nq_a is
            // sent empty while nq_h is still filled.
            data = new String(CryptoUtil.encode(tmp.getBytes()), "utf-8");
            data = URLEncoder.encode(URLEncoder.encode(data));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            data = "";
        }

        String queryString = "nq_a=" + data + "&" + "nq_h=" + hash;

        return queryString;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if(userType == 70) // 高级会员
        {
            menu.findItem(3).setVisible(false);
            menu.findItem(7).setVisible(true);
        } else if(userType == 1) {
            menu.findItem(3).setVisible(false);
            menu.findItem(7).setVisible(false);
        } else if(userType == 32) { // 普通会员

            menu.findItem(3).setVisible(true);
            menu.findItem(7).setVisible(false);
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Logs event 804 when returningFromUpgrade is set and 800 otherwise, each with the stored
        // user type.
        if(returningFromUpgrade == true) {
            StatisticsLogger.log(MemberAreaActivity.this, 804, appSettings.getUserType());
        } else {
            StatisticsLogger.log(this, 800, appSettings.getUserType());
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // An ACTION_UP consumed by the gesture detector is not passed on to the views.
        if(ev.getAction() == MotionEvent.ACTION_UP && gestureDetector.onTouchEvent(ev)) {
            return true;
        } else {
            // Other events, and an ACTION_UP the detector did not take, go to the views first and
            // then to the detector, so such an ACTION_UP reaches the detector twice. The value
            // returned is the detector's, not the views'.
            super.dispatchTouchEvent(ev);

            boolean b = gestureDetector.onTouchEvent(ev);

            return b;
        }
    }

    /**
     * synchronized covers only starting the thread. Each call starts its own
     * MemberStatusRefreshThread without waiting for an earlier one.
     */
    protected synchronized void refreshStatusAsync(final int command) {
        new MemberStatusRefreshThread(this, command).start();
    }

    /** Stores the user type a server answer carries; true when it held one. */
    static boolean applyMemberStatus(android.content.Context context, AppSettings settings, ContentHolder answer) {
        // The type arrives as text. An empty or non-digit value stores nothing, and a digit string
        // beyond int range makes parseInt throw NumberFormatException.
        String type = answer.getString("UserType");
        if (TextUtils.isEmpty(type) || !TextUtils.isDigitsOnly(type)) {
            return false;
        }
        int t = Integer.parseInt(type);
        settings.setUserType(t);
        // Types 70 and 4 are named vip_member, 1 free_member, and any other normal_user. For
        // example "32" stores 32 and the normal_user text, which fires the preference listeners of
        // both screens.
        settings.setUserTypeName(context.getString(t == 70 || t == 4 ? R.string.vip_member : t == 1 ? R.string.free_member : R.string.normal_user));
        return true;
    }

    /** Asks the server for the member status and shows it. */
    static class MemberStatusRefreshThread extends Thread {
        private final MemberAreaActivity owner;
        private final int command;

        MemberStatusRefreshThread(MemberAreaActivity owner, int command) {
            this.owner = owner;
            this.command = command;
        }

        @Override
        public void run() {
            // Each request fills a fresh holder, so no field from an earlier answer remains.
            ContentHolder answer = new ContentHolder(new ContentValues());
            int result = owner.networkManager.execute(command, answer);
            // The status code is stored whatever the outcome. The success text needs both a
            // RESULT_OK answer and a usable UserType in it.
            AppConfig.statusCode = result;
            if (result == NetworkManager.RESULT_OK && applyMemberStatus(owner, owner.appSettings, answer)) {
                AppConfig.statusText = owner.getString(R.string.refresh_user_status_done);
            } else {
                AppConfig.statusText = owner.getString(R.string.refresh_user_status_failed);
            }
            // msg.what carries the command, which MemberAreaHandler does not read.
            owner.handler.sendEmptyMessage(command);
        }
    }

    /** The refresh ended: close the progress, redraw the status and privileges, say how it went. */
    static class MemberAreaHandler extends Handler {
        private final MemberAreaActivity owner;

        MemberAreaHandler(MemberAreaActivity owner) {
            this.owner = owner;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            // A finishing activity gets no redraw or toast.
            if (owner.isFinishing()) {
                return;
            }
            // Removing dialog 2 is harmless when the cancel button already removed it.
            owner.removeDialog(2);
            owner.updateAccountViews();
            owner.reloadPrivileges();
            android.widget.Toast.makeText(owner, AppConfig.statusText, android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    /** A status written elsewhere (a finished payment) redraws the screen. */
    static class MemberAreaPrefsListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        private final MemberAreaActivity owner;

        MemberAreaPrefsListener(MemberAreaActivity owner) {
            this.owner = owner;
        }

        public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
            // Only the two type keys trigger a redraw. viewFlipper is null until onCreate has
            // looked it up, and reloadPrivileges needs it.
            if (("user_type".equals(key) || "user_type_name".equals(key)) && owner.viewFlipper != null) {
                owner.updateAccountViews();
                owner.reloadPrivileges();
            }
        }
    }

    /** Upgrade buttons: the member page (id 0) with scene 1, the others with scene 15. */
    static class MemberUpgradeClickListener implements View.OnClickListener {
        private final MemberAreaActivity owner;

        MemberUpgradeClickListener(MemberAreaActivity owner) {
            this.owner = owner;
        }

        public void onClick(View v) {
            // Logs event 805 with the button's id, which holds the page kind set in
            // showPrivilegePage.
            StatisticsLogger.log(owner, 805, Integer.valueOf(v.getId()));
            owner.startActivity(new Intent(owner, VipActivity.class).putExtra(VipActivity.commandIdExtra, 4108)
                    .putExtra(VipActivity.sceneIdExtra, v.getId() == 0 ? 1 : 15));
        }
    }

    /** A privilege row opens its page of the privilege tour. */
    static class MemberPrivilegeItemClickListener implements AdapterView.OnItemClickListener {
        private final MemberAreaActivity owner;

        MemberPrivilegeItemClickListener(MemberAreaActivity owner) {
            this.owner = owner;
        }

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row item is a code string such as "104", which gives page 4.
            String code = (String) parent.getItemAtPosition(position);
            int page = Integer.parseInt(code) - 100;
            // Clamping keeps the page in 1..5: ITEM_FILTER (100) gives 0 and becomes 1, and
            // ITEM_HIDE_AD (106) gives 6 and becomes 5.
            owner.startActivity(new Intent(owner, MemberPrivilegeActivity.class).putExtra("fipper_page", Math.max(1, Math.min(5, page))));
        }
    }

    /** Rows of icon and title; the item is the row's privilege code. */
    static class PrivilegeListAdapter extends android.widget.BaseAdapter {
        private final android.content.Context context;
        private final ArrayList<Drawable> logos;
        private final ArrayList<String> titles;
        private final ArrayList<String> codes;

        PrivilegeListAdapter(android.content.Context context, ArrayList<Drawable> logos, ArrayList<String> titles, ArrayList<String> codes) {
            this.context = context;
            this.logos = logos;
            this.titles = titles;
            this.codes = codes;
        }

        /**
         * The row count follows titles, so logos and codes must hold at least as many entries.
         */
        public int getCount() {
            return titles.size();
        }

        public Object getItem(int position) {
            return codes.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, android.view.ViewGroup parent) {
            // A recycled row is reused; only a missing one is inflated from list_item.
            View v = convertView != null ? convertView
                    : android.view.LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);
            ((ImageView) v.findViewById(R.id.front_icon)).setImageDrawable(logos.get(position));
            ((TextView) v.findViewById(R.id.text_item1)).setText(titles.get(position));
            return v;
        }
    }

    static class UnsubscribeConfirmListener implements android.content.DialogInterface.OnClickListener {
        private final MemberAreaActivity owner;

        UnsubscribeConfirmListener(MemberAreaActivity owner) {
            this.owner = owner;
        }

        public void onClick(android.content.DialogInterface dialog, int which) {
            owner.openVipPage();
        }
    }

    /** Cancels the status refresh: the answer is no longer waited for. */
    static class RefreshCancelListener implements android.content.DialogInterface.OnClickListener {
        private final MemberAreaActivity owner;

        RefreshCancelListener(MemberAreaActivity owner) {
            this.owner = owner;
        }

        public void onClick(android.content.DialogInterface dialog, int which) {
            // The dialog is removed here directly instead of waiting for MemberAreaHandler.
            owner.networkManager.cancel(-1);
            owner.removeDialog(2);
        }
    }

}
