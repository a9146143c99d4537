/*
 * Bitmap helpers: a three-round box blur on a mutable ARGB copy, Base64 decoding, drawing a view
 * into a bitmap, rounded corners, scaling and saving into MediaStore. The blur works on an int
 * pixel array, with a horizontal pass into a scratch array and a vertical pass back, so pixels
 * holds the result after each round. Saving a view captures it with screenCapture first and then
 * uses the Context overload.
 */
package com.selsaza.core.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;

import java.io.IOException;
import java.io.OutputStream;

public class _Bitmaps {

    /**
     * 模糊处理（三次盒式模糊，近似高斯模糊），返回新图片
     *
     * @param radius 模糊半径px
     */
    public static Bitmap doBlur(Context context, int radius, Bitmap bitmap) {
        // Works on a copy, so the input bitmap is never changed, even when radius is below 1.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) return result;
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        int[] temp = new int[width * height];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        // Three box blurs in a row approximate a Gaussian; each round writes the horizontal pass
        // into temp and the vertical pass back into pixels.
        for (int i = 0; i < 3; i++) {
            boxBlur(pixels, temp, width, height, radius, true);
            boxBlur(temp, pixels, width, height, radius, false);
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * 一个方向的盒式模糊，边缘像素重复
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        // A line is a row when horizontal and a column otherwise, and step is the stride between
        // neighbours; e.g. with width 4, vertical column 1 reads indexes 1, 5, 9.
        int length = horizontal ? width : height;
        int lines = horizontal ? height : width;
        int step = horizontal ? 1 : width;
        // The window covers radius pixels on each side plus the centre, so radius 2 gives 5.
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int base = horizontal ? line * width : line;
            int a = 0, r = 0, g = 0, b = 0;
            // Primes the running sums with the window centred on index 0; indexes below 0 clamp to
            // the edge pixel, which is therefore counted several times.
            for (int i = -radius; i <= radius; i++) {
                int p = in[base + clamp(i, length) * step];
                // Alpha uses an unsigned shift so the sign bit of the packed pixel does not
                // spread.
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // Each channel is the integer mean of its window sum, packed back into ARGB order.
                out[base + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                // Slides the window one step by adding the pixel entering at i+radius+1 and
                // dropping the one leaving at i-radius, so each output takes constant time.
                // Example with radius 1: after writing index 0, the window moves from -1..1 to
                // 0..2.
                int add = in[base + clamp(i + radius + 1, length) * step];
                int remove = in[base + clamp(i - radius, length) * step];
                a += (add >>> 24) - (remove >>> 24);
                r += ((add >> 16) & 0xff) - ((remove >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((remove >> 8) & 0xff);
                b += (add & 0xff) - (remove & 0xff);
            }
        }
    }

    private static int clamp(int index, int length) {
        // Example with length 10: index -2 maps to 0 and index 12 maps to 9.
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }

    /**
     * Base64转图片，可带"data:image/png;base64,"前缀；无法解析时返回null
     */
    public static Bitmap base64ToBitmap(String base64) {
        if (base64 == null) return null;
        // Everything after the first "base64," marker is decoded, so a data URI prefix is dropped.
        int index = base64.indexOf("base64,");
        String data = index >= 0 ? base64.substring(index + "base64,".length()) : base64;
        try {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            // An empty decode gives null, and BitmapFactory also returns null for bytes that are
            // not an image.
            return bytes.length == 0 ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            // Malformed Base64 input is reported as null instead of throwing.
            return null;
        }
    }

    /**
     * 把View截图保存到相册
     *
     * @return 是否保存成功
     */
    public static boolean saveBitmapToGallery(View view) {
        return saveBitmapToGallery(view.getContext(), screenCapture(view));
    }

    /**
     * 保存图片到相册（MediaStore.Images，Pictures目录）；Android 9及以下需要WRITE_EXTERNAL_STORAGE权限
     *
     * @return 是否保存成功
     */
    public static boolean saveBitmapToGallery(Context context, Bitmap bitmap) {
        if (bitmap == null) return false;
        // Bitmaps with alpha are saved as PNG to keep transparency, and the rest as JPEG at
        // quality 100.
        boolean isPng = bitmap.hasAlpha();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + (isPng ? ".png" : ".jpg"));
        values.put(MediaStore.Images.Media.MIME_TYPE, isPng ? "image/png" : "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        // From Android 10 the image goes to Pictures through RELATIVE_PATH and is marked pending
        // until it is fully written.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            values.put(MediaStore.Images.Media.IS_PENDING, 1);
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = null;
        OutputStream outputStream = null;
        try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // insert can return null; no row exists then, so there is nothing to clean up.
            if (uri == null) return false;
            outputStream = resolver.openOutputStream(uri);
            if (outputStream == null || !bitmap.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, outputStream)) {
                // Deletes the new row so a failed write leaves no empty entry in the gallery.
                resolver.delete(uri, null, null);
                return false;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.clear();
                // Clearing IS_PENDING publishes the finished image.
                values.put(MediaStore.Images.Media.IS_PENDING, 0);
                resolver.update(uri, values, null, null);
            }
            return true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // Any row already created is removed when an exception occurs.
            if (uri != null) {
                resolver.delete(uri, null, null);
            }
            return false;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception ignored) {
                    // 数据已写入，关闭失败不影响结果
                }
            }
        }
    }

    /**
     * 把View绘制为图片；未布局的View先按屏幕宽度测量和布局
     */
    public static Bitmap screenCapture(View view) {
        _Views.layoutIfNeeded(view);
        // A width and height of at least 1 keep createBitmap from throwing on a zero-size view.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Offsets the canvas by the scroll so the currently visible part lands at 0,0.
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 圆角图片
     *
     * @param radius 圆角半径px
     */
    public static Bitmap toRoundedCornerBitmap(Bitmap bitmap, int radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The CLAMP shader paints the source pixels, and drawing a rounded rect with it keeps only
        // the area inside the corners, leaving the corners transparent.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return output;
    }

    /**
     * 缩放到指定宽高
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // Filtering is on, which smooths the scaled result.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
