/*
 * Adds the dto's host lines to /etc/hosts as root, inside a block marked #MZW_HOSTS_START and
 * #MZW_HOSTS_END. run() calls modify(), which reads the current file, refuses when every requested
 * line is already present, and checks for root. On API 18+ it then appends the block through
 * RunDebugger shell commands; on older versions it rewrites the whole file with Java I/O between
 * chmod 777 and chmod 644. Failures map to result codes: 1999 for I/O, 1000 for no root, 1001 for
 * hosts already present.
 */
package com.renveno.crashfix.core.thread;

import android.content.Context;
import android.text.TextUtils;

import com.renveno.crashfix.core.exception.HostExistsException;
import com.renveno.crashfix.core.exception.NoRootException;
import com.renveno.crashfix.core.libsuperuser.Shell;
import com.renveno.crashfix.model.Host;
import com.renveno.crashfix.utils.RunDebugger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class HostEvent extends BaseEvent<Host> {
	private File file;
	private final Context mContext;
	/**
	 * Indices of the start and end marker lines found by the last makeNewHosts call, -1 when
	 * absent.
	 */
	private int start;
	private int end;

	public HostEvent(Context context, Host dto) {
		super(dto);
		this.mContext = context;
		this.file = new File("/etc/hosts");
	}

	@Override
	EventStatus getEventType() {
		return EventStatus.HOSTS;
	}

	@Override
	public void run() {
		if(isTaskCanceled()){
			return;
		}
		startCallback(result);
		statusCallback(result);
		try {
			modify();
		} catch (IOException e) {
			result.setCode(1999);
			result.setMsg(e.getMessage());
			errorCallback(result);
		} catch (NoRootException e) {
			result.setCode(1000);
			result.setMsg(e.getMessage());
			errorCallback(result);
		} catch (HostExistsException e) {
			result.setCode(1001);
			result.setMsg(e.getMessage());
			errorCallback(result);
		}
	}

	private void modify() throws IOException, HostExistsException, NoRootException {
		// A missing or unreadable file yields an empty list, so every requested host counts as
		// new.
		List<String> readlit = read();
		List<String> newHosts = new ArrayList<String>();
		String[] hosts = dto.getHosts();
		if (hosts == null || hosts.length == 0) {
			return;
		}

		if (readlit != null && readlit.containsAll(Arrays.asList(hosts))) {
			throw new HostExistsException("host already exists");
		}

		// Only lines absent from the file and non-empty go into newHosts, which the RunDebugger
		// path appends; the Java API path writes the full dto list instead.
		for (String host : hosts) {
			if ((readlit == null || !readlit.contains(host)) && !TextUtils.isEmpty(host)) {
				newHosts.add(host);
			}
		}

		// Root is checked after the duplicate test, so an already-present host reports 1001 even
		// without root.
		if (!Shell.SU.available()) {
			throw new NoRootException("no root");
		}
		if (onlyShellInjectionCanExecute()) {
			modifyHostsFileWithDebugger(newHosts);
		} else {
			modifyHostsFileWithJavaApi();
		}
	}

	private List<String> read() throws IOException {
		List<String> readlist = Collections.emptyList();
		if(file == null || !file.exists() || !file.canRead()){
			return readlist;
		}

		InputStreamReader in = new InputStreamReader(new FileInputStream(file));
		BufferedReader reader = new BufferedReader(in);
		readlist = new ArrayList<String>();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				readlist.add(line);
			}
		} finally {
			reader.close();
		}
		return readlist;
	}

	private void modifyHostsFileWithDebugger(List<String> newHosts) {
		if (newHosts == null || newHosts.isEmpty()) {
			return;
		}
		List<String> shells = new ArrayList<String>();
		shells.add("mount -o rw,remount /system");
		shells.add("chmod 777 /etc/hosts");
		// Each run appends a "#" line and a fresh marker block at the end of the file, after any
		// blocks left by earlier runs.
		shells.add("echo \"#\">>/etc/hosts");
		shells.add("echo \"#MZW_HOSTS_START\">>/etc/hosts");
		for (String host : newHosts) {
			// escape characters the shell would interpret inside double quotes
			String escaped = host.replace("\\", "\\\\").replace("\"", "\\\"")
					.replace("$", "\\$").replace("`", "\\`");
			shells.add("echo \"" + escaped + "\">>/etc/hosts");
		}
		shells.add("echo \"#MZW_HOSTS_END\">>/etc/hosts");
		shells.add("chmod 644 /etc/hosts");
		RunDebugger rd = new RunDebugger(mContext);
		rd.run(shells, 2);
		try {
			// Waits a fixed 2000 ms after handing the commands to RunDebugger before reporting
			// end.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		endCallback(result);
	}

	private void modifyHostsFileWithJavaApi() throws IOException, HostExistsException, NoRootException {
		List<String> chmodCmds = new ArrayList<String>();
		chmodCmds.add("mount -o rw,remount /system");
		chmodCmds.add("chmod 777 /etc/hosts");
		// Makes /etc/hosts world-writable so the app process, not root, can rewrite it below; a
		// null output means su was refused.
		List<String> out = Shell.SU.run(chmodCmds);
		if (out == null) {
			throw new NoRootException("no root");
		}

		// Re-read after chmod, since the file may not have been readable before.
		List<String> hostlist = read();
		List<String> newlist = makeNewHosts(hostlist);
		writeToFile("/etc/hosts", newlist);
		Shell.SU.run("chmod 644 /etc/hosts");
		endCallback(result);
	}

	private void writeToFile(String filename, List<String> newlist) throws IOException {
		// FileWriter truncates the file, so newlist must hold the complete file contents.
		BufferedWriter out = new BufferedWriter(new FileWriter(filename));
		for (String str : newlist) {
			out.write(str);
			out.newLine();
			out.flush();
		}
		out.close();
	}

	private List<String> makeNewHosts(List<String> readlist) throws HostExistsException {
		if (readlist == null) {
			readlist = new ArrayList<String>();
		}
		start = readlist.indexOf("#MZW_HOSTS_START");
		end = readlist.indexOf("#MZW_HOSTS_END");
		List<String> newlist = new ArrayList<String>();
		// With both markers in order, the lines between them are replaced, e.g. [localhost, START,
		// old, END, x] with start=1, end=3 and hosts [h] becomes [localhost, START, h, END, x].
		if (start != -1 && end != -1 && start < end) {
			for (int i = 0; i <= start; i++) {
				newlist.add(readlist.get(i));
			}
			String[] hosts = dto.getHosts();
			boolean exists = false;
			if (hosts != null && hosts.length != 0) {
				int count = 0;
				for (String host : hosts) {
					if (readlist.contains(host)) {
						count++;
					}
				}

				// Counts matches against the whole file, not just the block, so hosts present
				// anywhere count.
				if (count == hosts.length) {
					exists = true;
				}

				if (exists) {
					throw new HostExistsException("host already exists");
				}
				newlist.addAll(Arrays.asList(hosts));
				for (int i = end; i < readlist.size(); i++) {
					newlist.add(readlist.get(i));
				}
			} else {
				newlist = null;
			}
		} else {
			// Without a valid marker pair, a new block holding the hosts is placed before all
			// existing lines.
			newlist.add("#MZW_HOSTS_START");
			String[] hosts = dto.getHosts();
			if (hosts != null && hosts.length != 0) {
				newlist.addAll(Arrays.asList(hosts));
				newlist.add("#MZW_HOSTS_END");
				newlist.addAll(readlist);
			} else {
				newlist = null;
			}
		}
		return newlist;
	}

}
