/*
 * Provides membership and position searches over object arrays that return false or -1 for a null
 * target, comparing with equals called on the target.
 */
package com.teltano.loochadroid.utils;

public final class ArrayUtils {
    /**
     * Needs both arrays non-null and of equal length, then checks each target against source.
     * Duplicates are not counted, so source [a, b] with targets [a, a] returns true.
     */
    public static final boolean containsAll(Object[] source, Object[] targets) {
        if (source == null || targets == null || source.length != targets.length) {
            return false;
        }
        for (Object target : targets) {
            if (!contains(source, target)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null target always gives false; the array itself must be non-null.
     */
    public static final boolean contains(Object[] array, Object target) {
        if (target == null) {
            return false;
        }
        for (Object o : array) {
            if (target.equals(o)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first index i with obj.equals(objects[i]), or -1 for a null obj or no match.
     */
    public static final int indexOf(Object[] objects, Object obj) {
        if (obj == null) {
            return -1;
        }
        for (int i = 0, length = objects.length; i < length; i++) {
            if (obj.equals(objects[i])) {
                return i;
            }
        }
        return -1;
    }
}
