package com.galnero.tickets.utils;

import com.galnero.common.ArithUtil;

public class StringUtil {

    /**
     * true for null, blank text and the text "null" (what optString gives for a JSON null).
     */
    public static boolean isEmptyString(String str) {
        return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
    }

    /**
     * true when str is not empty and every character is a Chinese character (U+4E00..U+9FA5).
     */
    public static boolean isChinese(String str) {
        return str != null && str.matches("[\\u4e00-\\u9fa5]+");
    }

    /**
     * An amount in fen as yuan text, e.g. 1200 -> "12", 1250 -> "12.5" (ArithUtil.fenToYuanString).
     */
    public static String getFormatCentPrice(int fen) {
        return ArithUtil.fenToYuanString(fen);
    }
}
