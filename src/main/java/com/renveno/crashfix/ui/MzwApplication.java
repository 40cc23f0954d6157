/*
 * When the process starts, reads the ROM type once into the static ROM field, sets a flag instead
 * of crashing if that fails, and then initialises DMWrapper. It also holds a static list of
 * activities that finishActivities closes and empties in one step. Both list methods synchronize
 * on the class.
 */
package com.renveno.crashfix.ui;

import android.app.Activity;
import android.app.Application;

import com.renveno.crashfix.utils.DMWrapper;
import com.renveno.crashfix.utils.DexLoder;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the ROM and starts the download manager at start; keeps the open screens so they can be
 * closed together.
 */
public class MzwApplication extends Application {
	/**
	 * Stays empty when the read threw.
	 */
	public static String ROM = "";
	/** Set when the ROM could not be read at start; callers then ask DexLoder again. */
	public static boolean rom_load_exception = false;
	private static final List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			ROM = DexLoder.getInstance().getRom(this);
		} catch (Throwable e) {
			rom_load_exception = true;
		}
		DMWrapper.getInstance().init(this);
	}

	/** A null activity (the scan screen's) is not kept, so finishActivities leaves it open. */
	public static synchronized void addActivity(Activity activity) {
		if (activity != null) {
			activities.add(activity);
		}
	}

	public static synchronized void finishActivities() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
