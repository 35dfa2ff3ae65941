/*
 * Deletes several added reply templates at once. Rows from SmsDB are shown in a multiple-choice
 * list, and the delete button's label tracks how many are checked. Delete, from the button or the
 * menu, requires at least one checked row. It then shows a non-cancelable progress dialog and
 * starts deleteThread, which turns checked positions into row ids and deletes them. The handler
 * then dismisses the dialog and finishes the activity. deleteThread is a single Thread object,
 * which Java allows to start only once, and the modal progress dialog covers the screen until the
 * activity finishes.
 */
package com.jallaren.cm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.jallaren.cm.db.SmsDB;
import com.jallaren.mm.R;

import java.util.Vector;

public class PrivateSmsReplyMultipleDeleteList extends Activity { 
  /**
   * Set in onCreate from the SmsDB singleton.
   */
  private static SmsDB smsDb;
  private ListView listView;
  /**
   * Created by showProgressDialog and dismissed by the handler when deletion ends.
   */
  ProgressDialog progressDialog;

  Button deleteButton;
  private Button cancelButton;

  // save selected positions
  private Vector selectedPositions =
      new Vector();

  // message handler
  private Handler handler = new Handler() {
    // Handles every message the same way, whatever its fields, by closing the progress dialog and
    // finishing. The Handler is created during construction on the main thread, so this runs there
    // even when the message comes from deleteThread.
    @Override
    public void dispatchMessage(Message msg) {
      progressDialog.dismiss();
      finish();
    }
  }; 


  private AdapterView.OnItemClickListener itemClickListener =
    new AdapterView.OnItemClickListener() {
    // Runs after the tap has toggled the row, so the label shows the new checked count.
    public void onItemClick(AdapterView parent, View view, int position, long id) {
      // update text
      deleteButton.setText(getString(R.string.delete_numbers, countCheckedItems()));
    }
  };
 
  // on click listener
  private final View.OnClickListener deleteClickListener =
    new View.OnClickListener() {

      // Starts deletion only when something is checked; otherwise shows a toast.
      public void onClick(View v) {
        // make sure we have something to delete
        if(countCheckedItems() > 0) {
          // show progress dialog
          showProgressDialog();
          // delete templates
          deleteThread.start();
        } else {
          // cannot empty
          Toast.makeText(PrivateSmsReplyMultipleDeleteList.this, R.string.import_select_empty,
              Toast.LENGTH_SHORT).show();
        }
      }
    };

  private final View.OnClickListener cancelClickListener =
    new View.OnClickListener() {
      public void onClick(View v) {
        finish();
      }
    };
    
  // thread used to delete the selected templates
  Thread deleteThread = new Thread() {

    // Runs off the main thread; deleteCheckedSms sends the handler its message when all rows are
    // deleted.
    public void run() {
      // delete selected templates
      deleteCheckedSms();
      collectCheckedPositions();
    }
  };
  
  /**
   * Loads rows from getAllAddReplySms, a different query from the getAllReplySms used by the
   * single-choice list.
   */
  final void loadAddReplySms() {
    Cursor cursor = smsDb.getAllAddReplySms();
    startManagingCursor(cursor);
    SimpleCursorAdapter la = new SimpleCursorAdapter(this, 
    	R.layout.simple_list_item_multiple_choice,cursor, 
    	new String[] { "body" },
	new int[] { android.R.id.text1}); 
      
    listView.setAdapter(la);
   }
  
  
//count selected items
  final int countCheckedItems() {
    int count =0;
    for (int i =0; i < listView.getCount(); i++) {
      if (listView.isItemChecked(i)) count++;
    }
    
    return count;
  }
  
  // get positions of checked items
  private int collectCheckedPositions() {
    selectedPositions.clear();
    int count = listView.getCount();
    for (int i=0; i<count; i++) {
      if (listView.isItemChecked(i)) {
        selectedPositions.add(i);
       }
     }
     return selectedPositions.size();
  }

  // show progress dialog
  final void showProgressDialog() {
    // Indeterminate and non-cancelable, so Back cannot dismiss it while rows are deleted.
    progressDialog = new ProgressDialog(this);
    progressDialog.setMessage(getString(R.string.erase_process));
    progressDialog.setIndeterminate(true);
    progressDialog.setCancelable(false);
    progressDialog.show();
  }

  // delete templates which are checked
  final void deleteCheckedSms() {
    collectCheckedPositions();

    // delete checked templates
    int count = selectedPositions.size();
    for (int i=0; i<count; i++) {
      long id = listView.getItemIdAtPosition((Integer)selectedPositions.elementAt(i));
      smsDb.deleteReplySms(id);
    }

    // notify the handler
    if (handler != null) {
      handler.sendMessage(handler.obtainMessage(1, count, 0));
    }
 }
  
  private void initTitleBar()
  {
    // set title text
    TextView tv = (TextView)findViewById(R.id.title_3_name);
    tv.setText(R.string.delete);
  }
  
  /**
   * Called when the activity is first created.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The window feature is requested before setContentView, as the platform requires.
    super.onCreate(savedInstanceState);
    
    // make title bar
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.two_btn_at_bottom);
    
    initTitleBar();
    smsDb = SmsDB.getInstance();
    // make buttons    
    deleteButton = (Button)findViewById(R.id.left_button);
    deleteButton.setText(R.string.delete);
    deleteButton.setOnClickListener(deleteClickListener);
    cancelButton = (Button)findViewById(R.id.right_button);
    cancelButton.setText(R.string.cancel);
    cancelButton.setOnClickListener(cancelClickListener); 
    
    // set up template list    
    listView = (ListView) findViewById(R.id.item_list);
    
    // Rows take no focus, so taps reach the list and toggle the check marks.
    listView.setItemsCanFocus(false);
    // A zero cache color hint keeps the background visible while the list scrolls.
    listView.setCacheColorHint(0);
    // multiple choice mode
    listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    // setting on item click listener
    listView.setOnItemClickListener(itemClickListener);
    loadAddReplySms();
  }

  /**
   * Ids: 1 deletes like the button, 2 checks every row, 3 clears every check.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    menu.add(Menu.NONE, 1, 0, R.string.delete).setIcon(R.drawable.ic_menu_clean);
    menu.add(Menu.NONE, 2, 0, R.string.select_all).setIcon(R.drawable.ic_menu_checkall);
    menu.add(Menu.NONE, 3, 0, R.string.cancel_select).setIcon(R.drawable.ic_menu_uncheckall);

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
    switch(item.getItemId()) {
      case 1:
        if(countCheckedItems() > 0) {
          showProgressDialog();
          deleteThread.start();
          
        } else {
          // cannot empty
          Toast.makeText(this, R.string.import_select_empty,
              Toast.LENGTH_SHORT).show();
        }
        break;
      case 2: // select all
        {
          // setItemChecked does not fire itemClickListener, so the label is set here to the full
          // row count.
          int count = listView.getCount();
          // select every row
          for(int i = 0; i < count; i++) {
            listView.setItemChecked(i, true);
          }
          // refresh button text
          deleteButton.setText(getString(R.string.delete_numbers, count));
        }
        break;
      case 3: // deselect all
        {
          int count = listView.getCount();
          // deselect every row
          for(int i = 0; i < count; i++) {
            listView.setItemChecked(i, false);
          }
          // refresh button text
          deleteButton.setText(R.string.delete);
        }
        break;
      default:
        result = false;
        break;
    }
   return result;
  }

  @Override
  protected void onResume() {
    super.onResume();
  }
}
