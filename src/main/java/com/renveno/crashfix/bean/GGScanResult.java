/*
 * Holds four boolean check flags and a timestamp, persisted as JSON with Gson in a file whose path
 * comes from Profile. fromLocal reads that file and attaches a Context. Each flag setter and
 * setChecked then calls update. update rewrites the file only when checked is true and a Context
 * is set, so earlier changes stay in memory.
 */
package com.renveno.crashfix.bean;

import android.content.Context;

import com.google.gson.Gson;
import com.renveno.crashfix.utils.Utils;

public class GGScanResult {

	private boolean key_gconnect;
	private boolean key_gaccount;
	private boolean key_gservice;
	private boolean key_gplay;
	private long time;
	/**
	 * Gson skips static and transient fields, so neither this instance nor the Context is written;
	 * a loaded object needs its Context set again.
	 */
	private static transient Gson gson = new Gson();
	private transient Context context;

	private boolean checked;

	public static GGScanResult fromLocal(Context context) {
		String json = Utils.getAllStringFromFile(Profile.getScanResultPath(context));
		// Gson returns null for null or empty input, so callers can get null back.
		GGScanResult srt = gson.fromJson(json, GGScanResult.class);
		if (srt != null) {
			srt.setContext(context);
		}
		return srt;
	}

	public GGScanResult() {
		this.time = System.currentTimeMillis();
	}

	private void update() {
		if (isChecked()) {
			// The timestamp is refreshed only when the flags are saved, so it marks the last write
			// rather than each change.
			time = System.currentTimeMillis();
			if (context != null) {
				String json = gson.toJson(this);
				Utils.savaDataToFile(json, Profile.getScanResultPath(context));
			}
		}
	}

	public boolean isKey_gaccount() {
		return key_gaccount;
	}

	public void setKey_gaccount(boolean key_gaccount) {
		this.key_gaccount = key_gaccount;
		update();
	}

	public boolean isKey_gconnect() {
		return key_gconnect;
	}

	public void setKey_gconnect(boolean key_gconnect) {
		this.key_gconnect = key_gconnect;
		System.out.println("key_gconnect : " + key_gconnect);
		update();
	}

	public boolean isKey_gplay() {
		return key_gplay;
	}

	public void setKey_gplay(boolean key_gplay) {
		this.key_gplay = key_gplay;
		update();
	}

	public boolean isKey_gservice() {
		return key_gservice;
	}

	public void setKey_gservice(boolean key_gservice) {
		this.key_gservice = key_gservice;
		update();

	}

	public long getTime() {
		return time;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		update();
	}

}
