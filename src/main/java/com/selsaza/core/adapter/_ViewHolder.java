/*
 * RecyclerView holder that caches child views looked up by id, so repeated binds of the same row
 * skip findViewById; _BaseRecyclerAdapter uses it for every row and _HFRecyclerAdapter for header
 * and footer views.
 */
package com.selsaza.core.adapter;

import android.util.SparseArray;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 缓存子控件的ViewHolder
 */
public class _ViewHolder extends RecyclerView.ViewHolder {

    /**
     * 同{@link #itemView}
     */
    public View rootView;

    /**
     * Keyed by view id and kept for the life of the holder, across every rebind.
     */
    private final SparseArray<View> views = new SparseArray<>();

    public _ViewHolder(@NonNull View itemView) {
        super(itemView);
        this.rootView = itemView;
    }

    /**
     * 查找子控件，结果会被缓存
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(@IdRes int id) {
        View view = views.get(id);
        if (view == null) {
            view = rootView.findViewById(id);
            // Only views that were found are cached; a missing id returns null and is searched
            // again on the next call.
            if (view != null) {
                views.put(id, view);
            }
        }
        return (T) view;
    }
}
