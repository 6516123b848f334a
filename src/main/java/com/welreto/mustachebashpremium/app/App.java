/*
 * Application subclass that starts the Facebook SDK when the process starts. It holds process-wide
 * state in static fields: the current picture, the loaded mustache packs, the selected and invited
 * friend collections and counters, and several boolean flags. Screens share this state through
 * static getters and setters. On termination it stops any log capture and recycles the picture.
 */
package com.welreto.mustachebashpremium.app;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.util.Log;

import com.welreto.mustachebashpremium.logic.MustachePack;
import com.welreto.mustachebashpremium.logic.Stache;
import com.welreto.mustachebashpremium.models.InvitableFriends;
import com.welreto.mustachebashpremium.util.LogCat;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class App extends Application {
	/**
	 * setPicture only swaps this reference; the earlier bitmap is recycled only through
	 * clearPicture.
	 */
	private static Bitmap picture = null;
	private static int sharedFriends = 0;

	public static LogCat logcat = null;
	public static Activity pictureViewActivity = null;
	public static Activity voilaViewActivity = null;
	public static boolean facebookSessionOpened = false;
	private static boolean removedAdvBanner = false;
	public static boolean revMobShowed = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// Application.onCreate runs before any activity, so the SDK is ready before any screen
		// uses it.
		FacebookSdk.sdkInitialize(getApplicationContext());
	}

	public static boolean getfacebookSessionOpened() {
		return facebookSessionOpened;
	}

	public static void setfacebookSessionOpened(boolean fbSession) {
		facebookSessionOpened = fbSession;
	}

	public static boolean getrevMobShowed() {
		return revMobShowed;
	}

	public static void setrevMobShowed(boolean revMob) {
		revMobShowed = revMob;
	}

	private static List<MustachePack> mustachePacks;

	public static List<MustachePack> getMustachePacks() {
		return mustachePacks;
	}

	public static void setMustachePacks(List<MustachePack> mustachePacks) {
		// Before the new list is stored, the old packs are torn down: every mustache has both
		// drawables nulled, and each mustache list and the pack list are cleared. If the same list
		// instance is passed back in, it is emptied first and then stored, leaving no packs.
		if (App.mustachePacks != null) {
			for (MustachePack mustachePack : App.mustachePacks) {
				List<Stache> staches = mustachePack.getStaches();
				// Packs whose mustache list is null are skipped.
				if (staches != null) {
					for (Stache stache : staches) {
						stache.setLockDrawable(null);
						stache.setStacheDrawable(null);
					}
					staches.clear();
				}
			}
			App.mustachePacks.clear();
			App.mustachePacks = null;
		}
		App.mustachePacks = mustachePacks;
	}

	public static Bitmap getPicture() {
		return picture;
	}

	public static void setPicture(Bitmap picture) {
		App.picture = picture;
	}

	public static void clearPicture() {
		if (App.picture != null) {
			// After this call getPicture returns null, whether or not the bitmap had already been
			// recycled.
			if (!App.picture.isRecycled()) {
				App.picture.recycle();
			}
			App.picture = null;
		}
	}

	// Friends Selected Group
	private static Collection<InvitableFriends> selectedUsers = new ArrayList<InvitableFriends>();

	/**
	 * The live collection is returned, so changes made by callers are seen by every screen.
	 */
	public static Collection<InvitableFriends> getSelectedUsers() {
		return selectedUsers;
	}

	public static void setSelectedUsers(Collection<InvitableFriends> selectedUsers) {
		App.selectedUsers = selectedUsers;
	}

	public static int getSharedFriends() {
		return sharedFriends;
	}

	public static void setSharedFriends(int sharedFriends) {
		App.sharedFriends = sharedFriends;
	}

	/**
	 * Unlike selectedUsers, this starts as null until a setter runs.
	 */
	private static Collection<InvitableFriends> invitedUsers;

	public static Collection<InvitableFriends> getinvitedUsers() {
		return invitedUsers;
	}

	public static void setinvitedUsers(Collection<InvitableFriends> invitedUsers) {
		App.invitedUsers = invitedUsers;
	}

	private static int invitedFriends;

	public static int getInvitedFriends() {
		return invitedFriends;
	}

	public static void setInvitedFriends(int invitedFriends) {
		App.invitedFriends = invitedFriends;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		Log.i("App", "onTerminate");
		// The log writer is stopped only if one was assigned to logcat; the picture is cleared in
		// either case.
		if (App.logcat != null) {
			Log.i("App", "onTerminate stop writing logcat");
			App.logcat.stop();
		}
		App.clearPicture();
	}

	public static boolean isRemovedAdvBanner() {
		return removedAdvBanner;
	}

	public static void setRemovedAdvBanner(boolean removedAdvBanner) {
		App.removedAdvBanner = removedAdvBanner;
	}

}
