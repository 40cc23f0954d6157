/*
 * POST request object that describes the device and which components it lacks, as one JSON string
 * under g_post_install. initParams reads model and manufacturer from Build, the ROM string from
 * MzwApplication or DexLoder, and the state held by the InstallCheck singleton. The result
 * reflects whatever InstallCheck holds at call time.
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
import com.renveno.crashfix.utils.InstallCheck;

public class InstallDao<T> extends BasicPostDao {
	public InstallDao(Context context, String url) {
		super(url);
		mContext = context;
	}

	private Context mContext;

	public InstallDao(Context context, String url,  @SuppressWarnings("rawtypes") Class callBackData) {
		super(url, callBackData);
		mContext = context;
	}

	public static final String PARAM_NEED_INSTALL = "1"; //需要安装
	public static final String PARAM_DONOT_INSTALL = "0"; //不需要安装

	public void initParams() {
		JSONObject mParamsBlock = new JSONObject();
		mParamsBlock.put("phonemodel", Build.MODEL);
		mParamsBlock.put("manufacturer", Build.MANUFACTURER);

		String rom;
		// When rom_load_exception is set, the ROM string comes from DexLoder, using the stored
		// Context, instead of the cached MzwApplication.ROM.
		if (MzwApplication.rom_load_exception) {
			rom = DexLoder.getInstance().getRom(mContext);
		} else {
			rom = MzwApplication.ROM;
		}

		// A null or empty ROM becomes an empty string, so the romversion key is always present.
		if (TextUtils.isEmpty(rom)) {
			mParamsBlock.put("romversion", "");
		} else {
			mParamsBlock.put("romversion", rom);
		}

		mParamsBlock.put("sysversion", Build.VERSION.SDK_INT);
		// google holds a single state, so at most one of installgsf and installplay is set to 1.
		if (InstallCheck.getInstance().google == InstallCheck.GOOGLE.NOGSERVICE) {
			mParamsBlock.put("installgsf", PARAM_NEED_INSTALL);
		} else {
			mParamsBlock.put("installgsf", PARAM_DONOT_INSTALL);
		}
		if (InstallCheck.getInstance().google == InstallCheck.GOOGLE.NOPLAY) {
			mParamsBlock.put("installplay", PARAM_NEED_INSTALL);
		} else {
			mParamsBlock.put("installplay", PARAM_DONOT_INSTALL);
		}
		if (!InstallCheck.getInstance().gconnect) {
			mParamsBlock.put("timestamp", String.valueOf(0));
		} else {
			mParamsBlock.put("timestamp", String.valueOf(-1));
		}

		JSONObject data = new JSONObject();
		data.put("params", mParamsBlock);
		String s = JSON.toJSONString(data);
		putParams("g_post_install", s);
		Logger.getLogger("post").d("##get_install:" + s);

	}

}
