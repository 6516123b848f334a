package com.welreto.mustachebashpremium.util;

import java.io.File;

public class FileUtils {

	/**
	 * Makes the folder and its missing parents; an existing folder is left as it is.
	 */
	public static void createFolder(String path) {
		File folder = new File(path);
		if (!folder.exists()) {
			folder.mkdirs();
		}
	}
}
