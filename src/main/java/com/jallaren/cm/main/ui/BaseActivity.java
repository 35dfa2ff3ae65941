package com.jallaren.cm.main.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the later version's screens: activity is the screen itself, isAlive is true from
 * onCreate until onDestroy, isActive while the screen is resumed or started again.
 */
public class BaseActivity extends Activity {
	protected Activity activity;
	protected boolean isAlive;
	protected boolean isActive;
	protected android.content.Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		context = this;
		isAlive = true;
		isActive = true;
	}

	@Override
	protected void onDestroy() {
		isAlive = false;
		isActive = false;
		super.onDestroy();
	}
}
