/*
 * Opens the messaging app with a preset promotional text through a view intent, printing and
 * swallowing any failure.
 */
package com.welreto.mustachebashpremium.share;

import android.content.Context;
import android.content.Intent;

public class SmsUtils {

	/**
	 * Utility function for Share with SMS.
	 * 
	 * @param context
	 */
	public static void sendSms(Context context) {
		// If no activity handles the intent, startActivity throws, and the catch below keeps that
		// from reaching the caller.
		try {
			Intent smsIntent = new Intent(Intent.ACTION_VIEW);

			// This flag lets the intent start even when the context is not an Activity, such as an
			// application context.
			smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			smsIntent
					.putExtra(
							"sms_body",
							"Download this app right now. It's hilarious...you can put a mustache on anything https://play.google.com/store/apps/details?id=com.welreto.mustachebashpremiumnewapp");

			smsIntent.setType("vnd.android-dir/mms-sms");
			context.startActivity(smsIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
