package com.jallaren.cm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.preference.Preference;

import com.jallaren.cm.settings.AppSettings;
import com.jallaren.mm.R;

/**
 * Preference row of the rule screens. Kind 1 picks the scene mode in a dialog and stores it; other
 * kinds open the row's intent.
 */
public class MenuDialogHelper extends Preference {
	private final int kind;
	private Handler handler;

	public MenuDialogHelper(Context context, int kind) {
		super(context);
		this.kind = kind;
	}

	public MenuDialogHelper(Context context) { this(context, 0); }

	/** Scene mode (call rule) and SMS filter rule choosers of the security report; the handler gets 1 or 2. */
	public final android.app.Dialog createCallMenu() { return createChoiceMenu(R.array.default_scene_mode, 1); }
	public final android.app.Dialog createSmsMenu() { return createChoiceMenu(R.array.sms_filter_rule_en, 2); }
	private android.app.Dialog createChoiceMenu(int items, final int what) {
		final AppSettings settings = new AppSettings();
		int checked = what == 1 ? settings.getSceneMode() : settings.getSmsFilterRule();
		return new AlertDialog.Builder(getContext()).setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (what == 1) settings.setSceneMode(which); else settings.setSmsFilterRule(which);
				dialog.dismiss();
				if (handler != null) handler.sendEmptyMessage(what);
			}
		}).setNegativeButton(R.string.cancel, null).create();
	}

	public final void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected void onClick() {
		if (kind != 1) {
			return;
		}
		final AppSettings settings = new AppSettings();
		final String[] modes = getContext().getResources().getStringArray(R.array.default_scene_mode);
		new AlertDialog.Builder(getContext()).setTitle(getTitle())
				.setSingleChoiceItems(modes, settings.getSceneMode(), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						settings.setSceneMode(which);
						setSummary(modes[which]);
						dialog.dismiss();
						if (handler != null) {
							handler.sendEmptyMessage(kind);
						}
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}
}
