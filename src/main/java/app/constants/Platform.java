/*
 * Two platforms with no data of their own, listed in declaration order.
 */
package app.constants;

public enum Platform {


    Android,


    IOS;

    public static kotlin.enums.EnumEntries getEntries() {
        return ENTRIES;
    }

    private static final kotlin.enums.EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
