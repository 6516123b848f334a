package com.welreto.mustachebashpremium.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the e-mail apps with a prefilled message.
 */
public class MailUtils {

	/**
	 * Utility function for Share with e-mail; the picture is attached when uri isn't null.
	 * 
	 * @param context
	 * @param uri
	 */
	public static void sendMail(Context context, Uri uri) {
		Intent mailIntent = new Intent(Intent.ACTION_SEND);
		mailIntent.setType("message/rfc822");
		mailIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out this hilarious app!");
		mailIntent.putExtra(Intent.EXTRA_TEXT,
				"Download this app right now. It's hilarious...you can put a mustache on anything https://play.google.com/store/apps/details?id=com.welreto.mustachebashpremiumnewapp");
		if (uri != null) {
			mailIntent.putExtra(Intent.EXTRA_STREAM, uri);
		}
		Intent chooser = Intent.createChooser(mailIntent, "Send mail...");
		// Needed because the context may not be an Activity.
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}

	/**
	 * Utility function for writing to the support address.
	 * 
	 * @param context
	 */
	public static void contactSupport(Context context) {
		Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@sampleapp.example"));
		mailIntent.putExtra(Intent.EXTRA_SUBJECT, "Support request");
		mailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(mailIntent);
	}
}
