/*
 * Base RecyclerView adapter that keeps its own copy of the data and hands each row's item to the
 * subclass's bindViewHolder. Row count and view type both go through isShowEmpty: with no data and
 * an empty layout set, a single placeholder row with a reserved type is shown, its layout comes
 * from getEmptyLayoutResource, and binding is skipped. Any other type is resolved to a layout
 * through getLayoutResource, and the data is only replaced or extended by the _setItemToUpdate and
 * _addItemToUpdate methods.
 */
package com.selsaza.core.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView适配器基类：
 * <ul>
 * <li>保存数据的副本，传入的列表可以是只读的</li>
 * <li>数据为空且{@link #getEmptyLayoutResource()}大于0时显示一行空布局，该行不调用{@link #bindViewHolder}</li>
 * <li>多种布局时重写{@link #__getItemViewType(int)}和{@link #getLayoutResource(int)}</li>
 * </ul>
 *
 * @param <T> 数据类型
 */
public abstract class _BaseRecyclerAdapter<T> extends RecyclerView.Adapter<_ViewHolder> {

    /**
     * Reserved type for the placeholder row; __getItemViewType must never return this value, or a
     * data row would be treated as the empty row and left unbound.
     */
    private static final int VIEW_TYPE_EMPTY = Integer.MIN_VALUE + 1;

    private final int layoutId;
    private final List<T> list = new ArrayList<>();

    /**
     * 由{@link #getLayoutResource(int)}提供布局
     */
    public _BaseRecyclerAdapter() {
        // Layout id 0 means subclasses using this constructor must override getLayoutResource, or
        // inflation is asked for resource 0.
        this(0, null);
    }

    public _BaseRecyclerAdapter(@LayoutRes int layoutId) {
        this(layoutId, null);
    }

    /**
     * @param list 初始数据，可为null
     */
    public _BaseRecyclerAdapter(@LayoutRes int layoutId, List<T> list) {
        this.layoutId = layoutId;
        if (list != null) {
            this.list.addAll(list);
        }
    }

    /**
     * 绑定一行数据
     */
    public abstract void bindViewHolder(_ViewHolder holder, int position, T item);

    /**
     * 数据为空时显示的布局，小于等于0时不显示
     */
    public int getEmptyLayoutResource() {
        return 0;
    }

    /**
     * 指定类型的布局，默认为构造方法传入的布局
     */
    public int getLayoutResource(int viewType) {
        return layoutId;
    }

    /**
     * 数据行的类型，默认为0
     */
    public int __getItemViewType(int position) {
        return 0;
    }

    /**
     * Throws IndexOutOfBoundsException outside the data range; the placeholder row never gets here
     * because onBindViewHolder returns first.
     */
    public T getItem(int position) {
        return list.get(position);
    }

    public boolean _isEmpty() {
        return list.isEmpty();
    }

    /**
     * 替换全部数据并刷新
     *
     * @param list 可为null，表示清空
     */
    public void _setItemToUpdate(List<T> list) {
        // Clears before copying, so null or an empty list leaves no data and may bring up the
        // placeholder row.
        this.list.clear();
        if (list != null) {
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * 追加数据并刷新
     */
    public void _addItemToUpdate(List<T> list) {
        // Nothing to add means no refresh at all.
        if (list == null || list.isEmpty()) return;
        this.list.addAll(list);
        // A full refresh rather than a ranged insert, which also covers the switch from the
        // placeholder row to real rows.
        notifyDataSetChanged();
    }

    private boolean isShowEmpty() {
        // Example: empty data and getEmptyLayoutResource returning a layout id gives one row of
        // type VIEW_TYPE_EMPTY; returning 0 gives zero rows.
        return list.isEmpty() && getEmptyLayoutResource() > 0;
    }

    @Override
    public int getItemCount() {
        return isShowEmpty() ? 1 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isShowEmpty() ? VIEW_TYPE_EMPTY : __getItemViewType(position);
    }

    @NonNull
    @Override
    public _ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == VIEW_TYPE_EMPTY ? getEmptyLayoutResource() : getLayoutResource(viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new _ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull _ViewHolder holder, int position) {
        // Decides by the holder's own type rather than by the data, so a placeholder holder is
        // never bound to an item.
        if (holder.getItemViewType() == VIEW_TYPE_EMPTY) return;
        bindViewHolder(holder, position, getItem(position));
    }
}
