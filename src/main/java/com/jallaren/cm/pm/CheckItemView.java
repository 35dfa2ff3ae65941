/*
 * A list row that is itself Checkable, so a multiple-choice ListView can tick it. It forwards
 * isChecked, setChecked and toggle to its CheckedTextView child with id check_indicator. That
 * child is looked up only in onFinishInflate, so the row must be inflated from XML before any of
 * these calls.
 */
package com.jallaren.cm.pm;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;

import com.jallaren.mm.R;

public class CheckItemView extends RelativeLayout implements Checkable {
  private CheckedTextView checkIndicator;

  public CheckItemView(Context paramContext) {
    super(paramContext);
  }

  public CheckItemView(Context paramContext, AttributeSet paramAttributeSet) {
    super(paramContext, paramAttributeSet);
  }

  public CheckItemView(Context paramContext, AttributeSet paramAttributeSet,
      int paramInt) {
    super(paramContext, paramAttributeSet, paramInt);
  }

  public boolean isChecked() {
    return this.checkIndicator.isChecked();
  }

  protected void onFinishInflate() {
    super.onFinishInflate();
    // The indicator is looked up once, here, after the children exist; until then it is null and
    // every Checkable call would throw.
    this.checkIndicator = ((CheckedTextView) findViewById(R.id.check_indicator));
  }

  public void setChecked(boolean paramBoolean) {
    this.checkIndicator.setChecked(paramBoolean);
  }

  public void toggle() {
    this.checkIndicator.toggle();
  }
}
