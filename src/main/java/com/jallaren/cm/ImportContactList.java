/*
 * Lets the user check entries from the contacts provider and add them to the group given by the
 * intent's "group" extra. ContactLoadTask runs loadCursor off the main thread, then binds a
 * multiple-choice list showing "display_name" and "data1" and sets the buttons. Adding starts from
 * options item 1 or from startImport, which show dialog 1 and run addSelectedContacts on
 * addSelectedThread. That method runs the query again with the same projection and order, writes
 * one blackWhiteDb row per checked position, and then posts message 1 to handler. For groups other
 * than 0, 11 and 32, each row also stores the contact's id as "contact_index".
 */
package com.jallaren.cm;

import android.widget.SimpleCursorAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallaren.mm.R;

import java.util.Vector;

public class ImportContactList extends Activity implements ImportPick.ToastScreen {

    
	/**
	 * Columns shared by the list query and the requery in addSelectedContacts; "_id" is required
	 * by the cursor adapter, "contact_id" becomes "contact_index", and "data1" is read as the
	 * phone number.
	 */
	private static final String[] PROJECTION = new String[]{
    	android.provider.ContactsContract.Data._ID,
            android.provider.ContactsContract.Data.CONTACT_ID,
            android.provider.ContactsContract.Data.IS_PRIMARY ,
            android.provider.ContactsContract.Data.MIMETYPE,
            android.provider.ContactsContract.Data.DISPLAY_NAME,
            android.provider.ContactsContract.Data.DATA1
    };
    /**
     * Locale-aware ascending order by display name; both queries must use it so list positions
     * match requeried rows.
     */
    private static String SORT_ORDER = android.provider.ContactsContract.Data.DISPLAY_NAME
	    + " COLLATE LOCALIZED ASC";


	ProgressDialog progressDialog;
	ListView listView;
	private TextView emptyText;
	Button leftButton;
	private Button rightButton;
	int groupId;
	
    public static com.jallaren.cm.db.BlackWhiteDb blackWhiteDb;

    ContactImportHelper contactImportHelper;
    private ContactLoadTask task;
    private Vector selectedContactIds = new Vector();
    private Vector selectedPositions = new Vector(); // selected positions
															// relative to ListView

    private Vector checkedPositions = new Vector();
    Cursor cursor = null;
    /**
     * Empty fallback with "_id" and "display_name" columns, used as the list's cursor when the
     * contacts query returns null.
     */
    MatrixCursor matrixCursor = new MatrixCursor(new String[]{"_id", "display_name"});
    Handler handler = new ImportPick.DoneHandler<>(this);

    private final View.OnClickListener leftClickListener = new ImportPick.AddClickListener<>(this);

    private final View.OnClickListener rightClickListener = new CloseScreenListener(this);

	
	Thread addSelectedThread = new AddSelectedThread(this);

    /**
     * Returns null, blank strings and strings without '-' unchanged; otherwise it drops every '-',
     * e.g. "555-12-34" becomes "5551234" while other separators such as spaces stay.
     */
    private static String stripDashes(String target) {
	String ret;
	if (null == target || null != target && "".equals(target.trim()) || 
		null != target && null == target.trim() || 
		-1 == target.indexOf("-")) {
	    ret = target;
	} else {
	    StringBuffer stripped = new StringBuffer();

	    char[] chars = target.toCharArray();

	    for (char c : chars) {
			if (c != '-') {
			    stripped.append(c);
			}
	    }
	    ret = stripped.toString();
	}

	return ret;
    }

    private void initViews() {
	listView = (ListView) findViewById(R.id.item_list);
	emptyText = (TextView) findViewById(R.id.empty);
	emptyText.setText(R.string.sys_contact_empty);
	leftButton = (Button) findViewById(R.id.left_button);
	leftButton.setText(R.string.add_button_content);
	leftButton.setOnClickListener(leftClickListener);
	rightButton = (Button) findViewById(R.id.right_button);
	rightButton.setText(R.string.cancel);
	rightButton.setOnClickListener(rightClickListener);
    }

    /**
     * Fills selectedContactIds and selectedPositions together, so the same index refers to the
     * same checked row in both; it reads the row through the list's own adapter.
     */
    private void collectCheckedItems() {
    	selectedContactIds.clear();
    	selectedPositions.clear();
    	int x;
		Cursor cursor;
    	for (x = 0; x < listView.getCount(); x++) {
			if (listView.isItemChecked(x)) {
			    cursor = (Cursor) listView.getItemAtPosition(x);
			    long contactId;
			    if (groupId == 0 || groupId == 11 || groupId == 32) {
				// groups 0, 11 and 32 read contact_id
				contactId = cursor.getLong(cursor.getColumnIndex("contact_id"));
			    } else {
					// other groups read _id
					contactId = cursor.getLong(cursor.getColumnIndex("_id"));
			    }

			    selectedContactIds.add(contactId);
			    selectedPositions.add(x);
			}
    	}
    }

    public final boolean noneChecked() {
    	return countChecked() == 0;
    }

    public final void showEmptyToast() {
    	Toast.makeText(this, R.string.import_select_contact_empty, Toast.LENGTH_SHORT).show();
    }
    /**
     * Refills checkedPositions and returns its size; checkedCount uses it, while countChecked only
     * counts.
     */
    final int collectCheckedPositions() {
    	checkedPositions.clear();
    	int count = listView.getCount();
    	int x;
    	for (x = 0; x < count; x++) {
    		if (listView.isItemChecked(x)) {
    			checkedPositions.add(x);
    		}
    	}
    	return checkedPositions.size();
    }

    final AdapterView.OnItemClickListener itemClickListener =new ImportPick.ItemClickListener<>(this);

    /**
     * Runs on addSelectedThread. If nothing is checked, it shows a toast and sends no message, so
     * dialog 1 is not told the work is done.
     */
    final void addSelectedContacts() {
    	collectCheckedItems();
    	if (selectedContactIds.size() == 0) {
			Toast.makeText(this, R.string.select_contact, Toast.LENGTH_SHORT).show();
    	} else {
    		ContentValues cv = new ContentValues();

    		int length = selectedPositions.size();
    		int x;
    		String number;
			String name;

    		// List positions are used to move a cursor made by the same query as the list's. The
    		// list must therefore show that query's rows, in the same order and with no extra rows.
    		// The list's own cursor is moved by the adapter on the UI thread, so it is not read here.
    		Cursor current = null;
    		// No requery is made when the list's cursor is null or empty; then no row is written,
    		// but the message below is still sent with the checked count.
    		if (cursor != null && cursor.getCount() > 0) {
    			current = getContentResolver().query(com.jallaren.ContactCounter.contactUri, PROJECTION, null, null, SORT_ORDER);
    		}
    		if (current != null) {
				for (x = 0; x < length; x++) {
				    current.moveToPosition((Integer) selectedPositions.elementAt(x));
				    cv.clear();

				    number = current.getString(current.getColumnIndex("data1"));
				    // Dashes are removed before the number is used both to remove the old entry
				    // and to store the new one.
				    number = stripDashes(number);
				    name = current.getString(current.getColumnIndex("display_name"));
				    if (name == null || name.trim().equals("")) {
				    	name = number;
				    }
				    cv.put("name", name);
				    cv.put("phonenumber", number);
				    cv.put("groupid", groupId);
				    // A group member keeps its contact, whose numbers the group's messages go to.
				    if (groupId != 0 && groupId != 11 && groupId != 32) {
				    	cv.put("contact_index", current.getLong(current.getColumnIndex("contact_id")));
				    }

				    // The old entry for this number in this group is removed first, so each added
				    // number is written once per pass even if it was already present.
				    blackWhiteDb.removeNumber(groupId, 2, number);
				    blackWhiteDb.insert(cv);
				}
				current.close();
    		}

    		if (handler != null) {
    			// arg1 is the number of checked rows, duplicates included, unlike the call-log
    			// screen, which reports distinct numbers.
    			handler.sendMessage(handler.obtainMessage(1, length, 0));
    		}
    	}

    }

    private void setTitle() {
	TextView title = (TextView) findViewById(R.id.title_3_name);
	title.setText(R.string.import_contact_title);
    }

    private int countChecked() {
	int count = 0;

	int x;

	for (x = 0; x < listView.getCount(); x++) {
	    if (listView.isItemChecked(x)) {
		count += 1;
	    }
	}
	return count;
    }

    final void updateButtons() {
		// Reads cursor directly, so it must run after onPostExecute has replaced a null query
		// result with matrixCursor.
		if (cursor.getCount() == 0) {
		    emptyText.setVisibility(View.VISIBLE);
		    leftButton.setEnabled(false);
		    rightButton.setEnabled(false);
		} else {
		    emptyText.setVisibility(View.INVISIBLE);
		    leftButton.setEnabled(true);
		    rightButton.setEnabled(true);
		}
    }

    final void loadCursor() {
    	// Called from ContactLoadTask.doInBackground; the query has no selection, so every row
    	// under ContactCounter.contactUri is listed.
    	cursor = getContentResolver().query(com.jallaren.ContactCounter.contactUri, PROJECTION, null, null, SORT_ORDER);
    }

	public void removeDialogQuietly(int id){
		try{
			removeDialog(id);
		} catch(Exception e){
			// ignore exception
		}
	}

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	blackWhiteDb = com.jallaren.cm.db.BlackWhiteDb.getInstance();
	
	// Requires intent extras; a missing "group" key yields 0, which is one of the groups that
	// stores no contact_index.
	groupId = this.getIntent().getExtras().getInt("group");

	// Must come before setContentView, as the platform allows window features only before content
	// is set.
	getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.two_btn_at_bottom);
	setTitle();

    task = new ContactLoadTask(this);

	progressDialog = new ProgressDialog(this);
	progressDialog.setProgress(1);
	progressDialog.setMessage(getString(R.string.wait));
	initViews();
	progressDialog.show();

	// Started after initViews because onPostExecute uses the list and the buttons.
	task.execute(new Integer[0]);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
	ProgressDialog dialog = null;
	switch (id) {
	case 1:/* Add item */
	    dialog = new ProgressDialog(this);
	    dialog.setMessage(getString(R.string.wait_remind_info));
	    dialog.setIndeterminate(true);
	    dialog.setCancelable(false);
	    break;
	}
	return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {	
    super.onCreateOptionsMenu(menu);
    // Stays 0, meaning no icon, for groups other than 11 and 32.
    int addBtnIcon = 0;

    if (groupId == 11) {
		addBtnIcon = R.drawable.ic_menu_blacklist;
    } else if (groupId == 32) {
		addBtnIcon = R.drawable.ic_menu_whitelist;
    }

	menu.add(0, 1, 0, R.string.add_button_content).setIcon(addBtnIcon);
	menu.add(0, 2, 0, R.string.select_all).setIcon(R.drawable.ic_menu_checkall);
	menu.add(0, 3, 0, R.string.cancel_select).setIcon(R.drawable.ic_menu_uncheckall);

	return true;
    }

    @Override
    protected void onDestroy() {
	// cancel(false) lets a running query finish but keeps onPostExecute from running on the
	// destroyed activity.
	task.cancel(false);
	progressDialog.dismiss();
	super.onDestroy();

	if (cursor != null) {
	    cursor.close();
	}
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	boolean ret = false;
	switch (item.getItemId()) {
	case 1:
	    // With nothing checked only a toast is shown and the add thread is not started.
	    if (noneChecked()) {
	    	showEmptyToast();
	    } else {
			showDialog(1);
			addSelectedThread.start();
	    }

	    ret = true;

	    break;

	case 2:
	    int x;

	    int count = listView.getCount();

	    for (x = 0; x < count; x++) {
	    	listView.setItemChecked(x, true);
	    }
	    // The label carries the checked count, e.g. 40 contacts give the add text followed by
	    // "(40)".
	    leftButton.setText(getResources().getString(R.string.add_button_content) + "(" + count + ")");
	    ret = true;
	    break;

	case 3:
	    for (x = 0; x < listView.getCount(); x++) {
	    	listView.setItemChecked(x, false);
	    }
	    leftButton.setText(getResources().getString(R.string.add_button_content));
	    ret = true;
	    break;

	default:
	    break;
	}
	
	return ret;
    }

    static final class ContactImportHelper {
    }

    /**
     * Loads the device's contact numbers off the main thread, then fills the list.
     */
    static final class ContactLoadTask extends android.os.AsyncTask<Integer, Void, Cursor> {
	private final ImportContactList activity;

	ContactLoadTask(ImportContactList activity) {
	    this.activity = activity;
	}

	@Override
	protected Cursor doInBackground(Integer... params) {
	    activity.loadCursor();
	    return activity.cursor;
	}

	@Override
	protected void onPostExecute(Cursor cursor) {
	    if (cursor == null) {
		// The list binds to the empty fallback, so updateButtons disables the buttons and shows
		// the empty text.
		activity.cursor = activity.matrixCursor;
	    }
	    ListView listView = activity.listView;
	    listView.setAdapter(new SimpleCursorAdapter(activity, R.layout.contact_import_item, activity.cursor,
		    new String[] { "display_name", "data1" }, new int[] { R.id.name_text, R.id.number_text }));
	    listView.setItemsCanFocus(false);
	    listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	    listView.setOnItemClickListener(activity.itemClickListener);
	    activity.updateButtons();
	    activity.progressDialog.dismiss();
	}
    }

    static final class AddSelectedThread extends Thread {
	private final ImportContactList activity;

	AddSelectedThread(ImportContactList activity) {
	    this.activity = activity;
	}

	@Override
	public void run() {
	    activity.addSelectedContacts();
	}
    }

    public void startImport() {
	showDialog(1);
	addSelectedThread.start();
    }

    /**
     * Also refills checkedPositions as a side effect of counting.
     */
    public int checkedCount() {
	return collectCheckedPositions();
    }

    public Button addButton() {
	return leftButton;
    }

    public int groupId() {
	return groupId;
    }
}
