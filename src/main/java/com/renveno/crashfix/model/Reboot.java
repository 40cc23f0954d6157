/*
 * An event that carries a command string on top of the inherited type.
 */
package com.renveno.crashfix.model;

import java.io.Serializable;

public class Reboot extends BaseEvent implements Serializable {
	String cmd;

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

}
