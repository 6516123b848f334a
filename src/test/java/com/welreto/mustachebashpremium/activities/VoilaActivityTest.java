/*
 * Tests for VoilaActivity, the screen that holds the finished picture, covering save, sharing,
 * Facebook, home, back and the rate prompt. setUp installs the device state and keeps the media
 * object DeviceSetup.install returns. It then puts a 300 × 240 bitmap in App as the current
 * picture and builds the activity. savedFile reads the last row media recorded, so the share tests
 * check against the file the preceding click saved. Alerts are read from the latest AlertDialog,
 * and intents started through the application are read from its shadow.
 */
package com.welreto.mustachebashpremium.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.welreto.mustachebashpremium.MediaStoreStandIn;
import com.welreto.mustachebashpremium.DeviceSetup;
import com.welreto.mustachebashpremium.app.App;
import com.welreto.mustachebashpremiumnewapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VoilaActivityTest {
	private Context context;
	/**
	 * Holds the MediaStore rows inserted while a test runs; savedFile reads the newest one.
	 */
	private MediaStoreStandIn media;
	private VoilaActivity activity;

	@Before
	public void setUp() throws Exception {
		media = DeviceSetup.install();
		context = RuntimeEnvironment.getApplication();
		// A 300-pixel width lets the save test recognise its own picture when decoding the written
		// file.
		Bitmap picture = Bitmap.createBitmap(300, 240, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.rgb(200, 170, 140));
		App.setPicture(picture);
		activity = Robolectric.buildActivity(VoilaActivity.class).setup().get();
	}

	private void click(int buttonViewId) {
		// The id names a container view, and the click goes to the action_button inside it, so
		// every button is reached the same way.
		activity.findViewById(buttonViewId).findViewById(R.id.action_button).performClick();
	}

	private static String alertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private File savedFile() {
		// The last row is the most recent save; its DATA column is the saved file's path.
		return new File(media.rows.get(media.rows.size() - 1).getAsString(MediaStore.Images.Media.DATA));
	}

	/**
	 * Registers only a package entry with matching package names, enough for the activity to treat
	 * that app as installed.
	 */
	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(context.getPackageManager()).installPackage(info);
	}

	@Test
	public void saveWritesThePictureAndAlerts() {
		click(R.id.save_button);
		File saved = savedFile();
		// The saved file must sit in a folder named "Mustache Photo".
		assertTrue(saved.getParent().endsWith("/Mustache Photo"));
		assertEquals(300, BitmapFactory.decodeFile(saved.getAbsolutePath()).getWidth());
		assertEquals(context.getString(R.string.saved_alert_msg), alertMessage());
	}

	@Test
	public void twitterAndInstagramAlertWhenTheirAppIsMissing() {
		click(R.id.twitter_button);
		assertEquals(context.getString(R.string.twitte_alert_msg), alertMessage());
		click(R.id.instagram_button);
		assertEquals(context.getString(R.string.instagram_alert_msg), alertMessage());
		// With neither app installed, only the alerts appear and no intent is started from the
		// application.
		assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
	}

	@Test
	public void twitterAndInstagramGetTheSavedPicture() {
		install("com.twitter.android");
		ResolveInfo composer = new ResolveInfo();
		composer.activityInfo = new ActivityInfo();
		composer.activityInfo.packageName = "com.twitter.android";
		composer.activityInfo.name = "com.twitter.composer.ComposerActivity";
		// Only the Twitter app gets an activity that resolves ACTION_SEND for image/jpeg; the
		// Instagram app is merely installed.
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg"), composer);
		install("com.instagram.android");

		click(R.id.twitter_button);
		Intent tweet = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals("com.twitter.android", tweet.getPackage());
		assertEquals(Uri.fromFile(savedFile()), tweet.getParcelableExtra(Intent.EXTRA_STREAM));

		click(R.id.instagram_button);
		Intent post = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals("com.instagram.android", post.getPackage());
		assertEquals(Uri.fromFile(savedFile()), post.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void emailAttachesTheSavedPicture() {
		click(R.id.email_button);
		Intent chooser = shadowOf(activity.getApplication()).getNextStartedActivity();
		// Email goes through a chooser, and the send intent with the attachment is wrapped in its
		// EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(savedFile()), mail.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void facebookAlertsWithoutInternetAndOpensTheShareScreenWithIt() {
		click(R.id.fbook_button);
		assertEquals(context.getString(R.string.no_internet_msg), alertMessage());
		DeviceSetup.setInternet(true);
		click(R.id.fbook_button);
		assertEquals(ShareFacebookActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeClosesThePictureScreensAndClearsThePicture() {
		// A picture screen is already open, so home must finish it as well as this screen and then
		// clear App's picture.
		PictureViewActivity pictureScreen = Robolectric.buildActivity(PictureViewActivity.class).setup().get();
		click(R.id.home_button);
		assertTrue(pictureScreen.isFinishing());
		assertTrue(activity.isFinishing());
		assertNull(App.getPicture());
	}

	@Test
	public void backCloses() {
		click(R.id.back_button);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theRatePromptComesAtTheFifthLaunch() {
		// The activity built in setUp is launch 1, and this loop adds launches 2 to 4.
		for (int launch = 2; launch <= 4; launch++) {
			Robolectric.buildActivity(VoilaActivity.class).setup();
		}
		AlertDialog beforeFifth = ShadowAlertDialog.getLatestAlertDialog();
		// No dialog may appear in the first four launches.
		assertNull(beforeFifth);
		Robolectric.buildActivity(VoilaActivity.class).setup();
		// The fifth launch must show the dialog titled "Rate Mustache Photo".
		assertEquals("Rate Mustache Photo", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
