/*
 * Static conversions that turn possibly null strings, TextView text and doubles into display
 * strings, and pull a number back out of loosely formatted text.
 */
package com.jalreza.utils;

import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * 取字符串：null 变成 ""，TextView 取去掉首尾空白的文字。
 */
public class StringUtils {

    public static String getString(String str) {
        return str == null ? "" : str;
    }

    public static String getString(String str, String defaultStr) {
        // Unlike the one-argument form, an empty string also falls back to defaultStr.
        return str == null || str.length() == 0 ? defaultStr : str;
    }

    public static String getString(TextView view) {
        if (view == null || view.getText() == null) {
            return "";
        }
        return view.getText().toString().trim();
    }

    public static String getString(double number) {
        // Drops trailing zeros and keeps at most two decimals, so 3.0 gives "3" and 2.456 gives
        // "2.46".
        return new DecimalFormat("0.##").format(number);
    }

    /**
     * 取字符串里的数字，如 "0.35" 或 "0.35,"；没有数字时为 0。
     */
    public static double splitString2Double(String str) {
        if (str == null) {
            return 0;
        }
        // Strips every character except digits, dots and minus signs, so "-0.35," parses to -0.35.
        // Leftovers such as "1.2.3" fail to parse and give 0.
        String number = str.replaceAll("[^0-9.\\-]", "");
        if (number.length() == 0) {
            return 0;
        }
        try {
            return Double.parseDouble(number);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
