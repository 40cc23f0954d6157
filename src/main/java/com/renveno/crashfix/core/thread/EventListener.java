/*
 * Receives event callbacks; every method is an empty default, so subclasses override only the ones
 * they need.
 */
package com.renveno.crashfix.core.thread;

public abstract class EventListener {
	public void onStart(EventResult result){}

	public void onChangeStatus(EventResult result){}

	public void onProgress(EventResult result){}

	public void onEnd(EventResult result){}

	public void onError(EventResult result){}
}
