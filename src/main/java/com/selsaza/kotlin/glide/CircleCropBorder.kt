/*
 * A Glide transformation that cuts the centred square of a bitmap into a circle and strokes a
 * coloured border around its edge. The border paint is set up once in the constructor and reused
 * on every transform. The width and colour also go into the disk cache key.
 */
package com.selsaza.kotlin.glide

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

import java.security.MessageDigest

class CircleCropBorder(borderWidth: Int, borderColor: Int) : BitmapTransformation() {
    private val mBorderWidth: Float = borderWidth.toFloat()
    private val mBorderPaint: Paint = Paint()

    init {
        mBorderPaint.isDither = true
        mBorderPaint.isAntiAlias = true
        mBorderPaint.color = borderColor //这是边缘的颜色
        mBorderPaint.style = Paint.Style.STROKE
        mBorderPaint.strokeWidth = mBorderWidth //边缘宽度
    }

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        // outWidth and outHeight are not used; the result size comes only from the source's
        // shorter side.
        return circleCrop(pool, toTransform)!!
    }

    private fun circleCrop(pool: BitmapPool, source: Bitmap?): Bitmap? {
        if (source == null) return null

        // Example: a 200x300 source with a border of 10 gives size = 200 - 5 = 195.
        val size: Int = (source.width.coerceAtMost(source.height) - mBorderWidth / 2).toInt()
        // Offsets centre the square, so 200x300 with size 195 starts at (2, 52).
        val squared =
            Bitmap.createBitmap(source, (source.width - size) / 2, (source.height - size) / 2, size, size)

        // A bitmap of the square size is taken from the pool when possible and is created only if
        // the pool returns null.
        var result = pool[size, size, Bitmap.Config.ARGB_8888]
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        }

        val canvas = Canvas(result!!)

        val paint = Paint()
        paint.shader = BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint.isAntiAlias = true
        val r: Float = size / 2.toFloat()
        canvas.drawCircle(r, r, r, paint)
        // A stroke is centred on its path, so pulling the radius in by half the border width keeps
        // the whole border inside the bitmap.
        canvas.drawCircle(r, r, r - mBorderWidth / 2, mBorderPaint)
        return result
    }

    // The key names the class, border width and colour, so results with another border are not reused.
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("${javaClass.name}$mBorderWidth${mBorderPaint.color}".toByteArray())
    }
}
