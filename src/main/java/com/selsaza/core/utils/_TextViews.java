/*
 * Builds expand/collapse text for a TextView and estimates how many lines a TextView's text fills.
 * setExpandText waits until the view has a width, then clipString lays the message out and, when
 * it runs past maxLine lines, cuts it and builds two spans whose click listeners swap the view
 * between them. getTextViewLine rebuilds a StaticLayout from the view's own text settings, using
 * the builder API on API 23 and above and the constructor below that, and caps the result at
 * getMaxLines().
 */
package com.selsaza.core.utils;

import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

public class _TextViews {

    public static void setExpandText(TextView tv, String message, int maxLine, String expand, String fold,
                                     int textColor) {
        // A zero measured width means the view has not been laid out, yet clipString measures with
        // getWidth(); posting runs the clip later on the UI thread, after a layout pass has
        // normally given the view its size.
        if (tv.getMeasuredWidth() == 0) {
            tv.post(new Runnable() {
                @Override
                public void run() {
                    clipString(tv, message, maxLine, expand, fold, textColor);
                }
            });
        } else {
            clipString(tv, message, maxLine, expand, fold, textColor);
        }
    }

    /**
     * 分割截取字符串 显示多余文字和收起
     *
     * @param text    传入需要被截取的字符串
     * @param maxLine 需要被截取的行数
     */
    private static void clipString(TextView tv, String text, int maxLine, String expand, String fold, int textColor) {
        if (TextUtils.isEmpty(text)) {
            tv.setText(text);
            return;
        }

        // Lays the plain text out at the view's content width, its width less horizontal padding,
        // to count lines.
        StaticLayout staticLayout = new StaticLayout(text, tv.getPaint(), tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight(),
                Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
        if (staticLayout.getLineCount() <= maxLine) {
            tv.setText(text);
            return;
        }

        // Offset just past the last character of line maxLine; with maxLine 3 it is the end of the
        // third line, since getLineEnd is zero-based.
        int clipEnd = staticLayout.getLineEnd(maxLine - 1);
        // 预留 "..." 与展开/收起文字的位置
        String clipString = text.substring(0, Math.max(0, clipEnd - (Math.max(expand.length(), fold.length()) + 2)));

        // Each span's listener must reach the other span, which is built afterwards; captured
        // locals must be effectively final, so both spans sit as fields in this holder and are
        // filled in after it is captured.
        class Text {
            CharSequence showFullCharSequence, showClipCharSequence;
        }
        final Text txt = new Text();

        // Full text followed by the fold label; the listener set through _Span puts the clipped
        // form back.
        txt.showFullCharSequence = _Span.newSpan(text)
                .append(fold)
                .setTextColor(textColor)
                .setOnClickListener(tv, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tv.setText(txt.showClipCharSequence);
                    }
                }).build();

        // Clipped text, then "...", then the expand label; clicking shows the full text.
        txt.showClipCharSequence = _Span.newSpan(clipString)
                .append("...")
                .append(expand)
                .setTextColor(textColor)
                .setOnClickListener(tv, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tv.setText(txt.showFullCharSequence);
                    }
                }).build();

        // The view starts collapsed.
        tv.setText(txt.showClipCharSequence);
    }

    /**
     * 获取TextView大致行数
     */
    public static int getTextViewLine(TextView textView) {
        return getTextViewLine(textView, textView.getMeasuredWidth());
    }

    /**
     * @param textMeasuredWidth 计算行数的宽
     */
    public static int getTextViewLine(TextView textView, int textMeasuredWidth) {

        // Compound paddings cover padding plus any compound drawables, so the width is the space
        // the text itself can use.
        int width = textMeasuredWidth - textView.getCompoundPaddingLeft() - textView.getCompoundPaddingRight();

        // StaticLayout.Builder exists only from API 23 (M); older releases fall back to the
        // constructor.
        StaticLayout staticLayout = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getStaticLayout23(textView, width) :
                getStaticLayout(textView, width);

        int lineCount = staticLayout.getLineCount();
        int maxLines = textView.getMaxLines();// 文本可显示的最大行数

        // The result is the smaller of the laid-out line count and getMaxLines(); with no line limit
        // (-1) it is the line count.
        return maxLines == -1 || maxLines > lineCount ? lineCount : maxLines;
    }

    private static StaticLayout getStaticLayout23(TextView textView, int width) {
        StaticLayout.Builder builder = StaticLayout.Builder
                .obtain(textView.getText(), 0, textView.getText().length(), textView.getPaint(), width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setTextDirection(TextDirectionHeuristics.FIRSTSTRONG_LTR)
                .setLineSpacing(textView.getLineSpacingExtra(), textView.getLineSpacingMultiplier())
                .setIncludePad(textView.getIncludeFontPadding())
                .setBreakStrategy(textView.getBreakStrategy())
                .setHyphenationFrequency(textView.getHyphenationFrequency())
                .setMaxLines(textView.getMaxLines() == -1 ? Integer.MAX_VALUE : textView.getMaxLines());
        // setJustificationMode and TextView.getJustificationMode are available only from API 26
        // (O).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setJustificationMode(textView.getJustificationMode());
        }
        // Ellipsizing is applied only when the view has an ellipsize mode and no key listener.
        if (textView.getEllipsize() != null && textView.getKeyListener() == null) {
            builder.setEllipsize(textView.getEllipsize()).setEllipsizedWidth(width);
        }
        return builder.build();
    }

    /**
     * The constructor takes the spacing multiplier before the extra, the reverse of the builder's
     * setLineSpacing(extra, multiplier).
     */
    private static StaticLayout getStaticLayout(TextView textView, int width) {
        return new StaticLayout(textView.getText(), 0, textView.getText().length(),
                textView.getPaint(), width,
                Layout.Alignment.ALIGN_NORMAL, textView.getLineSpacingMultiplier(), textView.getLineSpacingExtra(),
                textView.getIncludeFontPadding(), textView.getEllipsize(), width);
    }

}
