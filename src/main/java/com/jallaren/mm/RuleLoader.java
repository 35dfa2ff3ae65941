package com.jallaren.mm;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jallaren.cm.settings.AppSettings;

/**
 * Shows the current rules on the rule menu's rows: the scene mode on the call row (view id 5) and
 * the SMS filter rule on the SMS row (view id 6).
 */
public class RuleLoader {
	private final Context context;

	public RuleLoader(Context context) {
		this.context = context;
	}

	public void load() {
		if (!(context instanceof Activity)) {
			return;
		}
		Activity activity = (Activity) context;
		AppSettings settings = new AppSettings();
		String[] scenes = context.getResources().getStringArray(R.array.default_scene_mode);
		String[] rules = context.getResources().getStringArray(R.array.sms_filter_rule_en);
		show(activity.findViewById(5), R.string.call_intercept, scenes[settings.getSceneMode()]);
		show(activity.findViewById(6), R.string.sms_intercept, rules[settings.getSmsFilterRule()]);
	}

	private void show(View row, int titleRes, String rule) {
		if (row != null) {
			((TextView) row.findViewById(R.id.text_item1)).setText(context.getString(titleRes) + ": " + rule);
		}
	}
}
