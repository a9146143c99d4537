package com.syrazo.niujia.network

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.network.OnHttpLoadingListener
import com.selsaza.core.utils._Toast

/**
 * Pull-to-refresh for an unpaged list: the layout's refresh reloads the request, each outcome stops
 * the spinner, errors are toasted and a success goes to __onComplete.
 */
abstract class SimpleRefreshRequestListener<T>(private val smartRefreshLayout: SmartRefreshLayout, loadData: LoadData<T>) : OnHttpLoadingListener<Api, IHttpResult<T>> {

    init {
        // This is refresh only; the list is unpaged, so load-more stays off.
        smartRefreshLayout.setEnableLoadMore(false)
        smartRefreshLayout.setOnRefreshListener {
            // On false, the spinner is stopped here instead of waiting for a load outcome.
            if (!loadData._reLoadData(true)) smartRefreshLayout.finishRefresh()
        }
    }

    override fun onLoadStart(api: Api, request: HttpRequest) {
    }

    override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<T>?, isAPIError: Boolean, errorMessage: String?) {
        // The spinner stops before the toast or the handoff on both paths, so a throwing
        // __onComplete still leaves it stopped.
        smartRefreshLayout.finishRefresh()
        _Toast._show(errorMessage)
    }

    override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<T>) {
        smartRefreshLayout.finishRefresh()
        __onComplete(request, result)
    }

    abstract fun __onComplete(request: HttpRequest?, data: IHttpResult<T>)
}
