/*
 * A linear layout manager that turns a RecyclerView into a wheel picker. onMeasure sizes the list
 * to itemCount times the first item's size and pads both ends by half the remaining space, so the
 * first and last items can reach the centre. A LinearSnapHelper attached while the list is in a
 * window snaps the nearest item to the centre. After each layout and scroll pass, the children are
 * scaled and faded by their distance from the centre. dispatchSelected reports the centred item
 * when scrolling becomes idle, or after a layout changes which item is centred.
 */
package com.selsaza.core.widget.view;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 滚轮选择器：固定显示itemCount行（列），停止滚动时选中项对齐到中间；离中间越远越小、越透明。
 * RecyclerView的大小为第一项的大小乘以itemCount，内边距（不裁剪）使首尾项也能滚动到中间；
 * {@link #scrollToPosition(int)}和smoothScrollToPosition都把目标项滚动到中间。
 */
public class _PickerLayoutManager extends LinearLayoutManager {

    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private final int itemCount;
    private final float scale;
    private final float alpha;
    private RecyclerView recyclerView;
    private OnSelectedViewListener listener;
    /**
     * The last reported position, used to suppress repeat reports after layout.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    /**
     * @param orientation   {@link #VERTICAL}或{@link #HORIZONTAL}
     * @param itemCount     显示的项数，建议为奇数
     * @param scale         显示区域边缘处的缩放比例，中间为1
     * @param alpha         显示区域边缘处的透明度，中间为1
     */
    public _PickerLayoutManager(Context context, int orientation, boolean reverseLayout, int itemCount, float scale, float alpha) {
        super(context, orientation, reverseLayout);
        // Kept at 1 or more, so the measured size is never zero and the padding is never negative.
        this.itemCount = Math.max(1, itemCount);
        this.scale = scale;
        this.alpha = alpha;
    }

    /**
     * 停止滚动时中间的项，以及布局后中间项变化时回调
     */
    public void _setOnSelectedViewListener(OnSelectedViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
        // Items in the padding on either side of the centre must be drawn, not clipped.
        view.setClipToPadding(false);
        // The snap helper is attached on each window attach and released with null on detach.
        snapHelper.attachToRecyclerView(view);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        snapHelper.attachToRecyclerView(null);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        // Disables auto-measure so RecyclerView uses this onMeasure, which sets the size itself.
        return false;
    }

    @Override
    public void onMeasure(@NonNull RecyclerView.Recycler recycler, @NonNull RecyclerView.State state, int widthSpec, int heightSpec) {
        // With no items to measure, or during a pre-layout pass, default measuring applies.
        if (getItemCount() == 0 || state.isPreLayout()) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }
        // 以第一项的大小作为每一项的大小
        View child = recycler.getViewForPosition(0);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        int horizontalMargin = params.leftMargin + params.rightMargin;
        int verticalMargin = params.topMargin + params.bottomMargin;
        // Measured against the list's spec minus its padding and the item margins. The canScroll
        // flags let the item size freely along the scrolling axis.
        child.measure(
                getChildMeasureSpec(View.MeasureSpec.getSize(widthSpec), View.MeasureSpec.getMode(widthSpec),
                        getPaddingLeft() + getPaddingRight() + horizontalMargin, params.width, canScrollHorizontally()),
                getChildMeasureSpec(View.MeasureSpec.getSize(heightSpec), View.MeasureSpec.getMode(heightSpec),
                        getPaddingTop() + getPaddingBottom() + verticalMargin, params.height, canScrollVertically()));
        int itemWidth = child.getMeasuredWidth() + horizontalMargin;
        int itemHeight = child.getMeasuredHeight() + verticalMargin;
        // Handing the view back lets the following layout reuse the measured item.
        recycler.recycleView(child);
        if (getOrientation() == VERTICAL) {
            int height = itemHeight * itemCount;
            // For example, an item height of 40 and itemCount 5 give a height of 200 and padding
            // (200 - 40) / 2 = 80. An item starting at the top padding then fills 80..120, the
            // centre. The vertical padding set earlier is overwritten.
            int padding = (height - itemHeight) / 2;
            updatePadding(getPaddingLeft(), padding, getPaddingRight(), padding);
            // The cross axis follows the spec, the item width plus the list's own padding, and the
            // minimum width.
            int width = chooseSize(widthSpec, itemWidth + getPaddingLeft() + getPaddingRight(), getMinimumWidth());
            setMeasuredDimension(width, height);
        } else {
            int width = itemWidth * itemCount;
            int padding = (width - itemWidth) / 2;
            updatePadding(padding, getPaddingTop(), padding, getPaddingBottom());
            int height = chooseSize(heightSpec, itemHeight + getPaddingTop() + getPaddingBottom(), getMinimumHeight());
            setMeasuredDimension(width, height);
        }
    }

    private void updatePadding(int left, int top, int right, int bottom) {
        // Before attachment there is no view to pad. Comparing first avoids rewriting padding that
        // already matches on each measure.
        if (recyclerView == null) return;
        if (recyclerView.getPaddingLeft() != left || recyclerView.getPaddingTop() != top
                || recyclerView.getPaddingRight() != right || recyclerView.getPaddingBottom() != bottom) {
            recyclerView.setPadding(left, top, right, bottom);
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        // Layout can move children, so scale and alpha are recomputed from their new positions.
        transformChildren();
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        // Only when idle, since the idle scroll state reports selection itself. Posting runs the
        // report after the layout pass, and false skips it if the centred position has not
        // changed.
        if (recyclerView != null && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            // 数据变化（例如项数减少）后中间项可能改变
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    dispatchSelected(false);
                }
            });
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        transformChildren();
        return scrolled;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        transformChildren();
        return scrolled;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            // Forced, so each scroll stop reports the centred item even if it is unchanged.
            dispatchSelected(true);
        }
    }

    /**
     * 把目标项滚动到中间
     */
    @Override
    public void scrollToPosition(int position) {
        // 内边距使第一项的起始位置即为中间
        scrollToPositionWithOffset(position, 0);
    }

    /**
     * 平滑滚动，使目标项对齐到中间；已在中间时直接回调选中
     */
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        if (getChildCount() == 0) {
            // 尚未布局（例如滚轮所在区域刚显示）：平滑滚动无从开始，直接定位，布局后回调选中
            scrollToPosition(position);
            return;
        }
        View target = findViewByPosition(position);
        // When the target is already centred no scroll starts, so no idle state would follow; the
        // selection is reported directly.
        if (target != null && target == snapHelper.findSnapView(this)) {
            int[] distance = snapHelper.calculateDistanceToFinalSnap(this, target);
            if (distance != null && distance[0] == 0 && distance[1] == 0) {
                dispatchSelected(true);
                return;
            }
        }
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                // Aligns the view's centre with the box centre, where the box is the area inside
                // the padding. With the earlier numbers the box is 80..120, centre 100, so a view
                // at 160..200 gives 100 - 180 = -80.
                return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    private void dispatchSelected(boolean force) {
        // The snap view is the child nearest the centre, or null when there are no children.
        View view = snapHelper.findSnapView(this);
        if (view == null) return;
        int position = getPosition(view);
        // Non-forced calls report only a change of the centred position.
        if (!force && position == selectedPosition) return;
        selectedPosition = position;
        if (listener != null) {
            listener.onSelectedView(view, position);
        }
    }

    /**
     * 按离中间的距离缩放和设置透明度
     */
    private void transformChildren() {
        boolean vertical = getOrientation() == VERTICAL;
        float center = vertical ? getHeight() / 2f : getWidth() / 2f;
        // Half the extent: a child centred at the edge of the list gets exactly the edge scale and
        // alpha, and children farther out are clamped to the same values.
        float maxDistance = center;
        // Zero size before the first layout; children keep their current scale and alpha.
        if (maxDistance <= 0) return;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == null) continue;
            float childCenter = vertical ? (getDecoratedTop(child) + getDecoratedBottom(child)) / 2f
                    : (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f;
            // For example, height 200 puts the centre at 100. A child centred at 140 gets fraction
            // 0.4, so scale 0.6 gives 1 - 0.4 * 0.4 = 0.84.
            float fraction = Math.min(1f, Math.abs(childCenter - center) / maxDistance);
            float childScale = 1f - (1f - scale) * fraction;
            child.setScaleX(childScale);
            child.setScaleY(childScale);
            child.setAlpha(1f - (1f - alpha) * fraction);
        }
    }

    public interface OnSelectedViewListener {

        /**
         * @param view     中间的项
         * @param position 中间项的位置
         */
        void onSelectedView(View view, int position);
    }
}
