/*
 * Stand-in for the Facebook SDK's Profile: the stand-in's log-in (LoginManager) makes the current
 * profile from what the log-in screen answers.
 */
package com.facebook;

public final class Profile {
	private static Profile currentProfile;

	private final String id;
	private final String name;

	public Profile(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public static Profile getCurrentProfile() {
		return currentProfile;
	}

	public static void setCurrentProfile(Profile profile) {
		currentProfile = profile;
	}
}
