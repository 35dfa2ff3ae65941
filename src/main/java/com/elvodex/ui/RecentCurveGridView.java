/*
 * Grid view variant that does nothing on grid reset and sets the shared static click flag on every
 * item click before delegating, returning the base class's click result.
 */
package com.elvodex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jallaren.cm.ad.baidu.sdk.BaiduAdClickState;

public class RecentCurveGridView extends CurveGridView {
	public RecentCurveGridView(Context context) {
		super(context);
	}

	public RecentCurveGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onGridReset() {}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		// mark that a grid item was clicked
		BaiduAdClickState.clicked = true;
		return super.performItemClick(view, position, id);
	}
}
