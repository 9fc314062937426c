/*
 * Joins two arrays into a new array with the first array's runtime type.
 */
package com.renvora.scorchcad;

import java.util.Arrays;

/**
 * Util for dealing with arrays: concat, etc.
 */
public class ArrayUtil {

    public static <T> T[] concat(T[] first, T[] second) {
        if (first == null || second == null) {
            // A null array returns the other one as is; two nulls return null.
            return first == null ? second : first;
        }
        T[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
    
}
