package com.jallaren.cm;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jallaren.mm.R;

public class FirstStartGuideActivity extends Activity {
	private LinearLayout flipper;

	int currentPage = 0;
	GuideView guideView;
	Context guideContext;

	// use to update the indicator item
	final void updateIndicator(int page) {
		ImageView imageView1 = (ImageView) findViewById(R.id.tip_icon1);
		ImageView imageView2 = (ImageView) findViewById(R.id.tip_icon2);

		// Both dots are reset first, so exactly one is lit for pages 0 and 1 and any other page
		// leaves both off.
		imageView1.setImageResource(R.drawable.slider_off);
		imageView2.setImageResource(R.drawable.slider_off);

		switch (page) {
		case 0:
			imageView1.setImageResource(R.drawable.slider_on);
			break;
		case 1:
			imageView2.setImageResource(R.drawable.slider_on);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	View.OnClickListener skipListener = new SkipListener(this);

	View.OnClickListener nextListener = new NextListener(this);

	View.OnClickListener doneListener = new DoneListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		guideContext = this;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.firststartguide_flip_layout);

		flipper = (LinearLayout) findViewById(R.id.view_flipper);
		guideView = new GuideView(this, this);
		guideView.setLoopEnabled(false);
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		// Weight 1 lets the guide view take the remaining space in the flipper layout.
		lllp.weight = 1;
		flipper.addView(guideView, lllp);

		currentPage = 0;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The listener is re-attached on every resume with the saved page, so the view and the dot
		// indicator agree after returning.
		guideView.setOnPageChangeListener(new GuidePageChangeListener(this),
				currentPage);
		updateIndicator(currentPage);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// All touches go to the guide view, and its return value decides whether the event counts
		// as consumed.
		return guideView.handleTouch(event);
	}
}
