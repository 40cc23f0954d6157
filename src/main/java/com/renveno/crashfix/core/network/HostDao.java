/*
 * POST request object whose only parameter is a fixed JSON body.
 */
package com.renveno.crashfix.core.network;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jaldara.libs.base.datainterface.impl.BasicPostDao;
import com.jaldara.libs.core.logger.Logger;

public class HostDao extends BasicPostDao {

	public HostDao(String url) {
		super(url);
	}

	public HostDao(String url, @SuppressWarnings("rawtypes") Class callBackData) {
		super(url, callBackData);
	}

	public void initParams() {
		JSONObject mBody = new JSONObject();
		// This always produces {"body":{"timestamp":"0"}} under g_post_install, and the timestamp
		// is a string, not a number.
		mBody.put("timestamp", String.valueOf(0));

		JSONObject data = new JSONObject();
		data.put("body", mBody);
		String s = JSON.toJSONString(data);
		putParams("g_post_install", s);
		Logger.getLogger("post").d("##get_hosts:" + s);

	}

}
