/*
 * Wraps the caller's PagerAdapter in a LoopAdapter that multiplies its page count. With more than
 * one page, the pager therefore starts in the middle of a long virtual range and can be swiped
 * past either end. Public calls use real positions: getCurrentItem reduces the virtual position
 * modulo the real count, and setCurrentItem maps a real position to the nearest virtual one. Page
 * and adapter listeners are wrapped, so their callbacks carry real positions and the caller's
 * adapter. The isInternalCall flag returns virtual positions while ViewPager's own size and margin
 * code runs. A DataSetObserver on the real adapter forwards data changes and moves the pager back
 * into range when needed.
 */
package com.selsaza.core.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 循环滑动的ViewPager：普通的{@link PagerAdapter}页数大于1时，首尾页可以继续滑动。
 * <p>
 * 对外的页码都是真实页码：{@link #getAdapter()}返回设置的适配器（getCount()为真实页数），
 * {@link #getCurrentItem()}、{@link #setCurrentItem(int)}以及{@link OnPageChangeListener}、
 * {@link OnAdapterChangeListener}收到的页码和适配器都与普通ViewPager一致，指示器可以直接使用。
 * setCurrentItem时向较近的方向滑动。
 */
public class _LooperViewPager extends ViewPager {

    /**
     * 循环时的虚拟页数为真实页数的倍数，初始位于中间
     */
    private static final int LOOP_MULTIPLE = 2000;

    private PagerAdapter realAdapter;
    private LoopAdapter loopAdapter;
    /**
     * Holds the wrappers rather than the caller's listeners, so removal can find the wrapper that
     * was handed to the superclass.
     */
    private final List<PageChangeListenerWrapper> pageChangeListeners = new ArrayList<>();
    private final List<AdapterChangeListenerWrapper> adapterChangeListeners = new ArrayList<>();
    private PageChangeListenerWrapper legacyPageChangeListener;
    /**
     * ViewPager内部调用{@link #getCurrentItem()}时需要虚拟页码
     */
    private boolean isInternalCall;

    public _LooperViewPager(@NonNull Context context) {
        super(context);
    }

    public _LooperViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(@Nullable PagerAdapter adapter) {
        // Detaches the observer from the previous adapter, so its later changes no longer reach a
        // LoopAdapter that is not shown.
        if (realAdapter != null && loopAdapter != null) {
            realAdapter.unregisterDataSetObserver(loopAdapter.observer);
        }
        realAdapter = adapter;
        loopAdapter = adapter == null ? null : new LoopAdapter(adapter);
        // The superclass only ever sees the looping wrapper; getAdapter below hides it by
        // returning realAdapter.
        super.setAdapter(loopAdapter);
        if (loopAdapter != null) {
            adapter.registerDataSetObserver(loopAdapter.observer);
            // Starts at real page 0 in the middle of the virtual range. For example, 3 pages give
            // 3 * 1000 = 3000, with 3000 virtual pages of room on each side. With 0 or 1 pages,
            // startPosition returns 0.
            super.setCurrentItem(loopAdapter.startPosition(0), false);
        }
    }

    /**
     * 设置的适配器
     */
    @Nullable
    @Override
    public PagerAdapter getAdapter() {
        // Returns the adapter passed in, not the LoopAdapter the superclass holds, so the result's
        // getCount() is the real page count.
        return realAdapter;
    }

    private int getRealCount() {
        return realAdapter == null ? 0 : realAdapter.getCount();
    }

    private int toRealPosition(int position) {
        int count = getRealCount();
        // Positions pass through unchanged when looping is off, that is with no adapter or with 0
        // or 1 pages. Otherwise, with 3 pages, virtual 3004 becomes real 1.
        return count <= 1 || loopAdapter == null || !loopAdapter.isLoop ? position : position % count;
    }

    /**
     * 当前页的真实页码
     */
    @Override
    public int getCurrentItem() {
        int position = super.getCurrentItem();
        // Only while onSizeChanged or setPageMargin run is the raw virtual position returned;
        // every other caller gets the real page.
        return isInternalCall ? position : toRealPosition(position);
    }

    /**
     * @param item 真实页码；超出真实页数时视为虚拟页码（ViewPager内部翻页）
     */
    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(toVirtualPosition(item));
    }

    /**
     * @param item 真实页码；超出真实页数时视为虚拟页码（ViewPager内部翻页）
     */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(toVirtualPosition(item), smoothScroll);
    }

    private int toVirtualPosition(int item) {
        int count = getRealCount();
        // Out-of-range items pass through unchanged, which lets ViewPager's own page turns use
        // virtual positions. All items pass through when not looping.
        if (loopAdapter == null || !loopAdapter.isLoop || item < 0 || item >= count) return item;
        int current = super.getCurrentItem();
        // Trace with 5 pages, current 5002, so real page 2. Item 0 gives delta -2, which is within
        // ±2, so the target is 5000. From 5000 (real 0), item 4 gives delta 4 > 2, which becomes
        // -1, so the target is 4999: one page back instead of four forward.
        int delta = item - current % count;
        // 向较近的方向滑动
        if (delta > count / 2) {
            delta -= count;
        } else if (delta < -count / 2) {
            delta += count;
        }
        return current + delta;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        isInternalCall = true;
        try {
            // Any getCurrentItem call made by the superclass here sees the virtual position. The
            // finally block clears the flag even if the call throws.
            super.onSizeChanged(w, h, oldw, oldh);
        } finally {
            isInternalCall = false;
        }
    }

    @Override
    public void setPageMargin(int marginPixels) {
        isInternalCall = true;
        try {
            super.setPageMargin(marginPixels);
        } finally {
            isInternalCall = false;
        }
    }

    @Override
    public void addOnPageChangeListener(@NonNull OnPageChangeListener listener) {
        // Each registration gets its own wrapper, and the list keeps those wrappers so the remove
        // methods can find them by the caller's listener.
        PageChangeListenerWrapper wrapper = new PageChangeListenerWrapper(listener);
        pageChangeListeners.add(wrapper);
        super.addOnPageChangeListener(wrapper);
    }

    @Override
    public void removeOnPageChangeListener(@NonNull OnPageChangeListener listener) {
        // Walks backwards so index removal skips nothing. Each wrapper of the listener is removed,
        // so a listener added twice is fully gone.
        for (int i = pageChangeListeners.size() - 1; i >= 0; i--) {
            PageChangeListenerWrapper wrapper = pageChangeListeners.get(i);
            if (wrapper.listener == listener) {
                pageChangeListeners.remove(i);
                super.removeOnPageChangeListener(wrapper);
            }
        }
    }

    @Override
    public void clearOnPageChangeListeners() {
        pageChangeListeners.clear();
        super.clearOnPageChangeListeners();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // The deprecated single listener is wrapped as well, but it is held outside
        // pageChangeListeners, so clearing that list does not touch it.
        legacyPageChangeListener = listener == null ? null : new PageChangeListenerWrapper(listener);
        super.setOnPageChangeListener(legacyPageChangeListener);
    }

    @Override
    public void addOnAdapterChangeListener(@NonNull OnAdapterChangeListener listener) {
        AdapterChangeListenerWrapper wrapper = new AdapterChangeListenerWrapper(listener);
        // Adapter listeners get the same wrapper-per-registration bookkeeping as page listeners.
        adapterChangeListeners.add(wrapper);
        super.addOnAdapterChangeListener(wrapper);
    }

    @Override
    public void removeOnAdapterChangeListener(@NonNull OnAdapterChangeListener listener) {
        for (int i = adapterChangeListeners.size() - 1; i >= 0; i--) {
            AdapterChangeListenerWrapper wrapper = adapterChangeListeners.get(i);
            if (wrapper.listener == listener) {
                adapterChangeListeners.remove(i);
                super.removeOnAdapterChangeListener(wrapper);
            }
        }
    }

    /**
     * 把虚拟页码转为真实页码后回调
     */
    private class PageChangeListenerWrapper implements OnPageChangeListener {

        final OnPageChangeListener listener;

        PageChangeListenerWrapper(OnPageChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Only the position is reduced; the offsets pass unchanged. With 3 pages, scrolling
            // from virtual 5 to 6 is reported as position 2 with a growing offset toward page 0.
            listener.onPageScrolled(toRealPosition(position), positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            listener.onPageSelected(toRealPosition(position));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            listener.onPageScrollStateChanged(state);
        }
    }

    /**
     * 把循环适配器转为设置的适配器后回调
     */
    private static class AdapterChangeListenerWrapper implements OnAdapterChangeListener {

        final OnAdapterChangeListener listener;

        AdapterChangeListenerWrapper(OnAdapterChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void onAdapterChanged(@NonNull ViewPager viewPager, @Nullable PagerAdapter oldAdapter, @Nullable PagerAdapter newAdapter) {
            // Listeners receive the adapter given to setAdapter, or null, which matches what
            // getAdapter returns.
            listener.onAdapterChanged(viewPager,
                    oldAdapter instanceof LoopAdapter ? ((LoopAdapter) oldAdapter).adapter : oldAdapter,
                    newAdapter instanceof LoopAdapter ? ((LoopAdapter) newAdapter).adapter : newAdapter);
        }
    }

    /**
     * 真实页数大于1时，页数为真实页数的{@link #LOOP_MULTIPLE}倍，虚拟页码对真实页数取余得到真实页码
     */
    private class LoopAdapter extends PagerAdapter {

        final PagerAdapter adapter;
        /**
         * Cached from the real count at construction and on each notifyDataSetChanged.
         * startPosition and real() read this cache, while getCount reads the live count.
         */
        boolean isLoop;

        final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                // Read before notifyDataSetChanged, so it is reduced by the count that was in
                // force before the change.
                int oldReal = _LooperViewPager.this.getCurrentItem();
                boolean wasLoop = isLoop;
                // Recomputes isLoop and passes the change on to ViewPager.
                notifyDataSetChanged();
                int count = adapter.getCount();
                // 页数变化后回到对应的真实页码
                if (isLoop != wasLoop || (isLoop && oldReal >= count)) {
                    // Calls the superclass directly, so the virtual position is not passed through
                    // toVirtualPosition again.
                    _LooperViewPager.super.setCurrentItem(startPosition(Math.min(oldReal, Math.max(0, count - 1))), false);
                }
            }

            @Override
            public void onInvalidated() {
                notifyDataSetChanged();
            }
        };

        LoopAdapter(PagerAdapter adapter) {
            this.adapter = adapter;
            // Decides looping from the count at wrap time; a count of 0 or 1 means no looping.
            this.isLoop = adapter.getCount() > 1;
        }

        int startPosition(int realPosition) {
            // For example, 4 pages and real page 1 give 4 * 1000 + 1 = 4001, the middle of 8000
            // virtual pages.
            return isLoop ? adapter.getCount() * (LOOP_MULTIPLE / 2) + realPosition : realPosition;
        }

        private int real(int position) {
            // Many virtual positions share one real page, so each call into the real adapter gets
            // position modulo the count.
            return isLoop ? position % adapter.getCount() : position;
        }

        @Override
        public void notifyDataSetChanged() {
            isLoop = adapter.getCount() > 1;
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            int count = adapter.getCount();
            // With 3 pages this reports 6000. A count of 0 or 1 is reported unchanged, so a single
            // page does not scroll.
            return count > 1 ? count * LOOP_MULTIPLE : count;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The real adapter builds the page for the reduced position, so neighbouring copies of
            // one page are separate instantiations.
            return adapter.instantiateItem(container, real(position));
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            adapter.destroyItem(container, real(position), object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return adapter.isViewFromObject(view, object);
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            adapter.setPrimaryItem(container, real(position), object);
        }

        @Override
        public void startUpdate(@NonNull ViewGroup container) {
            adapter.startUpdate(container);
        }

        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
            adapter.finishUpdate(container);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            int position = adapter.getItemPosition(object);
            // 真实页码无法对应到虚拟页码，重新创建
            return position == POSITION_UNCHANGED ? POSITION_UNCHANGED : POSITION_NONE;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return adapter.getPageTitle(real(position));
        }

        @Override
        public float getPageWidth(int position) {
            return adapter.getPageWidth(real(position));
        }

        @Nullable
        @Override
        public Parcelable saveState() {
            // Page state is saved and restored entirely by the real adapter.
            return adapter.saveState();
        }

        @Override
        public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader) {
            adapter.restoreState(state, loader);
        }
    }
}
