package com.jallaren.cm.privacy;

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
import com.jallaren.cm.common.AppSettings;
import com.jallaren.cm.db.BlackWhiteDb;
import com.jallaren.cm.db.SmsInfo;
import com.jallaren.mm.R;

import java.util.List;

/**
 * Imports numbers into the privacy space from the call log (1), messages (2) or contacts (3),
 * chosen by the "from_where" extra.
 */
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

	int source = 0;

	private BlackWhiteDb contactManager;

	private AppSettings settings;

	private EditText searchEdit;

	int taskType;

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
		// Any other value leaves the title unchanged, starts no load and leaves the list empty.
		source = intent.getIntExtra("from_where", 0);
		// 1: call log, 2: messages, 3: contacts
		if (source == 1) {
			titleView.setText(R.string.import_call_log_title);
			waitDialog.show();
			taskType = 1;
			// An AsyncTask runs only once, so each branch executes the task created in this
			// onCreate. taskType tells the task which loader to use.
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
			// The search box appears only for contacts, since filtering works only on a
			// CursorAdapter.
			searchEdit.setVisibility(View.VISIBLE);
		}
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.item_list);
		titleView = (TextView) findViewById(R.id.title_3_name);
		addButton = (Button) findViewById(R.id.left_button);
		addButton.setText(R.string.add);
		addButton.setOnClickListener(new AddClickListener(this));
		cancelButton = (Button) findViewById(R.id.right_button);
		cancelButton.setText(R.string.cancel);
		cancelButton.setOnClickListener(new CancelClickListener2(this));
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
							new ExistDialogListener(this)).create();
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	final void loadContactsCursor() {
		cursor = new ContactCounter().queryContacts();
		// The activity manages the cursor across its lifecycle.
		startManagingCursor(cursor);
		if (cursor.getCount() == 0) {
			Toast.makeText(this, getString(R.string.no_contacts),
					Toast.LENGTH_SHORT).show();
		}
	}

	final void loadCallLogRecords() {

		items = SmsSender.getInstance(this).getContactRecords();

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

		if (this.source == 3) {

			// For contacts the item is a cursor moved to the clicked row. Otherwise the position
			// must index items in the same order.
			Cursor c = (Cursor) listView.getItemAtPosition(position);
			number = c.getString(c
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

		} else {

			SmsInfo smsInfo = (SmsInfo) items.get(position);
			number = smsInfo.number;

		}

		// An already private number is unchecked again. That undoes the click's toggle, so the
		// label keeps its old count.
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
	 * checkedCount adds to its earlier value on each call and is never reset here.
	 */
	final void importCheckedItems() {

		int count = listView.getCount();
		for (int i = 0; i < count; ++i) {
			if (listView.isItemChecked(i)) {

				checkedCount++;

				if (source == 1 || source == 2) {
					// Positions index items directly, so the list must show items unfiltered and
					// in order.
					SmsInfo smsInfo = (SmsInfo) items.get(i);
					contactManager.addPrivateContact(smsInfo.name,
							smsInfo.number, settings.getPrivacySpaceId());

				} else if (source == 3) {
					// Under an active filter, positions refer to the filtered cursor.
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
			// The label shows the total row count, since every row is now checked.
			addButton.setText(getString(R.string.add) + "(" + count + ")");
			break;
		case 6:

			count = listView.getCount();
			for (int i = 0; i < count; ++i) {
				listView.setItemChecked(i, false);
			}
			addButton.setText(getString(R.string.add));
			break;
		case 4:
			// Nothing is imported without a checked row. After import PrivacySpace opens, and this
			// activity is not finished.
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
		// Record lists are not CursorAdapters, so typed text is ignored for them.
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
}
