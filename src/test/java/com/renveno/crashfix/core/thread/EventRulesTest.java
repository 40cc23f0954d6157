package com.renveno.crashfix.core.thread;

import android.os.Environment;

import com.renveno.crashfix.AppTestSupport;
import com.renveno.crashfix.model.Host;
import com.renveno.crashfix.model.Install;
import com.renveno.crashfix.model.Mv;
import com.renveno.crashfix.model.MvPath;
import com.renveno.crashfix.utils.InstallCheck;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class EventRulesTest extends AppTestSupport {
	private final List<String> heard = new ArrayList<String>();
	private final EventListener listener = new EventListener() {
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
			Files.write(etcHosts, "127.0.0.1 localhost\n203.0.113.20 a.example\n".getBytes("UTF-8"));
			hostEvent(etcHosts.toFile(), "203.0.113.20 a.example", "203.0.113.21 b.example").run();
			String written = new String(Files.readAllBytes(etcHosts), "UTF-8");
			assertTrue(written, written.endsWith("203.0.113.20 a.example\n#\n#MZW_HOSTS_START\n203.0.113.21 b.example\n#MZW_HOSTS_END\n"));
			assertEquals(List.of("end"), heard);
		});
	}

	@Test
	public void upZipKeepsEntriesInsideItsFolderAndReportsAMissingZip() throws Exception {
		File folder = Files.createTempDirectory("zip").toFile();
		File zip = new File(folder, "in/gapps.zip");
		zip.getParentFile().mkdirs();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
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
		assertEquals(List.of("end", "error 1999", "end"), heard);
	}

	private String sdcard(String name) {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + name;
	}

	/** Moves GmsCore.apk and Play.apk under the given state; the phone log of its batch. */
	private String move(InstallCheck.GOOGLE google) throws Exception {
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
		Thread mover = new Thread(new MvEvent(app, dto));
		mover.start();
		waitFor("the move batch", () -> phoneLog().contains("su: rm -r"));
		Thread.sleep(300);
		mover.interrupt();
		mover.join();
		return phoneLog();
	}

	@Test
	public void moveTakesOnlyPlayForNoPlayAndAllButPlayForNoServices() throws Exception {
		String noPlay = move(InstallCheck.GOOGLE.NOPLAY);
		assertTrue(noPlay, noPlay.contains("cp '" + sdcard("Play.apk") + "' '/system/priv-app/Play.apk'"));
		assertTrue(noPlay.contains("pm install -r '/system/priv-app/Play.apk'"));
		assertFalse(noPlay.contains("GmsCore.apk"));
		String noServices = move(InstallCheck.GOOGLE.NOGSERVICE);
		assertTrue(noServices, noServices.contains("cp '" + sdcard("GmsCore.apk") + "' '/system/priv-app/GmsCore.apk'"));
		assertFalse(noServices.contains("Play.apk"));
	}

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
}
