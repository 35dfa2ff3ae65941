/*
 * Shows one sender's messages from the app's own SMS store (group 0) and lets the user reply,
 * restore messages to the system messages, delete them, or put the sender on the white or black
 * list. onCreate wires the views and listeners, onResume loads the cursor through refreshList and
 * registers observerHandler with the store, and onPause or the back key unregister it, so store
 * changes refresh the list only while the screen is in front. A row click records that row's id in
 * selectedTime and opens a menu dialog whose listeners act on that id; dialogs come from
 * onCreateDialog by numeric id. Restoring the whole conversation runs on SendProgressThread while
 * the recovering flag holds refreshes back, and any refresh that finds no rows finishes the
 * activity.
 */
package com.jallaren.cm;

import java.text.DateFormat;
import android.widget.LinearLayout;
import android.widget.CursorAdapter;
import android.view.ViewGroup;
import android.view.LayoutInflater;
import android.view.Gravity;
import android.text.Editable;
import android.os.Message;
import android.content.DialogInterface;
import android.content.Context;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallaren.CommonUtil;
import com.jallaren.SmsSender;
import com.jallaren.cm.common.CallDialogHelper;
import com.jallaren.cm.common.NQLineClickable;
import com.jallaren.cm.db.BlackWhiteDb;
import com.jallaren.cm.db.SmsDB;
import com.jallaren.cm.db.StatisticsLogger;
import com.jallaren.cm.service.ControlService;
import com.jallaren.mm.R;

import java.sql.Timestamp;
import java.util.Date;

/**
 * 用来显示垃圾短信内容。
 * 	用户可以直接点击显示的内容，或者打开菜单选择动作。
 *  垃圾短信内容显示界面如果没有退出，收到新的垃圾短信时，在
 *  本界面进行内容更新。
 *  
 * 功能：显示短信列表，并对垃圾短信进行回复，恢复到正常
 * 短信，删除，列入黑白名单
 */
public class SpamSmsDetailList extends Activity {
	/**
	 * Static store handle, reassigned from the singleton in each onCreate; the listeners and
	 * refreshList read it through the activity.
	 */
	public static SmsDB smsDb;
	
	/**
	 * Static black/white list store, assigned in onCreate and written by addToWhiteList and
	 * addToBlackList.
	 */
	public static BlackWhiteDb spamStore;
	
	/**
	 * 收到短信列表，显示clicksend编辑控件
	 */
	EditText smsEditText;
	/**
	 * Its label shows the typed length through EditTextWatcher.
	 */
	Button sendButton;
	/**
	 * Its rows are the cursor rows from refreshList, so position-based reads such as
	 * getItemAtPosition(0) return a Cursor moved to that row.
	 */
	ListView spamSmsList;
	/**
	 * Replaced by a new adapter on every refreshList.
	 */
	private SmsListAdapter listAdapter;
	/**
	 * Clicking it sets listType to the black constant, which showAddListDialog and
	 * AddListOkListener turn into adding to the white list.
	 */
	private ImageView whiteListButton;
    /**
     * Clicking it sets listType to the white constant, which leads to adding to the black list.
     */
    private ImageView blackListButton;
    /**
     * Labels of the row menu, set by showItemMenu just before the dialog is built from them.
     */
    private String[] itemNames;
    /**
     * Created by createProgressDialog in startRecover and dismissed by SendProgressThread on the
     * UI thread.
     */
    ProgressDialog progressDialog;
	/**
	 * Cursor behind the list, owned by this activity: refreshList closes the old one before
	 * querying again and onDestroy closes the last.
	 */
	private Cursor active;

	/**
	 * True while the worker thread restores messages; observer refreshes wait until it ends.
	 */
	boolean recovering = false;
	
	/**
	 * menu id
	 */
	private final int notSpamMenuId = Menu.FIRST;
	/**
	 * Options menu ids; onOptionsItemSelected switches on these values.
	 */
	private final int deleteMenuId = Menu.FIRST + 1;
	private final int callMenuId = Menu.FIRST + 2;
	
	/**
	 * delete one id
	 */
	private final int deleteOneDialogFallbackId = 4;
	
	/**
	 * 选择组过滤：白名单组。
	 */
	private final int groupFilterWhite = 1;
	/**
	 * 选择组过滤：黑名单组。
	 */
	private final int groupFilterBlack = 2;
	/**
	 * 选择组过滤：其他组。
	 */
	private final int groupFilterOther = 3;
	
	/**
	 * 当前列的类型：白名单。
	 */
	private final int listTypeWhite = 1;
	/**
	 * 当前列表的类型：黑名单。
	 */
	private final int listTypeBlack = 2;
	
	/**
	 * 弹出是否添加白名单Dialog
	 */
	private final int notSpamWhiteDialogId = 11;
	
	/**
     * 废除不是垃圾短信 
     */
    private int notSpamRemindDialogId = 2;
    
    /**
     * 删除选中收件箱里面的所有的联系人或者一条短信
     */
    int deleteOneDialogId = 4;

    /**
     * 删除收件箱里面所有的号码
     */
    private int deleteNumberDialogId = 6;
    
    /**
     * send按钮 confirmation
     */
    int sendDialogId = 7;

    /**
     * 收件箱选中短信，显示内容
     */
    private int itemMenuDialogId = 9;
    
    /**
     * send box选中短信，显示内容
     */
    private int outboxItemDialogId = 10;

    /**
	 * dualmode设置常量
	 */
	private final int actionSmsFlag = 1;

	/**
	 * dialogMessage
	 */
	private int dialogMessageId = 0;

	/**
	 * 普通短信列表点击选项
	 */
	long selectedTime = 0;
	
	/**
	 * 垃圾短信列表点击选项
	 */
	int selectedIndex = -1;

	/**
	 * Conversation id from the intent extra "threadId", -1 when the extra is absent; stored in
	 * every row insertSms writes.
	 */
	private int threadId = -1;
	
	/**
	 * 0 means no pending list choice; the list buttons set it, and AddListOkListener and
	 * AddListCancelKeyListener set it back to 0.
	 */
	int listType = 0;
	
	/**
	 * Sender number from the intent extra "phone"; the list query, sending, restoring and list
	 * entries all use it.
	 */
	private String phoneNumber=null;
	
	/**
	 * Title and list-entry name, replaced in readIntentExtras by the "name" extra, which is null
	 * when the extra is missing.
	 */
	private String contactName = "";

	
	/**
	 * Writes a sent message into the local store before it goes out, so the reply shows in this
	 * conversation at once.
	 */
	private long insertSms( String name,String address,
			String body, long time, int threadId) {
		// Timestamp.toString gives "yyyy-mm-dd hh:mm:ss.f..."; cutting at the last ':' keeps the
		// text up to the minutes, so "hh:mm:ss.f" becomes "hh:mm".
		String date = new Timestamp(time).toString();
		date = date.substring(0, date.lastIndexOf(':'));
		
		ContentValues cv = new ContentValues();
		cv.put("body", body);
		cv.put("name", name);
		cv.put("address", address);
		// Group 0 and type 2 make the row match this screen's query and be drawn on the right as a
		// sent message by SmsListAdapter.
		cv.put("groupid", 0);
		cv.put("read", 1);
		cv.put("type", 2);
		cv.put("time" ,date);
		// "time" holds the trimmed text, "date" the epoch milliseconds that bindView formats.
		cv.put("date" ,time);
		cv.put("threadid" ,threadId);
		// Returns the new row id, which sendSms puts in the send broadcast.
		return smsDb.createSms(cv);
    }	
		
	/**
	 * refresh sms detail list after sms is changed.
	 */
	Handler observerHandler = new ObserverHandler(this);

	/**
	 * Runs on resume, on store-change messages when no restore is running, and after each delete
	 * or restore.
	 */
	final void refreshList() {
		
	    if (active != null) {
	    	active.close();
           }
		
		// Reloads group 0 rows for this sender only, so the list never mixes numbers.
		active = smsDb.getSmsByGroupAndPhone(0,
				phoneNumber);
		
		listAdapter = new SmsListAdapter(this,
				active,observerHandler);
		spamSmsList.setAdapter(listAdapter);
		// An empty conversation closes the screen, so deleting or restoring the last message
		// returns to the previous screen.
		if(spamSmsList.getCount() == 0 ){
			finish();
		}
	}
	
	/**
	 * 删除一项
	 * @param position
	 */
	private void deleteSmsAt(int position) {
		Cursor cursor = (Cursor) spamSmsList.getItemAtPosition(position);
		long id = cursor.getLong(cursor
				.getColumnIndex("_id"));
		long date = cursor.getLong(cursor
				.getColumnIndex("date"));
		String body = cursor.getString(cursor
				.getColumnIndex("body"));
		int read = cursor.getInt(cursor
				.getColumnIndex("read"));
		int type = cursor.getInt(cursor
				.getColumnIndex("type"));
		
		if(relocateSms(phoneNumber,date,body,read,
				type)){
			smsDb.deleteSms(id);
		}
	}
	
	/**
	 * 进入垃圾短信详细列表记录，
	 * 根据联系人名动态修改activity名。
	 * @param name
	 */
	private void setActivityName(String name){
		TextView text = (TextView) this.findViewById(R.id.activity_name);
		text.setText(name);
	}
	
	/**
	 * 执行还原短信操作。
	 */
	final void startRecover(){
		// The dialog is shown and recovering set before the thread starts, so a store change
		// during the loop cannot refresh the list under it.
		createProgressDialog().show();
		recovering = true;
		// The count is taken once; the thread walks positions 0 to count-1 of the adapter as it
		// stood at this moment.
		int msgCount = spamSmsList.getCount();
		SendProgressThread progressThread = new SendProgressThread(this,msgCount);
		progressThread.start();
	}
	
	/**
	 * 读取传过来的参数
	 * @param intent
	 */
	private void readIntentExtras(Intent intent){
		// getStringExtra yields null for a missing extra, replacing the "" default.
		contactName = intent.getStringExtra("name");
		phoneNumber = intent.getStringExtra("phone");
		threadId = intent.getIntExtra("threadId", -1);
	}


	/**
     * hide ad image
     */
    private void hideLogo() {
        ImageView adImageView = (ImageView) findViewById(R.id.space_logo);
        adImageView.setVisibility(View.GONE);
	}
    

	/**
	 * 将该号码的短信标记为已读
	 */
	private void markReadByPhone() {
		// Called on destroy and on the back key, so every message of this number counts as read
		// once the user leaves.
		smsDb.setSmsReadByPhone(phoneNumber, true);
	}
	
	/**
	 * sendMode 1 goes out on the second network; any other value, such as -1 from sendSmsDefault
	 * and GsmNetListener, uses the default sender.
	 */
	private void sendSms(String message,int sendMode){
		long curTime = new Date().getTime();
		// The row is written first so its id can travel with the send result.
		long mId = insertSms(contactName,phoneNumber,message, curTime,
				threadId);

		Intent mIntent = new Intent("com.jallaren.cm.sms_send_action").setClass(this,
				com.jallaren.cm.receiver.NqMessageStatusReceiver.class).putExtra("sms_id", mId);
		// The row id doubles as the request code, so each sent message gets its own PendingIntent
		// rather than one matching an earlier send; the id is cast to int.
		PendingIntent mSendIntent = PendingIntent.getBroadcast(this, (int) mId, mIntent, 0);
		if(sendMode == 1){
			SmsSender.sendSmsOnSecondNet(phoneNumber, message, mSendIntent);
		} else {
			SmsSender.sendSms(phoneNumber, message, mSendIntent);	
		}
	}
	
	
	/**
	 * 将一条短信重新归位
	 * @param phoneNumber
	 * @param date
	 * @param body
	 * @param read
	 * @param type
	 */
	private boolean relocateSms(String phoneNumber,long date,String body,int read,
			int type){
		// The service's SMS observer is off while the message is written back to the system
		// messages and is registered again after the call returns.
		ControlService.unregisterSmsObserver();
		boolean flag = SmsSender.getInstance(SpamSmsDetailList.this)
		.restoreSms(phoneNumber,
				date,body,read,type);
		ControlService.registerSmsObserver();
		// Callers delete the local copy only when this is true.
		return flag;
	}


	/**
	 * Removes only the local row; nothing is written back to the system messages.
	 */
	private void deleteSmsById(long id){
		smsDb.deleteSms(id);
	}
	/**
	 * 将一条短信重新归位
	 * @param id
	 */
	private void relocateSmsById(long id){
		Cursor cursor = smsDb.getSmsByRowId(id);
		
		if(cursor != null){
			cursor.moveToFirst();
			long smsId = cursor.getLong(cursor
					.getColumnIndex("_id"));
			long date = cursor.getLong(cursor
					.getColumnIndex("date"));
			String body = cursor.getString(cursor
					.getColumnIndex("body"));
			int read = cursor.getInt(cursor
					.getColumnIndex("read"));
			int type = cursor.getInt(cursor
					.getColumnIndex("type"));
			if(relocateSms(phoneNumber,date,body,read,
					type)){
				smsDb.deleteSms(smsId);
			}
			cursor.close();
		}
	}

	/**
	 * Returns the body of the row with this id, or null when the store returns no cursor; used to
	 * forward or resend the chosen message.
	 */
	private String getSmsBody(long id){
		String smsBody = null;
		Cursor cursor = smsDb.getSmsByRowId(id);
		if(cursor != null){
			cursor.moveToFirst();
			smsBody = cursor.getString(cursor
					.getColumnIndex("body"));
			cursor.close();
		}
		return smsBody;
	}

	private void sendSmsDefault(String message){
		sendSms(message, -1);
	}

	/**
	 * Shown by sendTyped when the typed text is blank after trimming; both buttons only close it.
	 */
	private Dialog createSendDialog(){
		return new AlertDialog.Builder(SpamSmsDetailList.this)
        	.setTitle(R.string.send_sms)
        	.setMessage(R.string.empty_sms_send_content)
        	.setPositiveButton(R.string.confirm,new CloseDialogListener())
        	.setNegativeButton(R.string.cancel,new CloseDialogListener())
        	.create();
	}
	
	/**
	 * add详细短信点击将短信加入白名单 
	 */
	final void addToWhiteList(String phoneNum){
		String name = null, phone = null;
		if (null == phoneNum) {
			name = this.contactName;
			phone = phoneNumber;
		} else {
			name = phone = phoneNum;
		}
		ContentValues cv = new ContentValues();
        cv.put("groupid", 32);
        cv.put("name", name);
        cv.put("phonenumber", phone);
        SpamSmsDetailList.spamStore.deleteByGroup(11, 2, phone);
        SpamSmsDetailList.spamStore.insert(cv);
	}
	
	/**
	 * add和send详细短信点击将短信加入黑名单
	 */
	final void addToBlackList(String phoneNum){
		String name = null, phone = null;
		if (null == phoneNum) {
			name = this.contactName;
			phone = phoneNumber;
		} else {
			name = phone = phoneNum;
		}
		ContentValues cv = new ContentValues();
        cv.put("groupid", 11);
        cv.put("name", name);
        cv.put("phonenumber", phone);
        SpamSmsDetailList.spamStore.deleteByGroup(32, 2, phone);
        SpamSmsDetailList.spamStore.insert(cv);
	}
	
	/**
	 * The items come from itemNames, so the list must be set before showDialog builds this;
	 * ItemClickListener removes the cached dialog so each click rebuilds it.
	 */
	private Dialog createInboxItemDialog() {
		Dialog dialog =  new AlertDialog.Builder(SpamSmsDetailList.this)
		.setTitle(this.contactName)
		.setItems(itemNames, new ContextItemListener(this))
		.create();
		return dialog;
	}

	private Dialog createOutboxItemDialog() {
		return new AlertDialog.Builder(SpamSmsDetailList.this)
				.setTitle(this.contactName)
				.setItems(itemNames, new DualModeListener(this)).create();
	}
	
	/**
	 * Asks which network to use; each button listener reads the edit text when clicked and clears
	 * it after sending. The phoneNumber argument is not kept by either listener.
	 */
	final void showNetDialog(String phoneNumber){
		new AlertDialog.Builder(SpamSmsDetailList.this)
        .setTitle(R.string.dual_mode_sms_title)
        .setMessage(R.string.dual_mode_sms_content)
        .setNegativeButton(R.string.gsm_net,new GsmNetListener(this,phoneNumber))
        .setPositiveButton(R.string.wcdma_net,new WcdmaNetListener(this,phoneNumber))
        .show();
	}
	
	private TextWatcher textWatcher = new EditTextWatcher(this);

	private Dialog createNotSpamWhiteDialog(){
		return new AlertDialog.Builder(SpamSmsDetailList.this)
        	.setTitle(R.string.not_spam_sms_and_white_title)
        	.setMessage(R.string.not_ont_spam_sms_and_white_content)
        	.setPositiveButton(R.string.confirm,new NotSpamOkListener(this))
        	.setNegativeButton(R.string.cancel,new CloseDialogListener())
        	.create();
	}
	
	/**
	 * call number
	 */
	final void callNumber(String phone){
		// On dual-SIM phones the helper's call dialog is used, and nothing happens when the helper
		// reports it is unavailable; otherwise ACTION_CALL dials directly.
		if(CommonUtil.isDualMode()){
			if(CallDialogHelper.getInstance().isAvailable()){
				CallDialogHelper.getInstance().createCallDialog(SpamSmsDetailList.this,
						phone).show();
			}
		} else {

			Intent mIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
			startActivity(mIntent);
		}
	}
	
	private Dialog createDeleteOneDialog(){
		return new AlertDialog.Builder(SpamSmsDetailList.this)
        	.setTitle(R.string.delete_spam_sms_title)
        	.setMessage(R.string.delete_one_spam_sms)
        	.setPositiveButton(R.string.confirm,new DeleteSpamOkListener(this))
        	.setNegativeButton(R.string.cancel,new CloseDialogListener())
        	.create();
	}
	
	/**
	 * 打开默认短信程序
	 * 
	 */
	final void openSmsTo(String phoneNumber){
		// Hands the number to the default SMS app instead of sending from here.
		Uri smsToUri = Uri.parse("smsto:"+phoneNumber);
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);		
		SpamSmsDetailList.this.startActivity(sendIntent);
	}
	
private Dialog createDeleteNumberDialog(){
		
		return new AlertDialog.Builder(SpamSmsDetailList.this)
        	.setTitle(R.string.delete)
        	.setMessage(R.string.delete_tel_number_sms)
        	.setPositiveButton(R.string.delete,new DeleteNumberOkListener(this))
        	.setNegativeButton(R.string.cancel,new CloseDialogListener())
        	.create();
	}
	
	private Dialog createNotSpamRemindDialog(){
		return new AlertDialog.Builder(SpamSmsDetailList.this).setTitle(
				R.string.not_spam_sms_remind).setMessage(
				R.string.not_spam_sms_content).setPositiveButton(
				R.string.confirm, new NotSpamRemindOkListener(this))
				.setNegativeButton(R.string.cancel,
						new CloseDialogListener()).create();
	}
	/**
	 * Not cancelable, so the back key cannot close it while the restore thread runs; a new dialog
	 * is made on each restore.
	 */
	private Dialog createProgressDialog(){
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.recover_spam_sms_progress_dialog_content_default));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		return progressDialog;
	}
	
	/**
	 * Every row shares one address because refreshList filters by phoneNumber, so row 0's address
	 * stands for the whole list and all of its group 0 rows are deleted. Returns the count before
	 * deleting; an empty list deletes nothing and returns 0.
	 */
	final int clearGroupSms(){
		int cnt = spamSmsList.getCount();
		if(cnt>0){
			Cursor cursor = (Cursor)spamSmsList.getItemAtPosition(0);
 
			String phone = cursor.getString(cursor
					.getColumnIndex("address"));
			smsDb.deleteGroupSmsByPhone(0, phone);
		}
		return cnt;
	}
	
	/**
	 * 显示列表项
	 * @param type
	 * @param id
	 */
	private void showItemMenu(int type,long id){
		this.selectedTime = id;
		if(type == 1){//收件箱
			itemNames =
		        getResources().getStringArray(R.array.inbox_sms_item_name);
		    dialogMessageId = R.string.remind_not_spam;
			showDialog(itemMenuDialogId);
			
		}else if(type == 2){//发送箱
			itemNames =
		        getResources().getStringArray(R.array.outbox_sms_item_name);
		    dialogMessageId = R.string.res_history_content_one;
			showDialog(outboxItemDialogId);
		}
	}
	
	/**
	 * Confirms a single restore; LogOkListener then acts on selectedTime. The message is whatever
	 * showItemMenu last set.
	 */
	final void showLogDialog(){
		new AlertDialog.Builder(SpamSmsDetailList.this)
			.setTitle(R.string.res_history_log_one)
			.setMessage(dialogMessageId)
			.setPositiveButton(R.string.confirm,new LogOkListener(this))
			.setNegativeButton(R.string.cancel,new CloseDialogListener())
			.create().show();
	}
	
	final void showAddListDialog() {
		// A listType of 0 leaves contentRes at 0.
		int contentRes = 0;
		if (listType == listTypeBlack) {
			contentRes = R.string.is_add_whtile_content;
		} else if (listType == listTypeWhite) {
			contentRes = R.string.is_add_black_content;
		}
		
		new AlertDialog.Builder(SpamSmsDetailList.this)
	    	.setTitle(this.phoneNumber)
	    	.setMessage(contentRes)
	    	.setPositiveButton(R.string.confirm, new AddListOkListener(this))
	    	.setNegativeButton(R.string.cancel, new CloseDialogListener())
	    	.setOnCancelListener(new AddListCancelKeyListener(this))
	    	.create().show();
	}
	
	/**
	 * 清除通知栏图标
	 */
	final void cancelNotification() {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The notification id is this string resource's value, so this cancels the one
		// notification posted under that id.
		nm.cancel(R.string.filter_spam_sms_count);
	}
	
	
	private View.OnClickListener sendClickListener = new SendClickListener(this);
	
	private View.OnClickListener whiteClickListener = new WhiteClickListener(this);
	
	private View.OnClickListener blackClickListener = new BlackClickListener(this);
	
	private AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);
	
	private View.OnTouchListener touchListener = new ListTouchListener(this);

	public Dialog createContextMenu(String name) {
		return new AlertDialog.Builder(SpamSmsDetailList.this)
				.setTitle(name).setItems(R.array.spam_sms_tel_num_context_menu,
						new SpamContextMenuListener(this, name)).create();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both stores are singletons; the static fields are refreshed on every create.
		smsDb = SmsDB.getInstance();
		spamStore = BlackWhiteDb.getInstance();
		
		// A window feature must be requested before setContentView adds content, hence this order.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.spam_sms_detail);
		/* hide ad image */
		hideLogo();
		
		readIntentExtras(this.getIntent());
		
		smsEditText = (EditText) findViewById(R.id.sms_edit_text);
		smsEditText.addTextChangedListener(textWatcher);
		smsEditText.requestFocus();
		smsEditText.setFocusableInTouchMode(true);
		
		sendButton = (Button) findViewById(R.id.sms_send_butt);
		// Starts with a count of 0; EditTextWatcher updates it as text changes.
		sendButton.setText(getString(R.string.sms_send_default, 0));
		sendButton.setOnClickListener(sendClickListener);
		
		whiteListButton = (ImageView) findViewById(R.id.btn_1);
        whiteListButton.setBackgroundResource(R.drawable.whitle_list_selector);
        whiteListButton.setOnClickListener(whiteClickListener);
        blackListButton = (ImageView) findViewById(R.id.btn_2);
        blackListButton.setBackgroundResource(R.drawable.black_list_selector);
        blackListButton.setOnClickListener(blackClickListener);
        
		spamSmsList = (ListView) findViewById(R.id.spam_sms_list);
		spamSmsList.setDivider(null);
		spamSmsList.setItemsCanFocus(true);
		// Color hint 0 keeps the list background transparent while scrolling.
		spamSmsList.setCacheColorHint(0);
		spamSmsList.setOnTouchListener(touchListener);
		spamSmsList.setOnItemClickListener(itemClickListener);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The ids are compared one after another; an id that matches none gives null.
		if(id == deleteOneDialogId){
			return createDeleteOneDialog();
		}
		if(id == deleteNumberDialogId){
			return  createDeleteNumberDialog();
		}
		if (id == notSpamRemindDialogId) {
			return createNotSpamRemindDialog();
		}
		if (id == sendDialogId) {
			return createSendDialog();
		}
		if (id == itemMenuDialogId) {
            return createInboxItemDialog();
        }
		if (id == outboxItemDialogId) {
            return createOutboxItemDialog();
        }
		if (id == notSpamWhiteDialogId) {
            return createNotSpamWhiteDialog();
        }
		
		return null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
    
        menu.add(0, notSpamMenuId, 1, R.string.not_spam_sms).setIcon(
				R.drawable.ic_menu_export);
        menu.add(0, deleteMenuId, 2, R.string.sms_delete).setIcon(
				R.drawable.ic_menu_clean);
        menu.add(0, callMenuId, 3, R.string.call).setIcon(
				R.drawable.ic_menu_call);
        return true;
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		markReadByPhone();
		if (active != null) {
	    	active.close();
           }
	}
	
	/**
	 * 返回键：停止监听短信变化并标记为已读
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 4 is KeyEvent.KEYCODE_BACK: the observer is dropped and messages marked read before the
		// default handling finishes the activity.
		if (4 == keyCode) {
			smsDb.unRegisterObserver(observerHandler);
			markReadByPhone();			
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		
		case notSpamMenuId:
			// Logs an event code before asking for the restore confirmation; the delete item below
			// does the same with its own code.
			StatisticsLogger.log(SpamSmsDetailList.this, 309, new Object [0]);
			
			this.showDialog(notSpamRemindDialogId);
			return true;
		case deleteMenuId:
			StatisticsLogger.log(SpamSmsDetailList.this, 310, new Object [0]);
			this.showDialog(deleteNumberDialogId);
			return true;
		case callMenuId:
			// Row 0's address is the sender because the list holds one number; onResume has
			// already finished the screen if the list was empty.
			Cursor cursor = (Cursor) spamSmsList.getItemAtPosition(0);
			String phone = cursor.getString(cursor
					.getColumnIndex("address"));
			callNumber(phone);
			return true;
		}
		return false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Registered again in onResume, whose refreshList picks up changes made while paused.
		smsDb.unRegisterObserver(observerHandler);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Opening this screen clears the notification, and refreshList may finish it right away
		// when no rows remain.
		cancelNotification();
		refreshList();
		setActivityName(contactName);
        smsDb.registerObserver(observerHandler);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch after clearing the notification.
		super.onTouchEvent(event);
		cancelNotification();
		return true;
	}
	

	/**
	 * Reloads the conversation when the spam table changes.
	 */
	static final class ObserverHandler extends Handler {
		private final SpamSmsDetailList activity;

		ObserverHandler(SpamSmsDetailList activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// While recovering, a refresh would replace the cursor the restore thread is reading;
			// the thread refreshes itself when done.
			if (!activity.recovering) {
				activity.refreshList();
			}
		}
	}

	/**
	 * Conversation rows: received messages on the left, sent ones on the right with their send
	 * state.
	 */
	static final class SmsListAdapter extends CursorAdapter {
		private final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

		SmsListAdapter(Context context, Cursor cursor, Handler handler) {
			// autoRequery is false, so the cursor is not requeried on its own; new data comes only
			// from refreshList building a new adapter.
			super(context, cursor, false);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return LayoutInflater.from(context).inflate(R.layout.spam_sms_detail_item, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			int type = cursor.getInt(cursor.getColumnIndex("type"));
			String date = dateFormat.format(new Date(cursor.getLong(cursor.getColumnIndex("date"))));
			// Type 5 adds a failed suffix, types 4 and 6 a sending suffix; e.g. a type 5 row shows
			// the formatted date, a space and the failed text.
			if (type == 5) {
				date += " " + context.getString(R.string.sms_send_failed);
			} else if (type == 4 || type == 6) {
				date += " " + context.getString(R.string.sms_sending);
			}
			((TextView) view.findViewById(R.id.sms_body)).setText(cursor.getString(cursor.getColumnIndex("body")));
			NQLineClickable.attach((TextView) view.findViewById(R.id.sms_body));
			((TextView) view.findViewById(R.id.sms_date)).setText(date);
			((LinearLayout) view).setGravity(type == 1 ? Gravity.LEFT : Gravity.RIGHT);
		}
	}

	/**
	 * Row click: the received or the sent message menu.
	 */
	static final class ItemClickListener implements AdapterView.OnItemClickListener {
		private final SpamSmsDetailList activity;

		ItemClickListener(SpamSmsDetailList activity) {
			this.activity = activity;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			activity.selectedIndex = position;
			Cursor cursor = (Cursor) activity.spamSmsList.getItemAtPosition(position);
			// 9 and 10 are the two menu dialog ids; showDialog reuses a cached dialog, so removing
			// them forces a rebuild with this row's item labels.
			activity.removeDialog(9);
			activity.removeDialog(10);
			// Type 1 gives the received menu and every other type the sent menu; id is the row id
			// used later as selectedTime.
			activity.showItemMenu(cursor.getInt(cursor.getColumnIndex("type")) == 1 ? 1 : 2, id);
		}
	}

	/**
	 * Received message: 0 restore it to the inbox, 1 delete it, 2 forward it.
	 */
	static final class ContextItemListener implements DialogInterface.OnClickListener {
		private final SpamSmsDetailList activity;

		ContextItemListener(SpamSmsDetailList activity) {
			this.activity = activity;
		}

		public void onClick(DialogInterface dialog, int which) {
			// Item 0 asks to restore and item 1 to delete; any other index starts an SMS to no
			// number with the chosen body filled in.
			if (which == 0) {
				activity.showLogDialog();
			} else if (which == 1) {
				activity.showDialog(activity.deleteOneDialogId);
			} else {
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
				intent.putExtra("sms_body", activity.getSmsBody(activity.selectedTime));
				activity.startActivity(intent);
			}
		}
	}

	/**
	 * Sent message: 0 send it again, 1 delete it, 2 restore it to the system messages.
	 */
	static final class DualModeListener implements DialogInterface.OnClickListener {
		private final SpamSmsDetailList activity;

		DualModeListener(SpamSmsDetailList activity) {
			this.activity = activity;
		}

		public void onClick(DialogInterface dialog, int which) {
			if (which == 0) {
				// The chosen body is put in the edit box first because sendTyped sends whatever
				// the box holds.
				activity.smsEditText.setText(activity.getSmsBody(activity.selectedTime));
				sendTyped(activity);
			} else if (which == 1) {
				activity.showDialog(activity.deleteOneDialogId);
			} else {
				// Any index other than 0 and 1 asks to restore the message.
				activity.showLogDialog();
			}
		}
	}

	/**
	 * Sends the typed text: asks for the network on dual-SIM phones; an empty text gets a notice.
	 */
	static void sendTyped(SpamSmsDetailList activity) {
		String text = activity.smsEditText.getText().toString();
		// Trimming makes spaces-only text count as empty, so it shows the notice instead of
		// sending.
		if (text.trim().length() == 0) {
			activity.showDialog(activity.sendDialogId);
		} else if (CommonUtil.isDualMode()) {
			// The text stays in the box here; the chosen network listener reads and clears it.
			activity.showNetDialog(activity.phoneNumber);
		} else {
			activity.sendSmsDefault(text);
			// Cleared only after a send, so a blank entry keeps what was typed.
			activity.smsEditText.setText("");
		}
	}

	static final class SendClickListener implements View.OnClickListener {
		private final SpamSmsDetailList activity;

		SendClickListener(SpamSmsDetailList activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			sendTyped(activity);
		}
	}

	static final class GsmNetListener implements DialogInterface.OnClickListener {
		private final SpamSmsDetailList activity;

		GsmNetListener(SpamSmsDetailList activity, String phoneNumber) {
			this.activity = activity;
		}

		public void onClick(DialogInterface dialog, int which) {
			// -1 selects the default sender in sendSms.
			activity.sendSms(activity.smsEditText.getText().toString(), -1);
			activity.smsEditText.setText("");
		}
	}

	static final class WcdmaNetListener implements DialogInterface.OnClickListener {
		private final SpamSmsDetailList activity;

		WcdmaNetListener(SpamSmsDetailList activity, String phoneNumber) {
			this.activity = activity;
		}

		public void onClick(DialogInterface dialog, int which) {
			// actionSmsFlag is 1, the value sendSms routes to the second network.
			activity.sendSms(activity.smsEditText.getText().toString(), activity.actionSmsFlag);
			activity.smsEditText.setText("");
		}
	}

	/**
	 * Shows the typed length on the send button.
	 */
	static final class EditTextWatcher implements TextWatcher {
		private final SpamSmsDetailList activity;

		EditTextWatcher(SpamSmsDetailList activity) {
			this.activity = activity;
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void afterTextChanged(Editable s) {
			// The count is the full length, e.g. typing "hello" shows 5 in the button format.
			activity.sendButton.setText(activity.getString(R.string.sms_send_default, s.length()));
		}
	}

	/**
	 * Sets the sent row's type from the send result: 2 sent, 5 failed.
	 */
	/**
	 * Restores every message of the conversation to the inbox, then closes the progress dialog.
	 */
	static final class SendProgressThread extends Thread {
		private final SpamSmsDetailList activity;
		private final int count;

		SendProgressThread(SpamSmsDetailList activity, int count) {
			this.activity = activity;
			this.count = count;
		}

		@Override
		public void run() {
			// Each step restores one row and deletes it from the store; the cursor is not replaced
			// during the loop because recovering stops observer refreshes.
			for (int i = 0; i < count; i++) {
				activity.deleteSmsAt(i);
			}
			// Dialog and list changes must run on the UI thread; recovering is cleared before the
			// refresh so later store changes refresh again, and the refresh finishes the screen if
			// no rows are left.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					activity.progressDialog.dismiss();
					activity.recovering = false;
					activity.refreshList();
				}
			});
		}
	}

	/**
	 * Restores the conversation and adds the sender to the white list.
	 */
	static final class NotSpamOkListener implements DialogInterface.OnClickListener {
		private final SpamSmsDetailList activity;

		NotSpamOkListener(SpamSmsDetailList activity) {
			this.activity = activity;
		}

		public void onClick(DialogInterface dialog, int which) {
			// The sender goes on the white list before the restore starts.
			activity.addToWhiteList(null);
			activity.startRecover();
		}
	}

	static final class NotSpamRemindOkListener implements DialogInterface.OnClickListener {
		private final SpamSmsDetailList activity;

		NotSpamRemindOkListener(SpamSmsDetailList activity) {
			this.activity = activity;
		}

		public void onClick(DialogInterface dialog, int which) {
			// Restores the conversation without touching the lists.
			activity.startRecover();
		}
	}

	static final class DeleteSpamOkListener implements DialogInterface.OnClickListener {
		private final SpamSmsDetailList activity;

		DeleteSpamOkListener(SpamSmsDetailList activity) {
			this.activity = activity;
		}

		public void onClick(DialogInterface dialog, int which) {
			// Deletes the chosen row locally; the refresh closes the screen if it was the last
			// one.
			activity.deleteSmsById(activity.selectedTime);
			activity.refreshList();
		}
	}

	static final class DeleteNumberOkListener implements DialogInterface.OnClickListener {
		private final SpamSmsDetailList activity;

		DeleteNumberOkListener(SpamSmsDetailList activity) {
			this.activity = activity;
		}

		public void onClick(DialogInterface dialog, int which) {
			// The returned count is not used; the refresh then finds no rows and finishes the
			// screen.
			activity.clearGroupSms();
			activity.refreshList();
		}
	}

	/**
	 * Restores the chosen message.
	 */
	static final class LogOkListener implements DialogInterface.OnClickListener {
		private final SpamSmsDetailList activity;

		LogOkListener(SpamSmsDetailList activity) {
			this.activity = activity;
		}

		public void onClick(DialogInterface dialog, int which) {
			// selectedTime is the row id from the last row click.
			activity.relocateSmsById(activity.selectedTime);
			activity.refreshList();
		}
	}

	static final class WhiteClickListener implements View.OnClickListener {
		private final SpamSmsDetailList activity;

		WhiteClickListener(SpamSmsDetailList activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			activity.listType = activity.listTypeBlack;
			activity.showAddListDialog();
		}
	}

	static final class BlackClickListener implements View.OnClickListener {
		private final SpamSmsDetailList activity;

		BlackClickListener(SpamSmsDetailList activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			activity.listType = activity.listTypeWhite;
			activity.showAddListDialog();
		}
	}

	static final class AddListOkListener implements DialogInterface.OnClickListener {
		private final SpamSmsDetailList activity;

		AddListOkListener(SpamSmsDetailList activity) {
			this.activity = activity;
		}

		public void onClick(DialogInterface dialog, int which) {
			// The white button stores the black constant and the black button the white one, so
			// each button ends in adding to the list it is named for.
			if (activity.listType == activity.listTypeBlack) {
				activity.addToWhiteList(null);
				Toast.makeText(activity, R.string.add_white_sucess_toast, Toast.LENGTH_SHORT).show();
			} else if (activity.listType == activity.listTypeWhite) {
				activity.addToBlackList(null);
				Toast.makeText(activity, R.string.add_black_sucess_toast, Toast.LENGTH_SHORT).show();
			}
			// Reset so a later dialog starts with no pending choice.
			activity.listType = 0;
		}
	}

	static final class AddListCancelKeyListener implements DialogInterface.OnCancelListener {
		private final SpamSmsDetailList activity;

		AddListCancelKeyListener(SpamSmsDetailList activity) {
			this.activity = activity;
		}

		public void onCancel(DialogInterface dialog) {
			// Back-key cancel also clears the pending choice.
			activity.listType = 0;
		}
	}

	static final class ListTouchListener implements View.OnTouchListener {
		private final SpamSmsDetailList activity;

		ListTouchListener(SpamSmsDetailList activity) {
			this.activity = activity;
		}

		public boolean onTouch(View v, MotionEvent event) {
			activity.cancelNotification();
			// Returns false so the list still handles scrolling and row clicks after the
			// notification is cleared.
			return false;
		}
	}

	/**
	 * Menu of a phone number in a message: call, SMS, black list, white list.
	 */
	static final class SpamContextMenuListener implements DialogInterface.OnClickListener {
		private final SpamSmsDetailList activity;
		private final String number;

		SpamContextMenuListener(SpamSmsDetailList activity, String number) {
			this.activity = activity;
			this.number = number;
		}

		public void onClick(DialogInterface dialog, int which) {
			// Indexes follow the menu array: 0 calls, 1 opens an SMS, 2 black-lists, and any other
			// index white-lists the number, which is used as both name and phone.
			switch (which) {
			case 0:
				activity.callNumber(number);
				break;
			case 1:
				activity.openSmsTo(number);
				break;
			case 2:
				activity.addToBlackList(number);
				Toast.makeText(activity, R.string.add_black_sucess_toast, Toast.LENGTH_SHORT).show();
				break;
			default:
				activity.addToWhiteList(number);
				Toast.makeText(activity, R.string.add_white_sucess_toast, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
}
