package com.syrazo.niujia.entity;

import com.selsaza.core.interfaces.IPageData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 分页数据：{pageCurrent, pageSize, total, pages, pageList}
 */
public class BasePageEntity<T> implements IPageData<T>, Serializable {

    public int pageCurrent;
    public int pageSize;
    public int total;
    public int pages;
    public List<T> pageList;

    @Override
    public List<T> getListData() {
        // Callers never get null: a missing pageList reads as a new empty list, so additions to it
        // are not kept.
        return pageList == null ? new ArrayList<T>() : pageList;
    }

    /**
     * Page nextPage exists while the rows before it are fewer than total.
     */
    @Override
    public boolean hasNextPage(int nextPage) {
        // pageSize 10, total 25: page 3 has 20 rows before it, so it exists; page 4 has 30, so it
        // does not. The long cast keeps the product from overflowing, and pageSize 0 means no next
        // page.
        return pageSize > 0 && (long) (nextPage - 1) * pageSize < total;
    }
}
