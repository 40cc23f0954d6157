/*
 * POST request object that turns three flags into one JSON parameter.
 */
package com.renveno.crashfix.core.network;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jaldara.libs.base.datainterface.impl.BasicPostDao;
import com.jaldara.libs.core.logger.Logger;

public class AnalysisDao extends BasicPostDao {

	public AnalysisDao(String url) {
		super(url);
	}

	public AnalysisDao(String url, @SuppressWarnings("rawtypes") Class callBackData) {
		super(url, callBackData);
	}

	public void initParams(boolean hindSuc, boolean hindNoPlay, boolean crash) {

		JSONObject params = new JSONObject();
		// Each flag becomes the string 1 or 0; for example, (true, false, true) gives
		// {"params":{"success_intsall":"1","no_add_gmail":"0","normal_quit":"1"}}, stored under
		// g_post_install.
		params.put("success_intsall", hindSuc ? "1" : "0");
		params.put("no_add_gmail", hindNoPlay ? "1" : "0");
		params.put("normal_quit", crash ? "1" : "0");
		JSONObject data = new JSONObject();
		data.put("params", params);
		String s = JSON.toJSONString(data);
		putParams("g_post_install", s);
		Logger.getLogger("post").d("##get_hosts:" + s);

	}

}
