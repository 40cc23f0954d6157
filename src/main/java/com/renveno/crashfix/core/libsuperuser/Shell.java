/*
 * Each run starts a new su process, writes every command to its input and then an echo of an end
 * mark and exit, and reads its standard output to the end. Seeing the mark shows the shell ran the
 * whole script, so a refused or missing su gives null rather than an empty list. available builds
 * on run using the id command.
 */
package com.renveno.crashfix.core.libsuperuser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Runs commands in a root shell.
 */
public class Shell {

	public static class SU {
		private static final String END_MARK = "-shell-end-";

		/**
		 * Runs the commands in one su process; its output lines, or null when no root shell could
		 * be had.
		 */
		public static List<String> run(List<String> commands) {
			try {
				Process process = new ProcessBuilder("su").start();
				OutputStream in = process.getOutputStream();
				for (String command : commands) {
					in.write((command + "\n").getBytes("UTF-8"));
				}
				in.write(("echo " + END_MARK + "\nexit\n").getBytes("UTF-8"));
				in.flush();
				// Closing the input gives the shell an end of input, so the reading loop below can
				// finish.
				in.close();
				List<String> out = new ArrayList<String>();
				BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
				boolean ended = false;
				for (String line; (line = reader.readLine()) != null; ) {
					if (line.equals(END_MARK)) {
						ended = true;
					} else {
						out.add(line);
					}
				}
				process.waitFor();
				return ended ? out : null;
			} catch (Exception e) {
				return null;
			}
		}

		public static List<String> run(String command) {
			return run(Collections.singletonList(command));
		}

		/** Whether su gives a shell with uid 0. */
		public static boolean available() {
			List<String> out = run("id");
			return out != null && !out.isEmpty() && out.get(0).contains("uid=0");
		}
	}
}
