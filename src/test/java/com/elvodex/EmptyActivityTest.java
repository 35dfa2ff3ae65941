package com.elvodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmptyActivityTest {
	@Test
	public void startsOnceAndClosesOnItsBroadcast() {
		Application app = RuntimeEnvironment.getApplication();
		EmptyActivity.start(app);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(EmptyActivity.class.getName(), started.getComponent().getClassName());
		EmptyActivity.start(app);
		assertEquals(null, shadowOf(app).getNextStartedActivity());

		EmptyActivity activity = Robolectric.buildActivity(EmptyActivity.class, started).setup().get();
		activity.onBackPressed();
		assertFalse(activity.isFinishing());

		EmptyActivity.stop(app);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
