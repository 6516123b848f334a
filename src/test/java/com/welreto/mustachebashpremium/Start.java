package com.welreto.mustachebashpremium;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a device does: the package is installed with a signing certificate, Android
 * creates the application (App) from the manifest, then the activity that the launcher intent
 * resolves to. What the screen shows is written to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("device signing certificate".getBytes("UTF-8")) };

		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityInfo info = app.getPackageManager().resolveActivity(launcher, 0).activityInfo;
		Class<? extends Activity> launcherActivity = Class.forName(info.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcherActivity, launcher).setup().get();

		View screen = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File out = new File("target/start.png");
		FileOutputStream stream = new FileOutputStream(out);
		picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
		stream.close();
		System.out.println(app.getClass().getName() + " started " + activity.getClass().getName() + "; screen written to " + out.getAbsolutePath());
	}
}
