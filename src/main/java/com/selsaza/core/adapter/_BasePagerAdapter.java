/*
 * Backs a ViewPager in which every page is inflated from one layout and filled by the subclass's
 * bindViewHolder with the item at that position. The data is copied once in the constructor; later
 * changes to the caller's list are not seen, and nothing here replaces the data afterwards. Each
 * page's root View doubles as the key object returned to the pager, which is why isViewFromObject
 * compares by identity and destroyItem casts the key back to a View.
 */
package com.selsaza.core.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager适配器基类，每页由同一个布局创建；保存数据的副本，传入的列表可以是只读的
 *
 * @param <T> 数据类型
 */
public abstract class _BasePagerAdapter<T> extends PagerAdapter {

    private final int layoutId;
    private final List<T> list = new ArrayList<>();

    /**
     * @param list 数据，可为null
     */
    public _BasePagerAdapter(@LayoutRes int layoutId, List<T> list) {
        this.layoutId = layoutId;
        if (list != null) {
            // Copies the items, so the caller's list may be read-only; a null list gives zero
            // pages.
            this.list.addAll(list);
        }
    }

    /**
     * 绑定一页数据
     */
    public abstract void bindViewHolder(_ViewsHolder holder, int position, T item);

    @Override
    public int getCount() {
        return list.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated without attaching, so the container's layout params apply; the view is then
        // added explicitly on the next line.
        View view = LayoutInflater.from(container.getContext()).inflate(layoutId, container, false);
        container.addView(view);
        // Each page gets a new holder, so its child-view cache lives exactly as long as that page
        // view.
        bindViewHolder(new _ViewsHolder(view), position, list.get(position));
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * 缓存子控件的页面holder
     */
    public static class _ViewsHolder {

        public final View rootView;

        private final SparseArray<View> views = new SparseArray<>();

        public _ViewsHolder(View rootView) {
            this.rootView = rootView;
        }

        /**
         * 查找子控件，结果会被缓存
         */
        @SuppressWarnings("unchecked")
        public <V extends View> V getView(@IdRes int id) {
            // Only views that were found are cached; an id missing from the page is searched again
            // on every call and returns null.
            View view = views.get(id);
            if (view == null) {
                view = rootView.findViewById(id);
                if (view != null) {
                    views.put(id, view);
                }
            }
            // Unchecked cast: asking for the wrong view type fails with ClassCastException where
            // the caller assigns the result.
            return (V) view;
        }
    }
}
