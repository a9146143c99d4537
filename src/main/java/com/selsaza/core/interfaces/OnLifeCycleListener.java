/*
 * Lifecycle observer whose three methods are bound by OnLifecycleEvent annotations to the resume,
 * pause and destroy events of whatever lifecycle it is added to.
 */
package com.selsaza.core.interfaces;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

/**
 * 生命周期监听，通过{@link Lifecycle#addObserver(LifecycleObserver)}注册
 */
public interface OnLifeCycleListener extends LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onResume();

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void onPause();

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy();
}
