/*
 * Base for the Robolectric tests of the app: the test server starts once per class, and before
 * each test the app's singletons, static caches and open activities are cleared and the shared
 * phone folder is emptied of its log and marker files. Subclasses then set the phone's state
 * through the helpers: packages, a Google account, the "unrooted" and "blocked" markers, and a
 * saved scan. They drive the app and check the result through the phone log of issued shell
 * commands, the started-activity queue and the visible texts. waitFor is what lets background work
 * post its results to the main looper and be seen.
 */
package com.renveno.crashfix;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renveno.crashfix.bean.GGScanResult;
import com.renveno.crashfix.bean.Profile;
import com.renveno.crashfix.core.thread.SingleThreadExecutor;
import com.renveno.crashfix.stubs.AppServer;
import com.renveno.crashfix.ui.InstallActivity;
import com.renveno.crashfix.ui.MzwApplication;
import com.renveno.crashfix.utils.GameLoftParames;
import com.renveno.crashfix.utils.InstallCheck;
import com.renveno.crashfix.utils.InstallRestore;
import com.renveno.crashfix.utils.UpdateCheck;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app as it starts on a fresh phone, with the server and phone stand-ins up.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
	/**
	 * Package names that install() and the tests use to make the Google apps present on the phone.
	 */
	public static final String GMS = "com.google.android.gms", GSF = "com.google.android.gsf",
			LOGIN = "com.google.android.gsf.login", PLAY = "com.android.vending";
	/**
	 * Folder named by the PHONE_DIR environment variable, shared by every test; freshApp creates
	 * it if needed and removes phone.log and the markers each time.
	 */
	protected static final File PHONE = new File(System.getenv("PHONE_DIR"));
	protected Application app;

	/**
	 * Runs once per test class, so all tests of a class share one server.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		AppServer.start();
	}

	@Before
	public void freshApp() {
		app = RuntimeEnvironment.getApplication();
		// Shuts the executor down and turns InstallRestore off before the statics are cleared, so
		// work left over from the previous test stops first.
		SingleThreadExecutor.getInstance().shutDownNow();
		InstallRestore.getInstance().setExecute(false);
		// Statics outlive a single test in the same JVM, so these are nulled to keep one test's
		// scan, lists and singletons from leaking into the next.
		for (String field : new String[] { "scanResultPath", "scanResult", "checkApplist" }) {
			ReflectionHelpers.setStaticField(Profile.class, field, null);
		}
		ReflectionHelpers.setStaticField(InstallCheck.class, "INSTANCE", null);
		ReflectionHelpers.setStaticField(UpdateCheck.class, "INSTANCE", null);
		ReflectionHelpers.setStaticField(GameLoftParames.class, "INSTANCE", null);
		InstallActivity.isDisplay = false;
		MzwApplication.finishActivities();
		// mkdirs comes first so the folder exists; deleting a file that is not there just returns
		// false.
		PHONE.mkdirs();
		for (String name : new String[] { "phone.log", "unrooted", "blocked" }) {
			new File(PHONE, name).delete();
		}
	}

	/** Installs the packages, as user apps, version code 1. */
	protected void install(String... packages) {
		// No ApplicationInfo flags are set, so FLAG_SYSTEM is absent; sourceDir follows the
		// pattern, e.g. /data/app/com.android.vending-1/base.apk.
		for (String name : packages) {
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			info.versionCode = 1;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = name;
			info.applicationInfo.sourceDir = "/data/app/" + name + "-1/base.apk";
			shadowOf(app.getPackageManager()).installPackage(info);
		}
	}

	protected void addGoogleAccount() {
		// The account type "com.google" is what lets lookups of Google accounts by type find it.
		shadowOf(AccountManager.get(app)).addAccount(new Account("someone@gmail.com", "com.google"));
	}

	protected void unroot() throws Exception {
		// The marker stays only until the next freshApp deletes it; createNewFile does nothing if
		// the file already exists.
		new File(PHONE, "unrooted").createNewFile();
	}

	/** Google can't be pinged from the phone. */
	protected void block() throws Exception {
		new File(PHONE, "blocked").createNewFile();
	}

	protected String phoneLog() {
		try {
			// Any failure, including a missing log, yields "", so contains() checks in the tests
			// fail instead of throwing.
			return new String(Files.readAllBytes(new File(PHONE, "phone.log").toPath()), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** A finished scan saved as the app saves it. */
	protected GGScanResult savedScan(boolean service, boolean play, boolean connect, boolean account) {
		// The scan is handed to Profile first and its four flags set after, in the order services,
		// Play, connection, account; setChecked(true) marks it finished.
		GGScanResult scan = new GGScanResult();
		Profile.setScanResult(app, scan);
		scan.setKey_gservice(service);
		scan.setKey_gplay(play);
		scan.setKey_gconnect(connect);
		scan.setKey_gaccount(account);
		scan.setChecked(true);
		return scan;
	}

	/**
	 * Unlike Runnable, run() may throw checked exceptions, so test lambdas can do file I/O
	 * directly.
	 */
	public interface Body {
		void run() throws Exception;
	}

	/** Runs the body, then puts /etc/hosts back as it was (the phone stand-in's root writes this machine's). */
	protected static void restoringHosts(Body body) throws Exception {
		Path hosts = Paths.get("/etc/hosts");
		// Content and POSIX mode are read before the body runs; the finally block writes both back
		// even when an assertion in the body fails.
		byte[] before = Files.readAllBytes(hosts);
		Set<PosixFilePermission> mode = Files.getPosixFilePermissions(hosts);
		try {
			body.run();
		} finally {
			Files.write(hosts, before);
			Files.setPosixFilePermissions(hosts, mode);
		}
	}

	/** Runs the main looper until the condition holds, for 40 s at most. */
	protected void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// Deadline of 40000 ms; each pass first runs the tasks posted to the main looper, so
		// results that background threads post there become visible before the check, then waits
		// 50 ms (about 800 passes at most).
		long end = System.currentTimeMillis() + 40000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what);
	}

	/** The next activity started of that class (others started before it are passed over), or null. */
	protected Intent started(Class<?> screen) {
		// Intents are popped from the queue as they are read, so any earlier intents of other
		// classes are lost, and the next call starts after the match; intents with no component
		// are skipped.
		for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
				return intent;
			}
		}
		return null;
	}

	/** The next started activity with that action, or null. */
	protected Intent started(String action) {
		// Consumes the queue the same way; an intent with a null action never matches, since
		// equals(null) is false.
		for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
			if (action.equals(intent.getAction())) {
				return intent;
			}
		}
		return null;
	}

	/** The visible texts of the screen, in layout order. */
	protected static List<String> texts(Activity activity) {
		// The looper is idled first so that pending text and visibility updates are applied before
		// the views are read.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	/**
	 * Depth-first in child order; an invisible or gone view hides its whole subtree, and TextViews
	 * with empty text are left out.
	 */
	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
