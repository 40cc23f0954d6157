// Stand-in for the maker's base library (com.jaldara.libs, not served): a download manager that fetches
// each item over HTTP to the path its SavePathCreator gives, reporting to the listener registered for
// the item's class on the main looper.
package com.jaldara.libs.base.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jaldara.libs.base.download.manager.DownloadStatus;
import com.jaldara.libs.base.download.manager.DownloadWraperListener;
import com.jaldara.libs.base.download.manager.Downloadable;
import com.jaldara.libs.base.download.manager.creator.SavePathCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadManager {
	private static final DownloadManager INSTANCE = new DownloadManager();

	private final Set<Class<?>> classes = new HashSet<Class<?>>();
	private final Map<Class<?>, DownloadWraperListener> listeners = new ConcurrentHashMap<Class<?>, DownloadWraperListener>();
	private final Map<Downloadable, TaskStatus> tasks = new ConcurrentHashMap<Downloadable, TaskStatus>();
	private SavePathCreator pathCreator;
	private String databasePath;

	public static DownloadManager getInstance() {
		return INSTANCE;
	}

	public void addClass(Class<?> itemClass) {
		classes.add(itemClass);
	}

	public void setPathCreator(SavePathCreator pathCreator) {
		this.pathCreator = pathCreator;
	}

	public void setDatabasePath(String databasePath) {
		this.databasePath = databasePath;
	}

	/** One listener per item class; a new one replaces the old. */
	public void registerListener(Class<?> itemClass, DownloadWraperListener listener) {
		listeners.put(itemClass, listener);
	}

	/** Makes the folder of the task database (tasks are kept in memory here). */
	public void init(Context context) {
		new File(databasePath).getParentFile().mkdirs();
	}

	public void start(final Downloadable item) {
		if (!classes.contains(item.getClass())) {
			throw new IllegalArgumentException("unregistered item class " + item.getClass());
		}
		final TaskStatus status = new TaskStatus(item, System.currentTimeMillis());
		tasks.put(item, status);
		item.setDownloadStartTime(status.startTime);
		new Thread(new Runnable() {
			@Override
			public void run() {
				fetch(item, status);
			}
		}).start();
	}

	public void stop(Downloadable item) {
		cancel(item);
	}

	public void cancel(Downloadable item) {
		TaskStatus status = tasks.remove(item);
		if (status != null && status.status != DownloadStatus.COMPLETE) {
			status.status = DownloadStatus.CANCELED;
		}
	}

	private void fetch(Downloadable item, TaskStatus status) {
		report(status);
		File target = new File(pathCreator.getSavePath(item));
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(item.getRequestPath().getUrl()).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception(String.valueOf(connection.getResponseCode()));
			}
			long length = connection.getContentLength();
			item.setContentLength(length);
			target.getParentFile().mkdirs();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(target);
			byte[] buffer = new byte[16384];
			long done = 0;
			int lastPercent = -1;
			try {
				for (int n; (n = in.read(buffer)) > 0; ) {
					if (status.status == DownloadStatus.CANCELED) {
						return;
					}
					out.write(buffer, 0, n);
					done += n;
					int percent = length > 0 ? (int) (done * 100 / length) : 0;
					if (percent != lastPercent) {
						lastPercent = percent;
						status.percent = percent;
						status.status = DownloadStatus.DOWNLOADING;
						report(status);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			status.percent = 100;
			status.status = DownloadStatus.COMPLETE;
			report(status);
		} catch (Exception e) {
			target.delete();
			status.status = DownloadStatus.ERROR;
			status.errorCode = e.getMessage() != null && e.getMessage().matches("\\d+") ? Integer.parseInt(e.getMessage()) : -1;
			report(status);
		}
	}

	/**
	 * Reports a snapshot through the main looper, so a listener registered right after start() hears
	 * every state: an error, progress while downloading, or a change of state.
	 */
	private void report(final TaskStatus status) {
		final TaskStatus snapshot = new TaskStatus(status.item, status.startTime);
		snapshot.status = status.status;
		snapshot.percent = status.percent;
		snapshot.errorCode = status.errorCode;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				DownloadWraperListener listener = listeners.get(status.item.getClass());
				if (listener == null || status.status == DownloadStatus.CANCELED) {
					return;
				}
				if (snapshot.status == DownloadStatus.ERROR) {
					listener.onError(snapshot);
				} else if (snapshot.status == DownloadStatus.DOWNLOADING) {
					listener.onProgress(snapshot);
				} else {
					listener.onStateChanged(snapshot);
				}
			}
		});
	}
}
