/*
 * Holds the host lines of one host step; each such step adds one to
 * InstallRestore.changeHostStepCount.
 */
package com.renveno.crashfix.model;

import java.io.Serializable;

/**
 * Lines for the hosts block. As with Mv, the inherited type is not serialized.
 */
public class Host extends BaseEvent implements Serializable {
	String[] hosts;

	public String[] getHosts() {
		return hosts;
	}

	public void setHosts(String[] hosts) {
		this.hosts = hosts;
	}

}
