/*
 * Checks whether a path string starts with a slash and whether a File exists on disk.
 */
package com.cybevia.o2mapmobile.util;

import java.io.File;

public class FileUtil {

	public static boolean isLocalFile(String path) {
		if (path == null || !path.startsWith("/")) {
			return false;
		}
		return true;
	}

	public static boolean isExistLocalFile(File datafile) {
		return datafile.exists();
	}
}
