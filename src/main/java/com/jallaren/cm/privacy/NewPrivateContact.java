/*
 * Runs the form for adding (new_or_edit 1) or editing (2) a private contact: its phone, its name
 * and how its incoming calls are handled. Picking spinner position 3 offers the stored reply
 * messages. Picking position 2 sends users not of member type 70 or 1 to an upgrade prompt.
 * SaveClickListener checks for an empty, duplicate or changed phone and may route through dialog 1
 * or 2 before saveContact writes the row and closes the screen.
 */
package com.jallaren.cm.privacy;

import com.jallaren.cm.CloseScreenListener;
import com.jallaren.cm.CloseDialogListener;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jallaren.cm.db.BlackWhiteDb;
import com.jallaren.cm.db.SmsDB;
import com.jallaren.cm.db.StatisticsLogger;
import com.jallaren.cm.settings.AppSettings;
import com.jallaren.mm.R;

public class NewPrivateContact extends Activity implements AdapterView.OnItemSelectedListener {
    long contactId;

    EditText phoneEdit;

    EditText nameEdit;

    TextView phoneLabel;

    Spinner handleSpinner;

    private Button saveButton;

    private Button cancelButton;

    /**
     * Intent values in edit mode; originalPhone also locates the row to update and shows whether
     * the phone changed.
     */
    private String originalName;

    String originalPhone;

    private int originalHandle;

    int newOrEditMode;

    BlackWhiteDb privateDbManager;

    AppSettings userInfo;

    /**
     * Reply text picked from the list; saveContact stores it only while position 3 is selected.
     */
    String pendingValue;

    private AlertDialog confirmDialog;

    String[] smsReplies;

    /**
     * When false, the next onItemSelected call is ignored; edit mode clears it so the restored
     * selection triggers no prompt.
     */
    private boolean handleInitialized = true;

    String lastPhone = null;

    String lastName = null;

    /**
     * Setting the spinner selection here later fires onItemSelected, which is why onCreate clears
     * handleInitialized after calling it.
     */
    private void restoreFields() {
        nameEdit.setText(originalName);
        phoneEdit.setText(originalPhone);
        handleSpinner.setSelection(originalHandle);
    }

    private void showSuperMuteDialog(final int call) {
        confirmDialog = new AlertDialog.Builder(this).setTitle(R.string.super_mute_title)
                .setMessage(R.string.super_mute_message).setPositiveButton(
                        R.string.update_to_member, new UpdateMemberListener(this, call))
                .setNegativeButton(R.string.label_cancel, new CloseDialogListener())
                .create();
        confirmDialog.show();
    }

    private InputFilter phoneInputFilter = new PhoneInputFilter(this);

    private void bindViews() {
        phoneEdit = (EditText) findViewById(R.id.input_phone_number);
        phoneLabel = (TextView) findViewById(R.id.phone_number_tv);
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneEdit.setFilters(new InputFilter[] {
            phoneInputFilter
        });
        nameEdit = (EditText) findViewById(R.id.input_contact_name);
        handleSpinner = (Spinner) findViewById(R.id.spinner_handler_call);
        setupHandleSpinner();

        saveButton = (Button) findViewById(R.id.save);
        saveButton.setOnClickListener(new SaveClickListener(this));
        cancelButton = (Button) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new CloseScreenListener(this));
    }

    @Override
    protected void onCreate(Bundle icicle) {
        // The title feature is requested after super.onCreate but still before setContentView,
        // which is what the request needs.
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.new_prvate_contact);
        TextView title = (TextView) findViewById(R.id.title_3_name);

        bindViews();

        privateDbManager = BlackWhiteDb.getInstance();
        userInfo = new AppSettings();
       
        Intent intent = getIntent();
        // Any value other than 1 or 2 sets neither title nor fields; saving then treats the form
        // as a new contact.
        newOrEditMode = intent.getIntExtra("new_or_edit", 0);

        if (newOrEditMode == 1) {
            title.setText(getString(R.string.new_privacy_contact));
            originalPhone = intent.getStringExtra("contact_phone");
            if (originalPhone != null)
                phoneEdit.setText(originalPhone);

        } else if (newOrEditMode == 2) {
            title.setText(getString(R.string.private_edit_person));
            originalName = intent.getStringExtra("contact_name");
            originalPhone = intent.getStringExtra("contact_phone");
            originalHandle = intent.getIntExtra("incoming_call_handle", 0);
            restoreFields();
            // the restored selection must not trigger the selection handler
            handleInitialized = false;
        }
        StatisticsLogger.log(this, 728, new Object[0]);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            // Shown when the entered phone already belongs to a private contact.
            case 1:
                dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.new_private_contact)
                .setMessage(R.string.new_private_contact_exist)
                .setPositiveButton(R.string.edit_again,
                                new EditAgainListener(this))
                .setNegativeButton(R.string.label_cancel,
                                new CloseScreenListener(this))
                        .create();
                break;
            // Confirms a changed phone in edit mode; Cancel puts the original phone back without
            // saving.
            case 2:
                dialog = new AlertDialog.Builder(this).setTitle(R.string.remind).setMessage(
                        R.string.private_phone_change).setPositiveButton(R.string.confirm,
                        new PhoneChangeConfirmListener(this))
                        .setNegativeButton(R.string.label_cancel,
                                new PhoneChangeCancelListener(this)).create();
                break;
            default:
                break;
        }
        return dialog;
    }

    private void setupHandleSpinner() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.handle_call, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        handleSpinner.setAdapter(adapter);
        handleSpinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        if (!handleInitialized) {
            handleInitialized = true;
        } else {
            // Loads every stored reply body into smsReplies, sized from the cursor count; picking
            // one only records it, to be saved with the contact.
            if (position == 3) {
                // add sms_reply
                final SmsDB smsDb = SmsDB.getInstance();
                Cursor cursor = smsDb.getAllReplySms();
                int i = 0;
                smsReplies = new String[cursor.getCount()];
                while (cursor.moveToNext()) {
                    String body = cursor.getString(cursor.getColumnIndex("body"));
                    smsReplies[i] = body;
                    i++;
                }
                cursor.close();

                new AlertDialog.Builder(this).setTitle(R.string.sms_replay_message).setItems(
                        smsReplies, new SmsReplyItemListener(this)).create().show();
            } else if (position == 2) {
                StatisticsLogger.log(this, 729, new Object[0]);
                if ((userInfo.getMemberType() != 70)
                        && userInfo.getMemberType() != 1) {
                    StatisticsLogger.log(this, 1000, Integer.valueOf(1));
                    handleSpinner.setSelection(originalHandle);
                    showSuperMuteDialog(13);
                } 
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
    }

    /** Stores the contact (new or edited) with its call handling and auto-reply text. */
    final void saveContact() {
        // An empty name falls back to the phone: name "" with phone "12345" saves the name
        // "12345".
        String name = nameEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        if (name.length() == 0) {
            name = phone;
        }
        // In edit mode the row is found by the original phone; if none is found, or in new mode, a
        // contact is added under the current private space.
        long id = newOrEditMode == 2 ? privateDbManager.getGroupIndex(originalPhone) : -1;
        if (id == -1) {
            id = privateDbManager.addPrivateContact(name, phone, userInfo.getPrivateSpaceId());
        } else {
            privateDbManager.updateContact(5, id, name, phone);
        }
        android.content.ContentValues cv = new android.content.ContentValues();
        cv.put("handle", handleSpinner.getSelectedItemPosition());
        if (handleSpinner.getSelectedItemPosition() == 3 && pendingValue != null) {
            cv.put("reply", pendingValue);
        }
        privateDbManager.update(id, cv);
        android.widget.Toast.makeText(this, R.string.private_contact_saved, android.widget.Toast.LENGTH_SHORT).show();
        finish();
    }

    static class SaveClickListener implements View.OnClickListener {
        private final NewPrivateContact owner;

        SaveClickListener(NewPrivateContact owner) {
            this.owner = owner;
        }

        public void onClick(View v) {
            String phone = owner.phoneEdit.getText().toString().trim();
            if (phone.length() == 0) {
                android.widget.Toast.makeText(owner, R.string.private_phone_empty, android.widget.Toast.LENGTH_SHORT).show();
                return;
            }
            // Always true for a new contact; when editing, true only if the phone differs. Editing
            // without a phone change therefore skips the duplicate check, which the contact's own
            // number would fail.
            boolean changed = owner.newOrEditMode != 2 || !phone.equals(owner.originalPhone);
            // The duplicate check comes first, so an edit to a number that is already taken shows
            // dialog 1, not 2.
            if (changed && owner.privateDbManager.isPrivateContact(phone)) {
                owner.showDialog(1);
            } else if (owner.newOrEditMode == 2 && changed) {
                owner.showDialog(2);
            } else {
                owner.saveContact();
            }
        }
    }

    /** Phone field: digits and the dial characters + * # only. */
    static class PhoneInputFilter implements InputFilter {
        PhoneInputFilter(NewPrivateContact owner) {
        }

        public CharSequence filter(CharSequence source, int start, int end, android.text.Spanned dest, int dstart, int dend) {
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (Character.isDigit(c) || c == '+' || c == '*' || c == '#') {
                    kept.append(c);
                }
            }
            // Returning null keeps the typed text as it is; otherwise the filtered characters
            // replace it, so pasting "12-34" yields "1234".
            return kept.length() == end - start ? null : kept;
        }
    }

    static class UpdateMemberListener implements android.content.DialogInterface.OnClickListener {
        private final NewPrivateContact owner;
        private final int scene;

        UpdateMemberListener(NewPrivateContact owner, int scene) {
            this.owner = owner;
            this.scene = scene;
        }

        public void onClick(android.content.DialogInterface dialog, int which) {
            owner.startActivity(new Intent(owner, com.jallaren.cm.VipActivity.class)
                    .putExtra(com.jallaren.cm.VipActivity.commandIdExtra, 4108).putExtra(com.jallaren.cm.VipActivity.sceneIdExtra, scene));
        }
    }

    static class SmsReplyItemListener implements android.content.DialogInterface.OnClickListener {
        private final NewPrivateContact owner;

        SmsReplyItemListener(NewPrivateContact owner) {
            this.owner = owner;
        }

        public void onClick(android.content.DialogInterface dialog, int which) {
            // which indexes the same array the list was built from.
            owner.pendingValue = owner.smsReplies[which];
        }
    }

    static class EditAgainListener implements android.content.DialogInterface.OnClickListener {
        private final NewPrivateContact owner;

        EditAgainListener(NewPrivateContact owner) {
            this.owner = owner;
        }

        public void onClick(android.content.DialogInterface dialog, int which) {
            owner.phoneEdit.requestFocus();
        }
    }

    static class PhoneChangeConfirmListener implements android.content.DialogInterface.OnClickListener {
        private final NewPrivateContact owner;

        PhoneChangeConfirmListener(NewPrivateContact owner) {
            this.owner = owner;
        }

        public void onClick(android.content.DialogInterface dialog, int which) {
            owner.saveContact();
        }
    }

    static class PhoneChangeCancelListener implements android.content.DialogInterface.OnClickListener {
        private final NewPrivateContact owner;

        PhoneChangeCancelListener(NewPrivateContact owner) {
            this.owner = owner;
        }

        public void onClick(android.content.DialogInterface dialog, int which) {
            // Nothing is saved; the user must press save again.
            owner.phoneEdit.setText(owner.originalPhone);
        }
    }
}
