package app.utils;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Static helpers that the Java enums call to build their {@code entries} list. The Kotlin helpers of
 * this package are top-level functions in AppUtils.kt.
 */
public final class AppUtils {
    private AppUtils() {
    }

    /** The enum's constants in declaration order, as an unmodifiable list. */
    public static <E extends Enum<E>> EnumEntries<E> enumEntries(E[] entries) {
        return EnumEntriesKt.enumEntries(entries);
    }

    /** Same as {@link #enumEntries}. */
    public static <E extends Enum<E>> EnumEntries<E> createEntries(E[] entries) {
        return EnumEntriesKt.enumEntries(entries);
    }
}
