/*
 * Keeps the staches in a list drawn over the picture in order, with a yellow outline on the
 * selected one. Touches pick the topmost entity under the first finger. They then drag it, or
 * scale and rotate it against a baseline taken when the second finger lands. trackballClicked
 * steps the selection through the list. saveImage renders the whole view, outline included if any,
 * to a JPEG and inserts a media store row for it.
 */
package com.welreto.mustachebashpremium.views;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.welreto.mustachebashpremium.util.CommonConstants;
import com.welreto.mustachebashpremium.util.FileUtils;
import com.welreto.mustachebashpremiumnewapp.R;

import org.metalev.multitouch.controller.ImageEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The picture with the staches over it. One finger selects the topmost stache under it and drags
 * it; two fingers scale and rotate the selected one.
 */
public class PictureView extends ImageView {
	private static final String TAG = "PictureView";
	/**
	 * Later entries are drawn on top, and entityAt searches from the end so that the topmost one
	 * wins.
	 */
	private final List<ImageEntity> entities = new ArrayList<ImageEntity>();
	private final Paint selectionPaint = new Paint();
	/**
	 * Null when nothing is selected; only then does onDraw skip the outline.
	 */
	private ImageEntity selectedEntity = null;
	private Uri outputPictureUri = null;
	/**
	 * The previous point of a one-finger drag, refreshed after each move so that every move
	 * applies only its own delta.
	 */
	private float lastX;
	private float lastY;
	/**
	 * The baseline of a two-finger gesture, taken once at the second finger's down; moves scale
	 * and turn from it rather than adding up small steps.
	 */
	private float startDistance;
	private float startAngle;
	private double startScale;
	private float startEntityAngle;

	public PictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		selectionPaint.setStyle(Paint.Style.STROKE);
		selectionPaint.setColor(Color.YELLOW);
		selectionPaint.setStrokeWidth(3);
	}

	/**
	 * load centres the entity on the display unless a centre was set. No invalidate here, so the
	 * entity shows at the next redraw.
	 */
	public void addImageEntity(Context context, ImageEntity entity) {
		entity.load(context);
		entities.add(entity);
	}

	public void removeImageEntity(ImageEntity entity) {
		entities.remove(entity);
		// The selection is cleared only if this entity was the one selected.
		unselectObject(entity);
	}

	/**
	 * The new entity takes the old one's place, centre and angle, and its selection.
	 */
	public void replaceImageEntity(Context context, ImageEntity oldEntity, ImageEntity newEntity) {
		// Setting the centre before load keeps load from moving the new entity to the display
		// centre. The scale factor is not copied.
		newEntity.setCenterXY(oldEntity.getCenterX(), oldEntity.getCenterY());
		newEntity.setAngle(oldEntity.getAngle());
		newEntity.load(context);
		int index = entities.indexOf(oldEntity);
		// If the old entity is not in the list, the new one goes on top.
		if (index < 0) {
			entities.add(newEntity);
		} else {
			entities.set(index, newEntity);
		}
		if (selectedEntity == oldEntity) {
			selectedEntity = newEntity;
		}
		invalidate();
	}

	public ImageEntity getSelectedImgEntity() {
		return selectedEntity;
	}

	public boolean isTouchOnEntity(float x, float y) {
		return entityAt(x, y) != null;
	}

	private ImageEntity entityAt(float x, float y) {
		for (int i = entities.size() - 1; i >= 0; i--) {
			if (entities.get(i).containsPoint(x, y)) {
				return entities.get(i);
			}
		}
		return null;
	}

	public void unselectObject(ImageEntity entity) {
		if (entity != null && entity == selectedEntity) {
			selectedEntity = null;
			invalidate();
		}
	}

	public void unselectAllObject() {
		selectedEntity = null;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// A down on empty space selects null, which clears the selection.
				selectedEntity = entityAt(event.getX(), event.getY());
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// Only the second finger sets the baseline; a third one leaves it as it was.
				if (selectedEntity != null && event.getPointerCount() == 2) {
					startDistance = distance(event);
					startAngle = angle(event);
					startScale = selectedEntity.getScaleFactor();
					startEntityAngle = selectedEntity.getAngle();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (selectedEntity == null) {
					break;
				}
				if (event.getPointerCount() >= 2) {
					// A zero start distance, with both fingers on one point, would divide by zero,
					// so only rotation applies then. For example, fingers that start 100 px apart
					// and are now 150 apart take a start scale of 1.0 to 1.5.
					if (startDistance > 0) {
						selectedEntity.setScaleFactor(startScale * distance(event) / startDistance);
					}
					// With fingers at 30° when the second landed and 75° now, an entity that
					// started at 10° turns to 55°.
					selectedEntity.setAngle(startEntityAngle + angle(event) - startAngle);
				} else {
					selectedEntity.setCenterXY(selectedEntity.getCenterX() + event.getX() - lastX,
							selectedEntity.getCenterY() + event.getY() - lastY);
				}
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// The finger that stays goes on dragging from where it is.
				int remaining = event.getActionIndex() == 0 ? 1 : 0;
				lastX = event.getX(remaining);
				lastY = event.getY(remaining);
				break;
		}
		// Every event redraws and is consumed, so this view keeps getting the rest of the gesture.
		invalidate();
		return true;
	}

	private static float distance(MotionEvent event) {
		// Pointer 1 is measured from pointer 0, so any finger beyond the second is ignored.
		return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
	}

	private static float angle(MotionEvent event) {
		// Screen y grows downward, so a positive angle is clockwise, the same sense as
		// Canvas.rotate in drawEntity.
		return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
	}

	/**
	 * Selects the next entity in turn, the first one after the last.
	 */
	public void trackballClicked() {
		if (entities.isEmpty()) {
			return;
		}
		// With no selection, indexOf gives -1, so the first entity is picked. With three entities
		// and the last one selected, the index wraps to 0.
		selectedEntity = entities.get((entities.indexOf(selectedEntity) + 1) % entities.size());
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (ImageEntity entity : entities) {
			entity.drawEntity(canvas);
		}
		if (selectedEntity != null) {
			// The outline uses the same centre, angle and scaled size as drawEntity, so it hugs
			// the drawn stache.
			float halfWidth = selectedEntity.getScaledWidth() / 2;
			float halfHeight = selectedEntity.getScaledHeight() / 2;
			canvas.save();
			canvas.translate(selectedEntity.getCenterX(), selectedEntity.getCenterY());
			canvas.rotate(selectedEntity.getAngle());
			canvas.drawRect(-halfWidth, -halfHeight, halfWidth, halfHeight, selectionPaint);
			canvas.restore();
		}
	}

	/**
	 * Writes what the view shows as a JPEG in the app's folder under external storage and registers
	 * it in the media store; getOutputPictireUri then answers the file's Uri.
	 */
	public void saveImage(Context context) {
		// The folder is named after the app_name string and is created if missing.
		String folder = Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.app_name);
		FileUtils.createFolder(folder);
		File file = new File(folder, new SimpleDateFormat("yyyy_MM_dd_HHmmss").format(new Date()) + CommonConstants.PICTURE_FILE_EXT);
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		// draw runs onDraw, so the file also holds the selection outline whenever an entity is
		// selected.
		draw(new Canvas(bitmap));
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "saveImage: " + file + ": " + e);
			// On a failed write no media store row is added, and outputPictureUri keeps its
			// earlier value: null, or the last good save.
			return;
		} finally {
			// The bitmap is recycled after the write, whether it failed or not.
			bitmap.recycle();
		}
		ContentValues values = new ContentValues(5);
		values.put(MediaStore.Images.Media.TITLE, file.getName());
		values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
		values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// The DATA column tells the media store where the file lies on disk.
		values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
		context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// This is a file Uri, not the content Uri that insert returns.
		outputPictureUri = Uri.fromFile(file);
		Log.i(TAG, "saveImage: " + file);
	}

	public Uri getOutputPictireUri() {
		return outputPictureUri;
	}

	/**
	 * There is no invalidate here; the view still shows the old staches until its next redraw.
	 */
	public void cleanup() {
		entities.clear();
		selectedEntity = null;
	}
}
