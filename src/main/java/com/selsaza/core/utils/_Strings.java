/*
 * String helpers: null-safe toString, reading a stream as UTF-8, readable file sizes, masking the
 * middle of text, and checks for mainland ID card and mobile numbers. The ID check relies on the
 * private isValidDate for its birth date test.
 */
package com.selsaza.core.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class _Strings {

    /**
     * A 1 followed by exactly ten digits.
     */
    private static final Pattern MOBILE_PHONE = Pattern.compile("^1\\d{10}$");

    /**
     * null时返回""，否则为toString()
     */
    public static String valueOf(Object value) {
        return value == null ? "" : value.toString();
    }

    /**
     * 按UTF-8读取全部内容，读取后关闭流
     */
    public static String toString(InputStream inputStream) throws IOException {
        // Bytes are collected before decoding, so a multi-byte UTF-8 character split across two
        // 4096-byte reads still decodes correctly.
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            return new String(outputStream.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            inputStream.close();
        }
    }

    /**
     * 文件大小，例如"512B"、"1.50KB"、"1.23MB"、"2.00GB"
     */
    public static String toFileSize(long size) {
        // Units switch at powers of 1024: 1023 gives "1023B", 1536 gives "1.50KB", 1048576 gives
        // "1.00MB"; a fixed locale keeps '.' as the decimal point.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return String.format(Locale.CHINA, "%.2fKB", size / 1024.0);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.CHINA, "%.2fMB", size / 1024.0 / 1024);
        }
        return String.format(Locale.CHINA, "%.2fGB", size / 1024.0 / 1024 / 1024);
    }

    /**
     * 隐藏中间的文字，例如("13812345678", 3, 4)为"138****5678"；长度不超过保留部分时原样返回；null返回""
     *
     * @param start 开头保留的字数
     * @param end   末尾保留的字数
     */
    public static String hideMiddleText(String text, int start, int end) {
        if (text == null) return "";
        // Negative counts are treated as 0.
        start = Math.max(0, start);
        end = Math.max(0, end);
        if (text.length() <= start + end) return text;
        StringBuilder sb = new StringBuilder(text.length());
        sb.append(text, 0, start);
        // One '*' per hidden character: ("abcdef", 2, 2) gives "ab**ef".
        for (int i = start; i < text.length() - end; i++) {
            sb.append('*');
        }
        sb.append(text, text.length() - end, text.length());
        return sb.toString();
    }

    /**
     * 是否为有效的居民身份证号：18位（含出生日期和校验码校验）或15位
     */
    public static boolean isIdentityCardNo(String idCard) {
        if (idCard == null) return false;
        // Trimming and upper-casing let a lowercase final x pass.
        String id = idCard.trim().toUpperCase(Locale.ROOT);
        if (id.matches("^\\d{15}$")) {
            // A 15-digit number holds a yyMMdd birth date at positions 6 to 11, read as a 1900s
            // date.
            return isValidDate("19" + id.substring(6, 12));
        }
        if (!id.matches("^\\d{17}[\\dX]$")) return false;
        // The 18-digit form holds yyyyMMdd at positions 6 to 13.
        if (!isValidDate(id.substring(6, 14))) return false;
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        char[] checkCodes = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // The first 17 digits are weighted and summed; the remainder mod 11 indexes the
            // expected final character in checkCodes.
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return checkCodes[sum % 11] == id.charAt(17);
    }

    private static boolean isValidDate(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // Strict parsing rejects impossible dates such as 19990230 instead of rolling them into
        // March.
        format.setLenient(false);
        try {
            Date date = format.parse(yyyyMMdd);
            // Birth dates later than the current time are rejected.
            return date != null && date.getTime() <= System.currentTimeMillis();
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * 是否为11位的大陆手机号
     */
    public static boolean isMobilePhone(String phone) {
        return phone != null && MOBILE_PHONE.matcher(phone.trim()).matches();
    }
}
