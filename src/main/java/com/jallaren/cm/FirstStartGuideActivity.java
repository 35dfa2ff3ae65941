/*
 * Runs a two-page swipeable guide. onCreate fills view_flipper with a GuideView whose looping is
 * off; GuideView inflates one page per entry of TEXTS and IMAGES and wires the page buttons to the
 * activity's skip, next and done listeners. Every page change, from a button or a horizontal
 * swipe, goes through showPage, which calls GuidePageChangeListener to store currentPage and light
 * the matching indicator. onResume installs that listener and shows currentPage again.
 */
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

	/**
	 * Mirrors the page shown by guideView, kept in step by GuidePageChangeListener; NextListener
	 * adds one to it.
	 */
	int currentPage = 0;
	GuideView guideView;
	Context guideContext;

	// use to update the indicator item
	final void updateIndicator(int page) {
		ImageView imageView1 = (ImageView) findViewById(R.id.tip_icon1);
		ImageView imageView2 = (ImageView) findViewById(R.id.tip_icon2);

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

	/**
	 * Instance field initializers run at construction, before onCreate builds the GuideView that
	 * reads these three listeners.
	 */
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
		// With looping off, showPage ignores targets outside the pages, so a left swipe on the
		// last page does nothing.
		guideView.setLoopEnabled(false);
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		// Weight 1 lets the guide take the space left in view_flipper.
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
		// A new listener replaces any earlier one, and showPage(currentPage) calls it back at
		// once, which also sets the indicator.
		guideView.setOnPageChangeListener(new GuidePageChangeListener(this),
				currentPage);
		updateIndicator(currentPage);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Touches that no view consumed reach the same swipe detection the guide view uses for its
		// own.
		return guideView.handleTouch(event);
	}

	static final class SkipListener implements View.OnClickListener {
		final FirstStartGuideActivity a;
		SkipListener(FirstStartGuideActivity a) { this.a = a; }
		public void onClick(View v) {
			a.finish();
		}
	}

	static final class NextListener implements View.OnClickListener {
		final FirstStartGuideActivity a;
		NextListener(FirstStartGuideActivity a) { this.a = a; }
		public void onClick(View v) {
			// currentPage is updated by the page change listener that showPage calls, not here.
			a.guideView.showPage(a.currentPage + 1);
		}
	}

	static final class DoneListener implements View.OnClickListener {
		final FirstStartGuideActivity a;
		DoneListener(FirstStartGuideActivity a) { this.a = a; }
		public void onClick(View v) {
			a.finish();
		}
	}

	static final class GuidePageChangeListener implements GuideView.OnPageChangeListener {
		final FirstStartGuideActivity a;
		GuidePageChangeListener(FirstStartGuideActivity a) { this.a = a; }
		public void onPageChanged(int page) {
			a.currentPage = page;
			a.updateIndicator(page);
		}
	}

	/** Two guide pages, one shown at a time; a horizontal swipe or the buttons change the page. */
	static final class GuideView extends android.widget.FrameLayout {
		interface OnPageChangeListener {
			void onPageChanged(int page);
		}

		/**
		 * Parallel arrays: the page count comes from TEXTS.length, so IMAGES needs an entry at
		 * each of its indexes.
		 */
		private static final int[] TEXTS = { R.string.guide_page1, R.string.guide_page2 };
		private static final int[] IMAGES = { R.drawable.guide_page1, R.drawable.guide_page2 };
		private boolean loop = true;
		private int page = 0;
		private float downX;
		private OnPageChangeListener listener;

		GuideView(Context context, FirstStartGuideActivity activity) {
			super(context);
			for (int i = 0; i < TEXTS.length; i++) {
				View pageView = View.inflate(context, R.layout.firststartguide_page, null);
				((ImageView) pageView.findViewById(R.id.guide_image)).setImageResource(IMAGES[i]);
				((android.widget.TextView) pageView.findViewById(R.id.guide_text)).setText(TEXTS[i]);
				View skip = pageView.findViewById(R.id.guide_skip);
				View next = pageView.findViewById(R.id.guide_next);
				// The last page hides Skip and turns Next into Done.
				if (i == TEXTS.length - 1) {
					skip.setVisibility(View.GONE);
					((android.widget.TextView) next).setText(R.string.guide_done);
					next.setOnClickListener(activity.doneListener);
				} else {
					skip.setOnClickListener(activity.skipListener);
					next.setOnClickListener(activity.nextListener);
				}
				// Only the first page starts visible, matching page 0.
				pageView.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
				addView(pageView);
			}
		}

		void setLoopEnabled(boolean loop) {
			this.loop = loop;
		}

		void setOnPageChangeListener(OnPageChangeListener listener, int page) {
			this.listener = listener;
			showPage(page);
		}

		/**
		 * Out-of-range targets return without any change when looping is off; with looping on they
		 * wrap, e.g. with 2 pages -1 becomes (-1 + 2) % 2 = 1 and 2 becomes 0. The listener hears
		 * of every page set, even a repeat of the current one.
		 */
		void showPage(int target) {
			int count = getChildCount();
			if (target < 0 || target >= count) {
				if (!loop) {
					return;
				}
				target = (target + count) % count;
			}
			page = target;
			for (int i = 0; i < count; i++) {
				getChildAt(i).setVisibility(i == page ? View.VISIBLE : View.GONE);
			}
			if (listener != null) {
				listener.onPageChanged(page);
			}
		}

		/**
		 * Never intercepts, so the page buttons get their touches first.
		 */
		public boolean onInterceptTouchEvent(MotionEvent event) {
			return false;
		}

		public boolean onTouchEvent(MotionEvent event) {
			return handleTouch(event);
		}

		/**
		 * Stores the x of the down event; on up, a move longer than 50 dp goes to the next page
		 * for a leftward swipe and the previous one for a rightward swipe, e.g. at density 2.0 the
		 * limit is 100 px and dx -150 shows page + 1. Returns true so later events of the gesture
		 * keep arriving.
		 */
		boolean handleTouch(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				downX = event.getX();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				float dx = event.getX() - downX;
				if (Math.abs(dx) > getResources().getDisplayMetrics().density * 50) {
					showPage(dx < 0 ? page + 1 : page - 1);
				}
			}
			return true;
		}
	}
}
