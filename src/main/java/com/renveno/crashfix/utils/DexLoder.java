/*
 * Reads system properties through reflection and maps the first match to a ROM constant. The
 * checks run in a fixed order, so a phone matching two gets the earlier one. The result is cached
 * in the singleton after the first init or getRom, and the public inited flag shows whether it has
 * been read.
 */
package com.renveno.crashfix.utils;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Tells the phone's ROM (one of Constant's ROM_*, or empty) from its system properties.
 */
public class DexLoder {
	public static boolean inited = false;
	private static final DexLoder INSTANCE = new DexLoder();
	private String rom;

	public static DexLoder getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		rom = readRom();
		inited = true;
	}

	public String getRom(Context context) {
		if (!inited) {
			init(context);
		}
		return rom;
	}

	private static String readRom() {
		if (!TextUtils.isEmpty(property("ro.miui.ui.version.name"))) {
			return Constant.ROM_MIUI;
		}
		// property returns an empty string rather than null, so this test simply fails when the
		// key is missing.
		if (property("ro.build.display.id").toLowerCase().contains(Constant.ROM_FLYME)) {
			return Constant.ROM_FLYME;
		}
		if (!TextUtils.isEmpty(property("ro.build.version.opporom"))) {
			return Constant.ROM_COLOROS;
		}
		return "";
	}

	/** android.os.SystemProperties is hidden from apps, so it is reached by reflection. */
	private static String property(String key) {
		try {
			Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
			String value = (String) get.invoke(null, key);
			return value == null ? "" : value;
		} catch (Exception e) {
			return "";
		}
	}
}
