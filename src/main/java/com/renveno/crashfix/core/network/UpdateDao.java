/*
 * POST request object that reports device model, ROM and SDK level, plus per-package data for
 * three system packages, as one JSON string under g_post_install.
 */
package com.renveno.crashfix.core.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jaldara.libs.base.datainterface.impl.BasicPostDao;
import com.jaldara.libs.core.logger.Logger;
import com.renveno.crashfix.ui.MzwApplication;
import com.renveno.crashfix.utils.DexLoder;
import com.renveno.crashfix.utils.Utils;

public class UpdateDao extends BasicPostDao {
	public UpdateDao(String url) {
		super(url);
	}

	public UpdateDao(String url, @SuppressWarnings("rawtypes") Class callBackData) {
		super(url, callBackData);
	}

	/**
	 * Unlike InstallDao, the Context is passed in as an argument here, and manufacturer and
	 * install flags are not sent.
	 */
	public void initParams(Context context) {
		JSONObject mParamsBlock = new JSONObject();
		mParamsBlock.put("phonemodel", Build.MODEL);
		String rom;
		if (MzwApplication.rom_load_exception) {
			rom = DexLoder.getInstance().getRom(context);
		} else {
			rom = MzwApplication.ROM;
		}

		if (TextUtils.isEmpty(rom)) {
			mParamsBlock.put("romversion", "");
		} else {
			mParamsBlock.put("romversion", rom);
		}

		mParamsBlock.put("sysversion", Build.VERSION.SDK_INT);
		JSONObject mBodyBlock = new JSONObject();
		// Each package name is used as its own key, with a value built by
		// Utils.convert2JsonObject, giving {"params":{...},"body":{...}}.
		mBodyBlock.put("com.google.android.gsf", Utils.convert2JsonObject(context, "com.google.android.gsf"));
		mBodyBlock.put("com.google.android.gsf.login", Utils.convert2JsonObject(context, "com.google.android.gsf.login"));
		mBodyBlock.put("com.android.vending", Utils.convert2JsonObject(context, "com.android.vending"));
		JSONObject data = new JSONObject();
		data.put("params", mParamsBlock);
		data.put("body", mBodyBlock);
		String s = JSON.toJSONString(data);
		putParams("g_post_install", s);
		Logger.getLogger("post").d("##check_update:" + s);

	}


}
