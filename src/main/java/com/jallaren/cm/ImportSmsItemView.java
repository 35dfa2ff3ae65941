/*
 * A list row that implements Checkable by passing every check call to the CheckedTextView inside
 * it, so a choice-mode ListView shows its check state in that indicator. onFinishInflate looks up
 * the child views by id, so bind and the Checkable methods work only after the row is inflated
 * from a layout that contains those ids. bind fills in sender, subject and date, and sets the
 * unread marker.
 */
package com.jallaren.cm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallaren.mm.R;

public class ImportSmsItemView extends RelativeLayout implements Checkable {
    private CheckedTextView checkIndicator;

    private TextView fromText;
    private TextView subjectText;
    private TextView dateText;
    private ImageView unreadIndicator;

    public ImportSmsItemView(Context context) {
	super(context);

    }

    public ImportSmsItemView(Context context, AttributeSet attrs) {
	super(context, attrs);

    }

    public ImportSmsItemView(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);

    }

    /**
     * An isRead of 0 shows the unread marker; any other value hides it while keeping its space in
     * the layout.
     */
    public final void bind(Context context, String subject, String from,
	    String date, int isRead) {

	fromText.setText(from);
	subjectText.setText(subject);
	dateText.setText(date);
	if (isRead == 0) {
	    unreadIndicator.setVisibility(View.VISIBLE);
	} else {
	    unreadIndicator.setVisibility(View.INVISIBLE);
	}
    }

    /**
     * Check state lives only in the indicator view, so this view's state and the indicator's are
     * the same.
     */
    @Override
    public boolean isChecked() {
	return checkIndicator.isChecked();
    }

    @Override
    protected void onFinishInflate() {
	super.onFinishInflate();

	// These lookups are the only place the fields are set; a row built in code without inflation
	// keeps them null.
	checkIndicator = (CheckedTextView) findViewById(R.id.check_indicator);
	fromText = (TextView) findViewById(R.id.sms_list_from);
	subjectText = (TextView) findViewById(R.id.sms_list_subject);
	dateText = (TextView) findViewById(R.id.sms_list_date);
	unreadIndicator = (ImageView) findViewById(R.id.unread_indicator);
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
