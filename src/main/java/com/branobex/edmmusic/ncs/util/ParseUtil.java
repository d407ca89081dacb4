/*
 * Parses trimmed text as an int. On null, malformed or out-of-range input it falls back to the
 * default.
 */
package com.branobex.edmmusic.ncs.util;

public class ParseUtil {

    public static int parseInt(String text, int defaultValue) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }
}
