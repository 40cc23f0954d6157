/*
 * Base for background steps that each run once as a Runnable, take one input dto and report
 * through one EventResult to an optional EventListener. Subclasses check isTaskCanceled against
 * the shared SingleThreadExecutor in run(), then call startCallback and statusCallback, then
 * progress, end or error callbacks as the work goes on.
 */
package com.renveno.crashfix.core.thread;

import android.os.Build;
import android.text.TextUtils;

public abstract class BaseEvent<T> implements Runnable {
	public static final String EVENT_CHMOD = "chmod";
	public static final String EVENT_DOWNLOAD = "download";
	public static final String EVENT_HOST = "host";
	public static final String EVENT_INSTALL = "install";
	public static final String EVENT_MV = "mv";
	public static final String EVENT_REBOOT = "reboot";
	public static final String EVENT_UPZIP = "upzip";
	public static final String EVENT_WEBVIEW = "webview";

	protected T dto;
	protected EventResult result;
	protected EventListener listener;

	/**
	 * A null dto or an empty String dto leaves both dto and result null; otherwise result starts
	 * with the subclass's EventStatus as its status.
	 */
	public BaseEvent(T dto) {
		if (dto == null) {
			return;
		}

		if (dto instanceof String && TextUtils.isEmpty((String) dto)) {
			return;
		}

		this.dto = dto;
		this.result = new EventResult();
		result.setStatus(getEventType());
	}

	/**
	 * Returns this so construction and registration can be chained.
	 */
	public BaseEvent register(EventListener listener) {
		this.listener = listener;
		return this;
	}

	void startCallback(final EventResult result) {
		if (listener != null) {
			listener.onStart(result);
		}
	}

	void statusCallback(final EventResult result) {
		if (listener != null) {
			listener.onChangeStatus(result);
		}
	}

	void progressCallback(final EventResult result) {
		if (listener != null) {
			listener.onProgress(result);
		}
	}

	void endCallback(final EventResult result) {
		if (listener != null) {
			listener.onEnd(result);
		}
	}

	void errorCallback(final EventResult result) {
		if (listener != null) {
			listener.onError(result);
		}
	}

	/**
	 * True from API 18 (JELLY_BEAN_MR2) upward; HostEvent uses it to choose its RunDebugger path
	 * over direct file writes.
	 */
	protected boolean onlyShellInjectionCanExecute() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
	}

	/**
	 * Cancellation is global: every event sees it once the shared executor stops executing.
	 */
	protected boolean isTaskCanceled(){
		return !SingleThreadExecutor.getInstance().isExecute();
	}

	abstract EventStatus getEventType();
}
