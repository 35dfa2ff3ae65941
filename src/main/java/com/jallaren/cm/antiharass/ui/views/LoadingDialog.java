package com.jallaren.cm.antiharass.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jallaren.mm.R;

/**
 * A spinner with an optional message, shown while the later version's screens load or save.
 */
public class LoadingDialog extends Dialog {
	private final TextView messageView;

	public LoadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.antiharass_loading_dialog);
		messageView = (TextView) findViewById(R.id.loading_message);
	}

	public void setMessage(String message) {
		messageView.setText(message);
		messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
	}
}
