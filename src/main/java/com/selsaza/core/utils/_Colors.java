/*
 * Derives colors: a darker shade of a given ARGB color, and random opaque colors as an int or as a
 * Drawable.
 */
package com.selsaza.core.utils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.util.Random;

public class _Colors {

    /**
     * 加深某颜色值百分之十
     */
    public static int deepenColor(int color) {

        // Alpha is kept and each channel is scaled by 0.9 and floored, e.g. r 100, g 200, b 250
        // become 90, 180, 225; & 0xff undoes the sign extension of >> for alpha of 0x80 and above.
        int a = (color >> 24) & 0xff;
        int r = (int) Math.floor(((color >> 16) & 0xff) * 0.9);
        int g = (int) Math.floor(((color >> 8) & 0xff) * 0.9);
        int b = (int) Math.floor((color & 0xff) * 0.9);

        return Color.argb(a, r, g, b);
    }

    /**
     * 随机生成颜色
     * @return
     */
    public static int randomColor() {
        Random random = new Random();
        // nextInt(256) yields each channel value from 0 to 255.
        int r = random.nextInt(256);
        int g = random.nextInt(256);
        int b = random.nextInt(256);

        // Color.rgb sets alpha to 255, so the result is opaque.
        return Color.rgb(r,g,b);
    }

    /**
     * 随机生成颜色 drawable
     */
    public static Drawable randomColorDrawable() {
        return new ColorDrawable(randomColor());
    }
}
