/*
 * Holds library-wide state that is set once from Application.onCreate. The Builder collects two
 * flags, and build() stores the Application, copies the log flag into LogUtil.DEBUG, and reads
 * whether notifications are enabled. It also registers activity lifecycle callbacks that report
 * each activity to SystemExitManager on create, resume and destroy. When network monitoring is on,
 * a connectivity callback posts a check to the main thread after an internet-capable network is
 * lost, and shows a toast only if no active connection remains.
 */
package com.selsaza.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import com.selsaza.core.debug.LogUtil;
import com.selsaza.core.manager.SystemExitManager;
import com.selsaza.core.utils._Toast;

/**
 * 库的全局配置，在Application.onCreate中初始化：
 * <pre>
 * ZsxApplicationManager.builder(this).setLogDebug(false).setMonitorNet(true).build();
 * </pre>
 */
public class ZsxApplicationManager {

    /**
     * Written only by Builder.build(), so it stays null until build() has run.
     */
    private static Application application;

    /**
     * 系统通知是否可用；不可用时{@link _Toast}在当前界面内显示
     */
    public static boolean _IS_NOTIFICATION_ENABLED = true;

    /**
     * Returns null if called before build(), for example from code that runs earlier than
     * Application.onCreate.
     */
    public static Application getApplication() {
        return application;
    }

    public static Builder builder(Application application) {
        return new Builder(application);
    }

    public static class Builder {

        private final Application application;
        /**
         * Both flags default to false, so build() without the setters leaves debug logging and
         * network monitoring off.
         */
        private boolean logDebug;
        private boolean monitorNet;

        private Builder(Application application) {
            this.application = application;
        }

        /**
         * 设置{@link LogUtil#DEBUG}
         */
        public Builder setLogDebug(boolean logDebug) {
            this.logDebug = logDebug;
            return this;
        }

        /**
         * 监听网络，所有网络都断开时提示
         */
        public Builder setMonitorNet(boolean monitorNet) {
            this.monitorNet = monitorNet;
            return this;
        }

        /**
         * 保存Application，计算通知是否可用，并注册维护{@link SystemExitManager}的生命周期回调
         */
        public void build() {
            // Stored first, so getApplication() already works for anything the calls below may
            // trigger.
            ZsxApplicationManager.application = application;
            LogUtil.DEBUG = logDebug;
            // Replaces the field's default of true with the real state at startup.
            _IS_NOTIFICATION_ENABLED = NotificationManagerCompat.from(application).areNotificationsEnabled();
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
                    // Called again in onActivityResumed, so SystemExitManager.addActivity receives
                    // the same activity more than once during its life.
                    SystemExitManager.addActivity(activity);
                }

                @Override
                public void onActivityStarted(@NonNull Activity activity) {
                }

                @Override
                public void onActivityResumed(@NonNull Activity activity) {
                    // Resume is the point at which the user can come back from system settings, so
                    // the flag is re-read here.
                    SystemExitManager.addActivity(activity);
                    // 通知权限可能在设置中被修改
                    _IS_NOTIFICATION_ENABLED = NotificationManagerCompat.from(activity).areNotificationsEnabled();
                }

                @Override
                public void onActivityPaused(@NonNull Activity activity) {
                }

                @Override
                public void onActivityStopped(@NonNull Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(@NonNull Activity activity) {
                    // Pairs with the add calls so the activity is handed to removeActivity once it
                    // is destroyed.
                    SystemExitManager.removeActivity(activity);
                }
            });
            if (monitorNet) {
                // Registered only when the flag was set before build().
                monitorNetwork(application);
            }
        }

        /**
         * Shows a toast only when the device has no connected network left, not each time any
         * single network drops.
         */
        private static void monitorNetwork(Context context) {
            final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // If the service is unavailable, monitoring is silently skipped.
            if (manager == null) return;
            // NetworkCallback methods run off the main thread, so the check and the toast are
            // posted to the main looper.
            final Handler handler = new Handler(Looper.getMainLooper());
            // Registration can throw, for example SecurityException without the permission; the
            // error is logged only when LogUtil.DEBUG is true and the app keeps running.
            try {
                // The request matches only networks offering internet, so onLost fires only when
                // one of those goes away.
                manager.registerNetworkCallback(new NetworkRequest.Builder()
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .build(), new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onLost(@NonNull Network network) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Example: Wi-Fi drops while mobile data stays up; the active
                                // network is then mobile and connected, so no toast is shown.
                                NetworkInfo info = manager.getActiveNetworkInfo();
                                if (info == null || !info.isConnected()) {
                                    _Toast._show("网络连接已断开，请检查网络");
                                }
                            }
                        });
                    }
                });
            } catch (RuntimeException e) {
                // 缺少ACCESS_NETWORK_STATE权限等
                if (LogUtil.DEBUG) LogUtil.e(e);
            }
        }
    }
}
