/*
 * Holds the url of a webview step. It has the same simple name as the platform's
 * android.webkit.WebView, which WebViewActivity imports.
 */
package com.renveno.crashfix.model;

import java.io.Serializable;

/**
 * A page to open. As with Mv, the inherited type is not serialized.
 */
public class WebView extends BaseEvent implements Serializable {
	String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
