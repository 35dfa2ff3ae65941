/*
 * Fills a ListCampaignView with a caption, one row per featured campaign and a loading spinner,
 * then reports which campaign rows the user has actually seen. refreshView rebuilds the rows from
 * the list manager's featured apps, and an installed app gets a hidden placeholder so every
 * featured app still has one child. A global layout listener records the render time once. After
 * loading ends it hands over to a scroll listener, and both feed a 100 ms debounce into
 * judgeAppShowStatus. displayedAppNumber is the state shared by those checks: refresh and detach
 * reset it, and once it reaches the list size further checks return early.
 */
package com.ixtetec.xp.view.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtetec.common.util.PackageUtils;
import com.ixtetec.xp.common.SdkPreferences;
import com.ixtetec.xp.common.util.LogUtil;
import com.ixtetec.xp.common.util.Utils;
import com.ixtetec.xp.model.CampaignItem;
import com.ixtetec.xp.view.ListCampaignView;
import com.ixtetec.xp.view.ViewConstants;
import com.ixtetec.xp.view.widget.HotImageAndDividerView;
import com.ixtetec.xp.view.widget.ListCampaignViewItem;

public class ListCampaignViewHelper {
	private ListCampaignView	mListCampaignView;
	private Context				mContext;
	private ImageLoader				mImageLoader;
	private EventUploader			mEventUploader;
	private CampaignListManager	mListManager;

	private TextView	mCaptionTextView;
	private CharSequence	mCaptionText;
	private RelativeLayout	mLoadingView;

	/**
	 * Bound to the main looper, so every debounced check below runs on the UI thread, where view
	 * bounds can be read.
	 */
	private Handler		handler				= new Handler(Looper.getMainLooper());
	private Rect		appRect				= new Rect();
	/**
	 * Set once and never cleared, so the render time is stored only for the first completed layout
	 * of this helper.
	 */
	private boolean		isRenderingTimeRecorded;
	/**
	 * Number of featured apps counted as seen, counting from the top of the list;
	 * judgeAppShowStatus recomputes it and recordShowEvents reports that many leading items.
	 */
	private int			displayedAppNumber;
	/**
	 * Keeps the last scroll listener added, so onDetachedFromWindow can remove it.
	 */
	private ViewTreeObserver.OnScrollChangedListener	onScrollChangedListener;
	/**
	 * Scroll checks reuse this single instance so removeCallbacks can cancel one that is still
	 * pending.
	 */
	private Runnable	recordRunnable		= new Runnable() {
												@Override
												public void run() {
													judgeAppShowStatus();
												}
											};
	private ViewTreeObserver.OnGlobalLayoutListener	onGlobalLayoutListener	= new ViewTreeObserver.OnGlobalLayoutListener() {

																			@Override
																			public void onGlobalLayout() {
																				// Runs on every layout pass, but the timing branch
																				// waits until loading has finished, so the span ends
																				// at the first layout with loaded rows. Example:
																				// loadSuccessTime 1000 and now 1250 store 250 ms.
																				if (!isRenderingTimeRecorded && !mListManager.isLoading()) {
																					isRenderingTimeRecorded = true;
																					long renderingTime = System.currentTimeMillis() - mListManager.loadSuccessTime;
																					SdkPreferences.getInstance(mContext).setLong(
																							SdkPreferences.XP_CAMPAIGN_RENDER_TIME,
																							renderingTime);
																					LogUtil.v("list campaign view rendering time: " + renderingTime);
																				}
																				// Cancelling before posting debounces bursts of
																				// layout passes: the check runs 100 ms after the
																				// last pass, not once per pass.
																				handler.removeCallbacks(globalLayoutRecordRunnable);
																				handler.postDelayed(globalLayoutRecordRunnable, 100);
																			}
																		};

	private Runnable			globalLayoutRecordRunnable	= new Runnable() {
																			@Override
																			public void run() {
																				try {
																					// While the manager is still loading nothing happens
																					// and the layout listener stays registered, so a
																					// later layout pass tries again.
																					if (!mListManager.isLoading()) {
																						judgeAppShowStatus();
																						// The scroll listener is added once per registration
																						// of the layout listener, because the layout listener
																						// that leads here is removed right after.
																						mListCampaignView.getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener =
																								new ViewTreeObserver.OnScrollChangedListener() {
																									@Override
																									public void onScrollChanged() {
																										LogUtil.d("show: onScrollChanged");
																										handler.removeCallbacks(recordRunnable);
																										handler.postDelayed(recordRunnable, 100);
																									}
																								});
																						// removeOnGlobalLayoutListener exists only from API
																						// 16; older devices need the deprecated name.
																						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
																							mListCampaignView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
																						else
																							mListCampaignView.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
																					}
																				} catch (Exception e) {
																					LogUtil.w("catch exception");
																				}
																			}
																		};

	public ListCampaignViewHelper(ListCampaignView listCampaignView) {
		mListCampaignView = listCampaignView;
		mContext = listCampaignView.getContext();
		// The view's listManager is read here and then used by the listeners without null checks.
		mListManager = listCampaignView.listManager;

		mImageLoader = new ImageLoader(mContext);
		mEventUploader = EventUploader.getInstance(mContext);

		// Registering here means the first layout after creation already drives render timing and
		// show checks.
		observeViewShowStatus();
	}

	private void observeViewShowStatus() {
		try {
			// The catch only logs, so a failed registration leaves show checks off until a detach
			// posts this call again.
			mListCampaignView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
		} catch (Exception e) {
			LogUtil.w("catch exception");
		}
	}

	/**
	 * Walks the rows from the bottom up and stops at the lowest fully shown row. Every row below
	 * it counts as hidden. Fully shown means the local visible rect starts at top 0 and covers at
	 * least 90% of the measured height (for example, 180 of 200 px). Placeholders for installed
	 * apps below that row are counted as hidden too.
	 */
	private void judgeAppShowStatus() {
		try {
			// Once every featured app has been counted, later scroll and layout checks stop here
			// until refreshView or onDetachedFromWindow resets the count to 0.
			if (displayedAppNumber >= mListManager.getFeaturedApps().size()) {
				return;
			}
			int hideAppNumber = 0;
			View itemView;
			for (int i = mListCampaignView.getChildCount() - 1; i >= 0; i--) {
				itemView = mListCampaignView.getChildAt(i);
				if (itemView instanceof HotImageAndDividerView) {
					if (itemView.getVisibility() == View.VISIBLE) {
						itemView.getLocalVisibleRect(appRect);
						if (appRect.top == 0 && (appRect.bottom - appRect.top) >= itemView.getMeasuredHeight() * 0.9) {
							// The row found fully shown is reported directly through its tag,
							// which getAppItemView set to its CampaignItem.
							mEventUploader.recordShowEvent((CampaignItem) itemView.getTag());
							break;
						} else {
							hideAppNumber++;
						}
					} else {
						hideAppNumber++;
					}
				} else if (itemView != mCaptionTextView && itemView != mLoadingView) {
					hideAppNumber++;
				}
			}
			// Example: with 5 featured apps, the bottom two rows clipped and the third from the
			// bottom fully shown, hideAppNumber is 2, so the 3 leading apps are reported.
			displayedAppNumber = mListManager.getFeaturedApps().size() - hideAppNumber;
			recordShowEvents();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void recordShowEvents() {
		try {
			// Clamps the count to the list size so get(i) below stays in range.
			if (displayedAppNumber > mListManager.getFeaturedApps().size()) {
				displayedAppNumber = mListManager.getFeaturedApps().size();
			}
			CampaignItem campaignItem;
			for (int i = 0; i < displayedAppNumber; i++) {
				campaignItem = mListManager.getFeaturedApps().get(i);
				// Installed apps only have placeholders, so no show event is recorded for them.
				if (!campaignItem.isInstall()) {
					mEventUploader.recordShowEvent(campaignItem);
				}
			}
		} catch (Exception e) {
			LogUtil.e("catch exception: record apps show status");
		}
	}

	public void onDetachedFromWindow() {
		LogUtil.i("pauseLoadImageTask");
		// Pauses image loads and flushes queued events before the view leaves the window.
		mImageLoader.pauseAll();

		mEventUploader.uploadAll(mContext);

		// With the count at 0, every row is evaluated again from the top after the view is
		// attached again.
		displayedAppNumber = 0;

		ViewTreeObserver observer = mListCampaignView.getViewTreeObserver();
		if (onScrollChangedListener != null) {
			observer.removeOnScrollChangedListener(onScrollChangedListener);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			observer.removeOnGlobalLayoutListener(onGlobalLayoutListener);
		else
			observer.removeGlobalOnLayoutListener(onGlobalLayoutListener);
		// Both pending checks are cancelled so none runs against the detached view.
		handler.removeCallbacks(recordRunnable);
		handler.removeCallbacks(globalLayoutRecordRunnable);
		// Registered again once detached, so the layout listener is kept by the view itself and
		// resumes the show checks when the view is attached again.
		handler.post(new Runnable() {
			@Override
			public void run() {
				observeViewShowStatus();
			}
		});
	}

	public void setCaptionViewText(CharSequence captionText) {
		mCaptionText = captionText;
	}

	/**
	 * Built once and then reused. The text is applied only when the view is created, so a later
	 * setCaptionViewText changes only the stored field.
	 */
	private View getCaptionTextView() {
		if (mCaptionTextView == null) {
			LogUtil.i("create text view");
			mCaptionTextView = new TextView(mContext);
			mCaptionTextView.setText(mCaptionText);
			mCaptionTextView.setGravity(Gravity.CENTER_VERTICAL);
			mCaptionTextView.setBackgroundColor(Color.TRANSPARENT);
			mCaptionTextView.setTextColor(0xff3c3c3c);
			mCaptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			mCaptionTextView.setPadding(ViewConstants.dp(mContext, 8), ViewConstants.dp(mContext, 5), 0, 0);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			mCaptionTextView.setLayoutParams(layoutParams);
		}
		// isAllAppsInstalled also returns true for an empty list.
		if (mListManager.getFeaturedApps().size() == 0 || isAllAppsInstalled()) {
			LogUtil.v("featured size is 0, hide text view");
			mCaptionTextView.setVisibility(View.GONE);
		} else {
			LogUtil.v("show text view");
			mCaptionTextView.setVisibility(View.VISIBLE);
		}
		return mCaptionTextView;
	}

	public void refreshView() {
		displayedAppNumber = 0;
		// Removing every child first matters because the caption and loading views are reused
		// instances, and adding a view that already has a parent throws.
		mListCampaignView.removeAllViews();
		View captionTextView = getCaptionTextView();
		mListCampaignView.addView(captionTextView);

		for (final CampaignItem campaignItem : mListManager.getFeaturedApps()) {
			View appView = getAppItemView(campaignItem);
			// The children end up as the caption, one view per featured app in list order, then
			// the loading view; judgeAppShowStatus walks this order from the bottom.
			mListCampaignView.addView(appView);
		}

		View loadingView = getLoadingView();
		mListCampaignView.addView(loadingView);

		// hide text view
		if (isAllAppsInstalled()) {
			getCaptionTextView().setVisibility(View.GONE);
		} else {
			getCaptionTextView().setVisibility(View.VISIBLE);
		}
	}

	private View getLoadingView() {
		// The spinner container is created once; only its visibility follows isLoading on each
		// call.
		if (mLoadingView == null) {
			ProgressBar progressBar = new ProgressBar(mContext);
			RelativeLayout.LayoutParams progressBarParam = new RelativeLayout.LayoutParams(ViewConstants.dp(mContext, 40), ViewConstants.dp(mContext, 40));
			progressBarParam.setMargins(0, ViewConstants.dp(mContext, 32), 0, 0);
			progressBarParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			progressBar.setLayoutParams(progressBarParam);
			progressBar.setScrollBarStyle(android.R.attr.progressBarStyleSmall);

			mLoadingView = new RelativeLayout(mContext);
			mLoadingView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			mLoadingView.addView(progressBar);
			LogUtil.v("get loading view");
		}
		if (!mListManager.isLoading()) {
			mLoadingView.setVisibility(View.GONE);
			LogUtil.v("not loading, hide loading view");
		} else {
			mLoadingView.setVisibility(View.VISIBLE);
		}
		return mLoadingView;
	}

	private View getAppItemView(final CampaignItem app) {
		View appView = null;
		try {
			// A not-installed app makes the caption visible, since at least one real row will be
			// shown.
			if (!app.isInstall()) {
				if (getCaptionTextView().getVisibility() != View.VISIBLE) {
					getCaptionTextView().setVisibility(View.VISIBLE);
				}
				final ListCampaignViewItem appViewItem = new ListCampaignViewItem(mContext);
				appViewItem.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT));
				final HotImageAndDividerView itemView = new HotImageAndDividerView(mContext, appViewItem);
				appView = itemView;
				appView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				appViewItem.mAppIcon.setTag(app.getLogoURL());
				mImageLoader.loadPicture(app.getLogoURL(), appViewItem.mAppIcon, ImageLoader.TYPE_ICON);
				// With isClick() equal to 1 the hot image starts hidden; any other value shows it
				// until either click handler hides it.
				if (app.isClick() == 1) {
					itemView.hotImage.setVisibility(View.GONE);
				} else {
					itemView.hotImage.setVisibility(View.VISIBLE);
				}
				appViewItem.mAppName.setText(app.getTitle());
				if (!TextUtils.isEmpty(app.getSubTitle())) {
					appViewItem.mSubTitle.setText(app.getSubTitle());
					appViewItem.mSubTitle.setVisibility(View.VISIBLE);
				} else {
					appViewItem.mSubTitle.setVisibility(View.GONE);
				}
				appViewItem.mAppDescription.setText(app.getAppDescription());
				final View hotImage = itemView.hotImage;
				// The row and its download button share the same action: hide the hot image, then
				// run clickCampaign.
				appViewItem.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						hotImage.setVisibility(View.GONE);
						clickCampaign(app);
					}
				});
				appViewItem.mDownloadButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hotImage.setVisibility(View.GONE);
						clickCampaign(app);
					}
				});
				LogUtil.v("getView: " + app.getAppName());
				// judgeAppShowStatus reads this tag back to report the row's campaign.
				appView.setTag(app);
			} else {
				if (isAllAppsInstalled() && getCaptionTextView().getVisibility() != View.GONE) {
					LogUtil.v("apps are all installed, hide text view");
					getCaptionTextView().setVisibility(View.GONE);
				}
				// A GONE placeholder still gives this featured app one child, which
				// judgeAppShowStatus counts as hidden.
				appView = getInvisibleView();
			}
		} catch (Exception e) {
			LogUtil.w(e);
			// Any failure while building the row also falls back to the placeholder, so
			// refreshView still adds one child for this app.
			appView = getInvisibleView();
		}
		return appView;
	}

	private boolean isAllAppsInstalled() {
		for (CampaignItem item : mListManager.getFeaturedApps()) {
			if (!item.isInstall()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A new View is made on each call; GONE takes no layout space.
	 */
	private View getInvisibleView() {
		View view = new View(mContext);
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		view.setVisibility(View.GONE);
		return view;
	}

	private void clickCampaign(CampaignItem item) {
		LogUtil.i("click campaign");
		// If the package is already on the device it is launched and no click event is recorded.
		// Otherwise the click is recorded, events are uploaded at once, and then the APK download
		// starts.
		if (Utils.isApkAvailable(mContext, item.getPkgName())) {
			LogUtil.i("Run app: " + item.getPkgName());
			PackageUtils.runApps(mContext, item.getPkgName());
		} else {
			LogUtil.i("Download app and insert click event: " + item.getPkgName());

			// when click the campaign, record the click and upload events to server
			mEventUploader.recordClickEvent(item);
			mListManager.recordClick(item);

			mEventUploader.uploadAll(mContext);

			PackageUtils.downloadApk(mContext, item.getDownloadURL());
		}
	}
}
