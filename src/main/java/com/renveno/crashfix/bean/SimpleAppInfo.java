/*
 * A plain holder for one app's label, package name, version name and version code. Values go in
 * through the setters and come out through the getters, and nothing is checked or worked out along
 * the way.
 */
package com.renveno.crashfix.bean;

/**
 * An installed app as the app lists show it.
 */
public class SimpleAppInfo {
	private String label;
	private String packageName;
	private String versionName;
	/**
	 * Reads 0 until setVersionCode is called.
	 */
	private int versionCode;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
}
