// Stand-in for the Facebook Audience Network SDK: the small "AdChoices" mark beside a native ad.
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

public class AdChoicesView extends TextView {
	public AdChoicesView(Context context, NativeAd ad, boolean expandable) {
		super(context);
		setText("AdChoices");
		setTextSize(10);
	}
}
