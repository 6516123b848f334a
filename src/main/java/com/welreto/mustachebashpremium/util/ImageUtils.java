package com.welreto.mustachebashpremium.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.FaceDetector;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decoding, rotating, scaling and face finding for the pictures.
 */
public class ImageUtils {
	private static final String TAG = "ImageUtils";
	private static final int MAX_FACES = 10;
	private static ImageUtils instance;

	public static synchronized ImageUtils getInstance() {
		if (instance == null) {
			instance = new ImageUtils();
		}
		return instance;
	}

	/**
	 * Decodes the file sampled down by a power of two while it stays at least w by h. Null when it
	 * can't be decoded.
	 */
	public Bitmap decodeFileByWidthHeight(String path, int w, int h) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = sampleSize(options, w, h);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * As decodeFileByWidthHeight, for a stream; the stream is read to its end.
	 */
	public Bitmap decodeStreamByWidthHeight(InputStream stream, int w, int h) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = stream.read(buffer)) != -1) {
			bytes.write(buffer, 0, count);
		}
		stream.close();
		byte[] data = bytes.toByteArray();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = sampleSize(options, w, h);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	private static int sampleSize(BitmapFactory.Options options, int w, int h) {
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= w && options.outHeight / (sampleSize * 2) >= h) {
			sampleSize *= 2;
		}
		return sampleSize;
	}

	/**
	 * The image at that path in the assets; null when it can't be read.
	 */
	public Drawable loadAssetDrawable(Context context, String assetPath) {
		try {
			InputStream in = context.getAssets().open(assetPath);
			try {
				return Drawable.createFromStream(in, assetPath);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "loadAssetDrawable: " + assetPath + ": " + e);
			return null;
		}
	}

	/**
	 * The clockwise rotation, in degrees, that the picture's EXIF orientation asks for; 0 when it
	 * has none or can't be read.
	 */
	public float rotationForImage(Context context, String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90f;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180f;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270f;
				default:
					return 0f;
			}
		} catch (IOException e) {
			Log.e(TAG, "rotationForImage: " + path + ": " + e);
			return 0f;
		}
	}

	/**
	 * The factor that fits a w by h picture into maxW by maxH keeping its aspect ratio.
	 */
	public float getScaleFactor(int w, int h, int maxW, int maxH) {
		return Math.min((float) maxW / w, (float) maxH / h);
	}

	public Bitmap rescaleBitmapAspectRatio(Bitmap bitmap, float factor) {
		int w = Math.round(bitmap.getWidth() * factor);
		int h = Math.round(bitmap.getHeight() * factor);
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	/**
	 * The faces that android.media.FaceDetector finds, in a list that the caller may change. The
	 * detector wants an RGB_565 bitmap of even width, so it gets such a copy.
	 */
	public List<FaceDetector.Face> detectFaces(Bitmap bitmap) {
		int width = bitmap.getWidth() & ~1;
		Bitmap copy = Bitmap.createBitmap(width, bitmap.getHeight(), Bitmap.Config.RGB_565);
		new Canvas(copy).drawBitmap(bitmap, 0, 0, null);
		FaceDetector.Face[] found = new FaceDetector.Face[MAX_FACES];
		int count = new FaceDetector(width, copy.getHeight(), MAX_FACES).findFaces(copy, found);
		copy.recycle();
		List<FaceDetector.Face> faces = new ArrayList<FaceDetector.Face>();
		for (int i = 0; i < count; i++) {
			faces.add(found[i]);
		}
		return faces;
	}
}
