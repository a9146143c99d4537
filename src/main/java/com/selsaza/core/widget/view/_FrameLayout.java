/*
 * A FrameLayout that applies shape background attributes through ShapeDrawableHelper and reads two
 * more attributes. An aspect ratio derives one measured side from the other. A clip radius rounds
 * the outline and clips the content to it. Both default to 0, which leaves measuring and drawing
 * as in a plain FrameLayout. The context-only constructor passes null attributes, so only the
 * helper call runs.
 */
package com.selsaza.core.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import com.selsaza.core.R;
import com.selsaza.core.helper.ShapeDrawableHelper;

/**
 * 支持形状背景（见{@link ShapeDrawableHelper}）、固定宽高比{@code lib_aspectRatio}、圆角裁剪{@code lib_clipRadius}的FrameLayout，
 * 属性含义同{@link _LinearLayout}
 */
public class _FrameLayout extends FrameLayout {

    private float aspectRatio = 0;
    private int clipRoundRadius = 0;

    public _FrameLayout(Context context) {
        super(context);
        init(context, null);
    }

    public _FrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public _FrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Called before the null check, so the helper also runs for the code-only constructor,
        // with null attributes.
        ShapeDrawableHelper.initShapeDrawable(this, context, attrs);
        if (attrs == null) return;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable._FrameLayout);
        aspectRatio = ta.getFloat(R.styleable._FrameLayout_lib_aspectRatio, aspectRatio);
        clipRoundRadius = ta.getDimensionPixelSize(R.styleable._FrameLayout_lib_clipRadius, clipRoundRadius);
        ta.recycle();
        if (clipRoundRadius > 0) {
            // Only a positive radius turns on outline clipping; 0 or a missing attribute leaves
            // children unclipped.
            setClipToOutline(true);
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // Reads the current width and height each time it is asked, so the rounded
                    // rectangle follows the view's size instead of a size fixed at init.
                    outline.setRoundRect(0, 0, getWidth(), getHeight(), clipRoundRadius);
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams p = getLayoutParams();
        // The ratio is width divided by height. It is skipped before layout params exist, for
        // example while measuring a detached view.
        if (aspectRatio > 0 && p != null) {
            int paddingHorizontal = getPaddingLeft() + getPaddingRight();
            int paddingVertical = getPaddingTop() + getPaddingBottom();
            // wrap_content或0的高度由宽度计算，否则宽度由高度计算
            if (p.height == ViewGroup.LayoutParams.WRAP_CONTENT || p.height == 0) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                        resolveSize((int) ((MeasureSpec.getSize(widthMeasureSpec) - paddingHorizontal) /
                                aspectRatio + paddingVertical), heightMeasureSpec),
                        MeasureSpec.EXACTLY);
            } else {
                // Otherwise width is derived from height. For example, a height of 300 with no
                // padding and ratio 1.5 gives 450, limited by the width spec.
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                        resolveSize((int) ((MeasureSpec.getSize(heightMeasureSpec) - paddingVertical) *
                                aspectRatio + paddingHorizontal), widthMeasureSpec),
                        MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
