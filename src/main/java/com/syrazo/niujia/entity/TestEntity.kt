/*
 * Wraps a fixed string list as page data; nextPage 4 reports more, 5 and above don't.
 */
package com.syrazo.niujia.entity

import com.selsaza.core.interfaces.IPageData

/**
 * 测试用分页数据，共 5 页
 */
class TestEntity(val list: List<String>) : IPageData<String> {

    override fun getListData(): List<String> = list

    override fun hasNextPage(nextPage: Int): Boolean {
        return nextPage < 5
    }

}
