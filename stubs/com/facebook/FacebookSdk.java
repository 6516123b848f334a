/*
 * Stand-in for the Facebook SDK's FacebookSdk: Facebook's servers can't be reached here. It keeps
 * the application context.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
	private static Context applicationContext;

	public static synchronized void sdkInitialize(Context context) {
		applicationContext = context.getApplicationContext();
	}

	public static Context getApplicationContext() {
		return applicationContext;
	}
}
