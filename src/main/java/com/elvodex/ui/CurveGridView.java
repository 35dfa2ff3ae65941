package com.elvodex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * The swipe page's app grid; a subclass hears when the grid is reset to new content.
 */
public abstract class CurveGridView extends GridView {
	public CurveGridView(Context context) {
		super(context);
	}

	public CurveGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected abstract void onGridReset();

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		onGridReset();
	}
}
