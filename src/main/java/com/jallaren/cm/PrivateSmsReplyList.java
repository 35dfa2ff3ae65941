/*
 * Lets the user choose which stored reply-SMS template is current, and add, edit or delete
 * templates. Rows come from SmsDB in a single-choice list under a header row at position 0 that
 * opens the "new template" dialog. The checked row's trimmed body is kept as the current template
 * in AppSettings. refreshList runs on every resume: it rebuilds the adapter, releases the old
 * cursor and re-checks the row matching the stored template. The context menu records the
 * long-pressed row in selectedPosition, which the numbered dialogs built in onCreateDialog and
 * their listeners then read. Deleting many rows is handed to PrivateSmsReplyMultipleDeleteList.
 */
package com.jallaren.cm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.jallaren.cm.db.ReplySmsHelper;
import com.jallaren.cm.db.SmsDB;
import com.jallaren.cm.settings.AppSettings;
import com.jallaren.mm.R;

public class PrivateSmsReplyList extends Activity {

    /**
     * Both static fields are reassigned in each onCreate, so they hold the values from the most
     * recently created instance.
     */
    public static SmsDB smsDb;
    public static ReplySmsHelper replySmsHelper;
    AppSettings prefs;
    /**
     * When true, the delete dialog's buttons act on "delete all" rather than on the row at
     * selectedPosition; the context-menu delete path clears it before showing dialog 4.
     */
    boolean deleteAllPending = false;

  
    ListView listView;
    /**
     * Cursor behind the current adapter, kept so the next refreshList can stop managing and close
     * it once a new cursor replaces it.
     */
    Cursor listCursor;
    /**
     * View and field of the most recently built add or edit dialog; the cancel listeners and the
     * edit dialog's onCancel write through this shared field.
     */
    private View editView;
    EditText editText;
    
    /**
     * Rebuilds the list from a fresh query, then restores the single check mark from the stored
     * template so the list and AppSettings agree.
     */
    final void refreshList() {
      Cursor cursor = smsDb.getAllReplySms();
      // The activity manages the new cursor's lifecycle until the next refresh hands it back with
      // stopManagingCursor.
      startManagingCursor(cursor);
      
      // Maps the "body" column into text1 of each single-choice row.
      SimpleCursorAdapter la = new SimpleCursorAdapter(this, 
  	    R.layout.simple_list_item_single_choice,cursor, 
  	    new String[] { "body" },
            new int[] { android.R.id.text1}); 
    
      listView.setAdapter(la);
      // The list's previous cursor is released once the new adapter is set.
      if (listCursor != null) {
        stopManagingCursor(listCursor);
        listCursor.close();
      }
      listCursor = cursor;
      
      // mark as checked
      String str = prefs.getReplySmsTemplate().trim();
      // Starts at 1 because position 0 is the header; getItemAtPosition returns the adapter's
      // cursor moved to that row, and the first row whose trimmed body equals the trimmed stored
      // template is checked.
      for (int i = 1; i < listView.getCount(); i++) {
    	Cursor mCursor = (Cursor) listView.getItemAtPosition(i);
        if (str.equals(mCursor.getString(mCursor.getColumnIndex("body")).trim())) {
          listView.setItemChecked(i, true);
          break;
        }
      }
      // If no row matched, for example because the stored template's row was deleted, the first
      // data row at position 1 is checked and its body saved, so AppSettings again names a listed
      // template.
      if (hasNoCheckedItem()) {
	    listView.setItemChecked(1, true);
	    Cursor cur = (Cursor) listView.getItemAtPosition(1);
	    str = cur.getString(cur.getColumnIndex("body")).trim();
	    prefs.setReplySmsTemplate(str);
      }
   }
    
    /**
     * Long-press menu: records the row position, shows the row's body as the header title and
     * offers edit (id 1) and delete (id 2).
     */
    private final View.OnCreateContextMenuListener contextMenuListener =
        new View.OnCreateContextMenuListener() {
      public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        // get selected position
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        selectedPosition = info.position;
        
        Cursor cursor = (Cursor)listView.getItemAtPosition(selectedPosition);
        // The header row was added without data, so getItemAtPosition returns null for it and
        // long-pressing it shows no menu.
        if (cursor == null) {
          return;
        }
        String strTemplate = cursor.getString(cursor.getColumnIndex("body"));
        menu.setHeaderTitle(strTemplate);
        
        // create context menu items
        menu.add(0, 1, 0, R.string.edit_reply_sms);
        if (selectedPosition!=0) {
          menu.add(0, 2, 0, R.string.delete);
        }
      }
    };

    
    /**
     * Re-reads the position from the menu info rather than trusting the listener's copy; position
     * 0 is reported as not handled. Id 1 opens edit dialog 1; id 2 clears deleteAllPending and
     * opens confirmation dialog 4.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
      // get selected position
      AdapterView.AdapterContextMenuInfo info =
          (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
      this.selectedPosition = info.position;
      if(this.selectedPosition == 0) {
    	return false;
      }
      
      // get menu item id
      switch (item.getItemId()) {
        case 1:
          // edit
          showDialog(1); 
          break;
        case 2:
          // delete
    	  deleteAllPending = false;
          showDialog(4); 
          break;
        default:
          break;
      }
      return true;
   }

  
  
    /**
     * List position, counting the header as 0, of the last long-pressed row; the edit dialog's
     * builder and the edit and delete listeners all act on this row.
     */
    int selectedPosition;
    // On click listener
    private final AdapterView.OnItemClickListener itemClickListener = 
      new AdapterView.OnItemClickListener() {
        // Tapping the header opens the add dialog; tapping a data row checks it and saves its
        // trimmed body as the current template at once.
        public void onItemClick(AdapterView parent, View view, int position, long id) {
          // make selected item checked
          String strTemplate = "";
          if (position == 0) {
            showDialog(0);
            return;
          }
          // get template
          listView.setItemChecked(position, true);
          Cursor cursor = (Cursor) listView.getItemAtPosition(position);
          strTemplate = cursor.getString(cursor.getColumnIndex("body")).trim();
          prefs.setReplySmsTemplate(strTemplate);
      }
    };

  /**
   * Reuses the shared title-bar layout, hiding its empty view, button and divider.
   */
  private void initTitleBar()
  {
    TextView tv = (TextView) findViewById(R.id.title_name);
    tv.setText(R.string.reply_sms_setting);
    
    findViewById(android.R.id.empty).setVisibility(View.GONE);
    findViewById(R.id.title_btn).setVisibility(View.GONE);
    findViewById(R.id.line_left_of_btn).setVisibility(View.GONE);
  }
  
  /**
   * Called when the activity is first created.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // requestFeature below must run before setContentView, as the platform requires.
    super.onCreate(savedInstanceState);
    // Read data
    smsDb = SmsDB.getInstance();
    replySmsHelper = new ReplySmsHelper(this);
    prefs = new AppSettings();
    
    // no title bar
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        
    // set up view
    setContentView(R.layout.custom_list);
    
    initTitleBar();
    
    // set up empty list
    TextView emptyTextView = (TextView)findViewById(android.R.id.empty);
    emptyTextView.setText(R.string.private_sms_reply_empty);
    listView = (ListView) findViewById(android.R.id.list);
    
    View mHeaderView = LayoutInflater.from(this).inflate(R.layout.single_textview_for_replay_sms, null);
    TextView tv = (TextView) mHeaderView.findViewById(R.id.text_button);
    tv.setText(R.string.new_sms_reply_template);
    
    // The header is added before any adapter is set; refreshList sets the adapter later in
    // onResume. The header takes position 0, which is why the rest of the class treats 0 as the
    // "new template" row.
    listView.addHeaderView(mHeaderView);

    // single choice mode
    listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    
    
    listView.setOnCreateContextMenuListener(contextMenuListener);
    
    listView.setOnItemClickListener(itemClickListener);
  }

  /******************************************
   *            Dialog methods
   *******************************************/
  
  @Override
  protected Dialog onCreateDialog(int id)
  {
    AlertDialog dialog = null;
    switch(id)
    {
     // Add dialog with an empty field; its confirm button reads the text from the dialog's own
     // view.
     case 0:
        editView = LayoutInflater.from(PrivateSmsReplyList.this).inflate(
                                   R.layout.my_edit_1, null);
        editText = (EditText)editView.findViewById(R.id.my_edit);
        
        dialog = new AlertDialog.Builder(this)
           .setTitle(R.string.add_reply_sms)
           .setView(editView)
           .setPositiveButton(R.string.confirm, new OkOnClickListener_new())
           .setNegativeButton(R.string.cancel, new CancelOnClickListener_new())
           .create();
        break;
        
      // Edit dialog prefilled with the body at selectedPosition. The text is set only when the
      // dialog is created, so each close path calls removeDialog(1) to make the next edit rebuild
      // it for the newly chosen row.
      case 1:
         // get selected template
         editView = LayoutInflater.from(PrivateSmsReplyList.this).inflate(
                            R.layout.my_edit_1, null);
         editText = (EditText)editView.findViewById(R.id.my_edit);
         
        Cursor cursor = (Cursor) listView.getItemAtPosition(selectedPosition);
        String strTemplate = cursor.getString(cursor.getColumnIndex("body"));
        editText.setText(strTemplate);
        
        dialog = new AlertDialog.Builder(this)
          .setTitle(R.string.add_reply_sms)
          .setView(editView)
          .setPositiveButton(R.string.confirm,new OkOnClickListener_edit())
          .setNegativeButton(R.string.cancel,new CancelOnClickListener_edit())
          .setOnCancelListener(new DialogInterface.OnCancelListener() {
             // Back-key cancel: hides the soft keyboard and drops the dialog, like the cancel
             // button.
             public void onCancel(DialogInterface d)
             {
                PrivateSmsReportCommon.hideInputMethod(PrivateSmsReplyList.this, editText, d);
                removeDialog(1);
             }
          })
          .create();
        break;
      
      // Notice dialog whose only button removes it.
      case 3:
        dialog = new AlertDialog.Builder(this)
           .setTitle(R.string.remind)
          .setMessage(R.string.cannot_delete_default_reply_sms)
          .setPositiveButton(R.string.confirm,
            new DialogInterface.OnClickListener()
              {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                  removeDialog(3);
                }
              })
            .create();
        break;
        
      // Delete confirmation; both buttons consult deleteAllPending.
      case 4:
        dialog = new AlertDialog.Builder(this)
         .setTitle(R.string.remind)
         .setMessage(R.string.delete_reply_sms)
         .setPositiveButton(R.string.delete, new DeleteOnClickListener())
         .setNegativeButton(R.string.cancel, new CaneelOnDeleteClickListener())
        .create();
        break;
	  
    }
    
    // An id not handled above yields null.
    return dialog;
  }
  
  

  /**
   * Option ids 1 and 2 are handled in onOptionsItemSelected.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    menu.add(Menu.NONE, 1, 1, R.string.new_sms_reply_template).setIcon(R.drawable.ic_menu_reply);
    menu.add(Menu.NONE, 2, 2, R.string.delete_all_reply_sms).setIcon(R.drawable.ic_menu_clean);

    return true;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  // handle option menu event
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = true;
    // Id 1 opens the add dialog; id 2 opens the multiple-delete screen, whose deletions show up
    // when onResume refreshes this list on return.
    switch(item.getItemId()) {
      case 1:
    	showDialog(0);
        break;
      case 2:
        startActivity(new Intent(this, PrivateSmsReplyMultipleDeleteList.class));
        break;
      default:
        result = false;
        break;
    }
    return result;
  }
  
  /**
   * Refreshing on each resume picks up rows changed by other screens and restores the check mark.
   */
  @Override
  protected void onResume()
  {
    super.onResume();
    // refresh
    refreshList();
  }

 // called by ok button
  private class DeleteOnClickListener
      implements DialogInterface.OnClickListener {
    /**
     * With deleteAllPending set, removes all added reply rows and refreshes without removing the
     * dialog. Otherwise it deletes by the adapter's row id, where the header reports a negative id
     * and is skipped. If the deleted row was the checked one, refreshList's fallback checks
     * position 1 and saves its body.
     */
    public void onClick(DialogInterface dialog, int which) {
      if(deleteAllPending) {
    	deleteAllPending = false;
        smsDb.deleteAllAddReplySms();
        refreshList();
        return;
      }
      if(selectedPosition == 0) {
    	return ;
      }
      long id = listView.getItemIdAtPosition(selectedPosition);
      if(id < 0) {
    	return ;
      }
      smsDb.deleteReplySms(id);
      removeDialog(4);
      refreshList();
    }  
  }
  
  /**
   * Adds the trimmed text as a new template. On empty input only a toast is shown and dialog 0 is
   * not removed, so the next showDialog(0) reuses it with its current text.
   */
  private class OkOnClickListener_new implements DialogInterface.OnClickListener {
    public void onClick(DialogInterface dialog, int which) {
      // get template
      EditText editText = (EditText) ((Dialog) dialog).findViewById(R.id.my_edit);
      String strTemplate = editText.getText().toString().trim();
      if(PrivateSmsReportCommon.isEmpty(strTemplate)) {
        Toast.makeText(PrivateSmsReplyList.this, R.string.cannot_empty,
            Toast.LENGTH_SHORT).show();
        return;
      }
      smsDb.addAddReplySms(strTemplate);

      // Show Sms reply list 
      removeDialog(0);
      refreshList();
      editText.setText("");
    }
  }

  /**
   * Drops the add dialog and writes the stored current template into the shared editText field.
   */
  private class CancelOnClickListener_new implements DialogInterface.OnClickListener {
    public void onClick(DialogInterface dialog, int which) {
      removeDialog(0);
      // restore the current template
      String str = prefs.getReplySmsTemplate().trim();
      editText.setText(str);
    }
  }
  
  /**
   * Saves the edited body to the row at selectedPosition. When the update reports false, a
   * "template exists" toast is shown and the dialog is kept. On success, if the edited row is the
   * checked one, the stored template follows the new text so refreshList still finds and checks
   * it.
   */
  private class OkOnClickListener_edit implements DialogInterface.OnClickListener {
    public void onClick(DialogInterface dialog, int which) {
      String strTemplate = editText.getText().toString().trim();
      if (PrivateSmsReportCommon.isEmpty(strTemplate)) {
        Toast.makeText(PrivateSmsReplyList.this, R.string.cannot_empty, Toast.LENGTH_SHORT).show();
        return;
      }

      Cursor cursor = (Cursor) listView.getItemAtPosition(selectedPosition);
      // The row id comes from the KEY_ROWID column of the row being edited.
      long id = cursor.getInt(cursor.getColumnIndex(ReplySmsHelper.KEY_ROWID)) ;

      if (smsDb.updateReplySms((int) id, strTemplate)) {
        if (listView.isItemChecked(selectedPosition)) {
          prefs.setReplySmsTemplate(strTemplate);
        }
      } else {
        Toast toast = Toast.makeText(PrivateSmsReplyList.this, R.string.sms_reply_exist,
                Toast.LENGTH_SHORT);
        toast.show();
        return;
      }
      removeDialog(1);
      refreshList();
      
      editText.setText("");
    }
  }

  /**
   * Drops the edit dialog and puts the row's unedited body back into the shared field.
   */
  private class CancelOnClickListener_edit implements DialogInterface.OnClickListener {
    public void onClick(DialogInterface dialog, int which) {
      removeDialog(1);
      
      // Find selected item, restore its template
      Cursor cursor = (Cursor) listView.getItemAtPosition(selectedPosition);
      String strTemplate = cursor.getString(cursor.getColumnIndex("body"));
      editText.setText(strTemplate);
    }
  }
  
 
  /**
   * In delete-all mode it only clears the flag and keeps dialog 4; otherwise it removes dialog 4.
   */
  private class CaneelOnDeleteClickListener implements DialogInterface.OnClickListener {
    public void onClick(DialogInterface dialog, int which) {
      if(deleteAllPending) {
    	deleteAllPending = false;
        return;
      }
      removeDialog(4);
    }
  }
  // is we have any data selected
  private boolean hasNoCheckedItem() {
    return countCheckedItems()==0;
  }
  
  // get number of selected items
  private int countCheckedItems() {
    // Counts checked positions over every position, header included; in single-choice mode the
    // result is 0 or 1.
    int count = 0;

    for(int i = 0; i < this.listView.getCount(); i++) {
      if(listView.isItemChecked(i))
        count++;
    }
    return count;
  }
}
