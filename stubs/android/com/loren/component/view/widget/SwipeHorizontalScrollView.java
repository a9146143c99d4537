/* Stand-in for the horizontally scrolling table widget of com.loren.component (not served by any registry here): only the members the app uses. */
package com.loren.component.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/** A HorizontalScrollView that reports its scrolling, so a table can keep its rows in step. */
public class SwipeHorizontalScrollView extends HorizontalScrollView {
    interface OnScrollListener {
        void onScroll(SwipeHorizontalScrollView view, int x);
    }

    OnScrollListener onScrollListener;

    public SwipeHorizontalScrollView(Context context) {
        super(context);
    }

    public SwipeHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) onScrollListener.onScroll(this, l);
    }
}
