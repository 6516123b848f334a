package com.welreto.mustachebashpremium.util;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.welreto.mustachebashpremiumnewapp.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommonUtils {
	private static final String TAG = "CommonUtils";

	/**
	 * True when there is an active network and it is connected.
	 */
	public static boolean isInternetReady(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	public static void showAlert(Context context, int titleId, int messageId) {
		new AlertDialog.Builder(context)
				.setTitle(titleId)
				.setMessage(messageId)
				.setPositiveButton(R.string.ok, null)
				.show();
	}

	/**
	 * The asset paths of a stache's colours, in order: <packPath>/<baseName>_1.png, _2.png, ... up
	 * to the first number that is missing. Empty when the pack folder can't be listed.
	 */
	public static String[] getMustachePaths(Context context, String packPath, String baseName) {
		List<String> paths = new ArrayList<String>();
		try {
			List<String> files = Arrays.asList(context.getAssets().list(packPath));
			for (int i = 1; files.contains(baseName + "_" + i + ".png"); i++) {
				paths.add(packPath + "/" + baseName + "_" + i + ".png");
			}
		} catch (IOException e) {
			Log.e(TAG, "getMustachePaths: " + packPath + ": " + e);
		}
		return paths.toArray(new String[paths.size()]);
	}
}
