/*
 * Supplies the loading and error views for a _BaseLoadingHelper: construction inflates
 * layout_helper, hands its loading and error layouts to the base class, and wires tv_reload to
 * loadData._reLoadData(). Errors show a non-empty message; completion adds nothing.
 */
package com.syrazo.niujia.network

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.syrazo.niujia.R
import com.selsaza.core.helper._BaseLoadingHelper
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest

open class LoadingHelper<T>(resView: View, loadData: LoadData<T>) : _BaseLoadingHelper<Api, T>(resView) {

    init {
        val helpView = LayoutInflater.from(resView.context).inflate(R.layout.layout_helper, null, false)
        _setLoadingView(helpView.findViewById(R.id.layout_loading))
        val errView = helpView.findViewById<View>(R.id.layout_error)
        errView.findViewById<View>(R.id.tv_reload).setOnClickListener {
            loadData._reLoadData()
        }
        _setErrorView(errView)
    }

    override fun __onError(errorView: View?, request: HttpRequest?, data: IHttpResult<T>?, isAPIError: Boolean, errorMessage: String?) {
        if (!TextUtils.isEmpty(errorMessage))
            // errorView is asserted non-null here, so a null view with a non-empty message throws.
            errorView!!.findViewById<TextView>(com.bolaa.niujia.R.id.tv_error).text = errorMessage
    }

    override fun __onComplete(request: HttpRequest, result: IHttpResult<T>) {

    }
}
