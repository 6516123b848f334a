package com.welreto.mustachebashpremium.activities;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.welreto.mustachebashpremium.logic.MustachePack;

import java.util.List;

/**
 * The base of every screen: the display's size in pixels, the screen-layout size and the room that
 * the picture gets above the footer bar, which is a sixth of the display width high.
 */
public class BaseActivity extends Activity {
	protected int displayWidth;
	protected int displayHeight;
	protected int screenSize;
	protected int pictureDisplayWidth;
	protected int pictureDisplayHeight;
	protected List<MustachePack> mustachePacks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		displayWidth = displayMetrics.widthPixels;
		displayHeight = displayMetrics.heightPixels;
		screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		pictureDisplayWidth = displayWidth;
		pictureDisplayHeight = displayHeight - displayWidth / 6;
	}
}
