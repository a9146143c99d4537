/*
 * Wraps an HTTP request in a loading dialog that the user cannot cancel. onLoadStart shows the
 * dialog, and onLoadError and onLoadComplete each dismiss it before doing anything else. An error
 * may end in a short toast. A success is passed to the subclass through __onComplete, which
 * receives only the request and the result.
 */
package com.syrazo.niujia.network

import android.app.Activity
import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.syrazo.niujia.R
import com.syrazo.niujia.base.BaseDialog
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.network.OnHttpLoadingListener

abstract class SimpleProgressRequestListener<T> @JvmOverloads constructor(
        activity: Activity,
        private var isShowToast: Boolean = true
) : OnHttpLoadingListener<Api, IHttpResult<T>> {

    /**
     * The fragment's activity is read during construction, so requireActivity requires the
     * fragment to be attached at that point.
     */
    constructor(fragment: Fragment) : this(fragment.requireActivity())

    private val context: Context = activity

    /**
     * One dialog is built per listener and cannot be cancelled, so it stays on screen until an
     * error or completion callback dismisses it.
     */
    private val dialog = BaseDialog(context, R.style.dialog_loading).apply {
        setContentView(R.layout.dialog_loading)
        _initFullTransparent()
        setCancelable(false)
    }

    override fun onLoadStart(api: Api, request: HttpRequest) {
        dialog.show()
    }

    override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<T>?, isAPIError: Boolean, errorMessage: String?) {
        dialog.dismiss()
        if (isShowToast) {
            // A null or blank message produces no toast, even when isShowToast is true.
            if (!errorMessage.isNullOrBlank()) {
                Toast.makeText(context, "", Toast.LENGTH_SHORT).apply {
                    setText(errorMessage)
                }.show()
            }
        }
    }

    override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<T>) {
        dialog.dismiss()
        __onComplete(request, result)
    }

    abstract fun __onComplete(request: HttpRequest, result: IHttpResult<T>)

}
