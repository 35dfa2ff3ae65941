/*
 * Activity that shows a titled web page. Its WebView is created in code and placed in a
 * FrameLayout, so onDestroy can detach and destroy it. The intent extra webview_type chooses the
 * title and URL, and the up button finishes the activity.
 */
package com.jallaren.cm.setting;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jallaren.cm.main.ui.BaseActivity;
import com.jallaren.mm.R;

public class DeclareNote extends BaseActivity {
	private FrameLayout contentLayout;
	private WebView webView;

	private String url = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.declare_note_main);
		contentLayout = (FrameLayout) findViewById(R.id.declare_note_content);
		webView = new WebView(this);
		contentLayout.addView(webView);
		((FrameLayout) findViewById(R.id.navi_go_up))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DeclareNote.this.finish();
					}
				});

		// Defaults to 1 when the extra is absent. Type 1 sets the license title and URL. Type 2
		// sets only the title, so url keeps its initial value. Any other value leaves the layout's
		// title and url untouched.
		int webViewType = Integer.valueOf(getIntent().getIntExtra(
				"webview_type", 1));
		TextView title = (TextView) findViewById(R.id.activity_name);

		switch (webViewType) {
		case 1:
			title.setText(R.string.more_text_license);
			url = getString(R.string.more_license_file_url);
			break;
		case 2:
			title.setText(R.string.more_text_license);
			break;
		}

		try {
			webView.loadUrl(url);
		} catch (Exception e) {

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is detached from its parent before being destroyed, and the field is nulled
		// so the activity no longer holds it.
		contentLayout.removeAllViews();
		if (webView != null) {
			webView.setVisibility(View.GONE);
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
	}

}
