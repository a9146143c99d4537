/*
 * A ViewPager that catches IllegalArgumentException from the superclass's touch interception and
 * touch handling. Instead of letting the exception propagate, it reports the event as not handled.
 */
package com.selsaza.core.widget.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager：忽略多指缩放的子控件（例如PhotoView）引起的pointerIndex out of range异常
 */
public class _ViewPager extends ViewPager {

    public _ViewPager(@NonNull Context context) {
        super(context);
    }

    public _ViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // False leaves this event with the child rather than intercepting it.
            return false;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // False tells the parent that the pager did not consume this event.
            return false;
        }
    }
}
