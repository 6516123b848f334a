/*
 * Stand-in for the Facebook SDK's FacebookOperationCanceledException: Facebook's servers can't be
 * reached here.
 */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
