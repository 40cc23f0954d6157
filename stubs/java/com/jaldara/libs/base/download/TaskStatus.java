// Stand-in for the maker's base library (com.jaldara.libs, not served): the state of one download.
package com.jaldara.libs.base.download;

import com.jaldara.libs.base.download.manager.DownloadStatus;
import com.jaldara.libs.base.download.manager.Downloadable;

public class TaskStatus {
	final Downloadable item;
	final long startTime;
	volatile DownloadStatus status = DownloadStatus.STARTED;
	volatile int percent;
	volatile int errorCode;

	TaskStatus(Downloadable item, long startTime) {
		this.item = item;
		this.startTime = startTime;
	}

	public DownloadStatus getStatus() {
		return status;
	}

	public int getPercent() {
		return percent;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public long getStartTime() {
		return startTime;
	}
}
