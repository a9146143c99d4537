/*
 * A RecyclerView whose constructors that receive attributes pass them to ShapeDrawableHelper. The
 * context-only constructor does not call the helper.
 */
package com.selsaza.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.selsaza.core.helper.ShapeDrawableHelper;

/**
 * 支持形状背景的RecyclerView，见{@link ShapeDrawableHelper}
 */
public class _RecyclerView extends RecyclerView {

    public _RecyclerView(@NonNull Context context) {
        super(context);
    }

    public _RecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Runs after super returns, so the helper gets a fully constructed RecyclerView.
        ShapeDrawableHelper.initShapeDrawable(this, context, attrs);
    }

    public _RecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ShapeDrawableHelper.initShapeDrawable(this, context, attrs);
    }
}
