/*
 * Shows the messages of SMS group 0 (the spam box) with one row per sender, and lets the user
 * restore a sender's messages to the system SMS store, delete or clear them, mark them read, or
 * add the sender to the black or white list. A tap or a context menu first copies the row's
 * address and name into the activity through selectRow, and the dialogs, listeners and tasks read
 * those fields afterwards. Bulk restore and clear run on SpamSmsTask, and marking as read runs on
 * MarkAsReadThread; both report progress and completion through SpamSmsHandler on the UI thread.
 * The progressShowing and isForeground flags decide when the handler is registered as a database
 * observer, and when a change may redraw the list.
 */
package com.jallaren.cm;

import java.util.Date;
import java.text.DateFormat;
import android.widget.CursorAdapter;
import android.view.ViewGroup;
import android.view.ContextMenu;
import android.content.DialogInterface;
import android.content.Context;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.jallaren.CommonUtil;
import com.jallaren.Logger;
import com.jallaren.SmsSender;
import com.jallaren.cm.common.BrowserUtil;
import com.jallaren.cm.db.BlackWhiteDb;
import com.jallaren.cm.db.SmsDB;
import com.jallaren.cm.db.StatisticsLogger;
import com.jallaren.cm.net.NetworkManager;
import com.jallaren.cm.net.response.ContentHolder;
import com.jallaren.cm.service.ControlService;
import com.jallaren.cm.settings.AppSettings;
import com.jallaren.mm.R;
import com.pad.android.iappad.AdController;

import java.util.Vector;

public class SpamSmsList extends Activity
{
  /**
   * Static, so that the static nested listeners and threads can reach it; onCreate assigns it
   * before any list or dialog uses it.
   */
  public static SmsDB smsDb;
  /**
   * This and the next three view fields are filled only when dialog 506 is built, and each rebuild
   * of that dialog replaces them.
   */
  public static ProgressBar progressBar;
  static TextView percentText;
  static TextView scaleText;
  private static View updateProgressView;
  ListView listView;
  /**
   * The cursor behind the current adapter; refreshList closes it once a newer cursor replaces it.
   */
  Cursor listCursor;
  /**
   * The adapter row id taken from the context menu's delete item; DeleteOneConfirmListener deletes
   * the message with this id.
   */
  long selectedId = 0;
  /**
   * True from showOperationProgress until message 9 arrives; while it is set, onResume does not
   * register the observer and the handler's default case skips refreshing.
   */
  boolean progressShowing = false;

  public boolean isForeground = false;
  public int dialogType = 0;
  /**
   * The running restore or clear thread; message 9 sets it back to null.
   */
  SpamSmsTask pendingTask = null;

  /**
   * The address of the row most recently passed to selectRow; it serves as the add-dialog title
   * and as the number that restore and delete act on.
   */
  String phoneNumber = null;
  String selectedName = null;
  public NetworkManager netClient = null;
  public ContentHolder contentHolder;
  /**
   * Index into messageList for dialog 501; MessageYesListener advances it and MessageNoListener
   * resets it to 0.
   */
  static int messageIndex = 0;
  static int pendingIndex = 0;
  static Vector messageList;


  /**
   * Scratch fields that deleteSmsOfPhone overwrites for each row it copies.
   */
  private String address;
  private long smsId;
  private long smsDate;
  private String body;
  private int readState;
  /**
   * Reused for every insert; insertSms clears it first.
   */
  private ContentValues smsValues = new ContentValues();
  long lastRowId = -1;
  /**
   * Built during field initialisation of the activity, so its messages run on the UI thread, which
   * lets the worker threads update views through it.
   */
  Handler uiHandler = new SpamSmsHandler(this);

  private final View.OnCreateContextMenuListener contextMenuListener = new SpamSmsContextMenuListener(this);

  private AdapterView.OnItemClickListener itemClickListener = new SpamSmsItemClickListener(this);

  private View.OnTouchListener touchListener = new SpamSmsTouchListener(this);
  public static BlackWhiteDb listDb;

  final void openBlackWhiteList()
  {
    startActivity(new Intent(this, BlackWhiteTab.class));
  }

  // Moves the spam messages of the current number back into the system SMS store.
  final int deleteSmsOfPhone()
  {
    // Observers are off during the copy so that the individual inserts and deletes do not trigger
    // list refreshes halfway through.
    suspendSmsObserver();

    Cursor cursor = SmsDB.getInstance().getSmsByGroupAndPhone(0, phoneNumber);
    int count = 0;

    if (cursor != null)
    {
      count = cursor.getCount();

      if (count > 0)
      {
        cursor.moveToFirst();
        int progress = 1;
        int total = count;

        while (total > 0)
        {
          address = cursor.getString(cursor.getColumnIndex("address"));
          smsId = cursor.getLong(cursor.getColumnIndex("_id"));
          smsDate = cursor.getLong(cursor.getColumnIndex("date"));
          body = cursor.getString(cursor.getColumnIndex("body"));
          readState = cursor.getInt(cursor.getColumnIndex("read"));

          if (insertSms(address, smsDate, body, readState, 1))
          {
            smsDb.deleteSms(smsId);

            if (uiHandler != null)
            {
              uiHandler.sendMessage(uiHandler.obtainMessage(7, CommonUtil.getPercent(progress, count), 0));
            }

            progress += 1;
            cursor.moveToNext();
          }

          total -= 1;
        }

        cursor.close();
      }
    }

    resumeSmsObserver();
    return count;
  }

  /**
   * Deletes every message of group 0 on the SpamSmsTask thread (option 100), sending message 8
   * with the percentage done after each delete. The row's id is read and the cursor advanced
   * before that row is deleted. Returns the number of rows the query found.
   */
  final int deleteGroupSms()
  {
    suspendSmsObserver();

    Cursor cursor = smsDb.getGroupSms(0);
    int count = 0;

    if (cursor != null)
    {
      count = cursor.getCount();

      if (count > 0)
      {
        cursor.moveToFirst();
        int progress = 1;
        int total = count;
        Message msg;

        long smsId;

        while (total > 0)
        {
          smsId = cursor.getLong(cursor.getColumnIndex("_id"));
          cursor.moveToNext();
          smsDb.deleteSms(smsId);

          if (uiHandler != null)
          {
            msg = uiHandler.obtainMessage(8, CommonUtil.getPercent(progress, count), 0);
            uiHandler.sendMessage(msg);
          }

          progress += 1;
          total -= 1;
        }

        cursor.close();
      }
    }

    resumeSmsObserver();
    return count;
  }

  // Stops the SMS observers while messages are being changed.
  private void suspendSmsObserver()
  {
    ControlService.unregisterSmsObserver();
    smsDb.unRegisterObserver(uiHandler);
    SmsSender.setEnabled(false);
  }

  // The screen's handler is registered again only while it is in front; onResume or the handler's
  // end message registers it otherwise.
  private void resumeSmsObserver()
  {
    ControlService.registerSmsObserver();
    if (isForeground)
      smsDb.registerObserver(uiHandler);
    SmsSender.setEnabled(true);
  }

  /**
   * Shows messages.get(increment) in an alert, and the confirm and cancel listeners call back here
   * with increment + 1. The chain stops when the index equals the size; with three messages,
   * indexes 0, 1 and 2 are shown, and the call with 3 shows nothing. The vector is copied, and
   * each listener keeps that copy.
   */
  final void showMessageDialog(Vector messages, int increment)
  {
    Vector messagesCopy = new Vector(messages);

    if (increment != messagesCopy.size())
    {
      Logger.log(new Exception(), new StringBuilder().append("").append((String)messagesCopy.get(increment)).toString());
      new AlertDialog.Builder(this).setTitle(R.string.remind).setMessage((CharSequence)messagesCopy.get(increment)).setPositiveButton(R.string.confirm, new MessageConfirmListener(this, messagesCopy, increment)).setOnCancelListener(new MessageCancelListener(this, messagesCopy, increment)).create().show();
    }
  }

  /**
   * Writes one message into SmsSender.smsUri through the content resolver; success means the
   * provider returned a non-null URI. Clearing smsValues first ensures that only these five
   * columns are sent.
   */
  private boolean insertSms(String address, long date, String body, int state, int type)
  {
    boolean isSuccessful = false;

    smsValues.clear();
    smsValues.put("address", address);
    smsValues.put("body", body);
    smsValues.put("date", Long.valueOf(date));
    smsValues.put("read", Integer.valueOf(state));
    smsValues.put("type", Integer.valueOf(type));

    Uri uri = getContentResolver().insert(SmsSender.smsUri, smsValues);

    if (uri != null)
    {
      isSuccessful = true;
    }

    return isSuccessful;
  }

  /**
   * Type 1 adds the selected sender to the black list and type 2 to the white list; any other
   * value does nothing.
   */
  final void handleAddChoice(int type)
  {
    if (type == 1)
    {
      addToBlackList();
    }
    else if (type == 2)
    {
      addToWhiteList();
    }
  }

  /**
   * Type 2 picks the white-list text and any other value picks the black-list text. The title is
   * phoneNumber, which the context menu set through selectRow.
   */
  private void showAddConfirmDialog(int type)
  {
    int addTypeContent = (type == 2) ? R.string.is_add_whtile_content : R.string.is_add_black_content;

    new AlertDialog.Builder(this).setTitle(getDialogTitle()).setMessage(addTypeContent).setPositiveButton(R.string.confirm, new AddConfirmListener(this, type)).setNegativeButton(R.string.cancel, new CloseDialogListener()).create().show();
  }

  /**
   * -1 until selectRow or onContextItemSelected records a list position; the add, restore and
   * delete paths read the row at this position.
   */
  int selectedPosition = -1;

  private Button openAppButton;
  private RelativeLayout openAppLayout;
  AdController adController;

  /**
   * Its getUserType result decides whether ads are shown: they appear only when it returns 32.
   */
  private AppSettings adSettings;

  private AdView adView;
  /**
   * Makes the AdMob banner in the layout visible and requests a non-test ad; onDestroy releases it
   * under the same user-type check.
   */
  private void loadAdView()
  {
    adView = (AdView)findViewById(R.id.spam_sms_view);
    adView.setVisibility(View.VISIBLE);

    AdRequest adRequest = new AdRequest();

    adRequest.setTesting(false);

    adView.loadAd(adRequest);
  }

  private View.OnClickListener openAppClickListener = new OpenAppClickListener(this);

  /**
   * Queries group 0 grouped by thread id, so each row is one sender with its count and latest
   * message. The new cursor is managed by the activity, so its lifecycle follows the activity's.
   */
  final void refreshList()
  {
    Cursor cursor = smsDb.getGroupSmsAndGroupByThreadID(0);
    startManagingCursor(cursor);

    SpamSmsAdapter adapter = new SpamSmsAdapter(this, cursor);
    listView.setAdapter(adapter);
    // The list's previous cursor is released once the new adapter is set.
    if (listCursor != null) {
      stopManagingCursor(listCursor);
      listCursor.close();
    }
    listCursor = cursor;

    // The new adapter's row count decides whether the list or the empty text is visible; both
    // visibilities are set every time, so a list that becomes empty switches back correctly.
    if (listView.getCount() > 0)
    {
      findViewById(android.R.id.empty).setVisibility(View.GONE);
      listView.setVisibility(View.VISIBLE);
    }
    else
    {
      listView.setVisibility(View.GONE);
      findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
    }
  }

  /**
   * Fetches the two database singletons into the static fields before wiring the list listeners
   * that use them.
   */
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    isForeground = true;
    adSettings = new AppSettings();
    smsDb = SmsDB.getInstance();
    listDb = BlackWhiteDb.getInstance();
    // Feature 1 is Window.FEATURE_NO_TITLE; requestFeature must come before setContentView.
    getWindow().requestFeature(1);
    setContentView(R.layout.spam_sms);
    setupTabButtons();
    ((TextView)findViewById(android.R.id.empty)).setText(R.string.spam_sms_empty);
    listView = (ListView)findViewById(android.R.id.list);
    listView.setOnItemClickListener(itemClickListener);
    listView.setOnCreateContextMenuListener(contextMenuListener);
    listView.setOnTouchListener(touchListener);
  }

  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
  }

  /**
   * Called on each return to the screen. It sets up the ad for user type 32, cancels the
   * notification after 500 ms, registers the observer unless a restore or clear is still showing
   * progress (message 9 registers it then), and rebuilds the list so that changes made while
   * paused appear.
   */
  protected void onResume()
  {
    super.onResume();

    if (BrowserUtil.useAdMob())
    {
      int smsFlag = adSettings.getUserType();
      if (smsFlag == 32)
        loadAdView();

    }
    else
    {
      // On the LeadBolt path the offer row is hidden first, and shown again only for user type 32
      // once its button is wired.
      openAppLayout = (RelativeLayout)findViewById(R.id.open_app_Layout);
      openAppLayout.setVisibility(View.GONE);

      int smsFlag = adSettings.getUserType();
      if (smsFlag == 32)
      {
        adController = new AdController(this, "YOUR_ADCONTROLLER_APP_ID");
        openAppButton = (Button)findViewById(R.id.open_app_list);
        openAppButton.setOnClickListener(openAppClickListener);
        openAppLayout.setVisibility(View.VISIBLE);
      }
    }

    if (uiHandler != null)
      uiHandler.postDelayed(new DelayedResumeRunnable(this), 500);

    if (!progressShowing)
      smsDb.registerObserver(uiHandler);

    isForeground = true;
    refreshList();
  }

  /**
   * Unregistering stops database changes from refreshing a hidden list; onResume registers again
   * and refreshes.
   */
  public void onPause()
  {
    super.onPause();
    isForeground = false;
    smsDb.unRegisterObserver(uiHandler);
  }

  /**
   * Releases the ad object that onResume created, under the same AdMob and user-type checks.
   */
  protected void onDestroy()
  {
    super.onDestroy();

    if (BrowserUtil.useAdMob())
    {
      int smsFlag = adSettings.getUserType();
      if (smsFlag == 32)
        adView.destroy();
    }
    else
    {
      int smsFlag = adSettings.getUserType();
      if (smsFlag == 32)
        adController.destroyAd();
    }

    isForeground = false;
  }

  /**
   * Builds the managed dialogs requested through showDialog; an unknown id returns null. Android
   * caches each dialog after it is first built, so text computed here stays fixed until
   * removeDialog discards it, which is why ids 11, 501 and 506 are removed rather than only
   * dismissed.
   */
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog = null;

    if (id == 11)
    {
      // Dialog 11 cannot be cancelled; message 10 from MarkAsReadThread removes it.
      ProgressDialog waitDialog = new ProgressDialog(this);
      dialog = waitDialog;
      waitDialog.setMessage(getString(R.string.wait_remind_info));
      waitDialog.setIndeterminate(true);
      waitDialog.setCancelable(false);
    }
    else if (id == 0)
    {
      dialog = createNotSpamDialog();
    }
    else if (id == 6)
    {
      dialog = createNotSpamAndWhiteNumberDialog();
    }
    else if (id == 4)
    {
      dialog = createDeleteOneDialog();
    }
    else if (id == 1)
    {
      dialog = createDeleteNumberDialog();
    }
    else if (id == 5)
    {
      dialog = createNotSpamAndWhiteDialog();
    }
    else if (id == 500)
    {
      dialog = createWaitDialog();
    }
    else if (id == 505)
    {
      dialog = createPolicyUpdateDialog();
    }
    else if (id == 501)
    {
      dialog = createMessageDialog();
    }
    else if (id == 506)
    {
      dialog = createUpdateProgressDialog();
    }
    else if (id == 7)
    {
      dialog = createClearAllDialog();
    }
    else if (id == 507)
    {
      dialog = createUpdateEngineDialog();
    }

    return dialog;
  }

  private Dialog createNotSpamDialog()
  {
    return new AlertDialog.Builder(this).setTitle(R.string.not_spam_sms_remind).setMessage(R.string.not_spam_sms_content).setPositiveButton(R.string.confirm, new StartTaskListener(this, 200)).setNegativeButton(R.string.cancel, new CloseDialogListener()).create();
  }

  private Dialog createNotSpamAndWhiteDialog()
  {
    return new AlertDialog.Builder(this).setTitle(R.string.not_spam_sms_and_white_title).setMessage(R.string.not_all_spam_sms_Of_number_and_white_content).setPositiveButton(R.string.confirm, new NotSpamAndWhiteConfirmListener(this)).setNegativeButton(R.string.cancel, new CloseDialogListener()).create();
  }

  private Dialog createNotSpamAndWhiteNumberDialog()
  {
    return new AlertDialog.Builder(this).setTitle(R.string.not_spam_sms_and_white_title).setMessage(R.string.not_all_spam_sms_Of_number_and_white_content).setPositiveButton(R.string.confirm, new NotSpamAndWhiteConfirmListener(this)).setNegativeButton(R.string.cancel, new CloseDialogListener()).create();
  }

  private Dialog createDeleteOneDialog()
  {
    return new AlertDialog.Builder(this).setTitle(R.string.remind).setMessage(R.string.delete_one_spam_sms).setPositiveButton(R.string.delete, new DeleteOneConfirmListener(this)).setNegativeButton(R.string.cancel, new CloseDialogListener()).create();
  }

  private Dialog createDeleteNumberDialog()
  {
    return new AlertDialog.Builder(this).setTitle(R.string.delete).setMessage(R.string.delete_tel_number_sms).setPositiveButton(R.string.delete, new DeleteNumberConfirmListener(this)).setNegativeButton(R.string.cancel, new CloseDialogListener()).create();
  }

  /**
   * Records 4099 in dialogType whenever this dialog is built; Yes opens ResourceUpdateActivity.
   */
  private Dialog createPolicyUpdateDialog()
  {
    Logger.log(new Exception(), "DIALOG_DBUPDATE_CONFIRM_VIP");
    dialogType = 4099;
    return new AlertDialog.Builder(this).setTitle(R.string.remind).setMessage(R.string.policy_update_remind_info).setPositiveButton(R.string.yes, new PolicyUpdateConfirmListener(this)).setNegativeButton(R.string.no, new CloseDialogListener()).create();
  }

  private Dialog createWaitDialog()
  {
    return new AlertDialog.Builder(this).setTitle(R.string.remind).setMessage(R.string.wait_remind_info).setCancelable(false).setNegativeButton(R.string.cancel, new CloseDialogListener()).create();
  }

  /**
   * The text is messageList.get(messageIndex) at build time, so messageList must be non-null and
   * the index must be in range when showDialog(501) runs.
   */
  private Dialog createMessageDialog()
  {
    return new AlertDialog.Builder(this).setTitle(R.string.remind).setMessage((CharSequence)messageList.get(messageIndex)).setCancelable(false).setPositiveButton(R.string.yes, new MessageYesListener(this)).setNegativeButton(R.string.no, new MessageNoListener(this)).create();
  }

  /**
   * Inflates update_progress and stores its bar and text views in the static fields. Cancel
   * removes the dialog, so the next showDialog(506) inflates fresh views; Hide only closes it, so
   * the cached views remain.
   */
  private Dialog createUpdateProgressDialog()
  {
    Logger.log(new Exception(), "DIALOG_SHOW_PROGRESS_VIP");
    updateProgressView = LayoutInflater.from(this).inflate(R.layout.update_progress, null);
    progressBar = (ProgressBar)updateProgressView.findViewById(R.id.progress_horizontal);
    percentText = (TextView)updateProgressView.findViewById(R.id.percent);
    scaleText = (TextView)updateProgressView.findViewById(R.id.scale);
    scaleText.setVisibility(View.VISIBLE);
    return new AlertDialog.Builder(this).setTitle(R.string.menu_policy_update).setView(updateProgressView).setCancelable(false).setNegativeButton(R.string.cancel, new UpdateProgressCancelListener(this)).setPositiveButton(R.string.hide, new CloseDialogListener()).create();
  }

  /**
   * Confirming starts task 100, which clears the whole spam box through deleteGroupSms.
   */
  private Dialog createClearAllDialog()
  {
    return new AlertDialog.Builder(this).setTitle(R.string.spam_sms_clear_all).setMessage(R.string.is_clear_all_spam_sms).setPositiveButton(R.string.confirm, new StartTaskListener(this, 100)).setNegativeButton(R.string.cancel, new CloseDialogListener()).create();
  }

  private Dialog createUpdateEngineDialog()
  {
    return new AlertDialog.Builder(this).setTitle(getString(R.string.update_filter_engine_dialog_title)).setMessage(getString(R.string.update_engine_tip)).setPositiveButton(R.string.update_to_member, new UpdateEngineConfirmListener(this)).setNegativeButton(R.string.cancel, new CloseDialogListener()).create();
  }

  /**
   * Adds items with ids 1, 4, 3 and 5; the fourth argument of each call sets its display order
   * from 1 to 4.
   */
  public boolean onCreateOptionsMenu(Menu menu)
  {
    super.onCreateOptionsMenu(menu);
    menu.add(0, 1, 1, R.string.import_spam_sms).setIcon(R.drawable.ic_menu_import);
    menu.add(0, 4, 2, R.string.mark_as_read).setIcon(R.drawable.ic_menu_mark);
    menu.add(0, 3, 3, R.string.spam_sms_clear_all).setIcon(R.drawable.ic_menu_empty);
    menu.add(0, 5, 4, R.string.delete).setIcon(R.drawable.ic_menu_clean);
    return true;
  }

  /**
   * Returns false for ids it does not handle, so that the superclass chain can try them.
   */
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean isSelected = true;

    switch (item.getItemId())
    {
    case 2:
      StatisticsLogger.log(this, 301, new Object[0]);

      int smsFlag = adSettings.getUserType();
      if (smsFlag == 32)
      {
        showDialog(507);
        StatisticsLogger.log(this, 1000, Integer.valueOf(0));
      }
      else
      {
        startActivity(new Intent(this, ResourceUpdateActivity.class));
      }
      break;
    case 1:
      startActivity(new Intent(this, ImportSmsList.class));
      break;
    case 4:
      // Marking runs only when there are unread messages. Otherwise an empty list shows the empty
      // toast, and a non-empty list with 0 unread shows the all-read toast; for example, 0 unread
      // and 3 rows gives the second toast.
      StatisticsLogger.log(this, 303, new Object[0]);
      int unreadCount = smsDb.getUnreadSpamCount();
      if (unreadCount > 0)
        runWaitTask();
      else if (listView.getCount() == 0)
        Toast.makeText(this, R.string.spam_sms_empty_remind, 0).show();
      else if (unreadCount == 0)
        Toast.makeText(this, R.string.spam_sms_unread_empty_remind, 0).show();

      break;
    case 5:
      StatisticsLogger.log(this, 304, new Object[0]);
      if (listView.getCount() > 0)
        startActivity(new Intent(this, MultipleDeleteList.class));
      else
        Toast.makeText(this, R.string.spam_sms_empty_remind, 0).show();

      break;
    case 3:
      // Logs the current row count with the event; the clear-all dialog appears only when rows
      // exist.
      StatisticsLogger.log(this, 302, Integer.valueOf(listView.getCount()));
      if (listView.getCount() > 0)
        showDialog(7);
      else
        Toast.makeText(this, R.string.spam_sms_empty_remind, 0).show();

      break;
    case 6:
    default:
      isSelected = false;
    }

    return isSelected;
  }

  /**
   * Cancels the notification whose id is the resource value R.string.filter_spam_sms_count;
   * touches and onResume call it.
   */
  final void cancelNotification()
  {
    ((NotificationManager)getSystemService("notification")).cancel(R.string.filter_spam_sms_count);
  }

  /**
   * Consumes every touch that reaches the activity after cancelling the notification.
   */
  public boolean onTouchEvent(MotionEvent event)
  {
    super.onTouchEvent(event);
    cancelNotification();
    return true;
  }

  /**
   * Sets the header title, and wires the two header buttons to the black/white list screen and the
   * intercept rules tab.
   */
  private void setupTabButtons()
  {
    ((TextView)findViewById(R.id.activity_name)).setText(R.string.intercept_sms_title);
    ImageView imageView1 = (ImageView)findViewById(R.id.btn_1);
    imageView1.setBackgroundResource(R.drawable.black_white_list_selector);
    imageView1.setOnClickListener(new BlackWhiteButtonListener(this));
    ImageView imageView2 = (ImageView)findViewById(R.id.btn_2);
    imageView2.setBackgroundResource(R.drawable.sms_intercept_rule_selector);
    imageView2.setOnClickListener(new InterceptRuleButtonListener(this));
  }

  /**
   * The "tag" extra passes the value tabSmsIntercept to InterceptTab.
   */
  final void openInterceptTab()
  {
    Intent intent = new Intent(this, InterceptTab.class);
    intent.putExtra("tag", "tabSmsIntercept");
    startActivity(intent);
  }

  /**
   * The wait dialog is shown before the thread starts, so it is on screen before message 10 can
   * remove it.
   */
  private void runWaitTask()
  {
    showDialog(11);
    new MarkAsReadThread(this).start();
  }

  /**
   * 100 for clear all or 200 for restore, set by startTask before showOperationProgress reads it.
   */
  int selectedOption = 0;
  int selectedType = 0;

  private String getDialogTitle()
  {
    return this.phoneNumber;
  }

  ProgressDialog progressDialog;

  /**
   * Builds an unmanaged ProgressDialog whose text depends on selectedOption, then sets
   * progressShowing. The handler later replaces the text with percentages and dismisses the dialog
   * on message 9.
   */
  final void showOperationProgress()
  {
    int content = 0;
    switch (this.selectedOption)
    {
    case 100:
      content = R.string.delete_spam_sms_progress_dialog_content_default;
      break;
    case 200:
      content = R.string.recover_spam_sms_progress_dialog_content_default;
      break;
    }


    progressDialog = new ProgressDialog(this);
    progressDialog.setMessage(getString(content));
    progressDialog.setIndeterminate(true);
    progressDialog.setCancelable(false);
    progressDialog.show();
    progressShowing = true;
  }

  /**
   * Reads the name and address of the row at selectedPosition, so that position must point at a
   * list row. It calls removeNumber with group 32 for the number, then inserts the number with
   * groupid 32.
   */
  final void addToWhiteList()
  {
    Cursor cursor = (Cursor)this.listView.getItemAtPosition(this.selectedPosition);
    String name = cursor.getString(cursor.getColumnIndex("name"));
    String phonenumber = cursor.getString(cursor.getColumnIndex("address"));

    ContentValues cv = new ContentValues();
    cv.put("groupid", Integer.valueOf(32));
    cv.put("name", name);
    cv.put("phonenumber", phonenumber);

    listDb.removeNumber(32, 2, phonenumber);
    listDb.insert(cv);
  }

  /**
   * Same steps as addToWhiteList, but with group 11 in both the removeNumber call and the inserted
   * row.
   */
  private void addToBlackList()
  {
    Cursor cursor = (Cursor)this.listView.getItemAtPosition(this.selectedPosition);

    String name = cursor.getString(cursor.getColumnIndex("name"));
    String phonenumber = cursor.getString(cursor.getColumnIndex("address"));

    ContentValues cv = new ContentValues();
    cv.put("groupid", Integer.valueOf(11));
    cv.put("name", name);
    cv.put("phonenumber", phonenumber);

    listDb.removeNumber(11, 2, phonenumber);
    listDb.insert(cv);
  }

  /**
   * Records the long-pressed position before any branch, so the dialogs opened here act on that
   * row. Item ids match those added by SpamSmsContextMenuListener, and the method always returns
   * true.
   */
  public boolean onContextItemSelected(MenuItem item)
  {
    AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
    this.selectedPosition = menuInfo.position;

    switch (item.getItemId())
    {
    case 7:
      Cursor cursor = (Cursor)this.listView.getItemAtPosition(menuInfo.position);
      String phonenumber = cursor.getString(cursor.getColumnIndex("address"));
      // Places a call directly through ACTION_CALL with a tel: URI built from the row's address.
      startActivity(new Intent("android.intent.action.CALL", Uri.parse(new StringBuilder().append("tel:").append(phonenumber).toString())));
      break;
    case 6:
      // The adapter row id is stored here, but dialog 1 deletes all of the number's messages
      // through DeleteNumberConfirmListener.
      this.selectedId = menuInfo.id;
      showDialog(1);
      break;
    case 2:
      StatisticsLogger.log(this, 307, new Object[0]);

      showDialog(0);
      break;
    case 3:
      StatisticsLogger.log(this, 308, new Object[0]);

      showDialog(6);
      break;
    case 4:
      showAddConfirmDialog(1);
      break;
    case 5:
      showAddConfirmDialog(2);
      break;
    }

    return true;
  }

  /**
   * 0: the spam table changed; 7/8: percent of a restore/clear in arg1; 9: the restore or clear
   * ended (arg1 = messages); 10: marking as read ended.
   */
  static final class SpamSmsHandler extends Handler
  {
    private final SpamSmsList activity;

    SpamSmsHandler(SpamSmsList activity)
    {
      this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg)
    {
      switch (msg.what)
      {
      // Progress messages rewrite the dialog text as the operation label, then arg1 and a percent
      // sign. The null check covers messages that arrive before showOperationProgress has built
      // the dialog.
      case 7:
      case 8:
        if (activity.progressDialog != null)
          activity.progressDialog.setMessage(activity.getString(msg.what == 7
              ? R.string.recover_spam_sms_progress_dialog_content_default
              : R.string.delete_spam_sms_progress_dialog_content_default) + " " + msg.arg1 + "%");
        break;
      // The restore or clear has ended: the dialog is dismissed, the flags are cleared, the
      // observer is registered again if the screen is in front, and the list is rebuilt, since
      // refreshes were held back during the task.
      case 9:
        if (activity.progressDialog != null)
          activity.progressDialog.dismiss();
        activity.progressShowing = false;
        activity.pendingTask = null;
        if (activity.isForeground)
          SpamSmsList.smsDb.registerObserver(this);
        activity.refreshList();
        break;
      case 10:
        activity.removeDialog(11);
        activity.refreshList();
        break;
      // Message 0 and any other unlisted code refresh the list, unless a restore or clear is
      // showing progress.
      default:
        if (!activity.progressShowing)
          activity.refreshList();
        break;
      }
    }
  }

  /**
   * Restores the messages of the selected number to the inbox (200) or clears the spam box
   * (100), then reports message 9.
   */
  static final class SpamSmsTask extends Thread
  {
    private final SpamSmsList activity;
    private final int option;

    SpamSmsTask(SpamSmsList activity, int option)
    {
      this.activity = activity;
      this.option = option;
    }

    @Override
    public void run()
    {
      // Option 200 restores the selected number's messages; any other value clears group 0. The
      // returned count travels in arg1 and the option in arg2.
      int count = option == 200 ? activity.deleteSmsOfPhone() : activity.deleteGroupSms();
      activity.uiHandler.sendMessage(activity.uiHandler.obtainMessage(9, count, option));
    }
  }

  /**
   * For restore, the row is selected again first so that phoneNumber matches selectedPosition
   * before the thread reads it. selectedOption must be set before showOperationProgress, which
   * picks its text from it.
   */
  static void startTask(SpamSmsList activity, int option)
  {
    if (option == 200)
      selectRow(activity, activity.selectedPosition);
    activity.selectedOption = option;
    activity.showOperationProgress();
    activity.pendingTask = new SpamSmsTask(activity, option);
    activity.pendingTask.start();
  }

  /**
   * One row per sender: name or number with the message count, the latest message and its time.
   */
  static final class SpamSmsAdapter extends CursorAdapter
  {
    /**
     * Short date and short time in the default locale.
     */
    private final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

    SpamSmsAdapter(Context context, Cursor cursor)
    {
      // The false argument turns off automatic requery; refreshList supplies a new cursor instead.
      super(context, cursor, false);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
      return LayoutInflater.from(context).inflate(R.layout.sms_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
      String name = cursor.getString(cursor.getColumnIndex("name"));
      String address = cursor.getString(cursor.getColumnIndex("address"));
      // A blank or null name falls back to the address, followed by the count; for example, an
      // empty name with address 12345 and count 3 gives "12345 (3)".
      String from = (name == null || name.trim().length() == 0 ? address : name)
          + " (" + cursor.getInt(cursor.getColumnIndex("count")) + ")";
      String date = dateFormat.format(new Date(cursor.getLong(cursor.getColumnIndex("date"))));
      // Any unread message in the group shows the row as unread (0); otherwise it shows as read
      // (1).
      int read = cursor.getInt(cursor.getColumnIndex("unread")) > 0 ? 0 : 1;
      ((SmsItemView) view).bindItem(context, cursor.getString(cursor.getColumnIndex("body")), from, date, read);
    }
  }

  /**
   * Copies the row's address and name into the activity; every later dialog, listener and task
   * reads these fields rather than the cursor.
   */
  static void selectRow(SpamSmsList activity, int position)
  {
    Cursor cursor = (Cursor) activity.listView.getItemAtPosition(position);
    activity.selectedPosition = position;
    activity.phoneNumber = cursor.getString(cursor.getColumnIndex("address"));
    activity.selectedName = cursor.getString(cursor.getColumnIndex("name"));
  }

  /**
   * Row menu: not spam, not spam and white list, black list, white list, delete, call.
   */
  static final class SpamSmsContextMenuListener implements View.OnCreateContextMenuListener
  {
    private final SpamSmsList activity;

    SpamSmsContextMenuListener(SpamSmsList activity)
    {
      this.activity = activity;
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
      // Selecting the row here lets the header show the name, or the number when the name is null,
      // and fixes the row that the chosen item acts on.
      selectRow(activity, ((AdapterView.AdapterContextMenuInfo) menuInfo).position);
      menu.setHeaderTitle(activity.selectedName == null ? activity.phoneNumber : activity.selectedName);
      menu.add(0, 2, 0, R.string.not_spam_sms);
      menu.add(0, 3, 1, R.string.not_spam_sms_and_white_title);
      menu.add(0, 4, 2, R.string.add_black);
      menu.add(0, 5, 3, R.string.add_white);
      menu.add(0, 6, 4, R.string.delete);
      menu.add(0, 7, 5, R.string.call);
    }
  }

  /**
   * Opens the conversation of the row's sender.
   */
  static final class SpamSmsItemClickListener implements AdapterView.OnItemClickListener
  {
    private final SpamSmsList activity;

    SpamSmsItemClickListener(SpamSmsList activity)
    {
      this.activity = activity;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
      selectRow(activity, position);
      Cursor cursor = (Cursor) activity.listView.getItemAtPosition(position);
      Intent intent = new Intent(activity, SpamSmsDetailList.class);
      intent.putExtra("name", activity.selectedName == null ? activity.phoneNumber : activity.selectedName);
      intent.putExtra("phone", activity.phoneNumber);
      // The thread id column tells the detail screen which conversation to load.
      intent.putExtra("threadId", cursor.getInt(cursor.getColumnIndex("threadid")));
      activity.startActivity(intent);
    }
  }

  /**
   * Cancels the notification on each touch of the list, and returns false so that the list still
   * scrolls and clicks normally.
   */
  static final class SpamSmsTouchListener implements View.OnTouchListener
  {
    private final SpamSmsList activity;

    SpamSmsTouchListener(SpamSmsList activity)
    {
      this.activity = activity;
    }

    public boolean onTouch(View v, MotionEvent event)
    {
      activity.cancelNotification();
      return false;
    }
  }

  /**
   * Posted by onResume with a 500 ms delay to cancel the notification.
   */
  static final class DelayedResumeRunnable implements Runnable
  {
    private final SpamSmsList activity;

    DelayedResumeRunnable(SpamSmsList activity)
    {
      this.activity = activity;
    }

    public void run()
    {
      activity.cancelNotification();
    }
  }

  /**
   * Shows the next queued message once this one is confirmed or cancelled.
   */
  static class MessageConfirmListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener
  {
    private final SpamSmsList activity;
    private final Vector messages;
    private final int index;

    MessageConfirmListener(SpamSmsList activity, Vector messages, int index)
    {
      this.activity = activity;
      this.messages = messages;
      this.index = index;
    }

    /**
     * A button press and a cancel both advance to the next message in the same way.
     */
    public void onClick(DialogInterface dialog, int which)
    {
      onCancel(dialog);
    }

    public void onCancel(DialogInterface dialog)
    {
      activity.showMessageDialog(messages, index + 1);
    }
  }

  /**
   * The same behaviour, registered as the cancel listener of the message dialog.
   */
  static final class MessageCancelListener extends MessageConfirmListener
  {
    MessageCancelListener(SpamSmsList activity, Vector messages, int index)
    {
      super(activity, messages, index);
    }
  }

  static final class AddConfirmListener implements DialogInterface.OnClickListener
  {
    private final SpamSmsList activity;
    private final int type;

    AddConfirmListener(SpamSmsList activity, int type)
    {
      this.activity = activity;
      this.type = type;
    }

    /**
     * Adds the number to the chosen list first, then shows the matching success toast.
     */
    public void onClick(DialogInterface dialog, int which)
    {
      activity.handleAddChoice(type);
      Toast.makeText(activity, type == 2 ? R.string.add_white_sucess_toast : R.string.add_black_sucess_toast, Toast.LENGTH_SHORT).show();
    }
  }

  /** Confirms a dialog by starting task taskId (200 not spam, 100 clear all). */
  static final class StartTaskListener implements DialogInterface.OnClickListener
  {
    private final SpamSmsList activity;
    private final int taskId;

    StartTaskListener(SpamSmsList activity, int taskId)
    {
      this.activity = activity;
      this.taskId = taskId;
    }

    public void onClick(DialogInterface dialog, int which)
    {
      startTask(activity, taskId);
    }
  }

  /**
   * Used by dialogs 5 and 6: it re-selects the row, whitelists the sender, then restores its
   * messages with task 200.
   */
  static final class NotSpamAndWhiteConfirmListener implements DialogInterface.OnClickListener
  {
    private final SpamSmsList activity;

    NotSpamAndWhiteConfirmListener(SpamSmsList activity)
    {
      this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
      selectRow(activity, activity.selectedPosition);
      activity.addToWhiteList();
      startTask(activity, 200);
    }
  }

  /**
   * Deletes the single message whose id is selectedId, on the UI thread, then redraws the list.
   */
  static final class DeleteOneConfirmListener implements DialogInterface.OnClickListener
  {
    private final SpamSmsList activity;

    DeleteOneConfirmListener(SpamSmsList activity)
    {
      this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
      smsDb.deleteSms(activity.selectedId);
      activity.refreshList();
    }
  }

  static final class DeleteNumberConfirmListener implements DialogInterface.OnClickListener
  {
    private final SpamSmsList activity;

    DeleteNumberConfirmListener(SpamSmsList activity)
    {
      this.activity = activity;
    }

    /**
     * Deletes all group 0 messages of the re-selected number on the UI thread, without suspending
     * the observers, then redraws the list.
     */
    public void onClick(DialogInterface dialog, int which)
    {
      selectRow(activity, activity.selectedPosition);
      smsDb.deleteGroupSmsByPhone(0, activity.phoneNumber);
      activity.refreshList();
    }
  }

  static final class PolicyUpdateConfirmListener implements DialogInterface.OnClickListener
  {
    private final SpamSmsList activity;

    PolicyUpdateConfirmListener(SpamSmsList activity)
    {
      this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
      activity.startActivity(new Intent(activity, ResourceUpdateActivity.class));
    }
  }

  /**
   * The filter engine update is for members: opens the member screen.
   */
  static final class UpdateEngineConfirmListener implements DialogInterface.OnClickListener
  {
    private final SpamSmsList activity;

    UpdateEngineConfirmListener(SpamSmsList activity)
    {
      this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
      // The member screen is addressed by class name inside this package.
      activity.startActivity(new Intent().setClassName(activity, "com.jallaren.cm.VipActivity"));
    }
  }

  static final class UpdateProgressCancelListener implements DialogInterface.OnClickListener
  {
    private final SpamSmsList activity;

    UpdateProgressCancelListener(SpamSmsList activity)
    {
      this.activity = activity;
    }

    /**
     * Removing, rather than dismissing, discards the cached dialog 506 and its static views.
     */
    public void onClick(DialogInterface dialog, int which)
    {
      activity.removeDialog(506);
    }
  }

  static final class MessageYesListener implements DialogInterface.OnClickListener
  {
    private final SpamSmsList activity;

    MessageYesListener(SpamSmsList activity)
    {
      this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
      activity.removeDialog(501);
      // With two messages, index 0 goes to 1 and the dialog is rebuilt with the second text; the
      // next Yes makes 2, which equals the size, so nothing more is shown.
      messageIndex++;
      if (messageList != null && messageIndex < messageList.size())
        activity.showDialog(501);
    }
  }

  static final class MessageNoListener implements DialogInterface.OnClickListener
  {
    private final SpamSmsList activity;

    MessageNoListener(SpamSmsList activity)
    {
      this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
      activity.removeDialog(501);
      // A No ends the sequence, and the next run starts from the first message again.
      messageIndex = 0;
    }
  }

  /**
   * Closes the LeadBolt offer row.
   */
  static final class OpenAppClickListener implements View.OnClickListener
  {
    private final SpamSmsList activity;

    OpenAppClickListener(SpamSmsList activity)
    {
      this.activity = activity;
    }

    /**
     * Hides the offer row in place; no offer is opened from here.
     */
    public void onClick(View v)
    {
      activity.findViewById(R.id.open_app_Layout).setVisibility(View.GONE);
    }
  }

  static final class BlackWhiteButtonListener implements View.OnClickListener
  {
    private final SpamSmsList activity;

    BlackWhiteButtonListener(SpamSmsList activity)
    {
      this.activity = activity;
    }

    public void onClick(View v)
    {
      activity.openBlackWhiteList();
    }
  }

  static final class InterceptRuleButtonListener implements View.OnClickListener
  {
    private final SpamSmsList activity;

    InterceptRuleButtonListener(SpamSmsList activity)
    {
      this.activity = activity;
    }

    public void onClick(View v)
    {
      activity.openInterceptTab();
    }
  }

  /**
   * Marks every message of the spam box as read, then reports message 10.
   */
  static final class MarkAsReadThread extends Thread
  {
    private final SpamSmsList activity;

    MarkAsReadThread(SpamSmsList activity)
    {
      this.activity = activity;
    }

    @Override
    public void run()
    {
      // The query has one row per thread, and setSmsReadByPhone is called with each row's address;
      // the cursor is used without a null check.
      Cursor cursor = smsDb.getGroupSmsAndGroupByThreadID(0);
      while (cursor.moveToNext())
        smsDb.setSmsReadByPhone(cursor.getString(cursor.getColumnIndex("address")), true);
      cursor.close();
      // Message 10 removes wait dialog 11 and rebuilds the list.
      activity.uiHandler.sendEmptyMessage(10);
    }
  }
}
