/*
 * Gives empty implementations of all three loading callbacks and is open, so callers override only
 * the ones they need; unlike the progress variant, it shows no dialog and no toast.
 */
package com.syrazo.niujia.network

import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.network.OnHttpLoadingListener

open class SimpleRequestListener<T> : OnHttpLoadingListener<Api, IHttpResult<T>> {

    override fun onLoadStart(api: Api, request: HttpRequest) {

    }

    override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<T>?, isAPIError: Boolean, errorMessage: String) {
    }

    override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<T>) {
    }

}
