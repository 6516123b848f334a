/*
 * Stand-in for the Facebook SDK's ShareApi: posts the link to the stand-in graph's me/feed with the
 * current token and reports the new post's id.
 */
package com.facebook.share;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.share.model.ShareLinkContent;

import org.json.JSONException;
import org.json.JSONObject;

public final class ShareApi {
	/**
	 * Posts without the SDK's check that the current token holds the publish permission, which the
	 * SDK reports through onError.
	 */
	public static void share(ShareLinkContent content, final FacebookCallback<Sharer.Result> callback) {
		Bundle parameters = new Bundle();
		parameters.putString("name", content.getContentTitle());
		parameters.putString("description", content.getContentDescription());
		parameters.putString("link", content.getContentUrl() == null ? null : content.getContentUrl().toString());
		GraphRequest request = GraphRequest.newPostRequest(AccessToken.getCurrentAccessToken(), "me/feed", null, new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				if (response.getError() != null) {
					callback.onError(new FacebookException(response.getError().getErrorMessage()));
					return;
				}
				try {
					callback.onSuccess(new Sharer.Result(new JSONObject(response.getRawResponse()).getString("id")));
				} catch (JSONException e) {
					callback.onError(new FacebookException(e.getMessage()));
				}
			}
		});
		request.setParameters(parameters);
		request.executeAsync();
	}
}
