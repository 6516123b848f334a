package com.welreto.mustachebashpremium.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

/**
 * Helpers for detecting the Twitter app and sending an image to it.
 */
public class TwitterUtils {

	/**
	 * Utility function for checking whether Twitter is installed.
	 * 
	 * @param context
	 * @return true if the Twitter app is installed
	 */
	public static boolean isTwitterInstalled(Context context) {
		boolean installed = false;
		try {
			// Throws NameNotFoundException when the package is absent, which maps to false.
			context.getPackageManager().getApplicationInfo("com.twitter.android", 0);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * Utility function for Share with Twitter.
	 * 
	 * @param context
	 * @param uri
	 */
	public static void shareTwitter(Context context, Uri uri) {
		String found = "twi";
		// Create the new Intent using the 'Send' action.
		Intent share = new Intent(Intent.ACTION_SEND);
		// Set the MIME type
		share.setType("image/jpeg");

		// Lists every activity accepting image/jpeg sends; with none, nothing is started.
		List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(share, 0);
		if (!resInfo.isEmpty()) {
			for (ResolveInfo info : resInfo) {
				// Matches "twi" in package or activity name, case-insensitively. The package is
				// then pinned to com.twitter.android even if the match came from another app.
				if (info.activityInfo.packageName.toLowerCase().contains(found)
						|| info.activityInfo.name.toLowerCase().contains(found)) {
					// Needed because the context may not be an Activity.
					share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					share.putExtra(Intent.EXTRA_SUBJECT, "subject");
					share.putExtra(Intent.EXTRA_TEXT, "Check out this hilarious app right now... @sampleapphandle!");
					share.putExtra(Intent.EXTRA_STREAM, uri);
					share.setPackage("com.twitter.android");
					break;
				}
			}
			// Runs even without a match, sending the bare intent with no text or stream.
			context.startActivity(share);
		}

	}

	/**
	 * Same as shareTwitter but with a different tweet text.
	 */
	public static void shareTwitterVoila(Context context, Uri uri) {
		String found = "twi";
		// Create the new Intent using the 'Send' action.
		Intent share = new Intent(Intent.ACTION_SEND);
		// Set the MIME type
		share.setType("image/jpeg");

		List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(share, 0);
		if (!resInfo.isEmpty()) {
			for (ResolveInfo info : resInfo) {
				if (info.activityInfo.packageName.toLowerCase().contains(found)
						|| info.activityInfo.name.toLowerCase().contains(found)) {
					share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					share.putExtra(Intent.EXTRA_SUBJECT, "subject");
					share.putExtra(Intent.EXTRA_TEXT, "Check out my mustache! via @sampleapphandle!");
					share.putExtra(Intent.EXTRA_STREAM, uri);
					share.setPackage("com.twitter.android");
					break;
				}
			}
			// Start the share activity.
			context.startActivity(share);
		}

	}

}
