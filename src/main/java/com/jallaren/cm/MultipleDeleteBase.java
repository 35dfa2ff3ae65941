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

import com.jallaren.mm.R;

/**
 * Checkable rows (two columns of a cursor) with delete and cancel buttons at the bottom.
 */
abstract class MultipleDeleteBase extends Activity {
	ListView listView;
	private Button deleteButton;
	private final int titleRes;
	private final int itemLayout;
	private final String[] columns;

	MultipleDeleteBase(int titleRes, int itemLayout, String... columns) {
		this.titleRes = titleRes;
		this.itemLayout = itemLayout;
		this.columns = columns;
	}

	int titleRes() {
		return titleRes;
	}

	abstract Cursor query();

	/** Deletes the checked rows; false when none was checked. */
	abstract boolean deleteChecked();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.two_btn_at_bottom);
		((TextView) findViewById(R.id.title_3_name)).setText(titleRes());
		listView = (ListView) findViewById(R.id.item_list);
		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		Cursor cursor = query();
		startManagingCursor(cursor);
		listView.setAdapter(new SimpleCursorAdapter(this, itemLayout, cursor, columns, new int[] { R.id.name_text, R.id.number_text }));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				deleteButton.setText(getString(R.string.delete_numbers, listView.getCheckedItemIds().length));
			}
		});
		deleteButton = (Button) findViewById(R.id.left_button);
		deleteButton.setText(R.string.delete);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!deleteChecked()) {
					Toast.makeText(MultipleDeleteBase.this, R.string.import_select_empty, Toast.LENGTH_SHORT).show();
					return;
				}
				finish();
			}
		});
		Button cancelButton = (Button) findViewById(R.id.right_button);
		cancelButton.setText(R.string.cancel);
		cancelButton.setOnClickListener(new CloseScreenListener(this));
	}
}
