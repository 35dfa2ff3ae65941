/*
 * Saves a name and number into the system contacts, reusing the add_contact layout with values
 * prefilled from the intent's "name" and "phone" extras. On OK, save first rewrites a matching
 * group 11 row in BlackWhiteDb and the call-log rows for the number, then inserts a new raw
 * contact with a name and mobile-number row in one ContentProvider batch. The screen closes after
 * OK whether or not the batch succeeded.
 */
package com.jallaren.cm;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.RawContacts;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jallaren.cm.db.BlackWhiteDb;
import com.jallaren.cm.db.CallLogDb;
import com.jallaren.mm.R;

import java.util.ArrayList;

public class AddContactToSysActivity extends Activity {

	private EditText phoneEdit;
	private Button okButton, cancelButton;
	EditText nameEdit;

	//特别注意：勿擅自新增或改动此常量
	public final int invalidId = -2;
	public final int unsetId = -1;

	private String phone, name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.add_contact);

		setupTitleBar();

		name = getIntent().getStringExtra("name");
		// Missing extras become empty strings, so the fields always get non-null text.
		if(name == null){
			name = "";
		}

		phone = getIntent().getStringExtra("phone");
		if (phone == null) {
			phone = "";
		}

		nameEdit = (EditText) findViewById(R.id.add_name_edit);
		nameEdit.setText(name);

		phoneEdit = (EditText) findViewById(R.id.add_phone_edit);
		phoneEdit.setText(phone);
		phoneEdit.setFilters(new InputFilter[] {phoneFilter});

		okButton = (Button) findViewById(R.id.ok_button);
		cancelButton = (Button) findViewById(R.id.cancel_button);

		nameEdit.addTextChangedListener(new AddContactActivity.NameInputWatcher(this));

		okButton.setOnClickListener(okListener);
		cancelButton.setOnClickListener(cancelListener);
	}

	final void save() {
		String name = nameEdit.getText().toString().trim();
		String phone = phoneEdit.getText().toString();

		// Both local updates run before the system insert and do not depend on its outcome.
		updateExisting(name, phone);
		insertPhoneBook(name, phone);

		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		// The raw contact is the first operation, so its index is 0; the two data rows refer back
		// to the id that operation produces.
		int rawContactID = ops.size();
		ops.add(android.content.ContentProviderOperation
				.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(RawContacts.AGGREGATION_MODE, RawContacts.AGGREGATION_MODE_DISABLED)
				.build());

		ops.add(android.content.ContentProviderOperation
				.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(StructuredName.RAW_CONTACT_ID, rawContactID)
				.withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
				.withValue(StructuredName.DISPLAY_NAME, name)
				.build());

		ops.add(android.content.ContentProviderOperation
				.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(Phone.RAW_CONTACT_ID, rawContactID)
				.withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
				.withValue(Phone.TYPE, Phone.TYPE_MOBILE)
				.withValue(Phone.NUMBER, phone)
				.build());

		try {
			// On either failure only the stack trace is printed; no contact rows are written and
			// okListener still finishes the screen.
			getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	}

	private void updateExisting(String name, String phoneNumber) {
		BlackWhiteDb contactDao = BlackWhiteDb.getInstance();
		// Looks only in group 11; when a row holds this number, the first one gets the new name
		// and number.
		Cursor cursor = contactDao.queryByNumber(11, phoneNumber);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			long id = cursor.getLong(cursor.getColumnIndex("_id"));
			contactDao.updateContact(11, id, name, phoneNumber);
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	private void setupTitleBar() {
		TextView titleText = (TextView) findViewById(R.id.title_name);
		titleText.setText(R.string.add_contact_title);

		View titleBtn = findViewById(R.id.title_btn);
		titleBtn.setVisibility(View.GONE);

		View titleLeftLine = findViewById(R.id.line_left_of_btn);
		titleLeftLine.setVisibility(View.GONE);
	}

	private void insertPhoneBook(String name, String phone) {
		CallLogDb phoneLogDao = CallLogDb.getInstance();
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("phonenumber", phone);
		// Writes the name and number into every call-log row that CallLogDb.updateByNumber matches
		// by this number.
		phoneLogDao.updateByNumber(phone, values);
	}

	private final View.OnClickListener okListener = new View.OnClickListener() {
		public final void onClick(final View v) {
			save();
			finish();
		}
	};

	private final View.OnClickListener cancelListener = new View.OnClickListener() {
		public final void onClick(final View v) {
			finish();
		}
	};

	private InputFilter phoneFilter = new AddContactActivity.PhoneNumberFilter(this);
}
