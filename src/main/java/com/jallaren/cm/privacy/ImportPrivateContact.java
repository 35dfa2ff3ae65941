/*
 * Lets the user pick numbers from the call log, from SMS senders or from phone contacts and add
 * them as private contacts of the current privacy space. The source comes from the from_where
 * extra. onCreate shows a wait dialog and runs ImportTask, which loads the data on the UI thread
 * and binds a multiple-choice list. Clicking a row refuses numbers that are already private, and
 * the add button or the add menu item imports every checked row. For contacts, a search field
 * filters the list through a name query, and the add button returns the chosen names to the caller
 * with result code 23.
 */
package com.jallaren.cm.privacy;

import com.jallaren.cm.CloseScreenListener;
import com.jallaren.cm.CloseDialogListener;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallaren.ContactCounter;
import com.jallaren.ContactSyncHelper;
import com.jallaren.SmsSender;
import com.jallaren.cm.settings.AppSettings;
import com.jallaren.cm.db.BlackWhiteDb;
import com.jallaren.cm.db.SmsInfo;
import com.jallaren.mm.R;

import java.util.List;

public class ImportPrivateContact extends Activity implements TextWatcher,
		OnItemClickListener {

	private ImportTask loadTask;

	ProgressDialog progressDialog, waitDialog;

	private TextView titleView;

	ListView listView;

	Cursor cursor;

	List items;

	ListAdapter adapter;

	private Button addButton;

	private Button cancelButton;

	/**
	 * Selects which list is shown; any value other than 1, 2 or 3 starts no task and leaves the
	 * list without an adapter.
	 */
	int source = 0;

	private BlackWhiteDb contactManager;

	private AppSettings settings;

	private EditText searchEdit;

	/**
	 * Read by ImportTask to choose the loader; onCreate sets it together with source.
	 */
	int taskType;

	/**
	 * Grows by one for each row imported and is never reset in this class.
	 */
	int checkedCount = 0;

	int pendingCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list_with_double_button_at_bottom);

		contactManager = BlackWhiteDb.getInstance();
		settings = new AppSettings();
		loadTask = new ImportTask(this);

		waitDialog = new ProgressDialog(this);
		waitDialog.setProgress(1);
		waitDialog.setMessage(getString(R.string.wait));
		initViews();
		Intent intent = getIntent();
		source = intent.getIntExtra("from_where", 0);
		// 1: call log, 2: messages, 3: contacts
		if (source == 1) {
			titleView.setText(R.string.import_call_log_title);
			waitDialog.show();
			taskType = 1;
			loadTask.execute(new Integer[0]);
		} else if (source == 2) {
			titleView.setText(R.string.import_sms_title);
			waitDialog.show();
			taskType = 2;
			loadTask.execute(new Integer[0]);
		} else if (source == 3) {
			titleView.setText(R.string.import_contact_title);
			waitDialog.show();
			taskType = 3;
			loadTask.execute(new Integer[0]);
			searchEdit.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		// Only the contacts source uses a CursorAdapter; its current cursor, which may be a
		// filtered one, is closed here if still open.
		if (adapter instanceof CursorAdapter) {
			Cursor c = ((CursorAdapter) adapter).getCursor();
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		super.onDestroy();
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.item_list);
		titleView = (TextView) findViewById(R.id.title_3_name);
		addButton = (Button) findViewById(R.id.left_button);
		addButton.setText(R.string.add);
		addButton.setOnClickListener(new AddClickListener(this));
		cancelButton = (Button) findViewById(R.id.right_button);
		cancelButton.setText(R.string.cancel);
		cancelButton.setOnClickListener(new CloseScreenListener(this));
		searchEdit = (EditText) findViewById(R.id.edit);
		searchEdit.addTextChangedListener(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 1:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.new_private_contact)
					.setMessage(R.string.new_private_contact_exist)
					.setPositiveButton(R.string.confirm,
							new CloseDialogListener()).create();
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	final void loadContactsCursor() {
		cursor = new ContactCounter().queryContacts();
		// Managed by the activity, so the cursor follows the activity's lifecycle.
		startManagingCursor(cursor);
		if (cursor.getCount() == 0) {
			Toast.makeText(this, getString(R.string.no_contacts),
					Toast.LENGTH_SHORT).show();
		}
	}

	final void loadCallLogRecords() {

		items = SmsSender.getInstance(this).getContactRecords();

		// items is assigned even when the result is empty, so the adapter is still built.
		if (items.size() == 0) {
			Toast.makeText(this, getString(R.string.no_contact_record),
					Toast.LENGTH_SHORT).show();
		}

	}

	final void loadSmsRecords() {
		items = new ContactSyncHelper().getContactRecords();
		if (items.size() == 0) {
			Toast.makeText(this, getString(R.string.no_contact_record),
					Toast.LENGTH_SHORT).show();
		}
	}

	private int countChecked() {
		int count = 0;
		int itemCount = listView.getCount();
		for (int i = 0; i < itemCount; ++i) {
			if (listView.isItemChecked(i)) {
				count++;
			}
		}
		return count;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long rowId) {
		String number;

		// For contacts the row data lives in the row cursor; for the other sources it lives in
		// items, and position i matches items.get(i) because RecordAdapter adds labels in list
		// order.
		if (this.source == 3) {

			Cursor c = (Cursor) listView.getItemAtPosition(position);
			number = c.getString(c
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

		} else {

			SmsInfo smsInfo = (SmsInfo) items.get(position);
			number = smsInfo.number;

		}

		// A number that is already private cannot be chosen: the row is unchecked again and dialog
		// 1 reports that it exists.
		if (contactManager.isPrivateContact(number)) {
			showDialog(1);
			listView.setItemChecked(position, false);
		} else {
			int count = countChecked();
			if (count > 0) {
				addButton.setText(getString(R.string.add) + "(" + count + ")");
			} else {
				addButton.setText(getString(R.string.add));
			}
		}

	}

	/**
	 * Adds each checked row's name and number to the current privacy space. For contacts the
	 * positions refer to whatever cursor is bound at the moment, filtered or not.
	 */
	final void importCheckedItems() {

		int count = listView.getCount();
		for (int i = 0; i < count; ++i) {
			if (listView.isItemChecked(i)) {

				checkedCount++;

				if (source == 1 || source == 2) {
					SmsInfo smsInfo = (SmsInfo) items.get(i);
					contactManager.addPrivateContact(smsInfo.name,
							smsInfo.number, settings.getPrivacySpaceId());

				} else if (source == 3) {
					Cursor c = (Cursor) listView.getItemAtPosition(i);
					String name = c
							.getString(c
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
					String number = c
							.getString(c
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					contactManager.addPrivateContact(name, number,
							settings.getPrivacySpaceId());

				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(Menu.NONE, 4, Menu.NONE, R.string.add);
		menu.add(Menu.NONE, 6, Menu.NONE, R.string.select_none);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
		
		case 5:
			int count = listView.getCount();
			for (int i = 0; i < count; ++i) {
				listView.setItemChecked(i, true);
			}
			addButton.setText(getString(R.string.add) + "(" + count + ")");
			break;
		case 6:

			count = listView.getCount();
			for (int i = 0; i < count; ++i) {
				listView.setItemChecked(i, false);
			}
			addButton.setText(getString(R.string.add));
			break;
		// Imports the checked rows, then opens PrivacySpace instead of returning a result as the
		// add button does.
		case 4:
			if (countChecked() > 0) {
				importCheckedItems();
				Intent intent = new Intent().setClass(this,
						PrivacySpace.class);
				startActivity(intent);

			} else {
				Toast.makeText(this, R.string.no_record_selected,
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
		return true;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Filtering applies only to the contacts list, where the filter swaps in the cursor
		// returned by the query set up in ImportTask. An empty search builds the pattern %%, which
		// matches every name that is not null.
		if (adapter instanceof CursorAdapter) {
			String userEnter = getSearchText();
			((CursorAdapter) adapter).getFilter().filter(userEnter);
		}
	}

	String getSearchText() {
		return searchEdit.getText().toString();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	int getSource() {
		return source;
	}

	/**
	 * Loads the chosen source, then binds a multiple-choice list. taskType 1 is the call log and 2
	 * the SMS senders: the call log comes from ContactSyncHelper (loadSmsRecords) and the SMS
	 * senders from SmsSender (loadCallLogRecords). The loaders show toasts, so they run on the UI
	 * thread.
	 */
	static class ImportTask extends android.os.AsyncTask<Integer, Void, Integer> {
		private final ImportPrivateContact owner;

		ImportTask(ImportPrivateContact owner) {
			this.owner = owner;
		}

		/**
		 * Does no work off the UI thread and only passes taskType on, so all loading happens in
		 * onPostExecute.
		 */
		@Override
		protected Integer doInBackground(Integer... params) {
			return Integer.valueOf(owner.taskType);
		}

		@Override
		protected void onPostExecute(Integer type) {
			switch (type.intValue()) {
			case 1:
				owner.loadSmsRecords();
				owner.adapter = new RecordAdapter(owner, owner.items);
				break;
			case 2:
				owner.loadCallLogRecords();
				owner.adapter = new RecordAdapter(owner, owner.items);
				break;
			default:
				owner.loadContactsCursor();
				android.widget.SimpleCursorAdapter ca = new android.widget.SimpleCursorAdapter(owner,
						android.R.layout.simple_list_item_multiple_choice, owner.cursor,
						new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME },
						new int[] { android.R.id.text1 }, 0);
				ca.setFilterQueryProvider(new android.widget.FilterQueryProvider() {
					public Cursor runQuery(CharSequence constraint) {
						// Matches the search text anywhere in the display name, and a typed % or _
						// acts as a LIKE wildcard. The projection keeps the _id column that
						// CursorAdapter needs.
						return owner.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								new String[] { "_id", ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
										ContactsContract.CommonDataKinds.Phone.NUMBER },
								ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE ?",
								new String[] { "%" + constraint + "%" }, null);
					}
				});
				owner.adapter = ca;
				break;
			}
			// Multiple choice is set for every source, and the wait dialog closes only after the
			// adapter is bound.
			owner.listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			owner.listView.setAdapter(owner.adapter);
			owner.listView.setOnItemClickListener(owner);
			owner.waitDialog.dismiss();
		}
	}

	/** Name (or number) rows of call-log or SMS records. */
	static class RecordAdapter extends android.widget.ArrayAdapter<String> {
		RecordAdapter(ImportPrivateContact owner, List items) {
			super(owner, android.R.layout.simple_list_item_multiple_choice);
			for (Object o : items) {
				SmsInfo info = (SmsInfo) o;
				// Shows the number alone when there is no name, otherwise the name, two spaces and
				// the number, as in "Ann  555".
				add(info.name == null || info.name.length() == 0 ? info.number : info.name + "  " + info.number);
			}
		}
	}

	/** Imports the checked rows and goes back to the space with their names. */
	static class AddClickListener implements View.OnClickListener {
		private final ImportPrivateContact owner;

		AddClickListener(ImportPrivateContact owner) {
			this.owner = owner;
		}

		/**
		 * Labels are gathered first, so nothing is imported when no row is checked. For contacts
		 * each label is the display name; for the other sources it is the RecordAdapter text.
		 */
		public void onClick(View v) {
			int count = owner.listView.getCount();
			java.util.ArrayList<String> names = new java.util.ArrayList<String>();
			for (int i = 0; i < count; i++) {
				if (owner.listView.isItemChecked(i)) {
					Object item = owner.listView.getItemAtPosition(i);
					names.add(item instanceof Cursor ? ((Cursor) item).getString(((Cursor) item)
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)) : String.valueOf(item));
				}
			}
			if (names.isEmpty()) {
				Toast.makeText(owner, R.string.no_record_selected, Toast.LENGTH_SHORT).show();
				return;
			}
			owner.importCheckedItems();
			// The caller receives the labels as a String array under contact_name, with result
			// code 23.
			owner.setResult(23, new Intent().putExtra("contact_name", names.toArray(new String[names.size()])));
			owner.finish();
		}
	}
}
