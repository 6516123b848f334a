/*
 * Inflates a pack's view: a title with the pack name in upper case, an action button, and a grid
 * of the pack's items filled by a list adapter. Both listeners are read from fields at build time,
 * so their setters must be called before buildview. Later changes do not reach widgets already
 * built. The action button carries the pack as its tag for its click listener. cleanup drops the
 * button and grid backgrounds.
 */
package com.welreto.mustachebashpremium.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welreto.mustachebashpremium.adapters.MustacheListAdapter;
import com.welreto.mustachebashpremium.logic.MustachePack;
import com.welreto.mustachebashpremiumnewapp.R;

public class MustacheView extends RelativeLayout {

	private MBGridView imagegrid;
	private AdapterView.OnItemClickListener gridItemClickListener;
	private OnClickListener buttonOnClickListener;
	private Button fingeredButton = null;

	public MustacheView(Context context) {
		super(context);
	}

	public MustacheView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MustacheView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void buildview(Context context, MustachePack selectedPack, boolean showBuyNowButton, boolean showMessageButton, boolean setOnGridClickListener) {
		// The context argument is only used for the adapter, while inflation uses the view's own
		// context.
		LayoutInflater inflater = (LayoutInflater) MustacheView.this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate( R.layout.mustache_view, MustacheView.this, true );

		fingeredButton = (Button) findViewById(R.id.fingered_button);
		if(fingeredButton != null) {
			fingeredButton.setTag(selectedPack);
			// This may be null if setButtonOnClickListener was never called, and then taps on the
			// button do nothing.
			fingeredButton.setOnClickListener(buttonOnClickListener);
			// selectedPack must be non-null here and at the title. A bought pack hides the button.
			// Otherwise buy-now wins over the message button, and with neither flag set the button
			// is hidden.
			if(selectedPack.isBought()) {
				fingeredButton.setVisibility(View.GONE);
			} else {
				fingeredButton.setVisibility(View.VISIBLE);
				if(showBuyNowButton) {
					fingeredButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.buy_now_button));
				} else if(showMessageButton) {
					fingeredButton.setText(getResources().getString(R.string.unlock_all).toUpperCase());
				} else {
					fingeredButton.setVisibility(View.GONE);
				}
			}
		}

		TextView textView = (TextView) findViewById(R.id.line_text);
		if(textView != null) {
			textView.setText(selectedPack.getName().toUpperCase());
		}

		imagegrid = (MBGridView) findViewById(R.id.image_grid);
		MustacheListAdapter mustacheListAdapter = new MustacheListAdapter(context, selectedPack, showBuyNowButton);
		imagegrid.setAdapter(mustacheListAdapter);
		// Clickable, both focusable flags and the item listener all follow the one flag, so a
		// display-only grid neither reacts to taps nor takes focus.
		imagegrid.setClickable(setOnGridClickListener);
		imagegrid.setFocusable(setOnGridClickListener);
		imagegrid.setFocusableInTouchMode(setOnGridClickListener);
		if(setOnGridClickListener)
			imagegrid.setOnItemClickListener(gridItemClickListener);
		else
			imagegrid.setOnItemClickListener(null);
	}

	public AdapterView.OnItemClickListener getGridItemClickListener() {
		return gridItemClickListener;
	}

	/**
	 * This only takes effect on the next buildview call.
	 */
	public void setGridItemClickListener(AdapterView.OnItemClickListener gridItemClickListener) {
		this.gridItemClickListener = gridItemClickListener;
	}

	public OnClickListener getButtonOnClickListener() {
		return buttonOnClickListener;
	}

	public void setButtonOnClickListener(OnClickListener buttonOnClickListener) {
		this.buttonOnClickListener = buttonOnClickListener;
	}


	public void cleanup() {
		// Any exception while clearing backgrounds is printed and swallowed, so cleanup never
		// throws to its caller.
		try{
			if(fingeredButton!=null){
				fingeredButton.setBackgroundDrawable(null);
			}
			if(imagegrid!=null){
				imagegrid.setBackgroundDrawable(null);
			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}
}
