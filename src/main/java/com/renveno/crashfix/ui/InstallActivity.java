/*
 * Drives the repair screen: it picks a repair path, runs it as a chain of background events, and
 * mirrors their progress into a sectioned list and a header. start() chooses among a host-change
 * run, an account-login jump and a multi-step install from a JSON plan, fetching that plan from
 * the server when none came with the intent. Event callbacks are wrapped as Content objects and
 * posted on eventBus, so all list and button changes happen in the onEventMainThread handlers. The
 * SingleThreadExecutor execute flag is the shared "a run is active" switch: cancel() and end()
 * clear it, and the STATE handler ignores events while it is set. Step counters are summed against
 * InstallRestore.getAllStep() to detect when every step has finished or failed.
 */
package com.renveno.crashfix.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaldara.libs.base.datainterface.BaseLoadListener;
import com.jaldara.libs.base.datainterface.IDao;
import com.jaldara.libs.base.datainterface.impl.support.Result;
import com.jaldara.libs.base.download.TaskStatus;
import com.jaldara.libs.base.download.manager.DownloadStatus;
import com.jaldara.libs.base.download.manager.DownloadWraperListener;
import com.jaldara.libs.base.download.manager.Downloadable;
import com.jaldara.libs.base.download.manager.domain.DownloadPaths;
import com.jaldara.libs.core.logger.Logger;
import com.umeng.analytics.MobclickAgent;
import com.renveno.crashfix.R;
import com.renveno.crashfix.bean.Profile;
import com.renveno.crashfix.bean.SimpleAppInfo;
import com.renveno.crashfix.core.aquery.AQuery;
import com.renveno.crashfix.core.libsuperuser.Shell;
import com.renveno.crashfix.core.network.HostDao;
import com.renveno.crashfix.core.network.InstallDao;
import com.renveno.crashfix.core.thread.EventListener;
import com.renveno.crashfix.core.thread.EventResult;
import com.renveno.crashfix.core.thread.EventStatus;
import com.renveno.crashfix.core.thread.HostEvent;
import com.renveno.crashfix.core.thread.SingleThreadExecutor;
import com.renveno.crashfix.core.wishlist.LightDialog;
import com.renveno.crashfix.core.wishlist.Toaster;
import com.renveno.crashfix.model.Download;
import com.renveno.crashfix.model.Host;
import com.renveno.crashfix.utils.AppUtils;
import com.renveno.crashfix.utils.DMWrapper;
import com.renveno.crashfix.utils.DownloadItem;
import com.renveno.crashfix.utils.GameLoftParames;
import com.renveno.crashfix.utils.InstallCheck;
import com.renveno.crashfix.utils.InstallRestore;
import com.renveno.crashfix.utils.PrefUtils;
import com.renveno.crashfix.utils.UpdateCheck;
import com.renveno.crashfix.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

@SuppressWarnings({ "unchecked" })
public class InstallActivity extends BaseActivity {

	// Count of host-change steps started. CONTENT_CHANGE_STATUS raises it and CONTENT_ERROR lowers
	// it. Only cancel() resets it to zero.
	private int hostStep;
	// Count of install steps counted so far. DOWNLOAD, CHMOD, MV and INSTALL raise it, but UPZIP
	// does not. It is the numerator of the KEY_INSTALL progress.
	private int installStep;
	// Failed steps. Each failure moves one step out of installStep or hostStep into this count, so
	// the completion sum still reaches getAllStep(). start() clears it, but cancel() does not.
	private int errorStepCount;
	private InstallAdapter adapter;
	private LightDialog lightDialog;
	private String installJson;
	// Flag string from the intent. When it is non-empty and repairs remain, the header shows the
	// phone view and the title R.string.mzw_match instead of the state icon.
	private String match;
	// Target of the host-change fallback. onCreate() builds it from remote config, and
	// installOrOpenFqApk() fills in defaults when it is null. The receiver compares installed
	// package names against it.
	private Download vpnObj;
	public static final String LOCAL_UPDATE_EXTRA = "updateStr1";
	public static final String LOCAL_INSTALL_JSON_STRING_EXTRA = "install_json";//接收安装json
	public static final String LOCAL_INSTALL_FLAG_STRING_EXTRA = "install_flag";//接收安装标记
	// Created and registered in onCreate() and unregistered in onDestroy(). The null check there
	// covers a destroy that happens before registration.
	InstallApkBroadcast receiver;

	// Static so it survives recreation of the activity. It is set wherever the floating service is
	// started, and the next onResume() stops the service and clears it.
	public  static boolean isDisplay = false;

	// Codes carried in Content.state. onEventMainThread(Content) branches on them. They are plain
	// ints compared with ==, so each value must stay distinct.
	public static int CONTENT_START = 10000;
	public static int CONTENT_CHANGE_STATUS = 10001;
	public static int CONTENT_PROGRESS = 10002;
	public static int CONTENT_END = 10003;
	public static int CONTENT_ERROR = 10004;
	public static int CONTENT_RESTORE = 10005;

	@InjectView(android.R.id.list)
	ZoomScrollPinnedListView listView;
	// Turns every callback of a running event into a Content post tagged with one code. The
	// adapter is never touched here, because the bus handler that receives the post is the
	// main-thread one.
	public EventListener installListener = new EventListener() {

		@Override
		public void onChangeStatus(EventResult result) {
			System.out.println("--  " + result.getStatus());
			Logger.getLogger("##listener").d(result.getStatus() + " : onChangeStatus()");
			Content c = new Content();
			c.setState(CONTENT_CHANGE_STATUS);
			c.setResult(result);
			eventBus.post(c);
		}

		@Override
		public void onProgress(EventResult result) {
			Logger.getLogger("##listener").d(result.getStatus() + " : onProgress()");
			Content c = new Content();
			c.setState(CONTENT_PROGRESS);
			c.setResult(result);
			eventBus.post(c);
		}

		@Override
		public void onEnd(EventResult result) {
			Logger.getLogger("##listener").d(result.getStatus() + " : onEnd()");
			Content c = new Content();
			c.setState(CONTENT_END);
			c.setResult(result);
			eventBus.post(c);
		}

		@Override
		public void onError(EventResult result) {
			Logger.getLogger("##listener").d(result.getStatus() + " : onError()");
			Content c = new Content();
			c.setState(CONTENT_ERROR);
			c.setResult(result);
			eventBus.post(c);
		}

	};

	// Each return to the screen runs the checks again. It restores the list only when both checks
	// pass, and it closes any floating hint left open by a login or app launch. DEFAULT then
	// refreshes the header and button, unless a run is active.
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		InstallCheck.getInstance().check(this);
		if (InstallCheck.getInstance().isOK() && UpdateCheck.getInstance().isOK()) {
			adapter.restore();
		}
		if(isDisplay){
			Intent intent = new Intent(this,FloatingService.class);
			stopService(intent);
			isDisplay = false;
		}
		eventBus.post(STATE.DEFAULT);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	// The receiver was registered in onCreate(), so it is unregistered here to avoid leaking it
	// past the activity.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(receiver != null){
			unregisterReceiver(receiver);
		}
	}

	// Registers the package receiver, loads the remote host-change target and the game plugin
	// config, and reads the intent extras. It then builds the list with a header view.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_install);
		receiver = new InstallApkBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a "package:" URI. An IntentFilter with actions alone matches
		// only intents with no data, so without this scheme the receiver would never fire.
		filter.addDataScheme("package");
		registerReceiver(receiver, filter);
		String value = MobclickAgent.getConfigParams(this, "mzw_vpn");
		vpnObj = JSON.toJavaObject(JSONObject.parseObject(value), Download.class);
		if (vpnObj != null) {
			// The config path uses the token "*sdcard" in place of the device path. The token is
			// swapped for the external storage root, so "*sdcard/a.apk" becomes "<root>/a.apk".
			String s = vpnObj.getSavepath().replace("*sdcard", Environment.getExternalStorageDirectory().getAbsolutePath());
			vpnObj.setSavepath(s);
		}

		String gameloft_json = MobclickAgent.getConfigParams(this, "mzw_gameloft");
		GameLoftParames.getInstance(this).init(gameloft_json);// 获取游戏插件信息

		InstallCheck.getInstance().setResult(Profile.getScanResult(this));// 刷新安全扫描的结果
		// May be empty. An empty plan makes start() ask the server for one.
		installJson = getStringExtra(LOCAL_INSTALL_JSON_STRING_EXTRA);
		match = getStringExtra(LOCAL_INSTALL_FLAG_STRING_EXTRA);

		View headLayout = getLayoutInflater().inflate(R.layout.install_head, listView, false);
		headLayout.setId(R.id.mzw_install_head_layout);
		// Per the method name, the header must be added before setAdapter(). The adapter is
		// created only after this call.
		listView.addHeadViewBeforeSetAdapter(headLayout, new TextView(this));
		adapter = new InstallAdapter(this, R.layout.list_item, match);
		listView.setAdapter(adapter);
		// The flag is cleared before CANCEL is posted, because the STATE handler returns early
		// while the flag is set.
		SingleThreadExecutor.getInstance().setExecute(false);
		eventBus.post(STATE.CANCEL);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		
		getSupportMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	ActionBarType getActionBarType() {
		return ActionBarType.NORMAL;
	}

	@Override
	Activity getActivity() {
		return this;
	}

	// Entry point of the repair button. It resets the error count, marks the UI as running and
	// sets the execute flag, then takes the first matching branch. The branches are a connection
	// repair when both apps are missing and unconnected, a login jump when the only remaining item
	// is the account, the given JSON plan, or a server fetch of the plan.
	public void start(View view) {

		errorStepCount = 0;
		// STATE.START is posted before setExecute(true). The STATE handler skips events once the
		// flag is set.
		eventBus.post(STATE.START);
		Content c = new Content();
		c.setState(CONTENT_START);
		eventBus.post(c);
		SingleThreadExecutor.getInstance().setExecute(true);

		if (InstallCheck.getInstance().google == InstallCheck.GOOGLE.ALL && !InstallCheck.getInstance().gconnect) {
			oneStepRepairGoogleConnect();
		} else if (InstallCheck.getInstance().repairCount() == 1 && !InstallCheck.getInstance().gaccount) {

			oneStepLoginGoogleAccount(null);
		} else if (!TextUtils.isEmpty(installJson)) {
			MultiStepInstall();
		} else {
			// Fetches the install plan. The callback stores it in installJson and continues with
			// the same MultiStepInstall() path used for an intent-supplied plan.
			final InstallDao installDao = new InstallDao(this, "http://install.example/index/g_install", String.class);
			installDao.initParams();
			installDao.registerListener(new BaseLoadListener() {

				@Override
				public void onComplete(IDao.ResultType type) {
					super.onComplete(type);
					// On success, the fetched item's string form becomes the plan. On error, a
					// toast is shown and cancel() resets the screen.
					installJson = installDao.getItem().toString();
					Logger.getLogger("##return_install").d(installJson);
					MultiStepInstall();
				}

				@Override
				public void onError(Result result) {
					super.onError(result);
					Utils.showErrToast(InstallActivity.this);
					cancel(null);
				}
			});
			installDao.asyncDoAPI();
		}

	}

	// Stops everything. It clears both execute flags, then kills the executor thread and cancels
	// all downloads. The order matters because the CANCEL handler posted afterwards only updates
	// the button once the flag is false.
	public void cancel(View view) {
		InstallRestore.getInstance().setExecute(false);
		SingleThreadExecutor.getInstance().setExecute(false);
		SingleThreadExecutor.getInstance().shutDownNow();
		cancelDownlod();
		Content c = new Content();
		c.setState(CONTENT_RESTORE);
		eventBus.post(c);
		eventBus.post(STATE.CANCEL);
		// Only cancel() resets these two counters. start() clears errorStepCount alone.
		installStep = 0;
		hostStep = 0;
	}

	// Normal finish. The flag is cleared first so the END state is handled. installJson is
	// emptied, so the next start() fetches a fresh plan from the server.
	private void end() {
		SingleThreadExecutor.getInstance().setExecute(false);
		eventBus.post(STATE.END);
		installJson = "";
	}

	// Fetches the host list asynchronously. Success hands the loaded item to
	// getHostJsonFromServer(), and failure shows an error toast and cancels.
	private void oneStepRepairGoogleConnect() {

		MobclickAgent.onEvent(InstallActivity.this, "10002");
		final HostDao hostDao = new HostDao("http://install.example/index/get_hosts", String.class);
		hostDao.initParams();
		hostDao.registerListener(new BaseLoadListener() {

			@Override
			public void onComplete(IDao.ResultType type) {
				super.onComplete(type);
				getHostJsonFromServer(hostDao);
			}

			@Override
			public void onError(Result result) {
				super.onError(result);
				Utils.showErrToast(InstallActivity.this);
				cancel(null);
			}
		});
		hostDao.asyncDoAPI();
	}

	// Expects an object whose "data" field is an array. Each element is turned into a string and
	// wrapped in a HostEvent run on the single-thread executor. Example: {"data":["a","b"]} gives
	// hosts ["a","b"].
	private void getHostJsonFromServer(HostDao hostDao) {
		try {
			String hostJson = (String) hostDao.getItem();
			Logger.getLogger("post").d("return host json:" + hostJson);
			JSONArray jsarray = (JSONArray) JSON.parseObject(hostJson).get("data");
			// A missing or empty array, or any parse or cast failure, ends in cancel(). The catch
			// also shows a parse error toast.
			if (jsarray != null && jsarray.size() != 0) {
				String[] hosts = new String[jsarray.size()];
				for (int i = 0; i < jsarray.size(); i++) {
					hosts[i] = String.valueOf(jsarray.get(i));
				}
				Host hostsEventDto = new Host();
				hostsEventDto.setHosts(hosts);
				HostEvent hostEvent = new HostEvent(this, hostsEventDto);

				// The listener is registered before execute(), so no callback can be missed.
				hostEvent.register(installListener);
				SingleThreadExecutor.getInstance().setExecute(true);
				SingleThreadExecutor.getInstance().execute(hostEvent);
			} else {
				cancel(null);
			}

		} catch (Throwable e) {
			cancel(null);
			Toaster.showShort(InstallActivity.this, R.string.mzw_error_parser);
		}

	}

	// Also bound by name as the button's click method in the STATE handler. It opens the login
	// screen and shows a floating hint, and isDisplay makes onResume() close the hint later.
	public void oneStepLoginGoogleAccount(View view) {
		MobclickAgent.onEvent(InstallActivity.this, "10004");
		Utils.jumpGoogleLoginActivity(InstallActivity.this);
		Utils.startFloatingService(InstallActivity.this, getString(R.string.mzw_gaccount_login));
		isDisplay = true;
	}

	// Registers the shared listener on InstallRestore and turns the JSON plan into events, then
	// runs them. The callback gives the adapter the per-section step counts used for progress, and
	// a zero count leaves the section's default.
	private void MultiStepInstall() {
		MobclickAgent.onEvent(InstallActivity.this, "10002");
		InstallRestore.getInstance().registerListener(InstallActivity.class, installListener);

		InstallRestore.getInstance().convertJson2Events(InstallActivity.this, installJson, new InstallRestore.ConvertCallback() {
			@Override
			public void complete() {
				if (InstallRestore.getInstance().installStepCount > 0 && adapter != null) {
					adapter.setItemStepsCount(InstallAdapter.KEY_INSTALL, InstallRestore.getInstance().installStepCount);
				}
				if (InstallRestore.getInstance().changeHostStepCount > 0 && adapter != null) {
					adapter.setItemStepsCount(InstallAdapter.KEY_CHANGE_HOST, InstallRestore.getInstance().changeHostStepCount);
				}
			}
		});
		InstallRestore.getInstance().setExecute(true);
		InstallRestore.getInstance().executeEvents();

	}

	// Fallback after a host step fails. A HOSTS result with code 1000, or any result with code
	// 1001, opens or installs the vpnObj app. Other codes do nothing here.
	private void restoreGoogleConnect(EventResult result) {
		if (result != null) {
			final EventStatus status = result.getStatus();
			int code = result.getCode();
			if (status == EventStatus.HOSTS && code == 1000) {
				MobclickAgent.onEvent(InstallActivity.this, "30001", android.os.Build.MODEL);
				installOrOpenFqApk(vpnObj);
			} else if (code == 1001) {
				installOrOpenFqApk(vpnObj);
			}
		}
	}

	// Returns 0 when the package has a launcher activity that was started, and -1 on any
	// exception. A missing package, or an empty result that makes next() throw
	// NoSuchElementException, is caught and gives -1. On success it also marks the host item done
	// on the UI thread.
	private int openApp(String packageName) {
		int num = 0;
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(packageName, 0);
			Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
			resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// 通过getPackageManager()的queryIntentActivities方法遍历
			resolveIntent.setPackage(pi.packageName);

			List<ResolveInfo> apps = getPackageManager().queryIntentActivities(resolveIntent, 0);

			// Only the first launcher activity found is started.
			ResolveInfo ri = apps.iterator().next();
			if (ri != null) {
				packageName = ri.activityInfo.packageName;
				String className = ri.activityInfo.name;
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				ComponentName cn = new ComponentName(packageName, className);
				intent.setComponent(cn);
				startActivity(intent);
				// This method is called from background threads and the receiver, so the UI
				// updates go through runOnUiThread. Posting START after end() updates the button
				// for the finished state.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {// 修复成功
						end();
						changeItemAndButtonStatus();
						eventBus.post(InstallActivity.STATE.START);// 显示登录后按钮
					}
				});

				Utils.startFloatingService(InstallActivity.this, "返回修复界面登录即可(无root权限，请选择默认设置后返回登录)");
				isDisplay = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			num = -1;
		}
		return num;
	}

	// Tries three routes in order: open the app if it is installed, download the APK if the saved
	// file is missing or has the wrong size, or install the saved file. The argument is only
	// checked for null, and every later step reads the vpnObj field.
	public void installOrOpenFqApk(Download downloadVpn) {
		if (downloadVpn == null) {
			// 未获取到配置时，使用默认值。
			vpnObj = new Download();
			vpnObj.setPackageName("fq.router2");
			vpnObj.setName(getString(R.string.mzw_fanqiangluyouqi));
			vpnObj.setSavepath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/jaldara/com.renveno.crashfix/fanqiangluyouqi.apk");
			vpnObj.setUrl("http://download.example/apk/fanqiangluyouqi.apk");
			vpnObj.setSize(9063193);
		}
		// A return of 0 means the app launched, so nothing more is needed.
		if (openApp(vpnObj.getPackageName()) == 0) {
			return;
		} else if (!Utils.exists(vpnObj.getSavepath(), vpnObj.getSize())) {
			SingleThreadExecutor.getInstance().setExecute(true);
			downLoadFile(vpnObj.getUrl(), vpnObj.getSavepath());
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					if (adapter != null) {
						adapter.updateItemProgress(InstallAdapter.KEY_CHANGE_HOST, 50);
						adapter.updateItemTitle(InstallAdapter.KEY_CHANGE_HOST, getString(R.string.mzw_back_installing));
					}
				}
			});
			// The install runs off the main thread. With root it uses "pm install -r", which
			// replaces an existing install, and then opens the app. Without root the system
			// installer is shown, and the receiver opens the app once it is added.
			new Thread(new Runnable() {
				public void run() {
					if (Shell.SU.available()) {
						Shell.SU.run("pm install -r " + shellQuote(vpnObj.getSavepath()));
						openApp(vpnObj.getPackageName());
					} else {
						Utils.installApkFromSystem(InstallActivity.this, vpnObj.getSavepath());
					}
				}
			}).start();
		}
	}

	// Wraps the argument in single quotes for the shell, rewriting each embedded quote as '\'' so
	// it closes, escapes and reopens the quoting. Example: a'b becomes 'a'\''b'. A null argument
	// becomes 'null'.
	private static String shellQuote(String arg) {
		return "'" + String.valueOf(arg).replace("'", "'\\''") + "'";
	}

	// Adds the item to downloadItems keyed by URL, then starts every item in the map. Entries
	// added earlier and never removed are started again. The loop stops as soon as the execute
	// flag is off.
	public void downLoadFile(final String url, final String path) {
		DownloadItem item = new DownloadItem();
		DownloadPaths paths = new DownloadPaths();
		paths.setUrl(url);
		item.setSavePath(path);
		item.setRequestPath(paths);
		downloadItems.put(url, item);
		for (Map.Entry<String, Downloadable> downloaditem : downloadItems.entrySet()) {
			if (!SingleThreadExecutor.getInstance().isExecute()) {
				// 如果线程池已经结束，就结束下载循环
				return;
			}

			DMWrapper.getInstance().getDownloadManager().start(downloaditem.getValue());
		}
		// The listener is registered after start() is called. Progress fills only the first half
		// of the host item, and the install after completion sets it to 50.
		DMWrapper.getInstance().getDownloadManager().registerListener(DownloadItem.class, new DownloadWraperListener() {
			@Override
			public void onVCodeCall(String arg0, StringBuilder arg1) {

			}

			@Override
			public void onStateChanged(TaskStatus downloadTask) {
				if (downloadTask.getStatus() == DownloadStatus.STARTED) {
					runOnUiThread(new Runnable() {
						public void run() {
							if (adapter != null) {
								adapter.updateItemTitle(InstallAdapter.KEY_CHANGE_HOST, getString(R.string.mzw_state_downloading, vpnObj.getName()));
							}
						}
					});
				}
				// When the download completes, the APK is installed the same way as in
				// installOrOpenFqApk(). Clearing the flag afterwards lets the STATE handler and
				// Back work again while the install finishes.
				if (downloadTask.getStatus() == DownloadStatus.COMPLETE) {
					runOnUiThread(new Runnable() {
						public void run() {
							if (adapter != null) {
								adapter.updateItemProgress(InstallAdapter.KEY_CHANGE_HOST, 50);
								adapter.updateItemTitle(InstallAdapter.KEY_CHANGE_HOST, getString(R.string.mzw_back_installing));
							}
						}
					});
					new Thread() {
						public void run() {
							if (Shell.SU.available()) {
								Shell.SU.run("pm install -r " + shellQuote(path));
								openApp(vpnObj.getPackageName());
							} else {
								Utils.installApkFromSystem(InstallActivity.this, path);
							}

						}
					}.start();
					SingleThreadExecutor.getInstance().setExecute(false);
				}
			}

			@Override
			public void onProgress(TaskStatus downloadTask) {
				// The download covers 0 to 50 of the item's progress. Example: 80 percent
				// downloaded shows 40.
				int progress = downloadTask.getPercent() / 2;
				runOnUiThread(new Runnable() {
					public void run() {
						if (adapter != null) {
							adapter.updateItemProgress(InstallAdapter.KEY_CHANGE_HOST, progress);
						}
					}
				});
			}

			@Override
			public void onError(TaskStatus downloadTask) {

				// Any download error resets the whole run through cancel(), on the UI thread
				// because cancel() touches the adapter.
				runOnUiThread(new Runnable() {
					public void run() {
						cancel(null);
					}
				});
			}

			@Override
			public void onDataChanged() {
			}
		});

	}

	// Marks the host item finished and sets the section title to the count 1. Both updates go
	// through the bus.
	public void changeItemAndButtonStatus() {
		updateItemProgress(InstallAdapter.KEY_CHANGE_HOST, 100);
		updateItemTitle(InstallAdapter.KEY_CHANGE_HOST, getString(R.string.mzw_scan_no_gconnect));

		updateItemTitle(InstallAdapter.KEY_SECTION1, getString(R.string.mzw_scan_result_apks, 1));

	}

	// Downloads keyed by URL. A repeated URL replaces the old entry. cancelDownlod() cancels
	// entries but never removes them.
	Map<String, Downloadable> downloadItems = new HashMap<String, Downloadable>();

	// Does nothing when no download was ever queued. Otherwise it cancels every queued item and
	// resets the host item's progress to 0.
	public void cancelDownlod() {
		if (downloadItems.size() != 0) {
			for (Map.Entry<String, Downloadable> downloaditem : downloadItems.entrySet()) {
				DMWrapper.getInstance().getDownloadManager().cancel(downloaditem.getValue());
			}
			if (adapter != null) {
				adapter.updateItemProgress(InstallAdapter.KEY_CHANGE_HOST, 0);
			}
		}
	}

	// Stores the "reboot" preference before showing the dialog. The dialog is skipped when the
	// activity is finishing, to avoid showing a window on a closing activity. It runs on the UI
	// thread because it is called from a worker thread.
	private void showRebootDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PrefUtils.setParam(InstallActivity.this, "reboot", true);

				final LightDialog lightDialog = LightDialog.create(InstallActivity.this, R.string.dialog_default_title, R.string.mzw_reboot_tips);
				lightDialog.setCanceledOnTouchOutside(false);
				lightDialog.setPositiveButton(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Utils.reboot();
						lightDialog.dismiss();
					}
				});
				lightDialog.setNegativeButton(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						lightDialog.dismiss();
					}
				});
				if (!isFinishing()) {
					lightDialog.show();
				}
			}
		});

	}

	// Posts instead of calling the adapter directly. The update then reaches the adapter through
	// onEventMainThread on the main thread, wherever the call came from.
	private void updateItemProgress(String key, int progress) {
		UpdateItemProgress p = new UpdateItemProgress();
		p.setKey(key);
		p.setProgress(progress);
		eventBus.post(p);
	}

	private void updateItemTitle(String key, String title) {
		UpdateItemTitle titleEvent = new UpdateItemTitle();
		titleEvent.setKey(key);
		titleEvent.setTitle(title);
		eventBus.post(titleEvent);
	}

	// While a run is active, Back only shows a toast, so the screen cannot be left mid-run.
	@Override
	public void onBackPressed() {
		if (SingleThreadExecutor.getInstance().isExecute()) {
			Toaster.showShort(this, R.string.mzw_back_installing);
		} else {
			super.onBackPressed();
		}
	}

	// This handler and the next two apply posted updates to the adapter. They do nothing if the
	// adapter or the event is null.
	public void onEventMainThread(UpdateItemTitle title) {
		if (adapter != null && title != null) {
			adapter.updateItemTitle(title.getKey(), title.getTitle());
		}
	}

	public void onEventMainThread(UpdateItemProgress progress) {
		if (adapter != null && progress != null) {
			adapter.updateItemProgress(progress.getKey(), progress.getProgress());
		}
	}

	public void onEventMainThread(UpdateSection section) {
		if (adapter != null && section != null) {
			adapter.updateItemSection(section.getKey(), section.getIconid(), section.getColorid());
		}
	}

	enum STATE {
		START, CANCEL, END, DEFAULT
	}

	// Sets the action-bar title, the main button and the header to match the outcome. Nothing
	// changes while a run is active. Later calls overwrite earlier ones, so when both checks fail
	// the install check's button text and click target win.
	public void onEventMainThread(STATE state) {
		if (SingleThreadExecutor.getInstance().isExecute()) {
			return;
		}

		// The login tip is hidden here and shown again only in the single-item, no-account case.
		aQuery.id(R.id.fix_btn_tips).gone();
		if (state == STATE.START) {
			getSupportActionBar().setTitle(R.string.mzw_installing);

			if (!UpdateCheck.getInstance().isOK()) {
				// Buttons are bound by method name through aQuery. Renaming start, cancel,
				// startApp or oneStepLoginGoogleAccount breaks these bindings silently.
				aQuery.id(R.id.button).visible().text(R.string.mzw_btn_unUpdate).clicked(InstallActivity.this, "cancel");
			}
			if (!InstallCheck.getInstance().isOK()) {
				aQuery.id(R.id.button).visible().text(R.string.mzw_btn_stop).clicked(InstallActivity.this, "cancel");
			}
			Logger.getLogger("##update").d(STATE.START);
		} else if (state == STATE.CANCEL) {
			if (!InstallCheck.getInstance().isOK() && !TextUtils.isEmpty(match)) {
				getSupportActionBar().setTitle(R.string.mzw_match);
			} else {
				getSupportActionBar().setTitle(R.string.mzw_scan_end);
			}

			if (!UpdateCheck.getInstance().isOK()) {
				aQuery.id(R.id.button).visible().text(R.string.mzw_btn_update).clicked(InstallActivity.this, "start");
			}
			if (!InstallCheck.getInstance().isOK()) {

				aQuery.id(R.id.button).visible().text(R.string.mzw_btn_repair).clicked(InstallActivity.this, "start");

			}
			Logger.getLogger("##update").d(STATE.CANCEL);
		} else if (state == STATE.END) {

			getSupportActionBar().setTitle(R.string.mzw_install_end);

			if (!UpdateCheck.getInstance().isOK()) {
				aQuery.id(R.id.button).visible().text(R.string.mzw_btn_update).clicked(InstallActivity.this, "start");
				if (adapter != null) {
					adapter.restore();
				}
			}

			if (!InstallCheck.getInstance().isOK()) {
				aQuery.id(R.id.button).visible().text(R.string.mzw_btn_repair).clicked(InstallActivity.this, "start");
			}
			Logger.getLogger("##update").d(STATE.END);
			InstallCheck.getInstance().check(this);
		} else {
			Logger.getLogger("##update").d(STATE.DEFAULT);
		}
		// When all checks pass, the button becomes "start app" if exactly one checked app is
		// listed, and "exit" otherwise. The header turns green.
		if (UpdateCheck.getInstance().isOK() && InstallCheck.getInstance().isOK()) {
			aQuery.id(R.id.button).visible();
			aQuery.id(R.id.buttonLayout).visible();

			if (Profile.isCheckApp() && Profile.findCheckApplist(this).size() == 1) {
				aQuery.id(R.id.button).text(R.string.start_app).clicked(this, "startApp");
			} else {
				aQuery.id(R.id.button).text(R.string.result_app_exit).clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Utils.exitApp(InstallActivity.this);
					}
				});
			}

			aQuery.id(R.id.mzw_install_head_title).visible().text(R.string.mzw_state1);
			aQuery.id(R.id.mzw_install_head_icon).visible().image(R.drawable.mzw_sstate1);
			aQuery.id(R.id.mzw_install_head_phone).gone();
			aQuery.id(R.id.mzw_install_head_layout).backgroundColor(getResources().getColor(R.color.green));

			setActionBarBack(false, true, R.drawable.actionbar_green);
			getSupportActionBar().setTitle(R.string.mzw_scan_end);
			Logger.getLogger("##state").d("ok");
		} else {
			if (!UpdateCheck.getInstance().isOK()) {
				aQuery.id(R.id.button).visible();
				aQuery.id(R.id.buttonLayout).visible();

				aQuery.id(R.id.mzw_install_head_title).visible().text(R.string.mzw_state4);
				aQuery.id(R.id.mzw_install_head_icon).visible().image(R.drawable.mzw_sstate2);
				aQuery.id(R.id.mzw_install_head_phone).gone();
				aQuery.id(R.id.mzw_install_head_layout).backgroundColor(getResources().getColor(R.color.orange));
				setActionBarBack(false, true, R.drawable.actionbar_orange);

				Logger.getLogger("##state").d("repair item:update");
			}
			// Header colour follows the install state. A match flag gives blue with the phone
			// view, one remaining repair gives orange, and more than one gives red. The login
			// button appears only when one repair remains and the account check failed.
			if (!InstallCheck.getInstance().isOK()) {
				aQuery.id(R.id.buttonLayout).visible();
				if (!TextUtils.isEmpty(match)) {
					aQuery.id(R.id.mzw_install_head_layout).backgroundColor(getResources().getColor(R.color.blue));

					aQuery.id(R.id.mzw_install_head_title).gone();
					aQuery.id(R.id.mzw_install_head_icon).gone();
					aQuery.id(R.id.mzw_install_head_phone).visible();

					setActionBarBack(false, true, R.drawable.actionbar_orange);
					Logger.getLogger("##state").d("repair item:install(match)");
				} else if (InstallCheck.getInstance().repairCount() == 1) {
					aQuery.id(R.id.mzw_install_head_phone).gone();
					aQuery.id(R.id.mzw_install_head_title).visible().text(R.string.mzw_state2);
					aQuery.id(R.id.mzw_install_head_icon).visible().image(R.drawable.mzw_sstate2);
					aQuery.id(R.id.mzw_install_head_layout).backgroundColor(getResources().getColor(R.color.orange));

					setActionBarBack(false, true, R.drawable.actionbar_orange);

					if (!InstallCheck.getInstance().gaccount) {
						aQuery.id(R.id.fix_btn_tips).visible().text(R.string.result_app_login_tips);
						aQuery.id(R.id.button).visible().backgroundColorId(R.color.green).text(R.string.mzw_btn_login)
								.clicked(InstallActivity.this, "oneStepLoginGoogleAccount");
						Logger.getLogger("##state").d("repair item:install(login)");
					} else {
						Logger.getLogger("##state").d("repair item:install(one)");
					}
				} else if (InstallCheck.getInstance().repairCount() > 1) {
					aQuery.id(R.id.mzw_install_head_phone).gone();
					aQuery.id(R.id.mzw_install_head_title).visible().text(R.string.mzw_state3);
					aQuery.id(R.id.mzw_install_head_icon).visible().image(R.drawable.mzw_sstate3);
					aQuery.id(R.id.mzw_install_head_layout).backgroundColor(getResources().getColor(R.color.red));

					setActionBarBack(false, true, R.drawable.actionbar_red);
					Logger.getLogger("##state").d("repair item:install(mutil)");
				} else {
					Logger.getLogger("##state").d("repair item:install(mutil)");
				}
			}
		}
	}

	// Central dispatcher for Content posts. It updates titles and progress, counts steps, and
	// detects the end of the run.
	public void onEventMainThread(Content content) {
		EventResult result = content.getResult();
		final int state = content.getState();
		if (state == CONTENT_RESTORE) {
			if (adapter != null) {
				adapter.restore();
			}
		} else if (state == CONTENT_START) {
			if (!UpdateCheck.getInstance().isOK()) {
				if (UpdateCheck.getInstance().update == UpdateCheck.UPDATE.ALL) {
					updateItemTitle(InstallAdapter.KEY_VENDING, getString(R.string.mzw_btn_updateing));
					updateItemTitle(InstallAdapter.KEY_GSF, getString(R.string.mzw_btn_updateing));
				} else if (UpdateCheck.getInstance().update == UpdateCheck.UPDATE.PLAY) {
					updateItemTitle(InstallAdapter.KEY_VENDING, getString(R.string.mzw_btn_updateing));
				} else if (UpdateCheck.getInstance().update == UpdateCheck.UPDATE.SERVICE) {
					updateItemTitle(InstallAdapter.KEY_GSF, getString(R.string.mzw_btn_updateing));
				}
			}
		} else if (state == CONTENT_CHANGE_STATUS) {
			// Status changes are counted only while a run is active, so late callbacks after
			// cancel() leave the counters alone.
			if (SingleThreadExecutor.getInstance().isExecute()) {
				EventStatus status = result.getStatus();
				if (status == EventStatus.DOWNLOAD) {
					long zipsize = InstallRestore.getInstance().zipsize;
					if (zipsize > 0) {
						String size = Formatter.formatShortFileSize(this, zipsize);
						updateItemTitle(InstallAdapter.KEY_INSTALL, getString(R.string.mzw_state_downd, size));
					} else {
						updateItemTitle(InstallAdapter.KEY_INSTALL, getString(R.string.mzw_state_downd));
					}
					installStep++;

				} else if (status == EventStatus.UPZIP) {
					updateItemTitle(InstallAdapter.KEY_INSTALL, getString(R.string.mzw_state_upzip));
				} else if (status == EventStatus.CHMOD) {
					updateItemTitle(InstallAdapter.KEY_INSTALL, getString(R.string.mzw_state_chmod));
					installStep++;
				} else if (status == EventStatus.MV) {
					updateItemTitle(InstallAdapter.KEY_INSTALL, getString(R.string.mzw_state_mv));
					installStep++;
				} else if (status == EventStatus.INSTALL) {
					updateItemTitle(InstallAdapter.KEY_INSTALL, getString(R.string.mzw_state_install));
					installStep++;
				} else if (status == EventStatus.HOSTS) {
					updateItemTitle(InstallAdapter.KEY_CHANGE_HOST, getString(R.string.mzw_state_host));
					hostStep++;
				}
			}
		} else if (state == CONTENT_PROGRESS) {
			EventStatus status = result.getStatus();
			int progress = 0;
			if (SingleThreadExecutor.getInstance().isExecute()) {
				if (status == EventStatus.DOWNLOAD) {
					// Scales the download's own percent by the steps reached so far. Example:
					// installStep 1, progress 50 and installStepCount 4 give 50*1/4 = 12.
					progress = result.getProgress() * installStep / InstallRestore.getInstance().installStepCount;
					updateItemProgress(InstallAdapter.KEY_INSTALL, progress);
				}
			}
		} else if (state == CONTENT_END) {
			EventStatus status = result.getStatus();

			if (status == EventStatus.DOWNLOAD || status == EventStatus.CHMOD || status == EventStatus.MV || status == EventStatus.INSTALL) {
				// Sets the install item to the share of steps reached. Example: 3 of 4 gives 75. A
				// zero installStepCount would make this division throw ArithmeticException.
				int progress = installStep * 100 / InstallRestore.getInstance().installStepCount;
				updateItemProgress(InstallAdapter.KEY_INSTALL, progress);
			}
			Logger.getLogger("##step").d("all、install、host、error:"+InstallRestore.getInstance().getAllStep()+"、"+installStep+"、"+hostStep+"、"+errorStepCount);
			// The run is over when counted successes plus failures equal the plan's total. This
			// runs for both normal ends and reposted errors.
			if (installStep + hostStep + errorStepCount == InstallRestore.getInstance().getAllStep()) {
				Logger.getLogger("##end").d("all step do over");
				InstallCheck.getInstance().check(this);
				end();
			}
			// Root availability is checked on a new thread. showRebootDialog() moves itself back
			// to the UI thread.
			if (status == EventStatus.REBOOT) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (Shell.SU.available()) {
							showRebootDialog();
							MobclickAgent.onEvent(InstallActivity.this, "20001", android.os.Build.MODEL);
						}
					}

				}).start();
			}
		} else if (state == CONTENT_ERROR) {
			EventStatus status = result.getStatus();
			// A failed step is moved from its success counter into errorStepCount. The sum stays
			// equal to the number of steps reported, so the completion check still fires.
			if (status == EventStatus.DOWNLOAD || status == EventStatus.CHMOD || status == EventStatus.MV || status == EventStatus.INSTALL) {
				installStep--;
				errorStepCount++;
			} else if (status == EventStatus.HOSTS) {
				hostStep--;
				errorStepCount++;
			}
			Logger.getLogger("##error").d(status);

			// After counting, the failure is routed. Host failures go to the connection fallback,
			// and any failure without a network only shows a toast. The remaining failures branch
			// on the result code, with unmatched codes cancelling the run.
			if (result.getStatus() == EventStatus.HOSTS) {
				restoreGoogleConnect(result);
			} else if (!Utils.isNetworkAvailable(this)) {
				Toaster.showShort(this, R.string.mzw_error_nonetwork);

			} else if (result.getCode() == 1000) {

				MobclickAgent.onEvent(InstallActivity.this, "30001", android.os.Build.MODEL);
				// With code 1000 and the NOPLAY state, the stored Play.apk is installed and the
				// run is finished as one item short. Example: repairCount() 3 shows 2 in the
				// section title. Otherwise a toast is shown and the run is cancelled.
				if (InstallCheck.getInstance().google == InstallCheck.GOOGLE.NOPLAY) {
					String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/jaldara/com.renveno.crashfix/Play.apk";
					Utils.installApp(this, filePath);
					MobclickAgent.onEvent(InstallActivity.this, "20001", android.os.Build.MODEL);
					updateItemProgress(InstallAdapter.KEY_INSTALL, 100);
					updateItemTitle(InstallAdapter.KEY_INSTALL, getString(R.string.mzw_scan_no_gplay));
					updateItemTitle(InstallAdapter.KEY_SECTION1, getString(R.string.mzw_scan_result_apks, InstallCheck.getInstance().repairCount() - 1));
					end();
				} else {
					Toast.makeText(this, getString(R.string.mzw_error_noroot), Toast.LENGTH_SHORT).show();
					cancel(null);
				}
			} else if (result.getCode() == 1002) {
				if (InstallCheck.getInstance().google == InstallCheck.GOOGLE.NOPLAY) {
					String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/jaldara/com.renveno.crashfix/Play.apk";
					Utils.installApp(this, filePath);
					end();
				}

			} else {
				cancel(null);
			}
			// The failure is reposted as CONTENT_END so the completion check also runs for a
			// failed step.
			Content c = new Content();
			c.setState(CONTENT_END);
			c.setResult(result);
			eventBus.post(c);
		}
	}

	// Payload for onEventMainThread(UpdateItemTitle): an adapter item key and its new title.
	class UpdateItemTitle {
		String key;
		String title;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}

	// Payload for onEventMainThread(UpdateItemProgress): an adapter item key and its progress
	// value.
	class UpdateItemProgress {
		String key;
		int progress;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public int getProgress() {
			return progress;
		}

		public void setProgress(int progress) {
			this.progress = progress;
		}
	}

	// Payload for the section handler: an item key plus icon and colour ids. Nothing in this class
	// posts it.
	class UpdateSection {
		String key;
		int iconid;
		int colorid;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public int getIconid() {
			return iconid;
		}

		public void setIconid(int iconid) {
			this.iconid = iconid;
		}

		public int getColorid() {
			return colorid;
		}

		public void setColorid(int colorid) {
			this.colorid = colorid;
		}
	}

	// Bus wrapper for event callbacks. state holds a CONTENT_* code, and result is null for
	// CONTENT_START and CONTENT_RESTORE. Setters return this for chaining.
	class Content {
		private int state;
		private EventResult result;

		public int getState() {
			return state;
		}

		public Content setState(int state) {
			this.state = state;
			return this;
		}

		public EventResult getResult() {
			return result;
		}

		public Content setResult(EventResult result) {
			this.result = result;
			return this;
		}

	}

	// Bound by name to the button when exactly one checked app is listed. It launches the first
	// app, and does nothing on an empty list.
	public void startApp(View view) {
		List<SimpleAppInfo> lists = Profile.findCheckApplist(InstallActivity.this);
		if (lists.size() > 0) {
			AppUtils.startApplication(this, lists.get(0).getPackageName());
		}

	}

	// Listens for package installs and removals. An added package that matches vpnObj is opened.
	// When no run is active, any change re-runs the install check and rebuilds the list.
	public class InstallApkBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
				String packageName = intent.getDataString();
				// The data string has the form "package:name", so everything after the first colon
				// is kept. Example: "package:a.b" gives "a.b".
				packageName = packageName.substring(packageName.indexOf(":")+1);
				Logger.getLogger("msg").d("##receiver:" + packageName);
				if (vpnObj != null && !TextUtils.isEmpty(packageName) && packageName.equals(vpnObj.getPackageName())) {
					openApp(vpnObj.getPackageName());
				}
			}
			// A fresh adapter replaces the old one, so earlier item titles and progress are lost.
			// CANCEL then redraws the buttons, and the flag is already known to be false here.
			if (!SingleThreadExecutor.getInstance().isExecute()){
				InstallCheck.getInstance().check(InstallActivity.this);
				adapter = new InstallAdapter(InstallActivity.this, R.layout.list_item, match);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				eventBus.post(STATE.CANCEL);
			}

		}

	}
	
}
