/*
 * Download task record that the download manager stores through ORMLite and reads back through the
 * Downloadable accessors. Each annotated field becomes a column. The accessors only get and set
 * fields, with no checks or derived values.
 */
package com.renveno.crashfix.utils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.jaldara.libs.base.download.manager.Downloadable;
import com.jaldara.libs.base.download.manager.domain.DownloadPaths;

public class DownloadItem implements Downloadable {

    /**
     * Marked as the id column without generation, so the caller must assign a distinct id before
     * the record is saved. ORMLite treats a reused id as the same row.
     */
    @DatabaseField(id = true)
    private long id;
    @DatabaseField
    String packagename;
    @DatabaseField
    int taskType;
    /**
     * Read by SavePathCreatorImpl.getSavePath, which rewrites the legacy sdcard prefix to the
     * current external storage path.
     */
    @DatabaseField
    String savePath;
    /**
     * Stored as serialized bytes, so DownloadPaths must be Serializable, and changing that class's
     * shape can make saved rows unreadable.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    DownloadPaths requestPath;
    @DatabaseField
    long contentLength;
    @DatabaseField
    String downloadKey;
    @DatabaseField
    long downloadStartTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String getPackagename() {
        return packagename;
    }

    @Override
    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    @Override
    public int getTaskType() {
        return taskType;
    }

    @Override
    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    @Override
    public String getSavePath() {
        return savePath;
    }

    @Override
    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    @Override
    public DownloadPaths getRequestPath() {
        return requestPath;
    }

    @Override
    public void setRequestPath(DownloadPaths requestPath) {
        this.requestPath = requestPath;
    }

    @Override
    public long getContentLength() {
        return contentLength;
    }

    @Override
    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    @Override
    public String getDownloadKey() {
        return downloadKey;
    }

    @Override
    public void setDownloadKey(String downloadKey) {
        this.downloadKey = downloadKey;
    }

    @Override
    public long getDownloadStartTime() {
        return downloadStartTime;
    }

    @Override
    public void setDownloadStartTime(long downloadStartTime) {
        this.downloadStartTime = downloadStartTime;
    }
}
