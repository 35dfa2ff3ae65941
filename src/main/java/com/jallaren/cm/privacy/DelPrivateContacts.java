package com.jallaren.cm.privacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallaren.cm.common.AppSettings;
import com.jallaren.cm.db.BlackWhiteDb;
import com.jallaren.cm.db.CallLogDb;
import com.jallaren.cm.db.SmsDB;
import com.jallaren.mm.R;

import java.util.Collections;
import java.util.List;

/**
 * Lists the current privacy space's private contacts for multi-selection. Dialog 1 asks for
 * confirmation; dialog 2 shows progress and starts the deletion thread.
 */
public class DelPrivateContacts extends Activity implements
		OnItemClickListener {

	private Button deleteButton, centerButton, rightButton;

	private CallLogDb contactStore;

	private SmsDB smsDB;

	List contacts;

	ListView contactList;

	BlackWhiteDb contactManager;

	AppSettings settings;

	ProgressDialog progressDialog;

	String confirmMessage = null;

	Handler handler = new PrivateContactsHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.del_private_contact);
		smsDB = SmsDB.getInstance();
		contactStore = CallLogDb.getInstance();
		contactManager = BlackWhiteDb.getInstance();
		settings = new AppSettings();
		initViews();
	}

	private void initViews() {
		((TextView) findViewById(R.id.title_3_name))
				.setText(R.string.delete_private);

		contactList = (ListView) findViewById(R.id.privacy_space_list);
		contactList.setCacheColorHint(0);
		contactList.setItemsCanFocus(false);
		contactList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		contactList.setOnItemClickListener(this);
		deleteButton = (Button) findViewById(R.id.left_button);
		deleteButton.setOnClickListener(new LeftButtonListener(this));
		centerButton = (Button) findViewById(R.id.center_button);
		centerButton.setOnClickListener(new CenterButtonListener(this));
		rightButton = (Button) findViewById(R.id.right_button);
		rightButton.setOnClickListener(new RightButtonListener(this));

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume. The new adapter also drops all checked marks.
		loadContacts();
	}

	private void loadContacts() {
		contacts = contactManager.getPrivateContacts(settings.getPrivacySpaceId());
		// An empty list only shows a toast and is still bound below.
		if (contacts.size() == 0) {
			Toast.makeText(this, R.string.private_contacts_empty,
					Toast.LENGTH_SHORT).show();

		}

		// Last message and last call are attached before sorting and binding.
		smsDB.setLasetSmsByPrivateContact(contacts);
		contactStore.setLastCallByPrivateContact(contacts);
		Collections.sort(contacts, new ContactComparator());
		PrivateContactAdapter adapter = new PrivateContactAdapter(this,
				contacts, 2, new Handler());
		contactList.setAdapter(adapter);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 1:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.delete)
					.setMessage(confirmMessage)
					.setPositiveButton(R.string.confirm,
							new ConfirmDialogListener(this))
					.setNegativeButton(R.string.label_cancel,
							new CancelDialogListener(this)).create();
			break;
		case 2:
			progressDialog = new ProgressDialog(this);
			// The count is taken when the dialog is built. Managed dialogs are built once per id
			// until removed, so a later showDialog(2) reuses the dialog and starts no new thread.
			selectedCount = countChecked();
			progressDialog.setMessage(getString(
					R.string.del_private_contact_process, "1/" + selectedCount));
			new DeleteThread(this).start();
			dialog = progressDialog;
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	private int selectedCount;

	@Override
	public void onItemClick(android.widget.AdapterView<?> parent, View view,
			int position, long id) {
		// Recounted on every click, so the label always matches the checked state.
		int count = countChecked();
		if (count > 0) {
			deleteButton.setText(getString(R.string.delete) + "(" + count + ")");
		} else {
			deleteButton.setText(getString(R.string.delete));
		}
	}

	/**
	 * Scans every position. An empty list gives 0.
	 */
	final int countChecked() {
		int count = 0;
		int itemCount = contactList.getCount();
		for (int i = 0; i < itemCount; ++i) {
			if (contactList.isItemChecked(i)) {
				count++;
			}
		}
		return count;
	}
}
