/*
 * Stand-in for the Facebook SDK's FacebookAuthorizationException: Facebook's servers can't be
 * reached here.
 */
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
	public FacebookAuthorizationException(String message) {
		super(message);
	}
}
