/*
 * A plain holder for the mode and target file of one chmod step, filled from a plan step's JSON by
 * type in InstallRestore.
 */
package com.renveno.crashfix.model;

import java.io.Serializable;

/**
 * Mode and file of a chmod step. As with Mv, the inherited type is not serialized.
 */
public class Chmod extends BaseEvent implements Serializable {
	String mode;
	String file;

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

}
