/*
 * Makes a list row checkable by forwarding isChecked, setChecked and toggle to its CheckedTextView
 * child, so a list in choice mode shows the row's check state on that child. The child is found
 * once in onFinishInflate; calling a check method before inflation finishes would meet a null
 * field.
 */
package com.jallaren.cm;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;

import com.jallaren.mm.R;

/**
 * 自定义控件：拦截列表ListItem view,提供更简洁的方式来使用Child View.避免重复查询 saves the trouble of finding its children
 * views.
 */
public class CallLogListItemView extends RelativeLayout implements Checkable
{
    private CheckedTextView checkedView;

    public CallLogListItemView(Context context)
    {
        super(context);
    }

    public CallLogListItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CallLogListItemView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isChecked()
    {
        return checkedView.isChecked();
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Children exist only once inflation finishes, so the lookup happens here and the result
        // is kept for the check methods.
        checkedView = (CheckedTextView) findViewById(R.id.CheckedTextView01);
    }

    @Override
    public void setChecked(boolean checked)
    {
        checkedView.setChecked(checked);
    }

    @Override
    public void toggle()
    {
        checkedView.toggle();
    }

}
