/*
 * Shows the private-space guide screen: a layout with no title bar, four hint texts, an image and
 * a button that leads on to the KeyBoard activity. onCreate fills the views only after
 * setContentView, because each helper finds its view by id in that layout. The button's listener
 * reads the shared password database to choose which keypad step to open. It then finishes the
 * guide, so the guide does not stay on the back stack.
 */
package com.jallaren.cm.privacy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallaren.cm.db.BlackWhiteDb;
import com.jallaren.cm.db.StatisticsLogger;
import com.jallaren.cm.settings.AppSettings;
import com.jallaren.mm.R;

public class PrivateSetGuide extends Activity {
	AppSettings settings;
	BlackWhiteDb passwordDb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		passwordDb = BlackWhiteDb.getInstance();

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.private_guide);

		showTitle(R.string.private_space);

		settings = new AppSettings();
		// Logs event 700 with the current private mode as its value.
		StatisticsLogger.log(this, 700,
				settings.getPrivateMode());

		setHintTexts();
		setupGotoButton();
		setupImage();

	}

	@Override
	protected void onResume() {
		// Runs on every return to the front, not only the first, so the guide-shown setting is
		// reset each time the screen becomes visible.
		settings.setGuideShown(false);
		super.onResume();
	}

	/**
	 * Built when the activity object is created, before onCreate runs. The listener reads
	 * passwordDb through its owner only on a click, and by then onCreate has set it.
	 */
	View.OnClickListener gotoPrivateListener = new PrivateSpaceClickListener(this);

	private void setHintTexts() {
		((TextView) findViewById(R.id.private_encrypt_hidden_desc1))
				.setText(getString(R.string.private_guide_hint1));
		((TextView) findViewById(R.id.private_encrypt_hidden_desc2))
				.setText(getString(R.string.private_guide_hint2));
		((TextView) findViewById(R.id.private_encrypt_hidden_desc3))
				.setText(getString(R.string.private_guide_hint3));
		((TextView) findViewById(R.id.private_encrypt_hidden_desc4))
				.setText(getString(R.string.private_guide_hint4));

	}

	private void setupGotoButton() {
		Button profileGotoButton;
		profileGotoButton = (Button) findViewById(R.id.btnPrivate);
		profileGotoButton.setText(getString(R.string.goto_private_space));
		profileGotoButton.setOnClickListener(gotoPrivateListener);
		profileGotoButton.getPaint().setFakeBoldText(true);
	}

	private void setupImage() {
		ImageView icon = (ImageView) findViewById(R.id.encrypt_image);
		icon.setImageResource(R.drawable.space);
	}

	protected void showTitle(int resName) {
		TextView title = (TextView) findViewById(R.id.title_name);
		title.setText(getString(resName));
	}

	/** Goes to the keypad: log in when a password exists, else set one. */
	static class PrivateSpaceClickListener implements View.OnClickListener {
		private final PrivateSetGuide owner;

		PrivateSpaceClickListener(PrivateSetGuide owner) {
			this.owner = owner;
		}

		public void onClick(View v) {
			// Step 10 is sent when a private password already exists, and step 2 when none does.
			// For example, on first use with no password stored, the keypad opens at step 2.
			owner.startActivity(new android.content.Intent(owner, KeyBoard.class).putExtra(KeyBoard.currentStepKey,
					owner.passwordDb.hasPrivatePassword() ? 10 : 2));
			owner.finish();
		}
	}
}
