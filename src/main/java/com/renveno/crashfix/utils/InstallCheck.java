/*
 * Process-wide tally of which setup items are missing: the service and store packages,
 * connectivity and an account. check probes the device, merges the probe into the saved
 * GGScanResult and passes it through setResult. setResult maps the two package results onto the
 * GOOGLE enum and updates the two flags, which repairCount and isOK then read. Until a result is
 * set, every item counts as present.
 */
package com.renveno.crashfix.utils;

import android.content.Context;

import com.jaldara.libs.core.logger.Logger;
import com.renveno.crashfix.bean.GGScanResult;
import com.renveno.crashfix.bean.Profile;

public class InstallCheck {
    public GOOGLE google = GOOGLE.ALL;
    public boolean gconnect = true;
    public boolean gaccount = true;

    private volatile static InstallCheck INSTANCE = null;

    private InstallCheck() {

    }

    public static InstallCheck getInstance() {
        if (INSTANCE == null) {
            synchronized (InstallCheck.class) {
                if (INSTANCE == null) {
                    INSTANCE = new InstallCheck();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * A null argument leaves its field unchanged, and google changes only when both package
     * results are non-null. For example, (false, true, null, null) sets NOGSERVICE and keeps both
     * flags.
     */
    public void setResult(Boolean mservice, Boolean mplay, Boolean mconnect, Boolean maccount) {
        if (mservice != null && mplay != null) {
            if (mservice && mplay) {
                google = GOOGLE.ALL;
            } else if (!mservice && mplay) {
                google = GOOGLE.NOGSERVICE;
            } else if (mservice && !mplay) {
                google = GOOGLE.NOPLAY;
            } else if (!mservice && !mplay) {
                google = GOOGLE.NONE;
            }
        }
        if (mconnect != null) {
            gconnect = mconnect;
        }
        if (maccount != null) {
            gaccount = maccount;
        }
        // An account implies connectivity, so gconnect is forced true whenever gaccount ends up
        // true, even if mconnect was false.
        if (gaccount) {
            gconnect = true;
        }
    }

    /**
     * ggscanResult 可不传
     *
     * @param ggscanResult
     */
    public void setResult(GGScanResult ggscanResult) {
        if (ggscanResult != null) {
            // This also changes the passed object, so the caller's result shows connect as true as
            // well.
            if (ggscanResult.isKey_gaccount()) {
                ggscanResult.setKey_gconnect(true);
            }
            setResult(ggscanResult.isKey_gservice(), ggscanResult.isKey_gplay(), ggscanResult.isKey_gconnect(), ggscanResult.isKey_gaccount());
        }
    }

    /**
     * Adds one per missing item, giving 0 to 3. For example, google NONE with gconnect and
     * gaccount both false gives 3, because NONE counts once.
     */
    public int repairCount() {
        int count = 0;
        if (google != GOOGLE.ALL) {
            count += 1;
        }
        if (!gconnect) {
            count += 1;
        }
        if (!gaccount) {
            count += 1;
        }
        return count;
    }

    public boolean isOK() {
        return google == GOOGLE.ALL && gconnect && gaccount;
    }

    public void check(Context context) {
        boolean gsfexcit = Utils.checkAppInstalled(context, Constant.PACKAGENAME_GSF);
        boolean loginexcit = Utils.checkAppInstalled(context, Constant.PACKAGENAME_LOGIN);
        boolean playexcit = Utils.checkAppInstalled(context, Constant.PACKAGENAME_PLAY);
        boolean fexcit = Utils.isAppRunning(context, Constant.PACKAGENAME_FQ);
        boolean userexcit = Utils.checkAccount(context);
        // The service counts as present only when both of its packages are installed.
        boolean serviceexcit = gsfexcit && loginexcit;
        Logger.getLogger("##check").d("服务、市场、连接、帐号:" + serviceexcit + "、" + playexcit + "、" + fexcit + "、" + userexcit);
        GGScanResult scanResult = Profile.getScanResult(context);
        if (scanResult == null) {
            scanResult = new GGScanResult();
            Profile.setScanResult(context, scanResult);
        }
        scanResult.setKey_gservice(serviceexcit);
        scanResult.setKey_gplay(playexcit);
        // Connectivity is sticky: once the saved result holds true, it stays true even when a
        // later probe finds PACKAGENAME_FQ not running.
        scanResult.setKey_gconnect(fexcit || scanResult.isKey_gconnect());
        scanResult.setKey_gaccount(userexcit);
        setResult(scanResult);
    }

    public enum GOOGLE {
        ALL, NOPLAY, NOGSERVICE, NONE
    }
}
