/*
 * Shows the blocked SMS records kept by BlackWhiteListManager as a list. A tap opens the detail
 * screen, a long press opens a menu to restore, call, reply, forward, blacklist or delete, and a
 * separate dialog clears every record. Every load goes through startLoadTask, which runs
 * LoadBlockedSmsTask; that task fills the shared blockedSmsList field and rebuilds the adapter
 * over it. A receiver registered in onCreate and removed in onDestroy starts a reload on insert,
 * delete or refresh broadcasts. Delete, restore and clear-all each finish by calling
 * startLoadTask, while marking a record read sends a refresh_tab broadcast.
 */
package com.jallaren.cm.antiharass.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.jallaren.cm.utils.ToastUtil;
import com.jallaren.mm.R;

import java.util.List;

public class BlockSmsHistoryActivity extends BaseActivity {

	private Context context;
	private RefreshReceiver refreshReceiver;
	private BlackWhiteListManager dbManager;
	/**
	 * Shared by the load task, the adapter and the click handlers. Each load replaces it; if the
	 * query throws, the previous list stays. Because the adapter wraps this same instance, a
	 * ListView position indexes it directly.
	 */
	private List<BlockedSmsModel> blockedSmsList;
	   
	/**
	 * Set to true when a refresh, insert or delete broadcast arrives; read in
	 * LoadBlockedSmsTask.onPreExecute.
	 */
	private boolean needRefresh = false;
	/**
	 * Set to true in onPause; read in LoadBlockedSmsTask.onPreExecute.
	 */
	private boolean paused = false;
	int count = 0;
	private BlockedSmsAdapter adapter;
    /**
     * Non-null from startLoadTask until the end of onPostExecute; startLoadTask uses it as a guard
     * so only one load is outstanding at a time.
     */
    private LoadBlockedSmsTask loadTask;
    private LinearLayout adContainer;
    
    private LinearLayout listLayout;
    private TextView noHistoryText;
    private LinearLayout noHistoryLayout;
    
    private EditText numberEdit;
    private EditText markEdit;
    private TextView numberText;
   
    /**
     * Holds the menu built by showItemMenu. The menu's option handlers dismiss it through this
     * field, so it refers to the most recently created menu.
     */
    CustomDialog dialog;
    
    /**
     * Three data-change actions start a reload from the database, while refresh_view only redraws
     * rows from the list already in memory.
     */
    private class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if ("com.jallaren.antiharass.refresh".equals(intent.getAction()) 
					|| "com.jallaren.antiharass.insert".equals(intent.getAction())
					|| "com.jallaren.antiharass.delete".equals(intent.getAction())) {
				needRefresh = true;
				// If a load is already running this call does nothing, so a burst of broadcasts
				// does not queue extra queries.
				startLoadTask();
				DebugLog.log(null, "mIsNeedRefreshData:"+needRefresh);
			}
			
			if ("com.jallaren.antiharass.refresh_view".equals(intent.getAction())) {
				if (blockedSmsList != null) {
					for (int i = 0; i < blockedSmsList.size(); i++) {
					}
					if (adapter != null) {
						// Redraws rows from the current models without querying again, so
						// in-memory changes such as read flags become visible.
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
    }
    
	/**
     * 初始化视图控件
     */
    private void initViews() {
		
    	// Must run after setContentView, because findViewById searches the inflated layout. The
    	// listener fields below are set by field initializers, which run before onCreate, so they
    	// are not null here.
    	listLayout = (LinearLayout)findViewById(R.id.black_white_list_ll);
		noHistoryText = (TextView)findViewById(R.id.text_no_block_history);
		listView = (ListView)findViewById(R.id.lv_black_white_list);
		noHistoryLayout = (LinearLayout)findViewById(R.id.layout_no_block_history);
		
		noHistoryText.setText(R.string.antiharass_no_sms_tips);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(itemLongClickListener);
		
    	adContainer = (LinearLayout)findViewById(R.id.ad_container);
	}

	/**
	 * Assigned in initViews.
	 */
	private ListView listView;
    
    /**
     * Returns its result through the blockedSmsList field instead of a return value; the params
     * handed to it are returned unchanged and onPostExecute ignores them.
     */
    private class LoadBlockedSmsTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
		
			try {
				// If this throws, the exception is printed and blockedSmsList keeps whatever it
				// held before.
				blockedSmsList = dbManager.getBlockedSmsList();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return params;
		} 
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (getBlockedCount() > 0 && !needRefresh && !paused) {
				needRefresh = false;
				paused = false;
			}
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// When the inherited isActive flag is false, the views are left untouched and the
			// method returns.
			if (!isActive) {
				return;
			}
			
			// Any non-null list, even an empty one, selects the list layout; the no-history layout
			// appears only while the list is still null.
			if (blockedSmsList != null) {
				// A new adapter is built on each load over the same list instance, so the click
				// handlers that index blockedSmsList see the rows in the same order.
				adapter = new BlockedSmsAdapter(context, blockedSmsList);
				listLayout.setVisibility(View.VISIBLE);
				noHistoryLayout.setVisibility(View.GONE);
				listView.setAdapter(adapter);
			} else {
				listLayout.setVisibility(View.GONE);
				noHistoryLayout.setVisibility(View.VISIBLE);
			}
			
			// Clearing the guard lets the next startLoadTask begin a new load.
			loadTask = null;
		}
    }
    
    /**
     * A direct count query to the manager, called from onPreExecute.
     */
    private int getBlockedCount() {
    	return dbManager.getBlockedSmsCount();
    }
    
    /**
     * The same four actions that RefreshReceiver checks. Called once from onCreate and paired with
     * unregisterRefreshReceiver in onDestroy.
     */
    private void registerRefreshReceiver() {
    	// 注册广播接收器
		refreshReceiver = new RefreshReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.jallaren.antiharass.delete");
		intentFilter.addAction("com.jallaren.antiharass.insert");
		intentFilter.addAction("com.jallaren.antiharass.refresh");
		intentFilter.addAction("com.jallaren.antiharass.refresh_view");
		registerReceiver(refreshReceiver, intentFilter);
    }
    
    private void unregisterRefreshReceiver() {
    	// 取消注册广播接收器
		unregisterReceiver(refreshReceiver);
    }

	/**
	 * Caches the row's child views and is stored as the row's tag, so a recycled row skips
	 * findViewById.
	 */
	private class ViewHolder {
		ImageView icon;
		TextView nameText;
		TextView bodyText;
		TextView timeText;
		TextView dateText;
	}
	
    /**
     * Wraps the activity's list without copying it; an item's id is simply its position.
     */
    private class BlockedSmsAdapter extends BaseAdapter {

		private Context context;
		private List<BlockedSmsModel> items;
		private BlackWhiteListManager dbManager;
		
		public BlockedSmsAdapter(Context context, List<BlockedSmsModel> items) {
			this.context = context;
			this.items = items;
			this.dbManager = BlackWhiteListManager.getInstance(context);
		}
		
		private void setReadIndicator(ImageView iv, int read) {
			
			// 0 means unread and shows the marker. Any other value uses INVISIBLE rather than
			// GONE, so the row keeps its space and does not shift.
			if (read == 0) {
				iv.setVisibility(View.VISIBLE);
			} else {
				iv.setVisibility(View.INVISIBLE);
			}
		}
	
		public int getCount() {
			// items is not null here, because onPostExecute only builds the adapter when the list
			// is not null.
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// New rows are inflated once; recycled rows reuse the holder from their tag. Inflating
			// with a null parent means the root's XML layout params are not applied.
			if (convertView == null) {
				convertView = LayoutInflater.from(context)
						.inflate(R.layout.antiharass_block_sms_adapter, null);
				holder = new ViewHolder();

				holder.icon = (ImageView) convertView
						.findViewById(R.id.image_sms_read_type);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.text_sms_detail_name);
				holder.bodyText = (TextView) convertView
						.findViewById(R.id.text_sms_detail_body);
				holder.timeText = (TextView) convertView
						.findViewById(R.id.text_sms_detail_time);
				holder.dateText = (TextView) convertView
						.findViewById(R.id.text_sms_detail_date);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			BlockedSmsModel bsm = items.get(position);
			setReadIndicator(holder.icon, bsm.getRead());
			// Falls back to the address when there is no name; for example, an empty name shows
			// the sender's number.
			if (!TextUtils.isEmpty(bsm.getName())) {
				holder.nameText.setText(bsm.getName());
			} else {
				holder.nameText.setText(bsm.getAddress());
			}
			holder.bodyText.setText(bsm.getBody());
			// The same timestamp is formatted twice, once as a time and once as a date, into two
			// separate views.
			holder.timeText.setText(DialogUtil.formatTime(bsm.getDate()));
			holder.dateText.setText(DialogUtil.formatDate(context, bsm.getDate()));
			
			return convertView;
		}
	}

	/**
	 * Prefills the mark with the name, or the address when there is no name. On OK, a number the
	 * manager already contains needs a second confirmation; then the old entry is removed before
	 * the new one is added. A blank mark falls back to the number.
	 */
	public void showAddBlackDialog(final BlockedSmsModel bsm) {
		String defaultMark;
		if(!TextUtils.isEmpty(bsm.getName())){
			defaultMark = bsm.getName();
		} else {
			defaultMark = bsm.getAddress();
		}
		
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(getString(R.string.antiharass_add_black_list));
		
		View view = LayoutInflater.from(this).inflate(R.layout.blocked_num_add_to_blacklist_layout, null);
		// Kept in a field because the nested confirm callback reads it later; opening another such
		// dialog overwrites it.
		markEdit = (EditText) view.findViewById(R.id.mark_edit);
		markEdit.setText(defaultMark);
		DialogUtil.selectAll(markEdit);
		numberEdit = (EditText) view.findViewById(R.id.number_edit);
		numberText = (TextView) view.findViewById(R.id.number_text);
		numberText.setText(R.string.antiharass_edit_dialog_number);
		numberEdit.setText(bsm.getAddress());
		
		builder.setContentView(view);
		builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				final String oldNumber = bsm.getAddress();
				// Looks up the stored address, not the edited number field.
				if(dbManager.containsNumber(oldNumber)){
						DialogUtil.showConfirmDialog(activity, R.string.antiharass_add_black_list, R.string.antiharass_add_black_list_message, R.string.common_cancel, R.string.common_ok, 
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}, 
								new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										try {
											// Removing first leaves the number stored only once.
											// If the remove throws, the add is skipped and the
											// exception is printed.
											dbManager.removeNumber(oldNumber);
											String mark = markEdit.getText().toString().trim();
											// The spaces are stripped only on a copy used for the
											// test. A mark of "   " becomes the number, while "a
											// b" is kept as "a b".
											if(TextUtils.isEmpty(mark.replaceAll(" ", ""))){
												mark = oldNumber;
											}
											addToBlackList(bsm, mark);
										} catch (Exception e) {
											e.printStackTrace();
										}
										dialog.dismiss();
									}
								} 
						);
					
				} else {
					String mark = markEdit.getText().toString().trim();
					if(TextUtils.isEmpty(mark.replaceAll(" ", ""))){
						mark = oldNumber;
					}
					addToBlackList(bsm, mark);
				}
			}
		});
		builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Marks the record read before building the menu. The add-to-blacklist option is hidden when
	 * the address is already on the black list. Each option closes the menu through the dialog
	 * field.
	 */
	public void showItemMenu(final int position) {

		final BlockedSmsModel bsm = blockedSmsList.get(position);
		
		long id = bsm.getId();

		// Updating both the database and the in-memory model keeps the row right without a reload;
		// the notifyDataSetChanged below then clears the unread marker.
		if (bsm.getRead() == 0) {
			dbManager.markRead(1, id);
			bsm.setRead(1);
			AntiHarassNotifier.sendBroadcast(context, "com.jallaren.antiharass.refresh_tab");

		}

		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(TextUtils.isEmpty(bsm.getName()) ? bsm.getAddress() : bsm.getName());
		View view = LayoutInflater.from(context).inflate(R.layout.antiharass_blocked_sms_list_dialog, null);
		final TextView callItem = (TextView) view.findViewById(R.id.call_item);
		TextView addBlackItem = (TextView) view.findViewById(R.id.add_black);
		TextView deleteItem = (TextView) view.findViewById(R.id.delete_item);
		TextView backBoxItem = (TextView) view.findViewById(R.id.back_box_item);
		TextView replySmsItem = (TextView) view.findViewById(R.id.reply_sms_item);
		TextView forwardSmsItem = (TextView) view.findViewById(R.id.forward_sms_item);
		if(dbManager.isInBlackList(bsm.getAddress())){
			addBlackItem.setVisibility(View.GONE);
		}

		// 还原短信
		backBoxItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The menu is closed right after the confirm dialog is shown; the restore itself
				// only starts if the user confirms.
				DialogUtil.showConfirmDialog(
					activity,
					R.string.common_tips,
					R.string.antiharass_alert_msg_restore_one,
					R.string.common_cancel,
					R.string.common_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					},
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								new RecoverSmsTask(bsm).execute();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				dialog.dismiss();
			}
		});
		
		// 呼叫
		callItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AntiHarassNotifier.callNumber(activity, bsm.getAddress(), activity);
				dialog.dismiss();
			}
		});
		
		// 回复
		replySmsItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AntiHarassNotifier.sendSms(activity, bsm.getAddress());
				dialog.dismiss();
			}
		});
		
		// 转发
		forwardSmsItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AntiHarassNotifier.forwardSms(activity, bsm);
				dialog.dismiss();
			}
		});
		
		// 移至黑名单
		addBlackItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showAddBlackDialog(bsm);
				dialog.dismiss();
			}
		});
		
		// 删除
		deleteItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DialogUtil.showConfirmDialog(
					activity,
					R.string.common_tips,
					R.string.antiharass_alert_msg_delete_one,
					R.string.common_cancel,
					R.string.common_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					},
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// A result of 0 or more counts as success and reloads the list; a
							// negative result is only logged, and the list is left unchanged.
							int id = dbManager.deleteBlockedSms(bsm.getId());
							if (id >= 0) {
								startLoadTask();
							} else {
								DebugLog.log("删除拦截记录失败，address:" + bsm.getAddress());
							}
							dialog.dismiss();
						}
					}
				);
				dialog.dismiss();
			}
		});

		// Redraws the rows so the setRead(1) above takes effect at once.
		adapter.notifyDataSetChanged();		
		builder.setContentView(view);
		dialog = builder.create();
        dialog.show();
	}

	public void startLoadTask() {
		if (loadTask == null) {
			loadTask = new LoadBlockedSmsTask();
			try {
				// blockedSmsList is passed only as a parameter; doInBackground returns it
				// unchanged and onPostExecute ignores it. Exceptions from execute are printed.
				loadTask.execute(blockedSmsList);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * The result defaults to -1 when the clear throws. onPostExecute ignores the value and reloads
	 * either way. The progress dialog cannot be cancelled, which blocks input while the clear
	 * runs.
	 */
	private class ClearAllTask extends AsyncTask<Integer, Object, Integer> {
		private LoadingDialog progressDialog;

		@Override
		protected Integer doInBackground(Integer... params) {
			
			int result = -1;
			try {
				result = dbManager.clearAllBlockedSms();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		protected void onPreExecute() {
			super.onPreExecute();
			
			progressDialog = new LoadingDialog(BlockSmsHistoryActivity.this);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			// Only when isActive holds does it dismiss the dialog, tell the tab to refresh and
			// reload the list.
			if (isActive ) {
				progressDialog.dismiss();
				BlockSmsHistoryActivity.this
						.sendBroadcast(new Intent(
								"com.jallaren.antiharass.refresh_tab"));
				startLoadTask();
			}
		}
	}

	/**
	 * Restores one record and counts a success for the closing toast. The cancelled flag is set
	 * from the dialog's back-key handler and checked before the restore.
	 */
	private class RecoverSmsTask extends AsyncTask<Object, Object, Object> {
		private LoadingDialog progressDialog;
		private volatile boolean cancelled = false;
		private int recoveredCount = 0;
		private int processedCount = 0;
		private BlockedSmsModel sms;
		public RecoverSmsTask(BlockedSmsModel sms){
			this.sms = sms;
		}
		@Override
		protected Object doInBackground(Object... params) {
			// The restore comes first, and the blocked record is deleted only when restoreSms
			// returns non-null. If it returns null, nothing is deleted, recoveredCount stays 0 and
			// no toast is shown.
			if(!cancelled && dbManager.restoreSms(sms.getAddress(), sms.getBody(), sms.getDate()) != null){
				dbManager.deleteBlockedSms(sms.getId());
				recoveredCount ++;
			}
			
			processedCount = 0;
			return params;
		} 

		
		@Override
		protected void onPreExecute() {
			progressDialog = new LoadingDialog(BlockSmsHistoryActivity.this);
			
			progressDialog.setMessage("");
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Every key except back is consumed. Back sets cancelled and returns false,
					// leaving the key to the dialog's default handling.
					if (keyCode != KeyEvent.KEYCODE_BACK) {
						return true;
					}
					cancelled = true;
					return false;
				}
			});
			progressDialog.show();
			
			// The same command bundle is sent to MainService before the restore and again after
			// it.
			Bundle bundle = new Bundle();
			bundle.putInt("AntiHarassCommand", 1);
			MainService.sendCommand("COMMAND_ANTIHARASS_CMD",
					bundle);

			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(Object result) {	
			super.onPostExecute(result);
			
			if (!isActive) {
				return;
			}
			progressDialog.dismiss();
			startLoadTask();

			Bundle bundle = new Bundle();
			bundle.putInt("AntiHarassCommand", 1);
			MainService.sendCommand("COMMAND_ANTIHARASS_CMD",
					bundle);
			
			// The toast appears only when a record was actually restored.
			if (recoveredCount > 0) {
				ToastUtil.show(context,
						R.string.antiharass_recovered_inbox, false);
			}
		}
	}

	public void showClearAllDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.antiharass_clear_all);
		builder.setMessage(R.string.antiharass_empty_all_message);
		// Deleting runs in ClearAllTask, which shows its own progress dialog and reloads when
		// done.
		builder.setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					new ClearAllTask().execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private View.OnClickListener clearAllClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showClearAllDialog();
		}
	};
	
	/**
	 * Marks the record read in the same way as showItemMenu. The model is then passed as a
	 * Serializable extra under "blockedSms" to BlockedSmsDetailActivity.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			DebugLog.log("BlockSmsHistoryActivity", "mItemClickListener:onItemClick: position is "+ position);
			Intent intent = new Intent(BlockSmsHistoryActivity.this, BlockedSmsDetailActivity.class);
			Bundle bundle = new Bundle();
			BlockedSmsModel bsm = blockedSmsList.get(position);
			long bsm_id = bsm.getId();
			//更新为已读
			if (bsm.getRead() == 0) {
				dbManager.markRead(1, bsm_id);
				bsm.setRead(1);	
				AntiHarassNotifier.sendBroadcast(context, "com.jallaren.antiharass.refresh_tab");
			}
			bundle.putSerializable("blockedSms", bsm);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};
	
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener(){

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			DebugLog.log("BlockSmsHistoryActivity", "mItemLongClickListener:onItemLongClick: position is "+ position);
			showItemMenu(position);
			// Returning true consumes the long press, so onItemClick does not also fire.
			return true;
		}
	};
	
	/**
	 * Builds a type-1 entry with read 0, reusing the blocked record's id and address. On success
	 * it broadcasts refresh, which this activity's own receiver also picks up to reload. Any
	 * exception gives false.
	 */
	private boolean addToBlackList(BlockedSmsModel bsm, String mark) {
    	boolean result = false;
		try {
    		BlackWhiteListModel model = new BlackWhiteListModel();
    		model.setAddress(bsm.getAddress());
			model.setId(bsm.getId());
    		model.setName(mark);
			model.setRead(0);
			model.setType(1);

			result = dbManager.addBlackWhiteList(model);
			if(result){
				AntiHarassNotifier.sendBroadcast(context, "com.jallaren.antiharass.refresh");
				ToastUtil.show(
	    				activity, 
	    				R.string.antiharass_add_black_success,
	    				true);
			}
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	DebugLog.log("BlockSmsHistoryActivity", "添加黑名单失败，address:"
					+ bsm.getAddress());
			result = false;
	    }
	    
	    return result;
    }
	
	public void onBackPressed() {
		finish();
	}

    // ///////////////////////////////////////////////////////////////////////////
    // //////////////////////////// Activity生命周期 //////////////////////////////
    // ///////////////////////////////////////////////////////////////////////////
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the layout is set before initViews, and dbManager and the receiver are
		// ready before the first load.
		super.onCreate(savedInstanceState);
		DebugLog.log("BlockSmsHistoryActivity", "BlockSmsHistoryActivity onCreate");
		setContentView(R.layout.block_sms_history);
		context = this;
		
		dbManager = BlackWhiteListManager.getInstance(context);
		initViews();
		registerRefreshReceiver();
		startLoadTask();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	unregisterRefreshReceiver();
    	DebugLog.log("BlockSmsHistoryActivity", "BlockSmsHistoryActivity onDestroy");
    }
    
    @Override
    protected void onPause() {
    	// Set before super.onPause, and never reset in this class.
    	paused = true;
    	super.onPause();
    	DebugLog.log("BlockSmsHistoryActivity", "BlockSmsHistoryActivity onPause");
    }
    
    @Override
    protected void onResume() {

    	// Reloads each time the activity comes back, for example from the detail screen. On first
    	// launch, if the load from onCreate is still running, the guard skips this call.
    	startLoadTask();
    	super.onResume();
    	DebugLog.log("BlockSmsHistoryActivity", "BlockSmsHistoryActivity onResume");
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	DebugLog.log("BlockSmsHistoryActivity", "BlockSmsHistoryActivity onStart");
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	DebugLog.log("BlockSmsHistoryActivity", "BlockSmsHistoryActivity onStop");
    }
}
