package com.welreto.mustachebashpremium.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareFacebookActivityTest {
	private ShareFacebookActivity activity;

	@Before
	public void setUp() throws Exception {
		DeviceSetup.install();
		App.setPicture(Bitmap.createBitmap(300, 240, Bitmap.Config.ARGB_8888));
		activity = Robolectric.buildActivity(ShareFacebookActivity.class).setup().get();
	}

	/** The friends picker answers request 5; what it selected is in App. */
	private void pickFriends(InvitableFriends... friends) {
		activity.findViewById(R.id.add_friends_button).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(PickFriendsActivity.class.getName(), picker.intent.getComponent().getClassName());
		App.setSelectedUsers(friends.length == 0 ? null : Arrays.asList(friends));
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, null);
	}

	private String friendsText() {
		return ((TextView) activity.findViewById(R.id.friends_textview)).getText().toString();
	}

	@Test
	public void addFriendsOpensTheFriendsPickerWhichSelectsNobody() {
		activity.findViewById(R.id.add_friends_button).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(5, picker.requestCode);
		Robolectric.buildActivity(PickFriendsActivity.class, picker.intent).setup();
		DeviceSetup.idle(0);
		assertNull(App.getSelectedUsers());
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, null);
		assertEquals("<No friends selected>\n", friendsText());
	}

	@Test
	public void removeAllDropsTheTaggedFriends() {
		pickFriends(new InvitableFriends("1", "Ann", "url"), new InvitableFriends("2", "Bob", "url"));
		assertEquals("\nAnn\nBob\n", friendsText());
		View removeAll = activity.findViewById(R.id.remove_all_friends_button);
		assertEquals(View.VISIBLE, removeAll.getVisibility());
		removeAll.performClick();
		assertEquals("", friendsText());
		assertEquals(View.GONE, activity.findViewById(R.id.friends_layout).getVisibility());
	}

	@Test
	public void shareUploadsThePhotoWithTheCommentAndTags() {
		DeviceSetup.logIn("public_profile", "publish_actions");
		pickFriends(new InvitableFriends("1", "Ann", "url"));
		((EditText) activity.findViewById(R.id.comment_text)).setText("Nice stache");
		activity.findViewById(R.id.share_button).performClick();
		DeviceSetup.idle(0);

		List<Bundle> photos = GraphRequest.getStored("me/photos");
		Bundle photo = photos.get(photos.size() - 1);
		assertEquals("Nice stache", photo.getString("message"));
		assertArrayEquals(new String[] { "Ann" }, photo.getStringArray("tags"));
		assertNotNull(photo.getParcelable("picture"));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.shared_fb_success_msg), shadowOf(done).getMessage().toString());
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		DeviceSetup.idle(0);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void shareAsksForPublishActionsFirstThenUploads() {
		DeviceSetup.logIn("public_profile");
		int before = GraphRequest.getStored("me/photos").size();
		activity.findViewById(R.id.share_button).performClick();
		Intent logIn = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Arrays.asList("publish_actions"), logIn.getStringArrayListExtra("permissions"));
		assertEquals(before, GraphRequest.getStored("me/photos").size());

		shadowOf(activity).receiveResult(logIn, Activity.RESULT_OK, new Intent());
		DeviceSetup.idle(0);
		assertEquals(before + 1, GraphRequest.getStored("me/photos").size());
	}

	@Test
	public void cancelCloses() {
		activity.findViewById(R.id.cancel_button).performClick();
		assertTrue(activity.isFinishing());
	}
}
