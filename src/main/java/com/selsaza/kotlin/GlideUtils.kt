/*
 * Wraps Glide for common image tasks: loading a url into an ImageView with optional rounding,
 * circle cropping and placeholder drawables; finding the file Glide cached for a url; and fetching
 * a Bitmap for an Activity through a callback. The two ImageView loaders build a single
 * RequestOptions, apply it to the request builder and only then call into(), which starts the
 * load.
 */
package com.selsaza.kotlin

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.disklrucache.DiskLruCache
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.cache.DiskCache
import com.bumptech.glide.load.engine.cache.SafeKeyGenerator
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.signature.EmptySignature
import com.selsaza.kotlin.glide.CircleCropBorder
import com.selsaza.kotlin.glide.DataCacheKey
import java.io.File
import java.io.IOException

/**
 * The url is trimmed, and a null url still reaches Glide so the fallback drawable can show. Any
 * roundDp above zero goes through dp() before rounding, except 90, which selects a circle.
 */
fun ImageView.loadImage(url: String?, roundDp: Int = 0, @DrawableRes res: Int = -1, loadSource: Boolean = false) {
    val builder = Glide.with(this).load(url?.trim())
    val options: RequestOptions
    if (roundDp > 0) {
        // 90 is treated as a full circle
        if (roundDp == 90) {
            options = RequestOptions.bitmapTransform(CircleCrop())
        } else if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            // An explicit transform stops Glide from adding the crop it would derive from the
            // view's scale type, so CenterCrop runs first and the corners are rounded on the
            // cropped bitmap.
            options = RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(roundDp.dp())))
        } else {
            options = RequestOptions.bitmapTransform(RoundedCorners(roundDp.dp()))
        }
    } else {
        options = RequestOptions()
    }
    if (loadSource) {
        // Decodes at the source's full size instead of the view's size. RGB_565 uses 2 bytes per
        // pixel instead of 4 but drops transparency.
        options.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
        options.format(DecodeFormat.PREFER_RGB_565)
    }
    if (res != -1) {
        // One drawable is shown while loading, on error, and as the fallback when the url is null.
        options.error(res).placeholder(res).fallback(res)
    }
    builder.apply(options)
    builder.into(this)
}

fun ImageView.loadCircleImage(url: String?, @DrawableRes res: Int = -1, borderWidth: Int = 0, borderColor: Int = Color.WHITE) {
    val builder = Glide.with(this).load(url?.trim())
    // A borderWidth of 0 gives a plain circle. Any other width goes through dp() and is drawn in
    // borderColor, which defaults to white.
    val options = if (borderWidth == 0) RequestOptions.bitmapTransform(CircleCrop()) else RequestOptions.bitmapTransform(CircleCropBorder(borderWidth.dp(), borderColor))
    if (res != -1) {
        options.error(res).placeholder(res).fallback(res)
    }
    builder.apply(options)
    builder.into(this)
}

// Returns the file Glide cached on disk for this url, or null when it is not cached
fun String?.getGlideImageFile(context: Context): File? {
    if (this.isNullOrBlank()) {
        return null
    }
    // Rebuilds the key Glide uses for cached source data, which is the url with an empty signature
    // hashed by SafeKeyGenerator. DiskLruCache stores an entry's first value as "<key>.0", so only
    // sources cached in the default cache directory are found.
    val originalKey = GlideUrl(this)
    val signature = EmptySignature.obtain()
    val key = DataCacheKey(originalKey, signature)
    val safeKey = SafeKeyGenerator().getSafeKey(key)
    val diskCacheDir = File(context.cacheDir, DiskCache.Factory.DEFAULT_DISK_CACHE_DIR)
    return File(diskCacheDir, "$safeKey.0").let {
        if (it.exists()) it else null
    }
}

@SuppressLint("CheckResult")
private fun String?.cacheGlideImageFile(context: Context): Boolean {
    if (this.isNullOrBlank()) {
        return false
    }
    val originalKey = GlideUrl(this)
    val signature = EmptySignature.obtain()
    val key = DataCacheKey(originalKey, signature)
    val safeKey = SafeKeyGenerator().getSafeKey(key)
    val diskCacheDir = File(context.cacheDir, DiskCache.Factory.DEFAULT_DISK_CACHE_DIR)
    if (File(diskCacheDir, "$safeKey.0").exists()) {
        return false
    } else {
        try {
            val cache = DiskLruCache.open(diskCacheDir, 1, 1, DiskCache.Factory.DEFAULT_DISK_CACHE_SIZE.toLong())
            val snapshot = cache.get(safeKey)
            if (snapshot != null && snapshot.getFile(0).exists()) {
                return false
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
    return true
}

fun String.getGlideBitmap(activity: Activity, callback: (bitmap: Bitmap) -> Unit) {
    if (this.isBlank()) {
        return
    }
    // Glide.with(activity) ties the request to the activity's lifecycle. Failures are ignored, so
    // the callback may never run.
    Glide.with(activity)
        .asBitmap()
        .load(this)
        .into(object : SimpleTarget<Bitmap>() {
            override fun onLoadFailed(errorDrawable: Drawable?) {
            }

            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                // Drops the bitmap if the activity is finishing when it arrives.
                if (activity.isFinishing) return@onResourceReady
                callback.invoke(resource)
            }
        })
}

/**
 * Works like the String version but loads a local file, and a missing file returns at once without
 * calling back.
 */
fun File.getGlideBitmap(activity: Activity, callback: (bitmap: Bitmap) -> Unit) {
    if (!this.exists()) {
        return
    }
    Glide.with(activity)
        .asBitmap()
        .load(this)
        .into(object : SimpleTarget<Bitmap>() {
            override fun onLoadFailed(errorDrawable: Drawable?) {
            }

            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                if (activity.isFinishing) return@onResourceReady
                callback.invoke(resource)
            }
        })
}
