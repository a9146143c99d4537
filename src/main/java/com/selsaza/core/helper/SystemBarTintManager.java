/*
 * Tints the status bar under a translucent status bar by adding a plain View to the top of the
 * activity's DecorView, as tall as the status bar. The view starts hidden; setStatusBarTintEnabled
 * shows or hides it, and setStatusBarTintResource sets what it draws.
 */
package com.selsaza.core.helper;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.DrawableRes;

import com.selsaza.core.utils._Systems;

/**
 * 透明状态栏（FLAG_TRANSLUCENT_STATUS）下的状态栏着色：在DecorView顶部放一个状态栏高度的View
 */
public class SystemBarTintManager {

    private final View statusBarTintView;

    public SystemBarTintManager(Activity activity) {
        // Treats the decor view as a ViewGroup and gives the tint view FrameLayout params pinned
        // to the top.
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        statusBarTintView = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, _Systems.getStatusBarHeight(activity));
        params.gravity = Gravity.TOP;
        statusBarTintView.setLayoutParams(params);
        // Hidden until setStatusBarTintEnabled(true) is called.
        statusBarTintView.setVisibility(View.GONE);
        decorView.addView(statusBarTintView);
    }

    /**
     * 是否显示状态栏着色
     */
    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * 状态栏着色的资源，颜色或图片
     */
    public void setStatusBarTintResource(@DrawableRes int res) {
        // Takes a colour or drawable resource id as the tint view's background.
        statusBarTintView.setBackgroundResource(res);
    }
}
