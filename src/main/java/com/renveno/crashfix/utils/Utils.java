/*
 * Static helpers used across the app: package-manager lookups, root shell commands through
 * Shell.SU, file checks and reads, intents that open screens or system apps, and a small reader
 * for an apk's binary manifest. In the reader, getPackageName unzips AndroidManifest.xml,
 * manifestPackage walks its chunks and collects the string pool, and poolString decodes each
 * entry. This lets getSystemPaths match system apks to a package without installing anything. The
 * class keeps no state.
 */
package com.renveno.crashfix.utils;

import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.renveno.crashfix.R;
import com.renveno.crashfix.bean.GGScanResult;
import com.renveno.crashfix.bean.SimpleAppInfo;
import com.renveno.crashfix.core.libsuperuser.Shell;
import com.renveno.crashfix.ui.FloatingService;
import com.renveno.crashfix.ui.InstallActivity;
import com.renveno.crashfix.ui.InstallAdapter;
import com.renveno.crashfix.ui.LoginActivity;
import com.renveno.crashfix.ui.MzwApplication;
import com.renveno.crashfix.ui.UninstallActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Utils {

	public static boolean checkAppInstalled(Context context, String packageName) {
		try {
			// Flag 0 asks for no extra data; only whether the lookup throws matters.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Whether the phone holds a Google account. */
	public static boolean checkAccount(Context context) {
		return AccountManager.get(context).getAccountsByType("com.google").length > 0;
	}

	public static boolean isAppRunning(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				// Compares against each running process's name, which equals the package name only
				// for an app's main process, so a process named package:suffix does not match.
				if (packageName.equals(process.processName)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Pings the host count times; 1 when it answered, 0 when not. */
	public static int ping(String host, int count) {
		try {
			// -c sets the number of echo requests and -w the deadline in seconds, both equal to
			// count; for example, count 3 sends up to three and gives up after 3 seconds.
			Process process = new ProcessBuilder("ping", "-c", String.valueOf(count), "-w", String.valueOf(count), host)
					.redirectErrorStream(true).start();
			// Allows two seconds past the ping deadline, then stops the process and counts it as
			// no answer.
			if (!process.waitFor(count + 2, TimeUnit.SECONDS)) {
				process.destroy();
				return 0;
			}
			// ping exits with 0 only when at least one reply came back.
			return process.exitValue() == 0 ? 1 : 0;
		} catch (Exception e) {
			return 0;
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No ConnectivityManager and no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isTablet(Context context) {
		// Masks out the size bits; the size constants rise with size, so large and xlarge screens
		// both count as tablets.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/** Puts the external storage for $sdcard and nothing for $nulls. */
	public static String replaceNullAndSdcard(String path) {
		if (path == null) {
			return null;
		}
		// Every occurrence of each placeholder is replaced, the sdcard one first, and then the
		// null one is removed; a path without either comes back unchanged.
		return path.replace(Constant.HOLDER_SDCARD, Environment.getExternalStorageDirectory().getAbsolutePath())
				.replace(Constant.HOLDER_NULL, "");
	}

	public static boolean exists(String path, long size) {
		// Checks size only, because a null md5 skips the hash.
		return exists(path, null, size);
	}

	/** Whether the file is there with that size, and that md5 when one is given. */
	public static boolean exists(String path, String md5, long size) {
		File file = new File(path);
		// Size is checked first, so a wrong length fails without reading the file.
		if (!file.isFile() || file.length() != size) {
			return false;
		}
		// A null or empty md5 passes on size alone. Otherwise it is compared, ignoring case, with
		// the file's hex digest, and an unreadable file's empty digest never matches a non-empty
		// md5.
		return TextUtils.isEmpty(md5) || md5.equalsIgnoreCase(md5(file));
	}

	private static String md5(File file) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				digest.update(buffer, 0, n);
			}
			in.close();
			// %032x pads with leading zeros to 32 hex digits, which BigInteger alone would drop;
			// for example, a digest starting with byte 0x0a gives "0a..." and not "a...".
			return String.format("%032x", new BigInteger(1, digest.digest()));
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The package name in an apk's binary AndroidManifest.xml: the package attribute of its first
	 * element; null when the file is no apk.
	 */
	public static String getPackageName(String apkPath) {
		try {
			// The path may hold the placeholders, so they are expanded first.
			ZipFile zip = new ZipFile(replaceNullAndSdcard(apkPath));
			try {
				ZipEntry entry = zip.getEntry("AndroidManifest.xml");
				if (entry == null) {
					return null;
				}
				byte[] manifest = readAll(zip.getInputStream(entry)).toByteArray();
				// Binary XML stores its numbers little-endian, so the buffer is set to that order
				// before any read.
				return manifestPackage(ByteBuffer.wrap(manifest).order(ByteOrder.LITTLE_ENDIAN));
			} finally {
				zip.close();
			}
		} catch (Exception e) {
			// Any failure, including a missing file or a malformed manifest, gives null.
			return null;
		}
	}

	private static String manifestPackage(ByteBuffer xml) {
		List<String> strings = new ArrayList<String>();
		// The short at offset 2 is the file header's size, so the walk starts at the first chunk
		// after it. Each chunk's total size sits at its offset 4 and moves the walk on to the next
		// chunk.
		for (int chunk = xml.getShort(2); chunk < xml.limit(); chunk += xml.getInt(chunk + 4)) {
			// Masked so the 16-bit type reads as unsigned.
			int type = xml.getShort(chunk) & 0xffff;
			if (type == 0x0001) { // string pool
				// Reads the pool's string count at offset 8, its flags at 16 and the start of its
				// string data at 20. The per-string offsets follow the 28-byte pool header.
				int count = xml.getInt(chunk + 8);
				boolean utf8 = (xml.getInt(chunk + 16) & 0x100) != 0;
				int stringsStart = chunk + xml.getInt(chunk + 20);
				for (int i = 0; i < count; i++) {
					strings.add(poolString(xml, stringsStart + xml.getInt(chunk + 28 + i * 4), utf8));
				}
			} else if (type == 0x0102) { // start element
				// The attributes begin at the start offset, given by the short at 24, counted from
				// the end of the 16-byte node header. The shorts at 26 and 28 give the stride and
				// the number of attributes.
				int attributes = chunk + 16 + (xml.getShort(chunk + 24) & 0xffff);
				int size = xml.getShort(chunk + 26) & 0xffff;
				int attributeCount = xml.getShort(chunk + 28) & 0xffff;
				for (int i = 0; i < attributeCount; i++) {
					int attribute = attributes + i * size;
					// Each attribute holds its name's string index at offset 4 and its raw value's
					// index at offset 8, both pointing into the pool collected above.
					if ("package".equals(strings.get(xml.getInt(attribute + 4)))) {
						return strings.get(xml.getInt(attribute + 8));
					}
				}
				// Only the first element, the manifest root, is looked at; if it has no package
				// attribute, the result is null.
				return null;
			}
		}
		return null;
	}

	private static String poolString(ByteBuffer xml, int offset, boolean utf8) {
		if (utf8) {
			// A UTF-8 entry starts with its length in UTF-16 units, one byte or two when the top
			// bit is set, and that length is skipped; the byte length follows in the same form.
			offset += (xml.get(offset) & 0x80) != 0 ? 2 : 1;
			int length = xml.get(offset) & 0xff;
			if ((length & 0x80) != 0) {
				// A two-byte length joins the low seven bits of the first byte with the second;
				// for example, 0x81 0x04 gives 0x104, which is 260 bytes.
				length = ((length & 0x7f) << 8) | (xml.get(offset + 1) & 0xff);
				offset++;
			}
			byte[] bytes = new byte[length];
			for (int i = 0; i < length; i++) {
				// The bytes start one past offset, right after the last length byte.
				bytes[i] = xml.get(offset + 1 + i);
			}
			return new String(bytes, java.nio.charset.Charset.forName("UTF-8"));
		}
		// A UTF-16 entry starts with a 16-bit count of chars, and the chars begin two bytes later.
		int length = xml.getShort(offset) & 0xffff;
		char[] chars = new char[length];
		for (int i = 0; i < length; i++) {
			chars[i] = xml.getChar(offset + 2 + i * 2);
		}
		return new String(chars);
	}

	/** Removes an installed, non-system copy of the package before a new one goes in. */
	public static void uninstallOldApk(Context context, String packageName) {
		// Empty names, packages that are not installed and system apps are all left alone; only
		// the rest reach the root shell.
		if (!TextUtils.isEmpty(packageName) && checkAppInstalled(context, packageName)
				&& !isSystemApp(context, packageName)) {
			Shell.SU.run("pm uninstall " + packageName);
		}
	}

	/** Hands the apk to the system installer. */
	public static void installApkFromSystem(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		// NEW_TASK lets a context that is not an activity, such as a service or the application,
		// start the installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void installApp(Context context, String path) {
		// Only forwards to the system installer; no root shell is used.
		installApkFromSystem(context, path);
	}

	/** Hands the package to the system uninstaller. */
	public static void uninstallApkFromSystem(Context context, String packageName) {
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static boolean isSystemApp(Context context, String packageName) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
			// Updated system apps keep FLAG_SYSTEM, so they count as system apps too.
			return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** The installed package's apk, or null. */
	public static String getApkPath(Context context, String packageName) {
		try {
			// sourceDir is the base apk the package was installed from.
			return context.getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** The apks of that package under /system/app and /system/priv-app, in folders or not. */
	public static List<String> getSystemPaths(String packageName) {
		List<String> paths = new ArrayList<String>();
		for (String dir : new String[] { Constant.SYSTEM_APP, Constant.SYSTEM_PRIV_APP }) {
			// listFiles returns null for a missing or unreadable folder, and that folder is
			// skipped.
			File[] files = new File(dir).listFiles();
			if (files == null) {
				continue;
			}
			for (File file : files) {
				// Looks one level deep: an apk directly in the folder or inside one of its
				// subfolders.
				File[] apks = file.isDirectory() ? file.listFiles() : new File[] { file };
				for (File apk : apks == null ? new File[0] : apks) {
					// Each candidate apk's manifest is unzipped and parsed, so this reads every
					// apk in those folders.
					if (apk.getName().endsWith(".apk") && packageName.equals(getPackageName(apk.getPath()))) {
						paths.add(apk.getPath());
					}
				}
			}
		}
		return paths;
	}

	/** The installed version of the package; versioncode 0 when it is not installed. */
	public static JSONObject convert2JsonObject(Context context, String packageName) {
		JSONObject object = new JSONObject();
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			// The version code is stored as a string, not as a number.
			object.put(Constant.POST_PARAM_VERSION_CODE, String.valueOf(info.versionCode));
			// A null version name becomes empty, the same as in the not-installed case.
			object.put(Constant.POST_PARAM_VERSION_NAME, info.versionName == null ? "" : info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			object.put(Constant.POST_PARAM_VERSION_CODE, "0");
			object.put(Constant.POST_PARAM_VERSION_NAME, "");
		}
		return object;
	}

	/** The file's text, or null when it can't be read. */
	public static String getAllStringFromFile(String path) {
		try {
			// The whole file is decoded as UTF-8, and readAll closes the stream.
			return readAll(new FileInputStream(path)).toString("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/** Reads the stream to its end and closes it. */
	private static ByteArrayOutputStream readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Loops until read returns -1 at the end of the stream.
			for (int n; (n = in.read(buffer)) > 0; ) {
				bytes.write(buffer, 0, n);
			}
			return bytes;
		} finally {
			// Closing in finally covers both a normal end and a failed read.
			in.close();
		}
	}

	public static void savaDataToFile(String data, String path) {
		try {
			File file = new File(path);
			// Creates any missing parent folders first; the file is then overwritten, not appended
			// to.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			out.write(data.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			// Failures are only printed, and the caller is not told.
			e.printStackTrace();
		}
	}

	public static boolean haveRoot() {
		// Starts a new su process on every call; the answer is not cached.
		return Shell.SU.available();
	}

	public static void reboot() {
		// Goes through su, so without root nothing happens and the call simply returns.
		Shell.SU.run("reboot");
	}

	/** Opens the repair screen with the install plan, the match flag and the update answer. */
	public static void jumpInstallActivity(Context context, GGScanResult scanResult, String installJson,
			String flag, String updateStr) {
		// Unlike the system intents in this class, this one adds no NEW_TASK flag, so context has
		// to be an activity.
		Intent intent = new Intent(context, InstallActivity.class);
		intent.putExtra(InstallActivity.LOCAL_INSTALL_JSON_STRING_EXTRA, installJson);
		intent.putExtra(InstallActivity.LOCAL_INSTALL_FLAG_STRING_EXTRA, flag);
		intent.putExtra(InstallActivity.LOCAL_UPDATE_EXTRA, updateStr);
		context.startActivity(intent);
	}

	public static void jumpLoginActivity(Context context) {
		context.startActivity(new Intent(context, LoginActivity.class));
	}

	public static void jumpUninstallActivity(Context context) {
		context.startActivity(new Intent(context, UninstallActivity.class));
	}

	/** The system's add-account screen for a Google account. */
	public static void jumpGoogleLoginActivity(Context context) {
		Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT);
		// Limits the add-account screen to the same account type that checkAccount looks for.
		intent.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] { "com.google" });
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Shows the floating tip window with the given text. */
	public static void startFloatingService(Context context, String content) {
		Intent intent = new Intent(context, FloatingService.class);
		intent.putExtra("content", content);
		context.startService(intent);
	}

	/** The app's page in the store, to rate it. */
	public static void jumpBaiduScore(Context context) {
		// A market link opens whichever installed store handles it; if none does, startActivity
		// throws ActivityNotFoundException.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static boolean openApp(Context context, String packageName) {
		return AppUtils.startApplication(context, packageName);
	}

	/** Closes the app's screens and goes to the home screen. */
	public static void exitApp(Context context) {
		// Finishes the kept screens first and then brings the home screen forward; the process
		// itself is not ended here.
		MzwApplication.finishActivities();
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(home);
	}

	public static void showErrToast(Context context) {
		Toast.makeText(context, R.string.mzw_error_nonetwork, Toast.LENGTH_SHORT).show();
	}

	/** Checks the installed Google packages, account and connection again. */
	public static void updateInstallState(Context context) {
		InstallCheck.getInstance().check(context);
	}

	public static String getApplicationName(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		try {
			return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
		} catch (PackageManager.NameNotFoundException e) {
			// Falls back to the package name when the package is not installed.
			return packageName;
		}
	}

	/** Installed launchable user apps whose package name holds the given text. */
	public static List<SimpleAppInfo> fuzzyFindApk(Context context, final String packageName) {
		return AppUtils.getInstalledApps(context, new AppUtils.PackageFilter() {
			@Override
			public boolean accept(String name) {
				// A plain, case-sensitive substring test; for example, "maps" matches
				// "com.example.maps".
				return name.contains(packageName);
			}
		});
	}

	/** The GameLoft row, drawn by InstallAdapter.update with its install or open button. */
	public static void addPromotionItem(List<InstallAdapter.Item> datas, Context context) {
		// Added at the end of the list as an ordinary ITEM row in the INSTALL state.
		InstallAdapter.Item item = new InstallAdapter.Item(InstallAdapter.Item.ITEM);
		item.setTitle(GameLoftParames.getInstance(context).getName());
		item.setStateType(InstallAdapter.State.INSTALL);
		datas.add(item);
	}
}
