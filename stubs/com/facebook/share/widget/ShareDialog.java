/*
 * Stand-in for the Facebook SDK's ShareDialog: starts Facebook's share dialog, for a result, as an
 * intent that carries the content; its answer, forwarded through a CallbackManager, reaches the
 * registered callback.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
	public static final String ACTION_SHARE = "com.facebook.SHARE";
	public static final String EXTRA_POST_ID = "post_id";
	static final int REQUEST_CODE = 0xFB02;

	private final Activity activity;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
		((CallbackManager.Registry) callbackManager).registerCallback(REQUEST_CODE, new CallbackManager.ResultCallback() {
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				if (resultCode == Activity.RESULT_OK) {
					callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra(EXTRA_POST_ID)));
				} else {
					callback.onCancel();
				}
			}
		});
	}

	public void show(ShareLinkContent content) {
		Intent intent = new Intent(ACTION_SHARE);
		intent.putExtra(Intent.EXTRA_TITLE, content.getContentTitle());
		intent.putExtra(Intent.EXTRA_TEXT, content.getContentDescription());
		intent.setData(content.getContentUrl());
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
