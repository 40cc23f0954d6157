/*
 * Builds its screen in code as one centred text view holding the app name and version name, and
 * reuses the main menu. The version comes from the package manager; if that lookup fails, the text
 * is just the name followed by a space.
 */
package com.renveno.crashfix.ui;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.renveno.crashfix.R;

/**
 * The app's name and version.
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts empty so that a failed lookup still leaves text that can be shown.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setText(getString(R.string.app_name) + " " + version);
		setContentView(text);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main_menu, menu);
		// the about screen's own item is not offered here
		menu.removeItem(R.id.action_about);
		return true;
	}

	@Override
	Activity getActivity() {
		return this;
	}

	@Override
	ActionBarType getActionBarType() {
		return ActionBarType.ABOUT;
	}
}
