/*
 * Main dashboard screen of the app. On a first start it removes launcher shortcuts under the old
 * app name, relabels the app and opens the first-start guide; otherwise it builds the dashboard
 * (new blocked-call and unread spam-SMS badges, private-space tile, member badge, ads for member
 * type 32), starts ControlService and hands it eventHandler. Payments and update checks flow from
 * handlePendingTransfer or the menu into child activities or CheckThread, then back through
 * onActivityResult, UserInfoThread polling and ServiceObserverHandler, which calls onUpdateAnswer
 * or onUserInfoAnswer on the main thread. Dialogs are built in onCreateDialog by id and cached;
 * nearly every button listener extends CloseListener, which calls removeDialog so the next
 * showDialog rebuilds the dialog with fresh text. The static flags updating, updateType, adInfo
 * and resumed, and the fields waiting, transferData and updateTime, are shared between the UI
 * thread, the worker threads and the listeners.
 */
package com.jallaren.cm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.jallaren.AdInfo;
import com.jallaren.AppConfig;
import com.jallaren.CommonUtil;
import com.jallaren.DeviceInfo;
import com.jallaren.Logger;
import com.jallaren.cm.contact.ContactAccount;
import com.jallaren.cm.db.CallLogDb;
import com.jallaren.cm.db.SmsDB;
import com.jallaren.cm.db.StatisticsLogger;
import com.jallaren.cm.net.NetworkManager;
import com.jallaren.cm.net.response.ContentHolder;
import com.jallaren.cm.net.transaction.SendSms;
import com.jallaren.cm.net.transaction.WapPay;
import com.jallaren.cm.order.OrderTask;
import com.jallaren.cm.settings.AppSettings;
import com.jallaren.cm.service.ControlService;
import com.jallaren.mm.NqcmSplash;
import com.jallaren.mm.R;
import com.jallaren.telnumowner.NumberOwnerLookup;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Implements AnimationListener so that onAnimationEnd can chain the two background animations into
 * one another.
 */
public class MyManager extends Activity implements Animation.AnimationListener {

	/**
	 * Assigned to the newest screen at the top of onCreate, before any other setup, so static
	 * readers reach the current instance.
	 */
	public static MyManager instance;

	/**
	 * True between setup (onCreate or onResume) and onPause or onDestroy; DelayedRefreshRunnable,
	 * PrefChangeListener and the handler's default branch check it, so the views are only redrawn
	 * while this screen is in the foreground.
	 */
	public static boolean resumed = false;

	/**
	 * Created in onCreate and read by nearly every method and listener below, so nothing may run
	 * before onCreate has assigned it.
	 */
	AppSettings settings;
	
	/**
	 * Dialog ids handed to showDialog and removeDialog; each one selects a case in onCreateDialog,
	 * and the same id must be passed to the CloseListener of that dialog, or removeDialog leaves
	 * the cached copy in place.
	 */
	private final static int DIALOG_WAIT_FOR_REPLY = 2;
	private final static int DIALOG_WAIT_FOR_REGISTER = 1;
	private final static int DIALOG_CHECK_NQCM_VERSION = 4;
	private final static int DIALOG_ASK_FOR_VERSION_CHECK = 6;
	private final static int DIALOG_ORDER_REMIND = 8;
	private final static int DIALOG_FEE_REMIND = 9;
	private final static int DIALOG_WAIT_REMIND = 10;
	private final static int DIALOG_SOFTWARE_UPDATE = 11;
	private final static int DIALOG_POLICY_UPDATE = 13;
	
	private final static int DIALOG_APPLICATION_UPDATE = 14;
	private final static int DIALOG_APPLICATION_SHORTCUT = 15;
	private final static int DIALOG_APPLICATION_COMMENT = 16;
	private final static int DIALOG_SHOW_MULTI_COST_LIST = 17;
	/**
	 * Network singleton used for every server request here: requestUserInfo and requestUpdate,
	 * startRequest (which returns the handle kept in updateTime) and cancel.
	 */
	public NetworkManager userInfo;

	/**
	 * Ids in the 0x1F8–0x201 range share the id space of the decimal ids above; MSG_USER_INFO_DONE
	 * (0x1F9) is a handler message code, not a dialog id, so the two do not conflict.
	 */
	private final static int DIALOG_UPGRADEENGINELIST = 21;
	private static final int DIALOG_SHOW_PROMPT_MESSAGE = 0x201;
	private static final int DIALOG_SMS_TIMEOUT_VIP = 0x1F8;
	private static final int DIALOG_NO_NEEDCONFIRM_VIP = 0x1FE;
	private static final int DIALOG_ORDER_FAILED_VIP = 0x200;
		
	private final static int DIALOG_IP_DIAL = 22;
	private final static int DIALOG_CHOOSE_IP_DIAL = 23;
	private final static int DIALOG_IP_PREFIX = 24;
	private final static int DIALOG_SHOW_NEW_IPPREFIX_LAYOUT = 25;

	private final static int DIALOG_REGION_CHOOSE = 26;
	
	private final static int DIALOG_INSTALL = 27; 
	private final static int DIALOG_GO_TO_PRIVATE_MGR = 28;
	private final static int DIALOG_IMPORT  = 29; 
	private final static int DIALOG_IMPORT_FINISH = 30;
	private final static int DIALOG_FREE_POLICY_UPDATE_SHOW = 31;

	private final static int DIALOG_EXPIRED = 32;
	private final static int DIALOG_DBUPDATE_CONFIRM = 33;
	/**
	 * Not static, but it is final with a constant initializer, so it can serve as a case label in
	 * onCreateDialog; the exit dialog's CloseListener is given the literal 34, which must stay
	 * equal to this value.
	 */
	private final int exitDialogId = 34;
	private final static int DIALOG_NO_TSTORE_APP = 99;

	/**
	 * Title and option texts for the multi-cost dialog; onCreateDialog fills both before
	 * buildMultiOptionView reads multiOptions.
	 */
	private String dialogTitle = "";
	private CharSequence[] multiOptions;
	/**
	 * Row chosen in the cost list. buildMultiOptionView resets it to 0 (the first row is
	 * pre-checked), OptionItemClickListener overwrites it on a tap, and MultiCostConfirmListener
	 * sends it to the server.
	 */
	int selectedOption = 0;
	
	/**
	 * Broadcasts the launcher's uninstall-shortcut action with the shortcut name and a target
	 * intent built like the one addShortcut installs: main action, launcher category, new-task and
	 * reset flags.
	 */
	private void removeMainShortcut(String appName) {
		Intent intent = new Intent(
			"com.android.launcher.action.UNINSTALL_SHORTCUT");
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
		Intent mainAppIntent = new Intent(MyManager.this, NqcmSplash.class);
		mainAppIntent.setAction(Intent.ACTION_MAIN);
		mainAppIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		mainAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
			| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, mainAppIntent);

		this.sendBroadcast(intent);
	}

	/**
	 * Same broadcast for a shortcut whose target uses the VIEW action; this target carries no
	 * category and no flags.
	 */
	private void removeViewShortcut(String appName) {
		Intent intent = new Intent(
			"com.android.launcher.action.UNINSTALL_SHORTCUT");
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
		Intent viewAppIntent = new Intent(this, NqcmSplash.class);
		viewAppIntent.setAction(Intent.ACTION_VIEW);
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, viewAppIntent);
		this.sendBroadcast(intent);
	}
	
	/**
	 * Static so that CheckThread, the listeners and the menu all see one value. CheckThread sets
	 * it at the start of a check; failure, the end of the remind chain, the software-update
	 * buttons, the policy branch and the cancel buttons clear it. While it is set, menu item 3 is
	 * disabled and selecting it shows the progress dialog instead of the update question.
	 */
	static boolean updating = false;
	/**
	 * Latest server notice, built by readUpdateInfo in onUpdateAnswer. The software-update dialog,
	 * the progress dialog's message, collectAdMessages and SoftwareYesListener read it, so it must
	 * be set before any of them runs.
	 */
	static AdInfo adInfo;
	/**
	 * Request type of the running check, set by CheckThread. onUpdateAnswer compares it with
	 * APP_UPDATE and POLICY_UPDATE, and the progress dialog picks its title by comparing it with
	 * 4100 and 4099.
	 */
	static int updateType;
	static int state = 0;
	
	
	/**
	 * View references filled by initViews; refreshView and hideModelView dereference them, so
	 * initViews must run before the first refresh in onResume.
	 */
	private TextView callCountView;
	private TextView smsCountView;
	private ImageView securityIcon;
	private TextView modelView;
	private View privateSpaceView;
	private LinearLayout loginLayout;
	/**
	 * 数据库访问类
	 */
	SmsDB smsDb;
	/**
	 * Database singletons. onResume registers eventHandler as an observer of both and onPause
	 * unregisters it, so change messages only arrive while the screen is in front.
	 */
	CallLogDb callLogDb;
	/**
	 * 数据统计封装类
	 */
	StatisticsLogger statsReporter;
	
	/**
	 * One list reused for every statistics event: the menu clears it before each logEvent, and
	 * onCreate fills it with four values for event 100.
	 */
	List statsParams;
	/**
	 * 状态辅助类
	 */
	StateHelper stateHelper = null;
	/**
	 * 计时器
	 */
	Timer timer = new Timer();
	/**
	 * 计时器执行的任务
	 */
	TimerTask timerTask = null;
	/**
	 * 存储客户端需要发送到服务端的数据
	 */
	ContentHolder transferData;
	
	/**
	 * Views of the update-progress dialog, re-assigned each time DIALOG_CHECK_NQCM_VERSION is
	 * created: the horizontal bar, the percent text and the scale text.
	 */
	private static View updateProgressView;
	private static TextView updateMsgView;
	static ProgressBar progressBar;
	static TextView percentView;
	static TextView scaleView;
	
	/**
	 * Messages shown one at a time by DIALOG_SHOW_PROMPT_MESSAGE at position promptIndex.
	 * PromptConfirmListener advances the index, and both prompt listeners reset it to 0 when the
	 * sequence ends or is cancelled.
	 */
	private Vector promptMessages;
	private int promptIndex = 0;
	/**
	 * Set to 1 when the comment prompt opens by itself in onCreate, and to 0 when it is opened
	 * from menu item 9.
	 */
	int dialogMode;

	/**
	 * True from the UserInfoThread constructor until the first status answer, the thread's done
	 * message or a cancel button. onUserInfoAnswer and the MSG_USER_INFO_DONE branch act only
	 * while it is true, so only one of them ends the wait.
	 */
	public boolean waiting = false;
	private int messageCode = 4107;
	/**
	 * Message text of DIALOG_NO_NEEDCONFIRM_VIP, read when that dialog is created.
	 */
	private String policyMessage = null;
	String extraTitle = null;
	String extraText = null;
	boolean confirmed = false;
	Vector pendingMessages = null;
	/**
	 * Handle returned by startRequest on CheckThread and read on the UI thread by requestUserInfo
	 * and the cancel listeners; volatile so a write on the worker thread becomes visible to the UI
	 * thread. It is -1 until the first request.
	 */
	volatile long updateTime = -1L;
	/**
	 * One listener instance, attached to each list that buildMultiOptionView inflates.
	 */
	private AdapterView.OnItemClickListener optionClickListener = new OptionItemClickListener(this);
	

	/**
	 * Builds either the first-start path or the dashboard; the dashboard branch runs only when
	 * isFirstStart reports false, and the ad container is looked up after both branches.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		instance = this; 
		
		// The window feature must be requested before setContentView, which is why this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		settings = new AppSettings();
		// On a first start only the shortcut cleanup, the relabel and the guide screen happen
		// here; the dashboard setup below is skipped while isFirstStart still reports true.
		if (settings.isFirstStart()) { 
			// delete the old main shortcut
			removeMainShortcut(getString(R.string.app_name_old));
			// delete the old view shortcut
			removeViewShortcut(getString(R.string.app_name_old));
			// modify the default android activity name
			CommonUtil.setAppLabel(this, getString(R.string.app_name));

			// Clears the update reminder, so the version-check question is not asked on this run.
			settings.setUpdateRemindPending(false);

			startActivity(new Intent(this, FirstStartGuideActivity.class).putExtra("fipper_page", 1));

		}
		
		if (!settings.isFirstStart()) {

			setContentView(R.layout.my_manager);
			
			// transferData starts as an empty holder, so onActivityResult and fillRequestParams
			// can write into it before any pending transfer has been loaded.
			transferData = new ContentHolder(new ContentValues());

			// Clears the prompt and update pending flags on each dashboard start.
			resetFlags();

			userInfo = NetworkManager.getInstance(this);
			
			resumed = true;

			// Preference changes reach prefListener, which posts message 0; the handler's default
			// branch then redraws the screen.
			settings.setPrefListener(prefListener);

			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Notification 10 is cancelled here and again in each onResume.
			notificationManager.cancel(10);

			smsDb = SmsDB.getInstance();
			callLogDb = CallLogDb.getInstance();
			
			// The service gets the UI handler before it is started, so its messages can reach this
			// screen at once; onDestroy clears the handler only if it is still this screen's.
			ControlService.setUiHandler(eventHandler);
			
			Intent controlServiceIntent = new Intent(this, ControlService.class);
			controlServiceIntent.putExtra("start", true);

			startService(controlServiceIntent);

			// Must come before onResume's refreshView, which uses the views found here.
			initViews();
			
			// The go_new_private_fail extra opens the private-space upgrade dialog once; the extra
			// is removed so that a later read of this intent does not open it again.
			if (getIntent().getBooleanExtra("go_new_private_fail", false)) {
				showDialog(DIALOG_GO_TO_PRIVATE_MGR);
				getIntent().removeExtra("go_new_private_fail");
			}

			// The pending IP-dial flag is cleared first; the dialog then appears only when the
			// intent also carries ip_dial_set.
			if (settings.isIpDialPending()) {
				settings.setIpDialPending(false);
				if (getIntent().getStringExtra("ip_dial_set") != null) {
					showDialog(DIALOG_IP_DIAL);
				}
			}

			// One-time migration for a stored version below 31. For example, a stored 30 resets
			// the legacy flag, records 31, clears the exit request and, when a migration is
			// needed, the private-check flag; on the next start 31 > 31 is false, so this block is
			// skipped.
			if (31 > settings.getStoredVersion()) {
				settings.setLegacyMigrated(false);
				settings.setStoredVersion(31);
				settings.setExitRequested(false);
				if (settings.needsMigration()) {
					settings.setPrivateCheckPending(false);
				}
			}

			// The three listeners of the version-check question all clear this flag, so the
			// question appears once.
			if (settings.isUpdateRemindPending()) {
				showDialog(DIALOG_ASK_FOR_VERSION_CHECK);
			}
			
			// The two animations alternate through onAnimationEnd while animating is true; after
			// SplashTimerTask clears the flag the chain stops when the running animation ends.
			pulseAnimation = AnimationUtils.loadAnimation(this, R.anim.imgview_manager_reporter_selector2);
			pulseAnimationAlt = AnimationUtils.loadAnimation(this, R.anim.imgview_manager_reporter_selector3);
			backgroundView = findViewById(R.id.guanjia_background1);
			backgroundView.setAnimation(pulseAnimation);

			// start the background animation after a short delay
			Handler animationHandler = new Handler();
			// Starts the first animation 50 ms later through a handler bound to the main thread.
			animationHandler.postDelayed(new DelayedAnimationStart(this), 50L);

			// Animation listener from interface AnimationListener must be
			// defined
			pulseAnimation.setAnimationListener(this);
			// Both animations need the listener, because either one's end must start the other.
			pulseAnimationAlt.setAnimationListener(this);
			// This uses the field timer, which onDestroy cancels. It fires once, after 10050 ms.
			timer.schedule(new SplashTimerTask(this), 10050L);
			// Event 100 carries member type, total spam count, total call count of group 1 and
			// launch count, in that order.
			statsReporter = StatisticsLogger.getInstance();
			statsParams = new ArrayList();

			statsParams.add(Integer.valueOf(settings.getMemberType()));
			statsParams.add(Integer.valueOf(smsDb.getAllSpamCount()));
			statsParams.add(Integer.valueOf(callLogDb.getTotalCallCount(1)));
			int launchCount = settings.getLaunchCount();
			// Turns launchCount into a string and parses it back, which yields the same int.
			statsParams.add(Integer.valueOf(Integer.parseInt("" + launchCount)));
			statsReporter.logEvent(100, statsParams);
			// Asks for a store comment when a store version string is set, the private data has
			// not been imported, and at least one of these holds: an upgrade flag, more than 3
			// private messages, more than 3 read spam messages, or more than 3 older calls. For
			// example, 10 spam with 6 unread gives 10 - 6 = 4 > 3, so the prompt is shown.
			if((NqcmSplash.playStoreVersion.length() > 0) && !settings.isPrivateImported()
				&& (settings.hasPrivateUpgrade() 
					|| smsDb.getAllPrivateCount() > 3 
					|| smsDb.getAllSpamCount() - smsDb.getUnreadSpamCount() > 3 
					|| callLogDb.getTotalCallCount(1) - callLogDb.getNewCallCount(1) > 3))
			{
				dialogMode = 1;
				showDialog(DIALOG_APPLICATION_COMMENT);
			}
		}
		adContainer = (RelativeLayout) findViewById(R.id.ad_view);
	}
	
	private RelativeLayout adContainer;
	private AdView adView;
	
	/**
	 * Called from onResume only for member type 32; onDestroy destroys adView under the same
	 * condition.
	 */
	private void loadAd() {
	// Look up the AdView as a resource and load a request.
		adView = (AdView)findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest();
		adRequest.setTesting(false);
		adView.loadAd(adRequest);
	}

	// Animation fields
	Animation pulseAnimation;
	private Animation pulseAnimationAlt; // for alternate animations
	private View backgroundView;
	boolean animating = true;

	/**
	 * The background alternation needs only the end event.
	 */
	@Override
	public void onAnimationStart(Animation animation) {
		// Nothing to do here
	}

	/**
	 * Tells the two animations apart by hash code; each end starts the other one while animating
	 * is true, so the background switches between them until SplashTimerTask clears the flag.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		if (animation.hashCode() == pulseAnimation.hashCode()) {
			if (animating == true)
				backgroundView.startAnimation(pulseAnimationAlt);
		} else if (animation.hashCode() == pulseAnimationAlt.hashCode()) {
			if (animating == true)
				backgroundView.startAnimation(pulseAnimation);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// Nothing to do here
	}
	
	/**
	 * Redraws the whole dashboard from settings and both databases. It is called from onResume,
	 * DelayedRefreshRunnable, onUserInfoAnswer and the handler's default branch, so it must stay
	 * cheap and must run on the main thread.
	 */
	final void refreshView() {
		TextView privateSpaceNameView = (TextView) findViewById(R.id.private_space_name);

		// In fake mode the private-space tile shows the friend-recommend label and image in place
		// of the space name.
		if (settings.isFakeMode()) {
			Logger.logInfo("mymanager 446");
			privateSpaceView.setBackgroundResource(R.drawable.main_private_fake_selector);
			privateSpaceNameView.setText(R.string.friend_recommend);
		} else {
			privateSpaceView.setBackgroundResource(R.drawable.imgview_privacyspace_selector);
			String privateSpaceName = settings.getPrivateSpaceName();
			// Shortens a long custom space name once and saves the result. For example,
			// "MyFamilySpace" (13 characters, over 9) becomes "MyFamil..."; that name ends with
			// "...", so the next refresh leaves it alone. Names ending with the private_space
			// string are never shortened.
			if(!privateSpaceName.endsWith(getString(R.string.private_space))&&!privateSpaceName.endsWith("...")&&privateSpaceName.length()>9){
				privateSpaceName = privateSpaceName.substring(0,7).toString() + "...";
				settings.setPrivateSpaceName(privateSpaceName);
			}
			privateSpaceNameView.setText(privateSpaceName);
		}
		// Refreshes the shared title bar for this activity.
		CommonUtil.updateTitleBar(this);

		// The security icon shows the disabled image when security is off and the normal image
		// otherwise.
		if (settings.isSecurityDisabled()) {
			securityIcon.setBackgroundResource(R.drawable.ic_actionbar_security_disable);
		} else {
			securityIcon.setBackgroundResource(R.drawable.ic_actionbar_security_normal);
		}
		
		View tobeMember = findViewById(R.id.to_be_member);
		TextView tobeMemberText = (TextView) findViewById(R.id.to_be_member_text);

		// Member type 32 shows the first selector with the eng1 text; types 70 and 1 show the
		// second selector with the "three" text; any other type shows the already-member text.
		if (settings.getMemberType() == 32) {
			tobeMember.setBackgroundResource(R.drawable.imgview_tobemember_selector);
			tobeMemberText.setText(R.string.tobe_member_eng1);
		} else if (settings.getMemberType() == 70
			|| settings.getMemberType() == 1) {
			tobeMember.setBackgroundResource(R.drawable.imgview_tobemember_selector2);
			tobeMemberText.setText(R.string.tobe_member_three);
		} else {
			tobeMember.setBackgroundResource(R.drawable.imgview_tobemember_selector);
			tobeMemberText.setText(R.string.already_member_eng);
		}

		// A new click listener is set on each refresh; it replaces the previous one.
		tobeMember.setOnClickListener(new ToBeMemberClickListener(this));
		View guanjiaBackgroundBtn = findViewById(R.id.guanjia_background1);
		// Filter mode 1 shows the black background; mode 2 and every other value show the light
		// one.
		if (settings.getFilterMode() == 1) {
			guanjiaBackgroundBtn.setBackgroundResource(R.drawable.master_filter_black);
		} else if (settings.getFilterMode() == 2) {
			guanjiaBackgroundBtn.setBackgroundResource(R.drawable.master_filter_light);
		} else {
			guanjiaBackgroundBtn.setBackgroundResource(R.drawable.master_filter_light);
		}

		// Both badges show only when the count is above 0; calls are counted in group 1, the same
		// group the call list opens with.
		int newCallLogCount = callLogDb.getNewCallCount(1);
		Logger.logInfo("mCallLogDb.getNewCallLogCount:" + newCallLogCount);

		if (newCallLogCount > 0) {
			callCountView.setVisibility(View.VISIBLE);
			callCountView.setText(newCallLogCount+"");
		} else {
			callCountView.setVisibility(View.GONE);
		}

		int smsCount = smsDb.getUnreadSpamCount();
		if (smsCount > 0) {
			smsCountView.setVisibility(View.VISIBLE);
			smsCountView.setText(smsCount+"");

		} else {
			smsCountView.setVisibility(View.GONE);
		}

		// Keeps the mode label hidden after every redraw.
		hideModelView();
	}
	
	/**
	 * Shows the eng_space spacer in the place of the mode label.
	 */
	private void hideModelView() {
		findViewById(R.id.eng_space).setVisibility(View.VISIBLE);
		modelView.setVisibility(View.GONE);
	}
	
	private void initViews() {
		// The login row starts hidden.
		loginLayout = (LinearLayout) findViewById(R.id.layoutlogin);
		loginLayout.setVisibility(View.GONE);
    
    modelView = (TextView) findViewById(R.id.current_lanjie_model);
    
    callCountView = (TextView) findViewById(R.id.filter_call_count);
    smsCountView  = (TextView) findViewById(R.id.filter_sms_count);

    // Settings Icon
    ImageView settingsIcon = (ImageView) findViewById(R.id.is_privacy_space_open);
    // The view with id is_privacy_space_open acts as the settings button and opens
    // SettingActivity.
    settingsIcon.setBackgroundResource(R.drawable.imgview_set_selector);
    settingsIcon.setOnClickListener(new PrivacySettingsClickListener(this));
 
    // header view
    ImageView headerIconView = (ImageView) findViewById(R.id.space_logo);
    headerIconView.setBackgroundResource(R.drawable.cm_logo);
    TextView activityNameView = (TextView) findViewById(R.id.activity_name);
    activityNameView.setText(R.string.app_name_title);

    // The add_privacy_contact slot holds the security icon; refreshView later switches its image
    // by the security setting.
    securityIcon = (ImageView) findViewById(R.id.add_privacy_contact);		
    securityIcon.setVisibility(View.VISIBLE);
    securityIcon.setBackgroundResource(R.drawable.antivirus_img_selector);
    securityIcon.setOnClickListener(new AddPrivacyContactListener(this));
    
    // manager report		
		findViewById(R.id.filter_sms).setOnClickListener(new FilterSmsClickListener(this));
		// Each tile opens its screen through a listener that keeps a reference to this activity.
		findViewById(R.id.filter_call).setOnClickListener(new FilterCallClickListener(this));
		findViewById(R.id.intercept_rule).setOnClickListener(new InterceptRuleClickListener(this));
    findViewById(R.id.contact_backup).setOnClickListener(new ContactBackupClickListener(this));
		findViewById(R.id.clear_call_sms).setOnClickListener(new ClearCallSmsClickListener(this));
		
		// Kept in a field because refreshView changes this tile's background and label.
		privateSpaceView = findViewById(R.id.privacy_space);
		privateSpaceView.setOnClickListener(new PrivacySpaceClickListener(this));
		findViewById(R.id.manager_report).setOnClickListener(new ManagerReportClickListener(this));
  }
	
	/**
	 * Notifications here are keyed by string resource ids: expire state 0 cancels the free-time
	 * notice, state 1 the member notice, and any other state cancels nothing.
	 */
	private void cancelNotifications() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (settings.getMemberExpireState() == 0) {
			notificationManager.cancel(R.string.free_time_expired);
		} else if (settings.getMemberExpireState() == 1) {
			notificationManager.cancel(R.string.member_service_expired);
		}
	}
  
	/**
	 * Cancels the timer, clears the service's UI handler only if it is still this screen's, so a
	 * newer screen's handler is not removed, and destroys the ad under the same member-type
	 * condition as loadAd.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		Logger.logInfo("MyManager onDestroy");

		timer.cancel();
		if (ControlService.getUiHandler() == eventHandler) {
			ControlService.setUiHandler(null);
		}
		resumed = false;
		if (settings.getMemberType() == 32) {
			adView.destroy();
		}
	}

	/**
	 * Marks the screen as not in front before unregistering the observers that onResume
	 * registered, so pending refreshes are skipped.
	 */
	@Override
	protected void onPause() {
		Logger.logInfo("MyManager onPause");

		resumed = false;
		super.onPause();
		smsDb.unRegisterObserver(eventHandler);
		callLogDb.unRegisterObserver(eventHandler);

	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Logger.logInfo("MyManager onStop");

	}

	/**
	 * Request 0 comes from SendSms and 1 from WapPay (both started by handlePendingTransfer), 4
	 * from AppUpdateActivity; 10 and 3 are handled as well. The payment cases store the result in
	 * transferData, show a wait dialog and start polling for the member status.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (AppConfig.debugMode) Logger.logDebug(new Exception(), "requestCode:" + requestCode + " resultCode:" + resultCode);
		
		boolean isSucess = false;

		// Defaults used when the child returned no extras: payment result 206 and an empty
		// sequence id.
		int paymentResult = 206;
		String seqId = "";

		Bundle extras = null;
		if (data != null) {
			extras = data.getExtras();
		}

		switch (requestCode) {
		// local VIP service (SMS)
		case 0:
			// SMS payment: the extras carry the payment result and sequence id; only RESULT_OK
			// counts as success, and every other code counts as failure.
			if (extras != null) {
				paymentResult = extras.getInt("PaymentResult");
				seqId = extras.getString("SeqId");
			}

			if(AppConfig.debugMode) Logger.logDebug(new Exception(), "requestCode:" + requestCode + " resultCode:" + resultCode);

			switch (resultCode) {
			case Activity.RESULT_OK:
				isSucess = true;
				if (AppConfig.debugMode) {
					Logger.logDebug(new Exception(), "requestCode:" + requestCode + " resultCode:" + resultCode);
				}
				break;
			case Activity.RESULT_CANCELED:
				isSucess = false;
				if (AppConfig.debugMode) {
					Logger.logDebug(new Exception(), "requestCode:" + requestCode + " resultCode:" + resultCode);
				}
				break;
			case 1:
				isSucess = false;
				if (AppConfig.debugMode) {
					Logger.logDebug(new Exception(), "requestCode:" + requestCode + " resultCode:" + resultCode);
				}
				break;
			default:
				isSucess = false;
				break;
			}

			// The result goes into transferData for the server; the reply-wait dialog stays open
			// until onUserInfoAnswer, the poll's done message or the cancel button closes it.
			transferData.values.put("PaymentResult", Integer.valueOf(paymentResult));
			transferData.values.put("SeqId", seqId);
			showDialog(DIALOG_WAIT_FOR_REPLY);
			
			Logger.logDebug(new Exception(), "requestCode:" + requestCode + " resultCode:" + resultCode);
			fetchUserInfo(isSucess);
			break;

		/** WAP PAY **/
		case 1:
			// WAP payment: same recording, but it waits with the register dialog, and isSucess
			// changes only on RESULT_OK.
			if (extras != null) {
				paymentResult = extras.getInt("PaymentResult");
				seqId = extras.getString("SeqId");
			}

			if (AppConfig.debugMode) {
				Logger.logDebug(new Exception(), "requestCode:" + requestCode + " resultCode:" + resultCode);
			}

			switch (resultCode) {
				case Activity.RESULT_OK:
					isSucess = true;
	
					if (AppConfig.debugMode) {
						Logger.logDebug(new Exception(), "requestCode:" + requestCode + " resultCode:" + resultCode);
					}
					break;
				case Activity.RESULT_CANCELED:
	
					if (AppConfig.debugMode) {
						Logger.logDebug(new Exception(), "requestCode:" + requestCode + " resultCode:" + resultCode);
					}
					break;
				case 1:
	
					if (AppConfig.debugMode) {
						Logger.logDebug(new Exception(), "requestCode:" + requestCode + " resultCode:" + resultCode);
					}
					break;
				default:
					break;
			}

			if (AppConfig.debugMode) {
				Logger.logDebug(new Exception(), "requestCode:" + requestCode + " resultCode:" + resultCode);
			}

			transferData.values.put("PaymentResult", Integer.valueOf(paymentResult));
			transferData.values.put("SeqId", seqId);
			showDialog(DIALOG_WAIT_FOR_REGISTER);
			fetchUserInfo(isSucess);
			break;
			/** ZONG PAY **/
		case 10:
			// This branch does not read extras; it copies the sequence id from transferData and
			// records 402, 403 or 401 in AppConfig for OK, cancelled and result 1.
			if (AppConfig.debugMode) {
				Logger.logDebug(new Exception()," zong");
			}
			AppConfig.lastSeqId = transferData.getString("SeqId");
			switch (resultCode) {
				case Activity.RESULT_OK:
					AppConfig.lastResultCode = 402;
					isSucess = true;
					if (AppConfig.debugMode) {
						Logger.logDebug(new Exception()," zong");
					}
					break;
				case Activity.RESULT_CANCELED:
					AppConfig.lastResultCode = 403;
					if (AppConfig.debugMode) {
						Logger.logDebug(new Exception()," zong");
					}
					break;
				case 1:
					AppConfig.lastResultCode = 401;
					if (AppConfig.debugMode) {
						Logger.logDebug(new Exception()," zong");
					}
					break;
				default:
					break;
			}
			if (AppConfig.debugMode) {
				Logger.logDebug(new Exception()," zong");
			}
			// Both waits are followed by fetchUserInfo, which reads CheckTimes and CheckInterval
			// from transferData.
			showDialog(DIALOG_WAIT_FOR_REGISTER);
			fetchUserInfo(isSucess);
			break;
		// For request 3, cancelling the child stops the service and ends the process.
		case 3:
			switch (resultCode) {
				case RESULT_OK:
					break;
					
				case RESULT_CANCELED:
					exitApp();
					break;
			}
			break;
		// For request 4, result 500 finishes the screen and ends the process; any other code only
		// logs.
		case 4:
			switch (resultCode) {
				case RESULT_OK:
					if (AppConfig.debugMode) {
						Logger.logDebug(new Exception(), "requestCode:" + requestCode + " resultCode:" + resultCode);
					}
					break;
					
				case RESULT_CANCELED:
					if (AppConfig.debugMode) {
						Logger.logDebug(new Exception(), "requestCode:" + requestCode + " resultCode:" + resultCode);
					}
					break;
					
				case 500:
					finish();
					exitApp();
					
					if (AppConfig.debugMode) {
						Logger.logDebug(new Exception(), "requestCode:" + requestCode + " resultCode:" + resultCode);
					}
					break;
					
				case 1:
					if (AppConfig.debugMode) {
						Logger.logDebug(new Exception(), "requestCode:" + requestCode + " resultCode:" + resultCode);
					}
					break;
			}
			break;
	  }
	  
	  if (AppConfig.debugMode) {
		  Logger.logDebug(new Exception(), "requestCode:" + requestCode + " resultCode:" + resultCode);
	  }
	}

	/**
	 * Loads the saved transfer and routes it by OperationType: 1–4 start SendSms (request 0), 5–7
	 * WapPay (request 1), 9 or 11 show the prompts and then the order, and 10 opens VipActivity
	 * with handle_pay. 8 and values above 11 do nothing. For example "6" starts WapPay.
	 */
	final void handlePendingTransfer() {
		// transferData is replaced by the file's contents, or by null when the file cannot be
		// read; the payment paths that follow read SeqId, CheckTimes and CheckInterval from this
		// holder.
		transferData = loadPendingTransfer();
		if (transferData == null || !transferData.hasKey("OperationType")) {
			return;
		}
		// Integer.valueOf throws NumberFormatException when the stored type is not a number.
		int operationType = Integer.valueOf(transferData.getString("OperationType"));
		
		if (operationType > 0 && operationType < 5) { // send sms
			Intent intent = new Intent(MyManager.this, SendSms.class);
			startActivityForResult(intent, 0); // local VIP service
		} else if (operationType > 4 && operationType < 8) { // WAP service
			Intent intent = new Intent(MyManager.this, WapPay.class);
			startActivityForResult(intent, 1); // WAP VIP service
		} else  if(operationType == 9 || operationType == 11) {
			if (AppConfig.debugMode) {
				Logger.logWarning(new Exception(), "prompt: " + transferData.getString("PromptMsg"));
			}

			// PromptMsg wins over Prompt; each list is shown one item at a time from promptIndex,
			// and the order runs only after the last one is confirmed.
			if (transferData.hasKey("PromptMsg") && !TextUtils.isEmpty(transferData.getString("PromptMsg"))) {
				if (AppConfig.debugMode) {
					Logger.logWarning(new Exception(), "prompt");
				}
				promptMessages = transferData.getList("PromptMsg");
				showDialog(DIALOG_SHOW_PROMPT_MESSAGE);
			} else if (transferData.hasKey("Prompt") && !TextUtils.isEmpty(transferData.getString("Prompt"))) {
				promptMessages = transferData.getList("Prompt");
				showDialog(DIALOG_SHOW_PROMPT_MESSAGE);
			} else {
				// With no prompt text the order runs at once.
				new OrderTask(this, transferData).execute();
			}

		} else if(operationType == 10) {
			Intent intent = new Intent(MyManager.this, VipActivity.class);
			intent.putExtra("handle_pay", true);
			startActivity(intent);
		}
	}

	/** loads the transfer data saved in pendingTransfer.xml, or null if it can't be read */
	final ContentHolder loadPendingTransfer() {
		// The file lives in the app's private files directory.
		ContentHolder holder = new ContentHolder(new ContentValues());
		if (!holder.loadFile(getFileStreamPath("pendingTransfer.xml").getAbsolutePath())) {
			return null;
		}
		return holder;
	}

	/**
	 * Menu item 3 is the update entry; it stays disabled while a check runs.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (updating) { // an update is already running
			menu.findItem(3).setEnabled(false); //set button to non-clickable state
		} else {
			menu.findItem(3).setEnabled(true);
		}

		return true;
	}

	/**
	 * The ids given here are the ones onOptionsItemSelected switches on, and the order values set
	 * the display order: update, recommend, comment, feedback, settings, website, about, help. The
	 * comment entry only exists when a store version string is set.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, 3, 0, R.string.update_app).setIcon(R.drawable.ic_menu_update);
		menu.add(Menu.NONE, 2, 1, R.string.friend_recommend).setIcon(R.drawable.ic_menu_recommended);	
		if (NqcmSplash.playStoreVersion.length() > 0) {
			menu.add(Menu.NONE, 9, 2, R.string.comment).setIcon(R.drawable.ic_menu_comment);
		}
		menu.add(Menu.NONE, 5, 3, R.string.suggestion_feedback).setIcon(R.drawable.ic_menu_feedback);
		menu.add(Menu.NONE, 4, 4, R.string.set).setIcon(R.drawable.ic_menu_setting);
		menu.add(Menu.NONE, 6, 5, R.string.jallaren_web).setIcon(R.drawable.ic_menu_home);
		menu.add(Menu.NONE, 8, 6, R.string.about).setIcon(R.drawable.menu_about);
		menu.add(Menu.NONE, 7, 7, R.string.help).setIcon(R.drawable.menu_help);

		return true;
	}

	/**
	 * A plain-text send intent; the system asks the user which app receives the subject and text.
	 */
	final void shareApp() {
		Intent intent = new Intent(Intent.ACTION_SEND);

		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.recommend_subject));
		intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.recommend_text_content));
		startActivity(intent);
	}
	
	/**
	 * Builds the feedback query from user id, device model, version id and pid, plus fixed
	 * language, sid and osid values. An empty user id or the literal text "null" becomes "uid=0".
	 */
	private void openFeedback() {
		String uid = settings.getUserId();
		String uidParam = "uid=" + (TextUtils.isEmpty(uid) || uid.equals("null") ? "0" : uid);
		String type = Build.MODEL;
		String typeParam = "m=" + type;
		String lang = "l=en_us";
		String sid = "sid=4";
		String osid = "osid=351";
		String versionId = DeviceInfo.getVersionId();
		String verIdParam = "verid=" + versionId;
		String pid = "pid=" + AppConfig.pid;

		String feedbackUrl = "http://feedback.example/feedback/report.jsp?" + uidParam + "&" + typeParam + "&" + lang + "&" + sid + "&" + osid + "&" + verIdParam + "&" + pid;

		Intent feedbackIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(feedbackUrl));
		startActivity(feedbackIntent);

		if (AppConfig.debugMode) {
			Logger.logWarning(new Exception(),"url:" + feedbackUrl);
		}
	}
	
	/**
	 * Shows any stored remind messages, then either marks the exit as requested and ends the
	 * process, or clears the request.
	 */
	final void checkExit() {
		showRemindMessages();
		if (settings.isExitConfirmed()) {
			settings.setExitRequested(true);

			finish();
			exitApp();
		} else {
			settings.setExitRequested(false);
		}
	}
	
	/**
	 * Adds nothing to the default key-down handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Set by the first Back release and cleared by the second; nothing else changes it, so the
	 * second Back may come at any later time.
	 */
	boolean exitPending = false;
	
	/**
	 * A first Back release only shows a toast and consumes the key. The second clears the cached
	 * contact username unless the "remember" preference is set, then falls through to the default
	 * handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (!exitPending) {
				exitPending = true;
				Toast.makeText(this, R.string.exit_manager, Toast.LENGTH_SHORT).show();
				return true;
			} else {
				exitPending = false;
				SharedPreferences spContacts = getSharedPreferences("contact", MODE_PRIVATE);
				boolean remember = spContacts.getBoolean("remember", false);
				if (!remember) {
					ContactAccount.username = null;
				}
			}
		}

		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * Stops ControlService, then kills this app's own process, so no code after this call runs;
	 * callers call finish() before it.
	 */
	final void exitApp() {
		Intent sIntent = new Intent();
		sIntent.setClass(MyManager.this, ControlService.class);
		stopService(sIntent);

		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * Installs a launcher shortcut to the splash screen; the "duplicate" extra set to false asks
	 * the launcher not to add a second copy.
	 */
	final void addShortcut() {
		Intent shortcutIntent = new Intent(
			"com.android.launcher.action.INSTALL_SHORTCUT");
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		Intent mainAppIntent = new Intent(this, NqcmSplash.class);
		mainAppIntent.setAction(Intent.ACTION_MAIN);
		mainAppIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		mainAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK	| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		shortcutIntent.putExtra("duplicate", false);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, mainAppIntent);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(this, R.drawable.icon));

		sendBroadcast(shortcutIntent);
	}


	/**
	 * Every branch except 9 logs a statistics event first (about and help both log 116); the
	 * method returns true for every item, so no further handler sees the selection.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
			// Update entry: sets update type 1 and clears the private-check flag. It shows the
			// progress dialog when a check is already running, and the update question otherwise.
			case 3:
				settings.getAppPackageName();

				statsParams.clear();
				statsReporter.logEvent(112, statsParams);

				settings.setUpdateType(1);
				settings.setPrivateCheckPending(false);

				if (updating) {
					showDialog(DIALOG_CHECK_NQCM_VERSION);
				} else {
					showDialog(DIALOG_APPLICATION_UPDATE);
				}

				break;
		
			case 4:
				/**
				 * 统计分析: 点击设置次数+1
				 */
				statsParams.clear();
				statsReporter.logEvent(113, statsParams);

				// Settings opens the InterceptTab screen.
				Intent openSettings = new Intent(MyManager.this, InterceptTab.class);
				startActivity(openSettings);
				break;

			case 2: {
				statsParams.clear();
				statsReporter.logEvent(111, statsParams);

				shareApp();
				break;
			}
			case 9: {
				// Opened from the menu, so the mode is 0.
				dialogMode = 0;
				showDialog(DIALOG_APPLICATION_COMMENT);
				break;
			}
			case 5: {
				statsParams.clear();
				statsReporter.logEvent(114, statsParams);

				openFeedback();

				break;
			}
			case 6: {
				statsParams.clear();
				statsReporter.logEvent(115, statsParams);

				settings.getAppPackageName();

				Intent jallarenWebIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(CommonUtil.getHomeUrl()));
				startActivity(jallarenWebIntent);
				break;
			}
			case 7: {
				statsParams.clear();
				statsReporter.logEvent(116, statsParams);

				/**
				 * 统计分析: 点击帮助次数+1
				 */
				Intent helpIntent = new Intent(MyManager.this,HelpActivity.class);
				// Help opens with flag 0.
				helpIntent.putExtra("flag", 0);
				startActivity(helpIntent);
				
				break;
			}

			case 8: {
				statsParams.clear();				
				// MessageFormat fills argument 0 with the version name and argument 1 with the
				// system info.
				String about = getString(R.string.service_info);
				MessageFormat serviceInfoFormat = new MessageFormat(about);
				TextView aboutText = new TextView(this);

				aboutText.setText(serviceInfoFormat.format(new Object[] {DeviceInfo.getVersionName(), CommonUtil.getSystemInfo(this) }));
				aboutText.setTextColor(Color.WHITE);
				aboutText.setPadding(10, 0, 0, 0);
				aboutText.setTextSize(16);
				statsReporter.logEvent(116, statsParams);
				AlertDialog.Builder aboutDialog = new AlertDialog.Builder(this);
				aboutDialog.setTitle(R.string.about);
				aboutDialog.setView(aboutText);
				aboutDialog.setPositiveButton(R.string.confirm, new AboutConfirmListener(this));
				aboutDialog.show();
				break;
			}
		}

		return true;
	}

	/**
	 * Records that the screen came back from being stopped; the next onResume clears the flag.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d("*************", "onRestart()");
		
		restarted = true;
	}

	private void clearRestartFlag() {
		if (restarted) {
			restarted = false;
		}
	}
	
	private boolean restarted = false;
	
	/**
	 * Order matters here. The redraw and the observer registration come first, resumed is set
	 * before the one-shot prompts, and each stored flag or text is cleared before its dialog is
	 * shown, so a later resume does not repeat it.
	 */
	@Override
	protected void onResume() {			
		super.onResume();

		clearRestartFlag();
		
		refreshView();
		
		notificationManager.cancel(10);	
		
		smsDb.registerObserver(eventHandler);
		callLogDb.registerObserver(eventHandler);
		
		// The ad area is hidden first and shown again at the end only for member type 32.
		adContainer.setVisibility(View.GONE);
		
		// Pending action "3" shows the comma-separated texts in a chain of dialogs, then resets
		// the action to "0" and the texts to "". For example "a,b" shows "a" and then "b"; an
		// empty parameter string gives one empty message, since split returns a single empty
		// element.
		if (settings.getPendingAction().equals("3")) {
			String[] params = settings.getPendingParams().split(",");
			Vector remindMsgs = new Vector();
			for (String param : params) {
				remindMsgs.add(param);
			}

			showRemindDialogs(remindMsgs, 0);
			settings.setPendingAction("0");
			settings.setPendingParams("");
		}		
		resumed = true;

		// Only the presence of this stored text matters; the dialog shows AppConfig.policyText.
		if (!TextUtils.isEmpty(settings.getPolicyUpdateText())) {
			if (AppConfig.debugMode) {
				Logger.logDebug(new Exception(), " Policy Update Prompt ");
			}
			settings.setPolicyUpdateText("");
			showDialog(DIALOG_FREE_POLICY_UPDATE_SHOW);
		}
		if(settings.hasMultiOption())
		{
			if(AppConfig.debugMode) Logger.logInfo(new Exception(), "getHaveMultiOption = True");
			// The pending flag is cleared before the cost list opens.
			settings.setMultiOptionPending(false);
			showDialog(DIALOG_SHOW_MULTI_COST_LIST);
		}

		// Set by onUserInfoAnswer when the status answer carries an OperationType; cleared first
		// so the transfer runs once.
		if (settings.hasPendingTransfer()) {
			if(AppConfig.debugMode) Logger.logInfo(new Exception(), "getPendingTransfer = True");
			settings.setPendingTransfer(false);
			handlePendingTransfer();
		}

		// The toast also shows AppConfig.policyText; the stored text only triggers it and is then
		// cleared.
		if (!TextUtils.isEmpty(settings.getPolicyToastText())) {
			Toast.makeText(this, AppConfig.policyText, Toast.LENGTH_LONG).show();
			settings.setPolicyToast("");

			if (AppConfig.debugMode) {
				Logger.logDebug(new Exception(), " policy toast ");
			}			
		}
			
		hideModelView();

		// A second redraw one second later, skipped if the screen has left the foreground by then.
		if (eventHandler != null) {
			eventHandler.postDelayed(new DelayedRefreshRunnable(this), 1000L);
		}

		cancelSpamNotify();
		
		// Any state other than -1 means a pending expiry; creating DIALOG_EXPIRED resets the state
		// to -1, so the notice appears once per expiry.
		if (settings.getMemberExpireState() != -1) {
			cancelNotifications();
			showDialog(DIALOG_EXPIRED);
		}

		if (!TextUtils.isEmpty(settings.getPendingNotice())) {
		}

		if(settings.getMemberType() == 32) {
			adContainer.setVisibility(View.VISIBLE);
			loadAd();
		}
	}
	
	/**
	 * Repeats the status query for the request handle in updateTime; UserInfoThread calls it from
	 * its own thread.
	 */
	protected void refreshUserInfo() {		
		userInfo.requestUserInfo(updateTime);
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		Log.d("*************", "onStart()");
	}
	
	/**
	 * Notification ids here, as in cancelSpamNotify, are string resource ids.
	 */
	final void cancelHangupNotify() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(R.string.set_hangup_notify);
	}
	
	private void cancelSpamNotify() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(R.string.filter_spam_sms_count);
	}
	
	/**
	 * Runs on the first showDialog for an id; the result is cached until removeDialog, which is
	 * why the listeners remove their dialog on close. Unknown ids, and a cost list with no
	 * options, return null, so showDialog shows nothing.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;

		if (AppConfig.debugMode) {
			Logger.logWarning(new Exception(), "id: " + id);
		}

    	    
    	switch (id) {
    	
			// The confirm button stores the checkbox as the quit-reminder setting and ends the
			// app; the negative button only closes the dialog.
			case exitDialogId: {
				View view = LayoutInflater.from(this).inflate(R.layout.dialog_with_checkbox, null, false);
				CheckBox checkbox = (CheckBox)view.findViewById(R.id.checkbox);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.remind)
						.setView(view)
						.setPositiveButton(R.string.confirm, new ExitCheckConfirmListener(this, checkbox))
						.setNegativeButton(R.string.exist, new CloseListener(this, 34))
						.create();

				break;
			}
			
			case DIALOG_FREE_POLICY_UPDATE_SHOW: {
				if (AppConfig.debugMode) {
					Logger.logDebug(new Exception(), " policy dialog");
				}
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.remind)
						.setMessage(AppConfig.policyText)
						.setPositiveButton(R.string.confirm, new CloseListener(this, DIALOG_FREE_POLICY_UPDATE_SHOW))
						.create();
				break;
			}
	
			case DIALOG_EXPIRED: {
				String messageText = "";
				// State 0 shows the free-time text and any other state the member text; the state
				// is reset while the dialog is built, and the dialog cannot be dismissed with
				// Back.
				if (settings.getMemberExpireState() == 0) {
					messageText = getString(R.string.free_time_expired_remind_info);
				} else {
					messageText = getString(R.string.member_expired_remind_info);
				}
				settings.setMemberExpireState(-1);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.kindly_reminder)
						.setMessage(messageText)
						.setCancelable(false)
						.setPositiveButton(R.string.view_contact, new ViewContactListener(this))
						.setNegativeButton(R.string.cancel, new CloseListener(this, DIALOG_EXPIRED)).create();
				
				break;
			}

			/** vip dialog display **/
			case DIALOG_ORDER_FAILED_VIP: {
				if (AppConfig.debugMode) {
					Logger.logInfo(new Exception(), "DIALOG_ORDER_FAILED_VIP");
				}
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.remind)
						.setMessage(getString(R.string.subscibe_failed))
						.setPositiveButton(R.string.confirm, new CloseListener(this, DIALOG_ORDER_FAILED_VIP))
						.create();
				break;
			}
	
			case DIALOG_NO_NEEDCONFIRM_VIP: {
				if (AppConfig.debugMode) {
					Logger.logInfo(new Exception(), "DIALOG_NO_NEEDCONFIRM_VIP");
				}
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.remind)
						.setMessage(policyMessage)
						.setPositiveButton(R.string.yes, new VipYesListener(this))
						.setNegativeButton(R.string.no, new CloseListener(this, DIALOG_NO_NEEDCONFIRM_VIP)).create();
				break;
			}
	
			case DIALOG_SMS_TIMEOUT_VIP: {
				if (AppConfig.debugMode) {
					Logger.logInfo(new Exception(), "DIALOG_SMS_TIMEOUT_VIP");
				}
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.remind)
						.setMessage(getString(R.string.send_sms_time_out))
						.setPositiveButton(R.string.confirm, new CloseListener(this, DIALOG_SMS_TIMEOUT_VIP))
						.create();
				break;
			}
	
	
			case DIALOG_SHOW_PROMPT_MESSAGE: {
				if (AppConfig.debugMode) {
					Logger.logDebug(new Exception(), "DIALOG_SHOW_PROMPT_MESSAGE");
				}
				// Reads the message at promptIndex, so promptMessages must be non-null and the
				// index in range when this dialog is created.
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.vip_service)
						.setMessage((CharSequence) promptMessages.get(promptIndex))
						.setCancelable(false)
						.setPositiveButton(R.string.confirm, new PromptConfirmListener(this))
						.setNegativeButton(R.string.cancel, new PromptCancelListener(this)).create();
				break;
			}
	
			case DIALOG_ORDER_REMIND: {
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.remind)
						.setMessage(R.string.order_remind_info)
						.setPositiveButton(R.string.yes, new OrderYesListener(this))
						.setNegativeButton(R.string.no, new CloseListener(this, DIALOG_ORDER_REMIND)).create();
				break;
			}
	
		    case DIALOG_FEE_REMIND: {
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.remind)
						.setMessage(settings.getOrderRemindText())
						.setPositiveButton(R.string.yes, new FeeYesListener(this))
						.setNegativeButton(R.string.no, new CloseListener(this, DIALOG_FEE_REMIND)).create();
				break;
			}
	
		    case DIALOG_WAIT_REMIND: {
				// No buttons and not cancellable, so only code can close this dialog.
				ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;
				progress.setTitle(R.string.remind);
				progress.setMessage(getString(R.string.wait_remind_info));
				progress.setIndeterminate(true);
				progress.setCancelable(false);
				break;
			}
	
			case DIALOG_CHECK_NQCM_VERSION: {
				// 4100 selects the app-update title, 4099 the policy-update title, and any other
				// type 0; only 4100 fills the message view, and only when adInfo has a message.
				int titleId = updateType == 4100 ? R.string.update_app
						: updateType == 4099 ? R.string.menu_policy_update : 0;
				updateProgressView = LayoutInflater.from(this).inflate(R.layout.update_progress, null);
				progressBar = (ProgressBar) updateProgressView.findViewById(R.id.progress_horizontal);
				percentView = (TextView) updateProgressView.findViewById(R.id.percent);
				scaleView = (TextView) updateProgressView.findViewById(R.id.scale);
				if (updateType == 4100) {
					updateMsgView = (TextView) updateProgressView.findViewById(R.id.msg);
					if (adInfo != null && adInfo.message != null) {
						updateMsgView.setText(adInfo.message);
					}
				}
				dialog = new AlertDialog.Builder(this)
						.setTitle(titleId)
						.setView(updateProgressView)
						.setCancelable(false)
						.setNegativeButton(R.string.cancel, new UpdateProgressCancelListener(this))
						.setPositiveButton(R.string.hide, new UpdateProgressHideListener(this))
						.create();
				break;
			}
	
			case DIALOG_WAIT_FOR_REGISTER: {
				// Wait dialog for update checks, WAP and the third payment path. Back cannot close
				// it; its button cancels the request and the wait.
				ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;
				progress.setTitle(R.string.remind);
				progress.setMessage(getString(R.string.wait_for_register_message));
				progress.setIndeterminate(true);
				progress.setCancelable(false);
				progress.setButton(getString(R.string.cancel), new WaitRegisterCancelListener(this));
				break;
			}

			case DIALOG_WAIT_FOR_REPLY: {
				// Wait dialog for the SMS payment; its button cancels the request and stops the
				// polling.
				ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;
				progress.setTitle(R.string.remind);
				progress.setMessage(getString(R.string.wait_for_message));
				progress.setIndeterminate(true);
				progress.setCancelable(false);
				progress.setButton(getString(R.string.cancel), new WaitCancelListener(this));
				break;
			}
	
			case DIALOG_ASK_FOR_VERSION_CHECK: {
				// A null stored text falls back to the default reminder string; an empty text is
				// shown as it is.
				String message = settings.getSoftwareUpdateText();
				if (message == null) {
					message = getString(R.string.update_software_remind);
				}
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.remind)
						.setMessage(message)
						.setPositiveButton(R.string.confirm, new UpdateConfirmListener(this))
						.setNegativeButton(R.string.cancel, new UpdateNoListener(this))
						.setOnCancelListener(new UpdateDismissListener(this))
						.create();
				break;
			}
	
			case DIALOG_SOFTWARE_UPDATE: {
				// adInfo must already be set; onUpdateAnswer assigns it before showing this
				// dialog, and a null update text falls back to the default string.
				String message = adInfo.updateText;
				if (message == null) {
					message = getString(R.string.update_software_remind);
				}
				dialog = new AlertDialog.Builder(this).setTitle(R.string.remind)
						.setMessage(message).setCancelable(false)
						.setPositiveButton(R.string.yes, new SoftwareYesListener(this))
						.setNegativeButton(R.string.no, new SoftwareNoListener(this)).create();
				break;
			}

			case DIALOG_DBUPDATE_CONFIRM: {
				Logger.logInfo(new Exception(), "DIALOG_DBUPDATE_CONFIRM");
				// Yes opens ResourceUpdateActivity; No and Back both remove the dialog.
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.remind)
						.setMessage(R.string.policy_update_remind_info)
						.setPositiveButton(R.string.yes, new DbUpdateYesListener(this))
						.setNegativeButton(R.string.no, new CloseListener(this, DIALOG_DBUPDATE_CONFIRM))
						.setOnCancelListener(new CloseListener(this, DIALOG_DBUPDATE_CONFIRM)).create();
				break;
			}

			case DIALOG_POLICY_UPDATE: {
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.remind)
						.setMessage(R.string.policy_update_remind_info)
						.setPositiveButton(R.string.yes, new PolicyYesListener(this))
						.setNegativeButton(R.string.no, new CloseListener(this, DIALOG_POLICY_UPDATE)).create();
				break;
			}
	
			case DIALOG_APPLICATION_UPDATE: {
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.remind)
						.setMessage(R.string.app_update_remind_info)
						.setPositiveButton(R.string.yes, new AppUpdateYesListener(this))
						.setNegativeButton(R.string.no, new CloseListener(this, DIALOG_APPLICATION_UPDATE)).create();
				break;
			}
		    
			case DIALOG_APPLICATION_SHORTCUT: {
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.remind_create_shortcut_title)
						.setMessage(R.string.remind_create_shortcut)
						.setPositiveButton(R.string.yes, new ShortcutYesListener(this))
						.setNegativeButton(R.string.no, new CloseListener(this, DIALOG_APPLICATION_SHORTCUT)).create();
				break;
			}
	
			case DIALOG_APPLICATION_COMMENT: {
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.remind)
						.setMessage(R.string.app_comment_info)
						.setPositiveButton(R.string.yes, new CommentYesListener(this))
						.setNegativeButton(R.string.no, new CloseListener(this, DIALOG_APPLICATION_COMMENT)).create();
				break;
			}
			
			case DIALOG_UPGRADEENGINELIST:{
				dialog = new AlertDialog.Builder(this)
						.setTitle(getString(
								R.string.update_filter_engine_dialog_title))
						.setMessage(getString(R.string.update_engine_tip))
						.setPositiveButton(R.string.btn_upgrade_member, new UpgradeEngineConfirmListener(this))
						.setNegativeButton(R.string.cancel, new CloseListener(this, DIALOG_UPGRADEENGINELIST))
						.create();
				break;
			}    		
		    
			// A progress dialog without buttons; the MSG_IMPORT_DONE message removes it when
			// ImportThread ends.
			case DIALOG_IMPORT: {
				ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;
				progress.setIndeterminate(false);
				progress.setMessage(getString(R.string.is_importing_private));

				break;
			}

			case DIALOG_IMPORT_FINISH: {
				dialog = new AlertDialog.Builder(this)
						.setTitle(getString(R.string.prompt))
						.setMessage(getString(R.string.import_private_finish))
						.setPositiveButton(R.string.label_ok, new ImportFinishOkListener(this)).create();

				break;
			}
	
			case DIALOG_GO_TO_PRIVATE_MGR: {
				dialog = new AlertDialog.Builder(this)
						.setTitle(getString(R.string.private_space))
						.setMessage(getString(R.string.import_original_private_tip))
						.setPositiveButton(R.string.upgrade_now, new UpgradeNowListener(this))
						.setNeutralButton(R.string.import_select, new ImportSelectListener(this))
						.setNegativeButton(R.string.label_cancel, new CloseListener(this, DIALOG_GO_TO_PRIVATE_MGR)).create();

				break;
			}
	
			case DIALOG_INSTALL: {
				dialog = new AlertDialog.Builder(this)
						.setTitle(getString(R.string.install_notice))
						.setMessage(getString(R.string.install_notice_text))
						.setPositiveButton(R.string.install_now, new InstallNowListener(this))
						.setNegativeButton(R.string.cancel, new CloseListener(this, DIALOG_INSTALL)).create();

				break;
			}

			case DIALOG_NO_TSTORE_APP:
			{
				dialog = new AlertDialog.Builder(this)
						.setTitle(getString(R.string.prompt))
						.setMessage(getString(R.string.no_nstall_tstore))
						.setPositiveButton(R.string.label_ok, new CloseListener(this, DIALOG_NO_TSTORE_APP)).create();
				
				break;
			}
			
			case DIALOG_IP_DIAL: {
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.remind)
						.setMessage(R.string.on_off_ip_dial)
						.setPositiveButton(R.string.confirm, new IpDialConfirmListener(this))
						.setNegativeButton(R.string.cancel, new CloseListener(this, DIALOG_IP_DIAL)).create();

				break;
			}
	
			case DIALOG_CHOOSE_IP_DIAL: {
				// Item 2 is pre-selected, which IpDialChoiceListener treats as switching IP dial
				// off.
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.ip_dial)
						.setSingleChoiceItems(R.array.auto_ip_dial, 
								2, 
								new IpDialChoiceListener(this))
						.setOnKeyListener(new BackKeyListener(this, DIALOG_CHOOSE_IP_DIAL)).create();

				break;
			}
	
			case DIALOG_IP_PREFIX: {
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.tel_ip_prefix_choose)
						.setSingleChoiceItems(R.array.choose_ip_dail_num, 0, new IpPrefixChoiceListener(this))
						.setOnKeyListener(new BackKeyListener(this, DIALOG_IP_PREFIX)).create();

				break;
			}
	
			case DIALOG_SHOW_NEW_IPPREFIX_LAYOUT: {
				// The tip starts visible; the watcher hides it while the field holds text, and the
				// confirm button checks that the input contains only digits.
				View setIpPrefixView = LayoutInflater.from(this).inflate(R.layout.new_ip_prefix, null);
				final TextView tipTextView = (TextView)setIpPrefixView.findViewById(R.id.ipPrefix_tip);
				tipTextView.setVisibility(View.VISIBLE);
				tipTextView.setText(R.string.custom_ip_prefix_tip);
				final EditText ipPrefixNumberView = (EditText)setIpPrefixView.findViewById(R.id.nip_et_ipPrefix);
				ipPrefixNumberView.addTextChangedListener(new IpPrefixTextWatcher(this, ipPrefixNumberView, tipTextView, setIpPrefixView));
				dialog = new AlertDialog.Builder(this).create();
				dialog.setTitle(R.string.customer);
				dialog.setView(setIpPrefixView);
				dialog.setCancelable(true);
				dialog.setButton(Dialog.BUTTON_POSITIVE,getResources().getString(R.string.confirm),
						new IpPrefixConfirmListener(this, setIpPrefixView, tipTextView, ipPrefixNumberView));

				dialog.setButton(Dialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel),
						new IpPrefixCancelListener(this, ipPrefixNumberView));
						
				dialog.setOnCancelListener(new CloseListener(this, DIALOG_SHOW_NEW_IPPREFIX_LAYOUT));

				break;
			}
			
			case DIALOG_REGION_CHOOSE: {
				// The lookup is set to the stored region before the names are listed; no item is
				// pre-selected (-1).
				NumberOwnerLookup.getInstance(this).setRegionCode(settings.getRegionCode());
				Vector regions = NumberOwnerLookup.getInstance(this).getRegionNames();		
				String[] array = new String[regions.size()];
				for (int i = 0; i < regions.size(); i++) {
					array[i] = (String) regions.get(i);
				}
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.tel_region_belonged)
						.setCancelable(true)
						.setSingleChoiceItems(array, -1, new RegionChoiceListener(this))
						.setNegativeButton(R.string.cancel,	new CloseListener(this, DIALOG_REGION_CHOOSE))
						.setOnCancelListener(new CloseListener(this, DIALOG_REGION_CHOOSE))
						.setOnKeyListener(new BackKeyListener(this, DIALOG_REGION_CHOOSE)).create();

				break;
			}
			
			case DIALOG_SHOW_MULTI_COST_LIST: {
				Logger.logInfo("Dialog DIALOG_SHOW_MULTI_COST_LIST");
				dialogTitle = getString(R.string.member_service);
				// The options come from ControlService. buildMultiOptionView runs once to test for
				// options and again for the shown view; each run inflates a new list and resets
				// the choice to the first row.
				multiOptions = ControlService.getDisplayItems();
				
				if (buildMultiOptionView() == null) { // nothing to choose from
					dialog = null;
				} else {
					dialog = new AlertDialog.Builder(this)
							.setTitle(dialogTitle)
							.setView(buildMultiOptionView())
							.setCancelable(false)
							.setPositiveButton(R.string.confirm,new MultiCostConfirmListener(this))
							.setNegativeButton(R.string.cancel, new CloseListener(this, DIALOG_SHOW_MULTI_COST_LIST)).create();
				}
				
				break;
			}
		}
		

		return dialog;
	}

	/**
	 * Returns null when there are no options; otherwise each option goes into a map under "tx",
	 * bound to R.id.tx in a single-choice list whose first row is checked.
	 */
	private View buildMultiOptionView() {
		View view = null;
		if (multiOptions != null && multiOptions.length != 0) {
			view = getLayoutInflater().inflate(R.layout.customer_dialog_multi_tx, null);
			((TextView) view.findViewById(R.id.tv_ts)).setText(AppConfig.multiCostTip);
			ListView optionList = (ListView) view.findViewById(R.id.lv_tx);
			ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < multiOptions.length; i++) {
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("tx", multiOptions[i]);
				items.add(item);
			}
			optionList.setAdapter(new SimpleAdapter(this, items, R.layout.list_item_single_choice,
					new String[] {"tx"}, new int[] {R.id.tx}));
			optionList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			optionList.setOnItemClickListener(optionClickListener);
			optionList.setItemChecked(0, true);
			selectedOption = 0;
		}
		return view;
	}
  
  private void showRemindMessages() {
  	// Reads every stored remind message, turns its HTML content into styled text and deletes the
  	// rows before showing them, so each message appears once; the cursor is closed in both
  	// branches.
  	final Cursor remindMsg = smsDb.getAllRemindMsg();
  	if(remindMsg.getCount() > 0) {
  		final Vector remindMsgs = new Vector();
	  	for (int i = 0; i < remindMsg.getCount(); i++) {
	  		remindMsg.moveToPosition(i);
	  		remindMsgs.add(Html.fromHtml(remindMsg.getString(remindMsg.getColumnIndex("content"))));
			}
		
	 		smsDb.deleteAllRmindMsg();
	 		showRemindDialogs(remindMsgs, 0);
  	}

  	remindMsg.close();
  }

	
	/**
	 * Shows one dialog per message; its confirm or cancel calls back with index + 1. For two
	 * messages, dialogs 0 and 1 appear, and then the call with index 2 clears updating. An empty
	 * list clears updating at once. The copy keeps later changes to the caller's vector out of the
	 * chain.
	 */
	final void showRemindDialogs(Vector remindMsgs, int index) {
		Vector texts = new Vector(remindMsgs);
		if (index == texts.size()) {
			updating = false;
		} else {
			AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.remind)
					.setMessage((CharSequence) texts.get(index))
					.setPositiveButton(R.string.confirm, new RemindConfirmListener(this, texts, index))
					.setOnCancelListener(new RemindCancelListener(this, texts, index)).create();

			dialog.show();
		}
	}
	
	/**
	 * Same chain, but after the last message it sends an update request and shows the register
	 * wait dialog when update is true.
	 */
	private void showRemindDialogsThenUpdate(Vector remindMsgs, int index, boolean update) {
		Vector texts = new Vector(remindMsgs);
		if (index == texts.size()) {
			if (update) {
				userInfo.requestUpdate();
				showDialog(DIALOG_WAIT_FOR_REGISTER);	
			}
		} else {
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.remind)
					.setMessage((CharSequence) texts.get(index))
					.setPositiveButton(R.string.confirm, new RemindFlagConfirmListener(this, texts, index, update))
					.setOnCancelListener(new RemindFlagCancelListener(this, texts, index, update)).create();

			dialog.show();
		}
	}
	
	/**
	 * Sends one status query at once, then starts polling. For example, CheckTimes "3" and
	 * CheckInterval "10" give up to three more queries 10 s apart; Integer.valueOf throws when
	 * either key holds no number.
	 */
	private void fetchUserInfo(boolean isok) {
		if (AppConfig.debugMode) {
			Logger.logDebug(new Exception(), "getUserInfo isok: " + isok);
		}
		
		userInfo.requestUserInfo(updateTime);

		int maxCount = Integer.valueOf(transferData.getString("CheckTimes"));
		int interval = Integer.valueOf(transferData.getString("CheckInterval"));
		UserInfoThread updateInfo = new UserInfoThread(this, maxCount, isok, interval);

		updateInfo.start();
	}
	
	/**
	 * Collects the notice's main message first and then each HTML line as styled text; adInfo must
	 * be non-null. An empty result makes onUpdateAnswer show the "no update" text.
	 */
	final Vector collectAdMessages() {
		if (AppConfig.debugMode) {
			Logger.logDebug(new Exception()," AD msg ");
		}

		Vector tempVector;
		tempVector = new Vector();

		if (adInfo.message != null) {
			tempVector.add(adInfo.message);
		}
		
		if (adInfo.htmlLines != null) {
			int itemNumber = adInfo.htmlLines.size();

			for (int i = 0; i < itemNumber; i++) {
				tempVector.add(Html.fromHtml((String) adInfo.htmlLines.elementAt(i)));
			}
		}
		return tempVector;
	}
	
	/**
	 * Turns automatic IP dial on and stores the moment it was enabled, in epoch milliseconds.
	 */
	final void onIpDialSet() {
		settings.setAutoIpDial(true);
		// get the current time to record the enable moment of ipdial
		settings.setIpDialTime(new Date().getTime());
		Toast.makeText(this, R.string.auto_ip_dial_set_success, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * getPackageInfo throws NameNotFoundException when the store app is absent, which is caught
	 * here as false.
	 */
	private boolean isMarketInstalled() {
		boolean isInstalled = false;
		PackageManager packageManager = getPackageManager();
		try {		   
			PackageInfo packageInfo = packageManager.getPackageInfo("com.android.vending", 0);
			if(packageInfo != null) {
				isInstalled = true;
			}
		} catch(PackageManager.NameNotFoundException e) {
			isInstalled = false;
		}
		return isInstalled;
	}
	
	/**
	 * Opens this app's store page only when the store app is installed; otherwise nothing happens.
	 */
	final void openMarketDetail() {
		String packageName = settings.getAppPackageName();

		if (isMarketInstalled()) {
			openUrl("market://details?id=" + packageName);
		}
	}
	
	/**
	 * startActivity throws ActivityNotFoundException if no app handles the URI.
	 */
	private void openUrl(String url) {

		Uri marketUri = Uri.parse(url);
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);

		startActivity(marketIntent);
	}
	
	private void resetFlags() {
		settings.setPromptPending(false);
		settings.setUpdatePending(false);
	}
	
	/**
	 * Created during field initialisation on the thread that builds the activity, so its messages
	 * run on the main thread; worker threads and the service post to it.
	 */
	public Handler eventHandler = new ServiceObserverHandler(this);

	private NotificationManager notificationManager = null;

	/**
	 * Kept in a field for the lifetime of the screen and passed to settings in onCreate.
	 */
	private final OnSharedPreferenceChangeListener prefListener = new PrefChangeListener(this);
	
	/**
	 * The request runs on a worker thread; CheckThread fills the request data and sends it there.
	 */
	private void startCheckThread(int updateType, Handler handler, boolean auto) {
    Thread checkThread = new CheckThread(this, updateType, handler,auto);

    checkThread.start();
  }

	/**
	 * The progress dialog opens before the thread starts, and the thread's MSG_IMPORT_DONE message
	 * swaps it for the finish dialog.
	 */
	final void startImport() {
		showDialog(DIALOG_IMPORT);
		new ImportThread(this).start(); 
	}
	
	
	/**
	 * Runs on CheckThread. It always marks the request as foreground ("0") and sends database
	 * versions, either from settings or fixed strings, depending on useDbVersions.
	 */
	final void fillRequestParams() {
		transferData.values.put("Background", "0");

		if (AppConfig.useDbVersions) {
			if (AppConfig.debugMode) {
				Logger.logDebug(new Exception(), "black ver:" + settings.getBlackDbVersion() + " sms version:" + settings.getSmsDbVersion());
			}

			transferData.values.put("BlackWhiteListDBVersion", settings.getBlackDbVersion());
			transferData.values.put("TrashSMSDBVersion", settings.getSmsDbVersion());
		} else {
			transferData.values.put("BlackWhiteListDBVersion", "2009092705");
			transferData.values.put("TrashSMSDBVersion", "2008082301");
		}
		// When SMS statistics are on, two grouped counts of up to 20 rows each feed
		// ExtraInfoHelper.
		if (settings.isSmsStatsEnabled()) {
			Cursor innerCursor = smsDb.getGroupSmsByCount(2, 20);
			Cursor oneCursor =  smsDb.getGroupSmsByCount(3, 20);
			ResourceUpdateActivity.ExtraInfoHelper.collect(innerCursor);
			ResourceUpdateActivity.ExtraInfoHelper.collect(oneCursor);
			// HasExtraInfo is added only when ExtraInfoHelper collected something from the two
			// cursors. Both cursors are closed afterwards either way.
			if(ResourceUpdateActivity.ExtraInfoHelper.getExtraInfo() != null) {
				transferData.values.put("HasExtraInfo", "1");
			}
			
			innerCursor.close();
			oneCursor.close();			
		}
	}

	/**
	 * Handler message code; its value equals DIALOG_IMPORT, but message codes and dialog ids are
	 * separate spaces.
	 */
	static final int MSG_IMPORT_DONE = 29;
	/**
	 * Mode picked in the IP-dial choice list; 2 until the user chooses.
	 */
	int pendingIpDialMode = 2;

	/**
	 * Stores the picked mode, then enables IP dial and records the time.
	 */
	final void finishIpDialSetup() {
		settings.setAutoIpDialMode(pendingIpDialMode);
		onIpDialSet();
	}

	static class StateHelper {
		final MyManager a;
		StateHelper(MyManager a) { this.a = a; }
	}

	/** Base for the listeners that only need the screen. */
	static class Base {
		final MyManager a;
		Base(MyManager a) { this.a = a; }
	}

	/** Opens the given screen. */
	static class StartClickListener extends Base implements View.OnClickListener {
		final Class<?> target;
		StartClickListener(MyManager a, Class<?> target) { super(a); this.target = target; }
		public void onClick(View v) {
			a.startActivity(new Intent(a, target));
		}
	}

	/**
	 * The member badge opens the member area.
	 */
	static final class ToBeMemberClickListener extends StartClickListener {
		ToBeMemberClickListener(MyManager a) { super(a, MemberAreaActivity.class); }
	}

	static final class PrivacySettingsClickListener extends StartClickListener {
		PrivacySettingsClickListener(MyManager a) { super(a, SettingActivity.class); }
	}

	/** The security icon opens the antivirus app when it is installed, else offers to install it. */
	static final class AddPrivacyContactListener extends Base implements View.OnClickListener {
		AddPrivacyContactListener(MyManager a) { super(a); }
		/**
		 * An empty package name skips the lookup; getLaunchIntentForPackage returns null when the
		 * package has no launchable activity, and then the install dialog opens.
		 */
		public void onClick(View v) {
			String pkg = CommonUtil.getAntivirusPackage(a);
			Intent launch = TextUtils.isEmpty(pkg) ? null : a.getPackageManager().getLaunchIntentForPackage(pkg);
			if (launch != null) {
				a.startActivity(launch);
			} else {
				a.showDialog(DIALOG_INSTALL);
			}
		}
	}

	static final class FilterSmsClickListener extends StartClickListener {
		FilterSmsClickListener(MyManager a) { super(a, SpamSmsList.class); }
	}

	static final class FilterCallClickListener extends Base implements View.OnClickListener {
		FilterCallClickListener(MyManager a) { super(a); }
		public void onClick(View v) {
			// Group 1 matches the group counted in the dashboard's call badge.
			a.startActivity(new Intent(a, CallLogList.class).putExtra("group", 1));
		}
	}

	static final class InterceptRuleClickListener extends StartClickListener {
		InterceptRuleClickListener(MyManager a) { super(a, InterceptTab.class); }
	}

	static final class ContactBackupClickListener extends StartClickListener {
		ContactBackupClickListener(MyManager a) { super(a, com.jallaren.cm.contact.ContactFirstGuide.class); }
	}

	static final class ClearCallSmsClickListener extends StartClickListener {
		ClearCallSmsClickListener(MyManager a) { super(a, com.jallaren.cm.pm.HideAndSeekActivity.class); }
	}

	static final class PrivacySpaceClickListener extends StartClickListener {
		PrivacySpaceClickListener(MyManager a) { super(a, com.jallaren.cm.privacy.KeyBoard.class); }
	}

	static final class ManagerReportClickListener extends StartClickListener {
		ManagerReportClickListener(MyManager a) { super(a, MyGuanjiaReport.class); }
	}

	/** Closes its dialog and rebuilds it next time, so texts read at creation are fresh. */
	static class CloseListener extends Base implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
		/**
		 * Must equal the id the dialog was shown with, or removeDialog misses the cached copy.
		 * onClick dismisses and removes; onCancel only removes, since a cancelled dialog is
		 * already closing.
		 */
		final int dialogId;
		CloseListener(MyManager a, int dialogId) { super(a); this.dialogId = dialogId; }
		public void onClick(DialogInterface d, int which) {
			d.dismiss();
			a.removeDialog(dialogId);
		}
		public void onCancel(DialogInterface d) {
			a.removeDialog(dialogId);
		}
	}

	/** Closes its dialog, then opens the given screen. */
	static class StartListener extends CloseListener {
		/**
		 * Closing first means that returning from the new screen shows no stale dialog.
		 */
		final Class<?> target;
		StartListener(MyManager a, int dialogId, Class<?> target) { super(a, dialogId); this.target = target; }
		public void onClick(DialogInterface d, int which) {
			super.onClick(d, which);
			a.startActivity(new Intent(a, target));
		}
	}

	/** Only closes its dialog. */
	static class AboutConfirmListener extends Base implements DialogInterface.OnClickListener {
		AboutConfirmListener(MyManager a) { super(a); }
		public void onClick(DialogInterface d, int which) {
			d.dismiss();
		}
	}

	/**
	 * Stores the checkbox as the quit-reminder setting, then finishes and kills the process.
	 */
	static final class ExitCheckConfirmListener extends Base implements DialogInterface.OnClickListener {
		final CheckBox checkBox;
		ExitCheckConfirmListener(MyManager a, CheckBox checkBox) { super(a); this.checkBox = checkBox; }
		public void onClick(DialogInterface d, int which) {
			a.settings.setQuitRemindOff(checkBox.isChecked());
			a.finish();
			a.exitApp();
		}
	}

	/** The expiry notice's "view" opens the member area. */
	static final class ViewContactListener extends StartListener {
		ViewContactListener(MyManager a) { super(a, DIALOG_EXPIRED, MemberAreaActivity.class); }
	}

	/** Goes on with the pending payment the server asked to confirm. */
	static final class VipYesListener extends CloseListener {
		/**
		 * Yes re-reads the saved transfer file and routes it by its OperationType.
		 */
		VipYesListener(MyManager a) { super(a, DIALOG_NO_NEEDCONFIRM_VIP); }
		public void onClick(DialogInterface d, int which) {
			super.onClick(d, which);
			a.handlePendingTransfer();
		}
	}

	/** Steps through the prompt messages; after the last one the order runs. */
	static final class PromptConfirmListener extends CloseListener {
		PromptConfirmListener(MyManager a) { super(a, DIALOG_SHOW_PROMPT_MESSAGE); }
		/**
		 * For three messages: index 0 goes to 1 and the dialog is rebuilt, 1 goes to 2 and it is
		 * rebuilt, 2 goes to 3, which is not below 3, so the index resets to 0 and OrderTask runs.
		 * The removeDialog in super makes onCreateDialog read the new index.
		 */
		public void onClick(DialogInterface d, int which) {
			super.onClick(d, which);
			a.promptIndex++;
			if (a.promptMessages != null && a.promptIndex < a.promptMessages.size()) {
				a.showDialog(DIALOG_SHOW_PROMPT_MESSAGE);
			} else {
				a.promptIndex = 0;
				new OrderTask(a, a.transferData).execute();
			}
		}
	}

	/**
	 * Cancelling resets the sequence without running the order.
	 */
	static final class PromptCancelListener extends CloseListener {
		PromptCancelListener(MyManager a) { super(a, DIALOG_SHOW_PROMPT_MESSAGE); }
		public void onClick(DialogInterface d, int which) {
			super.onClick(d, which);
			a.promptIndex = 0;
		}
	}

	static final class OrderYesListener extends StartListener {
		OrderYesListener(MyManager a) { super(a, DIALOG_ORDER_REMIND, MemberAreaActivity.class); }
	}

	static final class FeeYesListener extends CloseListener {
		/**
		 * Yes runs the saved transfer, as VipYesListener does.
		 */
		FeeYesListener(MyManager a) { super(a, DIALOG_FEE_REMIND); }
		public void onClick(DialogInterface d, int which) {
			super.onClick(d, which);
			a.handlePendingTransfer();
		}
	}

	static final class ShortcutYesListener extends CloseListener {
		/**
		 * Yes broadcasts the install-shortcut action.
		 */
		ShortcutYesListener(MyManager a) { super(a, DIALOG_APPLICATION_SHORTCUT); }
		public void onClick(DialogInterface d, int which) {
			super.onClick(d, which);
			a.addShortcut();
		}
	}

	static final class CommentYesListener extends CloseListener {
		/**
		 * Yes opens the store page, if the store app is installed.
		 */
		CommentYesListener(MyManager a) { super(a, DIALOG_APPLICATION_COMMENT); }
		public void onClick(DialogInterface d, int which) {
			super.onClick(d, which);
			a.openMarketDetail();
		}
	}

	/** The filter-engine upgrade is a member feature: it opens the member area. */
	static final class UpgradeEngineConfirmListener extends StartListener {
		UpgradeEngineConfirmListener(MyManager a) { super(a, DIALOG_UPGRADEENGINELIST, MemberAreaActivity.class); }
	}

	static final class UpgradeNowListener extends CloseListener {
		/**
		 * Upgrade now moves the old private contacts into the current space.
		 */
		UpgradeNowListener(MyManager a) { super(a, DIALOG_GO_TO_PRIVATE_MGR); }
		public void onClick(DialogInterface d, int which) {
			super.onClick(d, which);
			a.startImport();
		}
	}

	static final class ImportSelectListener extends StartListener {
		ImportSelectListener(MyManager a) { super(a, DIALOG_GO_TO_PRIVATE_MGR, com.jallaren.cm.privacy.ImportPrivateContact.class); }
	}

	static final class ImportFinishOkListener extends StartListener {
		ImportFinishOkListener(MyManager a) { super(a, DIALOG_IMPORT_FINISH, com.jallaren.cm.privacy.KeyBoard.class); }
	}

	/** Moves the old version's private contacts (no space yet) into the current private space. */
	static final class ImportThread extends Thread {
		/**
		 * When the space id is 0 nothing moves, but both flags are still reset and the done
		 * message is still posted. The thread runs off the main thread and reports through
		 * eventHandler, so the dialogs change on the main thread.
		 */
		final MyManager a;
		ImportThread(MyManager a) { this.a = a; }
		public void run() {
			com.jallaren.cm.db.BlackWhiteDb db = com.jallaren.cm.db.BlackWhiteDb.getInstance();
			long spaceId = a.settings.getPrivacySpaceId();
			a.settings.setImportRunning(true);
			if (spaceId != 0) {
				// Each contact of space 0 is added to the current space and its old row is then
				// deleted by id.
				for (Object o : db.getPrivateContacts(0)) {
					com.jallaren.cm.db.SmsInfo info = (com.jallaren.cm.db.SmsInfo) o;
					db.addPrivateContact(info.name, info.number, spaceId);
					db.deleteById(5, info.id);
				}
			}
			a.settings.setImportRunning(false);
			a.settings.setPrivateCheckPending(false);
			a.eventHandler.sendEmptyMessage(MSG_IMPORT_DONE);
		}
	}

	static final class InstallNowListener extends CloseListener {
		/**
		 * Install now opens the antivirus download address.
		 */
		InstallNowListener(MyManager a) { super(a, DIALOG_INSTALL); }
		public void onClick(DialogInterface d, int which) {
			super.onClick(d, which);
			a.openUrl(CommonUtil.getAntivirusUrl());
		}
	}

	static final class IpDialConfirmListener extends CloseListener {
		/**
		 * Confirming opens the mode choice.
		 */
		IpDialConfirmListener(MyManager a) { super(a, DIALOG_IP_DIAL); }
		public void onClick(DialogInterface d, int which) {
			super.onClick(d, which);
			a.showDialog(DIALOG_CHOOSE_IP_DIAL);
		}
	}

	/** Mode 2 turns IP dial off; mode 0 needs the local region, modes 0 and 1 a prefix. */
	static final class IpDialChoiceListener extends CloseListener {
		/**
		 * For example, picking 0 with no stored local area code opens the region list, whose
		 * listener then opens the prefix list; picking 1 goes straight to the prefix list.
		 */
		IpDialChoiceListener(MyManager a) { super(a, DIALOG_CHOOSE_IP_DIAL); }
		public void onClick(DialogInterface d, int which) {
			super.onClick(d, which);
			a.pendingIpDialMode = which;
			if (which == 2) {
				a.settings.setAutoIpDialMode(2);
			} else if (which == 0 && TextUtils.isEmpty(a.settings.getLocalAreaCode())) {
				a.showDialog(DIALOG_REGION_CHOOSE);
			} else {
				a.showDialog(DIALOG_IP_PREFIX);
			}
		}
	}

	/** Back closes the dialog. */
	static class BackKeyListener extends CloseListener implements DialogInterface.OnKeyListener {
		/**
		 * Handles only Back. The release closes the dialog, and the press is consumed as well, so
		 * the dialog's own Back handling does not also run.
		 */
		BackKeyListener(MyManager a, int dialogId) { super(a, dialogId); }
		public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
			if (keyCode != KeyEvent.KEYCODE_BACK) {
				return false;
			}
			if (event.getAction() == KeyEvent.ACTION_UP) {
				onClick(d, keyCode);
			}
			return true;
		}
	}

	/** The last prefix entry is "custom": it asks for the prefix. */
	static final class IpPrefixChoiceListener extends CloseListener {
		/**
		 * With four prefix entries, index 3 opens the custom-prefix dialog, and indexes 0–2 store
		 * that entry and finish the setup.
		 */
		IpPrefixChoiceListener(MyManager a) { super(a, DIALOG_IP_PREFIX); }
		public void onClick(DialogInterface d, int which) {
			super.onClick(d, which);
			String[] prefixes = a.getResources().getStringArray(R.array.choose_ip_dail_num);
			if (which == prefixes.length - 1) {
				a.showDialog(DIALOG_SHOW_NEW_IPPREFIX_LAYOUT);
			} else {
				a.settings.setIpPrefixIndex(which);
				a.settings.setIpPrefix(prefixes[which]);
				a.finishIpDialSetup();
			}
		}
	}

	/** The tip shows while the typed prefix is empty. */
	static final class IpPrefixTextWatcher implements android.text.TextWatcher {
		/**
		 * Watches the edit field itself and trims it, so a field holding only spaces still shows
		 * the tip.
		 */
		final EditText edit;
		final TextView tip;
		IpPrefixTextWatcher(MyManager a, EditText edit, TextView tip, View view) { this.edit = edit; this.tip = tip; }
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		public void afterTextChanged(android.text.Editable s) {
			tip.setVisibility(TextUtils.isEmpty(edit.getText().toString().trim()) ? View.VISIBLE : View.GONE);
		}
	}

	static final class IpPrefixConfirmListener extends CloseListener {
		final EditText edit;
		/**
		 * The text is read before super closes the dialog. An empty or non-digit prefix only shows
		 * the tip toast and keeps the earlier settings; a valid one is stored with the last list
		 * index, the custom entry. For example " 17951 " is trimmed to digits and saved.
		 */
		IpPrefixConfirmListener(MyManager a, View view, TextView tip, EditText edit) { super(a, DIALOG_SHOW_NEW_IPPREFIX_LAYOUT); this.edit = edit; }
		public void onClick(DialogInterface d, int which) {
			String prefix = edit.getText().toString().trim();
			super.onClick(d, which);
			if (TextUtils.isEmpty(prefix) || !TextUtils.isDigitsOnly(prefix)) {
				Toast.makeText(a, R.string.custom_ip_prefix_tip, Toast.LENGTH_SHORT).show();
				return;
			}
			a.settings.setIpPrefixIndex(a.getResources().getStringArray(R.array.choose_ip_dail_num).length - 1);
			a.settings.setIpPrefix(prefix);
			a.finishIpDialSetup();
		}
	}

	static final class IpPrefixCancelListener extends CloseListener {
		final EditText edit;
		/**
		 * Clears the field before closing the dialog.
		 */
		IpPrefixCancelListener(MyManager a, EditText edit) { super(a, DIALOG_SHOW_NEW_IPPREFIX_LAYOUT); this.edit = edit; }
		public void onClick(DialogInterface d, int which) {
			edit.setText("");
			super.onClick(d, which);
		}
	}

	/** Stores the chosen province's area code as the local region, then asks for the prefix. */
	static final class RegionChoiceListener extends CloseListener {
		/**
		 * The name is read before the dialog is removed, and only the first matching code is
		 * stored. The prefix list opens even when nothing matched.
		 */
		RegionChoiceListener(MyManager a) { super(a, DIALOG_REGION_CHOOSE); }
		public void onClick(DialogInterface d, int which) {
			String name = NumberOwnerLookup.getInstance(a).getRegionNames().get(which);
			super.onClick(d, which);
			Vector names = new Vector();
			Vector codes = new Vector();
			NumberOwnerLookup.getInstance(a).findAreasByName(name, names, codes);
			if (!codes.isEmpty()) {
				a.settings.setLocalAreaCode((String) codes.get(0));
			}
			a.showDialog(DIALOG_IP_PREFIX);
		}
	}

	/**
	 * The position is the index into multiOptions.
	 */
	static final class OptionItemClickListener extends Base implements AdapterView.OnItemClickListener {
		OptionItemClickListener(MyManager a) { super(a); }
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			a.selectedOption = position;
		}
	}

	/** Sends the chosen cost option to the server and waits for the payment data. */
	static final class MultiCostConfirmListener extends CloseListener {
		/**
		 * For example, tapping the second row sends "1" as OptionSelected.
		 */
		MultiCostConfirmListener(MyManager a) { super(a, DIALOG_SHOW_MULTI_COST_LIST); }
		public void onClick(DialogInterface d, int which) {
			super.onClick(d, which);
			a.transferData.values.put("OptionSelected", String.valueOf(a.selectedOption));
			a.userInfo.requestUpdate();
			a.showDialog(DIALOG_WAIT_FOR_REGISTER);
		}
	}

	/**
	 * Confirm and cancel both advance the chain to the next message, so dismissing a reminder in
	 * either way shows the next one.
	 */
	static class RemindConfirmListener extends Base implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
		final Vector texts;
		final int index;
		RemindConfirmListener(MyManager a, Vector texts, int index) { super(a); this.texts = texts; this.index = index; }
		public void onClick(DialogInterface d, int which) {
			onCancel(d);
		}
		public void onCancel(DialogInterface d) {
			a.showRemindDialogs(texts, index + 1);
		}
	}

	/**
	 * Behaves exactly like its parent; it exists as the cancel listener.
	 */
	static final class RemindCancelListener extends RemindConfirmListener {
		RemindCancelListener(MyManager a, Vector texts, int index) { super(a, texts, index); }
	}

	/**
	 * Like RemindConfirmListener, but it carries the update flag along to the end of the chain.
	 */
	static class RemindFlagConfirmListener extends Base implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
		final Vector texts;
		final int index;
		final boolean update;
		RemindFlagConfirmListener(MyManager a, Vector texts, int index, boolean update) { super(a); this.texts = texts; this.index = index; this.update = update; }
		public void onClick(DialogInterface d, int which) {
			onCancel(d);
		}
		public void onCancel(DialogInterface d) {
			a.showRemindDialogsThenUpdate(texts, index + 1, update);
		}
	}

	/**
	 * Behaves exactly like its parent; it exists as the cancel listener.
	 */
	static final class RemindFlagCancelListener extends RemindFlagConfirmListener {
		RemindFlagCancelListener(MyManager a, Vector texts, int index, boolean update) { super(a, texts, index, update); }
	}

	/** Starts the background's pulse animation. */
	static final class DelayedAnimationStart extends Base implements Runnable {
		/**
		 * Runs on the main thread through the handler that onCreate posts it to.
		 */
		DelayedAnimationStart(MyManager a) { super(a); }
		public void run() {
			a.backgroundView.startAnimation(a.pulseAnimation);
		}
	}

	/**
	 * Skips the redraw when the screen has left the foreground within the one-second delay.
	 */
	static final class DelayedRefreshRunnable extends Base implements Runnable {
		DelayedRefreshRunnable(MyManager a) { super(a); }
		public void run() {
			if (resumed) {
				a.refreshView();
			}
		}
	}

	/** Ten seconds after start the background stops alternating its animations. */
	static final class SplashTimerTask extends TimerTask {
		/**
		 * Runs on the Timer's own thread and only clears the flag; the animation in progress
		 * finishes before the chain stops.
		 */
		final MyManager a;
		SplashTimerTask(MyManager a) { this.a = a; }
		public void run() {
			a.animating = false;
		}
	}

	/** Settings written elsewhere (member type, private space name, filter mode) redraw the screen. */
	static final class PrefChangeListener extends Base implements OnSharedPreferenceChangeListener {
		/**
		 * Posts message 0 rather than redrawing directly, so the redraw runs on the handler's
		 * thread.
		 */
		PrefChangeListener(MyManager a) { super(a); }
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			if (resumed) {
				a.eventHandler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * Handler message code posted by UserInfoThread when its polling ends.
	 */
	static final int MSG_USER_INFO_DONE = 0x1F9;

	/** Fills the request on this thread (it reads the SMS tables), then sends the check. */
	static final class CheckThread extends Thread {
		/**
		 * updating and updateType are set before the request goes out, so the answer handling and
		 * the menu see them; the returned handle goes to updateTime for the cancel buttons.
		 */
		final MyManager a;
		final int type;
		final Handler handler;
		final boolean auto;
		CheckThread(MyManager a, int type, Handler handler, boolean auto) { this.a = a; this.type = type; this.handler = handler; this.auto = auto; }
		public void run() {
			updating = true;
			updateType = type;
			a.fillRequestParams();
			a.updateTime = a.userInfo.startRequest(type, handler, a.transferData, auto);
		}
	}

	/** Asks the server for the member status again every interval seconds until an answer ends the wait. */
	static final class UserInfoThread extends Thread {
		/**
		 * waiting is set in the constructor, on the caller's thread, before the thread starts. For
		 * maxCount 3 and interval 10 it sleeps 10 s and queries, three times, unless an answer
		 * ends the wait first; then it posts MSG_USER_INFO_DONE with arg1 1 when the payment
		 * succeeded and 0 otherwise. An interrupt ends it without posting.
		 */
		final MyManager a;
		final int maxCount;
		final boolean ok;
		final int interval;
		UserInfoThread(MyManager a, int maxCount, boolean ok, int interval) { this.a = a; this.maxCount = maxCount; this.ok = ok; this.interval = interval; a.waiting = true; }
		public void run() {
			for (int i = 0; i < maxCount && a.waiting; i++) {
				try {
					Thread.sleep(interval * 1000L);
				} catch (InterruptedException e) {
					return;
				}
				if (a.waiting) {
					a.refreshUserInfo();
				}
			}
			a.eventHandler.sendMessage(a.eventHandler.obtainMessage(MSG_USER_INFO_DONE, ok ? 1 : 0, 0));
		}
	}

	/**
	 * Closes the wait dialog first. A failure clears updating and shows a toast. An app update
	 * with a Version tag rebuilds and shows the software dialog, whose buttons clear updating; a
	 * policy update with a Module tag asks about the database update; anything else shows the
	 * notices, or the "no update" text, and the end of that chain clears updating.
	 */
	final void onUpdateAnswer(int result, ContentHolder holder) {
		removeDialog(DIALOG_WAIT_FOR_REGISTER);
		if (result != NetworkManager.RESULT_OK) {
			updating = false;
			Toast.makeText(this, R.string.SEND_RECEIVE_ERROR, Toast.LENGTH_SHORT).show();
			return;
		}
		adInfo = readUpdateInfo(holder);
		if (updateType == NetworkManager.APP_UPDATE && holder.hasTag("Version")) {
			removeDialog(DIALOG_SOFTWARE_UPDATE);
			showDialog(DIALOG_SOFTWARE_UPDATE);
		} else if (updateType == NetworkManager.POLICY_UPDATE && holder.hasTag("Module")) {
			updating = false;
			showDialog(DIALOG_DBUPDATE_CONFIRM);
		} else {
			Vector messages = collectAdMessages();
			if (messages.isEmpty()) {
				messages.add(getString(R.string.main_no_update));
			}
			showRemindDialogs(messages, 0);
		}
	}

	/** The server's notice: its first message, the shown (type 1) message as the update text, the rest as lines. */
	static AdInfo readUpdateInfo(ContentHolder holder) {
		// The update text is null when no message has type "1"; the description is the same value.
		AdInfo info = new AdInfo();
		Vector shown = holder.getByAttribute("Message", "type", "1");
		info.message = holder.getText("Message");
		info.updateText = shown == null || shown.isEmpty() ? null : (String) shown.get(0);
		info.description = info.updateText;
		info.htmlLines = holder.hasTag("PromptMsg") ? holder.getTagValues("PromptMsg") : null;
		return info;
	}

	/** The member-status answer ends the wait after a payment: its messages are shown. */
	final void onUserInfoAnswer(int result, ContentHolder holder) {
		// Only the first answer or the done message ends the wait; later answers return here. An
		// answer with an OperationType marks a pending transfer, which the next onResume runs.
		if (!waiting) {
			return;
		}
		waiting = false;
		removeDialog(DIALOG_WAIT_FOR_REPLY);
		removeDialog(DIALOG_WAIT_FOR_REGISTER);
		if (result != NetworkManager.RESULT_OK) {
			showDialog(DIALOG_ORDER_FAILED_VIP);
			return;
		}
		Vector messages = holder.hasTag("Message") ? holder.getTagValues("Message") : new Vector();
		if (holder.hasTag("OperationType")) {
			settings.setPendingTransfer(true);
		}
		showRemindDialogs(messages, 0);
		refreshView();
	}

	/**
	 * Database changes (what 0), the service's subscription notices (402), the server's answers
	 * (what = command, arg1 = result, obj = holder) and this screen's own threads.
	 */
	static final class ServiceObserverHandler extends Handler {
		/**
		 * Runs each message on the main thread, since this handler is created there.
		 */
		final MyManager a;
		ServiceObserverHandler(MyManager a) { this.a = a; }
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_IMPORT_DONE:
				a.removeDialog(DIALOG_IMPORT);
				a.showDialog(DIALOG_IMPORT_FINISH);
				break;
			// Message 402 must carry a SubscribeMessage in obj; its content is shown as one
			// reminder.
			case 402: {
				Vector texts = new Vector();
				texts.add(((com.jallaren.cm.common.SubscribeMessage) msg.obj).content);
				a.showRemindDialogs(texts, 0);
				break;
			}
			case NetworkManager.APP_UPDATE:
			case NetworkManager.POLICY_UPDATE:
				a.onUpdateAnswer(msg.arg1, (ContentHolder) msg.obj);
				break;
			case NetworkManager.MEMBER_STATUS:
				a.onUserInfoAnswer(msg.arg1, (ContentHolder) msg.obj);
				break;
			// When the wait is still open, a successful payment (arg1 1) shows the SMS timeout
			// notice and a failed one the order-failed notice.
			case MSG_USER_INFO_DONE:
				if (a.waiting) {
					a.waiting = false;
					a.removeDialog(DIALOG_WAIT_FOR_REPLY);
					a.removeDialog(DIALOG_WAIT_FOR_REGISTER);
					a.showDialog(msg.arg1 == 1 ? DIALOG_SMS_TIMEOUT_VIP : DIALOG_ORDER_FAILED_VIP);
				}
				break;
			// Message 0 and any other code redraw, but only while the screen is in front and the
			// databases are set.
			default:
				if (resumed && a.smsDb != null) {
					a.refreshView();
				}
				break;
			}
		}
	}

	/**
	 * The check starts on a worker thread while the register wait dialog is shown; that dialog's
	 * cancel button stops the request.
	 */
	final void startAppUpdateCheck() {
		startCheckThread(NetworkManager.APP_UPDATE, eventHandler, false);
		showDialog(DIALOG_WAIT_FOR_REGISTER);
	}

	/**
	 * Yes starts the app-update check.
	 */
	static final class AppUpdateYesListener extends CloseListener {
		AppUpdateYesListener(MyManager a) { super(a, DIALOG_APPLICATION_UPDATE); }
		public void onClick(DialogInterface d, int which) {
			super.onClick(d, which);
			a.startAppUpdateCheck();
		}
	}

	/**
	 * Clears the reminder flag, so the question is not asked again, then starts the check.
	 */
	static final class UpdateConfirmListener extends CloseListener {
		UpdateConfirmListener(MyManager a) { super(a, DIALOG_ASK_FOR_VERSION_CHECK); }
		public void onClick(DialogInterface d, int which) {
			super.onClick(d, which);
			a.settings.setUpdateRemindPending(false);
			a.startAppUpdateCheck();
		}
	}

	/**
	 * No only clears the reminder flag.
	 */
	static final class UpdateNoListener extends CloseListener {
		UpdateNoListener(MyManager a) { super(a, DIALOG_ASK_FOR_VERSION_CHECK); }
		public void onClick(DialogInterface d, int which) {
			super.onClick(d, which);
			a.settings.setUpdateRemindPending(false);
		}
	}

	/**
	 * Back also clears the reminder flag, besides removing the dialog.
	 */
	static final class UpdateDismissListener extends CloseListener {
		UpdateDismissListener(MyManager a) { super(a, DIALOG_ASK_FOR_VERSION_CHECK); }
		public void onCancel(DialogInterface d) {
			super.onCancel(d);
			a.settings.setUpdateRemindPending(false);
		}
	}

	/** The download runs in AppUpdateActivity; its result 500 ends this screen (request 4). */
	static final class SoftwareYesListener extends CloseListener {
		/**
		 * The notice and the request type reach AppUpdateActivity through its static fields, set
		 * before it starts.
		 */
		SoftwareYesListener(MyManager a) { super(a, DIALOG_SOFTWARE_UPDATE); }
		public void onClick(DialogInterface d, int which) {
			super.onClick(d, which);
			AppUpdateActivity.updateInfo = adInfo;
			AppUpdateActivity.updateType = updateType;
			AppUpdateActivity.updateNow = true;
			updating = false;
			a.startActivityForResult(new Intent(a, AppUpdateActivity.class), 4);
		}
	}

	/**
	 * No ends the update state, so menu item 3 is enabled again.
	 */
	static final class SoftwareNoListener extends CloseListener {
		SoftwareNoListener(MyManager a) { super(a, DIALOG_SOFTWARE_UPDATE); }
		public void onClick(DialogInterface d, int which) {
			super.onClick(d, which);
			updating = false;
		}
	}

	/**
	 * Yes opens ResourceUpdateActivity.
	 */
	static final class PolicyYesListener extends StartListener {
		PolicyYesListener(MyManager a) { super(a, DIALOG_POLICY_UPDATE, ResourceUpdateActivity.class); }
	}

	/**
	 * Yes opens ResourceUpdateActivity.
	 */
	static final class DbUpdateYesListener extends StartListener {
		DbUpdateYesListener(MyManager a) { super(a, DIALOG_DBUPDATE_CONFIRM, ResourceUpdateActivity.class); }
	}

	/** Cancel stops the running request. */
	static final class UpdateProgressCancelListener extends CloseListener {
		/**
		 * Uses the handle in updateTime to stop the running request.
		 */
		UpdateProgressCancelListener(MyManager a) { super(a, DIALOG_CHECK_NQCM_VERSION); }
		public void onClick(DialogInterface d, int which) {
			super.onClick(d, which);
			a.userInfo.cancel(a.updateTime);
			updating = false;
		}
	}

	/**
	 * Hide only dismisses the dialog: the request keeps running, and the cached dialog is reused
	 * next time.
	 */
	static final class UpdateProgressHideListener extends AboutConfirmListener {
		UpdateProgressHideListener(MyManager a) { super(a); }
	}

	/**
	 * Stops the request and the polling: UserInfoThread leaves its loop at the next check, and the
	 * handler ignores its done message because waiting is false. It also clears updating.
	 */
	static final class WaitRegisterCancelListener extends CloseListener {
		WaitRegisterCancelListener(MyManager a) { super(a, DIALOG_WAIT_FOR_REGISTER); }
		public void onClick(DialogInterface d, int which) {
			super.onClick(d, which);
			a.userInfo.cancel(a.updateTime);
			a.waiting = false;
			updating = false;
		}
	}

	/**
	 * Stops the request and the polling like the register cancel, but leaves updating as it is.
	 */
	static final class WaitCancelListener extends CloseListener {
		WaitCancelListener(MyManager a) { super(a, DIALOG_WAIT_FOR_REPLY); }
		public void onClick(DialogInterface d, int which) {
			super.onClick(d, which);
			a.userInfo.cancel(a.updateTime);
			a.waiting = false;
		}
	}
}
