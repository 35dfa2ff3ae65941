/*
 * Lists the senders returned by SmsSender.getSenders and adds the checked ones to a BlackWhiteDb
 * group, whose id comes from the starting intent's group extra. LoadBlackWhiteTask fetches the
 * senders off the main thread and binds BlackWhiteAdapter to the list. The ImportPick listener
 * classes are built with this activity and reach it through the ImportPick.Screen methods at the
 * end of the class. An import shows wait dialog 1, runs importChecked on BlackWhiteImportThread
 * and posts message 1. BlackWhiteHandler then sets the result texts in static fields and replaces
 * the wait dialog with result dialog 2.
 */
package com.jallaren.cm;

import android.view.ViewGroup;
import android.view.LayoutInflater;
import android.content.Context;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import com.jallaren.SmsSender;
import com.jallaren.cm.db.BlackWhiteDb;
import com.jallaren.cm.db.SmsInfo;
import com.jallaren.mm.R;

import java.util.List;
import java.util.Vector;

public class ImportSmsListWithBlackWhite extends Activity implements ImportPick.Screen {
  private static BlackWhiteDb spamDb;
  private LoadBlackWhiteTask loadTask;
  
  ListView listView;
  private Button rightButton;
  Button addButton;
  private TextView emptyView;
  ProgressDialog waitDialog;
  
  /**
   * Sender list behind the adapter; collectChecked indexes it by list position, so both must keep
   * one order.
   */
  List items;
  BlackWhiteAdapter adapter;
  
  private SmsSender cacheHelper;
  private Vector checkedIds = new Vector();
  private Vector checkedPositions = new Vector();
  
  /**
   * Target group: 11 and 32 choose the menu icon, and 32 also selects the white-list result texts.
   */
  int groupId;
  
  /**
   * Created on the main thread, so handleMessage runs there even though importChecked posts from a
   * worker thread.
   */
  Handler handler = new BlackWhiteHandler(this);
  final String getResString(int id) {
    return getResources().getString(id);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    cacheHelper = SmsSender.getInstance(this);
    spamDb = BlackWhiteDb.getInstance();
    Intent intent = getIntent();
    Bundle groupType = intent.getExtras();
    // getInt returns 0 when the extras have no group key, but the extras bundle itself must be
    // present.
    groupId = groupType.getInt("group");
    // requestFeature must come before setContentView.
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    
    setContentView(R.layout.two_btn_at_bottom);
    setTitleText();
    
    loadTask = new LoadBlackWhiteTask(this);
    
    waitDialog = new ProgressDialog(this);
    waitDialog.setProgress(1);
    waitDialog.setMessage(getString(R.string.wait));
    
    bindViews();
    
    waitDialog.show();
    loadTask.execute(new Integer[0]);
  }

  private void bindViews() {
    listView = (ListView) findViewById(R.id.item_list);
    emptyView = (TextView) findViewById(R.id.empty);
    emptyView.setText(R.string.inbox_sms_empty);
    
    addButton = (Button) findViewById(R.id.left_button);
    addButton.setText(getResString(R.string.add_button_content));
    addButton.setOnClickListener(addClick);
    
    rightButton = (Button) findViewById(R.id.right_button);
    rightButton.setText(R.string.cancel);
    rightButton.setOnClickListener(cancelClick);
  }

  private final View.OnClickListener addClick = new ImportPick.AddClickListener<>(this);
  /**
   * Runs on BlackWhiteImportThread. For each checked position, the sender's number goes through
   * deleteNumber for the group and is then inserted with the group id.
   */
  final void importChecked() {
    collectChecked();
    ContentValues values = new ContentValues();
    final int count = checkedPositions.size();
    for (int i = 0; i < count; i++) {
      // values is reused, so it is cleared at the start of each row.
      values.clear();
      Integer position = (Integer) checkedPositions.get(i);
      SmsInfo item = (SmsInfo) listView.getItemAtPosition(position);
      String phoneNumber = item.number;
      String name = item.name;
      // A null, empty or whitespace-only name is replaced by the number.
      if (name == null || name.trim().equals("")) {
        name = phoneNumber;
      }
      values.put("name", name);      
      values.put("phonenumber", phoneNumber);
      values.put("groupid", groupId);
      spamDb.deleteNumber(groupId, 2, phoneNumber);
      spamDb.insert(values);
    }
    if (handler != null) {
      // arg1 carries the count, but BlackWhiteHandler shows the same result text whatever the
      // count is.
      Message msg = handler.obtainMessage(1, count, 0);
      handler.sendMessage(msg);
    }
  }
  
  private final View.OnClickListener cancelClick = new CloseScreenListener(this);
  
  final int countChecked() {
    int selected = 0;
    final int count = listView.getCount();
    for (int i = 0; i < count; i++) {
      if(listView.isItemChecked(i)) {
        selected++;
      }
    }
    return selected;
  }
  
  private void collectChecked() {
    checkedIds.clear();
    checkedPositions.clear();
    final int count = listView.getCount();
    for (int i = 0; i < count; i++) {
      if(listView.isItemChecked(i)) {
        // Reads items directly, which works because the adapter shows items in list order.
        SmsInfo item = (SmsInfo) items.get(i);
        checkedIds.add(item.id);
        checkedPositions.add(i);
      }
    }
  }
  
  public final boolean noneChecked() {
    return countChecked() == 0;
  }
  
  final AdapterView.OnItemClickListener itemClick = new ImportPick.ItemClickListener<>(this);
  
  private void setTitleText() {
    TextView title = (TextView) findViewById(R.id.title_3_name);
    title.setText(R.string.import_sms_title);
  }
  
  private void updateEmptyState() {
    if (listView.getCount() == 0) {
      emptyView.setVisibility(View.VISIBLE);
      addButton.setEnabled(false);
      rightButton.setEnabled(false);
    } else {
      emptyView.setVisibility(View.INVISIBLE);
      addButton.setEnabled(true);
      rightButton.setEnabled(true);
    }
  }
  
  @Override
  protected Dialog onCreateDialog(int i) {
    AlertDialog dialog = null;
    switch(i) {
    case 1:
      ProgressDialog progress = new ProgressDialog(this);
      progress.setMessage(getString(R.string.wait_remind_info));
      progress.setIndeterminate(true);
      progress.setCancelable(false);
      dialog = progress;
      break;

    case 2:
      dialog = new AlertDialog.Builder(this).setTitle(titleRes).setMessage(messageRes).setPositiveButton(R.string.confirm, new CloseScreenListener(this))
          .setOnCancelListener(new CloseScreenListener(this)).create();
      break;
      
    default:
      break;
    }
    return dialog;
  }
  
  /**
   * A Thread can be started only once, so this field allows one import per activity instance; a
   * second start throws IllegalThreadStateException.
   */
  Thread importThread = new BlackWhiteImportThread(this);
  
  public final void showEmptyToast() {
    Toast.makeText(this, R.string.import_select_empty, Toast.LENGTH_SHORT).show();
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    int resId = 0;
    // Any group other than 11 or 32 leaves resId at 0.
    if (groupId == 11) {
      resId = R.drawable.ic_menu_blacklist;
    } else if (groupId == 32) {
      resId = R.drawable.ic_menu_whitelist;
    }
    menu.add(0, 1, 0, R.string.add_button_content).setIcon(resId);
    menu.add(0, 2, 0, R.string.select_all).setIcon(R.drawable.ic_menu_checkall);
    menu.add(0, 3, 0, R.string.cancel_select).setIcon(R.drawable.ic_menu_uncheckall);
    return true;
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean flag = false;
    final int itemId = item.getItemId();
    switch (itemId) {
    case 1:
      // Same flow as startImport: show the wait dialog, then start the import thread.
      if (noneChecked()) {
        showEmptyToast();
      } else {
        showDialog(1);
        importThread.start();
      }
      flag = true;
      break;
    case 2:
      final int count = listView.getCount();
      for(int ii = 0; ii < count; ii++) {
        listView.setItemChecked(ii, true);
      }
      // The label becomes the add text followed by the total count in parentheses, for example (7)
      // for 7 rows.
      addButton.setText(getResources().getString(R.string.add_button_content) + "(" + count + ")");
      flag = true;
      break;
    case 3:
      for(int ii = 0; ii < listView.getCount(); ii++) {
        listView.setItemChecked(ii, false);
      }
      addButton.setText(getResources().getString(R.string.add_button_content));
      flag = true;
      break;
    default:
      break;
    }
    return flag;
  }
  
  @Override
  protected void onDestroy() {
    if (loadTask != null) {
      // cancel(false) keeps onPostExecute from binding views after destruction.
      loadTask.cancel(false);
    }
    if (waitDialog != null && waitDialog.isShowing()) {
      waitDialog.dismiss();
    }
    super.onDestroy();
  }
  
  @Override
  public void onResume() {
    super.onResume();
  }
  
  final void loadItems() {
    items = cacheHelper.getSenders();
  }
  
  final void refresh() {
    updateEmptyState();
  }
  
  /**
   * BlackWhiteHandler writes these just before showDialog(2), and onCreateDialog reads them.
   */
  private static int titleRes = 0;
  private static int messageRes = 0;

  /**
   * Loads the message senders off the main thread, then fills the list.
   */
  static final class LoadBlackWhiteTask extends android.os.AsyncTask<Integer, Void, List> {
    private final ImportSmsListWithBlackWhite activity;

    LoadBlackWhiteTask(ImportSmsListWithBlackWhite activity) {
      this.activity = activity;
    }

    @Override
    protected List doInBackground(Integer... params) {
      // loadItems only assigns the items field; the views are touched later, in onPostExecute.
      activity.loadItems();
      return activity.items;
    }

    @Override
    protected void onPostExecute(List result) {
      // A null sender list becomes an empty Vector so the adapter and collectChecked can still
      // index it.
      if (activity.items == null) {
        activity.items = new Vector();
      }
      activity.adapter = new BlackWhiteAdapter(activity, activity.items);
      activity.listView.setAdapter(activity.adapter);
      activity.listView.setItemsCanFocus(false);
      activity.listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
      activity.listView.setOnItemClickListener(activity.itemClick);
      activity.refresh();
      activity.waitDialog.dismiss();
    }
  }

  /**
   * Rows of SmsInfo senders: name (or number) over the number.
   */
  static final class BlackWhiteAdapter extends com.jallaren.cm.privacy.SmsInfoAdapter {
    private final LayoutInflater inflater;

    BlackWhiteAdapter(Context context, List senders) {
      super(context, senders);
      inflater = LayoutInflater.from(context);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
      // Reuses convertView when one is given and inflates a new row only otherwise.
      View view = convertView != null ? convertView : inflater.inflate(R.layout.blackwhite_import_item, parent, false);
      SmsInfo info = (SmsInfo) items.get(position);
      // The name line falls back to the number when the name is null or blank, so such rows show
      // the number twice.
      String name = info.name;
      ((TextView) view.findViewById(R.id.name_text)).setText(name == null || name.trim().length() == 0 ? info.number : name);
      ((TextView) view.findViewById(R.id.number_text)).setText(info.number);
      return view;
    }
  }

  /**
   * Message 1 (arg1 = numbers added) closes the wait dialog and shows the result.
   */
  static final class BlackWhiteHandler extends Handler {
    private final ImportSmsListWithBlackWhite activity;

    BlackWhiteHandler(ImportSmsListWithBlackWhite activity) {
      this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
      if (msg.what != 1) {
        return;
      }
      // removeDialog drops the cached wait dialog instead of only hiding it.
      activity.removeDialog(1);
      boolean white = activity.groupId == 32;
      // Any group other than 32 gets the black-list texts.
      titleRes = white ? R.string.add_white : R.string.add_black;
      messageRes = white ? R.string.add_white_sucess_toast : R.string.add_black_sucess_toast;
      activity.showDialog(2);
    }
  }

  static final class BlackWhiteImportThread extends Thread {
    private final ImportSmsListWithBlackWhite activity;

    BlackWhiteImportThread(ImportSmsListWithBlackWhite activity) {
      this.activity = activity;
    }

    @Override
    public void run() {
      // The whole import, including the database writes, runs on this thread.
      activity.importChecked();
    }
  }

  /**
   * These methods expose the import start, the check count and the add button through
   * ImportPick.Screen.
   */
  public void startImport() {
    showDialog(1);
    importThread.start();
  }

  public int checkedCount() {
    return countChecked();
  }

  public Button addButton() {
    return addButton;
  }
}
