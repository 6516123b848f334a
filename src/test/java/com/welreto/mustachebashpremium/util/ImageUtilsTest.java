/*
 * Tests ImageUtils, the singleton from getInstance(), on decoding with down-sampling, EXIF
 * rotation, scale factors and rescaling. It also checks hit-testing on ImageEntity from the
 * multitouch library. Test pictures come from DeviceSetup.writeJpeg in the cache directory.
 */
package com.welreto.mustachebashpremium.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;

import com.welreto.mustachebashpremium.DeviceSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.metalev.multitouch.controller.ImageEntity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final ImageUtils imageUtils = ImageUtils.getInstance();

	@Test
	public void decodingSamplesDownWhileThePictureStaysAtLeastTheSizeAsked() throws Exception {
		File photo = DeviceSetup.writeJpeg(new File(context.getCacheDir(), "big.jpg"), 800, 600, Color.GRAY);
		// 800 × 600 asked to reach at least 200 × 150: sampling by 4 gives exactly 200 × 150.
		Bitmap quarter = imageUtils.decodeFileByWidthHeight(photo.getAbsolutePath(), 200, 150);
		assertEquals(200, quarter.getWidth());
		// Asked for 300 × 100: sampling by 4 would give 200 pixels, short of 300 wide, so the
		// decoder samples by 2 to get 400 × 300.
		Bitmap half = imageUtils.decodeStreamByWidthHeight(new FileInputStream(photo), 300, 100);
		assertEquals(400, half.getWidth());
		assertEquals(300, half.getHeight());
	}

	@Test
	public void rotationFollowsTheExifOrientation() throws Exception {
		File photo = DeviceSetup.writeJpeg(new File(context.getCacheDir(), "turned.jpg"));
		// A fresh JPEG has no orientation tag and gives 0 degrees.
		assertEquals(0f, imageUtils.rotationForImage(context, photo.getAbsolutePath()), 0f);
		ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		// After the ORIENTATION_ROTATE_90 tag is written to the file, the same path reads back as
		// 90 degrees.
		assertEquals(90f, imageUtils.rotationForImage(context, photo.getAbsolutePath()), 0f);
	}

	@Test
	public void theScaleFactorFitsTheNarrowerSide() {
		// The smaller of the two ratios wins: 320/640 = 0.5 against 417/480 ≈ 0.87 gives 0.5, and
		// 320/100 = 3.2 against 417/1000 = 0.417 gives 0.417.
		assertEquals(0.5f, imageUtils.getScaleFactor(640, 480, 320, 417), 1e-6f);
		assertEquals(0.417f, imageUtils.getScaleFactor(100, 1000, 320, 417), 1e-6f);
		// Rescaling 320 × 240 by 0.5 gives 160 pixels wide.
		assertEquals(160, imageUtils.rescaleBitmapAspectRatio(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888), 0.5f).getWidth());
	}

	@Test
	public void anEntityIsHitWithinItsScaledTurnedImage() {
		ImageEntity glasses = new ImageEntity(context, new String[] { "packs/free/glasses_1.png" }, 320, 417);
		glasses.setCenterXY(100, 100);
		glasses.setScaleFactor(0.5);
		// At half scale the image reaches 50 pixels sideways from the centre but not 25 pixels
		// down.
		assertTrue(glasses.containsPoint(150, 100));
		assertFalse(glasses.containsPoint(100, 125));
		glasses.setAngle(90);
		// After a 90-degree turn the reaches swap, so a point below the centre is inside and the
		// point beside it is out.
		assertTrue(glasses.containsPoint(100, 150));
		assertFalse(glasses.containsPoint(150, 100));
	}
}
