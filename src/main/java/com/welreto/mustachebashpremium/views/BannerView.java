/*
 * Inflates a banner layout into this view, giving its button a caller-supplied bitmap as
 * background, the pack as tag and a click listener, and shows the check image only for a bought
 * pack. buildView must run before cleanup. cleanup recycles that same bitmap, so the caller must
 * not draw it anywhere after cleanup.
 */
package com.welreto.mustachebashpremium.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.welreto.mustachebashpremium.logic.MustachePack;
import com.welreto.mustachebashpremiumnewapp.R;

public class BannerView extends RelativeLayout {

	Button button = null;
	Bitmap backgroundBitmap = null; 

	public BannerView(Context context) {
		super(context);
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void buildView(Context context, Bitmap bm, OnClickListener listener, MustachePack pack) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		inflater.inflate( R.layout.banner_view, this, true );
		backgroundBitmap = bm;
		button = (Button) findViewById(R.id.banner_button);		
		button.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
		button.setOnClickListener(listener);
		// Android hands the tapped button to the listener as its view argument, so the listener
		// can read the pack back from this tag. A null pack is allowed and leaves the check
		// hidden.
		button.setTag(pack);
		if(pack != null && pack.isBought()) {
			findViewById(R.id.check_image).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.check_image).setVisibility(View.GONE);
		}
	}

	public void cleanup() {
		
		
		if(backgroundBitmap != null){
			// Recycling frees the bitmap's pixels. Nulling the field makes a second cleanup call
			// skip this step.
			backgroundBitmap.recycle();
			backgroundBitmap  = null;
		} 
		if(button!=null){
			button.setBackgroundDrawable(null);
		}
		findViewById(R.id.check_image).setBackgroundDrawable(null);
	}
}
