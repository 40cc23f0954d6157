/*
 * Holds one install plan at a time in a singleton. convertJson2Events clears the previous plan,
 * builds one event per known step type bound to the calling screen's listener, and tallies the
 * counts and download bytes. executeEvents submits the events but stops at each download and
 * resumes only from that download's complete callback. setExecute(true) must come first, or
 * nothing runs.
 */
package com.renveno.crashfix.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renveno.crashfix.core.thread.BaseEvent;
import com.renveno.crashfix.core.thread.ChmodEvent;
import com.renveno.crashfix.core.thread.DownloadEvent;
import com.renveno.crashfix.core.thread.EventListener;
import com.renveno.crashfix.core.thread.HostEvent;
import com.renveno.crashfix.core.thread.InstallEvent;
import com.renveno.crashfix.core.thread.MvEvent;
import com.renveno.crashfix.core.thread.RebootEvent;
import com.renveno.crashfix.core.thread.SingleThreadExecutor;
import com.renveno.crashfix.core.thread.WebViewEvent;
import com.renveno.crashfix.model.Chmod;
import com.renveno.crashfix.model.Download;
import com.renveno.crashfix.model.Host;
import com.renveno.crashfix.model.Install;
import com.renveno.crashfix.model.Mv;
import com.renveno.crashfix.model.Reboot;
import com.renveno.crashfix.model.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns the server's install plan {"data":[step, ...]} into events and runs them in order.
 */
public class InstallRestore {
	private static final InstallRestore INSTANCE = new InstallRestore();

	/** Download, chmod, mv and install steps of the plan. */
	public int installStepCount;
	/** Host steps of the plan. */
	public int changeHostStepCount;
	/** Bytes the plan's downloads fetch. */
	public long zipsize;

	/**
	 * Keyed by screen class. A second registration for the same class replaces the first, and a
	 * screen with none registers its events with null.
	 */
	private final Map<Class<?>, EventListener> listeners = new HashMap<Class<?>, EventListener>();
	private final List<BaseEvent<?>> events = new ArrayList<BaseEvent<?>>();
	/**
	 * Volatile, so a change made on one thread is seen by executeFrom running on another,
	 * including from download callbacks.
	 */
	private volatile boolean execute;

	public interface ConvertCallback {
		void complete();
	}

	public static InstallRestore getInstance() {
		return INSTANCE;
	}

	/** The listener that the events of the given screen report to. */
	public void registerListener(Class<?> screenClass, EventListener listener) {
		listeners.put(screenClass, listener);
	}

	public int getAllStep() {
		return installStepCount + changeHostStepCount;
	}

	public void setExecute(boolean execute) {
		this.execute = execute;
	}

	/**
	 * Makes the plan's events for the context's screen, counts its steps, then calls back. An
	 * answer without data (the server has no plan for the phone) makes none.
	 */
	public void convertJson2Events(Context context, String json, ConvertCallback callback) {
		events.clear();
		installStepCount = 0;
		changeHostStepCount = 0;
		zipsize = 0;
		JSONArray steps = JSON.parseObject(json).getJSONArray("data");
		EventListener listener = listeners.get(context.getClass());
		for (int i = 0; steps != null && i < steps.size(); i++) {
			JSONObject step = steps.getJSONObject(i);
			String type = step.getString("type");
			BaseEvent<?> event;
			if (BaseEvent.EVENT_DOWNLOAD.equals(type)) {
				Download download = step.toJavaObject(Download.class);
				event = new DownloadEvent(context, download);
				// Sizes add up across downloads; for example, steps of 3000 and 5000 bytes give a
				// zipsize of 8000.
				zipsize += download.getSize();
				installStepCount++;
			} else if (BaseEvent.EVENT_CHMOD.equals(type)) {
				event = new ChmodEvent(context, step.toJavaObject(Chmod.class));
				installStepCount++;
			} else if (BaseEvent.EVENT_MV.equals(type)) {
				event = new MvEvent(context, step.toJavaObject(Mv.class));
				installStepCount++;
			} else if (BaseEvent.EVENT_INSTALL.equals(type)) {
				event = new InstallEvent(context, step.toJavaObject(Install.class));
				installStepCount++;
			} else if (BaseEvent.EVENT_HOST.equals(type)) {
				event = new HostEvent(context, step.toJavaObject(Host.class));
				changeHostStepCount++;
			} else if (BaseEvent.EVENT_REBOOT.equals(type)) {
				// Reboot and webview steps become events but count in neither total, so getAllStep
				// can be lower than the number of events.
				event = new RebootEvent(context, step.toJavaObject(Reboot.class));
			} else if (BaseEvent.EVENT_WEBVIEW.equals(type)) {
				// This event's constructor takes the model first and the context second.
				event = new WebViewEvent(step.toJavaObject(WebView.class), context);
			} else {
				// An unknown type gets no event and no count.
				continue;
			}
			event.register(listener);
			events.add(event);
		}
		if (callback != null) {
			callback.complete();
		}
	}

	/**
	 * Runs the events in order on SingleThreadExecutor; the steps after a download wait for its
	 * complete callback. setExecute(false) stops the rest.
	 */
	public void executeEvents() {
		executeFrom(0);
	}

	private void executeFrom(int start) {
		// The flag is checked before each step, so clearing it stops the next submit but not a
		// step already handed to the executor.
		for (int i = start; i < events.size() && execute; i++) {
			BaseEvent<?> event = events.get(i);
			if (event instanceof DownloadEvent) {
				// The callback resumes right after this download. For example, the plan download,
				// chmod, download, install runs step 0, then steps 1 and 2 from the first
				// callback, then step 3 from the second.
				final int next = i + 1;
				((DownloadEvent) event).setCompleteCallback(new DownloadEvent.DownloadCompleteCallback() {
					@Override
					public void complete() {
						executeFrom(next);
					}
				});
				SingleThreadExecutor.getInstance().execute(event);
				return;
			}
			SingleThreadExecutor.getInstance().execute(event);
		}
	}
}
