/*
 * Keeps the activity passed to its constructor, for finding its views.
 */
package com.renveno.crashfix.core.wishlist;

import android.app.Activity;

/**
 * Finds views of an activity.
 */
public class ViewFinder {
	private final Activity activity;

	public ViewFinder(Activity activity) {
		this.activity = activity;
	}
}
