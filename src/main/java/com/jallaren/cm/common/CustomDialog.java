package com.jallaren.cm.common;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A progress dialog with a message, a bar, a title (the percentage) and a subtitle (the size). */
public class CustomDialog extends Dialog {
	protected final TextView messageView;
	protected final TextView titleView;
	protected final TextView subtitleView;
	protected final ProgressBar bar;

	public CustomDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);
		messageView = new TextView(context);
		bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		LinearLayout line = new LinearLayout(context);
		titleView = new TextView(context);
		subtitleView = new TextView(context);
		subtitleView.setGravity(Gravity.END);
		line.addView(titleView, new LinearLayout.LayoutParams(0, -2, 1));
		line.addView(subtitleView, new LinearLayout.LayoutParams(0, -2, 1));
		root.addView(messageView);
		root.addView(bar, new LinearLayout.LayoutParams(-1, -2));
		root.addView(line, new LinearLayout.LayoutParams(-1, -2));
		setContentView(root);
	}

	public void setMessage(CharSequence text) {
		messageView.setText(text);
	}

	public void setMax(int max) {
		bar.setMax(max);
	}

	public void setProgress(int value) {
		bar.setProgress(value);
	}

	@Override
	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	public void setSubtitle(CharSequence subtitle) {
		subtitleView.setText(subtitle);
	}
}
