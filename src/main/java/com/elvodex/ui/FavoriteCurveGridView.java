/*
 * Grid view variant that notifies an optional touch listener on every touch event before the base
 * class handles it. On every item click it sets a shared static click flag before delegating. The
 * grid-reset hook does nothing.
 */
package com.elvodex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jallaren.cm.ad.baidu.sdk.BaiduAdClickState;

public class FavoriteCurveGridView extends CurveGridView {
	private CurveTouchListener touchListener;

	public FavoriteCurveGridView(Context context) {
		super(context);
	}

	public FavoriteCurveGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onGridReset() {}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Called for every motion event type, not only presses, and before the base handling runs.
		if (touchListener != null) {
			touchListener.onTouched();
		}

		return super.onTouchEvent(ev);
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		// mark that a grid item was clicked
		BaiduAdClickState.clicked = true;
		return super.performItemClick(view, position, id);
	}
}
