/*
 * Copies the command list before starting the thread, so later changes by the caller don't reach
 * the batch. The shell's output and any failure are dropped, so callers get no result back.
 */
package com.renveno.crashfix.utils;

import android.content.Context;

import com.renveno.crashfix.core.libsuperuser.Shell;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a batch of commands in one root shell, off the caller's thread; callers wait for it
 * themselves.
 */
public class RunDebugger {

	public RunDebugger(Context context) {
	}

	/**
	 * @param seconds about how long the batch takes; the callers wait twice that
	 */
	public void run(List<String> cmds, int seconds) {
		final List<String> batch = new ArrayList<String>(cmds);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Shell.SU.run(batch);
			}
		}, "RunDebugger").start();
	}
}
