package com.jallaren.cm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jallaren.cm.privacy.KeyBoard;
import com.jallaren.cm.privacy.PrivateSetGuide;
import com.jallaren.mm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The security report: its score and rows follow the stored state; a row's button opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class MainReportTest {

	private static MyGuanjiaReport open() {
		return Robolectric.buildActivity(MyGuanjiaReport.class, new Intent()).setup().get();
	}

	private static MyGuanjiaReport.ReportItemHolder row(MyGuanjiaReport r, int id) {
		return (MyGuanjiaReport.ReportItemHolder) r.itemHolders.get(Integer.valueOf(id));
	}

	@Test
	public void unsetPrivateSpaceIsAProblemWhoseButtonAsksForAPassword() {
		MyGuanjiaReport r = open();
		assertEquals(r.getString(R.string.problems_count, 3), ((TextView) r.findViewById(R.id.problems)).getText().toString());
		assertEquals(r.getString(R.string.private_space_not_use), row(r, 2).text.getText().toString());

		r.onItemClick((ListView) r.findViewById(R.id.list), (View) row(r, 2).icon.getParent().getParent(), 0, 0);
		assertEquals(r.getString(R.string.open_now), row(r, 2).leftButton.getText().toString());
		row(r, 2).leftButton.performClick();

		Intent next = shadowOf(r).getNextStartedActivity();
		assertEquals(KeyBoard.class.getName(), next.getComponent().getClassName());
		assertEquals(11, next.getIntExtra(KeyBoard.currentStepKey, 0));
	}

	@Test
	public void openPrivateSpaceAndABackupLeaveOneProblem() {
		MainScreenTest.prefs("private_space_open", true);
		MainScreenTest.prefs("backup_date", "2026-01-01");
		MyGuanjiaReport r = open();
		assertEquals(r.getString(R.string.problems_count, 1), ((TextView) r.findViewById(R.id.problems)).getText().toString());
		assertEquals(r.getString(R.string.private_space_open_already), row(r, 2).text.getText().toString());
		assertEquals(r.getString(R.string.contact_backup_time, "2026-01-01"), row(r, 3).text.getText().toString());
	}

	@Test
	public void aPasswordSetOnTheKeypadShowsThePrivateSpaceInUse() {
		ActivityController<MyGuanjiaReport> report = Robolectric.buildActivity(MyGuanjiaReport.class, new Intent()).setup();
		MyGuanjiaReport r = report.get();
		r.onItemClick((ListView) r.findViewById(R.id.list), (View) row(r, 2).icon.getParent().getParent(), 0, 0);
		row(r, 2).leftButton.performClick();
		KeyBoard check = Robolectric.buildActivity(KeyBoard.class, shadowOf(r).getNextStartedActivity()).setup().get();
		PrivateSetGuide guide = Robolectric.buildActivity(PrivateSetGuide.class, shadowOf(check).getNextStartedActivity()).setup().get();
		guide.findViewById(R.id.btnPrivate).performClick();
		KeyBoard keypad = Robolectric.buildActivity(KeyBoard.class, shadowOf(guide).getNextStartedActivity()).setup().get();
		for (int i = 0; i < 2; i++) {
			((EditText) keypad.findViewById(R.id.set_password_et)).setText("2468");
			keypad.findViewById(R.id.set_password_enter).performClick();
		}

		report.pause().resume();
		assertEquals(r.getString(R.string.problems_count, 2), ((TextView) r.findViewById(R.id.problems)).getText().toString());
		assertEquals(r.getString(R.string.private_space_open_already), row(r, 2).text.getText().toString());
	}
}
