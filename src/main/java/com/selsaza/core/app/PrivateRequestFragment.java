/*
 * UI-less fragment that receives permission and activity results and passes each one to the
 * listener held in its public field. A result is forwarded only when its request code equals the
 * id that _Activitys.getRequestId gives for that listener. There is one field of each kind, so a
 * newer listener replaces the older one, and results carrying another listener's code are dropped.
 */
package com.selsaza.core.app;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.selsaza.core.interfaces.OnActivityResultListener;
import com.selsaza.core.utils._Activitys;

/**
 * 无界面的辅助Fragment，接收权限申请和界面返回的结果并转给回调，见
 * {@link _Activitys#requestPermissionsResult}和{@link _Activitys#startActivityForResult}
 */
public class PrivateRequestFragment extends Fragment {

    /**
     * Set by the caller before the request is started; null means permission results are ignored.
     */
    public ActivityCompat.OnRequestPermissionsResultCallback permissionsResultCallback;

    public OnActivityResultListener activityResultListener;

    /**
     * The public no-argument constructor lets the framework recreate the fragment; a recreated
     * instance has null listeners, so its results are not forwarded.
     */
    public PrivateRequestFragment() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 请求码由回调生成，只转给发起该请求的回调
        if (permissionsResultCallback != null && requestCode == _Activitys.getRequestId(permissionsResultCallback)) {
            permissionsResultCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Same matching rule as for permissions: the code must equal the id derived from the
        // current listener.
        if (activityResultListener != null && requestCode == _Activitys.getRequestId(activityResultListener)) {
            activityResultListener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
