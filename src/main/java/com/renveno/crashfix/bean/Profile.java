/*
 * Static holder for app-wide state: the scan-result file path, which is built once, and a cached
 * GGScanResult. It also keeps two counters stored through PrefUtils and a cached list of installed
 * apps matched against a fixed package name. Each cache is a plain static field filled on first
 * use. reFindCheckApplist clears the app list so the next lookup searches again.
 */
package com.renveno.crashfix.bean;

import android.content.Context;

import com.renveno.crashfix.utils.PrefUtils;
import com.renveno.crashfix.utils.Utils;

import java.io.File;
import java.util.List;

public class Profile {

	private static Profile profile = new Profile();

	public Profile getInstance() {
		return profile;
	}

	private Profile() {

	}

	private static String scanResultPath = null;
	public static final boolean GoogleService_NeddCheckGMS = false;

	private static final String ScanResult_SavaName = "scanresult.data";

	/**
	 * Computed once and reused for any later Context; the files directory is created first so the
	 * file can be written there.
	 */
	public static String getScanResultPath(Context context) {
		if (scanResultPath == null) {
			File file = context.getFilesDir();
			file.mkdirs();
			file = new File(file, ScanResult_SavaName);
			scanResultPath = file.getAbsolutePath();
		}
		return scanResultPath;
	}

	private static GGScanResult scanResult = null;

	public static GGScanResult getScanResult(Context context) {
		// The file is read only when nothing is cached, and a null result from fromLocal is not
		// kept, so a later call reads the file again.
		if (scanResult == null) {
			scanResult = GGScanResult.fromLocal(context);
		}
		return scanResult;
	}

	public static void setScanResult(Context context, GGScanResult srt) {
		scanResult = srt;
		// setContext is called on srt directly, so srt must not be null.
		scanResult.setContext(context);
		File file = new File(getScanResultPath(context));
		file.deleteOnExit();
	}

	public static final int FixCountCanShowRepot = 2;

	private static final boolean CheckApp = false;
	private static final String CheckAppPackageName = "com.supercell.clashofclans";

	private static List<SimpleAppInfo> checkApplist;

	public static boolean isCheckApp() {
		return CheckApp;
	}

	public static String getCheckAppPackageName() {
		return CheckAppPackageName;
	}

	private static final String FIX_COUNT = "StartCount";

	public static int getFixCount(Context context) {
		return (Integer) PrefUtils.getParam(context, FIX_COUNT, 0);
	}

	public static void fixCount(Context context) {
		// Read-then-write: with nothing stored the count starts at 0, so the first call stores 1.
		PrefUtils.setParam(context, FIX_COUNT, getFixCount(context) + 1);
	}

	private static final String INTER_COUNT = "InterCount";

	public static int getInterCount(Context context) {
		return (Integer) PrefUtils.getParam(context, INTER_COUNT, 0);
	}

	public static void interCount(Context context) {
		int count = getInterCount(context);
		setInterCount(context, count + 1);
	}

	public static void setInterCount(Context context, int count) {
		PrefUtils.setParam(context,INTER_COUNT,count);
	}

	public static List<SimpleAppInfo> findCheckApplist(Context context) {
		if (checkApplist == null) {
			checkApplist = Utils.fuzzyFindApk(context, getCheckAppPackageName());
		}
		return checkApplist;
	}

	public static List<SimpleAppInfo> reFindCheckApplist(Context context) {
		checkApplist = null;
		return findCheckApplist(context);
	}

}
