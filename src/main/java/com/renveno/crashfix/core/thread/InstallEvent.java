/*
 * Installs the dto's APK paths, filtered by which Google component InstallCheck reports as
 * missing. For each path the old package is uninstalled first, then all paths go to su as pm
 * install -r commands. When su gives no output, the same paths are opened one by one in the system
 * installer, in reverse order, while the executor is still running. Both paths finish with the end
 * callback, not the error callback.
 */
package com.renveno.crashfix.core.thread;

import android.content.Context;
import android.text.TextUtils;

import com.renveno.crashfix.core.libsuperuser.Shell;
import com.renveno.crashfix.model.Install;
import com.renveno.crashfix.utils.InstallCheck;
import com.renveno.crashfix.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class InstallEvent extends BaseEvent<Install> {

	private Context mContext;

	public InstallEvent(Context context, Install dto) {
		super(dto);
		this.mContext = context;
	}

	@Override
	EventStatus getEventType() {
		return EventStatus.INSTALL;
	}

	@Override
	public void run() {
		if (isTaskCanceled()) {
			return;
		}
		startCallback(result);
		statusCallback(result);

		List<String> installcmds = new ArrayList<String>();
		String[] pathsList = dto.getPaths();
		List<String> paths = Arrays.asList(pathsList);
		// An empty path array ends the event at once.
		if (paths == null || paths.size() == 0) {
			endCallback(result);
			return;
		}

		// NOPLAY keeps only paths ending in Play.apk and NOGSERVICE drops them, e.g. [GmsCore.apk,
		// Play.apk] becomes [null, Play.apk] under NOPLAY; nulled entries are skipped below.
		if (InstallCheck.getInstance().google == InstallCheck.GOOGLE.NOPLAY) {
			for (int i = 0; i < paths.size(); i++) {
				if (!paths.get(i).endsWith("Play.apk")) {
					paths.set(i, null);
				}
			}
		} else if (InstallCheck.getInstance().google == InstallCheck.GOOGLE.NOGSERVICE) {
			for (int i = 0; i < paths.size(); i++) {
				if (paths.get(i).endsWith("Play.apk")) {
					paths.set(i, null);
				}
			}
		}

		for (String path : paths) {
			if (TextUtils.isEmpty(path)) {
				continue;
			}
			Utils.uninstallOldApk(mContext, Utils.getPackageName(path));
			installcmds.add("pm install -r "
					+ shellQuote(Utils.replaceNullAndSdcard(path)));
		}
		final List<String> rs = Shell.SU.run(installcmds);
		if (rs == null) {
			// no root: fall back to the system installer, in reverse order
			Collections.reverse(paths);
			if (paths != null && paths.size() != 0) {
				for (String path : paths) {
					if (!TextUtils.isEmpty(path)
							&& SingleThreadExecutor.getInstance().isExecute()) {
						Utils.installApkFromSystem(mContext,
								Utils.replaceNullAndSdcard(path));
					}

				}
			}
		}
		endCallback(result);
	}

	/**
	 * Same single-quote escaping as ChmodEvent's, so spaces and quotes in a path stay literal.
	 */
	private static String shellQuote(String value) {
		return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
	}
}
