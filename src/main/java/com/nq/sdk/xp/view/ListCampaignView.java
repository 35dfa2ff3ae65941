/*
 * A vertical LinearLayout stacks three children: a title TextView, a ListView of campaigns and a
 * divider View that starts hidden. The constructor starts the campaign-list status task at once.
 * While attached to a window, the view holds a receiver for package-added and package-removed
 * broadcasts. Detaching the view, or its window turning GONE or INVISIBLE, triggers the event
 * upload, but the isUploaded flag lets only the first of these calls go through.
 */
package com.nq.sdk.xp.view;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nq.sdk.xp.model.CampaignList;

import java.util.ArrayList;

public class ListCampaignView extends LinearLayout {

    /**
     * The namespace ID for obtaining XML attribute value.
     */
    public final static String NAMESPACE = "http://schemas.android.com/apk/lib/com.nq.sdk.xp.view";
    /**
     * onWindowVisibilityChanged calls notifyDataSetChanged on this whenever isUiVisible is true,
     * so it must be assigned before that flag is set.
     */
    e listAdapter;
    CampaignList mCampaignList;
    CampaignList mInstalledAppsList;
    CampaignList mUninstallAppsList;
    Context mContext;
    ListView listView;
    com.nq.sdk.xp.b.b.d eventDBAdapter;
    com.nq.sdk.xp.b.b.b campaignDBAdapter;
    Activity activity;
    TextView tv;
    View viewLine;

    private final int ListID = 44;
    private d mInstallMonitor = null;
    /**
     * Kept as a raw list, but onDetachedFromWindow casts it to a list of com.nq.sdk.xp.d.a_2. Any
     * other element type fails with a ClassCastException during detach.
     */
    ArrayList mGetBitmapTask = new ArrayList();
    Handler mHandler = new Handler();
    c changeCampaignListStatusTask;

    /**
     * A one-shot flag: when it is set, the next window-visibility change refreshes the list
     * adapter and then clears it.
     */
    boolean isUiVisible;
    boolean isShowEvent;
    /**
     * Guards uploadEvent so the upload runs once, even though both detach and hiding can call it.
     */
    boolean isUploaded = false;

    /**
     * Builds the title bar, the campaign list and a divider line, then starts the campaign list status task.
     */
    public ListCampaignView(Context context, AttributeSet attrs) {
        super(context, attrs);
        com.nq.sdk.xp.b.d.d.a("Init campaign list view");

        mContext = context;
        mCampaignList = new CampaignList();
        campaignDBAdapter = new com.nq.sdk.xp.b.b.b(mContext);
        eventDBAdapter = new com.nq.sdk.xp.b.b.d(mContext);

        setOrientation(VERTICAL);

        tv = new TextView(context, attrs);
        LayoutParams lpTv = new LayoutParams(LayoutParams.FILL_PARENT, com.nq.sdk.xp.b.d.g.a(context, 24));
        tv.setLayoutParams(lpTv);
        // attrs is read without a null check, so this view must be inflated from XML with
        // attributes. If the title attribute is absent, the value is null, and the branch below
        // falls back to the default title resource.
        String text = attrs.getAttributeValue(NAMESPACE, "title");
        CharSequence title = text;
        if (TextUtils.isEmpty(text)) {
            title = com.nq.sdk.xp.b.d.a_2.a(context, "sdk_safe_download_title");
        } else {
            // The title attribute may reference a string resource ("@string/...")
            Resources res = this.getResources();
            String pkg = context.getPackageName();
            // For title="@string/promo_title", the prefix is stripped to "promo_title" and looked
            // up in the app's own package. If no such string exists, the id is 0 and the raw
            // attribute text stays as the title.
            int id = res.getIdentifier(text.replace("@string/", ""), "string", pkg);
            if (id != 0) {
                title = res.getString(id);
            }
        }
        tv.setText(title);
        // 16 is Gravity.CENTER_VERTICAL, and the unit 2 passed to setTextSize below is
        // TypedValue.COMPLEX_UNIT_SP.
        tv.setGravity(16);
        tv.setBackgroundColor(0xFFF2F2F2);
        tv.setTextColor(0xFF5C4C7E);
        tv.setTextSize(2, 12);
        tv.setPadding(com.nq.sdk.xp.b.d.g.a(context, 16), 0, 0, 0);
        addView(tv);

        listView = new ListView(context, attrs);
        LayoutParams lpListView = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        listView.setLayoutParams(lpListView);
        // A transparent cache hint keeps scrolling rows from drawing a solid background behind the
        // list.
        listView.setCacheColorHint(0x00000000);
        listView.setDivider(com.nq.sdk.xp.b.d.g.b("block_divider.png"));
        listView.setDividerHeight(com.nq.sdk.xp.b.d.g.a(mContext, 1));
        listView.setId(ListID);
        addView(listView);

        viewLine = new View(context, attrs);
        LayoutParams lpView = new LayoutParams(LayoutParams.FILL_PARENT, com.nq.sdk.xp.b.d.g.a(context, 1));
        viewLine.setLayoutParams(lpView);
        viewLine.setBackgroundDrawable(com.nq.sdk.xp.b.d.g.b("block_divider.png"));
        viewLine.setVisibility(View.GONE);
        addView(viewLine);

        // Unlike the reward list, this view starts the task from the constructor, before it is
        // attached or visible.
        executeChangeCampaignListStatusTask();
    }

    /*
     * Runs the campaign list status task once.
     */
    final void executeChangeCampaignListStatusTask() {
        // The null check means a view instance starts at most one task, and mCampaignList is
        // handed to it as its argument.
        if (changeCampaignListStatusTask == null) {
            changeCampaignListStatusTask = new c(this, (byte) 0);
            changeCampaignListStatusTask.execute(mCampaignList);
        }
    }

    /**
     * Listens for package installs and removals.
     */
    private void registerReceiver() {
        // A new receiver is created on every attach, and the field always points at the most
        // recent one, which is the one unregistered on detach.
        mInstallMonitor = new d(this, (byte) 0);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.PACKAGE_REMOVED");
        // Package broadcasts carry a package: data URI. Without this scheme the filter would match
        // none of them.
        filter.addDataScheme("package");
        com.nq.sdk.xp.b.d.g.i(mContext).registerReceiver(mInstallMonitor, filter);
    }

    /**
     * Stops listening for package changes.
     */
    private void unregisterReceiver() {
        com.nq.sdk.xp.b.d.g.i(mContext).unregisterReceiver(mInstallMonitor);
    }

    private void uploadEvent() {
        com.nq.sdk.xp.b.d.d.a("isUploaded:" + isUploaded);
        if (!isUploaded) {
            com.nq.sdk.xp.b.d.d.a("Execute upload event task");
            com.nq.sdk.xp.d.f.a(mContext, true, null);
            isUploaded = true;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        com.nq.sdk.xp.b.d.d.a("onAttachedToWindow");
        super.onAttachedToWindow();
        registerReceiver();
    }

    @Override
    protected void onDetachedFromWindow() {
        com.nq.sdk.xp.b.d.d.a("onDetachedFromWindow");
        super.onDetachedFromWindow();
        unregisterReceiver();

        // Each collected bitmap task gets a(null) once the receiver has been removed.
        for (com.nq.sdk.xp.d.a_2 task : (ArrayList<com.nq.sdk.xp.d.a_2>) mGetBitmapTask) {
            task.a(null);
        }

        uploadEvent();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        com.nq.sdk.xp.b.d.d.a("onWindowVisibilityChanged:" + visibility);
        super.onWindowVisibilityChanged(visibility);
        if (isUiVisible) {
            listAdapter.notifyDataSetChanged();
            isUiVisible = false;
        }

        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            uploadEvent();
        }
    }
}
