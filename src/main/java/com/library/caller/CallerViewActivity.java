/*
 * Shows a caller-information page for a call passed in the intent extra "call_info", fills it with
 * call-log and contact data, logs usage events and places an ad into a container the provider
 * supplies. onCreate and onNewIntent share one path: load the caller data, report the call state,
 * build the view, then call startScreenAndNetworkWatch. That method registers a screen monitor
 * while the device is locked or the screen is off, and a connectivity receiver while offline, and
 * also requests an ad straight away. Watchers that fire later request the ad again. Failed loads
 * retry until CALL_TIMEOUT passes. The fields adShown, adRequestTime and destroyed are shared
 * between these callbacks and stop repeat requests.
 */
package com.library.caller;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.library.ad.AdConfig;
import com.library.ad.AdManager;
import com.library.ad.core.AdInfo;
import com.library.ad.core.AdLoadListener;
import com.library.ad.core.AdEventListener;
import com.library.ad.core.BaseAdResult;
import com.library.ad.core.DefaultAdSource;
import com.library.ad.data.bean.AdBean;
import com.library.ad.net.NetworkUtils;
import com.library.caller.query.ContactQuery;
import com.library.caller.analytics.EventLogger;
import com.library.caller.job.CallerJobs;
import com.library.caller.utils.CallerLogger;
import com.library.caller.utils.CallerUtils;
import com.library.caller.utils.ScreenMonitor;
import com.library.remoteconfig.RemoteConfig;

import java.util.List;

/**
 * 来电信息展示页面，负责加载来电信息、上报统计并请求展示广告。
 */
public class CallerViewActivity extends Activity {
	private LifecycleCallback lifecycleCallback;
	private CallerProvider callerProvider;
	private ViewGroup contentContainer;
	private ViewGroup adContainer;
	private ScreenMonitor screenMonitor;
	/**
	 * Set by AdEventTracker.onShow. Once true, requestAd returns at once, so later screen or
	 * network events don't show a second ad. Only onNewIntent clears it.
	 */
	private boolean adShown = false;
	/**
	 * Unregisters itself and clears screenMonitor before requesting. This way one unlock fires
	 * only one request, and a later startScreenAndNetworkWatch can register a fresh monitor.
	 */
	ScreenMonitor.ScreenStateListener screenListener = new ScreenMonitor.ScreenStateListener.ScreenStateAdapter() {
		@Override
		public void onScreenOn(boolean on) {
			super.onScreenOn(on);
			boolean unlocked = ScreenMonitor.isKeyguardUnlocked(CallerViewActivity.this);
			CallerLogger.debug("屏幕亮起，是否解锁：" + unlocked);
			// Requests only under the same condition startScreenAndNetworkWatch uses:
			// isKeyguardUnlocked and isScreenInteractive both true.
			if (unlocked) {//解锁状态下亮屏
				CallerLogger.debug("屏幕亮起，未锁屏，展示广告");
				if (screenMonitor != null) {
					screenMonitor.unregister(CallerViewActivity.this);
					screenMonitor = null;
				}
				requestAd(true);
			}
		}

		@Override
		public void onKeyguardChanged(boolean init) {
			boolean screenOn = ScreenMonitor.isScreenInteractive(CallerViewActivity.this);
			CallerLogger.debug("屏幕未锁屏，屏幕是否亮起：" + screenOn);
			if (screenOn) {//屏幕处于解锁状态
				CallerLogger.debug("解锁并且屏幕亮起，展示广告");
				if (screenMonitor != null) {
					screenMonitor.unregister(CallerViewActivity.this);
					screenMonitor = null;
				}
				requestAd(true);
			}
		}
	};
	/**
	 * Start of the retry window checked in the load-failure handler. It is set by the first
	 * requestAd only, and reset to 0 in onCreate and onNewIntent.
	 */
	long adRequestTime;
	/**
	 * Time the connectivity receiver was registered. The receiver uses it to report how long the
	 * page waited offline.
	 */
	private long networkWaitStart;
	BroadcastReceiver networkReceiver;
	/**
	 * Start of the current display period for reportPageClose. reportPageClose resets it after
	 * each report.
	 */
	private long showStartTime;
	private BroadcastReceiver homeKeyReceiver;
	/**
	 * Set by releaseReceivers. It stops load-failure retries after the page has been released.
	 */
	boolean destroyed = false;

	/**
	 * Maps a count of seconds to a bucket label. Values up to 10 stay as they are, 11 to 60 fall
	 * into tens, and higher values become "60+". For example, 37 gives (36/10)=3, so "31-40"; 60
	 * gives 5, so "51-60"; 11 gives "11-20".
	 */
	private String toRangeLabel(int t) {
		String ret;
		if (t <= 10) {
			ret = String.valueOf(t);
		} else if (10 < t && t <= 60) {
			ret = ((t - 1) / 10) + "1-" + ((t - 1) / 10 + 1) + "0";
		} else {
			ret = "60+";
		}
		return ret;
	}

	/**
	 * Each lookup runs only when its permission is granted, or on releases below API 23, where no
	 * runtime check is made. A call-log hit is merged into callerInfo. The contact lookup then
	 * overwrites name and contactId.
	 */
	private void loadCallerInfo(CallerInfo callerInfo) {
		// 处理6.0动态权限申请
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
			CallerLogger.debug("Not Register READ_CALL_LOG Permission  ");
		} else {
			CallerInfo callerInfoQuery = ContactQuery.queryByNumber(callerInfo.number);
			if (callerInfoQuery != null) {
				callerInfo.merge(callerInfoQuery);
			}
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			CallerLogger.debug("Not Register READ_CONTACTS Permission  ");
		} else {
			CallerInfo callerInfoQuery = ContactQuery.queryContact(callerInfo.number);
			callerInfo.name = callerInfoQuery.name;
			callerInfo.contactId = callerInfoQuery.contactId;
			CallerLogger.info("queryName:" + callerInfo.name + " number:" + callerInfo.number);
		}
	}

	private void reportNetworkUnavailable(int t) {
		EventLogger.logEvent("NQ CallerReminder Page Show", "Network\u00a0UnConnected Show", toRangeLabel(t));
	}

	/**
	 * A null missed flag is reported the same as false, that is, as an answered call.
	 */
	private void reportCallState(CallerInfo callerInfo) {
		EventLogger.logEvent("NQ CallReminder Calling State",
				CallType.IN == callerInfo.callType ? "NQ CallReminder\u00a0Incoming Call State" : "NQ CallReminder\u00a0Outgoing Call State",
				callerInfo.missed == null ? "Answered Call State" : (callerInfo.missed ? "Missed Call State" : "Answered Call State")
		);
	}

	/**
	 * Elapsed seconds are rounded down plus one, so 2500 ms becomes 3. Resetting showStartTime
	 * means the next report measures from this moment, not from page creation.
	 */
	private void reportPageClose(int t) {
		EventLogger.logEvent("NQ CallerReminder Page Show", "Start to Close CallerShow", toRangeLabel(t));
		showStartTime = System.currentTimeMillis();
	}

	private int[] getScreenSize() {
		WindowManager wms = getWindowManager();
		return new int[] {wms.getDefaultDisplay().getWidth(), wms.getDefaultDisplay().getHeight()};
	}

	/**
	 * Called from onDestroy and also from the home-key receiver, so every release is guarded by a
	 * null check and the field is cleared. Setting destroyed last stops any pending ad-failure
	 * retry from registering watchers again.
	 */
	private void releaseReceivers() {
		reportPageClose((int) (System.currentTimeMillis() - showStartTime) / 1000 + 1);
		// 网络广播反注册
		if (networkReceiver != null) {
			unregisterReceiver(networkReceiver);
			networkReceiver = null;
		}

		// 屏幕广播反注册
		if (screenMonitor != null) {
			unregisterReceiver(screenMonitor);
			screenMonitor = null;
		}
		// HOME键广播反注册
		if(homeKeyReceiver != null) {
			unregisterReceiver(homeKeyReceiver);
			homeKeyReceiver = null;
		}
		destroyed = true;
	}

	/**
	 * Home presses arrive as ACTION_CLOSE_SYSTEM_DIALOGS. The receiver tells them apart from other
	 * dialog closes by the "reason" extra.
	 */
	private void registerHomeKeyReceiver() {
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(getHomeKeyReceiver(), intentFilter);
	}

	/**
	 * Created lazily and cached in homeKeyReceiver, so the instance that is registered is the one
	 * releaseReceivers later unregisters.
	 */
	private BroadcastReceiver getHomeKeyReceiver() {
		if (homeKeyReceiver != null) {
			return homeKeyReceiver;
		}
		homeKeyReceiver = new BroadcastReceiver() {
			final String SYSTEM_DIALOG_REASON_KEY = "reason";
			final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
					String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
					// Releases the receivers before notifying the callback, so the page stops
					// watching the screen and network once the user leaves with Home.
					if (reason != null && reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
						CallerLogger.info("On Home Key");
						releaseReceivers();
						if(lifecycleCallback != null) {
							lifecycleCallback.onHomeKey(CallerViewActivity.this);
						}
					}
				}
			}
		};
		return homeKeyReceiver;
	}

	/**
	 * The screen monitor is registered only when the screen is not both on and unlocked, and only
	 * if none exists. The network receiver is registered once, and its start time is recorded only
	 * then. The requestAd call below runs whatever the screen and network state is.
	 */
	protected void startScreenAndNetworkWatch() {
		boolean unlocked = ScreenMonitor.isKeyguardUnlocked(this);
		boolean screenStatus = ScreenMonitor.isScreenInteractive(this);
		boolean show = screenStatus && unlocked;//处于解锁并且屏幕亮起状态
		if (!show && screenMonitor == null) {
			CallerLogger.debug("处于锁屏状态,注册监听");
			screenMonitor = new ScreenMonitor();
			screenMonitor.register(CallerViewActivity.this, screenListener);
		}
		if (!NetworkUtils.isNetworkAvailable()) {
			CallerLogger.debug("无网络注册监听");
			if (networkReceiver == null) {
				registerReceiver(getNetworkReceiver(), new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
				networkWaitStart = System.currentTimeMillis();
			}
		}
		requestAd(true);
	}

	/**
	 * Called with true from every path in this class; false only loads without showing. Returns
	 * early if an ad is already shown, if the configured position is invalid, or if the provider's
	 * prepareAd returns null. The provider may swap in its own AdManager, which then receives all
	 * the listeners.
	 */
	protected void requestAd(boolean show) {
		if (adShown) {
			return;
		}
		if (adRequestTime == 0) {
			adRequestTime = System.currentTimeMillis();
		}

		if (!AdManager.isPositionValid(AdConfig.getInstance().getConfig(CallerConfig.AD_POSITION), CallerConfig.AD_POSITION)) {
			CallerLogger.debug(" 广告位 无效 不请求广告");
			return;
		}
		AdManager request = new AdManager(CallerConfig.AD_POSITION);
		AdManager tmp = callerProvider.prepareAd(request);
		if (tmp == null) {
			CallerLogger.debug("adManager 为空，不加载展示广告");
			return;
		}
		request = tmp;
		// Each listener type comes from CallerUtils.createProxy and may be null. The delegate
		// classes below check for null before forwarding.
		AdLoadListener adLoadListener = (AdLoadListener) CallerUtils.createProxy(request, AdLoadListener.class, 2);
		request.setLoadListener(new AdLoadDelegate(adLoadListener) {
			@Override
			public void onFailed(AdInfo info) {
				super.onFailed(info);
				// Retries only while inside the window: with the default 60000 ms, a failure 45 s
				// after the first request calls startScreenAndNetworkWatch again, which requests
				// again. A failure at 61 s, or after destroyed is set, only logs.
				long callerTimeout = RemoteConfig.getInstance().getLong("CALL_TIMEOUT", 60000L);
				if (!destroyed && System.currentTimeMillis() - adRequestTime < callerTimeout) { // 有效时间范围内
					startScreenAndNetworkWatch();
				} else {
					CallerLogger.debug("页面关闭或者 到达" + callerTimeout / 1000 + "s");
				}
			}
		});
		BaseAdResult.ResultListener resultListener = (BaseAdResult.ResultListener) CallerUtils.createProxy(request, BaseAdResult.ResultListener.class, 2);
		request.setResultListener(new AdResultDelegate(resultListener));
		if (show) {
			AdEventListener eventListener = (AdEventListener) CallerUtils.createProxy(request, AdEventListener.class, 2);
			request.setEventListener(new AdEventTracker(eventListener));
			if (NetworkUtils.isNetworkAvailable()) {
				request.showAds(adContainer);
			} else {
				// When offline, ads already held by the manager are shown if a default source
				// proxy exists or the position is enabled. Each result is marked as requested
				// before display.
				DefaultAdSource defaultAdSource = (DefaultAdSource) CallerUtils.createProxy(request, DefaultAdSource.class, 2);
				CallerLogger.info("defaultRequest:" + defaultAdSource);
				if (defaultAdSource != null || AdManager.isPositionEnabled(CallerConfig.AD_POSITION)) {
					List<BaseAdResult> results = request.getAds();
					for (BaseAdResult r : results) {
						r.setRequested(true);
					}
					request.showAds(adContainer, results);
				}
			}
		} else {
			request.load();
		}
	}

	/**
	 * Created lazily and cached. Reaching the connected state unregisters it, requests the ad and
	 * clears the field. Clearing the field lets startScreenAndNetworkWatch register a new receiver
	 * later. The offline wait is then reported in seconds plus one, so an 8.2 s wait gives 9.
	 */
	BroadcastReceiver getNetworkReceiver() {
		if (networkReceiver == null) {
			networkReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					boolean networkAvailable = NetworkUtils.isNetworkAvailable();

					if (networkAvailable) {
						CallerLogger.debug("网络恢复");
						unregisterReceiver(this);
						requestAd(true);

						networkReceiver = null;
						long t = System.currentTimeMillis() - networkWaitStart;
						reportNetworkUnavailable((int) (t / 1000) + 1);
					}
				}
			};
		}

		return networkReceiver;
	}

	/**
	 * The lifecycle callback is told after super.finish. This includes the early finishes in
	 * onCreate; at that point lifecycleCallback may still be null.
	 */
	@Override
	public void finish() {
		super.finish();
		if (lifecycleCallback != null) {
			lifecycleCallback.onFinish(this);
		}
	}

	/**
	 * Sizes the window from provider values. An entry in (0,1] is a fraction of the screen, so 0.8
	 * on a 1080-pixel width gives 864. Any other value is taken as pixels. A third entry sets the
	 * gravity, which is TOP otherwise. A null list gives a full-screen, centred window.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		CallerLogger.info("CallerViewActivity onAttachedToWindow:" + this);
		List<Number> windowSize = callerProvider.getWindowSizes();
		View v = getWindow().getDecorView();
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
		if (windowSize == null) {
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			lp.gravity = Gravity.CENTER;
		} else {
			int len = windowSize.size();
			int[] screenSizes = getScreenSize();
			lp.gravity = Gravity.TOP;
			if (len > 0) {
				Number width = windowSize.get(0);
				if (width.floatValue() <= 1 && width.floatValue() > 0) {
					lp.width = (int) (width.floatValue() * screenSizes[0]);
				} else {
					lp.width = width.intValue();
				}
			}
			if (len > 1) {
				Number height = windowSize.get(1);
				if ((height.floatValue() <= 1 && height.floatValue() > 0)) {
					lp.height = (int) (height.floatValue() * screenSizes[1]);
				} else {
					lp.height = height.intValue();
				}
			}
			if (len > 2) {
				lp.gravity = windowSize.get(2).intValue();
			}
		}
		getWindowManager().updateViewLayout(v, lp);

		if (lifecycleCallback != null) {
			lifecycleCallback.onAttached(this);
		}
	}

	/**
	 * A callback that returns true consumes the back press, and the default handling is skipped.
	 */
	@Override
	public void onBackPressed() {
		if (lifecycleCallback == null || !lifecycleCallback.onBackPressed(this)) {
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (lifecycleCallback != null) {
			lifecycleCallback.onConfigurationChanged(this, newConfig);
		}
	}
	
	/**
	 * The page needs both a provider from CallerConfig and a "call_info" extra; without either it
	 * finishes before any view or receiver is set up. A null view from createView also finishes
	 * the page, and then no watchers or home-key receiver are registered.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		CallerInfo callerInfo = getIntent().getParcelableExtra("call_info");

		CallerLogger.info("CallerViewActivity onCreate", this, getPackageName(), callerInfo);

		CallerJobs.init();
		//处理初始化 ,主要工作加载布局
		callerProvider = CallerConfig.getProvider();
		if (callerProvider == null || callerInfo == null) {
			CallerLogger.warn("CallerView 或者 callerInfo 为空,不展示!!!");
			finish();
			return;
		}
		lifecycleCallback = callerProvider.getLifecycleCallback();
		if (lifecycleCallback != null) {
			lifecycleCallback.onCreate(this, savedInstanceState);
		}

		loadCallerInfo(callerInfo);
		reportCallState(callerInfo); // 上报呼叫记录

		contentContainer = new FrameLayout(this);
		setContentView(contentContainer);

		View layoutView = callerProvider.createView(this, contentContainer, callerInfo);

		if (layoutView == null) { // 不展示页面 直接结束
			CallerLogger.warn("CallerView layoutView 为空,不展示!!!");
			finish();
		} else {
			adContainer = callerProvider.wrapContainer(layoutView);
			// Resets the failure-retry window so it starts at the first requestAd made from this
			// page.
			adRequestTime = 0;

			showStartTime = System.currentTimeMillis();
			if (NetworkUtils.isNetworkAvailable()) {
				EventLogger.logEvent("NQ CallerReminder Page Show", "Network Show", CallerUtils.getNetworkState());
			} else {
				EventLogger.logEvent("NQ CallerReminder Page Show", "Network Show", "No Network");
			}
			//监听锁屏、解锁及网络状态
			startScreenAndNetworkWatch();
			// CallerJobs.schedule runs only when a view was created, after the watchers are
			// registered.
			CallerJobs.schedule(this);

			// 注册HOME键广播
			registerHomeKeyReceiver();
		}
	}

	/**
	 * releaseReceivers also logs a page-close event, so destroying the page reports how long it
	 * was shown.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CallerLogger.info("OnDestroy");
		releaseReceivers(); // 释放广播
		if (lifecycleCallback != null) {
			lifecycleCallback.onDestroy(this);
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (lifecycleCallback != null) {
			lifecycleCallback.onLowMemory(this);
		}
	}

	/**
	 * Handles a new call while the page is already open. It drops the old watchers and clears the
	 * ad state so a new ad can show, and reports the end of the previous display. It then rebuilds
	 * the view in the existing contentContainer. If the new extra or the provider is null it
	 * returns with the watchers removed and does not finish.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (networkReceiver != null) {
			unregisterReceiver(networkReceiver);
			networkReceiver = null;
		}
		if (screenMonitor != null) {
			screenMonitor.unregister(this);
			screenMonitor = null;
		}
		adRequestTime = 0;
		adShown = false;
		reportPageClose((int) (System.currentTimeMillis() - showStartTime) / 1000 + 1);

		CallerInfo callerInfo = intent.getParcelableExtra("call_info");
		if (lifecycleCallback != null) {
			lifecycleCallback.onNewIntent(this);
		}
		CallerLogger.warn("callerInfo:" + callerInfo);
		if (callerProvider == null || callerInfo == null) {
			CallerLogger.warn("CallerView 或者 callerInfo 为空,不展示!!!");
			return;
		}
		loadCallerInfo(callerInfo);
		reportCallState(callerInfo); // 上报呼叫记录
		View layoutView = callerProvider.createView(this, contentContainer, callerInfo);
		adContainer = callerProvider.wrapContainer(layoutView);
		if (NetworkUtils.isNetworkAvailable()) {
			EventLogger.logEvent("NQ CallerReminder Page Show", "Network Show", CallerUtils.getNetworkState());
		} else {
			EventLogger.logEvent("NQ CallerReminder Page Show", "Network Show", "No Network");
		}
		//监听锁屏、解锁及网络状态
		startScreenAndNetworkWatch();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (lifecycleCallback != null) {
			lifecycleCallback.onPause(this);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (lifecycleCallback != null) {
			lifecycleCallback.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (lifecycleCallback != null) {
			lifecycleCallback.onResume(this);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (lifecycleCallback != null) {
			lifecycleCallback.onSaveInstanceState(this, outState);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (lifecycleCallback != null) {
			lifecycleCallback.onStart(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (lifecycleCallback != null) {
			lifecycleCallback.onStop(this);
		}
	}
	
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		if (lifecycleCallback != null) {
			lifecycleCallback.onTrimMemory(this, level);
		}
	}

	/**
	 * Forwards load events to the proxied listener when one exists. requestAd subclasses it to add
	 * the timed retry in onFailed.
	 */
	class AdLoadDelegate implements AdLoadListener {
		private AdLoadListener delegate;

		public AdLoadDelegate(AdLoadListener delegate) {
			this.delegate = delegate;
		}

		@Override
		public void onStart() {
			if (delegate != null) {
				delegate.onStart();
			}
		}

		@Override
		public void onLoaded(AdInfo adInfo) {
			if (delegate != null) {
				delegate.onLoaded(adInfo);
			}
		}

		@Override
		public void onFailed(AdInfo adInfo) {
			if (delegate != null) {
				delegate.onFailed(adInfo);
			}
		}
	}

	/**
	 * With no delegate, onIntercept returns false, so the results are not intercepted.
	 */
	class AdResultDelegate implements BaseAdResult.ResultListener {
		private final BaseAdResult.ResultListener delegate;

		public AdResultDelegate(BaseAdResult.ResultListener delegate) {
			this.delegate = delegate;
		}

		@Override
		public void onError(int err, AdInfo adInfo) {
			if (delegate != null) {
				delegate.onError(err, adInfo);
			}
		}

		@Override
		public void onBindResult(AdInfo adInfo, BaseAdResult.BindViewCode code) {
			if (delegate != null) {
				delegate.onBindResult(adInfo, code);
			}
		}

		@Override
		public boolean onIntercept(AdInfo adInfo, List results) {
			if (delegate != null) {
				return delegate.onIntercept(adInfo, results);
			}
			return false;
		}
	}

	/**
	 * Logs click and show events with the ad source and type name before forwarding them to the
	 * proxied listener.
	 */
	class AdEventTracker implements AdEventListener {
		AdEventListener delegate;

		public AdEventTracker( AdEventListener delegate) {
			this.delegate = delegate;
		}

		@Override
		public void onClick(AdInfo info, int position) {
			EventLogger.logEvent("NQ CallReminder Ad Data", "NQ CallReminder Ad Click", "NQ CallReminder Ad Click"
					+ "_" + info.getAdSource() + "_" + AdBean.AdTypeNames.typeName(info.getAdType()));
			if (delegate != null) {
				delegate.onClick(info, position);
			}
		}

		/**
		 * Marks the ad as shown first, so screen or network events that arrive later make no new
		 * request.
		 */
		@Override
		public void onShow(AdInfo info, int position) {
			adShown = true;
			EventLogger.logEvent("NQ CallReminder Ad Data", "NQ CallReminder Ad Show", "NQ CallReminder Ad Show"
					+ "_" + info.getAdSource() + "_" + AdBean.AdTypeNames.typeName(info.getAdType()));
			if (delegate != null) {
				delegate.onShow(info, position);
			}
		}

		@Override
		public void onClose(AdInfo info, int position) {
			if (delegate != null) {
				delegate.onClose(info, position);
			}
		}
	}
}
