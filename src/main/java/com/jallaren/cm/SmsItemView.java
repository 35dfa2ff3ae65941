package com.jallaren.cm;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallaren.mm.R;

/**
 * One SMS list row. Child views are bound in onFinishInflate, so bindItem needs the row to be
 * inflated from its layout.
 */
public class SmsItemView extends LinearLayout {
    private TextView subjectView,  fromView, dateView;
    private ImageView unreadIcon;
    
    public SmsItemView(Context context) {
        super(context);
    }

    public SmsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void bindItem(Context context, String subject, String from, String date, int lock) {
        fromView.setText(from);
        subjectView.setText(subject);
        dateView.setText(date);
        // lock 0 shows the unread indicator. Any other value hides it but keeps its space, so the
        // row layout does not shift.
        if (lock == 0) {
            unreadIcon.setVisibility(View.VISIBLE);
        } else {
            unreadIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        fromView = (TextView) findViewById(R.id.sms_list_from);
        subjectView = (TextView) findViewById(R.id.sms_list_subject);
        dateView = (TextView) findViewById(R.id.sms_list_date);
        // The date colour is forced to white here, overriding the layout.
        dateView.setTextColor(Color.WHITE);
        unreadIcon = (ImageView) findViewById(R.id.unread_indicator);
    }

}
