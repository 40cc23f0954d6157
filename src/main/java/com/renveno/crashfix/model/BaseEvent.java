/*
 * Base for event objects; it holds a single type string.
 */
package com.renveno.crashfix.model;

public class BaseEvent {
	String type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
