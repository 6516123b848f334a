/*
 * Detects whether the Instagram app is installed and sends it an image; shareInstagram throws
 * ActivityNotFoundException when Instagram is absent, so callers check first.
 */
package com.welreto.mustachebashpremium.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Helpers for detecting the Instagram app and sending an image to it.
 */
public class InstagramUtils {
	private static final String INSTAGRAM_PACKAGE = "com.instagram.android";

	public static boolean isInstagramAppInstalledOrNot(Context context) {
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed,
			// which gives false.
			context.getPackageManager().getPackageInfo(INSTAGRAM_PACKAGE, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void shareInstagram(Context context, Uri uri) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/*");
		share.putExtra(Intent.EXTRA_STREAM, uri);
		// Limits the send to Instagram instead of showing a chooser.
		share.setPackage(INSTAGRAM_PACKAGE);
		// Required when context is not an Activity.
		share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(share);
	}
}
