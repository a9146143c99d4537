/*
 * Formats doubles as fixed-scale decimal text rounded half up, and parses text to a double,
 * returning 0 for null or unparsable input.
 */
package com.selsaza.core.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class _Doubles {

    /**
     * 保留小数位（四舍五入）
     *
     * @param scale      小数位数
     * @param isFillZero true 补足小数位，例如12.5保留2位为"12.50"；false 去掉末尾的0，例如"12.5"、"12"
     */
    public static String format(double value, int scale, boolean isFillZero) {
        // BigDecimal.valueOf throws NumberFormatException for NaN and infinities, so they are
        // returned as "NaN", "Infinity" or "-Infinity".
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return String.valueOf(value);
        }
        // valueOf works from the double's shortest string, so 2.345 rounds to 2.35 rather than
        // from its binary value.
        BigDecimal decimal = BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP);
        if (!isFillZero) {
            decimal = decimal.stripTrailingZeros();
            // Stripping 100.00 gives 1E+2 with scale -2; resetting to scale 0 makes toPlainString
            // print "100".
            if (decimal.scale() < 0) {
                decimal = decimal.setScale(0);
            }
        }
        return decimal.toPlainString();
    }

    /**
     * 转为小数，无法解析时返回0
     */
    public static double toDouble(String value) {
        if (value == null) return 0;
        try {
            // Surrounding whitespace is ignored, so " 1.5 " gives 1.5.
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
