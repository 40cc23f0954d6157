// Stand-in for the maker's base library (com.jaldara.libs, not served): what the download manager reports.
package com.jaldara.libs.base.download.manager;

import com.jaldara.libs.base.download.TaskStatus;

public interface DownloadWraperListener {
	void onStateChanged(TaskStatus status);

	void onDataChanged();

	void onProgress(TaskStatus status);

	void onError(TaskStatus status);

	void onVCodeCall(String callback, StringBuilder vcode);
}
