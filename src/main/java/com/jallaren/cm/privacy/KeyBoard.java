/*
 * Runs the digit-keypad screen that logs into private spaces, creates them and changes their
 * passwords. onCreate reads the step from the intent, with 10 as the default. Through
 * checkPrivacyState and checkPasswordSetup it shows one of four things: the keypad, a dialog for a
 * malformed stored password, the member dialog or the setup guide. The keypad adapter checks
 * entries against BlackWhiteDb and AppSettings and reports back by posting message codes to
 * PasswordHandler, which shows the matching managed dialog or opens PrivacySpace. The step,
 * dialogTitle/dialogMessage, newSpaceId, settingPassword and resumePending fields are state shared
 * by the activity, the adapter and the dialog listeners.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallaren.CommonUtil;
import com.jallaren.cm.db.BlackWhiteDb;
import com.jallaren.cm.settings.AppSettings;
import com.jallaren.mm.R;

public class KeyBoard extends Activity {
    //---------step---------------
    public static String currentStepKey = "current_step";

    private final int stepOne = 1;
    private final int stepTwo = 2;
    private final int stepThree = 3;
    private final int stepFour = 4;
    private final int stepFive = 5;
    private final int stepSix = 6;
    private final int stepSeven = 7;

    private GridView keyboardGrid;
    private TextView setPasswordTip;
    private TextView passwordCountTip;
    private EditText passwordEdit;
    private ImageView enterButton;
    private TextView titleView;
    private LinearLayout passwordLinear;

    private View inputDialogView;

    TextView passwordTipView;
    EditText passwordInputEdit;


    BlackWhiteDb privateSpaceManager;
    AppSettings userInfo;

    /**
     * Handed to the keypad adapter when showSetPasswordView builds it, so it must be set before
     * that call; the adapter then advances its own copy, not this field.
     */
    int step = 0;

    String password = "";

    private Dialog passwordDialog;

    /**
     * Title and message for dialogs 1 and 5. showDialog builds each managed dialog once and reuses
     * it, so these must be set before the first showDialog of that id.
     */
    String dialogTitle = "";


    String dialogMessage = "";

    /**
     * True while the keypad layout is showing; FinishListener.onDismiss reads it so that
     * dismissing a dialog over the keypad leaves the screen open.
     */
    boolean settingPassword = false;

    /**
     * Set when dialog 3 opens the member-privileges screen. It stops that dialog's dismissal from
     * finishing this screen and tells onResume to re-check the member type on return.
     */
    boolean resumePending = false;

    /**
     * Row id of the space the keypad just found or created, read by OpenNowListener and
     * ImportThread; -1 means none, and ImportThread then uses the current space id.
     */
    long newSpaceId = -1;

    /**
     * Created with the activity on the main thread, so message 7 sent from ImportThread is handled
     * on the UI thread.
     */
    Handler handler = new PasswordHandler(this);


    private void checkPrivacyState() {
        // Only member types 70 and 1 may create a space. With a password already in the database
        // they get the keypad at step 5; without one, step 11 goes through checkPasswordSetup.
        // Other types get an empty layout and dialog 3, and settingPassword false lets that
        // dialog's dismissal close the screen.
        if ((userInfo.getMemberType() == 70) || (userInfo.getMemberType() == 1)) {
            // check the password
            if (privateSpaceManager.hasPrivatePassword()) {
                step = stepFive;
                showSetPasswordView();
            } else {
                step = 11;
                checkPasswordSetup();
            }
        } else {
            setContentView(R.layout.empty_layout);
            settingPassword = false;
            showDialog(3);
        }
    }

    private void updateTitle(int type) {
        switch (type) {
            case stepTwo:// set password
                titleView.setText(R.string.set_private_space_password);
                break;
            case stepFive:// create private space
                titleView.setText(R.string.create_new_privacy_space);
                break;
            case stepSeven:// modify password
                titleView.setText(R.string.change_password);
                break;
            case 10:
                titleView.setText(R.string.private_space_login);
                break;
        }
    }

    /**
     * Builds the fallback dialog for a stored password that is missing or malformed. Its views are
     * kept in fields so PasswordOkListener can read the entry and set an error tip; the back key
     * closes the whole screen through PasswordKeyListener.
     */
    private Dialog createPasswordDialog() {
        inputDialogView = LayoutInflater.from(this).inflate(R.layout.input_psw_dialog, null);
        passwordTipView = (TextView) inputDialogView.findViewById(R.id.input_passwd_tip);
        passwordInputEdit = (EditText) inputDialogView.findViewById(R.id.passwd_input_et);

        return new AlertDialog.Builder(KeyBoard.this)
                .setTitle(R.string.set_private_space_password).setView(inputDialogView)
                .setPositiveButton(R.string.label_ok, new PasswordOkListener(this))
                .setNegativeButton(R.string.cancel, new CloseScreenListener(this))
                .setOnKeyListener(new PasswordKeyListener(this)).create();
    }

    /**
     * Starts from an empty layout so nothing shows until a branch picks the keypad or a dialog.
     * The screen stays only when the guide isn't required and some password exists, either in the
     * database or under the settings key "private_password"; otherwise it opens PrivateSetGuide
     * and finishes.
     */
    private void checkPasswordSetup() {
        setContentView(R.layout.empty_layout);
        settingPassword = false;

        //check password
        if (!userInfo.isGuideRequired()
                && (privateSpaceManager.hasPrivatePassword() || userInfo.containsKey("private_password"))) {
            if (!userInfo.isGuideRequired() && !privateSpaceManager.hasPrivatePassword()
                    && !userInfo.containsKey("private_password")) {
                step = stepTwo;
                showSetPasswordView();
            } else {
                // Password kept only under the settings key. A malformed one is asked for again
                // through the dialog. A well-formed one is stored in converted form and the key is
                // removed, so later runs take the else branch, and the keypad logs in at step 10.
                if ((!privateSpaceManager.hasPrivatePassword()) && userInfo.containsKey("private_password")) {
                    if (isPasswordInvalid()) {
                        passwordDialog = createPasswordDialog();
                        passwordDialog.show();

                    } else { // valid password: store it converted and drop the old preference
                        userInfo.setPassword(privateSpaceManager.convertPassword(userInfo.getPassword()));
                        userInfo.removeKey("private_password");

                        step = 10;
                        showSetPasswordView();
                    }
                } else {

                    step = 10;
                    showSetPasswordView();
                }
            }
        } else {
            startActivity(new Intent(KeyBoard.this, PrivateSetGuide.class));
            finish();

        }
    }

    /**
     * Rebuilds the keypad screen for the current step. Re-inflating drops the old views, and the
     * new adapter gets a fresh copy of step, so progress inside a previous adapter is discarded.
     */
    final void showSetPasswordView() {
        setContentView(R.layout.set_password);
        settingPassword = true;

        passwordEdit = (EditText) findViewById(R.id.set_password_et);
        titleView = (TextView) findViewById(R.id.title_tv);
        setPasswordTip = (TextView) findViewById(R.id.set_psw_tip);
        passwordCountTip = (TextView) findViewById(R.id.password_count_tip);
        enterButton = (ImageView) findViewById(R.id.set_password_enter);
        passwordLinear = (LinearLayout) findViewById(R.id.setpassword_ed_linear);

        keyboardGrid = (GridView) findViewById(R.id.keyboard);
        PasswordKeyboardAdapter keyboardAdapter = new PasswordKeyboardAdapter(this, passwordEdit,
                setPasswordTip, passwordCountTip, enterButton, passwordLinear, step, handler);
        keyboardGrid.setAdapter(keyboardAdapter);
        updateTitle(step);
        updateTipText();
    }

    private void updateTipText() {
        switch (step) {
            case stepTwo:
            case 10:
                setPasswordTip.setText(R.string.please_input_password);
                break;
            case stepFive:
                setPasswordTip.setText(R.string.private_add_one_passwd);
                break;
            case stepSeven:
                setPasswordTip.setText(R.string.enter_old_password);
                break;
            default:
                setPasswordTip.setText(R.string.please_input_password);
                break;
        }
    }

    /**
     * @return true if the stored password has an invalid format or a length outside 3 to 15
     */
    private boolean isPasswordInvalid() {
        // Used at startup for step 10 and for a password found only under the legacy settings key;
        // PasswordOkListener enforces the same 3 to 15 range.
        return ((!CommonUtil.isValidPassword(userInfo.getPassword()))
                || (userInfo.getPassword().length() < 3) || (userInfo.getPassword().length() > 15));
    }

    /**
     * open PrivacySpace
     */
    final void openPrivacySpace() {
        startActivity(new Intent(KeyBoard.this, PrivacySpace.class));
    }

    /**
     * Shows progress dialog 6 first; the thread's final message 7 removes it and shows the
     * completion dialog.
     */
    final void startImport() {
        showDialog(6);
        new ImportThread(this).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content view is set, and each branch below
        // sets one.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        privateSpaceManager = BlackWhiteDb.getInstance();
        userInfo = new AppSettings();

        Intent intent = getIntent();
        // 11 runs the setup checks. 10 with a malformed stored password shows the password dialog
        // over an empty layout. 5 runs the member check. Any other step, including a valid 10,
        // goes straight to the keypad.
        step = intent.getIntExtra(currentStepKey, 10);
        if (step == 11) {
            checkPasswordSetup();
        } else if (step == 10 && isPasswordInvalid()) {
            setContentView(R.layout.empty_layout);
            settingPassword = false;

            passwordDialog = createPasswordDialog();

            passwordDialog.show();

        } else {
            if (step == stepFive) {
                checkPrivacyState();
            } else {
                showSetPasswordView();
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialogs 3 and 4 also finish the screen when dismissed, subject to the checks in
        // FinishListener.onDismiss.
        Dialog dialog = null;
        switch (id) {
            case 3:
                dialog = new AlertDialog.Builder(this).setTitle(R.string.create_new_privacy_space)
                        .setMessage(R.string.create_privacy_space_tip)
                        .setPositiveButton(R.string.view_details, new ViewDetailsListener(this))
                        .setNegativeButton(R.string.cancel, new FinishListener(this))
                        .create();

                dialog.setOnDismissListener(new FinishListener(this));
                break;
            case 4:
                dialog = new AlertDialog.Builder(this).setTitle(R.string.create_new_privacy_space)
                        .setMessage(R.string.open_privacy_space_notify)
                        .setPositiveButton(R.string.open_now, new OpenNowListener(this))
                        .setNegativeButton(R.string.cancel, new FinishListener(this)).create();

                dialog.setOnDismissListener(new FinishListener(this));
                break;
            // Shown after the keypad finds a space other than the first for a user who is not
            // member type 70 or 1: upgrade, import that space's messages, or cancel.
            case 5:
                dialog = new AlertDialog.Builder(this).setTitle(dialogTitle).setMessage(dialogMessage)
                        .setPositiveButton(R.string.upgrade_now, new UpgradeNowListener(this))
                        .setNeutralButton(R.string.import_select, new ImportSelectListener(this))
                        .setNegativeButton(R.string.label_cancel, new FinishListener(this))
                        .create();
                break;
            case 6:
                ProgressDialog progressDialog = new ProgressDialog(KeyBoard.this);
                progressDialog.setIndeterminate(false);
                progressDialog.setMessage(getString(R.string.is_importing_private));
                dialog = progressDialog;
                break;

            case 7:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.prompt))
                        .setMessage(getString(R.string.import_private_finish))
                        .setPositiveButton(R.string.label_ok, new FinishListener(this))
                        .create();
                break;
            // Not cancelable, so OK, which finishes, is the only way out; used after a password
            // change.
            case 1:
                dialog = new AlertDialog.Builder(this).setTitle(dialogTitle).setMessage(dialogMessage)
                        .setCancelable(false)
                        .setPositiveButton(R.string.label_ok, new FinishListener(this)).create();
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Set only on return from the member-privileges screen. A user now of member type 70 gets
        // the create-space keypad at step 5; for anyone else, type 1 included, the screen closes.
        if (resumePending) {
            resumePending = false;

            if (userInfo.getMemberType() == 70) {
                step = stepFive;
                showSetPasswordView();
            } else {
                finish();
            }
        }
    }


    /** Message of the keypad to this screen: 1 exit dialog, 4 open the new space, 5 member-only space, 7 import done, 10 open the space. */
    static class PasswordHandler extends Handler {
        private final KeyBoard owner;

        PasswordHandler(KeyBoard owner) {
            this.owner = owner;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            // Codes 1, 4 and 5 double as dialog ids. Code 7 first removes progress dialog 6 so
            // that a fresh one is built on the next import; unlisted codes are ignored.
            switch (msg.what) {
                case 1:
                case 4:
                case 5:
                    owner.showDialog(msg.what);
                    break;
                case 7:
                    owner.removeDialog(6);
                    owner.showDialog(7);
                    break;
                case 10:
                    owner.openPrivacySpace();
                    owner.finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The digit keypad: digits go into the password field; the enter button checks or stores the
     * password for the keyboard's step (10 log in, 2 set, 5 create a space, 7 change), asking for
     * the new password twice.
     */
    static class PasswordKeyboardAdapter extends android.widget.BaseAdapter implements View.OnClickListener {
        /**
         * The grid shows the keys in this order; C clears the entry and the arrow deletes its last
         * character.
         */
        private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "C", "0", "\u2190"};
        private final KeyBoard owner;
        private final EditText edit;
        private final TextView tip;
        private final TextView countTip;
        private final Handler handler;
        /**
         * Advanced as entries are accepted: 2→3, 5→6, and 7→1→4. first holds the entry waiting for
         * confirmation.
         */
        private int step;
        private String first;

        PasswordKeyboardAdapter(KeyBoard owner, EditText edit, TextView tip, TextView countTip, ImageView enter,
                LinearLayout linear, int step, Handler handler) {
            this.owner = owner;
            this.edit = edit;
            this.tip = tip;
            this.countTip = countTip;
            this.step = step;
            this.handler = handler;
            edit.setText("");
            enter.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    submit();
                }
            });
            showCount();
        }

        public int getCount() {
            return KEYS.length;
        }

        public Object getItem(int position) {
            return KEYS[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, android.view.ViewGroup parent) {
            // Reuses a recycled Button when the grid offers one; the key text also goes into the
            // tag, which onClick reads.
            android.widget.Button key = convertView instanceof android.widget.Button ? (android.widget.Button) convertView
                    : new android.widget.Button(owner);
            key.setText(KEYS[position]);
            key.setTag(KEYS[position]);
            key.setOnClickListener(this);
            return key;
        }

        public void onClick(View v) {
            String key = (String) v.getTag();
            String text = edit.getText().toString();
            if ("C".equals(key)) {
                text = "";
            } else if ("\u2190".equals(key)) {
                text = text.length() > 0 ? text.substring(0, text.length() - 1) : text;
            } else if (text.length() < 15) {
                text += key;
            }
            edit.setText(text);
            showCount();
        }

        private void showCount() {
            countTip.setText(edit.getText().length() + "/15");
        }

        private void retry(int tipRes) {
            tip.setText(tipRes);
            edit.setText("");
            showCount();
        }

        /** Row id of the space whose password this is, -1 when none. */
        private long findSpace(String pwd) {
            // Scans the stored passwords in order and stops at the first match, so with duplicate
            // passwords the earliest row wins.
            android.database.Cursor c = owner.privateSpaceManager.queryPasswords();
            long id = -1;
            while (id == -1 && c.moveToNext()) {
                if (pwd.equals(c.getString(c.getColumnIndex("password")))) {
                    id = c.getLong(c.getColumnIndex("_id"));
                }
            }
            c.close();
            return id;
        }

        /**
         * The first row of the password query counts as the main space; -1 when there are no rows.
         */
        private long firstSpace() {
            android.database.Cursor c = owner.privateSpaceManager.queryPasswords();
            long id = c.moveToFirst() ? c.getLong(c.getColumnIndex("_id")) : -1;
            c.close();
            return id;
        }

        final void submit() {
            String pwd = edit.getText().toString();
            // Every step rejects entries shorter than 3 or failing isValidPassword: "12" clears
            // the field and leaves the step as it was.
            if (pwd.length() < 3 || !CommonUtil.isValidPassword(pwd)) {
                retry(R.string.password_too_short);
                return;
            }
            int type = owner.userInfo.getMemberType();
            switch (step) {
                case 10: {
                    long id = findSpace(pwd);
                    // When no space matches but the database holds no password yet and the entry
                    // equals the settings password, that password is inserted as a new row and
                    // login continues with it.
                    if (id == -1 && !owner.privateSpaceManager.hasPrivatePassword() && pwd.equals(owner.userInfo.getPassword())) {
                        id = owner.privateSpaceManager.insertPassword(pwd);
                    }
                    if (id == -1) {
                        retry(R.string.password_wrong);
                        return;
                    }
                    // Opening a space other than the first needs member type 70 or 1. Otherwise
                    // the found id is kept in newSpaceId and dialog 5 offers upgrade or import.
                    if (id != firstSpace() && type != 70 && type != 1) {
                        owner.newSpaceId = id;
                        owner.dialogTitle = owner.getString(R.string.create_new_privacy_space);
                        owner.dialogMessage = owner.getString(R.string.private_space_member_only);
                        handler.sendEmptyMessage(5);
                    } else {
                        owner.userInfo.setPrivateSpaceId(id);
                        handler.sendEmptyMessage(10);
                    }
                    break;
                }
                case 7:
                    // The old password must belong to exactly the current space id; then step 1
                    // asks for the new one.
                    if (findSpace(pwd) != owner.userInfo.getPrivateSpaceId()) {
                        retry(R.string.password_wrong);
                        return;
                    }
                    step = 1;
                    retry(R.string.please_input_new_password);
                    break;
                case 2:
                case 5:
                case 1:
                    // A new password may not match any existing space, except at step 1, where it
                    // may match the current space's own password and so stay unchanged.
                    if (findSpace(pwd) != -1 && !(step == 1 && findSpace(pwd) == owner.userInfo.getPrivateSpaceId())) {
                        retry(R.string.password_used);
                        return;
                    }
                    first = pwd;
                    // Example: entering "1234" at step 2 stores it in first and moves to confirm
                    // step 3; step 5 moves to 6 and step 1 to 4.
                    step = step == 2 ? 3 : step == 5 ? 6 : 4;
                    retry(R.string.please_confirm_password);
                    break;
                default:
                    // Confirmation steps land here. A mismatch sends 3 back to 2, 6 back to 5 and
                    // anything else to 1, so the new password is entered again from the start.
                    if (!pwd.equals(first)) {
                        step = step == 3 ? 2 : step == 6 ? 5 : 1;
                        retry(R.string.password_not_match);
                        return;
                    }
                    save(pwd);
                    break;
            }
        }

        /**
         * Step 6 adds a new space and offers to open it through dialog 4 without changing the
         * current space. Otherwise step 4 overwrites the current space's row and other steps the
         * first space's row, inserting when there is no row.
         */
        private void save(String pwd) {
            BlackWhiteDb db = owner.privateSpaceManager;
            if (step == 6) {
                long id = db.insertPassword(pwd);
                owner.newSpaceId = id;
                handler.sendEmptyMessage(4);
                return;
            }
            long id = step == 4 ? owner.userInfo.getPrivateSpaceId() : firstSpace();
            if (id == -1) {
                id = db.insertPassword(pwd);
            } else {
                db.updatePassword(id, pwd);
            }
            // The first space's password is mirrored into the settings, which step 10's fallback
            // login and isPasswordInvalid read.
            if (id == firstSpace()) {
                owner.userInfo.setPassword(pwd);
            }
            owner.userInfo.setPrivateSpaceId(id);
            if (step == 4) {
                owner.dialogTitle = owner.getString(R.string.change_password);
                owner.dialogMessage = owner.getString(R.string.password_changed);
                handler.sendEmptyMessage(1);
            } else {
                handler.sendEmptyMessage(10);
            }
        }
    }

    /** Moves the system SMS and calls of the current space's contacts into the private store. */
    static class ImportThread extends Thread {
        private final KeyBoard owner;

        ImportThread(KeyBoard owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            // Each private contact's number is passed to the SMS import and then to the call-log
            // import in turn. The final message 7 swaps the progress dialog for the completion
            // dialog on the UI thread.
            long space = owner.newSpaceId != -1 ? owner.newSpaceId : owner.userInfo.getPrivateSpaceId();
            java.util.List contacts = owner.privateSpaceManager.getPrivateContacts(space);
            for (Object o : contacts) {
                String number = ((com.jallaren.cm.db.SmsInfo) o).number;
                com.jallaren.cm.db.SmsDB.getInstance().importPrivateSms(number, owner.handler);
                com.jallaren.cm.db.CallLogDb.getInstance().importPrivateCalls(number, owner.handler, 0);
            }
            owner.handler.sendEmptyMessage(7);
        }
    }

    /** Password dialog for a stored password that is missing or malformed: a valid entry becomes the password. */
    static class PasswordOkListener implements android.content.DialogInterface.OnClickListener {
        private final KeyBoard owner;

        PasswordOkListener(KeyBoard owner) {
            this.owner = owner;
        }

        public void onClick(android.content.DialogInterface dialog, int which) {
            String pwd = owner.passwordInputEdit.getText().toString();
            // AlertDialog dismisses itself after any button click, so showing it again is posted
            // to run after that dismissal, with the error tip set and the field cleared.
            if (!CommonUtil.isValidPassword(pwd) || pwd.length() < 3 || pwd.length() > 15) {
                owner.passwordTipView.setText(R.string.password_too_short);
                owner.passwordInputEdit.setText("");
                owner.handler.post(((Dialog) dialog)::show);
                return;
            }
            // A valid entry becomes the settings password, and also the first space's password if
            // the database has none; the keypad then asks for it again at step 10.
            owner.userInfo.setPassword(pwd);
            if (!owner.privateSpaceManager.hasPrivatePassword()) {
                owner.privateSpaceManager.insertPassword(pwd);
            }
            owner.step = 10;
            owner.showSetPasswordView();
        }
    }

    static class PasswordKeyListener implements android.content.DialogInterface.OnKeyListener {
        private final KeyBoard owner;

        PasswordKeyListener(KeyBoard owner) {
            this.owner = owner;
        }

        public boolean onKey(android.content.DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
            // Acts on the back key's release; returning true keeps the dialog from handling that
            // key itself.
            if (keyCode == android.view.KeyEvent.KEYCODE_BACK && event.getAction() == android.view.KeyEvent.ACTION_UP) {
                dialog.dismiss();
                owner.finish();
                return true;
            }
            return false;
        }
    }

    /** Dialog 3 (non-member): the member privileges; the keypad comes back on return if the user became a member. */
    static class ViewDetailsListener implements android.content.DialogInterface.OnClickListener {
        private final KeyBoard owner;

        ViewDetailsListener(KeyBoard owner) {
            this.owner = owner;
        }

        public void onClick(android.content.DialogInterface dialog, int which) {
            // Set before the dialog's dismissal runs, so FinishListener.onDismiss leaves the
            // screen open for onResume.
            owner.resumePending = true;
            owner.startActivity(new Intent(owner, com.jallaren.cm.MemberPrivilegeActivity.class).putExtra("fipper_page", 1));
        }
    }

    /** Closes the keypad (cancel buttons and dialogs that end the flow). */
    static class FinishListener implements android.content.DialogInterface.OnClickListener,
            android.content.DialogInterface.OnDismissListener {
        final KeyBoard owner;

        FinishListener(KeyBoard owner) {
            this.owner = owner;
        }

        public void onClick(android.content.DialogInterface dialog, int which) {
            owner.finish();
        }

        public void onDismiss(android.content.DialogInterface dialog) {
            // Dismissal closes the screen only when no return is pending, the screen isn't already
            // finishing and the keypad isn't showing. So dialog 3 over the empty layout closes it,
            // while dialog 4 over the keypad does not.
            if (!owner.resumePending && !owner.isFinishing() && !owner.settingPassword) {
                owner.finish();
            }
        }
    }

    /** Dialog 4: switch to the space just created and open it. */
    static class OpenNowListener implements android.content.DialogInterface.OnClickListener {
        private final KeyBoard owner;

        OpenNowListener(KeyBoard owner) {
            this.owner = owner;
        }

        public void onClick(android.content.DialogInterface dialog, int which) {
            owner.userInfo.setPrivateSpaceId(owner.newSpaceId);
            owner.openPrivacySpace();
            owner.finish();
        }
    }

    static class UpgradeNowListener implements android.content.DialogInterface.OnClickListener {
        private final KeyBoard owner;

        UpgradeNowListener(KeyBoard owner) {
            this.owner = owner;
        }

        public void onClick(android.content.DialogInterface dialog, int which) {
            // Finishes after starting VipActivity, so returning from it does not land back on this
            // dialog.
            owner.startActivity(new Intent(owner, com.jallaren.cm.VipActivity.class)
                    .putExtra(com.jallaren.cm.VipActivity.commandIdExtra, 4108).putExtra(com.jallaren.cm.VipActivity.sceneIdExtra, 1));
            owner.finish();
        }
    }

    static class ImportSelectListener implements android.content.DialogInterface.OnClickListener {
        private final KeyBoard owner;

        ImportSelectListener(KeyBoard owner) {
            this.owner = owner;
        }

        public void onClick(android.content.DialogInterface dialog, int which) {
            // The import reads newSpaceId, which the keypad set just before showing dialog 5, so
            // it works on the found space rather than the current one.
            owner.startImport();
        }
    }
}
