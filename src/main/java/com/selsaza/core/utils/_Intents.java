/*
 * Builds and starts system intents for installing an APK, opening the dialer and relaunching the
 * app. The first two share start(), which adds the new-task flag for non-Activity contexts and
 * absorbs a missing handler; the relaunch goes straight through the application context.
 */
package com.selsaza.core.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class _Intents {

    /**
     * 安装APK，Android 7.0及以上通过FileProvider授权读取；需要REQUEST_INSTALL_PACKAGES权限
     *
     * @param path APK路径，需位于FileProvider配置的路径内
     */
    public static void startInstallAPK(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(_Uris.fromFile(context, new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(context, intent);
    }

    /**
     * 打开拨号界面
     */
    public static void dialPhone(Context context, String phone) {
        // A null phone becomes "tel:", which opens the dialer with no number.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + _Strings.valueOf(phone).trim()));
        start(context, intent);
    }

    /**
     * 重新打开应用的启动界面，并清除原有的任务栈
     */
    public static void restartRunApp(Context context) {
        Context appContext = context.getApplicationContext();
        // This is null when the package has no launcher activity, and then nothing happens.
        Intent intent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
        if (intent == null) return;
        // NEW_TASK is required when starting from the application context; CLEAR_TASK removes the
        // app's existing activities from that task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        appContext.startActivity(intent);
    }

    /**
     * Starting an activity from a non-Activity context needs NEW_TASK; when no app can handle the
     * intent the exception is only logged.
     */
    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
