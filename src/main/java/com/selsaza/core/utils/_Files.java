/*
 * Writes a Bitmap to a file path, creating missing parent folders and choosing PNG or JPEG from
 * the extension, and reports success as a boolean.
 */
package com.selsaza.core.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class _Files {

    /**
     * 保存图片，路径以.png结尾时为PNG格式，否则为JPEG；父目录不存在时创建
     *
     * @return 是否保存成功
     */
    public static boolean saveToFile(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) return false;
        File file = new File(path);
        File parent = file.getParentFile();
        // The mkdirs result is not checked; if the folder cannot be made, opening the stream
        // throws and false is returned.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // The extension test ignores case, so ".PNG" also selects PNG; quality 100 is the JPEG
        // maximum.
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            return bitmap.compress(format, 100, outputStream);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // The stream is closed on success and on failure, and a close error does not change
            // the result.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
