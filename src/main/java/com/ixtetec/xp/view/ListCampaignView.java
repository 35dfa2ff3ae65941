package com.ixtetec.xp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ixtetec.common.util.AssetsText;
import com.ixtetec.xp.view.util.CampaignListManager;
import com.ixtetec.xp.view.util.ListCampaignViewHelper;

/**
 * The featured-apps list a host app puts in its layout. It shows the stored promotion list,
 * fetches a new one when the poll interval has passed, and records shows and clicks.
 */
public class ListCampaignView extends LinearLayout {

	private static int sAttachedCount;

	public final CampaignListManager listManager;
	private final ListCampaignViewHelper helper;

	public ListCampaignView(Context context) {
		this(context, null);
	}

	public ListCampaignView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		listManager = new CampaignListManager(context, new Runnable() {
			@Override
			public void run() {
				helper.refreshView();
			}
		});
		helper = new ListCampaignViewHelper(this);
		helper.setCaptionViewText(AssetsText.getText(context, AssetsText.SDK_POPULAR_TOOLS));
		listManager.load();
	}

	/**
	 * @return true while a list view is on screen, so new promotions need no separate notice
	 */
	public static synchronized boolean isViewVisible() {
		return sAttachedCount > 0;
	}

	private static synchronized void changeAttachedCount(int delta) {
		sAttachedCount += delta;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		changeAttachedCount(1);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		changeAttachedCount(-1);
		helper.onDetachedFromWindow();
	}
}
