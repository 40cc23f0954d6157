/*
 * End-to-end tests of the repair screen. Each test sets the phone state through the base helpers,
 * builds InstallActivity and presses its button, then waits on the phone log, a dialog, started
 * intents or /etc/hosts. The paths covered are root and unrooted repair of missing Google apps,
 * cancel, connection repair through the hosts file or a VPN app, an update plan, a webview step,
 * and reopening the screen after a reboot.
 */
package com.renveno.crashfix.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;

import com.renveno.crashfix.AppTestSupport;
import com.renveno.crashfix.R;
import com.renveno.crashfix.core.thread.SingleThreadExecutor;
import com.renveno.crashfix.utils.InstallRestore;
import com.renveno.crashfix.utils.PrefUtils;
import com.renveno.crashfix.utils.UpdateCheck;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RepairJobsTest extends AppTestSupport {

	private String folder() {
		// Download folder the logged commands point at, e.g. <external
		// storage>/jaldara/com.renveno.crashfix/Play.apk.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/jaldara/com.renveno.crashfix";
	}

	/** The repair screen on a phone that has no Google apps (with an account), its repair pressed. */
	private InstallActivity repairWithoutGoogleApps() {
		addGoogleAccount();
		savedScan(false, false, true, true);
		InstallActivity repair = Robolectric.buildActivity(InstallActivity.class).setup().get();
		repair.findViewById(R.id.button).performClick();
		return repair;
	}

	private InstallAdapter.Item row(InstallActivity repair, String key) {
		// The list wraps its adapter in a HeaderViewListAdapter, so the InstallAdapter is
		// unwrapped; the result is null if no row has that key.
		InstallAdapter rows = (InstallAdapter) ((HeaderViewListAdapter) repair.listView.getAdapter()).getWrappedAdapter();
		for (InstallAdapter.Item item : rows.getDatas()) {
			if (key.equals(item.key)) {
				return item;
			}
		}
		return null;
	}

	@Test
	public void repairAsRootDownloadsUnzipsMovesInstallsAndPromptsTheReboot() throws Exception {
		InstallActivity repair = repairWithoutGoogleApps();
		// The reboot dialog is the last step, so by then the log holds the copy, the chmod and the
		// pm install; the install row is at 100 with an opaque title colour (alpha 0xFF), and the
		// reboot pref is true.
		waitFor("the reboot prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		String log = phoneLog();
		assertTrue(log, log.contains("cp '" + folder() + "/GmsCore.apk' '/system/priv-app/GmsCore.apk'"));
		assertTrue(log, log.contains("chmod 644 '/system/app/GoogleServicesFramework.apk'"));
		assertTrue(log, log.contains("pm install -r '" + folder() + "/Play.apk'"));
		assertEquals(100, row(repair, "install").progress);
		assertEquals(0xFF, Color.alpha(row(repair, "install").getTitleColor()));
		assertEquals(app.getString(R.string.mzw_reboot_tips),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue((Boolean) PrefUtils.getParam(app, "reboot", false));
	}

	@Test
	public void repairWithoutRootHandsPlayToTheSystemInstaller() throws Exception {
		unroot();
		repairWithoutGoogleApps();
		Intent[] installer = new Intent[1];
		// A one-element array lets the lambda keep the matched intent, because started() pops it
		// and locals captured by a lambda must be effectively final.
		waitFor("the system installer", () -> (installer[0] = started(Intent.ACTION_VIEW)) != null);
		assertEquals(Uri.fromFile(new File(folder(), "Play.apk")), installer[0].getData());
		assertEquals("application/vnd.android.package-archive", installer[0].getType());
	}

	@Test
	public void cancelStopsTheRemainingSteps() throws Exception {
		InstallActivity repair = repairWithoutGoogleApps();
		// After the first copy starts, the same button is pressed again as cancel; 1.5 s later no
		// pm install may appear, the executor is off and the button shows the repair text again.
		waitFor("the move", () -> phoneLog().contains("cp '"));
		repair.findViewById(R.id.button).performClick();
		Thread.sleep(1500);
		assertFalse(phoneLog().contains("pm install"));
		assertFalse(SingleThreadExecutor.getInstance().isExecute());
		assertTrue(texts(repair).contains(app.getString(R.string.mzw_btn_repair)));
	}

	/** The phone holds Google apps but no account, and Google can't be reached. */
	private InstallActivity connectionRepair() throws Exception {
		// All four Google packages are present and Google is blocked; the scan reports services
		// and Play present, connection and account missing.
		install(GMS, GSF, LOGIN, PLAY);
		block();
		savedScan(true, true, false, false);
		InstallActivity repair = Robolectric.buildActivity(InstallActivity.class).setup().get();
		repair.findViewById(R.id.button).performClick();
		return repair;
	}

	@Test
	public void connectionRepairAsRootWritesTheServersHostsIntoTheBlock() throws Exception {
		Path hosts = Paths.get("/etc/hosts");
		// Root here writes this machine's /etc/hosts, so the test runs inside restoringHosts and
		// polls until the block's end marker appears.
		restoringHosts(() -> {
			connectionRepair();
			waitFor("the hosts block", () -> {
				try {
					return new String(Files.readAllBytes(hosts), "UTF-8").contains("#MZW_HOSTS_END");
				} catch (Exception e) {
					// A failed read counts as not yet written, and polling goes on.
					return false;
				}
			});
			String written = new String(Files.readAllBytes(hosts), "UTF-8");
			assertTrue(written, written.contains("#MZW_HOSTS_START\n203.0.113.10 android.l.google.com\n"
					+ "203.0.113.11 android.clients.google.com\n203.0.113.12 play.googleapis.com\n#MZW_HOSTS_END"));
		});
	}

	@Test
	public void connectionRepairWithoutRootDownloadsInstallsAndOpensTheVpnApp() throws Exception {
		unroot();
		InstallActivity repair = connectionRepair();
		Intent[] installer = new Intent[1];
		waitFor("the VPN app's installer", () -> (installer[0] = started(Intent.ACTION_VIEW)) != null);
		assertTrue(installer[0].getData().getPath().endsWith("/jaldara/com.renveno.crashfix/fanqiangluyouqi.apk"));

		// The VPN app's installation is simulated: the package, a launcher activity with a
		// MAIN/LAUNCHER filter so a launch intent resolves, then PACKAGE_ADDED with a package: URI
		// sent from the activity.
		install("fq.router2");
		ComponentName vpn = new ComponentName("fq.router2", "fq.router2.MainActivity");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(vpn);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(vpn, launcher);
		repair.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:fq.router2")));
		Intent[] opened = new Intent[1];
		waitFor("the VPN app", () -> (opened[0] = started(Intent.ACTION_MAIN)) != null);
		assertEquals(vpn, opened[0].getComponent());
	}

	@Test
	public void updateShowsTheCodesAndItsButtonRunsThePlan() throws Exception {
		install(GMS, GSF, LOGIN, PLAY);
		addGoogleAccount();
		savedScan(true, true, true, true);
		// The update JSON gives per-package values in "data"; the screen must then show the
		// service and Play update texts and the update button.
		UpdateCheck.getInstance().setJsonThenConvert2Result(
				"{\"data\":{\"com.android.vending\":\"1\",\"com.google.android.gsf\":\"1\",\"com.google.android.gsf.login\":\"0\"}}");
		InstallActivity update = Robolectric.buildActivity(InstallActivity.class).setup().get();
		assertTrue(texts(update).containsAll(Arrays.asList(app.getString(R.string.mzw_uninstall_gservice_update),
				app.getString(R.string.mzw_uninstall_gplay_update), app.getString(R.string.mzw_btn_update))));
		update.findViewById(R.id.button).performClick();
		waitFor("the update's install", () -> phoneLog().contains("pm install -r '" + folder() + "/Play.apk'"));
	}

	@Test
	public void aWebviewStepOpensItsPage() throws Exception {
		InstallActivity repair = Robolectric.buildActivity(InstallActivity.class).setup().get();
		// No button is pressed: the activity's listener is registered, a single webview step is
		// loaded, and both execute flags, which freshApp turned off, are switched on before
		// executeEvents.
		InstallRestore.getInstance().registerListener(InstallActivity.class, repair.installListener);
		InstallRestore.getInstance().convertJson2Events(repair,
				"{\"data\":[{\"type\":\"webview\",\"url\":\"http://help.example/guide\"}]}", null);
		SingleThreadExecutor.getInstance().setExecute(true);
		InstallRestore.getInstance().setExecute(true);
		InstallRestore.getInstance().executeEvents();
		Intent[] page = new Intent[1];
		waitFor("the page", () -> (page[0] = started(WebViewActivity.class)) != null);
		// The WebViewActivity is built from the captured intent; its content's first child is the
		// WebView, which must have loaded the step's URL.
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page[0]).setup().get();
		WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://help.example/guide", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void afterTheRebootTheReceiverReopensTheRepairScreen() throws Exception {
		install(GSF, LOGIN, PLAY);
		savedScan(false, false, true, true);
		// The reboot pref is set as if a repair had asked for a reboot; after BOOT_COMPLETED the
		// screen must start and the flag must be cleared. The default of true means a missing key
		// would also fail.
		PrefUtils.setParam(app, "reboot", true);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		waitFor("the repair screen", () -> started(InstallActivity.class) != null);
		assertFalse((Boolean) PrefUtils.getParam(app, "reboot", true));
	}
}
