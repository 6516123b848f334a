/*
 * Shared constants: logging follows the debug build flag, and saved pictures take the JPEG file
 * extension.
 */
package com.welreto.mustachebashpremium.util;

import android.os.Environment;

import com.welreto.mustachebashpremiumnewapp.BuildConfig;

public class CommonConstants {
	public static final boolean ENABLE_LOGGING = BuildConfig.DEBUG;
	/**
	 * Built once, when the class loads, from the external storage root.
	 */
	public static final String LOGCAT_PATH = Environment.getExternalStorageDirectory() + "/Mustache Photo/";
	public static final String PICTURE_FILE_EXT = ".jpg";
}
