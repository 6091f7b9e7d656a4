/*
 * Null-tolerant string checks: isEmpty treats null as empty, and equals treats two nulls as equal.
 */
package com.renvanix.rakuraku.util;

public class Strings {

    public static boolean isEmpty(final CharSequence s) {
        return (s == null || s.length() <= 0);
    }

    public static boolean equals(final CharSequence s1, final CharSequence s2) {
        return (s1 == s2 || (s1 != null && s1.equals(s2)));
    }

}
