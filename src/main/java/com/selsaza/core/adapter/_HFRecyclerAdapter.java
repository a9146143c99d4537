/*
 * Wraps another RecyclerView adapter and shows header views before its rows and footer views after
 * them. Positions map as headers at 0 to h-1, inner rows at h to h+n-1 shifted by h, then footers.
 * Header and footer view types are a base constant plus an index, so onCreateViewHolder can
 * recover which View to use; every other type goes to the inner adapter. An observer registered in
 * the constructor repeats each inner change at shifted positions, and grid and staggered layouts
 * are made to give headers and footers a full row.
 */
package com.selsaza.core.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 为适配器添加头部和底部View；内部适配器的数据变化会同步到本适配器，数据只需通过内部适配器更新
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class _HFRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Example: the second header has type -0x10000000 + 1 and the first footer -0x20000000; the
    // inner adapter's types must not fall inside these ranges.
    private static final int VIEW_TYPE_HEADER = -0x10000000;
    private static final int VIEW_TYPE_FOOTER = -0x20000000;

    private final RecyclerView.Adapter adapter;
    private final List<View> headerViews = new ArrayList<>();
    private final List<View> footerViews = new ArrayList<>();

    public _HFRecyclerAdapter(@NonNull RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        // Inner changes are translated here, so data must be updated through the inner adapter and
        // never by calling notify on this wrapper for inner rows.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // Example: with 2 headers, an inner change at position 3 is announced at position
                // 5.
                notifyItemRangeChanged(positionStart + headerViews.size(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
                notifyItemRangeChanged(positionStart + headerViews.size(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + headerViews.size(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + headerViews.size(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                int headerCount = headerViews.size();
                // RecyclerView has no ranged move notification, so a move of more than one item
                // falls back to a full refresh.
                if (itemCount == 1) {
                    notifyItemMoved(fromPosition + headerCount, toPosition + headerCount);
                } else {
                    notifyDataSetChanged();
                }
            }
        });
    }

    public void addHeaderView(View view) {
        // Null and duplicates are ignored, since one View cannot fill two rows.
        if (view == null || headerViews.contains(view)) return;
        headerViews.add(view);
        // The new header takes the last header slot, pushing inner rows and footers down by one.
        notifyItemInserted(headerViews.size() - 1);
    }

    public void addFooterView(View view) {
        if (view == null || footerViews.contains(view)) return;
        footerViews.add(view);
        // getItemCount already includes the new footer, so the last position is its slot.
        notifyItemInserted(getItemCount() - 1);
    }

    private boolean isHeaderOrFooter(int viewType) {
        // The ranges are sized by the current header and footer counts, so a type stays recognised
        // only while its View is still in the list.
        return (viewType >= VIEW_TYPE_HEADER && viewType < VIEW_TYPE_HEADER + headerViews.size())
                || (viewType >= VIEW_TYPE_FOOTER && viewType < VIEW_TYPE_FOOTER + footerViews.size());
    }

    private boolean isHeaderOrFooterPosition(int position) {
        // Example: 1 header and 3 inner rows make positions 0 and 4 upward header or footer
        // positions.
        return position < headerViews.size() || position >= headerViews.size() + adapter.getItemCount();
    }

    @Override
    public int getItemCount() {
        return headerViews.size() + adapter.getItemCount() + footerViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        int headerCount = headerViews.size();
        if (position < headerCount) {
            return VIEW_TYPE_HEADER + position;
        }
        int innerCount = adapter.getItemCount();
        if (position < headerCount + innerCount) {
            // The inner adapter sees its own positions, with the headers subtracted.
            return adapter.getItemViewType(position - headerCount);
        }
        // Example: 1 header and 3 inner rows give position 5 the type VIEW_TYPE_FOOTER + 1.
        return VIEW_TYPE_FOOTER + position - headerCount - innerCount;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        if (viewType >= VIEW_TYPE_HEADER && viewType < VIEW_TYPE_HEADER + headerViews.size()) {
            view = headerViews.get(viewType - VIEW_TYPE_HEADER);
        } else if (viewType >= VIEW_TYPE_FOOTER && viewType < VIEW_TYPE_FOOTER + footerViews.size()) {
            view = footerViews.get(viewType - VIEW_TYPE_FOOTER);
        }
        // A type in neither range is left to the inner adapter to create.
        if (view == null) {
            return adapter.onCreateViewHolder(parent, viewType);
        }
        // 同一个View只能有一个父控件
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // A View built in code may have no layout params; it then gets a full-width,
        // content-height row.
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return new _ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Header and footer Views are shown as they are and have nothing to bind.
        if (isHeaderOrFooterPosition(position)) return;
        adapter.onBindViewHolder(holder, position - headerViews.size());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (isHeaderOrFooterPosition(position)) return;
        adapter.onBindViewHolder(holder, position - headerViews.size(), payloads);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Recycle, attach and detach callbacks reach the inner adapter only for its own rows.
        if (!isHeaderOrFooter(holder.getItemViewType())) {
            adapter.onViewRecycled(holder);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (isHeaderOrFooter(holder.getItemViewType())) {
            // 瀑布流中头部和底部占满一行
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            // The staggered layout's params exist only once the holder is laid out, so full span
            // is set on attach rather than on creation.
            if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
            }
        } else {
            adapter.onViewAttachedToWindow(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (!isHeaderOrFooter(holder.getItemViewType())) {
            adapter.onViewDetachedFromWindow(holder);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        adapter.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            // 网格中头部和底部占满一行
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            // The previous lookup is kept, so inner rows keep their span sizes, asked with inner
            // positions; this runs only here, so the GridLayoutManager must be set before the
            // adapter is attached.
            final GridLayoutManager.SpanSizeLookup lookup = gridManager.getSpanSizeLookup();
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (isHeaderOrFooterPosition(position)) {
                        // Example: with a span count of 3, a header spans all 3 columns.
                        return gridManager.getSpanCount();
                    }
                    return lookup.getSpanSize(position - headerViews.size());
                }
            });
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        adapter.onDetachedFromRecyclerView(recyclerView);
    }
}
