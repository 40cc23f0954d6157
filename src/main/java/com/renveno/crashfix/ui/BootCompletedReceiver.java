/*
 * When it receives a broadcast, it opens InstallActivity if a saved "reboot" flag is true and all
 * three named packages are installed. It clears the flag before launching, so later broadcasts do
 * nothing until something sets the flag again.
 */
package com.renveno.crashfix.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaldara.libs.core.logger.Logger;
import com.renveno.crashfix.bean.Profile;
import com.renveno.crashfix.utils.InstallCheck;
import com.renveno.crashfix.utils.PrefUtils;
import com.renveno.crashfix.utils.Utils;

public class BootCompletedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Boolean flag = (Boolean) PrefUtils.getParam(context, "reboot", false);
		Logger logger = Logger.getLogger("#reboot");
		logger.d("flag from shareprefence:" + flag);

		boolean gsf = Utils.checkAppInstalled(context, "com.google.android.gsf");
		boolean login = Utils.checkAppInstalled(context, "com.google.android.gsf.login");
		boolean play = Utils.checkAppInstalled(context, "com.android.vending");
		boolean installed = gsf && login && play;
		// Both conditions are needed. If the flag is true but any package is missing, the flag
		// stays set and the check repeats on the next broadcast.
		if (installed && flag) {
			PrefUtils.setParam(context, "reboot", false);
			jumpInstallActivity(context);
		}
	}

	private void jumpInstallActivity(Context context) {
		InstallCheck.getInstance().setResult(Profile.getScanResult(context));

		Intent installItent = new Intent();
		// NEW_TASK is required because a receiver's context is not an activity.
		installItent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		installItent.setClassName(context.getPackageName(), InstallActivity.class.getName());
		context.startActivity(installItent);
	}
}
