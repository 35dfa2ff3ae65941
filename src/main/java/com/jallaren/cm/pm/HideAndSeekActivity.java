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

/**
 * Lists records with per-record SMS and call log counts, and erases either the checked rows or
 * every record.
 */
public class HideAndSeekActivity extends Activity {
  /**
   * Dialog ids for showDialog; showDialog(2) and showDialog(3) further down use these same
   * numbers.
   */
  private static final int DIALOG_CONFIRM = 3;
  private static final int DIALOG_ERASE_PROGRESS = 2;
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
  private boolean deleteAll;
  private int selectedCount = 0;
  private int smsCount = 0;
  private int unreadSmsCount = 0;
  private int callLogCount = 0;
  private int missedCallCount = 0;
  private ArrayList selectedPositions = new ArrayList();

  /**
   * Dialogs are shown or dismissed only while this is true. It is set in onCreate and onResume and
   * cleared in onPause, onStop and onDestroy.
   */
  boolean active = false;

  boolean progressShown = false;
  /**
   * Set by requestCancel. The erase loop checks it before each record and clears it when it stops.
   */
  private boolean cancelRequested = false;

  public Handler handler = new RefreshHandler(this);

  private final AdapterView.OnItemClickListener itemClickListener = new ListItemClickListener(
      this);

  private View.OnClickListener eraseClickListener = new EraseClickListener(
      this);

  /**
   * Type 0 sums call log counts, and any other value sums SMS counts. An empty records list gives
   * 0.
   */
  private int sumCountByType(int type) {
    int count = 0;
    RecordItem item;
    Iterator iterator = this.records.iterator();
    if(type == 0){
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
   * Builds a new adapter on every call, shows the empty view when there are no records, and
   * refreshes the erase button label.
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
   * With 3 checked rows the label becomes the base string followed by "(3)". With none checked
   * there is no suffix.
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
    this.progressDialog.setOnCancelListener(new LoadCancelListener(this));
  }

  /**
   * Shows only while active and not already showing, so repeated loads don't stack dialogs.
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
   * The checkbox states come from settings. While both are unchecked the hint stays visible and
   * the positive button is disabled.
   */
  private void showEraseConfirmDialog() {
    View layout = LayoutInflater.from(this).inflate(R.layout.erase_select, null);

    TextView messageTextView = (TextView) layout.findViewById(R.id.message);
    TextView hintTextView = (TextView) layout
        .findViewById(R.id.select_option_prompt);
    this.smsCheckBox = ((CheckBox) layout.findViewById(R.id.sms));
    this.callLogCheckBox = ((CheckBox) layout.findViewById(R.id.calllog));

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

    // -1 is the positive button. It can be fetched only after show(), which is why this comes
    // after the show call.
    Button positiveButton = this.confirmDialog.getButton(-1);

    // Nothing to erase while both options are unchecked
    if ((positiveButton != null) && (!this.smsCheckBox.isChecked())
        && (!this.callLogCheckBox.isChecked()))
      positiveButton.setEnabled(false);
  }

  /**
   * Zero counts are left out. The unread and missed parts get a leading space; the SMS and call
   * log parts do not. Example: sms 4 and unread 1 give sms_count(4) + " " + unread_sms_count(1),
   * wrapped by confirm_delete together with selectedCount.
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
    message = getString(R.string.confirm_delete, new Object[] {
        Integer.valueOf(this.selectedCount), message });

    return message;
  }

  /**
   * Counts cover the whole list rather than the checked rows. deleteAll is read later by
   * eraseSelectedRecords, which makes the erase skip per-record handling.
   */
  private synchronized void showDeleteAllDialog() {
    resetCounts();
    this.selectedCount = this.listView.getCount();

    this.smsCount = sumCountByType(1);
    this.unreadSmsCount = this.recordStore.getUnreadSmsCount();
    this.callLogCount = sumCountByType(0);
    this.missedCallCount = this.recordStore.getMissedCallCount();

    showDialog(3);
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
   * getCheckedItemPositions can keep entries whose value is false for rows that were unchecked, so
   * only true values are counted.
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
   * Collects the checked rows in list order and recomputes every count from them. On an empty list
   * it only resets state. When no row is checked it shows a toast and no dialog.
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

    for (index = 0; index < selected.size(); index++) {
      if (selected.valueAt(index)) {
        position = selected.keyAt(index);
        record = (RecordItem) this.listView.getItemAtPosition(position);
        this.smsCount += record.smsCount;
        this.callLogCount += record.callLogCount;
        this.selectedItems.add(record);
        // added keeps each position at the same index as its record in selectedItems.
        this.selectedPositions.add(added++, Integer.valueOf(position));
      }
    }
    this.selectedCount = this.selectedItems.size();
    this.missedCallCount = sumMissedCalls();
    this.unreadSmsCount = sumUnreadSms();

    if (this.listView.getCount() > 0)
      if (this.selectedItems.size() == 0) {
        Toast.makeText(this, R.string.toast_remind, 0).show();
      } else {
        showEraseConfirmDialog();
      }
    this.deleteAll = false;
  }

  /**
   * A contactId of -1 means no contact, so the record is looked up by number; otherwise it is
   * looked up by contact.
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



  final void requestCancel() {
    this.cancelRequested = true;
  }

  /**
   * The cancel flag is cleared before the thread starts, so a cancel left over from an earlier run
   * cannot stop this one.
   */
  final void startErase() {
    showDialog(2);
    this.cancelRequested = false;
    new EraseThread(this).start();
  }

  /**
   * Which data is erased follows the stored settings. Records handled before a cancel stay erased.
   * A record leaves the list only when both its counts are zero. The delete-all branch ignores
   * both the settings and cancellation.
   */
  final void eraseSelectedRecords() {
    if (!this.deleteAll) {
      RecordItem record = null;
      for (Iterator iterator = this.selectedItems.iterator(); iterator
          .hasNext();) {
        if (this.cancelRequested) {
          this.cancelRequested = false;
          return;
        }
        record = (RecordItem) iterator.next();
        if ((this.settings.isEraseSmsChecked())&&(record.smsCount > 0)) {
            if (record.contactId == -1) {
              this.recordStore.deleteSmsByNumber(record.number);
              this.recordStore.deleteSmsRecordsByNumber(record.number);
              this.recordDataBackground
                  .clearOneMessageCountByNumber(record.number);
            } else {
              this.recordStore.deleteSmsByContact(record.contactId);
              this.recordStore.deleteSmsRecordsByContact(record.contactId);
              // A contact can have several numbers, and the background counts are cleared for each
              // one.
              List numbers = this.recordStore.getNumbersByContact(record.contactId);
              String number = null;
              for (Iterator localIterator = numbers.iterator(); localIterator
                  .hasNext();) {
                number = (String) localIterator.next();
                this.recordDataBackground
                    .clearOneMessageCountByNumber(number);
              }
            }
            // Zeroing the count here lets the removal check below drop the record.
            record.smsCount = 0;
        }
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

        if ((record.callLogCount == 0) && (record.smsCount == 0)) {
          this.records.remove(record);
        }
      }
    } else {
      this.recordStore.deleteAllRecords();
      this.recordDataBackground.deleteAllRecord();
      this.records.clear();
    }
  }

  /**
   * Uses the counts from the last prepareErase or showDeleteAllDialog, with zero for any unchecked
   * option. If the confirm dialog was never built, the checkboxes are null and the counts pass
   * through unchanged.
   */
  final void showEraseResult() {
    int hiddenSmsCount = this.smsCount;
    int privateCallLog = this.callLogCount;

    if ((this.smsCheckBox != null) && (!this.smsCheckBox.isChecked())) {
      hiddenSmsCount = 0;
    }

    if ((this.callLogCheckBox != null) && (!this.callLogCheckBox.isChecked())) {
      privateCallLog = 0;
    }

    Toast.makeText(
            this,
            getString(R.string.delete_success, new Object[] {
                    Integer.valueOf(hiddenSmsCount), Integer.valueOf(privateCallLog)}),
            1).show();
  }

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    this.context = this;
    this.settings = new AppSettings();
    this.selectedItems = new ArrayList();
    this.recordStore = new DataInitializer(this.context);
    this.records = new ArrayList();
    // The field is static and shared, and it is replaced on every onCreate.
    defaultAvatar = getResources().getDrawable(R.drawable.avatar_default);

    // 1 is the no-title feature. It has to be requested before setContentView.
    requestWindowFeature(1);
    setContentView(R.layout.hide_and_seek_layout);
    TextView titleName=(TextView)this.findViewById(R.id.title_name);
    titleName.setText(R.string.clear_privicy);
    this.recordDataBackground = new RecordDataBackground(this);

    this.eraseButton = ((Button) findViewById(R.id.erase_button));
    this.eraseButton.setOnClickListener(this.eraseClickListener);

    this.listView = ((ListView) findViewById(R.id.my_manager_listview));
    // 2 is multiple-choice mode, which getCheckedItemPositions depends on.
    this.listView.setChoiceMode(2);
    this.listView.setOnItemClickListener(this.itemClickListener);
    this.listView.setCacheColorHint(0);

    this.emptyView = ((TextView) findViewById(R.id.empty_tv));
    this.emptyView.setText(R.string.empty_hideandseek_record);

    createProgressDialog();
    // Must be true before onResume calls startLoading, otherwise the loading dialog is not shown.
    this.active = true;

    ControlService.setSecondUiHandler(this.handler);
  }

  /**
   * showDialog builds each id once and reuses it afterwards. The erase dialog is also kept in a
   * field so dismissEraseDialog can close it.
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
    // Id 1 is matched in onOptionsItemSelected and onPrepareOptionsMenu.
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
    // Delete-all is hidden while there is nothing to delete.
    if (this.records.size() == 0)
      menu.findItem(1).setVisible(false);
    else {
      menu.findItem(1).setVisible(true);
    }

    return true;
  }

  /**
   * Records are reloaded on every resume.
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
}
