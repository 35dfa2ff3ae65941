package com.jallaren.cm.ad.nq;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallaren.mm.R;

/**
 * One sibling-app banner of NqFamilyAd: image, icon, title and subtitle. It logs its impression
 * once it is shown and reports a tap to its click listener.
 */
public class FamilyAdView extends LinearLayout implements View.OnClickListener {
	private final AdType type;
	private AdClickListener clickListener;
	private boolean impressionLogged;

	public FamilyAdView(Context context, AdType type) {
		super(context);
		this.type = type;
		setOrientation(VERTICAL);
		inflate(context, R.layout.nqfamly_layout, this);
		setOnClickListener(this);
	}

	public void setImage(int resId) {
		((ImageView) findViewById(R.id.big_image)).setImageResource(resId);
	}

	public void setIcon(int resId) {
		((ImageView) findViewById(R.id.big_icon)).setImageResource(resId);
	}

	public void setTitle(int resId) {
		((TextView) findViewById(R.id.big_title)).setText(resId);
	}

	public void setSubTitle(int resId) {
		((TextView) findViewById(R.id.big_subtitle)).setText(resId);
	}

	public void setNqAdClickListener(AdClickListener listener) {
		clickListener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!impressionLogged) {
			impressionLogged = true;
			NqFamilyAd.logImpression(type);
		}
	}

	@Override
	public void onClick(View v) {
		if (clickListener != null) {
			clickListener.onAdClicked(type);
		}
	}
}
