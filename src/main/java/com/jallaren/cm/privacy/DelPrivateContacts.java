/*
 * Lists the private contacts of the current privacy space, each with its last SMS and call, and
 * lets the user check rows and delete them. The delete button asks for confirmation through dialog
 * 1, and confirming opens progress dialog 2. Building that dialog starts a DeleteThread, which
 * reports through PrivateContactsHandler; when the work is done, the handler closes the dialog and
 * reloads the list. The list is also reloaded on every resume.
 */
package com.jallaren.cm.privacy;

import com.jallaren.cm.CloseScreenListener;
import com.jallaren.cm.CloseDialogListener;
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

import com.jallaren.cm.settings.AppSettings;
import com.jallaren.cm.db.BlackWhiteDb;
import com.jallaren.cm.db.CallLogDb;
import com.jallaren.cm.db.SmsDB;
import com.jallaren.mm.R;

import java.util.Collections;
import java.util.List;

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

	/**
	 * Set just before dialog 1 is shown, because the dialog reads it only when it is built.
	 */
	String confirmMessage = null;

	/**
	 * Created along with the activity on the main thread, so its messages are handled there and
	 * can safely update views.
	 */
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
		rightButton.setOnClickListener(new CloseScreenListener(this));

	}

	@Override
	protected void onResume() {
		super.onResume();
		loadContacts();
	}

	/**
	 * An empty result still gets an adapter, so the list shows nothing after the toast.
	 * DeleteThread maps checked position i back to contacts.get(i) of this sorted list.
	 */
	private void loadContacts() {
		contacts = contactManager.getPrivateContacts(settings.getPrivacySpaceId());
		if (contacts.size() == 0) {
			Toast.makeText(this, R.string.private_contacts_empty,
					Toast.LENGTH_SHORT).show();

		}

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
							new CloseDialogListener()).create();
			break;
		case 2:
			progressDialog = new ProgressDialog(this);
			// Counted here so the first progress text reads 1/N before the thread has reported
			// anything.
			selectedCount = countChecked();
			progressDialog.setMessage(getString(
					R.string.del_private_contact_process, "1/" + selectedCount));
			// The thread starts only when the dialog is built. The handler removes dialog 2 when
			// finished, so the next confirmation builds the dialog again and starts a new thread.
			new DeleteThread(this).start();
			dialog = progressDialog;
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	private int selectedCount;

	/**
	 * Only refreshes the delete label with the checked count; the ListView toggles the check
	 * itself.
	 */
	@Override
	public void onItemClick(android.widget.AdapterView<?> parent, View view,
			int position, long id) {
		int count = countChecked();
		if (count > 0) {
			deleteButton.setText(getString(R.string.delete) + "(" + count + ")");
		} else {
			deleteButton.setText(getString(R.string.delete));
		}
	}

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

	static class PrivateContactAdapter extends PrivacySpace.PrivacyContactAdapter {
		PrivateContactAdapter(android.content.Context context, List contacts, int mode, Handler handler) {
			super(context, contacts, mode, handler);
		}
	}

	static class ContactComparator extends PrivacySpace.ContactComparator {
	}

	/** what 1: progress (arg1 of arg2); what 2: done. */
	static class PrivateContactsHandler extends Handler {
		private final DelPrivateContacts owner;

		PrivateContactsHandler(DelPrivateContacts owner) {
			this.owner = owner;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			// For 3 chosen contacts the text moves through 1/3, 2/3 and 3/3, each sent just before
			// that contact is deleted.
			if (msg.what == 1) {
				if (owner.progressDialog != null) {
					owner.progressDialog.setMessage(owner.getString(R.string.del_private_contact_process, msg.arg1 + "/" + msg.arg2));
				}
			} else {
				owner.removeDialog(2);
				owner.deleteButton.setText(R.string.delete);
				Toast.makeText(owner, R.string.del_contact_success, Toast.LENGTH_SHORT).show();
				owner.loadContacts();
			}
		}
	}

	/** Deletes the checked contacts with their private SMS and calls. */
	static class DeleteThread extends Thread {
		private final DelPrivateContacts owner;
		private final java.util.ArrayList<com.jallaren.cm.db.SmsInfo> chosen = new java.util.ArrayList<com.jallaren.cm.db.SmsInfo>();

		DeleteThread(DelPrivateContacts owner) {
			this.owner = owner;
			// Checked positions are read here, on the UI thread inside onCreateDialog, so run
			// never touches the ListView.
			for (int i = 0; i < owner.contactList.getCount(); i++) {
				if (owner.contactList.isItemChecked(i)) {
					chosen.add((com.jallaren.cm.db.SmsInfo) owner.contacts.get(i));
				}
			}
		}

		@Override
		public void run() {
			for (int i = 0; i < chosen.size(); i++) {
				owner.handler.sendMessage(owner.handler.obtainMessage(1, i + 1, chosen.size()));
				PrivacySpace.deletePrivateContact(owner.contactManager, owner.smsDB, owner.contactStore, chosen.get(i));
			}
			owner.handler.sendEmptyMessage(2);
		}
	}

	/** The delete button: asks to confirm when rows are checked. */
	static class LeftButtonListener implements View.OnClickListener {
		private final DelPrivateContacts owner;

		LeftButtonListener(DelPrivateContacts owner) {
			this.owner = owner;
		}

		public void onClick(View v) {
			int count = owner.countChecked();
			if (count == 0) {
				Toast.makeText(owner, R.string.no_record_selected, Toast.LENGTH_SHORT).show();
				return;
			}
			owner.confirmMessage = owner.getString(R.string.delete_chosen_private_count, count);
			// Removing the dialog first drops the cached one, so it is rebuilt with the new count
			// in confirmMessage.
			owner.removeDialog(1);
			owner.showDialog(1);
		}
	}

	/** Checks all rows, or clears them when all are checked. */
	static class CenterButtonListener implements View.OnClickListener {
		private final DelPrivateContacts owner;

		CenterButtonListener(DelPrivateContacts owner) {
			this.owner = owner;
		}

		public void onClick(View v) {
			int total = owner.contactList.getCount();
			// If any row is unchecked, every row gets checked; only when all rows are already
			// checked are they cleared. With 5 rows and 3 checked, all 5 end up checked and the
			// label shows 5.
			boolean all = owner.countChecked() < total;
			for (int i = 0; i < total; i++) {
				owner.contactList.setItemChecked(i, all);
			}
			// Calls onItemClick only to refresh the delete label; the position and id passed are
			// not used.
			owner.onItemClick(owner.contactList, v, 0, 0);
		}
	}

	static class ConfirmDialogListener implements android.content.DialogInterface.OnClickListener {
		private final DelPrivateContacts owner;

		ConfirmDialogListener(DelPrivateContacts owner) {
			this.owner = owner;
		}

		public void onClick(android.content.DialogInterface dialog, int which) {
			owner.showDialog(2);
		}
	}
}
