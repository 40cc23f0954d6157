// Stand-in for the maker's base library (com.jaldara.libs, not served): an item the download manager can fetch.
package com.jaldara.libs.base.download.manager;

import com.jaldara.libs.base.download.manager.domain.DownloadPaths;

public interface Downloadable {
	String getPackagename();

	void setPackagename(String packagename);

	int getTaskType();

	void setTaskType(int taskType);

	String getSavePath();

	void setSavePath(String savePath);

	DownloadPaths getRequestPath();

	void setRequestPath(DownloadPaths requestPath);

	long getContentLength();

	void setContentLength(long contentLength);

	String getDownloadKey();

	void setDownloadKey(String downloadKey);

	long getDownloadStartTime();

	void setDownloadStartTime(long downloadStartTime);
}
