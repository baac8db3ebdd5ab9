/*
 * String helpers: display-width truncation measured in GBK bytes, blank checks, and an http/https
 * prefix test. truncateText relies on byteLength for every width measurement.
 */
package com.dormetor.buy.today50off.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class for handling some useful commom functions.
 *
 */
public final class StringUtils {

    /**
     * Truncate the input string by count of spaces.
     * <p>
     * Characters outside the ASCII range will be considered as TWO spaces.
     * <p>
     * A truncated string is cut to leave room for three characters and then padded with "." up to the max count.
     *
     * @param text     The input string.
     * @param maxSpaceCount The max count of allowed spaces in the output string.
     * @return String The truncated string.
     */
    public static String truncateText(final String text, final int maxSpaceCount) {
        String result = text;
        // A null text throws inside byteLength; the exception is caught here and null is returned.
        try {
            int ellipsisLength = 3;
            if (byteLength(result) <= maxSpaceCount) {
                return result;
            }
            // Trims one char at a time until the width fits max minus 3, then pads with dots.
            // "abcdefgh" with max 6 becomes "abc...". "中文字符" (width 8) with max 6 trims to "中"
            // (width 2) and pads to "中....".
            while (StringUtils.byteLength(result) > maxSpaceCount - ellipsisLength) {
                result = result.substring(0, result.length() - 1);
            }
            while (StringUtils.byteLength(result) < maxSpaceCount) {
                result += ".";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int byteLength(final String text) {
        int byteLength = 0;
        try {
            // GBK uses one byte for ASCII and two for Chinese characters, and ISO8859_1 maps each
            // byte to one char, so the length equals the GBK byte count: "a中" gives 3.
            byteLength = new String(text.getBytes("GBK"), "ISO8859_1").length();
        } catch (UnsupportedEncodingException e) {
            // Falls back to the char count if GBK is unsupported.
            byteLength = text.length();
            e.printStackTrace();
        }
        return byteLength;
    }

    public static boolean emptyOrNull(String str) {
        // A whitespace-only string counts as empty.
        if (str == null || str.trim().length() == 0) return true;
        return false;
    }

    /**
     * True if any argument is blank; an empty argument list gives false.
     */
    public static boolean emptyOrNull(String... strs) {
        boolean ret = false;
        for (String str : strs) {
            if (emptyOrNull(str)) {
                ret = true;
            }
        }
        return ret;
    }

    public static boolean isValidUrl(String url) {
        boolean isUrl = false;
        if (!TextUtils.isEmpty(url)) {
            url = url.trim().toLowerCase();
            Pattern p = Pattern.compile("^https?://");
            Matcher m = p.matcher(url);
            boolean valid = m.find();
            if (valid) {
                isUrl = true;
            }
        }
        return isUrl;
    }

}
// End of class StringUtils.
