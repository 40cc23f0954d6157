/*
 * Tests the core.thread events one by one: each event gets a shared listener that appends status
 * messages, ends and error codes to heard, and every test compares the whole sequence. Most events
 * are run directly on the test thread. MvEvent runs on its own thread, which is interrupted once
 * its command batch shows up in the phone log. Phone state comes from the base class (root marker,
 * GOOGLE state on InstallCheck) and outcomes are read from files, the phone log and heard.
 */
package com.renveno.crashfix.core.thread;

import android.os.Environment;
import android.os.Looper;

import com.jaldara.libs.base.download.manager.domain.DownloadPaths;
import com.renveno.crashfix.AppTestSupport;
import com.renveno.crashfix.model.Download;
import com.renveno.crashfix.model.Host;
import com.renveno.crashfix.model.Install;
import com.renveno.crashfix.model.Mv;
import com.renveno.crashfix.model.MvPath;
import com.renveno.crashfix.utils.DMWrapper;
import com.renveno.crashfix.utils.DownloadItem;
import com.renveno.crashfix.utils.InstallCheck;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EventRulesTest extends AppTestSupport {
	/**
	 * JUnit creates a new test object per method, so each test starts with an empty list that
	 * collects the results of all its runs in order.
	 */
	private final List<String> heard = new ArrayList<String>();
	private final EventListener listener = new EventListener() {
		@Override
		public void onChangeStatus(EventResult result) {
			// Status results without a message are left out, so only named entries appear in the
			// expected lists.
			if (result.getMsg() != null) {
				heard.add("status " + result.getMsg());
			}
		}

		@Override
		public void onEnd(EventResult result) {
			heard.add("end");
		}

		@Override
		public void onError(EventResult result) {
			heard.add("error " + result.getCode());
		}
	};

	@Before
	public void executing() {
		SingleThreadExecutor.getInstance().setExecute(true);
	}

	/**
	 * The private field "file" is replaced so the event reads and writes the given file rather
	 * than its own.
	 */
	private HostEvent hostEvent(File hostsFile, String... hosts) {
		Host dto = new Host();
		dto.setHosts(hosts);
		HostEvent event = new HostEvent(app, dto);
		ReflectionHelpers.setField(event, "file", hostsFile);
		event.register(listener);
		return event;
	}

	@Test
	public void hostErrorsTellPresentHostsNoRootAndUnreadableFiles() throws Exception {
		File hosts = File.createTempFile("hosts", "");
		Files.write(hosts.toPath(), "127.0.0.1 localhost\n203.0.113.20 a.example\n".getBytes("UTF-8"));
		// Trace: a.example is already present, so error 1001; once unrooted, b.example is missing
		// but cannot be written, so 1000; a directory passed as the file cannot be read, so 1999.
		hostEvent(hosts, "203.0.113.20 a.example").run();
		unroot();
		hostEvent(hosts, "203.0.113.20 a.example", "203.0.113.21 b.example").run();
		hostEvent(hosts.getParentFile(), "203.0.113.21 b.example").run();
		assertEquals(List.of("error 1001", "error 1000", "error 1999"), heard);
	}

	@Test
	public void hostBlockTakesOnlyTheMissingHosts() throws Exception {
		Path etcHosts = Paths.get("/etc/hosts");
		restoringHosts(() -> {
			// The file already holds a.example, so only b.example goes into the marked block,
			// after a lone "#" line; afterwards others may not write the file.
			Files.write(etcHosts, "127.0.0.1 localhost\n203.0.113.20 a.example\n".getBytes("UTF-8"));
			hostEvent(etcHosts.toFile(), "203.0.113.20 a.example", "203.0.113.21 b.example").run();
			String written = new String(Files.readAllBytes(etcHosts), "UTF-8");
			assertTrue(written, written.endsWith("203.0.113.20 a.example\n#\n#MZW_HOSTS_START\n203.0.113.21 b.example\n#MZW_HOSTS_END\n"));
			assertEquals(List.of("end"), heard);
			assertFalse(Files.getPosixFilePermissions(etcHosts).contains(PosixFilePermission.OTHERS_WRITE));
		});
	}

	@Test
	public void upZipKeepsEntriesInsideItsFolderAndReportsAMissingZip() throws Exception {
		File folder = Files.createTempDirectory("zip").toFile();
		File zip = new File(folder, "in/gapps.zip");
		zip.getParentFile().mkdirs();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// "../escaped.apk" would resolve outside the zip's folder "in"; the assertions require
		// that the nested entry is extracted under "in" and that nothing lands one level up.
		for (String name : new String[] { "sub/", "sub/GmsCore.apk", "../escaped.apk" }) {
			out.putNextEntry(new ZipEntry(name));
			out.write(name.endsWith("/") ? new byte[0] : "apk".getBytes("UTF-8"));
			out.closeEntry();
		}
		out.close();
		UpZipEvent event = new UpZipEvent(zip.getPath());
		event.register(listener);
		event.run();
		assertTrue(new File(folder, "in/sub/GmsCore.apk").isFile());
		assertFalse(new File(folder, "escaped.apk").exists());

		UpZipEvent missing = new UpZipEvent(new File(folder, "none.zip").getPath());
		missing.register(listener);
		missing.run();
		// One end for the good zip; the missing zip gives an error 1999 and then an end.
		assertEquals(List.of("end", "error 1999", "end"), heard);
	}

	private String sdcard(String name) {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + name;
	}

	/** Moves GmsCore.apk and Play.apk under the given state; the phone log of its batch. */
	private String move(InstallCheck.GOOGLE google) throws Exception {
		// Sets the GOOGLE state and clears the log, so the returned log holds only this batch.
		InstallCheck.getInstance().google = google;
		new File(PHONE, "phone.log").delete();
		MvPath gms = new MvPath();
		gms.setSource("$sdcard/GmsCore.apk");
		gms.setDestination("/system/priv-app/GmsCore.apk");
		MvPath play = new MvPath();
		play.setSource("$sdcard/Play.apk");
		play.setDestination("/system/priv-app/Play.apk");
		Mv dto = new Mv();
		dto.setPaths(new MvPath[] { gms, play });
		// register returns the event, so it goes straight to the Thread; it runs on a separate
		// thread and is interrupted and joined, so no mover is still running when the next call
		// starts.
		Thread mover = new Thread(new MvEvent(app, dto).register(listener));
		mover.start();
		// The "su: rm -r" line counts as the end of the batch; the 300 ms after it let any later
		// lines reach the log.
		waitFor("the move batch", () -> phoneLog().contains("su: rm -r"));
		Thread.sleep(300);
		mover.interrupt();
		mover.join();
		return phoneLog();
	}

	@Test
	public void moveTakesOnlyPlayForNoPlayAndAllButPlayForNoServices() throws Exception {
		// NOPLAY copies only Play.apk and installs it with pm from its destination; NOGSERVICE
		// copies GmsCore.apk and leaves Play.apk alone. Each batch adds one end.
		String noPlay = move(InstallCheck.GOOGLE.NOPLAY);
		assertTrue(noPlay, noPlay.contains("cp '" + sdcard("Play.apk") + "' '/system/priv-app/Play.apk'"));
		assertTrue(noPlay.contains("pm install -r '/system/priv-app/Play.apk'"));
		assertFalse(noPlay.contains("GmsCore.apk"));
		String noServices = move(InstallCheck.GOOGLE.NOGSERVICE);
		assertTrue(noServices, noServices.contains("cp '" + sdcard("GmsCore.apk") + "' '/system/priv-app/GmsCore.apk'"));
		assertFalse(noServices.contains("Play.apk"));
		assertEquals(List.of("end", "end"), heard);
	}

	/**
	 * Overloads the base class's install(String...) by parameter type; it runs on the test thread
	 * with no listener.
	 */
	private String install(InstallCheck.GOOGLE google) {
		InstallCheck.getInstance().google = google;
		new File(PHONE, "phone.log").delete();
		Install dto = new Install();
		dto.setPaths(new String[] { "$sdcard/GmsCore.apk", "$sdcard/Play.apk" });
		new InstallEvent(app, dto).run();
		return phoneLog();
	}

	@Test
	public void installTakesOnlyPlayForNoPlayAndAllButPlayForNoServices() {
		String noPlay = install(InstallCheck.GOOGLE.NOPLAY);
		assertTrue(noPlay, noPlay.contains("pm install -r '" + sdcard("Play.apk") + "'"));
		assertFalse(noPlay.contains("GmsCore.apk"));
		String noServices = install(InstallCheck.GOOGLE.NOGSERVICE);
		assertTrue(noServices, noServices.contains("pm install -r '" + sdcard("GmsCore.apk") + "'"));
		assertFalse(noServices.contains("Play.apk"));
	}

	private UninstallEvent.UninstallPath entry(String pname, String path) {
		UninstallEvent.UninstallPath entry = new UninstallEvent.UninstallPath();
		entry.setPname(pname);
		entry.setPath(path);
		return entry;
	}

	private void uninstall(UninstallEvent.UninstallPath... entries) {
		UninstallEvent.Uninstall dto = new UninstallEvent.Uninstall();
		dto.setPaths(Arrays.asList(entries));
		UninstallEvent event = new UninstallEvent(app, dto);
		event.register(listener);
		event.run();
	}

	@Test
	public void uninstallReportsTheEntriesItRemovedAndPassesOverEmptyOnes() throws Exception {
		File a = File.createTempFile("gms", ".odex"), c = File.createTempFile("gsf", ".odex");
		// Entry b has an empty path and gets no status; a and c are deleted and reported in order,
		// then one end.
		uninstall(entry("com.example.a", a.getPath()), entry("com.example.b", ""), entry("com.example.c", c.getPath()));
		assertFalse(a.exists() || c.exists());
		// An empty list still ends once; unrooted, d's file is kept and only an end is heard.
		uninstall();
		unroot();
		File kept = File.createTempFile("play", ".odex");
		uninstall(entry("com.example.d", kept.getPath()));
		assertTrue(kept.exists());
		assertEquals(List.of("status com.example.a", "status com.example.c", "end", "end", "end"), heard);
	}

	@Test
	public void downloadCountsOnlyItsOwnItems() throws Exception {
		File folder = Files.createTempDirectory("download").toFile();
		Download dto = new Download();
		// The URL is expected to fail, producing error code 0.
		dto.setUrl("http://download.example/apk/none.apk");
		dto.setSavepath(folder.getPath());
		DownloadEvent event = new DownloadEvent(app, dto);
		event.register(listener);
		event.run();
		Thread.sleep(5);
		// another download of the same item class completes while the failed event is registered
		DownloadItem other = new DownloadItem();
		DownloadPaths paths = new DownloadPaths();
		paths.setUrl("http://download.example/apk/fanqiangluyouqi.apk");
		other.setRequestPath(paths);
		other.setSavePath(new File(folder, "other.apk").getPath());
		// A second item, started directly on the same download manager, completes while the failed
		// event is still registered.
		DMWrapper.getInstance().getDownloadManager().start(other);
		// The 500 ms and the idle after the wait let any late callbacks arrive; heard must still
		// hold only the error, so the other item's completion never reached this event.
		waitFor("both downloads", () -> !heard.isEmpty() && new File(folder, "other.apk").length() > 0);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("error 0"), heard);
	}
}
