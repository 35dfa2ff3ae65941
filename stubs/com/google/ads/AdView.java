// Stand-in for the legacy AdMob AdView (com.google.ads): loads nothing and shows a placeholder text.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context) {
		this(context, null);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setText("Ad");
	}

	public void loadAd(AdRequest request) {
		setText(request.isTesting() ? "Test ad" : "Ad");
	}

	public void destroy() {
		setText("");
	}
}
