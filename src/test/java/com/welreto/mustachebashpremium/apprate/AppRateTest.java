/*
 * Tests AppRate's rule for when to show the rate prompt, using a bare Activity as host. Launch
 * counts, the first-launch date and the user's answers live in the shared preferences named by
 * PrefsContract, so they carry over from one AppRate instance to the next. launch() sets 0 days, 1
 * launch and no prompt after a crash, and returns the dialog or null. answer() clicks a button on
 * that dialog.
 */
package com.welreto.mustachebashpremium.apprate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.welreto.mustachebashpremium.DeviceSetup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRateTest {
	private Activity host;

	@Before
	public void setUp() {
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** One launch as VoilaActivity counts it, but due from the first launch; the prompt or null. */
	private AlertDialog launch() {
		// Resetting the shadow dialogs first means null is returned only when this launch showed
		// nothing.
		ShadowAlertDialog.reset();
		new AppRate(host).setMinDaysUntilPrompt(0).setMinLaunchesUntilPrompt(1).setShowIfAppHasCrashed(false).init();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void answer(int button) {
		// Throws if launch() shows no prompt, so calling answer() also asserts that the prompt
		// appears.
		launch().getButton(button).performClick();
		DeviceSetup.idle(0);
	}

	@Test
	public void thePromptWaitsForTheDaysSinceTheFirstLaunch() {
		// With empty preferences the first launch is recorded as now, so 3 days have not passed
		// and no dialog appears.
		new AppRate(host).setMinDaysUntilPrompt(3).setMinLaunchesUntilPrompt(1).init();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Moves the first launch back 4 days, 4 × 86,400,000 = 345,600,000 ms, past the 3-day
		// minimum.
		host.getSharedPreferences(PrefsContract.SHARED_PREFS_NAME, 0).edit()
				.putLong(PrefsContract.PREF_DATE_FIRST_LAUNCH, System.currentTimeMillis() - 4 * 24 * 3600 * 1000L).commit();
		new AppRate(host).setMinDaysUntilPrompt(3).setMinLaunchesUntilPrompt(1).init();
		// The second init counts launch 2 and, the days now being met, shows the prompt.
		assertEquals(2, host.getSharedPreferences(PrefsContract.SHARED_PREFS_NAME, 0).getLong(PrefsContract.PREF_LAUNCH_COUNT, 0));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void laterAsksAgainWhileNoThanksAndRateNeverDo() {
		answer(DialogInterface.BUTTON_NEUTRAL);
		// Later keeps the prompt coming, as this second answer proves; no thanks then stops it for
		// good.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertNull("no thanks: never again", launch());

		// Clearing the preferences starts the rate path from a first launch again.
		host.getSharedPreferences(PrefsContract.SHARED_PREFS_NAME, 0).edit().clear().commit();
		answer(DialogInterface.BUTTON_POSITIVE);
		// Rate opens the market page for the host's own package name.
		assertEquals("market://details?id=" + host.getPackageName(), shadowOf(host).getNextStartedActivity().getDataString());
		assertNull("rated: never again", launch());
	}

	@Test
	public void aCrashStopsThePromptWhenToldNotToShowAfterOne() {
		// The previous default handler is saved and restored in finally so other tests keep their
		// handler.
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		final boolean[] handedOn = { false };
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable throwable) {
				handedOn[0] = true;
			}
		});
		try {
			assertTrue(launch().isShowing());
			// Calls the current default handler as a crash would; handedOn shows the crash still
			// reaches the handler set above.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
			assertTrue(handedOn[0]);
			assertNull(launch());
			// With crash display on, the prompt shows again despite the recorded crash.
			new AppRate(host).setMinLaunchesUntilPrompt(1).setShowIfAppHasCrashed(true).init();
			assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}
}
