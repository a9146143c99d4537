/*
 * Builds styled text in one SpannableStringBuilder while remembering the range of the last
 * appended segment. Each style setter attaches a span to that range only; build() returns a copy.
 */
package com.selsaza.core.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.selsaza.core.ZsxApplicationManager;

/**
 * 富文本构建：由多段文字组成，{@link #newSpan(CharSequence)}的文字为第一段，{@link #append(CharSequence)}开始新的一段；
 * 样式方法作用于最后一段文字，修改当前对象并返回自身。
 * <pre>
 * _Span.newSpan("¥").setTextSize(12).append("99.00").setTextColor(Color.RED).build();
 * </pre>
 */
public class _Span {

    /**
     * Holds all text appended so far together with every span set on it.
     */
    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    /**
     * start and end delimit the latest segment as [start, end); each append resets both.
     */
    private int start;
    private int end;

    private _Span() {
    }

    public static _Span newSpan(CharSequence text) {
        return new _Span().append(text);
    }

    /**
     * 追加一段文字，null视为空
     */
    public _Span append(CharSequence text) {
        // For newSpan("¥") then append("99.00"), the ranges are [0, 1) and then [1, 6).
        start = builder.length();
        if (text != null) {
            builder.append(text);
        }
        // When text is null or empty, end equals start, so later style calls attach nothing.
        end = builder.length();
        return this;
    }

    private _Span setSpan(Object span) {
        // 空文字段无法设置样式
        if (end > start) {
            // EXCLUSIVE_EXCLUSIVE keeps text appended later from taking on this style.
            builder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    /**
     * 文字颜色
     */
    public _Span setTextColor(@ColorInt int color) {
        return setSpan(new ForegroundColorSpan(color));
    }

    /**
     * 文字大小，单位dp
     */
    public _Span setTextSize(int size) {
        // The true argument makes the size count in dp rather than pixels.
        return setSpan(new AbsoluteSizeSpan(size, true));
    }

    /**
     * 字体样式，例如{@link android.graphics.Typeface#BOLD}
     */
    public _Span setStyle(int style) {
        return setSpan(new StyleSpan(style));
    }

    /**
     * 用图片替换这段文字显示
     */
    public _Span setImage(@DrawableRes int resId) {
        // The drawable is loaded with the context from ZsxApplicationManager.getApplication.
        Context context = ZsxApplicationManager.getApplication();
        // ALIGN_CENTER only exists from API 29, so earlier versions fall back to baseline
        // alignment.
        int align = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? DynamicDrawableSpan.ALIGN_CENTER : DynamicDrawableSpan.ALIGN_BASELINE;
        return setSpan(new ImageSpan(context, resId, align));
    }

    /**
     * 点击事件（无下划线，保持文字颜色），并为textView设置点击所需的{@link LinkMovementMethod}
     */
    public _Span setOnClickListener(TextView textView, View.OnClickListener listener) {
        // ClickableSpan receives taps only when the TextView uses LinkMovementMethod; the
        // transparent highlight hides the press background.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
        return setOnClickListener(listener);
    }

    /**
     * 点击事件（无下划线，保持文字颜色）；TextView需设置过{@link LinkMovementMethod}，见
     * {@link #setOnClickListener(TextView, View.OnClickListener)}
     */
    public _Span setOnClickListener(final View.OnClickListener listener) {
        return setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (listener != null) {
                    listener.onClick(widget);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // super is not called, so the default link color and underline are never applied.
                ds.setUnderlineText(false);
            }
        });
    }

    public CharSequence build() {
        // The copy means later calls on this _Span do not change text already returned.
        return new SpannableStringBuilder(builder);
    }
}
