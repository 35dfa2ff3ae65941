/*
 * Lets the user check call-log entries and add them to the group given by the intent's "group"
 * extra. onCreate shows a progress dialog and starts CallLogLoadTask, which queries the call log
 * off the main thread and, in onPostExecute, binds a multiple-choice list, sets the buttons and
 * dismisses the progress. Adding starts from options item 1 or from startImport: dialog 1 is shown
 * and addSelectedThread runs addSelectedCalls. That method runs the query again, writes one row
 * per checked position into blackWhiteDb, and posts message 1 to handler with the count of
 * distinct numbers. The Add button and list taps are handled by ImportPick's shared listeners
 * through the public methods at the end.
 */
package com.jallaren.cm;

import android.database.MatrixCursor;
import android.widget.SimpleCursorAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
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

import com.jallaren.ContactSyncHelper;
import com.jallaren.mm.R;

import java.util.Vector;

public class ImportCallLogList extends Activity implements ImportPick.ToastScreen {

	ProgressDialog progressDialog;
	ListView listView;
	private TextView emptyText;
	Button leftButton;
	private Button rightButton;
	
	/**
	 * Group that checked entries are written to, read from the "group" extra; it is stored in each
	 * row's "groupid" and also selects the options-menu icon.
	 */
	int groupId;

    private CallLogLoadTask task;
	ImportHelper importHelper;
	private ContactSyncHelper contactSyncHelper;

	/**
	 * List positions of the checked rows, refilled on each call of collectCheckedPositions;
	 * selectedNumbers holds the distinct numbers seen in one add pass.
	 */
	private Vector selectedPositions = new Vector();
	private Vector selectedNumbers = new Vector();
	Cursor cursor;
	
	/**
	 * Static, and set from the shared BlackWhiteDb instance in each onCreate.
	 */
	public static com.jallaren.cm.db.BlackWhiteDb blackWhiteDb;
	
	private void initViews(){
		listView = (ListView)findViewById(R.id.item_list);
		
		emptyText = (TextView)findViewById(R.id.empty);
		emptyText.setText(R.string.sys_calllog_empty);
		
		leftButton = (Button)findViewById(R.id.left_button);
		leftButton.setText(R.string.add_button_content);
		leftButton.setOnClickListener(leftClickListener);
		
		rightButton = (Button)findViewById(R.id.right_button);
		rightButton.setText(R.string.cancel);
		rightButton.setOnClickListener(rightClickListener);	
	}
	
	/**
	 * Receives the add-finished message sent from addSelectedThread; it is created on the main
	 * thread, so the message is handled there.
	 */
	Handler handler = new ImportPick.DoneHandler<>(this);
	
    private final View.OnClickListener leftClickListener = new ImportPick.AddClickListener<>(this);

    private final View.OnClickListener rightClickListener = new CloseScreenListener(this);
    public final void showEmptyToast(){
    	Toast.makeText(this, R.string.import_select_calllog_empty, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Refills selectedPositions with every checked position in ascending order and returns how
     * many there are, e.g. checks at 0, 3 and 5 give [0, 3, 5] and 3.
     */
    private int collectCheckedPositions(){
    	selectedPositions.clear();
    	int count = listView.getCount();
    	int x;
    	for(x=0; x<count; x++){
    		if(listView.isItemChecked(x)){
    			selectedPositions.add(x);
    		}	
    	}
    	return selectedPositions.size();
    }
    /**
     * Counts checked rows without storing their positions; noneChecked and checkedCount rely on
     * it.
     */
    final int countChecked(){
    	int count = 0;
    	int x;
    	for(x=0; x<listView.getCount(); x++){
    		if(listView.isItemChecked(x)){
    			count += 1;
    		}
    	}
    	return count ;
    }
    
    public final boolean noneChecked(){
    	return (countChecked() == 0);
    }
    
	final AdapterView.OnItemClickListener itemClickListener =new  ImportPick.ItemClickListener<>(this) ;
	

	/**
	 * Runs on addSelectedThread. For each checked position it removes that number from groupId and
	 * inserts a row with name, number and group id. A blank name falls back to the number. Three
	 * checked rows that hold only two distinct numbers give 3 remove-then-insert pairs and report
	 * 2.
	 */
	final void addSelectedCalls(){
    	collectCheckedPositions();
    	ContentValues cv = new ContentValues();
    	// The list's own cursor is moved by the adapter on the UI thread, so a cursor made by the
    	// same query is read here, by the same positions.
    	Cursor current = contactSyncHelper.queryCallLog();
    		
    	int length = selectedPositions.size();
    	int x;
    	String name;
    	String number;
    	selectedNumbers.clear();
    	for(x=0; x<length; x++){
    		// A null query result or a position past the end of the requeried cursor
    		// (moveToPosition returns false) skips that row.
    		if (current != null && current.moveToPosition((Integer)selectedPositions.elementAt(x))) {
    			cv.clear();
    		
    			number = current.getString(current.getColumnIndex("number"));

    			if(!selectedNumbers.contains(number)){ // avoid duplicated numbers
    				selectedNumbers.add(number);
        			}

    			name = current.getString(current.getColumnIndex("name"));
    			
    			if(name == null || name.trim().equals("")){
    				name = number;
    			}
    			cv.put("name", name);
    			cv.put("phonenumber", number);
    			cv.put("groupid", groupId);

    			blackWhiteDb.removeNumber(groupId, 2, number);
    			blackWhiteDb.insert(cv); 
    		}

    	}
    	if (current != null) {
    		current.close();
    	}
    	if(handler != null){
    		// what is 1 and arg1 is the number of distinct numbers, not the number of checked
    		// rows.
    		handler.sendMessage(handler.obtainMessage(1, selectedNumbers.size(), 0));
    	}
    }

    Thread addSelectedThread = new AddSelectedThread(this);
    private void setTitle() {
	TextView title  = (TextView)findViewById(R.id.title_3_name);

	title.setText(R.string.import_call_log_title);
    }

    /**
     * Called from CallLogLoadTask.doInBackground, so the query runs off the main thread; the
     * result is kept in cursor for the list and for onDestroy.
     */
    final void loadCursor(){
    	cursor = contactSyncHelper.queryCallLog();
    }
    /**
     * Uses the list's row count, so both buttons are disabled and the empty text is shown whenever
     * the call log has no rows.
     */
    final void updateButtons(){
    	if(listView.getCount() == 0){
    		emptyText.setVisibility(View.VISIBLE);
    		leftButton.setEnabled(false);
    		rightButton.setEnabled(false);
    	} else {
    		emptyText.setVisibility(View.INVISIBLE);
    		leftButton.setEnabled(true);
    		rightButton.setEnabled(true);
    	}	
    }

	/**
	 * Any exception thrown by removeDialog is caught and dropped.
	 */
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
		
		contactSyncHelper = new ContactSyncHelper();
		// A window feature must be requested before setContentView, so this order is required.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.two_btn_at_bottom);

		setTitle();
		
		// Requires intent extras; a missing "group" key yields 0.
		groupId = this.getIntent().getExtras().getInt("group");

		task = new CallLogLoadTask(this);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgress(1);
		progressDialog.setMessage(getString(R.string.wait));
		// Views are looked up before the task starts, since onPostExecute uses listView and both
		// buttons.
		initViews();
		progressDialog.show();
		task.execute(new Integer[0]);
    }

    

    
    @Override
    protected Dialog onCreateDialog(int id){
    	ProgressDialog dialog = null;
    	switch(id){
    	// A non-cancelable spinner shown while the add thread runs; any other id returns null.
    	case 1: /* Add item*/
    		dialog = new ProgressDialog(this);
    		dialog.setMessage(getString(R.string.add_black_white_form_sys_call_log));
    		dialog.setIndeterminate(true);
    		dialog.setCancelable(false);	
    	}
    	return dialog;
    }
    
  	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	super.onCreateOptionsMenu(menu);

		// Stays 0, meaning no icon, for any group other than 11 and 32.
		int addBtnIcon = 0;
	if(groupId == 11){
		addBtnIcon = R.drawable.ic_menu_blacklist;
	}else if(groupId == 32){
		addBtnIcon = R.drawable.ic_menu_whitelist;
	}

	menu.add(0, 1, 0, R.string.add_button_content).setIcon(addBtnIcon);
	menu.add(0, 2, 0, R.string.select_all).setIcon(R.drawable.ic_menu_checkall);
	menu.add(0, 3, 0, R.string.cancel_select).setIcon(R.drawable.ic_menu_uncheckall) ;
		
	return true;
    }
    
    

    @Override
    protected void onDestroy(){
    	// With cancel(false) a query that is already running is not interrupted, but onPostExecute
    	// is then skipped, so the finished activity is not touched.
    	task.cancel(false);
    	progressDialog.dismiss();
    	super.onDestroy();

    	if(cursor != null){
    		cursor.close();
    	}
    }
    

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean ret = false;
	switch (item.getItemId()) {
	case 1:
		// Same check as the Add button: with nothing checked only a toast is shown and no thread
		// starts.
		if(noneChecked()){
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
		for(x=0; x<count; x++){
			listView.setItemChecked(x, true);
		}

		// The label shows how many rows were checked, e.g. 12 rows give the add text followed by
		// "(12)".
		leftButton.setText(getResources().getString(R.string.add_button_content) + "(" + count  + ")");
		
		ret = true;
		break;

	case 3:
		
		for(x=0; x< listView.getCount(); x++){
			listView.setItemChecked(x, false);
		}
		// Resets the label to plain text, with no count, after clearing every check.
		leftButton.setText(getResources().getString(R.string.add_button_content));
		
		ret = true;
		break;

	default:
	    break;
	}
	
	return ret;
    }

	static final class ImportHelper {
	}

	/**
	 * Loads the device's call log off the main thread, then fills the list.
	 */
	static final class CallLogLoadTask extends android.os.AsyncTask<Integer, Void, Cursor> {
		private final ImportCallLogList activity;

		CallLogLoadTask(ImportCallLogList activity) {
			this.activity = activity;
		}

		@Override
		protected Cursor doInBackground(Integer... params) {
			activity.loadCursor();
			return activity.cursor;
		}

		@Override
		protected void onPostExecute(Cursor cursor) {
			// A null query result is replaced by an empty cursor with the "_id" column
			// CursorAdapter needs, so the list still binds and updateButtons sees zero rows.
			if (cursor == null) {
				activity.cursor = new MatrixCursor(new String[] { "_id", "name", "number" });
			}
			ListView listView = activity.listView;
			listView.setAdapter(new SimpleCursorAdapter(activity, R.layout.calllog_import_item, activity.cursor,
					new String[] { "name", "number" }, new int[] { R.id.name_text, R.id.number_text }));
			listView.setItemsCanFocus(false);
			// Multiple-choice mode is what keeps per-position check state for isItemChecked in the
			// counting and collecting methods.
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			listView.setOnItemClickListener(activity.itemClickListener);
			activity.updateButtons();
			activity.progressDialog.dismiss();
		}
	}

	static final class AddSelectedThread extends Thread {
		private final ImportCallLogList activity;

		AddSelectedThread(ImportCallLogList activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.addSelectedCalls();
		}
	}

	/**
	 * Does the same as options item 1 after its empty check: shows dialog 1, then runs
	 * addSelectedCalls on addSelectedThread.
	 */
	public void startImport() {
		showDialog(1);
		addSelectedThread.start();
	}

	public int checkedCount() {
		return countChecked();
	}

	public Button addButton() {
		return leftButton;
	}

	/**
	 * Exposes the group id from the launching intent.
	 */
	public int groupId() {
		return groupId;
	}
}
