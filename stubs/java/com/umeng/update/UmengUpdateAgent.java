// Stand-in for Umeng update (not served): logs that an update check was asked for.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
	public static void setDefault() {
		Log.d("umeng", "update setDefault");
	}

	/**
	 * Checks nothing, unlike Umeng's forceUpdate, which asks Umeng's server for a newer version.
	 */
	public static void forceUpdate(Context context) {
		Log.d("umeng", "forceUpdate");
	}
}
