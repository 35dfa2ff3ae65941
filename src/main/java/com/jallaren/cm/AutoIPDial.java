/*
 * Settings screen for automatic IP-prefix dialing, plus the static number rewrite that outgoing
 * calls use. The screen is rebuilt from AppSettings on every resume. A change to any of four
 * preference keys starts a chain of dialogs. A pending mode lives only in the preference key until
 * its prerequisites are stored: a home area for mode 0, and a prefix for modes 0 and 1. Then the
 * change handler or saveChosenMode copies it into AppSettings. Cancel or back on any step calls
 * rebuildScreen, which writes the stored mode back over the pending one, and dialNumber reads the
 * same AppSettings values to decide whether a number gets the prefix.
 */
package com.jallaren.cm;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jallaren.ContactSyncHelper;
import com.jallaren.cm.settings.AppSettings;
import com.jallaren.mm.R;
import com.jallaren.telnumowner.NumberOwnerLookup;

import java.util.Date;
import java.util.Vector;

public class AutoIPDial extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Keys of the four list preferences; each is also the shared-preferences key that
	 * onSharedPreferenceChanged dispatches on.
	 */
	private final static String KEY_AUTO_IP_DIAL = "auto_ip_dial";
	private final static String KEY_TEL_REGION_BELONGED = "tel_region_belonged";
	private final static String KEY_IP_PREFIX_NUMBER = "ip_prefix_number";
	private final static String KEY_NO_IP_REGION = "no_ip_region";

	/**
	 * Recreated by buildScreen on every resume; updateForMode changes nothing until the mode,
	 * region and prefix preferences exist.
	 */
	IpDialListPreference autoDialPref = null;
	IpDialListPreference regionPref = null;
	private IpDialListPreference prefixPref = null;
	IpDialListPreference noRegionPref = null;
	private StatusPreference statusPref = null;

	AppSettings ipDialPrefs = null;

	/**
	 * Loaded in onCreate from a resource array; a code found here shows only the province in the
	 * region summaries.
	 */
	private String[] specialCityCodes; // 特殊地区（直辖市）

	/**
	 * Only used for getPrefixInfo, whose index and length are handed to the status row.
	 */
	private ContactSyncHelper regionLookup;
	private int prefixIndex;
	private int prefixLength;

	/**
	 * savedDialMode is the mode AppSettings held at the last build and the value rebuildScreen
	 * writes back to the mode key; dialMode is the last value parsed from that key in
	 * onSharedPreferenceChanged.
	 */
	private int savedDialMode;
	int dialMode;

	private String ipRegion;

	/**
	 * Builds a fresh screen, shows or hides rows for the stored mode, then overwrites the mode key
	 * with the stored mode. That last write undoes a pending choice: if mode 0 was picked but the
	 * area dialog cancelled, AppSettings still holds the old mode, so the list returns to it.
	 */
	final void rebuildScreen() {
		PreferenceScreen screen = buildScreen();
		setPreferenceScreen(screen);
		updateForMode(savedDialMode);
		getPreferenceManager().getSharedPreferences().edit().putString(KEY_AUTO_IP_DIAL, savedDialMode + "").commit();
	}

	/**
	 * Shows a one-button alert; onKeyDown uses it to explain why back is refused.
	 */
	private void showReminder(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.remind);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.confirm,
				new CloseDialogListener());
		builder.create();
		builder.show();
	}

	/**
	 * Returns false and changes nothing when the mode, region or prefix preference has not been
	 * built. Mode 0 shows the status, region, prefix and no-IP rows. Mode 1 drops the region row,
	 * since only mode 0 needs a home area. Mode 2 hides all four, leaving only the mode list. Any
	 * other value changes nothing but still returns true.
	 */
	private boolean updateForMode(int dialMode) {
		boolean result = false;
		if (autoDialPref != null && regionPref != null && prefixPref != null) {
			PreferenceScreen preSc = getPreferenceScreen();
			switch (dialMode) {
			case 0:
				preSc.addPreference(statusPref);
				preSc.addPreference(regionPref);
				preSc.addPreference(prefixPref);
				preSc.addPreference(noRegionPref);
				break;
			case 1:
				// Mode 1 passes 2 to the status row; mode 0 never calls setMode on it.
				statusPref.setMode(2);
				preSc.addPreference(statusPref);
				preSc.addPreference(prefixPref);
				preSc.addPreference(noRegionPref);
				preSc.removePreference(regionPref);
				break;
			case 2:
				preSc.removePreference(statusPref);
				preSc.removePreference(prefixPref);
				preSc.removePreference(regionPref);
				preSc.removePreference(noRegionPref);
				break;
			default:
				break;
			}
			result = true;
		}
		return result;
	}

	/**
	 * Creates all five preferences from AppSettings and adds them to a new root in this order:
	 * status, mode, prefix, home area, no-IP area. It must run after onCreate has created
	 * ipDialPrefs, regionLookup and specialCityCodes, and the caller applies the mode's visibility
	 * afterwards.
	 */
	private PreferenceScreen buildScreen() {
		// 保存设置的模式
		savedDialMode = ipDialPrefs.getAutoIpDialMode();
		String district = null;
		PreferenceScreen root = getPreferenceManager()
				.createPreferenceScreen(this);

		// 模式0、1需要显示的状态描述文字
		statusPref = new StatusPreference(this);
		loadPrefixInfo();
		statusPref.setPrefixIndex(prefixIndex);
		statusPref.setPrefixLength(prefixLength);
		statusPref.setLayoutResource(R.layout.text_preference);
		root.addPreference(statusPref);

		// ip拨号
		autoDialPref = new IpDialListPreference(this, savedDialMode + "");
		autoDialPref.setLayoutResource(R.layout.preference);
		autoDialPref.setEntriesResource(R.array.auto_ip_dial);
		autoDialPref.setEntryValuesResource(R.array.sms_filter_rule_value);
		autoDialPref.setDialogTitle(R.string.ip_dial);
		autoDialPref.setKey(KEY_AUTO_IP_DIAL);
		autoDialPref.setTitle(R.string.ip_dial);

		// The mode gets its label as summary only when the stored value indexes into the label
		// array; for example, a stored -1 gets no summary.
		if (savedDialMode >= 0
				&& savedDialMode < getResources().getStringArray(
						R.array.auto_ip_dial).length) {
			if (savedDialMode == 2) {
				updateForMode(savedDialMode);
			}
			autoDialPref.setSummary(getResources().getStringArray(
					R.array.auto_ip_dial)[savedDialMode]);
		}

		autoDialPref.setNegativeButtonText(R.string.cancel);
		root.addPreference(autoDialPref);

		// ip号码前缀选择
		int savedPrefixIndex = ipDialPrefs.getIpPrefixIndex();
		prefixPref = new IpDialListPreference(this, savedPrefixIndex + "");
		prefixPref.setLayoutResource(R.layout.preference);
		prefixPref.setEntriesResource(R.array.choose_ip_dail_num);
		prefixPref.setEntryValuesResource(R.array.sms_filter_rule_value);
		prefixPref.setTitle(R.string.tel_ip_prefix_choose);
		prefixPref.setDialogTitle(R.string.tel_ip_prefix_choose);
		prefixPref.setNegativeButtonText(R.string.cancel);
		prefixPref.setKey(KEY_IP_PREFIX_NUMBER);

		// Index 4 is the custom prefix, so its summary is the typed digits; presets 0 to 3 take
		// their label from the number array, bounds-checked against that array.
		if (savedPrefixIndex != 4) {
			if (savedPrefixIndex >= 0
					&& savedPrefixIndex < getResources().getStringArray(
							R.array.choose_ip_tel_num).length) {
				prefixPref.setSummary(getResources().getStringArray(
						R.array.choose_ip_tel_num)[savedPrefixIndex]);
			}
		} else {
			prefixPref.setSummary(ipDialPrefs.getIpPrefix());
		}
		root.addPreference(prefixPref);

		String setRegion = ipDialPrefs.getLocalAreaCode();
		String summary = null;
		// With a local area code set, province and district come from its lookup row. An ordinary
		// code shows "province district", and a special city shows only the province.
		if (setRegion != null) {
			ContentValues result = NumberOwnerLookup.getInstance(this).queryAreaCode(setRegion);
			summary = result.getAsString("province");
			district = result.getAsString("district");
		}
		// Every area name is used as both entry and value, so the change handler receives a name
		// and has to map it back to codes.
		Vector<String> areas = NumberOwnerLookup.getInstance(this).getAreaNames();
		String[] entries = new String[areas.size()];
		for (int i = 0; i < areas.size(); i++) {
			entries[i] = areas.get(i);
		}

		regionPref = new IpDialListPreference(this, summary + "");
		regionPref.setLayoutResource(R.layout.preference);
		regionPref.setDialogTitle(R.string.tel_region_belonged);
		regionPref.setTitle(R.string.tel_region_belonged);
		if (summary != null) {
			if (!isSpecialCity(ipDialPrefs.getLocalAreaCode())) {
				summary = summary + " " + district;
			}
			regionPref.setSummary(summary);
		}
		regionPref.setEntryItems(entries);
		regionPref.setEntryValueItems(entries);
		regionPref.setKey(KEY_TEL_REGION_BELONGED);
		root.addPreference(regionPref);

		// Works like the home-area list, but the entries start with an extra "no region" item, and
		// the off summary is shown when no code is stored.
		String setFilterRegion = ipDialPrefs.getNoIpAreaCode();
		if (setFilterRegion != null) {
			ContentValues result = NumberOwnerLookup.getInstance(this).queryAreaCode(setFilterRegion);
			summary = result.getAsString("province");
			district = result.getAsString("district");
		} else {
			summary = null;
		}
		Vector<String> area = NumberOwnerLookup.getInstance(this).getAreaNames();
		area.add(0, getResources().getString(R.string.no_select_region));
		entries = new String[area.size()];
		for (int i = 0; i < area.size(); i++) {
			entries[i] = area.get(i);
		}
		noRegionPref = new IpDialListPreference(this, summary + "");
		noRegionPref.setLayoutResource(R.layout.preference);
		noRegionPref.setDialogTitle(R.string.no_ip_region);
		noRegionPref.setTitle(R.string.no_ip_region);
		if (summary != null) {
			if (!isSpecialCity(ipDialPrefs.getNoIpAreaCode())) {
				summary = summary + " " + district;
			}
			noRegionPref.setSummary(summary);
		} else {
			noRegionPref.setSummary(R.string.no_ip_region_off);
		}
		noRegionPref.setEntryItems(entries);
		noRegionPref.setEntryValueItems(entries);
		noRegionPref.setKey(KEY_NO_IP_REGION);
		root.addPreference(noRegionPref);

		return root;
	}

	/**
	 * Exact string match against the special-city array; a null code never matches, so it yields
	 * false.
	 */
	private boolean isSpecialCity(String cityCode) {
		boolean isSpecCity = false;
		int sum = specialCityCodes.length;
		for (int i = 0; i < sum; i++) {
			if (specialCityCodes[i].equals(cityCode)) {
				isSpecCity = true;
				break;
			}
		}

		return isSpecCity;
	}

	/**
	 * Custom-prefix editor. The watcher revalidates on every keystroke and confirm stores a valid
	 * prefix. Cancel, the negative button and back all go through UndoListener, which restores the
	 * stored mode.
	 */
	final void showCustomPrefixDialog() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View v = factory.inflate(R.layout.new_ip_prefix, null);
		TextView tip = (TextView) v.findViewById(R.id.ipPrefix_tip);
		tip.setVisibility(View.VISIBLE);
		tip.setText(R.string.custom_ip_prefix_tip);
		final EditText editIpPrefix = (EditText) v
				.findViewById(R.id.nip_et_ipPrefix);
		editIpPrefix.addTextChangedListener(new PrefixTextWatcher(this,
				editIpPrefix, tip, v));
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.edit_ip_prefix)
				.setView(v)
				.setCancelable(true)
				.setPositiveButton(
						R.string.confirm,
						new CustomPrefixConfirmListener(this, v, tip,
								editIpPrefix))
				.setNegativeButton(R.string.cancel,
						new UndoListener(this))
				.setOnCancelListener(new UndoListener(this)).create();
		dialog.show();
	}

	/**
	 * getPrefixInfo returns the prefix's index in element 0 and its length in element 1. Both are
	 * cached for the status row, so this must run before that row is configured.
	 */
	private void loadPrefixInfo() {
		// 加载ip号码前缀
		String prefix = ipDialPrefs.getIpPrefix();
		int[] info = regionLookup.getPrefixInfo(prefix);
		prefixIndex = info[0];
		prefixLength = info[1];
	}

	/**
	 * Adapts the custom_list layout: it sets the title and hides the empty view, the title button
	 * and the line beside it. It needs setContentView first, or findViewById returns null.
	 */
	private void setupTitleBar() {
		TextView tv = (TextView) findViewById(R.id.title_name);
		tv.setText(R.string.auto_ip_dial_title);
		findViewById(android.R.id.empty).setVisibility(View.GONE);
		findViewById(R.id.title_btn).setVisibility(View.GONE);
		findViewById(R.id.line_left_of_btn).setVisibility(View.GONE);
	}

	// 标识所有基础设置是否完成
	final boolean isSetupComplete() {
		// Only the active modes 0 and 1 can report true. Mode 0 also needs a local area code. Both
		// modes need prefix index 0 to 3, or index 4 with a non-empty custom prefix.
		boolean result = false;
		if (ipDialPrefs != null) {
			int autoDialMode = ipDialPrefs.getAutoIpDialMode();
			String filterRegion = ipDialPrefs.getLocalAreaCode();
			int savedPrefixIndex = ipDialPrefs.getIpPrefixIndex();
			String prefixStr = ipDialPrefs.getIpPrefix();
			if (0 == autoDialMode && null == filterRegion) {
				return result;
			}
			if (0 == autoDialMode || 1 == autoDialMode) {
				switch (savedPrefixIndex) {
				case 0:
				case 1:
				case 2:
				case 3:
					result = true;
					break;
				case 4:
					if (prefixStr != null && !prefixStr.equals("")) {
						result = true;
					}
					break;
				default:
					break;
				}
			}
		}
		return result;
	}

	// 标记ip拨号的最后修改设置时间
	final void markSetupDone() {
		if (!ipDialPrefs.isIpDialConfigured()) {
			ipDialPrefs.setIpDialConfigured(true);
			ipDialPrefs.setIpDialSetTime(new Date().getTime());
		}
		Toast.makeText(this, R.string.auto_ip_dial_set_success,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Nothing is preselected. The listener maps the tapped position back through getAreaNames, so
	 * it relies on that list having the same order in both calls.
	 */
	private void showRegionChoice() {
		Vector<String> area = NumberOwnerLookup.getInstance(this).getAreaNames();
		CharSequence[] entries = new CharSequence[area.size()];
		for (int i = 0; i < area.size(); i++) {
			entries[i] = area.get(i);
		}
		AlertDialog dlg = new AlertDialog.Builder(this)
				.setTitle(R.string.tel_region_belonged).setCancelable(true)
				.setSingleChoiceItems(entries, -1, new RegionChoiceListener(this))
				.setNegativeButton(R.string.cancel, new UndoListener(this))
				.setOnCancelListener(new UndoListener(this))
				.setOnKeyListener(new UndoListener(this))
				.create();
		dlg.show();
	}

	/**
	 * Preselects the stored index, and -1 leaves nothing checked. Back and the cancel button undo
	 * the pending mode; a pick goes to PrefixChoiceListener.
	 */
	final void showPrefixChoice() {
		int choice = ipDialPrefs.getIpPrefixIndex();
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.tel_ip_prefix_choose)
				.setSingleChoiceItems(R.array.choose_ip_dail_num, choice,
						new PrefixChoiceListener(this))
				.setOnKeyListener(new UndoListener(this))
				.setNegativeButton(R.string.cancel,
						new UndoListener(this)).create();
		dialog.show();
	}

	/**
	 * requestFeature has to come before any content is set, because Android throws otherwise. The
	 * helpers are created here so that buildScreen finds them on the first resume.
	 */
	protected void onCreate(Bundle icicle) {
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(icicle);

		setContentView(R.layout.custom_list);

		setupTitleBar();

		specialCityCodes = getResources()
				.getStringArray(R.array.special_city_code);

		regionLookup = new ContactSyncHelper();
		ipDialPrefs = new AppSettings();
	}

	/**
	 * Back is refused, with a reminder, while the stored setup is incomplete: mode 0 with no home
	 * area, or mode 0 or 1 with no prefix (-1) or an empty custom prefix (4). Returning false
	 * without calling super keeps the activity open; every other key goes to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (KeyEvent.KEYCODE_BACK == keyCode && ipDialPrefs != null) {
			int autoDialMode = ipDialPrefs.getAutoIpDialMode();

			if (autoDialMode == 0 && ipDialPrefs.getLocalAreaCode() == null) {
				showReminder(getResources().getString(
						R.string.choose_local_ip_area));
				return result;
			}
			if (autoDialMode == 0 || 1 == autoDialMode) {
				int savedPrefixIndex = ipDialPrefs.getIpPrefixIndex();
				String prefixStr = ipDialPrefs.getIpPrefix();
				if (-1 == savedPrefixIndex) {
					showReminder(getResources().getString(
							R.string.choose_ip_phone_prefix));
					return result;
				}
				if (4 == savedPrefixIndex
						&& (prefixStr == null || prefixStr.equals(""))) {
					showReminder(getResources().getString(
							R.string.choose_ip_phone_prefix_is_null));
					return result;
				}
			}
		}
		result = super.onKeyDown(keyCode, event);
		return result;
	}

	/**
	 * Stops reacting to preference writes while the screen is not in front.
	 */
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * The screen is rebuilt before the listener is attached, so rebuildScreen's write of the mode
	 * key happens with no listener registered.
	 */
	protected void onResume() {
		super.onResume();
		rebuildScreen();
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Dispatches on the changed key. A value written here stays only in the preference key until
	 * AppSettings is updated, and a later rebuildScreen restores the AppSettings value. So each
	 * path either stores the setting or leaves it to be reverted.
	 */
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// 1、ip拨号规则修改
		if (key.equals(KEY_AUTO_IP_DIAL)) {
			// The key holds the mode as text, with "0" when missing; parseInt throws on
			// non-numeric text.
			String autoIpDial = prefs.getString(key, "0");
			dialMode = Integer.parseInt(autoIpDial);
			ipRegion = ipDialPrefs.getLocalAreaCode();
			if (dialMode >= 0
					&& dialMode < getResources().getStringArray(
							R.array.auto_ip_dial).length) {

				// Mode 0 asks first for a missing home area, then for a missing prefix, and stores
				// the mode only when both exist. Example with no home area: region dialog, then
				// RegionChoiceListener, then afterRegionSet, then the prefix dialog if the index
				// is -1.
				if (dialMode == 0) {
					// 如果没有设置本地区号，则让用户选择所属地区
					if (ipRegion != null && !"".equals(ipRegion)) {
						if (ipDialPrefs.getIpPrefixIndex() == -1) {
							showPrefixChoice();
						} else {
							ipDialPrefs.setAutoIpDialMode(dialMode);
							rebuildScreen();
						}
					} else {
						showRegionChoice();
					}
				} else if (dialMode == 1) { // 模式1
					if (ipDialPrefs.getIpPrefixIndex() == -1) {
						showPrefixChoice();
					} else {
						ipDialPrefs.setAutoIpDialMode(dialMode);
						rebuildScreen();
					}
				} else { // 模式2
					ipDialPrefs.setAutoIpDialMode(dialMode);
					updateForMode(dialMode);
					autoDialPref.setSummary(getResources().getStringArray(
							R.array.auto_ip_dial)[dialMode]);
				}
			}
		}
		if (key.equals(KEY_TEL_REGION_BELONGED)) {
			String entry = prefs.getString(key, "");

			// 根据选择的区域名提取区号
			Vector<String> area = new Vector<String>();
			Vector<String> area_code = new Vector<String>();
			NumberOwnerLookup.getInstance(this).findAreasByName(entry, area, area_code);
			// 不止一个相同的区号时让用户选择城市
			if (area.size() != 1) {
				String[] items = new String[area.size()];
				for (int i = 0; i < area.size(); i++) {
					items[i] = area.get(i);
				}
				String code = ipDialPrefs.getLocalAreaCode();
				int checkItem = -1;
				for (int i = 0; i < area_code.size(); i++) {
					String spcode = area_code.get(i);
					if (spcode.equals(code)) {
						checkItem = i;
						break;
					}
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.select_city);
				builder.setSingleChoiceItems(items, checkItem,
						new AreaChoiceListenerHolder(this, entry, items, area_code));
				builder.setNegativeButton(R.string.cancel,
						new UndoListener(this));
				builder.create();
				builder.show();
			} else {
				regionPref.setSummary(entry);
				ipDialPrefs.setLocalAreaCode(area_code.get(0));
				if (isSetupComplete()) {
					markSetupDone();
				}
			}
		}
		if (key.equals(KEY_IP_PREFIX_NUMBER)) {
			int index = Integer.parseInt(prefs.getString(key, "0"));
			String summary = "";
			// Index 4 defers everything to the custom dialog. Presets store the index and clear
			// any custom text, so leaving index 4 keeps no stale prefix.
			if (index == 4) {
				showCustomPrefixDialog();
			} else {
				if (index >= 0
						&& index < getResources().getStringArray(
								R.array.choose_ip_dail_num).length) {
					summary = getResources().getStringArray(
							R.array.choose_ip_tel_num)[index];
					prefixPref.setSummary(summary);
					ipDialPrefs.setIpPrefixIndex(index);
					ipDialPrefs.setIpPrefix("");
					// 拨号相关设置设置完成
					if (isSetupComplete()) {
						markSetupDone();
					}
				}
			}
		}
		if (key.equals(KEY_NO_IP_REGION)) {
			String entry = prefs.getString(key, "");

			// 根据选择的区域名提取区号
			Vector<String> area = new Vector<String>();
			Vector<String> area_code = new Vector<String>();
			NumberOwnerLookup.getInstance(this).findAreasByName(entry, area, area_code);
			// Zero matches turn the no-IP filter off by storing "0", and one match stores its
			// code. Several matches open a city dialog handled by NoIpRegionChoiceListener.
			switch (area.size()) {
			case 0:
				noRegionPref.setSummary(R.string.no_ip_region_off);
				ipDialPrefs.setNoIpAreaCode("0");
				break;
			case 1: // 如果只有一个相同的区号
				noRegionPref.setSummary(entry);
				ipDialPrefs.setNoIpAreaCode(area_code.get(0));
				break;
			default: // 多个相同的区号
				String[] items = new String[area.size()];
				for (int i = 0; i < area.size(); i++) {
					items[i] = area.get(i);
				}
				String code = ipDialPrefs.getLocalAreaCode();
				int checkItem = -1;
				for (int i = 0; i < area_code.size(); i++) {
					String spcode = area_code.get(i);
					if (spcode.equals(code)) {
						checkItem = i;
						break;
					}
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.select_city);
				builder.setSingleChoiceItems(items, checkItem,
						new NoIpRegionChoiceListener(this, entry, items, area_code));
				builder.setNegativeButton(R.string.cancel,
						new UndoListener(this));
				builder.create();
				builder.show();
				break;
			}
		}
	}

	/** Custom prefix: digits only, 3 to 8 of them; the tip says what is wrong. */
	static boolean checkPrefix(String prefix, TextView tip) {
		// Example: "12345" passes and resets the tip; "12" or "12a45" fails and shows the invalid
		// text.
		boolean ok = prefix.matches("\\d{3,8}");
		tip.setText(ok ? R.string.custom_ip_prefix_tip : R.string.custom_ip_prefix_invalid);
		return ok;
	}

	/** Rechecks the custom prefix as it is typed; AutoIpDialSetActivity's prefix dialog uses it too. */
	static class PrefixTextWatcher implements android.text.TextWatcher {
		private final EditText edit;
		private final TextView tip;

		PrefixTextWatcher(android.app.Activity owner, EditText edit, TextView tip, View view) {
			this.edit = edit;
			this.tip = tip;
		}

		/**
		 * Validates the whole current text after each change; it only updates the tip and never
		 * blocks input.
		 */
		public void afterTextChanged(android.text.Editable s) {
			checkPrefix(edit.getText().toString(), tip);
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	/** Stores a valid custom prefix as index 4; the mode chosen before the dialog is saved with it. */
	static class CustomPrefixConfirmListener implements android.content.DialogInterface.OnClickListener {
		private final AutoIPDial owner;
		private final TextView tip;
		private final EditText edit;

		CustomPrefixConfirmListener(AutoIPDial owner, View view, TextView tip, EditText edit) {
			this.owner = owner;
			this.tip = tip;
			this.edit = edit;
		}

		/**
		 * The trimmed text is checked again on confirm, since the watcher only changes the tip. An
		 * invalid prefix rebuilds the screen, which undoes the pending mode. A valid one is stored
		 * as index 4 before saveChosenMode, so both the rebuilt screen and isSetupComplete see it.
		 */
		public void onClick(android.content.DialogInterface dialog, int which) {
			String prefix = edit.getText().toString().trim();
			if (!checkPrefix(prefix, tip)) {
				Toast.makeText(owner, R.string.custom_ip_prefix_invalid, Toast.LENGTH_SHORT).show();
				owner.rebuildScreen();
				return;
			}
			owner.ipDialPrefs.setIpPrefixIndex(4);
			owner.ipDialPrefs.setIpPrefix(prefix);
			owner.saveChosenMode();
			owner.rebuildScreen();
			if (owner.isSetupComplete()) {
				owner.markSetupDone();
			}
		}
	}

	/** Cancel and back on the choice dialogs undo the pending choice. */
	static class UndoListener implements android.content.DialogInterface.OnClickListener,
			android.content.DialogInterface.OnCancelListener, android.content.DialogInterface.OnKeyListener {
		final AutoIPDial owner;

		UndoListener(AutoIPDial owner) {
			this.owner = owner;
		}

		/**
		 * rebuildScreen rewrites the stored mode into the mode key, so the list goes back to its
		 * last saved choice.
		 */
		public void onClick(android.content.DialogInterface dialog, int which) {
			dialog.dismiss();
			owner.rebuildScreen();
		}

		public void onCancel(android.content.DialogInterface dialog) {
			owner.rebuildScreen();
		}

		/**
		 * Acts only when back is released, so press and release are not handled twice; returning
		 * true stops the dialog's own back handling.
		 */
		public boolean onKey(android.content.DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
				dialog.dismiss();
				owner.rebuildScreen();
				return true;
			}
			return false;
		}
	}

	/** Saves the mode the user picked once its prerequisites are set. */
	final void saveChosenMode() {
		// The pending mode is read from the preference key. Nothing is stored when the key is
		// empty or when mode 0 still lacks a home area: "1" is stored at once, "0" only after
		// setLocalAreaCode.
		String chosen = getPreferenceManager().getSharedPreferences().getString(KEY_AUTO_IP_DIAL, null);
		if (chosen == null || (chosen.equals("0") && ipDialPrefs.getLocalAreaCode() == null)) {
			return;
		}
		ipDialPrefs.setAutoIpDialMode(Integer.parseInt(chosen));
	}

	/** Home area chosen for mode 0: one code is stored at once, several ask for the city; then the prefix. */
	static class RegionChoiceListener implements android.content.DialogInterface.OnClickListener {
		private final AutoIPDial owner;

		RegionChoiceListener(AutoIPDial owner) {
			this.owner = owner;
		}

		/**
		 * which indexes getAreaNames as showRegionChoice listed it. The name is then expanded to
		 * its codes, and only a province with exactly one code skips the city dialog.
		 */
		public void onClick(android.content.DialogInterface dialog, int which) {
			dialog.dismiss();
			String name = NumberOwnerLookup.getInstance(owner).getAreaNames().get(which);
			Vector<String> names = new Vector<String>();
			Vector<String> codes = new Vector<String>();
			NumberOwnerLookup.getInstance(owner).findAreasByName(name, names, codes);
			if (codes.size() == 1) {
				owner.ipDialPrefs.setLocalAreaCode(codes.get(0));
				owner.afterRegionSet();
			} else {
				String[] items = names.toArray(new String[names.size()]);
				new AlertDialog.Builder(owner).setTitle(R.string.select_city)
						.setSingleChoiceItems(items, -1, new AreaChoiceListenerHolder(owner, name, items, codes))
						.setNegativeButton(R.string.cancel, new UndoListener(owner)).show();
			}
		}
	}

	/**
	 * Next step after the home area. With no prefix yet it asks for one, and PrefixChoiceListener
	 * finishes the save. Otherwise it saves the mode, rebuilds, and marks setup done if everything
	 * is in place.
	 */
	final void afterRegionSet() {
		if (ipDialPrefs.getIpPrefixIndex() == -1) {
			showPrefixChoice();
		} else {
			saveChosenMode();
			rebuildScreen();
			if (isSetupComplete()) {
				markSetupDone();
			}
		}
	}

	/** City of a province with several area codes: stores the chosen code. */
	static class AreaChoiceListenerHolder implements android.content.DialogInterface.OnClickListener {
		final AutoIPDial owner;
		private final String entry;
		private final String[] items;
		private final Vector<String> codes;

		AreaChoiceListenerHolder(AutoIPDial owner, String entry, String[] items, Vector<String> codes) {
			this.owner = owner;
			this.entry = entry;
			this.items = items;
			this.codes = codes;
		}

		/**
		 * which indexes items and codes alike, since both came from the same findAreasByName call.
		 * The summary joins province and city, so "P" and "C" give "P C".
		 */
		public void onClick(android.content.DialogInterface dialog, int which) {
			dialog.dismiss();
			store(codes.get(which), entry + " " + items[which]);
		}

		/**
		 * Overridden by NoIpRegionChoiceListener; this version stores the home code and continues
		 * the mode-0 flow.
		 */
		void store(String code, String summary) {
			owner.ipDialPrefs.setLocalAreaCode(code);
			if (owner.regionPref != null) {
				owner.regionPref.setSummary(summary);
			}
			owner.afterRegionSet();
		}
	}

	/** City of the no-IP region. */
	static class NoIpRegionChoiceListener extends AreaChoiceListenerHolder {
		NoIpRegionChoiceListener(AutoIPDial owner, String entry, String[] items, Vector<String> codes) {
			super(owner, entry, items, codes);
		}

		/**
		 * Stores only the no-IP code and summary. It does not go on to afterRegionSet, since
		 * isSetupComplete never checks the no-IP area.
		 */
		void store(String code, String summary) {
			owner.ipDialPrefs.setNoIpAreaCode(code);
			owner.noRegionPref.setSummary(summary);
		}
	}

	/** Prefix preset (index 4 asks for a custom one). */
	static class PrefixChoiceListener implements android.content.DialogInterface.OnClickListener {
		private final AutoIPDial owner;

		PrefixChoiceListener(AutoIPDial owner) {
			this.owner = owner;
		}

		/**
		 * Position 4 hands over to the custom dialog without storing anything. Positions 0 to 3
		 * store the preset and clear custom text, then save the pending mode, rebuild and check
		 * completion, in that order.
		 */
		public void onClick(android.content.DialogInterface dialog, int which) {
			dialog.dismiss();
			if (which == 4) {
				owner.showCustomPrefixDialog();
				return;
			}
			owner.ipDialPrefs.setIpPrefixIndex(which);
			owner.ipDialPrefs.setIpPrefix("");
			owner.saveChosenMode();
			owner.rebuildScreen();
			if (owner.isSetupComplete()) {
				owner.markSetupDone();
			}
		}
	}

	/**
	 * The number an outgoing call dials: the IP prefix goes before it in mode 1 (all calls), and in
	 * mode 0 only for long-distance numbers; never for local or short numbers, numbers that already
	 * carry the prefix, or numbers of the no-IP region.
	 */
	public static String dialNumber(android.content.Context context, String number) {
		// Worked example: mode 1, custom prefix "12345", number "010-1234-5678". The digits become
		// "01012345678" (11 digits) and do not start with the prefix. If a 3- or 4-digit area code
		// is found that differs from the no-IP code, the result is "1234501012345678", built from
		// the stripped digits rather than the original text.
		AppSettings settings = new AppSettings();
		int mode = settings.getAutoIpDialMode();
		// Keeps only digits and plus; a null number becomes empty, fails the length test and comes
		// back as null.
		String digits = number == null ? "" : number.replaceAll("[^0-9+]", "");
		// The number is returned unchanged when the mode is off, when it has fewer than 7 digits,
		// or when it is international (leading + or 00).
		if (mode == 2 || digits.length() < 7 || digits.startsWith("+") || digits.startsWith("00")) {
			return number;
		}
		// Index 4 uses the custom text and 0 to 3 use the preset array; any other index leaves the
		// prefix null, so the number comes back unchanged.
		String prefix = settings.getIpPrefixIndex() == 4 ? settings.getIpPrefix() : null;
		if (settings.getIpPrefixIndex() >= 0 && settings.getIpPrefixIndex() < 4) {
			prefix = context.getResources().getStringArray(R.array.choose_ip_tel_num)[settings.getIpPrefixIndex()];
		}
		if (prefix == null || prefix.length() == 0 || digits.startsWith(prefix)) {
			return number;
		}
		String area = areaCodeOf(context, digits);
		String noIp = settings.getNoIpAreaCode();
		// A null no-IP code never equals an area, so this filter does nothing until a code is
		// stored.
		if (area != null && area.equals(noIp)) {
			return number;
		}
		// Only numbers starting with 0 (fixed line with area code) or 1 (looked up as mobile in
		// areaCodeOf) can get the prefix.
		if (!digits.startsWith("0") && !digits.startsWith("1")) {
			return number;
		}
		// Mode 0 also skips numbers whose area is unknown or equals the home code; mode 1 prefixes
		// them too.
		if (mode == 0 && (area == null || area.equals(settings.getLocalAreaCode()))) {
			return number;
		}
		return prefix + digits;
	}

	/** Area code of a number: its own for a fixed line, its home area's for a mobile, null when unknown or local. */
	private static String areaCodeOf(android.content.Context context, String digits) {
		// A leading 0 is tried as a 3-digit, then a 4-digit area code, and the first with a lookup
		// row wins; for "0XYZ…" it asks about "0XY" before "0XYZ".
		if (digits.startsWith("0")) {
			for (int len = 3; len <= 4 && len <= digits.length(); len++) {
				if (!NumberOwnerLookup.getInstance(context).queryAreaCode(digits.substring(0, len)).isEmpty()) {
					return digits.substring(0, len);
				}
			}
			return null;
		}
		// A leading 1 is looked up as a mobile number; anything else has no area.
		return digits.startsWith("1") ? NumberOwnerLookup.getInstance(context).getMobileAreaCode(digits) : null;
	}
}
