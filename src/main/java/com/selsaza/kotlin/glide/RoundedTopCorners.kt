/*
 * A Glide transformation that centre-crops the bitmap to the requested size and then rounds only
 * its top corners by a fixed radius. It draws through a bitmap shader: a rounded rectangle covers
 * the whole image, and a square-cornered rectangle from y=radius down makes the bottom corners
 * square again.
 */
package com.selsaza.kotlin.glide

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils

import java.security.MessageDigest

class RoundedTopCorners(private val radius: Int) : BitmapTransformation() {
    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        // Cropping first makes the corner radius apply to the final output size, not to the
        // original image.
        return roundCrop(
            pool,
            TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
        )!!
    }

    private fun roundCrop(
        pool: BitmapPool,
        source: Bitmap?
    ): Bitmap? {
        if (source == null)  return null
        // The output comes from the pool at the cropped size, so it matches outWidth x outHeight.
        val result =
            pool[source.width, source.height, Bitmap.Config.ARGB_8888]
        val canvas = Canvas(result)
        val paint = Paint()
        paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint.isAntiAlias = true
        val rectF = RectF(0f, 0f, source.width.toFloat(), source.height.toFloat())
        // Example: with radius 16 on a 100x80 bitmap, all four corners are rounded at this point,
        // and the next draw fills y from 16 to 80 with square corners.
        canvas.drawRoundRect(rectF, radius.toFloat(), radius.toFloat(), paint)
        /*从y=radius到底部重新绘制直角矩形,只保留顶部圆角*/
        val bottomRect = RectF(
            0f,
            radius.toFloat(),
            source.width.toFloat(),
            source.height.toFloat()
        )
        // Redrawing from y=radius down with square corners makes the bottom corners square again,
        // so only the top corners stay rounded.
        canvas.drawRect(bottomRect, paint)
        return result
    }

    // The key names the class and radius, so results with another radius are not reused.
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("${javaClass.name}$radius".toByteArray())
    }
}
