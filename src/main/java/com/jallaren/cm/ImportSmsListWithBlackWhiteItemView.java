/*
 * A list row whose Checkable state is held by its CheckedTextView child: isChecked, setChecked and
 * toggle all forward to it, so a ListView in choice mode shows its selection through that check
 * box.
 */
package com.jallaren.cm;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;

import com.jallaren.mm.R;

public class ImportSmsListWithBlackWhiteItemView extends RelativeLayout implements Checkable {
  private CheckedTextView checkedText;

  public ImportSmsListWithBlackWhiteItemView(Context context) {
    super(context);
  }

  public ImportSmsListWithBlackWhiteItemView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  public ImportSmsListWithBlackWhiteItemView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public boolean isChecked() {
    return checkedText.isChecked();
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    
    // checkedText is found only here, so the Checkable methods need the row to be inflated from a
    // layout that holds CheckedTextView01; before that, they hit a null field.
    checkedText = (CheckedTextView) findViewById(R.id.CheckedTextView01);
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
