/*
 * Extends LinearLayout with XML-driven extras read once in init: a coloured divider, a height cap,
 * aspect-ratio sizing, status-bar top padding, rounded outline clipping and an option to drop the
 * left, top and right system window insets. onMeasure rewrites the incoming measure specs from
 * aspectRatio or maxHeight before LinearLayout measures the children. The Checkable methods are
 * mapped onto the view's selected state, so checked and selected are one flag. Without attributes,
 * only the shape-drawable helper runs and every extra stays off.
 */
package com.selsaza.core.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.WindowInsets;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.selsaza.core.R;
import com.selsaza.core.helper.ShapeDrawableHelper;
import com.selsaza.core.utils._Systems;

public class _LinearLayout extends LinearLayout implements Checkable {

    private float aspectRatio = 0;
    /**
     * Height cap in pixels, applied only when ratio sizing is off; 0 means no cap.
     */
    private int maxHeight = 0;
    private int clipRoundRadius = 0;


    public _LinearLayout(Context context) {
        super(context);
        init(context, null);
    }

    public _LinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public _LinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public _LinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        ShapeDrawableHelper.initShapeDrawable(this, context, attrs);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable._LinearLayout);
            // The -1 default marks the attribute as absent, so a divider is built only for a
            // positive size, with transparent as the default colour.
            int dividerHeight = ta.getDimensionPixelSize(R.styleable._LinearLayout_lib_dividerHeight, -1);
            if (dividerHeight > 0) {
                _setDividerDrawable(dividerHeight, ta.getColor(R.styleable._LinearLayout_lib_divider, Color.TRANSPARENT));
            }
            maxHeight = ta.getDimensionPixelSize(R.styleable._LinearLayout_lib_maxHeight, maxHeight);
            disableFitsSystemWindows = ta.getBoolean(R.styleable._LinearLayout_lib_disableFitsSystemWindows, false);
            aspectRatio = ta.getFloat(R.styleable._LinearLayout_lib_aspectRatio, aspectRatio);
            if (ta.getBoolean(R.styleable._LinearLayout_lib_paddingTopStatusBarHeight, false)) {
                // The status-bar height is added to the existing top padding only when the running
                // SDK is at least lib_minVersion, which defaults to KitKat.
                int minVersion = ta.getInteger(R.styleable._LinearLayout_lib_minVersion, Build.VERSION_CODES.KITKAT);
                if (Build.VERSION.SDK_INT >= minVersion) {
                    setPadding(getPaddingLeft(), _Systems.getStatusBarHeight(context) + getPaddingTop(),
                            getPaddingRight(), getPaddingBottom());
                }
            }
            clipRoundRadius = ta.getDimensionPixelSize(R.styleable._LinearLayout_lib_clipRadius, clipRoundRadius);
            // Clipping is enabled only for a positive radius, and the rounded rectangle uses the
            // current size each time the outline is queried.
            if(clipRoundRadius > 0 ){
                setClipToOutline(true);
                setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        outline.setRoundRect(0, 0, getWidth(), getHeight(), clipRoundRadius);
                    }
                });
            }
            ta.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams p = getLayoutParams();
        if(aspectRatio <= 0 || p == null){
            if(maxHeight > 0){
                // Replaces the parent's height spec outright, whatever its mode. For example, a
                // parent spec of EXACTLY 800 with maxHeight 300 becomes AT_MOST 300.
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }else{
            int paddingHorizontal = getPaddingLeft() + getPaddingRight();
            int paddingVertical = getPaddingTop() + getPaddingBottom();
            // maxHeight is ignored on this path. A wrap_content or zero height follows from the
            // width as (width − horizontal padding) / ratio + vertical padding, limited by
            // resolveSize and then forced as EXACTLY.
            if (p.height == ViewGroup.LayoutParams.WRAP_CONTENT || p.height == 0) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                        resolveSize((int) ((MeasureSpec.getSize(widthMeasureSpec) - paddingHorizontal) /
                                aspectRatio + paddingVertical), heightMeasureSpec),
                        MeasureSpec.EXACTLY);
            } else {
                // Any other height drives the width: (height − vertical padding) × ratio +
                // horizontal padding.
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                        resolveSize((int) ((MeasureSpec.getSize(heightMeasureSpec) - paddingVertical) *
                                aspectRatio + paddingHorizontal), widthMeasureSpec),
                        MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Orientation is read at call time; from init it already reflects the XML, because the super
     * constructor has run. Only the axis across the divider gets dividerSize, and the other axis
     * stays 0.
     */
    public void _setDividerDrawable(int dividerSize, int dividerColor) {
        GradientDrawable dividerDrawable = new GradientDrawable();
        if (getOrientation() == HORIZONTAL) {
            dividerDrawable.setSize(dividerSize, 0);
        } else {
            dividerDrawable.setSize(0, dividerSize);
        }
        dividerDrawable.setColor(dividerColor);
        setDividerDrawable(dividerDrawable);
        // Dividers are drawn only when showDividers is set, so middle is chosen only when nothing
        // was configured, keeping any explicit XML choice.
        if(getShowDividers() == 0){
            setShowDividers(SHOW_DIVIDER_MIDDLE);
        }
    }

    /**
     * Set from lib_disableFitsSystemWindows; when true, both inset paths below keep only the
     * bottom inset.
     */
    private boolean disableFitsSystemWindows;

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // Zeroes left, top and right in the caller's Rect itself before the legacy inset handling
        // runs.
        if (disableFitsSystemWindows) {
            insets.left = 0;
            insets.top = 0;
            insets.right = 0;
        }
        return super.fitSystemWindows(insets);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // The same rule for the WindowInsets path: a replaced copy carrying only the bottom system
        // inset is passed on.
        if (disableFitsSystemWindows)
            return super.onApplyWindowInsets(insets.replaceSystemWindowInsets(
                    0,
                    0,
                    0,
                    insets.getSystemWindowInsetBottom()));
        return super.onApplyWindowInsets(insets);
    }

    @Override
    public void setChecked(boolean checked) {
        // Checked state is stored as the selected state, so anything reading isSelected sees the
        // same value.
        setSelected(checked);
    }

    @Override
    public boolean isChecked() {
        return isSelected();
    }

    @Override
    public void toggle() {
        // Flips the same selected flag that setChecked writes.
        setSelected(!isSelected());
    }
}
