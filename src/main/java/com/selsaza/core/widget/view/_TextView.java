/*
 * A TextView whose attribute-taking constructors pass the attributes to ShapeDrawableHelper. The
 * context-only constructor leaves the helper out.
 */
package com.selsaza.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.selsaza.core.helper.ShapeDrawableHelper;

/**
 * 支持形状背景（含按下、选中、不可用状态）的TextView，见{@link ShapeDrawableHelper}
 */
public class _TextView extends AppCompatTextView {

    public _TextView(Context context) {
        super(context);
    }

    public _TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Applied after AppCompatTextView setup.
        ShapeDrawableHelper.initShapeDrawable(this, context, attrs);
    }

    public _TextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ShapeDrawableHelper.initShapeDrawable(this, context, attrs);
    }
}
