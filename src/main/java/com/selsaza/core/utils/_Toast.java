/*
 * Gives toasts that switch on ZsxApplicationManager._IS_NOTIFICATION_ENABLED: when it is set,
 * plain system toasts are returned and shown. Otherwise makeText borrows the view of a system
 * toast, and show() adds that view at the bottom centre of the content FrameLayout of
 * SystemExitManager.getLastActivity(), then removes it after the duration. _show shows a short
 * toast through the application context and ignores empty text.
 */
package com.selsaza.core.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.selsaza.core.ZsxApplicationManager;
import com.selsaza.core.manager.SystemExitManager;

public class _Toast extends Toast {

    public _Toast(Context context) {
        super(context);
    }

    public static Toast makeText(Context context, int resId, int duration) {
        if (ZsxApplicationManager._IS_NOTIFICATION_ENABLED) {
            return Toast.makeText(context, resId, duration);
        }

        // The system Toast is built only to take its view, which show() later attaches to the
        // activity.
        _Toast toast = new _Toast(context);
        toast.setView(Toast.makeText(context, resId, duration).getView());
        toast.setDuration(duration);
        return toast;
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {

        if (ZsxApplicationManager._IS_NOTIFICATION_ENABLED) {
            return Toast.makeText(context, text, duration);
        }

        _Toast toast = new _Toast(context);
        toast.setView(Toast.makeText(context, text, duration).getView());
        toast.setDuration(duration);
        return toast;
    }

    public static void _show(CharSequence msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        makeText(ZsxApplicationManager.getApplication(), msg, Toast.LENGTH_SHORT).show();
    }

    private Handler mHandler;

    @Override
    public void show() {
        /*
         * 系统默认弹出框
         * */
        if (ZsxApplicationManager._IS_NOTIFICATION_ENABLED) {
            super.show();
            return;
        }
        if (getView() == null) {
            return;
        }

        // A view still attached from an earlier show is skipped; adding a view that already has a
        // parent throws.
        if (getView().getParent() != null) {
            return;
        }

        Activity activity = SystemExitManager.getLastActivity();
        if (activity == null) {
            return;
        }

        if (activity.isDestroyed()) {
            return;
        }

        FrameLayout rootLayout = activity.findViewById(android.R.id.content);
        if (rootLayout == null) {
            return;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        rootLayout.addView(getView(), params);

        // LENGTH_SHORT becomes 1000 ms and LENGTH_LONG 5000 ms; any other value is used as
        // milliseconds, so setDuration(3000) keeps the view for 3000 ms.
        int duration = getDuration();
        switch (duration) {
            case Toast.LENGTH_SHORT:
                duration = 1000;
                break;
            case Toast.LENGTH_LONG:
                duration = 5000;
                break;
            default:
                duration = getDuration();
                break;
        }

        // The no-argument Handler binds to the calling thread's Looper, so show() has to be called
        // on a thread that has one.
        if (mHandler == null) {
            mHandler = new Handler();
        }

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Removal runs only while the view is still attached.
                if (getView().getParent() != null) {
                    rootLayout.removeView(getView());
                }
            }
        }, duration);
    }

}
