/*
 * Wraps a few package commands in root shell calls through Shell.SU. Each call runs in its own su
 * process and blocks the calling thread until it ends, and its output and any failure are dropped.
 * The singleton keeps the application context rather than the one it was given, and only
 * getApplicationUid uses the package manager instead of the shell.
 */
package com.renveno.crashfix.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.renveno.crashfix.core.libsuperuser.Shell;

/**
 * Root commands on another app's process and data.
 */
public class ProcessManage {
	private static ProcessManage instance;
	private final Context context;

	private ProcessManage(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized ProcessManage getInstance(Context context) {
		if (instance == null) {
			instance = new ProcessManage(context);
		}
		return instance;
	}

	public void amKillProcess(String packageName) {
		Shell.SU.run("am force-stop " + packageName);
	}

	/** Runs the command through busybox in the root shell. */
	public void useBusyExec(String command) {
		Shell.SU.run("busybox " + command);
	}

	public void clearUserData(String packageName) {
		Shell.SU.run("pm clear " + packageName);
	}

	/** The package's uid, or -1 when it is not installed. */
	public int getApplicationUid(String packageName) {
		try {
			return context.getPackageManager().getApplicationInfo(packageName, 0).uid;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}
}
