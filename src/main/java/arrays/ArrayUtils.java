package arrays;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Copies an array into a new collection (the array itself is not kept).
 */
public final class ArrayUtils {
    private ArrayUtils() {
    }

    /** A new mutable list with the array's elements in order. */
    public static <T> List<T> toList(T[] elements) {
        return new ArrayList<>(Arrays.asList(elements));
    }

    /** A new mutable set with the array's elements, in their first order, without repeats. */
    public static <T> Set<T> toSet(T[] elements) {
        return new LinkedHashSet<>(Arrays.asList(elements));
    }
}
