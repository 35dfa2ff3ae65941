/*
 * A screen that lists people with hidden SMS and call-log records and lets the user erase those
 * records for the ticked people or for everyone. On resume, LoadThread reads the phone's messages
 * and call log into RecordDataBackground off the UI thread. It then posts the rows to
 * RefreshHandler, which rebuilds the list. The erase button runs prepareErase, a confirm dialog
 * and then EraseThread; the menu's erase-all path sets deleteAll instead. Both paths end in an
 * MSG_ERASED message that prunes the list and shows a result toast. The shared fields
 * selectedItems, deleteAll, the count fields and cancelRequested carry state between these steps.
 */
package com.jallaren.cm.pm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallaren.cm.pm.data.DataInitializer;
import com.jallaren.cm.pm.data.RecordDataBackground;
import com.jallaren.cm.pm.data.RecordItem;
import com.jallaren.cm.service.ControlService;
import com.jallaren.cm.settings.AppSettings;
import com.jallaren.mm.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HideAndSeekActivity extends Activity {
  /**
   * Dialog ids for showDialog.
   */
  private static final int DIALOG_CONFIRM = 3;
  private static final int DIALOG_ERASE_PROGRESS = 2;
  /**
   * Static so RecordAdapter can use it without an activity reference; it is set in onCreate and is
   * null before that.
   */
  public static Drawable defaultAvatar = null;
  private Context context;
  private ListView listView;
  private TextView emptyView;
  private Button eraseButton;
  CheckBox smsCheckBox;
  CheckBox callLogCheckBox;
  AppSettings settings;
  private List selectedItems;
  RecordDataBackground recordDataBackground;
  ArrayList records;
  DataInitializer recordStore;
  private ProgressDialog progressDialog;
  private Dialog eraseProgressDialog;
  AlertDialog confirmDialog;
  /**
   * Chooses between the per-record erase and the whole-store erase in eraseSelectedRecords,
   * RefreshHandler and showEraseResult. prepareErase and DeleteAllCancelListener clear it;
   * showDeleteAllDialog and DeleteAllConfirmListener set it.
   */
  private boolean deleteAll;
  private int selectedCount = 0;
  private int smsCount = 0;
  private int unreadSmsCount = 0;
  private int callLogCount = 0;
  private int missedCallCount = 0;
  private ArrayList selectedPositions = new ArrayList();

  /**
   * True only between onCreate/onResume and onPause/onStop/onDestroy; dialog show/dismiss and
   * service-triggered reloads are skipped while it is false.
   */
  boolean active = false;

  boolean progressShown = false;
  /**
   * Set from the UI thread when the erase progress dialog is dismissed, and polled by EraseThread
   * between records.
   */
  private boolean cancelRequested = false;

  /**
   * Created on the thread that builds the activity, so messages posted by LoadThread, EraseThread
   * and ControlService are handled on the UI thread.
   */
  public Handler handler = new RefreshHandler(this);

  private final AdapterView.OnItemClickListener itemClickListener = new ListItemClickListener(
      this);

  private View.OnClickListener eraseClickListener = new EraseClickListener(
      this);

  /**
   * Only TYPE_CALLOG sums call-log counts; any other type sums SMS counts. For example, records
   * with (sms 2, calls 1) and (sms 0, calls 4) give 5 for TYPE_CALLOG and 2 otherwise.
   */
  private int sumCountByType(int type) {
    int count = 0;
    RecordItem item;
    Iterator iterator = this.records.iterator();
    if(type == RecordDataBackground.TYPE_CALLOG){
    	while (iterator.hasNext()) {
        item = (RecordItem) iterator.next();
        count += item.callLogCount;

      }
    } else {
    	while (iterator.hasNext()) {
        item = (RecordItem) iterator.next();
        count += item.smsCount;
      }
    }
    return count;
  }

  /**
   * A fresh adapter is set on each refresh, so the list's checked positions are not carried over
   * from the old rows.
   */
  final void refreshList() {
    RecordAdapter adapter = new RecordAdapter(this, this.records);
    this.listView.setAdapter(adapter);
    if (this.records.size() == 0)
      this.emptyView.setVisibility(View.VISIBLE);
    else {
      this.emptyView.setVisibility(View.GONE);
    }

    updateEraseButton();
  }

  private void setProgressShown(boolean shown) {
    this.progressShown = shown;
  }

  private void startLoading() {
    showProgressDialog();
    LoadThread thread = new LoadThread(this);
    thread.start();
  }

  /**
   * With three rows ticked, the label becomes the delete_select_history text followed by "(3)";
   * with none ticked, it is the plain text.
   */
  final void updateEraseButton() {
    String label = getString(R.string.delete_select_history);
    int itemCount = countCheckedItems();
    if (itemCount > 0) {
      label = new StringBuilder().append(label).append("(").append(itemCount)
          .append(")").toString();
    }
    this.eraseButton.setText(label);
  }

  private void createProgressDialog() {
    this.progressDialog = new ProgressDialog(this);
    this.progressDialog.setTitle(R.string.load);
    this.progressDialog.setMessage(getString(R.string.load_msg));
    this.progressDialog.setIndeterminate(true);
    // Cancelling the load dialog closes the whole screen instead of showing a partial list.
    this.progressDialog.setOnCancelListener(new LoadCancelListener(this));
  }

  /**
   * The guards keep show from running after the activity has paused or stopped, and keep it from
   * showing the dialog twice.
   */
  private void showProgressDialog() {
    if ((this.active) && (this.progressDialog != null)
        && (!this.progressDialog.isShowing()))
      this.progressDialog.show();
  }

  final void dismissProgressDialog() {
    if ((this.active) && (this.progressDialog != null)
        && (this.progressDialog.isShowing()))
      this.progressDialog.dismiss();
  }

  final void dismissEraseDialog() {
    if ((this.active) && (this.eraseProgressDialog != null)
        && (this.eraseProgressDialog.isShowing()))
      this.eraseProgressDialog.dismiss();
  }

  /**
   * Builds a new dialog on each call and stores its checkboxes in fields, so that
   * CheckChangeListener, EraseConfirmListener and showEraseResult read the boxes of the latest
   * dialog.
   */
  private void showEraseConfirmDialog() {
    View layout = LayoutInflater.from(this).inflate(R.layout.erase_select, null);

    TextView messageTextView = (TextView) layout.findViewById(R.id.message);
    TextView hintTextView = (TextView) layout
        .findViewById(R.id.select_option_prompt);
    this.smsCheckBox = ((CheckBox) layout.findViewById(R.id.sms));
    this.callLogCheckBox = ((CheckBox) layout.findViewById(R.id.calllog));

    // The boxes start from the choices saved at the last confirm.
    this.smsCheckBox.setChecked(this.settings.isEraseSmsChecked());
    this.callLogCheckBox.setChecked(this.settings.isEraseCallLogChecked());

    if ((!this.smsCheckBox.isChecked()) && (!this.callLogCheckBox.isChecked()))
      hintTextView.setVisibility(View.VISIBLE);
    else {
      hintTextView.setVisibility(View.GONE);
    }

    messageTextView.setText(buildConfirmMessage());

    CheckChangeListener listener = new CheckChangeListener(this,hintTextView);

    this.callLogCheckBox.setOnCheckedChangeListener(listener);
    this.smsCheckBox.setOnCheckedChangeListener(listener);

    this.confirmDialog = new AlertDialog.Builder(this)
        .setTitle(R.string.prompt).setView(layout)
        .setPositiveButton(R.string.confirm, new EraseConfirmListener(this))
        .setNegativeButton(R.string.label_cancel, new EraseCancelListener(this))

        .create();
    this.confirmDialog.show();

    // -1 is DialogInterface.BUTTON_POSITIVE; an AlertDialog creates its buttons only once it is
    // shown, so this lookup must follow show().
    Button positiveButton = this.confirmDialog.getButton(-1);

    // Nothing to erase while both options are unchecked
    if ((positiveButton != null) && (!this.smsCheckBox.isChecked())
        && (!this.callLogCheckBox.isChecked()))
      positiveButton.setEnabled(false);
  }

  /**
   * Joins one part per non-zero count, then puts it inside confirm_delete. Only the unread and
   * missed parts get a leading space. For example, sms 4, unread 1, calls 0, missed 0 gives the
   * sms_count text, a space and the unread_sms_count text, with the selected count as the first
   * argument.
   */
  private String buildConfirmMessage() {
    String message = "";
    if (this.smsCount > 0) {
      message = message
          + getString(R.string.sms_count,
              new Object[] { Integer.valueOf(this.smsCount) });
    }
    if (this.unreadSmsCount > 0) {
      message = message
          + " "
          + getString(R.string.unread_sms_count,
              new Object[] { Integer.valueOf(this.unreadSmsCount) });
    }
    if (this.callLogCount > 0) {
      message = message
          + getString(R.string.calllog_count,
              new Object[] { Integer.valueOf(this.callLogCount) });
    }
    if (this.missedCallCount > 0) {
      message = message
          + " "
          + getString(R.string.missing_call_count,
              new Object[] { Integer.valueOf(this.missedCallCount) });
    }
    // confirm_delete takes the selected row count first and the joined detail text second.
    message = getString(R.string.confirm_delete, new Object[] {
        Integer.valueOf(this.selectedCount), message });

    return message;
  }

  /**
   * Counts every record for the erase-all warning. The dialog it shows uses a fixed message, so
   * these counts feed only showEraseResult.
   */
  private synchronized void showDeleteAllDialog() {
    resetCounts();
    // Every row in the list counts as selected here, not just the ticked ones.
    this.selectedCount = this.listView.getCount();

    this.smsCount = sumCountByType(RecordDataBackground.TYPE_MESSAGE);
    // Unread SMS and missed calls come from the store as totals, not from summing the rows.
    this.unreadSmsCount = this.recordStore.getUnreadSmsCount();
    this.callLogCount = sumCountByType(RecordDataBackground.TYPE_CALLOG);
    this.missedCallCount = this.recordStore.getMissedCallCount();

    showDialog(DIALOG_CONFIRM);
    // showDialog only queues the dialog, so this flag is set before the user can press OK or
    // Cancel.
    this.deleteAll = true;
  }

  private void resetCounts() {
    this.smsCount = 0;
    this.callLogCount = 0;
    this.selectedCount = 0;
    this.missedCallCount = 0;
    this.unreadSmsCount = 0;
  }

  /**
   * The array can keep positions whose value is false after they were unticked, so only the true
   * values are counted.
   */
  private int countCheckedItems() {
    int count = 0;
    SparseBooleanArray selected = this.listView.getCheckedItemPositions();
    for (int i = 0; i < selected.size(); i++) {
      if (selected.valueAt(i))
        count++;
    }
    return count;
  }

  /**
   * Gathers the ticked rows into selectedItems and totals their counts, which the confirm message
   * and showEraseResult read. This must run before startErase, because eraseSelectedRecords walks
   * selectedItems.
   */
  final synchronized void prepareErase() {
    RecordItem record = null;
    int position = 0;
    int index = 0;
    int added = 0;
    this.selectedItems.clear();
    resetCounts();

    this.selectedPositions.clear();
    SparseBooleanArray selected = this.listView.getCheckedItemPositions();

    // keyAt gives the list position of the index-th entry; for example, ticks at positions 0 and 5
    // add two records and two positions.
    for (index = 0; index < selected.size(); index++) {
      if (selected.valueAt(index)) {
        position = selected.keyAt(index);
        record = (RecordItem) this.listView.getItemAtPosition(position);
        this.smsCount += record.smsCount;
        this.callLogCount += record.callLogCount;
        this.selectedItems.add(record);
        this.selectedPositions.add(added++, Integer.valueOf(position));
      }
    }
    this.selectedCount = this.selectedItems.size();
    this.missedCallCount = sumMissedCalls();
    this.unreadSmsCount = sumUnreadSms();

    // An empty list does nothing; rows with none ticked show a short reminder toast (0 is
    // Toast.LENGTH_SHORT); otherwise the confirm dialog opens.
    if (this.listView.getCount() > 0)
      if (this.selectedItems.size() == 0) {
        Toast.makeText(this, R.string.toast_remind, 0).show();
      } else {
        showEraseConfirmDialog();
      }
    // This click always leads to the per-record erase, even if an erase-all was started earlier.
    this.deleteAll = false;
  }

  /**
   * A contactId of -1 marks a record with no contact, so its missed calls are looked up by number;
   * otherwise they are looked up for the whole contact.
   */
  private int sumMissedCalls() {
    int sum = 0;
    for (Iterator iterator = this.selectedItems.iterator(); iterator
        .hasNext(); ) {
      RecordItem record = (RecordItem) iterator.next();
      if (record.contactId == -1)
        sum += this.recordStore.getMissedCallCountByNumber(record.number);
      else {
        sum += this.recordStore.getMissedCallCountByContact(record.contactId);
      }
    }
    return sum;
  }

  private int sumUnreadSms() {
    int sum = 0;
    for (Iterator iterator = this.selectedItems.iterator(); iterator
            .hasNext(); ) {
      RecordItem record = (RecordItem) iterator.next();
      if (record.contactId == -1)
        sum += this.recordStore.getUnreadSmsCountByNumber(record.number);
      else {
        sum += this.recordStore.getUnreadSmsCountByContact(record.contactId);
      }
    }
    return sum;
  }



  /**
   * The erase loop checks this flag only before each record, so the record in progress finishes.
   */
  final void requestCancel() {
    this.cancelRequested = true;
  }

  /**
   * Runs eraseSelectedRecords on a worker thread; the result comes back through the handler as
   * MSG_ERASED.
   */
  final void startErase() {
    showDialog(DIALOG_ERASE_PROGRESS);
    // Closing the previous erase's progress dialog set the flag through EraseDismissListener, so
    // it is cleared here before the new thread starts.
    this.cancelRequested = false;
    new EraseThread(this).start();
  }

  /**
   * Runs on EraseThread. The per-record path reads the SMS and call-log choices from settings,
   * which EraseConfirmListener saves before startErase. For each type it deletes the store's rows
   * and clears the matching background counts. It then zeroes the record's count so RefreshHandler
   * can drop the record.
   */
  final void eraseSelectedRecords() {
    if (!this.deleteAll) {
      RecordItem record = null;
      for (Iterator iterator = this.selectedItems.iterator(); iterator
          .hasNext();) {
        // A cancel ends the loop early and clears the flag; records already handled stay erased.
        if (this.cancelRequested) {
          this.cancelRequested = false;
          return;
        }
        record = (RecordItem) iterator.next();
        // The SMS part is skipped when the option is off or the record has no messages, so its
        // count stays as it was.
        if ((this.settings.isEraseSmsChecked())&&(record.smsCount > 0)) {
            if (record.contactId == -1) {
              this.recordStore.deleteSmsByNumber(record.number);
              this.recordStore.deleteSmsRecordsByNumber(record.number);
              this.recordDataBackground
                  .clearOneMessageCountByNumber(record.number);
            } else {
              this.recordStore.deleteSmsByContact(record.contactId);
              this.recordStore.deleteSmsRecordsByContact(record.contactId);
              // Background counts are kept per number, so every number of the contact is cleared.
              List numbers = this.recordStore.getNumbersByContact(record.contactId);
              String number = null;
              for (Iterator localIterator = numbers.iterator(); localIterator
                  .hasNext();) {
                number = (String) localIterator.next();
                this.recordDataBackground
                    .clearOneMessageCountByNumber(number);
              }
            }
            // Zeroing the count here lets the list drop the record once the erase is done.
            record.smsCount = 0;
        }
        // Same steps as the SMS part, for call logs; the record leaves the list only if both
        // counts end at zero.
        if ((this.settings.isEraseCallLogChecked())&&(record.callLogCount > 0)) {
          if (record.contactId == -1) {
            this.recordStore.deleteCallLogByNumber(record.number);
            this.recordDataBackground.clearOneCallogCountByNumber(record.number);
          } else {
            this.recordStore.deleteCallLogByContact(record.contactId);
            List numbers = this.recordStore.getNumbersByContact(record.contactId);
            String number = null;
            for (Iterator localIterator = numbers.iterator(); localIterator
                .hasNext();) {
              number = (String) localIterator.next();
              this.recordDataBackground.clearOneCallogCountByNumber(number);
            }
          }
          record.callLogCount = 0;
        }

      }
    } else {
      // The erase-all path ignores the SMS and call-log options and the ticked rows.
      this.recordStore.deleteAllRecords();
      this.recordDataBackground.clearBackgroundRecord();
    }
  }

  /**
   * Uses the counts from the last prepareErase or showDeleteAllDialog, with zero for any unchecked
   * option unless all was deleted. If the confirm dialog was never built, the checkboxes are null and the counts pass
   * through unchanged.
   */
  final void showEraseResult() {
    int hiddenSmsCount = this.smsCount;
    int privateCallLog = this.callLogCount;

    if ((!this.deleteAll) && (this.smsCheckBox != null) && (!this.smsCheckBox.isChecked())) {
      hiddenSmsCount = 0;
    }

    if ((!this.deleteAll) && (this.callLogCheckBox != null) && (!this.callLogCheckBox.isChecked())) {
      privateCallLog = 0;
    }

    Toast.makeText(
            this,
            getString(R.string.delete_success, new Object[] {
                    Integer.valueOf(hiddenSmsCount), Integer.valueOf(privateCallLog)}),
            1).show();
  }

  /**
   * The field order matters. recordStore and records must exist before onResume starts loading,
   * and the dialog must be built before active turns true.
   */
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    this.context = this;
    this.settings = new AppSettings();
    this.selectedItems = new ArrayList();
    this.recordStore = new DataInitializer(this.context);
    this.records = new ArrayList();
    defaultAvatar = getResources().getDrawable(R.drawable.avatar_default);

    // 1 is Window.FEATURE_NO_TITLE; it must come before setContentView, and the layout supplies
    // its own title text.
    requestWindowFeature(1);
    setContentView(R.layout.hide_and_seek_layout);
    TextView titleName=(TextView)this.findViewById(R.id.title_name);
    titleName.setText(R.string.clear_privicy);
    this.recordDataBackground = new RecordDataBackground(this);

    this.eraseButton = ((Button) findViewById(R.id.erase_button));
    this.eraseButton.setOnClickListener(this.eraseClickListener);

    this.listView = ((ListView) findViewById(R.id.my_manager_listview));
    // 2 is ListView.CHOICE_MODE_MULTIPLE, which lets several rows be ticked and fills
    // getCheckedItemPositions.
    this.listView.setChoiceMode(2);
    this.listView.setOnItemClickListener(this.itemClickListener);
    this.listView.setCacheColorHint(0);

    this.emptyView = ((TextView) findViewById(R.id.empty_tv));
    this.emptyView.setText(R.string.empty_hideandseek_record);

    createProgressDialog();
    this.active = true;

    // Lets the service post to this screen; any message other than MSG_LOADED or MSG_ERASED
    // reloads the list.
    ControlService.setSecondUiHandler(this.handler);
  }

  /**
   * showDialog builds each id once and then reuses it, so the erase progress dialog and its
   * dismiss listener persist across erases.
   */
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    switch (id) {
      case DIALOG_ERASE_PROGRESS:
        ProgressDialog progressDialog = new ProgressDialog(this);
        dialog = progressDialog;
        progressDialog.setTitle(R.string.erase_process);
        progressDialog.setMessage(getString(R.string.erase_msg));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        // Both a user cancel and dismissEraseDialog after a finished erase go through this
        // listener and set cancelRequested.
        progressDialog.setOnDismissListener(new EraseDismissListener(this));
        this.eraseProgressDialog = dialog;
        break;
      case DIALOG_CONFIRM:
        dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.warn)
                .setMessage(R.string.delete_all_warning)
                .setPositiveButton(R.string.label_ok,
                        new DeleteAllConfirmListener(this))
                .setNegativeButton(R.string.label_cancel,
                        new DeleteAllCancelListener(this)).create();
        break;
    }

    return dialog;
  }

  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    // Item id 1 is the erase-all entry that onPrepareOptionsMenu and onOptionsItemSelected look
    // up.
    MenuItem localMenuItem = menu.add(0, 1, 0, R.string.menu_erase_all);
    localMenuItem.setIcon(R.drawable.ic_menu_clean);
    return true;
  }

  public void onDestroy() {
    super.onDestroy();
    this.active = false;
  }

  public boolean onOptionsItemSelected(MenuItem item) {
    super.onOptionsItemSelected(item);
    switch (item.getItemId()) {
    case 1:
      // With no break, this case falls to the end of the switch, which is empty.
      showDeleteAllDialog();
    }

    return true;
  }

  public void onPause() {
    super.onPause();
    this.active = false;
  }

  public boolean onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    // Erase-all is hidden while the list has no records.
    if (this.records.size() == 0)
      menu.findItem(1).setVisible(false);
    else {
      menu.findItem(1).setVisible(true);
    }

    return true;
  }

  /**
   * Reloads on every resume, so changes made while the screen was hidden appear. active must be
   * true first, or the progress dialog is not shown.
   */
  protected void onResume() {
    super.onResume();
    this.active = true;
    startLoading();
  }

  public void onStop() {
    super.onStop();
    this.active = false;
  }

  static final int MSG_LOADED = 1;
  static final int MSG_ERASED = 2;

  /** Load and erase results, and change notices from the service (any other message). */
  static final class RefreshHandler extends Handler {
    final HideAndSeekActivity a;
    RefreshHandler(HideAndSeekActivity a) { this.a = a; }
    /**
     * Runs on the UI thread, so it may change records and views.
     */
    public void handleMessage(android.os.Message msg) {
      switch (msg.what) {
      case MSG_LOADED:
        a.records.clear();
        // The loaded list replaces the old rows.
        a.records.addAll((List) msg.obj);
        a.dismissProgressDialog();
        a.refreshList();
        break;
      case MSG_ERASED:
        // A row leaves the list only when both of its counts are zero. For example, sms 3 and
        // calls 2 with only SMS ticked becomes sms 0 and calls 2, so the row stays.
        if (a.deleteAll) {
          a.records.clear();
        } else {
          for (Iterator it = a.selectedItems.iterator(); it.hasNext();) {
            RecordItem record = (RecordItem) it.next();
            if ((record.callLogCount == 0) && (record.smsCount == 0)) {
              a.records.remove(record);
            }
          }
        }
        a.dismissEraseDialog();
        a.refreshList();
        // The toast runs after refreshList, using the counts that prepareErase or
        // showDeleteAllDialog saved.
        a.showEraseResult();
        break;
      default:
        // Service notices are ignored while the screen is not in the foreground; onResume reloads
        // anyway.
        if (a.active) {
          a.startLoading();
        }
        break;
      }
    }
  }

  /** Per-number totals (number, count, latest) of a table's rows. */
  static android.database.Cursor totals(android.database.Cursor c, String numberColumn, String dateColumn) {
    // LinkedHashMap keeps numbers in first-seen order. For example, rows (A, 5), (B, 3), (A, 9)
    // become (A, 2, 9) and (B, 1, 3). Each value is {count, latest date}.
    java.util.LinkedHashMap map = new java.util.LinkedHashMap();
    if (c != null) {
      while (c.moveToNext()) {
        String number = c.getString(c.getColumnIndex(numberColumn));
        // Rows with a null or empty number are skipped.
        if (android.text.TextUtils.isEmpty(number)) {
          continue;
        }
        long date = c.getLong(c.getColumnIndex(dateColumn));
        long[] t = (long[]) map.get(number);
        if (t == null) {
          map.put(number, new long[] { 1, date });
        } else {
          t[0]++;
          t[1] = Math.max(t[1], date);
        }
      }
      // The input cursor is closed here, so callers must not use it afterwards; a null input gives
      // an empty result.
      c.close();
    }
    android.database.MatrixCursor m = new android.database.MatrixCursor(new String[] { "number", "count", "latest" });
    for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
      java.util.Map.Entry e = (java.util.Map.Entry) it.next();
      long[] t = (long[]) e.getValue();
      m.addRow(new Object[] { e.getKey(), Long.valueOf(t[0]), Long.valueOf(t[1]) });
    }
    return m;
  }

  /** Reads the phone's messages and call log into the background counts, then the rows to show. */
  static final class LoadThread extends Thread {
    final HideAndSeekActivity a;
    LoadThread(HideAndSeekActivity a) { this.a = a; }
    /**
     * Cursors from this method are always closed before the rows are posted. The first import uses
     * the raw call cursor, while later syncs use the per-number totals.
     */
    public void run() {
      android.content.ContentResolver r = a.getContentResolver();
      android.net.Uri smsUri = android.net.Uri.parse("content://sms");
      android.net.Uri callUri = android.provider.CallLog.Calls.CONTENT_URI;
      RecordDataBackground b = a.recordDataBackground;
      // totals never returns null, so sms is safe to use and close even when the SMS query failed.
      android.database.Cursor sms = totals(query(r, smsUri, new String[] { "address", "date" }), "address", "date");
      android.database.Cursor calls = query(r, callUri, new String[] { "number", "date" });
      // An empty background store is filled from scratch; otherwise its entries are synced against
      // the current totals.
      if (b.getSize() == 0) {
        // Calls first; the messages' import adds to their entries.
        if (calls != null) {
          b.importAllRecords(RecordDataBackground.TYPE_CALLOG, calls);
        }
        b.importAllRecords(RecordDataBackground.TYPE_MESSAGE, sms);
      } else {
        b.synRecords(RecordDataBackground.TYPE_MESSAGE, sms);
        b.synRecords(RecordDataBackground.TYPE_CALLOG, totals(calls, "number", "date"));
      }
      // When the else branch ran, calls was already closed inside totals; closing it again here is
      // allowed for Android cursors.
      sms.close();
      if (calls != null) {
        calls.close();
      }
      // The rows are built on this thread and handed to the UI thread in the message's obj.
      List list = new ArrayList();
      b.getShowRecords(list);
      a.handler.sendMessage(a.handler.obtainMessage(MSG_LOADED, list));
    }

    /**
     * A query that throws, for example when a permission is missing, gives null, which the caller
     * treats as no rows.
     */
    private static android.database.Cursor query(android.content.ContentResolver r, android.net.Uri uri, String[] projection) {
      try {
        return r.query(uri, projection, null, null, null);
      } catch (RuntimeException e) {
        return null;
      }
    }
  }

  static final class LoadCancelListener implements android.content.DialogInterface.OnCancelListener {
    final HideAndSeekActivity a;
    LoadCancelListener(HideAndSeekActivity a) { this.a = a; }
    public void onCancel(android.content.DialogInterface d) {
      a.finish();
    }
  }

  static final class ListItemClickListener implements AdapterView.OnItemClickListener {
    final HideAndSeekActivity a;
    ListItemClickListener(HideAndSeekActivity a) { this.a = a; }
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // A click has already toggled the row's check state, so the count on the button is
      // refreshed.
      a.updateEraseButton();
    }
  }

  static final class EraseClickListener implements View.OnClickListener {
    final HideAndSeekActivity a;
    EraseClickListener(HideAndSeekActivity a) { this.a = a; }
    public void onClick(View v) {
      a.prepareErase();
    }
  }

  /** Shows the hint and disables OK while neither SMS nor call log is ticked. */
  static final class CheckChangeListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    final HideAndSeekActivity a;
    final TextView hint;
    CheckChangeListener(HideAndSeekActivity a, TextView hint) { this.a = a; this.hint = hint; }
    public void onCheckedChanged(android.widget.CompoundButton button, boolean checked) {
      boolean any = a.smsCheckBox.isChecked() || a.callLogCheckBox.isChecked();
      hint.setVisibility(any ? View.GONE : View.VISIBLE);
      if (a.confirmDialog != null && a.confirmDialog.getButton(-1) != null) {
        a.confirmDialog.getButton(-1).setEnabled(any);
      }
    }
  }

  /** Remembers the ticked options, which the erase reads from the settings. */
  static final class EraseConfirmListener implements android.content.DialogInterface.OnClickListener {
    final HideAndSeekActivity a;
    EraseConfirmListener(HideAndSeekActivity a) { this.a = a; }
    public void onClick(android.content.DialogInterface d, int which) {
      a.settings.setEraseChecked(a.smsCheckBox.isChecked(), a.callLogCheckBox.isChecked());
      a.startErase();
    }
  }

  static final class EraseCancelListener implements android.content.DialogInterface.OnClickListener {
    final HideAndSeekActivity a;
    EraseCancelListener(HideAndSeekActivity a) { this.a = a; }
    public void onClick(android.content.DialogInterface d, int which) {
      // Dismissing leaves selectedItems and the counts as they are until the next prepareErase.
      d.dismiss();
    }
  }

  static final class EraseThread extends Thread {
    final HideAndSeekActivity a;
    EraseThread(HideAndSeekActivity a) { this.a = a; }
    public void run() {
      // MSG_ERASED is sent even when the loop stopped on a cancel, so the list and toast still
      // update.
      a.eraseSelectedRecords();
      a.handler.sendEmptyMessage(MSG_ERASED);
    }
  }

  /** Closing the progress dialog stops the erase after the current record. */
  static final class EraseDismissListener implements android.content.DialogInterface.OnDismissListener {
    final HideAndSeekActivity a;
    EraseDismissListener(HideAndSeekActivity a) { this.a = a; }
    public void onDismiss(android.content.DialogInterface d) {
      a.requestCancel();
    }
  }

  static final class DeleteAllConfirmListener implements android.content.DialogInterface.OnClickListener {
    final HideAndSeekActivity a;
    DeleteAllConfirmListener(HideAndSeekActivity a) { this.a = a; }
    public void onClick(android.content.DialogInterface d, int which) {
      // Set again here because the cancel listener or a later prepareErase may have cleared it
      // since the dialog was first shown.
      a.deleteAll = true;
      a.startErase();
    }
  }

  static final class DeleteAllCancelListener implements android.content.DialogInterface.OnClickListener {
    final HideAndSeekActivity a;
    DeleteAllCancelListener(HideAndSeekActivity a) { this.a = a; }
    public void onClick(android.content.DialogInterface d, int which) {
      // The next erase then uses the per-record path.
      a.deleteAll = false;
      d.dismiss();
    }
  }

  /** Rows of records: name or number, and the SMS and call counts. */
  static final class RecordAdapter extends android.widget.BaseAdapter {
    final Context context;
    final List list;
    RecordAdapter(Context context, List list) { this.context = context; this.list = list; }
    public int getCount() { return list.size(); }
    public Object getItem(int position) { return list.get(position); }
    /**
     * Ids are positions, so they change when rows are removed.
     */
    public long getItemId(int position) { return position; }
    public View getView(int position, View view, android.view.ViewGroup parent) {
      if (view == null) {
        view = LayoutInflater.from(context).inflate(R.layout.hide_and_seek_item, parent, false);
      }
      RecordItem item = (RecordItem) list.get(position);
      // The contact's name is queried again for every row bind; records without a contact show
      // their number.
      String name = item.contactId == -1 ? null : contactName(item.contactId);
      ((android.widget.ImageView) view.findViewById(R.id.avatar)).setImageDrawable(defaultAvatar);
      ((TextView) view.findViewById(R.id.name)).setText(name == null ? item.number : name);
      ((TextView) view.findViewById(R.id.counts)).setText(context.getString(R.string.hideandseek_counts,
          Integer.valueOf(item.smsCount), Integer.valueOf(item.callLogCount)));
      return view;
    }

    private String contactName(int contactId) {
      android.database.Cursor c = null;
      try {
        c = context.getContentResolver().query(android.provider.ContactsContract.Contacts.CONTENT_URI,
            new String[] { android.provider.ContactsContract.Contacts.DISPLAY_NAME },
            android.provider.ContactsContract.Contacts._ID + "=?", new String[] { String.valueOf(contactId) }, null);
        // A missing contact or a null cursor gives null, so the number is shown instead.
        return c != null && c.moveToFirst() ? c.getString(0) : null;
      } catch (RuntimeException e) {
        return null;
      } finally {
        if (c != null) {
          c.close();
        }
      }
    }
  }
}
