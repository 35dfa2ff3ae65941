/*
 * One-shot setup wizard for IP dialing that runs only when the stored mode is 2 (off); any other
 * mode finishes at once. Its dialogs go in order: the mode, then a home area for mode 0 if none is
 * stored, then a prefix if none is stored, with an optional custom prefix. The picked mode is
 * written to the shared "auto_ip_dial" key as the user goes. AppSettings receives it only from
 * finishSetup or when off is chosen. Any cancel or back writes 2 to that key and closes.
 */
package com.jallaren.cm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jallaren.cm.settings.AppSettings;
import com.jallaren.mm.R;
import com.jallaren.telnumowner.NumberOwnerLookup;

import java.util.Date;
import java.util.Vector;

public class AutoIpDialSetActivity extends PreferenceActivity {

	/**
	 * Created in onCreate; every listener reaches the settings through it.
	 */
	AppSettings ipDialPrefs = null;

	/**
	 * Item 2 is preselected, matching the off state the wizard starts from; back quits.
	 */
	private void showModeChoice() {
		AlertDialog dlg = new AlertDialog.Builder(this)
				.setTitle(R.string.ip_dial)
				.setSingleChoiceItems(R.array.auto_ip_dial, 2,
						new ModeChoiceListener(this))
				.setOnKeyListener(new QuitListener(this)).create();
		dlg.show();
	}

	/**
	 * Writes the mode as text under the key the settings screen also uses, so that screen shows
	 * the choice; commit writes synchronously.
	 */
	final void saveDialMode(int value) {
		SharedPreferences.Editor sp = getPreferenceManager()
				.getSharedPreferences().edit();
		sp.putString("auto_ip_dial", String.valueOf(value));
		sp.commit();
	}

	/**
	 * Cancel, back, and cancelling the dialog all quit the wizard.
	 */
	final void showRegionChoice() {
		Vector<String> area = NumberOwnerLookup.getInstance(this).getAreaNames();
		CharSequence[] entries = new CharSequence[area.size()];
		for (int i = 0; i < area.size(); i++) {
			entries[i] = area.get(i);
		}
		AlertDialog dlg = new AlertDialog.Builder(this)
				.setTitle(R.string.tel_region_belonged).setCancelable(true)
				.setSingleChoiceItems(entries, -1,
						new RegionChoiceSetListener(this))
				.setNegativeButton(R.string.cancel,
						new QuitListener(this))
				.setOnCancelListener(new QuitListener(this))
				.setOnKeyListener(new QuitListener(this)).create();
		dlg.show();
	}

	/**
	 * Nothing is preselected; a pick goes to PrefixChoiceSetListener and back quits.
	 */
	final void showPrefixChoice() {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.tel_ip_prefix_choose)
				.setSingleChoiceItems(R.array.choose_ip_dail_num, -1,
						new PrefixChoiceSetListener(this))
				.setOnKeyListener(new QuitListener(this)).create();
		dialog.show();
	}

	/**
	 * Same editor as the settings screen, sharing its TextWatcher and checkPrefix; confirm goes to
	 * CustomPrefixConfirmSet.
	 */
	final void showCustomPrefixDialog() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View view = factory.inflate(R.layout.new_ip_prefix, null);
		TextView tip = (TextView) view.findViewById(R.id.ipPrefix_tip);
		tip.setVisibility(View.VISIBLE);
		tip.setText(R.string.custom_ip_prefix_tip);
		final EditText editIpPrefix = (EditText) view
				.findViewById(R.id.nip_et_ipPrefix);
		editIpPrefix.addTextChangedListener(new AutoIPDial.PrefixTextWatcher(this,
				editIpPrefix, tip, view));
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.edit_ip_prefix)
				.setView(view)
				.setCancelable(true)
				.setPositiveButton(
						R.string.confirm,
						new CustomPrefixConfirmSet(this, view, tip,
								editIpPrefix))
				.setNegativeButton(R.string.cancel,
						new QuitListener(this))
				.setOnCancelListener(new QuitListener(this)).create();
		dialog.show();
	}

	// 标记ip拨号的最后修改设置时间
	final void markSetupDone() {
		// Flag and time are written only once, while the toast appears on every call.
		if (!ipDialPrefs.isIpDialConfigured()) {
			ipDialPrefs.setIpDialConfigured(true);
			ipDialPrefs.setIpDialSetTime(new Date().getTime());
		}
		Toast.makeText(this, R.string.auto_ip_dial_set_success,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * The wizard only runs from the off state; requestFeature must come before any content is set.
	 */
	protected void onCreate(Bundle icicle) {
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(icicle);
		ipDialPrefs = new AppSettings();
		int dialMode = ipDialPrefs.getAutoIpDialMode();
		if (dialMode == 2) {
			showModeChoice();
		} else {
			finish();
		}
	}

	/**
	 * No managed dialogs; every dialog here is built and shown directly.
	 */
	protected Dialog onCreateDialog(int id) {
		return null;
	}

	// 屏蔽所有按键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes every key at activity level, so leaving goes through a dialog's QuitListener.
		return true;
	}


	/** Mode chosen: off finishes; mode 0 asks for the home area, then the prefix; mode 1 the prefix. */
	static class ModeChoiceListener implements android.content.DialogInterface.OnClickListener {
		private final AutoIpDialSetActivity owner;

		ModeChoiceListener(AutoIpDialSetActivity owner) {
			this.owner = owner;
		}

		/**
		 * chosenMode is set before any branch because finishSetup stores it later. Choosing 2
		 * stores off and finishes. Mode 0 without a home area asks for one, and mode 1, or 0 with
		 * an area, goes on to the prefix step.
		 */
		public void onClick(android.content.DialogInterface dialog, int which) {
			dialog.dismiss();
			owner.chosenMode = which;
			owner.saveDialMode(which);
			if (which == 2) {
				owner.ipDialPrefs.setAutoIpDialMode(2);
				owner.finish();
			} else if (which == 0 && owner.ipDialPrefs.getLocalAreaCode() == null) {
				owner.showRegionChoice();
			} else {
				owner.afterRegion();
			}
		}
	}

	/**
	 * The default 2 matches the state the wizard starts in.
	 */
	int chosenMode = 2;

	/**
	 * Skips the prefix dialog when a prefix index is already stored.
	 */
	final void afterRegion() {
		if (ipDialPrefs.getIpPrefixIndex() == -1) {
			showPrefixChoice();
		} else {
			finishSetup();
		}
	}

	/**
	 * Stores the mode only now that all prerequisites are set, then marks setup done and closes.
	 */
	final void finishSetup() {
		ipDialPrefs.setAutoIpDialMode(chosenMode);
		markSetupDone();
		finish();
	}

	/** Back or cancel on any step leaves the mode off and closes the wizard. */
	static class QuitListener implements android.content.DialogInterface.OnClickListener,
			android.content.DialogInterface.OnCancelListener, android.content.DialogInterface.OnKeyListener {
		final AutoIpDialSetActivity owner;

		QuitListener(AutoIpDialSetActivity owner) {
			this.owner = owner;
		}

		/**
		 * Writing 2 to the key is enough: AppSettings still holds 2, since the wizard started
		 * there and nothing has stored the mode yet.
		 */
		public void onClick(android.content.DialogInterface dialog, int which) {
			dialog.dismiss();
			owner.saveDialMode(2);
			owner.finish();
		}

		public void onCancel(android.content.DialogInterface dialog) {
			owner.saveDialMode(2);
			owner.finish();
		}

		public boolean onKey(android.content.DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
				dialog.dismiss();
				owner.saveDialMode(2);
				owner.finish();
				return true;
			}
			return false;
		}
	}

	/** Home area: the first area code of the chosen province. */
	static class RegionChoiceSetListener implements android.content.DialogInterface.OnClickListener {
		private final AutoIpDialSetActivity owner;

		RegionChoiceSetListener(AutoIpDialSetActivity owner) {
			this.owner = owner;
		}

		/**
		 * Takes the province's first code without a city dialog; a province with no codes closes
		 * the wizard.
		 */
		public void onClick(android.content.DialogInterface dialog, int which) {
			dialog.dismiss();
			Vector<String> names = new Vector<String>();
			Vector<String> codes = new Vector<String>();
			NumberOwnerLookup lookup = NumberOwnerLookup.getInstance(owner);
			lookup.findAreasByName(lookup.getAreaNames().get(which), names, codes);
			if (codes.isEmpty()) {
				owner.finish();
				return;
			}
			owner.ipDialPrefs.setLocalAreaCode(codes.get(0));
			owner.afterRegion();
		}
	}

	/**
	 * Position 4 opens the custom editor; positions 0 to 3 store the preset, clear custom text and
	 * finish.
	 */
	static class PrefixChoiceSetListener implements android.content.DialogInterface.OnClickListener {
		private final AutoIpDialSetActivity owner;

		PrefixChoiceSetListener(AutoIpDialSetActivity owner) {
			this.owner = owner;
		}

		public void onClick(android.content.DialogInterface dialog, int which) {
			dialog.dismiss();
			if (which == 4) {
				owner.showCustomPrefixDialog();
				return;
			}
			owner.ipDialPrefs.setIpPrefixIndex(which);
			owner.ipDialPrefs.setIpPrefix("");
			owner.finishSetup();
		}
	}

	static class CustomPrefixConfirmSet implements android.content.DialogInterface.OnClickListener {
		private final AutoIpDialSetActivity owner;
		private final TextView tip;
		private final EditText edit;

		CustomPrefixConfirmSet(AutoIpDialSetActivity owner, View view, TextView tip, EditText edit) {
			this.owner = owner;
			this.tip = tip;
			this.edit = edit;
		}

		/**
		 * The trimmed text is checked again on confirm, since the watcher only changes the tip. An
		 * invalid prefix goes back to the preset list rather than quitting; a valid one is stored
		 * as index 4 and finishes.
		 */
		public void onClick(android.content.DialogInterface dialog, int which) {
			String prefix = edit.getText().toString().trim();
			if (!com.jallaren.cm.AutoIPDial.checkPrefix(prefix, tip)) {
				Toast.makeText(owner, R.string.custom_ip_prefix_invalid, Toast.LENGTH_SHORT).show();
				owner.showPrefixChoice();
				return;
			}
			owner.ipDialPrefs.setIpPrefixIndex(4);
			owner.ipDialPrefs.setIpPrefix(prefix);
			owner.finishSetup();
		}
	}
}
