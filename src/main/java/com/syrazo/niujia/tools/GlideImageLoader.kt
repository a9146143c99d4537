/*
 * Supplies images to the customer-service SDK by loading each uri through Glide as a Bitmap and
 * handing it to the SDK's listener once it is ready. Only the application context is kept, so the
 * loader holds no reference to an activity. The start, clear and failure callbacks are empty, so
 * the listener is called only from onResourceReady.
 */
package com.syrazo.niujia.tools

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.qiyukf.unicorn.api.ImageLoaderListener
import com.qiyukf.unicorn.api.UnicornImageLoader

class GlideImageLoader(context: Context) : UnicornImageLoader {

    private val context: Context

    init {
        this.context = context.applicationContext
    }

    override fun loadImage(uri: String, width: Int, height: Int, listener: ImageLoaderListener) {

        Glide.with(context)
                .asBitmap()
                .load(uri)
                .into(object : CustomTarget<Bitmap>(
                        if (width > 0 && height > 0) width else Target.SIZE_ORIGINAL,
                        if (width > 0 && height > 0) height else Target.SIZE_ORIGINAL) {

                    override fun onLoadCleared(placeholder: Drawable?) {}
                    override fun onLoadFailed(errorDrawable: Drawable?) {}
                    override fun onLoadStarted(placeholder: Drawable?) {}

                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        listener?.onLoadComplete(resource)
                    }

                })

    }

    override fun loadImageSync(uri: String, width: Int, height: Int): Bitmap? {
        return null
    }

}
