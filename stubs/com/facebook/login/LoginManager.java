/*
 * Stand-in for the Facebook SDK's LoginManager: Facebook's sign-in can't be reached here. A log-in
 * starts, for a result, Facebook's log-in screen as an intent that carries the permissions asked
 * for; its answer, forwarded through a CallbackManager, makes the current token and profile.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class LoginManager {
	public static final String ACTION_LOGIN = "com.facebook.LOGIN";
	public static final String EXTRA_PERMISSIONS = "permissions";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_USER_NAME = "user_name";
	static final int REQUEST_CODE = 0xFB01;
	/**
	 * A fixed lifetime; the SDK takes the expiry from the log-in answer.
	 */
	private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;
	private static LoginManager instance;

	private ArrayList<String> requestedPermissions = new ArrayList<String>();

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		((CallbackManager.Registry) callbackManager).registerCallback(REQUEST_CODE, new CallbackManager.ResultCallback() {
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				// Any result but RESULT_OK counts as a cancel and onError is never called, whereas
				// the SDK reports failed log-ins through onError.
				if (resultCode == Activity.RESULT_OK) {
					callback.onSuccess(new LoginResult(logIn(data)));
				} else {
					callback.onCancel();
				}
			}
		});
	}

	/**
	 * Takes any permissions, without the SDK's check that rejects publish permissions here.
	 */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		startLogin(activity, permissions);
	}

	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		startLogin(activity, permissions);
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
		Profile.setCurrentProfile(null);
	}

	private void startLogin(Activity activity, Collection<String> permissions) {
		requestedPermissions = new ArrayList<String>(permissions);
		Intent intent = new Intent(ACTION_LOGIN);
		intent.putStringArrayListExtra(EXTRA_PERMISSIONS, requestedPermissions);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	private AccessToken logIn(Intent data) {
		ArrayList<String> permissions = new ArrayList<String>(requestedPermissions);
		AccessToken current = AccessToken.getCurrentAccessToken();
		if (current != null) {
			permissions.addAll(current.getPermissions());
		}
		AccessToken token = new AccessToken(permissions, new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
		AccessToken.setCurrentAccessToken(token);
		String userId = data != null ? data.getStringExtra(EXTRA_USER_ID) : null;
		String userName = data != null ? data.getStringExtra(EXTRA_USER_NAME) : null;
		Profile.setCurrentProfile(new Profile(userId, userName));
		return token;
	}
}
