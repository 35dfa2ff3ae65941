/*
 * A list row layout that becomes checkable by passing each Checkable call on to its
 * CheckedTextView child, so a choice-mode list can tick the row. The child is looked up only in
 * onFinishInflate, so the row has to be inflated from XML before isChecked, setChecked or toggle
 * is called.
 */
package com.jallaren.cm.privacy;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;

import com.jallaren.mm.R;

public class PrivateItemView extends RelativeLayout implements Checkable {
	private CheckedTextView checkedText;

	public PrivateItemView(Context context) {
		super(context);
	}

	public PrivateItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PrivateItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isChecked() {
		return checkedText.isChecked();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		checkedText = (CheckedTextView) findViewById(R.id.import_checked);
	}

	@Override
	public void setChecked(boolean checked) {
		checkedText.setChecked(checked);
	}

	@Override
	public void toggle() {
		checkedText.toggle();
	}

}
