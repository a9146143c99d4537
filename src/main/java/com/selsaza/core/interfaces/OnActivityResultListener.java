/*
 * Callback receiving an activity result's request code, result code and returned Intent.
 */
package com.selsaza.core.interfaces;

import android.content.Intent;

/**
 * 界面返回结果回调，见{@link com.selsaza.core.utils._Activitys#startActivityForResult}
 */
@FunctionalInterface
public interface OnActivityResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
