package com.selsaza.core.interfaces;

import java.util.List;

/**
 * 不分页的列表数据
 *
 * @param <T> 列表数据类型
 */
public interface IList<T> {

    /**
     * The whole list comes in one call; there is no paging here.
     */
    List<T> getListData();
}
