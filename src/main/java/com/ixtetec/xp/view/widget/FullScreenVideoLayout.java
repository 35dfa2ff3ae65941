package com.ixtetec.xp.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixtetec.xp.view.ViewConstants;

/**
 * Plays the popup ad's video over the whole screen, with a close button.
 */
public class FullScreenVideoLayout extends FrameLayout {

	private final VideoView videoView;
	private final TextView closeButton;

	public FullScreenVideoLayout(Context context) {
		super(context);
		setBackgroundColor(Color.BLACK);
		videoView = new VideoView(context);
		addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		closeButton = new TextView(context);
		closeButton.setText("\u2715");
		closeButton.setTextColor(Color.WHITE);
		closeButton.setTextSize(20);
		closeButton.setGravity(Gravity.CENTER);
		addView(closeButton, new LayoutParams(ViewConstants.dp(context, 40), ViewConstants.dp(context, 40),
				Gravity.TOP | Gravity.RIGHT));
	}

	public void setVideo(String videoUrl) {
		videoView.setVideoURI(Uri.parse(videoUrl));
		videoView.start();
	}

	public VideoView getVideoView() {
		return videoView;
	}

	public TextView getCloseButton() {
		return closeButton;
	}
}
