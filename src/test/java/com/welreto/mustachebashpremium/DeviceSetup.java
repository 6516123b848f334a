/*
 * Static helpers for Robolectric tests that set up what the app expects from a device. install
 * fixes the package signature, turns the network off, clears the access token and registers
 * MediaStoreStandIn, so it should run before the code under test. The other helpers then change
 * the network or login state, write JPEG files, and advance the main looper.
 */
package com.welreto.mustachebashpremium;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.facebook.AccessToken;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Callable;

/**
 * What a device gives the app and the tests set up: the signing certificate, the media store,
 * the network state, and pictures on the storage.
 */
public class DeviceSetup {

	public static MediaStoreStandIn install() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		// The installed package gets a single signing certificate built from the UTF-8 bytes of
		// this text, so code that reads the app's signatures finds exactly one.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("device signing certificate".getBytes("UTF-8")) };
		// Each test starts offline and logged out; setInternet and logIn change this later.
		setInternet(false);
		AccessToken.setCurrentAccessToken(null);
		// The provider is registered under the "media" authority and returned, so tests can
		// inspect its rows.
		return Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
	}

	public static void setInternet(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Connected installs a Wi-Fi network that is available and connected; offline sets no
		// active network, so isInternetReady answers false.
		shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	public static void logIn(String... permissions) {
		// The token expires 3600000 ms, one hour, after the call and carries the given
		// permissions.
		AccessToken.setCurrentAccessToken(new AccessToken(Arrays.asList(permissions), new Date(System.currentTimeMillis() + 3600000)));
	}

	/** A JPEG of one colour, as a camera or the gallery leaves it. */
	public static File writeJpeg(File file, int width, int height, int color) throws IOException {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		return file;
	}

	public static File writeJpeg(File file) throws IOException {
		// 200 by 160 pixels in a single colour.
		return writeJpeg(file, 200, 160, Color.rgb(200, 170, 140));
	}

	public static void idle(long millis) {
		// Runs the main looper's tasks due within the given span of fake time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper until the condition holds, for background work such as AsyncTask. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 200 tries 25 ms apart, about five seconds of real time, with the main looper
		// drained after each sleep so posted results arrive.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The check is made once more after the loop, so a condition that turns true on the last
		// drain still passes.
		if (!condition.call()) {
			throw new AssertionError("timed out");
		}
	}
}
