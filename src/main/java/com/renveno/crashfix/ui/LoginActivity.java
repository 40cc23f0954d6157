/*
 * Prompts the user to sign in to an account. The login button opens the login screen through Utils
 * and starts a floating hint service, and the second button opens a settings screen. onResume
 * re-runs InstallCheck and, once gaccount is true, finishes the app's activities. isDisplay
 * records that the service was started, so onRestart can stop it when the user returns.
 */
package com.renveno.crashfix.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.umeng.analytics.MobclickAgent;
import com.renveno.crashfix.R;
import com.renveno.crashfix.core.aquery.AQuery;
import com.renveno.crashfix.utils.DexLoder;
import com.renveno.crashfix.utils.InstallCheck;
import com.renveno.crashfix.utils.Utils;

public class LoginActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.actionbar_blue));
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// AQuery binds by method name, so login and floating must stay public and take a View.
		aQuery.id(android.R.id.button1).visible().clicked(this, "login");
		aQuery.id(R.id.floatingButton).visible().clicked(this, "floating");
		// floating may call getRom, so DexLoder is initialised here if needed.
		if(!DexLoder.inited){
			DexLoder.getInstance().init(this);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void floating(View view) {
		String rom;
		// The ROM name comes from DexLoder only when the application flagged a load exception;
		// otherwise the stored value is used.
		if (MzwApplication.rom_load_exception) {
			rom = DexLoder.getInstance().getRom(this);
		}else{
			rom = MzwApplication.ROM;
		}
		// The one ROM checked here gets this package's app details screen; any other value gets
		// the general settings screen.
		if (!TextUtils.isEmpty(rom) && rom.equals("miui")) {
			Intent mIntent = new Intent();
			ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
			mIntent.setComponent(comp);
			mIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			mIntent.setData(Uri.parse("package:com.renveno.crashfix"));
			startActivity(mIntent);
		} else {
			Intent intentSet = new Intent("android.settings.SETTINGS");  
			startActivity(intentSet);
		}
	}
	
	@Override
	Activity getActivity() {
		return this;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The check re-runs on every return, so signing in elsewhere closes these screens.
		InstallCheck.getInstance().check(this);
		if(InstallCheck.getInstance().gaccount){
			MzwApplication.finishActivities();
		}
		MobclickAgent.onResume(this);
	}
	
	private boolean isDisplay = false;
	
	@Override
	protected void onRestart() {
		if(isDisplay){
			Intent intent = new Intent(this,FloatingService.class);
			stopService(intent);
			isDisplay = false;
		}
		super.onRestart();
	}

	public void login(View view) {
		Utils.jumpGoogleLoginActivity(this);
		Utils.startFloatingService(this, getString(R.string.mzw_gaccount_login));
		isDisplay = true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	BaseActivity.ActionBarType getActionBarType() {
		return BaseActivity.ActionBarType.NORMAL;
	}
}
