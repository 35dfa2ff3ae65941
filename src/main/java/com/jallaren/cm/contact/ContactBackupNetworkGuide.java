/*
 * Shows a three-row menu for the contact network backup account and sends each tap to another
 * screen. onCreate turns the "isLogin" extra into the static modifyAllowed flag: 1 clears it, 2
 * sets it, and any other value, including a missing extra, leaves the previous value in place.
 * BackupGuideAdapter reads that flag when it is built: with the flag set the rows are switch
 * account, create account and change password; without it the first row becomes login. Each row's
 * view id is its label string id, so onItemClick switches on the view id rather than on the
 * position.
 */
package com.jallaren.cm.contact;

import android.app.Activity;
import android.widget.BaseAdapter;
import android.view.ViewGroup;
import android.view.LayoutInflater;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallaren.Logger;
import com.jallaren.mm.R;

/**
 * 联系人网络备份向导界面呈现<br>
 *
 */
public class ContactBackupNetworkGuide extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * The order matters: the adapter keeps entries 1 and 2 when it swaps entry 0 for the login
	 * label.
	 */
	final int[] menuLabels = { R.string.text_swtich_backup_account, R.string.label_create_backup_account, R.string.text_modify_contact_backup_password, };
	private ListView listView;
	private BackupGuideAdapter adapter;
	// true 允许进行修改密码;false 不允许进行修改密码
	public static boolean modifyAllowed = false;
	private Bundle extras;
	/**
	 * Stays 0 when the intent carries no extras, and 0 leaves modifyAllowed unchanged.
	 */
	private int loginType = 0;
	// 切换备份账户
	private void switchAccount() {
		finish();
		startActivity(new Intent(this, ContactAccountSwitch.class));
	}

	// 创建备份网络账号
	private void openUserCheck() {
		// Unlike the switch and login paths, this one does not finish, so this menu stays under
		// the account-name check screen.
		startActivity((new Intent(this, CheckUserName.class)).putExtra("back_to_network_guide", false));
	}

	// 登陆
	private void login() {
		Intent intent = new Intent(this, Login.class);
		intent.putExtra("isFirst", true);
		startActivity(intent);
		finish();
	}

	// 修改密码
	private void changePassword() {
		Logger.log("ddddd=");
		startActivity(new Intent(this, ChangePasswd.class));
	}

	/** Called when the activity is first created. */
	// 联系人备份网络向导界面
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_backup_network_guide);
		extras = getIntent().getExtras();
		if (extras != null) {
			// Bundle.getInt returns 0 when the key is absent.
			loginType = extras.getInt("isLogin");
			Logger.log(loginType + "xxxx");
		}
		// Only 1 and 2 change the static flag. Because it is static, a value set by an earlier
		// visit carries over into the next one.
		if (loginType == 1) {
			modifyAllowed = false;
		}
		if (loginType == 2) {
			modifyAllowed = true;
		}
		// Must come after the flag update, because the adapter constructor reads modifyAllowed to
		// pick its rows.
		adapter = new BackupGuideAdapter(this, this);
		((TextView) findViewById(R.id.title_3_name)).setText(getString(R.string.text_contact_acount));
		listView = (ListView) findViewById(R.id.contact_backup_network_guide_list);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
		listView.setCacheColorHint(0);
	}

	// 菜单选项点击效果
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The view id is the label's string id, set in getView. The position of a label differs
		// between the two row layouts, so it cannot be used here.
		switch (view.getId()) {
		// 切换备份账户
		case R.string.text_swtich_backup_account:
			switchAccount();
			break;
		// 创建备份网络账号
		case R.string.label_create_backup_account:
			openUserCheck();
			break;
		// 登陆
		case R.string.loginnetqin:
			login();
			break;
		// 修改联系人备份密码
		case R.string.text_modify_contact_backup_password:
			Logger.log("key=" + loginType);
			// The flag is checked again at click time, so the password screen opens only while
			// modifyAllowed is true.
			if (modifyAllowed) {
				changePassword();
			}
			break;
		default:
			break;
		}
	}

	// 点击返回键回到上级界面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Finishes first and then opens ContactBackupGuide; the key still goes on to the
			// superclass handler.
			finish();
			startActivity(new Intent(ContactBackupNetworkGuide.this, ContactBackupGuide.class));
		}
		return super.onKeyDown(keyCode, event);
	}

	// 重新加载菜单列表
	@Override
	public void onResume() {
		super.onResume();
		// Repeats the onCreate setup, so on first launch the adapter is built twice. After
		// returning from another screen, this rebuild picks up any change to the static flag.
		adapter = new BackupGuideAdapter(this, this);
		((TextView) findViewById(R.id.title_3_name)).setText(getString(R.string.text_contact_acount));
		listView = (ListView) findViewById(R.id.contact_backup_network_guide_list);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
		listView.setCacheColorHint(0);
	}

	/** The menu rows; each row's view id is its label's string id. */
	static class BackupGuideAdapter extends BaseAdapter {
		final Context context;
		final int[] labels;
		BackupGuideAdapter(Context context, ContactBackupNetworkGuide a) {
			this.context = context;
			// For example, with modifyAllowed false the rows become login, create account and
			// change password; with it true they are menuLabels as they stand.
			labels = modifyAllowed ? a.menuLabels : new int[] { R.string.loginnetqin, a.menuLabels[1], a.menuLabels[2] };
		}
		public int getCount() {
			return labels.length;
		}
		public Object getItem(int position) {
			return Integer.valueOf(labels[position]);
		}
		public long getItemId(int position) {
			// The item id is the label string id itself.
			return labels[position];
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored and a fresh row is inflated on every call, so the id and
			// enabled state below always land on a new view.
			View v = LayoutInflater.from(context).inflate(R.layout.contact_guide_item, parent, false);
			((TextView) v.findViewById(R.id.contact_guide_item_title)).setText(labels[position]);
			v.findViewById(R.id.contact_guide_item_icon).setVisibility(View.GONE);
			v.findViewById(R.id.contact_guide_item_hint).setVisibility(View.GONE);
			v.setId(labels[position]);
			// Only the change-password row can be disabled, and only while modifyAllowed is false;
			// every other row is enabled.
			v.setEnabled(labels[position] != R.string.text_modify_contact_backup_password || modifyAllowed);
			return v;
		}
	}
}
