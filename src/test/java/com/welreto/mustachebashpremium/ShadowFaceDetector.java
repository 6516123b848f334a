package com.welreto.mustachebashpremium;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Test stand-in for the face detector, whose native part is empty under Robolectric: it reports
 * the faces it was told (mid point x, y and eye distance, in the picture's pixels).
 */
@Implements(FaceDetector.class)
public class ShadowFaceDetector {
	public static final List<float[]> faces = new ArrayList<float[]>();

	@RealObject
	private FaceDetector realDetector;

	@Implementation
	protected int findFaces(Bitmap bitmap, FaceDetector.Face[] found) throws Exception {
		Constructor<FaceDetector.Face> constructor = FaceDetector.Face.class.getDeclaredConstructor(FaceDetector.class);
		constructor.setAccessible(true);
		for (int i = 0; i < faces.size(); i++) {
			found[i] = constructor.newInstance(realDetector);
			set(found[i], "mMidPointX", faces.get(i)[0]);
			set(found[i], "mMidPointY", faces.get(i)[1]);
			set(found[i], "mEyesDist", faces.get(i)[2]);
			set(found[i], "mConfidence", 0.9f);
		}
		return faces.size();
	}

	private static void set(FaceDetector.Face face, String name, float value) throws Exception {
		Field field = FaceDetector.Face.class.getDeclaredField(name);
		field.setAccessible(true);
		field.setFloat(face, value);
	}
}
