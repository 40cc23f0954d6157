/*
 * An event that carries an array of MvPath values on top of the inherited type.
 */
package com.renveno.crashfix.model;

import java.io.Serializable;

public class Mv extends BaseEvent implements Serializable {

	MvPath[] paths;

	public MvPath[] getPaths() {
		return paths;
	}

	public void setPaths(MvPath[] paths) {
		this.paths = paths;
	}

}
