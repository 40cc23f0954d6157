// Stand-in for the maker's base library (com.jaldara.libs, not served): an HTTP POST of form params,
// answered on the main looper.
package com.jaldara.libs.base.datainterface.impl;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.jaldara.libs.base.datainterface.BaseLoadListener;
import com.jaldara.libs.base.datainterface.IDao;
import com.jaldara.libs.base.datainterface.impl.support.Result;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class BasicPostDao {
	private final String url;
	private final Class<?> callBackData;
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private BaseLoadListener listener;
	private volatile Object item;

	public BasicPostDao(String url) {
		this(url, String.class);
	}

	public BasicPostDao(String url, @SuppressWarnings("rawtypes") Class callBackData) {
		this.url = url;
		this.callBackData = callBackData;
	}

	public void putParams(String key, String value) {
		params.put(key, value);
	}

	public void registerListener(BaseLoadListener listener) {
		this.listener = listener;
	}

	/** The answer's body, as the callback class. */
	public Object getItem() {
		return item;
	}

	/** Posts off the UI thread; the listener hears on the main looper. */
	public void asyncDoAPI() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Runnable answer;
				try {
					String body = post();
					item = callBackData == String.class ? body : JSON.parseObject(body, callBackData);
					answer = new Runnable() {
						public void run() {
							if (listener != null) listener.onComplete(IDao.ResultType.SUCCESS);
						}
					};
				} catch (final Exception e) {
					answer = new Runnable() {
						public void run() {
							if (listener != null) listener.onError(new Result(-1, String.valueOf(e.getMessage())));
						}
					};
				}
				new Handler(Looper.getMainLooper()).post(answer);
			}
		}).start();
	}

	private String post() throws Exception {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (form.length() > 0) form.append('&');
			form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(param.getValue(), "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(20000);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = connection.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new Exception("http " + connection.getResponseCode());
		}
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
		in.close();
		return bytes.toString("UTF-8");
	}
}
