/*
 * Android package-manager helpers that find a package's launcher activity, list user-installed
 * launchable apps, load app icons and start apps. queryEntrance is the shared step.
 * getInstalledApps uses it to drop packages with no launcher entry. The package-name form of
 * startApplication uses it to build the ComponentName that it hands to the ComponentName form,
 * which sends the launch intent. No state is kept between calls; each method asks the
 * PackageManager afresh.
 */
package com.renveno.crashfix.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.jaldara.libs.core.logger.Logger;
import com.renveno.crashfix.R;
import com.renveno.crashfix.bean.SimpleAppInfo;

import java.util.ArrayList;
import java.util.List;

public class AppUtils {

    /**
     * Callback for getInstalledApps; returning false skips the package before any launcher lookup
     * or label load.
     */
    public static interface PackageFilter {
        public boolean accept(String pckageName);
    }

    /**
     * Resolves MAIN/LAUNCHER activities limited to the given package and returns the class name of
     * the first match. It returns null when the package has no launcher activity or is not
     * installed. When there are several launcher activities, the choice follows the order the
     * PackageManager returns them in.
     */
    public static String queryEntrance(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> infos = null;
        String activity = null;

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(packageName);
        infos = pm.queryIntentActivities(intent, 0);
        if (infos != null && !infos.isEmpty()) {
            ResolveInfo info = infos.get(0);
            activity = info.activityInfo.name;
        }
        return activity;
    }

    /**
     * 获取已安装的应用
     * <p>系统应用不获取，且具备启动器
     *
     * @param context
     * @param filter  {@link AppUtils.PackageFilter} 过滤器
     * @return
     */
    public static List<SimpleAppInfo> getInstalledApps(Context context, AppUtils.PackageFilter filter) {
        List<SimpleAppInfo> appInfos = new ArrayList<SimpleAppInfo>();
        PackageManager pManager = context.getPackageManager();
        List<PackageInfo> packageInfos = pManager.getInstalledPackages(0);
        // The loop makes one launcher query per accepted package, so a selective filter cuts the
        // cost of this loop.
        for (int i = 0; i < packageInfos.size(); i++) {
            PackageInfo packageInfo = packageInfos.get(i);
            // A null filter accepts every package.
            if (accept(filter, packageInfo.packageName)) {
                String activityName = queryEntrance(context, packageInfo.packageName);
                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                // Packages without a launcher activity or without application info are skipped, so
                // the result holds only apps that startApplication can open.
                if (activityName != null && applicationInfo != null) {
                    // FLAG_SYSTEM excludes preinstalled apps, including updated ones, because an
                    // update keeps that flag.
                    if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        SimpleAppInfo appInfo = new SimpleAppInfo();
                        // loadLabel falls back to the package name when the app declares no label.
                        appInfo.setLabel(applicationInfo.loadLabel(pManager).toString());
                        appInfo.setPackageName(packageInfo.packageName);
                        appInfo.setVersionName(packageInfo.versionName);
                        appInfo.setVersionCode(packageInfo.versionCode);
                        appInfos.add(appInfo);
                    }
                }
            }
        }
        return appInfos;
    }

    private static boolean accept(AppUtils.PackageFilter filter, String packageName) {
        boolean accept = true;
        if (filter != null) {
            accept = filter.accept(packageName);
        }
        return accept;
    }

    public static Drawable getAppIcon(Context context, String packageName) {
        // Passes the bundled default icon as the fallback resource.
        return getAppIcon(context, packageName, R.drawable.default_icon);
    }

    /**
     * 获取应用图片信息
     *
     * @param context
     * @param packageName
     * @param defRes      默认图片
     * @return
     */
    public static Drawable getAppIcon(Context context, String packageName, int defRes) {
        // The result stays null when the package name is null or empty, even when a default
        // resource is given; the fallback applies only to the not-found case below.
        Drawable drawable = null;
        if (!TextUtils.isEmpty(packageName)) {
            try {
                PackageManager pm = context.getPackageManager();
                drawable = pm.getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.getLogger("##getAppIcon").d("获取程序图片异常!");
                // A defRes of 0 or less means no fallback, so null is returned for a package that
                // is not installed.
                if (defRes > 0) {
                    drawable = context.getResources().getDrawable(defRes);
                }
            }
        }
        return drawable;
    }

    /**
     * 启动应用
     *
     * @param context
     * @param packageName
     * @return 是否存在且启动
     */
    public static boolean startApplication(Context context, String packageName) {
        // True only when a launcher activity was found and the launch intent was sent. A null
        // context or package name, or a package with no launcher entry, yields false and starts
        // nothing.
        boolean ret = false;
        if (context != null && packageName != null) {
            String entranceName = queryEntrance(context, packageName);
            if (entranceName != null) {
                ComponentName componentName = new ComponentName(packageName, entranceName);
                startApplication(context, componentName);
                ret = true;
            }
        }
        return ret;
    }

    /**
     * 启动应用
     *
     * @param context
     * @param componentName
     */
    public static void startApplication(Context context, ComponentName componentName) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(componentName);
        // NEW_TASK lets callers pass a non-Activity context, such as the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
