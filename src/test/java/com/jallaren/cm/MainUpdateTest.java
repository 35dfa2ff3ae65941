package com.jallaren.cm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.jallaren.server.AppServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The update check from the main screen's menu, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainUpdateTest {

	@After
	public void tearDown() {
		AppServer.publishApp(0, "");
	}

	/** Clicks a button of the newest dialog, then waits until a dialog with another message shows. */
	static AlertDialog answer(int button) throws InterruptedException {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence shown = shadowOf(d).getMessage();
		d.getButton(button).performClick();
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog next = ShadowAlertDialog.getLatestAlertDialog();
			if (next != d && next.isShowing() && !(next instanceof android.app.ProgressDialog) && !String.valueOf(shadowOf(next).getMessage()).equals(String.valueOf(shown))) {
				return next;
			}
			Thread.sleep(25);
		}
		return null;
	}

	@Test
	public void anUpdateOfferedByTheServerIsShownAndDeclined() throws Exception {
		AppServer.start();
		AppServer.publishApp(999999, "9.9");
		MyManager m = MainScreenTest.open();
		shadowOf(m).clickMenuItem(3);

		AlertDialog offer = answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Version 9.9 is available.", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(MyManager.updating);
		assertNull(shadowOf(m).getNextStartedActivity());
	}

	@Test
	public void yesOnTheOfferDownloadsThePackageAndHandsItToTheInstaller() throws Exception {
		AppServer.start();
		byte[] apk = "package ".repeat(2000).getBytes("UTF-8");
		AppServer.publishApp(999999, "9.9", apk);
		MyManager m = MainScreenTest.open();
		shadowOf(m).clickMenuItem(3);
		answer(DialogInterface.BUTTON_POSITIVE).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		android.database.sqlite.SQLiteDatabase db = m.openOrCreateDatabase("guard.db", 0, null);
		db.execSQL("INSERT INTO remind (content) VALUES ('Read the <b>new</b> rules')");
		db.close();
		AppUpdateActivity u = Robolectric.buildActivity(AppUpdateActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
		Intent install = null;
		for (int i = 0; i < 200 && (install = shadowOf(u).getNextStartedActivity()) == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(apk, java.nio.file.Files.readAllBytes(new java.io.File(install.getData().getPath()).toPath()));
		assertEquals("100%", AppUpdateActivity.percentView.getText().toString());
		AlertDialog remind = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Read the new rules", shadowOf(remind).getMessage().toString());
		assertFalse(u.isFinishing());
		remind.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(u.isFinishing());
	}
}
