/*
 * Stores a launch count and the first launch time in shared preferences, and asks the user to rate
 * the app once enough launches and days have passed. Callers chain the setters and then call init
 * once per launch. "Rate it" opens the store page and "No, thanks" stops all later prompts.
 * "Later" leaves the flag unset, so the prompt can come back on the next launch. Optionally, a
 * crash recorder is installed so that no prompt appears after the app has crashed.
 */
package com.welreto.mustachebashpremium.apprate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.welreto.mustachebashpremiumnewapp.R;

/**
 * Counts the launches and, once both minimums are met, asks the user to rate the app.
 */
public class AppRate implements DialogInterface.OnClickListener {
	private static final String TAG = "AppRate";
	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	private static final long DAY_MS = 24 * 60 * 60 * 1000;

	private final Activity hostActivity;
	private final SharedPreferences preferences;
	/**
	 * With both minimums at 0, the prompt is shown on the very first init.
	 */
	private long minLaunchesUntilPrompt = 0;
	private long minDaysUntilPrompt = 0;

	public AppRate(Activity hostActivity) {
		this.hostActivity = hostActivity;
		preferences = hostActivity.getSharedPreferences(PrefsContract.SHARED_PREFS_NAME, 0);
	}

	public AppRate setMinLaunchesUntilPrompt(long minLaunchesUntilPrompt) {
		this.minLaunchesUntilPrompt = minLaunchesUntilPrompt;
		return this;
	}

	public AppRate setMinDaysUntilPrompt(long minDaysUntilPrompt) {
		this.minDaysUntilPrompt = minDaysUntilPrompt;
		return this;
	}

	public AppRate setShowIfAppHasCrashed(boolean showIfAppHasCrashed) {
		// The value is stored inverted and committed at once, so calling this before init affects
		// the current launch too.
		preferences.edit().putBoolean(PrefsContract.PREF_DONT_SHOW_IF_CRASHED, !showIfAppHasCrashed).commit();
		return this;
	}

	/**
	 * Counts this launch, keeps the first launch's date and shows the prompt when it is due.
	 */
	public void init() {
		if (preferences.getBoolean(PrefsContract.PREF_DONT_SHOW_AGAIN, false)) {
			return;
		}
		boolean dontShowIfCrashed = preferences.getBoolean(PrefsContract.PREF_DONT_SHOW_IF_CRASHED, false);
		if (dontShowIfCrashed && preferences.getBoolean(PrefsContract.PREF_APP_HAS_CRASHED, false)) {
			return;
		}
		// The instanceof check stops a second wrapper from being added when init runs again in the
		// same process.
		if (dontShowIfCrashed && !(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashRecorder)) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashRecorder(preferences, Thread.getDefaultUncaughtExceptionHandler()));
		}

		// The count includes this launch. For example, a stored 4 becomes 5.
		long launchCount = preferences.getLong(PrefsContract.PREF_LAUNCH_COUNT, 0) + 1;
		long firstLaunch = preferences.getLong(PrefsContract.PREF_DATE_FIRST_LAUNCH, 0);
		// 0 means no first launch has been recorded yet, so this launch's time is used and saved.
		if (firstLaunch == 0) {
			firstLaunch = System.currentTimeMillis();
		}
		preferences.edit()
				.putLong(PrefsContract.PREF_LAUNCH_COUNT, launchCount)
				.putLong(PrefsContract.PREF_DATE_FIRST_LAUNCH, firstLaunch)
				.commit();
		Log.d(TAG, "init: launch " + launchCount + ", first launch " + firstLaunch);

		// For example, with 5 launches and 3 days as minimums, the prompt shows from the fifth
		// launch onward, once now reaches firstLaunch + 259,200,000 ms.
		if (launchCount >= minLaunchesUntilPrompt
				&& System.currentTimeMillis() >= firstLaunch + minDaysUntilPrompt * DAY_MS) {
			String appName = hostActivity.getString(R.string.app_name);
			new AlertDialog.Builder(hostActivity)
					.setTitle("Rate " + appName)
					.setMessage("If you enjoy " + appName + ", please take a moment to rate it. Thanks for your support!")
					.setPositiveButton("Rate it", this)
					.setNeutralButton("Later", this)
					.setNegativeButton("No, thanks", this)
					.show();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			hostActivity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + hostActivity.getPackageName())));
		}
		// Both "Rate it" and "No, thanks" set the flag, and init checks it first, so the prompt
		// never returns after either.
		if (which != DialogInterface.BUTTON_NEUTRAL) {
			preferences.edit().putBoolean(PrefsContract.PREF_DONT_SHOW_AGAIN, true).commit();
		}
		dialog.dismiss();
	}

	/**
	 * Records that the app has crashed, then hands the exception on.
	 */
	private static class CrashRecorder implements Thread.UncaughtExceptionHandler {
		private final SharedPreferences preferences;
		private final Thread.UncaughtExceptionHandler next;

		CrashRecorder(SharedPreferences preferences, Thread.UncaughtExceptionHandler next) {
			this.preferences = preferences;
			this.next = next;
		}

		@Override
		public void uncaughtException(Thread thread, Throwable throwable) {
			// commit writes synchronously, so the flag is saved before the exception moves on,
			// which may end the process.
			preferences.edit().putBoolean(PrefsContract.PREF_APP_HAS_CRASHED, true).commit();
			// With no previous handler, the crash is only recorded.
			if (next != null) {
				next.uncaughtException(thread, throwable);
			}
		}
	}
}
