/*
 * Lists the contact groups from groupDao, with a header row at list position 0 that opens the
 * add-group dialog, so every group row sits one position below its cursor row. Tapping a group
 * opens GroupContactActivity with its "group_id" and "name", and a long press gives a context menu
 * that can open ContactList, start an SMS to all members, or rename or delete the group.
 * refreshList requeries on each onResume and whenever changeHandler gets a message; changeHandler
 * is registered with groupDao only between onResume and onPause. Dialogs 0 (delete), 1 (rename)
 * and 2 (add) are built by showDialog and removed with removeDialog after each use, so every
 * showing builds a fresh one. Rename and delete act on the row at selectedPosition, which the
 * context menu stores before it shows the dialog.
 */
package com.jallaren.cm;

import android.widget.CursorAdapter;
import android.view.ViewGroup;
import android.view.ContextMenu;
import android.os.Message;
import android.content.DialogInterface;
import android.content.Context;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallaren.ContactCounter;
import com.jallaren.mm.R;

public class GroupListActivity extends ListActivity {

    com.jallaren.cm.db.BlackWhiteDb blackWhiteDb;
    com.jallaren.cm.db.GroupDao groupDao;

    
    long selectedId = 0;
    /**
     * List position (header included) of the row the rename or delete dialog acts on;
     * onCreateDialog and selectedGroupId read it after onContextItemSelected sets it.
     */
    private int selectedPosition = 0;
    ListView listView;
    Cursor listCursor;
    /**
     * Created in a field initializer, so it is bound to the thread that builds the activity; any
     * message it gets reloads the list.
     */
    Handler changeHandler = new GroupListHandler(this);
    private final View.OnCreateContextMenuListener contextMenuListener = new GroupContextMenuListener(this);
    

    
    /**
     * Runs on resume, on groupDao change messages, and after each add, rename or delete, so the
     * list always shows a fresh query.
     */
    public void refreshList() {
	Cursor cursor = groupDao.getAll();
	// startManagingCursor ties this cursor to the activity's lifecycle until the next refresh.
	startManagingCursor(cursor);
	GroupCursorAdapter adapter = new GroupCursorAdapter(this, cursor);
	listView.setAdapter(adapter);
	// The list's previous cursor is released once the new adapter is set.
	if (listCursor != null) {
		stopManagingCursor(listCursor);
		listCursor.close();
	}
	// Kept so that the next refresh can stop managing and close this cursor.
	listCursor = cursor;
    }


    
    /**
     * The item ids come from GroupContextMenuListener, and each chosen item consumes the event by
     * returning true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
	AdapterView.AdapterContextMenuInfo contextInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
	
	// The header row has no cursor behind it and gets no menu items, so this returns before any
	// cursor is read.
	if(0 == contextInfo.position) {
	    return true;
	}
	
	switch (item.getItemId()) {
	case 1:
	    Cursor cursor = (Cursor)listView.getItemAtPosition(contextInfo.position);
	    int groupId = cursor.getInt(cursor.getColumnIndex("group_id"));
	    String name = cursor.getString(cursor.getColumnIndex("name"));
	    // Context item 1 opens ContactList, while a plain tap on the row opens
	    // GroupContactActivity.
	    Intent intent = new Intent(this, ContactList.class);
	    intent.putExtra("group", groupId);
	    intent.putExtra("name", name);
	    startActivity(intent);
	    break;

	case 2:
	    cursor = (Cursor)listView.getItemAtPosition(contextInfo.position);
	    groupId = cursor.getInt(cursor.getColumnIndex("group_id"));
	    
	    // send sms
	    Cursor mCursor = blackWhiteDb.getGroupContacts(groupId);
	    // Builds the recipient list: each member row's "contact_index" is looked up through
	    // ContactCounter, and every "data1" value of that contact is appended with a trailing ";".
	    // Two members holding numbers A and B give "A;B;", so the URI becomes "smsto:A;B;".
	    String number = "";
	    if(mCursor != null) {
		ContactCounter mContactCounter = new ContactCounter();
		for(int j=0; j<mCursor.getCount(); j++) {
		    mCursor.moveToPosition(j);
		    Cursor phoneCursor = mContactCounter.getContactCursor(mCursor.getLong(mCursor.getColumnIndex("contact_index")));
		    if(phoneCursor != null) {
			for(int i=0; i<phoneCursor.getCount(); i++) {
			    phoneCursor.moveToPosition(i);
			    number += phoneCursor.getString(phoneCursor.getColumnIndex("data1"));
			    number += ";";
			}
			phoneCursor.close();
		    }
		}
		mCursor.close();
	    
	    }
	    // Stays empty when the member query returns null, the group has no members, or no member
	    // has a number, and then only a toast is shown.
	    if(!number.equals("")) {
		Uri smsToUri = Uri.parse("smsto:" + number);
		Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
		startActivity(mIntent);
	    } else {
		Toast.makeText(this, R.string.group_contacts_empty, Toast.LENGTH_SHORT).show();
	    }
	    break;
	    
	case 3:
	    // Stored before showDialog because the dialog and its listeners read the row again later
	    // through selectedPosition.
	    selectedPosition = contextInfo.position;
	    selectedId = contextInfo.id;
	    showDialog(1);
	    break;
	    
	case 4:
	    selectedPosition = contextInfo.position;
	    selectedId = contextInfo.id;
		showDialog(0);
	    break;
	    
	default:
	    break;
	}

	return true;
    }
    
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	groupDao = new com.jallaren.cm.db.GroupDao(this);
	blackWhiteDb = com.jallaren.cm.db.BlackWhiteDb.getInstance();

	listView = this.getListView();
	// Inflated with no parent, so the header row uses its own layout parameters as the list sets
	// them.
	View v = LayoutInflater.from(this).inflate(R.layout.single_textview, null);
	TextView textButton = (TextView) v.findViewById(R.id.text_button);

	com.jallaren.ViewHelper.setText(textButton, getString(R.string.group_add));
	// Added here, before refreshList in onResume sets the first adapter; this header is what
	// shifts each group to position + 1.
	listView.addHeaderView(v);
	listView.setBackgroundResource(R.drawable.main_background);
	listView.setDivider(this.getResources().getDrawable(R.drawable.listview_line));
	// A zero (transparent) cache colour hint keeps the background drawable visible while the list
	// scrolls.
	listView.setCacheColorHint(0);
	listView.setOnCreateContextMenuListener(contextMenuListener);
    }

    
    @Override
    protected Dialog onCreateDialog(int id) {
	// Returns null for any id other than 0, 1 or 2.
	Dialog dialog = null;
	AlertDialog.Builder builder;

	switch (id) {

	    case 0:
		builder = new AlertDialog.Builder(this);
		dialog = 
		    builder.setTitle(R.string.remind)
		    .setMessage(R.string.group_delete_confirm)
		    .setPositiveButton(R.string.delete, new DeleteConfirmListener(this))
		    .setNegativeButton(R.string.cancel, new DeleteCancelListener(this))
		    .create();
		break;
		
                case 1:
		final EditText editText = new EditText(this);
		// Limits typed names to 20 characters; the same limit is used for new group names in
		// dialog 2.
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
		// The current name is read when the dialog is built; because its listeners remove dialog 1
		// after use, the next rename builds it again with the row's name at that time.
		Cursor cursor = (Cursor)listView.getItemAtPosition(selectedPosition);
		editText.setText(cursor.getString(cursor.getColumnIndex("name")));

		builder = new AlertDialog.Builder(this);
		dialog = builder.setTitle(R.string.group_rename).setMessage(R.string.group_name).setView(editText)
		.setPositiveButton(R.string.confirm, new RenameConfirmListener(this, editText))
			.setNegativeButton(R.string.cancel, new RemoveDialogListener(this, 1))
		.setOnCancelListener(new RemoveDialogListener(this, 1)).create();
		break;
		
                case 2:
		final EditText groupNameEdit = new EditText(this);
		groupNameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
		groupNameEdit.setSingleLine(true);

		builder = new AlertDialog.Builder(this);
		dialog = builder.setTitle(R.string.group_add).setMessage(R.string.group_name).setView(groupNameEdit)
		.setPositiveButton(R.string.confirm, new AddGroupConfirmListener(this, groupNameEdit))
			.setNegativeButton(R.string.cancel, new RemoveDialogListener(this, 2))
		.setOnCancelListener(new RemoveDialogListener(this, 2)).create();
		break;
		
                default:
                    break;
	}
	
	return dialog;
    }

    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	super.onCreateOptionsMenu(menu);
	menu.add(0, 1, 0, R.string.group_add).setIcon(R.drawable.contact_add);

	return true;
    }

    
    /**
     * Position 0 is the header, which opens the same add-group dialog as options item 1.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
	super.onListItemClick(l, v, position, id);
	
	if(position == 0) {
	    showDialog(2);
	    return;
	}

	Cursor cursor = (Cursor)listView.getItemAtPosition(position);
	int groupId = cursor.getInt(cursor.getColumnIndex("group_id"));
	String name = cursor.getString(cursor.getColumnIndex("name"));
	Intent intent = new Intent(this, GroupContactActivity.class);
	intent.putExtra("group", groupId);
	intent.putExtra("name", name);
	startActivity(intent);
    }

    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	switch (item.getItemId()) {
	case 1: 
	    showDialog(2);	    
	    break;
	    
	 default:
	    break;
	}

	return true;
    }
    
    
    
    @Override
    public void onPause() {
	super.onPause();
	// Paired with the registration in onResume, so no list refresh is requested while the activity
	// is paused.
	groupDao.unRegisterObserver(changeHandler);
    }
    
    		

    @Override
    protected void onResume() {
	super.onResume();
	refreshList();
	// The list is refreshed before registering, so the screen is current even if no change message
	// arrives.
	groupDao.registerObserver(changeHandler);
    }

    static final class GroupListHandler extends Handler {
	private final GroupListActivity activity;

	GroupListHandler(GroupListActivity activity) {
	    this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
	    // Ignores the message's contents; any message means the group data changed.
	    activity.refreshList();
	}
    }

    /**
     * Group rows: the group's name and how many numbers it holds.
     */
    static final class GroupCursorAdapter extends CursorAdapter {
	private final GroupListActivity activity;

	GroupCursorAdapter(GroupListActivity activity, Cursor cursor) {
	    // autoRequery is false, so changes reach the list only through refreshList building a new
	    // cursor and adapter.
	    super(activity, cursor, false);
	    this.activity = activity;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
	    return LayoutInflater.from(context).inflate(R.layout.contactlist_item, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
	    ((TextView) view.findViewById(R.id.text_contactlist_name)).setText(cursor.getString(cursor.getColumnIndex("name")));
	    // The member count is queried from blackWhiteDb for each row every time it is bound, so a
	    // long list makes one query per visible row.
	    int count = activity.blackWhiteDb.getGroupCount(cursor.getInt(cursor.getColumnIndex("group_id")));
	    ((TextView) view.findViewById(R.id.contact_number)).setText(String.valueOf(count));
	}
    }

    /**
     * Group menu: 1 members, 2 SMS the group, 3 rename, 4 delete. The header row has none.
     */
    static final class GroupContextMenuListener implements View.OnCreateContextMenuListener {
	private final GroupListActivity activity;

	GroupContextMenuListener(GroupListActivity activity) {
	    this.activity = activity;
	}

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    // Leaving the menu empty for the header row means no context menu is shown for it.
	    if (info.position == 0) {
		return;
	    }
	    Cursor cursor = (Cursor) activity.listView.getItemAtPosition(info.position);
	    menu.setHeaderTitle(cursor.getString(cursor.getColumnIndex("name")));
	    menu.add(0, 1, 0, R.string.group_members);
	    menu.add(0, 2, 1, R.string.send_sms);
	    menu.add(0, 3, 2, R.string.group_rename);
	    menu.add(0, 4, 3, R.string.delete);
	}
    }

    /**
     * Reads "group_id" of the row at selectedPosition from the current adapter, so that position
     * must still refer to the row the user chose when the dialog opened.
     */
    static int selectedGroupId(GroupListActivity activity) {
	Cursor cursor = (Cursor) activity.listView.getItemAtPosition(activity.selectedPosition);
	return cursor.getInt(cursor.getColumnIndex("group_id"));
    }

    static final class DeleteConfirmListener implements DialogInterface.OnClickListener {
	private final GroupListActivity activity;

	DeleteConfirmListener(GroupListActivity activity) {
	    this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
	    // The group id is read before removeDialog and refreshList, while selectedPosition still
	    // points at the chosen row.
	    activity.groupDao.deleteGroup(selectedGroupId(activity));
	    activity.removeDialog(0);
	    activity.refreshList();
	}
    }

    static final class DeleteCancelListener implements DialogInterface.OnClickListener {
	private final GroupListActivity activity;

	DeleteCancelListener(GroupListActivity activity) {
	    this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
	    activity.removeDialog(0);
	}
    }

    static final class RenameConfirmListener implements DialogInterface.OnClickListener {
	private final GroupListActivity activity;
	private final EditText editText;

	RenameConfirmListener(GroupListActivity activity, EditText editText) {
	    this.activity = activity;
	    this.editText = editText;
	}

	public void onClick(DialogInterface dialog, int which) {
	    String name = editText.getText().toString().trim();
	    // The dialog is removed on both paths, so a blank name also closes it, and the next rename
	    // builds it anew.
	    activity.removeDialog(1);
	    // A name that is blank after trimming (for example "   ") shows a toast and renames
	    // nothing.
	    if (name.length() == 0) {
		Toast.makeText(activity, R.string.cannot_empty, Toast.LENGTH_SHORT).show();
		return;
	    }
	    activity.groupDao.renameGroup(selectedGroupId(activity), name);
	    activity.refreshList();
	}
    }

    /** Cancel or back on dialog dialogId (1 rename, 2 add group) removes it. */
    static final class RemoveDialogListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
	private final GroupListActivity activity;
	private final int dialogId;

	RemoveDialogListener(GroupListActivity activity, int dialogId) {
	    this.activity = activity;
	    this.dialogId = dialogId;
	}

	public void onClick(DialogInterface dialog, int which) {
	    activity.removeDialog(dialogId);
	}

	public void onCancel(DialogInterface dialog) {
	    activity.removeDialog(dialogId);
	}
    }

    static final class AddGroupConfirmListener implements DialogInterface.OnClickListener {
	private final GroupListActivity activity;
	private final EditText editText;

	AddGroupConfirmListener(GroupListActivity activity, EditText editText) {
	    this.activity = activity;
	    this.editText = editText;
	}

	public void onClick(DialogInterface dialog, int which) {
	    String name = editText.getText().toString().trim();
	    // As in rename, the dialog is removed before the blank-name check, so an empty name closes
	    // it and adds no group.
	    activity.removeDialog(2);
	    if (name.length() == 0) {
		Toast.makeText(activity, R.string.cannot_empty, Toast.LENGTH_SHORT).show();
		return;
	    }
	    activity.groupDao.addGroup(name);
	    activity.refreshList();
	}
    }
}
