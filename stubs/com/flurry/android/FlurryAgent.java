/*
 * Stand-in for Flurry analytics' FlurryAgent: the versions the registry serves lack
 * onStartSession(Context, String). It only logs what it is told.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	public static void setReportLocation(boolean reportLocation) {
		Log.d(TAG, "setReportLocation: " + reportLocation);
	}

	public static void onStartSession(Context context, String apiKey) {
		Log.d(TAG, "onStartSession: " + context.getClass().getName() + " key " + apiKey);
	}

	public static void logEvent(String eventId) {
		Log.d(TAG, "logEvent: " + eventId);
	}
}
