/*
 * Lets a RelativeLayout row act as a Checkable item in a ListView with a choice mode by forwarding
 * isChecked, setChecked and toggle to its CheckedTextView child with id check_indicator.
 */
package com.jallaren.cm;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;

import com.jallaren.mm.R;

public class RecommendItemView extends RelativeLayout implements Checkable {

    /**
     * Looked up in onFinishInflate, which runs only when the view is inflated from XML; the
     * Checkable methods depend on it, so the layout must contain that child.
     */
    private CheckedTextView checkIndicator;
    
    protected RecommendItemView() {
        super(null);
    }

    public RecommendItemView(Context context) {
        super(context);
    }

    public RecommendItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // get check indicator
        checkIndicator = (CheckedTextView)findViewById(R.id.check_indicator);
    }

    @Override
    public boolean isChecked() {
        return checkIndicator.isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        checkIndicator.setChecked(checked);
    }

    @Override
    public void toggle() {
        checkIndicator.toggle();
    }
}
