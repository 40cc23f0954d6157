// Stand-in for Umeng analytics (not served): logs what it is asked; online config params hold only what a
// test's own call set.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {
	private static final Map<String, String> configParams = new HashMap<String, String>();

	/**
	 * Only logs, unlike Umeng's agent, which starts timing a session for the activity.
	 */
	public static void onResume(Context context) {
		Log.d("umeng", "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d("umeng", "onPause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId) {
		Log.d("umeng", "onEvent " + eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		Log.d("umeng", "onEvent " + eventId + " " + label);
	}

	public static String getConfigParams(Context context, String key) {
		return configParams.get(key);
	}

	/** For tests only: the value the online config would hold. */
	public static void setConfigParams(String key, String value) {
		configParams.put(key, value);
	}
}
