/*
 * Screen for removing the packages that InstallCheck reports as installed. onCreate and onResume
 * refresh the install state and close the screen when nothing is installed; otherwise onResume
 * builds a fresh UninstallAdapter. The button's label and click handler follow the STATE values
 * posted on eventBus and handled in onEventMainThread. uninstall works on a new thread. With root,
 * it passes the file paths from getUninstallPaths to an UninstallEvent on SingleThreadExecutor,
 * whose listener ticks rows as packages are reported and closes all activities at the end. Without
 * root, it asks the system to uninstall each non-system package.
 */
package com.renveno.crashfix.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.umeng.analytics.MobclickAgent;
import com.renveno.crashfix.R;
import com.renveno.crashfix.core.aquery.AQuery;
import com.renveno.crashfix.core.libsuperuser.Shell;
import com.renveno.crashfix.core.thread.EventListener;
import com.renveno.crashfix.core.thread.EventResult;
import com.renveno.crashfix.core.thread.SingleThreadExecutor;
import com.renveno.crashfix.core.thread.UninstallEvent;
import com.renveno.crashfix.core.wishlist.Toaster;
import com.renveno.crashfix.utils.InstallCheck;
import com.renveno.crashfix.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import roboguice.inject.InjectView;

public class UninstallActivity extends BaseActivity {

	@InjectView(android.R.id.list)
	PinnedSectionListView listView;

	private UninstallAdapter uninstallAdapter;

	/**
	 * Set on the UI thread by the listener as each package is reported; the service row is ticked
	 * once both gsf and login flags are true.
	 */
	boolean uninstallGms;
	boolean uninstallGsf;
	boolean uninstallPlay;
	boolean uninstallLogin;

	// uninstall_state
	enum STATE {
		/**
		 * START makes the button start uninstall, UNINSTALLING greys and disables it, and END
		 * shows the done label with the button still disabled.
		 */
		START, UNINSTALLING, END
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uninstall);
		eventBus.post(STATE.START);

		Utils.updateInstallState(this);

		// With nothing installed, the screen shows a toast and closes straight away.
		if (InstallCheck.getInstance().google == InstallCheck.GOOGLE.NONE) {
			Toast.makeText(this, R.string.mzw_uninstall_none, Toast.LENGTH_SHORT)
					.show();
			finish();
			return;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// Install state is refreshed on every resume, so changes made while the screen was hidden
		// are picked up; if nothing remains, all activities are closed through MzwApplication.
		Utils.updateInstallState(this);
		eventBus.post(STATE.START);

		if (InstallCheck.getInstance().google == InstallCheck.GOOGLE.NONE) {
			Toast.makeText(this, R.string.mzw_uninstall_end, Toast.LENGTH_SHORT)
					.show();
			MzwApplication.finishActivities();
			return;
		} else {
			// A new adapter on each resume rebuilds the rows from the current install state.
			uninstallAdapter = new UninstallAdapter(this, R.layout.list_item);
			listView.setAdapter(uninstallAdapter);
			uninstallAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	ActionBarType getActionBarType() {
		return ActionBarType.NORMAL;
	}

	@Override
	Activity getActivity() {
		return this;
	}

	/**
	 * Bound by name through aQuery's clicked(this, "uninstall"), which finds it by reflection, so
	 * it must stay public and take a single View.
	 */
	public void uninstall(View view) {

		MobclickAgent.onEvent(this, "10003");
		eventBus.post(STATE.UNINSTALLING);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The root check starts a shell, which is why it runs on this background thread.
				boolean isroot = Shell.SU.available();

				if (isroot) {

					UninstallEvent.Uninstall uninstall = new UninstallEvent.Uninstall();
					uninstall.setPaths(getUninstallPaths());

					UninstallEvent task = new UninstallEvent(
							UninstallActivity.this, uninstall);
					task.register(listener);
					SingleThreadExecutor.getInstance().setExecute(true);
					SingleThreadExecutor.getInstance().execute(task);

				} else {

					List<UninstallEvent.UninstallPath> list = getUninstallPaths();
					// The list is reversed so packages are requested in the opposite order: with
					// ALL, the store package's entries come first.
					Collections.reverse(list);

					int count = 0;
					for (UninstallEvent.UninstallPath uninstallPath : list) {
						if (!TextUtils.isEmpty(uninstallPath.getPname())
								&& !Utils.isSystemApp(UninstallActivity.this,
										uninstallPath.getPname())) {
							count++;
							Utils.uninstallApkFromSystem(
									UninstallActivity.this,
									uninstallPath.getPname());
						}
					}

					// If every entry had an empty name or was a system app, nothing was requested,
					// so an error toast appears and START makes the button clickable again. When
					// at least one request went out, the button stays in UNINSTALLING until the
					// next resume posts START.
					if (count == 0) {
						Toaster.showShort(UninstallActivity.this,
								R.string.mzw_error_noroot_uninstall);
						eventBus.post(STATE.START);
					}

				}
			}
		}).start();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.uninstall_menu, menu);

		return true;
	}

	/**
	 * 获取卸载路径(gsf/gms/gsf.login/vending)
	 */
	private List<UninstallEvent.UninstallPath> getUninstallPaths() {
		// NOPLAY lists the three service packages, NOGSERVICE only the store package, and ALL all
		// four; any other state gives an empty list.
		List<String> pnames = new ArrayList<String>();
		if (InstallCheck.getInstance().google == InstallCheck.GOOGLE.NOPLAY) {
			pnames.add("com.google.android.gms");
			pnames.add("com.google.android.gsf");
			pnames.add("com.google.android.gsf.login");
		} else if (InstallCheck.getInstance().google == InstallCheck.GOOGLE.NOGSERVICE) {
			pnames.add("com.android.vending");
		} else if (InstallCheck.getInstance().google == InstallCheck.GOOGLE.ALL) {
			pnames.add("com.google.android.gms");
			pnames.add("com.google.android.gsf");
			pnames.add("com.google.android.gsf.login");
			pnames.add("com.android.vending");
		}

		List<UninstallEvent.UninstallPath> uninstallPaths = new ArrayList<UninstallEvent.UninstallPath>();
		for (String pname : pnames) {

			UninstallEvent.UninstallPath uninstallPath = new UninstallEvent.UninstallPath();
			// Packages with no APK path found are skipped.
			String path = Utils.getApkPath(UninstallActivity.this, pname);

			if (!TextUtils.isEmpty(path)) {

				uninstallPath.setPath(path);
				uninstallPath.setPname(pname);
				uninstallPaths.add(uninstallPath);

				// 安装在 /data/app 下时，一并删除系统目录中已存在的 apk
				if (path.startsWith("/data/app")) {
					// A null or empty result adds nothing; only system copies that exist on disk
					// are added, each tagged with the same package name.
					List<String> systemPaths = Utils.getSystemPaths(pname);
					if (systemPaths != null && !systemPaths.isEmpty()) {
						for (String systemPath : systemPaths) {
							File file = new File(systemPath);
							if (file.exists()) {
								UninstallEvent.UninstallPath systempath = new UninstallEvent.UninstallPath();
								systempath.setPath(systemPath);
								systempath.setPname(pname);
								uninstallPaths.add(systempath);
							}
						}
					}
				}

				// 删除odex
				if (path.startsWith("/system/app")
						|| path.startsWith("/system/priv-app")) {
					// The odex file sits next to the APK with the extension swapped, for example
					// /system/app/Foo.apk becomes /system/app/Foo.odex; it is added only if it
					// exists.
					int i = path.lastIndexOf(".");
					String subpath = path.substring(0, i) + ".odex";
					File file = new File(subpath);
					if (file.exists()) {
						UninstallEvent.UninstallPath odexPath = new UninstallEvent.UninstallPath();
						odexPath.setPath(subpath);
						odexPath.setPname(pname);
						uninstallPaths.add(odexPath);
					}
				}
			}
		}
		return uninstallPaths;
	}

	/**
	 * These callbacks come from the executor's thread, so view work is posted with runOnUiThread.
	 */
	private EventListener listener = new EventListener() {

		@Override
		public void onStart(EventResult result) {
			eventBus.post(STATE.UNINSTALLING);
		}

		@Override
		public void onChangeStatus(final EventResult result) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The result message carries the package name that was just handled.
					if (result != null && result.getMsg() != null) {
						if (result.getMsg().equals("com.android.vending")) {
							uninstallPlay = true;
							if (uninstallAdapter != null) {
								uninstallAdapter.updateItemChecked(InstallAdapter.KEY_VENDING);
							}

						} else if (result.getMsg().equals("com.google.android.gms")) {
							uninstallGms = true;

						} else if (result.getMsg().equals("com.google.android.gsf")) {
							uninstallGsf = true;

						} else if (result.getMsg().equals("com.google.android.gsf.login")) {
							uninstallLogin = true;
						}

						// The service row is ticked only after both gsf and login are reported;
						// gms is not needed for it.
						if (uninstallGsf && uninstallLogin&& uninstallAdapter != null) {
							uninstallAdapter.updateItemChecked(InstallAdapter.KEY_GSF);
						}
					}
				}
			});
		}

		@Override
		public void onEnd(EventResult result) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// END is posted before all activities are closed so the button shows the done
					// label meanwhile.
					eventBus.post(STATE.END);
					Toaster.showShort(UninstallActivity.this,
							R.string.mzw_uninstalled);
					MzwApplication.finishActivities();
				}
			});
		}

	};

	/**
	 * 根据卸载状态更新按钮
	 * 
	 * @param uninstall_state
	 */
	public void onEventMainThread(STATE uninstall_state) {
		// START rebinds the click to uninstall by method name each time, which also undoes the
		// clickable(false) set by the other states.
		if (uninstall_state == STATE.START) {
			aQuery.id(R.id.button).text(R.string.mzw_btn_uninstall)
					.backgroundColorId(R.color.orange)
					.clicked(UninstallActivity.this, "uninstall");
		} else if (uninstall_state == STATE.UNINSTALLING) {
			aQuery.id(R.id.button).text(R.string.mzw_uninstalling)
					.backgroundColorId(R.color.gray).clickable(false);
		} else if (uninstall_state == STATE.END) {
			aQuery.id(R.id.button).text(R.string.mzw_uninstalled)
					.clickable(false);
		}
	}
}
