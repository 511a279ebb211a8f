package com.telmezo.data.util;

public final class ObjectUtil {

    /**
     * Null-safe equality: two nulls are equal.
     */
    public static boolean safeEquals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

}
