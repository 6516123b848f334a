package com.welreto.mustachebashpremium.models;

/**
 * A Facebook friend as the Graph API lists it: id, name and picture URL.
 */
public class InvitableFriends {
	private final String id;
	private final String name;
	private final String imageUrl;

	public InvitableFriends(String id, String name, String imageUrl) {
		this.id = id;
		this.name = name;
		this.imageUrl = imageUrl;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
