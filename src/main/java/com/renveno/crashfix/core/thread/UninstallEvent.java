package com.renveno.crashfix.core.thread;

import android.content.Context;
import android.text.TextUtils;

import com.renveno.crashfix.core.libsuperuser.Shell;
import com.renveno.crashfix.utils.RunDebugger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Removes packages under /data/app with pm uninstall, and deletes other paths as files.
 */
public class UninstallEvent extends BaseEvent<UninstallEvent.Uninstall> {


    private Context mContext;

    public UninstallEvent(Context context, Uninstall dto) {
        super(dto);
        this.mContext = context;
    }

    @Override
    public void run() {
        if (isTaskCanceled()) {
            return;
        }

        startCallback(result);
        statusCallback(result);
        // Empty paths end at once; an entry with an empty path is passed over.
        if (onlyShellInjectionCanExecute()) {
            List<String> cmds = new ArrayList<String>();
            cmds.add("mount -o rw,remount /system");

            List<UninstallPath> paths = dto.getPaths();
            if (paths == null || paths.isEmpty()) {
                endCallback(result);
                return;
            }


            for (UninstallPath path : paths) {
                if (TextUtils.isEmpty(path.getPath())) {
                    continue;
                }

                if (path.getPath().startsWith("/data/app")) {
                    cmds.add("pm uninstall " + shellQuote(path.getPname()));
                } else {
                    File file = new File(path.getPath());
                    cmds.add("rm -r " + shellQuote(file.getAbsolutePath()));
                }
            }

            RunDebugger debugger = new RunDebugger(mContext);
            // All commands go in one batch. The first is always the /system remount.
            debugger.run(cmds, cmds.size() * 2);

            try {
                // One second per unit, doubled. For example, a remount plus 2 removals is 3
                // commands, giving 6000 ms.
                Thread.sleep(cmds.size() * 2 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }

            // One status report per processed entry that is gone, carrying its package name.
            for (UninstallPath path : paths) {
                if (!TextUtils.isEmpty(path.getPath()) && !new File(path.getPath()).exists()) {
                    EventResult eventResult = new EventResult();
                    eventResult.setStatus(EventStatus.UNINSTALL);
                    eventResult.setMsg(path.getPname());
                    statusCallback(eventResult);
                }
            }

        } else {

            List<String> run;
            List<UninstallPath> paths = dto.getPaths();
            if (paths == null || paths.isEmpty()) {
                endCallback(result);
                return;
            }

            for (UninstallPath path : paths) {
                if (TextUtils.isEmpty(path.getPath())) {
                    continue;
                }

                if (path.getPath().startsWith("/data/app")) {
                    run = Shell.SU.run("pm uninstall " + shellQuote(path.getPname()));
                } else {
                    File file = new File(path.getPath());
                    File parentFile = file.getParentFile();
                    // Remounts only when the parent exists and is read-only. A null result (no
                    // root shell) ends the event without endCallback.
                    if (parentFile.exists() && !parentFile.canWrite()) {
                        run = Shell.SU.run("mount -o rw,remount /system");
                        if (run == null) {
                            return;
                        }
                    }
                    Shell.SU.run("rm -r " + shellQuote(file.getAbsolutePath()));
                }

                // One status report per processed entry, carrying its package name.
                EventResult eventResult = new EventResult();
                eventResult.setStatus(EventStatus.UNINSTALL);
                eventResult.setMsg(path.getPname());
                statusCallback(eventResult);
            }
        }

        endCallback(result);
    }

    @Override
    EventStatus getEventType() {
        return EventStatus.UNINSTALL;
    }

    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    public static class Uninstall {
        List<UninstallPath> paths;

        public List<UninstallPath> getPaths() {
            return paths;
        }

        public void setPaths(List<UninstallPath> paths) {
            this.paths = paths;
        }
    }

    public static class UninstallPath {
        String pname;
        String path;

        public String getPname() {
            return pname;
        }

        public void setPname(String pname) {
            this.pname = pname;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }


    public interface UninstallCallback {
        void complete();
    }
}
