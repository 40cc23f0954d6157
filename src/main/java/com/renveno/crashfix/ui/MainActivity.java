/*
 * Runs the main scan screen. The scan button calls startScan, which shrinks the header art, resets
 * four check rows, spins the scanning image and runs a LocalCheckEvent, given the event bus, on a
 * single-thread executor. Result events update single rows. A GGScanResult event stores the result
 * in InstallCheck and queries an update or install endpoint, whose listener stops the scan and may
 * open the login or install screen. On each resume a stored result is reapplied and decides which
 * follow-up buttons show, and fixapp resets a chosen app's data on a worker thread.
 */
package com.renveno.crashfix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jaldara.libs.base.datainterface.BaseLoadListener;
import com.jaldara.libs.base.datainterface.IDao;
import com.jaldara.libs.core.logger.Logger;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;
import com.renveno.crashfix.R;
import com.renveno.crashfix.bean.GGScanResult;
import com.renveno.crashfix.bean.Profile;
import com.renveno.crashfix.bean.SimpleAppInfo;
import com.renveno.crashfix.core.aquery.AQuery;
import com.renveno.crashfix.core.network.InstallDao;
import com.renveno.crashfix.core.network.UpdateDao;
import com.renveno.crashfix.core.thread.LocalCheckEvent;
import com.renveno.crashfix.core.thread.SingleThreadExecutor;
import com.renveno.crashfix.core.wishlist.LightDialog;
import com.renveno.crashfix.core.wishlist.Toaster;
import com.renveno.crashfix.utils.AppUtils;
import com.renveno.crashfix.utils.DexLoder;
import com.renveno.crashfix.utils.InstallCheck;
import com.renveno.crashfix.utils.PrefUtils;
import com.renveno.crashfix.utils.ProcessManage;
import com.renveno.crashfix.utils.UpdateCheck;
import com.renveno.crashfix.utils.Utils;

import java.net.URLDecoder;
import java.util.List;

import roboguice.inject.InjectView;

public class MainActivity extends BaseActivity {
	/**
	 * Top of the list when the header shrinks; restoreScale moves the list back to this value.
	 */
	private int listViewY;
	private View bg_img;
	private LinearLayout roundLayout;
	/**
	 * Kept so stopScan can end the rotation early.
	 */
	private ObjectAnimator scanningViewAnimation;
	/** 检查扫描是否结束的全局变量 */
	private boolean stop = true;
	/**
	 * True while the header is shrunk, so scanBgScale animates only once until restoreScale clears
	 * it.
	 */
	private boolean scale = false;
	@InjectView(android.R.id.list)
	ListView listView;
	private MainAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		adapter = new MainAdapter(this, R.layout.list_item);
		listView.setAdapter(adapter);
		// The click is bound by method name, so startScan must stay public and take a single View.
		aQuery.id(R.id.mzw_button).visible().clicked(this, "startScan");
		bg_img = findViewById(R.id.bg_img);
		roundLayout = (LinearLayout) findViewById(R.id.roundLayout);
		MobclickAgent.getConfigParams(MainActivity.this,
				"mzw_vpn");
		MobclickAgent.getConfigParams(MainActivity.this,
				"mzw_gameloft");
		// The static flag keeps DexLoder from being initialised twice in the same process.
		if (!DexLoder.inited) {
			DexLoder.getInstance().init(this);
		}

	}

	/**
	 * A row counts as checked only at progress 100: startScan passes 0 to reset rows, and the
	 * resume path passes 100 to mark them done. Callers must call notifyDataSetChanged afterwards.
	 */
	private void updateScanItem(int position, boolean pass, int progress) {
		MainAdapter.ScanItem scanItem = adapter.getItem(position);
		scanItem.checked = true;
		scanItem.progress = progress;
		if (progress != 100) {
			scanItem.checked = false;
		}
		scanItem.pass = pass;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs on every resume, so returning from the install or login screens shows the latest
		// stored result.
		loadScanResult();
	}

	private void loadScanResult() {
		View contentView = findViewById(android.R.id.content);
		// Posting defers the work to a later pass of the UI message queue instead of running it
		// inside onResume.
		contentView.post(new LoadScanResultRunnable(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	Activity getActivity() {
		return null;
	}

	/**
	 * Final result of the check. A repairCount of 0 means nothing needs installing, so the update
	 * endpoint is asked. Otherwise the install endpoint is asked. Both calls are async and end in
	 * the listeners below.
	 */
	public void onEventMainThread(GGScanResult scanResult) {
		InstallCheck.getInstance().setResult(scanResult);
		if (InstallCheck.getInstance().repairCount() == 0) {
			// update
			UpdateDao updateDao = new UpdateDao(
					"http://api.example/index/g_update", String.class);
			updateDao.initParams(this);
			updateDao.registerListener(new UpdateDaoListener(updateDao));
			updateDao.asyncDoAPI();
		} else {
			// install
			InstallDao<String> installDao = new InstallDao<String>(this,
					"http://api.example/index/g_install", String.class);
			installDao.initParams();
			installDao.registerListener(new InstallDaoListener(installDao,
					scanResult));
			installDao.asyncDoAPI();
		}
	}

	/**
	 * A true result marks the row checked with its pass flag, and a progress above zero moves its
	 * bar. Either way the list scrolls to that row.
	 */
	public void onEventMainThread(Result result) {
		if (result != null) {
			if (result.result) {
				adapter.checked(result.position, result.pass);
			}
			if (result.progress > 0) {
				adapter.setProgress(result.position, result.progress);
			}
			listView.setSelection(result.position);
		}
	}

	/**
	 * On success it stores the returned JSON in UpdateCheck and then opens the install screen or a
	 * no-network dialog. On error it stops the scan and opens the install screen with no data.
	 */
	class UpdateDaoListener extends BaseLoadListener {
		UpdateDao updateDao;

		UpdateDaoListener(UpdateDao updateDao) {
			this.updateDao = updateDao;
		}

		@Override
		public void onComplete(IDao.ResultType resultType) {
			super.onComplete(resultType);
			// False keeps the header shrunk until restoreScale at the end of this method.
			stopScan(false);
			String updateJson = updateDao.getItem().toString();
			Logger.getLogger("##return_update").d(updateJson);
			UpdateCheck.getInstance().setJsonThenConvert2Result(updateJson);
			// The dialog appears only when the checks are not OK and no network is available.
			if (InstallCheck.getInstance().isOK()
					|| Utils.isNetworkAvailable(MainActivity.this)) {
				// jump installstep
				Utils.jumpInstallActivity(MainActivity.this, null, null, null,
						updateDao.getItem().toString());
			} else {
				LightDialog lightDialog = LightDialog.create(MainActivity.this,
						R.string.dialog_default_title,
						R.string.result_no_network);
				lightDialog.show();
			}
			restoreScale();
		}

		@Override
		public void onError(com.jaldara.libs.base.datainterface.impl.support.Result result) {
			super.onError(result);
			stopScan();
			Utils.jumpInstallActivity(MainActivity.this, null, null, null, null);
		}
	}

	/**
	 * msg and installStepJson start empty and stay empty if parsing fails or the request errors,
	 * so the jump still runs with empty strings.
	 */
	class InstallDaoListener extends BaseLoadListener {
		String msg="";
		InstallDao<String> installDao;
		GGScanResult scanResult;
		String installStepJson = "";

		InstallDaoListener(InstallDao<String> installDao, GGScanResult scanResult) {
			this.installDao = installDao;
			this.scanResult = scanResult;
		}

		@Override
		public void onComplete(IDao.ResultType resultType) {
			super.onComplete(resultType);
			try {
				installStepJson = installDao.getItem().toString();
				Logger.getLogger("##return_install").d(installStepJson);
				// Reads the "mode" object and URL-decodes its "msg" as UTF-8. Any parse or cast
				// failure is swallowed and leaves the defaults in place.
				JSONObject item = (JSONObject) JSON.parseObject(installStepJson)
						.get("mode");
				if (item != null) {
					msg = (String) item.get("msg");
					msg=URLDecoder.decode(msg,"UTF-8");
				}
			} catch (Throwable e) {
			}
			stopScanAndJump(installStepJson, msg);
		}

		@Override
		public void onError(com.jaldara.libs.base.datainterface.impl.support.Result result) {
			super.onError(result);
			stopScanAndJump(installStepJson, msg);
		}

		/**
		 * Always stops the scan, but jumps only while a repair is pending. With one repair and
		 * gaccount false it opens the login screen. Any other non-zero count opens the install
		 * screen with the result, JSON and message.
		 */
		private void stopScanAndJump(String installJson, String flag) {
			stopScan();
			if (InstallCheck.getInstance().repairCount() != 0) {
				// install or login
				if (InstallCheck.getInstance().repairCount() == 1
						&& !InstallCheck.getInstance().gaccount) {
					Utils.jumpLoginActivity(MainActivity.this);
				} else {
					Utils.jumpInstallActivity(MainActivity.this, scanResult,
							installJson, flag, null);
				}
			}
		}
	}

	/**
	 * Event for one list row: position picks the row, result says whether pass is final, and a
	 * progress above zero sets its bar.
	 */
	public static class Result {
		public boolean pass;
		public int position;
		public boolean result;
		public int progress;
	}

	/**
	 * 描述：全局界面伸缩
	 * 
	 * @param scaleH
	 *            全局界面高度 缩放
	 */
	private void scanBgScale(float scaleH) {
		// These views are hidden on every call, even when the header is already shrunk.
		aQuery.id(R.id.shade).invisible();
		aQuery.id(R.id.mzw_bg_color).gone();
		aQuery.id(R.id.continuesetting).gone();
		aQuery.id(R.id.report).gone();
		aQuery.id(R.id.reinter_tips).gone();
		if (!scale) {
			scale = true;
			int bg_imgH = aQuery.id(R.id.bg_img).getView().getHeight();
			System.out.println("bg_imgH : " + bg_imgH);
			// Scales the image vertically from 1 to scaleH about its top-centre. fillAfter holds
			// the final size.
			ScaleAnimation sa_scanningLayout = new ScaleAnimation(1.0f, 1.0f,
					1.0f, scaleH, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			sa_scanningLayout.setDuration(500);// 动画时间
			sa_scanningLayout.setRepeatCount(0);// 设置重复次数
			sa_scanningLayout.setFillAfter(true);
			sa_scanningLayout.setRepeatMode(Animation.INFINITE);
			bg_img.setAnimation(sa_scanningLayout);
			this.listViewY = listView.getTop();
			// The list rises by the height the image loses. For example, a 400 px image at scaleH
			// 0.7 lifts the list 400 × 0.3 = 120 px over 500 ms.
			ObjectAnimator
					.ofFloat(listView, "Y",
							listViewY, listViewY - (bg_imgH * (1.0f - scaleH)))
					.setDuration(500).start();
			// The top-centre pivot shrinks the ring toward its top edge, like the image above it.
			ViewHelper.setPivotX(roundLayout, roundLayout.getWidth() / 2);
			ViewHelper.setPivotY(roundLayout, 0);
			ObjectAnimator.ofFloat(roundLayout, "scaleY", 1.0f, scaleH)
					.setDuration(500).start();
			ObjectAnimator.ofFloat(roundLayout, "scaleX", 1.0f, scaleH)
					.setDuration(500).start();
		}
	}

	/**
	 * 描述：开始扫描
	 * 
	 * @param view
	 */
	public void startScan(View view) {
		stop = false;
		MobclickAgent.onEvent(this, "10001");
		View truncate_shade = findViewById(R.id.truncate_shade);
		// Returning true consumes every touch that reaches the shade view while the scan runs.
		truncate_shade.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
		// All four rows go back to unchecked with zero progress before new results arrive.
		updateScanItem(MainAdapter.SCANITEM_POSITION_GOOGLE_SERVICE, false, 0);
		updateScanItem(MainAdapter.SCANITEM_POSITION_GOOGLE_PLAY, false, 0);
		updateScanItem(MainAdapter.SCANITEM_POSITION_GOOGLE_CONNECT, false, 0);
		updateScanItem(MainAdapter.SCANITEM_POSITION_GOOGLE_ACCOUNT, false, 0);
		adapter.notifyDataSetChanged();
		scanBgScale(0.7f);
		ImageView scanningView = (ImageView) findViewById(R.id.mzw_scanning);
		scanningViewAnimation = ObjectAnimator
				.ofFloat(scanningView, "rotation", 0F, 360F).setDuration(2000);
		scanningViewAnimation.setRepeatCount(300);
		scanningViewAnimation.start();
		aQuery.id(R.id.mzw_button).invisible();
		// The check runs on the shared single-thread executor, which finish shuts down.
		SingleThreadExecutor.getInstance().execute(
				new LocalCheckEvent(this, eventBus));
	}

	protected void stopScan() {
		stopScan(true);
	}

	/**
	 * Shows the button and background again and stops both animations. restoreAnimation says
	 * whether the header scale is restored now or left to the caller.
	 */
	protected void stopScan(boolean restoreAnimation) {
		stop = true;
		aQuery.id(R.id.mzw_button).visible();
		// 停止扫描动画
		if (adapter != null)
			adapter.restore();
		aQuery.id(R.id.shade).visible();
		aQuery.id(R.id.mzw_bg_color).visible();
		if (bg_img.getAnimation() != null) {
			bg_img.clearAnimation();
		}
		if (scanningViewAnimation != null) {
			scanningViewAnimation.end();
		}
		if (restoreAnimation)
			restoreScale();
	}

	/**
	 * Acts only while shrunk. The list snaps back to listViewY at once, and the ring grows back to
	 * 1 over 1000 ms from the same top-centre pivot.
	 */
	private void restoreScale() {
		if (scale) {
			scale = false;
			ObjectAnimator.ofFloat(listView, "Y", this.listViewY, this.listViewY)
					.setDuration(0).start();
			ViewHelper.setPivotX(roundLayout, roundLayout.getWidth() / 2);
			ViewHelper.setPivotY(roundLayout, 0);
			ObjectAnimator.ofFloat(roundLayout, "scaleY", 1.0f)
					.setDuration(1000).start();
			ObjectAnimator.ofFloat(roundLayout, "scaleX", 1.0f)
					.setDuration(1000).start();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// 使用自定义显示的主菜单
		getSupportMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	ActionBarType getActionBarType() {
		return ActionBarType.MAIN;
	}

	@Override
	protected void setActionBarBack(boolean isJumpDetail,
			boolean isJumpFeedBack) {
		// Always passes false for both flags, whatever the caller asked.
		super.setActionBarBack(false, false);
	}

	@Override
	public void finish() {
		// The shared check executor is shut down before the activity finishes.
		SingleThreadExecutor.getInstance().shutDownNow();
		super.finish();
	}

	@Override
	public void onBackPressed() {
		// While a scan is running, back shows a toast instead of leaving.
		if (!stop) {
			Toaster.showShort(this, R.string.mzw_back_scanning);
		} else {
			finish();
			super.onBackPressed();
		}
	}

	/**
	 * Bound by name to the continue button when checks fail. It reopens the install screen with
	 * the stored result.
	 */
	public void continueSetting(View view) {
		Utils.jumpInstallActivity(this, Profile.getScanResult(this), null,
				null, null);
	}

	/**
	 * 描述：修复应用按钮点击事件
	 * 
	 * @param view
	 */
	public void fixapp(View view) {
		// The dialog is shown first because the AlertDialog builds its own content when shown, and
		// setting the window content afterwards replaces it.
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		final View diaglogView = LayoutInflater.from(this).inflate(
				R.layout.select_app_dialog, null);
		dialog.getWindow().setContentView(diaglogView);
		final List<SimpleAppInfo> apps = Profile.findCheckApplist(this);
		final SelectAppAdapter selectAppAdapter = new SelectAppAdapter(this,
				apps);
		ListView listView = (ListView) diaglogView
				.findViewById(R.id.select_items);
		listView.setAdapter(selectAppAdapter);
		// The fix button becomes clickable and enabled only after the adapter reports a selection.
		selectAppAdapter.setSelectItemCall(new SelectAppAdapter.SelectItemCall() {

			@Override
			public void call() {
				diaglogView.findViewById(R.id.btn_fix_app).setClickable(true);
				diaglogView.findViewById(R.id.btn_fix_app).setEnabled(true);

			}
		});
		diaglogView.findViewById(R.id.btn_fix_app).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Nothing happens until an app is selected.
						SimpleAppInfo appInfo = selectAppAdapter.getSelectItem();
						if (appInfo != null) {
							MainActivity.this.fixapp(appInfo);
							dialog.dismiss();
						}
					}
				});
	}

	/**
	 * 反馈
	 * 
	 * @param view
	 */
	public void report(View view) {
		this.jumpFeedbackActivity();
	}

	/**
	 * Asks for confirmation. On continue it shows a progress dialog that cannot be cancelled and
	 * runs fixapping on a new thread.
	 */
	public void fixapp(final SimpleAppInfo appInfo) {
		if (appInfo == null)
			return;
		final LightDialog lightDialog = LightDialog.create(this,
				R.string.fix_app, R.string.fix_app_tips);
		lightDialog.setPositiveButton(R.string.fix_app_continue,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, int which) {
						final ProgressDialog progressDialog = new ProgressDialog(
								MainActivity.this,
								AlertDialog.THEME_HOLO_LIGHT);
						progressDialog.setMessage(MainActivity.this
								.getResources().getString(R.string.fix_app_ing));
						progressDialog.setCancelable(false);
						progressDialog.show();
						// The stored fix count is later compared with Profile.FixCountCanShowRepot
						// to decide whether the report button appears.
						Profile.fixCount(MainActivity.this);
						// The root shell work runs off the UI thread, so the progress dialog keeps
						// animating.
						new Thread(new Runnable() {
							@Override
							public void run() {
								fixapping(progressDialog, appInfo);
							}
						}).start();
						lightDialog.dismiss();
					}
				});
		lightDialog.setNegativeButton(R.string.fix_app_cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						lightDialog.dismiss();
					}
				});
		lightDialog.show();
	}

	/**
	 * 修复过程
	 * 
	 * @param progressDialog
	 */
	private void fixapping(final ProgressDialog progressDialog,
			final SimpleAppInfo appInfo) {
		// Becomes true only if every step below finishes without an exception.
		boolean fixOk = false;
		try {
			String apppkg = appInfo.getPackageName();
			ProcessManage processManage = ProcessManage.getInstance(this);
			// The target app is killed before any of its data is touched.
			processManage.amKillProcess(apppkg);
			String pname = this.getApplicationInfo().packageName;
			// The bklib staging folder is cleared and recreated. The target's lib folder is copied
			// into it, the target's user data is cleared, and lib is moved back, so native
			// libraries survive the clear.
			String execStr = String.format("rm -rf /data/data/%s/bklib ", pname);
			processManage.useBusyExec(execStr);
			execStr = String.format("mkdir -p /data/data/%s/bklib ", pname);
			processManage.useBusyExec(execStr);
			execStr = String.format("cp -R /data/data/%s/lib /data/data/%s/bklib/", apppkg,
					pname);
			processManage.useBusyExec(execStr);
			processManage.clearUserData(apppkg);
			execStr = String.format("mv /data/data/%s/bklib/lib /data/data/%s/", pname, apppkg);
			processManage.useBusyExec(execStr);
			// -1 means no uid was found, and the ownership steps are skipped. Otherwise chown
			// hands the internal and external data folders back to the app's uid.
			int apuid = processManage.getApplicationUid(apppkg);
			if (apuid != -1) {
				execStr = String.format("chown -R %d:%d /data/data/%s", apuid, apuid,
						apppkg);
				processManage.useBusyExec(execStr);
				execStr = String.format("chown -R %d:%d /sdcard/Android/data/%s", apuid, apuid,
						apppkg);
				processManage.useBusyExec(execStr);
			}
			fixOk = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Copied to a final local for the inner class. The dialog work is posted to the UI
			// thread because this method runs on the worker thread.
			final boolean ok = fixOk;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LightDialog lightDialog = null;
					progressDialog.dismiss();
					// Success offers a button that launches the fixed app, while failure shows
					// only a message.
					if (ok) {
						lightDialog = LightDialog.create(MainActivity.this, R.string.fix_app,
								R.string.fix_app_ok);
						final LightDialog dialog1 = lightDialog;
						lightDialog.setNegativeButton(R.string.start_app,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										AppUtils.startApplication(MainActivity.this,
												appInfo.getPackageName());
										dialog1.dismiss();
									}
								});
					} else {
						lightDialog = LightDialog.create(MainActivity.this, R.string.fix_app,
								R.string.fix_app_fail);
					}
					lightDialog.show();
				}
			});
		}
	}

	/**
	 * Runs on the UI thread through the post in loadScanResult and rebuilds the screen from the
	 * stored scan result.
	 */
	private class LoadScanResultRunnable implements Runnable {
		private Context context;

		public LoadScanResultRunnable(Context context) {
			this.context = context;
		}

		@Override
		public void run() {
			GGScanResult scanResult = Profile.getScanResult(context);
			aQuery.id(R.id.continuesetting).gone();
			aQuery.id(R.id.report).gone();
			// Only a stored, checked result changes the rows. Otherwise just the two follow-up
			// buttons stay hidden.
			if (scanResult != null && scanResult.isChecked()) {
				aQuery.id(R.id.shade).invisible();
				aQuery.id(R.id.mzw_bg_color).gone();
				Boolean reboot = (Boolean) PrefUtils.getParam(context, "reboot",
						false);
				// After a reboot the service and Play flags are recomputed from installed
				// packages. The flag is cleared so this happens once. The service counts as
				// present only when both gsf packages are installed.
				if (reboot) {
					//关闭reboot
					PrefUtils.setParam(context, "reboot", false);
					boolean gsf = Utils.checkAppInstalled(context,
							"com.google.android.gsf");
					boolean gsfl = Utils.checkAppInstalled(context,
							"com.google.android.gsf.login");
					boolean key_gservice = false;
					if (gsf == true && gsfl == true)
						key_gservice = true;
					boolean key_gplay = Utils.checkAppInstalled(context,
							"com.android.vending");
					scanResult.setKey_gplay(key_gplay);
					scanResult.setKey_gservice(key_gservice);
				}

				// InstallCheck gets the result both before and after the rows are updated.
				InstallCheck.getInstance().setResult(scanResult);
				updateScanItem(MainAdapter.SCANITEM_POSITION_GOOGLE_SERVICE, scanResult.isKey_gservice(), 100);
				updateScanItem(MainAdapter.SCANITEM_POSITION_GOOGLE_PLAY, scanResult.isKey_gplay(), 100);
				updateScanItem(MainAdapter.SCANITEM_POSITION_GOOGLE_CONNECT, scanResult.isKey_gconnect(), 100);
				updateScanItem(MainAdapter.SCANITEM_POSITION_GOOGLE_ACCOUNT, scanResult.isKey_gaccount(), 100);

				InstallCheck.getInstance().setResult(scanResult);
				adapter.notifyDataSetChanged();
				aQuery.id(R.id.mzw_button).visible().text(R.string.mzw_btn_restart);
				// When all checks pass, the fix-app button, and the report button once enough
				// fixes ran, appear only if check-app mode lists apps; otherwise the header is
				// restored. When checks fail, continue-setting is offered, and the header shrinks
				// only if the connection check failed.
				if (InstallCheck.getInstance().isOK()) {
					if (Profile.isCheckApp()
							&& Profile.reFindCheckApplist(context).size() > 0) {
						scanBgScale(0.8f);
						aQuery.id(R.id.reinter_tips).visible();
						aQuery.id(R.id.continuesetting).visible()
								.clicked(context, "fixapp");
						aQuery.id(R.id.btn_conset).text(R.string.fix_app);
						// The report button appears once the fix count reaches
						// Profile.FixCountCanShowRepot.
						if (Profile.getFixCount(context) >= Profile.FixCountCanShowRepot) {
							aQuery.id(R.id.report).visible()
									.clicked(context, "report");
						}
					}else{
						restoreScale();
					}
				} else {
					if(!scanResult.isKey_gconnect()){
						scanBgScale(0.8f);
					}
					aQuery.id(R.id.continuesetting).visible()
					.clicked(context, "continueSetting");
					aQuery.id(R.id.btn_conset).text(R.string.mzw_btn_conset);
				}
			}

		}
	}
}
