/*
 * Builds a preference screen in code holding one auto-start checkbox, set from AppSettings.
 * Checking it stores true at once; unchecking is undone right away and a dialog asks first, where
 * yes stores false and unchecks the box and no keeps it checked.
 */
package com.jallaren.cm;

import android.content.DialogInterface;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import com.jallaren.cm.settings.AppSettings;
import com.jallaren.mm.R;

public class GlobalSettingActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	private ListView listView;
	
	AppSettings startupSettings;
	
	CheckBoxPreference autoStartPref;


	private PreferenceScreen createScreen() {
		// add autostart here
		PreferenceScreen rootPrefenceScreen = getPreferenceManager()
				.createPreferenceScreen(this);		

		// Created before setupAutoStart, which reads startupSettings, so onCreate must assign that
		// before calling createScreen.
		autoStartPref = new CheckBoxPreference(this);

		setupAutoStart(rootPrefenceScreen);

		return rootPrefenceScreen;
	}
	
	private void setupAutoStart(PreferenceScreen prefs) {
		autoStartPref.setLayoutResource(R.layout.preference);
		autoStartPref.setTitle(R.string.auto_start_item_name);
		autoStartPref.setSummary(R.string.auto_start_item_tip);

		if (startupSettings.isAutoStartEnabled()) {
			autoStartPref.setChecked(true);
		} else {
			autoStartPref.setChecked(false);
		}

		autoStartPref.setOnPreferenceClickListener(autoStartClickListener);

		prefs.addPreference(autoStartPref);
	}

	final void showTurnOffDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.auto_start_turn_off_tip).setNegativeButton(
				R.string.no, new TurnOffNoListener(this)).setPositiveButton(
				R.string.yes, new TurnOffYesListener(this)).create().show();
	}
	
	/**
	 * Runs at construction, so the listener exists when setupAutoStart attaches it.
	 */
	private Preference.OnPreferenceClickListener autoStartClickListener = new AutoStartClickListener(this);

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		startupSettings = new AppSettings();
		listView = getListView();
		// The transparent cache hint keeps the list's background drawable visible while scrolling.
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setBackgroundResource(R.drawable.main_background);
		setPreferenceScreen(createScreen());
	}

	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
	}

	static final class AutoStartClickListener implements Preference.OnPreferenceClickListener {
		private final GlobalSettingActivity activity;

		AutoStartClickListener(GlobalSettingActivity activity) {
			this.activity = activity;
		}

		public boolean onPreferenceClick(Preference preference) {
			// CheckBoxPreference toggles its state before calling this listener, so isChecked is
			// already the new value.
			if (activity.autoStartPref.isChecked()) {
				activity.startupSettings.setAutoStartEnabled(true);
			} else {
				// Re-checked so the box stays on until the user confirms in the dialog.
				activity.autoStartPref.setChecked(true);
				activity.showTurnOffDialog();
			}
			return true;
		}
	}

	static final class TurnOffYesListener implements DialogInterface.OnClickListener {
		private final GlobalSettingActivity activity;

		TurnOffYesListener(GlobalSettingActivity activity) {
			this.activity = activity;
		}

		public void onClick(DialogInterface dialog, int which) {
			// The only place where false is stored.
			activity.startupSettings.setAutoStartEnabled(false);
			activity.autoStartPref.setChecked(false);
		}
	}

	static final class TurnOffNoListener implements DialogInterface.OnClickListener {
		private final GlobalSettingActivity activity;

		TurnOffNoListener(GlobalSettingActivity activity) {
			this.activity = activity;
		}

		public void onClick(DialogInterface dialog, int which) {
			// Keeps the box checked, as it was set on click, and stores nothing.
			activity.autoStartPref.setChecked(true);
			dialog.dismiss();
		}
	}
}
