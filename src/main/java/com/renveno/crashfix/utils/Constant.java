/*
 * Shared string constants: request parameter keys, result and operation keys, ROM identifiers,
 * system app directories, package names probed by InstallCheck, the KEY_ lookup keys, the two
 * HOLDER_ tokens, storage paths and hosts-file entries. Nearly all are compile-time constants that
 * javac inlines into callers. Only zipsavepath and dbsavepath are computed, so the first read of
 * either one runs class initialization and queries storage at that moment.
 */
package com.renveno.crashfix.utils;

import android.os.Environment;

import com.jaldara.libs.core.store.impl.DirectoryManagerV1Impl;

public class Constant {

    public static final String POST_KEY_KEY = "g_post_install";

    public static final String POST_PARAM_VERSION_CODE = "versioncode";
    public static final String POST_PARAM_VERSION_NAME = "versionname";
    public static final String POST_PARAM_MODE = "mode";
    public static final String POST_PARAM_MSG = "msg";
    public static final String POST_PARAM_PHONEMODEL = "phonemodel";
    public static final String POST_PARAM_MANUFACTURER = "manufacturer";
    public static final String POST_PARAM_ROMVERSION = "romversion";
    public static final String POST_PARAM_SYSVERSION = "sysversion";
    public static final String POST_PARAM_TIMESTAMP = "timestamp";
    public static final String POST_PARAM_MD5 = "md5";
    public static final String POST_PARAM_INSTALLGSF = "installgsf";
    public static final String POST_PARAM_INSTALLPLAY = "installplay";
    public static final String POST_PARAM_SIZE = "size";
    public static final String POST_PARAM_NAME = "name";
    public static final String POST_KEY_BODY = "body";
    public static final String POST_KEY_PARAMS = "params";

    public static final String PACKAGENAME = "packagename";
    public static final String TYPE = "type";
    public static final String RESULT = "result";
    public static final String ERROR = "error";
    public static final String LIST = "list";
    public static final String INSTALL = "install";
    public static final String DELETE = "delete";
    public static final String COPY = "copy";
    public static final String COPY_FROM = "copy_from";
    public static final String COPY_TO = "copy_to";

    public static final String ROM_MIUI = "miui";//小米
    public static final String ROM_FLYME = "flyme";//魅族
    public static final String ROM_COLOROS = "coloros";//OPPO

    public static final String SYSTEM_APP = "/system/app";
    public static final String SYSTEM_PRIV_APP = "/system/priv-app";
    public static final String DATA_APP = "/data/app";


    /**
     * InstallCheck.check counts the service as present only when both this package and
     * PACKAGENAME_LOGIN are installed. It checks PACKAGENAME_PLAY for the store, and connectivity
     * by whether PACKAGENAME_FQ is running.
     */
    public static final String PACKAGENAME_GSF = "com.google.android.gsf";
    public static final String PACKAGENAME_LOGIN = "com.google.android.gsf.login";
    public static final String PACKAGENAME_PLAY = "com.android.vending";
    public static final String PACKAGENAME_FQ = "fq.router2";
    public static final String PACKAGENAME_GMS = "com.google.android.gms";
    public static final String PACKAGENAME_GAMELOFT = "com.gameloft.market";


    public static final String KEY_GSERVICE = "key_gservice";
    public static final String KEY_GPLAY = "key_gplay";

    public static final String KEY_GCONNECT = "key_gconnect";
    public static final String KEY_GACCOUNT = "key_gaccount";
    public static final String HOLDER_SDCARD = "$sdcard";
    public static final String HOLDER_NULL = "$nulls";
    /**
     * Resolved once at class initialization from the library's public "download" directory; later
     * storage changes do not update it.
     */
    public static final String zipsavepath = DirectoryManagerV1Impl.getInstance().getPublicDirectory("download").getAbsolutePath() + "/update.zip";

    /**
     * DMWrapper hands this to the download manager as its database file, so download records live
     * on external storage under this app's package directory.
     */
    public static final String dbsavepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.renveno.crashfix/db/mzw_local.db";

    public static final String HOSTS_PATH = "/etc/hosts";
    /**
     * Shell command text that grants every user read, write and execute on the hosts file.
     */
    public static final String CHMOD_HOSTS = "chmod 777 /etc/hosts";
    /**
     * Both markers begin with '#', which the hosts file format treats as a comment, so they map no
     * host themselves.
     */
    public static final String HOSTS_START = "#MZW_HOSTS_START";
    public static final String HOSTS_END = "#MZW_HOSTS_END";
}
