/*
 * Wraps an inflated action button in a fixed-size container that shows a pressed-state background
 * on its root layout while a finger is down. A buildView overload must run first, because
 * setClickable uses the button it creates. The longer overload also tags the button with an int,
 * shows a pressed state only while the button is clickable, and can show a hint text under the
 * button. Click listeners set on the container are passed on to the inner button.
 */
package com.welreto.mustachebashpremium.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welreto.mustachebashpremiumnewapp.R;

public class ButtonView extends RelativeLayout {

	Button button = null;

	public ButtonView(Context context) {
		super(context);
	}

	public ButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void buildView(Context context, int bgResourceId, final int pressedResourceId, int w, int h) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		inflater.inflate( R.layout.button_view, this, true );
		button = (Button) findViewById(R.id.action_button);
		button.setBackgroundResource(bgResourceId);
		// Layout params must already exist, by being attached to a parent or assigned beforehand,
		// because they are only resized here, never created.
		ViewGroup.LayoutParams lp = this.getLayoutParams();
		lp.width = w;
		lp.height = h;
		this.setLayoutParams(lp);
		button.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Down sets the pressed background and up or cancel resets it to 0, which clears
				// it. Returning false lets the button still run its own press and click handling.
				switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						findViewById(R.id.root_layout).setBackgroundResource(pressedResourceId);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						findViewById(R.id.root_layout).setBackgroundResource(0);
						break;
				}
				return false;
			}
		});
	}	

	public void buildView(Context context, int bgResourceId, final int pressedResourceId, int hintText, int tag, int w, int h) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		inflater.inflate( R.layout.button_view, this, true );
		button = (Button) findViewById(R.id.action_button);
		button.setBackgroundResource(bgResourceId);
		button.setTag(tag);
		ViewGroup.LayoutParams lp = this.getLayoutParams();
		lp.width = w;
		lp.height = h;
		this.setLayoutParams(lp);
		button.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// A non-clickable button never shows the pressed background, so a disabled
						// button gives no touch feedback. Up and cancel still clear it either way.
						if(v.isClickable())
							findViewById(R.id.root_layout).setBackgroundResource(pressedResourceId);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						findViewById(R.id.root_layout).setBackgroundResource(0);
						break;
				}
				return false;
			}
		});

		// Zero or less means no hint. Otherwise the button is pinned to the top so the revealed
		// hint text can sit below it.
		if(hintText > 0) {
			RelativeLayout.LayoutParams buttonLP = (RelativeLayout.LayoutParams) button.getLayoutParams();
			buttonLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);

			TextView hintTextView = (TextView) findViewById(R.id.hint_text);
			hintTextView.setVisibility(View.VISIBLE);
			hintTextView.setText(hintText);
		}
	}

	@Override
	public void setClickable(boolean clickable) {
		super.setClickable(clickable);
		// The inner button gets the same state so touches on it match the container. This throws
		// if no buildView has run yet.
		button.setClickable(clickable);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// Before buildView there is no button, so the listener is silently dropped rather than
		// stored.
		if(button != null)
			button.setOnClickListener(l);
	}

	public void setButtonBackGround(int id){
		if(button != null)
			button.setBackgroundResource(id);
	}

	public void cleanup() {
		if(button != null)
			button.setBackgroundDrawable(null);
	}
	
}
