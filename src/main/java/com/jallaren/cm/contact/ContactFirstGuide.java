/*
 * Shows a one-time introduction. onCreate writes "first" = false into the "contact" preferences,
 * and the OK button opens ContactBackupGuide and closes this screen.
 */
package com.jallaren.cm.contact;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jallaren.mm.R;

public class ContactFirstGuide extends Activity {
	/**
	 * Finishing after the start keeps this introduction out of the back stack.
	 */
	final void openBackupGuide() {
		startActivity(new Intent(this, ContactBackupGuide.class));
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_first_guide);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		((TextView)findViewById(R.id.title_3_name)).setText(getString(R.string.contact_backup_guide));
		findViewById(R.id.contact_first_guide_ok).setOnClickListener(
				new FirstGuideOkListener(this));
		// Written on every onCreate, before any tap, so leaving with the back key also marks the
		// introduction as seen.
		SharedPreferences.Editor editor = getSharedPreferences("contact", 0)
				.edit();
		editor.putBoolean("first", false);
		editor.commit();
	}

	static class FirstGuideOkListener implements View.OnClickListener {
		final ContactFirstGuide a;
		FirstGuideOkListener(ContactFirstGuide a) { this.a = a; }
		public void onClick(View v) {
			a.openBackupGuide();
		}
	}
}
