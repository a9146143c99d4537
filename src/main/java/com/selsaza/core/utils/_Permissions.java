/*
 * Checks runtime permissions from a Fragment or FragmentActivity and reports the result through a
 * PermissionRequest. When all are already held the callback fires at once; otherwise the request
 * goes to _Activitys.requestPermissionsResult with a ResultCallback, which splits the results into
 * granted and denied lists and picks which callback to call.
 */
package com.selsaza.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限申请：已全部授权时直接回调{@link PermissionRequest#allowPermission}；否则申请，全部授权后回调
 * allowPermission，有未授权的回调{@link PermissionRequest#notAllowedPermission}（参数为未授权的权限）
 */
public class _Permissions {

    /**
     * Wraps the single permission in a one-element array and uses the array form.
     */
    public static void _requestPermission(Fragment fragment, String permission, PermissionRequest request) {
        _requestPermission(fragment, new String[]{permission}, request);
    }

    public static void _requestPermission(Fragment fragment, String[] permissions, PermissionRequest request) {
        // A Fragment not attached to a host has no context; the call then returns without calling
        // either callback.
        Context context = fragment.getContext();
        if (context == null) return;
        // When every permission is already held, allowPermission gets the array exactly as passed.
        if (isGranted(context, permissions)) {
            request.allowPermission(permissions);
            return;
        }
        _Activitys.requestPermissionsResult(fragment, permissions, new ResultCallback(request));
    }

    /**
     * Same flow as the Fragment version, with the activity itself serving as the context.
     */
    public static void _requestPermission(FragmentActivity activity, String[] permissions, PermissionRequest request) {
        if (isGranted(activity, permissions)) {
            request.allowPermission(permissions);
            return;
        }
        _Activitys.requestPermissionsResult(activity, permissions, new ResultCallback(request));
    }

    /**
     * Returns false at the first permission not granted; an empty array counts as all granted.
     */
    private static boolean isGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Turns the raw result arrays into a call to either allowPermission or notAllowedPermission on
     * the wrapped request.
     */
    private static class ResultCallback implements ActivityCompat.OnRequestPermissionsResultCallback {

        private final PermissionRequest request;

        ResultCallback(PermissionRequest request) {
            this.request = request;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                // 申请被中断时grantResults为空，视为未授权
                if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permissions[i]);
                } else {
                    denied.add(permissions[i]);
                }
            }
            // allowPermission needs no denial and at least one grant; an empty permissions array
            // therefore goes to notAllowedPermission with an empty array.
            if (denied.isEmpty() && !granted.isEmpty()) {
                request.allowPermission(granted.toArray(new String[0]));
            } else {
                request.notAllowedPermission(denied.toArray(new String[0]));
            }
        }
    }

    /**
     * allowPermission receives either the original array when already granted, or the granted list
     * after a request.
     */
    public interface PermissionRequest {

        /**
         * 全部已授权
         */
        void allowPermission(String... permission);

        /**
         * 有未授权的权限
         *
         * @param permission 未授权的权限
         */
        void notAllowedPermission(String... permission);
    }
}
