/*
 * Serves native and popup ads through static methods backed by a local campaign database. Cached
 * campaigns are filtered by placement, remaining display count, expiry and installed state,
 * wrapped as NativeAd objects, grouped by placement and passed to callbacks from a background
 * executor. Server fetches are throttled by timestamps kept in SdkPreferences, and only placements
 * with no unexpired cached campaign are requested; the callback is then answered from the
 * refreshed database. Show and click reports update the campaign, insert pending event rows and
 * start an upload task. The database adapters, image loader and main-thread Handler are lazily
 * created singletons shared by all methods.
 */
package com.ixtetec.xp.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ixtetec.common.util.MobileInfoUtils;
import com.ixtetec.xp.NativeSdk;
import com.ixtetec.xp.activity.PopupAdActivity;
import com.ixtetec.xp.adaptor.GaFactory;
import com.ixtetec.xp.common.SdkExecutorService;
import com.ixtetec.xp.common.SdkPreferences;
import com.ixtetec.xp.common.db.CampaignDBAdapter;
import com.ixtetec.xp.common.db.ClickDBAdapter;
import com.ixtetec.xp.common.db.EventDBAdapter;
import com.ixtetec.xp.common.model.AnalyticsInfo;
import com.ixtetec.xp.common.util.LogUtil;
import com.ixtetec.xp.common.util.PublisherPlacementIds;
import com.ixtetec.xp.common.util.Utils;
import com.ixtetec.xp.model.CampaignItem;
import com.ixtetec.xp.model.CampaignList;
import com.ixtetec.xp.model.NativeAd;
import com.ixtetec.xp.task.SdkGetNativeAdListTask;
import com.ixtetec.xp.task.SdkUploadEventTask;
import com.ixtetec.xp.view.util.NativeAdViewBinder;
import com.ixtetec.xp.view.util.NativeImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeSdkImpl {
	/**
	 * Each of these static singletons is created on first use by its synchronized getter, so
	 * concurrent executor tasks share one instance.
	 */
	private static EventDBAdapter eventDBAdapter;
	private static CampaignDBAdapter campaignDBAdapter;
	private static ClickDBAdapter clickDBAdapter;
	private static NativeImageLoader nativeImageLoader;
	/**
	 * Bound to the main looper and handed to the image loader and view binder, so work posted
	 * through it runs on the UI thread.
	 */
	private static Handler handler;
	
	/**
	 * Intent extra key under which displayNativeAd stores the chosen campaign item for
	 * PopupAdActivity.
	 */
	public static String EXTRA_POPUP_ADS = "extra_popup";
	
	/**
	 * Buckets ads by placementId and keeps input order within each bucket; a null list gives an
	 * empty map. Example: A(p1), B(p2), C(p1) becomes {p1:[A,C], p2:[B]}.
	 */
	private static Map<String, List<NativeAd>> adsListToMap (List<NativeAd>list){
		Map<String,List<NativeAd>> result = new HashMap<String, List<NativeAd>>();
		if(list != null){
			for (NativeAd nativeAd : list) {
				if(!result.containsKey(nativeAd.getPlacementId())){
					result.put(nativeAd.getPlacementId(), new ArrayList<NativeAd>());					
				}
				result.get(nativeAd.getPlacementId()).add(nativeAd);
			}
		}
		return result;
	}
	
	/**
	 * Never returns null, because filterInvalidAds always returns a list, even for null input.
	 */
	public static List<NativeAd> campaignItems2NativeAdsFilterInvalid(Context context, CampaignList campaignList, String[] placementIds){
		return campaignListToNativeAds(filterInvalidAds(context, campaignList, placementIds));
	}
	
	/**
	 * Wraps each item one-to-one in its original order; a null list gives an empty list rather
	 * than null.
	 */
	public static List<NativeAd> campaignListToNativeAds(CampaignList campaignList){
		List<NativeAd> nativeAds;
		if(campaignList != null){
			nativeAds = new ArrayList<NativeAd>(campaignList.size());
			
			for (CampaignItem item : campaignList) {
				nativeAds.add(new NativeAd(item));
			}
		}
		else{
			nativeAds = new ArrayList<NativeAd>(0);
		}
		return nativeAds;
	}
	
	/**
	 * True only once more than the configured number of minutes has passed since the last global
	 * fetch. The stored time defaults to 0, so the first call passes. Example: with an interval of
	 * 120, readyTime is 7,200,000 ms, and a fetch 100 minutes ago (6,000,000 ms) gives false. Any
	 * exception while reading preferences also gives false.
	 */
	private static boolean canRequestNow(Context context){
		boolean result = false;
    	try {
			long time = SdkPreferences.getInstance(context).getLong(SdkPreferences.LAST_GET_NATIVE_TASK_TIME_ALL, 0l);
			long interval = SdkPreferences.getInstance(context).getLong(SdkPreferences.CONNECT_NATIVE_SUCCESS_INTERVAL, 120L); // Minute
			long baseTime = System.currentTimeMillis() - time;
			long readyTime = interval*60*1000;
			if(baseTime > readyTime){
				result = true;
			}
		} catch (Exception e) {
			LogUtil.w(e);;
		}
    	return  result;
	}
	
	/**
	 * Same rule as canRequestNow, but it uses a per-placement timestamp, written by
	 * requestPopupAds, and the popup interval.
	 */
	private static boolean canRequestPopupAdNow(Context context, String placementId){
		boolean result = false;
    	try {
			long time = SdkPreferences.getInstance(context).getLong(SdkPreferences.getNativeTaskTimeKey(placementId), 0);
			long interval = SdkPreferences.getInstance(context).getLong(SdkPreferences.CONNECT_POPUP_SUCCESS_INTERVAL, 120L); // Minute
			long baseTime = System.currentTimeMillis() - time;
			long readyTime = interval*60*1000;
			if(baseTime > readyTime){
				result = true;
			}
		} catch (Exception e) {
			LogUtil.w(e);;
		}
    	return  result;
	}
	
	/**
	 * Displays the first popup ad that is ready to display.
	 * Ready to display means: has ads, show times >0, ads not
	 * installed yet, ads not expired yet.
	 * If its screen picture is not loaded yet, only starts loading it.
	 */
	public static void displayNativeAd(final Context context) {
		if (context == null) {
			LogUtil.w("context is null");
			return;
		}
		
		if (!MobileInfoUtils.hasActiveNetwork(context)) {
			LogUtil.i("no network now, return empty list");
			return;
		}
		
		// The weak reference lets the background task avoid holding the caller's Activity. The
		// application context is used for all database and image work.
		final WeakReference<Context> weakContext = new WeakReference<Context>(context);
		final Context appContext = context.getApplicationContext();
		final String placementId = PublisherPlacementIds.getPlacementId(appContext);
		
		LogUtil.d("popup placementId:"+placementId);
		
		if(TextUtils.isEmpty(placementId)){
			LogUtil.w("can't get placementId, return");
			return;
		}
		
		// The database query and bitmap decoding run on the executor, not on the calling thread.
		SdkExecutorService.submit(new Runnable() {
			
			@Override
			public void run() {
				try { // outer try for prevent exceptions

				CampaignList campaignList = getCampaignDBAdapter(appContext)
						.queryCampaignByType(5, "display_order desc");
				
				CampaignList filteredResult = filterInvalidAds(appContext, campaignList, new String[]{placementId});

				if (filteredResult.size() <= 0) {
					LogUtil.i("no popup ads now");
					return;
				}
				
				// only the first valid ad is shown
				CampaignItem item = filteredResult.get(0);
				// Decodes the screen picture from the local file path derived from its URL. If no
				// file is there yet, the download is started so that a later call can show the ad.
				Bitmap bitmap = Utils.getScreenWidthBitmap(appContext, NativeImageLoader.getPicturePathNameByUrl(appContext, item.getScreenPic()));
				if(bitmap == null){
					LogUtil.i("no popup screen picture loaded, return");
					getNativeImageLoader(appContext).loadPicture(item.getScreenPic(), -1, -1, null);
					return ;
				}
				
				Intent intent = new Intent(appContext, PopupAdActivity.class);
				intent.putExtra(EXTRA_POPUP_ADS, (android.os.Parcelable) item);
				// The bitmap is handed over through a static field of PopupAdActivity rather than
				// the intent.
				PopupAdActivity.screenBitmap = bitmap;
				
				// An Activity context can start the activity in its own task. Android requires
				// FLAG_ACTIVITY_NEW_TASK when starting from the application context.
				if(weakContext.get() != null && weakContext.get() instanceof Activity){				
					weakContext.get().startActivity(intent);
				}
				else{
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
					appContext.startActivity(intent);
				}
				
				} catch(Exception e){
					LogUtil.w(e);
				}
				
			}
		});
	}
	
	public static void downloadAndDisplayImage(NativeAd.Image image, ImageView imageView) {
		try { // outer try for prevent exceptions
			// Any exception, including one from a null imageView, is logged and swallowed.
			getNativeImageLoader(imageView.getContext().getApplicationContext()).loadPicture(image, imageView);
		} catch (Exception e) {
			LogUtil.w(e);
		}
		
	}
	
	
	/**
	 * 过滤不属于给定广告位、被安装的广告，广告剩余推广量为0或过期的的广告
	 */
	public static CampaignList filterInvalidAds(Context context, CampaignList campaignList, String[] placementIds){
		// Checks run in order: the placement must be in placementIds (a null id or an empty array
		// drops everything), the promotion time must be positive or -1, expiredAt must not be
		// before now, and the package must not be installed. Example: promotion time 3 or -1 is
		// kept, 0 or -2 is dropped. Surviving items keep their input order.
		CampaignList filteredResult = new CampaignList();
		if (campaignList != null) {
			for (CampaignItem item : campaignList) {
				
				// filter placement
				if(!stringInArray(item.getPlacementId(), placementIds)){
					continue;
				}
				
				// filter display_time, -1 means unlimited
				if(item.getPromotionTime() <= 0 && item.getPromotionTime() != -1){
					LogUtil.i("ad " + item.getAppName() + " display time now is 0, hide");
					continue;
				}

				// filter expired
				if(item.getExpiredAt() <  System.currentTimeMillis()){
					LogUtil.i("ad " + item.getAppName() + " is expired, hide");
					continue;
				}
				
				// filter installed
				if(Utils.isApkAvailable(context, item.getPkgName())){
					LogUtil.i("ad " + item.getAppName() + " is installed, hide");
					continue;
				}
				
				filteredResult.add(item);
			}
		}
		return filteredResult;
	}
	
	/**
	 * Returns the placementIds that have no unexpired campaign in the DB
	 * and so need to be queried from the server.
	 */
	private static String[] filterPlacementId(Context context, String[] placementIds){
		List<String> placementIds2Query = new ArrayList<String>();
		if (context == null) {
			LogUtil.w("context is null, return");
			// The empty array makes requestNativeAdsInternal treat the request as fully cached and
			// answer from the database.
			return placementIds2Query.toArray(new String[0]);
		}
		CampaignList campaignListInDB = getCampaignDBAdapter(context).queryCampaignByType(5);
		// query all
		if(campaignListInDB == null || campaignListInDB.size() == 0){
			// With nothing cached, every requested placement must be fetched.
			return placementIds;
		}
		// query which not exist
		List<String> placementIdInDB = getPlacementNotExpired(campaignListInDB);
		
		if(placementIdInDB.size() == 0){
			return placementIds;	
		}
		
		for (String tmpPlacementId : placementIds) {
			if(!placementIdInDB.contains(tmpPlacementId)){
				placementIds2Query.add(tmpPlacementId);
			}
		}
		
		return placementIds2Query.toArray(new String[0]);
	}
	
	private synchronized static CampaignDBAdapter getCampaignDBAdapter(Context context){
		if(campaignDBAdapter == null){
			// The context is passed as given here, while getEventDBAdapter converts it to the
			// application context.
			campaignDBAdapter = new CampaignDBAdapter(context);
		}
		return campaignDBAdapter;
	}
	
	private static synchronized ClickDBAdapter getClickDBAdapter(Context context){
		if(clickDBAdapter == null){
			clickDBAdapter = new ClickDBAdapter(context);
		}
		return clickDBAdapter;
	}
	
	private synchronized static EventDBAdapter getEventDBAdapter(Context context){
		if(eventDBAdapter == null){
			eventDBAdapter = new EventDBAdapter(context.getApplicationContext()); 
		}
		return eventDBAdapter;
	}
	
	private static synchronized Handler getHandler(){
		if(handler == null){
			handler = new Handler(Looper.getMainLooper());
		}
		
		return handler;
	}
	
	private static synchronized NativeImageLoader getNativeImageLoader(Context context){
		if(nativeImageLoader == null){
			nativeImageLoader = new NativeImageLoader(context, getHandler());
		}
		
		return nativeImageLoader;
	}
	
	/**
	 * Null items are skipped. A campaign whose expiredAt equals now still counts, matching
	 * filterInvalidAds. Ids may repeat in the result, which the contains check in
	 * filterPlacementId tolerates.
	 */
	private static List<String> getPlacementNotExpired(CampaignList campaignList){
			List<String> placementIds = new ArrayList<String>();
	
			for (CampaignItem item : campaignList) {
				if(item == null){
					continue;
				}
	
				if(item.getExpiredAt() >= System.currentTimeMillis()){
					placementIds.add(item.getPlacementId());
				}
			}
			return placementIds;
	}

	/**
	 * Exceptions thrown by the listener are caught so they cannot escape into the executor task or
	 * the network callback.
	 */
	private static void invokeOnFailure(NativeSdk.AdsCallback callback){
		if(callback != null){
			try {
				LogUtil.i("invoke callback onFailure");
				callback.onFailure();
			} catch (Exception e) {
				LogUtil.w("invoke callback exception");
				LogUtil.w(e);;
			}
		}
	}
	
	private static void invokeOnSuccess(NativeSdk.AdsCallback callback,Map<String, List<NativeAd>> ads){
		if(callback != null){
			try {
				LogUtil.i("invoke callback onSuccess");
				callback.onSuccess(ads);
			} catch (Exception e) {
				LogUtil.w(e);;
			}
		}
	}

	/**
	 * The campaign is marked clicked and persisted, a click row and a pending event with code 1
	 * are inserted, and an upload is triggered, all on the executor. The analytics event is
	 * dispatched on the caller's thread.
	 */
	public static void onAdClick(final Context context, NativeAd nativeAd){
		if(nativeAd == null){
			return ;
		}
		
		LogUtil.i("record and upload click: " + nativeAd.getTitle());
		
		// The background task mutates this same CampaignItem instance that the NativeAd returns.
		final CampaignItem campaign = nativeAd.campaign();
		SdkExecutorService.submit(new Runnable() {
			
			@Override
			public void run() {
				try { // outer try for avoid exception

					campaign.setClick(1);
					campaign.setClickTime(System.currentTimeMillis());
					getCampaignDBAdapter(context).updateCampaignByPlacementId(campaign);

					getClickDBAdapter(context).insert(campaign);

					recordEvent2DB(context, campaign, 1);
					SdkUploadEventTask.getUploadEventTask(context, true, null);
				} catch(Exception e){
					LogUtil.w(e);
				}
				
			}
		});
		
		try {
			GaFactory.instance().recordAndDispatchEvent(
					context,
					new AnalyticsInfo(AnalyticsInfo.AD_CLICKS,
							AnalyticsInfo.NATIVE_CLICK, AnalyticsInfo
									.getNativeLabel(campaign.getAppAlias(), campaign
											.getPlacementName()), null));
		} catch (Exception e) {
			LogUtil.w(e);;
		}
	}
	
	public static void onAdShow(final Context context, NativeAd nativeAd){
		if(nativeAd == null){
			return ;
		}
		
		LogUtil.i("record and upload show: " + nativeAd.getTitle());
		
		// The decrement below happens on the caller's thread before the task is queued. -1
		// (unlimited) and 0 stay unchanged. Example: 3 becomes 2, and that value is persisted by
		// the task.
		int displayTime = nativeAd.campaign().getPromotionTime();
		
		final CampaignItem campaign = nativeAd.campaign();
		
		// -1 means unlimited display times
		if(displayTime != -1 && displayTime > 0){
			LogUtil.i("update display count: " + (displayTime - 1));
			displayTime--;
			campaign.setPromotionTime(displayTime);
		}
		SdkExecutorService.submit(new Runnable() {
			
			@Override
			public void run() {
				try { // outer try for avoid exception

					// The show is recorded as event code 0, and the updated display count is saved
					// before the upload is triggered.
					campaign.setDisplay(true);
					
					recordEvent2DB(context, campaign, 0);
					getCampaignDBAdapter(context).updateCampaignByPlacementId(campaign);
					SdkUploadEventTask.getUploadEventTask(context, true, null);
				} catch (Exception e){
					LogUtil.w(e);
				}
			}
		});
		
		try {
			GaFactory.instance().recordAndDispatchEvent(
					context,
					new AnalyticsInfo(AnalyticsInfo.AD_SHOW,
							AnalyticsInfo.NATIVE_SHOW, AnalyticsInfo
									.getNativeLabel(campaign.getAppAlias(), campaign
											.getPlacementName()), null));
		} catch (Exception e) {
			LogUtil.w(e);;
		}
	}
	
	private static void queryCachedAds(final String[] placementIds, final NativeSdk.AdsCallback callback, final Context context){
		// With a null callback nothing is queried at all. Only an exception reports failure; no
		// matching ads still gives onSuccess with an empty map. The callback runs on the executor
		// thread.
		if (callback != null) {
			LogUtil.i("query from DB");
			
			SdkExecutorService.submit(new Runnable() {

				
				@Override
				public void run() {
					List<NativeAd> nativeAds;
					try {
						
						CampaignList campaignList = getCampaignDBAdapter(context)
								.queryCampaignByType(5, "display_order desc");

						nativeAds = campaignItems2NativeAdsFilterInvalid(context, campaignList, placementIds);
					} catch (Exception e) {
						LogUtil.w(e);;
						invokeOnFailure(callback);
						return ;
					}
					invokeOnSuccess(callback, adsListToMap(nativeAds));
				}
			});
		} else {
			LogUtil.i("listener is null");
		}
	}

	private static void recordEvent2DB(Context context, CampaignItem campaign, int eventCode) {
		// Each event row starts as STATUS_PENDING, so a later SdkUploadEventTask run can pick it
		// up.
		getEventDBAdapter(context).insertEvent(campaign.getCampaignId(), campaign.getCampaignType(), eventCode,
				EventDBAdapter.STATUS_PENDING, campaign.getAppName(), Utils.getAppId(context), 
				campaign.getImpressionUrl(), campaign.getExpandParameter(), campaign.getPlacementId());

	}
	
	public static void registerViewForInteraction(final View adView, final NativeAd nativeAd) {
		if (nativeAd == null) {
			return;
		}
		
		// An ad already marked displayed is not bound again.
		if(nativeAd.displayed){
			return;
		}
		
		SdkExecutorService.submit(new Runnable() {
			
			@Override
			public void run() {
				// The binder receives the main-thread handler, so any UI work it posts runs on the
				// main looper even though construction happens on the executor.
				NativeAdViewBinder nativeAdInterface = new NativeAdViewBinder(adView, nativeAd, NativeSdkImpl.getHandler());
				nativeAdInterface.bind();
			}
		});
	}
	
	public static List<NativeAd> requestCachedNativeAds(Context context, String placementId){
		// Returns null for a null context or a query exception, and an empty list when there is no
		// network. Otherwise it returns the filtered ads for the single placementId. The query
		// runs synchronously on the calling thread.
		List<NativeAd> resultList = null;
		if (context == null) {
			LogUtil.w("context is null, return");
			return resultList;
		}
		
		if(!MobileInfoUtils.hasActiveNetwork(context)){
			LogUtil.i("no network now, return empty list");
			return new ArrayList<NativeAd>(0);
		}
		
		LogUtil.i("invoke requestCachedNativeAds, try to get ads from db");
		
		try {
			CampaignList dbResult = getCampaignDBAdapter(context).queryCampaignByType(5, "display_order desc");
			resultList = campaignItems2NativeAdsFilterInvalid(context, dbResult, new String[]{placementId});
		} catch (Exception e) {
			LogUtil.w(e);;
		}
		
		return resultList;
	}
	
	public static void requestCachedNativeAds(Context context, String[] placementIds, NativeSdk.AdsCallback callback) {
		if (context == null) {
			// The failure callback fires directly on the caller's thread in this case.
			invokeOnFailure(callback);
			LogUtil.w("context is null, return");
			return;
		}
		LogUtil.i("invoke requestCachedNativeAds, try to get ads from db");
		queryCachedAds(placementIds, callback, context.getApplicationContext());
	}
	
	public static void requestNativeAds(Context context, String[] placementIds,
			NativeSdk.AdsCallback callback,boolean justNotifyFromServerIfConditionAllow) {
		// When the flag is true, the time throttle is skipped, but network and cache checks still
		// apply.
		requestNativeAdsInternal(context, placementIds, callback,justNotifyFromServerIfConditionAllow);
		
	}
	
	private static void requestNativeAdsInternal(Context context, String[] placementIds,
			NativeSdk.AdsCallback callback) {
		requestNativeAdsInternal(context,placementIds,callback,false);
	}
	
	private static void requestNativeAdsInternal(Context context, final String[] placementIds,
			final NativeSdk.AdsCallback callback,final boolean justNotifyFromServerIfConditionAllow) {
		if (context == null) {
			invokeOnFailure(callback);
			LogUtil.w("context is null, return");
			return;
		}
		
		final Context appContext = context.getApplicationContext();
		// Checks run in this order: throttle (unless the flag is set), network, then placements
		// still needing a fetch. Each failing check answers from the database instead of the
		// server.
		if (!(canRequestNow(appContext)) && !justNotifyFromServerIfConditionAllow) {
			LogUtil.i("can't request server now, query from DB");
			queryCachedAds(placementIds, callback, appContext);
			return;
		}
		
		if(!MobileInfoUtils.hasActiveNetwork(appContext)){
			LogUtil.i("no network now, query from DB");
			queryCachedAds(placementIds, callback, appContext);
			return;
		}
		
		String[] placementId2Query = filterPlacementId(appContext, placementIds);
		if(placementId2Query.length == 0){
			LogUtil.i("no placements need query from server");
			queryCachedAds(placementIds, callback, appContext);
			return;
		}
		
		LogUtil.i("try to get form server,placementIds:" + Arrays.toString(placementId2Query));
		// The timestamp is saved before the task runs, so a failed fetch still starts a new
		// throttle window.
		saveTaskTime(appContext);
		SdkGetNativeAdListTask.getTask(appContext, true, true, placementId2Query,
				new SdkGetNativeAdListTask.TaskListener() {
					
					@Override
					public void onSuccess(CampaignList result) {

						if (callback != null) {
							LogUtil.d("invoke onSuccess");
							// The server result itself is ignored. The database is re-read for
							// every requested placement, so cached placements that were not
							// fetched are included too.
							queryCachedAds(placementIds, callback, appContext);
						} else {
							LogUtil.i("onSuccess, listener is null");
						}
					}
					
					@Override
					public void onFailure() {
						invokeOnFailure(callback);
					}
				});
		
		// Pending events are uploaded alongside the fetch when the event adapter reports they need
		// uploading.
		SdkExecutorService.submit(new Runnable() {
			
			@Override
			public void run() {
				if(getEventDBAdapter(appContext).needUnloadEvents()){
					SdkUploadEventTask.getUploadEventTask(appContext, true, null);
				}				
			}
		});
		
	}
	
	public static void requestPopupAds(final Context context){
		if (context == null) {
			LogUtil.w("context is null, return");
			return;
		}
		
		final Context appContext = context.getApplicationContext();
		final String popupPlacementId = PublisherPlacementIds.getPlacementId(appContext.getApplicationContext());
		
		if(TextUtils.isEmpty(popupPlacementId)){
			LogUtil.w("get publisher placementId failed, return");
			return;
		}
		
		if(!(canRequestPopupAdNow(appContext, popupPlacementId))){
			LogUtil.w("can't request popup ad now, return");
			return;
		}
		// The per-placement time is stored before the request, so even a failed or throttled fetch
		// waits the full popup interval.
		SdkPreferences.getInstance(appContext).setLong(SdkPreferences.getNativeTaskTimeKey(popupPlacementId), System.currentTimeMillis());

		// pre-load the screen picture of the first popup ad
		requestNativeAdsInternal(appContext, new String[]{popupPlacementId}, new NativeSdk.AdsCallback() {
			
			@Override
			public void onSuccess(Map<String, List<NativeAd>> ads) {
				
				if(ads == null || ads.size() <= 0){
					return;
				}
				List<NativeAd> nativeAds = ads.get(popupPlacementId);
				if((nativeAds == null) || nativeAds.size() <= 0){
					return;
				}
				
				// Preloads the first ad's screen picture. Both paths filter the same database
				// order, so this is the ad displayNativeAd will pick, and its bitmap will be found
				// there.
				getNativeImageLoader(appContext).loadPicture(nativeAds.get(0).getScreenPicture(), -1, -1, null);
			}
			
			@Override
			public void onFailure() {
				
			}
		});
		
	}
	
	private static void saveTaskTime(Context context){		
		// canRequestNow reads this timestamp to throttle later fetches.
		SdkPreferences.getInstance(context).setLong(SdkPreferences.LAST_GET_NATIVE_TASK_TIME_ALL, System.currentTimeMillis());
		LogUtil.i("update native task time");
		
	}
	
	private static boolean stringInArray(String s,String[] list){
		// Matching is exact and case-sensitive. Null entries in the array never match, because
		// equals on a null argument returns false.
		if(s == null || list == null || list.length == 0){
			return false;
		}
		
		for (String ss : list) {
			if(s.equals(ss)){
				return true;
			}
		}
		return false;
	}
}
