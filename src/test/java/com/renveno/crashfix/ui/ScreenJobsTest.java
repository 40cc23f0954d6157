/*
 * Checks the screens around the scan under Robolectric: the login screen and its floating tip, the
 * uninstall screen with and without root, the main menu, and FloatingService paging through a list
 * of tips. Each test clicks a view, then reads the intents and services the app started through
 * the shared helpers. It idles the main looper before reading text that a click may change.
 */
package com.renveno.crashfix.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.renveno.crashfix.AppTestSupport;
import com.renveno.crashfix.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreenJobsTest extends AppTestSupport {

	@Test
	public void loginButtonsOpenTheAddAccountScreenWithTheTipAndSettingsOpens() {
		install(GMS, GSF, LOGIN, PLAY);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(android.R.id.button1).performClick();
		// Only the Google account type is offered, and the same click starts FloatingService with
		// the login tip as its content extra.
		Intent add = started(Settings.ACTION_ADD_ACCOUNT);
		assertArrayEquals(new String[] { "com.google" }, add.getStringArrayExtra(Settings.EXTRA_ACCOUNT_TYPES));
		Intent tip = shadowOf(app).getNextStartedService();
		assertEquals(FloatingService.class.getName(), tip.getComponent().getClassName());
		assertEquals(app.getString(R.string.mzw_gaccount_login), tip.getStringExtra("content"));
		login.findViewById(R.id.floatingButton).performClick();
		assertNotNull(started(Settings.ACTION_SETTINGS));

		savedScan(true, true, true, false);
		// Built after a saved scan, InstallActivity offers the login button, which opens the same
		// add-account screen.
		InstallActivity repair = Robolectric.buildActivity(InstallActivity.class).setup().get();
		assertTrue(texts(repair).contains(app.getString(R.string.mzw_btn_login)));
		repair.findViewById(R.id.button).performClick();
		assertNotNull(started(Settings.ACTION_ADD_ACCOUNT));
	}

	/**
	 * Shared setup of both uninstall tests: all four packages present, the screen built and its
	 * button clicked. Callers must wait, since the outcome comes after the click returns.
	 */
	private UninstallActivity uninstall() {
		install(GMS, GSF, LOGIN, PLAY);
		UninstallActivity uninstall = Robolectric.buildActivity(UninstallActivity.class).setup().get();
		uninstall.findViewById(R.id.button).performClick();
		return uninstall;
	}

	@Test
	public void uninstallAsRootRemovesThePackagesAndTicksTheRows() throws Exception {
		UninstallActivity uninstall = uninstall();
		waitFor("the uninstall's end", uninstall::isFinishing);
		for (String name : new String[] { GMS, GSF, LOGIN, PLAY }) {
			// Each package must appear in the phone log as a pm uninstall command with its name in
			// single quotes.
			assertTrue(phoneLog(), phoneLog().contains("pm uninstall '" + name + "'"));
		}
		UninstallAdapter rows = (UninstallAdapter) uninstall.listView.getAdapter();
		assertEquals(InstallAdapter.State.CHECKED, rows.getItem(1).getStateType());
		assertEquals(InstallAdapter.State.CHECKED, rows.getItem(2).getStateType());
	}

	@Test
	public void uninstallWithoutRootHandsEachPackageToTheSystemUninstaller() throws Exception {
		unroot();
		uninstall();
		// The list outlives each poll, so uninstallers found over several polls add up to four.
		// Comparing sets ignores the order in which they were asked.
		List<Uri> asked = new ArrayList<Uri>();
		waitFor("four uninstallers", () -> {
			for (Intent intent; (intent = started(Intent.ACTION_DELETE)) != null; ) {
				asked.add(intent.getData());
			}
			return asked.size() == 4;
		});
		assertEquals(new HashSet<Uri>(Arrays.asList(Uri.parse("package:" + PLAY), Uri.parse("package:" + LOGIN),
				Uri.parse("package:" + GSF), Uri.parse("package:" + GMS))), new HashSet<Uri>(asked));
	}

	@Test
	public void menuOpensAboutUninstallAndRatingAndAsksForUpdateAndFeedback() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(shadowOf(main).clickMenuItem(R.id.action_about));
		Intent about = started(AboutActivity.class);
		// The about screen, built from the intent the menu started, shows the app name followed by
		// version 1.0.
		assertTrue(texts(Robolectric.buildActivity(AboutActivity.class, about).setup().get())
				.contains(app.getString(R.string.app_name) + " 1.0"));
		assertTrue(shadowOf(main).clickMenuItem(R.id.action_uninstall));
		assertNotNull(started(UninstallActivity.class));
		assertTrue(shadowOf(main).clickMenuItem(R.id.action_score));
		assertEquals(Uri.parse("market://details?id=com.renveno.crashfix"), started(Intent.ACTION_VIEW).getData());
		// Update and feedback open nothing the test reads, so the test asserts only that each
		// click is handled.
		assertTrue(shadowOf(main).clickMenuItem(R.id.action_update));
		assertTrue(shadowOf(main).clickMenuItem(R.id.action_feeedback));
	}

	@Test
	public void floatingTipGoesNextBackAndCloses() {
		// Tips arrive as a JSON array in the data extra, and paging starts at the first item.
		Intent intent = new Intent(app, FloatingService.class).putExtra("data", "[\"第一步\",\"第二步\",\"第三步\"]");
		FloatingService tip = Robolectric.buildService(FloatingService.class, intent).create().startCommand(0, 1).get();
		shadowOf(Looper.getMainLooper()).idle();
		TextView content = tip.promptView.findViewById(R.id.mzw_content);
		TextView next = tip.promptView.findViewById(R.id.mzw_nextBtn);
		assertTrue(tip.isDisplay);
		assertEquals("第一步", content.getText().toString());
		// Two clicks reach the last of three items, where next is disabled; back returns to the
		// second item and enables next again.
		next.performClick();
		next.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("第三步", content.getText().toString());
		assertFalse(next.isEnabled());
		tip.promptView.findViewById(R.id.mzw_backBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("第二步", content.getText().toString());
		assertTrue(next.isEnabled());
		// a new, shorter list starts again at its first item
		tip.onStartCommand(new Intent(app, FloatingService.class).putExtra("data", "[\"甲\",\"乙\"]"), 0, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("甲", content.getText().toString());
		next.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("乙", content.getText().toString());
		tip.promptView.findViewById(R.id.mzw_close).performClick();
		assertFalse(tip.isDisplay);
	}
}
