/*
 * Shows a non-clickable category row with a fare summary built from a call count. Callers set the
 * count and choose the area or all-calls format before the view is bound. onBindView fills the
 * layout's text view by formatting that string resource with the count and a figure derived from
 * it.
 */
package com.jallaren.cm;

import android.content.Context;
import android.content.res.Resources;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.jallaren.mm.R;

import java.text.MessageFormat;

public class TextPreference extends PreferenceCategory {

    private Context context;
    private TextView textView;
    private int callCount;
    private long duration;
    /**
     * Starts as the area format; showAllCallFare switches it for every later binding.
     */
    private int feeFormatResId;

    public TextPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        feeFormatResId = R.string.ip_area_call_fare;
    }

    public TextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        feeFormatResId = R.string.ip_area_call_fare;
    }

    public TextPreference(Context context) {
        super(context);
        this.context = context;
        feeFormatResId = R.string.ip_area_call_fare;
    }

    public final void showAllCallFare() {
        this.feeFormatResId = R.string.ip_all_call_fare;
    }

    public final void setCount(int count) {
        this.callCount = count;
    }

    public final void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // The bound layout must contain a TextView with the id text.
        textView = (TextView) view.findViewById(R.id.text);

        MessageFormat formatter;
        Resources res;
        String format, text;        
        res = context.getResources();
        format = res.getString(feeFormatResId);
        formatter = new MessageFormat(format);
        
        // With a positive count, the second argument is count*3/10 as a float, so 5 calls give
        // 1.5; a zero or negative count is passed twice as an Integer.
        text = (callCount > 0)
                ? formatter.format(new Object[] { Integer.valueOf(callCount),
                        Float.valueOf((callCount * 3) / 10.0f) })
                : formatter.format(new Object[] { Integer.valueOf(callCount),
                        Integer.valueOf(callCount) });

        textView.setText(text);
    }
    
    @Override
    protected void onClick() {// 屏蔽点击事件     
    }
}
