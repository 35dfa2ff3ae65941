/*
 * Shows one blocked text message that arrives through the launching intent, and offers actions on
 * it: restore it to the inbox, delete it, add its sender to the black list, call, reply or
 * forward. onCreate reads the message and formats its date and time, then initViews fills the
 * screen and wires both buttons to buttonClickListener. The "back to box" button asks for
 * confirmation and then runs RestoreTask in the background. The "more" button opens showMoreMenu,
 * whose items lead to a delete confirmation or to showAddToBlacklistDialog and addToBlacklist.
 * After a delete or restore succeeds, reloadList starts LoadAllTask to re-read every blocked
 * message through the shared BlackWhiteListManager, and the activity finishes.
 */
package com.jallaren.cm.antiharass.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallaren.cm.antiharass.core.AntiHarassNotifier;
import com.jallaren.cm.antiharass.core.BlackWhiteListManager;
import com.jallaren.cm.antiharass.ui.views.CustomDialog;
import com.jallaren.cm.antiharass.ui.views.LoadingDialog;
import com.jallaren.cm.db.model.BlackWhiteListModel;
import com.jallaren.cm.db.model.BlockedSmsModel;
import com.jallaren.cm.main.ui.BaseActivity;
import com.jallaren.cm.service.MainService;
import com.jallaren.cm.utils.AsyncTask;
import com.jallaren.cm.utils.DebugLog;
import com.jallaren.cm.utils.DialogUtil;
import com.jallaren.cm.utils.LoadingUtils;
import com.jallaren.cm.utils.ToastUtil;
import com.jallaren.mm.R;

import java.util.List;

public class BlockedSmsDetailActivity extends BaseActivity {

    /**
     * busy and paused gate the loading indicator in LoadAllTask.onPreExecute. paused turns true on
     * the first onPause, and no code here sets it back to false once it is true.
     */
    private boolean busy = false;
    private boolean paused = false;
    private int index = 0;
    private Context context;

    /**
     * Non-null while a LoadAllTask is pending. reloadList checks it so that only one load runs at
     * a time, and LoadAllTask.onPostExecute clears it again, but only when isActive holds.
     */
    private LoadAllTask loadTask;

    private TextView nameText;
    private EditText numberEdit;
    private EditText markEdit;
    private TextView blockModeText;
    private TextView dateText;
    private TextView timeText;
    private TextView bodyText;
    private TextView numberLabel;

    private Button backToBoxButton;
    private Button moreButton;

    /**
     * The one manager instance from onCreate; every read and write of blocked messages and of the
     * black and white lists in this activity goes through it.
     */
    private BlackWhiteListManager blockedSmsDao;
    private BlockedSmsAdapter adapter;
    /**
     * Written by LoadAllTask on its background thread and also passed back in as that task's
     * argument by reloadList.
     */
    private List<BlockedSmsModel> blockedSmsList;
    private int blockMode;
    /**
     * The "more" dialog built in showMoreMenu. Each item handler dismisses it after acting, so it
     * is assigned before show() makes the items tappable.
     */
    CustomDialog actionDialog;
    /**
     * The message on screen, set once in onCreate and used by both buttons and by RestoreTask.
     */
    private BlockedSmsModel sms;

    /**
     * Sender's name, or its address when the name is empty.
     */
    private String displayName = null;
    private long date;
    private String dateString = null, timeString = null;
    private String body;

    private LinearLayout adContainer;
    private View adContainerLine;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.log("BlockedSmsDetailActivity", "call onCreate");
        // The layout must be set before initTitleBar and initViews, because both look up views in
        // it.
        setContentView(R.layout.blocked_sms_detail);

        context = this;

        initTitleBar();

        // Get data from parent activity
        Intent intent = getIntent();
        if (intent != null) {
            // The intent must carry a BlockedSmsModel under "blockedSms". When no intent is
            // present, the fields keep their defaults: date stays 0 and body stays null.
            sms = (BlockedSmsModel) intent.getSerializableExtra("blockedSms");

            blockMode = sms.getBlockMode();
            date = sms.getDate();
            displayName = sms.getName();
            // For example, a message with an empty name and a non-empty address shows the address
            // as its title.
            if (TextUtils.isEmpty(displayName)) {
                displayName = sms.getAddress();
            }
            body = sms.getBody();
        }

        // Fetched before initViews, which asks the manager for the block mode text.
        blockedSmsDao = BlackWhiteListManager.getInstance(context);
        dateString = DialogUtil.formatDate(context, date );
        timeString = DialogUtil.formatTime(date);

        initViews();
    }

    protected void onStart() {
        super.onStart();
        DebugLog.log("BlockedSmsDetailActivity", "call onStart");
    }

    protected void onResume() {
        super.onResume();
        DebugLog.log("BlockedSmsDetailActivity", "call onResume");
    }

    protected void onPause() {
        // Set before super.onPause, so any later LoadAllTask shows no loading indicator.
        paused = true;
        super.onPause();
        DebugLog.log("BlockedSmsDetailActivity", "call onPause");
    }

    protected void onStop() {
        super.onStop();
        DebugLog.log("BlockedSmsDetailActivity", "call onStop");
    }

    protected void onDestroy() {
        super.onDestroy();
        DebugLog.log("BlockedSmsDetailActivity", "call onDestroy");
    }

    public void onBackPressed() {
       // Back finishes the activity, the same as the navigate-up area in the title bar.
       finish();
    }

    /**
     * Binds each view to a field from onCreate. Both buttons share buttonClickListener, which
     * tells them apart by view id. The ad container views are only looked up here.
     */
    private void initViews() {
        nameText = (TextView) findViewById(R.id.text_sms_name);
        nameText.setText(displayName);
        blockModeText= (TextView) findViewById(R.id.block_mode_tv);
        blockModeText.setText(blockedSmsDao.getBlockModeText(blockMode));
        dateText = (TextView) findViewById(R.id.text_sms_date);
        dateText.setText(dateString);
        bodyText = (TextView) findViewById(R.id.sms_body_tv);
        bodyText.setText(body);
        timeText = (TextView) findViewById(R.id.text_sms_time);
        timeText.setText(timeString);

        backToBoxButton = (Button) findViewById(R.id.btn_back_to_box);
        backToBoxButton.setOnClickListener(buttonClickListener);

        moreButton = (Button) findViewById(R.id.btn_more);
        moreButton.setOnClickListener(buttonClickListener);

        adContainer = (LinearLayout) findViewById(R.id.ad_container);
        adContainerLine = findViewById(R.id.ad_container_line);
    }

    private void initTitleBar() {
        TextView textTitle = (TextView) findViewById(R.id.activity_name);
        textTitle.setText(R.string.antiharass_sms_detail);

        FrameLayout navigatorUp = (FrameLayout) findViewById(R.id.navi_go_up);
        // Tapping the up arrow closes the screen without touching any data.
        navigatorUp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Adapter over a list of blocked messages. Each row shows the name, or the address when the
     * name is empty, plus the date and time. The body slot holds the block mode text, not the
     * message text. getItemId returns the position, so item ids shift whenever the list changes.
     */
    private class BlockedSmsAdapter extends BaseAdapter {
        private Context context;
        private BlackWhiteListManager dao;
        private List<BlockedSmsModel> smsList;

        public BlockedSmsAdapter(Context context, List<BlockedSmsModel> smsList) {
            this.context = context;
            this.smsList=smsList;
            dao = BlackWhiteListManager.getInstance(context);
        }

        public int getCount() {
            return smsList.size();
        }

        public Object getItem(int position) {
            return smsList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled. A new row is inflated only when convertView is null, and its
            // ViewHolder is stored in the tag so reused rows skip the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.antiharass_block_sms_adapter, parent, false);
                holder = new ViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.text_sms_detail_name);
                holder.timeText = (TextView) convertView.findViewById(R.id.text_sms_detail_time);
                holder.dateText = (TextView) convertView.findViewById(R.id.text_sms_detail_date);
                holder.bodyText = (TextView) convertView.findViewById(R.id.text_sms_detail_body);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            BlockedSmsModel sms = smsList.get(position);
            if (!TextUtils.isEmpty(sms.getName())) {
                holder.nameText.setText(sms.getName());
            } else {
                holder.nameText.setText(sms.getAddress());
            }
            holder.bodyText.setText(dao.getBlockModeText(sms.getBlockMode()));
            holder.timeText.setText(DialogUtil.formatTime(sms.getDate()));
            holder.dateText.setText(DialogUtil.formatDate(context, sms.getDate()));
            return convertView;
        }

        private class ViewHolder {
            TextView nameText;
            TextView dateText;
            TextView timeText;
            TextView bodyText;
        }
    }

    /**
     * Reloads all blocked messages in the background, then rebuilds the adapter from the result.
     * If the query throws, the stack trace is printed and blockedSmsList keeps its previous value.
     * doInBackground returns its params unchanged as the result.
     */
    private class LoadAllTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... params) {
            try {
                blockedSmsList = blockedSmsDao.getAllBlockedSms();
                DebugLog.log("BlockedSmsDetailActivity", blockedSmsList.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return params;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Show the loading view only when there are blocked messages
            if (blockedSmsDao.getBlockedSmsCount() > 0) {
                if (!busy && !paused) {
                    LoadingUtils.showLoading(activity);
                    busy = false;
                    paused = false;
                }
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // isActive comes from BaseActivity. When it is false, nothing here runs: the loading
            // indicator is not hidden, and loadTask stays set, so reloadList starts no further
            // load.
            if (isActive) {
                if (blockedSmsList != null) {
                    adapter = new BlockedSmsAdapter(context, blockedSmsList);
                }
                LoadingUtils.hideLoading();
                loadTask = null;
            }
        }
    }

    /**
     * Opens the action menu for one message. An unread message (read == 0) is first marked read in
     * storage and in the model, and a tab-refresh broadcast is sent. The "add to black list" item
     * is hidden when the address is already listed. The "back to box" item is always hidden here
     * because the screen's own button handles restoring. One click listener serves all five items
     * and switches on the view id.
     */
    public void showMoreMenu(final BlockedSmsModel sms) {
        final long id = sms.getId();
        // Check if un-read, set to read
        if (sms.getRead() == 0) {
            blockedSmsDao.updateReadState(1, id);
            sms.setRead(1);
            AntiHarassNotifier.sendBroadcast(context, "com.jallaren.antiharass.refresh_tab");
        }

        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(TextUtils.isEmpty(sms.getName()) ? sms.getAddress() : sms.getName());
        View grid = LayoutInflater.from(context).inflate(R.layout.antiharass_blocked_sms_list_dialog, null);
        TextView addBlack = (TextView) grid.findViewById(R.id.add_black);
        TextView deleteItem = (TextView) grid.findViewById(R.id.delete_item);
        TextView callItem = (TextView) grid.findViewById(R.id.call_item);
        TextView backBoxItem = (TextView) grid.findViewById(R.id.back_box_item);
        TextView replyItem = (TextView) grid.findViewById(R.id.reply_sms_item);
        TextView forwardItem = (TextView) grid.findViewById(R.id.forward_sms_item);

        // Check if the number is already in the black list
        if (blockedSmsDao.isInBlackList(sms.getAddress())) {
            addBlack.setVisibility(View.GONE);
        }
        backBoxItem.setVisibility(View.GONE);

        // define the listener of the dialog list
        View.OnClickListener onItemClick = new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    // The action dialog is dismissed as soon as the confirmation opens. The delete
                    // itself happens only if the user presses OK.
                    case R.id.delete_item:
                        DialogUtil.showConfirmDialog(activity, R.string.common_tips,
                                R.string.antiharass_alert_msg_delete_one, R.string.common_cancel,
                                R.string.common_ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Any result of 0 or more counts as success, so 0 also
                                        // reloads and closes the screen. A negative result only
                                        // logs the address, and the screen stays open.
                                        if (blockedSmsDao.deleteBlockedSms(sms.getId()) >= 0) {
                                            reloadList();
                                            finish();
                                        }  else {
                                            DebugLog.logMessage("删除拦截记录失败，address:" + sms.getAddress());
                                        }
                                        dialog.dismiss();
                                    }
                                });
                        // The dialog is dismissed after each action so the menu doesn't stay over
                        // the next screen or dialog.
                        actionDialog.dismiss();
                        break;
                    case R.id.add_black:
                        showAddToBlacklistDialog(sms);
                        actionDialog.dismiss();
                        break;
                    case R.id.call_item:
                        // The activity is passed both as the context and as the third argument.
                        AntiHarassNotifier.callNumber(activity, sms.getAddress(), activity);
                        actionDialog.dismiss();
                        break;
                    case R.id.reply_sms_item:
                        AntiHarassNotifier.replySms(activity, sms.getAddress());
                        actionDialog.dismiss();
                        break;
                    case R.id.forward_sms_item:
                        AntiHarassNotifier.forwardSms(context, sms);
                        actionDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        };

        callItem.setOnClickListener(onItemClick);
        replyItem.setOnClickListener(onItemClick);
        forwardItem.setOnClickListener(onItemClick);
        addBlack.setOnClickListener(onItemClick);
        deleteItem.setOnClickListener(onItemClick);

        builder.setContentView(grid);
        actionDialog = builder.create();
        actionDialog.show();
    }

    /**
     * Asks for a mark and adds the sender to the black list. The mark field starts with the name,
     * or with the address when the name is empty, and the number field shows the address. On OK, a
     * number already in the white list needs a second confirmation; once confirmed, it is removed
     * from the white list before being added. Otherwise it is added at once.
     */
    public void showAddToBlacklistDialog(final BlockedSmsModel item) {
        String value = !TextUtils.isEmpty(item.getName()) ? item.getName() : item.getAddress();

        final CustomDialog.Builder build = new CustomDialog.Builder(this);
        build.setTitle(getString(R.string.antiharass_add_black_list));
        View view = LayoutInflater.from(this).inflate(
                R.layout.blocked_num_add_to_blacklist_layout, null);
        // markEdit and numberEdit are fields, so each new dialog replaces them. The OK handlers
        // read markEdit when the button is clicked.
        markEdit = (EditText) view.findViewById(R.id.mark_edit);
        markEdit.setText(value);
        DialogUtil.requestInputFocus( markEdit);
        numberEdit = (EditText) view.findViewById(R.id.number_edit);
        numberLabel = (TextView) view.findViewById(R.id.number_text);
        numberLabel.setText(R.string.antiharass_edit_dialog_number);
        numberEdit.setText(item.getAddress());
        build.setContentView(view);
        build.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                if (blockedSmsDao.isInWhiteList(item.getAddress())) {

                    DialogUtil.showConfirmDialog(activity,
                            R.string.antiharass_add_black_list,
                            R.string.antiharass_add_black_list_message,
                            R.string.common_cancel, R.string.common_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            }, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    try {
                                        blockedSmsDao.deleteFromWhiteList(item
                                                .getAddress());
                                        /*
                                         * 更新数据库 如果备注为空 则取item中的号码
						 */
                                        String name = markEdit.getText()
                                                .toString().trim();
                                        // Blank marks fall back to the address. For example, "   "
                                        // trims to "", which is empty, so the address is used as
                                        // the name.
                                        if (TextUtils.isEmpty(name.replaceAll(" ",
                                                ""))) {
                                            name = item.getAddress();
                                        }
                                        addToBlacklist(item, name);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    dialog.dismiss();
                                }
                            });
                } else {
					/*
					 * 更新数据库
					 * 如果备注为空 则取item中的号码
					 */
                    String name = markEdit.getText().toString().trim();
                    // Same fallback as in the white-list branch: a mark that is empty after
                    // trimming and removing spaces becomes the address.
                    if (TextUtils.isEmpty(name.replaceAll(" ", ""))) {
                        name = item.getAddress();
                    }
                    addToBlacklist(item, name);
                }
            }
        });

        // Cancel only closes the dialog; nothing is written.
        build.setNegativeButton(R.string.common_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        CustomDialog dialog = build.create();
        dialog.show();
    }

    /**
     * Writes a black list entry built from the message: its address, the message id as the entry
     * id, the given name, read 0 and type 1. It returns the manager's result, or false if anything
     * throws. On success the title shows the new name, a toast confirms, and a refresh broadcast
     * is sent.
     */
    private boolean addToBlacklist(BlockedSmsModel item, String name) {
        boolean insertBlackSms = false;
        try {
            BlackWhiteListModel blockedNumsModel = new BlackWhiteListModel();
            blockedNumsModel.setAddress(item.getAddress());
            blockedNumsModel.setId(item.getId());
            blockedNumsModel.setName(name);
            blockedNumsModel.setRead(0);
            blockedNumsModel.setType(1);
            insertBlackSms = blockedSmsDao.addBlackWhiteList(blockedNumsModel);
            // 如果加入成功 则刷新数据
            if (insertBlackSms) {
                nameText.setText(name);
                ToastUtil.show(activity, R.string.antiharass_add_black_success, true);
                AntiHarassNotifier.sendBroadcast(context, "com.jallaren.antiharass.refresh");
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.log("BlockedSmsDetailActivity", "添加黑名单失败，address:" + item.getAddress());
            insertBlackSms = false;
        }

        return insertBlackSms;
    }

    /**
     * Restores this one message to the inbox on a background thread. A non-null result from
     * restoreToInbox counts as success: the blocked record is then deleted and restoredCount
     * becomes 1. cancelled is checked only once, before the restore begins, so pressing back helps
     * only if it comes before that check.
     */
    private class RestoreTask extends AsyncTask<Object, Object, Object> {
        private LoadingDialog progressDialog;
        private volatile boolean cancelled = false;
        private int restoredCount = 0;
        private int step = 0;
        private BlockedSmsModel sms;

        public RestoreTask(BlockedSmsModel sms) {
            this.sms = sms;
        }

        @Override
        protected Object doInBackground(Object... params) {

            // Restore the sms to the inbox and remove it from the blocked records
            if (!cancelled && blockedSmsDao.restoreToInbox(sms.getAddress(), sms.getBody(),
                    sms.getDate()) != null) {
                blockedSmsDao.deleteBlockedSms(sms.getId());
                restoredCount++;
            }
            step = 0;

            return params;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new LoadingDialog(BlockedSmsDetailActivity.this);
            progressDialog.setMessage("");
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                // Back sets cancelled and returns false, so the dialog's normal back handling
                // still runs. Every other key returns true, which consumes it.
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        cancelled = true;
                        return false;
                    }
                    return true;
                }
            });
            progressDialog.show();

            Bundle data = new Bundle();
            data.putInt("AntiHarassCommand", 1);
            // The same service command, with value 1, is sent both before the restore starts and
            // after it ends.
            MainService.sendCommand("COMMAND_ANTIHARASS_CMD", data);

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // As in LoadAllTask, nothing happens after the work, including dismissing the progress
            // dialog, unless isActive holds.
            if (isActive) {
                progressDialog.dismiss();
                reloadList();

                Bundle data = new Bundle();
                data.putInt("AntiHarassCommand", 1);
                MainService.sendCommand("COMMAND_ANTIHARASS_CMD", data);

                // The screen closes and shows the "recovered" toast only when a message was
                // actually restored. A failed restore leaves the screen open and shows no message.
                if (restoredCount > 0) {
                    finish();

                    ToastUtil.show(context, R.string.antiharass_recovered_inbox, false);
                }
            }
        }
    }

    /**
     * Starts a LoadAllTask only when none is pending, passing the current list, which comes back
     * unchanged as the result. If execute throws, the stack trace is printed and loadTask stays
     * set, so later calls start nothing.
     */
    public void reloadList() {
        // Load data
        if (loadTask == null) {
            loadTask = new LoadAllTask();
            try {
                loadTask.execute(blockedSmsList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared by the two bottom buttons. "Back to box" asks for confirmation and then runs
     * RestoreTask on the shown message. "More" opens showMoreMenu for the same message.
     */
    public View.OnClickListener buttonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back_to_box:
                    DialogUtil.showConfirmDialog(activity, R.string.common_tips,
                            R.string.antiharass_alert_msg_restore_one, R.string.common_cancel,
                            R.string.common_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                }
                            }, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // A new task is created for each confirmation, because a
                                        // task instance can be executed only once.
                                        new RestoreTask(sms).execute();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    dialog.dismiss();
                                }
                            });
                    break;
                case R.id.btn_more:
                    showMoreMenu(sms);
                    break;
                default:
                    break;
            }
        }
    };

}
