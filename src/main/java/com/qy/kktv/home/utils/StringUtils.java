/*
 * Static, null-tolerant string helpers: blank and empty checks, length, building text from char
 * codes, capitalising, Base64 decoding and taking the first regex capture.
 */
package com.qy.kktv.home.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串操作工具包
 */
public class StringUtils {

    private StringUtils() {
        // Throwing here blocks instantiation, even through reflection.
        throw new AssertionError();
    }

    public static boolean isBlank(String str) {
        // A whitespace-only string such as "  " counts as blank, unlike in isEmpty.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isEmpty(CharSequence str) {
        return (str == null || str.length() == 0);
    }

    public static int length(CharSequence str) {
        return str == null ? 0 : str.length();
    }


    public static String char2String(int... cs) {
        StringBuilder builder = new StringBuilder();
        for (int c : cs) {
            // Each int is narrowed to its low 16 bits, so 65 gives 'A' and 65601 also gives 'A'.
            builder.append((char) c);
        }
        return builder.toString();
    }


    public static String capitalizeFirstLetter(String str) {
        if (isEmpty(str)) {
            return str;
        }

        char c = str.charAt(0);
        // A non-letter or upper-case first char returns the same string. "abc" becomes "Abc", and
        // "1ab" is unchanged.
        return (!Character.isLetter(c) || Character.isUpperCase(c)) ? str
                : new StringBuilder(str.length())
                .append(Character.toUpperCase(c)).append(str.substring(1))
                .toString();
    }

    public static String base64DecodeStr(String decodeStr) {
        if (isBlank(decodeStr)) {
            return "";
        }
        // The decoded bytes become text with the platform default charset. Malformed input makes
        // Base64.decode throw IllegalArgumentException.
        return new String(Base64.decode(decodeStr, Base64.DEFAULT));
    }

    public static String getFirstMatch(String html, String regex) {
        if (!TextUtils.isEmpty(html) && !TextUtils.isEmpty(regex)) {
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(html);
            // The regex needs at least one capture group. Only group 1 of the first match is
            // returned, or "" when nothing matches.
            return matcher.find() ? matcher.group(1) : "";
        }
        // A null or empty html or regex returns html unchanged, so a null html comes back as null.
        return html;
    }


    public static String nullStrToEmpty(Object str) {
        return (str == null ? "" : (str instanceof String ? (String) str : str.toString()));
    }
}
