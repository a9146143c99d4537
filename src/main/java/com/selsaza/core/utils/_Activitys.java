/*
 * Static helpers for an Activity's window and its Fragments. They make the status and navigation
 * bars transparent, pick dark or light status-bar icons, and toggle fullscreen or the navigation
 * bar. They also hide one fragment while adding or showing another, and hide the soft keyboard on
 * touches outside the focused EditText. Permission requests and activity-for-result calls are
 * routed through a hidden PrivateRequestFragment, added once under a fixed tag and then reused.
 * Each call stores its callback on that fragment and uses a request code from getRequestId, so a
 * later call replaces the callback of an earlier one.
 */
package com.selsaza.core.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selsaza.core.app.PrivateRequestFragment;
import com.selsaza.core.helper.SystemBarTintManager;
import com.selsaza.core.interfaces.OnActivityResultListener;

/**
 * 关于Activity的相关功能扩展，注意部分功能需要在Activity自身结合完成
 */
public class _Activitys {

    public static void setStatusBarTransparent(Activity activity) {
        Window window = activity.getWindow();
        // The translucent flags are cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added because
        // setStatusBarColor and setNavigationBarColor only take effect with the translucent flags
        // off and that flag on.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        // OR-ing with the current visibility keeps flags already set, such as the light-status-bar
        // flag, while LAYOUT_FULLSCREEN lets content lay out beneath the status bar.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                activity.getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    public static void setStatusBarTextColorBlack(Activity activity) {
        setStatusBarTextColor(activity, true);
    }

    public static void setStatusBarTextColorWhite(Activity activity) {
        setStatusBarTextColor(activity, false);
    }

    /**
     * 设置状态栏文字颜色
     *
     * @param activity
     * @param blackText true 黑色文字 false 白色文字
     */
    public static void setStatusBarTextColor(Activity activity, boolean blackText) {
        // Dark icons use SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which exists only from API 23 (M); on
        // older versions a request for black text changes nothing.
        if (blackText) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                activity.getWindow().getDecorView().setSystemUiVisibility(
                        activity.getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        } else {
            // On M and later, white text means clearing the light-status-bar flag. Below M only
            // LAYOUT_STABLE is added to the visibility flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                activity.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }
    }

    public static void setStatusBarTextColor(Activity activity) {
        int color = activity.getWindow().getStatusBarColor();
        // The status bar colour's relative luminance picks the text colour. White has luminance
        // 1.0 and gets black text. Pure red, 0xFFFF0000, has luminance about 0.21, which is below
        // 0.5, so it gets white text.
        if (ColorUtils.calculateLuminance(color) >= 0.5)
            _Activitys.setStatusBarTextColor(activity, true);
        else
            _Activitys.setStatusBarTextColor(activity, false);
    }

    private static void setStatusBarColor(Activity activity, int statusBarColor) {
        //透明状态栏
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //透明导航栏
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // Activity.requestWindowFeature must run before setContentView, so this helper only works
        // when called before the content is set.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        SystemBarTintManager tintManager = new SystemBarTintManager(activity);
        // enable status bar tint
        tintManager.setStatusBarTintEnabled(true);
        // set a custom tint color for status bar
        tintManager.setStatusBarTintResource(statusBarColor);
    }

    /**
     * 设置是否全屏
     */
    public static void setSystemFullScreen(Activity activity, boolean isFullScreen) {
        // The FLAG_FULLSCREEN bit is changed on the window's attributes and written back with
        // setAttributes. FLAG_LAYOUT_NO_LIMITS is then added or cleared along with it.
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        if (isFullScreen) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            activity.getWindow().setAttributes(attrs);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            activity.getWindow().setAttributes(attrs);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * 设置导航栏是否显示
     *
     * @param show true 显示 false 不显示
     */
    public static void setNavVisibility(View decorView, boolean show) {
        // The visibility flags are replaced, not OR-ed. With show true only layout flags are set,
        // so content lays out as if the bars were hidden while they stay visible. With show false,
        // LOW_PROFILE, HIDE_NAVIGATION and FULLSCREEN are added, which actually hide both bars.
        decorView.setSystemUiVisibility(show ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN : View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    public static void _addFragment(FragmentActivity activity, @IdRes int container, @Nullable Fragment hide, @NonNull Fragment show, String tag, boolean addToBackStack, String backStackName) {
        // Passing the same fragment as hide and show returns at once, so it is never hidden and
        // shown in one transaction.
        if (hide == show) return;
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        if (hide != null && hide.isAdded() && !hide.isHidden()) {
            fragmentTransaction.hide(hide);
        }
        // The back-stack entry is only recorded when show is first added. Re-showing an already
        // added fragment ignores addToBackStack and backStackName.
        if (!show.isAdded()) {
            if (tag == null)
                fragmentTransaction.add(container, show);
            else
                fragmentTransaction.add(container, show, tag);
            if (addToBackStack)
                fragmentTransaction.addToBackStack(backStackName);
        } else {
            fragmentTransaction.show(show);
        }
        // commitAllowingStateLoss still commits after the activity's state is saved, but the
        // change may then be missing when that state is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    public static int getRequestId(Object target) {
        // Only the low 16 bits are kept because FragmentActivity rejects request codes outside
        // that range. A hash of 0x12345678 gives 0x5678, or 22136. Two different callbacks can end
        // up with the same code.
        return target.hashCode() & 0xffff;
    }

    public static void requestPermissionsResult(FragmentActivity activity, String[] permission, ActivityCompat.OnRequestPermissionsResultCallback resultCallback) {
        // A finishing activity is left alone, so neither the helper fragment nor the request is
        // created.
        if (activity.isFinishing()) return;
        // 复用隐藏的辅助Fragment来接收结果
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("lib_resultFragment");
        if (f == null) {
            f = new PrivateRequestFragment();
            // commitNow attaches the helper fragment before requestPermissions is called on it,
            // because a Fragment must be attached to request permissions.
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f, "lib_resultFragment").hide(f).commitNow();
        }
        PrivateRequestFragment fragment = ((PrivateRequestFragment) f);
        // The helper fragment holds one callback at a time, so a second request made before the
        // first result arrives replaces the first callback.
        fragment.permissionsResultCallback = resultCallback;
        fragment.requestPermissions(permission, _Activitys.getRequestId(resultCallback));
    }

    public static void requestPermissionsResult(Fragment from, String[] permission, ActivityCompat.OnRequestPermissionsResultCallback resultCallback) {
        if (from.isDetached()) return;
        FragmentManager fm = from.getChildFragmentManager();
        Fragment f = fm.findFragmentByTag("lib_resultFragment_child");
        if (f == null) {
            f = new PrivateRequestFragment();
            // This variant keeps the helper in the caller fragment's child manager under a
            // separate tag, with no container view. commitNowAllowingStateLoss attaches it
            // synchronously even after state is saved.
            fm.beginTransaction().add(f, "lib_resultFragment_child").hide(f).commitNowAllowingStateLoss();
        }
        PrivateRequestFragment fragment = ((PrivateRequestFragment) f);
        fragment.permissionsResultCallback = resultCallback;
        fragment.requestPermissions(permission, _Activitys.getRequestId(resultCallback));
    }

    public static void startActivityForResult(FragmentActivity activity, Intent intent, OnActivityResultListener activityResultListener) {
        if (activity.isFinishing()) return;
        // This shares the same tagged helper fragment as the activity permission request. The
        // result listener is stored in its own field, so it does not overwrite a pending
        // permission callback.
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("lib_resultFragment");
        if (f == null) {
            f = new PrivateRequestFragment();
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f, "lib_resultFragment").hide(f).commitNow();
        }
        PrivateRequestFragment fragment = ((PrivateRequestFragment) f);
        fragment.activityResultListener = activityResultListener;
        fragment.startActivityForResult(intent, getRequestId(activityResultListener));
    }

    public static void startActivityForResult(Fragment from, Intent intent, OnActivityResultListener activityResultListener) {
        if (from.isDetached()) return;
        FragmentManager fm = from.getChildFragmentManager();
        // This uses the child-manager helper shared with the fragment permission request, and it
        // returns early if the calling fragment is detached.
        Fragment f = fm.findFragmentByTag("lib_resultFragment_child");
        if (f == null) {
            f = new PrivateRequestFragment();
            fm.beginTransaction().add(f, "lib_resultFragment_child").hide(f).commitNowAllowingStateLoss();
        }
        PrivateRequestFragment fragment = ((PrivateRequestFragment) f);
        fragment.activityResultListener = activityResultListener;
        fragment.startActivityForResult(intent, getRequestId(activityResultListener));
    }

    /**
     * 点击输入框以外的区域时隐藏输入法，请重写dispatchTouchEvent()时调用该方法
     */
    public static void __dispatchTouchEventHideSoftInput(Activity activity, MotionEvent event) {
        // Only ACTION_DOWN is checked, so each gesture is tested once, and only while an EditText
        // holds focus.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = activity.getCurrentFocus();
            if (v != null && (v instanceof EditText)) {//点击区域不是编辑框的时候要收起输入法
                int[] editTextLocation = {0, 0};
                //获取输入框当前的location位置
                v.getLocationInWindow(editTextLocation);
                // The EditText's window location and size give its bounds. At (0, 200) with size
                // 1080×150, a touch counts as inside only when 0 < x < 1080 and 200 < y < 350.
                // Edges count as outside, so a touch at y = 400 hides the keyboard.
                int left = editTextLocation[0];
                int top = editTextLocation[1];
                int bottom = top + v.getHeight();
                int right = left + v.getWidth();
                boolean isInEt = event.getX() > left && event.getX() < right
                        && event.getY() > top && event.getY() < bottom;
                if (!isInEt) {
                    //隐藏输入法
                    if (v.getWindowToken() != null)
                        _EditTexts.hideInputMethod(activity);
                }
            }
        }
    }

}
