// Stand-in for the maker's base library (com.jaldara.libs, not served): file helpers.
package com.jaldara.libs.core.store;

import java.io.File;

public class FileUtils {

	/** Deletes a file, or a folder with all it holds; true when nothing is left. */
	public static boolean deleteFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		return file.delete() || !file.exists();
	}
}
