package com.renveno.crashfix.core.thread;

import android.content.Context;
import android.content.Intent;

import com.renveno.crashfix.model.WebView;
import com.renveno.crashfix.ui.WebViewActivity;

public class WebViewEvent extends BaseEvent<WebView> {

	private Context mContext;
	
	public WebViewEvent(WebView dto, Context context) {
		super(dto);
		this.mContext = context;
	}

	/**
	 * The url is passed to WebViewActivity unchanged as the "url" extra, even when it is null.
	 */
	@Override
	public void run() {
        if (isTaskCanceled()) {
            return;
        }

        startCallback(result);
		statusCallback(result);
        String url = dto.getUrl();
		Intent webViewIntent = new Intent(mContext, WebViewActivity.class);
		webViewIntent.putExtra("url", url);
        mContext.startActivity(webViewIntent);
		endCallback(result);
	}

	@Override
	EventStatus getEventType() {
		return EventStatus.WEBVIEW;
	}

}
