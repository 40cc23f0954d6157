/*
 * The toast goes through runOnUiThread, which runs it at once when already on the UI thread and
 * queues it otherwise.
 */
package com.renveno.crashfix.core.wishlist;

import android.app.Activity;
import android.widget.Toast;

/**
 * Toasts that may be asked for from any thread; they show on the UI thread.
 */
public class Toaster {

	public static void showShort(final Activity activity, final int messageId) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, messageId, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
