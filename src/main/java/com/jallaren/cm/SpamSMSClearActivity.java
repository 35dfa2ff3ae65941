/*
 * Scans the inbox on a background thread for messages the filter engine rates as spam or blocked,
 * lists them with every row checked, and on request copies each checked message into SmsDB while
 * deleting it through spamChecker. onCreate shows progress dialog 0 and starts SpamScanner, whose
 * progress and finish events reach handler through sendUiMessage; the finish event leads either to
 * the no-spam dialog 1 or to setupListView. A clear runs in DeleteSmsTask: it shows dialog 2,
 * rebuilds checkedPositions from the ListView, has the scanner import each checked message, then
 * shows a summary dialog and drops the cleared rows with refreshList. The activity's spamList is
 * the scanner's own list, so checked list positions are used as indexes into it, and checkedCount,
 * checkedPositions, itemCount and processedCount are the counters the listeners, the task and the
 * dialogs all read.
 */
package com.jallaren.cm;

import java.util.Collections;
import java.util.ArrayList;
import com.jallaren.cm.db.SmsInfo;
import com.jallaren.cm.db.ServiceState;
import com.jallaren.cm.db.SmsFilterEngine;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallaren.Logger;
import com.jallaren.cm.db.SmsDB;
import com.jallaren.mm.R;

import java.sql.Timestamp;
import java.util.List;
import java.util.Vector;

public class SpamSMSClearActivity extends Activity {
	ListView listView;
    Button clearButton;

    private com.jallaren.ContactCounter contactNameResolver;
    private ListAdapter adapter;
    /**
     * Row count of the current list; set by the scanner thread after a scan and by loadSpamList
     * after each rebuild, and compared with checkedCount to tell whether every row was cleared.
     */
    private int itemCount = 0;
    /**
     * Same list object the scanner returns from getSpamList, so removals made in removeItems show
     * up here.
     */
    private List spamList;
    /**
     * Boxed list positions of checked rows; collectCheckedItems rebuilds it from the ListView just
     * before a clear, and clearSpamSms and removeItems read it.
     */
    Vector checkedPositions = new Vector();
    private boolean isClearAll = false;
    /**
     * Running tally of checked rows kept by the click listener and the selection helpers; a clear
     * starts only when it is above zero.
     */
    int checkedCount = 0;
    /**
     * Static, so it keeps counting successful deletes across every clear and every instance of
     * this activity for the life of the process; it is only logged.
     */
    static private int importCount = 0;

    private static SmsDB smsDb;
    private SpamScanner spamScanner = null;
    com.jallaren.SmsSender spamChecker;
    com.jallaren.cm.settings.AppSettings spamConfig;
    public static boolean sEnabled = true;
    public static boolean sDisabled = false;
    /**
     * Upper bound on how many inbox messages one scan examines, read from AppSettings in onCreate;
     * zero means the scan looks at none.
     */
    int scanLimit = 0;
    /**
     * Whichever of dialogs 0 and 2 was created last; the handler's progress messages set its text.
     */
    ProgressDialog progressDialog = null;

    int unusedCounter = 0;
    /**
     * Rows imported during the current clear; reset by prepareClear and shown in the summary
     * dialogs.
     */
    int processedCount = 0;
    
    /**
     * Runs on the UI thread once a scan found messages: multiple-choice mode lets the ListView
     * track checks itself, the adapter is built from the scanner's list, and every row starts
     * checked.
     */
    final void setupListView() {
        listView = (ListView) findViewById(R.id.item_list);

        listView.setItemsCanFocus(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setCacheColorHint(0);
        listView.setOnItemClickListener(itemClickListener);

        // Must come before setAdapter, because it creates the adapter and sets the itemCount the
        // title uses.
        loadSpamList();

        listView.setAdapter(adapter);

        updateTitle(itemCount);
        selectAll();
    }

    /**
     * Precondition: callCur is already on its first row, because the do-while reads before moving;
     * clearSpamSms ensures this with moveToFirst. Each row is copied into SmsDB and then deleted
     * through spamChecker, and the cursor is closed here.
     */
    private void importSmsFromCursor(Cursor callCur) {
        long id;
        String sendText = null;
        String address = null;
        String personName = null;
        long date = 0;
        String sendTime = null;
        int read = 0;

        if (callCur != null && callCur.getCount() > 0) {
            do {
                processedCount++;

                sendText = callCur.getString(callCur.getColumnIndex("body"));
                date = callCur.getLong(callCur.getColumnIndex("date"));
                Timestamp t = new Timestamp(date);
                sendTime = t.toString();
                // Timestamp.toString gives hh:mm:ss plus fractional seconds, so cutting at the
                // last colon keeps the time to the minute; for example 14:05:09.0 becomes 14:05.
                sendTime = sendTime.substring(0, sendTime.lastIndexOf(':'));
                address = callCur.getString(callCur.getColumnIndex("address"));
                read = callCur.getInt(callCur.getColumnIndex("read"));
                personName = contactNameResolver.getContactName(address);
                // A lookup that yields null or only whitespace falls back to the raw address, so
                // the name column holds the number instead of a blank.
                if (personName==null || personName.trim().equals("")) {
                    personName = address;
                }
                ContentValues initialValues = new ContentValues();
                initialValues.put("body", sendText);
                initialValues.put("address", address);
                initialValues.put("name", personName);
                initialValues.put("date", date);
                initialValues.put("time", sendTime);
                initialValues.put("read", read);
                initialValues.put("groupid", 0);
                initialValues.put("type", 1);

                // The copy is written before the delete, so a failed delete leaves the message in
                // both places rather than in neither.
                smsDb.createSms(initialValues);

                id = callCur.getLong(callCur.getColumnIndex("_id"));
                // importCount grows only when the delete reports success, while processedCount
                // above counts every row.
                if (spamChecker.deleteSms(id)) {
                    importCount++;
                }
            } while (callCur.moveToNext());

            callCur.close();
        }

        Logger.log(new Exception(), "Import SysSms Count Is  "+importCount);
    }

    final void finishActivity() {
        finish();
    }

    /**
     * Runs after a clear: detaches the adapter, removes the cleared rows from the shared list,
     * rebuilds the adapter and resets the selection so nothing stays checked.
     */
    final void refreshList() {
        listView.setAdapter(null);

        // Must run before checkedPositions.clear below, since it needs the positions that were
        // just cleared.
        spamScanner.removeItems(checkedPositions);
        loadSpamList();
        listView.setAdapter(adapter);
        listView.setCacheColorHint(0);
        checkedPositions.clear();
        checkedCount = 0;
        updateTitle(itemCount);

        clearButton.setText(R.string.spam_sms_clear_now);
    }
    
    private void loadSpamList() {
        spamList = spamScanner.getSpamList();
        adapter = new com.jallaren.cm.privacy.SpamSmsAdapter(this, spamList);
        itemCount = adapter.getCount();
    }


    /**
     * Rebuilds the positions from the ListView's own check states, ascending and without
     * duplicates, so the clear acts on exactly what is checked whatever the running tallies say.
     */
    final void collectCheckedItems() {
        checkedPositions.clear();

        for (int i = 0; i < listView.getCount(); i++) {
            if (listView.isItemChecked(i)) {
                checkedPositions.add(i);
            }
        }
    }

    /**
     * Recounts checked rows from the ListView instead of trusting the running tally.
     */
    final void countCheckedItems() {
        checkedCount = 0;
        for (int i = 0; i < listView.getCount(); i++) {
            if (listView.isItemChecked(i)) {
                checkedCount++;
            }
        }
    }
    /**
     * Checks every row and counts them; with 3 rows the button reads the clear label followed by
     * (3). With no rows the label is left as it was.
     */
    private void selectAll() {
        checkedCount = 0;
        for (int i = 0; i < listView.getCount(); i++) {
            listView.setItemChecked(i, true);
            checkedPositions.add(i);
            checkedCount++;
            }
        if (checkedCount > 0) {
            clearButton.setText(getResources().getString(
                    R.string.spam_sms_clear_now)+"("+checkedCount+")");
        }
    }

    /**
     * Unchecks every row and resets the selection state, then shows the clear label with no count.
     */
    private void deselectAll() {
        for (int i = 0; i < listView.getCount(); i++) {
            listView.setItemChecked(i, false);
            checkedPositions.clear();
            checkedCount = 0;
        }

        clearButton.setText(getResources().getString(
                R.string.spam_sms_clear_now));
    }

    /**
     * The count shown is the number of rows in the list, not the number checked; zero or less
     * shows the bare title.
     */
    protected void updateTitle(int counter) {
        TextView titleText = (TextView) findViewById(R.id.title_name);
    	titleText.setText(R.string.spam_sms_title);
        if (counter > 0) {
            titleText.setText(getString(R.string.spam_sms_title)+"("+counter+")");
        }else {
            titleText.setText(R.string.spam_sms_title);
        }
    }

    private final View.OnClickListener notClearListener = new View.OnClickListener() {
        
        public void onClick(View v) {
            finishActivity();
        }
    };

    /**
     * Clearing needs at least one checked row; otherwise a toast is shown and nothing runs.
     */
    private final View.OnClickListener clearListener = new View.OnClickListener() {
        
        public void onClick(View v) {
            if (checkedCount > 0) {
                new DeleteSmsTask().execute();
            } else {
                Toast.makeText(SpamSMSClearActivity.this, 
                        R.string.import_select_empty, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        
        // The ListView has already toggled the row when this runs, so isItemChecked gives the new
        // state; a checked row raises the tally and an unchecked one lowers it.
        public void onItemClick(AdapterView<?> l, View v, int position, long id) {
            if (listView.isItemChecked(position)) {
                checkedCount++;
                checkedPositions.add(position);
                
            } else {
                checkedCount--;
                // Integer.valueOf selects the object overload, which removes the position value
                // rather than the element at that index.
                checkedPositions.remove(Integer.valueOf(position));
            }
            updateTitle(itemCount);

            if (checkedCount > 0) {
                clearButton.setText(getResources().getString(
                        R.string.spam_sms_clear_now)+"("+checkedCount+")");
            } else {
                clearButton.setText(R.string.spam_sms_clear_now);
            }
        }
    };

    /**
     * Lets the scanner thread reach the UI: the message carries an event code and a value, either
     * a percent or the task kind, to handler.
     */
    public void sendUiMessage(int message, int value) {
        Message msg = new Message();
        msg.what = message;
        msg.arg1 = value;
        handler.sendMessage(msg);
    }

    /**
     * Created when the activity is constructed, so it runs on the main thread and may touch
     * dialogs and views.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SpamScanner.EVENT_MESSAGE_SCANING:
                // arg1 is the scan percent sent from SpamScanner.run.
                progressDialog.setMessage(getString(R.string.analyzing_spam_sms, msg.arg1));
                break;
            case SpamScanner.EVENT_MESSAGE_WRITING:
                progressDialog.setMessage(getString(R.string.clearing_spam_sms, msg.arg1));
                break;
            case SpamScanner.EVENT_MESSAGE_RESTORE_FINISH:
                // SCAN_TASK marks the end of the inbox scan; with no matches the no-spam dialog
                // replaces the progress dialog, otherwise the list is built.
                if (msg.arg1 == SpamScanner.SCAN_TASK) {
                    if (itemCount == 0) {
                        removeDialog(0);
                        showDialog(1);
                    } else {
                        removeDialog(0);
                        setupListView();
                    }
                } else {
                    removeDialog(2);
                    showDialog(4);
                    refreshList();
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * showDialog(0) creates the dialog at once, so progressDialog is set before the handler can
     * process any scanner message.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_spam_clear);
        updateTitle(0);


        smsDb = SmsDB.getInstance();
        contactNameResolver = new com.jallaren.ContactCounter();
        spamChecker = com.jallaren.SmsSender.getInstance(this);
        spamConfig = new com.jallaren.cm.settings.AppSettings();
        // Must be read before the scanner thread starts, since run uses it to bound the scan.
        scanLimit = spamConfig.getScanLimit();

        clearButton = (Button) findViewById(R.id.left_button);
        clearButton.setText(R.string.spam_sms_clear_now);
        clearButton.setOnClickListener(clearListener);

        Button leftButton;
        // The layout's right button, despite the local name, is the one that closes the activity
        // without clearing.
        leftButton = (Button) findViewById(R.id.right_button);
        leftButton.setText(R.string.not_clear_now);
        leftButton.setOnClickListener(notClearListener);

        // Dialog 0 is the scan progress; handler progress messages update it through
        // progressDialog, and the scan's end removes it.
        showDialog(0);
        spamScanner = new SpamScanner(this, handler);
        spamScanner.start();
    }

    /**
     * Dialog ids: 0 scan progress, 1 no spam found, 2 clear progress, 3 and 4 clear summaries.
     * Each ProgressDialog case replaces progressDialog, so later progress messages go to the
     * newest one.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case 0:
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.analyzing_spam_sms, 0));
            // Not cancelable, so the progress cannot be dismissed while the worker is still
            // running.
            progressDialog.setCancelable(false);

            return progressDialog;
        case 1:
            AlertDialog alertDialog = new AlertDialog.Builder(this)
            .setTitle(getString(R.string.no_spam_sms_title))
            .setMessage(R.string.no_spam_sms_tip)
            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Nothing was found to clear, so the activity closes.
                    finish();
                }
            })
            .create();

            return alertDialog;
        case 2:
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.clearing_spam_sms, 0));
            progressDialog.setCancelable(false);

            return progressDialog;
        case 3:
            // Dialogs 3 and 4 are removed before each summary is shown, so this text and
            // isClearAll come from the counts of the clear just done.
            String message = "";
            if (checkedCount == itemCount) {
                isClearAll = true;
                // processedCount, the rows imported by the clear, fills the string's number
                // argument.
                message = getString(R.string.clear_check_vip, processedCount);
            } else {
                isClearAll = false;
                message = getString(R.string.clear_nodele_check_vip, processedCount);
            }

            Logger.log(new Exception(), "isClearAll = "+isClearAll);
            AlertDialog alertDialog2 = new AlertDialog.Builder(this)
            .setTitle(getString(R.string.clear_finish))
            .setMessage(message)
            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            })
            .create();

            return alertDialog2;
        case 4:
            String message2 = "";
            if (checkedCount == itemCount) {
                isClearAll = true;
                message2 = getString(R.string.clear_check, processedCount);
            } else {
                isClearAll = false;
                message2 = getString(R.string.clear_nodele_check, processedCount);
            }

            Logger.log(new Exception(), "isClearAll = "+isClearAll);
            AlertDialog alertDialog3 = new AlertDialog.Builder(this)
            .setTitle(getString(R.string.clear_finish))
            .setMessage(message2)
            .setPositiveButton(R.string.btn_view_detail, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // View detail only closes the dialog, leaving the activity open on the
                    // refreshed list; the other button also closes the activity.
                    dialog.dismiss();
                }
            })
            .setNegativeButton(R.string.switch_off, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            })
            .create();

            return alertDialog3;
        default:
            return super.onCreateDialog(id);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Menu ids 1 to 3 map to clear, select all and deselect all in onOptionsItemSelected.
        menu.add(0, 1, 0, getString(R.string.spam_sms_clear_now)).setIcon(R.drawable.ic_menu_clean);
        menu.add(0, 2, 1, getString(R.string.select_all)).setIcon(R.drawable.ic_menu_checkall);
        menu.add(0, 3, 2, getString(R.string.cancel_select_all)).setIcon(R.drawable.ic_menu_uncheckall);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch(item.getItemId()) {
            case 1:
                // Same guard as the clear button.
                if (checkedCount > 0) {
                    new DeleteSmsTask().execute();
                } else {
                    Toast.makeText(this, R.string.import_select_empty, Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                selectAll();
                break;
            case 3:
                deselectAll();
                break;
        }
        return true;
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker; the
     * checked counts are compared in onPostExecute before refreshList resets them.
     */
    class DeleteSmsTask extends AsyncTask<Integer, Void, String> {
        @Override
        protected void onPreExecute() {
            showDialog(2);
        }
        @Override
        protected String doInBackground(Integer... arg0) {
            // Resets processedCount and posts 0 percent before any import starts.
            spamScanner.prepareClear();
            // Must precede clearSpamSms, which walks checkedPositions.
            collectCheckedItems();
            spamScanner.clearSpamSms();
            return null;
        }
        @Override
        protected void onPostExecute(String arg0) {
            // Dialogs 3 and 4 are removed so whichever is shown is rebuilt for this clear.
            removeDialog(2);
            removeDialog(3);
            removeDialog(4);
            // All rows checked picks summary 4, otherwise 3.
            if (checkedCount == itemCount) {
                showDialog(4);
            } else {
                showDialog(3);
            }
            // Comes after showDialog, so the summary is built before the counts are reset.
            refreshList();
        }
    }

    /**
     * Scans the inbox for spam with the guard's filter, and clears the chosen messages into the
     * spam box. Reports through activity.sendUiMessage.
     */
    static final class SpamScanner extends Thread {
        /**
         * Event codes for sendUiMessage: scan progress, clear progress and finish.
         */
        static final int EVENT_MESSAGE_SCANING = 1;
        static final int EVENT_MESSAGE_WRITING = 2;
        static final int EVENT_MESSAGE_RESTORE_FINISH = 3;
        /**
         * arg1 value on the finish event that marks the inbox scan.
         */
        static final int SCAN_TASK = 1;

        private final SpamSMSClearActivity activity;
        /**
         * Filled by run and shared with the activity through getSpamList; removeItems and
         * clearSpamSms index it by list position.
         */
        private final List spamList = new ArrayList();

        /**
         * The handler argument is not kept; events go through activity.sendUiMessage.
         */
        SpamScanner(SpamSMSClearActivity activity, Handler handler) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // With a null cursor nothing is scanned and the list stays empty, so the finish event
            // leads to the no-spam dialog.
            Cursor cursor = activity.spamChecker.queryInbox();
            if (cursor != null) {
                SmsFilterEngine engine = new SmsFilterEngine(activity);
                // Scanning stops at scanLimit or the end of the inbox, whichever comes first; if
                // either is zero the loop body never runs, so the percent division below never
                // divides by zero.
                int total = Math.min(cursor.getCount(), activity.scanLimit);
                for (int i = 0; i < total && cursor.moveToNext(); i++) {
                    SmsInfo info = new SmsInfo();
                    info.id = cursor.getLong(cursor.getColumnIndex("_id"));
                    info.number = cursor.getString(cursor.getColumnIndex("address"));
                    info.body = cursor.getString(cursor.getColumnIndex("body"));
                    info.date = cursor.getLong(cursor.getColumnIndex("date"));
                    info.read = cursor.getInt(cursor.getColumnIndex("read"));
                    // A message counts as spam when the engine returns TYPE_SPAM, TYPE_BLOCKED or
                    // ServiceState.ACTION_SPAM; any other result skips it.
                    int result = engine.check(info, info.body, 2);
                    if (result == SmsFilterEngine.TYPE_SPAM || result == SmsFilterEngine.TYPE_BLOCKED
                            || result == ServiceState.ACTION_SPAM) {
                        spamList.add(info);
                    }
                    // Percent done after this message: with total 40, the 10th message reports 10
                    // * 100 / 40 = 25.
                    activity.sendUiMessage(EVENT_MESSAGE_SCANING, (i + 1) * 100 / total);
                }
                cursor.close();
            }
            // Set before the finish event is sent, so the handler's zero check sees this scan's
            // count.
            activity.itemCount = spamList.size();
            activity.sendUiMessage(EVENT_MESSAGE_RESTORE_FINISH, SCAN_TASK);
        }

        /**
         * Returns the scanner's own field, so callers hold the same list the scanner fills and
         * removeItems changes.
         */
        List getSpamList() {
            return spamList;
        }

        /**
         * Drops the rows at the given list positions, which have been cleared.
         */
        void removeItems(Vector positions) {
            // Sorted highest first so each removal leaves the lower positions on the same rows;
            // positions 1 and 3 remove index 3, then index 1. Positions past the end are skipped.
            List sorted = new ArrayList(positions);
            Collections.sort(sorted, Collections.reverseOrder());
            for (Object position : sorted) {
                int index = ((Integer) position).intValue();
                if (index < spamList.size()) {
                    spamList.remove(index);
                }
            }
        }

        /**
         * Runs on the task's worker thread before the checked positions are collected.
         */
        void prepareClear() {
            activity.processedCount = 0;
            activity.sendUiMessage(EVENT_MESSAGE_WRITING, 0);
        }

        /**
         * Moves each checked message from the inbox into the spam box.
         */
        void clearSpamSms() {
            // These are the positions rebuilt by collectCheckedItems; with none the loop does
            // nothing.
            int total = activity.checkedPositions.size();
            for (int i = 0; i < total; i++) {
                // The list position is used directly as an index into spamList.
                SmsInfo info = (SmsInfo) spamList.get(((Integer) activity.checkedPositions.get(i)).intValue());
                Cursor cursor = activity.spamChecker.getSmsCursor(info.id);
                // Only a cursor that reaches a first row goes to importSmsFromCursor, which closes
                // it; an empty cursor is closed here and that message is neither copied nor
                // deleted.
                if (cursor != null && cursor.moveToFirst()) {
                    activity.importSmsFromCursor(cursor);
                } else if (cursor != null) {
                    cursor.close();
                }
                // Percent of checked messages handled; with 4 checked, the second reports 2 * 100
                // / 4 = 50.
                activity.sendUiMessage(EVENT_MESSAGE_WRITING, (i + 1) * 100 / total);
            }
        }
    }
}
