package com.jallaren.cm;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.jallaren.mm.R;

/**
 * The add/cancel buttons, row clicks and end-of-import message shared by the import screens.
 */
final class ImportPick {
	private ImportPick() {
	}

	interface Screen {
		boolean noneChecked();

		void showEmptyToast();

		/** Shows wait dialog 1 and starts the insert thread. */
		void startImport();

		int checkedCount();

		Button addButton();
	}

	/** A screen whose import ends in DoneHandler's toast. */
	interface ToastScreen extends Screen {
		int groupId();

		void removeDialogQuietly(int id);
	}

	static final class AddClickListener<A extends Activity & Screen> implements View.OnClickListener {
		private final A activity;

		AddClickListener(A activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			if (activity.noneChecked()) {
				activity.showEmptyToast();
			} else {
				activity.startImport();
			}
		}
	}

	/**
	 * Shows the number of checked rows on the add button.
	 */
	static final class ItemClickListener<A extends Activity & Screen> implements AdapterView.OnItemClickListener {
		private final A activity;

		ItemClickListener(A activity) {
			this.activity = activity;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			int count = activity.checkedCount();
			String label = activity.getString(R.string.add_button_content);
			activity.addButton().setText(count > 0 ? label + "(" + count + ")" : label);
		}
	}

	/**
	 * Message 1 (arg1 = how many were added) ends the import.
	 */
	static final class DoneHandler<A extends Activity & ToastScreen> extends Handler {
		private final A activity;

		DoneHandler(A activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what != 1) {
				return;
			}
			activity.removeDialogQuietly(1);
			int res = activity.groupId() == 32 ? R.string.add_white_success
					: activity.groupId() == 11 ? R.string.add_black_success : R.string.import_contact_success;
			Toast.makeText(activity, activity.getString(res, msg.arg1), Toast.LENGTH_SHORT).show();
			activity.finish();
		}
	}
}
