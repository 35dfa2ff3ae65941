package com.jallaren.cm;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.jallaren.cm.db.SmsDB;
import com.jallaren.mm.R;

/**
 * Checks several senders of the spam box and deletes all their messages.
 */
public class MultipleDeleteList extends Activity {
	private ListView listView;
	private Button deleteButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.two_btn_at_bottom);
		((TextView) findViewById(R.id.title_3_name)).setText(R.string.delete_spam_sms_title);
		listView = (ListView) findViewById(R.id.item_list);
		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		Cursor cursor = SmsDB.getInstance().getGroupSmsAndGroupByThreadID(0);
		startManagingCursor(cursor);
		listView.setAdapter(new SimpleCursorAdapter(this, R.layout.blackwhite_import_item, cursor,
				new String[] { "address", "body" }, new int[] { R.id.name_text, R.id.number_text }));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				deleteButton.setText(getString(R.string.delete_numbers, listView.getCheckedItemIds().length));
			}
		});
		deleteButton = (Button) findViewById(R.id.left_button);
		deleteButton.setText(R.string.delete);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int count = listView.getCount();
				int deleted = 0;
				for (int i = 0; i < count; i++) {
					if (listView.isItemChecked(i)) {
						Cursor c = (Cursor) listView.getItemAtPosition(i);
						SmsDB.getInstance().deleteGroupSmsByPhone(0, c.getString(c.getColumnIndex("address")));
						deleted++;
					}
				}
				if (deleted == 0) {
					Toast.makeText(MultipleDeleteList.this, R.string.import_select_empty, Toast.LENGTH_SHORT).show();
					return;
				}
				finish();
			}
		});
		Button cancelButton = (Button) findViewById(R.id.right_button);
		cancelButton.setText(R.string.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
