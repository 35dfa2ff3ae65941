/*
 * Records show and click events for campaign items into local database tables, counts shows per
 * type in memory, and triggers an upload. recordClickEvent first records the show, then writes
 * click, campaign and event rows and calls uploadAll. uploadAll submits the upload task to the SDK
 * executor and reports the accumulated show counts through GaFactory. The isUploaded flag, reset
 * by each new record, stops uploadAll from running again until something new is recorded.
 */
package com.ixtetec.xp.view.util;

import android.content.Context;
import android.util.SparseIntArray;

import com.ixtetec.xp.adaptor.GaFactory;
import com.ixtetec.xp.common.SdkExecutorService;
import com.ixtetec.xp.common.db.CampaignDBAdapter;
import com.ixtetec.xp.common.db.ClickDBAdapter;
import com.ixtetec.xp.common.db.EventDBAdapter;
import com.ixtetec.xp.common.model.AnalyticsInfo;
import com.ixtetec.xp.common.util.LogUtil;
import com.ixtetec.xp.common.util.Utils;
import com.ixtetec.xp.model.CampaignItem;
import com.ixtetec.xp.task.SdkUploadEventTask;

public class EventUploader {

	private static EventUploader instance;
	
	private Context mContext;
	private EventDBAdapter mEventDBAdapter;
	/**
	 * Show counts keyed by the type argument; SparseIntArray.get returns 0 for a missing key, so
	 * the first show of a type stores 1.
	 */
	private SparseIntArray mShowedAppsCount;
	private ClickDBAdapter mClickDBAdapter;
	private CampaignDBAdapter mCampaignDBAdapter;
	private boolean isUploaded;
	
	public EventUploader(Context context) {
		mContext = context;
		mEventDBAdapter = new EventDBAdapter(mContext);
		mClickDBAdapter = new ClickDBAdapter(mContext);
		mCampaignDBAdapter = new CampaignDBAdapter(mContext);
		mShowedAppsCount = new SparseIntArray();
	}
	
	/**
	 * Types 2, 3 and 5 map to reward, custom and native clicks; any other value, including the
	 * default 0, counts as a feature click. Native clicks are labelled from alias and placement
	 * name instead of app name.
	 */
	private AnalyticsInfo getClickAnalyticsInfoByType(int type, CampaignItem campaignItem) {
		AnalyticsInfo ana = null;
		switch (type) {
		case 2:
			ana = new AnalyticsInfo(AnalyticsInfo.AD_CLICKS, AnalyticsInfo.REWARD_CLICK, campaignItem.getAppName(), null);
			break;
		case 3:
			ana = new AnalyticsInfo(AnalyticsInfo.AD_CLICKS, AnalyticsInfo.CUSTOM_CLICK, campaignItem.getAppName(), null);
			break;
		case 5:
			ana = new AnalyticsInfo(AnalyticsInfo.AD_CLICKS, AnalyticsInfo.NATIVE_CLICK, AnalyticsInfo.getNativeLabel(campaignItem.getAppAlias(), campaignItem.getPlacementName()), null);
			break;
		default:
			ana = new AnalyticsInfo(AnalyticsInfo.AD_CLICKS, AnalyticsInfo.FEATURE_CLICK, campaignItem.getAppName(), null);
		}
		return ana;
	}

	/**
	 * Rebuilds the shared instance whenever a different Context object is passed, compared by
	 * reference.
	 */
	public static EventUploader getInstance(Context context) {
		if (instance == null || context != instance.mContext) {
			instance = new EventUploader(context);
		}
		return instance;
	}

	public void recordClickEvent(CampaignItem item) {
		recordClickEvent(item, 0);
	}

	public void recordClickEvent(CampaignItem item, int type) {
		if (item != null) {
			isUploaded = false;
			LogUtil.i("record click event: " + item.getAppName());
			// Ensures a show row precedes the click row; a no-op if the item is already marked
			// displayed.
			recordShowEvent(item, type, false);
			try {
				item.setClick(1);
				item.setClickTime(System.currentTimeMillis());
				mClickDBAdapter.insert(item);
				if (item.getPromotion() == 1) {
					mCampaignDBAdapter.updateCampaign(item);
				}
				// The third argument marks a click (1); shows pass 0.
				mEventDBAdapter.insertEvent(item.getCampaignId(),
						item.getCampaignType(),
						1,
						EventDBAdapter.STATUS_PENDING,
						item.getAppName(),
						Utils.getAppId(mContext),
						item.getImpressionUrl(),
						item.getExpandParameter(),
						item.getPlacementId());
				GaFactory.instance().recordEvent(mContext, getClickAnalyticsInfoByType(type, item));
			} catch (Exception e) {
				LogUtil.d(e);
			}
			uploadAll(mContext);
		}
	}

	public void recordShowEvent(CampaignItem item) {
		recordShowEvent(item, 0,
				false);
	}

	public void recordShowEvent(CampaignItem item, int type, boolean updateCampaign) {
		if (item != null) {
			// The display flag makes each item count once: repeated calls for the same item add no
			// rows or counts.
			if(!item.isDisplay()){
				LogUtil.i("Record show event: " + item.getAppName());
				isUploaded = false;
				mShowedAppsCount.put(type, mShowedAppsCount.get(type) + 1);
				item.setDisplay(true);
				try {
					mEventDBAdapter.insertEvent(item.getCampaignId(),
							item.getCampaignType(),
							0,
							EventDBAdapter.STATUS_PENDING,
							item.getAppName(),
							Utils.getAppId(mContext),
							item.getImpressionUrl(),
							item.getExpandParameter(),
							item.getPlacementId());
					if (updateCampaign) {
						mCampaignDBAdapter.updateCampaign(item);
					}
				} catch (Exception e) {
					LogUtil.d(e);
				}
			}
			
		}
	}
	
	public void uploadAll(final Context context) {
		LogUtil.i("isUploaded:" + isUploaded);
		if (!isUploaded) {
			// Set before submitting, so later calls with nothing new recorded return at once.
			isUploaded = true;
			SdkExecutorService.submit(new Runnable(){

				@Override
				public void run() {
					try {
						LogUtil.i("Execute upload event task");
						SdkUploadEventTask.getUploadEventTask(mContext, true, null);
					} catch (Exception e) {
						LogUtil.w(e);
					}
				}});
			try {
				// Types 0 and 4 both report as feature shows, 2 as reward and 3 as custom; each
				// counter is cleared after reporting. For example, two type-0 shows then uploadAll
				// send one event with value 2 and reset key 0 to zero.
				if (mShowedAppsCount.get(0) > 0) {
					GaFactory.instance().recordEvent(context, new AnalyticsInfo(AnalyticsInfo.AD_SHOW, AnalyticsInfo.FEATURE_SHOW, null, Long.valueOf(mShowedAppsCount.get(0))));
					mShowedAppsCount.put(0, 0);
				}
				if (mShowedAppsCount.get(4) > 0) {
					GaFactory.instance().recordEvent(context, new AnalyticsInfo(AnalyticsInfo.AD_SHOW, AnalyticsInfo.FEATURE_SHOW, null, Long.valueOf(mShowedAppsCount.get(4))));
					mShowedAppsCount.put(4, 0);
				}
				if (mShowedAppsCount.get(2) > 0) {
					GaFactory.instance().recordEvent(context, new AnalyticsInfo(AnalyticsInfo.AD_SHOW, AnalyticsInfo.REWARD_SHOW, null, Long.valueOf(mShowedAppsCount.get(2))));
					mShowedAppsCount.put(2, 0);
				}
				if (mShowedAppsCount.get(3) > 0) {
					GaFactory.instance().recordEvent(context, new AnalyticsInfo(AnalyticsInfo.AD_SHOW, AnalyticsInfo.CUSTOM_SHOW, null, Long.valueOf(mShowedAppsCount.get(3))));
					mShowedAppsCount.put(3, 0);
				}
				GaFactory.instance().dispatchEvent(context);
			} catch (Throwable t) {
				LogUtil.w(t);
			}
		}
	}
}
