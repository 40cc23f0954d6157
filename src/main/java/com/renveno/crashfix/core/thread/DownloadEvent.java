/*
 * Downloads the file described by the dto unless a copy with matching md5 and size already exists.
 * After that it reports end, optionally runs an UpZipEvent on the saved file and calls the
 * DownloadCompleteCallback. run() builds the item in download(), and startDownlod() hands it to
 * the download manager and registers this object as listener for DownloadItem tasks.
 * onStateChanged counts completions of its own items, and the same finish sequence runs at once
 * when nothing needs downloading. A download error cancels the queued items.
 */
package com.renveno.crashfix.core.thread;

import android.content.Context;
import android.text.TextUtils;

import com.jaldara.libs.base.download.TaskStatus;
import com.jaldara.libs.base.download.manager.DownloadStatus;
import com.jaldara.libs.base.download.manager.DownloadWraperListener;
import com.jaldara.libs.base.download.manager.Downloadable;
import com.jaldara.libs.base.download.manager.domain.DownloadPaths;
import com.jaldara.libs.core.logger.Logger;
import com.renveno.crashfix.model.Download;
import com.renveno.crashfix.ui.MzwApplication;
import com.renveno.crashfix.utils.DMWrapper;
import com.renveno.crashfix.utils.DexLoder;
import com.renveno.crashfix.utils.DownloadItem;
import com.renveno.crashfix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DownloadEvent extends BaseEvent<Download> implements
		DownloadWraperListener {

	/**
	 * Keyed by URL; one run adds at most one entry.
	 */
	private Map<String, Downloadable> downloadItems = new HashMap<String, Downloadable>();
	/**
	 * Save paths that need unzipping; only the first is passed to UpZipEvent.
	 */
	private ArrayList<String> upzipItems = new ArrayList<String>();
	private Context mContext;

	/**
	 * Counts this event's COMPLETE notifications; completion fires when it reaches
	 * downloadItems.size().
	 */
	private int downloadCount;
	private DownloadCompleteCallback callback;

	public interface DownloadCompleteCallback {
		public void complete();
	}

	public DownloadEvent(Context context, Download dto) {
		super(dto);
		this.mContext = context;
	}

	@Override
	EventStatus getEventType() {
		return EventStatus.DOWNLOAD;
	}

	@Override
	public void run() {
		if (isTaskCanceled()) {
			return;
		}
		startCallback(result);
		statusCallback(result);
		download();
		startDownlod();
	}

	private void download() {
		String savepath = Utils.replaceNullAndSdcard(dto.getSavepath());
		String url = dto.getUrl();
		String filename = url.substring(url.lastIndexOf('/'));
		String ROM = "";
		// The ROM name comes from DexLoder when the application flagged a ROM load exception, else
		// from the cached MzwApplication.ROM.
		if (MzwApplication.rom_load_exception) {
			ROM = DexLoder.getInstance().getRom(mContext);
		} else {
			ROM = MzwApplication.ROM;
		}
		// On a coloros ROM the file is saved under a fixed name instead of the URL's name.
		if (!TextUtils.isEmpty(ROM) && ROM.equals("coloros")) {
			filename = "/谷歌安装包.zip";
		}
		savepath += filename;
		String md5 = dto.getMd5();
		long size = dto.getSize();
		if (dto.getNeedupzip() == 1) {
			upzipItems.add(savepath);
		}
		System.out.println(Utils.exists(savepath, md5, size));
		// The item is queued only when the target is missing or fails the md5/size check, so an
		// empty map means the file is already present.
		if (!Utils.exists(savepath, md5, size)) {
			DownloadItem item = new DownloadItem();
			DownloadPaths paths = new DownloadPaths();
			paths.setUrl(url);
			item.setSavePath(savepath);
			item.setRequestPath(paths);
			downloadItems.put(url, item);
		}
	}

	public void setCompleteCallback(DownloadCompleteCallback callback) {
		this.callback = callback;
	}

	private int downloadItemCount() {
		return downloadItems != null && !downloadItems.isEmpty() ? downloadItems
				.size() : 0;
	}

	/**
	 * With nothing to download, the finish sequence runs at once on the calling thread, and the
	 * UpZipEvent runs synchronously too.
	 */
	private void startDownlod() {
		if (downloadItemCount() == 0) {
			endCallback(result);
			if (upzipItems != null && upzipItems.size() > 0) {
				UpZipEvent event = new UpZipEvent(upzipItems.get(0));
				event.register(listener);
				event.run();
			}
			if (callback != null) {
				callback.complete();
			}
			return;
		}

		for (Map.Entry<String, Downloadable> downloaditem : downloadItems
				.entrySet()) {
			// Stops starting items once the shared executor is cancelled; the listener is then not
			// registered.
			if (!SingleThreadExecutor.getInstance().isExecute()) {
				return;
			}
			DMWrapper.getInstance().getDownloadManager()
					.start(downloaditem.getValue());
		}
		// Registered only after the items have been started.
		DMWrapper.getInstance().getDownloadManager()
				.registerListener(DownloadItem.class, this);
	}

	public void stopDownlod() {
		if (downloadItemCount() == 0) {
			return;
		}
		for (Map.Entry<String, Downloadable> downloaditem : downloadItems
				.entrySet()) {
			DMWrapper.getInstance().getDownloadManager()
					.stop(downloaditem.getValue());
		}
	}

	public void cancelDownlod() {
		if (downloadItemCount() == 0) {
			return;
		}
		for (Map.Entry<String, Downloadable> downloaditem : downloadItems
				.entrySet()) {
			DMWrapper.getInstance().getDownloadManager()
					.cancel(downloaditem.getValue());
		}
	}

	@Override
	public void onStateChanged(TaskStatus status) {
		// Other events' items are not counted.
		if (status.getStatus() == DownloadStatus.COMPLETE && isOwnTask(status)) {
			Logger.getLogger("##download").d("COMPLETE");
			downloadCount++;
			// Completion fires once the count equals the number of queued items; with one item,
			// the first owned COMPLETE finishes the event.
			if (downloadCount == downloadItems.size()) {
				endCallback(result);
				if (upzipItems != null && upzipItems.size() > 0) {
					UpZipEvent event = new UpZipEvent(upzipItems.get(0));
					event.register(listener);
					event.run();
				}
				if (callback != null) {
					callback.complete();
				}
			}
		}
	}

	/**
	 * The download manager stamps each item it starts with the start time of its task.
	 */
	private boolean isOwnTask(TaskStatus status) {
		// Matches by start time only: a task is owned when any queued item carries the same start
		// time.
		for (Downloadable item : downloadItems.values()) {
			if (item.getDownloadStartTime() == status.getStartTime()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onDataChanged() {

	}

	@Override
	public void onError(TaskStatus status) {
		result.setStatus(EventStatus.DOWNLOAD);
		result.setMsg("errorcode:" + status.getErrorCode());
		errorCallback(result);
		// After the error code is reported, all queued items are cancelled.
		cancelDownlod();
	}

	@Override
	public void onProgress(TaskStatus status) {
		// A cancelled executor cancels the downloads, but this progress value is still reported.
		if (!SingleThreadExecutor.getInstance().isExecute()) {
			cancelDownlod();
		}
		result.setStatus(EventStatus.DOWNLOAD);
		result.setProgress(status.getPercent());
		progressCallback(result);
	}

	@Override
	public void onVCodeCall(String callback, StringBuilder vcode) {

	}
}
