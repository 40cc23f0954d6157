/*
 * Creates a platform WebView in code, makes it the whole content view, and loads the url read with
 * the inherited getStringExtra; no other web settings are changed.
 */
package com.renveno.crashfix.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page of the "url" extra.
 */
public class WebViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(getStringExtra("url"));
	}

	@Override
	Activity getActivity() {
		return this;
	}

	@Override
	ActionBarType getActionBarType() {
		return ActionBarType.NORMAL;
	}
}
