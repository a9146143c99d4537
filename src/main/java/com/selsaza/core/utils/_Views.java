/*
 * Converts dp to px, reads screen height, and renders a View to a Bitmap. Views that have no size
 * or are detached with a pending layout are measured at full screen width and content height
 * before capture, both on entry and again just before capture on the main thread.
 */
package com.selsaza.core.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.selsaza.core.ZsxApplicationManager;
import com.selsaza.core.interfaces.IComplete;

public class _Views {

    private static Resources getResources() {
        Context context = ZsxApplicationManager.getApplication();
        // When no application is available, system resources are used, whose density may differ
        // from the app's.
        return context != null ? context.getResources() : Resources.getSystem();
    }

    /**
     * dp转px（四舍五入）
     */
    public static int dip2px(int dp) {
        return dip2px((float) dp);
    }

    /**
     * dp转px（四舍五入）
     */
    public static int dip2px(float dp) {
        // Adding 0.5 before truncating rounds: 3dp at density 2.75 is 8.25 and gives 8, 1dp at 1.5
        // gives 2.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 屏幕高度px
     */
    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 把View绘制为图片，在主线程回调。未布局（例如inflate后未添加到界面）的View先按屏幕宽度、内容高度测量和布局
     */
    public static void getBitmap(final View view, final IComplete<Bitmap> callback) {
        // Layout runs right away on the calling thread, so the view has a size before the post.
        layoutIfNeeded(view);
        // Posting defers capture until after pending main-thread work and makes the callback run
        // on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // 回调前的修改（例如设置图片）可能需要重新布局
                if (view.isLayoutRequested() && !view.isAttachedToWindow()) {
                    measureAndLayout(view);
                }
                // The view is drawn by _Bitmaps.screenCapture and the result goes straight to the
                // callback.
                callback.complete(_Bitmaps.screenCapture(view));
            }
        });
    }

    /**
     * 未布局或未添加到界面的View按屏幕宽度测量和布局
     */
    static void layoutIfNeeded(View view) {
        // A view is measured again when it has zero width or height, or when it is detached with a
        // layout pending.
        if (view.getWidth() <= 0 || view.getHeight() <= 0 || (!view.isAttachedToWindow() && view.isLayoutRequested())) {
            measureAndLayout(view);
        }
    }

    private static void measureAndLayout(View view) {
        int width = view.getResources().getDisplayMetrics().widthPixels;
        // Width is fixed to the screen width; an UNSPECIFIED height lets the content decide it.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }
}
