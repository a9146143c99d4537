/*
 * Resolves the app cache directory through the application context from ZsxApplicationManager,
 * preferring external cache when storage is mounted, and builds file paths under it.
 */
package com.selsaza.core.manager;

import android.content.Context;
import android.os.Environment;

import com.selsaza.core.ZsxApplicationManager;

import java.io.File;

/**
 * 文件目录；缓存目录位于FileProvider的路径内（external-cache-path、cache-path），
 * 可通过{@link com.selsaza.core.utils._Uris#fromFile}分享
 */
public class _FileManager {

    /**
     * 应用缓存目录：外部存储可用时为外部缓存目录，否则为内部缓存目录；不存在时创建
     */
    public static File getCacheDir() {
        Context context = ZsxApplicationManager.getApplication();
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        // getExternalCacheDir can return null even when storage is mounted, so this falls back to
        // the internal cache.
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 缓存目录下的文件
     */
    public static File getCacheFile(String fileName) {
        // Only the directory is ensured; the file itself is not created.
        return new File(getCacheDir(), fileName);
    }
}
