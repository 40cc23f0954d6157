/*
 * Turns an update-status JSON into one process-wide result. A caller passes the JSON to
 * setJsonThenConvert2Result, which reads three package codes from its "data" object and hands them
 * to setResult. setResult maps the codes to a play type and a service type, picks an UPDATE
 * constant, and stores it in the shared update field, which isOK reads. The type values sit on the
 * enum constants themselves, so the last values written are what every reader sees.
 */
package com.renveno.crashfix.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class UpdateCheck {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static UpdateCheck INSTANCE = null;
    public enum UPDATE {ALL, PLAY, SERVICE, NONE;

        private int play_type;

        public int getPlay_type() {
            return play_type;
        }

        public void setPlay_type(int play_type) {
            this.play_type = play_type;
        }

        private int service_type;

        public int getService_type() {
            return service_type;
        }

        public void setService_type(int service_type) {
            this.service_type = service_type;
        }
    }


    private String mUpdateJson = "";
    public UPDATE update = UPDATE.NONE;

    private UpdateCheck() {

    }

    public static UpdateCheck getInstance() {
        if (INSTANCE == null) {
            synchronized (UpdateCheck.class) {
                if (INSTANCE == null) {
                    INSTANCE = new UpdateCheck();
                }
            }
        }
        return INSTANCE;
    }

    public void setJsonThenConvert2Result(String updateJson) {
        // Skips empty input and a string equal to the last one handled, so passing the same JSON
        // again leaves update unchanged.
        if (!TextUtils.isEmpty(updateJson) && !updateJson.equals(mUpdateJson)) {
            mUpdateJson = updateJson;
            try {
                JSONObject data = (JSONObject) JSON.parseObject(mUpdateJson).get("data");
                String code_vending = data.get("com.android.vending").toString();
                String code_gsf = data.get("com.google.android.gsf").toString();
                String code_login = data.get("com.google.android.gsf.login").toString();
                setResult(code_vending, code_gsf, code_login);
            } catch (Throwable e) {
                // Any failure, such as a missing "data" object or a missing key whose null get
                // result then fails on toString, resets the result to NONE.
                update = UPDATE.NONE;
            }
        }
    }

    public void setResult(String code_vending, String code_gsf, String code_login) {

        // tempUpdate is the ALL constant itself, not a copy, so the reset and the setters below
        // write straight into UPDATE.ALL.
        UPDATE tempUpdate = UPDATE.ALL;
        // enum constants keep their state between calls, so start from zero
        tempUpdate.setPlay_type(0);
        tempUpdate.setService_type(0);


        // play
        if (code_vending != null && !code_vending.equals("0")) {
            if (code_vending.equals("1")) {
                tempUpdate.setPlay_type(1);
            } else if (code_vending.equals("2")) {
                tempUpdate.setPlay_type(2);
            }
        }

        // service
        if (code_gsf != null && !code_gsf.equals("0")) {
            if (code_gsf.equals("1")) {
                tempUpdate.setService_type(1);
            } else if (code_gsf.equals("2")) {
                tempUpdate.setService_type(2);
            }
        }

        // The login code is checked after the gsf code and overrides it when it is 1 or 2; gsf "2"
        // with login "1" gives service_type 1.
        if (code_login != null && !code_login.equals("0")) {
            if (code_login.equals("1")) {
                tempUpdate.setService_type(1);
            } else if (code_login.equals("2")) {
                tempUpdate.setService_type(2);
            }
        }

        // Any non-zero type, 1 or 2, is a pending update.
        if (tempUpdate.getPlay_type() == 0 && tempUpdate.getService_type() == 0) {
            // Only the fields that belong to the chosen constant are written; codes "2", "0", "0"
            // give PLAY with play_type 2.
            update = UPDATE.NONE;
        } else if (tempUpdate.getPlay_type() != 0 && tempUpdate.getService_type() != 0) {
            update = UPDATE.ALL;
            update.setPlay_type(tempUpdate.getPlay_type());
            update.setService_type(tempUpdate.getService_type());
        }
        else if (tempUpdate.getPlay_type() != 0 && tempUpdate.getService_type() == 0) {
            update = UPDATE.PLAY;
            update.setPlay_type(tempUpdate.getPlay_type());
        }
        else if (tempUpdate.getPlay_type() == 0 && tempUpdate.getService_type() != 0) {
            update = UPDATE.SERVICE;
            update.setService_type(tempUpdate.getService_type());
        }

        // Whatever the codes say, the result becomes NONE when Utils.haveRoot() returns false.
        if (!Utils.haveRoot()) {
            update = UPDATE.NONE;
        }
    }

    public boolean isOK() {
        // Reads the singleton's field and is true only when no update is pending.
        return getInstance().update == UPDATE.NONE;
    }
}
