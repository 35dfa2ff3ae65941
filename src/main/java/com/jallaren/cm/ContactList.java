/*
 * Lists one group's entries from the BlackWhiteDb database; groups 11 and 32 also get the black or
 * white list title, an add header row and an options menu. onResume rebuilds the list through
 * refreshList and registers changeHandler as a database observer, so every message it gets
 * rebuilds the list again until onPause unregisters it. Tapping an entry opens its context menu,
 * whose edit, delete, SMS and call items are handled in onContextItemSelected; delete goes through
 * dialog 5 with the row id kept in selectedId. The header row and the add menu items open dialog
 * 8, which starts one of four add screens.
 */
package com.jallaren.cm;

import android.widget.CursorAdapter;
import android.view.ViewGroup;
import android.view.ContextMenu;
import android.os.Message;
import android.content.DialogInterface;
import android.content.Context;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallaren.mm.R;

import java.util.ArrayList;
import java.util.List;

// the black and white list screen
public class ContactList extends Activity
{

	com.jallaren.cm.db.StatisticsLogger listManager;
	int groupId;
	private String[] addOptions;
	/**
	 * Static and public, so it holds whatever instance the latest onCreate of any ContactList
	 * assigned; refreshList and deleteContact rely on onCreate having run first.
	 */
	public static com.jallaren.cm.db.BlackWhiteDb contactDatabase;
	ListView listView;
	/**
	 * Cursor behind the current adapter; refreshList closes it only after the next adapter has
	 * replaced it.
	 */
	Cursor listCursor;
	private TextView emptyText;
	List items;
	// the context menu item;
	long selectedId = 0;
	int pendingAction=0;	//0:none, 204: black list, 205: white list
	/**
	 * Its handleMessage ignores what the message holds, so every notification from the database
	 * leads to a full refreshList.
	 */
	Handler changeHandler = new ContactListHandler(this);  
	
	/**
	 * Called from onResume, from changeHandler and after a confirmed delete. With zero rows the
	 * empty text shows and the list keeps only its header row, if it has one; the new cursor is
	 * kept in listCursor so the next call can close it.
	 */
	final void refreshList()
	{
		Cursor cursor = contactDatabase.queryByGroup(groupId);
		// Hands the cursor to the activity, which deactivates and requeries it with its own
		// lifecycle until the next refresh releases it.
		startManagingCursor(cursor);
		if(cursor.getCount() > 0){
			emptyText.setVisibility(View.INVISIBLE);
		}else {
			emptyText.setVisibility(View.VISIBLE);
		}
		ContactCursorAdapter adapter = new ContactCursorAdapter(this, cursor);
		listView.setAdapter(adapter);
		// The list's previous cursor is released once the new adapter is set.
		if (listCursor != null) {
			stopManagingCursor(listCursor);
			listCursor.close();
		}
		listCursor = cursor;
	}

	/**
	 * Group 5 entries are removed with deleteRecord and all other groups with deleteEntry; nothing
	 * is refreshed here, so the caller follows with refreshList.
	 */
	final void deleteContact(long id)
	{
		if (groupId == 5) {
			contactDatabase.deleteRecord(groupId, id);
		} else
			contactDatabase.deleteEntry(groupId, id);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// info.id is the id the adapter reports for the pressed row, which CursorAdapter takes
		// from the cursor's _id column; item ids match those added in
		// ContactListContextMenuListener: 2 edit, 3 call, 4 delete, 5 SMS.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		// The id is kept because the confirm listener of dialog 5 reads selectedId later, when the
		// user confirms.
		case 4:
			// ask to confirm deleting this contact
			selectedId = info.id;
			showDialog(5);
			break;
		case 2:
			selectedId = info.id;
			// Editing passes type 1 with the row id, while the add dialog starts the same screen
			// with type 0 and no id.
			Intent intent = new Intent(this, AddContactActivity.class);
			intent.putExtra("group", groupId);
			intent.putExtra("type", 1);
			intent.putExtra("_id", selectedId);
			startActivity(intent);
			break;
			
		case 5:
			{
				// On a cursor-backed list getItemAtPosition returns the adapter's cursor moved to
				// that row, so the number read belongs to the pressed entry.
				Cursor c = (Cursor) listView.getItemAtPosition(info.position);
				String number = c.getString(c
						.getColumnIndex("phonenumber"));
				// ACTION_SENDTO with an sms: URI opens a message composer addressed to the number.
				Uri uri = Uri.parse("sms:" + number);
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				startActivity(it);
			}
			break;
			
		case 3:
			{
				Cursor c = (Cursor) listView.getItemAtPosition(info.position);
				String number = c.getString(c
						.getColumnIndex("phonenumber"));
				Uri uri = Uri.parse("tel:" + number);
				// ACTION_CALL dials at once without the dialer screen and needs the CALL_PHONE
				// permission.
				Intent it = new Intent(Intent.ACTION_CALL, uri);
				startActivity(it);
			}
			break;
		}
		// Returns true for every item id, including ones not handled above.
		return true;
	}

	/**
	 * The starting intent must carry the int extra "group"; only groups 11 and 32 get a title,
	 * header row and options menu.
	 */
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		// Window features must be requested before setContentView, or the platform throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.black_white_list);
		
		listManager = com.jallaren.cm.db.StatisticsLogger.getInstance();
		items = new ArrayList();
		contactDatabase = com.jallaren.cm.db.BlackWhiteDb.getInstance();
		addOptions = getResources().getStringArray(
				R.array.contact_add_list);
		groupId = getIntent().getExtras().getInt("group");
		// UI initialization
		emptyText = (TextView)findViewById(R.id.empty_text);
		listView = (ListView) findViewById(R.id.mlistview);			
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View additem = layoutInflater.inflate(R.layout.single_textview, null);
		TextView addText = (TextView)additem.findViewById(R.id.text_button);
		if(groupId == 11)
		{
			emptyText.setText(R.string.no_number);
			setTitle(R.string.black);
			addText.setText(R.string.add_black);
			// Added here, before refreshList sets the first adapter in onResume; with null data
			// and isSelectable true the header receives item clicks at position 0 and gives null
			// from getItemAtPosition.
			listView.addHeaderView(additem,null,true);
		}else if(groupId == 32)
		{
			emptyText.setText(R.string.no_number);
			setTitle(R.string.white);
			addText.setText(R.string.add_white);
			listView.addHeaderView(additem,null,true);
		}
		listView.setOnCreateContextMenuListener(contextMenuListener);
		listView.setOnItemClickListener(itemClickListener);
		// A transparent cache color hint keeps the background visible while the list scrolls.
		listView.setCacheColorHint(Color.TRANSPARENT);
	}

	private final View.OnCreateContextMenuListener contextMenuListener = new ContactListContextMenuListener(
			this);

	/**
	 * Activity-managed dialogs are built once per id and reused by showDialog, so the message and
	 * title picked from groupId here stay fixed for this activity.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		AlertDialog alertDialog = null;
		if (id == 5) {
			// Groups other than the black and white lists get the group removal message.
			int resId = R.string.remove_group_contact_remind;
			if (groupId == 11) {
				resId = R.string.delete_one_contact_dialog_content_from_black;
			} else if (groupId == 32) {
				resId = R.string.delete_one_contact_dialog_content_from_white;
			}
			alertDialog = new AlertDialog.Builder(this).setTitle(R.string.delete)
					.setMessage(resId).setPositiveButton(R.string.confirm,
							new ConfirmDeleteListener(this)).setNegativeButton(
							R.string.cancel, new CloseDialogListener()).create();
		}else if(id == 8)
		{
			int title = 0;
			if(groupId == 11)
			{
				pendingAction=204;
				title = R.string.add_black;
			}
			else if(groupId == 32)
			{
				pendingAction=205;
				title = R.string.add_white;
			}
			// The tapped index in addOptions is the which value that AddItemsListener maps to a
			// screen.
			alertDialog = new AlertDialog.Builder(this)
					.setTitle(title)
					.setItems(addOptions,
							new AddItemsListener(this)).create();			
		}
		return alertDialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Ids 2 and 3 both open the add dialog and id 1 the multiple delete screen; any other
		// group gets an empty menu.
		super.onCreateOptionsMenu(menu);
		if(groupId == 11){
			menu.add(0, 2, 0, R.string.add_black).setIcon(R.drawable.ic_menu_blacklist);
			menu.add(0, 1, 0, R.string.delete).setIcon(R.drawable.ic_menu_delete);
		}
		else if(groupId == 32){
			menu.add(0, 3, 0, R.string.add_white).setIcon(R.drawable.ic_menu_blacklist);
			menu.add(0, 1, 0, R.string.delete).setIcon(R.drawable.ic_menu_delete);
		}

		return true;
	}

	@Override

	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean bRet = true;
		switch (item.getItemId()) {
		case 2:
		case 3:
			// choose how to add a contact
			showDialog(8);
			break;
		case 1:
			// open the multiple delete screen when the list has entries besides the header
			
			if (listView.getCount() > 1) {
				Intent intent = new Intent(this, MultipleDeleteContactList.class);
				intent.putExtra("group", groupId);
				startActivity(intent);
			} else {
				Toast.makeText(
						this,
						groupId == 32 ? R.string.no_white_to_delete
								: R.string.no_black_to_delete, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		default:
			// Unknown ids return false so the framework handles them.
			bRet = false;
		}
		return bRet;
	}
	
	public void onPause()
	{
		super.onPause();
		// Pairs with the registration in onResume; changes made while paused show through the
		// refreshList that onResume runs.
		contactDatabase.unRegisterObserver(changeHandler);
	}
	
	/**
	 * Instance field initializers run at construction, before onCreate, so this listener and
	 * contextMenuListener exist when onCreate attaches them.
	 */
	final AdapterView.OnItemClickListener itemClickListener = new ContactListItemClickListener(this);

	@Override
	protected void onResume()
	{
		super.onResume();
		refreshList();
		contactDatabase.registerObserver(changeHandler);
	}

	/**
	 * Created on the thread that creates the activity, so refreshList runs on that thread's looper
	 * whichever thread sends the message.
	 */
	static final class ContactListHandler extends Handler
	{
		private final ContactList activity;

		ContactListHandler(ContactList activity)
		{
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg)
		{
			activity.refreshList();
		}
	}

	/**
	 * Rows of the list: the name, or the number when there is none, over the number.
	 */
	static final class ContactCursorAdapter extends CursorAdapter
	{
		ContactCursorAdapter(Context context, Cursor cursor)
		{
			// With autoRequery false the adapter does not requery itself on content changes; new
			// data arrives only through refreshList.
			super(context, cursor, false);
		}

		@Override
		public View newView(Context context, Cursor cursor, android.view.ViewGroup parent)
		{
			return LayoutInflater.from(context).inflate(R.layout.contactlist_item, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor)
		{
			String number = cursor.getString(cursor.getColumnIndex("phonenumber"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			((TextView) view.findViewById(R.id.text_contactlist_name)).setText(name == null || name.trim().length() == 0 ? number : name);
			((TextView) view.findViewById(R.id.contact_number)).setText(number);
		}
	}

	/**
	 * Row menu: edit, delete, send SMS, call. The header row has none.
	 */
	static final class ContactListContextMenuListener implements View.OnCreateContextMenuListener
	{
		private final ContactList activity;

		ContactListContextMenuListener(ContactList activity)
		{
			this.activity = activity;
		}

		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
		{
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// The header row was added with null data, so its item is not a Cursor and no menu is
			// built for it.
			Object item = activity.listView.getItemAtPosition(info.position);
			if (!(item instanceof Cursor))
			{
				return;
			}
			Cursor c = (Cursor) item;
			String name = c.getString(c.getColumnIndex("name"));
			// Here only a null or empty name falls back to the number; a whitespace-only name is
			// used as the title as it is.
			menu.setHeaderTitle(name == null || name.length() == 0 ? c.getString(c.getColumnIndex("phonenumber")) : name);
			// Edit label: white list for 32, black list for 11, and the reply-SMS label for any
			// other group.
			menu.add(0, 2, 0, activity.groupId == 32 ? R.string.edit_white : activity.groupId == 11 ? R.string.edit_black : R.string.edit_reply_sms);
			menu.add(0, 4, 1, R.string.delete);
			menu.add(0, 5, 2, R.string.send_sms);
			menu.add(0, 3, 3, R.string.call);
		}
	}

	static final class ConfirmDeleteListener implements DialogInterface.OnClickListener
	{
		private final ContactList activity;

		ConfirmDeleteListener(ContactList activity)
		{
			this.activity = activity;
		}

		public void onClick(DialogInterface dialog, int which)
		{
			// selectedId was set when the delete item was chosen; the list is refreshed here
			// without waiting for the database observer.
			activity.deleteContact(activity.selectedId);
			activity.refreshList();
		}
	}

	/**
	 * Add options of R.array.contact_add_list: by hand, from contacts, from the call log, from
	 * messages.
	 */
	static final class AddItemsListener implements DialogInterface.OnClickListener
	{
		private final ContactList activity;

		AddItemsListener(ContactList activity)
		{
			this.activity = activity;
		}

		/**
		 * which is the tapped index in addOptions; any index of 3 or more falls to the default
		 * screen.
		 */
		public void onClick(DialogInterface dialog, int which)
		{
			Class<?> target;
			switch (which)
			{
			case 0:
				target = AddContactActivity.class;
				break;
			case 1:
				target = ImportContactList.class;
				break;
			case 2:
				target = ImportCallLogList.class;
				break;
			default:
				target = ImportSmsListWithBlackWhite.class;
				break;
			}
			Intent intent = new Intent(activity, target);
			intent.putExtra("group", activity.groupId);
			// Type 0 marks an add, unlike the type 1 that the edit item sends.
			intent.putExtra("type", 0);
			activity.startActivity(intent);
		}
	}

	/**
	 * The header row opens the add options; a number row opens its menu.
	 */
	static final class ContactListItemClickListener implements AdapterView.OnItemClickListener
	{
		private final ContactList activity;

		ContactListItemClickListener(ContactList activity)
		{
			this.activity = activity;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Position 0 is the header only when one was added; in groups other than 11 and 32
			// every position, 0 included, is an entry and opens its menu.
			if (activity.listView.getHeaderViewsCount() > 0 && position == 0)
			{
				activity.showDialog(8);
			}
			else
			{
				// Opens the menu built by ContactListContextMenuListener, so a tap acts like a
				// long press.
				activity.listView.showContextMenuForChild(view);
			}
		}
	}
}
