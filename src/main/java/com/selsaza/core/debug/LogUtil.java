/*
 * Thin wrappers over android.util.Log under one fixed tag; they always log, so callers check DEBUG
 * themselves before calling.
 */
package com.selsaza.core.debug;

import android.util.Log;

/**
 * 日志输出，{@link #DEBUG}由{@link com.selsaza.core.ZsxApplicationManager.Builder#setLogDebug(boolean)}设置，
 * 调用方据此决定是否输出
 */
public class LogUtil {

    private static final String TAG = "LogUtil";

    /**
     * Mutable static, written by the application builder's build().
     */
    public static boolean DEBUG = false;

    public static void e(String message) {
        // String.valueOf turns a null message into the text "null".
        Log.e(TAG, String.valueOf(message));
    }

    public static void e(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void w(Throwable e) {
        Log.w(TAG, String.valueOf(e), e);
    }
}
