package com.library.caller;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.library.ad.AdManager;
import com.jallaren.mm.R;

import java.util.List;

/**
 * The standard caller page: the caller's name and number, the call's direction and a close button
 * above the ad.
 */
class DefaultCallerProvider implements CallerProvider {

	@Override
	public AdManager prepareAd(AdManager adManager) {
		return adManager;
	}

	@Override
	public List<Number> getWindowSizes() {
		return null;
	}

	@Override
	public LifecycleCallback getLifecycleCallback() {
		return null;
	}

	@Override
	public View createView(final Activity activity, ViewGroup container, CallerInfo info) {
		container.removeAllViews();
		View view = LayoutInflater.from(activity).inflate(R.layout.caller_view, container, false);
		boolean named = !TextUtils.isEmpty(info.name);
		((TextView) view.findViewById(R.id.caller_name)).setText(named ? info.name : activity.getString(R.string.caller_unknown));
		((TextView) view.findViewById(R.id.caller_number)).setText(info.number);
		int state = Boolean.TRUE.equals(info.missed) ? R.string.caller_missed
				: info.callType == CallType.OUT ? R.string.caller_outgoing : R.string.caller_incoming;
		((TextView) view.findViewById(R.id.caller_state)).setText(state);
		view.findViewById(R.id.caller_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		container.addView(view);
		return view;
	}

	@Override
	public ViewGroup wrapContainer(View layoutView) {
		return (ViewGroup) layoutView.findViewById(R.id.caller_ad_container);
	}
}
