package com.ixtetec.xp.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtetec.common.util.AssetsText;

/**
 * The popup ad: screen picture on top, app icon, texts and download button below it.
 */
public class PopupCampaignView extends RelativeLayout {

	public interface OnPopupGlobalLayoutListener {
		void onLayout();
	}

	private final ImageView popupImage;
	private final ImageView appIcon;
	private final TextView closeView;
	private final TextView replayView;
	private final TextView title;
	private final TextView subTitle;
	private final TextView description;
	private final Button downloadButton;
	private final LinearLayout bottomView;

	public PopupCampaignView(Context context) {
		super(context);
		setBackgroundColor(Color.WHITE);
		popupImage = new ImageView(context);
		popupImage.setId(generateViewId());
		popupImage.setAdjustViewBounds(true);
		addView(popupImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		closeView = textView(context, "\u2715", 20);
		LayoutParams closeParams = new LayoutParams(ViewConstants.dp(context, 40), ViewConstants.dp(context, 40));
		closeParams.addRule(ALIGN_PARENT_RIGHT);
		addView(closeView, closeParams);

		replayView = textView(context, "\u21BB", 20);
		addView(replayView, new LayoutParams(ViewConstants.dp(context, 40), ViewConstants.dp(context, 40)));

		bottomView = new LinearLayout(context);
		bottomView.setOrientation(LinearLayout.VERTICAL);
		int pad = ViewConstants.dp(context, 12);
		bottomView.setPadding(pad, pad, pad, pad);
		LayoutParams bottomParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		bottomParams.addRule(BELOW, popupImage.getId());
		addView(bottomView, bottomParams);

		LinearLayout head = new LinearLayout(context);
		appIcon = new ImageView(context);
		head.addView(appIcon, new LinearLayout.LayoutParams(ViewConstants.dp(context, 48), ViewConstants.dp(context, 48)));
		LinearLayout titles = new LinearLayout(context);
		titles.setOrientation(LinearLayout.VERTICAL);
		titles.setPadding(pad, 0, 0, 0);
		title = textView(context, "", 18);
		subTitle = textView(context, "", 13);
		titles.addView(title);
		titles.addView(subTitle);
		head.addView(titles);
		bottomView.addView(head);

		description = textView(context, "", 14);
		description.setGravity(Gravity.START);
		description.setPadding(0, pad, 0, pad);
		bottomView.addView(description);

		downloadButton = new Button(context);
		downloadButton.setText(AssetsText.getText(context, AssetsText.sdk_download_free));
		bottomView.addView(downloadButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	private static TextView textView(Context context, String text, int sp) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextSize(sp);
		view.setTextColor(0xff3c3c3c);
		view.setGravity(Gravity.CENTER);
		return view;
	}

	public void setTitle(CharSequence text) {
		title.setText(text);
	}

	public void setSubTitle(CharSequence text) {
		subTitle.setText(text);
	}

	public void setDescription(CharSequence text) {
		description.setText(text);
	}

	public void setDownloadButtonText(CharSequence text) {
		downloadButton.setText(text);
	}

	public TextView getReplayView() {
		return replayView;
	}

	public Button getDownloadButton() {
		return downloadButton;
	}

	public TextView getCloseView() {
		return closeView;
	}

	public ImageView getPopupImage() {
		return popupImage;
	}

	public ImageView getAppIcon() {
		return appIcon;
	}

	/**
	 * The listener is called once, when the bottom part has been laid out and its icon has a size.
	 */
	public void setOnBottomViewLayoutListener(final OnPopupGlobalLayoutListener listener) {
		bottomView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (bottomView.getHeight() > 0) {
					bottomView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					listener.onLayout();
				}
			}
		});
	}
}
