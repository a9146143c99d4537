/*
 * Parses text to an int, falling back to the integer part of a decimal and to 0 when neither parse
 * works.
 */
package com.selsaza.core.utils;

public class _Integers {

    /**
     * 转为整数，小数取整数部分，无法解析时返回0
     */
    public static int parseInt(String value) {
        if (value == null) return 0;
        String text = value.trim();
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            try {
                // The cast truncates toward zero and clamps: "-7.9" gives -7, "3000000000" gives
                // 2147483647.
                return (int) Double.parseDouble(text);
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }
}
