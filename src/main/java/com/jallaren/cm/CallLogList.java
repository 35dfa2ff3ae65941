/*
 * Shows the blocked-call records of one group, chosen by the "group" extra, and lets the user act
 * on a tapped record. ItemClickListener stores the row position and, through getCallLogType,
 * whether the number is in group 11, group 32 or neither; the options dialog then picks its items,
 * confirm text and toast from parallel arrays by typeIndex. Confirm listeners change the lists
 * through BlackWhiteDb or delete records through CallLogDb, then call loadCallLogs. The list also
 * reloads on each resume and on any message to refreshHandler, registered with CallLogDb only
 * between onResume and onPause.
 */
package com.jallaren.cm;

import java.util.Date;
import java.text.DateFormat;
import android.graphics.Typeface;
import android.widget.CursorAdapter;
import android.view.ViewGroup;
import android.view.LayoutInflater;
import android.os.Message;
import android.content.DialogInterface;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.jallaren.cm.settings.AppSettings;
import com.jallaren.cm.db.StatisticsLogger;
import com.jallaren.mm.R;

import java.text.MessageFormat;

/**
 * 黑名单列表,白名单列表,拦截历史所共用的页面
 */
public class CallLogList extends Activity
{
    /**
     * Rows are Cursor objects from the adapter; the action methods read the selected row with
     * getItemAtPosition(selectedPosition).
     */
    ListView listView;
    /**
     * Cursor behind the current adapter, kept so the next loadCallLogs can release it.
     */
    Cursor listCursor;

    /**
     * 拦截，被挂电话
     */
    com.jallaren.cm.db.CallLogDb callLogProvider;

    private com.jallaren.cm.db.BlackWhiteDb callLogDao;

    /**
     * Its lookupName result decides whether the options include adding a contact.
     */
    com.jallaren.ContactCounter numberResolver;

    /**
     * 电话号码
     */
    String phoneNumber;

    /**
     * 联系人名称
     */
    String contactName;

    /**
     * 选中的位置
     */
    int selectedPosition = 0;

    long lastUpdateTime = 0L;

    /**
     * 组
     */
    int groupId = 0;

    /**
     * Queries the number in group 11 and in group 32 and returns 11, 32 or 0. A number found in
     * both is reported as 11, and a null cursor counts as not found; for example, a number only in
     * 32 returns 32.
     */
    final int getCallLogType(String number)
    {

        boolean isBlack = false;
        boolean isWhite = false;
        Cursor cursor = callLogDao.query(11, number);
        if (cursor != null)
        {
            isBlack = cursor.getCount() > 0;
            cursor.close();
        }
        cursor = callLogDao.query(32, number);
        if (cursor != null)
        {
            isWhite = cursor.getCount() > 0;
            cursor.close();
        }
        if (isBlack)
        {
            return 11;
        }
        else if (isWhite)
        {
            return 32;
        }

        return 0;
    }

    /**
     * Formats a string resource with MessageFormat, passing count as argument {0}; a template "{0}
     * calls" with count 3 gives "3 calls".
     */
    final String formatCountString(int ResId, int count)
    {
        String template = getResources().getString(ResId);
        return new MessageFormat(template).format(new Object[]
        {
            count
        });
    }

    /**
     * Moves the selected number between groups, reading the static callLogType set by the last row
     * click. When that is 11 or 32, groupId names the group the number leaves and it goes to the
     * other: groupId 11 gives new 32, old 11. Otherwise groupId is the target and the opposite
     * group is cleared: groupId 11 gives new 11, old 32. Any other groupId keeps new equal to
     * groupId with old -1.
     */
    final void moveToGroup(int groupId)
    {
        int newGroupId;
        int oldGroupid;
        if (callLogType != 11 && callLogType != 32)
        {
            newGroupId = groupId;
            if (groupId == 11)
            {
                oldGroupid = 32;
            }
            else if (groupId == 32)
            {
                oldGroupid = 11;
            }
            else
            {
                oldGroupid = -1;
            }
        }
        else if (groupId == 11)
        {
            newGroupId = 32;
            oldGroupid = 11;
        }
        else if (groupId == 32)
        {
            newGroupId = 11;
            oldGroupid = 32;
        }
        else
        {
            newGroupId = groupId;
            oldGroupid = -1;
        }
        com.jallaren.cm.db.BlackWhiteDb blackWhiteDb = com.jallaren.cm.db.BlackWhiteDb.getInstance();
        Cursor cursor = ((Cursor) listView.getItemAtPosition(selectedPosition));
        String number = cursor.getString(cursor.getColumnIndex("phonenumber"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        ContentValues contentValues = new ContentValues();
        // A null or blank name is replaced by the number, so the stored entry shows the number
        // instead.
        if (name == null || name.trim().equals(""))
        {
            contentValues.put("name", number);
        }
        else
        {
            contentValues.put("name", name);
        }
        contentValues.put("phonenumber", number);
        contentValues.put("groupid", newGroupId);
        blackWhiteDb.removeNumber(oldGroupid, 2, number);
        blackWhiteDb.insert(contentValues);
    }

    final void copyToGroup(int groupId)
    {
        com.jallaren.cm.db.BlackWhiteDb blackWhiteDb = com.jallaren.cm.db.BlackWhiteDb.getInstance();
        Cursor cursor = ((Cursor) listView.getItemAtPosition(selectedPosition));
        String number = cursor.getString(cursor.getColumnIndex("phonenumber"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        ContentValues contentValues = new ContentValues();
        if (name == null || name.trim().equals(""))
        {
            contentValues.put("name", number);
        }
        else
        {
            contentValues.put("name", name);
        }
        contentValues.put("phonenumber", number);
        contentValues.put("groupid", groupId);
        blackWhiteDb.removeNumber(groupId, 2, number);
    }

    /**
     * Maps a group id to the index used by the per-group option, message and toast arrays: 11
     * gives 0, 32 gives 1, and anything else, 0 included, gives 2.
     */
    private int groupIndexOf(int groupId)
    {
        int index = 0;
        /*
         * 0:black,1:white,2:其他
         */
        switch (groupId)
        {
            case 11:
                index = 0;
                break;
            case 32:
                index = 1;
                break;
            default:
                index = 2;
        }
        return index;
    }

    /**
     * groupIndexOf result for the row whose options were last shown, -1 until then; static, so it
     * is shared across instances and read later by the confirm dialogs.
     */
    static int typeIndex = -1;

    /**
     * 选项的资源ID
     */
    private static int[] itemNameArrays = new int[]
    {
            R.array.call_intercept_item_name_black,
            R.array.call_intercept_item_name_white,
            R.array.call_intercept_item_name_black_white
    };

    /**
     * 选项的资源ID(没有添加联系人)
     */
    private static int[] itemNameArraysNoAddContact = new int[]
    {
            R.array.call_intercept_item_name_black_whitout_add_contact,
            R.array.call_intercept_item_name_white_whitout_add_contact,
            R.array.call_intercept_item_name_black_white_whitout_add_contact
    };

    /**
     * 选项的资源ID
     */
    private int itemArrayResId;

    /**
     * Confirm text for the first option, indexed by typeIndex like the other per-group arrays.
     */
    private static int[] confirmMessageIds = new int[]
    {
            R.string.delete_call_log_from_black_content,
            R.string.delete_call_log_from_white_content,
            R.string.add_contact_to_black_content
    };

    /**
     * 所选号码所在的组
     */
    static int callLogType = 0;

    /**
     * Loads the records of groupId into a new adapter, marks the group read, and swaps the empty
     * view and the list by the row count.
     */
    final void loadCallLogs()
    {
        Cursor cursor = callLogProvider.query(groupId);
        // Marks the group read on every load, which also runs on each resume and each refresh
        // message.
        callLogProvider.markAsRead(groupId);
        // Ties the cursor to the activity lifecycle until the next load releases it; the last one
        // is closed when the activity is destroyed.
        startManagingCursor(cursor);
        CallLogAdapter listItemAdapter = new CallLogAdapter(this, cursor);
        listView.setAdapter(listItemAdapter);
        // The list's previous cursor is released once the new adapter is set.
        if (listCursor != null) {
            stopManagingCursor(listCursor);
            listCursor.close();
        }
        listCursor = cursor;
        // listView.getCount() now reflects the new adapter, so the empty view shows exactly when
        // the group has no records.
        if (listView.getCount() > 0)
        {
            findViewById(android.R.id.empty).setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

    }

    /**
     * Toast for the first option, indexed by typeIndex.
     */
    static int[] successToastIds = new int[]
    {
            R.string.delete_call_log_from_black_succes_toast,
            R.string.delete_call_log_from_white_succes_toast, R.string.add_black_sucess_toast
    };

    /**
     * Toast for the second option, indexed by typeIndex.
     */
    static int[] addSuccessToastIds = new int[]
    {
            R.string.add_white_sucess_toast, R.string.add_black_sucess_toast,
            R.string.add_white_sucess_toast
    };

    /**
     * Confirm text for the second option, indexed by typeIndex.
     */
    private static int[] addContactMessageIds = new int[]
    {
            R.string.add_contact_to_white_content,
            R.string.add_contact_to_black_content,
            R.string.add_contact_to_white_content
    };

    // 选中项的电话号码
    final String getSelectedNumber()
    {

        // A null number is replaced by a fixed placeholder, so dialog titles and lookups get a
        // non-null string.
        Cursor cursor = ((Cursor) listView.getItemAtPosition(selectedPosition));
        String number = cursor.getString(cursor.getColumnIndex("phonenumber"));
        if (number == null)
        {
            return "Unkonw";
        }
        return number;
    }

    private AppSettings settings;

    /**
     * 回调handler(根据不同的handler重加载)
     */

    Handler refreshHandler = new RefreshHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // requestFeature has to run before setContentView, which is why it comes first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.call_log);
        // initTitleBar finds its views in the layout just set, so it must follow setContentView.
        initTitleBar();
        settings = new AppSettings();
        // 组ID,黑名单,白名单
        Bundle bundle = this.getIntent().getExtras();
        // Callers must pass extras, since getExtras returns null without them; a missing "group"
        // key reads as 0.
        groupId = bundle.getInt("group");
        // 被拦截电话的数据库
        callLogProvider = com.jallaren.cm.db.CallLogDb.getInstance();
        callLogDao = com.jallaren.cm.db.BlackWhiteDb.getInstance();
        numberResolver = new com.jallaren.ContactCounter();

        // ListView
        TextView empty = (TextView) findViewById(android.R.id.empty);
        empty.setText(R.string.calllog_empty);
        listView = (ListView) findViewById(android.R.id.list);
        listView.setOnItemClickListener(itemClickListener);
        // Ads load only when getAdMode returns 32; onDestroy checks the same value before
        // destroying adView.
        if (settings.getAdMode() == 32)
        {
            initAdView();
        }
    }

    private AdView adView;

    // 加载广告
    private void initAdView()
    {
        adView = (AdView) findViewById(R.id.call_log_view);
        adView.setVisibility(View.VISIBLE);
        AdRequest adrReq = new AdRequest();
        adrReq.setTesting(false);
        adView.loadAd(adrReq);
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        // Ids other than 7, 1 and 6 return null.
        Dialog dialog = null;
        // Dialog ids: 7 is the progress shown while clearing, 1 the delete-record dialog, 6 the
        // clear-all dialog.
        if (id == 7)
        {
            ProgressDialog pd = new ProgressDialog(this);
            dialog = pd;
            pd.setMessage(getString(R.string.delete_intercepted_call_log));
            pd.setIndeterminate(true);
            pd.setCancelable(false);
        }
        else if (id == 1)
        {
            dialog = createDeleteDialog();
        }
        else if (id == 6)
        {
            dialog = createClearAllDialog();
        }
        return dialog;
    }

    // 初始化标题栏
    private void initTitleBar()
    {
        TextView activityNameTextView = (TextView) findViewById(R.id.activity_name);
        activityNameTextView.setText(R.string.intercept_call_title);

        // 黑白名单
        ImageView btn_1 = (ImageView) findViewById(R.id.btn_1);
        btn_1.setBackgroundResource(R.drawable.black_white_list_selector);
        // The title bar's two buttons open the black/white list and the intercept tab.
        btn_1.setOnClickListener(new BlackWhiteClickListener(this));
        // 拦截规则
        ImageView btn_2 = (ImageView) findViewById(R.id.btn_2);
        btn_2.setBackgroundResource(R.drawable.sms_intercept_rule_selector);
        btn_2.setOnClickListener(new InterceptTabClickListener(this));
    }

    // btn_2 打开拦截tab
    final void openInterceptTab()
    {
        Intent intent = new Intent(this, InterceptTab.class);
        // Passes the current group and the tab tag to select.
        intent.putExtra("group", groupId);
        intent.putExtra("tag", "tabCallIntercept");
        startActivity(intent);
    }

    /**
     * 打开黑白名单
     */
    final void openBlackWhiteTab()
    {

        Intent blackWhiteTabIntent = new Intent(this, BlackWhiteTab.class);

        startActivity(blackWhiteTabIntent);
    }

    /**
     * createDeleteDialog
     *
     * @return
     */
    private Dialog createDeleteDialog()
    {
        // Created once by onCreateDialog for id 1; its delete button removes the record at
        // selectedPosition.
        return new AlertDialog.Builder(CallLogList.this).setTitle(R.string.delete)
                .setMessage(R.string.delete_intercept_call_log_content)
                .setPositiveButton(R.string.delete, new AlertItemClickListener(this))
                .setNegativeButton(R.string.cancel, new DismissDialogListener(this, 1)).create();
    }

    final void showDeleteConfirm()
    {
        // typeIndex is set when the options dialog opens, before this can run.
        int resId = confirmMessageIds[typeIndex];

        new AlertDialog.Builder(CallLogList.this).setTitle(getSelectedNumber()).setMessage(resId)
                .setPositiveButton(R.string.confirm, new RemoveConfirmListener(this))
                .setNegativeButton(R.string.cancel, new CloseDialogListener()).create().show();
    }

    final void showAddToGroupConfirm()
    {
        int resId = addContactMessageIds[typeIndex];

        new AlertDialog.Builder(CallLogList.this).setTitle(getSelectedNumber()).setMessage(resId)
                .setPositiveButton(R.string.confirm, new MoveConfirmListener(this))
                .setNegativeButton(R.string.cancel, new CloseDialogListener()).create()
                .show();
    }

    // 删除所有
    private Dialog createClearAllDialog()
    {
        return new AlertDialog.Builder(CallLogList.this).setTitle(R.string.call_log_clear_all)
                .setMessage(R.string.is_clear_all_of_call_log)
                .setPositiveButton(R.string.confirm, new ClearAllConfirmListener(this))
                .setNegativeButton(R.string.cancel, new DismissDialogListener(this, 6)).create();
    }

    /**
     * Shows the full option set, including adding a contact, titled by the row's name or, when
     * that is null, its number. typeIndex is set here from callLogType and picks the item array;
     * the confirm dialogs read it later.
     */
    final void showContactOptions()
    {
        Cursor cursor = ((Cursor) listView.getItemAtPosition(selectedPosition));
        String contactName = cursor.getString(cursor.getColumnIndex("name"));
        if (contactName == null)
        {
            contactName = getSelectedNumber();
        }
        typeIndex = groupIndexOf(callLogType);
        itemArrayResId = itemNameArrays[typeIndex];

        new AlertDialog.Builder(CallLogList.this).setTitle(contactName)
                .setItems(itemArrayResId, new ContactOptionListener(this)).create().show();
    }

    final void showContactOptionsWithoutContact()
    {
        Cursor cursor = ((Cursor) listView.getItemAtPosition(selectedPosition));
        /* 联系人name */
        String contactName = cursor.getString(cursor.getColumnIndex("name"));
        if (contactName == null)
        {
            contactName = getSelectedNumber();
        }
        String name = numberResolver.lookupName(getSelectedNumber());
        if (name == null && "".equals(name))
        {

        }

        // Same selection as showContactOptions, but from the arrays without the add-contact item,
        // so option 2 means delete here.
        typeIndex = groupIndexOf(callLogType);
        itemArrayResId = itemNameArraysNoAddContact[typeIndex];

        new AlertDialog.Builder(CallLogList.this).setTitle(contactName)
                .setItems(itemArrayResId, new KnownContactOptionListener(this)).create().show();
    }

    /* 通知栏,取消挂断电话提示 */
    final void cancelNotification()
    {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Cancels the notification posted under the id R.string.set_hangup_notify.
        mNotificationManager.cancel(R.string.set_hangup_notify);
    }

    /**
     * 列表Item点击事件回调
     */
    private final AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);

    @Override
    protected void onDestroy()
    {
        if (settings.getAdMode() == 32)
        {
            adView.destroy();
        }
        super.onDestroy();
    }

    // 菜单
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        // 清空所有
        menu.add(0, 1, 0, R.string.call_log_clear_all).setIcon(R.drawable.ic_menu_empty);
        // 删除
        menu.add(0, 4, 0, R.string.delete).setIcon(R.drawable.ic_menu_clean);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Item ids match those added in onCreateOptionsMenu: 1 clears all, 4 opens multi-delete.
        switch (item.getItemId())
        {
            case 1:
                // Clear-all is offered only for a non-empty list; the row count is logged before
                // the confirm dialog opens.
                if (listView.getCount() > 0)
                {
                    StatisticsLogger.log(CallLogList.this, 400, listView.getCount());
                    showDialog(6);
                }
                else
                {
                    Toast.makeText(CallLogList.this, R.string.calllog_empty, Toast.LENGTH_SHORT).show();
                }
                break;

            case 4:
                if (listView.getCount() > 0)
                {
                    // Multi-delete gets the same group; the onResume on return reloads the list.
                    Intent intent = new Intent(this, MultipleDeleteCallLog.class);
                    intent.putExtra("group", groupId);
                    startActivity(intent);
                }
                else
                {
                    Toast.makeText(CallLogList.this, R.string.calllog_empty, Toast.LENGTH_SHORT).show();
                }
                break;

            case 3:
                // 黑白名单
                openBlackWhiteTab();
                break;
        }

        return true;
    }

    // onPause
    @Override
    public void onPause()
    {
        super.onPause();
        // Pairs with the registration in onResume, so database changes do not reload the list
        // while it is hidden.
        callLogProvider.unRegisterObserver(refreshHandler);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        loadCallLogs();
        // Group 1 shows its unread count in the title: 3 new records give call_hangup followed by
        // "(3", calllog_new and ")".
        if (groupId == 1)
        {
            int curNewCount = callLogProvider.getNewCount(1);
            String newMessage = getString((R.string.call_hangup));
            if (curNewCount > 0)
            {
                // 最新挂断的
                setTitle(newMessage + "(" + curNewCount + getString((R.string.calllog_new)) + ")");
            }
            else
            {
                // 挂断tab标题
                setTitle(newMessage);
            }
        }
        callLogProvider.registerObserver(refreshHandler);// 注册监听

        if (refreshHandler != null)
        {
            // Cancels the notification one second after resuming, posted on refreshHandler.
            refreshHandler.postDelayed(new CancelNotificationRunnable(this), 1000);
        }
    }

    /**
     * Reloads the list when the blocked-call table changes.
     */
    static final class RefreshHandler extends Handler
    {
        private final CallLogList activity;

        RefreshHandler(CallLogList activity)
        {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg)
        {
            // Message content is ignored; each message reloads the list.
            activity.loadCallLogs();
        }
    }

    /**
     * Lets onResume post cancelNotification with a delay.
     */
    static final class CancelNotificationRunnable implements Runnable
    {
        private final CallLogList activity;

        CancelNotificationRunnable(CallLogList activity)
        {
            this.activity = activity;
        }

        public void run()
        {
            activity.cancelNotification();
        }
    }

    /**
     * Rows of the call list: name (or number), number and time; new calls in bold.
     */
    static final class CallLogAdapter extends CursorAdapter
    {
        private final LayoutInflater inflater;
        /**
         * Short date and time in the default locale.
         */
        private final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

        CallLogAdapter(Context context, Cursor cursor)
        {
            // false turns off automatic requery; reloads come from loadCallLogs building a new
            // adapter.
            super(context, cursor, false);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent)
        {
            return inflater.inflate(R.layout.call_log_list_item, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor)
        {
            String number = cursor.getString(cursor.getColumnIndex("phonenumber"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            TextView nameView = (TextView) view.findViewById(R.id.call_log_name);
            // Null or blank names fall back to the number.
            nameView.setText(name == null || name.trim().length() == 0 ? number : name);
            // A "new" column value of 1 makes the name bold.
            nameView.setTypeface(null, cursor.getInt(cursor.getColumnIndex("new")) == 1 ? Typeface.BOLD : Typeface.NORMAL);
            ((TextView) view.findViewById(R.id.call_log_number)).setText(number);
            ((TextView) view.findViewById(R.id.call_log_date)).setText(dateFormat.format(new Date(cursor.getLong(cursor.getColumnIndex("date")))));
        }
    }

    /**
     * Row click: remembers the row and the list its number is in, then shows the options, without
     * "add contact" when the number already is a contact.
     */
    static final class ItemClickListener implements AdapterView.OnItemClickListener
    {
        private final CallLogList activity;

        ItemClickListener(CallLogList activity)
        {
            this.activity = activity;
        }

        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            activity.selectedPosition = position;
            String number = activity.getSelectedNumber();
            // Stores the group in the static callLogType, which showContactOptions and moveToGroup
            // read later.
            callLogType = activity.getCallLogType(number);
            String name = activity.numberResolver.lookupName(number);
            // No contact name means the number is not a contact, so the option list with "add
            // contact" is shown.
            if (name == null || name.length() == 0)
            {
                activity.showContactOptions();
            }
            else
            {
                activity.showContactOptionsWithoutContact();
            }
        }
    }

    /**
     * Options with "add contact": 0 remove/add black, 1 move/add white, 2 add contact, 3 delete.
     */
    static final class ContactOptionListener implements DialogInterface.OnClickListener
    {
        private final CallLogList activity;

        ContactOptionListener(CallLogList activity)
        {
            this.activity = activity;
        }

        public void onClick(DialogInterface dialog, int which)
        {
            // which is the position in the item array chosen by typeIndex.
            switch (which)
            {
                case 0:
                    activity.showDeleteConfirm();
                    break;
                case 1:
                    activity.showAddToGroupConfirm();
                    break;
                case 2:
                    // Passes the row's name, possibly null, and its number to
                    // AddContactToSysActivity.
                    Cursor cursor = (Cursor) activity.listView.getItemAtPosition(activity.selectedPosition);
                    Intent intent = new Intent(activity, AddContactToSysActivity.class);
                    intent.putExtra("name", cursor.getString(cursor.getColumnIndex("name")));
                    intent.putExtra("phone", activity.getSelectedNumber());
                    activity.startActivity(intent);
                    break;
                // Position 3, delete, opens managed dialog 1.
                default:
                    activity.showDialog(1);
                    break;
            }
        }
    }

    /**
     * Options without "add contact": 0 remove/add black, 1 move/add white, 2 delete.
     */
    static final class KnownContactOptionListener implements DialogInterface.OnClickListener
    {
        private final CallLogList activity;

        KnownContactOptionListener(CallLogList activity)
        {
            this.activity = activity;
        }

        public void onClick(DialogInterface dialog, int which)
        {
            if (which == 0)
            {
                activity.showDeleteConfirm();
            }
            else if (which == 1)
            {
                activity.showAddToGroupConfirm();
            }
            else
            {
                // Position 2 here is delete.
                activity.showDialog(1);
            }
        }
    }

    /**
     * Confirms deleting the selected call record.
     */
    static final class AlertItemClickListener implements DialogInterface.OnClickListener
    {
        private final CallLogList activity;

        AlertItemClickListener(CallLogList activity)
        {
            this.activity = activity;
        }

        public void onClick(DialogInterface dialog, int which)
        {
            Cursor cursor = (Cursor) activity.listView.getItemAtPosition(activity.selectedPosition);
            // Deletes by the row's _id, then reloads so the row disappears.
            activity.callLogProvider.delete(cursor.getLong(cursor.getColumnIndex("_id")));
            activity.loadCallLogs();
        }
    }

    /** Cancel of dialog dialogId (1 or 6) dismisses it. */
    static final class DismissDialogListener implements DialogInterface.OnClickListener
    {
        private final CallLogList activity;
        private final int dialogId;

        DismissDialogListener(CallLogList activity, int dialogId)
        {
            this.activity = activity;
            this.dialogId = dialogId;
        }

        public void onClick(DialogInterface dialog, int which)
        {
            activity.dismissDialog(dialogId);
        }
    }

    /**
     * Confirms the first option: remove from the black or white list, or add to the black list.
     */
    static final class RemoveConfirmListener implements DialogInterface.OnClickListener
    {
        private final CallLogList activity;

        RemoveConfirmListener(CallLogList activity)
        {
            this.activity = activity;
        }

        public void onClick(DialogInterface dialog, int which)
        {
            String number = activity.getSelectedNumber();
            // typeIndex 0 removes the number from 11, 1 removes it from 32, and 2 adds it to 11:
            // with callLogType 0, moveToGroup(11) targets 11 and clears 32.
            if (typeIndex == 0)
            {
                com.jallaren.cm.db.BlackWhiteDb.getInstance().removeNumber(11, 2, number);
            }
            else if (typeIndex == 1)
            {
                com.jallaren.cm.db.BlackWhiteDb.getInstance().removeNumber(32, 2, number);
            }
            else
            {
                activity.moveToGroup(11);
            }
            Toast.makeText(activity, successToastIds[typeIndex], Toast.LENGTH_SHORT).show();
            activity.loadCallLogs();
        }
    }

    /**
     * Confirms the second option: black moves to white, white to black, others go to white.
     */
    static final class MoveConfirmListener implements DialogInterface.OnClickListener
    {
        private final CallLogList activity;

        MoveConfirmListener(CallLogList activity)
        {
            this.activity = activity;
        }

        public void onClick(DialogInterface dialog, int which)
        {
            // For typeIndex 2 the target is 32. Otherwise callLogType is passed and moveToGroup
            // flips it: callLogType 11 moves the number to 32, and 32 moves it to 11.
            activity.moveToGroup(typeIndex == 2 ? 32 : callLogType);
            Toast.makeText(activity, addSuccessToastIds[typeIndex], Toast.LENGTH_SHORT).show();
            activity.loadCallLogs();
        }
    }

    /**
     * Confirms clearing the whole list.
     */
    static final class ClearAllConfirmListener implements DialogInterface.OnClickListener
    {
        private final CallLogList activity;

        ClearAllConfirmListener(CallLogList activity)
        {
            this.activity = activity;
        }

        public void onClick(DialogInterface dialog, int which)
        {
            // deleteGroup runs on this thread between showing and dismissing progress dialog 7,
            // then the list is reloaded.
            activity.showDialog(7);
            activity.callLogProvider.deleteGroup(activity.groupId);
            activity.dismissDialog(7);
            activity.loadCallLogs();
        }
    }

    static final class BlackWhiteClickListener implements View.OnClickListener
    {
        private final CallLogList activity;

        BlackWhiteClickListener(CallLogList activity)
        {
            this.activity = activity;
        }

        public void onClick(View v)
        {
            activity.openBlackWhiteTab();
        }
    }

    static final class InterceptTabClickListener implements View.OnClickListener
    {
        private final CallLogList activity;

        InterceptTabClickListener(CallLogList activity)
        {
            this.activity = activity;
        }

        public void onClick(View v)
        {
            activity.openInterceptTab();
        }
    }
}
