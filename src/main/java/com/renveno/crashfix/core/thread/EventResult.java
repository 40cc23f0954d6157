/*
 * A mutable holder that an event fills in and hands to its listener: status, numeric code, message
 * and progress. None of them is checked; unset int fields read 0 and the others read null.
 */
package com.renveno.crashfix.core.thread;

/**
 * What an event reports to its listener: its status, an error code and message, and progress.
 */
public class EventResult {
	private EventStatus status;
	private int code;
	private String msg;
	private int progress;

	public EventStatus getStatus() {
		return status;
	}

	public void setStatus(EventStatus status) {
		this.status = status;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
