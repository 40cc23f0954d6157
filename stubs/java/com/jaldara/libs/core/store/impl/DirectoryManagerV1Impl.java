// Stand-in for the maker's base library (com.jaldara.libs, not served): the app's public folders on external storage.
package com.jaldara.libs.core.store.impl;

import android.os.Environment;

import java.io.File;

public class DirectoryManagerV1Impl {
	private static final DirectoryManagerV1Impl INSTANCE = new DirectoryManagerV1Impl();

	public static DirectoryManagerV1Impl getInstance() {
		return INSTANCE;
	}

	/** $sdcard/jaldara/&lt;name&gt;, made when missing. */
	public File getPublicDirectory(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), "jaldara/" + name);
		dir.mkdirs();
		return dir;
	}
}
