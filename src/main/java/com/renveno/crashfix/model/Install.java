/*
 * Holds the apk paths of one install step; each such step counts toward
 * InstallRestore.installStepCount.
 */
package com.renveno.crashfix.model;

import java.io.Serializable;

/**
 * Apk paths to install. As with Mv, the inherited type is not serialized.
 */
public class Install extends BaseEvent implements Serializable {
	String[] paths;

	public String[] getPaths() {
		return paths;
	}

	public void setPaths(String[] paths) {
		this.paths = paths;
	}

}
