package com.jallaren.cm.contact;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.jallaren.Base64Helper;
import com.jallaren.cm.guard.GuardHost;
import com.jallaren.cm.net.NetworkManager;
import com.jallaren.cm.net.response.ContentHolder;
import com.jallaren.cm.settings.AppSettings;
import com.jallaren.mm.R;
import com.jallaren.server.AppServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ContactBackupTest {
	Context context;
	GuardHost contacts;

	@Before
	public void setUp() {
		AppServer.start();
		context = RuntimeEnvironment.getApplication();
		contacts = GuardHost.contacts();
		ContactAccount.username = null;
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static Intent nextStarted(Activity a) throws InterruptedException {
		List<Intent> got = new ArrayList<Intent>();
		waitFor(() -> {
			Intent i = shadowOf(a).getNextStartedActivity();
			if (i != null) {
				got.add(i);
			}
			return !got.isEmpty();
		});
		return got.get(0);
	}

	static String latestAlert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
	}

	void createAccount(String user, String password) {
		ContentHolder h = new ContentHolder(new ContentValues());
		h.values.put("Username", user);
		h.values.put("Password", Base64Helper.encode(password));
		NetworkManager.getInstance(context).execute(NetworkManager.CREATE_ACCOUNT, h);
	}

	boolean serverLogin(String user, String password) {
		ContentHolder h = new ContentHolder(new ContentValues());
		h.values.put("Username", user);
		h.values.put("Password", Base64Helper.encode(password));
		return NetworkManager.getInstance(context).execute(NetworkManager.LOGIN, h) == NetworkManager.RESULT_OK
				&& "0".equals(h.getString("Code"));
	}

	@Test
	public void takenNameGetsSuggestions() throws Exception {
		createAccount("taken@mail.test", "secret1");
		CheckUserName screen = Robolectric.buildActivity(CheckUserName.class,
				new Intent(context, CheckUserName.class).putExtra("username", "taken@mail.test")).setup().get();
		screen.findViewById(R.id.contact_network_user_next).performClick();
		Intent next = nextStarted(screen);
		assertEquals(ContactNetworkUsrEx.class.getName(), next.getComponent().getClassName());
		assertArrayEquals(new String[] { "taken1@mail.test", "taken2@mail.test", "taken3@mail.test" },
				next.getStringArrayExtra("availableUsername"));
	}

	@Test
	public void createAccountWithFreeName() throws Exception {
		CreateAccount screen = Robolectric.buildActivity(CreateAccount.class, new Intent(context, CreateAccount.class)
				.putExtra("username", "new@mail.test").putExtra("isemail", true)).setup().get();
		((EditText) screen.findViewById(R.id.contact_network_create_pwdnew)).setText("secret1");
		((EditText) screen.findViewById(R.id.contact_network_create_pwdcfm)).setText("secret1");
		screen.findViewById(R.id.contact_network_create_create).performClick();
		assertEquals(ContactAccountComplete.class.getName(), nextStarted(screen).getComponent().getClassName());
		assertEquals("new@mail.test", ContactAccount.username);
		assertTrue(serverLogin("new@mail.test", "secret1"));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		createAccount("login@mail.test", "secret1");
		Login screen = Robolectric.buildActivity(Login.class, new Intent(context, Login.class)).setup().get();
		((EditText) screen.findViewById(R.id.contact_account_login_user)).setText("login@mail.test");
		((EditText) screen.findViewById(R.id.contact_account_login_pwd)).setText("wrong12");
		screen.findViewById(R.id.contact_account_login_ok).performClick();
		waitFor(() -> context.getString(R.string.text_login_failed).equals(latestAlert()));
		assertNull(ContactAccount.username);
	}

	@Test
	public void changePassword() throws Exception {
		createAccount("change@mail.test", "secret1");
		ChangePasswd screen = Robolectric.buildActivity(ChangePasswd.class, new Intent(context, ChangePasswd.class)).setup().get();
		((EditText) screen.findViewById(R.id.contact_account_change_user)).setText("change@mail.test");
		((EditText) screen.findViewById(R.id.contact_account_change_pwdorg)).setText("secret1");
		((EditText) screen.findViewById(R.id.contact_account_change_pwdnew)).setText("secret2");
		((EditText) screen.findViewById(R.id.contact_account_change_pwdcfm)).setText("secret2");
		screen.findViewById(R.id.contact_account_change_ok).performClick();
		waitFor(screen::isFinishing);
		assertTrue(serverLogin("change@mail.test", "secret2"));
		assertTrue(!serverLogin("change@mail.test", "secret1"));
	}

	List<String> phoneContacts() {
		List<String> r = new ArrayList<String>();
		for (ContactBackupThread.Card c : ContactBackupThread.readContacts(context).values()) {
			r.add(c.name + " " + c.entries.get(0)[1]);
		}
		return r;
	}

	@Test
	public void backUpRemoveAndRestoreTwoContacts() throws Exception {
		createAccount("backup@mail.test", "secret1");
		context.getSharedPreferences("contact", 0).edit().putString("user", "backup@mail.test").putString("password", "secret1").commit();
		ContactAccount.username = "backup@mail.test";
		GuardHost.addContact(context, "Ann Lee", "5550001");
		GuardHost.addContact(context, "Bob Ray", "5550002");

		Robolectric.buildActivity(NetworkBackupDoing.class, new Intent(context, NetworkBackupDoing.class)).setup();
		waitFor(() -> new AppSettings().getBackupCount() == 2);
		assertNotNull(latestAlert());

		contacts.delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
		assertTrue(phoneContacts().isEmpty());

		Robolectric.buildActivity(NetworkRestoreDoing.class, new Intent(context, NetworkRestoreDoing.class)).setup();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> phoneContacts().size() == 2 && latestAlert() != null && latestAlert().contains("Contacts restored: 2"));
		assertEquals(List.of("Ann Lee 5550001", "Bob Ray 5550002"), phoneContacts());
	}

	@Test
	public void hubShowsAccountAndStartsBackup() throws Exception {
		context.getSharedPreferences("contact", 0).edit().putString("user", "hub@mail.test").commit();
		ContactAccount.username = "hub@mail.test";
		ContactBackupGuide hub = Robolectric.buildActivity(ContactBackupGuide.class, new Intent(context, ContactBackupGuide.class)).setup().get();
		assertEquals(context.getString(R.string.login) + " hub@mail.test",
				((android.widget.TextView) hub.findViewById(R.id.loginstatus)).getText().toString());
		assertEquals(5, hub.getListView().getAdapter().getCount());
		hub.onItemClick(hub.getListView(), null, 0, 0);
		Intent next = shadowOf(hub).getNextStartedActivity();
		assertEquals(ContactNetBackup.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("backup", 0));
		// No password is stored yet, so the web backup sends the user to sign in.
		hub.onItemClick(hub.getListView(), null, 2, 0);
		assertEquals(ContactNetworkGuide.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
	}
}
