package com.jallaren.cm;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;

import com.jallaren.mm.R;

/**
 * A list row whose checked state is that of its right_check CheckedTextView, so a list in choice
 * mode can check it.
 */
public class SceneListItemView extends RelativeLayout implements Checkable {
    private CheckedTextView checkedText;
    
    public SceneListItemView(Context context) {
        super(context);
    }

    public SceneListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public SceneListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    public boolean isChecked() {
        // checkedText is set only in onFinishInflate, so these calls need the row to be inflated
        // from a layout containing that id.
        return checkedText.isChecked();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        checkedText = (CheckedTextView) findViewById(R.id.right_check);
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
