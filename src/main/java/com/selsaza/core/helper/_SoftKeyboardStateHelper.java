/*
 * Reports soft keyboard open and close by comparing the window's visible frame with the root view
 * height on each global layout pass. Events fire only when the result differs from the stored
 * flag, so the state passed to the constructor decides what the first change reports. Listeners
 * are notified in registration order from a copy of the list. For activities that are a
 * LifecycleOwner, the layout listener and all listeners are removed on destroy.
 */
package com.selsaza.core.helper;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;

/**
 * 监听软键盘的打开和关闭：根据Activity内容区域的可见高度变化判断，可见高度减少超过根视图高度的1/4视为打开。
 * Activity销毁时自动移除监听。
 */
public class _SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View rootView;
    private final List<SoftKeyboardStateListener> listeners = new ArrayList<>();
    private final Rect rect = new Rect();
    /**
     * Flipped before notifying, so each transition is reported once even though layout passes
     * repeat.
     */
    private boolean isSoftKeyboardOpened;

    /**
     * @param isSoftKeyboardOpened 当前软键盘是否打开
     */
    public _SoftKeyboardStateHelper(Activity activity, boolean isSoftKeyboardOpened) {
        // The content view is used to reach the view tree and the window frame; the screen height
        // comes from its root view.
        this.rootView = activity.findViewById(android.R.id.content);
        this.isSoftKeyboardOpened = isSoftKeyboardOpened;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        if (activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        source.getLifecycle().removeObserver(this);
                        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(_SoftKeyboardStateHelper.this);
                        listeners.clear();
                    }
                }
            });
        }
    }

    @Override
    public void onGlobalLayout() {
        rootView.getWindowVisibleDisplayFrame(rect);
        int screenHeight = rootView.getRootView().getHeight();
        // A height of zero means no layout yet; skipping avoids a false open or close.
        if (screenHeight <= 0) return;
        // 可见区域底部以下的部分：键盘（以及可能存在的导航栏）
        int heightDiff = screenHeight - rect.bottom;
        // Example: root height 2000 gives threshold 500; a visible bottom of 1200 gives a diff of
        // 800, reported as opened with 800. A diff of exactly 500 changes nothing in either
        // direction.
        if (!isSoftKeyboardOpened && heightDiff > screenHeight / 4) {
            isSoftKeyboardOpened = true;
            // Iterating over a copy lets a listener add listeners inside the callback without a
            // ConcurrentModificationException.
            for (SoftKeyboardStateListener listener : new ArrayList<>(listeners)) {
                listener.onSoftKeyboardOpened(heightDiff);
            }
        } else if (isSoftKeyboardOpened && heightDiff < screenHeight / 4) {
            isSoftKeyboardOpened = false;
            for (SoftKeyboardStateListener listener : new ArrayList<>(listeners)) {
                listener.onSoftKeyboardClosed();
            }
        }
    }

    public void _addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        // Null and duplicate listeners are ignored, so each listener is notified once per event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public interface SoftKeyboardStateListener {

        /**
         * @param keyboardHeightInPx 键盘高度
         */
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed();
    }
}
