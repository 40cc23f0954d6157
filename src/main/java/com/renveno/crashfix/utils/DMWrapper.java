/*
 * Lazily built, process-wide wrapper that sets up the shared download manager for DownloadItem
 * records. The private constructor registers the item class, the save-path creator, the database
 * path from Constant.dbsavepath and a logging listener. init(Context) then finishes setup on a
 * background thread. getDownloadManager returns the manager whether or not init has completed.
 */
package com.renveno.crashfix.utils;

import android.content.Context;
import android.os.Environment;

import com.jaldara.libs.base.download.DownloadManager;
import com.jaldara.libs.base.download.TaskStatus;
import com.jaldara.libs.base.download.manager.DownloadWraperListener;
import com.jaldara.libs.base.download.manager.creator.SavePathCreator;
import com.jaldara.libs.core.logger.Logger;

import java.io.File;

public class DMWrapper {

    private volatile static DMWrapper INSTANCE = null;

    DownloadManager instance;

    public static class SavePathCreatorImpl implements SavePathCreator {

        @Override
        public String getDownalodBasePath() {
            // Falls back to a fixed mount when external storage is missing. That fallback ends
            // with a slash, while getAbsolutePath results do not.
            String basepath;
            File externalfile = Environment.getExternalStorageDirectory();
            if (externalfile != null && externalfile.exists()) {
                basepath = externalfile.getAbsolutePath();
            } else {
                basepath = "/mnt/sdcard/";
            }

            return basepath;
        }

        @Override
        public String getSavePath(Object item) {
            // Only DownloadItem instances may arrive here, or the cast fails, and a null save path
            // fails at contains.
            DownloadItem downloadItem = (DownloadItem) item;
            String path = downloadItem.getSavePath();
            // map the legacy sdcard mount point onto the current external storage
            if (path.contains("/mnt/sdcard")) {
                // Every occurrence is replaced. For example, "/mnt/sdcard/game/x.zip" with storage
                // at "/storage/emulated/0" becomes "/storage/emulated/0/game/x.zip".
                path = path.replace("/mnt/sdcard", Environment.getExternalStorageDirectory().getAbsolutePath());
            }
            return path;
        }

        private static String getSuffix(String downloadKey) {
            return downloadKey.substring(downloadKey.lastIndexOf("."));
        }
    }

    private DMWrapper() {
        instance = DownloadManager.getInstance();
        instance.addClass(DownloadItem.class);
        instance.setPathCreator(new SavePathCreatorImpl());
        // All of this runs in the constructor, so it is already in place before any init call on
        // the instance.
        instance.setDatabasePath(Constant.dbsavepath);
        instance.registerListener(DownloadItem.class, new DownloadWraperListener() {
            @Override
            public void onStateChanged(TaskStatus status) {
                // Only state changes and progress are logged; the other callbacks do nothing.
                Logger.getLogger("download").d("onStateChanged:" + status.getStartTime());
            }

            @Override
            public void onDataChanged() {

            }

            @Override
            public void onProgress(TaskStatus status) {
                Logger.getLogger("download").d("progress:" + status.getPercent());


            }

            @Override
            public void onError(TaskStatus status) {
            }

            @Override
            public void onVCodeCall(String s, StringBuilder stringBuilder) {

            }
        });
    }

    /**
     * Returns immediately. Failures on the background thread are printed, and callers cannot tell
     * whether init finished.
     */
    public void init(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    instance.init(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public DownloadManager getDownloadManager() {
        return instance;
    }

    public static DMWrapper getInstance() {
        // Double-checked locking on the volatile field builds the wrapper once, even when several
        // threads make the first call at the same time.
        if (INSTANCE == null) {
            synchronized (DMWrapper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DMWrapper();
                }
            }
        }
        return INSTANCE;
    }
}
