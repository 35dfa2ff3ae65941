/*
 * Shows the contacts of the current private space, each with its latest private SMS or call,
 * newest first, and runs the actions on them: open a conversation, call, edit, restore to the
 * phone, delete, and add by hand or by import. loadContacts rebuilds the list from BlackWhiteDb,
 * SmsDB and CallLogDb and runs again after changes. UIHandler is registered with the SMS and call
 * stores from onCreate to onDestroy; it reloads at once while the screen is resumed and otherwise
 * sets refreshPending for the delayed runnables posted on resume. Dialogs are managed by id; the
 * long-press menu and the dialogs it opens read selectedContact, which onItemLongClick must set
 * first.
 */
package com.jallaren.cm.privacy;

import com.jallaren.cm.CloseScreenListener;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallaren.ContactCounter;
import com.jallaren.ContactSyncHelper;
import com.jallaren.SmsSender;
import com.jallaren.cm.db.BlackWhiteDb;
import com.jallaren.cm.db.CallLogDb;
import com.jallaren.cm.db.SmsDB;
import com.jallaren.cm.db.SmsInfo;
import com.jallaren.cm.db.StatisticsLogger;
import com.jallaren.cm.settings.AppSettings;
import com.jallaren.mm.R;

import java.util.Collections;
import java.util.List;

public class PrivacySpace extends Activity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * Managed dialog ids passed to showDialog and switched on in onCreateDialog.
     */
    public static final int SHOW_CONFIRM_DIALOG = 1;

    public static final int DELETE_CONFIRM_DIALOG = 2;

    public static final int ADD_TYPE_DIALOG = 3;

    public static final int NO_DATA_DIALOG = 4;

    public static final int RESTORE_ONE_CONTACT_DIALOG = 5;

    public static final int RESTORE_FROM_SYS_DONE_DIALOG = 6;

    public static final int DEL_TO_SYS_DONE_DIALOG = 7;

    public static final int PRIVATE_OPEN_TIPS = 8;

    /**
     * Row index of the last long press; the operation menu uses it to replay a normal click.
     */
    int selectedPosition;

    ProgressDialog deleteProgress;

    ProgressDialog importProgress;

    ListView privacyListView;

    boolean contactsLoaded = false;

    boolean listReady = false;

    /**
     * True only from the end of onResume until onPause; UIHandler and the delayed runnables check
     * it before reloading the list.
     */
    boolean resumed = false;

    /**
     * The same list object the adapter shows, so a click position indexes it directly.
     */
    List privateContacts;

    SmsInfo selectedContact;

    /**
     * 0 means phone contacts, 1 the call log, 2 SMS; it selects the no-data message.
     */
    int emptyDataType;

    /**
     * Set when a store change arrives while paused, or by ResumeRefreshRunnable; a delayed
     * runnable clears it when it reloads.
     */
    boolean refreshPending = false;

    ImageView addContactButton;

    ImageView spaceStatusIcon;

    ContactSyncHelper keyHelper;

    ContactCounter contactHelper;

    SmsDB smsDb;

    CallLogDb conversationDb;

    AppSettings appSettings;

    BlackWhiteDb contactDb;

    SmsSender sessionHelper;

    /**
     * Registered as an observer of SmsDB and CallLogDb in onCreate and unregistered in onDestroy.
     */
    Handler uiHandler = new UIHandler(this);

    BackPressListener keyActionHandler = null;

    View.OnClickListener addClickListener = new AddContactButtonListener(this);

    View.OnClickListener openClickListener = new SpaceStatusClickListener(this);

    /**
     * Built fresh on each call, unlike the managed NO_DATA_DIALOG, so the message always follows
     * the current emptyDataType. A value outside 0 to 2 gives a dialog with no message.
     */
    public void showNoDataDialog() {
        String info = null;
        switch (emptyDataType) {
            case 0:
                info = this.getString(R.string.msg_no_phone_contact);
                break;
            case 1:
                info = this.getString(R.string.msg_no_calllog);
                break;
            case 2:
                info = this.getString(R.string.msg_no_sms);
                break;
            default:
                break;
        }
        new AlertDialog.Builder(PrivacySpace.this).setTitle(R.string.title_no_data)
                .setMessage(info).setPositiveButton(R.string.continue_add,
                        new NoDataAddListener(this)).setNegativeButton(
                        R.string.label_cancel,
                        new DismissListener(this)).create().show();
    }

    final void loadContacts() {
        // The latest SMS and call are filled in first, and the sort then runs on each entry's
        // date; for example, dates 300, 100 and 200 end up as 300, 200, 100. A new adapter in mode
        // 1, which hides the check marks, replaces the old one.
        privateContacts = contactDb.getPrivateContacts(appSettings.getPrivateSpaceId());
        // set latest sms in it:
        smsDb.setLasetSmsByPrivateContact(privateContacts);
        conversationDb.setLastCallByPrivateContact(privateContacts);
        Collections.sort(privateContacts, new ContactComparator());
        PrivacyContactAdapter adapter = new PrivacyContactAdapter(this, privateContacts,
                1, uiHandler);
        privacyListView.setAdapter(adapter);
    }

    /**
     * The positive button opens the upgrade page with this scene id; the negative button only
     * dismisses and clears restoreRequested.
     */
    final void showConfirmDialog(int which, String title, String info, String buttonText) {
        new AlertDialog.Builder(PrivacySpace.this).setTitle(title)
                .setMessage(info).setPositiveButton(
                        buttonText,
                        new ConfirmPositiveListener(this, which)).setNegativeButton(R.string.label_cancel,
                        new DismissListener(this)).create().show();

    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Only position is used, so ContactOperationListener can call this with a null parent and
        // view.
        StatisticsLogger.logEvent(this, 711);
        SmsInfo sc = (SmsInfo)privateContacts.get(position);
        Intent intent = new Intent(PrivacySpace.this, PrivacyConversation.class);
        intent.putExtra("name", sc.name);
        intent.putExtra("phone", sc.number);
        intent.putExtra("photo_id", sc.photoId);
        intent.putExtra("incoming_call_handle", sc.incomingCallHandle);
        PrivacySpace.this.startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        // Stored before showDialog because onCreateDialog titles the menu with this contact's
        // name. The menu is removed after each use, so the next long press builds it again with
        // the new name.
        selectedPosition = position;
        selectedContact = (SmsInfo)privateContacts.get(position);
        showDialog(SHOW_CONFIRM_DIALOG);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyActionHandler != null) {
            // Any key press cancels a pending back-key task, if there is one.
            keyActionHandler.cancel();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = false;
        // For user type 32 with at least one private contact, Back shows PRIVATE_OPEN_TIPS and
        // returns true, so the default Back handling does not run; every other key or case falls
        // through. The contact count is read from the database on each Back release, not from the
        // loaded list.
        if (KeyEvent.KEYCODE_BACK == keyCode
                && appSettings.getUserType() == 32
                && contactDb.getPrivateContacts(appSettings.getPrivateSpaceId()).size() > 0) {

            PrivacySpace.this.showDialog(PRIVATE_OPEN_TIPS);
            ret = true;

        } else {
            ret = super.onKeyUp(keyCode, event);
        }
        return ret;

    }

    /**
     * Names returned from an import; filled only when the result code is 23.
     */
    String[] contactNames;

    private Bundle resultExtras;

    private Bundle intentExtras;

    @Override
    protected Dialog onCreateDialog(int id) {

        // Android calls this once per id and keeps the dialog until removeDialog is called. Only
        // SHOW_CONFIRM_DIALOG is removed in this class, so the others keep what they had when
        // first built, including the NO_DATA_DIALOG message chosen by the emptyDataType of that
        // moment.
        Dialog ret = null;
        String info = null;
        switch (id) {
            case SHOW_CONFIRM_DIALOG:
                // Returns null when no contact has been long-pressed yet.
                if (selectedContact == null) {
                    break;
                }
                ret = new AlertDialog.Builder(PrivacySpace.this).setTitle(
                        selectedContact.name).setOnCancelListener(
                        new CancelDialogListener(this)).setItems(
                        R.array.private_contact_operation, new ContactOperationListener(this))
                        .create();
                break;

            case DELETE_CONFIRM_DIALOG:
                // OK deletes selectedContact with its private SMS and calls, then reloads the
                // list.
                ret = new AlertDialog.Builder(PrivacySpace.this).setTitle(
                        R.string.delete).setMessage(R.string.delete_chosen_private)
                        .setPositiveButton(R.string.confirm,
                                new DeleteConfirmOkListener(this))
                        .setNegativeButton(R.string.label_cancel,
                                new DismissListener(this)).create();
                break;
            case ADD_TYPE_DIALOG:
                ret = new AlertDialog.Builder(PrivacySpace.this).setTitle(
                        R.string.new_private_contact).setItems(
                        R.array.private_contact_add_list_new,
                        new AddContactMethodListener(this)).create();

                break;
            case NO_DATA_DIALOG:
                switch (emptyDataType) {
                    case 0:
                        info = this.getString(R.string.msg_no_phone_contact);
                        break;
                    case 1:
                        info = this.getString(R.string.msg_no_calllog);
                        break;
                    case 2:
                        info = this.getString(R.string.msg_no_sms);
                        break;
                    default:
                        break;
                }

                ret = new AlertDialog.Builder(PrivacySpace.this).setTitle(
                        R.string.title_no_data).setMessage(info).setPositiveButton(
                        R.string.continue_add, new NoDataAddListener(this)).setNegativeButton(
                        R.string.label_cancel, new DismissListener(this)).create();
                break;
            case RESTORE_ONE_CONTACT_DIALOG:
                // RestoreOkListener does nothing when no contact is selected.
                ret = new AlertDialog.Builder(PrivacySpace.this).setTitle(
                        R.string.restore_to_sys_title).setMessage(
                        R.string.restore_one_to_sys_msg).setPositiveButton(
                        R.string.confirm, new RestoreOkListener(this))

                .setNegativeButton(R.string.label_cancel, new DismissListener(this))
                        .create();
                break;
            case RESTORE_FROM_SYS_DONE_DIALOG:
                // Shown by onActivityResult after an import; OK reloads the list so the imported
                // contacts appear.
                ret = new AlertDialog.Builder(PrivacySpace.this).setTitle(
                        R.string.import_contact_success).setMessage(
                        R.string.import_contact_success_message).setPositiveButton(
                        R.string.confirm, new DeleteSuccessOkListener(this))
                        .setNegativeButton(R.string.label_cancel,
                                new DismissListener(this)).create();
                break;

            case DEL_TO_SYS_DONE_DIALOG:
                ret = new AlertDialog.Builder(PrivacySpace.this).setTitle(
                        R.string.del_contact_success).setMessage(
                        R.string.del_contact_success_message).setPositiveButton(
                        R.string.confirm, new DeleteSuccessOkListener(this)).create();
                break;

            case PRIVATE_OPEN_TIPS:
                // OK opens the upgrade page with scene 1; Cancel is handled by
                // CloseScreenListener.
                ret = new AlertDialog.Builder(PrivacySpace.this).setTitle(
                        R.string.private_space_not_use).setMessage(
                        R.string.private_open_tips).setPositiveButton(R.string.label_ok,
                        new PrivateOpenOkListener(this)).setNegativeButton(
                        R.string.label_cancel, new CloseScreenListener(this)).create();
                break;
        }
        return ret;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The ids FIRST, FIRST+1, FIRST+2 and FIRST+4 match the cases in onOptionsItemSelected.
        menu.add(0, Menu.FIRST, 0, R.string.new_private_contact).setIcon(
                R.drawable.ic_menu_add);
        menu.add(0, Menu.FIRST + 1, 0, R.string.new_privacy_space).setIcon(
                R.drawable.ic_menu_space_create);

        menu.add(0, Menu.FIRST + 2, 0, R.string.delete_private).setIcon(
                R.drawable.ic_menu_delete);
        menu.add(0, Menu.FIRST + 4, 0, R.string.private_space_set).setIcon(
                R.drawable.ic_menu_space_setting);
        return true;
    }

    /**
     * Set when the restore dialog is opened from the menu, and cleared by a dismiss or a finished
     * restore.
     */
    boolean restoreRequested = false;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        Intent intent;
        switch (item.getItemId()) {
            case Menu.FIRST:
                StatisticsLogger.logEvent(this, 706);
                this.showDialog(ADD_TYPE_DIALOG);
                break;

            case Menu.FIRST + 1:
                // The event records the user type. Types 70 and 1 go straight to KeyBoard step 5;
                // other types are logged again with event 1000 and get the upgrade prompt with
                // scene 14.
                StatisticsLogger.logEvent(this, 707,
                        Integer.valueOf(appSettings.getUserType()));
                if (appSettings.getUserType() == 70
                        || appSettings.getUserType() == 1) {
                    intent = new Intent(this, KeyBoard.class);
                    intent.putExtra(KeyBoard.currentStepKey, 5);
                    this.startActivity(intent);
                } else {
                    StatisticsLogger.logEvent(this, 1000,
                            Integer.valueOf(1));
                    this.showConfirmDialog(14,
                            this.getString(R.string.create_private_title),
                            this.getString(R.string.create_private_message),
                            this.getString(R.string.update_to_member));

                }

                break;

            case Menu.FIRST + 2:
                StatisticsLogger.logEvent(this, 709);
                // Deletion happens on another screen; the list reloads in onResume when the user
                // comes back.
                intent = new Intent(PrivacySpace.this, DelPrivateContacts.class);
                startActivity(intent);
                break;
            case Menu.FIRST + 3:
                StatisticsLogger.logEvent(this, 708);
                showDialog(RESTORE_ONE_CONTACT_DIALOG);
                restoreRequested = true;

                break;

            case Menu.FIRST + 4:
                StatisticsLogger.logEvent(this, 710);
                // On return, onResume reloads the list and redraws the status icon from the mode,
                // which may have changed on that screen.
                intent = new Intent(PrivacySpace.this, PrivacySetActivity.class);
                startActivity(intent);

                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle icicle) {
        // Must come before setContentView, because window features cannot be requested after
        // content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(icicle);
        setContentView(R.layout.privacy_space);
        keyHelper = new ContactSyncHelper();
        sessionHelper = new SmsSender();

        smsDb = SmsDB.getInstance();

        // Because the handler stays registered while paused, changes still reach it in that state
        // and are recorded in refreshPending.
        smsDb.registerObserver(uiHandler);
        conversationDb = CallLogDb.getInstance();
        contactHelper = new ContactCounter();
        conversationDb.registerObserver(uiHandler);
        contactDb = BlackWhiteDb.getInstance();
        appSettings = new AppSettings();
        privacyListView = (ListView)findViewById(R.id.privacy_space_list);
        privacyListView.setCacheColorHint(0);
        privacyListView.setOnItemClickListener(this);
        privacyListView.setOnItemLongClickListener(this);
        contactsLoaded = true;
        listReady = true;
        // Counts this space's contacts for the 701 event, which also records the user type and the
        // mode as 1 or 0.
        int pri = contactDb.getPrivateContacts(appSettings.getPrivateSpaceId()).size();

        int status = appSettings.isPrivacyModeEnabled() ? 1 : 0;
        StatisticsLogger.logEvent(this, 701,
                Integer.valueOf(appSettings.getUserType()), Integer.valueOf(status),
                Integer.valueOf(pri));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 23 with extras means an import finished: the names are kept in contactNames
        // and the done dialog is shown. Other results are ignored.
        if (resultCode == 23) {
            resultExtras = data.getExtras();
            intentExtras = data.getExtras();
            if (resultExtras != null) {
                contactNames = intentExtras.getStringArray("contact_name");
                this.showDialog(RESTORE_FROM_SYS_DONE_DIALOG);
            }
        }
    }

    /**
     * Runs on every resume, so the listeners are set again each time and a new DelayedLoadRunnable
     * is posted each time; it reloads after 500 ms only if a change arrived while the screen was
     * paused.
     */
    private void initViews() {
        ImageView cmlogo = (ImageView)this.findViewById(R.id.space_logo);
        cmlogo.setBackgroundResource(R.drawable.cm_logo);
        TextView actName = (TextView)this.findViewById(R.id.activity_name);
        actName.setText(R.string.private_space);

        addContactButton = (ImageView)this.findViewById(R.id.add_privacy_contact);
        addContactButton.setBackgroundResource(R.drawable.private_add_contacts_selector);

        spaceStatusIcon = (ImageView)this.findViewById(R.id.is_privacy_space_open);
        addContactButton.setOnClickListener(new AddContactButtonListener(this));
        spaceStatusIcon.setOnClickListener(new SpaceStatusClickListener(this));
        uiHandler.postDelayed(new DelayedLoadRunnable(this), 500L);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted before the immediate load; about a second later it forces one more reload if the
        // screen is still resumed.
        uiHandler.postDelayed(new ResumeRefreshRunnable(this), 1000L);
        loadContacts();
        this.initViews();
        // The status icon follows the stored mode each time the screen comes back.
        if (!appSettings.isPrivacyModeEnabled()) {

            spaceStatusIcon.setBackgroundResource(R.drawable.ic_actionbar_space_warning);
        } else {

            spaceStatusIcon.setBackgroundResource(R.drawable.private_space_on_selector);
        }

        // From here on, UIHandler reloads at once instead of deferring.
        resumed = true;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        smsDb.unRegisterObserver(uiHandler);
        conversationDb.unRegisterObserver(uiHandler);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // From now on, UIHandler defers reloads into refreshPending until the next resume.
        resumed = false;
        if (null != keyActionHandler) {
            keyActionHandler.cancel();
        }

    }

    /** Reloads the list when the private SMS, calls or contacts change while the screen shows. */
    static class UIHandler extends Handler {
        private final PrivacySpace owner;

        UIHandler(PrivacySpace owner) {
            this.owner = owner;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            // The message's content is not read; every message is treated alike.
            if (owner.resumed) {
                owner.loadContacts();
            } else {
                owner.refreshPending = true;
            }
        }
    }

    /** Rows of private contacts with their latest SMS or call; mode 2 rows carry a check mark. */
    static class PrivacyContactAdapter extends SmsInfoAdapter {
        private final int mode;

        PrivacyContactAdapter(android.content.Context context, List contacts, int mode, Handler handler) {
            super(context, contacts);
            this.mode = mode;
        }

        public View getView(int position, View convertView, android.view.ViewGroup parent) {
            // The number stands in when the name is empty, and an unread count is appended, so a
            // name with 3 unread messages reads "name (3)". The second line is the fixed last-call
            // text for call entries, otherwise the SMS body, otherwise the number. A date of 0
            // leaves the date empty.
            View v = convertView != null ? convertView
                    : android.view.LayoutInflater.from(context).inflate(R.layout.private_contact_item, parent, false);
            SmsInfo info = (SmsInfo) items.get(position);
            String name = android.text.TextUtils.isEmpty(info.name) ? info.number : info.name;
            ((TextView) v.findViewById(R.id.private_name)).setText(info.unreadCount > 0 ? name + " (" + info.unreadCount + ")" : name);
            String last = info.type == SmsInfo.TYPE_CALL ? context.getString(R.string.private_last_call)
                    : info.body != null ? info.body : info.number;
            ((TextView) v.findViewById(R.id.private_last)).setText(last);
            ((TextView) v.findViewById(R.id.private_date)).setText(info.date > 0 ? dateFormat.format(new java.util.Date(info.date)) : "");
            // The check mark is shown only in mode 2; loadContacts uses mode 1, so it stays hidden
            // on this screen.
            v.findViewById(R.id.import_checked).setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
            return v;
        }
    }

    /** Latest activity first. */
    static class ContactComparator implements java.util.Comparator {
        public int compare(Object a, Object b) {
            long da = ((SmsInfo) a).date, db = ((SmsInfo) b).date;
            // Sorts by date, newest first. It compares explicitly instead of subtracting, so two
            // long dates far apart cannot overflow an int result. For example, dates 300 and 100
            // give -1, which puts 300 first.
            return da == db ? 0 : da > db ? -1 : 1;
        }
    }

    /** Cancels the back-key timer when another key comes first. */
    static class BackPressListener extends java.util.TimerTask {
        private final PrivacySpace owner;

        BackPressListener(PrivacySpace owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            // With the field cleared, later key events find no task to cancel.
            owner.keyActionHandler = null;
        }
    }

    static class CancelDialogListener implements android.content.DialogInterface.OnCancelListener {
        private final PrivacySpace owner;

        CancelDialogListener(PrivacySpace owner) {
            this.owner = owner;
        }

        public void onCancel(android.content.DialogInterface dialog) {
            // Removing the dialog on cancel means the next long press builds a new menu titled
            // with the newly selected contact.
            owner.removeDialog(SHOW_CONFIRM_DIALOG);
        }
    }

    /** Long-press operations: conversation, call, edit, restore to the phone, delete. */
    static class ContactOperationListener implements android.content.DialogInterface.OnClickListener {
        private final PrivacySpace owner;

        ContactOperationListener(PrivacySpace owner) {
            this.owner = owner;
        }

        public void onClick(android.content.DialogInterface dialog, int which) {
            // The menu is removed first for the same reason. which indexes
            // R.array.private_contact_operation: 0 replays a normal click, 1 dials, 2 opens
            // NewPrivateContact in edit mode 2 with the contact's details, 3 asks to restore, and
            // any other index asks to delete.
            owner.removeDialog(SHOW_CONFIRM_DIALOG);
            SmsInfo sc = owner.selectedContact;
            switch (which) {
                case 0:
                    owner.onItemClick(null, null, owner.selectedPosition, 0);
                    break;
                case 1:
                    com.jallaren.CommonUtil.dial(owner, sc.number);
                    break;
                case 2:
                    owner.startActivity(new Intent(owner, NewPrivateContact.class).putExtra("new_or_edit", 2)
                            .putExtra("contact_name", sc.name).putExtra("contact_phone", sc.number)
                            .putExtra("incoming_call_handle", sc.incomingCallHandle));
                    break;
                case 3:
                    owner.showDialog(RESTORE_ONE_CONTACT_DIALOG);
                    break;
                default:
                    owner.showDialog(DELETE_CONFIRM_DIALOG);
                    break;
            }
        }
    }

    static class DeleteConfirmOkListener implements android.content.DialogInterface.OnClickListener {
        private final PrivacySpace owner;

        DeleteConfirmOkListener(PrivacySpace owner) {
            this.owner = owner;
        }

        public void onClick(android.content.DialogInterface dialog, int which) {
            // Returns when no contact is selected; after a delete, the list reloads at once.
            if (owner.selectedContact == null) return;
            deletePrivateContact(owner.contactDb, owner.smsDb, owner.conversationDb, owner.selectedContact);
            owner.loadContacts();
        }
    }

    /** Removes a private contact with its private SMS and calls. */
    static void deletePrivateContact(BlackWhiteDb contacts, SmsDB sms, CallLogDb calls, SmsInfo contact) {
        sms.deleteGroupSmsByPhone(1, contact.number);
        List list = new java.util.ArrayList();
        calls.addCallsByPhone(list, contact.number);
        for (Object o : list) {
            calls.delete(((SmsInfo) o).id);
        }
        contacts.deleteById(5, contact.id);
    }

    /** Moves the contact's private SMS back to the phone and removes the contact from the space. */
    static class RestoreOkListener implements android.content.DialogInterface.OnClickListener {
        private final PrivacySpace owner;

        RestoreOkListener(PrivacySpace owner) {
            this.owner = owner;
        }

        public void onClick(android.content.DialogInterface dialog, int which) {
            SmsInfo sc = owner.selectedContact;
            if (sc == null) return;
            // Each private SMS is copied back through restoreSms with its address, date, body,
            // read flag and type, and its private copy is deleted only when that call returns
            // true. deletePrivateContact then runs for the contact.
            android.database.Cursor c = owner.smsDb.getSmsByGroupAndPhone(1, sc.number);
            while (c.moveToNext()) {
                if (owner.sessionHelper.restoreSms(c.getString(c.getColumnIndex("address")), c.getLong(c.getColumnIndex("date")),
                        c.getString(c.getColumnIndex("body")), c.getInt(c.getColumnIndex("read")), c.getInt(c.getColumnIndex("type")))) {
                    owner.smsDb.deleteSms(c.getLong(c.getColumnIndex("_id")));
                }
            }
            c.close();
            deletePrivateContact(owner.contactDb, owner.smsDb, owner.conversationDb, sc);
            owner.restoreRequested = false;
            // The list is not reloaded here; the done dialog's OK does that.
            owner.showDialog(DEL_TO_SYS_DONE_DIALOG);
        }
    }

    /** Dismisses a dialog without acting. */
    static class DismissListener implements android.content.DialogInterface.OnClickListener {
        final PrivacySpace owner;

        DismissListener(PrivacySpace owner) {
            this.owner = owner;
        }

        public void onClick(android.content.DialogInterface dialog, int which) {
            // Also clears restoreRequested, because this listener serves as the negative button of
            // the restore dialog as well as of others.
            owner.restoreRequested = false;
            dialog.dismiss();
        }
    }

    /** Reloads the list after a restore or an import. */
    static class DeleteSuccessOkListener implements android.content.DialogInterface.OnClickListener {
        final PrivacySpace owner;

        DeleteSuccessOkListener(PrivacySpace owner) {
            this.owner = owner;
        }

        public void onClick(android.content.DialogInterface dialog, int which) {
            owner.loadContacts();
        }
    }

    /** "Continue adding": type the contact in by hand. */
    static class NoDataAddListener implements android.content.DialogInterface.OnClickListener {
        final PrivacySpace owner;

        NoDataAddListener(PrivacySpace owner) {
            this.owner = owner;
        }

        public void onClick(android.content.DialogInterface dialog, int which) {
            // Hand entry opens NewPrivateContact in mode 1; edits from the long-press menu use
            // mode 2.
            owner.startActivity(new Intent(owner, NewPrivateContact.class).putExtra("new_or_edit", 1));
        }
    }

    /** Upgrade offer (which 14, and the free user's tips): opens the membership page. */
    static class ConfirmPositiveListener implements android.content.DialogInterface.OnClickListener {
        final PrivacySpace owner;
        private final int which;

        ConfirmPositiveListener(PrivacySpace owner, int which) {
            this.owner = owner;
            this.which = which;
        }

        public void onClick(android.content.DialogInterface dialog, int button) {
            owner.startActivity(new Intent(owner, com.jallaren.cm.VipActivity.class)
                    .putExtra(com.jallaren.cm.VipActivity.commandIdExtra, 4108).putExtra(com.jallaren.cm.VipActivity.sceneIdExtra, which));
        }
    }

    static class PrivateOpenOkListener extends ConfirmPositiveListener {
        PrivateOpenOkListener(PrivacySpace owner) {
            // Fixes the scene id at 1 for the PRIVATE_OPEN_TIPS dialog.
            super(owner, 1);
        }
    }

    /** Add methods: by hand, from the call log, from SMS, from contacts. */
    static class AddContactMethodListener implements android.content.DialogInterface.OnClickListener {
        private final PrivacySpace owner;

        AddContactMethodListener(PrivacySpace owner) {
            this.owner = owner;
        }

        /**
         * For imports, it first counts the source and sets emptyDataType to match, because
         * showNoDataDialog picks its message from it. A count of 0 shows that dialog; any other
         * count opens ImportPrivateContact with from_where set to which and request code 0, and
         * onActivityResult handles the result. For example, which 2 with no SMS gives the no-SMS
         * message.
         */
        public void onClick(android.content.DialogInterface dialog, int which) {
            if (which == 0) {
                owner.startActivity(new Intent(owner, NewPrivateContact.class).putExtra("new_or_edit", 1));
                return;
            }
            int count;
            if (which == 1) {
                android.database.Cursor c = owner.keyHelper.queryCallLog();
                // A null cursor counts as no calls, and the cursor is closed once counted.
                count = c == null ? 0 : c.getCount();
                if (c != null) {
                    c.close();
                }
                owner.emptyDataType = 1;
            } else if (which == 2) {
                count = owner.sessionHelper.getSmsCount();
                owner.emptyDataType = 2;
            } else {
                count = owner.contactHelper.getContactCount();
                owner.emptyDataType = 0;
            }
            if (count == 0) {
                owner.showNoDataDialog();
            } else {
                owner.startActivityForResult(new Intent(owner, ImportPrivateContact.class).putExtra("from_where", which), 0);
            }
        }
    }

    static class AddContactButtonListener implements View.OnClickListener {
        final PrivacySpace owner;

        AddContactButtonListener(PrivacySpace owner) {
            this.owner = owner;
        }

        public void onClick(View v) {
            // Same event and dialog as the menu's first item.
            StatisticsLogger.logEvent(owner, 706);
            owner.showDialog(ADD_TYPE_DIALOG);
        }
    }

    /** The status icon: members switch privacy mode on and off; free users get the upgrade tips. */
    static class SpaceStatusClickListener implements View.OnClickListener {
        final PrivacySpace owner;

        SpaceStatusClickListener(PrivacySpace owner) {
            this.owner = owner;
        }

        public void onClick(View v) {
            // User types other than 70 and 1 only see the tips. For types 70 and 1, each click
            // flips the stored mode and changes the icon in place without reloading.
            if (owner.appSettings.getUserType() != 70 && owner.appSettings.getUserType() != 1) {
                owner.showDialog(PRIVATE_OPEN_TIPS);
                return;
            }
            boolean on = !owner.appSettings.isPrivacyModeEnabled();
            owner.appSettings.setPrivacyModeEnabled(on);
            owner.spaceStatusIcon.setBackgroundResource(on ? R.drawable.private_space_on_selector : R.drawable.ic_actionbar_space_warning);
        }
    }

    static class DelayedLoadRunnable implements Runnable {
        final PrivacySpace owner;

        DelayedLoadRunnable(PrivacySpace owner) {
            this.owner = owner;
        }

        /**
         * Reloads only if the screen is still resumed and a change is pending. The flag is cleared
         * first, so one pending change causes one reload.
         */
        public void run() {
            if (owner.resumed && owner.refreshPending) {
                owner.refreshPending = false;
                owner.loadContacts();
            }
        }
    }

    static class ResumeRefreshRunnable extends DelayedLoadRunnable {
        ResumeRefreshRunnable(PrivacySpace owner) {
            super(owner);
        }

        @Override
        public void run() {
            // Forcing the flag makes this runnable always reload when it runs while the screen is
            // resumed.
            owner.refreshPending = true;
            super.run();
        }
    }
}
