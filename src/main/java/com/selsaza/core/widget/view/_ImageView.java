/*
 * Extends the platform image view with two optional XML attributes, both read once at
 * construction: a clip radius and an aspect ratio. A positive clip radius installs an outline
 * provider, so drawing is clipped to a rounded rectangle or an oval. A positive aspect ratio makes
 * onMeasure derive one side from the other. Both default to 0, which keeps plain ImageView
 * behaviour; built from code without attributes, only the shape-drawable helper runs.
 */
package com.selsaza.core.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import com.selsaza.core.R;
import com.selsaza.core.helper.ShapeDrawableHelper;
import com.selsaza.core.utils._Views;

/**
 * 1. 支持裁剪为圆形图 {@code clipRoundRadius}属性
 * 2. 支持固定宽/高比例，按比例自动计算另一边大小但不能超过父控件宽高 {@code aspectRatio}属性
 */
public class _ImageView extends ImageView {

    /**
     * Content width divided by content height, with padding excluded; 0 or less turns ratio sizing
     * off.
     */
    private float aspectRatio = 0;
    /**
     * Clip corner radius in pixels; 0 leaves the view unclipped.
     */
    private int clipRoundRadius = 0;

    public _ImageView(Context context) {
        super(context);
        init(context, null);
    }

    public _ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public _ImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public _ImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        ShapeDrawableHelper.initImageDrawable(this, context, attrs);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable._ImageView);
            aspectRatio = ta.getFloat(R.styleable._ImageView_lib_aspectRatio, aspectRatio);
            clipRoundRadius = ta.getDimensionPixelSize(R.styleable._ImageView_lib_clipRadius, clipRoundRadius);
            // Clipping is enabled only for a positive radius, and the outline reads getWidth and
            // getHeight each time it is queried rather than storing a size.
            if(clipRoundRadius > 0 ){
                setClipToOutline(true);
                setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        // 半径为90dp时裁剪为圆形
                        if(clipRoundRadius == _Views.dip2px(90)) {
                            outline.setOval(0, 0, getWidth(), getHeight());
                        }else{
                            outline.setRoundRect(0, 0, getWidth(), getHeight(), clipRoundRadius);
                        }
                    }
                });
            }
            // Recycled only after every attribute has been read, because the array must not be
            // used afterwards.
            ta.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams p = getLayoutParams();
        // With no ratio, or before layout params are attached, measuring is left entirely to
        // ImageView.
        if(aspectRatio <= 0 || p == null){
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }else{
            int paddingHorizontal = getPaddingLeft() + getPaddingRight();
            int paddingVertical = getPaddingTop() + getPaddingBottom();
            // A wrap_content or zero height is computed from the width. For example, width 300,
            // horizontal padding 20, ratio 2 and vertical padding 10 give 280/2+10 = 150.
            // resolveSize then limits this by the height spec, and the result is forced as
            // EXACTLY.
            if (p.height == ViewGroup.LayoutParams.WRAP_CONTENT || p.height == 0) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                        resolveSize((int) ((MeasureSpec.getSize(widthMeasureSpec) - paddingHorizontal) /
                                aspectRatio + paddingVertical), heightMeasureSpec),
                        MeasureSpec.EXACTLY);
            } else {
                // Any other height drives the width instead. For example, height 110, vertical
                // padding 10 and ratio 1.5 give 100*1.5 plus horizontal padding.
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                        resolveSize((int) ((MeasureSpec.getSize(heightMeasureSpec) - paddingVertical) *
                                aspectRatio + paddingHorizontal), widthMeasureSpec),
                        MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
