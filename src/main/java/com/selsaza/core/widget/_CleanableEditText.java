/*
 * Wraps an edit text around a clear-button helper that it creates in each constructor. Focus and
 * enabled changes ask the helper to refresh the right-hand drawable. Each touch goes to the helper
 * first, so a tap on the clear icon is consumed before the normal text-editing touch handling sees
 * it.
 */
package com.selsaza.core.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 带清除按钮的输入框：获得焦点且有内容时右侧显示清除按钮，点击清空内容
 */
public class _CleanableEditText extends AppCompatEditText {

    private _CleanableHelper helper;

    public _CleanableEditText(Context context) {
        super(context);
        helper = new _CleanableHelper(this);
    }

    public _CleanableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        helper = new _CleanableHelper(this);
    }

    public _CleanableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        helper = new _CleanableHelper(this);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // The helper field is still null while the superclass constructor runs, so any override
        // reached from there must skip the helper.
        if (helper != null) helper.update();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (helper != null) helper.update();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the helper returns true the touch landed on the visible clear icon, so
        // super.onTouchEvent is skipped for the whole gesture.
        if (helper != null && helper.onTouchEvent(event)) return true;
        return super.onTouchEvent(event);
    }
}
