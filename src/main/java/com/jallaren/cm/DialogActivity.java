/*
 * Lets the user choose which numbers of ControlService.sSpamCallNumbers are written to group 11 of
 * BlackWhiteDb. setupViews shows that shared vector in a multiple-choice list with every row
 * checked; Yes collects the checked positions through countCheckedItems and inserts one row per
 * number, then clears the vector and finishes. Cancel, Back and Home clear the vector as well.
 */
package com.jallaren.cm;

import android.widget.ArrayAdapter;
import android.content.Context;
import android.content.ContentValues;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jallaren.Logger;
import com.jallaren.cm.service.ControlService;
import com.jallaren.mm.R;

import java.util.Vector;

public class DialogActivity extends Activity {
	ListView listView;
	private String cheatNumber = "";

	/**
	 * Positions checked at the last countCheckedItems call, rebuilt from scratch on each call.
	 */
	Vector checkedPositions = new Vector();

	static com.jallaren.cm.db.BlackWhiteDb contactDatabase;

	/**
	 * Holds the Vector object that ControlService.sSpamCallNumbers referenced when this class was
	 * initialized, so clear() here empties that same object.
	 */
	static Vector serviceItems = ControlService.sSpamCallNumbers;
	private View.OnClickListener yesListener = new YesClickListener(this);
	private View.OnClickListener cancelListener = new CancelClickListener(this);

	private void setupViews() {
		((Button) findViewById(R.id.button_appupdate_yes))
				.setOnClickListener(yesListener);
		((Button) findViewById(R.id.button_appupdate_cancel))
				.setOnClickListener(cancelListener);
		listView = (ListView) findViewById(R.id.list);

		// The adapter reads serviceItems directly, so the rows are the vector's current elements.
		CheckableListAdapter adapter = new CheckableListAdapter(this, this,
				serviceItems);

		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setBackgroundColor(Color.WHITE);
		listView.setAdapter(adapter);

		// All rows start checked, so Yes without changes adds every number.
		int count = listView.getCount();
		for (int i = 0; i < count; i++) {
			listView.setItemChecked(i, true);
		}
	}

	/**
	 * E.g. three rows with the middle one unchecked leave checkedPositions as 0 and 2 and return
	 * 2; YesClickListener reads the vector rather than the count.
	 */
	final int countCheckedItems() {
		checkedPositions.clear();
		int count = listView.getCount();
		for (int i = 0; i < count; i++) {
			if (listView.isItemChecked(i)) {
				checkedPositions.add(i);
			}
		}
		return checkedPositions.size();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.log("Task id:" + getTaskId());

		contactDatabase = com.jallaren.cm.db.BlackWhiteDb.getInstance();

		// Must come before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_activity_listview);
		((TextView) findViewById(R.id.title_3_name)).setText(R.string.app_name);

		Logger.log("cheat number:" + cheatNumber);
		Logger.log("Task id:" + getTaskId());

		setupViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Home clear the shared numbers before the default key handling runs.
		if (KeyEvent.KEYCODE_BACK == keyCode || KeyEvent.KEYCODE_HOME == keyCode)
			serviceItems.clear();

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * One checkable row per number of the ring-once calls.
	 */
	static final class CheckableListAdapter extends ArrayAdapter {
		CheckableListAdapter(Context context, DialogActivity activity, Vector items) {
			// ArrayAdapter fills android.R.id.text1 of each row with the element's toString.
			super(context, R.layout.simple_list_item_multiple_choice, android.R.id.text1, items);
		}
	}

	/**
	 * Adds the checked numbers to the black list and closes.
	 */
	static final class YesClickListener implements View.OnClickListener {
		private final DialogActivity activity;

		YesClickListener(DialogActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			activity.countCheckedItems();
			for (Object position : activity.checkedPositions) {
				// The positions are Integer objects; the item is the vector's element at that
				// position, turned into text.
				String number = String.valueOf(activity.listView.getItemAtPosition((Integer) position));
				ContentValues values = new ContentValues();
				values.put("name", number);
				values.put("phonenumber", number);
				values.put("groupid", 11);
				// For each number, removeNumber(11, 2, number) runs before the insert of the new
				// group 11 row, whose name and number are both the number.
				contactDatabase.removeNumber(11, 2, number);
				contactDatabase.insert(values);
			}
			// Cleared only after the loop, because the numbers were read through the list's
			// adapter, which is backed by this vector.
			serviceItems.clear();
			activity.finish();
		}
	}

	static final class CancelClickListener implements View.OnClickListener {
		private final DialogActivity activity;

		CancelClickListener(DialogActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			serviceItems.clear();
			activity.finish();
		}
	}
}
