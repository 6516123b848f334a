package org.metalev.multitouch.controller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.welreto.mustachebashpremium.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A stache over the picture: its colours loaded from the assets, one shown at a time at the
 * entity's centre, scale and angle. It is a View while it drops onto the picture, and PictureView
 * draws it after that.
 */
public class ImageEntity extends View {
	private final List<Drawable> drawables = new ArrayList<Drawable>();
	private final int displayWidth;
	private final int displayHeight;
	private int drawableIndex = 0;
	private double scaleFactor = 1.0;
	private float angle = 0f;
	private float centerX;
	private float centerY;
	private boolean centerSet = false;

	public ImageEntity(Context context, String[] drawablePaths, int displayWidth, int displayHeight) {
		super(context);
		this.displayWidth = displayWidth;
		this.displayHeight = displayHeight;
		for (String path : drawablePaths) {
			Drawable drawable = ImageUtils.getInstance().loadAssetDrawable(context, path);
			if (drawable != null) {
				drawables.add(drawable);
			}
		}
	}

	/**
	 * Makes the entity ready to show at its centre, the middle of the display when none was set.
	 */
	public void load(Context context) {
		if (!centerSet) {
			setCenterXY(displayWidth / 2f, displayHeight / 2f);
		}
	}

	public Drawable getDrawable() {
		return drawables.isEmpty() ? null : drawables.get(drawableIndex);
	}

	public int getDrawablesCount() {
		return drawables.size();
	}

	public void setDrawableIndex(int index) {
		drawableIndex = index;
	}

	public boolean canChangeColor() {
		return drawables.size() > 1;
	}

	public double getScaleFactor() {
		return scaleFactor;
	}

	public void setScaleFactor(double scaleFactor) {
		this.scaleFactor = scaleFactor;
	}

	public float getAngle() {
		return angle;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public float getCenterX() {
		return centerX;
	}

	public float getCenterY() {
		return centerY;
	}

	public void setCenterXY(float x, float y) {
		centerX = x;
		centerY = y;
		centerSet = true;
	}

	public float getScaledWidth() {
		Drawable drawable = getDrawable();
		return drawable == null ? 0 : (float) (drawable.getIntrinsicWidth() * scaleFactor);
	}

	public float getScaledHeight() {
		Drawable drawable = getDrawable();
		return drawable == null ? 0 : (float) (drawable.getIntrinsicHeight() * scaleFactor);
	}

	/**
	 * Whether the point falls on the entity, turned with it.
	 */
	public boolean containsPoint(float x, float y) {
		double radians = Math.toRadians(-angle);
		float dx = x - centerX;
		float dy = y - centerY;
		double localX = dx * Math.cos(radians) - dy * Math.sin(radians);
		double localY = dx * Math.sin(radians) + dy * Math.cos(radians);
		return Math.abs(localX) <= getScaledWidth() / 2 && Math.abs(localY) <= getScaledHeight() / 2;
	}

	/**
	 * Draws the current colour at the entity's centre, scale and angle.
	 */
	public void drawEntity(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		canvas.save();
		canvas.translate(centerX, centerY);
		canvas.rotate(angle);
		canvas.scale((float) scaleFactor, (float) scaleFactor);
		drawable.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		drawable.draw(canvas);
		canvas.restore();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawEntity(canvas);
	}
}
