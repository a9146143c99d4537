/*
 * Extends the Material tab bar with two helpers that work on its first child, the horizontal strip
 * that holds one view per tab. One shrinks each tab view to the width of its title text and gives
 * it equal side margins. The other switches click handling on or off for every tab view.
 */
package com.selsaza.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.selsaza.core.utils._Classes;

public class _TabLayout extends TabLayout {

    public _TabLayout(Context context) {
        super(context);
    }

    public _TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public _TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 修复 TabLayout 中的 TabView 宽度
     */
    public void _fixTabIndicatorWidth(final int leftAndRightMargin) {
        // Posting queues the resizing behind pending layout, so getWidth can return the text's
        // real size.
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    LinearLayout tabStrip = (LinearLayout)getChildAt(0);
                    for (int i = 0; i < tabStrip.getChildCount(); i++) {
                        View tabView = tabStrip.getChildAt(i);
                        TextView tab;
                        try {
                            // The title view is read by reflection under one of two field names;
                            // the second name is tried when the first is absent.
                            tab = (TextView) _Classes.get(tabView, "mTextView");
                        } catch (NoSuchFieldException e) {
                            tab = (TextView) _Classes.get(tabView, "textView");
                        }
                        // From Android P on, _Classes.get gives null for a missing field instead of throwing
                        if (tab == null) tab = (TextView) _Classes.get(tabView, "textView");
                        // Padding is cleared so the tab view ends up exactly as wide as its text.
                        tabView.setPadding(0, 0, 0, 0);
                        int width = tab.getWidth();
                        // Zero means the text is not laid out yet; measure(0, 0) passes
                        // UNSPECIFIED specs, which gives its natural width.
                        if (width == 0) {
                            tab.measure(0, 0);
                            width = tab.getMeasuredWidth();
                        }
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        params.width = width;
                        params.leftMargin = leftAndRightMargin;
                        params.rightMargin = leftAndRightMargin;
                        tabView.setLayoutParams(params);
                        tabView.invalidate();
                    }
                }
                catch (Exception e) {
                    // A failure is only logged, so tabs handled before it stay resized and later
                    // ones keep their old size.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 设置Tab是否可点击
     */
    public void _setClickable(boolean clickable) {
        // With no child there is no strip and so no tab views to change.
        if (getChildCount() > 0){
            final LinearLayout tabStrip = (LinearLayout) getChildAt(0);
            final int childCount = tabStrip.getChildCount();
            for(int i = 0 ; i < childCount ; i++){
                final View tabView = tabStrip.getChildAt(i);
                if (tabView != null) {
                    tabView.setClickable(clickable);
                }
            }
        }
    }
}
