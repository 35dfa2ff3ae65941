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

import com.jallaren.cm.db.CallLogDb;
import com.jallaren.mm.R;

/**
 * Checks several blocked-call records of the "group" extra and deletes them.
 */
public class MultipleDeleteCallLog extends Activity {
	private ListView listView;
	private Button deleteButton;
	private int groupId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.two_btn_at_bottom);
		groupId = getIntent().getIntExtra("group", 1);
		((TextView) findViewById(R.id.title_3_name)).setText(R.string.delete);
		listView = (ListView) findViewById(R.id.item_list);
		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		Cursor cursor = CallLogDb.getInstance().query(groupId);
		startManagingCursor(cursor);
		listView.setAdapter(new SimpleCursorAdapter(this, R.layout.calllog_import_item, cursor,
				new String[] { "name", "phonenumber" }, new int[] { R.id.name_text, R.id.number_text }));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				deleteButton.setText(getString(R.string.delete_numbers, listView.getCheckedItemIds().length));
			}
		});
		deleteButton = (Button) findViewById(R.id.left_button);
		deleteButton.setText(R.string.delete);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				long[] ids = listView.getCheckedItemIds();
				if (ids.length == 0) {
					Toast.makeText(MultipleDeleteCallLog.this, R.string.import_select_empty, Toast.LENGTH_SHORT).show();
					return;
				}
				for (long id : ids) {
					CallLogDb.getInstance().delete(id);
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
