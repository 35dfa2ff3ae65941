/*
 * Lists the members of one group, whose id and name come from the intent extras, under a header
 * row that opens ImportContactList for the group. As in ContactList, onResume rebuilds the list
 * and registers changeHandler with BlackWhiteDb, and onPause unregisters it. A member's context
 * menu can open its contact through ContactCounter.contentUri or remove it after dialog 0
 * confirms, with the row id kept in selectedId; the options menu opens MultipleDeleteContactList
 * with class_name "GroupContact".
 */
package com.jallaren.cm;

import android.view.ContextMenu;
import android.os.Message;
import android.content.DialogInterface;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.jallaren.CommonUtil;
import com.jallaren.ContactCounter;
import com.jallaren.mm.R;

public class GroupContactActivity extends Activity
{

	/**
	 * Static and public, assigned in onCreate like the field of the same name in ContactList, but
	 * a separate field.
	 */
	public static com.jallaren.cm.db.BlackWhiteDb contactDatabase;

	private TextView emptyText;
	ListView listView;
	Cursor listCursor;
	int groupId;
	long selectedId=0;

	/**
	 * Field initializers run at construction, so both listeners exist when onCreate attaches them.
	 */
	private final AdapterView.OnItemClickListener itemClickListener = new GroupContactItemClickListener(this);

	private final View.OnCreateContextMenuListener contextMenuListener = new GroupContactContextMenuListener(this);
	
	/**
	 * Any message it handles rebuilds the list; it is registered only between onResume and
	 * onPause.
	 */
	Handler changeHandler = new GroupContactHandler(this);  

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_and_text);
		contactDatabase = com.jallaren.cm.db.BlackWhiteDb.getInstance();
		Bundle bundle = getIntent().getExtras();
		// The intent must carry the int extra "group" and the string extra "name"; the name
		// becomes the title.
		groupId = bundle.getInt("group");
		String groupName=bundle.getString("name");
		setTitle(groupName);
		listView = (ListView)findViewById(R.id.mlistview);
		emptyText = (TextView) findViewById(R.id.empty_text);
		emptyText.setText(R.string.group_contacts_empty);
		// Hidden until refreshList knows whether the group has rows.
		emptyText.setVisibility(View.INVISIBLE);
		listView.setBackgroundResource(R.drawable.main_background); 
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnCreateContextMenuListener(contextMenuListener);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View additem = layoutInflater.inflate(R.layout.single_textview, null);
		TextView addText = (TextView)additem.findViewById(R.id.text_button);
		CommonUtil.setButtonText(addText, getString(R.string.add_new_member));
		// Added before the first adapter is set in onResume; the header is selectable with null
		// data, so it takes position 0 and has no cursor.
		listView.addHeaderView(additem);
	}
	
	public void onPause()
	{
		super.onPause();
		contactDatabase.unRegisterObserver(changeHandler);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		refreshList();
		contactDatabase.registerObserver(changeHandler);
	}
	
	/**
	 * Same flow as ContactList.refreshList: query, toggle the empty text, swap the adapter, then
	 * close the old cursor.
	 */
	final void refreshList()
	{
		Cursor cursor = contactDatabase.queryByGroup(groupId);
		startManagingCursor(cursor);
		if(cursor.getCount() > 0){
			emptyText.setVisibility(View.INVISIBLE);
		}else {
			emptyText.setVisibility(View.VISIBLE);
		}
		// Only the name column is bound; SimpleCursorAdapter needs an _id column in the cursor.
		String[] from = new String[] 
        {
				"name", 
        };
        int[] views = new int[] 
        {
              R.id.text_contactlist_name,
        };
		SimpleCursorAdapter sca = new SimpleCursorAdapter(this, R.layout.contactlist_item, cursor, from, views);
		listView.setAdapter(sca);
		// The list's previous cursor is released once the new adapter is set.
		if (listCursor != null) {
			stopManagingCursor(listCursor);
			listCursor.close();
		}
		listCursor = cursor;
	}
	
	/**
	 * Uses deleteEntry for every group and leaves the refresh to the caller.
	 */
	final void removeContact(long contactId)
	{	
		contactDatabase.deleteEntry(groupId, contactId);
	}


	public boolean onContextItemSelected(MenuItem item)
	{
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		switch(item.getItemId())
		{
			// Ids match GroupContactContextMenuListener: 2 remove, 1 view.
			case 2:
				selectedId = info.id;
				showDialog(0);	//remove contact confirmed to the dialog
				break;
				
			case 1:
				Cursor cursor = (Cursor) listView.getItemAtPosition(info.position);
				// contact_index becomes the id appended to ContactCounter.contentUri; e.g. 42
				// gives that URI followed by /42, opened with ACTION_VIEW.
				long contactId = cursor.getLong(cursor.getColumnIndex("contact_index"));
				Uri uri = ContentUris.withAppendedId(ContactCounter.contentUri, contactId);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
				startActivity(intent);
				break;
		}
		return true;
	}

	protected Dialog onCreateDialog(int id)
	{
		AlertDialog alertDialog = null;
		// Built once and reused; the confirm listener reads selectedId only when pressed.
		if (id == 0) {
			alertDialog = new AlertDialog.Builder(this).setTitle(R.string.remind).setMessage(
					R.string.remove_group_contact_remind).setPositiveButton(R.string.confirm,
					new RemoveConfirmListener(this)).setNegativeButton(R.string.cancel,
					new CloseDialogListener()).create();
		}
		return alertDialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, 1, 0,
				R.string.group_remove_contact).setIcon(R.drawable.delete);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRet = true;
		switch (item.getItemId()) {
		case 1:
			// The count includes the header, so the screen opens only with at least one member;
			// otherwise nothing happens.
			if (listView.getCount() > 1) {
				Intent intent = new Intent(this, MultipleDeleteContactList.class);
				intent.putExtra("group", groupId);
				intent.putExtra("class_name", "GroupContact");
				startActivity(intent);
			}
			break;
		default:
			bRet = false;
		}
		return bRet;
	}

	static final class GroupContactHandler extends Handler
	{
		private final GroupContactActivity activity;

		GroupContactHandler(GroupContactActivity activity)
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
	 * The header row adds members from the contacts; a member row opens its menu.
	 */
	static final class GroupContactItemClickListener implements AdapterView.OnItemClickListener
	{
		private final GroupContactActivity activity;

		GroupContactItemClickListener(GroupContactActivity activity)
		{
			this.activity = activity;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Position 0 is always the header here, since onCreate always adds it.
			if (position == 0)
			{
				Intent intent = new Intent(activity, ImportContactList.class);
				intent.putExtra("group", activity.groupId);
				activity.startActivity(intent);
			}
			else
			{
				activity.listView.showContextMenuForChild(view);
			}
		}
	}

	/**
	 * Member menu: 1 view the contact, 2 remove it from the group.
	 */
	static final class GroupContactContextMenuListener implements View.OnCreateContextMenuListener
	{
		private final GroupContactActivity activity;

		GroupContactContextMenuListener(GroupContactActivity activity)
		{
			this.activity = activity;
		}

		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
		{
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// The header row gets no menu.
			if (info.position == 0)
			{
				return;
			}
			Cursor cursor = (Cursor) activity.listView.getItemAtPosition(info.position);
			menu.setHeaderTitle(cursor.getString(cursor.getColumnIndex("name")));
			// A negative contact_index leaves only the remove item.
			if (cursor.getLong(cursor.getColumnIndex("contact_index")) >= 0)
			{
				menu.add(0, 1, 0, R.string.btn_view_detail);
			}
			menu.add(0, 2, 1, R.string.group_remove_contact);
		}
	}

	static final class RemoveConfirmListener implements DialogInterface.OnClickListener
	{
		private final GroupContactActivity activity;

		RemoveConfirmListener(GroupContactActivity activity)
		{
			this.activity = activity;
		}

		public void onClick(DialogInterface dialog, int which)
		{
			// The list is refreshed here without waiting for the database observer.
			activity.removeContact(activity.selectedId);
			activity.refreshList();
		}
	}
}
