package com.jallaren.cm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jallaren.AppConfig;
import com.jallaren.Logger;
import com.jallaren.cm.settings.AppSettings;
import com.jallaren.cm.db.SmsDB;
import com.jallaren.cm.net.NetworkManager;
import com.jallaren.cm.net.response.ContentHolder;
import com.jallaren.cm.net.transaction.SendSms;
import com.jallaren.cm.net.transaction.WapPay;
import com.jallaren.mm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Asks whether to update policy data, then runs the update through managed dialogs and payment
 * activities. Dialog ids: 1 waiting, 2 update confirmation, 3 progress, 4 policy waiting, 5 cost
 * list.
 */
public class ResourceUpdateActivity extends Activity {

    static int updateStep = 0;
    static int lastResult = -1;
    public static boolean checkEnabled = true;

    private static View dialogView;

    /**
     * True from onCreate or onResume until the next onPause, onStop or onDestroy. It is static, so
     * every instance shares it.
     */
    public static boolean isVisible = false;

    private static TextView percentView;
    static TextView scaleView;    
    public static ProgressBar progressBar;
    public static int selectedItem = -1;

    public AppSettings appSettings;
    public NetworkManager updateManager;
    SmsDB smsDb;

    ContentHolder pendingTransfer;
    CharSequence[] costItems;

    boolean policyUpdating = false;
    public boolean checking = false;
    CostList costList = null;

    int requestCodeBase = 0x1003;
    long updateId = -1;
    private String policyVersion = "";

    int costCount = 0;

    String dialogTitle = "";
    String tipText = null;

    Handler updateHandler = new UpdateHandler(this);

    private AdapterView.OnItemClickListener itemClickListener = new CostItemClickListener(this);
   
    // Extracts the trailing number of the version text, ignoring spaces
    private String parsePolicyVersion(String source) {
        String ver = null;
        Logger.debug(new Exception(), "Policy Version Info : " + source);
        if (!TextUtils.isEmpty(source)) {
            String temp = source.replace(" ", "");
            // Finds the first position from which a nonzero digit and then only digits run to the
            // end. "v 2010 0512" becomes "v20100512" and yields "20100512". "ver.0" has no match,
            // so null is returned.
            Matcher mat = Pattern.compile("[1-9]\\d*$").matcher(temp);
            if (mat.find()) {
                ver = mat.toMatchResult().group(0);
            }
        }
        return ver;
    }

    /**
     * Does nothing when ntfIndex equals the list size. Otherwise it records module and policy
     * versions from the last response, then shows entry ntfIndex. The list is copied, so the
     * dialog listeners hold their own copy.
     */
    final void showUpdateMessage(Vector ntfList, int ntfIndex) {
        Vector telSmsList = new Vector(ntfList);
        if (ntfIndex != telSmsList.size()) {
            int moduleCount = pendingTransfer.getCount("Module");
            for (int i = 0; i < moduleCount; i++) {
                String id = pendingTransfer.getItemValue("Module", i, "id");
                Logger.info(new Exception(), " Module id :" + id);
                // Module id "1" carries the trash SMS version and "2" the black/white list
                // version. Other ids are only logged.
                if ("1".equals(id)) {
                    appSettings.setTrashSmsVersion(pendingTransfer.getItemValue("Module", i, "version"));
                    Logger.info(new Exception(), "setTrashSmsVersion");
                } else if ("2".equals(id)) {
                    appSettings.setBlackWhiteListVersion(pendingTransfer.getItemValue("Module", i, "version"));
                    Logger.info(new Exception(), "setBlackWhiteListVersion");
                }
                Logger.debug(new Exception(), "id: " + pendingTransfer.getItemValue("Module", i, "id"));

            }
            removeDialog(4);
            policyVersion = parsePolicyVersion(AppConfig.updateOkMessage);
            // True whenever the message is non-null, so a message without trailing digits stores a
            // null version.
            if (!TextUtils.isEmpty(AppConfig.updateOkMessage) || AppConfig.updateOkMessage != null) {
                appSettings.setPolicyVersionInfo(policyVersion);
            }
            Logger.info(new Exception(), " show policy ");
            Logger.info(new Exception(), "Policy Version Info : " + policyVersion);
            if (!TextUtils.isEmpty(policyVersion)) {
                Logger.debug(new Exception(), "Policy Version :" + policyVersion);
                // This may already be the version written for module id "2" above, so the policy
                // number is compared against that value.
                String oldVersion = appSettings.getBlackWhiteListVersion();
                Logger.debug(new Exception(), "Old Ver:" + oldVersion + " New Ver:" + policyVersion);
                // This is a string comparison, not a numeric one. It matches number order only for
                // equal lengths; for example, "9" sorts after "10".
                if (policyVersion.compareTo(oldVersion) > 0) {
                    Logger.info(new Exception(), "Policy Ver:" + policyVersion);
                        Logger.info(new Exception(), " set policy ");
                    appSettings.setBlackWhiteListVersion(policyVersion);
                        appSettings.setPolicyUpdated(true);

                } else {
                    Logger.info(new Exception(), " set policy ");
                    appSettings.setPolicyUpdated(false);
                }
            }
            // Cleared so a later call cannot apply the same message again.
            AppConfig.updateOkMessage = null;
            Logger.info(new Exception(), "Value.UPDATE_OK_MSG is clearing...");
            Logger.debug(new Exception(), "" + (String) telSmsList.get(ntfIndex));
            Dialog ntfDialog = new AlertDialog.Builder(this).setTitle(R.string.remind).setMessage((CharSequence) telSmsList.get(ntfIndex))
                    .setPositiveButton(R.string.confirm, new CostConfirmListener(this, telSmsList, ntfIndex)).setOnCancelListener(new CostCancelListener(this, telSmsList, ntfIndex))
                    .create();
            ntfDialog.show();
        }

    }

    /**
     * Fills the request fields in pendingTransfer. When stored versions are disabled, fixed
     * version strings are sent instead. HasExtraInfo is put only when collected extra info exists;
     * otherwise the key is absent.
     */
    final void fillUpdateParams() {
        pendingTransfer.values.put("Background", "0");
        if (AppConfig.useStoredDbVersions) {
            Logger.info(new Exception(), "black ver:" + appSettings.getBlackWhiteListVersion() + " sms version:" + appSettings.getTrashSmsVersion());
            pendingTransfer.values.put("BlackWhiteListDBVersion", appSettings.getBlackWhiteListVersion());

            pendingTransfer.values.put("TrashSMSDBVersion", appSettings.getTrashSmsVersion());
        } else {

            pendingTransfer.values.put("BlackWhiteListDBVersion", "2009092705");
            pendingTransfer.values.put("TrashSMSDBVersion", "2008082301");

        }

        if (appSettings.isExtraInfoEnabled()) {
            Cursor otherSmsDataCursor = smsDb.getGroupSmsByCount(2, 20);
            Cursor sysSmsDataCursor = smsDb.getGroupSmsByCount(3, 20);
           
            ExtraInfoHelper.collect(otherSmsDataCursor);
            ExtraInfoHelper.collect(sysSmsDataCursor);
            if (ExtraInfoHelper.getExtraInfo() != null) {
                pendingTransfer.values.put("HasExtraInfo", "1");
            }

            // Both cursors are closed only after collect has read them.
            otherSmsDataCursor.close();
            sysSmsDataCursor.close();
            
        }

    }

    /**
     * Builds one single-choice row per costItems entry. The first row is checked and selectedItem
     * is set to 0, so confirming without a tap picks entry 0. costItems must be non-null.
     */
    private View createCostListView() {

        View view = this.getLayoutInflater().inflate(R.layout.customer_dialog_multi_tx, null);
        TextView remindInfoTextView = (TextView) view.findViewById(R.id.tv_ts);
        remindInfoTextView.setText(this.tipText);
        ListView listView = (ListView) view.findViewById(R.id.lv_tx);
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < costItems.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("tx", costItems[i]);
            listItem.add(map);
        }
        SimpleAdapter listItemAdapter = new SimpleAdapter(ResourceUpdateActivity.this, listItem, R.layout.list_item_single_choice, new String[] { "tx" },
                new int[] { R.id.tx });
        listView.setAdapter(listItemAdapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(itemClickListener);
        listView.setItemChecked(0, true);
        this.selectedItem = 0;
    
        return view;
    }

    /**
     * Reads pendingTransfer.xml from the app's private files directory. Returns null when loading
     * fails.
     */
    private ContentHolder loadPendingTransfer() {
        ContentHolder holder = new ContentHolder(new ContentValues());
        String filename = getFileStreamPath("pendingTransfer.xml").getPath();

        if (!holder.loadFromFile(filename)) return null;
        return holder;
    }

    /**
     * OperationType 1–4 starts SendSms with request code 0, and 5–7 starts WapPay with code 1. Any
     * other value, a missing key or a failed load starts nothing. A non-numeric value throws
     * NumberFormatException.
     */
    final void handlePay() {
        removeDialog(1);
        Logger.info(new Exception(), " handlePay ");
        // Replaces the holder made in onCreate. From here on it is null if loading failed.
        pendingTransfer = loadPendingTransfer();
        Intent payIntent;
        if (pendingTransfer == null) {;
        } else if (pendingTransfer.hasKey("OperationType")) {
            int cnt = Integer.valueOf(pendingTransfer.getValue("OperationType"));
            if (cnt <= 0 || cnt >= 5) {
                if (cnt > 4 && cnt < 8) {
                    payIntent = new Intent(this, WapPay.class);
                    startActivityForResult(payIntent, 1);
                }
            } else {
                payIntent = new Intent(this, SendSms.class);
                startActivityForResult(payIntent, 0);
            }

        }

    }

    protected void startUpdate() {
        updateManager.startUpdate(updateId);
        policyUpdating = true;
    }

    /**
     * Every result, whatever the request code, closes the waiting dialog and finishes the
     * activity. Code 2 is only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bundle extras = null;
        Logger.info(new Exception(), "requestCode:" + requestCode + " resultCode:" + resultCode);
        if (data != null) {
            extras = data.getExtras();
        }

        switch (requestCode) {
        case 2: {
            Logger.info(new Exception(), "requestCode:" + requestCode + " resultCode:" + resultCode);
            switch (resultCode) {
            case RESULT_CANCELED:

                Logger.info(new Exception(), "requestCode:" + requestCode + " resultCode:" + resultCode);

                break;
            case RESULT_FIRST_USER:
                Logger.info(new Exception(), "requestCode:" + requestCode + " resultCode:" + resultCode);

                break;
            case RESULT_OK:
                Logger.info(new Exception(), "requestCode:" + requestCode + " resultCode:" + resultCode);

            }
            Logger.info(new Exception(), "requestCode:" + requestCode + " resultCode:" + resultCode);
            break;
        }
        }
        Logger.info(new Exception(), "requestCode:" + requestCode + " resultCode:" + resultCode);
        removeDialog(1);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any content is added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        updateManager = NetworkManager.getInstance(ResourceUpdateActivity.this);
        pendingTransfer = new ContentHolder(new ContentValues());
        smsDb = SmsDB.getInstance();

        appSettings = new AppSettings();
        Logger.debug(new Exception(), "Resource Update ...");
        showDialog(2);
        isVisible = true;
    }

    /**
     * Managed dialogs are built once per id and reused until removeDialog(id), so values read here
     * are fixed when the dialog is first shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {

        case 2:
            Logger.debug(new Exception(), "DIALOG_DBUPDATE_CONFIRM");
            dialog = new AlertDialog.Builder(ResourceUpdateActivity.this).setTitle(R.string.remind).setMessage(R.string.policy_update_remind_info)
                    .setPositiveButton(R.string.yes, new UpdateYesListener(this)).setNegativeButton(R.string.no, new UpdateNoListener(this))
                    .setOnCancelListener(new UpdateDialogCancelListener(this)).create();
            break;

        case 1: {
            Logger.debug(new Exception(), "DIALOG_WAITING");
            ProgressDialog progressDialog = new ProgressDialog(ResourceUpdateActivity.this);
            progressDialog.setTitle(R.string.remind);
            progressDialog.setMessage(getString(R.string.wait_remind_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setButton(getString(R.string.cancel), new WaitCancelListener(this));
            dialog = progressDialog;
            break;
        }
        case 4: {
            removeDialog(4);
            Logger.info(new Exception(), "DIALOG_WAITING_POLICY_VIP");
            ProgressDialog progressDialog = new ProgressDialog(ResourceUpdateActivity.this);

            progressDialog.setMessage(getString(R.string.policy_waiting));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            dialog = progressDialog;
            break;
        }
        case 3: {
            Logger.debug(new Exception(), "DIALOG_SHOW_PROGRESS");
            LayoutInflater factory = LayoutInflater.from(this);
            // The progress views are kept in static fields so progress can be updated outside this
            // method. They are replaced each time dialog 3 is built.
            dialogView = factory.inflate(R.layout.update_progress, null);
            progressBar = (ProgressBar) dialogView.findViewById(R.id.progress_horizontal);
            percentView = (TextView) dialogView.findViewById(R.id.percent);
            percentView.setVisibility(View.GONE);
            
            scaleView = (TextView) dialogView.findViewById(R.id.scale);
            scaleView.setVisibility(View.VISIBLE);
            dialog = new AlertDialog.Builder(this).setTitle(R.string.menu_policy_update).setView(dialogView).setCancelable(false).setNegativeButton(R.string.cancel,
                    new ProgressCancelListener(this)).setPositiveButton(R.string.hide, new ProgressHideListener(this)).create();
            break;
        }

        case 5: {
            Logger.debug(new Exception(), "DIALOG_SHOW_MULTI_COST_LIST_VIP");
            // dialogTitle, tipText and costItems must be set before this dialog is first shown. A
            // cached dialog keeps the old list.
            dialog = new AlertDialog.Builder(this).setTitle(dialogTitle).setView(createCostListView()).setCancelable(false).setPositiveButton(R.string.confirm,
                    new CostDialogConfirmListener(this)).setNegativeButton(R.string.cancel, new CostDialogCancelListener(this)).create();
            break;
        }
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isVisible = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isVisible = false;
    }

    /** The server's cost options: their texts and ids. */
    static final class CostList {
        final CharSequence[] items;
        final String[] ids;

        CostList(ContentHolder holder) {
            int n = holder.countTag("Option");
            items = new CharSequence[n];
            ids = new String[n];
            for (int i = 0; i < n; i++) {
                items[i] = holder.getTextAt("Option", i);
                ids[i] = holder.getItemValue("Option", i, "id");
            }
        }
    }

    /** The policy-update answer: cost choice, payment, or the update's messages. */
    static final class UpdateHandler extends Handler {
        final ResourceUpdateActivity a;
        UpdateHandler(ResourceUpdateActivity a) { this.a = a; }
        public void handleMessage(android.os.Message msg) {
            if (msg.what != NetworkManager.POLICY_UPDATE || !a.policyUpdating) {
                return;
            }
            a.policyUpdating = false;
            a.removeDialog(1);
            a.removeDialog(3);
            ContentHolder holder = (ContentHolder) msg.obj;
            if (msg.arg1 != NetworkManager.RESULT_OK) {
                android.widget.Toast.makeText(a, R.string.SEND_RECEIVE_ERROR, android.widget.Toast.LENGTH_SHORT).show();
                a.finish();
            } else if (holder.hasKey("Option") && !holder.values.containsKey("OptionSelected")) {
                a.costList = new CostList(holder);
                a.costItems = a.costList.items;
                a.dialogTitle = holder.hasKey("Title") ? holder.getValue("Title") : a.getString(R.string.menu_policy_update);
                a.tipText = holder.getValue("Message");
                a.removeDialog(5);
                a.showDialog(5);
            } else if (holder.hasKey("OperationType")) {
                a.handlePay();
            } else {
                a.pendingTransfer = holder;
                AppConfig.updateOkMessage = holder.getValue("Message");
                Vector messages = holder.hasKey("Message") ? holder.getTagValues("Message") : new Vector();
                if (messages.isEmpty()) {
                    messages.add(a.getString(R.string.policy_update_done));
                }
                a.showUpdateMessage(messages, 0);
            }
        }
    }

    final void sendUpdateRequest() {
        fillUpdateParams();
        updateId = updateManager.startRequest(NetworkManager.POLICY_UPDATE, updateHandler, pendingTransfer, false);
        policyUpdating = true;
    }

    abstract static class Listener implements android.content.DialogInterface.OnClickListener,
            android.content.DialogInterface.OnCancelListener {
        final ResourceUpdateActivity a;
        Listener(ResourceUpdateActivity a) { this.a = a; }
        public void onCancel(android.content.DialogInterface d) {
            onClick(d, 0);
        }
    }

    /** Ends the screen (decline, cancel). */
    static class FinishListener extends Listener {
        FinishListener(ResourceUpdateActivity a) { super(a); }
        public void onClick(android.content.DialogInterface d, int which) {
            a.updateManager.cancel(a.updateId);
            a.policyUpdating = false;
            a.finish();
        }
    }

    static final class UpdateYesListener extends Listener {
        UpdateYesListener(ResourceUpdateActivity a) { super(a); }
        public void onClick(android.content.DialogInterface d, int which) {
            a.sendUpdateRequest();
            a.showDialog(3);
        }
    }

    static final class UpdateNoListener extends FinishListener {
        UpdateNoListener(ResourceUpdateActivity a) { super(a); }
    }

    static final class UpdateDialogCancelListener extends FinishListener {
        UpdateDialogCancelListener(ResourceUpdateActivity a) { super(a); }
    }

    static final class WaitCancelListener extends FinishListener {
        WaitCancelListener(ResourceUpdateActivity a) { super(a); }
    }

    static final class ProgressCancelListener extends FinishListener {
        ProgressCancelListener(ResourceUpdateActivity a) { super(a); }
    }

    /** Hiding leaves the update running; its answer still saves the versions. */
    static final class ProgressHideListener extends Listener {
        ProgressHideListener(ResourceUpdateActivity a) { super(a); }
        public void onClick(android.content.DialogInterface d, int which) {
            d.dismiss();
        }
    }

    static final class CostItemClickListener implements AdapterView.OnItemClickListener {
        CostItemClickListener(ResourceUpdateActivity a) {}
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedItem = position;
        }
    }

    /** Sends the chosen cost option and asks again. */
    static final class CostDialogConfirmListener extends Listener {
        CostDialogConfirmListener(ResourceUpdateActivity a) { super(a); }
        public void onClick(android.content.DialogInterface d, int which) {
            if (a.costList != null && selectedItem >= 0 && selectedItem < a.costList.ids.length) {
                a.pendingTransfer.values.put("OptionSelected", a.costList.ids[selectedItem]);
            }
            a.showDialog(1);
            a.policyUpdating = true;
            a.startUpdate();
        }
    }

    static final class CostDialogCancelListener extends FinishListener {
        CostDialogCancelListener(ResourceUpdateActivity a) { super(a); }
    }

    /** Next message; after the last one the screen ends. */
    static final class CostConfirmListener extends Listener {
        final Vector list;
        final int index;
        CostConfirmListener(ResourceUpdateActivity a, Vector list, int index) { super(a); this.list = list; this.index = index; }
        public void onClick(android.content.DialogInterface d, int which) {
            if (index + 1 >= list.size()) {
                a.finish();
            } else {
                a.showUpdateMessage(list, index + 1);
            }
        }
    }

    static final class CostCancelListener extends Listener {
        final CostConfirmListener next;
        CostCancelListener(ResourceUpdateActivity a, Vector list, int index) { super(a); next = new CostConfirmListener(a, list, index); }
        public void onClick(android.content.DialogInterface d, int which) {
            next.onClick(d, which);
        }
    }

    /** SMS rows grouped by sender (from SmsDB.getGroupSmsByCount), collected for the update request. */
    static final class ExtraInfoHelper {
        private static StringBuilder extraInfo;

        static void collect(Cursor c) {
            if (c == null || !c.moveToFirst()) {
                return;
            }
            if (extraInfo == null) {
                extraInfo = new StringBuilder();
            }
            do {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    extraInfo.append(i == 0 ? "" : ",").append(c.getString(i));
                }
                extraInfo.append(';');
            } while (c.moveToNext());
        }

        static String getExtraInfo() {
            return extraInfo == null || extraInfo.length() == 0 ? null : extraInfo.toString();
        }
    }
}
