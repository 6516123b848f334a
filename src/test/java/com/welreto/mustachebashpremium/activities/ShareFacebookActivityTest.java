/*
 * Tests the Facebook share screen, which uploads the composed picture with a comment and tagged
 * friends. setUp installs the device state, puts a blank 300 x 240 bitmap in App as the picture
 * and builds ShareFacebookActivity. Friends are tagged through the result of request code 5, and
 * the chosen friends are read back from App rather than from the result intent. Uploads are read
 * with GraphRequest.getStored("me/photos"), taking counts before and after so that uploads stored
 * by earlier tests do not matter. Each check follows DeviceSetup.idle(0), so the queued request
 * and its alert have finished by then.
 */
package com.welreto.mustachebashpremium.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.GraphRequest;
import com.welreto.mustachebashpremium.DeviceSetup;
import com.welreto.mustachebashpremium.app.App;
import com.welreto.mustachebashpremium.models.InvitableFriends;
import com.welreto.mustachebashpremiumnewapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareFacebookActivityTest {
	private ShareFacebookActivity activity;

	@Before
	public void setUp() throws Exception {
		DeviceSetup.install();
		// The picture is placed in App before the screen is built.
		App.setPicture(Bitmap.createBitmap(300, 240, Bitmap.Config.ARGB_8888));
		activity = Robolectric.buildActivity(ShareFacebookActivity.class).setup().get();
	}

	/** The friends picker answers request 5; the friend it selected is in App. */
	private void pickFriend(InvitableFriends friend) {
		// The picker screen is never built here: the selected friend is set directly in App, and
		// the result comes back with null data.
		activity.findViewById(R.id.add_friends_button).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		App.setSelectedUsers(Arrays.asList(friend));
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, null);
	}

	private String friendsText() {
		return ((TextView) activity.findViewById(R.id.friends_textview)).getText().toString();
	}

	@Test
	public void tagFriendsPicksAFriendInThePickerAndShowsTheName() {
		GraphRequest.addFriend("friend-2", "Bob Friend", "bob.jpg");
		DeviceSetup.logIn("public_profile", "user_friends");
		activity.findViewById(R.id.add_friends_button).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(5, picker.requestCode);
		assertEquals(PickerActivity.class.getName(), picker.intent.getComponent().getClassName());
		PickerActivity pickerActivity = Robolectric.buildActivity(PickerActivity.class, picker.intent).setup().get();
		DeviceSetup.idle(0);
		ListView friends = pickerActivity.getListView();
		// The last list position is the friend added above. Clicking it selects Bob, and the
		// picker's own result code is handed back to the share screen.
		friends.performItemClick(null, friends.getCount() - 1, 0);
		shadowOf(activity).receiveResult(picker.intent, shadowOf(pickerActivity).getResultCode(), null);
		// Tagged names are shown one per line, with a newline before the first name and after each
		// one.
		assertEquals("\nBob Friend\n", friendsText());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.remove_all_friends_button).getVisibility());
	}

	@Test
	public void removeAllDropsTheTaggedFriends() {
		pickFriend(new InvitableFriends("1", "Ann", "url"));
		pickFriend(new InvitableFriends("2", "Bob", "url"));
		// A second pick adds to the list instead of replacing it.
		assertEquals("a second pick adds a second name", "\nAnn\nBob\n", friendsText());
		View removeAll = activity.findViewById(R.id.remove_all_friends_button);
		assertEquals(View.VISIBLE, removeAll.getVisibility());
		removeAll.performClick();
		// Removing all empties the text and hides the whole friends layout.
		assertEquals("", friendsText());
		assertEquals(View.GONE, activity.findViewById(R.id.friends_layout).getVisibility());
	}

	@Test
	public void shareUploadsThePhotoWithTheCommentAndTags() {
		// With publish_actions already granted, the share goes straight to the upload.
		DeviceSetup.logIn("public_profile", "publish_actions");
		pickFriend(new InvitableFriends("1", "Ann", "url"));
		((EditText) activity.findViewById(R.id.comment_text)).setText("Nice stache");
		activity.findViewById(R.id.share_button).performClick();
		DeviceSetup.idle(0);

		List<Bundle> photos = GraphRequest.getStored("me/photos");
		// The newest upload is the last stored bundle.
		Bundle photo = photos.get(photos.size() - 1);
		assertEquals("Nice stache", photo.getString("message"));
		// Tags carry the friends' names.
		assertArrayEquals(new String[] { "Ann" }, photo.getStringArray("tags"));
		assertNotNull(photo.getParcelable("picture"));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.shared_fb_success_msg), shadowOf(done).getMessage().toString());
		// Confirming the success alert finishes the screen once the queued work runs.
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		DeviceSetup.idle(0);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anUploadThatEndsAfterTheScreenClosesShowsNothing() {
		DeviceSetup.logIn("public_profile", "publish_actions");
		// A separate controller lets the screen be destroyed while the upload is still pending.
		ActivityController<ShareFacebookActivity> screen = Robolectric.buildActivity(ShareFacebookActivity.class).setup();
		screen.get().findViewById(R.id.share_button).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		screen.pause().stop().destroy();
		assertFalse("the progress dialog closes with the screen", progress.isShowing());
		DeviceSetup.idle(0);
		// A result alert from the finished upload would have replaced the progress dialog as the
		// latest dialog.
		assertSame("no result alert on the closed screen", progress, ShadowDialog.getLatestDialog());
	}

	@Test
	public void shareWithNoLogInAsksForPublishActionsThenUploads() {
		int before = GraphRequest.getStored("me/photos").size();
		activity.findViewById(R.id.share_button).performClick();
		Intent logIn = shadowOf(activity).getNextStartedActivityForResult().intent;
		// With no session, the click asks only for publish_actions and uploads nothing yet.
		assertEquals(Arrays.asList("publish_actions"), logIn.getStringArrayListExtra("permissions"));
		assertEquals(before, GraphRequest.getStored("me/photos").size());

		shadowOf(activity).receiveResult(logIn, Activity.RESULT_OK, new Intent());
		DeviceSetup.idle(0);
		// The granted log-in resumes the pending share, which adds exactly one upload.
		assertEquals(before + 1, GraphRequest.getStored("me/photos").size());
	}

	@Test
	public void aCancelledLogInUploadsNothing() {
		// The session lacks publish_actions, so sharing has to ask for it.
		DeviceSetup.logIn("public_profile");
		int before = GraphRequest.getStored("me/photos").size();
		activity.findViewById(R.id.share_button).performClick();
		Intent logIn = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(logIn, Activity.RESULT_CANCELED, null);
		DeviceSetup.idle(0);
		// A cancelled log-in shows this message and stores no upload.
		assertEquals("Permission not granted.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(before, GraphRequest.getStored("me/photos").size());
	}

	@Test
	public void cancelCloses() {
		activity.findViewById(R.id.cancel_button).performClick();
		assertTrue(activity.isFinishing());
	}
}
