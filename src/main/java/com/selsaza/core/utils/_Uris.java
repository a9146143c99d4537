/*
 * Builds Uris for drawable resources and files, and appends URL-encoded query parameters to a URL.
 * fromFile picks a FileProvider content Uri or a plain file Uri by Android version.
 */
package com.selsaza.core.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.DrawableRes;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class _Uris {

    /**
     * 资源的Uri：android.resource://包名/资源id
     */
    public static Uri fromResource(Context context, @DrawableRes int resId) {
        // The resource id is written as its decimal number after the package name.
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId);
    }

    /**
     * 文件的Uri：Android 7.0及以上为FileProvider（authority为"包名.fileprovider"）的content://，否则为file://。
     * 文件需位于FileProvider配置的路径内，例如{@link com.selsaza.core.manager._FileManager#getCacheDir()}
     */
    public static Uri fromFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match the FileProvider declared for this package; FileProvider
            // throws IllegalArgumentException for files outside its configured paths.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    /**
     * 把参数按UTF-8编码后拼接到url，null值为空字符串
     */
    public static String encodeUrl(String url, Map<String, Object> params) {
        // With no parameters the url is returned unchanged, null included.
        if (params == null || params.isEmpty()) return url;
        StringBuilder sb = new StringBuilder(url == null ? "" : url);
        // "a" becomes "a?", "a?x=1" becomes "a?x=1&", and "a?" or "a?x=1&" are left as they are.
        if (sb.indexOf("?") < 0) {
            sb.append('?');
        } else if (sb.charAt(sb.length() - 1) != '?' && sb.charAt(sb.length() - 1) != '&') {
            sb.append('&');
        }
        boolean first = true;
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (!first) sb.append('&');
                first = false;
                // URLEncoder uses form encoding, so a space becomes '+'.
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(_Strings.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this checked exception is
            // wrapped as unchecked.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
