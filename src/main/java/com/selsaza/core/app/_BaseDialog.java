/*
 * Base dialog that turns off the title bar, uses the library's dialog theme by default, and
 * records the Activity it was created from by unwrapping the given context. Helpers change the
 * window's background, position and size through getWindow(), and each does nothing when there is
 * no window. Results go back to callers through the OnCallBackListener set with
 * _setOnCallBackListener, which subclasses call when they choose.
 */
package com.selsaza.core.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.selsaza.core.R;

/**
 * 弹窗基类：无标题；默认主题为透明背景的浮动窗口；通过{@link #_callBackListener}把结果回调给调用方
 */
public class _BaseDialog extends Dialog {

    /**
     * 结果回调，由子类在需要时调用
     */
    protected OnCallBackListener _callBackListener;

    /**
     * Null when the context does not lead to an Activity, for example an Application context.
     */
    private final Activity activity;

    public _BaseDialog(@NonNull Context context) {
        this(context, R.style.lib_Dialog);
    }

    public _BaseDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        // A window feature has to be requested before content is set, which is why it happens
        // here, before any subclass calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.activity = findActivity(context);
        if (activity != null) {
            // The owner activity is set only when one was found.
            setOwnerActivity(activity);
        }
    }

    private static Activity findActivity(Context context) {
        // Example: a ContextThemeWrapper around an Activity is unwrapped once and the Activity is
        // returned; the walk ends with null on a context that is not a ContextWrapper.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * 创建弹窗的Activity，不是由Activity创建时为null
     */
    public Activity getActivity() {
        return activity;
    }

    /**
     * 同{@link Dialog#findViewById(int)}，按非空声明以便Kotlin子类直接使用布局中的控件；id不存在时仍返回null
     */
    @NonNull
    @Override
    public <T extends View> T findViewById(int id) {
        // Only the nullability annotation changes; the lookup is the superclass's.
        return super.findViewById(id);
    }

    public void _setOnCallBackListener(OnCallBackListener listener) {
        this._callBackListener = listener;
    }

    /**
     * 窗口背景色
     */
    public void _setBackgroundColor(@ColorInt int color) {
        Window window = getWindow();
        if (window == null) return;
        window.setBackgroundDrawable(new ColorDrawable(color));
    }

    /**
     * 窗口位置；位于顶部或底部时宽度铺满屏幕
     *
     * @param gravity {@link Gravity}
     */
    public void _setGravity(int gravity) {
        Window window = getWindow();
        if (window == null) return;
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = gravity;
        // Example: BOTTOM combined with CENTER_HORIZONTAL masks to BOTTOM, so the window becomes
        // full width, while CENTER leaves the width unchanged.
        int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        if (vertical == Gravity.BOTTOM || vertical == Gravity.TOP) {
            // Without removing the decor view's padding, a MATCH_PARENT window would still stop
            // short of the screen edges.
            window.getDecorView().setPadding(0, 0, 0, 0);
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        // The changed attributes take effect only once they are written back.
        window.setAttributes(params);
    }

    /**
     * 全屏、透明、背景不变暗，用于加载框
     */
    public void _initFullTransparent() {
        Window window = getWindow();
        if (window == null) return;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0, 0, 0, 0);
        // Clearing the dim flag and setting dimAmount to 0 keeps the content behind the dialog
        // from darkening.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.dimAmount = 0f;
        window.setAttributes(params);
    }

    /**
     * 弹窗结果回调
     */
    public interface OnCallBackListener {

        /**
         * @param code 结果类型，由弹窗定义
         * @param obj  结果数据
         */
        void callBack(int code, Object obj);
    }
}
