/*
 * Exercises the picture editor end to end on a small gallery photo with one detected face. setUp
 * loads the mustache packs if they are missing and seeds ShadowFaceDetector with the single face.
 * It then writes the 300 x 240 JPEG to the cache, opens PictureViewActivity with picture source 1
 * and the file path, and idles 3000 ms so the face's entities are in place before each test.
 * Touches are built as MotionEvents and sent straight to the PictureView, while buttons are
 * pressed through their inner action_button. Curtain picks come from a real
 * MustacheCurtainActivity built from the editor's request, whose result is fed back to the editor.
 */
package com.welreto.mustachebashpremium.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.welreto.mustachebashpremium.ShadowFaceDetector;
import com.welreto.mustachebashpremium.DeviceSetup;
import com.welreto.mustachebashpremium.app.App;
import com.welreto.mustachebashpremium.util.PListParser;
import com.welreto.mustachebashpremium.views.MustacheView;
import com.welreto.mustachebashpremium.views.PictureView;
import com.welreto.mustachebashpremiumnewapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.metalev.multitouch.controller.ImageEntity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The picture screen as the startup screen opens it for a gallery picture of 300 x 240, in which
 * the detector finds one face at (100, 80) with eyes 30 apart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFaceDetector.class)
public class PictureViewActivityTest {
	private PictureViewActivity activity;
	private PictureView pictureView;

	@Before
	public void setUp() throws Exception {
		DeviceSetup.install();
		if (App.getMustachePacks() == null) {
			App.setMustachePacks(PListParser.loadMustachePacks(RuntimeEnvironment.getApplication()));
		}
		// The face list is static and outlives each test, so it is cleared before adding the one
		// face at (100, 80) with eyes 30 apart.
		ShadowFaceDetector.faces.clear();
		ShadowFaceDetector.faces.add(new float[] { 100, 80, 30 });
		// Later tests reopen this same photo.jpg by path, so they depend on setUp having written
		// it.
		File photo = DeviceSetup.writeJpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg"), 300, 240, Color.rgb(200, 170, 140));
		activity = open(photo);
		pictureView = (PictureView) activity.findViewById(R.id.picture_view);
		DeviceSetup.idle(3000);
	}

	private static PictureViewActivity open(File photo) {
		return screen(photo).get();
	}

	/**
	 * Built through setup(), so the screen is created, started and resumed before it is returned.
	 * Tests that need to destroy the screen keep this controller.
	 */
	private static ActivityController<PictureViewActivity> screen(File photo) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureViewActivity.class);
		intent.putExtra("PICTURE_SOURCE", 1);
		intent.putExtra("filePath", photo.getAbsolutePath());
		return Robolectric.buildActivity(PictureViewActivity.class, intent).setup();
	}

	/**
	 * Coordinates come in x, y pairs, one pair per pointer, and pointer ids equal their index, so
	 * the second pair is pointer 1. The count is halved with integer division, so an odd trailing
	 * value is ignored.
	 */
	private void touch(int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same instant, and the event bypasses the activity by
		// going straight to the PictureView's dispatchTouchEvent.
		MotionEvent event = MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		pictureView.dispatchTouchEvent(event);
		event.recycle();
	}

	private void click(int buttonViewId) {
		activity.findViewById(buttonViewId).findViewById(R.id.action_button).performClick();
	}

	/**
	 * The first child of staches_view is the free pack's MustacheView. Clicking a grid item there
	 * makes the curtain set its result, and that result intent is returned so it can be handed to
	 * the editor.
	 */
	private Intent pickFromCurtain(Intent curtainIntent, int position) {
		MustacheCurtainActivity curtain = Robolectric.buildActivity(MustacheCurtainActivity.class, curtainIntent).setup().get();
		MustacheView freePack = (MustacheView) ((LinearLayout) curtain.findViewById(R.id.staches_view)).getChildAt(0);
		GridView grid = (GridView) freePack.findViewById(R.id.image_grid);
		grid.performItemClick(grid.getChildAt(position), position, position);
		return shadowOf(curtain).getResultIntent();
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void eachFaceGetsGlassesAndAMustacheOrABeard() {
		// At xhdpi the density is 2, and the glasses sit at the face's mid point. The stache lies
		// below it at y 112 or y 137, depending on whether a mustache or a beard was placed.
		assertTrue("glasses on the eyes", pictureView.isTouchOnEntity(100, 80));
		assertTrue("mustache or beard below", pictureView.isTouchOnEntity(100, 112) || pictureView.isTouchOnEntity(100, 137));
		// Each trackball click moves the selection on: first one entity, then a different one,
		// then back to the first. So the single face holds two entities.
		pictureView.trackballClicked();
		ImageEntity first = pictureView.getSelectedImgEntity();
		assertEquals("glasses centred on the face at density 2", 100f, first.getCenterX(), 0.5f);
		assertEquals(80f, first.getCenterY(), 0.5f);
		pictureView.trackballClicked();
		assertNotSame(first, pictureView.getSelectedImgEntity());
		pictureView.trackballClicked();
		assertSame("two entities for one face", first, pictureView.getSelectedImgEntity());
	}

	@Test
	public void aTouchSelectsAndDragsAnEntity() {
		touch(MotionEvent.ACTION_DOWN, 100, 80);
		// The glasses can change colour, which is why the colours button becomes visible.
		assertTrue(pictureView.getSelectedImgEntity().canChangeColor());
		assertTrue(activity.findViewById(R.id.delete_button).isEnabled());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.colors_button).getVisibility());
		// Dragging from (100, 80) to (180, 60) moves the glasses by (80, -20), so they are found
		// at the new point and no longer at the old one.
		touch(MotionEvent.ACTION_MOVE, 180, 60);
		touch(MotionEvent.ACTION_UP, 180, 60);
		assertTrue(pictureView.isTouchOnEntity(180, 60));
		assertFalse(pictureView.isTouchOnEntity(100, 80));

		// (250, 220) is away from every entity, so this down clears the selection and hides the
		// colours button.
		touch(MotionEvent.ACTION_DOWN, 250, 220);
		assertNull("a touch beside every entity selects none", pictureView.getSelectedImgEntity());
		assertEquals(View.GONE, activity.findViewById(R.id.colors_button).getVisibility());
	}

	@Test
	public void twoFingersScaleAndRotateTheSelectedEntity() {
		touch(MotionEvent.ACTION_DOWN, 100, 80);
		ImageEntity glasses = pictureView.getSelectedImgEntity();
		double scale = glasses.getScaleFactor();
		// The second finger goes down as pointer index 1, set in the action's pointer-index bits.
		// The fingers start 20 apart horizontally, from (100, 80) to (120, 80), and move to 40
		// apart vertically, from (100, 80) to (100, 120), so the distance doubles and the line
		// between them turns 90 degrees.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 80, 120, 80);
		touch(MotionEvent.ACTION_MOVE, 100, 80, 100, 120);
		assertEquals(2 * scale, glasses.getScaleFactor(), 1e-6);
		assertEquals(90f, glasses.getAngle(), 1e-3f);
	}

	@Test
	public void deleteRemovesTheSelectedEntity() {
		touch(MotionEvent.ACTION_DOWN, 100, 80);
		touch(MotionEvent.ACTION_UP, 100, 80);
		// Down and up select the glasses without moving them. Delete then removes them and leaves
		// nothing selected.
		click(R.id.delete_button);
		assertFalse(pictureView.isTouchOnEntity(100, 80));
		assertNull(pictureView.getSelectedImgEntity());
	}

	@Test
	public void plusAddsTheStachePickedInTheCurtain() {
		click(R.id.plus_button);
		ShadowActivity.IntentForResult curtain = shadowOf(activity).getNextStartedActivityForResult();
		// The plus button asks the curtain with request code 3, while the mustache button below
		// uses 4.
		assertEquals(3, curtain.requestCode);
		Intent picked = pickFromCurtain(curtain.intent, 0);
		assertEquals("packs/free", picked.getStringExtra("mustachePath"));
		assertEquals("classic", picked.getStringExtra("mustacheBaseName"));

		shadowOf(activity).receiveResult(curtain.intent, Activity.RESULT_OK, picked);
		// The pick is placed at the middle of the picture room. With integer division that is x =
		// 320 / 2 = 160 and y = (470 - 320 / 6) / 2 = (470 - 53) / 2 = 208.
		assertTrue("added at the middle of the picture room", pictureView.isTouchOnEntity(320 / 2, (470 - 320 / 6) / 2));
	}

	@Test
	public void mustacheReplacesTheSelectedEntityWithThePick() {
		// Selecting the glasses first makes the mustache pick replace them, and the new stache
		// takes over their centre and scale.
		touch(MotionEvent.ACTION_DOWN, 100, 80);
		touch(MotionEvent.ACTION_UP, 100, 80);
		ImageEntity glasses = pictureView.getSelectedImgEntity();
		click(R.id.musache_button);
		ShadowActivity.IntentForResult curtain = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(4, curtain.requestCode);
		shadowOf(activity).receiveResult(curtain.intent, Activity.RESULT_OK, pickFromCurtain(curtain.intent, 0));

		ImageEntity classic = pictureView.getSelectedImgEntity();
		assertNotSame(glasses, classic);
		// The classic stache from the free pack cannot change colour.
		assertFalse(classic.canChangeColor());
		assertEquals(glasses.getCenterX(), classic.getCenterX(), 0f);
		assertEquals(glasses.getScaleFactor(), classic.getScaleFactor(), 0);
	}

	@Test
	public void closingBeforeTheStachesDropLeavesNothingRunning() {
		// The photo written in setUp is opened again, and this screen is destroyed before any of
		// its queued work runs.
		ActivityController<PictureViewActivity> screen = screen(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg"));
		Dialog magic = ShadowDialog.getLatestDialog();
		screen.pause().stop().destroy();
		assertFalse("the progress dialog closes with the screen", magic.isShowing());
		// Nothing is asserted after idling: the test checks only that the queued work runs on the
		// destroyed screen without throwing.
		DeviceSetup.idle(3000);
	}

	@Test
	public void facesGetNoStachesWhileThePacksAreNotLoaded() {
		// As when Android restores the screen in a new process, before the startup screen ran.
		App.setMustachePacks(null);
		// setUp's screen already ran with the packs; this second screen opens the same photo with
		// none loaded. The next test's setUp finds the static null and loads the packs again.
		PictureViewActivity restored = open(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg"));
		DeviceSetup.idle(3000);
		assertFalse("the picture stays open", restored.isFinishing());
		// No entity is placed on the face, and the screen stays open.
		assertFalse(((PictureView) restored.findViewById(R.id.picture_view)).isTouchOnEntity(100, 80));
	}

	@Test
	public void colorsStepThroughTheColoursAndWrapAfterTheLast() {
		touch(MotionEvent.ACTION_DOWN, 100, 80);
		ImageEntity glasses = pictureView.getSelectedImgEntity();
		Drawable first = glasses.getDrawable();
		View colors = activity.findViewById(R.id.colors_button);
		// Each click swaps the glasses' drawable for the next colour. The second click brings back
		// the very first drawable object, so these glasses cycle through two colours.
		colors.performClick();
		Drawable second = glasses.getDrawable();
		assertNotSame(first, second);
		colors.performClick();
		assertSame(first, glasses.getDrawable());
	}

	@Test
	public void helpShowsTheOverlayAndATapHidesIt() {
		View help = activity.findViewById(R.id.help_content);
		activity.findViewById(R.id.help_button).performClick();
		assertEquals(View.VISIBLE, help.getVisibility());
		// Tapping the help image hides the overlay again.
		activity.findViewById(R.id.help_image).performClick();
		assertEquals(View.GONE, help.getVisibility());
	}

	@Test
	public void shareHandsTheComposedPictureToTheVoilaScreen() {
		click(R.id.share_button);
		assertEquals(VoilaActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The composed picture is handed over through App, and its width matches the 300-pixel
		// photo.
		Bitmap composed = App.getPicture();
		assertEquals(300, composed.getWidth());
		// The composed pixel at the face's mid point must equal a fixed glasses colour value.
		assertEquals("the glasses are drawn into it", 0xFF212121, composed.getPixel(100, 80));
	}

	@Test
	public void dpadCentreSelectsAnEntityAndBackCloses() {
		// The centre key leaves some entity selected.
		activity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		assertTrue(pictureView.getSelectedImgEntity() != null);
		click(R.id.back_button);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aPictureThatCantBeDecodedAlertsAndCloses() throws Exception {
		File broken = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.jpg");
		FileOutputStream out = new FileOutputStream(broken);
		// The file holds text bytes, which no image decoder accepts.
		out.write("not a picture".getBytes("UTF-8"));
		out.close();
		PictureViewActivity failed = open(broken);
		// A decode failure shows load_picture_error and finishes the screen.
		assertEquals(failed.getString(R.string.load_picture_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(failed.isFinishing());
	}
}
