/*
 * Checks two app-distribution services for a newer build, shows an update dialog on the most
 * recent activity, then downloads and installs the APK. Network work goes through _Subscribes
 * without a lifecycle, so results arrive on the main thread. Both checks fail silently, because
 * their onError handlers are empty. downloadApk ties a progress dialog to the download: the
 * dialog's visibility doubles as the cancel signal, and on success the installer is launched with
 * the returned file path. Helper methods compare dotted version strings and read the install time
 * that the first check relies on.
 */
package com.selsaza.core.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.selsaza.core.R;
import com.selsaza.core.ZsxApplicationManager;
import com.selsaza.core.debug.LogUtil;
import com.selsaza.core.helper._Subscribes;
import com.selsaza.core.interfaces.ICancel;
import com.selsaza.core.interfaces.ILoadingCallback;
import com.selsaza.core.interfaces.IProgress;
import com.selsaza.core.network.Response;
import com.selsaza.core.network._HttpException;
import com.selsaza.core.utils._Integers;
import com.selsaza.core.utils._Intents;
import com.selsaza.core.utils._Requests;
import com.selsaza.core.utils._Strings;
import com.selsaza.core.utils._Systems;
import com.selsaza.core.utils._Toast;
import com.selsaza.core.widget._AlertDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppUpdateManager {

    public static void checkFirUpdate(int delayMillis) {
        // Uses the built-in token; delayMillis works as in the two-argument form.
        checkFirUpdate("YOUR_FIR_API_TOKEN", delayMillis);
    }

    /**
     * delayMillis is slept on the background thread before the request. A value of 0 is also the
     * only case that shows the up-to-date toast, which fits a check the user started.
     */
    public static void checkFirUpdate(final String token, final int delayMillis) {
        _Subscribes.subscribe(new ILoadingCallback<Response>() {
            @Override
            public Response doInBackground() throws Exception {
                if (delayMillis > 0) Thread.sleep(delayMillis);
                Map<String, Object> requestBody = new HashMap<>();
                requestBody.put("api_token", token);
                requestBody.put("type", "android");
                // A GET request sends the token and platform type as parameters, and the app's
                // package name in the path selects the app.
                return _Requests.create("https://api.bq04.com/apps/latest/" + ZsxApplicationManager.getApplication().getPackageName())
                        .method("GET")
                        .debug(LogUtil.DEBUG)
                        .requestBody(requestBody)
                        .response();
            }

            // Errors are ignored, so a failed check shows nothing to the user.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete(Response response) {
                if (response == null) return;
                if (response.isSuccess) {
                    try {
                        JSONObject result = new JSONObject(response.body);
                        // lastUpdateTime is in milliseconds and updated_at is in seconds, hence
                        // the division. An install newer than the release means no update.
                        // Example: an install at 5000500 ms gives 5000 s, which is newer than a
                        // release at 4999, so nothing is shown.
                        if (getAppLastUpdateTime() / 1000 > result.getLong("updated_at")) {
                            if (delayMillis == 0) {
                                _Toast._show("已是最新版本");
                            }
                            return;
                        }
                        String appName = result.getString("name");
                        // A JSON null changelog is turned into empty text instead of being read as
                        // a string.
                        String changelog = !result.isNull("changelog") ? result.optString("changelog") : "";
                        String versionShort = result.getString("versionShort");
                        String fsize = _Strings.toFileSize(result.getJSONObject("binary").getLong("fsize"));
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
                        // Converts the seconds value back to milliseconds for Date.
                        String time = simpleDateFormat.format(new Date(result.getLong("updated_at") * 1000));
                        String message = String.format("版本号:v%s\n文件大小:%s\n更新时间:%s\n\n%s", versionShort, fsize, time, changelog);
                        final String downloadUrl = result.getString("install_url");
                        final String updateUrl = result.getString("update_url");

                        // The dialog needs a live activity. If there is none, or it is finishing,
                        // the result is dropped.
                        if (SystemExitManager.getLastActivity() == null || SystemExitManager.getLastActivity().isFinishing())
                            return;
                        new AlertDialog.Builder(SystemExitManager.getLastActivity())
                                .setTitle(appName)
                                .setCancelable(false)
                                .setMessage(message)
                                .setPositiveButton("去下载", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Downloads from this service are always cancelable. The
                                        // activity is looked up again at click time.
                                        downloadApk(SystemExitManager.getLastActivity(), downloadUrl, true);
                                    }
                                })
                                .setNeutralButton("浏览器打开", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        SystemExitManager.getLastActivity().startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(updateUrl)));
                                    }
                                })
                                .setNegativeButton("关闭", null).create().show();
                    } catch (Exception e) {
                        if (LogUtil.DEBUG) LogUtil.w(e);
                    }
                }
            }
        });
    }


    public static void checkPgyerUpdate(int delayMillis) {
        checkPgyerUpdate("YOUR_PGYER_API_KEY", delayMillis);
    }

    /**
     * Makes two requests. The first lists the account's apps to find this package's appKey and
     * build number. The second fetches check data only if that build number is above the installed
     * version code. Returning null ends quietly, since onComplete ignores null.
     */
    public static void checkPgyerUpdate(final String token, final int delayMillis) {
        // Read on the calling thread, then matched against each listed app's buildIdentifier.
        final String identify = ZsxApplicationManager.getApplication().getPackageName();
        _Subscribes.subscribe(new ILoadingCallback<Response>() {
            @Override
            public Response doInBackground() throws Exception {
                if (delayMillis > 0) Thread.sleep(delayMillis);
                String key = null;
                Map<String, Object> requestBody = new HashMap<>();
                int versionCode;
                requestBody.put("_api_key", token);
                Response response = _Requests.create("https://www.pgyer.com/apiv2/app/listMy")
                        .requestBody(requestBody)
                        .method("POST")
                        .response();
                if (response.isSuccess) {
                    JSONObject result = new JSONObject(response.body);
                    if (result.getInt("code") == 0) {
                        JSONObject data = result.getJSONObject("data");
                        JSONArray list = data.getJSONArray("list");
                        versionCode = 0;
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject item = list.getJSONObject(i);
                            // The first match wins. If none matches, key stays null and the check
                            // ends.
                            if (identify.equals(item.getString("buildIdentifier"))) {
                                key = item.getString("appKey");
                                // buildVersionNo arrives as a string. A non-numeric value throws
                                // and lands in the empty onError.
                                versionCode = Integer.parseInt(item.getString("buildVersionNo"));
                                break;
                            }
                        }

                        if (key == null) return null;
                        // The early exit skips the second request when the installed build is
                        // already current.
                        if (versionCode <= _Systems.getAppVersionCode(ZsxApplicationManager.getApplication())) return null;

                        // The map is reused, so it is cleared and only the api key and appKey are
                        // sent.
                        requestBody.clear();
                        requestBody.put("_api_key", token);
                        requestBody.put("appKey", key);
                        response = _Requests.create("https://www.pgyer.com/apiv2/app/check")
                                .requestBody(requestBody)
                                .method("POST")
                                .response();
                        return response;
                    }
                }
                return null;
            }


            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete(Response response) {
                if (response == null) return;
                if (response.isSuccess) {
                    try {
                        JSONObject result = new JSONObject(response.body);
                        if (result.getInt("code") == 0) {
                            JSONObject data = result.getJSONObject("data");
                            int version = Integer.parseInt(data.getString("buildVersionNo"));
                            // Checked again against the build number returned by the check
                            // request.
                            if (version <= _Systems.getAppVersionCode(ZsxApplicationManager.getApplication()))
                                return;
                            final String downloadURL = data.getString("downloadURL");
                            if (SystemExitManager.getLastActivity() == null || SystemExitManager.getLastActivity().isFinishing())
                                return;
                            showSimpleUpdateDialog(
                                    SystemExitManager.getLastActivity(),
                                    downloadURL,
                                    String.format("version:%s\n\n%s", data.getString("buildVersion"), _Strings.valueOf(data.getString("buildUpdateDescription"))),
                                    !data.getBoolean("needForceUpdate"));
                        }
                    } catch (Exception e) {
                        if (LogUtil.DEBUG) LogUtil.e(e);
                    }
                }
            }
        });
    }

    /**
     * Shows a 0–100 progress dialog, downloads to a cache file named from the URL's hash, then
     * starts the installer. It creates and shows a dialog, so it must be called on the main
     * thread.
     */
    public static void downloadApk(final Activity activity, final String url, final boolean cancelable) {
        if (activity.isFinishing()) return;
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("正在下载...");
        progressDialog.setMax(100);
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(false);
        // Only cancelable downloads get a cancel button. Dismissing the dialog makes the cancel
        // listener below report true.
        if (cancelable) {
            progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        progressDialog.show();
        _Subscribes.subscribe(new ILoadingCallback<String>() {
            @Override
            public String doInBackground() throws Exception {
                // The same URL always maps to the same file name. hashCode can be negative, giving
                // a name such as -123.apk.
                final File download = _FileManager.getCacheFile(url.hashCode() + ".apk");
                Response response = _Requests.create(url)
                        .method("GET")
                        .downloadCacheTime(120 * 1000)
                        .progressListener(new IProgress() {
                            @Override
                            public void onProgress(final int progress, final long currentSize, final long totalSize) {
                                if (!activity.isFinishing()) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (progressDialog.isShowing()) {
                                                // A totalSize of 0 means the length is unknown, so
                                                // the bar turns indeterminate and its percent and
                                                // count text are removed.
                                                if (totalSize == 0) {
                                                    progressDialog.setProgressPercentFormat(null);
                                                    progressDialog.setProgressNumberFormat(null);
                                                    progressDialog.setIndeterminate(true);
                                                } else {
                                                    progressDialog.setProgress(progress);
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        }).cancelListener(new ICancel() {
                            @Override
                            public boolean isCancel() {
                                // Reports canceled once the dialog is no longer showing: after the
                                // cancel button, the back key on a cancelable dialog, or a
                                // dismissal elsewhere.
                                return !progressDialog.isShowing();
                            }
                        })
                        .toFile(download);
                if (response.isSuccess) {
                    // This body is handed to onComplete and used as the path of the downloaded
                    // file.
                    return response.body;
                }
                // A non-success status becomes an exception, so onError shows a message that
                // includes the code.
                throw new _HttpException(response.code, "数据状态错误:" + response.code);
            }

            @Override
            public void onError(Throwable e) {
                // An out-of-space write error gets a short message; any other error shows its raw
                // message.
                if (_Strings.valueOf(e.getMessage()).contains("write failed: ENOSPC (No space left on device)")) {
                    _Toast._show("磁盘空间不足");
                } else {
                    _Toast._show(e.getMessage());
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // On API 23 and above, a permission-denied message triggers a request for
                    // storage write permission, provided the activity is still alive.
                    if (_Strings.valueOf(e.getMessage()).contains("(Permission denied)")) {
                        if (!activity.isFinishing())
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                    7692);
                        progressDialog.dismiss();
                        return;
                    }
                }
                progressDialog.dismiss();
            }

            @Override
            public void onComplete(String filePath) {
                // The progress dialog is dismissed before the installer starts.
                progressDialog.dismiss();
                _Intents.startInstallAPK(activity, filePath);
            }
        });
    }

    /**
     * The title is the app name, and the dialog never closes on the back key. When isCancelable is
     * false there is only a download button, which leaves the dialog open, so the user cannot skip
     * the update.
     */
    public static void showSimpleUpdateDialog(final Activity activity, final String downloadUrl, String message, final boolean isCancelable) {
        _AlertDialog.Builder dialog = new _AlertDialog.Builder(activity);
        dialog.setTitle(_Systems.getApplicationName(activity))
                .setMessage(message)
                .setCancelable(false)
                .setOkButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadApk(activity, downloadUrl, isCancelable);
                        if (isCancelable) dialog.dismiss();
                    }
                });
        if (isCancelable) {
            dialog.setCancelTextColor(activity.getResources().getColor(R.color.lib_font_gray));
            dialog.setCancelButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }

    @Deprecated
    public static int versionNameToInt(String versionName) {
        // Weights up to four dotted parts by 125000, 2500, 50 and 1. Example: "1.2.3" gives 125000
        // + 5000 + 150 = 130150.
        int version = 0;
        int[] levels = {125000, 2500, 50, 1};
        String[] versions = versionName.split("\\.");
        for (int i = 0; i < versions.length; i++) {
            version += levels[i] * _Integers.parseInt(versions[i]);
        }
        return version;
    }

    /**
     * 是否需要版本更新
     *
     * @param serviceVersion 服务器版本号
     */
    public static boolean isNeedUpdate(Context context, String serviceVersion) {
        // Compares against the installed version name.
        return isNeedUpdate(_Systems.getAppVersionName(context), serviceVersion);
    }


    /**
     * 是否需要版本更新
     *
     * @param appVersion     当前版本号
     * @param serviceVersion 服务器版本号
     */
    public static boolean isNeedUpdate(String appVersion, String serviceVersion) {
        // The first part that differs decides the result, compared as integers. If all shared
        // parts are equal, a longer server version counts as newer only when one of its extra
        // parts is above zero. Examples: 1.2 vs 1.10 is true (2 < 10), 1.2 vs 1.2.0 is false, 1.2
        // vs 1.2.1 is true.
        boolean isNew = false;
        String[] appVersions = appVersion.split("\\.");
        String[] serviceVersions = serviceVersion.split("\\.");
        int length = Math.min(appVersions.length, serviceVersions.length);
        for (int i = 0; i < length; i++) {
            if (!appVersions[i].equals(serviceVersions[i])) {
                // Parts such as "02" and "2" differ as strings but parse equal, so the result is
                // false.
                isNew = _Integers.parseInt(appVersions[i]) < _Integers.parseInt(serviceVersions[i]);
                return isNew;
            }
        }
        for (int i = length; i < serviceVersions.length; i++) {
            if (_Integers.parseInt(serviceVersions[i]) > 0) {
                isNew = true;
            }
        }
        return isNew;
    }

    /**
     * 获取App最后一次更新时间
     */
    public static long getAppLastUpdateTime() {
        try {
            // lastUpdateTime is in milliseconds since the epoch, matching the division by 1000 in
            // the first check.
            return ZsxApplicationManager.getApplication().getPackageManager().getPackageInfo(ZsxApplicationManager.getApplication().getPackageName(), 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Falling back to the current time makes a failed lookup count as up to date in the first
        // check.
        return System.currentTimeMillis();
    }
}
