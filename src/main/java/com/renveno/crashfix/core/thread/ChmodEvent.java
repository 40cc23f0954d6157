/*
 * Changes a file's permission mode as root: remounts /system writable, then runs chmod with the
 * dto's mode and file through su, and reports code 1000 "no root" when su returns no output list.
 */
package com.renveno.crashfix.core.thread;

import android.content.Context;

import com.renveno.crashfix.core.libsuperuser.Shell;
import com.renveno.crashfix.model.Chmod;

import java.util.ArrayList;
import java.util.List;

public class ChmodEvent extends BaseEvent<Chmod> {

	private final Context context;

	public ChmodEvent(Context context, Chmod dto) {
		super(dto);
		this.context = context;
	}

	@Override
	EventStatus getEventType() {
		return EventStatus.CHMOD;
	}

	@Override
	public void run() {
		if(isTaskCanceled()){
			return;
		}

		startCallback(result);
		statusCallback(result);

		List<String> cmds = new ArrayList<String>();
		cmds.add("mount -o rw,remount /system");
		cmds.add("export LD_LIBRARY_PATH=/vendor/lib:/system/lib");
		cmds.add("chmod " + shellQuote(dto.getMode()) + " " + shellQuote(dto.getFile()));

		// A null list means su could not run; the command output itself is not inspected.
		List<String> rs = Shell.SU.run(cmds);
		if (rs == null) {
			result.setCode(1000);
			result.setMsg("no root");
			errorCallback(result);
		} else {
			endCallback(result);
		}
	}

	/**
	 * Wraps the value in single quotes and turns each ' into '\'' so it stays literal, e.g. a'b
	 * becomes 'a'\''b'; null becomes 'null'.
	 */
	private static String shellQuote(Object value) {
		return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
	}
}
