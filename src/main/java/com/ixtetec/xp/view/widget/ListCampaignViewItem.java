package com.ixtetec.xp.view.widget;

import android.content.Context;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtetec.common.util.AssetsText;
import com.ixtetec.xp.view.ViewConstants;

/**
 * Icon, name, subtitle, description and download button of one listed app.
 */
public class ListCampaignViewItem extends LinearLayout {

	public final ImageView mAppIcon;
	public final TextView mAppName;
	public final TextView mSubTitle;
	public final TextView mAppDescription;
	public final Button mDownloadButton;

	public ListCampaignViewItem(Context context) {
		super(context);
		int pad = ViewConstants.dp(context, 8);
		setPadding(pad, pad, pad, pad);
		setClickable(true);
		mAppIcon = new ImageView(context);
		addView(mAppIcon, new LayoutParams(ViewConstants.dp(context, 48), ViewConstants.dp(context, 48)));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setPadding(pad, 0, pad, 0);
		mAppName = new TextView(context);
		mAppName.setTextSize(16);
		mSubTitle = new TextView(context);
		mSubTitle.setTextSize(12);
		mAppDescription = new TextView(context);
		mAppDescription.setTextSize(13);
		mAppDescription.setMaxLines(2);
		texts.addView(mAppName);
		texts.addView(mSubTitle);
		texts.addView(mAppDescription);
		addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		mDownloadButton = new Button(context);
		mDownloadButton.setText(AssetsText.getText(context, AssetsText.sdk_download_free));
		addView(mDownloadButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}
}
