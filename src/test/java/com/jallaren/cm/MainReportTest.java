package com.jallaren.cm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jallaren.cm.privacy.KeyBoard;
import com.jallaren.mm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
}
