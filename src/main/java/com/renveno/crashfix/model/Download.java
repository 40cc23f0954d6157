/*
 * Holds one download step read from the plan JSON: the url, where the file is saved, the md5 and
 * byte size it must match, and the name and package it belongs to.
 */
package com.renveno.crashfix.model;

import java.io.Serializable;

/**
 * A file to fetch to savepath, checked by md5 and size; needupzip 1 unzips it beside itself. As with Mv, the inherited type is not serialized.
 */
public class Download extends BaseEvent implements Serializable {
	String url;
	String savepath;
	/**
	 * Utils.exists compares an md5 ignoring case, and an empty value there skips the hash check.
	 */
	String md5;
	/**
	 * InstallRestore adds this up over all download steps into zipsize.
	 */
	long size;
	int needupzip;
	String packageName;
	String name;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSavepath() {
		return savepath;
	}

	public void setSavepath(String savepath) {
		this.savepath = savepath;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public int getNeedupzip() {
		return needupzip;
	}

	public void setNeedupzip(int needupzip) {
		this.needupzip = needupzip;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
