/*
 * Lets the user pick call-log/SMS entries and add their numbers to the black or white list.
 * onCreate starts LoadCursorTask, which queries BlackWhiteListManager and shows the cursor in a
 * multi-choice ListView. Pressing Add copies the checked rows' addresses into checkedAddresses and
 * runs AddSelectedTask, which tries AntiHarassNotifier.addModel for each distinct normalized
 * number and then messages messageHandler: with arg1 equal to the list type it shows a
 * confirmation dialog whose OK starts SaveSelectedTask, and with 10 (nothing added) it starts
 * SaveSelectedTask at once. SaveSelectedTask saves each distinct number, then either opens
 * BlackListActivity or finishes with a result carrying the saved models. The tasks and the handler
 * share checkedAddresses, selectedModels, the cursor and the task fields.
 */
package com.jallaren.cm.antiharass.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jallaren.cm.antiharass.core.AntiHarassNotifier;
import com.jallaren.cm.antiharass.core.BlackWhiteListManager;
import com.jallaren.cm.antiharass.ui.adapter.CallLogSmsAdapter;
import com.jallaren.cm.antiharass.ui.views.CustomDialog;
import com.jallaren.cm.antiharass.ui.views.LoadingDialog;
import com.jallaren.cm.db.model.BlackWhiteListModel;
import com.jallaren.cm.main.ui.BaseActivity;
import com.jallaren.cm.utils.AsyncTask;
import com.jallaren.cm.utils.DebugLog;
import com.jallaren.cm.utils.phone.number.PhoneNumberNormalizer;
import com.jallaren.mm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddFromSmsActivity extends BaseActivity {
    private LinearLayout callLogSmsLayout;
    private Button addButton;
    private Button cancelButton;
    private ListView listView;
    private Context appContext;
    /**
     * Read from the "black_white_list_type" extra, default 1; it becomes each model's type and the
     * handler's message code, where 1 and 0 pick the two confirmation dialogs.
     */
    private int listType;// 黑白名单
    /**
     * Read from the "block_call_history" extra, default 0; 1 makes SaveSelectedTask open
     * BlackListActivity instead of returning a result.
     */
    private int blockCallHistory;
    private CallLogSmsAdapter adapter;
    /**
     * Set once any addModel call succeeds and never cleared here, so it stays true for later Add
     * presses in the same activity.
     */
    private boolean hasChanges = false;
    private List<Integer> checkedPositions;
    /**
     * Query result shown by the adapter; the activity owns it and closes it in onDestroy.
     */
    private Cursor cursor;
    private LoadingDialog loadingDialog;
    private BlackWhiteListManager listManager;
    private AddSelectedTask addTask;
    private AddFromSmsActivity.LoadCursorTask loadTask;
    private AddFromSmsActivity.SaveSelectedTask saveTask;
    private View.OnClickListener cancelListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            setResult(RESULT_CANCELED);
            finish();
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.navi_go_up:
                    finish();
                    break;
                // Add does nothing unless at least one row is checked, in addition to the button
                // being disabled at count 0.
                case R.id.btn_add:
                    if (hasCheckedItems()) {
                        addTask = new AddFromSmsActivity.AddSelectedTask();
                        try {
                            addTask.execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // The ListView toggles the clicked row's check state itself in CHOICE_MODE_MULTIPLE,
            // so the count is recomputed after each click.
            int count = countCheckedItems();
            DebugLog.log(null, "position:" + position + ", id:" + id + ",count:" + count);
            updateAddButton(count);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.antiharass_add_from_calllog_sms);
        appContext = getApplicationContext();

        initTitleBar();

        listManager = BlackWhiteListManager.getInstance(appContext);
        checkedPositions = new ArrayList<Integer>();
        loadTask = new AddFromSmsActivity.LoadCursorTask();

        showLoadingDialog();
        try {
            loadTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }


        Intent intent = getIntent();
        // Extras are read after the load task starts; listType is not used until an Add press.
        listType = intent.getIntExtra("black_white_list_type", 1);
        blockCallHistory = intent.getIntExtra("block_call_history", 0);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closed only here because the adapter reads this cursor for the whole life of the
        // activity.
        if (cursor != null) {
            cursor.close();
        }
    }

    private void initTitleBar() {
        final TextView titleName = (TextView) findViewById(R.id.activity_name);
        titleName.setText(R.string.antiharass_add_from_sms);

        final FrameLayout naviGoup = (FrameLayout) findViewById(R.id.navi_go_up);
        naviGoup.setOnClickListener(clickListener);
    }

    private void initViews() {
        callLogSmsLayout = (LinearLayout) findViewById(R.id.calllog_sms_ll);
        addButton = (Button) findViewById(R.id.btn_add);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        listView = (ListView) findViewById(R.id.lv_calllog_sms);
        cancelButton.setOnClickListener(cancelListener);
        updateAddButton(0);
        addButton.setOnClickListener(clickListener);
        // Check state lives in the ListView; countCheckedItems and collectCheckedPositions read it
        // back with isItemChecked.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view,
                                 int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                DebugLog.log("scrolling");
            }

            @Override
            public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {
                DebugLog.log("scroll_state_change_" + scrollState);
                switch (scrollState) {
                    // Clears the adapter's shared static flag and refreshes the list so visible
                    // rows are bound again with scrolling off.
                    case SCROLL_STATE_IDLE:
                        CallLogSmsAdapter.isScrolling = false;
                        adapter.notifyDataSetChanged();
                        DebugLog.log("scroll_state_change_SCROLL_STATE_IDLE");
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        CallLogSmsAdapter.isScrolling = true;
                        DebugLog.log("scroll_state_change_SCROLL_STATE_TOUCH_SCROLL");
                        break;
                    case SCROLL_STATE_FLING:
                        CallLogSmsAdapter.isScrolling = true;
                        DebugLog.log("scroll_state_change_SCROLL_STATE_FLING");
                        break;
                    default:
                        break;
                }

            }
        });
    }

    /**
     * With count 3 the label becomes the common_add string plus " (3)" and the button is enabled;
     * 0 or less gives the bare label and a disabled, unclickable button.
     */
    private void updateAddButton(int count) {
        boolean enable = false;
        String addButtonTxt = this.getString(R.string.common_add);
        if (count > 0) {
            enable = true;
            addButtonTxt += " (" + count + ")";
        }
        addButton.setEnabled(enable);
        addButton.setClickable(enable);
        addButton.setText(addButtonTxt);
    }

    private void showLoadingDialog() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }
    }

    private boolean hasCheckedItems() {
        return countCheckedItems() != 0;
    }

    private int countCheckedItems() {
        int checkedCount = 0;
        // Scans every position, so the cost grows with the list length on every item click.
        for (int i = 0; i < listView.getCount(); i++) {
            if (listView.isItemChecked(i)) {
                checkedCount++;
            }
        }

        return checkedCount;
    }

    /**
     * Rebuilds checkedPositions in ascending position order and returns how many rows are checked.
     */
    private int collectCheckedPositions() {
        checkedPositions.clear();
        int count = listView.getCount();
        for (int i = 0; i < count; i++) {
            if (listView.isItemChecked(i)) {
                checkedPositions.add(i);
            }
        }
        return checkedPositions.size();
    }

    private void loadCursor() {
        cursor = listManager.queryCallLogSms();
    }

    private List<String> checkedAddresses = new ArrayList<String>();

    /**
     * Runs on the UI thread. Copies the address of every checked row, in list order.
     */
    private void collectCheckedAddresses() {
        checkedAddresses = new ArrayList<String>();
        collectCheckedPositions();
        for (int i = 0; i < checkedPositions.size(); i++) {
            try {
                // The cast expects the adapter item to be a Cursor; a null item or any exception
                // adds null so entries stay aligned with checkedPositions, and later steps skip
                // null entries.
                Cursor cursor = (Cursor) listView.getItemAtPosition(checkedPositions.get(i));
                checkedAddresses.add(cursor == null ? null : cursor.getString(cursor.getColumnIndex("address")));
            } catch (Exception e) {
                e.printStackTrace();
                checkedAddresses.add(null);
            }
        }
    }

    private class LoadCursorTask extends
            AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            loadCursor();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            loadTask = null;
            if (isAlive) {
                dismissLoadingDialog();
                // A null or empty cursor hides the list area and both buttons, leaving only the
                // title bar.
                if (cursor != null && cursor.getCount() > 0) {
                    adapter = new CallLogSmsAdapter(appContext,
                            cursor, false);
                    callLogSmsLayout.setVisibility(View.VISIBLE);
                    addButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);
                    listView.setAdapter(adapter);
                } else {
                    callLogSmsLayout.setVisibility(View.GONE);
                    addButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                }
                super.onPostExecute(result);
            }
        }
    }

    /**
     * Works on the addresses captured before the task ran. Numbers are de-duplicated by their
     * normalized form, so two addresses that normalize to the same string add only the first. One
     * model object is reused and overwritten for each number.
     */
    private boolean addSelectedNumbers() {
        List<String> names = new ArrayList<String>();
        Map<String, String> selectedAddress = new HashMap<String, String>();
        int size = checkedAddresses.size();
        selectedAddress.clear();
        BlackWhiteListModel model = new BlackWhiteListModel();
        String number;
        String normalizedStr;
        for (int i = 0; i < size; i++) {
            try {
                number = checkedAddresses.get(i);
                if (number != null) {

                    normalizedStr = PhoneNumberNormalizer.normalize(number);
                    if (selectedAddress.containsKey(normalizedStr)) {
                        continue;
                    }
                    selectedAddress.put(normalizedStr, number);
                    // Get matched contact's name if possible.
                    model.setName(listManager.getContactName(number));
                    // Set number.
                    model.setAddress(number);
                    model.setType(listType);
                    if (AntiHarassNotifier.addModel(model, listType, listManager)) {
                        names.add(TextUtils.isEmpty(model.getName()) ? model.getAddress() : model.getName());
                        hasChanges = true;
                    }
                }
            } catch (Exception e) {
            }
        }

        // arg1 carries listType, so the handler shows the black-list dialog for 1 and the
        // white-list dialog for 0.
        if (hasChanges) {
            Message message = new Message();
            message.arg1 = model.getType();
            messageHandler.sendMessage(message);
            return true;
        } else {
            return false;
        }
    }

    private class AddSelectedTask extends
            AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            // Reset here and again by SaveSelectedTask before it fills the list.
            selectedModels = new ArrayList<BlackWhiteListModel>();
            if (!addSelectedNumbers()) {
                Message message = new Message();
                // Code 10 tells the handler nothing was added, and it then starts SaveSelectedTask
                // without asking.
                message.arg1 = 10;
                messageHandler.sendMessage(message);
            }
            return params;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Captures the checked addresses from the ListView before doInBackground reads them.
            collectCheckedAddresses();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            addTask = null;
        }
    }

    /**
     * Runs on SaveSelectedTask's background thread. It reads the addresses that onPreExecute copied
     * from the checked rows.
     */
    public List<String> collectSelectedNames() {
        List<String> names = new ArrayList<String>();
        Map<String, String> selectedAddress = new HashMap<String, String>();
        int size = checkedAddresses.size();
        selectedAddress.clear();

        String number;
        String normalizedStr;

        for (int i = 0; i < size; i++) {
            try {
                number = checkedAddresses.get(i);
                if (number != null) {
                    // Same de-duplication by normalized number as addSelectedNumbers, but with a
                    // fresh model for each number.
                    normalizedStr = PhoneNumberNormalizer.normalize(number);

                    BlackWhiteListModel model = new BlackWhiteListModel();

                    if (selectedAddress.containsKey(normalizedStr)) {
                        continue;
                    }
                    selectedAddress.put(normalizedStr, number);
                    // Get matched contact's name if possible.
                    model.setName(listManager.getContactName(number));
                    // Set number.
                    model.setAddress(number);
                    model.setType(listType);
                    // Only numbers that isAddable accepts contribute a display name, contact name
                    // first, else the address.
                    if (AntiHarassNotifier.isAddable(model, listType, listManager)) {
                        names.add(TextUtils.isEmpty(model.getName()) ? model.getAddress() : model.getName());
                    }
                    // Every distinct non-null number is saved and kept in selectedModels, whether
                    // or not isAddable accepted it.
                    listManager.saveModel(model);
                    selectedModels.add(model);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return names;
    }

    /**
     * Filled on the save task's background thread and read in its onPostExecute to build the
     * result intent.
     */
    private ArrayList<BlackWhiteListModel> selectedModels;

    private class SaveSelectedTask extends
            AsyncTask<Object, Object, Object> {

        private List<String> names;
        private LoadingDialog progressDialog = new LoadingDialog(AddFromSmsActivity.this);

        @Override
        protected Object doInBackground(Object... params) {
            selectedModels = new ArrayList<BlackWhiteListModel>();
            names = collectSelectedNames();
            return params;
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog cannot be dismissed by the user while the save runs.
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
            // Re-reads the checked rows, so the save uses the selection as it stands when the task
            // starts.
            collectCheckedAddresses();
        }

        @Override
        protected void onPostExecute(Object result) {
            saveTask = null;
            if (isAlive) {
                progressDialog.dismiss();
                // Both branches finish the activity; they differ only in whether "namelist" is
                // added and whether a refresh broadcast is sent first.
                if (null != names && names.size() > 0) {
                    Intent intent = new Intent();
                    // With blockCallHistory 1 the black list screen is opened and no result is set
                    // for the caller.
                    if (blockCallHistory == 1) {
                        intent.setClass(appContext, BlackListActivity.class);
                        startActivity(intent);
                    } else {
                        // Returned to the caller with WhichWayToAdd 3 and the saved models.
                        intent.putExtra("WhichWayToAdd", 3);
                        intent.putParcelableArrayListExtra("sign_extra_name", selectedModels);
                        intent.putStringArrayListExtra("namelist", (ArrayList<String>) names);
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                } else {
                    // With no display names, a refresh broadcast goes out before finishing.
                    AntiHarassNotifier.sendRefresh(appContext, "com.jallaren.antiharass.refresh");
                    Intent intent = new Intent();
                    if (blockCallHistory == 1) {
                        intent.setClass(appContext, BlackListActivity.class);
                        startActivity(intent);
                    } else {
                        intent.putExtra("WhichWayToAdd", 3);
                        intent.putParcelableArrayListExtra("sign_extra_name", selectedModels);
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                }
                super.onPostExecute(result);
            }
        }
    }

    /**
     * type 1 uses the black-list texts and 0 the white-list texts; any other value shows the
     * dialog with only its buttons.
     */
    public void showResultDialog(int type) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        if (1 == type) {
            builder.setTitle(this.getString(R.string.antiharass_add_black_list));
            builder.setMessage(this.getString(R.string.antiharass_add_black_list_message));
        } else if (type == 0) {
            builder.setTitle(this.getString(R.string.antiharass_add_white_list));
            builder.setMessage(this.getString(R.string.antiharass_add_white_list_message));
        }

        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // A task object still held in saveTask is reused; onPostExecute nulls the
                    // field when a save finishes.
                    if (saveTask == null) {
                        saveTask = new AddFromSmsActivity.SaveSelectedTask();
                    }
                    try {
                        saveTask.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Created with the activity, so it is bound to the main thread's Looper and its dialogs and
     * tasks start on the UI thread even though AddSelectedTask posts from the background.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // 1 and 0 arrive from addSelectedNumbers as the list type; 10 means nothing was added.
            if (message.arg1 == 1) {
                showResultDialog(1);
            } else if (message.arg1 == 0) {
                showResultDialog(0);
            } else if (message.arg1 == 10) {
                saveTask = new AddFromSmsActivity.SaveSelectedTask();
                try {
                    saveTask.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

}
