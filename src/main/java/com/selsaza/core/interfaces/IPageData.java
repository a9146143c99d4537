package com.selsaza.core.interfaces;

import java.util.List;

/**
 * 分页数据
 *
 * @param <T> 列表数据类型
 */
public interface IPageData<T> {

    /**
     * 当前页的列表数据
     */
    List<T> getListData();

    /**
     * 是否存在下一页
     *
     * @param nextPage 下一页页码，从1开始
     */
    boolean hasNextPage(int nextPage);
}
