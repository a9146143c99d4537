/*
 * Extension helpers for image loading, gray theming, number and price formatting, collapsible text
 * and string masking in an Android UI. Every image loader passes its URL through refererUrl, which
 * trims it, turns a blank or null URL into a null Glide model and attaches a Referer header, and
 * then applies Glide transformations sized in dp. The grayTheme variants read
 * UserInfoManager.isGrayTheme and render a view tree through a zero-saturation paint layer. The
 * formatters turn numeric strings into plain strings or _Span sequences with a "¥" prefix or 万/亿
 * units, and clipExpandToTextView swaps a TextView between clipped and full spans that point at
 * each other.
 */
package com.syrazo.niujia.tools

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.text.Layout
import android.text.StaticLayout
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.syrazo.niujia.Constant
import com.syrazo.niujia.manager.UserInfoManager
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.utils._Bitmaps
import com.selsaza.core.utils._Doubles
import com.selsaza.core.utils._Span
import com.selsaza.core.utils._Strings
import com.selsaza.core.utils._Views
import com.selsaza.kotlin.dp
import com.selsaza.kotlin.glide.CircleCropBorder
import com.selsaza.kotlin.glide.RoundedTopCorners
import java.text.DecimalFormat
import kotlin.math.roundToInt

/**
 * CenterCrop runs before RoundedCorners, so corners are rounded on the already cropped bitmap;
 * round is in dp. With the default res of -1 no placeholder is set; otherwise one drawable serves
 * as error, placeholder and fallback, and the fallback covers the null model that refererUrl
 * returns for blank URLs.
 */
fun ImageView.loadRoundImage(url: String?, round: Int = 8, res: Int = -1) {
    val opt = RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(dp(round))))
    if (res != -1) opt.error(res).placeholder(res).fallback(res)
    Glide.with(this).load(refererUrl(url)).apply(opt).into(this)
}

/**
 * Same as loadRoundImage but without the CenterCrop step, so the corners are rounded on a bitmap
 * that has not been cropped first.
 */
fun ImageView.loadRoundImage2(url: String?, round: Int = 8, res: Int = -1) {
    val opt = RequestOptions.bitmapTransform(RoundedCorners(dp(round)))
    if (res != -1) opt.error(res).placeholder(res).fallback(res)
    Glide.with(this).load(refererUrl(url)).apply(opt).into(this)
}

/**
 * A borderWidth of exactly 0F picks a plain CircleCrop; any other width is converted from dp by
 * _Views.dip2px and passed with borderColor to CircleCropBorder.
 */
fun ImageView.loadCircleImage(url: String?, borderWidth: Float = 0F, borderColor: Int = Color.WHITE, res: Int = -1) {
    val opt = if (borderWidth == 0F) RequestOptions.bitmapTransform(CircleCrop()) else RequestOptions.bitmapTransform(CircleCropBorder(_Views.dip2px(borderWidth), borderColor))
    if (res != -1) opt.error(res).placeholder(res).fallback(res)
    Glide.with(this).load(refererUrl(url)).apply(opt).into(this)
}

/**
 * Both listener callbacks return true, which in Glide means the target is not updated by Glide
 * itself. On success the view gets a copy blurred by _Bitmaps.doBlur; on failure the view keeps
 * whatever it showed before.
 */
fun ImageView.loadRoundImageDoBlur(url: String?, round: Int = 8) {
    Glide.with(this).asBitmap().load(refererUrl(url))
        .apply(RequestOptions.bitmapTransform(RoundedCorners(dp(round))))
        .addListener(object : RequestListener<Bitmap> {

            override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                resource?.let { setImageBitmap(_Bitmaps.doBlur(context, 25, it)) }
                return true
            }

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                return true
            }
        })
        .into(this)
}

/**
 * No placeholder is set, and a blank url still reaches Glide as a null model.
 */
fun ImageView.loadRoundTopImage(url: String, round: Int) {
    Glide.with(this).load(refererUrl(url))
        .apply(RequestOptions.bitmapTransform(RoundedTopCorners(dp(round))))
        .into(this)
}

fun ImageView.loadUrlImage(url: String?, res: Int = -1) {
    val glide = Glide.with(this).load(refererUrl(url))
    if (res != -1) {
        glide.error(res).placeholder(res).fallback(res)
    }
    glide.into(this)
}

fun refererUrl(url: String?): GlideUrl? {
    val trimmed = url?.trim() ?: return null
    if (trimmed.isBlank()) return null
    return GlideUrl(trimmed, Headers { mutableMapOf("Referer" to Constant.BASE_HOST) })
}

/**
 * Both functions compile to a static refererUrl(String) on the JVM, so this one needs a different
 * JVM name to avoid a signature clash.
 */
@JvmName("refererUrlOf")
fun String?.refererUrl(): GlideUrl? = refererUrl(this)

/**
 * A zero saturation matrix maps every pixel to gray, and the hardware layer draws the whole decor
 * view through that paint. When the flag is off, nothing is changed, and an existing layer is not
 * reset.
 */
fun Activity.grayTheme() {
    window.decorView.also {
        if (UserInfoManager.isGrayTheme) {
            Paint().apply {
                val cm = ColorMatrix()
                cm.setSaturation(0F)
                colorFilter = ColorMatrixColorFilter(cm)
                it.setLayerType(View.LAYER_TYPE_HARDWARE, this)
            }
        }
    }
}

/**
 * A dialog with a null window is skipped.
 */
fun Dialog.grayTheme() {
    window?.decorView?.also {
        if (UserInfoManager.isGrayTheme) {
            Paint().apply {
                val cm = ColorMatrix()
                cm.setSaturation(0F)
                colorFilter = ColorMatrixColorFilter(cm)
                it.setLayerType(View.LAYER_TYPE_HARDWARE, this)
            }
        }
    }
}

/**
 * Grays only this view and its children, through its own layer.
 */
fun View.grayTheme() {
    if (UserInfoManager.isGrayTheme) {
        Paint().apply {
            val cm = ColorMatrix()
            cm.setSaturation(0F)
            colorFilter = ColorMatrixColorFilter(cm)
            setLayerType(View.LAYER_TYPE_HARDWARE, this)
        }
    }
}

fun String?.formatDecimals(): String =
    if (this.isNullOrBlank()) "" else _Doubles.format(toDouble(), 2, true)

fun Double.formatDecimals(): String = _Doubles.format(this, 2, true)

//去除小数点后多余的0
fun String?.formatValue() =
    if (this.isNullOrBlank()) "" else DecimalFormat("0.##").format(_Doubles.toDouble(this))

/**
 * Keeps at most two decimals and drops trailing zeros, e.g. 3.50 gives "3.5", 2.0 gives "2", 3.456
 * gives "3.46".
 */
fun Double.formatValue(): String = DecimalFormat("0.##").format(this)

/**
 * Only null gives ""; an empty string still yields "¥", and the string is appended without
 * formatting.
 */
fun String?.formatRMB(textSize: Int = 8): CharSequence =
    if (this == null) "" else _Span.newSpan("¥").setTextSize(textSize).append(this).build()

/**
 * roundToInt rounds ties upward, e.g. "12.5" gives "¥13"; a non-numeric string throws.
 */
fun String?.formatRoundRMB(textSize: Int = 8): CharSequence =
    if (this.isNullOrBlank()) "" else _Span.newSpan("¥").setTextSize(textSize).append(toDouble().roundToInt().toString()).build()

/**
 * A whitespace-only string gives an empty price and returns "". Otherwise the formatted price is
 * split at its first '.', e.g. "12.30" into "12" and ".30", with the dot kept in the second part
 * before textSize is set.
 */
fun String?.formatPrice(textSize: Int = 15): CharSequence {
    if (this == null) return ""
    if (isEmpty()) return ""
    val price = if (isBlank()) "" else _Doubles.format(toDouble(), 2, true)
    return if (price.contains(".")) {
        val front = price.substring(0, price.indexOf("."))
        val after = price.substring(price.indexOf("."))
        _Span.newSpan(front).append(after).setTextSize(textSize).build()
    } else price
}

/**
 * With isRound the raw string is used without formatting. Every '-' is removed and one is put
 * before the sign, so "-5.00" becomes "-¥" followed by "5.00".
 */
fun String?.formatRMBPrice(rmbSize: Int = 8, textSize: Int = 15, isRound: Boolean = false): CharSequence {
    if (this == null) return ""
    if (isEmpty()) return ""
    var price = if (isRound) this else if (isBlank()) "" else _Doubles.format(toDouble(), 2, true)

    var rmb = "¥"
    if (price.contains("-")) {
        price = price.replace("-", "")
        rmb = "-$rmb"
    }
    return if (price.contains(".")) {
        val front = price.substring(0, price.indexOf("."))
        val after = price.substring(price.indexOf("."))
        _Span.newSpan(rmb).setTextSize(rmbSize).append(front).append(after).setTextSize(textSize).build()
    } else _Span.newSpan(rmb).setTextSize(rmbSize).append(price).build()
}

/**
 * Like formatRMBPrice without isRound, but a minus sign stays in the number after "¥".
 */
fun String?.formatRMBPrice2(rmbSize: Int = 8, textSize: Int = 15): CharSequence {
    if (this == null) return ""
    if (isEmpty()) return ""
    val price = if (isBlank()) "" else _Doubles.format(toDouble(), 2, true)
    return if (price.contains(".")) {
        val front = price.substring(0, price.indexOf("."))
        val after = price.substring(price.indexOf("."))
        _Span.newSpan("¥").setTextSize(rmbSize).append(front).append(after).setTextSize(textSize).build()
    } else _Span.newSpan("¥").setTextSize(rmbSize).append(price).build()
}

/**
 * Null or unparsable input falls back to the -1.0 sentinel and is returned unchanged, as is a real
 * -1. Example: "123456" is at least 10000 and below 100000000, so it is divided by 10000 and gives
 * "12.35" with 万; String.format uses the default locale.
 */
fun String?.formatBigDoubleValue(): CharSequence? {
    val bigValue = this?.toDoubleOrNull() ?: -1.0
    val bigUnitValue = 1.0f * bigValue
    if (bigValue == -1.0) return this
    else if (bigValue < 10000.0) {
        return String.format("%.2f", bigUnitValue)
    } else if (bigValue < 1_0000_0000) {
        val bigUnit = "万"
        val format = String.format("%.2f", bigUnitValue / 10000)
        return _Span.newSpan(format).append(bigUnit).setTextSize(12).build()
    } else {
        val bigUnit = "亿"
        val format = String.format("%.2f", bigUnitValue / 10000 / 10000)
        return _Span.newSpan(format).append(bigUnit).setTextSize(12).build()
    }
}

/**
 * Anything that is not an Int, including decimals like "1.5" and values beyond the Int range,
 * becomes -1 and is returned as is, along with all values under 10000. Example: "250000000" gives
 * "2.50" with 亿.
 */
fun String?.formatBigIntValue(): CharSequence? {
    val bigValue = this?.toIntOrNull() ?: -1
    val bigUnitValue = 1.0f * bigValue
    if (bigValue < 10000) return this
    else if (bigValue < 1_0000_0000) {
        val bigUnit = "万"
        val format = String.format("%.2f", bigUnitValue / 10000)
        return _Span.newSpan(format).append(bigUnit).setTextSize(12).build()
    } else {
        val bigUnit = "亿"
        val format = String.format("%.2f", bigUnitValue / 10000 / 10000)
        return _Span.newSpan(format).append(bigUnit).setTextSize(12).build()
    }
}

/**
 * A measured width of 0 means layout has not run, so the clip is posted to run after layout, when
 * StaticLayout can use the real width.
 */
fun TextView.clipExpandToTextView(
    adapter: _BaseRecyclerAdapter<String>,
    message: String?,
    maxLine: Int = 1,//展示的最大行数
    expand: String = "全文",
    fold: String = "收起",
    textColor: Int = Color.BLUE
) {
    if (this.measuredWidth == 0) {
        this.post {
            return@post clipString(adapter, this, message, maxLine, expand, fold, textColor)
        }
    } else clipString(adapter, this, message, maxLine, expand, fold, textColor)

}

private fun <X : TextView> clipString(
    adapter: _BaseRecyclerAdapter<String>,
    tv: X,
    message: String?,
    maxLine: Int = 1,//展示的最大行数
    expand: String = "全文",
    fold: String = "收起",
    textColor: Int = Color.BLUE
) {
    if (message.isNullOrEmpty()) {
        tv.text = ""
        return
    }
    // Lays the message out at the content width, without padding, only to count lines and find
    // where the last allowed line ends.
    val staticLayout = StaticLayout(
        message, tv.paint,
        tv.width - tv.paddingLeft - tv.paddingRight, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false
    )
    // maxLine must be at least 1, since getLineEnd is called with maxLine - 1 once the text is too
    // long.
    if (staticLayout.lineCount <= maxLine) {
        tv.text = message
        return
    }

    // Holder for the two spans, so the click lambda built first can read the span that is assigned
    // after it.
    class Text {
        var showFullCharSequence: CharSequence? = null
        var showClipCharSequence: CharSequence? = null
    }
    val text = Text()
    // Cuts the visible text at the end of the last allowed line, minus 4 characters so "..." plus
    // the expand label fit; a line ending fewer than 4 characters in leaves no text before "...".
    val showClipText = message!!.substring(0, (staticLayout.getLineEnd(maxLine - 1) - 4).coerceAtLeast(0))
    // Clicking the fold label shows the clipped span and clears isSelected; the adapter is then
    // told to rebind its items.
    text.showFullCharSequence = _Span.newSpan(message).append(fold).setTextColor(textColor).setOnClickListener(tv) {
        tv.text = text.showClipCharSequence
        tv.isSelected = false
        adapter.notifyDataSetChanged()
    }.build()
    // Clicking the expand label shows the full span and sets isSelected, which records the
    // expanded state on the view.
    text.showClipCharSequence = _Span.newSpan(showClipText).append("...").append(expand).setTextColor(textColor).setOnClickListener(tv) {
        tv.text = text.showFullCharSequence
        tv.isSelected = true
        adapter.notifyDataSetChanged()
    }.build()
    tv.text = text.showClipCharSequence
}


// 隐藏所有
fun String?.hideAllText(): String = if (this == null) "" else "******"

// 隐藏地址, 末尾8位替换为*
fun String?.hideAddressText(): String =
    when {
        // Strings of 8 characters or fewer give five stars; longer ones keep all but their last 8,
        // e.g. "ABCDEFGHIJ" gives "AB******".
        this == null -> ""
        this.length <= 8 -> "*****"
        else -> "${this.subSequence(0, this.length - 8)}******"
    }

// 隐藏银行账号，后4位
fun String?.hideBankNoText(): String =
    when {
        // Example: "6222021234" gives "**** **** **** 1234"; 4 characters or fewer give five
        // stars.
        this == null -> ""
        this.length <= 4 -> "*****"
        else -> "**** **** **** ${this.subSequence(this.length - 4, this.length)}"
    }

// 隐藏姓名, 特殊处理，两位数
fun String?.hideNameText(): String =
    when {
        // Empty and one-letter names are returned as is; longer names keep their first and last
        // characters with one star in between, e.g. "ABCD" gives "A*D".
        this == null -> ""
        this.length <= 1 -> this
        this.length == 2 -> "${this.subSequence(0, 1)}*"
        else -> "${this.subSequence(0, 1)}*${this.subSequence(this.length - 1, this.length)}"
    }

// 隐藏电话
fun String?.hideMiddleText(): String =
    if (this == null) "" else _Strings.hideMiddleText(this, 3, 4)
