/*
 * Lets a contact list row act as a Checkable by passing the check methods to its check_indicator
 * CheckedTextView, so the row's check state shows on that indicator. The child is looked up once
 * after inflation, so the row must come from a layout containing that id before any check method
 * is called.
 */
package com.jallaren.cm;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;

import com.jallaren.mm.R;

/**
 * 自定义控件：联系人列表item布局
 *
 */
public class ContactItemView extends RelativeLayout implements Checkable
{
    /**
     * 选择控件
     */
    private CheckedTextView checkedView;

    public ContactItemView(Context context)
    {
        super(context);
    }

    public ContactItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ContactItemView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isChecked()
    {
        return checkedView.isChecked();
    }

    /**
     * 完成载入
     */
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Looked up once here, after the children are inflated, and reused by each check method.
        checkedView = (CheckedTextView) findViewById(R.id.check_indicator);
    }

    /**
     * 设置选中状态
     */
    @Override
    public void setChecked(boolean checked)
    {
        checkedView.setChecked(checked);
    }

    /**
     * 切状态
     */
    @Override
    public void toggle()
    {
        checkedView.toggle();
    }
}
