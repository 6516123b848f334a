/*
 * Stand-in for the Facebook SDK's AppInviteDialog: starts Facebook's invite dialog as an intent
 * that carries the app link and the preview image.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
	public static final String ACTION_APP_INVITE = "com.facebook.APP_INVITE";
	public static final String EXTRA_PREVIEW_IMAGE_URL = "preview_image_url";

	public static boolean canShow() {
		return true;
	}

	public static void show(Activity activity, AppInviteContent content) {
		Intent intent = new Intent(ACTION_APP_INVITE, Uri.parse(content.getApplinkUrl()));
		intent.putExtra(EXTRA_PREVIEW_IMAGE_URL, content.getPreviewImageUrl());
		activity.startActivity(intent);
	}
}
