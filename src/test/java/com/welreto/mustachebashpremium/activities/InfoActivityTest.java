/*
 * Drives the info screen's cells through Robolectric and checks what each one starts or shows.
 * Each test gets a fresh device setup and a fully created InfoActivity. The helpers click a cell's
 * inner action button, read the next activity the application was asked to start, and read the
 * latest alert's message. The network cells are checked first without calling
 * DeviceSetup.setInternet(true), then with it. The Facebook tests rely on this order: log-in
 * result, then click, then DeviceSetup.idle(0), and only then reading the stored graph posts and
 * alerts.
 */
package com.welreto.mustachebashpremium.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.welreto.mustachebashpremium.DeviceSetup;
import com.welreto.mustachebashpremiumnewapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {
	private InfoActivity activity;

	@Before
	public void setUp() throws Exception {
		DeviceSetup.install();
		activity = Robolectric.buildActivity(InfoActivity.class).setup().get();
	}

	/**
	 * Each cell is a layout holding its own action_button, so the click goes to that inner button
	 * and not to the cell itself.
	 */
	private void click(int cellId) {
		activity.findViewById(cellId).findViewById(R.id.action_button).performClick();
	}

	/**
	 * Reads the application's queue of started activities, so each call takes one intent off the
	 * queue and returns null once none is left.
	 */
	private Intent next() {
		return shadowOf(activity.getApplication()).getNextStartedActivity();
	}

	private static String alertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void theCellsThatNeedTheNetworkAlertWithoutIt() {
		assertEquals("Mustache Photo 1.0", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
		int[] cells = { R.id.share_to_fb_cell, R.id.invite_fb_cell, R.id.contact_support_cell, R.id.review_on_playstore_cell,
				R.id.logout_of_fb_cell, R.id.follow_on_fb_cell, R.id.follow_on_tw_cell, R.id.legal_cell };
		for (int cell : cells) {
			// Resetting before every click makes the latest alert the one this cell just raised,
			// not a leftover from the previous cell.
			ShadowAlertDialog.reset();
			click(cell);
			assertEquals(activity.getString(R.string.no_internet_msg), alertMessage());
		}
		// None of the eight cells started an activity while the network was off.
		assertNull(next());
		click(R.id.share_to_twitter_cell);
		// Twitter is not installed here, so its missing-app alert comes before any network check.
		assertEquals("the missing app comes first", activity.getString(R.string.twitte_alert_msg), alertMessage());
	}

	@Test
	public void theSharingCellsHandTheAppOn() throws Exception {
		DeviceSetup.setInternet(true);
		click(R.id.email_to_friend_cell);
		// The email cell starts a chooser, and the mail itself is the intent wrapped in
		// EXTRA_INTENT.
		Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.welreto.mustachebashpremiumnewapp"));
		click(R.id.shared_by_sms_cell);
		assertEquals("vnd.android-dir/mms-sms", next().getType());
		click(R.id.invite_fb_cell);
		assertEquals(activity.getString(R.string.share_fb_picture_link), next().getStringExtra("preview_image_url"));

		// Installing a Twitter package and a resolver entry for ACTION_SEND of image/jpeg lets the
		// Twitter cell find a composer instead of alerting that the app is missing.
		PackageInfo twitter = new PackageInfo();
		twitter.packageName = "com.twitter.android";
		twitter.applicationInfo = new ApplicationInfo();
		shadowOf(activity.getPackageManager()).installPackage(twitter);
		ResolveInfo composer = new ResolveInfo();
		composer.activityInfo = new ActivityInfo();
		composer.activityInfo.packageName = "com.twitter.android";
		composer.activityInfo.name = "com.twitter.composer.ComposerActivity";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg"), composer);
		click(R.id.share_to_twitter_cell);
		Intent tweet = next();
		assertEquals("com.twitter.android", tweet.getPackage());
		Uri picture = tweet.getParcelableExtra(Intent.EXTRA_STREAM);
		// The stream URI must open through the content resolver and decode as a bitmap.
		assertNotNull("the app's icon opens", BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(picture)));
	}

	@Test
	public void theLinkCellsOpenTheirPages() {
		DeviceSetup.setInternet(true);
		click(R.id.contact_support_cell);
		assertEquals("mailto", next().getData().getScheme());
		click(R.id.review_on_playstore_cell);
		assertEquals("market://details?id=com.welreto.mustachebashpremiumnewapp", next().getDataString());
		click(R.id.follow_on_fb_cell);
		assertEquals("fb", next().getData().getScheme());
		click(R.id.follow_on_tw_cell);
		assertEquals("twitter.com", next().getData().getHost());
		click(R.id.legal_cell);
		assertTrue(next().getDataString().endsWith("/terms-of-use/"));
	}

	@Test
	public void shareOnFacebookLogsInThenPostsTheAppToTheFeed() {
		DeviceSetup.setInternet(true);
		click(R.id.share_to_fb_cell);
		// Without a session, the first click asks for a log-in that includes publish_actions,
		// started for a result on the activity itself.
		Intent logIn = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertTrue(logIn.getStringArrayListExtra("permissions").contains("publish_actions"));
		shadowOf(activity).receiveResult(logIn, Activity.RESULT_OK, new Intent());
		// The count is taken after logging in, so the later comparison sees only the post made by
		// the second click.
		int before = GraphRequest.getStored("me/feed").size();

		click(R.id.share_to_fb_cell);
		// The feed post and its alert appear only once the queued work has run.
		DeviceSetup.idle(0);
		List<Bundle> posts = GraphRequest.getStored("me/feed");
		assertEquals(before + 1, posts.size());
		assertEquals(activity.getString(R.string.share_fb_link), posts.get(before).getString("link"));
		assertEquals(activity.getString(R.string.page_share), alertMessage());
	}

	@Test
	public void aPostThatEndsAfterTheScreenClosesShowsNothing() {
		DeviceSetup.setInternet(true);
		DeviceSetup.logIn("public_profile", "publish_actions");
		// Logging in with publish_actions beforehand lets the click post at once. A separate
		// controller is used so this screen can be destroyed while the post is still pending.
		ActivityController<InfoActivity> screen = Robolectric.buildActivity(InfoActivity.class).setup();
		screen.get().findViewById(R.id.share_to_fb_cell).findViewById(R.id.action_button).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		screen.pause().stop().destroy();
		assertFalse("the progress dialog closes with the screen", progress.isShowing());
		DeviceSetup.idle(0);
		// If the finished post had raised an alert, that alert would be the latest dialog instead
		// of the progress dialog.
		assertSame("no alert on the closed screen", progress, ShadowDialog.getLatestDialog());
	}

	@Test
	public void logOutDropsTheSessionAndBackCloses() {
		DeviceSetup.setInternet(true);
		DeviceSetup.logIn("public_profile");
		click(R.id.logout_of_fb_cell);
		assertNull(AccessToken.getCurrentAccessToken());
		assertEquals(activity.getString(R.string.logout_of_fb_success), alertMessage());
		// After logging out, the log-out button stops taking clicks.
		assertFalse(activity.findViewById(R.id.logout_of_fb_cell).findViewById(R.id.action_button).isClickable());
		activity.findViewById(R.id.back_button).performClick();
		assertTrue(activity.isFinishing());
	}
}
