/* Stand-in for the horizontally scrolling table widget of com.loren.component (not served by any registry here): only the members the app uses. */
package com.loren.component.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical list of table rows whose scrollable part (a {@link SwipeHorizontalScrollView}) moves
 * together with the header's: scrolling the header or any row scrolls all of them.
 */
public class HorizontalRecyclerView extends RecyclerView {
    private SwipeHorizontalScrollView head;
    private int offsetX;
    private final SwipeHorizontalScrollView.OnScrollListener sync = (view, x) -> scrollAllTo(view, x);

    public HorizontalRecyclerView(Context context) {
        this(context, null);
    }

    public HorizontalRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (getLayoutManager() == null) setLayoutManager(new LinearLayoutManager(context));
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View row) {
                SwipeHorizontalScrollView swipe = findSwipe(row);
                if (swipe != null) {
                    swipe.onScrollListener = sync;
                    swipe.post(() -> swipe.scrollTo(offsetX, 0));
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View row) {
            }
        });
    }

    /** header: the table's header row, or the scroll view inside it. */
    public void bindHeadScrollView(View header) {
        head = findSwipe(header);
        if (head != null) head.onScrollListener = sync;
    }

    private void scrollAllTo(SwipeHorizontalScrollView source, int x) {
        if (x == offsetX) return;
        offsetX = x;
        if (head != null && head != source) head.scrollTo(x, 0);
        for (int i = 0; i < getChildCount(); i++) {
            SwipeHorizontalScrollView swipe = findSwipe(getChildAt(i));
            if (swipe != null && swipe != source) swipe.scrollTo(x, 0);
        }
    }

    private static SwipeHorizontalScrollView findSwipe(View view) {
        if (view instanceof SwipeHorizontalScrollView) return (SwipeHorizontalScrollView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SwipeHorizontalScrollView found = findSwipe(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
