/*
 * Hub for the network contact backup. Each row's title, hint and icon come from three parallel
 * arrays read by GuideListAdapter. onItemClick maps the row position to backup, restore, web view,
 * account menu or help, logging a statistics event for each. refreshView runs from onCreate and on
 * every onResume, and rebuilds the header: log-in state from ContactAccount.username, last backup
 * time and backed-up count from AppSettings, and the phone's contact count. Backup, restore and
 * the web view need saved credentials; without them the hub finishes and opens
 * ContactNetworkGuide.
 */
package com.jallaren.cm.contact;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.BaseAdapter;
import android.view.ViewGroup;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jallaren.AppConfig;
import com.jallaren.Base64Helper;
import com.jallaren.CryptoUtil;
import com.jallaren.DeviceInfo;
import com.jallaren.Md5Helper;
import com.jallaren.ServerConfig;
import com.jallaren.cm.HelpActivity;
import com.jallaren.cm.common.BrowserUtil;
import com.jallaren.cm.db.StatisticsLogger;
import com.jallaren.cm.settings.AppSettings;
import com.jallaren.mm.R;

import java.security.SecureRandom;

/**
 * Contact Backup Guide Activity
 */
public class ContactBackupGuide extends ListActivity implements AdapterView.OnItemClickListener {

    /**
     * saved account
     */
    String savedUser;

    /**
     * app settings
     */
    AppSettings appSettings;

    /**
     * preference object
     */
    SharedPreferences prefs;

    /**
     * list view
     */
    public ListView listView;

    /**
     * titles of list items
     */
    final int[] itemTitles = new int[] {
            R.string.text_contact_backupnetqin, R.string.text_contact_restorenetqin,
            R.string.text_contact_look, R.string.text_contact_acount, R.string.text_contact_privacy
    };

    /**
     * hints of list items
     */
    final int[] itemHints = new int[] {
            R.string.text_contact_bottom1, R.string.text_contact_bottom2,
            R.string.text_contact_bottom3, R.string.text_contact_bottom4, R.string.text_contact_bottom5
    };

    /**
     * icons of list items
     */
    final int[] itemIcons = new int[] {
            R.drawable.ic_list_backup, R.drawable.ic_list_restore,
            R.drawable.ic_list_contact, R.drawable.ic_list_userinfo, R.drawable.ic_list_privacy
    };

    /**
     * Appends seven "&key=value" pairs after whatever the buffer already holds and returns the
     * same buffer; for example, "/m?code=0a" becomes "/m?code=0a&l=en&sid=4&..." through to the
     * osver pair.
     */
    private StringBuffer appendCommonParams(StringBuffer sb) {
        sb.append("&");

        // l
        sb.append("l=").append("en");

        sb.append("&");

        // sid
        sb.append("sid=").append("4");

        sb.append("&");

        // osid
        sb.append("osid=").append("351");

        sb.append("&");

        // verid
        sb.append("verid=").append(DeviceInfo.getVersionId());

        sb.append("&");

        // pid
        sb.append("pid=").append(AppConfig.productId);

        sb.append("&");

        // osname
        sb.append("osname=").append(AppConfig.osName);

        sb.append("&");

        // osver
        sb.append("osver=").append(android.os.Build.VERSION.SDK);

        return sb;
    }

    /**
     * backup networkGuide
     *
     */
    final void goToBackupNetworkGuide() {
        // This hub finishes first; the isLogin extra is 1 when ContactAccount.username is empty
        // and 2 otherwise.
        finish();
        Intent intent = new Intent(this, ContactBackupNetworkGuide.class);
        Bundle bundle = new Bundle();
        if (TextUtils.isEmpty(ContactAccount.username)) {
            bundle.putInt("isLogin", 1);
        } else {
            bundle.putInt("isLogin", 2);
        }
        intent.putExtras(bundle);

        startActivity(intent);
    }

    /**
     * start net backup
     */

    private void startNetBackup() {
        // The saved user is read again on each call, so a log-in from another screen counts at
        // once.
        prefs = getSharedPreferences("contact", Context.MODE_PRIVATE);
        savedUser = prefs.getString("user", "");
        // Without a saved user the hub is replaced by ContactNetworkGuide; with one it stays open
        // beneath ContactNetBackup.
        if (TextUtils.isEmpty(savedUser)) {
            finish();
            startActivity(new Intent(this, ContactNetworkGuide.class));
        } else {
            Intent intent = new Intent();
            Bundle data = new Bundle();
            // A backup is marked by the extra "backup" = 1, while startNetRestore sends "restore"
            // = 2 instead.
            data.putInt("backup", 1);
            intent.putExtras(data);
            intent.setClass(this, ContactNetBackup.class);
            startActivity(intent);
        }
    }

    /**
     * restore from net
     */
    private void startNetRestore() {

        prefs = getSharedPreferences("contact", Context.MODE_PRIVATE);
        savedUser = prefs.getString("user", "");
        if (TextUtils.isEmpty(savedUser)) {
            finish();
            startActivity(new Intent(this, ContactNetworkGuide.class));
        } else {
            Intent intent = new Intent();
            Bundle data = new Bundle();
            data.putInt("restore", 2);
            intent.putExtras(data);
            intent.setClass(this, ContactNetBackup.class);
            startActivity(intent);
        }
    }

    /**
     * refresh view
     */
    public void refreshView() {
        // A fresh adapter is built and set on every refresh.
        GuideListAdapter adapter = new GuideListAdapter(this, this);

        prefs = getSharedPreferences("contact", Context.MODE_PRIVATE);
        savedUser = prefs.getString("user", "");
        LinearLayout layoutLogin = (LinearLayout) findViewById(R.id.layoutlogin);
        TextView loginStatus = (TextView) findViewById(R.id.loginstatus);
        ImageView image = (ImageView) findViewById(R.id.not_login);
        TextView lastTime = (TextView) findViewById(R.id.lasttime);
        TextView backupcontact = (TextView) findViewById(R.id.backupcontact);
        TextView phonecontact = (TextView) findViewById(R.id.phonecontact);

        appSettings = new AppSettings();
        // The log-in state is decided by ContactAccount.username, while the name shown beside it
        // is the saved "user" preference.
        if (TextUtils.isEmpty(ContactAccount.username)) {
            loginStatus.setText(getString(R.string.nologin));
            image.setImageResource(R.drawable.ic_not_login);
            // When not logged in, the header opens Login; when logged in, it opens the account
            // menu.
            layoutLogin.setOnClickListener(new NotLoggedInClickListener(this));
        } else {
            loginStatus.setText(getString(R.string.login) + " " + savedUser);
            image.setVisibility(View.GONE);
            layoutLogin.setOnClickListener(new LoggedInClickListener(this));
        }

        // 0 when no last backup time is stored (an empty string) and 1 otherwise; the value is
        // sent with event 500.
        int updateOrNever = -1;
        if (appSettings.getLastBackupTime().equals("")) {
            updateOrNever = 0;
            lastTime.setText(getString(R.string.never_backuptime));
        } else {
            updateOrNever = 1;
            lastTime.setText(getString(R.string.last_backuptime)
                    + appSettings.getLastBackupTime());

            backupcontact.setText(getString(R.string.backup_contact)
                    + " "
                    + appSettings.getBackupCount());
            lastTime.setText(getString(R.string.last_backuptime)
                    + " "
                    + appSettings.getLastBackupTime());
        }

        // Set after the branch, so the backed-up count appears whether or not a backup was ever
        // made.
        backupcontact.setText(getString(R.string.backup_contact)
                + " "
                + appSettings.getBackupCount());

        // Only the _ID column is fetched because only the row count is used; a null cursor leaves
        // the count at 0.
        Cursor phoneContactCursor = this.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[] {
                        ContactsContract.Contacts._ID
                }, null, null, null);
        int phoneCount = 0;
        if (phoneContactCursor != null) {
            phoneCount = phoneContactCursor.getCount();
            phoneContactCursor.close();
        }
        phonecontact.setText(getString(R.string.phone_contact) + " " + phoneCount);
        listView = this.getListView();

        // Event 500 records the backup state, the backed-up count and the phone contact count on
        // every refresh.
        StatisticsLogger.logEvent(this, 500, updateOrNever, appSettings.getBackupCount(),
                phoneCount);

        listView = getListView();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // A cache color hint of 0 makes the list use a transparent cache color over its
        // background.
        listView.setCacheColorHint(0);

    }

    /**
     * open web backup
     */
    void openWebBackup() {
        String loginName = BrowserUtil.getPreference(this, "contact", "user");
        String loginPassword = BrowserUtil.getPreference(this, "contact", "password");
        // Both the saved name and the saved password are needed; if either is missing, the user is
        // sent to ContactNetworkGuide.
        if (TextUtils.isEmpty(loginName) || TextUtils.isEmpty(loginPassword)) {
            finish();
            startActivity(new Intent(this, ContactNetworkGuide.class));
            return;
        }
        String timeString = "";
        // One random digit is appended per pass until there are ten, for example "0481937265",
        // with leading zeros kept.
        SecureRandom random = new SecureRandom();
        while (timeString.length() < 10) {
            timeString += random.nextInt(10);
        }
        // info is the first four characters of Md5Helper's hash of the name, then the two
        // characters backslash and T, then the last four characters of the encoded password, the
        // same separator again, and the ten digits.
        String info = (new Md5Helper(loginName).hash()).substring(0, 4) + "\\T"
                + Base64Helper.encode(loginPassword).substring(Base64Helper.encode(loginPassword).length() -4)
                + "\\T" + timeString;
        // The plaintext is the name, "#", the encoded password, "#" and info, turned into bytes
        // with the platform default charset before CryptoUtil.encrypt.
        byte[] codeByte = CryptoUtil.encrypt((loginName + "#" + Base64Helper.encode(loginPassword) + "#" + info).getBytes());
        StringBuffer sb = new StringBuffer();
        sb.append("/m");
        sb.append("?");
        sb.append("code=");
        // hex-encode the encrypted code, two digits per byte
        for (int i = 0; i < codeByte.length; i++) {
            // & 0xFF maps the signed byte to 0..255, and values below 16 get a leading zero: byte
            // 10 becomes "0a" and byte -1 becomes "ff".
            int v = codeByte[i] & 0xFF;
            if (v < 16)
                sb.append("0");
            sb.append(Integer.toHexString(v));
        }
        
        // The full address is the server URL, then "/m?code=" with the hex text, then the common
        // parameters; ACTION_VIEW hands it to whatever app handles it.
        String url = ServerConfig.getServerUrl(12295, this) + appendCommonParams(sb).toString();
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * open help
     */
    void openHelp() {
        Intent intent = new Intent(this, HelpActivity.class);
        intent.putExtra("flag", 2);
        startActivity(intent);
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested after super.onCreate but before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int screenHeight = dm.heightPixels;
        // Screens taller than 500 pixels get the full layout; a screen 480 pixels high gets
        // contact_backup_guide1 with iv_line hidden.
        if (screenHeight>500) {
            setContentView(R.layout.contact_backup_guide);
        }else {
            setContentView(R.layout.contact_backup_guide1);
            findViewById(R.id.iv_line).setVisibility(View.GONE);
        }
        TextView nameTextview = (TextView)findViewById(R.id.title_3_name);
        nameTextview.setText(getString(R.string.contact_backup_guide));
        // Also run again from onResume, so each return to this hub reloads the counts and the
        // log-in state.
        refreshView();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

        // Positions follow the array order: 0 backup, 1 restore, 2 web view, 3 account menu, 4
        // help. Row 3 logs its event after goToBackupNetworkGuide has already called finish.
        switch (position) {
            case 0:
                // net backup
                StatisticsLogger.logEvent(this, 501);
                startNetBackup();
                return;
            case 1:
                // net restore
                StatisticsLogger.logEvent(this, 502);
                startNetRestore();
                return;
            case 2:
                // open web backup
                StatisticsLogger.logEvent(this, 503);
                openWebBackup();
                return;
            case 3:
                // open account Guide
                goToBackupNetworkGuide();
                StatisticsLogger.logEvent(this, 504);
                return;
            case 4:
                // open help
                StatisticsLogger.logEvent(this, 505);
                openHelp();
                return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshView();
        
    }

    /** The hub's five rows: icon, title and hint. */
    static class GuideListAdapter extends BaseAdapter {
        final Context context;
        final ContactBackupGuide a;
        GuideListAdapter(Context context, ContactBackupGuide a) {
            this.context = context;
            this.a = a;
        }
        public int getCount() {
            // getView indexes all three arrays by position, so the other two must keep the same
            // length as itemTitles.
            return a.itemTitles.length;
        }
        public Object getItem(int position) {
            return Integer.valueOf(a.itemTitles[position]);
        }
        public long getItemId(int position) {
            return position;
        }
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row has its icon, title and hint all set again, so no old content
            // remains.
            View v = convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(R.layout.contact_guide_item, parent, false);
            ((ImageView) v.findViewById(R.id.contact_guide_item_icon)).setImageResource(a.itemIcons[position]);
            ((TextView) v.findViewById(R.id.contact_guide_item_title)).setText(a.itemTitles[position]);
            ((TextView) v.findViewById(R.id.contact_guide_item_hint)).setText(a.itemHints[position]);
            return v;
        }
    }

    /** Not logged in: the log-in screen, coming back here. */
    static class NotLoggedInClickListener implements View.OnClickListener {
        final ContactBackupGuide a;
        NotLoggedInClickListener(ContactBackupGuide a) { this.a = a; }
        public void onClick(View v) {
            // Sets the isnotLogin extra to true, and this hub then finishes.
            a.startActivity(new Intent(a, Login.class).putExtra("isnotLogin", true));
            a.finish();
        }
    }

    /** Logged in: the account menu. */
    static class LoggedInClickListener implements View.OnClickListener {
        final ContactBackupGuide a;
        LoggedInClickListener(ContactBackupGuide a) { this.a = a; }
        public void onClick(View v) {
            // Opens the same account menu as row 3.
            a.goToBackupNetworkGuide();
        }
    }
}
