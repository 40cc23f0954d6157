/*
 * Drives MainActivity under Robolectric through a scan and checks what follows: the rows, the
 * result saved through Profile and GGScanResult, and which screen opens next. Screens reached
 * after the scan depend on answers that AppServer computes from its data file, which it rereads on
 * every request.
 */
package com.renveno.crashfix.ui;

import android.content.Intent;
import android.os.Looper;

import com.renveno.crashfix.AppTestSupport;
import com.renveno.crashfix.R;
import com.renveno.crashfix.bean.GGScanResult;
import com.renveno.crashfix.bean.Profile;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScanJobsTest extends AppTestSupport {

	/**
	 * Waits until the result kept in Profile is marked checked. It tests for null first, since
	 * none may be stored yet. It then idles the main looper so work the scan posted has run before
	 * the caller reads the screen.
	 */
	private MainActivity scan() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.mzw_button).performClick();
		waitFor("the scan", () -> Profile.getScanResult(app) != null && Profile.getScanResult(app).isChecked());
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	@Test
	public void startShowsTheFourRowsAndTheButton() {
		List<String> texts = texts(Robolectric.buildActivity(MainActivity.class).setup().get());
		for (int row : new int[] { R.string.mzw_scan_gservice, R.string.mzw_scan_gplay, R.string.mzw_scan_gaccount,
				R.string.mzw_scan_gconnect, R.string.btn_scan }) {
			assertTrue(texts.toString(), texts.contains(app.getString(row)));
		}
	}

	@Test
	public void scanChecksEachRowSavesTheResultAndShowsItAgain() throws Exception {
		install(GMS, GSF, LOGIN);
		MainActivity main = scan();
		// With GMS, GSF and LOGIN but no PLAY and no account, only row 0 passes, and the saved
		// flags agree: gservice true, gplay and gaccount false.
		MainAdapter rows = (MainAdapter) main.listView.getAdapter();
		assertTrue(rows.getItem(0).pass);
		assertFalse(rows.getItem(1).pass || rows.getItem(2).pass);
		GGScanResult saved = GGScanResult.fromLocal(app);
		assertTrue(saved.isChecked() && saved.isKey_gservice() && !saved.isKey_gplay() && !saved.isKey_gaccount());

		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(texts(again).toString(), texts(again).contains(app.getString(R.string.mzw_btn_restart)));
		assertTrue(((MainAdapter) again.listView.getAdapter()).getItem(1).checked);
	}

	@Test
	public void faultsFetchThePlanAndOpenTheRepairScreen() throws Exception {
		addGoogleAccount();
		scan();
		waitFor("the repair screen", () -> started(InstallActivity.class) != null);
	}

	@Test
	public void onlyTheAccountMissingOpensTheLoginScreen() throws Exception {
		install(GMS, GSF, LOGIN, PLAY);
		scan();
		waitFor("the login screen", () -> started(LoginActivity.class) != null);
	}

	@Test
	public void noFaultsRunTheUpdateCheckAndOpenTheResultScreen() throws Exception {
		install(GMS, GSF, LOGIN, PLAY);
		addGoogleAccount();
		scan();
		Intent[] result = new Intent[1];
		waitFor("the result screen", () -> (result[0] = started(InstallActivity.class)) != null);
		// AppServer.update marks a package "1" when its held version code is above the posted one;
		// a package that is not posted counts as 0.
		assertTrue(result[0].getStringExtra(InstallActivity.LOCAL_UPDATE_EXTRA).contains("\"com.android.vending\":\"1\""));
		List<String> texts = texts(Robolectric.buildActivity(InstallActivity.class, result[0]).setup().get());
		assertTrue(texts.toString(), texts.contains(app.getString(R.string.mzw_uninstall_gplay_update)));
	}

	@Test
	public void aPlanlessAnswerShowsTheMatchFailureRows() throws Exception {
		File data = File.createTempFile("server", ".json");
		String held = new String(Files.readAllBytes(new File("stubs/server/data/server.json").toPath()), "UTF-8");
		// Lowers maxsdk from 35 to 30 in a copy. The replace needs the file's exact spacing, and
		// it leaves the copy unchanged when that text is absent.
		Files.write(data.toPath(), held.replace("\"maxsdk\": 35", "\"maxsdk\": 30").getBytes("UTF-8"));
		System.setProperty("crashfix.server.data", data.getPath());
		try {
			addGoogleAccount();
			scan();
			Intent[] repair = new Intent[1];
			waitFor("the repair screen", () -> (repair[0] = started(InstallActivity.class)) != null);
			// On API 35, AppServer.install finds 35 > 30 and answers with only a URL-encoded mode
			// message and no steps; the flag carries that message decoded.
			String flag = repair[0].getStringExtra(InstallActivity.LOCAL_INSTALL_FLAG_STRING_EXTRA);
			assertEquals("Android API 35 暂无安装包", flag);
			List<String> texts = texts(Robolectric.buildActivity(InstallActivity.class, repair[0]).setup().get());
			assertTrue(texts.toString(), texts.contains(app.getString(R.string.mzw_match_title, flag)));
		} finally {
			// Cleared in finally so later tests read the default data file even after a failed
			// assertion.
			System.clearProperty("crashfix.server.data");
		}
	}
}
