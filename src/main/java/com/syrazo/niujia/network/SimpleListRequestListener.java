/*
 * Binds a SmartRefreshLayout to a LoadData and a recycler adapter. The pull-to-refresh and
 * load-more gestures ask the loader to reload, and results come back through onLoadComplete or
 * onLoadError. Each result first ends the matching refresh or load-more indicator, chosen by
 * request.isRefresh, and then fills the adapter. Paged data replaces the list on refresh and is
 * appended on load-more, while unpaged lists switch load-more off.
 */
package com.syrazo.niujia.network;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.selsaza.core.adapter._BaseRecyclerAdapter;
import com.selsaza.core.interfaces.IHttpResult;
import com.selsaza.core.interfaces.IList;
import com.selsaza.core.interfaces.IPageData;
import com.selsaza.core.network.HttpRequest;
import com.selsaza.core.network.OnHttpLoadingListener;
import com.selsaza.core.utils._Toast;

import java.util.List;

public class SimpleListRequestListener<T> implements OnHttpLoadingListener<Api, IHttpResult<T>> {

    private SmartRefreshLayout smartRefreshLayout;

    private _BaseRecyclerAdapter adapter;

    public SimpleListRequestListener(SmartRefreshLayout smartRefreshLayout, LoadData<T> loadData, _BaseRecyclerAdapter adapter) {
        this.adapter = adapter;
        this.smartRefreshLayout = smartRefreshLayout;
        //设置刷新加载监听
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // When _reLoadData(true) returns false, the refresh indicator is finished here,
                // because in this class only onLoadError and onLoadComplete would otherwise end
                // it.
                if (!loadData._reLoadData(true)) {
                    smartRefreshLayout.finishRefresh();
                }
            }
        });
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Same as refresh, but with _reLoadData(false) and the load-more indicator.
                if (!loadData._reLoadData(false)) {
                    smartRefreshLayout.finishLoadMore();
                }
            }
        });
    }

    @Override
    public void onLoadStart(Api what, HttpRequest request) {

    }

    @Override
    public void onLoadError(Api what, HttpRequest request, IHttpResult<T> result, boolean isAPIError, String errorMsg) {
        // Errors still end the indicator and show errorMsg as a toast; the adapter's items are
        // left as they were.
        if (request.isRefresh) {
            smartRefreshLayout.finishRefresh();
        } else {
            smartRefreshLayout.finishLoadMore();
        }
        _Toast._show(errorMsg);
    }

    @Override
    public void onLoadComplete(Api what, HttpRequest request, IHttpResult<T> result) {
        if (request.isRefresh) {
            smartRefreshLayout.finishRefresh();
        } else {
            smartRefreshLayout.finishLoadMore();
        }

        // result must be non-null. Data of any type not matched below only ends the indicator.
        if (result.getData() instanceof IPageData) {
            IPageData pageData = (IPageData) result.getData();
            if (request.isRefresh) {
                adapter._setItemToUpdate(pageData.getListData());
            } else {
                adapter._addItemToUpdate(pageData.getListData());
            }
            //是否有下一页?
            if (pageData.hasNextPage(request.currentPage + 1)) {
                smartRefreshLayout.setNoMoreData(false);
            } else {
                if(request.isRefresh){
                    smartRefreshLayout.setNoMoreData(false);
                }else{
                    smartRefreshLayout.setNoMoreData(true);
                }
                // This final call runs after the branch above, so the footer ends in the
                // no-more-data state for both refresh and load-more.
                smartRefreshLayout.setNoMoreData(true);
            }
        } else if (result.getData() instanceof IList) {
            // An IList replaces the adapter's items on refresh and is appended otherwise, and then
            // load-more is switched off for the layout.
            IList pageData = (IList) result.getData();
            if (request.isRefresh) {
                adapter._setItemToUpdate(pageData.getListData());
            } else {
                adapter._addItemToUpdate(pageData.getListData());
            }
            //没有分页
            smartRefreshLayout.setEnableLoadMore(false);
        } else if (result.getData() instanceof List) {
            // A plain List always replaces the adapter's items, even when it answers a load-more
            // request.
            adapter._setItemToUpdate((List) result.getData());
            //没有分页
            smartRefreshLayout.setEnableLoadMore(false);
        }
    }
}
