/*
 * Shows one private contact's conversation: private SMS, optionally merged with the private calls
 * for the same number and sorted oldest first, with actions to send, call, import from the phone,
 * restore to the phone and delete. An outgoing message is first stored as a pending row. It is
 * then sent on a worker thread with a broadcast intent that carries the row id and a per-instance
 * token, and SmsStatusReceiver updates the row when that broadcast arrives. Database observers and
 * the background import and restore threads reach the UI only through MessageUiHandler, which
 * reloads the list with refreshMessages. Dialogs are built by id in onCreateDialog, and their
 * listeners act on the shared smsInfo and phoneNumber fields. onCreate must run first, because it
 * binds the views and fetches the databases every other method uses.
 */
package com.jallaren.cm.privacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallaren.CommonUtil;
import com.jallaren.ContactCounter;
import com.jallaren.ContactSyncHelper;
import com.jallaren.Logger;
import com.jallaren.SmsSender;
import com.jallaren.cm.common.CallDialogHelper;
import com.jallaren.cm.db.CallLogDb;
import com.jallaren.cm.db.SmsDB;
import com.jallaren.cm.db.SmsInfo;
import com.jallaren.cm.db.StatisticsLogger;
import com.jallaren.cm.service.ControlService;
import com.jallaren.cm.settings.AppSettings;
import com.jallaren.mm.R;

import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements TextWatcher so that onTextChanged can keep the character counter under the input up
 * to date as the user types.
 */
public class PrivacyConversation extends Activity implements TextWatcher{

    /**
     * 1 shows SMS only and 2 also merges in calls; onResume resets it to 2 each time, and options
     * item 2 toggles between the two.
     */
    private int viewMode;
    
    ContactAdapterHolder adapterHolder;
    SmsDB smsDb;
    SmsSender smsSender;
    CallLogDb callLogDb;
    /**
     * Entries behind the current list adapter, rebuilt on every refreshMessages; context menu
     * positions index straight into it.
     */
    List smsList;
    /**
     * Entry chosen by the last long press; the single-entry delete, restore and call-back actions
     * all read it when they run.
     */
    SmsInfo smsInfo;
    private String displayName;
    String phoneNumber;
    private int photoId;
    /**
     * Read from the launching intent and passed on unchanged to the contact editor.
     */
    private int incomingCallHandle;

    /**
     * Row id of the last pending SMS; sendSms assigns it before starting the send thread, which
     * copies it into the status intent.
     */
    private long smsId;
    private SmsStatusReceiver statusReceiver;
    /**
     * Random value fixed for this activity instance and put in each status intent;
     * SmsStatusReceiver drops any broadcast whose token differs, so each open conversation acts
     * only on its own sends.
     */
    final long statusToken = new SecureRandom().nextLong();
    
    AppSettings appSettings;
    ContactCounter contactCounter;
    ContactSyncHelper contactSyncHelper;
    
    View loadView;
    View noHistoryView;
    View noContactView;
    View frameView;
    ListView listView;
    EditText inputEdit;
    
    /**
     * loadingDialog is shown while importing (handler what 4) and dismissed by what 1;
     * secondaryDialog is shown while restoring all and dismissed by what 5; onDestroy dismisses
     * both.
     */
    ProgressDialog loadingDialog;
    ProgressDialog secondaryDialog;
  
    View.OnClickListener defaultClickListener;
    private final View.OnCreateContextMenuListener contextMenuListener;
    
    private ImageView tackCallButton;
    private TextView sendCountView;
    /**
     * Posted one second after each resume to reload the list, and removed again in onPause and
     * onDestroy.
     */
    private RefreshRunnable refreshWorker;
    
    private final int defaultType = 1;
    private final int maxPriority = Integer.MAX_VALUE;

    OverlayDialog overlayDialog = null;

    /**
     * After a refresh in mode 2, previousCount holds the number of SMS entries and addedCount the
     * number of call entries merged in after them.
     */
    int addedCount = 0;
    int previousCount = 0;
    /**
     * Set in onResume and cleared in onPause and onDestroy; database-change reloads and the
     * delayed refresh run only while it is true.
     */
    boolean isResumed = false;
    static boolean enabled = false;
    ImageView iconView;
    
    /**
     * Created during construction on the main thread, so messages posted by observers and worker
     * threads are handled on the UI thread.
     */
    Handler handler = new MessageUiHandler(this);

    /**
     * Counts from the last import, passed to the statistics log.
     */
    int importedCallCount = 0;
    int importedSmsCount = 0;
    ImageView spaceOpenIcon;
    
    /**
     * The listeners built here hold this instance; the final context menu listener is attached to
     * the list in bindViews.
     */
    public PrivacyConversation() {
        defaultClickListener = new EditContactClickListener(this);
        contextMenuListener = new ContextMenuListener(this);
    }

    /**
     * messageId is used only by the upgrade listener's statistics log.
     */
    private void showOpenSpaceDialog(int messageId){
        AlertDialog alert = new AlertDialog.Builder(this)
                .setTitle(R.string.open_private_space_dialog_title)
                .setMessage(R.string.privacy_space_benifit)
                .setPositiveButton(R.string.update_to_member, new UpgradeClickListener(this, messageId))
                .setNegativeButton(R.string.label_cancel, new CancelClickListener(this)).create();
        
        alert.show();
    }
    
    /**
     * Stores the message as a pending private row, sends it on a worker thread, reloads the list
     * so the pending row shows at once, and then clears the input.
     */
    final void sendSms(String message, int whichSim) {

        long date = System.currentTimeMillis();

        Timestamp time = new Timestamp(date);
        String timeStr = time.toString();
        // Timestamp.toString gives the date followed by hh:mm:ss.fraction, so cutting at the last
        // colon drops the seconds; for example ...10:42:07.5 becomes ...10:42.
        timeStr = timeStr.substring(0, timeStr.lastIndexOf(':'));
        
        ContentValues values = new ContentValues();
        values.put("body", message);
        values.put("address", phoneNumber);
        values.put("name", displayName);
        values.put("date", date);
        values.put("time", timeStr);
        values.put("read", 1);
        values.put("groupid", 1);
        // stored as pending until the status receiver updates it
        values.put("type", 4);
        // smsId must be assigned before the thread starts, because sendWithStatus reads it from
        // this field.
        smsId = smsDb.createSms(values);
        SendWithStatusThread runnable = new SendWithStatusThread(this, message, whichSim);
        runnable.start();
        // This reload runs before any status arrives, so the new row first appears as sending
        // (type 4).
        refreshMessages();
        inputEdit.setText("");
    }
    
    /**
     * Rebuilds smsList from the databases on every call and sets a new adapter, or shows the
     * no-history view when nothing is found.
     */
    final void refreshMessages() {
        smsList = new ArrayList();
        smsDb.setAllPrivateSmsByPhone(smsList, phoneNumber);
        
        // For example, with 3 private SMS and 2 calls in mode 2, previousCount is 3 and addedCount
        // is 2; in mode 1, addedCount keeps its earlier value.
        previousCount = smsList.size();
        // mode 2 also merges the call log entries of this number
        if(viewMode == 2){
            callLogDb.addCallsByPhone(smsList, phoneNumber);
            addedCount = smsList.size() - previousCount;
        }
        
        // Sorting after the merge interleaves calls and SMS by date, oldest first.
        Collections.sort(smsList, new SmsTimeComparator());

        // set adapter on listView
        if (smsList.size() > 0) {
            noContactView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            noHistoryView.setVisibility(View.GONE);
            frameView.setVisibility(View.VISIBLE);
            
            SmsListAdapter adapter = new SmsListAdapter(this, smsList);
            listView.setAdapter(adapter);

        } else {
            noContactView.setVisibility(View.GONE);
            // Removing the adapter makes listView.getCount() return zero, which the delete-all
            // menu item checks.
            listView.setAdapter(null);
            listView.setVisibility(View.GONE);
            frameView.setVisibility(View.GONE);
            noHistoryView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * The button chosen sets the SIM index: GSM sends on 0 and WCDMA on 1.
     */
    final void showNetworkChoiceDialog(final String message) {  
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dual_mode_sms_title)
                .setMessage(R.string.dual_mode_sms_content)
                .setNegativeButton(R.string.gsm_net, new SendSmsListener(this, message, 0))
                .setPositiveButton(R.string.wcdma_net, new SendSmsListener(this, message, 1))
                .show();
    }
    
    /**
     * Runs on SendWithStatusThread; it builds the status broadcast for the current smsId and hands
     * the pending intent to SmsSender along with the number and text.
     */
    final void sendWithStatus(String message, int whichSim) {
        
        Intent intent = new Intent(SmsStatusReceiver.MESSAGE_STATUS_RECEIVED_ACTION);
        // setPackage limits delivery of the status broadcast to receivers in this app's package.
        intent.setPackage(ControlService.sContext.getPackageName());
        intent.putExtra("sms_id", smsId);
        intent.putExtra("status_token", statusToken);
        // The message id as request code keeps each send's pending intent distinct, so an earlier
        // send still reports its status when a later one is made.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ControlService.sContext, (int) smsId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // whichSim 1 uses the secondary sender; any other value, including 0, uses the primary
        // one.
        if(whichSim == 1){
            SmsSender.sendSmsSecondary(phoneNumber, message, pendingIntent);
        }else{
            SmsSender.sendSms(phoneNumber, message, pendingIntent);
        }
    }
    
    /**
     * Finds the content views and attaches their listeners; it relies on setContentView having
     * already run in onCreate.
     */
    private void bindViews(){
        
        noHistoryView = findViewById(R.id.no_history_view);
        tackCallButton = (ImageView) findViewById(R.id.tack_call);
        tackCallButton.setOnClickListener(new CallButtonListener(this));
        
        frameView = findViewById(R.id.frame);

        Button btn_import = (Button) findViewById(R.id.import_btn);
        btn_import.setOnClickListener(new ImportButtonListener(this));

        noContactView = findViewById(R.id.no_contact_record);

        // get loading view
        loadView = findViewById(R.id.load_view);
        
        listView = (ListView)findViewById(R.id.list);
        // A zero cache colour hint keeps the list background transparent while it scrolls.
        listView.setCacheColorHint(0);
        listView.setOnCreateContextMenuListener(contextMenuListener);

        inputEdit = (EditText)findViewById(R.id.talk_input);
        inputEdit.addTextChangedListener(this);
        
        sendCountView = (TextView) findViewById(R.id.talk_sms_send);
        // Starts the counter at 0 of 160 before any text is typed; onTextChanged keeps it current
        // afterwards.
        sendCountView.setText(getString(R.string.sms_send, 0, 160));
        sendCountView.setOnClickListener(new SendButtonListener(this));
    }
    
    /**
     * On dual-mode phones the call goes through CallDialogHelper's dialog, and nothing happens
     * when the helper reports it is unavailable; on other phones CommonUtil dials directly.
     */
    final void dialPhone(String telNumber) {
        if(CommonUtil.isDualModePhone()){
            if(CallDialogHelper.getInstance().isAvailable()){
                CallDialogHelper.getInstance().createCallDialog(this, telNumber).show();
            }
        }
        else{
            CommonUtil.dial(this, telNumber);
        }
    }
    
    /**
     * Fills the header with the contact's photo and name and wires the edit and space-status
     * buttons; onResume sets the status icon's image.
     */
    private void setupHeader(){
        
        ((ImageView) findViewById(R.id.space_logo)).setBackgroundDrawable(contactCounter.getPhoto(photoId));
        
        // set contact_name
        TextView name = (TextView) findViewById(R.id.activity_name);
        name.setText(displayName);
        
        ImageView switchBtn = (ImageView) findViewById(R.id.add_privacy_contact);
        switchBtn.setBackgroundResource(R.drawable.private_edit_contacts_selector);
        
        spaceOpenIcon = (ImageView) findViewById(R.id.is_privacy_space_open);
        // set listener
        switchBtn.setOnClickListener(new EditContactClickListener(this));
        spaceOpenIcon.setOnClickListener(new SpaceStatusClickListener(this));
        
    }
    
    /**
     * Opens the contact editor in mode 2 with this contact's current name, number and incoming
     * call handle.
     */
    final void openNewPrivateContact(){
        Intent intent = new Intent(this, NewPrivateContact.class);
        intent.putExtra("new_or_edit", 2);

        intent.putExtra("contact_name", displayName);
        intent.putExtra("contact_phone", phoneNumber);
        intent.putExtra("incoming_call_handle", incomingCallHandle);
        startActivity(intent);
    }
    
    /**
     * Runs on a background thread started by RestoreAllConfirmListener: each group 1 SMS for this
     * number is written back through SmsSender, and its private row is deleted only when that
     * restore returns true.
     */
    final void deleteMatchingSms(){
        int numberOfDeletedMessages = 0;
        // Observers are removed during the bulk work so that each single delete does not trigger a
        // reload; they are added back before the result is posted.
        smsDb.unRegisterObserver(handler);
        callLogDb.unRegisterObserver(handler);
        Cursor c = smsDb.getSmsByGroupAndPhone(1, phoneNumber);
        if(c != null){
            // The reported count is the number of rows found, including any whose restore failed.
            numberOfDeletedMessages = c.getCount();
            // ControlService's SMS observer stays off while messages are written back, and is
            // registered again before the cursor is closed.
            ControlService.unregisterSmsObserver();
            while(c.moveToNext()){
                long time = c.getLong(c.getColumnIndex("date"));
                String body = c.getString(c.getColumnIndex("body"));
                int read = c.getInt(c.getColumnIndex("read"));
                int type = c.getInt(c.getColumnIndex("type"));
                if(smsSender.restoreSms(phoneNumber, time, body, read, type)){
                    smsDb.deleteSms(c.getInt(c.getColumnIndex("_id")));
                }
            }
            ControlService.registerSmsObserver();
            c.close();
            c = null;
        }
        smsDb.registerObserver(handler);
        callLogDb.registerObserver(handler);

        // what 5 dismisses the progress dialog, shows the count from obj and reloads the list, all
        // on the UI thread.
        handler.sendMessage(handler.obtainMessage(5, numberOfDeletedMessages));
    }

    /**
     * Registered once in onCreate and removed in onDestroy, so status broadcasts are still handled
     * while the activity is paused.
     */
    private void registerStatusReceiver(){
        
        statusReceiver = new SmsStatusReceiver(this);
        IntentFilter intentFilter = new IntentFilter(SmsStatusReceiver.MESSAGE_STATUS_RECEIVED_ACTION);
        intentFilter.setPriority(maxPriority);
        registerReceiver(statusReceiver, intentFilter);
    }
    
    private void unregisterStatusReceiver(){
        unregisterReceiver(statusReceiver);
    }

    /**
     * Item 0 dials the number; any other item copies it to the clipboard.
     */
    public Dialog createPhoneMenuDialog(String telNumber){
        Dialog dialog = new AlertDialog.Builder(this)
                .setTitle(telNumber)
                .setItems(R.array.privacy_sms_tel_num_context_menu, new LinkNumberListener(this, telNumber)).create();
        return dialog;

    }

    /**
     * Runs on a worker thread started by ImportConfirmListener; UI work goes through the handler,
     * where what 4 shows the progress dialog and what 1 carries the SMS and call counts.
     */
    public void importHistory(){
        handler.sendEmptyMessage(4);
        smsDb.unRegisterObserver(handler);
        callLogDb.unRegisterObserver(handler);
        // When the conversation is empty, the thread waits two seconds before importing; an
        // interrupt only prints the trace and the import continues.
        if(smsList.size() == 0){
            try {
                Thread.sleep(2000);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        
        Message message = new Message();
        // For example, 12 imported SMS and 3 imported calls give arg1 12 and arg2 3 for the result
        // toast, and the same counts are kept in the fields.
        importedSmsCount = message.arg1 = smsDb.importPrivateSms(phoneNumber, handler);
        importedCallCount = message.arg2 = callLogDb.importPrivateCalls(phoneNumber, handler, 0);
        message.what = 1;
        
        // The statistic is logged only while importRequested is true; options item 3 sets it and
        // every negative dialog button clears it.
        if(importRequested){
            StatisticsLogger.log(PrivacyConversation.this, 719, importedSmsCount, importedCallCount);
        }
        smsDb.registerObserver(handler);
        callLogDb.registerObserver(handler);
        handler.sendMessage(message);
        
    }
    @Override
    public void afterTextChanged(Editable arg0) {
        
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
    }
    
    /**
     * Set by options item 3, cleared by any negative dialog button, and read by importHistory.
     */
    boolean importRequested = false;
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The ids match ContextMenuListener: 1 asks to delete the entry (dialog 9), 2 calls the
        // entry's number back, and 3 asks to restore it (dialog 8).
        switch (item.getItemId()) {
          case 1: {
              showDialog(9);
            
            break;
          }
          case 2:{
              CommonUtil.callBack(PrivacyConversation.this, smsInfo.number);
              break;
              
          }
          case 3:{
              showDialog(8);
              break;
          }
        }
        // Returns true for every id, marking the selection as handled.
        return true;    
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this call comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // set contentView
        setContentView(R.layout.privacy_conversation);
        
        refreshWorker = new RefreshRunnable(this);       

        ((ImageView)findViewById(R.id.add_privacy_contact)).setImageResource(R.drawable.private_edit_contacts_selector);
        // get intent parameters
        Intent intent = getIntent();
        displayName = intent.getStringExtra("name");// contact name
        // phoneNumber is the key for every database query and for the status intents in this
        // activity.
        phoneNumber = intent.getStringExtra("phone");// contact phone number
        photoId = intent.getIntExtra("photo_id", 0);
        
        appSettings = new AppSettings();

        incomingCallHandle = intent.getIntExtra("incoming_call_handle", 0);
        
        contactCounter = new ContactCounter();
        contactSyncHelper = new ContactSyncHelper();
        // Sync callbacks are routed to the same handler as database changes.
        contactSyncHelper.setCallback(contactSyncHelper.createCallback(handler));
        
        // The header and the content views both need the layout set above.
        setupHeader();
       
        bindViews();
        
        smsDb = SmsDB.getInstance();
        
        smsSender = SmsSender.getInstance(this);
        // The handler registered with each database is the one whose default case reloads the list
        // while resumed.
        smsDb.registerObserver(handler);
        callLogDb = CallLogDb.getInstance();
        callLogDb.registerObserver(handler);
        registerStatusReceiver();
        
    }

    /**
     * The framework's managed dialogs call this once per id and reuse the result, so the listeners
     * read smsInfo when clicked, not when they are built.
     */
    @Override
    protected Dialog onCreateDialog(int id){
        AlertDialog dialog = null;

        switch (id) {

          case 3: {
              // show confirm delete dialog
              dialog = new AlertDialog.Builder(this)
                      .setTitle(R.string.del_history_log)
                      .setMessage(R.string.del_history_content)
                      .setPositiveButton(R.string.confirm, new DeleteConfirmListener(this))
                      .setNegativeButton(R.string.cancel, new CancelClickListener(this)).create();
              break;
          }
          case 1: {
              // show confirm import dialog
              dialog = new AlertDialog.Builder(this)
                      .setTitle(R.string.import_history_log)
                      .setMessage(R.string.import_history_content)
                      .setPositiveButton(R.string.confirm, new ImportConfirmListener(this))
                      .setNegativeButton(R.string.cancel, new CancelClickListener(this)).create();
              break;
          }          
          case 6: {
              // show confirm reset dialog
              dialog = new AlertDialog.Builder(this)
                      .setTitle(R.string.res_history_log)
                      .setMessage(R.string.res_history_content)
                      .setPositiveButton(R.string.confirm, new RestoreAllConfirmListener(this))
                      .setNegativeButton(R.string.cancel, new CancelClickListener(this)).create();
              break;
          }

          case 8: {
              // show confirm restore dialog
              dialog = new AlertDialog.Builder(this)
                      .setTitle(R.string.res_history_log_one)
                      .setMessage(R.string.res_history_content_one)
                      .setPositiveButton(R.string.confirm,new RestoreOneConfirmListener(this))
                      .setNegativeButton(R.string.cancel, new CancelClickListener(this)).create();
              break;
          }          
          
          case 9:{
              dialog = new AlertDialog.Builder(this).setTitle(R.string.del_history_log_one)
              .setMessage(R.string.del_history_content_one)
              .setPositiveButton(R.string.confirm,
                      new DeleteOneConfirmListener(this)).setNegativeButton(R.string.cancel,
                      new CancelClickListener(this)).create();
              
          }
        }
        return dialog;
    }

    /**
     * Item ids are handled in onOptionsItemSelected, and item 2's title and icon are switched to
     * match viewMode in onPrepareOptionsMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        super.onCreateOptionsMenu(menu);
        MenuItem item;

        item = menu.add(Menu.NONE, 2, Menu.NONE, R.string.view_sms_only);
        item.setIcon(R.drawable.ic_menu_onlysms);

        item = menu.add(Menu.NONE, 1, Menu.NONE, R.string.invite_to_private);
        item.setIcon(R.drawable.ic_menu_invite);

        item = menu.add(Menu.NONE, 5, Menu.NONE, R.string.restore_all_sms);
        item.setIcon(R.drawable.ic_menu_restore);

        item = menu.add(Menu.NONE, 3, Menu.NONE, R.string.import_history_log);
        item.setIcon(R.drawable.ic_menu_import_log);

        item = menu.add(Menu.NONE, 4, Menu.NONE, R.string.del_history_log);
        item.setIcon(R.drawable.ic_menu_clean);
        

        return true;
    }

    /**
     * Undoes the registrations made in onCreate, and marks this number's SMS as read and its calls
     * as not new before the activity goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isResumed = false;
        // Clears the shared current-conversation state that onResume set.
        appSettings.setCurrentConversationPhone("");
        appSettings.setConversationOpen(0);
        
        smsDb.setSmsReadByPhone(phoneNumber, true);
        callLogDb.setCallNewFlagByPhone(0,phoneNumber);
        handler.removeCallbacks(refreshWorker);
        if(loadingDialog != null){
            loadingDialog.dismiss();
        }
        if(secondaryDialog != null){
            secondaryDialog.dismiss();
        }
        Logger.log("ondestroy");
        unregisterStatusReceiver();
        smsDb.unRegisterObserver(handler);
        callLogDb.unRegisterObserver(handler);
    }

    /**
     * Any key first closes the overlay dialog, and then normal key handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (overlayDialog != null) {
            overlayDialog.dismiss();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
          // Toggles between SMS only (1) and SMS with calls (2), then reloads.
          case 2: {
              StatisticsLogger.log(PrivacyConversation.this, 716);
              if(viewMode == 1){
                viewMode = 2;
                refreshMessages();
              }
              else{
                viewMode = 1;
                refreshMessages();
            }
              break;
          }
          case 5: {
              StatisticsLogger.log(PrivacyConversation.this, 718);
              // Dialog 6 starts the restore only when confirmed; the list is also reloaded here
              // straight away.
              showDialog(6);
              refreshMessages();
              break;
          }
          case 1: {
              StatisticsLogger.log(PrivacyConversation.this, 717);
              // The suggested invitation text goes only into an empty input; otherwise the user is
              // asked to send what is already typed first.
              if(inputEdit.getText().toString().length() > 0){
                  Toast.makeText(this, R.string.please_send_message, Toast.LENGTH_SHORT).show();
              }
              else{
                  inputEdit.setText(R.string.recommend_text_content);
              }
              break;
          }
          case 3: {
              importRequested = true;
              showDialog(1);
              break;
          }
          case 4: {
              // The count is zero when refreshMessages found nothing and removed the adapter.
              if(listView.getCount() == 0){
                  Toast.makeText(this, R.string.spam_sms_empty_remind, Toast.LENGTH_LONG).show();
              }
              else{
                StatisticsLogger.log(PrivacyConversation.this, 720);
                showDialog(3);
              }
              break;
          }
        }
        return true;
    }

    /**
     * Stops reloads while hidden and tells AppSettings that no conversation is open; the receiver
     * and observers stay registered until onDestroy.
     */
    @Override
    protected void onPause(){
        super.onPause();
        appSettings.setCurrentConversationPhone("");
        appSettings.setConversationOpen(0);
        isResumed = false;
        if (overlayDialog != null) {
            overlayDialog.dismiss();
        }
        handler.removeCallbacks(refreshWorker);
    }

    /**
     * The item names the other mode: in mode 1 it offers calls and SMS, and in mode 2 it offers
     * SMS only.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if(viewMode == 1){
            menu.findItem(2).setTitle(R.string.calllog_and_sms).setIcon(R.drawable.ic_menu_withcall);
        }
        else{
            menu.findItem(2).setTitle(R.string.view_sms_only).setIcon(R.drawable.ic_menu_onlysms);
        }
        return true;
    }
    
    /**
     * Each resume resets to mode 2, reloads at once and again one second later, and records this
     * number in AppSettings as the open conversation.
     */
    @Override
    protected void onResume(){
        super.onResume();
        handler.postDelayed(refreshWorker, 1000);
        isResumed = true;
        viewMode = 2;
        // The icon follows isPrivacySpaceOpen: a warning image when it is false, the "on" selector
        // when it is true.
        if(!appSettings.isPrivacySpaceOpen()){
            spaceOpenIcon.setBackgroundResource(R.drawable.ic_actionbar_space_warning);
        }
        else{
            spaceOpenIcon.setBackgroundResource(R.drawable.private_space_on_selector);
        }
        refreshMessages();
        appSettings.setCurrentConversationPhone(phoneNumber);
        appSettings.setConversationOpen(1);
    }

    /**
     * The limit is 160 characters, or 70 when CommonUtil.containsUnicode is true; for example, 10
     * characters for which it is true show 10 against 70.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String message = inputEdit.getText().toString();
        int maxLength = 160;
        if(CommonUtil.containsUnicode(message)){
            maxLength = 70;
        }
        sendCountView.setText(getString(R.string.sms_send, message.length(), maxLength));
    }

    /** The list adapter last set, with the conversation it shows. */
    static class ContactAdapterHolder {
        SmsListAdapter adapter;
    }

    /** Database changes (what 0) reload the list; 1 import result, 4 import started, 5 restore result. */
    static class MessageUiHandler extends Handler {
        private final PrivacyConversation owner;

        MessageUiHandler(PrivacyConversation owner) {
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (owner.loadingDialog != null) {
                        owner.loadingDialog.dismiss();
                    }
                    // arg1 is the SMS count and arg2 the call count, both set in importHistory.
                    Toast.makeText(owner, owner.getString(R.string.import_history_result, msg.arg1, msg.arg2), Toast.LENGTH_SHORT).show();
                    owner.refreshMessages();
                    break;
                case 4:
                    owner.loadingDialog = ProgressDialog.show(owner, null, owner.getString(R.string.is_importing_private), true);
                    break;
                case 5:
                    if (owner.secondaryDialog != null) {
                        owner.secondaryDialog.dismiss();
                    }
                    // obj is the boxed row count sent by deleteMatchingSms.
                    Toast.makeText(owner, owner.getString(R.string.restore_sms_result, msg.obj), Toast.LENGTH_SHORT).show();
                    owner.refreshMessages();
                    break;
                default:
                    // Any other message, such as a database change, reloads the list only while
                    // resumed, so a paused activity is not refreshed.
                    if (owner.isResumed) {
                        owner.refreshMessages();
                    }
                    break;
            }
        }
    }

    /** Reloads the conversation. */
    static class RefreshRunnable implements Runnable {
        private final PrivacyConversation owner;

        RefreshRunnable(PrivacyConversation owner) {
            this.owner = owner;
        }

        public void run() {
            // Does nothing once the activity is no longer resumed.
            if (owner.isResumed) {
                owner.refreshMessages();
            }
        }
    }

    /** A dialog shown over the conversation, closed by any key or a pause. */
    static class OverlayDialog {
        private final Dialog dialog;

        OverlayDialog(Dialog dialog) {
            this.dialog = dialog;
        }

        /**
         * Only a dialog that is showing is dismissed, so repeated calls from onKeyDown and onPause
         * have no further effect.
         */
        void dismiss() {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /** Clicks on the header name or the switch button: edit the contact. */
    static class EditContactClickListener implements View.OnClickListener {
        private final PrivacyConversation owner;

        EditContactClickListener(PrivacyConversation owner) {
            this.owner = owner;
        }

        public void onClick(View v) {
            owner.openNewPrivateContact();
        }
    }

    /** Long press on a message or call: delete it, call back, restore an SMS to the phone. */
    static class ContextMenuListener implements View.OnCreateContextMenuListener {
        private final PrivacyConversation owner;

        ContextMenuListener(PrivacyConversation owner) {
            this.owner = owner;
        }

        public void onCreateContextMenu(android.view.ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
            // The position indexes smsList directly, because the adapter was built from that same
            // list.
            int position = ((android.widget.AdapterView.AdapterContextMenuInfo) menuInfo).position;
            owner.smsInfo = (SmsInfo) owner.smsList.get(position);
            menu.setHeaderTitle(R.string.private_message_menu);
            menu.add(0, 1, 0, R.string.delete);
            menu.add(0, 2, 0, R.string.call_back);
            // Call entries get no restore item; restore applies only to SMS entries.
            if (owner.smsInfo.type != SmsInfo.TYPE_CALL) {
                menu.add(0, 3, 0, R.string.res_history_log_one);
            }
        }
    }

    /** Private SMS and calls of the conversation, oldest first. */
    static class SmsTimeComparator implements java.util.Comparator {
        public int compare(Object a, Object b) {
            long da = ((SmsInfo) a).date, db = ((SmsInfo) b).date;
            // Comparing instead of subtracting keeps a large gap between two long dates from
            // overflowing the int result.
            return da == db ? 0 : da < db ? -1 : 1;
        }
    }

    static class SmsListAdapter extends SmsInfoAdapter {
        SmsListAdapter(android.content.Context context, List list) {
            super(context, list);
        }

        public View getView(int position, View convertView, android.view.ViewGroup parent) {
            // Reuses convertView when one is given; otherwise it inflates a new row.
            View v = convertView != null ? convertView
                    : android.view.LayoutInflater.from(context).inflate(R.layout.private_sms_item, parent, false);
            SmsInfo info = (SmsInfo) items.get(position);
            TextView body = (TextView) v.findViewById(R.id.sms_body);
            int state;
            if (info.type == SmsInfo.TYPE_CALL) {
                // A call's text follows its callHandle: outgoing, missed, or incoming for any
                // other value.
                body.setText(context.getString(info.callHandle == android.provider.CallLog.Calls.OUTGOING_TYPE ? R.string.private_call_out
                        : info.callHandle == android.provider.CallLog.Calls.MISSED_TYPE ? R.string.private_call_missed : R.string.private_call_in));
                state = R.string.private_last_call;
            } else {
                body.setText(info.body);
                com.jallaren.cm.common.NQLineClickable.attach(body);
                // SMS type maps to a state: 1 received, 5 failed, 4 or 6 sending, anything else
                // sent; for example, a new row stored as 4 shows sending until the receiver sets
                // it to 2 or 5.
                state = info.type == 1 ? R.string.sms_received : info.type == 5 ? R.string.sms_send_failed
                        : info.type == 4 || info.type == 6 ? R.string.sms_sending : R.string.sms_sent;
            }
            // Received SMS and incoming or missed calls are aligned left; everything else is
            // aligned right.
            body.setGravity(info.type == 1 || (info.type == SmsInfo.TYPE_CALL && info.callHandle != android.provider.CallLog.Calls.OUTGOING_TYPE)
                    ? android.view.Gravity.LEFT : android.view.Gravity.RIGHT);
            ((TextView) v.findViewById(R.id.sms_date)).setText(dateFormat.format(new java.util.Date(info.date)) + "  " + context.getString(state));
            return v;
        }
    }

    /** Sends the message over the chosen network (1 WCDMA, 0 GSM). */
    static class SendSmsListener implements android.content.DialogInterface.OnClickListener {
        private final PrivacyConversation owner;
        private final String message;
        private final int net;

        SendSmsListener(PrivacyConversation owner, String message, int net) {
            this.owner = owner;
            this.message = message;
            this.net = net;
        }

        public void onClick(android.content.DialogInterface dialog, int which) {
            owner.sendSms(message, net);
        }
    }

    /** Sends the stored message with a status report. */
    static class SendWithStatusThread extends Thread {
        private final PrivacyConversation owner;
        private final String message;
        private final int whichSim;

        SendWithStatusThread(PrivacyConversation owner, String message, int whichSim) {
            this.owner = owner;
            this.message = message;
            this.whichSim = whichSim;
        }

        /**
         * Runs sendWithStatus off the UI thread.
         */
        @Override
        public void run() {
            owner.sendWithStatus(message, whichSim);
        }
    }

    /** The send button. */
    static class SendButtonListener implements View.OnClickListener {
        private final PrivacyConversation owner;

        SendButtonListener(PrivacyConversation owner) {
            this.owner = owner;
        }

        public void onClick(View v) {
            String message = owner.inputEdit.getText().toString();
            // Blank or whitespace-only input is refused; otherwise the untrimmed text is sent,
            // through the network choice on dual-mode phones or on SIM 0 elsewhere.
            if (message.trim().length() == 0) {
                Toast.makeText(owner, R.string.please_input_message, Toast.LENGTH_SHORT).show();
            } else if (CommonUtil.isDualModePhone()) {
                owner.showNetworkChoiceDialog(message);
            } else {
                owner.sendSms(message, 0);
            }
        }
    }

    /** The call button. */
    static class CallButtonListener implements View.OnClickListener {
        private final PrivacyConversation owner;

        CallButtonListener(PrivacyConversation owner) {
            this.owner = owner;
        }

        public void onClick(View v) {
            owner.dialPhone(owner.phoneNumber);
        }
    }

    static class ImportButtonListener implements View.OnClickListener {
        private final PrivacyConversation owner;

        ImportButtonListener(PrivacyConversation owner) {
            this.owner = owner;
        }

        public void onClick(View v) {
            owner.showDialog(1);
        }
    }

    /** The status icon: members switch privacy mode; free users get the upgrade offer. */
    static class SpaceStatusClickListener implements View.OnClickListener {
        private final PrivacyConversation owner;

        SpaceStatusClickListener(PrivacyConversation owner) {
            this.owner = owner;
        }

        public void onClick(View v) {
            int type = owner.appSettings.getUserType();
            // Only user types 70 and 1 may toggle the mode; every other type gets the offer dialog
            // with message id 0.
            if (type != 70 && type != 1) {
                owner.showOpenSpaceDialog(0);
                return;
            }
            // Flips the stored flag and switches the icon to match the new value.
            boolean on = !owner.appSettings.isPrivacyModeEnabled();
            owner.appSettings.setPrivacyModeEnabled(on);
            owner.spaceOpenIcon.setBackgroundResource(on ? R.drawable.private_space_on_selector : R.drawable.ic_actionbar_space_warning);
        }
    }

    /** Upgrade button of the open-space offer. */
    static class UpgradeClickListener implements android.content.DialogInterface.OnClickListener {
        private final PrivacyConversation owner;
        private final int messageId;

        UpgradeClickListener(PrivacyConversation owner, int messageId) {
            this.owner = owner;
            this.messageId = messageId;
        }

        public void onClick(android.content.DialogInterface dialog, int which) {
            // Logs the offer's message id before opening the upgrade screen.
            StatisticsLogger.log(owner, 1000, Integer.valueOf(messageId));
            owner.startActivity(new Intent(owner, com.jallaren.cm.VipActivity.class)
                    .putExtra(com.jallaren.cm.VipActivity.commandIdExtra, 4108).putExtra(com.jallaren.cm.VipActivity.sceneIdExtra, 1));
        }
    }

    /** A link's phone number: call it or copy it. */
    static class LinkNumberListener implements android.content.DialogInterface.OnClickListener {
        private final PrivacyConversation owner;
        private final String number;

        LinkNumberListener(PrivacyConversation owner, String number) {
            this.owner = owner;
            this.number = number;
        }

        public void onClick(android.content.DialogInterface dialog, int which) {
            if (which == 0) {
                owner.dialPhone(number);
            } else {
                ((android.content.ClipboardManager) owner.getSystemService(CLIPBOARD_SERVICE))
                        .setPrimaryClip(android.content.ClipData.newPlainText(number, number));
            }
        }
    }

    /** Dialog 3: deletes all private SMS and calls of this contact. */
    static class DeleteConfirmListener implements android.content.DialogInterface.OnClickListener {
        private final PrivacyConversation owner;

        DeleteConfirmListener(PrivacyConversation owner) {
            this.owner = owner;
        }

        public void onClick(android.content.DialogInterface dialog, int which) {
            // Group 1 SMS are removed in a single call; calls are first collected through
            // addCallsByPhone to get their ids, then deleted one by one.
            owner.smsDb.deleteGroupSmsByPhone(1, owner.phoneNumber);
            List calls = new ArrayList();
            owner.callLogDb.addCallsByPhone(calls, owner.phoneNumber);
            for (Object o : calls) {
                owner.callLogDb.delete(((SmsInfo) o).id);
            }
            owner.refreshMessages();
        }
    }

    /** Dialog 1: imports the contact's SMS and calls from the phone in the background. */
    static class ImportConfirmListener implements android.content.DialogInterface.OnClickListener {
        private final PrivacyConversation owner;

        ImportConfirmListener(PrivacyConversation owner) {
            this.owner = owner;
        }

        public void onClick(android.content.DialogInterface dialog, int which) {
            // The import sleeps and does database work, so it runs on its own thread, not the UI
            // thread.
            new Thread() {
                @Override
                public void run() {
                    owner.importHistory();
                }
            }.start();
        }
    }

    /** Dialog 6: restores all the contact's private SMS to the phone in the background. */
    static class RestoreAllConfirmListener implements android.content.DialogInterface.OnClickListener {
        private final PrivacyConversation owner;

        RestoreAllConfirmListener(PrivacyConversation owner) {
            this.owner = owner;
        }

        public void onClick(android.content.DialogInterface dialog, int which) {
            // The progress dialog is shown on the UI thread before the worker starts, and what 5
            // from deleteMatchingSms dismisses it.
            owner.secondaryDialog = ProgressDialog.show(owner, null, owner.getString(R.string.res_history_log), true);
            new Thread() {
                @Override
                public void run() {
                    owner.deleteMatchingSms();
                }
            }.start();
        }
    }

    /** Dialog 8: restores the chosen SMS to the phone. */
    static class RestoreOneConfirmListener implements android.content.DialogInterface.OnClickListener {
        private final PrivacyConversation owner;

        RestoreOneConfirmListener(PrivacyConversation owner) {
            this.owner = owner;
        }

        public void onClick(android.content.DialogInterface dialog, int which) {
            SmsInfo info = owner.smsInfo;
            // The private copy is deleted only when the restore succeeds; the list reloads either
            // way.
            if (owner.smsSender.restoreSms(info.number, info.date, info.body, info.read, info.type)) {
                owner.smsDb.deleteSms(info.id);
            }
            owner.refreshMessages();
        }
    }

    /** Dialog 9: deletes the chosen SMS or call. */
    static class DeleteOneConfirmListener implements android.content.DialogInterface.OnClickListener {
        private final PrivacyConversation owner;

        DeleteOneConfirmListener(PrivacyConversation owner) {
            this.owner = owner;
        }

        public void onClick(android.content.DialogInterface dialog, int which) {
            SmsInfo info = owner.smsInfo;
            // Calls and SMS are kept in different stores, so the entry's type decides which one to
            // delete from.
            if (info.type == SmsInfo.TYPE_CALL) {
                owner.callLogDb.delete(info.id);
            } else {
                owner.smsDb.deleteSms(info.id);
            }
            owner.refreshMessages();
        }
    }

    /** Negative buttons: close the dialog and forget the pending choice. */
    static class CancelClickListener implements android.content.DialogInterface.OnClickListener {
        final PrivacyConversation owner;

        CancelClickListener(PrivacyConversation owner) {
            this.owner = owner;
        }

        public void onClick(android.content.DialogInterface dialog, int which) {
            // Clearing importRequested keeps a cancelled menu request from being logged by a later
            // import.
            owner.importRequested = false;
            dialog.dismiss();
        }
    }

}
