package com.renveno.crashfix.core.thread;

import android.content.Context;
import android.text.TextUtils;

import com.jaldara.libs.core.logger.Logger;
import com.renveno.crashfix.core.libsuperuser.Shell;
import com.renveno.crashfix.model.Mv;
import com.renveno.crashfix.model.MvPath;
import com.renveno.crashfix.utils.InstallCheck;
import com.renveno.crashfix.utils.RunDebugger;
import com.renveno.crashfix.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Moves each source APK to its destination and sets permissions. The shell path runs one command
 * batch. The Java path copies with streams and then runs only chmod/pm commands as root.
 */
public class MvEvent extends BaseEvent<Mv> {

    private ArrayList<String> chmodCmds = new ArrayList<String>();
    private final Context context;

	public MvEvent(Context context, Mv dto) {
        super(dto);
        this.context = context;
	}

	/**
	 * A task that is already canceled returns before any callback. Error paths report through
	 * errorCallback and return without endCallback: code 1002 for I/O failures, 1999 for anything
	 * else. The move methods report the end themselves.
	 */
	@Override
	public void run() {
		if (isTaskCanceled()) {
			return;
		}

		startCallback(result);
		statusCallback(result);
		try {
            if (onlyShellInjectionCanExecute()) {
                mvByShellCp();
            } else {
                mvByJavaApiStream();
            }
        } catch (IOException e) {
            result.setCode(1002);
            result.setMsg(e.getMessage());
            errorCallback(result);
            return;
        } catch (Exception e) {
            result.setCode(1999);
            result.setMsg(e.getMessage());
            errorCallback(result);
            return;
        }
	}

    /**
     * Order matters: /system is remounted read-write and the app folders opened before any cp.
     * Each source is removed only after its cp command.
     */
    private void mvByShellCp() {
        RunDebugger debugger = new RunDebugger(context);
        ArrayList<String> cmds = new ArrayList<String>();
        cmds.add("mount -o rw,remount /system");

        MvPath[] paths = dto.getPaths();
        if (paths == null || paths.length == 0) {
            return;
        }

        List<MvPath> pathsList = new ArrayList<MvPath>();
        // NOPLAY keeps only destinations ending in Play.apk, NOGSERVICE keeps every other
        // destination, and any other state keeps all paths.
        if (InstallCheck.getInstance().google == InstallCheck.GOOGLE.NOPLAY) {
            for (MvPath path : paths) {
                if (path.getDestination().endsWith("Play.apk")) {
                    pathsList.add(path);
                }
            }

        } else if (InstallCheck.getInstance().google == InstallCheck.GOOGLE.NOGSERVICE) {
            for (MvPath path : paths) {
                if (!path.getDestination().endsWith("Play.apk")) {
                    pathsList.add(path);
                }
            }
        } else {
            pathsList.addAll(Arrays.asList(paths));
        }

        cmds.add("chmod 777 /system/app");
        cmds.add("chmod 777 /system/priv-app");
        // count is taken from all paths, not the filtered list, so the wait below covers every
        // requested path.
        int count = paths.length;

        for (MvPath mvPath : pathsList) {
            // Polled per path so that shutDownNow, which clears the flag, stops the loop before
            // the next file. The flag must be set true beforehand or nothing is moved.
            if (!SingleThreadExecutor.getInstance().isExecute()) {
                return;
            }

            Utils.uninstallOldApk(context, Utils.getPackageName(mvPath.getSource()));
            File srcFile = new File(Utils.replaceNullAndSdcard(mvPath.getSource()));
            File destFile = new File(mvPath.getDestination());
            cmds.add("cp " + shellQuote(srcFile.getAbsolutePath()) + " " + shellQuote(destFile.getAbsolutePath()));
            cmds.add("rm -r " + shellQuote(srcFile.getAbsolutePath()));

            if (mvPath.getDestination().contains("/system/app") || mvPath.getDestination().contains("/system/priv-app")) {
                cmds.add("chmod 644 " + shellQuote(mvPath.getDestination()));
                if (mvPath.getDestination().contains("Play.apk")) {
                    cmds.add("pm install -r " + shellQuote(mvPath.getDestination()));
                }
            }
        }
        debugger.run(cmds, count * 2);

        // Two seconds per command pair. For example, 3 paths give 3 * 2 * 2000 = 12000 ms of
        // waiting.
        try {
            Thread.sleep(count * 2 * 2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (!isTaskCanceled()) {
            endCallback(result);
        }
    }

    /**
     * The paths in dto are changed in place: each source is replaced by its normalized form before
     * sizes are summed.
     */
    private void mvByJavaApiStream() throws Exception {
        MvPath[] paths = dto.getPaths();
        if (paths == null || paths.length == 0) {
            return;
        }

        long totalLength = 0;
        for (MvPath path : paths) {
            String source = path.getSource();
            source = Utils.replaceNullAndSdcard(source);
            path.setSource(source);
            File file = new File(source);
            if (file.exists() && file.isFile()) {
                totalLength += file.length();
            }
        }

        Logger.getLogger("##mv").d("totallength" + totalLength);
        File system = new File("/system/app");
        // Stays 0 when /system/app is missing, so any non-empty source then takes the low-space
        // branch.
        long systemFreeSpace = 0;
        if (system.exists() && system.isDirectory()) {
            systemFreeSpace = system.getFreeSpace();
        }

        Logger.getLogger("##mv").d("systemFreeSpace" + systemFreeSpace);
        List<MvPath> pathsList = new ArrayList<MvPath>();
        // When space is short, Play.apk and GmsCore.apk sources are installed with pm install from
        // where they are instead of being copied.
        if (systemFreeSpace < totalLength) {
            for (MvPath path : paths) {
                String source = path.getSource();
                if (!TextUtils.isEmpty(source) && source.contains("Play.apk") || source.contains("GmsCore.apk")) {
                    // chmodCmds is a field, so commands gathered here and below build up across
                    // runs of the same instance.
                    chmodCmds.add("pm install " + shellQuote(source));
                    continue;
                }
                pathsList.add(path);
            }
        } else {
            pathsList.addAll(Arrays.asList(paths));
        }

        for (MvPath mvPath : pathsList) {
            if (!SingleThreadExecutor.getInstance().isExecute()) {
                return;
            }

            Utils.uninstallOldApk(context, Utils.getPackageName(mvPath.getSource()));
            Logger.getLogger("##mv").d("uninstall" + mvPath.getSource());
            File srcFile = new File(Utils.replaceNullAndSdcard(mvPath.getSource()));
            File destFile = new File(mvPath.getDestination());
            copyFile(srcFile, destFile);
            Logger.getLogger("##mv").d("copyFile" + mvPath.getSource());
            if (mvPath.getDestination().contains("/system/app") || mvPath.getDestination().contains("/system/priv-app")) {
                chmodCmds.add("chmod 644 " + shellQuote(mvPath.getDestination()));
                if (mvPath.getDestination().contains("Play.apk") || mvPath.getDestination().contains("GmsCore.apk")) {
                    chmodCmds.add("pm install -r " + shellQuote(mvPath.getDestination()));
                }
            }
        }

        if (chmodCmds != null && chmodCmds.size() != 0) {
            // A null result means no root shell was obtained. That reports code 1000, but
            // endCallback below still runs unless the task was canceled.
            List<String> run = Shell.SU.run(chmodCmds);
            if (run == null) {
                result.setCode(1000);
                result.setMsg("no root");
                errorCallback(result);
            }
        }

        if (!isTaskCanceled()) {
            endCallback(result);
        }
    }

	/**
	 * The input stream is closed even when copying throws. Failures arrive as exceptions, not as
	 * false.
	 */
	public static boolean copyFile(File srcFile, File destFile) throws Exception {
		boolean isSuccess = true;
		InputStream in = new FileInputStream(srcFile);
		try {
			isSuccess = copyToFile(in, destFile);
		} finally {
			in.close();
		}
		return isSuccess;
	}

	/**
	 * Any existing destination is deleted first, then overwritten. The data is flushed and synced
	 * before closing, and a failed sync is ignored.
	 */
	public static boolean copyToFile(InputStream inputStream, File destFile) throws Exception {
        if (destFile.exists()) {
            destFile.delete();
        }
        FileOutputStream out = new FileOutputStream(destFile.getAbsolutePath());
		try {
			byte[] buffer = new byte[4096];
			int bytesRead;
			// read returns -1 only at end of stream. With a 4096-byte buffer it never returns 0,
			// so the loop ends.
			while ((bytesRead = inputStream.read(buffer)) >= 0) {
				out.write(buffer, 0, bytesRead);
			}
		} finally {
			out.flush();
			try {
				out.getFD().sync();
			} catch (IOException e) {
			}
			out.close();
		}

		return true;
	}

	/**
	 * A null or missing file counts as deleted and returns true.
	 */
	public static boolean deleteFile(File file) {
		return file == null ? true : file.exists() ? file.delete() : true;
	}

	@Override
	EventStatus getEventType() {
		return EventStatus.MV;
	}

	/**
	 * Wraps the value in single quotes and turns each embedded quote into '\'' (close, escaped
	 * quote, reopen). For example, it's becomes 'it'\''s'.
	 */
	private static String shellQuote(String value) {
		return "'" + value.replace("'", "'\\''") + "'";
	}
}
