/*
 * Shows the phone's SMS inbox as a multi-select list and moves the checked messages into the spam
 * message store. Loading runs off the main thread: LoadSmsTask (or LoadSmsThread with handler
 * message 2) calls loadInbox to query the inbox and fill ContactNameMap.names, then bindList
 * attaches a CursorAdapter on the main thread. An import first copies each checked row on the main
 * thread into importRows, importedIds and addresses. ImportSmsThread then writes those rows to
 * smsDb, deletes them from the inbox and posts message 1. ImportSmsListHandler then finishes when
 * every sender is already in group 11, and otherwise shows dialog 1, whose confirm button adds the
 * senders to that group.
 */
package com.jallaren.cm;

import java.util.Date;
import java.text.DateFormat;
import android.widget.CursorAdapter;
import android.view.ViewGroup;
import android.view.LayoutInflater;
import android.os.Message;
import android.content.DialogInterface;
import android.content.Context;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallaren.ContactCounter;
import com.jallaren.SmsSender;
import com.jallaren.cm.db.BlackWhiteDb;
import com.jallaren.cm.db.SmsDB;
import com.jallaren.cm.db.StatisticsLogger;
import com.jallaren.cm.service.ControlService;
import com.jallaren.mm.R;

import java.sql.Timestamp;
import java.util.Vector;

public class ImportSmsList extends Activity {
  private static SmsDB smsDb;
  
  /**
   * The scratch fields from readFlag to smsId are overwritten by each buildSmsValues call, so they
   * hold only the last row read.
   */
  private int readFlag;
  private int threadId;
  private String address;
  private String body;
  private String time;
  
  private long date;
  private long smsId;
  
  ListView listView;
  private Button rightButton;
  Button leftButton;
  private TextView emptyView;
  
  ProgressDialog selectProgress;
  ProgressDialog waitDialog;
  
  private String contactName;
  ContactNameMap contactNames;
  /**
   * Inbox cursor, assigned by loadInbox on a background thread, read by the adapter and closed in
   * onDestroy.
   */
  Cursor cursor;
  
  /**
   * Group that ConfirmClickListener writes senders into; checkImported reads group 11 by its
   * literal value.
   */
  int groupType = 11;
  
  private String timestamp;
  private SmsSender smsCache;
  
  ContactCounter settings;
  
  static BlackWhiteDb spamDb;
  
  /**
   * Number of checked rows in the current import, shown in dialog 1 and in the finishing toast.
   */
  int importCount = 0;
  
  private Vector checkedIds = new Vector();
  /**
   * Positions filled by collectChecked; startImport reads them to build the rows.
   */
  Vector checkedPositions = new Vector();
  /**
   * importedIds and importRows are filled in the same order, so index i in each refers to the same
   * message; ImportSmsThread relies on this pairing.
   */
  private Vector importedIds = new Vector();
  private Vector importRows = new Vector();
  
  /**
   * Distinct sender addresses of the current import, read by checkImported and
   * ConfirmClickListener.
   */
  Vector addresses = new Vector();
  
  ContentValues values = new ContentValues();
  
  /**
   * Created on the main thread during construction, so messages posted from worker threads do
   * their UI work there.
   */
  Handler handler = new ImportSmsListHandler(this);
  
  private LoadSmsTask loadTask;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.two_btn_at_bottom);
    setTitleText();
    
    smsCache = SmsSender.getInstance(this);
    settings = new ContactCounter();
    smsDb = SmsDB.getInstance();
    spamDb = BlackWhiteDb.getInstance();
    ControlService.unregisterSmsObserver();

    // An AsyncTask can run only once, so a new one is made in each onCreate; onDestroy cancels it.
    loadTask = new LoadSmsTask(this);

    waitDialog = new ProgressDialog(this);
    waitDialog.setProgress(1);
    waitDialog.setMessage(getString(R.string.wait));
    
    bindViews();
    
    // The wait dialog stays up until bindList or onDestroy dismisses it.
    waitDialog.show();
    // The parameter array is empty because doInBackground ignores its arguments.
    loadTask.execute(new Integer[0]);
  }

  private void bindViews() {
    listView = (ListView) findViewById(R.id.item_list);
    emptyView = (TextView) findViewById(R.id.empty);
    emptyView.setText(R.string.inbox_sms_empty);
    
    leftButton = (Button) findViewById(R.id.left_button);
    leftButton.setText(R.string.import_select);
    leftButton.setOnClickListener(selectClick);
    
    rightButton = (Button) findViewById(R.id.right_button);
    rightButton.setText(R.string.cancel);
    rightButton.setOnClickListener(cancelClick);
  }
  
  private final View.OnClickListener cancelClick = new CloseScreenListener(this);
  final AdapterView.OnItemClickListener itemClick = new ItemClickListener(this);
  
  private final View.OnClickListener selectClick = new SelectClickListener(this);
  
  /**
   * Called only after countChecked returns more than zero, from the select button or from menu
   * item 1.
   */
  final void startImport() {
    collectChecked();
    final int count = checkedPositions.size();
    importCount = count;
    
    StatisticsLogger.log(this, 300, Integer.valueOf(importCount));
    
    // ImportSmsListHandler dismisses this progress dialog when message 1 arrives.
    showProgress();
    // Clearing the three lists first means a second import does not carry over rows from the
    // first.
    addresses.clear();
    importedIds.clear();
    importRows.clear();
    for (int i = 0; i < count; i++) {
      // buildSmsValues returns the shared values object, so each row is copied into a new
      // ContentValues before the next call overwrites it. Example: with positions 2 and 5 checked,
      // importRows ends with two independent copies and importedIds with the two matching _id
      // values.
      importRows.add(new ContentValues(buildSmsValues((Integer) checkedPositions.get(i))));
    }
    // The thread starts only after every row has been read from the cursor on the main thread, so
    // it works from the lists alone and not from the list view.
    new ImportSmsThread(this, count).start();
  }
  
  /**
   * Reads one row at a list position into the shared `values` field, which is cleared on every
   * call. The returned object is overwritten by the next call, so each result must be used before
   * the next row is built. Side effects: the row id goes into importedIds and the address goes into
   * addresses once; ImportSmsThread marks the row through smsCache.
   */
  private ContentValues buildSmsValues(int index) {
    // On a CursorAdapter list this returns the shared cursor moved to that position, so the reads
    // below refer to that row.
    Cursor cursor = (Cursor) listView.getItemAtPosition(index);
    
    body = cursor.getString(cursor.getColumnIndex("body"));
    
    date = cursor.getLong(cursor.getColumnIndex("date"));
    timestamp = new Timestamp(date).toString();
    // Timestamp.toString gives yyyy-mm-dd hh:mm:ss.f; cutting at the last colon drops the seconds
    // and fraction, leaving yyyy-mm-dd hh:mm.
    time = timestamp.substring(0, timestamp.lastIndexOf(':'));
    address = cursor.getString(cursor.getColumnIndex("address"));
    threadId = cursor.getInt(cursor.getColumnIndex("thread_id"));
    readFlag = cursor.getInt(cursor.getColumnIndex("read"));
    smsId = cursor.getLong(cursor.getColumnIndex("_id"));
    
    // One id is added per call, so importedIds grows in step with importRows in startImport.
    importedIds.add(smsId);
    // Each address is kept once, even when several checked messages share a sender.
    if (!addresses.contains(address)) {
      addresses.add(address);
    }
    // This is null when loadInbox found no contact for the address, and the null is stored under
    // name.
    contactName = (String) ContactNameMap.names.get(address);
    
    values.clear();
    values.put("body", body);
    values.put("address", address);
    values.put("name", contactName);
    values.put("date", date);
    values.put("time", time);
    values.put("read", readFlag);
    values.put("groupid", 0);
    values.put("threadid", threadId);
    values.put("type", 1);
    return values;
  }
  
  /**
   * Scans every list position on each call, so the cost grows with the inbox size.
   */
  final int countChecked() {
    int selected = 0;
    final int count = listView.getCount();
    for (int i = 0; i < count; i++) {
      if(listView.isItemChecked(i)) {
        selected++;
      }
    }
    return selected;
  }
  
  /**
   * Stores the row ids of the checked positions; with a CursorAdapter these are the _id column
   * values.
   */
  final void saveCheckedIds() {
    checkedIds.clear();
    int count = listView.getCount();
    for (int i = 0; i < count; i++) {
      if(listView.isItemChecked(i)) {
        long itemId = listView.getItemIdAtPosition(i);
        checkedIds.add(itemId);
      }
    }
  }

  /**
   * Rebuilds both checked lists from the current check state; startImport reads the positions.
   */
  private void collectChecked() {
    checkedPositions.clear();
    checkedIds.clear();
    final int count = listView.getCount();
    for (int i = 0; i < count; i++) {
      if(listView.isItemChecked(i)) {
        checkedPositions.add(i);
        
        long id = listView.getItemIdAtPosition(i);
        checkedIds.add(id);
      }
    }
  }
  
  /**
   * Alternative to LoadSmsTask: it runs loadInbox on a plain thread and hands the binding to the
   * handler through message 2.
   */
  final void loadSmsAsync() {
    Thread loadThread = new LoadSmsThread(this);
    loadThread.start();
  }
  
  private void setTitleText() {
    TextView title = (TextView) findViewById(R.id.title_3_name);
    title.setText(getString(R.string.import_spam_sms_title));
  }

  /**
   * Puts the row count in the title; updateEmptyState calls it after the adapter is set.
   */
  private void updateTitle() {
    TextView title = (TextView) findViewById(R.id.title_3_name);
    title.setText(getString(R.string.import_spam_sms_numbers_title, listView.getCount()));
  }
  
  /**
   * Made non-cancelable so the back key cannot dismiss it while ImportSmsThread is running.
   */
  private void showProgress() {
    selectProgress = new ProgressDialog(ImportSmsList.this);
    selectProgress.setMessage(getString(R.string.import_spam_sms_progress_dailog_content_default));
    selectProgress.setIndeterminate(true);
    selectProgress.setCancelable(false);
    selectProgress.show();
  }
  
  // 1 when every imported address is already in group 11, otherwise 2
  final int checkImported() {
    int flag = 2;
    
    Vector existingInDb = spamDb.getNumbers(11);
    // The size check makes an empty group 11 yield 2. Example: addresses {A, B} with group 11
    // holding {A} fails containsAll, giving 2 and dialog 1; group 11 holding {A, B, C} gives 1.
    if (existingInDb.containsAll(addresses) && existingInDb.size() != 0) {
      flag = 1;
    }
    return flag;
  }
  
  @Override
  protected Dialog onCreateDialog(int id) {
    AlertDialog dialog = null;
    switch (id) {
    case 1:
      dialog = new AlertDialog.Builder(this).setTitle(R.string.improt_sms_dialog_remind).setMessage(getString(R.string.import_sms_dialog_content, importCount))
          .setPositiveButton(R.string.confirm, new ConfirmClickListener(this))
          .setNegativeButton(R.string.cancel, new CloseScreenListener(this))
          .setOnCancelListener(new CloseScreenListener(this)).create();
      break;
      
    case 4:
      ProgressDialog progress = new ProgressDialog(ImportSmsList.this);
      progress.setMessage(getString(R.string.import_spam_sms_progress_dailog_content_default));
      progress.setIndeterminate(true);
      progress.setCancelable(false);
      dialog = progress;
      break;
      
    default:
      break;
    }
    return dialog;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    // Item ids 1 to 3 are the ids matched in onOptionsItemSelected.
    menu.add(0, 1, 0, R.string.import_select).setIcon(R.drawable.ic_menu_import);
    menu.add(0, 2, 0, R.string.select_all).setIcon(R.drawable.ic_menu_checkall);
    menu.add(0, 3, 0, R.string.cancel_select).setIcon(R.drawable.ic_menu_uncheckall);
    return true;
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean flag = false;
    switch (item.getItemId()) {
    case 1:
      // Same check as SelectClickListener: when nothing is checked, a toast is shown instead of
      // starting an import.
      if (countChecked() > 0) {
        startImport();
      } else {
        Toast.makeText(this, R.string.import_select_empty, Toast.LENGTH_SHORT).show();
      }
      flag = true;
      break;
      
    case 2:
      final int count = listView.getCount();
      for(int ii = 0; ii < count; ii++) {
        listView.setItemChecked(ii, true);
      }
      // The label shows the total row count, since every row is now checked.
      leftButton.setText(getString(R.string.import_select_numbers, count));
      flag = true;
      break;
    case 3:
      for(int ii = 0; ii < listView.getCount(); ii++) {
        listView.setItemChecked(ii, false);
      }
      leftButton.setText(getResources().getString(R.string.import_select));
      flag = true;
      break;
    default:
      break;
    }
    return flag;
  }
  
  @Override
  protected void onDestroy() {
    // cancel(false) lets a running doInBackground finish, but AsyncTask then skips onPostExecute,
    // so bindList does not run on a destroyed activity.
    loadTask.cancel(false);
    waitDialog.dismiss();
    super.onDestroy();
    // The cursor is null when onDestroy runs before loadInbox has assigned it.
    if (cursor != null) {
     cursor.close();
    }
  }
  
  final void loadCursor() {
    // The query may return null; loadInbox replaces a null result with an empty cursor.
    cursor = smsCache.queryInbox();
  }
  
  final void updateEmptyState() {
    updateTitle();
    // With no rows, the empty text is shown and both buttons are disabled.
    if (listView.getCount() == 0) {
      emptyView.setVisibility(View.VISIBLE);
      leftButton.setEnabled(false);
      rightButton.setEnabled(false);
    } else {
      emptyView.setVisibility(View.INVISIBLE);
      leftButton.setEnabled(true);
      rightButton.setEnabled(true);
    }
  }

  /**
   * Inbox rows with a check box: sender, text, time and the unread mark.
   */
  static void bindList(final ImportSmsList activity) {
    // Runs on the main thread, from LoadSmsTask.onPostExecute or from handler message 2, because
    // it touches views.
    final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    // autoRequery is false, so the adapter does not requery the cursor when the content changes.
    activity.listView.setAdapter(new CursorAdapter(activity, activity.cursor, false) {
      @Override
      public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.import_sms_item, parent, false);
      }

      @Override
      public void bindView(View view, Context context, Cursor cursor) {
        String address = cursor.getString(cursor.getColumnIndex("address"));
        // Falls back to the raw address when loadInbox found no contact name.
        String name = (String) ContactNameMap.names.get(address);
        ((ImportSmsItemView) view).bind(context, cursor.getString(cursor.getColumnIndex("body")), name == null ? address : name,
            dateFormat.format(new Date(cursor.getLong(cursor.getColumnIndex("date")))), cursor.getInt(cursor.getColumnIndex("read")));
      }
    });
    activity.listView.setItemsCanFocus(false);
    // Multiple choice mode lets isItemChecked track the check boxes that countChecked and
    // collectChecked read.
    activity.listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    activity.listView.setOnItemClickListener(activity.itemClick);
    activity.updateEmptyState();
    activity.waitDialog.dismiss();
  }

  /**
   * Reads the inbox and the senders' contact names.
   */
  static void loadInbox(ImportSmsList activity) {
    // Runs on a background thread and only fills the cursor field and the shared name map, leaving
    // the views alone.
    activity.loadCursor();
    if (activity.cursor == null) {
      // An empty cursor with the columns read later replaces a null query result, so bindList and
      // buildSmsValues need no null checks.
      activity.cursor = new android.database.MatrixCursor(new String[] { "_id", "address", "body", "date", "read", "thread_id" });
    }
    while (activity.cursor.moveToNext()) {
      String address = activity.cursor.getString(activity.cursor.getColumnIndex("address"));
      // Each distinct address is looked up once; rows with a null address or an address already in
      // the map are skipped.
      if (address != null && !ContactNameMap.names.containsKey(address)) {
        String name = activity.settings.lookupName(address);
        if (name != null) {
          ContactNameMap.names.put(address, name);
        }
      }
    }
    // Rewinds the cursor to before the first row, undoing the position change from the scan.
    activity.cursor.moveToPosition(-1);
  }

  static final class LoadSmsTask extends android.os.AsyncTask<Integer, Void, Cursor> {
    private final ImportSmsList activity;

    LoadSmsTask(ImportSmsList activity) {
      this.activity = activity;
    }

    @Override
    protected Cursor doInBackground(Integer... params) {
      loadInbox(activity);
      return activity.cursor;
    }

    @Override
    protected void onPostExecute(Cursor cursor) {
      bindList(activity);
    }
  }

  static final class LoadSmsThread extends Thread {
    private final ImportSmsList activity;

    LoadSmsThread(ImportSmsList activity) {
      this.activity = activity;
    }

    @Override
    public void run() {
      loadInbox(activity);
      activity.handler.sendEmptyMessage(2);
    }
  }

  /**
   * Moves the checked inbox messages into the spam box, then reports message 1 with the count.
   */
  static final class ImportSmsThread extends Thread {
    private final ImportSmsList activity;
    private final int count;

    ImportSmsThread(ImportSmsList activity, int count) {
      this.activity = activity;
      this.count = count;
    }

    @Override
    public void run() {
      // Both lists are read by the same index, which relies on startImport having filled them pair
      // by pair.
      for (int i = 0; i < count; i++) {
        activity.smsCache.markImported((Long) activity.importedIds.get(i));
        smsDb.createSpamSms((ContentValues) activity.importRows.get(i));
      }
      // Deletion from the inbox starts only after every row has been marked and written to the
      // spam store.
      for (Object id : activity.importedIds) {
        activity.smsCache.deleteSms((Long) id);
      }
      // arg1 carries the count, but the handler reads the activity's fields instead.
      activity.handler.sendMessage(activity.handler.obtainMessage(1, count, 0));
    }
  }

  /**
   * 1: the import ended; 2: the inbox was read by LoadSmsThread.
   */
  static final class ImportSmsListHandler extends Handler {
    private final ImportSmsList activity;

    ImportSmsListHandler(ImportSmsList activity) {
      this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
      // Message 2 binds the list loaded by LoadSmsThread; codes other than 1 and 2 are ignored.
      if (msg.what == 2) {
        bindList(activity);
        return;
      }
      if (msg.what != 1) {
        return;
      }
      if (activity.selectProgress != null) {
        activity.selectProgress.dismiss();
      }
      // When all senders are already in group 11, the screen closes with a toast; otherwise dialog
      // 1 asks whether to add them.
      if (activity.checkImported() == 1) {
        Toast.makeText(activity, activity.getString(R.string.import_sms_dialog_content, activity.importCount), Toast.LENGTH_SHORT).show();
        activity.finish();
      } else {
        activity.showDialog(1);
      }
    }
  }

  static final class SelectClickListener implements View.OnClickListener {
    private final ImportSmsList activity;

    SelectClickListener(ImportSmsList activity) {
      this.activity = activity;
    }

    public void onClick(View v) {
      if (activity.countChecked() > 0) {
        activity.startImport();
      } else {
        Toast.makeText(activity, R.string.import_select_empty, Toast.LENGTH_SHORT).show();
      }
    }
  }

  static final class ItemClickListener implements AdapterView.OnItemClickListener {
    private final ImportSmsList activity;

    ItemClickListener(ImportSmsList activity) {
      this.activity = activity;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // Recounts every position after each tap and puts the count on the select button, or the
      // plain label when the count is zero.
      int count = activity.countChecked();
      activity.leftButton.setText(count > 0 ? activity.getString(R.string.import_select_numbers, count)
          : activity.getString(R.string.import_select));
    }
  }

  /**
   * Adds the senders of the moved messages to the black list.
   */
  static final class ConfirmClickListener implements DialogInterface.OnClickListener {
    private final ImportSmsList activity;

    ConfirmClickListener(ImportSmsList activity) {
      this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
      // Each distinct address from the last import is written to group groupType.
      for (Object address : activity.addresses) {
        String number = (String) address;
        String name = (String) ContactNameMap.names.get(number);
        ContentValues cv = new ContentValues();
        // Stores the contact name, or the number when no name was found.
        cv.put("name", name == null ? number : name);
        cv.put("phonenumber", number);
        cv.put("groupid", activity.groupType);
        spamDb.removeNumber(activity.groupType, 2, number);
        spamDb.insert(cv);
      }
      // The screen closes after the loop whether or not any address was written.
      activity.finish();
    }
  }
}
