/*
 * Checks the mustache curtain and the shop against the packs parsed from the app's assets. The
 * packs are held in a static on App and loaded in setUp only when missing, so every test reads the
 * same two packs: a free one already bought and a premium one still locked. Curtains are built
 * with or without a "packName" extra. Without it every visible pack is listed; with it only the
 * named pack is shown, for buying. Views are reached by position in staches_view, whose last child
 * is the closing text after the packs.
 */
package com.welreto.mustachebashpremium.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welreto.mustachebashpremium.DeviceSetup;
import com.welreto.mustachebashpremium.app.App;
import com.welreto.mustachebashpremium.logic.Stache;
import com.welreto.mustachebashpremium.util.PListParser;
import com.welreto.mustachebashpremiumnewapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The curtain and the shop over the packs in the assets: "Free mustaches", bought, and "Premium
 * mustaches", locked.
 */
@RunWith(RobolectricTestRunner.class)
public class MustacheCurtainActivityTest {

	@Before
	public void setUp() throws Exception {
		DeviceSetup.install();
		// The packs stay in the static for later tests in the same run, so the parse runs only
		// when they are missing.
		if (App.getMustachePacks() == null) {
			App.setMustachePacks(PListParser.loadMustachePacks(RuntimeEnvironment.getApplication()));
		}
	}

	/**
	 * A null packName leaves the extra out, which gives the full listing.
	 */
	private static MustacheCurtainActivity curtain(String packName) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MustacheCurtainActivity.class);
		if (packName != null) {
			intent.putExtra("packName", packName);
		}
		return Robolectric.buildActivity(MustacheCurtainActivity.class, intent).setup().get();
	}

	private static View pack(MustacheCurtainActivity curtain, int index) {
		return ((LinearLayout) curtain.findViewById(R.id.staches_view)).getChildAt(index);
	}

	@Test
	public void theCurtainListsTheVisiblePacksWithTheLockedOneLocked() {
		MustacheCurtainActivity curtain = curtain(null);
		// Two packs plus the closing text make three children.
		assertEquals("two packs and the closing text", 3, ((LinearLayout) curtain.findViewById(R.id.staches_view)).getChildCount());
		View free = pack(curtain, 0);
		View premium = pack(curtain, 1);
		assertEquals("FREE MUSTACHES", ((TextView) free.findViewById(R.id.line_text)).getText().toString());
		// The free pack is already bought, so it has no unlock button.
		assertEquals(View.GONE, free.findViewById(R.id.fingered_button).getVisibility());
		assertEquals("UNLOCK ALL", ((Button) premium.findViewById(R.id.fingered_button)).getText().toString());

		GridView lockedGrid = (GridView) premium.findViewById(R.id.image_grid);
		Stache baron = (Stache) lockedGrid.getAdapter().getItem(0);
		// A locked stache's thumbnail shows its lock drawable instead of the stache.
		assertSame(baron.getLockDrawable(), lockedGrid.getChildAt(0).findViewById(R.id.thumbnail_frame).getBackground());
		GridView freeGrid = (GridView) free.findViewById(R.id.image_grid);
		// All fifteen free staches are laid out as children, and the last one ends within the
		// grid's height, so the grid is tall enough to show every row without scrolling.
		assertEquals("every stache shows", 15, freeGrid.getChildCount());
		assertTrue("the last row shows whole", freeGrid.getChildAt(14).getBottom() <= freeGrid.getHeight());

		// Clicking a locked item neither finishes the curtain nor sets a result.
		lockedGrid.performItemClick(lockedGrid.getChildAt(0), 0, 0);
		assertFalse("a locked stache is not picked", curtain.isFinishing());
		assertNull(shadowOf(curtain).getResultIntent());
		premium.findViewById(R.id.fingered_button).performClick();
		assertEquals("UNLOCK ALL opens the shop", ShoppingCartActivity.class.getName(),
				shadowOf(curtain).getNextStartedActivity().getComponent().getClassName());
		curtain.findViewById(R.id.close_button).performClick();
		assertTrue(curtain.isFinishing());
	}

	@Test
	public void leavingTheCurtainReleasesEachPack() {
		ActivityController<MustacheCurtainActivity> curtain = Robolectric.buildActivity(MustacheCurtainActivity.class).setup();
		View unlock = pack(curtain.get(), 1).findViewById(R.id.fingered_button);
		curtain.pause().stop().destroy();
		// Destroying the curtain clears the unlock button's background, which shows that each
		// pack's cleanup ran on leaving.
		assertNull("the pack's cleanup ran", unlock.getBackground());
	}

	@Test
	public void aPackNameShowsThatPackAloneForBuying() {
		// The name differs in case from the pack's own "Premium mustaches", yet it still selects
		// that pack.
		MustacheCurtainActivity curtain = curtain("premium MUSTACHES");
		// The single pack plus the closing text.
		assertEquals(2, ((LinearLayout) curtain.findViewById(R.id.staches_view)).getChildCount());
		View premium = pack(curtain, 0);
		assertEquals(View.VISIBLE, premium.findViewById(R.id.fingered_button).getVisibility());
		GridView grid = (GridView) premium.findViewById(R.id.image_grid);
		Stache baron = (Stache) grid.getAdapter().getItem(0);
		// Shown for buying, the thumbnails carry the stache itself rather than the lock, and the
		// grid takes no clicks.
		assertSame("the stache itself shows", baron.getStacheDrawable(), grid.getChildAt(0).findViewById(R.id.thumbnail_frame).getBackground());
		assertFalse(grid.isClickable());
	}

	@Test
	public void theShopShowsABannerPerPackAndOpensThatPacksCurtain() {
		ShoppingCartActivity shop = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
		LinearLayout banners = (LinearLayout) shop.findViewById(R.id.banner_view);
		assertEquals(2, banners.getChildCount());
		Bitmap first = ((BitmapDrawable) banners.getChildAt(0).findViewById(R.id.banner_button).getBackground()).getBitmap();
		Bitmap second = ((BitmapDrawable) banners.getChildAt(1).findViewById(R.id.banner_button).getBackground()).getBitmap();
		// A corner pixel of each banner bitmap is compared with a fixed colour value, which ties
		// each banner image to its pack's order.
		assertEquals("the free pack's banner 01", 0xFF00796B, first.getPixel(2, 2));
		assertEquals("the premium pack's banner 02", 0xFF8E24AA, second.getPixel(2, 2));
		// The check mark shows only on the bought free pack.
		assertEquals(View.VISIBLE, banners.getChildAt(0).findViewById(R.id.check_image).getVisibility());
		assertEquals(View.GONE, banners.getChildAt(1).findViewById(R.id.check_image).getVisibility());

		banners.getChildAt(1).findViewById(R.id.banner_button).performClick();
		Intent opened = shadowOf(shop).getNextStartedActivity();
		assertEquals(MustacheCurtainActivity.class.getName(), opened.getComponent().getClassName());
		// A banner click opens the curtain for that pack, passing the pack's name in "packName".
		assertEquals("Premium mustaches", opened.getStringExtra("packName"));
		shop.findViewById(R.id.close_button).performClick();
		assertTrue(shop.isFinishing());
	}
}
