/*
 * Stand-in for the Facebook SDK's LoginResult: what the stand-in's log-in hands to onSuccess.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
	private final AccessToken accessToken;

	public LoginResult(AccessToken accessToken) {
		this.accessToken = accessToken;
	}
}
