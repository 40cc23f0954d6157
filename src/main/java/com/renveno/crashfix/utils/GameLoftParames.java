/*
 * Process-wide holder for a url, name and flag parsed from a JSON string. getInstance keeps only
 * the first caller's context, and init fills the fields and sets inited. The getters return
 * whatever init last stored.
 */
package com.renveno.crashfix.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class GameLoftParames {

    private Context mContext;
    private String url;
    private String name;
    private boolean flag;
    public boolean inited;
    private volatile static GameLoftParames INSTANCE = null;

    private GameLoftParames(Context context) {
        mContext = context;
    }

    private GameLoftParames() {
    }

    public static GameLoftParames getInstance(Context context) {
        // Once the instance exists, later calls ignore their context argument.
        if (INSTANCE == null) {
            synchronized (GameLoftParames.class) {
                if (INSTANCE == null) {
                    INSTANCE = new GameLoftParames(context);
                }
            }
        }
        return INSTANCE;
    }

    public void init(String jsonStr) {
        // A null or empty string leaves every field unchanged, inited included.
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject json = JSON.parseObject(jsonStr);
                url = json.getString("url");
                name = json.getString("name");
                // fastjson's getBoolean gives null for a missing key, and unboxing that null
                // throws. The catch then clears inited, while url and name keep their newly parsed
                // values.
                flag = json.getBoolean("flag");
                inited = true;
            } catch (Throwable e) {
                inited = false;
            }
        }
    }


    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public boolean getFlag() {
        return flag;
    }
}
