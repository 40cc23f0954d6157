/*
 * Unlike the step classes, it extends no BaseEvent, so its two fields are all that is serialized.
 * Neither path is checked or expanded here.
 */
package com.renveno.crashfix.model;

import java.io.Serializable;

/**
 * One move of an Mv step: source (may hold $sdcard) to destination.
 */
public class MvPath implements Serializable {
	String source;
	String destination;

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

}
