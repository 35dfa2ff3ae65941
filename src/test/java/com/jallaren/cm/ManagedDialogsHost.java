package com.jallaren.cm;

import android.app.Activity;
import android.app.Dialog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Host side of managed dialogs: Activity.removeDialog dismisses the dialog before forgetting it,
 * as the platform does; Robolectric's ShadowActivity only forgets it.
 */
@Implements(Activity.class)
public class ManagedDialogsHost extends ShadowActivity {
	@Implementation
	@Override
	protected void removeDialog(int id) {
		Dialog dialog = getDialogById(id);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.removeDialog(id);
	}
}
