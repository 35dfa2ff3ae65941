/*
 * A vertical LinearLayout holds a reward ListView and a hidden divider line, with no title bar. It
 * shares its lifecycle pattern with the campaign list: a package add/remove receiver lives from
 * attach to detach, and the event upload happens once, on detach or on hiding. Unlike the campaign
 * list, the status task is not started in the constructor. The first window-visibility change to
 * VISIBLE starts it, and it runs inline rather than in the background.
 */
package com.nq.sdk.xp.view;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nq.sdk.xp.model.CampaignList;

import java.util.ArrayList;

public class ListRewardView extends LinearLayout {
    m listAdapter;
    CampaignList mCampaignList;
    Context mContext;
    com.nq.sdk.xp.b.b.d eventDBAdapter;
    private com.nq.sdk.xp.b.b.b campaignDBAdapter;
    CampaignList mInstalledAppsList;
    CampaignList mUninstallAppsList;
    ListView listView;
    Activity activity;

    View viewLine;

    private final int ListID = 44;
    private l mInstallMonitor = null;
    /**
     * onDetachedFromWindow casts every element to com.nq.sdk.xp.d.a_2, so only such tasks may be
     * added.
     */
    ArrayList mGetBitmapTask = new ArrayList();
    Handler mHandler = new Handler();
    k changeCampaignListStatusTask;

    boolean isUiVisible;
    boolean isShowEvent;
    boolean isUploaded = false;

    public ListRewardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        com.nq.sdk.xp.b.d.d.a("Init reward list view");
        mContext = context;
        mCampaignList = new CampaignList();
        campaignDBAdapter = new com.nq.sdk.xp.b.b.b(mContext);
        eventDBAdapter = new com.nq.sdk.xp.b.b.d(mContext);
        setOrientation(LinearLayout.VERTICAL);

        listView = new ListView(context, attrs);
        LayoutParams lpListView = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        listView.setLayoutParams(lpListView);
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

    }

    /*
     * Runs the status task once, synchronously on the calling thread.
     */
    final void executeChangeCampaignListStatusTask() {
        com.nq.sdk.xp.b.d.d.a("executeChangeCampaignListStatusTask:" + changeCampaignListStatusTask);
        if (changeCampaignListStatusTask == null) {
            changeCampaignListStatusTask = new k(this, (byte) 0);
            com.nq.sdk.xp.b.d.d.a("changeCampaignListStatusTask.execute()");
            // doInBackground and then onPostExecute are called directly, both with null. They run
            // on whatever thread calls this method, which is the UI thread when the call comes
            // from onWindowVisibilityChanged. The task therefore cannot depend on its argument.
            changeCampaignListStatusTask.doInBackground(null);
            changeCampaignListStatusTask.onPostExecute(null);
        }
    }

    private void registerReceiver() {
        // A new receiver is created on each attach, and unregisterReceiver removes the one most
        // recently stored here.
        mInstallMonitor = new l(this, (byte) 0);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.PACKAGE_REMOVED");
        // The package scheme is required for the filter to match the package: URIs these
        // broadcasts carry.
        filter.addDataScheme("package");
        com.nq.sdk.xp.b.d.g.i(mContext).registerReceiver(mInstallMonitor, filter);
    }

    private void unregisterReceiver() {
        com.nq.sdk.xp.b.d.g.i(mContext).unregisterReceiver(mInstallMonitor);
    }

    private void uploadEvent() {
        com.nq.sdk.xp.b.d.d.a("isUploaded:" + isUploaded);
        // The flag is set only after the upload call. If the call throws, a later detach or hide
        // will try again.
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

        for (com.nq.sdk.xp.d.a_2 task : (ArrayList<com.nq.sdk.xp.d.a_2>) mGetBitmapTask) {
            task.a(null);
        }

        uploadEvent();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        com.nq.sdk.xp.b.d.d.a("onWindowVisibilityChanged:" + visibility);
        super.onWindowVisibilityChanged(visibility);
        // Only the first VISIBLE change does any work, because the task field stays non-null after
        // that.
        if (visibility == View.VISIBLE) {
            executeChangeCampaignListStatusTask();
        }
        // Here the flag is only cleared, and no adapter refresh happens.
        if (isUiVisible) {
            isUiVisible = false;
        }

        // Both GONE and INVISIBLE count as hidden. VISIBLE never uploads.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            uploadEvent();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        com.nq.sdk.xp.b.d.d.a("setVisibility:" + visibility);
    }
}
