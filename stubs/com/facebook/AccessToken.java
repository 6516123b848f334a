/*
 * Stand-in for the Facebook SDK's AccessToken: Facebook's sign-in servers can't be reached here.
 * The stand-in's log-in (LoginManager) makes the current token.
 */
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
	private static AccessToken currentAccessToken;

	private final Set<String> permissions;
	private final Date expires;

	public AccessToken(Collection<String> permissions, Date expires) {
		this.permissions = Collections.unmodifiableSet(new HashSet<String>(permissions));
		this.expires = expires;
	}

	public static AccessToken getCurrentAccessToken() {
		return currentAccessToken;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		currentAccessToken = accessToken;
	}

	public Set<String> getPermissions() {
		return permissions;
	}

	public boolean isExpired() {
		return new Date().after(expires);
	}
}
