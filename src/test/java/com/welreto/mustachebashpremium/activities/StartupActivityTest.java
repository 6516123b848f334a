/*
 * Robolectric tests for StartupActivity, the start screen. They cover pack loading, reminder
 * alarms, layouts chosen by screen size, the log file, and the gallery, camera and Facebook paths
 * that each end in PictureViewActivity. Every test begins from DeviceSetup.install() and the
 * Robolectric application context. start() and screen() build a fully set-up activity; screen()
 * keeps the controller for tests that recreate it. Results go back through
 * shadowOf(activity).receiveResult or a direct onActivityResult call, and shownPicture opens the
 * started intent and waits for its bitmap. Static state in App (the pack list, App.logcat) and the
 * friend added with GraphRequest.addFriend is set or read across these steps.
 */
package com.welreto.mustachebashpremium.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.ListView;

import com.facebook.GraphRequest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.welreto.mustachebashpremium.DeviceSetup;
import com.welreto.mustachebashpremium.app.App;
import com.welreto.mustachebashpremium.logic.MustachePack;
import com.welreto.mustachebashpremium.receivers.AlarmReceiver;
import com.welreto.mustachebashpremium.util.CommonConstants;
import com.welreto.mustachebashpremium.views.PictureView;
import com.welreto.mustachebashpremiumnewapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {
	/**
	 * One day in milliseconds, 86,400,000; the reminder test multiplies it by each expected day
	 * count, so 3 days is 259,200,000 ms.
	 */
	private static final long DAY_MS = 24L * 60 * 60 * 1000;
	private Context context;

	@Before
	public void setUp() throws Exception {
		// Runs before each test so every test starts from the device state that
		// DeviceSetup.install prepares; its return value is not needed here.
		DeviceSetup.install();
		context = RuntimeEnvironment.getApplication();
	}

	/**
	 * setup() takes the activity through create, start and resume before the instance is returned;
	 * tests that must later recreate the screen call screen() instead to keep the controller.
	 */
	private StartupActivity start() {
		return screen().get();
	}

	private ActivityController<StartupActivity> screen() {
		return Robolectric.buildActivity(StartupActivity.class).setup();
	}

	/**
	 * Builds the picture screen from the intent StartupActivity started and polls until the
	 * picture view's drawable holds a bitmap, because the bitmap can arrive after setup() returns
	 * and an immediate read could see null.
	 */
	private static PictureView shownPicture(Intent intent) throws Exception {
		final PictureViewActivity activity = Robolectric.buildActivity(PictureViewActivity.class, intent).setup().get();
		DeviceSetup.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((BitmapDrawable) ((PictureView) activity.findViewById(R.id.picture_view)).getDrawable()).getBitmap() != null;
			}
		});
		return (PictureView) activity.findViewById(R.id.picture_view);
	}

	@Test
	public void startLoadsThePacksOnceAndSchedulesFiveReminders() {
		// Taken before start() so each alarm's delay is measured from a time no later than its
		// scheduling; the 60,000 ms window below absorbs the time start() itself takes.
		long before = System.currentTimeMillis();
		start();
		List<MustachePack> packs = App.getMustachePacks();
		assertEquals("Free mustaches", packs.get(0).getName());
		// A second launch must hand back the very same list object, which shows the packs are
		// parsed only once per process.
		start();
		assertSame(packs, App.getMustachePacks());

		// Five alarms are expected, and the loop relies on them coming back in the order 3, 7, 15,
		// 30, 60 days.
		List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
		assertEquals(5, alarms.size());
		long[] days = { 3, 7, 15, 30, 60 };
		for (int i = 0; i < days.length; i++) {
			long due = alarms.get(i).getTriggerAtMs() - before;
			// For index 2 the delay must lie in [15 × 86,400,000, that + 60,000), that is
			// [1,296,000,000, 1,296,060,000) ms.
			assertTrue("alarm " + i, due >= days[i] * DAY_MS && due < days[i] * DAY_MS + 60000);
		}
	}

	@Test
	@Config(qualifiers = "large")
	public void largeScreensGetTheLargeLayout() {
		// The "large" qualifier selects the large resource set; getTextSize reports pixels, and 22
		// is what that layout gives the take-picture button.
		assertEquals(22f, ((Button) start().findViewById(R.id.take_picture_button)).getTextSize(), 0.01f);
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void xlargeScreensGetTheXlargeLayout() {
		// The "xlarge" qualifier selects a separate resource set again, told apart by the 28-pixel
		// button text.
		assertEquals(28f, ((Button) start().findViewById(R.id.take_picture_button)).getTextSize(), 0.01f);
	}

	@Test
	public void aFiredReminderShowsANotificationThatOpensTheApp() throws Exception {
		start();
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// getNextScheduledAlarm takes the first scheduled alarm; its PendingIntent must target
		// AlarmReceiver, or the reminder would never reach the notification code.
		PendingIntent reminder = shadowOf(alarmManager).getNextScheduledAlarm().operation;
		assertEquals(AlarmReceiver.class.getName(), shadowOf(reminder).getSavedIntent().getComponent().getClassName());
		reminder.send();
		// send() only queues the broadcast; idling lets AlarmReceiver run before the notification
		// manager is read.
		DeviceSetup.idle(0);

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
		assertEquals("Mustache Photo", shadowOf(notification).getContentTitle());
		// The notification's content intent must start StartupActivity, so tapping the reminder
		// opens the app.
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(StartupActivity.class.getName(), opens.getComponent().getClassName());
	}

	@Test
	public void theDeviceLogIsWrittenToAFileWhileLoggingIsOn() throws Exception {
		// Precondition: if logging were off, nothing would be written and the wait below could
		// never succeed.
		assertTrue(CommonConstants.ENABLE_LOGGING);
		// Clearing App.logcat makes start() create a new log writer, which this test then stops.
		App.logcat = null;
		start();
		final File log = new File(CommonConstants.LOGCAT_PATH, "Mustache Photo_logcat.log");
		DeviceSetup.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The file must exist and also contain "--pid=" followed by this process's id,
				// which shows the writer was started for this process.
				return log.exists() && new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("--pid=" + android.os.Process.myPid());
			}
		});
		// Stops the writer this test started so it does not keep running into later tests.
		App.logcat.stop();
	}

	@Test
	public void infoOpensTheInfoScreenAndMoreAlertsWithoutInternet() {
		StartupActivity activity = start();
		activity.findViewById(R.id.info_button).performClick();
		// The info button starts InfoActivity; the more button, with internet still off as after
		// setup, shows the no-internet alert instead of opening anything.
		assertEquals(InfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		activity.findViewById(R.id.more_button).performClick();
		assertEquals(context.getString(R.string.no_internet_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void aGalleryPictureOpensInThePictureScreen() throws Exception {
		// The JPEG is registered as a MediaStore row holding its absolute path; the returned Uri's
		// last segment is the row id used to build the document Uri.
		File photo = DeviceSetup.writeJpeg(new File(context.getExternalFilesDir(null), "gallery/photo.jpg"));
		android.content.ContentValues row = new android.content.ContentValues();
		row.put(MediaStore.Images.Media.DATA, photo.getAbsolutePath());
		Uri inserted = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		// The device's media documents provider, which answers a pick with a document Uri.
		ResolveInfo documents = new ResolveInfo();
		documents.providerInfo = new ProviderInfo();
		documents.providerInfo.authority = "com.android.providers.media.documents";
		// Makes the package manager report a provider with the media documents authority for the
		// documents interface.
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), documents);

		StartupActivity activity = start();
		activity.findViewById(R.id.open_picture_button).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// Builds the document Uri a documents provider would return: "image:" plus the media row
		// id, so row 1 gives the id "image:1".
		Uri document = DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:" + inserted.getLastPathSegment());
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(document));

		Intent picture = shadowOf(activity).getNextStartedActivity();
		// The document Uri must be resolved back to the file's absolute path, which travels as the
		// "filePath" extra.
		assertEquals(photo.getAbsolutePath(), picture.getStringExtra("filePath"));
		Bitmap shown = ((BitmapDrawable) shownPicture(picture).getDrawable()).getBitmap();
		// 200 × 160 is the JPEG's own size, so on this path the picture is shown unscaled.
		assertEquals(200, shown.getWidth());
		assertEquals(160, shown.getHeight());

		// A gallery app that answers with the plain media Uri opens the picture too.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(inserted));
		// With the plain media Uri, the Uri itself is passed as the intent data rather than as a
		// path extra.
		picture = shadowOf(activity).getNextStartedActivity();
		assertEquals(inserted, picture.getData());
		assertEquals(200, ((BitmapDrawable) shownPicture(picture).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void aCameraPictureOpensInThePictureScreen() throws Exception {
		// The controller is kept because the second half of the test recreates the screen.
		ActivityController<StartupActivity> screen = screen();
		StartupActivity activity = screen.get();
		// The app's folder, as its log writer leaves it at a start.
		new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name)).mkdirs();
		activity.findViewById(R.id.take_picture_button).performClick();
		ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		// Android has the media store scan the file:// output; the camera writes to the file behind its content Uri.
		DeviceSetup.writeJpeg(new File(dataOf((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))));
		// The camera returns null data, so the activity must fall back on the output Uri it chose
		// itself when it started the capture.
		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);

		Intent picture = shadowOf(activity).getNextStartedActivity();
		// PICTURE_SOURCE 2 marks the camera path; the default of 0 makes a missing extra fail the
		// test.
		assertEquals(2, picture.getIntExtra("PICTURE_SOURCE", 0));
		assertEquals(200, ((BitmapDrawable) shownPicture(picture).getDrawable()).getBitmap().getWidth());

		// Android may recreate the screen while the camera is open; the photo is still registered.
		activity.findViewById(R.id.take_picture_button).performClick();
		capture = shadowOf(activity).getNextStartedActivityForResult();
		// recreate() replaces the instance, and the result goes to the new one, which must still
		// know the camera's output Uri; the picture it starts has to point to the same file.
		activity = screen.recreate().get();
		// Called directly because the new instance has no record of starting the capture.
		activity.onActivityResult(capture.requestCode, Activity.RESULT_OK, null);
		assertEquals(dataOf((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), dataOf(shadowOf(activity).getNextStartedActivity().getData()));
	}

	/**
	 * Reads the DATA column, the file path, from the row at the Uri, so two different Uris for the
	 * same file compare equal; the query must return at least one row, or getString fails after
	 * moveToFirst.
	 */
	private String dataOf(Uri media) {
		Cursor row = context.getContentResolver().query(media, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		row.moveToFirst();
		String path = row.getString(0);
		row.close();
		return path;
	}

	@Test
	public void aFacebookFriendsPictureOpensAfterLogInAndThePicker() throws Exception {
		// These bytes are the whole response the local server sends for every request to
		// /friend.jpg.
		final byte[] jpeg = Files.readAllBytes(DeviceSetup.writeJpeg(new File(context.getCacheDir(), "friend.jpg")).toPath());
		// Port 0 lets the system pick a free port, which is read back from the server's address to
		// build pictureUrl.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/friend.jpg", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
				exchange.sendResponseHeaders(200, jpeg.length);
				OutputStream body = exchange.getResponseBody();
				body.write(jpeg);
				body.close();
			}
		});
		server.start();
		try {
			String pictureUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/friend.jpg";
			// Registers a friend with id "friend-1" and this picture URL, which the picker later
			// lists.
			GraphRequest.addFriend("friend-1", "Ann Friend", pictureUrl);
			// Internet is turned on; without it the friend button would show the alert the more
			// button shows.
			DeviceSetup.setInternet(true);
			ActivityController<StartupActivity> screen = screen();
			StartupActivity activity = screen.get();
			activity.findViewById(R.id.pickfriend_button).performClick();

			ShadowActivity.IntentForResult logIn = shadowOf(activity).getNextStartedActivityForResult();
			// The log-in must ask for the "user_friends" permission, which the friend list depends
			// on.
			assertTrue(logIn.intent.getStringArrayListExtra("permissions").contains("user_friends"));
			// Android may recreate the screen while Facebook's log-in is open; the picker still follows.
			activity = screen.recreate().get();
			// The log-in result goes straight to the recreated instance, which must still go on to
			// the picker.
			activity.onActivityResult(logIn.requestCode, Activity.RESULT_OK, new Intent());

			Intent pickerIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
			PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, pickerIntent).setup().get();
			// Idling lets the picker's friend list load before the list view is read.
			DeviceSetup.idle(0);
			ListView friends = picker.getListView();
			// The registered friend is expected as the last item, so both the check and the click
			// use count − 1.
			assertEquals("Ann Friend", friends.getAdapter().getItem(friends.getCount() - 1));
			friends.performItemClick(null, friends.getCount() - 1, 0);
			assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
			// The picker's result reaches the start screen with null data, so the choice must get
			// to StartupActivity in some other way than this intent.
			shadowOf(activity).receiveResult(pickerIntent, Activity.RESULT_OK, null);

			Intent picture = shadowOf(activity).getNextStartedActivity();
			assertEquals(pictureUrl, picture.getStringExtra("facebookProfilePic"));
			// Facebook pictures are always scaled to fit: 200 x 160 grows to the 320 pixels of the width.
			assertEquals(320, ((BitmapDrawable) shownPicture(picture).getDrawable()).getBitmap().getWidth());

			// A screen closed while the picture downloads is left alone when the download ends.
			final ThreadPoolExecutor loads = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
			// The completed-task count is taken before the screen opens, so the wait below can
			// tell when this screen's download has finished.
			final long done = loads.getCompletedTaskCount();
			ActivityController<PictureViewActivity> closed = Robolectric.buildActivity(PictureViewActivity.class, picture).setup();
			Dialog loading = ShadowDialog.getLatestDialog();
			// Destroying the screen mid-download must also dismiss its loading dialog.
			closed.pause().stop().destroy();
			assertFalse(loading.isShowing());
			// Waits for the download task to complete, then idles so any follow-up work runs
			// against the destroyed screen; the test passes if that raises nothing.
			DeviceSetup.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return loads.getCompletedTaskCount() > done;
				}
			});
			DeviceSetup.idle(0);
		} finally {
			// Stopped in finally so a failed assertion does not leave the server bound.
			server.stop(0);
		}
	}
}
