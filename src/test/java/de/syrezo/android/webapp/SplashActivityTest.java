/*
 * Starts SplashActivity without an intent and checks its version label. It checks that only after
 * R.integer.splash_duration does the splash start the tab screen and finish, and that back during
 * the splash finishes it without starting anything.
 */
package de.syrezo.android.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import de.syrezo.android.eifelwetter.R;
import de.syrezo.android.webapp.activities.SplashActivity;
import de.syrezo.android.webapp.activities.TabViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void showsVersionThenStartsTabScreenAfterSplashDuration() throws Exception {
		SplashActivity splash = App.start(SplashActivity.class, null);
		assertEquals("v 1.0",
				((TextView) splash.findViewById(R.id.versionTextView)).getText().toString());
		int duration = splash.getResources().getInteger(R.integer.splash_duration);
		// Right after start nothing has been started yet.
		assertNull(App.nextStarted());

		Thread.sleep(duration);
		// After the splash duration, polls isFinishing for up to 200 × 50 ms = 10 s more.
		for (int i = 0; i < 200 && !splash.isFinishing(); i++) {
			Thread.sleep(50);
		}
		assertTrue(splash.isFinishing());
		Intent next = App.nextStarted();
		assertEquals(TabViewActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void backDuringSplashStartsNothing() throws Exception {
		SplashActivity splash = App.start(SplashActivity.class, null);
		splash.onBackPressed();

		// Waits 500 ms past the splash duration, so a start that back failed to cancel would
		// already be recorded.
		Thread.sleep(splash.getResources().getInteger(R.integer.splash_duration) + 500);
		assertNull(App.nextStarted());
		assertTrue(splash.isFinishing());
	}
}
