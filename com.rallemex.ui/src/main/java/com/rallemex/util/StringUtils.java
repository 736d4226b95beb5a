package com.rallemex.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Null-safe string and char array helpers.
 */
public final class StringUtils {
    public static final char[] EMPTY_CHARS = new char[0];
    public static final String EMPTY_STRING = ""; //$NON-NLS-1$
    public static final String[] EMPTY_STRINGS = new String[0];

    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String makeNullIfEmpty(String s) {
        return isEmpty(s) ? null : s;
    }

    /**
     * Splits on the separator and trims each token. Empty tokens are dropped unless keepEmpty is
     * true. A null string gives an empty array.
     */
    public static String[] split(String s, char separator, boolean keepEmpty) {
        if (s == null)
            return EMPTY_STRINGS;
        List result = new ArrayList();
        int start = 0;
        while (start <= s.length()) {
            int end = s.indexOf(separator, start);
            if (end < 0)
                end = s.length();
            String token = s.substring(start, end).trim();
            if (keepEmpty || token.length() > 0)
                result.add(token);
            start = end + 1;
        }
        return (String[]) result.toArray(new String[result.size()]);
    }

    /**
     * Splits the array on the divider and trims white space from each part; empty parts are kept.
     */
    public static char[][] splitAndTrimOn(char divider, char[] array) {
        if (array == null || array.length == 0)
            return new char[0][];
        List result = new ArrayList();
        int start = 0;
        while (start <= array.length) {
            int end = start;
            while (end < array.length && array[end] != divider)
                end++;
            int s = start, e = end;
            while (s < e && Character.isWhitespace(array[s]))
                s++;
            while (e > s && Character.isWhitespace(array[e - 1]))
                e--;
            char[] part = new char[e - s];
            System.arraycopy(array, s, part, 0, e - s);
            result.add(part);
            start = end + 1;
        }
        return (char[][]) result.toArray(new char[result.size()][]);
    }

    public static boolean equals(Object o1, Object o2) {
        return o1 == null ? o2 == null : o1.equals(o2);
    }

    /**
     * Compares a string with a char array, case-sensitively or not.
     */
    public static boolean equals(String s, char[] chars, boolean isCaseSensitive) {
        if (s == null || chars == null)
            return s == null && chars == null;
        String other = new String(chars);
        return isCaseSensitive ? s.equals(other) : s.equalsIgnoreCase(other);
    }

    public static boolean toBoolean(String s) {
        return s != null && Boolean.valueOf(s.trim()).booleanValue();
    }

    public static int toInt(String s, int defaultValue) {
        if (s != null) {
            try {
                return Integer.parseInt(s.trim());
            } catch (NumberFormatException e) {
            }
        }
        return defaultValue;
    }

    /**
     * Orders nulls first, then Comparables of one class by their natural order, else by toString.
     */
    public static int compareTo(Object o1, Object o2) {
        if (o1 == o2)
            return 0;
        if (o1 == null)
            return -1;
        if (o2 == null)
            return 1;
        if (o1 instanceof Comparable && o1.getClass() == o2.getClass())
            return ((Comparable) o1).compareTo(o2);
        return o1.toString().compareTo(o2.toString());
    }
}
