/*
 * Builds a full-screen list with one banner for each pack from App.getMustachePacks() that is
 * visible and has banners; tapping a banner opens MustacheCurtainActivity with that pack's name.
 * Banner images alternate between two asset files based on a running count, and every BannerView
 * is kept in bannerViews so onDestroy can clean it up.
 */
package com.welreto.mustachebashpremium.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welreto.mustachebashpremium.app.App;
import com.welreto.mustachebashpremium.logic.MustachePack;
import com.welreto.mustachebashpremium.util.ImageUtils;
import com.welreto.mustachebashpremium.views.BannerView;
import com.welreto.mustachebashpremiumnewapp.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ShoppingCartActivity extends BaseActivity{
	protected LinearLayout bannersView;
	List<MustachePack> mustachePacks;
	Button closeButton = null;
	Button restorePurchaseButton = null;
	List<BannerView> bannerViews = new ArrayList<BannerView>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Android framework requires window features to be requested before setContentView,
		// which follows two lines later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.shopping_cart_activity);
		closeButton = (Button)this.findViewById(R.id.close_button);
		if(closeButton != null){
			closeButton.setOnClickListener(new OnClickListener(){
				public void onClick(View v){
					finish();
				}});
		}
		bannersView = (LinearLayout)findViewById(R.id.banner_view);
		mustachePacks = App.getMustachePacks();
		// Starts at 1 and increases only for packs that get a banner, so skipped packs do not
		// break the alternation: the first banner shown uses 01, the second 02, the third 01
		// again.
		int count = 1;
		if(mustachePacks != null && mustachePacks.size() > 0){
			for(MustachePack mustachePack : mustachePacks){
				if(mustachePack.isVisible() && mustachePack.getBanners() != null && mustachePack.getBanners().size() > 0){
					addView(mustachePack, count++);
				}
			}
		}
		
		restorePurchaseButton = (Button)findViewById(R.id.restore_purchase_button);
		if(restorePurchaseButton != null){
			restorePurchaseButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
				}});
		}
	}

	/**
	 * The path is the pack path, then "/banner/", then "01" or "02", then a suffix. For example,
	 * a small screen with count 3 gives "<path>/banner/01_2x.png", and every other size uses
	 * "_ipad.png". The image is decoded to the display width and a sixth of the display height. On
	 * IOException the bitmap stays null and the view is still built.
	 */
	private void addView(final MustachePack mustachePack, int count){
		ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
        // Reads the pack from the tapped view's tag; without a tag, the activity starts with no
        // packName extra.
        OnClickListener buttonListener = new OnClickListener(){
			@Override
			public void onClick(View button) {
				Intent i = new Intent(getApplicationContext(), MustacheCurtainActivity.class);
				if(button.getTag() != null){
					i.putExtra("packName", ((MustachePack)button.getTag()).getName());
				}
				startActivity(i);
			}};
			
		
		Bitmap bannerBitmap = null;
		String imagePath = mustachePack.getPath() + "/banner/"; 
		List<String> banners = mustachePack.getBanners();
		// The banner list is only checked for being non-empty; the file name comes from count and
		// screen size, not from its entries.
		if(banners != null && banners.size() > 0){
			String extension = "";
			// only small screens use the 2x banners
			if(screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL)
				extension = "_2x.png";
			else if(screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL)
				extension = "_ipad.png";
			else if(screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE)
				extension = "_ipad.png";
			else
				extension = "_ipad.png";
			
			if(count % 2 != 0){
				imagePath += "01" + extension;
			}else{
				imagePath += "02" + extension;
			}
			try {
				// With no banners, this decode is skipped and bannerBitmap stays null, as it does
				// on IOException.
				bannerBitmap = ImageUtils.getInstance().decodeStreamByWidthHeight(getAssets().open(imagePath),displayWidth, displayHeight/6);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		

		BannerView ll = new BannerView(this);
		
		ll.setLayoutParams(params);
		
		// buildView receives the possibly null bitmap together with the pack and the click
		// listener.
		ll.buildView(this, bannerBitmap, buttonListener, mustachePack);
		
		bannersView.addView(ll);

		// Kept so onDestroy can call cleanup on each banner.
		bannerViews.add(ll);
	}
	
	@Override
	protected void onDestroy() {
		// Cleans up each banner, clears the list and removes backgrounds. An exception is printed
		// and stops the remaining steps.
		super.onDestroy();
		try{
			if(bannerViews != null){
				for(BannerView b : bannerViews){
					b.cleanup();
				}
				bannerViews.clear();
			}
			bannersView.setBackgroundDrawable(null);
			if(closeButton != null){
				closeButton.setBackgroundDrawable(null);
			}
			if(restorePurchaseButton != null){
				restorePurchaseButton.setBackgroundDrawable(null);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
