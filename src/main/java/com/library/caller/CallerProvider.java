package com.library.caller;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.library.ad.AdManager;

import java.util.List;

/**
 * Builds the caller screen's content and decides its window size and ad.
 */
public interface CallerProvider {
	/** The ad request to use, or null for no ad. */
	AdManager prepareAd(AdManager adManager);

	/** [width, height, gravity]; values in (0,1] are fractions of the screen; null for full screen. */
	List<Number> getWindowSizes();

	LifecycleCallback getLifecycleCallback();

	/** The page for this caller, added to container; null shows nothing. */
	View createView(Activity activity, ViewGroup container, CallerInfo callerInfo);

	/** The group inside the page that takes the ad. */
	ViewGroup wrapContainer(View layoutView);
}
