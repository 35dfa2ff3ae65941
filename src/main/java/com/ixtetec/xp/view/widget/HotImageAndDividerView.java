package com.ixtetec.xp.view.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixtetec.xp.common.util.Utils;
import com.ixtetec.xp.view.ViewConstants;

/**
 * One list row: the item with a "hot" mark at its corner until it is clicked, and a divider below.
 */
public class HotImageAndDividerView extends LinearLayout {

	public final ImageView hotImage;

	public HotImageAndDividerView(Context context, View child) {
		super(context);
		setOrientation(VERTICAL);
		FrameLayout frame = new FrameLayout(context);
		frame.addView(child);
		hotImage = new ImageView(context);
		hotImage.setImageDrawable(Utils.getBitmapdDrawable("icon_hot.png"));
		frame.addView(hotImage, new FrameLayout.LayoutParams(ViewConstants.dp(context, 24), ViewConstants.dp(context, 24),
				Gravity.TOP | Gravity.LEFT));
		addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		View divider = new View(context);
		divider.setBackgroundColor(0xffdddddd);
		addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
	}
}
