/*
 * Wraps Android system lookups: clipboard copy, status and navigation bar heights from framework
 * dimen resources, main-thread check, and version code, name and label from the app's own package
 * info. getPackageInfo turns a lookup failure into null, which callers map to 0 or "".
 */
package com.selsaza.core.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Looper;

public class _Systems {

    /**
     * 复制文字到剪贴板
     */
    public static void copy(Context context, String text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager == null) return;
        // A null text is copied as an empty string; "text" is only the clip's label.
        manager.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
    }

    /**
     * 导航栏高度，系统未定义时为0
     */
    public static int getNavigationBarHeight(Activity activity) {
        return getSystemDimension(activity.getResources(), "navigation_bar_height");
    }

    /**
     * 状态栏高度，系统未定义时为0
     */
    public static int getStatusBarHeight(Context context) {
        return getSystemDimension(context.getResources(), "status_bar_height");
    }

    private static int getSystemDimension(Resources resources, String name) {
        // getIdentifier returns 0 when the framework has no such dimen, which yields 0 here.
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static boolean isInMainThread() {
        // A thread with no Looper gets null from myLooper, so it reports false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        if (info == null) return 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // getLongVersionCode keeps versionCode in its low 32 bits, which the int cast
            // preserves.
            return (int) info.getLongVersionCode();
        }
        return info.versionCode;
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * 应用名称
     */
    public static CharSequence getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager());
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 request only the basic package fields.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
