/*
 * Builds view backgrounds from lib_ShapeDrawable layout attributes as rounded-rectangle
 * GradientDrawables. createShapeDrawable returns a single shape when only normal colours are
 * given, and a StateListDrawable with disabled, pressed, selected and checked variants when a
 * state colour is present. The attributes are read from a TypedArray that is recycled after
 * reading. initImageDrawable also builds a state list for the image from lib_pressedSrc and
 * lib_selectedSrc, with the view's current drawable as the fallback.
 */
package com.selsaza.core.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.selsaza.core.R;

/**
 * 根据布局属性（R.styleable.lib_ShapeDrawable）生成背景：
 * <ul>
 * <li>lib_solidColor、lib_pressedSolidColor、lib_selectedSolidColor、lib_disabledSolidColor：各状态的填充色</li>
 * <li>lib_strokeWidth、lib_strokeColor、lib_selectedStrokeColor：边框</li>
 * <li>lib_radius，或lib_topLeftRadius等四个角：圆角</li>
 * </ul>
 * 没有设置填充色和边框色时不修改背景。ImageView另外支持lib_selectedSrc、lib_pressedSrc，与android:src组成状态图片。
 */
public class ShapeDrawableHelper {

    /**
     * 设置形状背景
     *
     * @param attrs 为null时不处理
     */
    public static void initShapeDrawable(View view, Context context, AttributeSet attrs) {
        // Views created in code without attributes keep their background.
        if (attrs == null) return;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.lib_ShapeDrawable);
        Drawable background = createShapeDrawable(ta);
        // Recycled only after createShapeDrawable has read everything it needs.
        ta.recycle();
        if (background != null) {
            view.setBackground(background);
        }
    }

    /**
     * 设置形状背景，以及选中/按下状态的图片
     *
     * @param attrs 为null时不处理
     */
    public static void initImageDrawable(ImageView view, Context context, AttributeSet attrs) {
        if (attrs == null) return;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.lib_ShapeDrawable);
        Drawable background = createShapeDrawable(ta);
        // Both image attributes are read before the TypedArray is recycled.
        Drawable selected = ta.getDrawable(R.styleable.lib_ShapeDrawable_lib_selectedSrc);
        Drawable pressed = ta.getDrawable(R.styleable.lib_ShapeDrawable_lib_pressedSrc);
        ta.recycle();
        if (background != null) {
            view.setBackground(background);
        }
        if (selected != null || pressed != null) {
            // A StateListDrawable uses the first matching entry in the order they were added, so a
            // view that is both pressed and selected shows the pressed image, and the stateless
            // entry is added last as the fallback.
            StateListDrawable src = new StateListDrawable();
            if (pressed != null) {
                src.addState(new int[]{android.R.attr.state_pressed}, pressed);
            }
            if (selected != null) {
                src.addState(new int[]{android.R.attr.state_selected}, selected);
            }
            // This is the drawable already set from android:src; if there is none, no fallback
            // entry is added and a view in neither state draws no image.
            Drawable normal = view.getDrawable();
            if (normal != null) {
                src.addState(new int[]{}, normal);
            }
            view.setImageDrawable(src);
        }
    }

    private static Drawable createShapeDrawable(TypedArray ta) {
        boolean hasSolid = ta.hasValue(R.styleable.lib_ShapeDrawable_lib_solidColor);
        boolean hasPressed = ta.hasValue(R.styleable.lib_ShapeDrawable_lib_pressedSolidColor);
        boolean hasSelected = ta.hasValue(R.styleable.lib_ShapeDrawable_lib_selectedSolidColor);
        boolean hasDisabled = ta.hasValue(R.styleable.lib_ShapeDrawable_lib_disabledSolidColor);
        boolean hasStroke = ta.hasValue(R.styleable.lib_ShapeDrawable_lib_strokeColor);
        boolean hasSelectedStroke = ta.hasValue(R.styleable.lib_ShapeDrawable_lib_selectedStrokeColor);
        // Example: a view with only lib_radius set returns null here, and its background is left
        // unchanged.
        if (!hasSolid && !hasPressed && !hasSelected && !hasDisabled && !hasStroke && !hasSelectedStroke) {
            return null;
        }
        // A missing solid colour defaults to 0, which is fully transparent.
        int solid = ta.getColor(R.styleable.lib_ShapeDrawable_lib_solidColor, 0);
        int strokeWidth = ta.getDimensionPixelSize(R.styleable.lib_ShapeDrawable_lib_strokeWidth, 0);
        int strokeColor = ta.getColor(R.styleable.lib_ShapeDrawable_lib_strokeColor, 0);
        // The selected border falls back to the normal border colour.
        int selectedStrokeColor = ta.getColor(R.styleable.lib_ShapeDrawable_lib_selectedStrokeColor, strokeColor);
        float radius = ta.getDimension(R.styleable.lib_ShapeDrawable_lib_radius, 0);
        // Each corner falls back to lib_radius; example: lib_radius 8 with lib_topLeftRadius 0
        // gives corners 0, 8, 8, 8.
        float[] radii = {
                ta.getDimension(R.styleable.lib_ShapeDrawable_lib_topLeftRadius, radius),
                ta.getDimension(R.styleable.lib_ShapeDrawable_lib_topRightRadius, radius),
                ta.getDimension(R.styleable.lib_ShapeDrawable_lib_bottomRightRadius, radius),
                ta.getDimension(R.styleable.lib_ShapeDrawable_lib_bottomLeftRadius, radius)};

        GradientDrawable normal = createShape(solid, strokeWidth, strokeColor, radii);
        // Without any state attribute, a single shape is enough.
        if (!hasPressed && !hasSelected && !hasDisabled && !hasSelectedStroke) {
            return normal;
        }
        StateListDrawable drawable = new StateListDrawable();
        // Entries are matched in order: a disabled view that is also pressed shows the disabled
        // shape, and a pressed view that is also selected shows the pressed shape.
        if (hasDisabled) {
            drawable.addState(new int[]{-android.R.attr.state_enabled},
                    createShape(ta.getColor(R.styleable.lib_ShapeDrawable_lib_disabledSolidColor, solid), strokeWidth, strokeColor, radii));
        }
        if (hasPressed) {
            drawable.addState(new int[]{android.R.attr.state_pressed},
                    createShape(ta.getColor(R.styleable.lib_ShapeDrawable_lib_pressedSolidColor, solid), strokeWidth, strokeColor, radii));
        }
        if (hasSelected || hasSelectedStroke) {
            GradientDrawable selected = createShape(ta.getColor(R.styleable.lib_ShapeDrawable_lib_selectedSolidColor, solid), strokeWidth, selectedStrokeColor, radii);
            drawable.addState(new int[]{android.R.attr.state_selected}, selected);
            // The same shape also serves the checked state, so checkable views pick it up as well.
            drawable.addState(new int[]{android.R.attr.state_checked}, selected);
        }
        drawable.addState(new int[]{}, normal);
        return drawable;
    }

    /**
     * @param radii 左上、右上、右下、左下
     */
    private static GradientDrawable createShape(int solid, int strokeWidth, int strokeColor, float[] radii) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(solid);
        // With width 0 no border is drawn, even when a border colour is set.
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        // GradientDrawable takes an x and y radius for each corner, eight values from top-left
        // clockwise; repeating each value gives circular corners.
        drawable.setCornerRadii(new float[]{radii[0], radii[0], radii[1], radii[1], radii[2], radii[2], radii[3], radii[3]});
        return drawable;
    }
}
